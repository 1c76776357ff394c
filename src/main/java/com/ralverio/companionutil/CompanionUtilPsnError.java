/*
 * Declares a public class in the companionutil package with no fields, constructors or methods.
 */
package com.ralverio.companionutil;

public class CompanionUtilPsnError {
}

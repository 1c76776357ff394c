/*
 * Empty package-private final class with no fields or methods.
 */
package com.ralverio.companionutil;

final class CompanionUtilHolder {
}

/*
 * Empty package-private class with no members or behaviour.
 */
package com.ralverio.companionutil;

final class PlaceholderHolder {

}

package com.ralverio.companionutil.placeholder;

/**
 * Has no members and is final, so no subclass can add behaviour to it.
 */
final public class EmptyHolder {
}

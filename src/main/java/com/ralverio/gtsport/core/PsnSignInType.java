/*
 * Sign-in mode passed to PsnProvider.signIn: default, silent or new user.
 */
package com.ralverio.gtsport.core;

public enum PsnSignInType {
    DEFAULT,
    SILENT,
    NEW_USER;
}

/*
 * Abstract hashing hooks that return results as strings, for host code to implement.
 */
package com.ralverio.gtsport.core;

public abstract class CryptoProvider {

    abstract public String hmacSha1(String plainText, String key);

    abstract public String md5Digest(String input);
}

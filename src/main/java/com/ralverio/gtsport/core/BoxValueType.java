/*
 * Three kinds a BoxValue can hold, matching its float, int and string fields.
 */
package com.ralverio.gtsport.core;

public enum BoxValueType {
    FLOAT,
    INT,
    STRING,
}

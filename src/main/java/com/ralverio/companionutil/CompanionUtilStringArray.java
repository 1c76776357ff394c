/*
 * Wraps a growable list of strings that callers fill through chained add and addInt calls and read
 * back as an array, a list or parsed ints.
 */
package com.ralverio.companionutil;

import java.util.ArrayList;
import java.util.Arrays;

public class CompanionUtilStringArray {
    private ArrayList<String> items;

    CompanionUtilStringArray() {
        items = new ArrayList<String>();
    }

    CompanionUtilStringArray(String[] fromArray) {
        // Copies into a new list, so later adds leave fromArray untouched; a null array throws.
        items = new ArrayList<String>(Arrays.asList(fromArray));
    }

    CompanionUtilStringArray addInt(int num) {
        items.add(Integer.toString(num));
        return this;
    }

    CompanionUtilStringArray add(String str) {
        items.add(str);
        return this;
    }

    String[] toArray() {
        String[] ret = new String[items.size()];
        return items.toArray(ret);
    }

    int getInt(int index) {
        // Throws NumberFormatException when the item at index is not a decimal integer.
        return Integer.parseInt(items.get(index));
    }

    boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns the live list, so changes made through it appear in this object.
     */
    ArrayList<String> getList() {
        return items;
    }
}

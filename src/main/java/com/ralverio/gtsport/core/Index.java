/*
 * Value type naming a position by section and item, with natural ordering, equality and hashing
 * that all use both fields. That keeps it consistent for sorted and hashed collections.
 */
package com.ralverio.gtsport.core;

public final class Index implements Comparable<Index> {

    final int mSection;

    final int mItem;

    public Index(int section, int item) {
        this.mSection = section;
        this.mItem = item;
    }

    @Override
    public int compareTo(Index other) {
        // Sections are compared first and items only on a tie, so Index(0,5) sorts before
        // Index(1,0) because the section result is -1.
        int __tmpThis = 0;
        int __tmpOther = 0;
        // Compare mSection
        __tmpThis = mSection;
        __tmpOther = other.mSection;
        // Uses a three-way ternary instead of subtraction, so operands such as Integer.MIN_VALUE
        // and 1 still give -1 instead of an overflowed positive result.
        int section_result = (__tmpThis < __tmpOther ? -1 : (__tmpThis > __tmpOther ? 1 : 0));
        if (section_result != 0)
            return section_result;
        // Compare mItem
        __tmpThis = mItem;
        __tmpOther = other.mItem;
        int item_result = (__tmpThis < __tmpOther ? -1 : (__tmpThis > __tmpOther ? 1 : 0));
        if (item_result != 0)
            return item_result;
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without throwing.
        if (!(obj instanceof Index))
            return false;
        Index other = (Index) obj;
        if (this.mSection != other.mSection) {
            return false;
        }
        if (this.mItem != other.mItem) {
            return false;
        }
        return true;
    }

    public int getItem() {
        return mItem;
    }

    public int getSection() {
        return mSection;
    }

    @Override
    public int hashCode() {
        // Pick an arbitrary non-zero starting value
        int hashCode = 17;
        // Hash mSection
        hashCode = hashCode * 31 + this.mSection;
        // Hash mItem
        hashCode = hashCode * 31 + this.mItem;
        return hashCode;
    }

    @Override
    public String toString() {
        return "Index{" +
                "mSection=" +
                mSection +
                "," +
                "mItem=" +
                mItem +
                "}";
    }
}

package com.ralverio.gtsport.core;

import java.util.ArrayList;

/**
  * Result of diffing two instances of `ModelList`.
  * 
  * For each of deleted, inserted, and moved, an array of indexes is provided.
  * 
*/
public final class ListDiff {
    /** Indexes that were deleted.
      * 
    */
    final ArrayList<Index> mDeletedIndexes;

    /** Indexes that were inserted.
      * 
    */
    final ArrayList<Index> mInsertedIndexes;

    /** Indexes that were moved. Each entry pairs a source and a target index.
      * 
    */
    final ArrayList<IndexMove> mMovedIndexes;

    /**
     * The given lists are stored as they are and handed back by the getters, so changing a
     * returned list changes this diff. Moves are kept apart from deletions and insertions.
     */
    public ListDiff(ArrayList<Index> deletedIndexes, ArrayList<Index> insertedIndexes, ArrayList<IndexMove> movedIndexes) {
        this.mDeletedIndexes = deletedIndexes;
        this.mInsertedIndexes = insertedIndexes;
        this.mMovedIndexes = movedIndexes;
    }

    public ArrayList<Index> getDeletedIndexes() {
        return mDeletedIndexes;
    }

    public ArrayList<Index> getInsertedIndexes() {
        return mInsertedIndexes;
    }

    public ArrayList<IndexMove> getMovedIndexes() {
        return mMovedIndexes;
    }

    @Override
    public String toString() {
        return "ListDiff{" +
                "mDeletedIndexes=" + mDeletedIndexes +
                ",mInsertedIndexes=" + mInsertedIndexes +
                ",mMovedIndexes=" + mMovedIndexes +
                "}";
    }
}

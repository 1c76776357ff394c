package com.ralverio.gtsport.core;

/**
  * Position of an element in layout.
  * 
*/
public enum LayoutPosition {
    TOP,

    LEFT,

    BOTTOM,

    RIGHT,

    /**
     * HIDDEN is also a position, so any switch over positions must handle it alongside the four
     * edges.
     */
    HIDDEN,
}

/*
 * Unit setting carried in CoreConfig: kilometers or miles.
 */
package com.ralverio.gtsport.core;

public enum DistanceUnitType {
    KILOMETERS,
    MILES
}

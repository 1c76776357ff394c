/*
 * Adds no state or behavior to ModelIdBase; the constructor passes locator, type and parameters
 * straight through.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;

/**
  * Complete model identification descriptor.
  * 
*/
public class ModelId extends ModelIdBase {
    public ModelId(String locator, ModelType type, HashMap<String,String> parameters) {
        super(locator, type, parameters);
    }
}

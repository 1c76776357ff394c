package com.ralverio.gtsport.core;

/**
 * Implementations react to updates in modelDidChange, which receives the changed model.
 */
public abstract class ModelObserver {
    /** Notification that a model was updated.
      * 
    */
    public abstract void modelDidChange(Model model);
}

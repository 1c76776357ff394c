/*
 * Immutable pair of a result type and a model, held in package-visible final fields and read
 * through getters.
 */
package com.ralverio.gtsport.core;

public final class ActionResult {
    final ActionResultType mType;

    final Model mModel;

    public ActionResult(
            ActionResultType type,
            Model model) {
        this.mType = type;
        this.mModel = model;
    }

    public Model getModel() {
        return mModel;
    }

    public ActionResultType getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Builds a debug string from both fields; a null model prints as "null".
        return "ActionResult{" +
            "mType=" + mType +
            "," + "mModel=" + mModel +
            "}";
    }
}

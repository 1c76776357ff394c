/*
 * Keeps a process-wide screen state and visibility flag in a static data object behind a lazily
 * created singleton. reset replaces it with a fresh object whose state is zero and whose
 * visibility is false.
 */
package com.ralverio.companionutil;

public class CompanionUtilStoreScreenStatus {

    private static CompanionUtilStoreScreenStatus instance = null;

    private static ScreenStatusData data = null; // screenStatus data

    private CompanionUtilStoreScreenStatus() {
    }

    /**
     * get instance
     *
     * @return instance of CompanionUtilStoreScreenStatus
     */
    public static CompanionUtilStoreScreenStatus getInstance() {
        if (instance == null) {
            instance = new CompanionUtilStoreScreenStatus();
            // Creates the data only if it is absent, so earlier values survive.
            resetData(false);
        }

        return instance;
    }

    /**
     * reset data
     */
    private static void resetData(boolean isForce) {
        // A forced reset always builds a new object; otherwise only a missing one is created.
        if (isForce || data == null) {
            data = new ScreenStatusData();
        }
    }

    /* package */protected void setState(int state) {
        // Needs getInstance to have run first; before that, data is null.
        data.state = state;
    }

    /* package */protected void setVisible(boolean visible) {
        data.visible = visible;
    }

    /* package */protected boolean isVisible() {
        return data.visible;
    }

    /* package */protected void reset() {
        // reset
        resetData(true);
    }

    /**
     * screen data
     */
    static final class ScreenStatusData {
        public int state;
        public boolean visible;
    }
}

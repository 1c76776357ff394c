package com.ralverio.companionutil;

/**
 * Process-wide holder of the OSK active and locked flags.
 */
public class CompanionUtilStoreOskStatus {

    private static CompanionUtilStoreOskStatus instance = null;
    private static OskStatusData data = null; // osk data

    private CompanionUtilStoreOskStatus() {
    }

    /**
     * get instance
     * 
     * @return instance of CompanionUtilStoreOskStatus
     */
    public static CompanionUtilStoreOskStatus getInstance() {
        // Lazy creation with no locking. The data object is made on the first call, so the
        // accessors never see null.
        if (instance == null) {
            instance = new CompanionUtilStoreOskStatus();
            resetData(false);
        }

        return instance;
    }

    /**
     * reset data
     */
    private static void resetData(boolean isForce) {
        if (isForce || data == null) {
            // A forced reset puts both flags back to false.
            data = new OskStatusData();
        }
    }

    /**
     * Set OSKs status.
     */
    public void setActive(boolean active) {
        data.active = active;
    }

    /**
     * Set OSK control status.
     */
    public void setLocked(boolean locked) {
        data.locked = locked;
    }

    /**
     * Get OSKs status.
     * This function returns whether the OSK is active or not.
     *
     * @return Status of a OSK.
     */
    public boolean isActive() {
        return data.active;
    }

    /**
     * Get OSK control status.
     */
    public boolean isLocked() {
        return data.locked;
    }

    /* package */protected void reset() {
        // reset
        resetData(true);
    }

    /**
     * osk data
     */
    static final class OskStatusData {
        /**
         * Both flags start false, and return to false after every reset().
         */
        public boolean active = false; // Status of a OSK
        public boolean locked = false;
    }
}

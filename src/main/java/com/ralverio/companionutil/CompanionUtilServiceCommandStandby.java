package com.ralverio.companionutil;

/**
 * A standby request given to service command 17: the timeout it waits for the result, and the
 * listener the result goes to (on the thread that built the command).
 */
class CompanionUtilServiceCommandStandby {
    private long                     timestamp;
    private CompanionUtilCallbackDeliver callbackDeliver;

    CompanionUtilServiceCommandStandby(long timestamp, ICompanionUtilManagerOnCallbackListener listener) {
        this.timestamp = timestamp;
        this.callbackDeliver = new CompanionUtilCallbackDeliver(listener);
    }

    long getTimestamp() {
        return timestamp;
    }

    void deliverResult(int result) {
        callbackDeliver.dispatchResult(result);
    }
}

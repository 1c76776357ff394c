package com.ralverio.companionutil;

/**
 * A standby request given to service command 17: the timeout it waits for the result, and the
 * listener the result goes to (on the thread that built the command).
 */
class CompanionUtilServiceCommandStandby {
    private long                     timeout;
    private CompanionUtilCallbackDeliver callbackDeliver;

    CompanionUtilServiceCommandStandby(long timeout, ICompanionUtilManagerOnCallbackListener listener) {
        this.timeout = timeout;
        this.callbackDeliver = new CompanionUtilCallbackDeliver(listener);
    }

    long getTimeout() {
        return timeout;
    }

    void deliverResult(int result) {
        callbackDeliver.dispatchResult(result);
    }
}

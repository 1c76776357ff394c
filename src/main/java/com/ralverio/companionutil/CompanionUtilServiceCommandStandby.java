package com.ralverio.companionutil;

/**
 * timestamp and callbackDeliver are never assigned here, so deliverResult would throw on a null
 * deliverer.
 */
class CompanionUtilServiceCommandStandby {
    private long                     timestamp;
    private CompanionUtilCallbackDeliver callbackDeliver;

    long getTimestamp() {
        return timestamp;
    }

    void deliverResult(int result) {
        callbackDeliver.dispatchResult(result);
    }
}

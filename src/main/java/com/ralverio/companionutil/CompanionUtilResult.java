package com.ralverio.companionutil;

/**
 * This is result class.
 */
public class CompanionUtilResult {

    /**
     * Trans each error code.
     *
     * @param code the error code
     * @return the errror code with domain for result return
     */
    static int encodeErrorCode(final int code) {
        int target = code;
        // Codes whose top four bits are zero receive the domain prefix 0x80f8, so 5 becomes
        // 0x80f80005. Codes that already have high bits set pass through unchanged.
        if ((code & 0xF0000000) == 0x00000000) {
            target = 0x80f80000 | (code & 0x0fffffff);
        }
        return target;
    }

}

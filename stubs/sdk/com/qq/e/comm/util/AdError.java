/*
 * Stand-in for the GDT ads SDK's com.qq.e.comm.util.AdError (com.qq.e.union:union is not served): the
 * error an ad request ends with. Here every request ends with code 5004 (no ad to give), since there
 * is no ad server.
 */
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AdError[" + errorCode + ", " + errorMsg + "]";
    }
}

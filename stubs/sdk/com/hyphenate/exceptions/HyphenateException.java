/*
 * Stand-in for the IM SDK's com.hyphenate.exceptions.HyphenateException: a refused or failed call,
 * with its EMError number.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private int errorCode = -1;

    public HyphenateException() {
    }

    public HyphenateException(String message) {
        super(message);
    }

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "HyphenateException: " + errorCode + ", " + getMessage();
    }
}

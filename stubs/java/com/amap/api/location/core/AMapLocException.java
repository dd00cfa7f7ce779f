// Stand-in for com.amap.api.location.core.AMapLocException (AMap location SDK): the error state of a
// fix; code 0 means success.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

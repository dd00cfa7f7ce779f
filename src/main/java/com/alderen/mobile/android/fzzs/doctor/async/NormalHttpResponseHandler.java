package com.alderen.mobile.android.fzzs.doctor.async;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Passes the args given at construction to both callbacks. The first two constructors leave args
 * null.
 */
public abstract class NormalHttpResponseHandler extends AsyncHttpResponseHandler {

    private Object args;

    public NormalHttpResponseHandler() {
    }

    public NormalHttpResponseHandler(Looper looper) {
        super(looper);
    }

    public NormalHttpResponseHandler(Looper looper, Object args) {
        super(looper);
        this.args = args;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onRequestFailure(statusCode, headers, responseBody, error, args);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onRequestSuccess(statusCode, headers, responseBody, args);
    }

    public abstract void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args);

    public abstract void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args);
}

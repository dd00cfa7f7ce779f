/*
 * Turns loopj's success and failure callbacks into abstract methods that also receive an args
 * object, so one handler can carry request-specific data through to the response code.
 */
package com.alderen.mobile.android.base.lib.async;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Passes the args given at construction to both callbacks. The constructors without args leave
 * them null.
 */
public abstract class NormalHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Set only by the looper-and-args constructors and never changed later.
     */
    private Object args;

    public NormalHttpResponseHandler() {
    }

    /**
     * The context is ignored, so this behaves like the no-argument constructor.
     */
    public NormalHttpResponseHandler(Context context) {
    }

    /**
     * The context is ignored. Only the looper and args are kept.
     */
    public NormalHttpResponseHandler(Context context, Looper looper, Object args) {
        this(looper, args);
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

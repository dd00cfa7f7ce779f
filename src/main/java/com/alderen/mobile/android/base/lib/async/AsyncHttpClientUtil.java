/*
 * Sends HTTP requests through loopj's AsyncHttpClient, with every public method first calling
 * getInstence and then handing the url, optional params or entity, and handler to the matching
 * library call. getInstence builds a new client each time, so clients are not reused between
 * calls. Each request carries device type, model, location, device token and app version headers,
 * plus a timeout, redirect handling and a cookie store chosen for the url. Results come back
 * asynchronously through the handler, and the returned RequestHandle refers to that one request.
 * update maps to PUT and merge to POST.
 */
package com.alderen.mobile.android.base.lib.async;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.common.Constants;

import org.apache.http.HttpEntity;

/**
 * Static helpers that send each request on a new client carrying the device headers.
 */
public class AsyncHttpClientUtil {

    private static AsyncHttpClient client = null;

    // Builds a fresh client with device headers and the cookie store for the url on every call
    public synchronized static AsyncHttpClient getInstence(Context context, String url) {
        // The local variable shadows the static field, so each call returns its own client and
        // headers added here reach only the request it sends.
        AsyncHttpClient client = new AsyncHttpClient();
        // The device type is a fixed string, not read from the device.
        client.addHeader("DeviceType", "1");
        client.addHeader("DeviceModel", Build.MODEL);
        // The application context must be an FZZSApplication, otherwise this throws
        // ClassCastException.
        client.addHeader("Longitude", String.valueOf(((FZZSApplication) context.getApplicationContext()).getLongitude()));
        // Location is read from the application at the moment the request is built, so each
        // request sends the latest stored coordinates.
        client.addHeader("Latitude", String.valueOf(((FZZSApplication) context.getApplicationContext()).getLatitude()));
        // JPush's id is sent only if reading Build.SERIAL throws. Whatever value it returns is
        // sent as it is.
        try {
            // A null or empty serial does not throw, so it does not lead to the fallback.
            client.addHeader("DeviceToken", Build.SERIAL);
        } catch (Exception e) {
            client.addHeader("DeviceToken", JPushInterface.getUdid(context));
        }
        try {
            // If the package info can't be read, AppVersion is sent as "-1".
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an integer and goes out as its decimal text, for example 12 becomes
            // "12".
            client.addHeader("AppVersion", String.valueOf(pi.versionCode));
        } catch (Exception e) {
            client.addHeader("AppVersion", "-1");
        }
        // 30000 ms is 30 seconds.
        client.setTimeout(Constants.NETWORK_TIMEOUT);
        // Follows redirects, including relative and circular ones.
        client.setEnableRedirects(true, true, true);
        // With this on, loopj encodes the url, such as spaces, before sending, so callers can pass
        // urls that are not yet encoded.
        client.setURLEncodingEnabled(true);
        // Cookies for this request are read and saved through the store that FZZSApplication
        // returns for this context and url.
        client.setCookieStore(FZZSApplication.getCookieStoreInstence(context, url));
        return client;
    }

    public static RequestHandle get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        // This overload passes the context on, which lets loopj group the request under it for
        // cancelRequests. Most overloads below pass only the url.
        return getInstence(context, url).get(context, url, responseHandler);
    }

    public static RequestHandle get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).get(url, params, responseHandler);
    }

    public static RequestHandle get(Context context, String url, JsonHttpResponseHandler responseHandler) {
        return getInstence(context, url).get(url, responseHandler);
    }

    public static RequestHandle get(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        return getInstence(context, url).get(url, params, responseHandler);
    }

    public static RequestHandle get(Context context, String url, BinaryHttpResponseHandler responseHandler) {
        return getInstence(context, url).get(url, responseHandler);
    }

    public static RequestHandle get(Context context, String url, RequestParams params, BinaryHttpResponseHandler responseHandler) {
        return getInstence(context, url).get(url, params, responseHandler);
    }

    public static RequestHandle post(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).post(url, responseHandler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The context is passed on here too, so this POST can be cancelled together with others
        // from the same context.
        return getInstence(context, url).post(context, url, params, responseHandler);
    }

    public static RequestHandle post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
        // The null is the content type argument, so no explicit Content-Type is given with the
        // entity.
        return getInstence(context, url).post(context, url, entity, null, responseHandler);
    }

    public static RequestHandle put(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
        // Same shape as the entity POST above, but sent as PUT.
        return getInstence(context, url).put(context, url, entity, null, responseHandler);
    }

    public static RequestHandle put(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).put(url, responseHandler);
    }

    public static RequestHandle put(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).put(context, url, params, responseHandler);
    }

    /**
     * Sends a PUT request, the same as put.
     */
    public static RequestHandle update(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).put(url, responseHandler);
    }

    /**
     * Unlike put with params, this does not pass the context to the client.
     */
    public static RequestHandle update(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).put(url, params, responseHandler);
    }

    /**
     * Sends a POST request, the same as post.
     */
    public static RequestHandle merge(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        return getInstence(context, url).post(url, responseHandler);
    }

    public static RequestHandle merge(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Posts the params as the request body, with no context passed on.
        return getInstence(context, url).post(url, params, responseHandler);
    }

    public static RequestHandle delete(Context context, String url, AsyncHttpResponseHandler responseHandler){
        // The context is passed on, so this DELETE can be cancelled with others from the same
        // context.
        return getInstence(context, url).delete(context, url, responseHandler);
    }

}

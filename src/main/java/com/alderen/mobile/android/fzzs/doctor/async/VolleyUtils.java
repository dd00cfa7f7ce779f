/*
 * Every public call goes through send, which wraps a Volley Request. getHeaders adds the stored
 * cookies whose domain matches the URL's host. getBody and getBodyContentType carry the JSON or
 * form text. parseNetworkResponse turns the answer into a String, JSONObject or JSONArray. The
 * answer type comes from the argument given to get, or else from the listener's generic interface
 * through answerType. Each request is tagged with the caller's tag and added to the shared
 * SingleRequestQueue, so requests can be cancelled by that tag.
 */
package com.alderen.mobile.android.fzzs.doctor.async;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley requests that carry the session cookies of the login and hand the answer, as the type
 * the listener asks for (String, JSONObject or JSONArray), to the listener on the main thread.
 */
public class VolleyUtils<T> {

    /**
     * onSuccess receives null when the answer type is JSONObject or JSONArray and the body is
     * blank. onFailed receives network errors and bodies that failed to parse.
     */
    public interface OnFinishedListener<T> {
        void onSuccess(T object);

        void onFailed(VolleyError error);
    }

    /**
     * Only get passes the type explicitly, and that type takes precedence over the listener's type
     * argument.
     */
    public void get(Class<T> type, String url, String tag, OnFinishedListener<T> listener) {
        send(Request.Method.GET, url, null, null, type, tag, listener);
    }

    /**
     * Sends the JSON text as the body. The answer type is read from the listener, so an anonymous
     * OnFinishedListener<String> gets the raw text.
     */
    public void post(String url, JSONObject params, String tag, OnFinishedListener listener) {
        send(Request.Method.POST, url, params.toString(), "application/json; charset=utf-8", null, tag, listener);
    }

    /**
     * Encodes the map as form fields in the map's iteration order. For a map holding a=1 and b="x
     * y", the body is a=1&b=x%20y.
     */
    public void post(String url, Map<String, String> params, String tag, OnFinishedListener listener) {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.appendQueryParameter(e.getKey(), e.getValue());
        }
        send(Request.Method.POST, url, form.build().getEncodedQuery(), "application/x-www-form-urlencoded; charset=utf-8", null, tag, listener);
    }

    public void put(String url, JSONObject params, String tag, OnFinishedListener listener) {
        send(Request.Method.PUT, url, params.toString(), "application/json; charset=utf-8", null, tag, listener);
    }

    public void delete(String url, JSONObject params, String tag, OnFinishedListener listener) {
        send(Request.Method.DELETE, url, null, null, null, tag, listener);
    }

    private void send(int method, final String url, final String body, final String contentType, Class<?> type,
                      String tag, final OnFinishedListener listener) {
        // post, put and delete pass null here, so the listener's type argument decides how the
        // answer is parsed.
        final Class<?> answerType = type != null ? type : answerType(listener);
        Request<Object> request = new Request<Object>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onFailed(error);
            }
        }) {
            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes with the charset named in the Content-Type header, and uses UTF-8
                    // when the header names none.
                    String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                    // Any other answer type, String included, gets the decoded text as it is.
                    Object answer = text;
                    if (answerType == JSONObject.class) {
                        // A blank body yields null instead of a JSONException. Malformed JSON
                        // lands in the catch below and reaches onFailed as a ParseError.
                        answer = text.trim().length() == 0 ? null : new JSONObject(text);
                    } else if (answerType == JSONArray.class) {
                        answer = text.trim().length() == 0 ? null : new JSONArray(text);
                    }
                    return Response.success(answer, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                if (listener != null) listener.onSuccess(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String host = Uri.parse(url).getHost();
                StringBuilder cookies = new StringBuilder();
                for (Cookie c : FZZSApplication.getCookieStoreInstence(FZZSDApplication.getInstance(), url).getCookies()) {
                    // A cookie with no domain counts as the host's own. A leading dot is stripped,
                    // so .b.c is compared as b.c.
                    String domain = c.getDomain() == null ? host : c.getDomain().replaceFirst("^\\.", "");
                    // Matches the host itself or any subdomain: domain b.c matches hosts b.c and
                    // x.b.c, but not xb.c, because the suffix check includes the dot.
                    if (host != null && (host.equals(domain) || host.endsWith("." + domain))) {
                        // Joined in the Cookie header's form, for example n1=v1; n2=v2.
                        cookies.append(cookies.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue());
                    }
                }
                // When no cookie matches, no Cookie header is sent at all.
                if (cookies.length() > 0) headers.put("Cookie", cookies.toString());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Calls that pass no body text leave this null, so Volley sends no body.
                return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
            }
        };
        // Answers are never taken from Volley's cache, so every call reaches the server.
        request.setShouldCache(false);
        request.setTag(tag);
        SingleRequestQueue.getInstance().add(request);
    }

    /** The type argument of the listener's OnFinishedListener, JSONObject when it can't be read. */
    private static Class<?> answerType(Object listener) {
        if (listener != null) {
            // Checks only the interfaces declared directly by the listener's own class. A lambda,
            // a raw listener, or one that gets OnFinishedListener through a superclass falls back
            // to JSONObject.
            for (Type t : listener.getClass().getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnFinishedListener.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    // A type argument that is itself generic, or is a type variable, is not a
                    // Class, so it also falls back to JSONObject.
                    if (arg instanceof Class) return (Class<?>) arg;
                }
            }
        }
        return JSONObject.class;
    }
}

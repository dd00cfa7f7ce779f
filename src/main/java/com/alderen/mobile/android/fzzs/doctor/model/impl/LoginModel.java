/*
 * Sends the doctor's login and account requests and lets the caller cancel the tagged ones.
 * requestSignIn and requestIM build the same JSON body and post it through AsyncHttpClientUtil to
 * two endpoints that differ only in port. Both turn the callbacks into the shared
 * OnFinishedListener shape: success reports null, and failure reports a Volley NetworkError, so
 * callers handle one error type for both kinds of request. requestAccount goes through a
 * VolleyUtils created on first use. Only requestAccount passes REQUEST_TAG, so stopAllReuqst
 * reaches that request alone.
 */
package com.alderen.mobile.android.fzzs.doctor.model.impl;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.async.SingleRequestQueue;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ILoginModel;

import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginModel implements ILoginModel {

    private VolleyUtils volleyUtils;
    /**
     * A random UUID with its dashes removed, giving 32 hex characters. Each LoginModel instance
     * gets its own tag, so cancelling by tag touches only this instance's Volley requests.
     */
    private final String REQUEST_TAG= UUID.randomUUID().toString().replace("-","");


    @Override
    public void requestSignIn(final String userName, final String password, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        // The keys are fixed and the values are plain strings, an int and a boolean; the catch
        // only logs, and building the body goes on.
        JSONObject args = new JSONObject();
        try {
            args.put("UserName", userName);
            args.put("Password", password);
            args.put("AccountType", 2);
            args.put("RememberMe", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If building the entity fails, params stays null and that null is still handed to the
        // post below.
        StringEntity params = null;
        try {
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is reached only through these callbacks; this method returns before the
        // response arrives.
        AsyncHttpClientUtil.post(FZZSDApplication.getInstance().getApplicationContext(), "http://portal.example:8866/Account/Login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response body is ignored, so callers learn only that the call succeeded, and
                // onSuccess always receives null. A null listener is allowed and simply skipped.
                if (onFinishedListener != null)
                    onFinishedListener.onSuccess(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The NetworkResponse carries the status code and the bytes of error.toString() in
                // place of the server body, with null headers and notModified false.
                NetworkResponse response = new NetworkResponse(statusCode, error.toString().getBytes(), null, false);
                VolleyError volleyError = new NetworkError(response);
                if (onFinishedListener != null)
                    onFinishedListener.onFailed(volleyError);
            }
        });
    }

    /**
     * 请求IM服务登录
     *
     * @param userName           账户名
     * @param password           密码
     * @param onFinishedListener 完成监听器
     */
    @Override
    public void requestIM(final String userName, final String password, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        // Same body as requestSignIn: UserName, Password, AccountType 2 and RememberMe true.
        JSONObject args = new JSONObject();
        try {
            args.put("UserName", userName);
            args.put("Password", password);
            args.put("AccountType", 2);
            args.put("RememberMe", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callbacks behave exactly as in requestSignIn; only the target port differs.
        AsyncHttpClientUtil.post(FZZSDApplication.getInstance().getApplicationContext(), "http://portal.example:8855/Account/Login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (onFinishedListener != null)
                    onFinishedListener.onSuccess(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                NetworkResponse response = new NetworkResponse(statusCode, error.toString().getBytes(), null, false);
                VolleyError volleyError = new NetworkError(response);
                if (onFinishedListener != null)
                    onFinishedListener.onFailed(volleyError);
            }
        });


    }

    @Override
    public void requestAccount(VolleyUtils.OnFinishedListener<String> onFinishedListener) {
        // Created lazily on the first call and then reused, so every account request shares this
        // instance and REQUEST_TAG.
        if(volleyUtils==null){
            volleyUtils=new VolleyUtils<>();
        }

        // Any exception thrown while queueing is swallowed, and in that case the listener is never
        // called.
        try {
            volleyUtils.get(String.class, "http://portal.example:8866/api/Account/Doctor",REQUEST_TAG,onFinishedListener);
        }catch (Exception e){

        }
    }

    /**
     * 停止当前对象下所有请求
     */
    @Override
    public void stopAllReuqst() {
        // Cancels, in the app-wide queue, every pending request tagged with this instance's tag.
        SingleRequestQueue.getInstance().cancelAll(REQUEST_TAG);
    }

}

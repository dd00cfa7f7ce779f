/*
 * Declares the login requests: an IM request and a sign-in request, both taking account and
 * password, an account request whose result is a String, and cancellation of pending calls.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;

import org.json.JSONObject;

public interface ILoginModel {
    void requestIM(String account, String password, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);

    void requestSignIn(String account, String password, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);

    void requestAccount(VolleyUtils.OnFinishedListener<String> onFinishedListener);

    void stopAllReuqst();
}

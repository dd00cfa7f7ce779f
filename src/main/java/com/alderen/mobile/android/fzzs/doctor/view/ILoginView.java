/*
 * Login screen contract: report success, show or hide progress, and expose its SharedPreferences.
 */
package com.alderen.mobile.android.fzzs.doctor.view;

import android.content.SharedPreferences;

public interface ILoginView {

    void loginSuccess();

    void showProgress();

    void dismissProgress();

    SharedPreferences getSharedPreferences();

}

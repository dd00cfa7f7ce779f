/*
 * Base class for presenters, giving subclasses a context field, the private "session_table"
 * preferences and an unauthorized hook that does nothing by default.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;

public class BasePresenter {
    protected Context mContext;

    /**
     * Read when the presenter is constructed, so the application instance must already exist by
     * then.
     */
    protected SharedPreferences sharedPreferences = FZZSDApplication.getInstance().getApplicationContext().getSharedPreferences("session_table", Context.MODE_PRIVATE);

    protected void unauthorized(){

    }
}

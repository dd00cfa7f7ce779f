/*
 * Adds no behaviour to PersistentCookieStore beyond its constructor, giving this cookie store its
 * own type.
 */
package com.alderen.mobile.android.base.lib.async;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The IM server's cookies, kept across starts in the app's preferences.
 */
public class IMCookieStore extends PersistentCookieStore {
    public IMCookieStore(Context context) {
        super(context);
    }
}

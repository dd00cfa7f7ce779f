package com.alderen.mobile.android.lib.abstr;

import android.app.Application;

/**
 * The library's application base: FZZSApplication builds on it.
 */
public abstract class BaseApplication extends Application {
}

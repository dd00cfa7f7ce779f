package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;

/**
 * The screens' common base.
 */
public class BaseActivity extends Activity {
}

/*
 * Installs a plain WebViewClient, whose presence makes the WebView load link navigations itself
 * rather than hand them to another app; it adds nothing else.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that opens the links of its page inside itself instead of in a browser.
 */
public class CusWebView extends WebView {

	public CusWebView(Context context) {
		this(context, null);
	}

	public CusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
	}
}

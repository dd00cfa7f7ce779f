/*
 * Shows one picture, scaled to fit, loaded from a URL in the intent by the shared ImageLoader; the
 * whole view is the tap target that closes the screen.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alderen.mobile.android.lib.imageloader.ImageLoader;

/**
 * Shows the QR-code picture at the URL in the "QRCode" extra; a tap closes it.
 */
public class QRCodeInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		String url = getIntent().getStringExtra("QRCode");
		// A missing, blank or literal "null" URL leaves the view empty instead of calling the
		// loader.
		if (url != null && url.trim().length() > 0 && !"null".equals(url)) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}
}

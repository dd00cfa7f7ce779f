/*
 * Decodes the picture once in onCreate into bitmap and shows it above Cancel and OK buttons built
 * in code. On OK it cuts the centred square out of that same bitmap and hands it to
 * ViewUtil.saveBitmap. Each path, including the failures, sets a result before finish.
 */
package com.alderen.mobile.android.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderen.mobile.android.lib.album.AlbumActivity;
import com.alderen.mobile.android.lib.util.ViewUtil;

import java.io.InputStream;

/**
 * Crops the picture given as the intent's data to its centred square. OK saves the square as a
 * JPEG in the directory given in AlbumActivity.EXTRAS and returns RESULT_OK with its path in
 * AlbumActivity.EXTRAS; Cancel (or an unreadable picture) returns RESULT_CANCELED.
 */
public class CutPhotoActivity extends Activity {
	/** Pictures are decoded no larger than this on their longer side. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Filled by onCreate before any button exists, so save can rely on it being non-null.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmap = decode(getIntent().getData());
		if (bitmap == null) {
			Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(bitmap);
		// Height 0 with weight 1 lets the image take whatever height the button row leaves.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button btnCancel = new Button(this);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	private void save() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Example: a 1000x600 picture gives side 600, cut from x 200, y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
		String path = ViewUtil.saveBitmap(square, getIntent().getStringExtra(AlbumActivity.EXTRAS), 90);
		// A null path is taken as a failed write and answered with RESULT_CANCELED.
		if (path == null) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(AlbumActivity.EXTRAS, path));
		}
		finish();
	}

	/** The picture at uri, sampled down to about MAX_SIDE; null when it cannot be read. */
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, so nothing is allocated for a huge picture.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int longer = Math.max(options.outWidth, options.outHeight);
			// A zero or negative size means the stream held no decodable picture.
			if (longer <= 0) {
				return null;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample while the next halving would still stay at or above MAX_SIDE.
			// Example: for 4000 px, 2000 >= 1280 gives 2, then 1000 < 1280 stops, so about 2000 px
			// are decoded; the result stays below twice MAX_SIDE.
			while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			// The first stream was used up by the bounds pass, so a fresh one is opened for the
			// real decode.
			Bitmap result = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

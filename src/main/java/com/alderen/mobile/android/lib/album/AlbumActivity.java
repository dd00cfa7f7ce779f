/*
 * Loads all picture paths once in onCreate, then builds a three-column grid whose adapter and
 * click listener read the shared paths and selected lists. In single mode a tap finishes at once.
 * In multi mode taps toggle entries in selected and the button label shows the count. The button
 * returns the list, or cancels when it is empty.
 */
package com.alderen.mobile.android.lib.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, newest first. Action "extras_sigle_mode" returns the tapped picture's path
 * (String in EXTRAS); action "select_photo_for_publish" lets the user tick up to
 * "extra_image_select_count" pictures and returns their paths (ArrayList of String in EXTRAS).
 */
public class AlbumActivity extends Activity {
	/**
	 * The same key is read by CutPhotoActivity for its output directory and is used here for every
	 * result.
	 */
	public static String EXTRAS = "extras";

	private final List<String> paths = new ArrayList<String>();
	/**
	 * Keeps the order of the taps, and is an ArrayList because putStringArrayListExtra needs one.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean multiMode;
	private int maxCount;
	private int cellSize;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		multiMode = "select_photo_for_publish".equals(getIntent().getAction());
		// Without the extra, up to 9 pictures may be picked.
		maxCount = getIntent().getIntExtra("extra_image_select_count", 9);
		// A third of the screen width, so three square cells fill a row.
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		// Runs before the adapter is attached, so the grid first appears with the full list. The
		// adapter and listener fields are set at construction, before onCreate runs.
		loadPaths();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		if (multiMode) {
			btnOk = new Button(this);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selected.isEmpty()) {
						setResult(RESULT_CANCELED);
					} else {
						setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRAS, selected));
					}
					finish();
				}
			});
			root.addView(btnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			showCount();
		}
		setContentView(root);
	}

	/** Paths of the pictures in MediaStore whose files exist, newest first. */
	private void loadPaths() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists are left out, so every path shown was a file
				// when the list was loaded.
				if (path != null && new File(path).isFile()) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void showCount() {
		btnOk.setText(String.format("确定(%d/%d)", selected.size(), maxCount));
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String path = paths.get(position);
			if (!multiMode) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRAS, path));
				finish();
				return;
			}
			// Example with maxCount 9: a tap on a tenth, unticked picture only shows the toast and
			// changes nothing, while a tap on a ticked one always removes it.
			if (selected.contains(path)) {
				selected.remove(path);
			} else if (selected.size() < maxCount) {
				selected.add(path);
			} else {
				Toast.makeText(AlbumActivity.this, String.format("最多只能选择%d张图片", maxCount),
						Toast.LENGTH_SHORT).show();
				return;
			}
			showCount();
			// Refreshes the check boxes of the visible cells.
			adapter.notifyDataSetChanged();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is only ever a cell built below, so the cast holds, and children 0 and 1
			// are the image and the check box.
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(AlbumActivity.this);
				ImageView imageView = new ImageView(AlbumActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(imageView, new FrameLayout.LayoutParams(cellSize, cellSize));
				CheckBox checkBox = new CheckBox(AlbumActivity.this);
				// Not clickable or focusable, so taps reach the grid's item listener.
				checkBox.setClickable(false);
				checkBox.setFocusable(false);
				checkBox.setVisibility(multiMode ? View.VISIBLE : View.GONE);
				cell.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			String path = paths.get(position);
			ImageView imageView = (ImageView) cell.getChildAt(0);
			// The tag records which path a cell shows. A recycled cell has its old picture cleared
			// before the new load, and a cell already showing this path is not reloaded.
			if (!path.equals(imageView.getTag())) {
				imageView.setTag(path);
				imageView.setImageDrawable(null);
				ImageLoader.getInstance().displayImage("file://" + path, imageView);
			}
			((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
			return cell;
		}
	};
}

/*
 * Caches, for the whole process, the local file path of each downloaded attachment, keyed by its
 * download URL. getPath answers from the cache when the file still exists; otherwise it starts an
 * asynchronous GET, then returns null. On success the response is written to the audio cache
 * directory, the path is cached and set on the attachment, and the FileCallback is told. The cache
 * map is only touched while holding this object's lock.
 */
package com.alderen.mobile.android.base.lib.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Process-wide cache from an attachment's download URL to its downloaded local file. getPath gives
 * the path when it is cached and still on disk; otherwise it downloads into the audio cache
 * directory and returns null, and the callback gets the path once the file is written.
 */
public class DownLoadFileCache {
	private static DownLoadFileCache instance;
	/**
	 * Entries are soft references, so the garbage collector may clear them under memory pressure.
	 * The next getPath then misses and downloads again.
	 */
	private final HashMap<String, SoftReference<String>> fileCache = new HashMap<String, SoftReference<String>>();

	private DownLoadFileCache() {
	}

	/**
	 * Lazily created singleton. The method is synchronized, so concurrent first calls cannot
	 * create two instances.
	 */
	public static synchronized DownLoadFileCache getInstance() {
		if (instance == null) {
			instance = new DownLoadFileCache();
		}
		return instance;
	}

	public synchronized String getPath(Context context, AttachEntity attach, FileCallback fileCallback) {
		String url = attach == null ? null : attach.getAttachUrlForDownLoad();
		// A null attachment or an empty URL returns null without starting a download, and the
		// callback is never called.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		SoftReference<String> ref = fileCache.get(url);
		// The path is null both when the URL was never cached and when its soft reference has been
		// cleared.
		String path = ref == null ? null : ref.get();
		// A cached path whose file has since been deleted counts as a miss. A hit calls no
		// callback: the path is only returned and set on the attachment.
		if (path != null && new File(path).exists()) {
			attach.setAttachLocalPath(path);
			return path;
		}
		// Each miss starts its own request. A null return therefore means "not available yet", and
		// the path arrives later through fileCallback.
		loadFile(context, attach, url, fileCallback);
		return null;
	}

	private void loadFile(final Context context, final AttachEntity attach, final String url, final FileCallback fileCallback) {
		AsyncHttpClientUtil.get(context, url, new NormalHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
				// The file is named after the URL's last path segment. Example:
				// ".../audio/abc.spx" is saved as "abc.spx" in the audio cache directory.
				String fileName = url.substring(url.lastIndexOf('/') + 1);
				String path = Utils.writeFile(responseBody, Constants.getAudioCacheDir(), fileName);
				// When the write fails, nothing is cached and no callback is made, so a later
				// getPath tries the download again.
				if (path == null) {
					LogUtil.log("DownLoadFileCache", "could not save " + url);
					return;
				}
				// The response arrives outside getPath's lock, so the put takes the same monitor
				// that getPath holds.
				synchronized (DownLoadFileCache.this) {
					fileCache.put(url, new SoftReference<String>(path));
				}
				attach.setAttachLocalPath(path);
				// The callback is optional. The attachment's local path is set even when no
				// callback was given.
				if (fileCallback != null) {
					fileCallback.onFinished(url, path);
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
				// A 408 status repeats the same request with the same callback. Any other failure
				// is only logged, and the callback is not called.
				if (statusCode == 408) {
					loadFile(context, attach, url, fileCallback);
				} else {
					LogUtil.log("DownLoadFileCache", "download failed, status " + statusCode + " " + url);
				}
			}
		});
	}

	public interface FileCallback {
		void onFinished(String url, String path, Object... args);
	}
}

/*
 * Process-wide singleton that maps a download URL to the local path of the file fetched from it.
 * getPath returns a cached path only while its soft reference holds and the file still exists.
 * Otherwise it starts loadFile and returns null, so the path arrives later through FileCallback.
 * On success, loadFile writes the body under the audio directory, stores the path on the matching
 * AttachEntity in Realm, calls back, and then caches the path.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;

import io.realm.Realm;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class DownLoadFileCache {

	public final String TAG = this.getClass().getSimpleName();
	
	/**
	 * A static map shared by every caller and keyed by URL; a soft reference may be cleared under
	 * memory pressure, and getPath treats that as a miss.
	 */
	private static HashMap<String, SoftReference<String>> fileCache = new HashMap<String, SoftReference<String>>();  
	private static DownLoadFileCache instance = null;
	public Handler handler = new Handler();
	int threadCount = Runtime.getRuntime().availableProcessors();
	ExecutorService executorService = Executors.newFixedThreadPool(threadCount + 1);

	/**
	 * Being synchronized ensures that concurrent first calls create only one instance.
	 */
	public synchronized static DownLoadFileCache getInstance(){
		if(instance == null)
			instance = new DownLoadFileCache();
		return instance;
	}
	
	private DownLoadFileCache(){
	}
	
	/**
	 * An empty URL or path is never cached.
	 */
	private void put(String url, String filePath) {  
        if(!(TextUtils.isEmpty(url)||TextUtils.isEmpty(filePath)))
            fileCache.put(url, new SoftReference<String>(filePath)); 
    } 

    /**
     * The id parameter is the download URL and the cache key. For example, if a cached file has
     * been deleted, a download starts and null is returned. Exceptions are printed and also give
     * null.
     */
    public String getPath(Context context, String attachId, String id, FileCallback fileCallback) { 
    	try {
    		if(TextUtils.isEmpty(id)) return null;
    		if (fileCache.containsKey(id)) {  
    			SoftReference<String> softReference = fileCache.get(id); //获取软引用的文件路径  
    			String filePath = softReference.get();  
    			if(filePath != null) {
    				File f = new File(filePath);
    				if(f.exists())
    					return filePath; 
    				else 
    					loadFile(context, fileCallback, attachId, id);
    			} else {
    				loadFile(context, fileCallback, attachId, id);
    			} 
    		} else { 
    			loadFile(context, fileCallback, attachId, id);
    		}
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    public void loadFile(final Context context, final FileCallback fileCallback, final String attachId, final String id) {
     	// The handler is bound to the main Looper, so the callbacks and the Realm work below run
     	// on the main thread.
     	AsyncHttpClientUtil.get(context, id, new NormalHttpResponseHandler(Looper.getMainLooper()) {  					
			@Override  
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object o) {
				// Only 200 and 201 are handled; any other success code writes nothing and never
				// calls back.
				if (statusCode == 200 || statusCode == 201) {
					Realm realm = FZZSDApplication.getInstance().getSystemRealm(); 
					try {
						AttachEntity attachEntity = realm.where(AttachEntity.class).equalTo("id", attachId).findFirst();
						// The file name is the text after the last slash, so "x/y/z.mp3" becomes
						// "z.mp3".
						String fileName = id.substring(id.lastIndexOf("/") + 1);
						Utils.writeFile(responseBody, Constants.SD_AUDIO_PATH, fileName);
						String filePath = String.format("%s%s", Constants.SD_AUDIO_PATH, fileName);
						// The Realm update commits before the callback and the cache put, and the
						// finally block closes the Realm even if a step throws.
						realm.beginTransaction();
			     		attachEntity.setAttachLocalPath(filePath);
			     		realm.commitTransaction();
			     		if(fileCallback != null)
			     			fileCallback.onFinished(id, filePath);
						put(id, filePath);
					} finally {
						if(realm != null) {
							realm.close();
							realm = null;
						}
					}
				} 
			}  
	  
			@Override  
			public void onRequestFailure(int statusCode, Header[] headers,  
					byte[] responseBody, Throwable error, Object o) {
				// Every 408 response starts another request with the same arguments; other
				// failures are dropped with no callback.
				if (statusCode == 408) {
					DownLoadFileCache.this.loadFile(context, fileCallback, attachId, id);
				}
			}
		});
	}  
    
    /**
     * Receives the URL and the saved local path; loadFile passes no extra arguments.
     */
    public interface FileCallback {
		public void onFinished(String remoteUrl, String filePath, Object... args);
	}
}

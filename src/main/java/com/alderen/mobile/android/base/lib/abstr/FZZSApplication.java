/*
 * Base application that sets up push, the image loader, cookie stores, location tracking and
 * per-user SQLite access. onCreate publishes the singleton, initialises JPush and configures
 * ImageLoader with disk and memory caches. Location starts as a repeating AMap network request.
 * Each good fix stores the coordinates and arms a one-shot update delivered by a PendingIntent
 * broadcast, which is cancelled on its first result or after two minutes. Database access is keyed
 * by the hashCode of the "user_id" preference, which names a folder under the database directory.
 * A "default" entry inside that folder marks the database as created.
 */
package com.alderen.mobile.android.base.lib.abstr;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.loopj.android.http.PersistentCookieStore;
import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.async.IMCookieStore;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.message.queue.MessageQueue;
import com.alderen.mobile.android.lib.abstr.BaseApplication;
import com.alderen.mobile.android.lib.imageloader.BaseDiskCache;
import com.alderen.mobile.android.lib.imageloader.BaseImageDownloader;
import com.alderen.mobile.android.lib.imageloader.DisplayImageOptions;
import com.alderen.mobile.android.lib.imageloader.HashCodeFileNameGenerator;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;
import com.alderen.mobile.android.lib.imageloader.ImageLoaderConfiguration;
import com.alderen.mobile.android.lib.imageloader.QueueProcessingType;
import com.alderen.mobile.android.lib.imageloader.UsingFreqLimitedMemoryCache;
import com.alderen.mobile.android.lib.sqlite.core.SQLiteDBHelper;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;

import java.io.File;

import org.apache.http.client.CookieStore;

public abstract class FZZSApplication extends BaseApplication implements
		AMapLocationListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoaderConfiguration config = null;
	private  double latitude = 0;
	private  double longitude = 0;
	/**
	 * Set in onCreate; getInstance returns null before the application object has been created.
	 */
	protected static FZZSApplication instance ;
	private GenericDao genericDao ;
	private BaseDiskCache imageLoadCache;  //保存imageloader的缓存目录.
	
	public static final String TAG = "com.alderen.fzzs";
	private LocationManagerProxy mLocationManagerProxy;
	private Handler mHandler;
	private PendingIntent mPendingIntent;
	private boolean mGPSReceiverRegistered = false;
	private AMapLocation lastLocation;
	public final static String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	
	/**
	 * Two process-wide cookie stores, created lazily by getCookieStoreInstence and shared by every
	 * caller.
	 */
	private static PersistentCookieStore healthCookieStore ;
	private static IMCookieStore imCookieStore ;
 
	public static FZZSApplication getInstance() {
		return instance;
	}
	
	
	
	/**
	 * Both stores are built on the first call with that call's context, and later contexts are
	 * ignored. A URL containing the fixed health-service prefix gets the persistent store; any
	 * other URL, including null, gets the IMCookieStore.
	 */
	public static CookieStore getCookieStoreInstence(Context context , String url){
		if(healthCookieStore  == null){
			healthCookieStore = new PersistentCookieStore(context);
		}
		if(imCookieStore == null){
			imCookieStore = new IMCookieStore(context); 
		}
		CookieStore cookieStore ;
		if(url != null && url.contains("http://health.example:8866/")){
			cookieStore = healthCookieStore ;
		}else{
			cookieStore = imCookieStore;
		}
		return cookieStore ;
	}
	
	/**
	 * Clears only the stores already created, so before the first getCookieStoreInstence call
	 * nothing happens; exceptions are printed and swallowed.
	 */
	public static void clearCookies(){
		try{
			if(healthCookieStore != null){
				healthCookieStore.clear();
			}
			if(imCookieStore != null){
				imCookieStore.clear();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public AMapLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * Default display options handed to the loader configuration in onCreate: a placeholder while
	 * loading, a failure image for empty URIs and errors, and caching in both memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_imageloading)
	.showImageForEmptyUri(R.drawable.ic_imageload_failed)
	.showImageOnFail(R.drawable.ic_imageload_failed)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	@Override 
	public void onCreate(){
		super.onCreate(); 
		// Published before the rest of setup, so getInstance works for any code reached from the
		// later steps.
		instance = this ;
		mHandler = new Handler(); 
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(this);
		
		// Disk cache rooted at the picture cache directory; the same instance goes to the loader
		// and is exposed through getImageLoadCache.
		imageLoadCache = new BaseDiskCache(new File(Constants.getPictureCacheDir()) ){};
		
		// Caps decoded size at 1080x1920, uses three loader threads, a 50 MB disk cache and a 2 MB
		// memory cache. LIFO order serves the most recently requested image first. The downloader
		// gets 5000 ms and 30000 ms timeouts.
		config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(1080, 1920) // max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值  
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))// 可以通过自己的内存缓存实现
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(imageLoadCache)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) 
				.defaultDisplayImageOptions(options)
				.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
 	}
	
	/** 设置定位管理器 */
	public void initNetWorkLocation() {
		// Network provider only, with GPS turned off. Updates come at most every 60 000 ms and
		// after 15 m of movement, and are delivered to onLocationChanged.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, 60 * 1000, 15, this);
	}
	
	/**
	 * Requests a single network location delivered as a GPSLOCATION_BROADCAST_ACTION broadcast;
	 * onLocationChanged calls this after every successful AMap fix.
	 */
	public void initGPSLocation() {

		IntentFilter fliter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GPSLOCATION_BROADCAST_ACTION);
		// The flag stops the receiver from being registered again, since this method runs on every
		// fix.
		if (!mGPSReceiverRegistered) {
			registerReceiver(mGPSLocationReceiver, fliter);
			mGPSReceiverRegistered = true;
		}

		Intent intent2 = new Intent(GPSLOCATION_BROADCAST_ACTION);
		// Same intent, request code 0 and flags 0 give a matching PendingIntent each time, so
		// removeUpdates with the stored one cancels the pending request.
		mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				intent2, 0);

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		mLocationManagerProxy.requestLocationUpdates("network", 60 * 1000, 15, mPendingIntent);
		
		// Drops any earlier timeout so that only the latest request's 120 000 ms timer is pending.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Log.e(getPackageName(), "定位失败");
				// 如果不调用removeUpdates，系统会一直定位
				mLocationManagerProxy.removeUpdates(mPendingIntent);
			}
		}, 1000 * 60 * 2);// 设置超过2分钟还没有定位到就停止定位

	}
	
	/**
	 * Starts only the network listener; the broadcast request begins from onLocationChanged.
	 */
	public void startLocation() {
		initNetWorkLocation();
	}

	/**
	 * Removes both the listener and any broadcast request; errors are printed and ignored.
	 */
	public void stopLocation() {
		// 移除定位请求
		try {
			if (mLocationManagerProxy != null) {
				mLocationManagerProxy.removeUpdates(this);
				if (mPendingIntent != null) {
					mLocationManagerProxy.removeUpdates(mPendingIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means success. A successful fix stores its coordinates and calls
		// initGPSLocation, which re-arms the broadcast request and its timeout.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			lastLocation = amapLocation;

			this.setLatitude(amapLocation.getLatitude());
			this.setLongitude(amapLocation.getLongitude());
			initGPSLocation();
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null" : amapLocation.getAMapException().getErrorCode()));
		}
	}

	private BroadcastReceiver mGPSLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The filter also admits connectivity broadcasts, and this check skips them.
			if (action.equals(GPSLOCATION_BROADCAST_ACTION)) {
				// 收到定位结果后移除监听，否则系统会一直定位
				mLocationManagerProxy.removeUpdates(mPendingIntent);

				Bundle b = intent.getExtras();
				// The fix arrives in the KEY_LOCATION_CHANGED extra; a null value leaves the
				// stored location and coordinates unchanged.
				Parcelable p = b.getParcelable(LocationManager.KEY_LOCATION_CHANGED);
				Location location = (Location) p;
				if (location != null) {
					lastLocation = new AMapLocation(location);
					FZZSApplication.this.setLatitude(location.getLatitude());
					FZZSApplication.this.setLongitude(location.getLongitude());
				}
			}
		}
	};
	/**
	 * The plain Location callback stores a fix the same way as the broadcast path, without
	 * re-arming anything.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			lastLocation = new AMapLocation(location);
			FZZSApplication.this.setLatitude(location.getLatitude());
			FZZSApplication.this.setLongitude(location.getLongitude());
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i(getPackageName(), "GPS已经打开，当前使用" + provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i(getPackageName(), "GPS" + provider + "已经关闭");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public BaseDiskCache getImageLoadCache() {
		return imageLoadCache;
	}
	
	/**
	 * Builds a new read DAO on each call, for the folder named by the hashCode of "user_id", or of
	 * "" when it is unset. If that user's database is not created, it asks the subclass to open
	 * the login page and returns null.
	 */
	public GenericReadDao getGenericReadDao(){
		String userId ;
		SharedPreferences sp = getSharedPreferences("session_table", Activity.MODE_PRIVATE);
		String accountId = sp.getString("user_id","");
		
		userId = String.valueOf(accountId.hashCode());
		String dbBasePath = Constants.getDatabaseDir() ;
		
		GenericReadDao  readDao = null ;
		if(isCreateDateBase()){
			// For example, a base of "/db/" and a hash of 12345 give "/db/12345/", the folder in
			// which isCreateDateBase looks for "default".
			String path = String.format("%s%s/", dbBasePath,userId);
			 readDao = new GenericReadDao(new SQLiteDBHelper(FZZSApplication.this, path));
		}else{
			toOtherActivity(FZZSApplication.this,Constants.TO_LOGIN_PAGE, null);
		}
 
		return readDao;
	}
	/**
	 * Clears the shared message queue and then drops the cached DAO, so the next getGenericDao
	 * opens the database of whichever user is stored then.
	 */
	public void clearGenericDao(){
		try{
			MessageQueue.getInstance(this).clearMessageQueue();
			genericDao =null ;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Lazily creates and caches the write DAO from the stored user id. If one is cached but the
	 * user's database no longer exists, the cache is dropped, the login page is requested and null
	 * is returned. Errors are printed, and the field's current value is returned.
	 */
	public GenericDao getGenericDao(){
		try {
			if (genericDao == null) {
				SharedPreferences sp = getSharedPreferences("session_table",
						Activity.MODE_PRIVATE);
				String accountId = sp.getString("user_id", null);
				genericDao = createDataBase(String.valueOf(accountId.hashCode()));
			} else if (!isCreateDateBase()) {
				genericDao = null;
				toOtherActivity(getApplicationContext(),
						Constants.TO_LOGIN_PAGE, null);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return genericDao;
	} 
	
 
	/**
	 * Creates the folder if it is missing and replaces the cached DAO, so getGenericDao callers
	 * then share this instance. The argument is used directly as the folder name; getGenericDao
	 * passes the hashCode of the user id.
	 */
	public GenericDao createDataBase(String accountId) {
		String dbBasePath = Constants.getDatabaseDir();
		String path = String.format("%s%s/", dbBasePath, accountId);
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		genericDao = new GenericDao(new SQLiteDBHelper(this, path));
		return genericDao;
	} 
	 
	/**
	 * True only when a non-blank "user_id" is stored and its hashed folder holds "default". For
	 * example, a hashCode of -42 is checked at the database directory plus "-42/default".
	 */
	public boolean isCreateDateBase() {

		SharedPreferences preference = getSharedPreferences("session_table", Activity.MODE_PRIVATE);
		String userId = null ;
		if (preference != null) {
			userId = preference.getString("user_id", null);
		}
		boolean flag = false ;
		if (userId != null && userId.trim().length() > 0) {
			String dbBasePath = Constants.getDatabaseDir() ;
			String path = String.format("%s%s/default", dbBasePath,String.valueOf(userId.hashCode()));
			File f = new File(path);
			flag = f.exists();
		}
		return flag ; 
	}
	
	public abstract void toLoginActivity(Context context);
	/**
	 * Called with Constants.TO_LOGIN_PAGE and null when no database exists for the stored user.
	 */
	public abstract void toOtherActivity(Context context, int requestCode,Object dbErrMsg);
	public abstract BaseMessageService getMessageService(); 
}

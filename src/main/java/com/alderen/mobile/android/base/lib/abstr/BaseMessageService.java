/*
 * Keeps the shared message queue running across sign-in and network changes for a background
 * service. On creation it records the current connectivity and registers a receiver for
 * connectivity broadcasts. If a user id is stored and that user's database exists, it also
 * restarts the MessageQueue. After that, the receiver restarts the queue each time the network
 * goes from down to up. Subclasses supply dispatchMessage.
 */
package com.alderen.mobile.android.base.lib.abstr;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.message.queue.MessageQueue;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.NetworkManager;

public abstract class BaseMessageService extends Service {
	 
 
	
	/**
	 * The last connectivity state seen. It is seeded in onCreate, so the first broadcast restarts
	 * the queue only if the network really was down before it.
	 */
	protected boolean isConnected = false ;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    boolean newIsConnected = NetworkManager.isConnected(BaseMessageService.this);
                    // Only an offline-to-online change restarts the queue; repeated "connected"
                    // broadcasts leave it alone.
                    if(!BaseMessageService.this.isConnected && newIsConnected ){
                        LogUtil.log("BaseMessageServer isConnected=" + BaseMessageService.this.isConnected, "start reUploadAttach");
                        MessageQueue.getInstance(FZZSApplication.getInstance()).restartQueue();
                    }
                    // Updated after the check so that the comparison above uses the previous
                    // state.
                    BaseMessageService.this.isConnected = newIsConnected ;
                }
            } catch (Exception e) { 
            	 
            }
        }
    };
    
	@Override
	public void onCreate() {
		super.onCreate();
		//注册网络变化广播
		isConnected = NetworkManager.isConnected(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		
		SharedPreferences preference = getSharedPreferences("session_table", Activity.MODE_PRIVATE);
		String userId = null ;
		if (preference != null) {
			userId = preference.getString("user_id", null);
		}
		
		// The queue is restarted only for a signed-in user whose per-user database folder already
		// exists.
		if(FZZSApplication.getInstance().isCreateDateBase() &&  userId != null  && userId.trim().length() > 0){
			MessageQueue.getInstance(FZZSApplication.getInstance()).restartQueue();
		}
	}
	public abstract void dispatchMessage(MessageInfoEntity message);
}

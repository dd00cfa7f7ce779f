package com.alderen.mobile.android.fzzs.doctor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.service.MessageService;

import io.realm.Realm;

/**
 * The doctor app: its Realms, its message service and the screens other parts hand off to.
 */
public class FZZSDApplication extends FZZSApplication {

	private MessageService messageService;

	private ServiceConnection messageServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof MessageService.MessageServiceBinder) {
				messageService = (MessageService) ((MessageService.MessageServiceBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messageService = null;
		}
	};

	public static FZZSDApplication getInstance() {
		return (FZZSDApplication) instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bindService(new Intent(this, MessageService.class), messageServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public Realm getSystemRealm() {
		return Realm.getInstance(this, Constants.SYSTEM_DATABASE);
	}

	public Realm getAccountsRealm() {
		return Realm.getInstance(this, Constants.ACCOUNTS_DATABASE);
	}

	/** Empties the system Realm: the queue, the circle and the FAQ of the last user. */
	public void clearSystemRealm() {
		Realm realm = getSystemRealm();
		try {
			realm.beginTransaction();
			realm.clear();
			realm.commitTransaction();
		} finally {
			realm.close();
		}
	}

	@Override
	public MessageService getMessageService() {
		return messageService;
	}

	@Override
	public void toLoginActivity(Context context) {
		toOtherActivity(context, Constants.TO_LOGIN_PAGE, null);
	}

	/**
	 * 16401 and 16402 open Login (with the phone to fill in, if given), 16400 the start screen,
	 * 16385 the duty calendar and 16386 a patient's case history.
	 */
	@Override
	public void toOtherActivity(Context context, int requestCode, Object obj) {
		Intent intent = new Intent();
		switch (requestCode) {
		case Constants.TO_LOGIN_PAGE:
		case Constants.TO_LOGIN_PAGE_FROM_RGISTRATION:
			intent.setClass(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (obj != null) {
				intent.putExtra(LoginActivity.EXTRA_PHONE, obj.toString());
			}
			break;
		case Constants.TO_REMIND_TO_SPLASH_ACTIVITY:
			intent.setClass(context, SplashActivity.class);
			break;
		case Constants.TO_DOCTOR_CALENDAR:
			intent.setClass(context, DoctorCalendarActivity.class);
			intent.putExtra("extra_data", (Integer) obj);
			break;
		case Constants.TO_PERSONCASEHISTORYTREE:
			intent.setClass(context, PersonCaseHistoryTreeActivity.class);
			intent.putExtra("extra_data", (FriendEntity) obj);
			break;
		default:
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

/*
 * Lets the user write a post made of text and a capped number of photos, shows the chosen photos
 * as a thumbnail grid spread over three rows of image views, and stores the post. Photos come from
 * the camera, an album screen or a preview screen. Each of those results passes through
 * onActivityResult and handler to mHandleMessage, which updates lstPhotos and redraws the grid
 * with mesurePhoto. Publishing builds a CircleEntity from the text, the photos and the signed-in
 * account. It then writes the post, its attachments and a QueueEntity in one transaction on mReal
 * and pushes a matching queue entry to the message service.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.entity.RemindSomeOneEntity;
import com.alderen.mobile.android.base.lib.listener.CirclePreDrawListener;
import com.alderen.mobile.android.base.lib.listener.ShadowTouchListener;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.AccountEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.lib.album.AlbumActivity;
import com.alderen.mobile.android.lib.util.CommonHelper;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.MessageBitmapCache;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusPhotoFromDialog;

import io.realm.Realm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PublishCircleActivity extends Activity {

	// Request codes for the camera, the album and the photo preview
	private static final int REQUEST_CODE_TAKE_PHOTO = 4097;
	private static final int REQUEST_CODE_ALBUM_PHOTO = 4098;
	/**
	 * Each code also serves as the Message.what value that mHandleMessage switches on, so the
	 * three must stay distinct.
	 */
	private static final int REQUEST_CODE_IMAGE_PREVIEW = 4100;

	private EditText etMessage;
	
	private CusLoadingProgress mProgress;
	private Realm mReal;
	
	/**
	 * Set just before the camera starts and read when its result arrives, because the camera
	 * writes to this path rather than returning it; reset to null once the photo is added.
	 */
	private String takePhotoImagePath;
	/**
	 * Ordered local paths of the chosen photos; index i is the grid slot tagged i and becomes
	 * attachment orderNum i. A preview result replaces the whole list.
	 */
	private List<String> lstPhotos = new ArrayList<String>();

	/**
	 * Only entries with a non-empty label id are read, in publishMessage.
	 */
	private List<RemindSomeOneEntity> remindSomeoneList = new ArrayList<RemindSomeOneEntity>();
	
	/**
	 * Created in init; carries activity results to mHandleMessage and runs the delayed dismissal
	 * in dismissProgress.
	 */
	private Handler handler;

	/**
	 * Slots 0-3 map to the first row, 4-7 to the second and 8-11 to the third.
	 */
	private LinearLayout llFirstPhotoRow, llSecondPhotoRow, llThirdPhotoRow;
	private ShadowTouchListener shadowTouchListener = new ShadowTouchListener();

	private CircleEntity entity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_circle_layout);
		initControls();
		init();
	}

	private void initControls() {
		llFirstPhotoRow = (LinearLayout) findViewById(R.id.i_publish_circle_photos_layout_tr_first_row);
		llSecondPhotoRow = (LinearLayout) findViewById(R.id.i_publish_circle_photos_layout_tr_second_row);
		llThirdPhotoRow = (LinearLayout) findViewById(R.id.i_publish_circle_photos_layout_tr_third_row);
		
		etMessage = (EditText) findViewById(R.id.publish_layout_et_message);
	}

	/**
	 * mesurePhoto runs here with an empty list, so the screen opens showing a single add-photo
	 * slot.
	 */
	private void init() {
		mReal = FZZSDApplication.getInstance().getSystemRealm();
		
		mesurePhoto();
		
		mProgress = new CusLoadingProgress(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mHandleMessage(msg);
			}
		};
	}	
	
	/**
	 * Delay is in milliseconds; the dialog is hidden only if it is still showing when the task
	 * runs.
	 */
	private void dismissProgress(int Delayed) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
		}, Delayed);
	}
	
	/**
	 * The left header button hides the keyboard and closes the screen. The right button publishes
	 * only when the trimmed text is non-empty or at least one photo is chosen; otherwise the click
	 * does nothing.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {			
			case R.id.common_head_layout_iv_left:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
				finish();
				break;
			case R.id.common_head_layout_tv_right:
				String message = etMessage.getText().toString();
				if (message == null) {
					message = "";
				}
				if (message.trim().length() > 0 || lstPhotos.size() > 0) {
					publishMessage();
				}
				break;
			default:
				break;
		}
	}
	
	private void publishMessage(){
		try {

			SharedPreferences preferences = getSharedPreferences("session_table", Activity.MODE_PRIVATE);

			CommonHelper.clapseSoftInputMethod(this);

			if ( mProgress != null && !mProgress.isShowing() ) {
				mProgress.show();
			}
			// A 32-character hex id, a UUID without hyphens, that is reused as each attachment's
			// belongId and as the queue entry id.
			String uuID = UUID.randomUUID().toString().replace("-", "");
			entity = new CircleEntity();
			entity.setId(uuID);
			entity.setContent(etMessage.getText().toString().trim());
			entity.setPublishTime(ConvertUtil.getCurrentTime());
			entity.setMsgState(1);

			Realm mAccountReal = FZZSDApplication.getInstance().getAccountsRealm();

			// The account is looked up by the user_id saved in the "session_table" preferences.
			// Realm's findFirst gives null when nothing matches; the next line then throws before
			// any transaction has begun, so the catch only hides the progress dialog.
			AccountEntity account = mAccountReal.where(AccountEntity.class).equalTo("id", preferences.getString("user_id", "")).findFirst();
			entity.setAccountName(account.getAccountName());
			entity.setFriendId(account.getId());
			entity.setPortraitLocalPath(account.getPortraitLocalPath());
			entity.setPortraitUrl(account.getPortraitUrl());

			// Joins label ids with commas, e.g. ids "a", then none, then "b" give "a,b"; entries
			// without a label id add nothing.
			StringBuffer labelsToPushNotify = new StringBuffer();
			StringBuffer usersToPushNotify = new StringBuffer();
			if( remindSomeoneList != null && remindSomeoneList.size() > 0 ) {
				for(RemindSomeOneEntity remindEntity : remindSomeoneList) {
					if( remindEntity.getLabelId() != null && remindEntity.getLabelId().length() > 0 ) {
						if( labelsToPushNotify.toString().length() == 0 ) {
							labelsToPushNotify.append(remindEntity.getLabelId());
						} else {
							labelsToPushNotify.append(String.format(",%s", remindEntity.getLabelId()));
						}
						continue;
					}
				}
			}
			entity.setLabelsToPushNotify(labelsToPushNotify.toString());
			entity.setUsersToPushNotify(usersToPushNotify.toString());

			// The attachments, the post and the queue entry are written in one transaction, so a
			// failure anywhere inside rolls back all of them in the catch.
			mReal.beginTransaction();
			if (lstPhotos != null && lstPhotos.size() > 0) {
				for (int i = 0; i < lstPhotos.size(); i++) {
					String id = UUID.randomUUID().toString().replace("-", "");
					AttachEntity item = new AttachEntity();
					item.setAttachLocalPath(lstPhotos.get(i));
					item.setId(id);
					item.setAttachType(2);
					item.setBelongId(entity.getId());
					item.setBelongType(1);
					// orderNum keeps the photos in the order the user chose them, and belongId
					// ties each attachment to the post.
					item.setOrderNum(i);
					mReal.copyToRealmOrUpdate(item);
					entity.getAttachs().add(item);
				}
			}
			mReal.copyToRealmOrUpdate(entity);
			// The queue entry shares the post id; the same id and action are pushed to the message
			// service only after the commit succeeds.
			QueueEntity queue = mReal.createObject(QueueEntity.class);
			queue.setId(entity.getId());
			queue.setAction(1);
			mReal.commitTransaction();
			FZZSDApplication.getInstance().getMessageService().push(new QueueEntity(entity.getId(), 1));

			// RESULT_OK tells the calling screen that a post was stored.
			setResult(RESULT_OK);

			if( mProgress.isShowing() ) {
				mProgress.dismiss();
			}
			finish();
		} catch(Exception e) {
			// A failure before beginTransaction leaves no transaction open, hence the check. The
			// screen stays open on failure so the user can try again.
			if( mReal.isInTransaction() ) {
				mReal.cancelTransaction();
			}
			if( mProgress.isShowing() ) {
				mProgress.dismiss();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * The camera choice builds a unique .jpg name under SD_PHOTO_PATH and records the full path
	 * before the camera starts. The album choice passes the number of photos still allowed, e.g. a
	 * cap of 9 with 3 chosen passes 6.
	 */
	private CusPhotoFromDialog.PhotoFromClickListener photoFromClickListener = new CusPhotoFromDialog.PhotoFromClickListener() {
		@Override
		public void back(View v) {
			switch (v.getId()) {
				case R.id.cus_photo_from_dialog_layout_btn_take_photo:
					String mkdirPath = Constants.SD_PHOTO_PATH;
					String photoId = UUID.randomUUID().toString().replace("-", "");
					String fileName = photoId + ".jpg";
					// This string names the same file as photoFile only when mkdirPath ends with a
					// path separator.
					takePhotoImagePath = mkdirPath + fileName;

					ViewUtil.createMkdir(mkdirPath);
					File photoFile = new File(mkdirPath, fileName);
					Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intentCamera, REQUEST_CODE_TAKE_PHOTO);			
					break;
				case R.id.cus_photo_from_dialog_layout_btn_album:
					Intent intent = new Intent(PublishCircleActivity.this, AlbumActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("extra_image_select_count",Constants.MAX_SELECT_IMAGE_COUNT-lstPhotos.size());
					intent.putExtras(bundle);
					intent.setAction("select_photo_for_publish");
					startActivityForResult(intent, REQUEST_CODE_ALBUM_PHOTO);
					PublishCircleActivity.this.overridePendingTransition(R.anim.album_enter, R.anim.album_stay);
					break;
			}
		}
	};
	
	/**
	 * Each slot's tag is its index. The slot right after the last photo is the add slot while
	 * below the cap and opens the source dialog; any other slot opens the preview with the whole
	 * list at that position. With 2 photos, tags 0 and 1 open the preview and tag 2 opens the
	 * dialog.
	 */
	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (position == lstPhotos.size() && position < Constants.MAX_SELECT_IMAGE_COUNT) {
				Utils.showPhotoFromDialog(PublishCircleActivity.this, photoFromClickListener);
			} else {
				Intent intent = new Intent(PublishCircleActivity.this, PreviewLocalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("imagelist", (Serializable) lstPhotos);
				bundle.putInt("current_position", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_IMAGE_PREVIEW);
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			try {
				Message msg = handler.obtainMessage();
				msg.what = requestCode;
				msg.obj = data;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void mHandleMessage(Message msg) {
		try {
			switch (msg.what) {
				case REQUEST_CODE_TAKE_PHOTO:
					Intent dataIntent = (Intent) msg.obj;
					// The camera's result intent is not read; the photo is taken to be at the
					// recorded path, which is then cleared so it cannot be added twice.
					if (takePhotoImagePath != null) {
						lstPhotos.add(takePhotoImagePath);
						mesurePhoto();
						takePhotoImagePath = null;
					} else {
						Toast.makeText(this, R.string.take_photo_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_CODE_ALBUM_PHOTO:
					Intent data = (Intent) msg.obj;
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Album selections are appended in the order the album returns them.
						List<String> lstSelectResult = (List<String>) bundle.get(AlbumActivity.EXTRAS);
						lstPhotos.addAll(lstSelectResult);
						mesurePhoto();
					} else {
						Toast.makeText(this, R.string.error_photo_format, Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_CODE_IMAGE_PREVIEW:
					Intent dataPreview = (Intent) msg.obj;
					// The preview returns the edited list, which replaces lstPhotos; with no list
					// returned, every photo is removed.
					if( dataPreview != null && dataPreview.hasExtra("imagelist") ) {
						List<String> backlist = (List<String>)dataPreview.getSerializableExtra("imagelist");
						lstPhotos = backlist;
					} else {
						lstPhotos.clear();
					}
					mesurePhoto();
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.unkown_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After initPhoto resets every slot, this fills one slot per photo, plus an add slot while
	 * below the cap. Thumbnails come from MessageBitmapCache at a 0.25 scale. With 5 photos and a
	 * larger cap, size is 6: slots 0-3 fill the first row, photo 4 goes to the second row's child
	 * 0, and the add slot to its child 1.
	 */
	private void mesurePhoto() {
		initPhoto();
		View view;
		// With no photos, only the first slot of the first row is shown, as the add button.
		if (lstPhotos.size() == 0) {
			llFirstPhotoRow.setVisibility(View.VISIBLE);
			view = llFirstPhotoRow.getChildAt(0);
			view.setVisibility(View.VISIBLE);
			((ImageView) view).setImageResource(R.drawable.add_photo);
			view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
			view.setTag(0);
			view.setOnClickListener(photoClickListener);
			view.setOnTouchListener(shadowTouchListener);
			return;
		} else {
			int size = 0;
			// Below the cap one extra slot holds the add button; at the cap there is none.
			if (lstPhotos.size() < Constants.MAX_SELECT_IMAGE_COUNT) {
				size = lstPhotos.size() + 1;
			} else {
				size = lstPhotos.size();
			}
			for (int i = 0; i < size; i++) {
				// Slot i maps to first-row child i, second-row child i-4 or third-row child i-8;
				// indices from 12 up are not drawn.
				if (i < 4) {
					llFirstPhotoRow.setVisibility(View.VISIBLE);
					view = llFirstPhotoRow.getChildAt(i);
					view.setVisibility(View.VISIBLE);
					view.setOnTouchListener(shadowTouchListener);
					if (i == lstPhotos.size() && i < Constants.MAX_SELECT_IMAGE_COUNT) {
						((ImageView) view).setImageResource(R.drawable.add_photo);
					} else {
						String photoPath = lstPhotos.get(i);
						Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(this, photoPath, 0.25F);
						((ImageView) view).setImageBitmap(bitmap);
					}					
					view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
					view.setTag(i);
					view.setOnClickListener(photoClickListener);
				} else if (i > 3 && i < 8) {
					llSecondPhotoRow.setVisibility(View.VISIBLE);
					view = llSecondPhotoRow.getChildAt(i - 4);
					view.setVisibility(View.VISIBLE);
					view.setOnTouchListener(shadowTouchListener);
					if (i == lstPhotos.size() && i < Constants.MAX_SELECT_IMAGE_COUNT) {
						((ImageView) view).setImageResource(R.drawable.add_photo);
					} else {
						String photoPath = lstPhotos.get(i);
						Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(this, photoPath, 0.25F);
						((ImageView) view).setImageBitmap(bitmap);
					}
					view.setTag(i);
					view.setOnClickListener(photoClickListener);
					view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
				} else if (i > 7 && i < 12) {
					llThirdPhotoRow.setVisibility(View.VISIBLE);
					view = llThirdPhotoRow.getChildAt(i - 8);
					view.setVisibility(View.VISIBLE);
					view.setOnTouchListener(shadowTouchListener);
					if (i == lstPhotos.size() && i < Constants.MAX_SELECT_IMAGE_COUNT) {
						((ImageView) view).setImageResource(R.drawable.add_photo);
					} else {
						String photoPath = lstPhotos.get(i);
						Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(this, photoPath, 0.25F);
						((ImageView) view).setImageBitmap(bitmap);
					}
					view.setTag(i);
					view.setOnClickListener(photoClickListener);
					view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
				}
			}
		}
	}

	/**
	 * Hides the second and third rows. Clears every slot in all three rows and makes it INVISIBLE,
	 * so the empty slots still keep their space in the first row.
	 */
	private void initPhoto() {
		if (llSecondPhotoRow != null) {
			llSecondPhotoRow.setVisibility(View.GONE);
		}

		if (llThirdPhotoRow != null) {
			llThirdPhotoRow.setVisibility(View.GONE);
		}

		// The loop count comes from the first row, so the second and third rows must have at least
		// as many children as the first.
		for (int i = 0; llFirstPhotoRow != null && i < llFirstPhotoRow.getChildCount(); i++) {
			((ImageView) llFirstPhotoRow.getChildAt(i)).setImageDrawable(null);
			((ImageView) llFirstPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
			((ImageView) llSecondPhotoRow.getChildAt(i)).setImageDrawable(null);
			((ImageView) llSecondPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
			((ImageView) llThirdPhotoRow.getChildAt(i)).setImageDrawable(null);
			((ImageView) llThirdPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy(){
		// Closes the system Realm instance obtained in init.
		mReal.close();
		super.onDestroy();
	}
}

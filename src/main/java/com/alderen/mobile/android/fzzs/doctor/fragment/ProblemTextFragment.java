/*
 * Lets the user write an answer to a question and attach photos from the camera or an album, then
 * saves the answer, its photo attachments and a queue record to Realm. Photo paths live in
 * lstPhotos, which drives the three-row thumbnail grid and is read again when publishing. Clicking
 * a tile opens either the source dialog or a preview screen, each started for a result.
 * onActivityResult forwards successful results as Messages to the handler; mHandleMessage then
 * changes lstPhotos and redraws the grid through mesurePhoto. The handler and Realm are set up in
 * onStart, so results and publishing depend on that having run.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.listener.CirclePreDrawListener;
import com.alderen.mobile.android.base.lib.listener.ShadowTouchListener;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.PreviewLocalActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.lib.album.AlbumActivity;
import com.alderen.mobile.android.lib.util.MessageBitmapCache;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusPhotoFromDialog;

import io.realm.Realm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProblemTextFragment extends Fragment {
    /**
     * Fetched from the application on every start in init and closed in onDestroy.
     */
    private Realm mRealm;
    private Activity activity;
    private LinearLayout llFirstPhotoRow;// 选择图片的一行
    private LinearLayout llSecondPhotoRow;
    private LinearLayout llThirdPhotoRow;
    private EditText etAnswerText;// 答案
    private View parentView;
    /**
     * Read from the hosting activity's "extra_data" extra, defaulting to 0, and stored as the
     * order number of the published entity.
     */
    private int maxOrderNum;//最大的排序号
    /**
     * Local image paths in display order; a path's index is the tag of its tile. The preview
     * result can replace this list with a new object.
     */
    private List<String> lstPhotos = new ArrayList<String>();
    /**
     * Set just before the camera is launched and cleared once its result is added; null at result
     * time means no capture path is pending.
     */
    private String takePhotoImagePath;// 点击拍照时的图片路径
    /**
     * Created in init; receives result messages whose what field is the request code.
     */
    private Handler handler;// 处理拍照及照片选取的消息
    private CommonProblemEntity commonProblemEntity = null;// 新发表的I问

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            activity = getActivity();
            maxOrderNum = activity.getIntent().getIntExtra("extra_data", 0);
            // The view is inflated and wired only once and then reused when the fragment's view is
            // recreated.
            if (parentView == null) {
                parentView = inflater.inflate(R.layout.problem_text_layout, container, false);
                initControls();
            }
        } catch (Exception e) {
        }
        return parentView;
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) parentView.getParent()).removeView(parentView);
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
        // Runs on every start, so the Realm reference, grid and handler are all refreshed each
        // time.
        init();
    }

    private void initControls() {
        etAnswerText = (EditText) parentView.findViewById(R.id.problem_text_layout_et_answer_text);
        llFirstPhotoRow = (LinearLayout) parentView.findViewById(R.id.i_publish_circle_photos_layout_tr_first_row);
        llSecondPhotoRow = (LinearLayout) parentView.findViewById(R.id.i_publish_circle_photos_layout_tr_second_row);
        llThirdPhotoRow = (LinearLayout) parentView.findViewById(R.id.i_publish_circle_photos_layout_tr_third_row);
    }

    private void init() {
        mRealm = FZZSDApplication.getInstance().getSystemRealm();
        mesurePhoto();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mHandleMessage(msg);
            }
        };
    }

    // 发表文字，返回给I页面
    public synchronized boolean publish(String question) {
        // Publishes only when the trimmed text is non-empty or at least one photo is attached. For
        // example, "   " with no photos trims to "" and returns false with nothing saved. On
        // success it writes everything, pushes a queue entry, and closes the activity with
        // RESULT_OK.
        boolean result = false;
        String answetText = etAnswerText.getText().toString();
        if (answetText == null) {
            answetText = "";
        }
        answetText = answetText.trim();
        try {
            if (answetText.length() > 0 || (lstPhotos != null && lstPhotos.size() > 0)) {
                result = true;
                commonProblemEntity = new CommonProblemEntity();
                // Every write below happens in one transaction, so the catch block can cancel it
                // and leave no partial entity or attachment stored.
                mRealm.beginTransaction();
                // The id is a random UUID with its hyphens removed. It is reused as the
                // attachments' belong id and as the queue record's id.
                commonProblemEntity.setId(UUID.randomUUID().toString().replace("-", ""));
                commonProblemEntity.setAnswerText(answetText);
                commonProblemEntity.setQuestion(question);
                commonProblemEntity.setOrderNum(maxOrderNum);
                for (int i = 0; i < lstPhotos.size(); i++) {
                    String uuID = UUID.randomUUID().toString().replace("-", "");
                    AttachEntity attachEntity = new AttachEntity();
                    // Each attachment's order number is its index in lstPhotos, which keeps the
                    // grid order.
                    attachEntity.setOrderNum(i);
                    attachEntity.setId(uuID);
                    attachEntity.setAttachLocalPath(lstPhotos.get(i));
                    attachEntity.setAttachType(2);
                    attachEntity.setBelongId(commonProblemEntity.getId());
                    attachEntity.setBelongType(3);
                    attachEntity.setAttchState(1);
                    mRealm.copyToRealmOrUpdate(attachEntity);
                    // Links the stored attachment into the entity's attachment list before the
                    // entity itself is copied.
                    commonProblemEntity.getAttachs().add(attachEntity);
                }
                mRealm.copyToRealmOrUpdate(commonProblemEntity);
                // Created inside the same transaction, so the queue record is committed or dropped
                // together with the entity.
                QueueEntity queue = mRealm.createObject(QueueEntity.class);

                queue.setId(commonProblemEntity.getId());
                queue.setAction(2);
                mRealm.commitTransaction();
                // Pushed only after the commit, so the service is handed an id whose data is
                // already stored.
                FZZSDApplication.getInstance().getMessageService().push(new QueueEntity(commonProblemEntity.getId(), 2));
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            // Clears the reference so a failed publish does not leave a half-built entity behind.
            commonProblemEntity = null;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded. A cancelled camera run leaves takePhotoImagePath
        // set until the next capture overwrites it.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The request code becomes msg.what, so mHandleMessage dispatches on the same code
                // passed to startActivityForResult. The work runs later from the handler's queue.
                Message msg = handler.obtainMessage();
                msg.what = requestCode;
                msg.obj = data;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void mHandleMessage(Message msg) {
        try {
            switch (msg.what) {
                case Constants.TAKE_PHOTO_CODE:// 拍照获得照片
                    // The camera writes to the file chosen in the dialog listener, so the stored
                    // path is used instead of the returned Intent.
                    Intent obj = (Intent) msg.obj;
                    if (takePhotoImagePath != null) {
                        lstPhotos.add(takePhotoImagePath);
                        mesurePhoto();
                        takePhotoImagePath = null;
                    } else {
                        Toast.makeText(activity, R.string.take_photo_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constants.SELECT_PHOTO_CODE:// 相册选取照片
                    Intent data = (Intent) msg.obj;
                    Bundle bundle = data.getExtras();
                    // With no extras the album returned nothing usable and a format error is
                    // shown.
                    if (bundle != null) {// 防止没有返回结果
                        List<String> lstSelectResult = (List<String>) bundle.get(AlbumActivity.EXTRAS);
                        // Appends the album's selection. The album was told the remaining capacity
                        // when it was launched.
                        lstPhotos.addAll(lstSelectResult);
                        mesurePhoto();
                    } else {
                        Toast.makeText(activity, R.string.error_photo_format, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constants.PUBLISH_VIEW_PHOTO_CODE:
                    Intent publishData = (Intent) msg.obj;
                    // The preview hands back the possibly shortened list and it replaces
                    // lstPhotos. Without that extra, every photo is removed.
                    if (publishData != null && publishData.hasExtra("imagelist")) {
                        List<String> backlist = (List<String>) publishData.getSerializableExtra("imagelist");
                        lstPhotos = backlist;
                    } else {
                        lstPhotos.clear();
                    }
                    mesurePhoto();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.unkown_error, Toast.LENGTH_SHORT).show();
        }
    }

    // 选择生成后的照片
    private void mesurePhoto() {
        // Resets the grid, then fills slots in order. Slots 0–3 are row one, 4–7 are row two
        // (child i−4) and 8–11 are row three (child i−8). Below the limit, one extra slot holds
        // the add tile. For example, 5 photos give 6 slots: four thumbnails in row one, then a
        // thumbnail and the add tile in row two.
        initPhoto();
        if (lstPhotos.size() == 0) {
            llFirstPhotoRow.setVisibility(View.VISIBLE);
            View view = llFirstPhotoRow.getChildAt(0);
            ((ImageView) view).setImageResource(R.drawable.add_photo);
            view.setVisibility(View.VISIBLE);
            view.setOnTouchListener(new ShadowTouchListener());
            view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
            // Tag 0 marks the add tile. The click listener compares it with lstPhotos.size(),
            // which is 0 here.
            view.setTag(0);
            view.setOnClickListener(photoClickListener);
        } else {
            int size;
            // At the limit there is no add tile, so the slot count equals the photo count.
            if (lstPhotos.size() < Constants.MAX_SELECT_IMAGE_COUNT) {
                size = lstPhotos.size() + 1;
            } else {
                size = lstPhotos.size();
            }
            for (int i = 0; i < size; i++) {
                if (i < 4) {// 第一行
                    llFirstPhotoRow.setVisibility(View.VISIBLE);
                    View view = llFirstPhotoRow.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                    view.setOnTouchListener(new ShadowTouchListener());
                    // The slot just past the last photo becomes the add tile, as long as the limit
                    // has not been reached.
                    if (i == lstPhotos.size() && i < Constants.MAX_SELECT_IMAGE_COUNT) {
                        ((ImageView) view).setImageResource(R.drawable.add_photo);
                    } else {
                        String photoPath = lstPhotos.get(i);
                        // Thumbnails come from the shared bitmap cache, requested with factor
                        // 0.25f.
                        Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(getActivity(), photoPath, 0.25f);
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                    view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
                    view.setTag(i);
                    view.setOnClickListener(photoClickListener);
                } else if (i > 3 && i < 8) {
                    llSecondPhotoRow.setVisibility(View.VISIBLE);
                    View view = llSecondPhotoRow.getChildAt(i - 4);
                    view.setVisibility(View.VISIBLE);
                    view.setOnTouchListener(new ShadowTouchListener());
                    if (i == lstPhotos.size() && i < Constants.MAX_SELECT_IMAGE_COUNT) {
                        ((ImageView) view).setImageResource(R.drawable.add_photo);
                    } else {
                        String photoPath = lstPhotos.get(i);

                        Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(getActivity(), photoPath, 0.25f);
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                    view.setTag(i);
                    view.setOnClickListener(photoClickListener);
                    view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
                } else if (i > 7 && i < 12) {
                    llThirdPhotoRow.setVisibility(View.VISIBLE);
                    View view = llThirdPhotoRow.getChildAt(i - 8);
                    view.setVisibility(View.VISIBLE);
                    view.setOnTouchListener(new ShadowTouchListener());
                    if (i == lstPhotos.size() && i < Constants.MAX_SELECT_IMAGE_COUNT) {
                        ((ImageView) view).setImageResource(R.drawable.add_photo);
                    } else {
                        String photoPath = lstPhotos.get(i);

                        Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(getActivity(), photoPath, 0.25f);
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                    view.setTag(i);
                    view.setOnClickListener(photoClickListener);
                    view.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(view));
                }
            }
        }
    }

    // 重置图片选择布局
    private void initPhoto() {
        // Hides rows two and three and blanks every tile. The loop clears the same child index in
        // all three rows, so rows two and three need at least as many children as row one.
        if (llSecondPhotoRow != null) {
            llSecondPhotoRow.setVisibility(View.GONE);
        }
        if (llThirdPhotoRow != null) {
            llThirdPhotoRow.setVisibility(View.GONE);
        }
        for (int i = 0; llFirstPhotoRow != null && i < llFirstPhotoRow.getChildCount(); i++) {
            ((ImageView) llFirstPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) llFirstPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
            ((ImageView) llSecondPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) llSecondPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
            ((ImageView) llThirdPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) llThirdPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the photo-source dialog: one button launches the camera and the other opens the
     * album picker.
     */
    private CusPhotoFromDialog.PhotoFromClickListener photoFromClickListener = new CusPhotoFromDialog.PhotoFromClickListener() {
        @Override
        public void back(View v) {
            switch (v.getId()) {
                case R.id.cus_photo_from_dialog_layout_btn_take_photo:
                    String mkdirPath = Constants.SD_PHOTO_PATH;
                    // A random file name avoids overwriting earlier captures. The full path is
                    // stored first so the result handler can add it.
                    String photoId = UUID.randomUUID().toString().replace("-", "");
                    String fileName = photoId + ".jpg";
                    takePhotoImagePath = mkdirPath + fileName;
                    // Makes sure the target directory exists before the camera is asked to write
                    // into it.
                    ViewUtil.createMkdir(mkdirPath);
                    File photoFile = new File(mkdirPath, fileName);

                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intentCamera, Constants.TAKE_PHOTO_CODE);
                    break;
                case R.id.cus_photo_from_dialog_layout_btn_album:
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    Bundle extras1 = new Bundle();
                    // Passes the remaining capacity: with a limit of N and 3 photos, the album may
                    // return up to N−3 more.
                    extras1.putInt("extra_image_select_count", Constants.MAX_SELECT_IMAGE_COUNT - lstPhotos.size());
                    intent.putExtras(extras1);
                    intent.setAction("select_photo_for_publish");
                    startActivityForResult(intent, Constants.SELECT_PHOTO_CODE);
                    // Applies custom transition animations when opening the album.
                    activity.overridePendingTransition(R.anim.album_enter, R.anim.album_stay);
                    break;
            }
        }
    };

    /**
     * Reads the tile's slot index from its tag. The add tile opens the source dialog; any other
     * tile opens the preview at that index.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (position == lstPhotos.size() && position < Constants.MAX_SELECT_IMAGE_COUNT) {
                Utils.showPhotoFromDialog(activity, photoFromClickListener);
            } else {
                Intent intent = new Intent(activity, PreviewLocalActivity.class);
                Bundle extras2 = new Bundle();
                // The preview gets the whole list and may return an edited version under the same
                // "imagelist" key.
                extras2.putSerializable("imagelist", (Serializable) lstPhotos);
                extras2.putInt("current_position", position);
                intent.setAction("publish_view_photo_action");
                intent.putExtras(extras2);
                startActivityForResult(intent, Constants.PUBLISH_VIEW_PHOTO_CODE);
            }
        }
    };


    @Override
    public void onDestroy() {
        // Closes the Realm instance fetched in init before the fragment is destroyed.
        mRealm.close();
        super.onDestroy();
    }

}

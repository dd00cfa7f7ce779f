/*
 * Feeds a RecyclerView of common-problem entries from the application's system Realm, sorted by
 * msgState ascending and then by orderNum descending. The adapter keeps the full sorted
 * RealmResults in mAllDatas and shows only a prefix of it in mDatas. Paging, refresh, add, delete
 * and move all work by re-slicing that prefix with subList and then notifying the view. Each bound
 * row gets a CommonProblemItemPresenter, which calls back through the ICommonProblemItemView
 * methods (refreshItem, removeItem, moveItem, moveToTop, getAboveItem, getBelowItem). Audio
 * attachments are resolved to a local file through DownLoadFileCache and played by the shared
 * AudioPlayerHandler, while playingPath and playingPosition record which row's animation should
 * run. onDestory closes the Realm, so list-reshaping calls that read mAllDatas belong before it.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.audio.AudioPlayerHandler;
import com.alderen.mobile.android.base.lib.listener.ShadowTouchListener;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.fzzs.doctor.CommonProblemActivity;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.RealmPhotoViewActivity;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.presenter.CommonProblemItemPresenter;
import com.alderen.mobile.android.fzzs.doctor.util.DownLoadFileCache;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICommonProblemItemView;
import com.alderen.mobile.android.lib.view.CusTextView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题适配器类
 */
public class CommonProblemAdapter extends RecyclerView.Adapter<CommonProblemAdapter.ViewHolder> implements ICommonProblemItemView{
    /**
     * Realm taken from the application in the constructor; the sorted query and the delete
     * transaction in removeItem both run through it, and onDestory closes it.
     */
    private Realm mRealm;
    private Context mContext;
    private Handler handler;
    /**
     * Local path of the audio last started by playVoice; it is reset to "" rather than null when
     * playback stops, and showAudioAnimation compares it with equals to decide whether a rebound
     * row animates.
     */
    private String playingPath;
    /**
     * Adapter position of the row whose audio is playing, or -1 for none; removeItem stops
     * playback when that row is deleted, and stopVoicePlayAnim rebinds only that row.
     */
    private int playingPosition = -1;
    /**
     * The visible window, which is always a prefix of mAllDatas or an empty list; it is replaced
     * as a whole rather than edited, so its size is the item count.
     */
    private List<CommonProblemEntity> mDatas = new ArrayList<>();
    /**
     * Sorted results from the single query in initAllData; every re-slice of mDatas reads from
     * this same object.
     */
    private RealmResults<CommonProblemEntity> mAllDatas;
    private final int PAGE_SIZE = 20;
    private ShadowTouchListener shadowTouchListener = new ShadowTouchListener();
    /**
     * Index of the first row with msgState 3, used to hide the move-up controls on that row;
     * binding a row with another state moves it to the next position, and every re-slice resets it
     * to 0, so it is correct only when rows bind from the top. Example: rows 0 and 1 with state 1
     * leave it at 2, so row 2 shows no move-up.
     */
    private int firstOnlinePosition = 0;
    /**
     * The context must be a CommonProblemActivity, because removeItem casts it to call
     * stopRefreshUI when the list becomes empty; the handler is passed to AudioPlayerHandler for
     * every start and stop.
     */
    public CommonProblemAdapter(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
        this.mRealm = FZZSDApplication.getInstance().getSystemRealm();
        initAllData();
    }

    public int getPageSize(){
        return PAGE_SIZE;
    }

    /**
     * Runs the sorted query only on the first call and reuses the same results afterwards; it
     * returns whether results exist, and every list-reshaping method checks it before slicing.
     */
    private boolean initAllData(){
        if (mAllDatas == null){
            mAllDatas = mRealm.allObjectsSorted(CommonProblemEntity.class, "msgState", Sort.ASCENDING, "orderNum", Sort.DESCENDING);
        }
        return mAllDatas != null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params from the XML, so the full
        // width and the content's height are set here explicitly.
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_problem_item_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when mDatas is null; this count is also the current window length that
        // updateItems, updateItemsForAdd, loadItems and removeItem build on.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 更新item数据(删除操作和判断往下拉加载更多数据时)
     */
    public int updateItems(boolean upOrDown){
        int size = 0;
        if (initAllData()){
            // When upOrDown is true, the list resets to the first 20 rows. When false, it keeps
            // the current count, as after a delete. Either way the count is clamped to the total,
            // and a size of 0 empties mDatas.
            size = upOrDown ? 20 : getItemCount();
            // Example: with 7 stored rows and upOrDown true, the requested 20 is clamped to 7, so
            // 7 is shown and returned.
            if (size > mAllDatas.size()){
                size = mAllDatas.size();
            }
            if (size > 0){
                firstOnlinePosition = 0;
                mDatas = mAllDatas.subList(0, size);
                notifyDataSetChanged();
            } else {
                mDatas = new ArrayList<CommonProblemEntity>();
                notifyDataSetChanged();
            }
        }
        // Returns the new visible count, or 0 when initAllData fails, in which case nothing is
        // notified.
        return size;
    }

    /**
     * 添加一个数据后需要重新更新一下list(不是直接往原有数据上叠加数据)
     */
    public int updateItemsForAdd(){
        int size = 0;
        if (initAllData()){
            // The window grows by one so the added row stays visible wherever the sort places it,
            // without pushing out the last row already shown; with 20 shown and 21 stored the
            // result is 21. With no stored rows, size stays 0 and mDatas is left untouched.
            size = getItemCount() + 1;
            if (size > mAllDatas.size()){
                size = mAllDatas.size();
            }
            if (size > 0){
                firstOnlinePosition = 0;
                mDatas = mAllDatas.subList(0, size);
                notifyDataSetChanged();
            }
        }
        return size;
    }

    /**
     * 往上拉加载更多时获取当前ListView中最后一个item的orderNum值(从RealmResult直接获取)
     */
    public int getLastItemOrderNum(){
        // Returns 0 for an empty window, so callers cannot tell an empty list from a real orderNum
        // of 0.
        return mDatas != null && mDatas.size() > 0 ? mDatas.get(mDatas.size() - 1).getOrderNum() : 0;
    }

    /**
     * 往下拉加载更多时获取当前ListView中第一个item的orderNum值(从RealmResult直接获取)
     */
    public int getFirstItemOrderNum(){
        // Same empty-window rule as getLastItemOrderNum, but it reads the top row.
        return mDatas != null && mDatas.size() > 0 ? mDatas.get(0).getOrderNum() : 0;
    }

    /**
     * 加载更多(底端上拉)
     */
    public int loadItems(){
        int size = 0;
        if (initAllData()){
            // Returns the number of newly exposed rows, not the total. Example: 35 stored and 20
            // shown gives 40, clamped to 35, so 15 is returned; once everything is shown it
            // returns 0 and nothing is notified.
            size = getItemCount() + PAGE_SIZE;
            if (size > mAllDatas.size()){
                size = mAllDatas.size();
            }
            int totalCount = size - getItemCount();
            if (totalCount > 0){
                firstOnlinePosition = 0;
                mDatas = mAllDatas.subList(0, size);
                notifyDataSetChanged();
            }
            return totalCount;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled, so all visibility, sizes, images and the animation drawable are
        // reset before this row's state is applied.
        recoveryControls(holder);
        final CommonProblemEntity entity = mDatas.get(position);
        holder.tvQuestion.setText(entity.getQuestion());
        //判断是否在线
        if (entity.getMsgState() == 3){
            holder.ctDel.setVisibility(View.VISIBLE);
            holder.ctMoveToDown.setVisibility(View.VISIBLE);
            holder.ctMoveToUp.setVisibility(View.VISIBLE);
            holder.ctMoveToTop.setVisibility(View.VISIBLE);
            holder.vFirstLine.setVisibility(View.VISIBLE);
            holder.vSecondLine.setVisibility(View.VISIBLE);
            Log.e("firstOnlinePosition=" + firstOnlinePosition, "debug_test");
            // The first state-3 row cannot move up. Move-to-top becomes INVISIBLE rather than
            // GONE, so it keeps its space.
            if (position == firstOnlinePosition){
                holder.vFirstLine.setVisibility(View.GONE);
                holder.ctMoveToUp.setVisibility(View.GONE);
                holder.ctMoveToTop.setVisibility(View.INVISIBLE);
                holder.vSecondLine.setVisibility(View.VISIBLE);
            }
            // The last row in the window cannot move down; move-to-top is shown again unless this
            // row is also the first state-3 row.
            if (position + 1 == getItemCount()){
                holder.vSecondLine.setVisibility(View.GONE);
                holder.ctMoveToDown.setVisibility(View.GONE);
                if (position != firstOnlinePosition){
                    holder.ctMoveToTop.setVisibility(View.VISIBLE);
                }
                holder.vFirstLine.setVisibility(View.VISIBLE);
            }
            // A single state-3 row at the end hides both separators. Example: 5 rows with
            // firstOnlinePosition 4 gives 5 - 4 == 1 at position 4.
            if (getItemCount() - firstOnlinePosition == 1 && position + 1 == getItemCount()){
                holder.vFirstLine.setVisibility(View.GONE);
            }
        } else {
            // Each non-state-3 row pushes the boundary to the next position, which is why the bind
            // order matters.
            firstOnlinePosition = position + 1;
            holder.ctMoveToDown.setVisibility(View.GONE);
            holder.ctMoveToUp.setVisibility(View.GONE);
            holder.ctMoveToTop.setVisibility(View.INVISIBLE);
            holder.ctDel.setVisibility(View.GONE);
            holder.vFirstLine.setVisibility(View.GONE);
            holder.vSecondLine.setVisibility(View.GONE);
        }
        initListener(holder, entity, position);
        RealmList<AttachEntity> datas = entity.getAttachs();
        if (datas != null && datas.size() > 0){
            // Only the first attachment's type decides whether the row shows the audio panel (type
            // 3) or the picture grid (type 2).
            AttachEntity attachEntity = datas.get(0);
            //设置成音频或图片类型的附件
            if (attachEntity.getAttachType() == 3){
                holder.tvAnswer.setVisibility(View.GONE);
                holder.llAudioPanel.setVisibility(View.VISIBLE);
                // The animation view is stored as the panel's tag so that playVoice can reach it
                // from the clicked view.
                holder.llAudioPanel.setTag(holder.vAudioAnim);
                int duration = attachEntity.getAudioLenth();
                // The panel widens one default_audio_width unit per second, up to a cap of 8
                // units. For example, 6 seconds gives 6 units and 12 seconds gives 8. Durations of
                // 4 or less keep the WRAP_CONTENT width set by recoveryControls.
                if (duration > 4){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.llAudioPanel.getLayoutParams();
                    params.width = duration < 8 ? (mContext.getResources().getDimensionPixelSize(R.dimen.default_audio_width) * duration) : (mContext.getResources().getDimensionPixelSize(R.dimen.default_audio_width) * 8);
                    holder.llAudioPanel.setLayoutParams(params);
                }
                loadAudio(holder, attachEntity, position);
            } else if (attachEntity.getAttachType() == 2){
                // The final visibility of tvAnswer is set again below from the answer text,
                // whatever the attachment type.
                holder.tvAnswer.setVisibility("".equalsIgnoreCase(entity.getAnswerText()) ? View.GONE : View.VISIBLE);
                holder.llImagesPanel.setVisibility(View.VISIBLE);
                loadPicture(holder, entity);
            }
        }

        String answerContent = entity.getAnswerText();
        // Calls equals directly on the answer, so the entity's answer text must be non-null here.
        if (!answerContent.equals("")){
            holder.tvAnswer.setVisibility(View.VISIBLE);
            holder.tvAnswer.setText(answerContent);
        } else {
            holder.tvAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * 加载音频文件
     * @param holder
     * @param attachEntity
     * @param position
     */
    private void loadAudio(final ViewHolder holder, final AttachEntity attachEntity, final int position){
        // Resolves a playable file for the row's animation state. A stored local path that exists
        // is used directly. Otherwise DownLoadFileCache is asked for the file: a path returned at
        // once is used now, and a finished download calls showAudioAnimation later with the holder
        // and position captured at bind time.
        final String filePath = attachEntity.getAttachLocalPath();
        final String attachId = attachEntity.getId();
        // Shows the duration followed by two apostrophes as the seconds mark.
        holder.tvAudioDuration.setText(attachEntity.getAudioLenth() + "''");
        final String remotePath = FZZSDUtil.getDownLoadUrl(attachEntity.getScope(), attachEntity.getAttachUrl());
        if (filePath == null){
            String cachePath = DownLoadFileCache.getInstance().getPath(mContext, attachId, remotePath, new DownLoadFileCache.FileCallback() {
                @Override
                public void onFinished(String remoteUrl, String path, Object... objects) {
                    showAudioAnimation(holder, path, position);
                }
            });
            if (cachePath != null){
                showAudioAnimation(holder, cachePath, position);
            }
        } else {
            // A blank path or a path whose file no longer exists is handled like a missing one, so
            // the file is fetched again.
            if (filePath == null || filePath.trim().length() <= 0 || !new File(filePath).exists()){
                String path = DownLoadFileCache.getInstance().getPath(mContext, attachId, remotePath, new DownLoadFileCache.FileCallback() {//下载文件并保存到本地
                    @Override
                    public void onFinished(String remoteUrl, String path, Object... objects) {
                        showAudioAnimation(holder, path, position);
                    }
                });
                if (path != null){
                    showAudioAnimation(holder, path, position);
                }
            } else {
                showAudioAnimation(holder, filePath, position);
            }
        }
    }

    /**
     * 加载图片类型附件
     */
    private void loadPicture(ViewHolder holder, final CommonProblemEntity problemEntity){
        // Fills up to nine picture cells from the problem's attachments. Each cell shows a loading
        // placeholder first, then loads the image and gets a click listener that opens the gallery
        // at that index.
        try {
            String loadAttachEntityId = problemEntity.getId();
            // Fixed belong type passed with the problem id, so the photo viewer can find the same
            // attachment set.
            int attachEntityType = 3;
            RealmList<AttachEntity> datas = problemEntity.getAttachs();
            if (datas != null){
                holder.llImagesPanel.setVisibility(datas != null && datas.size() > 0 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < datas.size(); i++){
                    AttachEntity attachEntity = datas.get(i);
                    // Both remote addresses are built by putting the fixed file-server base in
                    // front of the stored relative paths.
                    String remoteThumbnailUrl = String.format("%s%s", "http://files.example:8855/", attachEntity.getAttchThumbnailUrl());//缩略图的网络地址
                    String remoteOriginUlr = String.format("%s%s", "http://files.example:8855/", attachEntity.getAttachUrl());
                    String localPath = attachEntity.getAttachLocalPath();
                    attachEntity.getOrderNum();
                    // A null localPath selects the original-image URL; otherwise the thumbnail URL
                    // is used.
                    String finalURL = (remoteThumbnailUrl == null || remoteThumbnailUrl.length() == 0 || localPath == null ? remoteOriginUlr : remoteThumbnailUrl);
                    // Three cells per row across three rows. Index 4, for example, maps to child 1
                    // of the second row, and attachments from index 9 on are not shown.
                    if (i < 3){
                        holder.llFirstPhotoRow.setVisibility(View.VISIBLE);
                        View view = holder.llFirstPhotoRow.getChildAt(i);
                        ((ImageView)view).setImageResource(R.drawable.ic_imageloading);
                        view.setVisibility(View.VISIBLE);
                        Utils.loadThumbnailPhoto(mContext, (ImageView) view, localPath, finalURL, 0.25F, null);
                        initPictureListener(view, i, finalURL, loadAttachEntityId, attachEntityType);
                    } else if (i > 2 && i < 6){
                        holder.llSecondPhotoRow.setVisibility(View.VISIBLE);
                        View view = holder.llSecondPhotoRow.getChildAt(i - 3);
                        ((ImageView)view).setImageResource(R.drawable.ic_imageloading);
                        view.setVisibility(View.VISIBLE);
                        Utils.loadThumbnailPhoto(mContext, (ImageView) view, localPath, finalURL, 0.25F, null);
                        initPictureListener(view, i, finalURL, loadAttachEntityId, attachEntityType);
                    } else if (i > 5 && i < 9){
                        holder.llThirdPhotoRow.setVisibility(View.VISIBLE);
                        View view = holder.llThirdPhotoRow.getChildAt(i - 6);
                        ((ImageView)view).setImageResource(R.drawable.ic_imageloading);
                        view.setVisibility(View.VISIBLE);
                        Utils.loadThumbnailPhoto(mContext, (ImageView) view, localPath, finalURL, 0.25F, null);
                        initPictureListener(view, i, finalURL, loadAttachEntityId, attachEntityType);
                    }
                }
            }
        } catch (Exception e){
            // Any failure is only logged, so the row keeps whatever cells were filled before the
            // error.
            e.printStackTrace();
        }
    }

    /**
     * 恢复控件显示
     * @param holder
     */
    public void recoveryControls(ViewHolder holder) {
        // A fresh animation drawable is set on every bind; showAudioAnimation and playVoice later
        // read it back through getBackground.
        AnimationDrawable anim = (AnimationDrawable) mContext.getResources().getDrawable(R.anim.voice_play_mine_theme_green);
        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.vAudioAnim.setBackground(anim);
        } else {
            holder.vAudioAnim.setBackgroundDrawable(anim);
        }
        holder.ctMoveToTop.setTextColor(mContext.getResources().getColor(R.color.common_grey_text_color));
        holder.ctMoveToTop.setLeftDrawable(mContext.getResources().getDrawable(R.drawable.ic_move_to_top_off));
        holder.vFirstLine.setVisibility(View.VISIBLE);
        holder.vSecondLine.setVisibility(View.VISIBLE);

        // The width goes back to WRAP_CONTENT because onBindViewHolder widens the panel only for
        // durations over 4, and a recycled holder would otherwise keep the old width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.llAudioPanel.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.llAudioPanel.setLayoutParams(params);
        holder.llImagesPanel.setVisibility(View.GONE);
        holder.llAudioPanel.setVisibility(View.GONE);

        holder.llFirstPhotoRow.setVisibility(View.GONE);
        holder.llSecondPhotoRow.setVisibility(View.GONE);
        holder.llThirdPhotoRow.setVisibility(View.GONE);
        // Each photo row must hold three ImageView children. They are cleared and made INVISIBLE,
        // not GONE, so that the cells loadPicture reveals keep their grid positions.
        for (int i = 0; i < 3; i++){
            ((ImageView)holder.llFirstPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) holder.llFirstPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);

            ((ImageView)holder.llSecondPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) holder.llSecondPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);

            ((ImageView)holder.llThirdPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) holder.llThirdPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);

        }
    }

   /**
    * Caches the child views of one item layout; the adapter sets its fields directly while
    * binding.
    */
   public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvQuestion;
        private CusTextView ctMoveToTop;
        private CusTextView ctDel;
        private CusTextView ctMoveToDown;
        private CusTextView ctMoveToUp;
        private TextView tvAnswer;
        private View vFirstLine;
        private View vSecondLine;

       //图片附件控件
       private LinearLayout llFirstPhotoRow;
       private LinearLayout llSecondPhotoRow;
       private LinearLayout llThirdPhotoRow;
       private LinearLayout llImagesPanel;

       //音频附件控件
       private LinearLayout llAudioPanel;
       private TextView tvAudioDuration;
       private View vAudioAnim;
       public ViewHolder(View itemView) {
            super(itemView);
            vFirstLine = itemView.findViewById(R.id.common_problem_item_layout_v_first_line);
            vSecondLine = itemView.findViewById(R.id.common_problem_item_layout_v_second_line);
            tvQuestion = (TextView) itemView.findViewById(R.id.common_problem_item_layout_tv_question);
            ctMoveToTop = (CusTextView) itemView.findViewById(R.id.common_problem_item_layout_tv_to_top);
            ctDel = (CusTextView) itemView.findViewById(R.id.common_problem_item_layout_tv_del);
            ctMoveToDown = (CusTextView) itemView.findViewById(R.id.common_problem_item_layout_tv_to_down);
            ctMoveToUp = (CusTextView) itemView.findViewById(R.id.common_problem_item_layout_tv_to_up);
            tvAnswer = (TextView) itemView.findViewById(R.id.common_problem_item_layout_tv_answer);
            llFirstPhotoRow = (LinearLayout) itemView.findViewById(R.id.circle_item_layout_tr_first_row);
            llSecondPhotoRow = (LinearLayout) itemView.findViewById(R.id.circle_item_layout_tr_second_row);
            llThirdPhotoRow = (LinearLayout) itemView.findViewById(R.id.circle_item_layout_tr_third_row);
            llImagesPanel = (LinearLayout) itemView.findViewById(R.id.circle_item_layout_ll_image_panel);
            llAudioPanel = (LinearLayout) itemView.findViewById(R.id.common_problem_item_layout_ll_audio_panel);
            tvAudioDuration = (TextView) itemView.findViewById(R.id.common_problem_item_layout_tv_audio_duration);
            vAudioAnim = itemView.findViewById(R.id.common_problem_item_layout_v_audio_anim);
        }
    }

    /**
     * A new presenter is created on each bind and holds this adapter, the holder and the entity.
     * The listeners set here replace those from the holder's previous row, and delete runs only
     * after the confirmation dialog.
     */
    private void initListener(ViewHolder holder, final CommonProblemEntity entity, final int position){
        final CommonProblemItemPresenter mPresenter = new CommonProblemItemPresenter(this, holder, entity);
        holder.ctMoveToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.requestMoveToTop();
            }
        });
        holder.ctMoveToUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.requestMoveToUp();
            }
        });
        holder.ctMoveToDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.requestMoveToDown();
            }
        });
        holder.ctDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showNoTitleHintDialog(mContext, null, mContext.getString(R.string.delete_common_problem_item_hint), new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {
                    @Override
                    public void onClick(Object obj) {//确定删除
                        mPresenter.requestDel();
                    }
                });
            }
        });

        //语音播放事件
        holder.llAudioPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Reads the attachment again at click time and checks the local file again. If
                    // the file is missing, it plays once the download finishes, or at once if the
                    // cache already has the path.
                    RealmList<AttachEntity> datas = entity.getAttachs();
                    if (datas != null && datas.size() > 0){
                        AttachEntity attachEntity = datas.get(0);
                        String filePath = attachEntity.getAttachLocalPath();
                        if (filePath == null || filePath.trim().length() == 0 || !new File(filePath).exists()){//播放之前判断本地是否存在
                            String path = DownLoadFileCache.getInstance().getPath(mContext, attachEntity.getId(), FZZSDUtil.getDownLoadUrl(attachEntity.getScope(), attachEntity.getAttachUrl()), new DownLoadFileCache.FileCallback() {
                                @Override
                                public void onFinished(String remoteUrl, String path, Object... objects) {
                                    playVoice(path, v, position);
                                }
                            });
                            if (path != null){
                                playVoice(path, v, position);
                            }
                        } else {
                            playVoice(filePath, v, position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 图片点击事件设置(放大和查看整个图片的图集)
     * @param view
     * @param pictureIndex
     * @param imageUrl
     * @param belongId
     * @param belongType
     */
    private void initPictureListener(final View view, final int pictureIndex, final String imageUrl, final String belongId, final int belongType){
        // The shared touch listener gives the press feedback; the click opens
        // RealmPhotoViewActivity with the problem id, the fixed type and the tapped index.
        view.setOnTouchListener(shadowTouchListener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RealmPhotoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("extra_data", belongId);
                bundle.putInt("extra_entity", belongType);
                bundle.putInt("current_position", pictureIndex);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 文件下载完成以后显示语音移动动画
     */
    private void showAudioAnimation(ViewHolder holder, String filePath, int position) {
        final AnimationDrawable anim;
        //下载的资源是当前的，修改播放位置
        if (playingPath != null && filePath != null && filePath.equals(playingPath)){
            playingPosition = position;
        }
        anim = (AnimationDrawable) holder.vAudioAnim.getBackground();
        // The animation runs only on the row whose file is playing; any other row's running
        // animation is stopped and reset to its first frame.
        if (playingPath != null && playingPath.equals(filePath)) {
            anim.start();//开始动画定时任务
        } else if (anim.isRunning()){
            anim.stop();
            anim.selectDrawable(0);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void refreshItem(CommonProblemEntity entity) {
        // indexOf returns -1 for an entity outside the window.
        int changedPosition = mDatas.indexOf(entity);
        notifyItemChanged(changedPosition);
    }

    @Override
    public void removeItem(CommonProblemEntity entity) {
        // Deletes the row and rebuilds the window. The catch below re-slices from mAllDatas if
        // anything fails, including a rethrown Realm error.
        try {
            int changedPosition = mDatas.indexOf(entity);
            if (changedPosition >= 0 && changedPosition < mDatas.size()){
                // Playback is stopped first when the deleted row is the one playing, so state does
                // not point at a row that no longer exists.
                if (changedPosition == playingPosition) {//如果是正在播放的则停止播放
                    stopPlayer();
                }
                mRealm.beginTransaction();
                try {
                    // A failure cancels the transaction and rethrows, so the outer catch rebuilds
                    // the list instead of leaving a transaction open.
                    entity.removeFromRealm();
                    mRealm.commitTransaction();
                } catch (RuntimeException e) {
                    mRealm.cancelTransaction();
                    throw e;
                }
                // Keeps the current window length, clamped to the now-smaller results; with 20
                // shown and 20 stored before the delete, 19 remain.
                int size = getItemCount();
                if (size > mAllDatas.size()){
                    size = mAllDatas.size();
                }
                mDatas = (size > 0 ? mAllDatas.subList(0, size) : new ArrayList<CommonProblemEntity>());
                notifyItemRemoved(changedPosition);
                // The boundary is reset and the full rebind recomputes it and redraws every row's
                // controls for its new position.
                firstOnlinePosition = 0;
                notifyDataSetChanged();
            }
            // An empty list tells the hosting activity to stop its refresh UI.
            if (getItemCount() == 0){
                ((CommonProblemActivity)mContext).stopRefreshUI();
            }
        } catch (Exception e) {
            firstOnlinePosition = 0;
            if (getItemCount() > 0){
                int size = getItemCount();
                if (size > mAllDatas.size()){
                    size = mAllDatas.size();
                }
                mDatas = mAllDatas.subList(0, size);
                notifyDataSetChanged();
            } else {
                mDatas = new ArrayList<>();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void moveItem(CommonProblemEntity firstEntity, CommonProblemEntity secondEntity) {
        try {
            // Both indexes are taken from the old window before it is replaced by a prefix of the
            // same length. The two affected rows are then rebound so their controls match their
            // new positions.
            int movePosition = mDatas.indexOf(firstEntity);
            int targetPosition = mDatas.indexOf(secondEntity);
            mDatas = mAllDatas.subList(0, getItemCount());
            notifyItemMoved(movePosition, targetPosition);
            notifyItemRangeChanged(Math.min(movePosition, targetPosition), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moveToTop(CommonProblemEntity entity) {
        // Moving a row to the top shifts every row above its old place, so the window is re-sliced
        // and fully rebound.
        firstOnlinePosition = 0;
        mDatas.indexOf(entity);
        mDatas = mAllDatas.subList(0, getItemCount());
        notifyDataSetChanged();
    }

    @Override
    public CommonProblemEntity getBelowItem(CommonProblemEntity entity) {
        int currentPosition = mDatas.indexOf(entity);
        // Returns null for the last row in the window.
        return currentPosition + 1 < mDatas.size() ? mDatas.get(currentPosition + 1) : null;
    }

    @Override
    public CommonProblemEntity getAboveItem(CommonProblemEntity entity) {
        int currentPosition = mDatas.indexOf(entity);
        // Returns null for the top row.
        return currentPosition - 1 >= 0 ? mDatas.get(currentPosition - 1) : null;
    }

    /**
     * 播放语音
     * @param v
     */
    private void playVoice(final String filePath, final View v, final int position) {
        // If audio is playing, it is stopped first; tapping the file that is already playing only
        // stops it.
        if (AudioPlayerHandler.getInstance().isPlaying()){
            AudioPlayerHandler.getInstance().stopPlayer(handler);
            if (filePath != null && playingPath.equals(filePath)) {//再次点击正在播放的语音则只停止播放
                return;
            }
        }
        final AnimationDrawable anim;
        // The clicked view is the audio panel, whose tag onBindViewHolder set to the animation
        // view.
        anim = (AnimationDrawable) ((View)v.getTag()).getBackground();
        // State is recorded before the thread starts, so a rebind during the delay already sees
        // this row as playing.
        playingPath = filePath;
        playingPosition = position;
        // Playback and the animation start on a background thread after a 500 ms pause; errors
        // there are only logged.
        Thread myThread=new Thread(){  //新建一个线程
            @Override
            public void run() {
                try {
                    sleep(500);//延时播放
                    AudioPlayerHandler.getInstance().startPlay(filePath, handler);
                    anim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(e.toString());
                }
            }
        };
        myThread.start();
    }

    /**
     * 停止播放语音，重置动画
     * @param fileUrl
     */
    public void stopVoicePlayAnim(final String fileUrl){
        // Acts only when the given file is the one playing. It clears the playing state and
        // rebinds that row, so showAudioAnimation stops its animation.
        if (fileUrl != null && playingPath != null && playingPath.equals(fileUrl)){
            int position = playingPosition;
            playingPath = "";
            playingPosition = -1;
            if(position >= 0){
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 关闭Realm数据库连接
     */
    public void onDestory(){
        // After this the Realm is closed, so the adapter should not re-slice or delete any more.
        if (mRealm != null){
            mRealm.close();
        }
    }

    /**
     * 停止播放并刷新正在播放的item
     */
    public void stopPlayer(){
        // The state is cleared before the player stops, so the rebound row sees nothing playing
        // and resets its animation.
        int position = playingPosition;
        playingPosition = -1;
        playingPath = "";
        AudioPlayerHandler.getInstance().stopPlayer(handler);
        notifyItemChanged(position);
    }
}

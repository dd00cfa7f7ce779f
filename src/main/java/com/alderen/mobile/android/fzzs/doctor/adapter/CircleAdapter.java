/*
 * Shows a social-feed list: row 0 is a header with the signed-in account's portrait, name and an
 * unread-message button, and every later row shows one CircleEntity. The adapter keeps the full
 * Realm query, sorted by msgState ascending then publishTime descending, in mAllDatas. Only a
 * leading prefix of it is exposed through mDatas, which updateItems, updateItemsForAdd, loadItems
 * and removeItem rebuild or grow in steps of PAGE_SIZE. Each bound entry row gets its own
 * CircleItemPresenter, which receives the comment, like, collect and delete requests raised by
 * that row's listeners and reports back through the ICircleItemView methods refreshAll,
 * refreshItem and removeItem. Rows are recycled, so recoveryControls resets every dynamic part of
 * a row before it is filled again. onDestory closes both Realm instances and should be the last
 * call made on the adapter.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.WebShareActivity;
import com.alderen.mobile.android.base.lib.listener.ShadowTouchListener;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleCommentDialog;
import com.alderen.mobile.android.base.lib.view.CircleCommentWindow;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.base.lib.view.CommonDialog;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.RealmPhotoViewActivity;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.AccountEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.ShowEntity;
import com.alderen.mobile.android.fzzs.doctor.presenter.CircleItemPresenter;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICircleItemView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈RecyclerView适配器类
 */
public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder> implements ICircleItemView {
    /**
     * Used for inflation, resources, dialogs and starting activities; the share-panel click casts
     * it to Activity, so it must be an Activity for that click to work.
     */
    private Context mContext;
    /**
     * Realm holding the CircleEntity rows; it is handed to every presenter, and removeItem writes
     * to it inside a transaction.
     */
    private Realm mRealm;
    /**
     * Used here only to look up the current account in the constructor.
     */
    private Realm mAccountRealm;
    /**
     * Either an empty list or mAllDatas.subList(0, n), so it is always a leading prefix of the
     * sorted results; adapter position p maps to index p - 1 because position 0 is the header.
     */
    private List<CircleEntity> mDatas; // 根据不同分页类型，可以是所有数据，也可以是部分数据
    /**
     * Created once by initAllDatas and reused; every prefix in mDatas is cut from it.
     */
    private RealmResults<CircleEntity> mAllDatas;
    /**
     * The account whose id matches the "user_id" value in the session preferences; if none matches
     * it stays null and header binding fails inside onBindViewHolder's catch.
     */
    private AccountEntity mAccount;
    /**
     * Page length used by a refresh in updateItems and by each loadItems call.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Shown on the header's unread button only while it is above zero.
     */
    private int unReadCount = 0;

    /**
     * One shared instance gives press feedback to every picture view the adapter binds.
     */
    private ShadowTouchListener shadowTouchListener;

    // data变化标识
    private boolean mHasData;

    /**
     * Any exception during setup is caught and ignored, so whichever of mRealm, mAccount and
     * mAllDatas comes after the failing step stays null.
     */
    public CircleAdapter(Context context) {
        mDatas = new ArrayList<>();
        shadowTouchListener = new ShadowTouchListener();
        mHasData = true;

        try {
            this.mContext = context;
            // The logged-in user's id is read from the private "session_table" preferences under
            // "user_id".
            SharedPreferences sp = mContext.getSharedPreferences("session_table", Context.MODE_PRIVATE);
            mRealm = FZZSDApplication.getInstance().getSystemRealm();
            mAccountRealm = FZZSDApplication.getInstance().getAccountsRealm();
            mAccount = mAccountRealm.where(AccountEntity.class)
                    .equalTo("id", sp.getString("user_id", ""))
                    .findFirst();
            // Builds the sorted query once; mDatas stays empty until updateItems or loadItems
            // copies a prefix into it.
            initAllDatas();
        } catch (Exception e) {
        }
    }

    /**
     * 保证所有数据的初始化
     *
     * @return 数据是否可用
     */
    public boolean initAllDatas() {
        // The query runs only on the first call; later calls reuse the same result set, so each
        // prefix cut from it sees the current database contents.
        if (mAllDatas == null) {
            // Rows are grouped by msgState first, so a lower state sorts before a higher one
            // whatever its time; within one state the newest publishTime comes first.
            mAllDatas = mRealm.allObjectsSorted(CircleEntity.class,
                    "msgState", Sort.ASCENDING,
                    "publishTime", Sort.DESCENDING);
        }
        // False only when the query itself returned null, in which case every paging method leaves
        // mDatas untouched.
        return mAllDatas != null;
    }

    /**
     * 获取默认数据分页大小
     *
     * @return 分页数
     */
    public int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * 设置未读条数
     *
     * @param unReadCount
     */
    public void setUnReadCount(int unReadCount) {
        // 如果unReadCount小于零，并且以前的unReadCount大于零，那么就要设置该条目为不可见
        boolean hideUnRead = this.unReadCount > 0 && unReadCount <= 0;
        // The new value is stored before any rebind, so the header reads it when
        // notifyItemChanged(0) binds it again.
        this.unReadCount = unReadCount;

        // Example: going from 5 to 0 sets hideUnRead and rebinds row 0, which hides the button;
        // going from 0 to 5 does not rebind, so the new count appears only the next time the
        // header is bound.
        if (hideUnRead) {
            notifyItemChanged(0);
        }
    }

    /**
     * 获取未读数目
     *
     * @return 未读消息数目
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    @Override
    public CircleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView;
        CircleAdapter.ViewHolder viewHolder;
        if (viewType == 0) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_item_head_layout, null);
            // The layout resource id doubles as the view id so the ViewHolder constructor can tell
            // which layout it was given and look up only that layout's children.
            convertView.setId(R.layout.circle_item_head_layout);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_item_layout, null);
            convertView.setId(R.layout.circle_item_layout);
        }
        // The views were inflated without a parent, so layout params are set by hand: the row's
        // full width and its content's height (RecyclerView now gives MATCH_PARENT the list's height).
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(param);
        viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CircleAdapter.ViewHolder holder, int position) {
        try {
            // Row 0 is always the header; it reads mAccount and unReadCount and ignores mDatas.
            if (position == 0) {
                Utils.loadPortrait(mContext, holder.ivHeadPortrait, mAccount.getPortraitLocalPath(),
                        FZZSDUtil.getDownLoadUrl(0, mAccount.getPortraitUrl()));
                holder.tvHeadName.setText(mAccount.getAccountName());
                if (unReadCount > 0) {
                    holder.btnUnRead.setVisibility(View.VISIBLE);
                    // Example: a count of 3 shows "3" followed by the serveral_message string,
                    // with nothing inserted between them.
                    holder.btnUnRead.setText(String.format("%s%s", unReadCount, mContext.getString(R.string.serveral_message)));
                    holder.btnUnRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the count goes through setUnReadCount, which rebinds the
                            // header and so hides this button.
                            setUnReadCount(0);
                        }
                    });
                } else {
                    holder.btnUnRead.setVisibility(View.GONE);
                }
            } else {
                // Removes the header's slot so position 1 reads mDatas[0].
                position -= 1;
                final int mPosition = position;
                final CircleEntity entity = mDatas.get(mPosition);
                // A new presenter is made on every bind, holding this holder and entity; every
                // listener set below for this row closes over it.
                final CircleItemPresenter mPresenter = new CircleItemPresenter(mRealm, holder, entity, this);
                // Must run before any field is filled, because a recycled holder still carries the
                // previous entry's text, pictures, comment views and visibility.
                recoveryControls(holder);
                // Entries with msgState 3 show both the delete text and the comment button; any
                // other state hides them.
                holder.tvDel.setVisibility(entity.getMsgState() == 3 ? View.VISIBLE : View.GONE);
                holder.ibComment.setVisibility(entity.getMsgState() == 3 ? View.VISIBLE : View.GONE);
                // 头像
                Utils.loadPortrait(mContext, holder.ivPortrait, entity.getPortraitLocalPath(),
                        FZZSDUtil.getDownLoadUrl(0, entity.getPortraitUrl()));
                // 内容显示
                holder.tvShowMore.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                holder.tvShowMore.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (holder.tvContent.getLineCount() > 6) {
                                    holder.tvShowMore.setVisibility(View.VISIBLE);
                                }
                                return true;
                            }
                        });
                holder.tvNickName.setText(entity.getAccountName());
                // Null, empty or whitespace-only content hides the text view; recoveryControls
                // makes it visible again on the next bind.
                if (entity.getContent() == null || entity.getContent().trim().length() == 0) {
                    holder.tvContent.setVisibility(View.GONE);
                } else {
                    holder.tvContent.setText(entity.getContent());
                }
                holder.tvPulishTime.setText(Utils.dealCircleTime(entity.getPublishTime(), mContext));
                // 图片或者消息类型事件分类处理
                if (entity.isShareLink()) {
                    holder.flSharePanel.setVisibility(View.VISIBLE);
                    holder.tvShareTitle.setVisibility(View.VISIBLE);
                    holder.tvShareTitle.setText(mContext.getResources().getString(R.string.some_one_share_a_link));
                    Utils.loadThumbnailPhoto(mContext, holder.ivShareImage, null, entity.getShareThumbnailUrl(), 0.25f, null);
                    holder.tvShareContent.setText(entity.getShareTitle());
                } else {
                    loadPicture(mPresenter, holder, entity);
                }
                // 加载展示列表
                loadShow(mPresenter, holder, entity);

                initListener(mPresenter, holder, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header is type 0 and every entry row is type 1, matching the two layouts in
        // onCreateViewHolder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so the result is at least 1; 20 shown entries give 21
        // rows.
        return mDatas == null ? 1 : mDatas.size() + 1;
    }

    /**
     * 获取数据库数据数目
     *
     * @return 数据库数据数目
     */
    public int getDataCount() {
        // Shown entries only, without the header row.
        return mDatas == null ? 0: mDatas.size();
    }

    /**
     * 初始化数据是否存在
     *
     * @param isStart 是否作为初始化之用
     */
    public void initHasData(boolean isStart) {
        // With isStart the flag is forced true; otherwise it is true only when more than one entry
        // is shown, so one entry or none gives false; the header is rebound in both cases.
        if (isStart) {
            mHasData = true;
            notifyItemChanged(0);
        } else {
            mHasData = getDataCount() > 1 ? true : false;
            notifyItemChanged(0);
        }
    }

    /**
     * 更新数据
     *
     * @param isRefresh 是否刷新
     * @return 更新的数据数目
     */
    public int updateItems(boolean isRefresh) {
        // A refresh resets to the first page, e.g. 45 stored rows give min(20, 45) = 20; otherwise
        // the current count is kept but clipped, e.g. 40 shown after the total fell to 35 gives
        // 35.
        int updateSize = 0;
        if (initAllDatas()) {
            if (isRefresh) {
                updateSize = PAGE_SIZE;
                if (updateSize > mAllDatas.size()) {
                    updateSize = mAllDatas.size();
                }
            } else {
                updateSize = getDataCount();
                if (updateSize > mAllDatas.size()) {
                    updateSize = mAllDatas.size();
                }
            }

            // With no data at all, mDatas and the rows are cleared and 0 is returned.
            if (updateSize > 0) {
                mHasData = true;
                // The prefix is a view over the shared result set, and notifyDataSetChanged
                // rebinds every row, header included.
                mDatas = mAllDatas.subList(0, updateSize);
                notifyDataSetChanged();
            } else {
                mDatas = new ArrayList<CircleEntity>();
                notifyDataSetChanged();
            }
        }
        return updateSize;
    }

    /**
     * 更新数据，而且加1
     *
     * return 更新数据数目
     */
    public int updateItemsForAdd() {
        // Grows the shown prefix by one, clipped to the total: 20 shown and 21 stored gives 21,
        // while 20 shown and 20 stored stays 20 and still rebinds; with nothing stored, mDatas is
        // left as it was.
        int updateSize = 0;
        if (initAllDatas()) {
            updateSize = getDataCount() + 1;
            if (updateSize > mAllDatas.size()) {
                updateSize = mAllDatas.size();
            }
            if (updateSize > 0) {
                mHasData = true;
                mDatas = mAllDatas.subList(0, updateSize);
                notifyDataSetChanged();
            }
        }
        return updateSize;
    }

    /**
     * 加载更多数据
     *
     * @return 成功加载数量
     */
    public int loadItems() {
        int loadSize = 0;
        if (initAllDatas()) {
            // Example: 20 shown and 33 stored gives an end index of 33 and returns 13; when all 33
            // are already shown the result is 0 and no rebind happens, which tells the caller
            // there is nothing more.
            int endIndex = getDataCount() + PAGE_SIZE;
            if (endIndex > mAllDatas.size()) {
                endIndex = mAllDatas.size();
            }
            loadSize = endIndex - getDataCount();
            if (loadSize > 0) {
                mDatas = mAllDatas.subList(0, endIndex);
                notifyDataSetChanged();
            }
        }
        return loadSize;
    }

    /**
     * 获取最后一条消息ID
     *
     * @return 数据库最后一条消息ID
     */
    public String getLastItemId() {
        // Id of the last shown entry, or null when nothing is shown.
        return mDatas == null || mDatas.size() <= 0 ? null : mDatas.get(mDatas.size() - 1).getId();
    }

    /**
     * 创建评论控件
     *
     * @param mPresenter APrsenter
     * @param holder ViewHolder
     * @param entity 当前对象
     */
    private void createCommentView(final CircleItemPresenter mPresenter, final ViewHolder holder, final ShowEntity entity) {
        // Builds one clickable line per comment and appends it to llCommonsPanel; recoveryControls
        // removes these views again on the next bind.
        final TextView tvComment = new TextView(mContext);
        tvComment.setClickable(true);
        tvComment.setBackgroundResource(R.drawable.circle_delete_tv_selector);
        tvComment.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
        String otherFriendNickname = entity.getOtherFriendNickName();
        String commentText;
        // otherFriendNickName is dereferenced here, so it must be non-null; a non-empty value
        // switches to the "nickname reply other: content" form, otherwise the form is "nickname:
        // content".
        if (otherFriendNickname.length() > 0) {
            commentText = String.format("%s %s %s：%s",
                    entity.getNickname(),
                    mContext.getString(R.string.reply),
                    otherFriendNickname,
                    entity.getContent());
        } else {
            commentText = String.format("%s：%s", entity.getNickname(), entity.getContent());
        }
        SpannableString spannableString = new SpannableString(commentText);
        // 评论人昵称
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.circle_username_color)),
                0, entity.getNickname().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 被评论人昵称
        if (otherFriendNickname.length() > 0) {
            // The offset 4 covers the space, the reply text and the second space only when
            // R.string.reply is two characters long; with nickname "Ann" the second nickname is
            // coloured from index 7, and changing that string moves the coloured range.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.circle_username_color)),
                    entity.getNickname().length() + 4,
                    entity.getNickname().length() + 4 + otherFriendNickname.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvComment.setText(spannableString);
        holder.llCommonsPanel.addView(tvComment);
        // 添加评论事件，可以修改对应的内容
        tvComment.setOnClickListener(new View.OnClickListener() {
            // Created with the listener itself, so the dialog's send button reports back to this
            // onClick; it is replaced on each reply tap so the send branch reads the latest
            // dialog.
            CircleCommentDialog inputDialog = new CircleCommentDialog(mContext, this);

            @Override
            public void onClick(View view) {
                if (view == tvComment) {
                    // Tapping someone else's comment opens a reply dialog hinted with their
                    // nickname; tapping one of your own comments opens the copy and delete menu
                    // instead.
                    if (!entity.getFriendId().equals(mAccount.getId())) {
                        inputDialog = new CircleCommentDialog(mContext, this);
                        inputDialog.show();
                        String hint = String.format("%s%s：",
                                mContext.getString(R.string.reply),
                                entity.getNickname());
                        inputDialog.getEtComent().setHint(hint);
                        inputDialog.getEtComent().setOnClickListener(this);
                    } else {
                        tvComment.performLongClick();
                    }
                } else if (view.getId() == R.id.cus_chat_edit_text_layout_btn_send) {
                    // Empty input is ignored and the dialog stays open.
                    if (inputDialog.getCommentText().length() > 0) {
                        // The id sent is the comment's own id (the ShowEntity), not the feed
                        // entry's.
                        mPresenter.requestComment(entity.getId(), inputDialog.getCommentText().toString());
                        inputDialog.dismiss();
                    }
                }
            }
        });
        // 添加长按复制、删除选项
        tvComment.setOnLongClickListener(new View.OnLongClickListener() {
            // The menu and its items are built on the first long press and then reused, so the
            // choice of items is fixed at that point.
            private CommonDialog circleCommentDialog;
            private String[] circleCommentItems;

            @Override
            public boolean onLongClick(View view) {
                String creatorId = entity.getFriendId();
                if (circleCommentItems == null) {
                    // Only the comment's author gets item 1, so a delete request can only come
                    // from the author's own comment.
                    if (creatorId.equals(mAccount.getId())) { // 自己可以复制、可以删除，不是自己则只能复制
                        circleCommentItems = new String[]{mContext.getString(R.string.copy), mContext.getString(R.string.delete)};
                    } else {
                        circleCommentItems = new String[]{mContext.getString(R.string.copy)};
                    }
                }

                if (circleCommentDialog == null) {
                    circleCommentDialog = new CommonDialog(mContext, 0, circleCommentItems);
                    circleCommentDialog.setCommonDialogItemListener(new CommonDialog.CommonDialogItemListener() {
                        @Override
                        public void back(int positon) {
                            if (positon == 0) { // 拷贝
                                if (Utils.copyText(mContext, entity.getContent())) {
                                    Toast.makeText(mContext, R.string.has_been_copy_to_the_cipboard, Toast.LENGTH_SHORT).show();
                                }
                            } else if (positon == 1) { // 删除评论
                                mPresenter.requestDelComment(entity.getId());
                            }
                        }
                    });
                }

                circleCommentDialog.show();
                // The title is hidden after show, every time the menu opens.
                circleCommentDialog.hideTitle();
                return true;
            }
        });
    }

    /**
     * 加载展示列表信息
     *
     * @param mPresenter
     * @param holder ViewHolder
     * @param entity CircleEntity
     * @return 是否有评论（当前总为false）
     */
    private boolean loadShow(final CircleItemPresenter mPresenter, final ViewHolder holder, CircleEntity entity) {
        // Walks showList once: each showType 2 entry adds a comment view, each showType 1 entry
        // adds a liker's name, and any other type is skipped.
        boolean hasComments = false;
        try {
            RealmList<ShowEntity> showList = entity.getShowList();
            if (showList != null && showList.size() > 0) {
                holder.llCommonsPanel.setVisibility(View.VISIBLE);
                // 当前是否有评论和点赞信息
                boolean hasComment = false;
                boolean hasLike = false;
                // Names are joined with a full-width comma, e.g. likers A, B and C give "A，B，C".
                StringBuffer likenames = new StringBuffer();
                int likeCount = 0;

                int showType = 0; // 1 - 点赞；2 - 评论
                for (ShowEntity showEntity : showList) {
                    showType = showEntity.getShowType();
                    if (showType == 2) { // 评论
                        hasComment = true;
                        createCommentView(mPresenter, holder, showEntity);
                    } else if (showType == 1) { // 点赞
                        hasLike = true;
                        if (likeCount == 0) {
                            likenames.append(showEntity.getNickname());
                        } else {
                            likenames.append(String.format("，%s", showEntity.getNickname()));
                        }
                        ++likeCount;
                    }
                }

                // 添加点赞，并且处理评论和点赞之间的分割线
                if (hasLike) {
                    // The one-character string "1" carries an ImageSpan over its only character,
                    // so the like icon is drawn in its place and the liker names are appended
                    // after it.
                    ImageSpan span = new ImageSpan(mContext, R.drawable.likeicon);
                    SpannableString spanStr = new SpannableString("1");
                    spanStr.setSpan(span, spanStr.length() - 1, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.tvLike.setText(spanStr);
                    holder.tvLike.append(likenames.toString());
                    holder.tvLike.setVisibility(View.VISIBLE);
                }

                // The divider between likes and comments appears only when both are present;
                // recoveryControls hides it on every bind.
                if (hasLike && hasComment) {
                    holder.vLikeLine.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasComments;
    }

    /**
     * 加载图片
     *
     * @param mPresenter
     * @param holder ViewHolder
     * @param entity    CircleEntity
     */
    private void loadPicture(final CircleItemPresenter mPresenter, final ViewHolder holder, final CircleEntity entity) {
        // One attachment shows a single large image, several fill a three-by-three grid, and none
        // hides the image panel; attachments past the ninth are not shown.
        try {
            // 来自朋友圈跳转需要的数据
            final String belongId = entity.getId();
            // Passed to the photo viewer together with the entry id so it knows the pictures
            // belong to a feed entry.
            final int belongType = 1;

            RealmList<AttachEntity> attachList = entity.getAttachs();
            if (attachList != null) {
                holder.llImagesPanel.setVisibility(attachList.size() > 0 ? View.VISIBLE : View.GONE);
                if (attachList.size() == 1) { // 当朋友圈显示图片时，如果只有一张图片，显示大图；如果有多张图片，显示缩略图
                    holder.ivOnePhoto.setVisibility(View.VISIBLE);
                    AttachEntity attach = attachList.get(0);
                    // Both addresses are built by putting a fixed media host prefix in front of
                    // the stored relative paths; because of that prefix, the switch to the full
                    // image address below happens when the local path is null.
                    String thumbnailUri = String.format("%s%s", "http://media.example:8855/", attach.getAttchThumbnailUrl());
                    String imageUri = String.format("%s%s", "http://media.example:8855/", attach.getAttachUrl());
                    String imagePath = attach.getAttachLocalPath();
                    int orderNum = attach.getOrderNum();

                    String path = imagePath;
                    String url = thumbnailUri;
                    if (thumbnailUri == null || thumbnailUri.length() == 0 || path == null) {
                        url = imageUri;
                    }

                    if (path != null || url != null) {
                        Utils.loadThumbnailPhotoForOne(mContext, holder.ivOnePhoto, path, url);
                    }

                    initPictureListener(mPresenter, holder.ivOnePhoto, 0, url, belongId, belongType);
                } else {
                    AttachEntity attach;
                    String thumbnailUri;
                    String imagePath;
                    String imageUri;
                    String path;
                    String url;
                    // Index i goes to first-row child i for 0 to 2, second-row child i - 3 for 3
                    // to 5, and third-row child i - 6 for 6 to 8; e.g. i = 4 uses second-row child
                    // 1.
                    for (int i = 0; i < attachList.size(); i++) {
                        attach = attachList.get(i);
                        thumbnailUri = String.format("%s%s", "http://media.example:8855/", attach.getAttchThumbnailUrl());
                        imageUri = String.format("%s%s", "http://media.example:8855/", attach.getAttachUrl());
                        imagePath = attach.getAttachLocalPath();
                        int orderNum = attach.getOrderNum();

                        path = imagePath;
                        url = thumbnailUri;
                        if (thumbnailUri == null || thumbnailUri.length() == 0 || path == null) {
                            url = imageUri;
                        }
                        View view;
                        if (i < 3) {
                            holder.llFirstPhotoRow.setVisibility(View.VISIBLE);
                            view = holder.llFirstPhotoRow.getChildAt(i);
                            ((ImageView) view).setImageResource(R.drawable.ic_imageloading);
                            view.setVisibility(View.VISIBLE);
                            Utils.loadThumbnailPhoto(mContext, (ImageView) view, path, url, 0.25f, null);
                            initPictureListener(mPresenter, view, i, url, belongId, belongType);
                        } else if (i > 2 && i < 6) {
                            holder.llSecondPhotoRow.setVisibility(View.VISIBLE);
                            view = holder.llSecondPhotoRow.getChildAt(i - 3);
                            ((ImageView) view).setImageResource(R.drawable.ic_imageloading);
                            view.setVisibility(View.VISIBLE);
                            Utils.loadThumbnailPhoto(mContext, (ImageView) view, path, url, 0.25f, null);
                            initPictureListener(mPresenter, view, i, url, belongId, belongType);
                        } else if (i > 5 && i < 9) {
                            holder.llThirdPhotoRow.setVisibility(View.VISIBLE);
                            view = holder.llThirdPhotoRow.getChildAt(i - 6);
                            ((ImageView) view).setImageResource(R.drawable.ic_imageloading);
                            view.setVisibility(View.VISIBLE);
                            Utils.loadThumbnailPhoto(mContext, (ImageView) view, path, url, 0.25f, null);
                            initPictureListener(mPresenter, view, i, url, belongId, belongType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化事件
     *
     * @param mPrsenter
     * @param view 附属消息条目
     * @param pictureIndex 图片序号
     * @param imageUrl 大图地址
     * @param belongId 所属实体的ID
     * @param belongType 实体类型
     */
    private void initPictureListener(final CircleItemPresenter mPrsenter, final View view, final int pictureIndex, final String imageUrl, final String belongId, final int belongType) {
        // A click opens RealmPhotoViewActivity at this picture's index within the entry; a long
        // press offers collecting the same address the thumbnail was loaded from.
        view.setOnTouchListener(shadowTouchListener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RealmPhotoViewActivity.class);
                Bundle extras = new Bundle();
                // Extras carry the owning entry id, the owner type and the index of the picture
                // that was tapped.
                extras.putString("extra_data", belongId);
                extras.putInt("extra_entity", belongType);
                extras.putInt("current_position", pictureIndex);
                intent.putExtras(extras);
                mContext.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            private CommonDialog circleImageDialog;
            private String[] circleImageItems;

            @Override
            public boolean onLongClick(View v) {
                // Built once per view and reused; the menu has a single collect item, so only
                // position 0 sends a request.
                if (circleImageItems == null) {
                    circleImageItems = new String[]{mContext.getString(R.string.collection)};
                }

                if (circleImageDialog == null) {
                    circleImageDialog = new CommonDialog(mContext, 0, circleImageItems);
                    circleImageDialog.setCommonDialogItemListener(new CommonDialog.CommonDialogItemListener() {
                        @Override
                        public void back(int positon) {
                            switch (positon) {
                                case 0: // 图片收藏
                                    mPrsenter.requestCollectImage(imageUrl);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                circleImageDialog.show();
                circleImageDialog.hideTitle();
                return true;
            }
        });
    }

    /**
     * 视图复位
     */
    private void recoveryControls(ViewHolder holder) {
        // 头像控件复原
        holder.ivPortrait.setBackgroundResource(0);
        // Clears any background and shows the default portrait until the real one loads.
        holder.ivPortrait.setImageResource(R.drawable.default_portrait);
        // 昵称等复原
        holder.tvShowMore.setVisibility(View.GONE);
        holder.tvShowMore.setText(mContext.getResources().getString(R.string.show_more));
        holder.tvNickName.setText("");
        holder.tvContent.setText("");
        holder.tvPulishTime.setText("");
        holder.tvDel.setVisibility(View.GONE);
        holder.tvContent.setVisibility(View.VISIBLE);
        // Six lines is the collapsed height that the pre-draw check and the show-more toggle also
        // use.
        holder.tvContent.setMaxLines(6);
        holder.tvShareTitle.setVisibility(View.GONE);
        holder.flSharePanel.setVisibility(View.GONE);
        holder.ivShareImage.setImageDrawable(null);
        // 清空评论
        holder.tvLike.setText("");
        holder.tvLike.setVisibility(View.GONE);
        holder.vLikeLine.setVisibility(View.GONE);
        if (holder.llCommonsPanel.getChildCount() > 2) {
            // Comment views are appended after the panel's first two children, so removing from
            // index 2 drops exactly the views added by earlier binds.
            holder.llCommonsPanel.removeViews(2, holder.llCommonsPanel.getChildCount() - 2); // 保底留2条
        }
        holder.llCommonsPanel.setVisibility(View.GONE);
        // 图片部分需要清空
        holder.ivOnePhoto.setVisibility(View.GONE);
        // The cast needs ivOnePhoto's parent to be a LinearLayout; the size is set back to full
        // width and content height on every bind.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivOnePhoto.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.ivOnePhoto.setLayoutParams(layoutParams);
        holder.llImagesPanel.setVisibility(View.GONE);
        holder.llFirstPhotoRow.setVisibility(View.GONE);
        holder.llSecondPhotoRow.setVisibility(View.GONE);
        holder.llThirdPhotoRow.setVisibility(View.GONE);
        // All nine grid cells are emptied and set INVISIBLE rather than GONE, so unused cells
        // still take up their space and each row keeps three equal columns.
        for (int i = 0; i < 3; i++) {
            ((ImageView) holder.llFirstPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) holder.llFirstPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
            ((ImageView) holder.llSecondPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) holder.llSecondPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
            ((ImageView) holder.llThirdPhotoRow.getChildAt(i)).setImageDrawable(null);
            ((ImageView) holder.llThirdPhotoRow.getChildAt(i)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshAll() {
        // Rebinds every row, header included.
        notifyDataSetChanged();
    }

    @Override
    public void refreshItem(CircleEntity entity) {
        // Maps the entry to its row by skipping the header; an entry not in mDatas gives -1, which
        // rebinds the header row.
        int position = mDatas.indexOf(entity);
        notifyItemChanged(position + 1);
    }

    @Override
    public void removeItem(CircleEntity entity) {
        int position = mDatas.indexOf(entity);
        if (position >= 0 && position < mDatas.size()) {
            // The entity is deleted inside a transaction before the prefix is rebuilt from the
            // updated results. One fewer than the shown count, clipped to the new total, matches
            // the removed row.
            mRealm.beginTransaction();
            entity.removeFromRealm();
            mRealm.commitTransaction();
            // Example: 20 rows shown and 30 stored; after the delete 29 remain, the end index is
            // 19, and 19 entries stay shown.
            int endIndex = getDataCount() - 1;
            if (endIndex > mAllDatas.size()) {
                endIndex = mAllDatas.size();
            }
            mDatas = endIndex > 0 ? mAllDatas.subList(0, endIndex) : new ArrayList<CircleEntity>();
            notifyItemRemoved(position + 1);
        }

        // Once only the header is left, initHasData(false) recomputes the flag and rebinds the
        // header.
        if (getItemCount() == 1) {
            initHasData(false);
        }
    }

    private void initListener(final CircleItemPresenter mPresenter, final ViewHolder holder, final CircleEntity entity) {
        // Dims the comment button to half opacity on press and restores it on release or cancel;
        // returning false lets the click listener still fire.
        holder.ibComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.ibComment.setAlpha(0.5f);
                    } else {
                        // Older platforms use the integer image alpha from 0 to 255, where 136 is
                        // roughly half and 255 is opaque.
                        holder.ibComment.setAlpha(136);
                    }
                    holder.ibComment.invalidate();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.ibComment.setAlpha(1f);
                    } else {
                        holder.ibComment.setAlpha(255);
                    }
                    holder.ibComment.invalidate();
                }
                return false;
            }
        });
        holder.ibComment.setOnClickListener(new View.OnClickListener() {
            // This one listener serves the button, the popup panels and the input dialog's send
            // button and dispatches by view id; the window and the dialog are created once for
            // each bind.
            CircleCommentWindow commentWindow = new CircleCommentWindow(mContext, this);
            CircleCommentDialog inputDialog = new CircleCommentDialog(mContext, this);
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.circle_item_layout_ib_comment) {
                    // The popup gets the current praised state before it is shown.
                    commentWindow.setPraised(entity.isHasPraised());
                    commentWindow.showPopupWindow(view);
                } else if (view.getId() == R.id.circle_comment_window_layout_rl_comment_panel) {
                    commentWindow.dismiss();
                    // A fresh dialog is made for each comment so the send branch reads the one
                    // just opened.
                    inputDialog = new CircleCommentDialog(mContext, this);
                    inputDialog.show();
                    inputDialog.getEtComent().setOnClickListener(this);
                } else if (view.getId() == R.id.cus_chat_edit_text_layout_btn_send) {
                    if (inputDialog.getCommentText().length() > 0) {
                        mPresenter.requestComment(entity.getId(), inputDialog.getCommentText().toString());
                        inputDialog.dismiss();
                    }
                } else if (view.getId() == R.id.circle_comment_window_layout_rl_collection_panel) {
                    commentWindow.dismiss();
                    mPresenter.requestCollectCircle();
                } else if (view.getId() == R.id.circle_comment_window_layout_rl_like_panel) {
                    commentWindow.dismiss();
                    // Toggles the like based on the entity's stored state at the time of the tap.
                    if (entity.isHasPraised()) { // 取消点赞
                        mPresenter.requestCancelLike();
                    } else { // 点赞
                        mPresenter.requestLike();
                    }
                }
            }
        });
        holder.flSharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebShareActivity.class);
                intent.putExtra("extra_web_share_title", entity.getShareTitle());
                intent.putExtra("extra_web_share_thumbnail_address", entity.getShareThumbnailUrl());
                intent.putExtra("extra_web_share_address", entity.getShareUrl());
                ((Activity)mContext).startActivityForResult(intent, Constants.VIEW_WEB_SHARE_CODE);
            }
        });
        holder.tvShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String showText = mContext.getResources().getString(R.string.show_more);
                String hideText = mContext.getResources().getString(R.string.hide_text);

                // The state is read from the current label: "show more" expands to 1024 lines and
                // the hide label collapses back to 6.
                if (holder.tvShowMore.getText().equals(showText)) {
                    holder.tvShowMore.setText(hideText);
                    holder.tvContent.setMaxLines(1024);
                } else if (holder.tvShowMore.getText().equals(hideText)) {
                    holder.tvShowMore.setText(showText);
                    holder.tvContent.setMaxLines(6);
                }
            }
        });
        holder.ivPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes through a confirmation dialog; only its confirm action calls
                // requestDel.
                Utils.showNoTitleHintDialog(mContext,
                        null,
                        mContext.getString(R.string.delete_circle_item_hint),
                        new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {
                            @Override
                            public void onClick(Object resultModel) {
                                mPresenter.requestDel();
                            }
                        });
            }
        });
        // Long-pressing the content offers copy and collect, both applied to the text currently
        // shown in tvContent.
        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            private CommonDialog circleContentDialog;
            private String[] circleContentItems;

            @Override
            public boolean onLongClick(View view) {
                if (circleContentItems == null) {
                    circleContentItems = new String[]{mContext.getString(R.string.copy), mContext.getString(R.string.collection)};
                }

                if (circleContentDialog == null) {
                    circleContentDialog = new CommonDialog(mContext, 0, circleContentItems);
                    circleContentDialog.setCommonDialogItemListener(new CommonDialog.CommonDialogItemListener() {
                        @Override
                        public void back(int positon) {
                            switch (positon) {
                                case 0: // 拷贝
                                    if (Utils.copyText(mContext, holder.tvContent.getText().toString())) {
                                        Toast.makeText(mContext, R.string.has_been_copy_to_the_cipboard, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1: // 收藏
                                    mPresenter.requestCollect(holder.tvContent.getText().toString());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                circleContentDialog.show();
                circleContentDialog.hideTitle();
                return true;
            }
        });
    }

    /**
     * Only the fields of the inflated layout are looked up, so header fields are null in entry
     * rows and entry fields are null in the header; binding must use the set that matches the
     * position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivHeadPortrait; // 头像
        public TextView tvHeadName; // 头像名字
        public TextView tvNoData; // 没有数据时的文字
        private Button btnUnRead; // 未读消息
        public CircleImageView ivPortrait; // 头像
        public TextView tvNickName; // 昵称
        public TextView tvContent; // 内容
        public TextView tvShowMore; // 显示更多
        public TextView tvPulishTime; // 时间
        public TextView tvDel; // 删除当前信息
        public LinearLayout llImagesPanel; // 多图控件的容器
        public TextView tvLike; // 点赞
        public LinearLayout llCommonsPanel; // 评论列表容器
        public ImageButton ibComment; // 评论按钮
        public LinearLayout llFirstPhotoRow; // 图片 - 第一排
        public LinearLayout llSecondPhotoRow; // 图片 - 第二排
        public LinearLayout llThirdPhotoRow; // 图片 - 第三排
        public ImageView ivOnePhoto; // 图片 - 单图
        public TextView tvShareTitle;
        public ImageView ivShareImage;
        public FrameLayout flSharePanel; // 文字+图标容器
        public TextView tvShareContent;  // 分享内容
        public View vLikeLine; // 点赞和评论之间的分割线

        public ViewHolder(View convertView) {
            super(convertView);
            // Relies on the id that onCreateViewHolder set to the layout resource id.
            if (convertView.getId() == R.layout.circle_item_head_layout) {
                ivHeadPortrait = (CircleImageView) convertView.findViewById(R.id.circle_item_head_layout_iv_portrait);
                tvHeadName = (TextView) convertView.findViewById(R.id.circle_item_head_layout_tv_name);
                btnUnRead = (Button) convertView.findViewById(R.id.circle_head_item_layout_btn_unread);
                tvNoData = (TextView) convertView.findViewById(R.id.common_no_data_layout_tv_hint);
            } else {
                ivPortrait = (CircleImageView) convertView.findViewById(R.id.circle_item_layout_iv_portrait);
                tvNickName = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_nickname);
                tvContent = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_content);
                tvPulishTime = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_publish_time);
                tvShowMore = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_show_more);
                llImagesPanel = (LinearLayout) convertView.findViewById(R.id.circle_item_layout_ll_image_panel);
                tvLike = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_like);
                llCommonsPanel = (LinearLayout) convertView.findViewById(R.id.circle_item_layout_ll_common_panel);
                ibComment = (ImageButton) convertView.findViewById(R.id.circle_item_layout_ib_comment);
                llFirstPhotoRow = (LinearLayout) convertView.findViewById(R.id.circle_item_layout_tr_first_row);
                llSecondPhotoRow = (LinearLayout) convertView.findViewById(R.id.circle_item_layout_tr_second_row);
                llThirdPhotoRow = (LinearLayout) convertView.findViewById(R.id.circle_item_layout_tr_third_row);
                ivOnePhoto = (ImageView) convertView.findViewById(R.id.circle_item_layout_iv_only_one_photo);
                tvDel = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_del);
                // share
                tvShareTitle = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_share_title);
                ivShareImage = (ImageView) convertView.findViewById(R.id.circle_item_layout_iv_share_image);
                flSharePanel = (FrameLayout) convertView.findViewById(R.id.circle_item_layout_fl_share_panel);
                tvShareContent = (TextView) convertView.findViewById(R.id.circle_item_layout_tv_share_content);
                vLikeLine = convertView.findViewById(R.id.circle_item_layout_v_like_line);
            }
        }
    }

    /**
     * Closes both Realm instances; the results in mAllDatas and mDatas come from mRealm and can't
     * be read afterwards, so the list must not bind again after this call.
     */
    public void onDestory() {
        if (mRealm != null) {
            mRealm.close();
        }
        if (mAccountRealm != null) {
            mAccountRealm.close();
        }
    }
}

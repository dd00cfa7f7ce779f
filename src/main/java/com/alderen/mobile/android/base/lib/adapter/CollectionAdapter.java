/*
 * Shows collected items in a ListView, appending batches through loadItems and reusing row views
 * through a ViewHolder stored in each view's tag. It also manages a no-data hint, added as a
 * header of the ListView passed in: an empty batch and clear add it, and a non-empty batch removes
 * it. Each row shows the sender's portrait, nickname, source label and date. The entity's category
 * number decides which of the text, image and link panels are visible. Image and link-panel clicks
 * go to one shared listener, and the image view carries its row position in its tag.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.entity.CollectionEntity;
import com.alderen.mobile.android.base.lib.listener.ShadowTouchListener;
import com.alderen.mobile.android.base.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/********************************
 * 功能说明：收藏列表的作用类
 *****************************************/

public class CollectionAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * May stay null, and then createEmptyView and removeEmptyView do nothing.
     */
    private ListView mListView;
    private List<CollectionEntity> listData = new ArrayList<CollectionEntity>();
    private View.OnClickListener imageClickListener;
    /**
     * Non-null exactly while the hint header is attached; both empty-view methods check it so the
     * header is never added twice or removed when absent.
     */
    private View emptyView;

    /**
     * Compared with "IM" in getView to decide whether the source label is shown.
     */
    private String fromModule;

    public CollectionAdapter(Context context, ListView listView,String fromModule) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.fromModule = fromModule;
        if (listView != null) {
            mListView = listView;
        }
    }

    /**
     * 创建暂无数据视图
     */
    public void createEmptyView() {
        // The emptyView check keeps repeated empty loads from stacking several hint headers.
        if (mListView != null && emptyView == null) {
            emptyView = inflater.inflate(R.layout.common_no_data_hint_layout, null);
            ((TextView) emptyView.findViewById(R.id.common_no_data_hint_layout_tv_no_data)).setText(R.string.common_no_data_hint);
            mListView.addHeaderView(emptyView);
        }
    }

    /**
     * 删除暂无数据视图
     */
    public void removeEmptyView() {
        if (mListView != null && emptyView != null) {
            mListView.removeHeaderView(emptyView);
            // Clearing the field lets a later createEmptyView inflate and attach a fresh header.
            emptyView = null;
        }
    }

    public void setImageOnClickListener(View.OnClickListener onClickListener) {
        imageClickListener = onClickListener;
    }

    /**
     * Appends rather than replaces, so successive batches accumulate. A null or empty batch adds
     * the hint header even if earlier rows are still listed, and does not call
     * notifyDataSetChanged.
     */
    public void loadItems(List<CollectionEntity> items) {
        if (items != null && items.size() > 0) {
            removeEmptyView();
            listData.addAll(items);
            notifyDataSetChanged();
        } else {
            createEmptyView();
        }
    }

    /**
     * Attaches the hint, empties the data and then redraws once.
     */
    public void clear() {
        createEmptyView();

        if (listData != null) {
            listData.clear();
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public CollectionEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id shifts after remove.
        return position;
    }

    /**
     * 删除列表Item数据
     *
     * @param position
     */
    public void remove(int position) {
        // Uses the int overload, so it removes by index; an index outside the list throws
        // IndexOutOfBoundsException.
        listData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // take the cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collection_item_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.ivPortrait = (ImageView) convertView.findViewById(R.id.collection_item_layout_iv_portrait);
            viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.collection_item_layout_tv_nickname);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.collection_item_layout_tv_content);
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.collection_item_layout_iv_image);

            viewHolder.rlLinkPanel = convertView.findViewById(R.id.collection_item_layout_rl_link_panel);
            viewHolder.ivLinkImage = (ImageView) convertView.findViewById(R.id.collection_item_layout_iv_link_image);
            viewHolder.tvLinkContent = (TextView) convertView.findViewById(R.id.collection_item_layout_tv_link_content);

            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.collection_item_layout_tv_date);
            viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.collection_item_layout_tv_from);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new touch listener replaces the old one on each bind, and the tag is updated to the
        // current position so the shared click listener can tell which row's image was tapped.
        viewHolder.ivImage.setOnTouchListener(new ShadowTouchListener());
        viewHolder.ivImage.setTag(position);
        if (imageClickListener != null) {
            viewHolder.ivImage.setOnClickListener(imageClickListener);
        }

        if (imageClickListener != null) {
            viewHolder.rlLinkPanel.setOnClickListener(imageClickListener);
        }

        CollectionEntity entity = listData.get(position);

        // Sender fields are bound only when a sender exists; otherwise a recycled row keeps the
        // portrait, nickname and source text of its previous item.
        if (entity.getFromUser() != null) {
            //头像
            if(entity.getFromUser().getPortraitUrl()!=null&&entity.getFromUser().getPortraitUrl().contains("http")){
                Utils.loadPortrait(mContext, viewHolder.ivPortrait,
                entity.getFromUser().getPortraitLocalPath(), entity.getFromUser().getPortraitUrl());
            }else{
                Utils.loadPortrait(mContext, viewHolder.ivPortrait,
                        entity.getFromUser().getPortraitLocalPath(), String.format("%s%s","http://office.example:8855/",entity.getFromUser().getPortraitUrl()));
            }


            //昵称
            String nickName = entity.getFromUser().getNickname();

            // The literal text "null" in any letter case counts as missing, so a placeholder
            // string is shown instead.
            if (nickName != null && !"null".equalsIgnoreCase(nickName)) {
                viewHolder.tvNickname.setText(nickName);
            } else {
                viewHolder.tvNickname.setText(mContext.getString(R.string.content_not_filled));
            }

            //来自
            String fromStr = mContext.getString(R.string.other_remind);

            // The source name picks the suffix case-insensitively: "Show", "IM" and
            // "CommonProblem" each map to their own string, and any other value, including null,
            // keeps the generic one. Example: "im" selects the visit string.
            if ("Show".equalsIgnoreCase(entity.getFromResource())) {
                fromStr = mContext.getResources().getString(R.string.doctor_recommend);
            } else if ("IM".equalsIgnoreCase(entity.getFromResource())) {
                fromStr = mContext.getResources().getString(R.string.visit);
            } else if ("CommonProblem".equalsIgnoreCase(entity.getFromResource())) {
                fromStr = mContext.getResources().getString(R.string.common_problem);
            }

            // The label is the collected-from prefix followed by the chosen suffix.
            viewHolder.tvFrom.setText(String.format("%s%s", mContext.getResources().getString(R.string.collection_form), fromStr));
        }

        // Inside the chat module the source label is hidden whatever the source; it is set back to
        // visible otherwise because rows are recycled.
        if("IM".equalsIgnoreCase(fromModule)){ //聊天模块
            viewHolder.tvFrom.setVisibility(View.GONE);
        }else{
            viewHolder.tvFrom.setVisibility(View.VISIBLE);
        }

        //时间
        viewHolder.tvDate.setText(Utils.getLongTimeWithShortTime(entity.getDate(), mContext));

        // 0 shows text only, 1 an image only, 2 the link panel, 3 text with an image; any other
        // value leaves the panels as the recycled row had them.
        int category = entity.getCategory();

        switch (category) {
            case 0:
                viewHolder.tvContent.setText(entity.getText());
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.ivImage.setVisibility(View.GONE);
                viewHolder.rlLinkPanel.setVisibility(View.GONE);
                break;

            case 1:
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                viewHolder.rlLinkPanel.setVisibility(View.GONE);

                // An image URL is loaded together with its local path; without one, the text field
                // is read as a relative image path on the server base.
                if (entity.getImageUrl() != null) {
                    Utils.loadThumbnailPhoto(mContext, viewHolder.ivImage, entity.getImageLocalPath(),
                     entity.getImageUrl(), 0.3f, null);
                } else if (entity.getText() != null) {
                    Utils.loadThumbnailPhoto(mContext, viewHolder.ivImage, null,
                    String.format("%s%s","http://office.example:8855/",entity.getText()), 0.3f, null);
                }
                break;

            case 2:
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.ivImage.setVisibility(View.GONE);
                viewHolder.rlLinkPanel.setVisibility(View.VISIBLE);
                viewHolder.tvLinkContent.setText(entity.getLinkTitle());

                // A null or empty link image hides the thumbnail; otherwise it is loaded from the
                // server base plus that relative path.
                if (entity.getLinkImageUrl() == null || entity.getLinkImageUrl().length() == 0) {
                    viewHolder.ivLinkImage.setVisibility(View.GONE);
                } else {
                    viewHolder.ivLinkImage.setVisibility(View.VISIBLE);
                    Utils.loadThumbnailPhoto(mContext, viewHolder.ivLinkImage, null, "http://office.example:8855/" + entity.getLinkImageUrl(), 0.25f, null);

                    // Once the thumbnail is measured, the pre-draw listener sets its width to its
                    // measured height to make it square; a measured height of 120 px gives a 120
                    // px width.
                    ViewTreeObserver viewTreeObserver = viewHolder.ivLinkImage.getViewTreeObserver();
                    // Registered on each bind. onPreDraw removes the listener after its first run.
                    viewTreeObserver.addOnPreDrawListener(new PreDrawListener(viewHolder.ivLinkImage));
                }

                break;

            case 3:
                viewHolder.tvContent.setText(entity.getText());
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                viewHolder.rlLinkPanel.setVisibility(View.GONE);

                if (entity.getImageUrl() != null) {
                    // When an image URL exists, the entity's download URL is loaded along with the
                    // local path; otherwise the text again serves as a relative image path.
                    Utils.loadThumbnailPhoto(mContext, viewHolder.ivImage, entity.getImageLocalPath(), entity.getDownloadUrl(), 0.3f, null);
                } else if (entity.getText() != null) {
                    Utils.loadThumbnailPhoto(mContext, viewHolder.ivImage, null,
                    String.format("%s%s","http://office.example:8855/",entity.getText()), 0.3f, null);
                }

                break;
        }

        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        public ImageView ivPortrait;
        public TextView tvNickname;
        public TextView tvContent;
        public ImageView ivImage;

        public View rlLinkPanel;
        public ImageView ivLinkImage;
        public TextView tvLinkContent;

        public TextView tvDate;
        public TextView tvFrom;
    }

    /**
     * 设置图片View宽高相等
     *
     */
    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private View view;

        public PreDrawListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onPreDraw() {
            // The cast requires the view's parent to be a RelativeLayout. The listener removes
            // itself after one run, so each registration acts once, and returning true lets the
            // current draw go ahead.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = view.getMeasuredHeight();
            view.setLayoutParams(params);
            view.getViewTreeObserver().removeOnPreDrawListener(this);

            return true;
        }
    }
}

/*
 * Lists past consultations, one row per topic with its title, date, status text and as many
 * attachment thumbnails as the row layout has slots for. update appends a page of topics and
 * animates only the new range when rows already exist; clear removes every row. Taps and long
 * presses are forwarded with the row's adapter position, through listeners each ViewHolder
 * captures when it is created, and getItem maps that position back to its topic.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.ConversationTopicEntity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationHistoryAdapter extends RecyclerView.Adapter<ConversationHistoryAdapter.ViewHolder> {
    private List<ConversationTopicEntity> lstEntity = new ArrayList<ConversationTopicEntity>();
    private Context mContext;

    public ConversationHistoryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends, then chooses the notify call. With 10 rows held and 5 added, 5 < 15, so rows 10 to
     * 14 are announced as inserted. With an empty list and 5 added, 5 < 5 is false, so the whole
     * list is refreshed.
     */
    public void update(List<ConversationTopicEntity> entityList) {
        lstEntity.addAll(entityList);
        if (entityList.size() < lstEntity.size()) {
            notifyItemRangeInserted(lstEntity.size() - entityList.size(), entityList.size());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Tells RecyclerView that rows 0 to size - 1 were removed, then empties the list. Nothing is
     * notified when the list is already empty.
     */
    public void clear() {
        if (null != lstEntity && lstEntity.size() > 0) {
            notifyItemRangeRemoved(0, lstEntity.size());
        }
        if (null != lstEntity) {
            lstEntity.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView tvTopic;
        public TextView tvTime;
        public TextView tvReply;
        public ViewGroup photoPanel;
        public TextView tvQuestion;
        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        public ViewHolder(View rootView, OnItemClickListener listener,
                OnItemLongClickListener longListener) {
            super(rootView);

            tvTopic = (TextView) rootView
                    .findViewById(R.id.conversation_history_list_item_layout_tv_topic);
            tvTime = (TextView) rootView
                    .findViewById(R.id.conversation_history_list_item_layout_tv_time);
            tvReply = (TextView) rootView
                    .findViewById(R.id.conversation_history_list_item_layout_tv_reply_times);
            // The photo panel's children serve as fixed thumbnail slots, and onBindViewHolder
            // casts each of them to ImageView.
            photoPanel = (LinearLayout) rootView
                    .findViewById(R.id.conversation_history_list_item_layout_photo_panel);
            tvQuestion = (TextView) rootView
                    .findViewById(R.id.conversation_history_list_item_layout_tv_question);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            mOnItemClickListener = listener;
            mOnItemLongClickListener = longListener;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        /**
         * Returns true when a listener is set, which consumes the long press so no click follows
         * it.
         */
        @Override
        public boolean onLongClick(View v) {
            if (null != mOnItemLongClickListener) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onLongClickListener(View view, int position);
    }

    public ConversationTopicEntity getItem(int position) {
        return lstEntity.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.conversation_history_list_item_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(v, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ConversationTopicEntity entity = lstEntity.get(position);
        try {
            // Type 2 shows the check type as the heading and the description on a second line. Any
            // other type uses the description as the heading and hides the second line.
            if (entity.getType() == 2) {

                holder.tvTopic.setText(String.format("检查类型: %s", entity.getCheckType()));
                holder.tvQuestion.setVisibility(View.VISIBLE);
                holder.tvQuestion.setText(String.format("%s", entity.getProblemDescription()));
            } else {
                holder.tvTopic.setText(String.format("问题: %s", entity.getProblemDescription()));
                holder.tvQuestion.setVisibility(View.GONE);
            }

            // createTime is in milliseconds and is shown as a date only, such as 2-digit month and
            // day after the year.
            holder.tvTime.setText(ConvertUtil.timeInMillisToDateFormate(entity.getCreateTime(),
                    "yyyy-MM-dd"));
            // Status 4 and any value not listed show the finished text, 8 shows the refreshed text
            // and 16 shows the overtime text.
            if (entity.getConsultingStatus() == 4) {
                holder.tvReply.setText(R.string.reply_status_finished);
            } else if (entity.getConsultingStatus() == 8) {
                holder.tvReply.setText(R.string.reply_status_refreshed);
            } else if (entity.getConsultingStatus() == 16) {
                holder.tvReply.setText(R.string.reply_status_overtime);
            } else {
                holder.tvReply.setText(R.string.reply_status_finished);
            }

            // 图片
            if (entity.getAttachs() != null && entity.getAttachs().size() > 0) {
                holder.photoPanel.setVisibility(View.VISIBLE);
                // With 3 slots and 2 attachments, the first two slots show thumbnails and the
                // third is hidden. Attachments beyond the slot count are not shown.
                for (int i = 0; i < holder.photoPanel.getChildCount(); i++) {
                    ImageView ivPhoto = (ImageView) holder.photoPanel.getChildAt(i);
                    if (i < entity.getAttachs().size()) {
                        ivPhoto.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(entity
                                .getAttachs().get(i).getAttchThumbnailUrlForDownLoad(),
                                ivPhoto);
                    } else {
                        ivPhoto.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.photoPanel.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Every entry held is one row, since the list is never null.
        return lstEntity.size();
    }

}

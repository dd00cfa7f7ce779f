/*
 * Backs a RecyclerView of conversation topics: callers append pages with update, empty it with
 * clear, and read back a row with getItem or the summed unread figure with getUnReadItemCount.
 * onCreateViewHolder inflates a row and gives the click and long-click listeners to a ViewHolder,
 * which resolves the tapped row through getAdapterPosition. onBindViewHolder fills each row from
 * the entity at that position. lstEntity is the one store shared by binding, counting and lookup,
 * and only update and clear change it, which keeps the adapter's notifications in step with the
 * data.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.alderen.mobile.android.base.lib.entity.ConversationTopicEntity;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表
 */
public class ConversationTopicAdapter extends RecyclerView.Adapter<ConversationTopicAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Rows in display order; the field is never reassigned, so it is never null.
     */
    private List<ConversationTopicEntity> lstEntity = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    public static interface OnItemClickListener {
        void onClick(View view, int position);

    }

    public static interface OnItemLongClickListener {
        void onLongClickListener(View view, int position);
    }

    public ConversationTopicAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends lst and reports only the new tail when rows already existed: with 10 rows and 5 new,
     * the list grows to 15, 5 < 15, so rows 10 to 14 are reported inserted. When the list was
     * empty before, the sizes are equal and a full refresh is sent instead. A null lst throws
     * NullPointerException at addAll.
     */
    public void update(List<ConversationTopicEntity> lst) {
        lstEntity.addAll(lst);
        if (lst.size() < lstEntity.size()) {
            notifyItemRangeInserted(lstEntity.size() - lst.size(), lst.size());
        } else {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (lstEntity != null && lstEntity.size() > 0) {
            // Removal of all current rows is reported before the list is emptied; an already empty
            // list sends no notification.
            notifyItemRangeRemoved(0, lstEntity.size());
        }
        if (lstEntity != null) {
            lstEntity.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        mOnItemLongClickListener = l;
    }

    public ConversationTopicEntity getItem(int position) {
        return lstEntity.get(position);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_topic_list_item_layout, parent, false);
        // The listeners are copied into the holder here, so listeners set after a holder exists
        // never reach it; set them before the list is first shown.
        ViewHolder viewHolder = new ViewHolder(mContext, v, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConversationTopicEntity entity = lstEntity.get(position);

        // Exceptions are only printed, so views after the failing step keep what they showed for
        // the row's previous item.
        try {
            // Type 2 shows the type title with the check type; every other type hides the title
            // and shows the problem description.
            if (entity.getType() == 2) {
                holder.tvTypeTitle.setVisibility(View.VISIBLE);
                holder.tvTypeOrQuestion.setText(entity.getCheckType());
            } else {
                holder.tvTypeTitle.setVisibility(View.GONE);
                holder.tvTypeOrQuestion.setText(entity.getProblemDescription());
            }

            holder.tvName.setText(entity.getCreateUser().getNickname());

            // Only the first reply is used: one with an attachment shows the audio label,
            // otherwise the reply prefix followed by its text, and both show its time. With no
            // replies the row shows the unreplied label and the topic's creation time.
            if (entity.getReplies() != null && entity.getReplies().size() > 0) {
                if (entity.getReplies().get(0).getAttachment() != null) {
                    holder.tvReply.setText(mContext.getString(R.string.chat_audio_category));
                    holder.tvTime.setText(entity.getReplies().get(0).getTimeString(mContext));
                } else {
                    holder.tvReply.setText(String.format("%s%s", mContext.getString(R.string.consult_doctor_item_reply_title), entity.getReplies().get(0).getFeedbackContent()));
                    holder.tvTime.setText(entity.getReplies().get(0).getTimeString(mContext));
                }
            } else {
                holder.tvReply.setText(R.string.conversation_unreply);
                holder.tvTime.setText(entity.getCreateTimeString(mContext));
            }

            // Hidden at zero or below, so a recycled row never keeps an old badge.
            if (entity.getDoctorUnReadCount() > 0) {
                holder.bvUnReadCount.setText(String.valueOf(entity.getDoctorUnReadCount()));
                holder.bvUnReadCount.setVisibility(View.VISIBLE);
            } else {
                holder.bvUnReadCount.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(entity.getCreateUser().getPortraitUrlForDownLoad(), holder.civPortal);

            // Only the last row hides its divider.
            if (position == (lstEntity.size() - 1)) {
                holder.vBottomLine.setVisibility(View.GONE);
            } else {
                holder.vBottomLine.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstEntity.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private Context mContext;

        public TextView tvName;

        public TextView tvTime;

        public TextView tvTypeTitle;

        public TextView tvTypeOrQuestion;

        public TextView tvReply;

        public CircleImageView civPortal;

        public BadgeView bvUnReadCount;

        public View vBottomLine;

        private OnItemClickListener mOnItemClickListener;

        private OnItemLongClickListener mOnItemLongClickListener;


        public ViewHolder(Context context, View v, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(v);

            mContext = context;

            tvName = (TextView) v.findViewById(R.id.conversation_topic_list_item_layout_tv_name);
            tvTime = (TextView) v.findViewById(R.id.conversation_topic_list_item_layout_tv_time);
            tvTypeTitle = (TextView) v.findViewById(R.id.conversation_topic_list_item_layout_tv_type_title);
            tvTypeOrQuestion = (TextView) v.findViewById(R.id.conversation_topic_list_item_layout_tv_type_or_question_value);
            tvReply = (TextView) v.findViewById(R.id.conversation_topic_list_item_layout_tv_reply_value);
            civPortal = (CircleImageView) v.findViewById(R.id.conversation_topic_list_item_layout_civ_portrait);
            bvUnReadCount = (BadgeView) v.findViewById(R.id.conversation_topic_list_item_layout_bv_unread_count);
            bvUnReadCount.setBackground(9, mContext.getResources().getColor(R.color.common_badge_background_color));
            vBottomLine = v.findViewById(R.id.conversation_topic_list_item_layout_v_bottom_line);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            mOnItemClickListener = onItemClickListener;
            mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while a layout is
                // pending, and that value is passed on as is.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }

            // Returning false reports the long press as not consumed.
            return false;
        }
    }

    /**
     * Sums getDoctorUnReadCount over all rows: topics with 2, 0 and 5 unread give 7, and an empty
     * list gives 0.
     */
    public int getUnReadItemCount() {
        int count = 0;

        for (int i = 0; i < lstEntity.size(); i++) {
            count += lstEntity.get(i).getDoctorUnReadCount();
        }

        return count;
    }

}

package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.alderen.mobile.android.base.lib.entity.VisitEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for a fixed list of visit categories. Each row's name, icon and dividers come from its
 * category number; only the preview text, time and badge come from the entity.
 */
public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.ViewHolder> {

    public static interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    public static interface OnItemLongClickListener {
        public void onLongClickListener(View view, int position);
    }

    private Context mContext;
    private List<VisitEntity> listData = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public VisitAdapter(Context context) {
        mContext = context;
        initData();
    }

    // Categories: 1 common problems, 8 duty remind, 15 urgent, 9 VIP, 3 normal, 13 new account
    private void initData() {
        // Insertion order is display order. Rows are matched by category everywhere, so reordering
        // these lines only moves rows. Each row starts with empty content, time 0 and no new
        // message.
        listData.add(new VisitEntity(2, 1, "", 0l, false, 0));
        // Category 8 keeps this preset text because setLastMessage never overwrites it.
        listData.add(new VisitEntity(2, 8, "[添加值班安排可供病患参考]", 0l, false, 0));
        listData.add(new VisitEntity(2, 15, "", 0l, false, 0));
        listData.add(new VisitEntity(2, 9, "", 0l, false, 0));
        listData.add(new VisitEntity(2, 3, "", 0l, false, 0));
        listData.add(new VisitEntity(2, 13, "", 0l, false, 0));
    }

    /**
     * Refreshes each row's preview text and time from one summary object, matched by category. A
     * missing key or the literal text "null" (any case) clears the row to empty content and time
     * 0. Category 8 and unlisted categories are left as they are. All rows are redrawn afterwards.
     */
    public void setLastMessage(JSONObject obj) {
        for (int i = 0; i < listData.size(); i++) {
            VisitEntity entity = listData.get(i);
            switch (entity.getCategory()) {
                case 1:
                    if (JSONUtil.getJSONValue(obj, "Faq") != null && !"null".equalsIgnoreCase(JSONUtil.getJSONValue(obj, "Faq"))) {
                        entity.setContent(JSONUtil.getJSONValue(obj, "Faq"));
                        entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "FaqCreateTime")));
                    } else {
                        entity.setContent("");
                        entity.setDateTime(0);
                    }
                    break;
                case 8:
                    break;
                case 15:
                    if (JSONUtil.getJSONValue(obj, "UrgentConsulting") != null && !"null".equalsIgnoreCase(JSONUtil.getJSONValue(obj, "UrgentConsulting"))) {
                        // Example: creator "A" and message "hi" give "A： hi". Categories 15 and 9
                        // put a space after the full-width colon; 3 and 13 do not.
                        entity.setContent(String.format("%s： %s", JSONUtil.getJSONValue(obj, "UrgentConsultingCreator"), JSONUtil.getJSONValue(obj, "UrgentConsulting")));
                        entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "UrgentConsultingCreateTime")));
                    } else {
                        entity.setContent("");
                        entity.setDateTime(0);
                    }
                    break;
                case 9:
                    if (JSONUtil.getJSONValue(obj, "VipConsulting") != null && !"null".equalsIgnoreCase(JSONUtil.getJSONValue(obj, "VipConsulting"))) {
                        entity.setContent(String.format("%s： %s", JSONUtil.getJSONValue(obj, "VipConsultingCreator"), JSONUtil.getJSONValue(obj, "VipConsulting")));
                        entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "VipConsultingCreateTime")));
                    } else {
                        entity.setContent("");
                        entity.setDateTime(0);
                    }
                    break;
                case 3:
                    if (JSONUtil.getJSONValue(obj, "FreeConsulting") != null && !"null".equalsIgnoreCase(JSONUtil.getJSONValue(obj, "FreeConsulting"))) {
                        entity.setContent(String.format("%s：%s", JSONUtil.getJSONValue(obj, "FreeConsultingCreator"), JSONUtil.getJSONValue(obj, "FreeConsulting")));
                        entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "FreeConsultingCreateTime")));
                    } else {
                        entity.setContent("");
                        entity.setDateTime(0);
                    }
                    break;
                case 13:
                    if (JSONUtil.getJSONValue(obj, "NewConsulting") != null && !"null".equalsIgnoreCase(JSONUtil.getJSONValue(obj, "NewConsulting"))) {
                        entity.setContent(String.format("%s：%s", JSONUtil.getJSONValue(obj, "NewConsultingCreator"), JSONUtil.getJSONValue(obj, "NewConsulting")));
                        entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "NewConsultingCreateTime")));
                    } else {
                        entity.setContent("");
                        entity.setDateTime(0);
                    }
                    break;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * The caller's list becomes the backing list itself, so later changes to it show only after
     * another notify. getItemCount treats a null list as empty.
     */
    public void update(List<VisitEntity> lstData) {
        listData = lstData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row stays partly bound.
        try {
            VisitEntity entity = listData.get(position);
            // Every case sets both dividers because holders are recycled. A category not listed
            // here keeps the previous row's name, icon and dividers.
            switch (entity.getCategory()) {
                case 1:
                    holder.tvName.setText(R.string.the_common_problems_in_reply);
                    holder.ivPortrait.setBackgroundResource(R.drawable.ic_the_common_problems);
                    holder.vBottomLine.setVisibility(View.VISIBLE);
                    holder.vSpace.setVisibility(View.GONE);
                    break;
                case 8:
                    holder.tvName.setText(R.string.on_duty);
                    holder.ivPortrait.setBackgroundResource(R.drawable.ic_this_duty_to_remind);
                    holder.vBottomLine.setVisibility(View.GONE);
                    holder.vSpace.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    holder.tvName.setText(R.string.urgent_visit);
                    holder.ivPortrait.setBackgroundResource(R.drawable.ic_urgent_visit);
                    holder.vBottomLine.setVisibility(View.VISIBLE);
                    holder.vSpace.setVisibility(View.GONE);
                    break;
                case 9:
                    holder.tvName.setText(R.string.vip_visit);
                    holder.ivPortrait.setBackgroundResource(R.drawable.ic_vip_visit);
                    holder.vBottomLine.setVisibility(View.VISIBLE);
                    holder.vSpace.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.tvName.setText(R.string.normal_consulting);
                    holder.ivPortrait.setBackgroundResource(R.drawable.ic_check_result);
                    holder.vBottomLine.setVisibility(View.VISIBLE);
                    holder.vSpace.setVisibility(View.GONE);
                    break;
                case 13:
                    holder.tvName.setText(R.string.new_account_consulting);
                    holder.ivPortrait.setBackgroundResource(R.drawable.ic_newmem);
                    holder.vBottomLine.setVisibility(View.GONE);
                    holder.vSpace.setVisibility(View.GONE);
                    break;
            }

            if (entity.hasNewMessage()) {
                holder.tvRedRemind.setVisibility(View.VISIBLE);
                // Counts above 99 show "99+". For example, 100 shows "99+" and 7 shows "7".
                holder.tvRedRemind.setText(String.valueOf(entity.getMessageNum() > 99 ? "99+" : String.valueOf(entity.getMessageNum())));
            } else {
                holder.tvRedRemind.setVisibility(View.GONE);
            }
            holder.tvContent.setText(entity.getContent());
            holder.tvDate.setText(Utils.dealVisitTime(entity.getDateTime(), mContext));
            // This runs after the switch so the last row never shows a bottom line, whatever its
            // category sets.
            if (position == listData.size() - 1) {
                holder.vBottomLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.visit_item_layout, parent, false);

        // Listeners are captured when a holder is created. A listener set later reaches only
        // holders created after that.
        ViewHolder viewHolder = new ViewHolder(mContext, itemView, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return listData != null ? listData.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public VisitEntity getItem(int position) {
        return listData.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView ivPortrait;
        public TextView tvName;
        public TextView tvContent;
        public TextView tvDate;
        public BadgeView tvRedRemind;
        public View vSpace;
        public View vBottomLine;

        private Context mContext;
        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        public ViewHolder(Context context, View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView);
            mContext = context;
            ivPortrait = (ImageView) itemView.findViewById(R.id.visit_item_layout_iv_portrait);
            tvName = (TextView) itemView.findViewById(R.id.visit_item_layout_tv_name);
            tvContent = (TextView) itemView.findViewById(R.id.visit_item_layout_tv_content);
            tvDate = (TextView) itemView.findViewById(R.id.visit_item_layout_tv_date);
            tvRedRemind = (BadgeView) itemView.findViewById(R.id.visit_item_layout_v_remind);
            tvRedRemind.setBackground(9, mContext.getResources().getColor(R.color.common_badge_background_color));
            vSpace = itemView.findViewById(R.id.visit_item_layout_v_space);
            vBottomLine = itemView.findViewById(R.id.visit_item_layout_v_bottom_line);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mOnItemClickListener = listener;
            mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending or after removal, and that value is passed on.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (null != mOnItemLongClickListener) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed, so a click can also fire when the
            // press is released.
            return false;
        }
    }
}

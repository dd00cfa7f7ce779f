/*
 * Shows a RecyclerView of point or coin changes, each row with a description, a signed amount in
 * 元, its date and a settlement status coloured by status code. Pages arrive through update, a
 * single new entry goes to the top through add, and clear empties the list without notifying.
 * onCreateViewHolder hands the click listeners to each ViewHolder, which reports taps by adapter
 * position, and onBindViewHolder formats the entity at that position.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.IntegralEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class IntegralDetailAdapter extends RecyclerView.Adapter<IntegralDetailAdapter.ViewHolder> {

    private Context mContext;

    private List<IntegralEntity> lstEntity = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    public static interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    public static interface OnItemLongClickListener {
        public void onLongClickListener(View view, int position);
    }

    public IntegralDetailAdapter(Context context) {
        mContext = context;
    }

    /**
     * When rows existed before, only the new tail is reported: 20 rows plus 10 gives 30, and rows
     * 20 to 29 are inserted. An empty list before, as right after clear, makes the sizes equal and
     * sends a full refresh.
     */
    public void update(List<IntegralEntity> lst) {
        lstEntity.addAll(lst);
        if (lst.size() < lstEntity.size()) {
            notifyItemRangeInserted(lstEntity.size() - lst.size(), lst.size());
        } else {
            notifyDataSetChanged();
        }
    }

    public void add(IntegralEntity entity) {
        // New entries go to index 0, so every existing row shifts down by one.
        lstEntity.add(0, entity);
        notifyItemInserted(0);
    }

    /**
     * Sends no notification; a following update sees equal sizes and refreshes everything, which
     * brings the view back in step.
     */
    public void clear() {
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

    public IntegralEntity getItem(int position) {
        return lstEntity.get(position);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.integral_detail_item_layout, parent, false);
        // Listeners are captured when the holder is created, so set them before the first layout.
        ViewHolder viewHolder = new ViewHolder(v, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IntegralEntity entity = lstEntity.get(position);

        // Exceptions are only printed; views after the failing step keep their previous values.
        try {
            // The target user name is used only when it is neither null nor the text "null" in any
            // case, giving "name-category"; otherwise only the category.
            if (entity.getTargetUserName() != null && !"null".equalsIgnoreCase(entity.getTargetUserName())) {
                holder.tvDescription.setText(String.format("%s-%s", entity.getTargetUserName(), entity.getIntegralCategory()));
            } else {
                holder.tvDescription.setText(String.format("%s", entity.getIntegralCategory()));
            }

            // Two decimals, with an explicit plus sign only above zero: 12.5 becomes "+12.50元", -3
            // becomes "-3.00元", and 0 takes the else branch as "0.00元".
            if(entity.getIntegralCount() > 0) {
                holder.tvChangedCoins.setText(String.format("+%s元", String.format("%.2f", entity.getIntegralCount())));
            } else {
                holder.tvChangedCoins.setText(String.format("%s元", String.format("%.2f", entity.getIntegralCount())));
            }
            holder.tvUpdateTime.setText(Utils.getDateFmtFromTime(entity.getCreateTime()));
            String settlementStatusName = null;
            // Statuses 0, 1, 4 and 8 show the status name alone, in the system content colour for
            // 1 and the title colour for the rest. Any other status appends the settled amount, as
            // name(已结算：8.00元), in the theme colour.
            if(entity.getSettlementStatus() == 0||entity.getSettlementStatus() == 1||entity.getSettlementStatus() == 4||entity.getSettlementStatus() == 8){
                settlementStatusName = entity.getSettlementStatusName();
                if(entity.getSettlementStatus() == 1){
                    holder.tvSettlementStatus.setTextColor(mContext.getResources().getColor(R.color.common_text_system_content_color));
                }else{
                    holder.tvSettlementStatus.setTextColor(mContext.getResources().getColor(R.color.common_text_title_color));
                }
            }else{
                settlementStatusName = String.format("%s(已结算：%s元)", entity.getSettlementStatusName(), String.format("%.2f", entity.getSettlementCoins()));
                holder.tvSettlementStatus.setTextColor(mContext.getResources().getColor(R.color.patient_primary_theme_color));
            }
            holder.tvSettlementStatus.setText(settlementStatusName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstEntity.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView tvDescription;

        public TextView tvChangedCoins;

        public TextView tvUpdateTime;

        public TextView tvSettlementStatus;

        private OnItemClickListener mOnItemClickListener;

        private OnItemLongClickListener mOnItemLongClickListener;


        public ViewHolder(View v, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(v);

            tvDescription = (TextView) v.findViewById(R.id.listing_integral_item_layout_tv_type);
            tvChangedCoins = (TextView) v.findViewById(R.id.listing_integral_item_layout_tv_changed_coins);
            tvUpdateTime = (TextView) v.findViewById(R.id.listing_integral_item_layout_tv_date);
            tvSettlementStatus = (TextView) v.findViewById(R.id.listing_integral_item_layout_tv_settlement_status);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            mOnItemClickListener = onItemClickListener;
            mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }

            return false;
        }
    }
}

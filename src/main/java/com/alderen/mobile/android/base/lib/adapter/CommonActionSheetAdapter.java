/*
 * Lists arbitrary objects as text rows in a bottom action sheet, showing each item's toString.
 * onCreateViewHolder passes the current click and long-click listeners to each new holder, so they
 * should be set before rows are first created. Each holder forwards taps with its current adapter
 * position, which the caller can turn back into the item through getItem.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

import java.util.ArrayList;
import java.util.List;

/********************************
 * 功能说明：页面底部弹出框
 *****************************************/
public class CommonActionSheetAdapter extends RecyclerView.Adapter<CommonActionSheetAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so the sheet has no rows until update supplies a list; that list is kept by
     * reference, not copied.
     */
    private List<Object> lstEntity = new ArrayList<Object>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public CommonActionSheetAdapter(Context context) {
        mContext = context;
    }

    /**
     * Swaps in the caller's list and redraws every row.
     */
    public void update(List<Object> lstEntity) {
        this.lstEntity = lstEntity;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public Object getItem(int position) {
        return lstEntity.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_action_sheet_dialog_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The lookup runs outside the try, so a bad position still throws; a null entry fails
        // inside toString and is only printed, leaving the row's previous text.
        Object entity = lstEntity.get(position);

        try {
            holder.tvValue.setText(entity.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstEntity.size();
    }

    /**
     * 定义的ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvValue;
        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        public ViewHolder(View rootView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(rootView);
            // The handlers are on the whole row view, so taps on its padding count as well.
            this.tvValue = (TextView) rootView.findViewById(R.id.common_action_sheet_dialog_item_layout_tv_value);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            this.mOnItemClickListener = onItemClickListener;
            this.mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION if the row is tapped while an
                // update is pending.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }
            // The long press is not consumed, so an ordinary click can also follow when the finger
            // lifts.
            return false;
        }
    }

    /**
     * 自定义点击事件的接口
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * 自定义长按接口
     */
    public interface OnItemLongClickListener {
        void onLongClickListener(View view, int position);
    }
}

/*
 * A RecyclerView adapter that shows setting entries, one title per row, with a divider under every
 * row except the last. The caller fills the list through update or add. onCreateViewHolder passes
 * the adapter's click and long-click listeners into each new ViewHolder, and the holder reports
 * taps back with the row's adapter position. Each holder keeps the listeners it received when it
 * was created, so set them before the list first lays out its rows.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.CommonSettingItemEntity;
import com.alderen.mobile.android.fzzs.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class CommonSettingAdapter extends RecyclerView.Adapter<CommonSettingAdapter.ViewHolder> {
    /**
     * Entries in display order. The list object is created once and never replaced; update and add
     * append to it, and clear empties it.
     */
    private List<CommonSettingItemEntity> lstEntity = new ArrayList<CommonSettingItemEntity>();
    private Context mContext;

    public CommonSettingAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends rather than replaces. Calling this twice with three entries each shows six rows, so
     * call clear first to swap in a new list; the full refresh then rebinds every row.
     */
    public void update(List<CommonSettingItemEntity> entityList) {
        lstEntity.addAll(entityList);
        notifyDataSetChanged();
    }

    /**
     * The add methods and clear change the list without notifying RecyclerView, so rows only
     * reflect the change after a later notify call such as update.
     */
    public void add(CommonSettingItemEntity entity) {
        lstEntity.add(entity);
    }

    /**
     * The position must lie between 0 and the current size inclusive, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void add(CommonSettingItemEntity entity, int position) {
        lstEntity.add(position, entity);
    }

    public void clear() {
        if (null != lstEntity) {
            lstEntity.clear();
        }
    }

    /**
     * Only holders created after this call get the new listener, because each holder copies it in
     * its constructor.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Looks up the row's views once and forwards clicks on the whole row to the listeners it was
     * built with.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView tvName;
        public View bottomLine;
        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        public ViewHolder(View rootView, OnItemClickListener listener,
                OnItemLongClickListener longListener) {
            super(rootView);

            tvName = (TextView) rootView
                    .findViewById(R.id.common_setting_list_item_layout_tv_title);
            bottomLine = rootView
                    .findViewById(R.id.common_setting_list_item_layout_v_bottom_line);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            mOnItemClickListener = listener;
            mOnItemLongClickListener = longListener;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so listeners should check the position before using it with getItem.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (null != mOnItemLongClickListener) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
                return true;
            }
            // Without a long-click listener the long press is left unconsumed, so releasing the
            // finger can still deliver a normal click.
            return false;
        }
    }

    public interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onLongClickListener(View view, int position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size - 1.
     */
    public CommonSettingItemEntity getItem(int position) {
        return lstEntity.get(position);
    }

    /**
     * Removes the entry and tells RecyclerView that only this one row went away, so it can animate
     * the removal instead of redrawing the whole list.
     */
    public void delete(int position) {
        if (position < lstEntity.size()) {
            lstEntity.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Replaces the entry in place when the position is in range and asks RecyclerView to rebind
     * only that row.
     */
    public void update(int position, CommonSettingItemEntity entity) {
        if (position >= 0 && position < lstEntity.size()) {
            lstEntity.set(position, entity);
        }
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.common_setting_list_item_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(v, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CommonSettingItemEntity entity = lstEntity.get(position);
        try {
            holder.tvName.setText(entity.getName());
            // With 5 entries only position 4 hides its divider. Every other row sets the divider
            // visible again, because a recycled holder may have been the last row before.
            if (position == (lstEntity.size() - 1)){
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstEntity.size();
    }


}

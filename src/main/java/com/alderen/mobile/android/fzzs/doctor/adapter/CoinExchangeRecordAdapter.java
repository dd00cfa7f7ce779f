/*
 * Shows coin exchange records in a RecyclerView. Each row gives the creation date, the total to
 * two decimals followed by 元, and a status label and text colour chosen from the record's status
 * code. Rows are added with update and removed with clear, and both notify the RecyclerView.
 * Clicks and long clicks on a row go to optional listeners, with the adapter position; each
 * ViewHolder keeps the listeners that were set when it was created.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.CoinExchangeEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CoinExchangeRecordAdapter extends RecyclerView.Adapter<CoinExchangeRecordAdapter.ViewHolder>
{
    private Context mContext;
    private List<CoinExchangeEntity> lstEntity = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private Calendar cld = Calendar.getInstance();

    public CoinExchangeRecordAdapter(Context context)
    {
        mContext = context;
    }

    public void update(List<CoinExchangeEntity> lstEntity)
    {
        this.lstEntity.addAll(lstEntity);

        // Example: 10 rows held and 5 added gives a total of 15, so 5 insertions are reported from
        // position 10. A load into an empty list makes both sizes equal and takes the full
        // refresh.
        if(lstEntity.size() < this.lstEntity.size())
        {
            notifyItemRangeInserted(this.lstEntity.size()-lstEntity.size(), lstEntity.size());
        }
        else
        {
            notifyDataSetChanged();
        }
    }

    public void clear()
    {
        if (lstEntity != null && lstEntity.size() > 0)
        {
            // The removed range is read from the list before it is emptied; reading it after
            // clear() would give a count of zero.
            notifyItemRangeRemoved(0, lstEntity.size());
        }

        if (lstEntity != null)
        {
            lstEntity.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener)
    {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public CoinExchangeEntity getItem(int position)
    {
        return lstEntity.get(position);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coin_exchange_record_item_layout, parent, false);

        // The listeners are copied into the holder here, so setters called later only reach
        // holders created afterwards.
        ViewHolder viewHolder = new ViewHolder(itemView, mOnItemClickListener, mOnItemLongClickListener);

        return viewHolder;
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        CoinExchangeEntity entity = lstEntity.get(position);

        try
        {
            cld.setTime(entity.getCreateTime());

            // getCreateTime() must be non-null; a null throws, and the exception is caught below
            // and only printed.
            holder.tvDate.setText(Utils.getDateFmtFromTime(entity.getCreateTime().getTime()));
            // The total gets two decimals in the default locale, so 12.5 is shown as "12.50元".
            holder.tvCount.setText(String.format("%s元",String.format("%.2f",entity.getTotal())));

            String status;
            // Codes "10" and "20" give the same processing label and differ only in colour; "30"
            // gives the success label; any other value, including null, gives the failure label.
            if ( "10".equals( entity.getStatus() ) )
            {
                status = "处理中";
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
            }
            else if ( "20".equals( entity.getStatus() ) )
            {
                status = "处理中";
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.common_blue_font_color));
            }
            else if ( "30".equals( entity.getStatus() ) )
            {
                status = "处理成功";
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
            }
            else
            {
                status = "提现失败";
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
            }
            holder.tvStatus.setText(status);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        return lstEntity.size();
    }


    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public TextView tvCategoty;
        public TextView tvDate;
        public TextView tvCount;
        public TextView tvStatus;

        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        public ViewHolder(View rootView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener)
        {
            super(rootView);
            this.tvCategoty = (TextView)rootView.findViewById(R.id.coin_exchange_record_item_layout_tv_type);
            this.tvDate = (TextView) rootView.findViewById(R.id.coin_exchange_record_item_layout_tv_date);
            this.tvCount = (TextView) rootView.findViewById(R.id.coin_exchange_record_item_layout_tv_count);
            this.tvStatus = (TextView) rootView.findViewById(R.id.coin_exchange_record_item_layout_tv_status);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            mOnItemClickListener = onItemClickListener;
            mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v)
        {
            // A click is forwarded only if a listener was set before this holder was created; the
            // position can be RecyclerView.NO_POSITION (-1) during a pending layout update.
            if (mOnItemClickListener != null)
            {
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            if (mOnItemLongClickListener != null)
            {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    public interface OnItemClickListener
    {
        void onClick(View view, int position);
    }

    public interface OnItemLongClickListener
    {
        void onLongClickListener(View view, int position);
    }
}

/*
 * Shows a questionnaire list in a RecyclerView that is filled in batches. update appends a batch
 * and announces it, and clear announces that all rows are removed and empties the list. Each row
 * shows the title, a sent or not-sent status in its own colour, and a divider that is hidden on
 * the last row. Click listeners are passed into each view holder when it is created, so they must
 * be set before the first rows are laid out to reach every row.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.fzzs.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireAdapter extends RecyclerView.Adapter<QuestionnaireAdapter.ViewHolder> {

	private List<QuestionnaireEntity> lstEntity = new ArrayList<QuestionnaireEntity>();

	private Context mContext;
	
	public QuestionnaireAdapter(Context context) {
		mContext = context;
	}
	
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	/**
	 * Appends the batch. If rows existed before, only the new range is announced: 10 rows plus a
	 * batch of 5 gives 15 and notifyItemRangeInserted(10, 5). If the list was empty before, the
	 * whole list is refreshed.
	 */
	public void update(List<QuestionnaireEntity> lstEntity) {
		this.lstEntity.addAll(lstEntity);
		
		if (lstEntity.size() < this.lstEntity.size()) {
			notifyItemRangeInserted(this.lstEntity.size() - lstEntity.size(), lstEntity.size());
			
		} else {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removal is announced only when there are rows. Calling it on an empty list does nothing.
	 */
	public void clear() {
		if (lstEntity != null && lstEntity.size() > 0) {
			notifyItemRangeRemoved(0, lstEntity.size());
		}
		
		if (lstEntity != null) {
			lstEntity.clear();
		}
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}

	public QuestionnaireEntity getItem(int position) {
		return lstEntity.get(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
									.inflate(
											R.layout.questionnaire_item_layout,
											parent, false);
		// The holder keeps the listeners current at this moment. Holders created earlier keep
		// whatever listeners they were given.
		ViewHolder viewHolder = new ViewHolder(mContext, itemView, mOnItemClickListener,
				mOnItemLongClickListener);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		QuestionnaireEntity questionnaireEntity = lstEntity.get(position);

		try {
			holder.tvTitle.setText(questionnaireEntity.getTitle());

			// A status below 1 reads as not sent and uses the highlight colour. A status of 1 or
			// more reads as sent, in grey.
			if (questionnaireEntity.getStatus() < 1) {
				holder.tvContent.setText(mContext.getResources().getString(R.string.not_sended));
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.integral_number_color));
				
			} else {
				holder.tvContent.setText(mContext.getResources().getString(R.string.has_sended));
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.common_grey_text_color));
			}

			// The divider is dropped only under the last row, so the list does not end with a
			// line.
			if (position == lstEntity.size() - 1) {
				holder.vLine.setVisibility(View.GONE);

			} else {
				holder.vLine.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return lstEntity.size();
	}

	/**
	 * Routes row clicks and long clicks to the adapter's listeners, passing the row's current
	 * adapter position.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		private Context mContext;
		public TextView tvTitle;
		public TextView tvContent;
		public View vLine;
        private OnItemClickListener mOnItemClickListener; 
        private OnItemLongClickListener mOnItemLongClickListener;
		
		public ViewHolder(Context context, View rootView, OnItemClickListener onItemClickListener,
				OnItemLongClickListener onItemLongClickListener) {
			super(rootView);
			mContext = context;
			tvTitle = (TextView) rootView.findViewById(R.id.questionnaire_item_layout_tv_title);
			tvContent = (TextView) rootView.findViewById(R.id.questionnaire_item_layout_tv_content);
			vLine = rootView.findViewById(R.id.questionnaire_item_layout_v_line);
			
			rootView.setOnClickListener(this);
			rootView.setOnLongClickListener(this);
			
			this.mOnItemClickListener = onItemClickListener;
			this.mOnItemLongClickListener = onItemLongClickListener;
		}
		
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder that is
				// being removed, so listeners can receive -1.
				mOnItemClickListener.onClick(v, getAdapterPosition());
			}
		}
		
		@Override
		public boolean onLongClick(View v) {
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
			}
			
			// Reporting the long press as not consumed means the view may still deliver a normal
			// click when released.
			return false;
		}
	}
	
	/**
	 * Receives the clicked row view and its adapter position.
	 */
	public interface OnItemClickListener {
		void onClick(View view, int position);
	}
	
	/**
	 * Receives the long-pressed row view and its adapter position. Its return cannot change
	 * whether the press is consumed.
	 */
	public interface OnItemLongClickListener {
		void onLongClickListener(View view, int position);
	}
}

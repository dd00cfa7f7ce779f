/*
 * Offers a multi-select list of reminder recipient groups: VIP patients, general patients,
 * new-account patients and label groups, each shown with its count. A selection is recorded twice,
 * in the entity's selected flag and in selectMap, keyed by list position. The constructor
 * pre-selects entries that match a previous selection. Row clicks then toggle the flag, the radio
 * button and the map together. getSelectMap hands the caller the live map.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.RemindSomeOneEntity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.view.RadioButtonPlus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublishRemindSelectAdapter extends BaseAdapter {

	private List<RemindSomeOneEntity> listData = null;
	
	private Context mContext;
	
	/**
	 * Maps list position to selected entity. LinkedHashMap keeps first-selection order, and
	 * putting the same position again only replaces the value.
	 */
	private Map<Integer, RemindSomeOneEntity> selectMap = new LinkedHashMap<Integer, RemindSomeOneEntity>();
	
	public PublishRemindSelectAdapter(Context context, List<RemindSomeOneEntity> list, List<RemindSomeOneEntity> selectlist) {
		mContext = context;
		listData = list;

		// Compares every previously selected entity with every list entry. If the selected entity
		// is a VIP or general patient group, a list entry with the same category matches.
		// Otherwise, list entries are matched by an equal non-null label id. A null or empty
		// selection list leaves everything unselected.
		if (selectlist != null && selectlist.size() > 0) {
			for (RemindSomeOneEntity entity : selectlist) {
				for (int position = 0; position < listData.size(); position++) {
					RemindSomeOneEntity listEntity = listData.get(position);
					
					if ((entity.getCategory() == RemindSomeOneEntity.VIP_PATIENT_CATEGORY
							|| entity.getCategory() == RemindSomeOneEntity.GENERAL_PATIENT_CATEGORY)
							&& entity.getCategory() == listEntity.getCategory()) {
						listEntity.setSelected(true);
						listData.set(position, listEntity);
						selectMap.put(position, listEntity);
					
					} else if (entity.getLabelId() != null && entity.getLabelId().equals(listEntity.getLabelId())) {
						listEntity.setSelected(true);
						listData.set(position, listEntity);
						selectMap.put(position, listEntity);
					}
				}
			}
		}
	}
	
	public void get() {
		
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final RemindSomeOneEntity entity = listData.get(position);
		
		ViewHolder viewHolder = null;
		
		if (view == null) {
			viewHolder = new ViewHolder();
			
			view = LayoutInflater.from(mContext).inflate(R.layout.publish_remind_select_item_layout, null);
			
			viewHolder.ivImage = (ImageView) view.findViewById(R.id.publish_remind_select_item_layout_iv_image);
			
			viewHolder.tvName = (TextView) view.findViewById(R.id.publish_remind_select_item_layout_tv_name);
			
			viewHolder.vLine = view.findViewById(R.id.publish_remind_select_item_layout_v_line);
			
			viewHolder.tvLabelTitle = (TextView) view.findViewById(R.id.publish_remind_select_item_layout_tv_label);
			
			viewHolder.rbSelect = (RadioButtonPlus) view.findViewById(R.id.publish_remind_select_item_layout_cb_select);
			
			viewHolder.rlPanel = (RelativeLayout) view.findViewById(R.id.publish_remind_select_item_layout_rl_item);
			
			view.setTag(viewHolder);
			
		} else {
			// A recycled row is reset: unchecked, with its icon hidden. Only the three patient
			// categories show the icon again, so a label row does not keep a patient icon.
			viewHolder = (ViewHolder)view.getTag();
			viewHolder.rbSelect.setChecked(false);
			viewHolder.ivImage.setVisibility(View.GONE);
		}
		
		if (entity.getCategory() == RemindSomeOneEntity.VIP_PATIENT_CATEGORY) {
			viewHolder.ivImage.setVisibility(View.VISIBLE);
			viewHolder.ivImage.setBackgroundResource(R.color.vip_patient_icon_bg_color);
			viewHolder.ivImage.setImageResource(R.drawable.ic_vip_patient);
			viewHolder.tvName.setText(R.string.vip_patient);
			
		} else if (entity.getCategory() == RemindSomeOneEntity.GENERAL_PATIENT_CATEGORY) {
			viewHolder.ivImage.setVisibility(View.VISIBLE);
			viewHolder.ivImage.setBackgroundResource(R.color.general_patient_icon_bg_color);
			viewHolder.ivImage.setImageResource(R.drawable.ic_general_patient);
			viewHolder.tvName.setText(R.string.general_patient);
			
		} else if (entity.getCategory() == RemindSomeOneEntity.NEW_ACCOUNT_PATIENT_CATEGORY) {
			viewHolder.ivImage.setVisibility(View.VISIBLE);
			viewHolder.ivImage.setBackgroundResource(R.color.general_patient_icon_bg_color);
			viewHolder.ivImage.setImageResource(R.drawable.ic_newmem);
			viewHolder.tvName.setText(R.string.new_account_patient);
			
		} else {
			// Label groups show their own label text and no icon.
			viewHolder.tvName.setText(entity.getLabel());
		}
		
		// Appends the count after the name, e.g. a label "Group A" with total 12 reads "Group A
		// (12)".
		viewHolder.tvName.append(String.format(" (%s)", entity.getTotal()));
		
		// Section breaks depend only on position. Row 0 gets the divider with an empty heading,
		// row 3 gets the divider with the "label" heading, and every other row hides both.
		if (position == 0) {
			viewHolder.tvLabelTitle.setVisibility(View.VISIBLE);
			viewHolder.vLine.setVisibility(View.VISIBLE);
			
			viewHolder.tvLabelTitle.setText("");
			
		} else if (position == 3) {
			viewHolder.tvLabelTitle.setVisibility(View.VISIBLE);
			viewHolder.vLine.setVisibility(View.VISIBLE);
			
			viewHolder.tvLabelTitle.setText(mContext.getResources().getString(R.string.label));
			
		} else {
			viewHolder.tvLabelTitle.setVisibility(View.GONE);
			viewHolder.vLine.setVisibility(View.GONE);
		}
		
		viewHolder.rbSelect.setChecked(entity.isSelected());
		
		// The row's radio button is stored on the panel so the click handler can reach it from the
		// clicked view. A new listener is set on each bind and captures the entity and position of
		// that bind.
		viewHolder.rlPanel.setTag(viewHolder.rbSelect);
		viewHolder.rlPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Toggles from the entity's flag, not the button's state. For example, a selected
				// entry becomes unselected, its button is unchecked and its position leaves the
				// map.
				boolean isChecked = !entity.isSelected();
				RadioButtonPlus viewChecked = (RadioButtonPlus)view.getTag();
				viewChecked.setChecked(isChecked);
				
				entity.setSelected(isChecked);
				listData.set(position, entity);
				
				if (isChecked) {
					selectMap.put(position, entity);
					
				} else {
					if (selectMap.containsKey(position)) {
						selectMap.remove(position);
					}
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Returns the map itself, so changes made by the caller affect this adapter's selection
	 * record.
	 */
	public Map<Integer, RemindSomeOneEntity> getSelectMap() {
		return selectMap;
	}

	public static class ViewHolder {
		
		public ImageView ivImage;
		
		public TextView tvName;
		
		public TextView tvLabelTitle;
		
		public RadioButtonPlus rbSelect;
		
		public View vLine;
		
		public RelativeLayout rlPanel;
	}
}

/*
 * Backs a fixed personal-menu list of five entries, built once in the constructor in display
 * order. Each entry carries a title string, an image resource and a category constant. getView
 * uses the category to choose each row's decorations: a bottom divider, a spacer, or a red
 * reminder drawable on the income row. The two setters store a flag and redraw the list only when
 * the value actually changes.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.view.CusTextView;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends BaseAdapter {

	/**
	 * Category values only tag entries for the switch in getView. They do not give display order:
	 * the consulting price entry (4) is added before the collection entry (3).
	 */
	private final int OWN_INTEGRAL_CATEGORY = 1;
	
	private final int QUESTIONNAIRE_SURVEY_CATEGORY = 2;
	
	private final int OWN_COLLECTION_CATEGORY = 3;
	
	private final int CONSULTING_PRICE_CATEGORY = 4;
	
	private final int SETTING_CATEGORY = 5;
	
	private List<PersonItemEntity> list = new ArrayList<PersonAdapter.PersonItemEntity>();
	
	private LayoutInflater inflater;
	
	private Context mContext;

	/**
	 * Read in getView: when true, the income row gets the red reminder drawable on its right.
	 */
	private boolean hasNewMessage = false;
	
	private boolean canDailySignIn = true;

	/**
	 * Skips notifyDataSetChanged when the flag is unchanged, so repeated calls with the same value
	 * cost no redraw.
	 */
	public void setHasNewMessage(boolean hasNewMessage) {
		if (this.hasNewMessage != hasNewMessage) {
			this.hasNewMessage = hasNewMessage;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Same rule as setHasNewMessage: the list is redrawn only on a real change.
	 */
	public void setCanDailySignIn(boolean canDailySignIn) {
		if (this.canDailySignIn != canDailySignIn) {
			this.canDailySignIn = canDailySignIn;
			notifyDataSetChanged();
		}
	}
	
	public PersonAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		
		// Add order is display order. The second and third ids are always the same image here, and
		// getView only uses the second one, as the image background.
		list.add(new PersonItemEntity(R.string.own_income, 
										R.drawable.ic_procee, 
										R.drawable.ic_procee, 
										OWN_INTEGRAL_CATEGORY));
		
		list.add(new PersonItemEntity(R.string.questionnaire_survey, 
									   	R.drawable.ic_quenai, 
									   	R.drawable.ic_quenai, 
									   	QUESTIONNAIRE_SURVEY_CATEGORY));
		
		list.add(new PersonItemEntity(R.string.consulting_price, 
									   R.drawable.ic_pirset, 
									   R.drawable.ic_pirset, 
									   CONSULTING_PRICE_CATEGORY));
		
		list.add(new PersonItemEntity(R.string.own_collection, 
									   R.drawable.ic_collec, 
									   R.drawable.ic_collec, 
									   OWN_COLLECTION_CATEGORY));
		
		list.add(new PersonItemEntity(R.string.own_setting,  
										R.drawable.ic_settin, 
										R.drawable.ic_settin,
										SETTING_CATEGORY));
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row gets its spacer and divider visibility from the layout. A recycled row has
		// both hidden below, so the switch alone decides which one shows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.person_item_layout, null);
			viewHolder = new ViewHolder();
			
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.person_item_layout_iv_image);
			
			viewHolder.tvTitle = (CusTextView) convertView.findViewById(R.id.person_item_layout_tv_text);
			
			viewHolder.vBottomLine = convertView.findViewById(R.id.person_item_layout_v_bottom_line);
			
			viewHolder.vSpace = convertView.findViewById(R.id.person_item_layout_v_space);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
			viewHolder.vSpace.setVisibility(View.GONE);
			viewHolder.vBottomLine.setVisibility(View.GONE);
		}
		
		// Clears any drawables left on the title, so a recycled former income row does not keep
		// the reminder dot.
		viewHolder.tvTitle.setCompoundDrawables(null, null, null, null);
		
		PersonItemEntity personItemEntity = list.get(position);
		viewHolder.tvTitle.setText(personItemEntity.getTitleResId());
		viewHolder.ivImage.setBackgroundResource(personItemEntity.getImageBgResId());
		
		// Income, questionnaire and consulting price rows get a bottom divider. Collection gets
		// nothing, and settings gets the spacer instead. Adding a new category needs its own case
		// here, or it shows neither.
		switch (personItemEntity.getCategory()) {
		
		case OWN_INTEGRAL_CATEGORY:
			// The reminder drawable is set here only. The clear above removes it again whenever
			// the flag is false.
			if (hasNewMessage) {
				viewHolder.tvTitle.setRightDrawable(mContext.getResources().getDrawable(R.drawable.visit_doctor_red_remind_shape));
			}
			
			viewHolder.vBottomLine.setVisibility(View.VISIBLE);
			break;
			
		case QUESTIONNAIRE_SURVEY_CATEGORY:
			viewHolder.vBottomLine.setVisibility(View.VISIBLE);
			break;
			
		case OWN_COLLECTION_CATEGORY:
			
			break;
			
		case CONSULTING_PRICE_CATEGORY:
			viewHolder.vBottomLine.setVisibility(View.VISIBLE);
			break;
			
		case SETTING_CATEGORY:
			viewHolder.vSpace.setVisibility(View.VISIBLE);
			break;
			
		}
		
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row. It is stored as the row's tag so lookups run only
	 * when a row is first inflated.
	 */
	public class ViewHolder {
		public ImageView ivImage;
		
		public CusTextView tvTitle;
		
		public View vBottomLine;
		
		public View vSpace;
		
		
	}
	
	/**
	 * Immutable in practice: entries are built once in the constructor, and the setters are never
	 * called in this class.
	 */
	private class PersonItemEntity {
		
		private int titleResId;
		
		private int imageBgResId;
		
		private int imageResId;
		
		private int category;
		
		public PersonItemEntity() {
			
		}
		
		public PersonItemEntity(int titleResId, int imageBgResId, int imageResId, int category) {
			this.titleResId = titleResId;
			this.imageBgResId = imageBgResId;
			this.imageResId = imageResId;
			this.category = category;
		}

		public int getTitleResId() {
			return titleResId;
		}

		public void setTitleResId(int titleResId) {
			this.titleResId = titleResId;
		}

		public int getImageBgResId() {
			return imageBgResId;
		}

		public void setImageBgResId(int imageBgResId) {
			this.imageBgResId = imageBgResId;
		}

		public int getImageResId() {
			return imageResId;
		}

		public void setImageResId(int imageResId) {
			this.imageResId = imageResId;
		}

		public int getCategory() {
			return category;
		}

		public void setCategory(int category) {
			this.category = category;
		}
	}
}

/*
 * Shows a day's doctor events as rows whose morning, afternoon and all-day buttons pick one
 * duration, and keeps an editable list beside a saved copy so edits can be stored or rolled back.
 * The constructor copies the input into both lists and clears the static "last checked" fields.
 * getView records the last bound checked button for each duration, wires click listeners that
 * change lstData and report back through isChanged, and offers deletion on long press. saveData
 * writes the edited list and refreshes the saved copy, and recovery rebuilds the edited list from
 * that copy.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.listener.AddEventCheckChangeListener;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.view.RadioButtonPlus;

import java.util.ArrayList;
import java.util.List;

public class AddEventAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<DoctorEventEntity> lstData = new ArrayList<DoctorEventEntity>();
	private List<DoctorEventEntity> lstOriginal = new ArrayList<DoctorEventEntity>();
	private AddEventCheckChangeListener addEventCheckChangeListener;
	private OnEventItemDeleteListener onEventItemDeleteListener;
	/**
	 * These are shared by all instances: the morning button of the last row bound by getView with
	 * duration 1, with matching fields for 2 and 3. Each constructor sets them back to null and
	 * -1, so they only reflect the newest adapter.
	 */
	public static RadioButtonPlus cbAmLast = null;
	public static RadioButtonPlus cbPmLast = null;
	public static RadioButtonPlus cbAllDayLast = null;
	public static int amLastPosition = -1;
	public static int pmLastPosition = -1;
	public static int AllDayLastPosition = -1;
	public boolean isEditModel = false;
	/**
	 * Holds the value most recently passed to any row's OnCheckChangedListener, so it reflects the
	 * latest click rather than whether any row differs from lstOriginal.
	 */
	private Boolean isChanged = false;
	private GenericReadDao readDao;
	private long date;

	public boolean isChanged() {
		return isChanged;
	}

	public OnEventItemDeleteListener getOnEventItemDeleteListener() {
		return onEventItemDeleteListener;
	}

	public void setOnEventItemDeleteListener(OnEventItemDeleteListener onEventItemDeleteListener) {
		this.onEventItemDeleteListener = onEventItemDeleteListener;
	}

	/**
	 * Each entity is copied twice, so edits to lstData never reach lstOriginal or the caller's
	 * list. Edit mode starts on when there is no input or when every event has duration 0; for
	 * example, two events with durations 0 and 2 leave it off.
	 */
	public AddEventAdapter(Context context, List<DoctorEventEntity> inputData, long date) {
		cbAmLast = null;
		cbPmLast = null;
		cbAllDayLast = null;
		amLastPosition = -1;
		pmLastPosition = -1;
		AllDayLastPosition = -1;
		this.date = date;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		readDao = FZZSApplication.getInstance().getGenericReadDao();
		if (inputData == null || inputData.size() == 0) {
			isEditModel = true;
		} else {
			boolean hasChecked = false;
			for(DoctorEventEntity event : inputData) {
				if (!hasChecked && event.getEventDuration()!=0)
					hasChecked = true;
				lstData.add(new DoctorEventEntity(event));
				lstOriginal.add(new DoctorEventEntity(event));
			}
			if (!hasChecked)
				isEditModel = true;
		}
	}

	/**
	 * Out-of-range positions are ignored. Otherwise the entity is only handed to the delete
	 * listener, and lstData is not changed here.
	 */
	public void removeItem(int position){
		if(lstData == null || position<0 || position > lstData.size()-1){
			return ;
		}
		DoctorEventEntity doctorEventEntity = lstData.get(position);
		if (onEventItemDeleteListener != null) {
			onEventItemDeleteListener.delete(doctorEventEntity);
		}
	}

	/**
	 * 从list列表中移除指定的数据
	 * @param doctorEventEntity
     */
	public void removeEventTypeItem(DoctorEventEntity doctorEventEntity){
		// Matching is by event type, and only the first match in each list is removed;
		// notifyDataSetChanged is not called here.
		for (int i=0; i <lstData.size(); i++) {
			DoctorEventEntity entity = lstData.get(i);
			if(entity.getEventType() == doctorEventEntity.getEventType()){
				lstData.remove(i);
				break;
			}
		}
		for (int i=0; i <lstOriginal.size(); i++) {
			DoctorEventEntity entity = lstOriginal.get(i);
			if(entity.getEventType() == doctorEventEntity.getEventType()){
				lstOriginal.remove(i);
				break;
			}
		}
	}

	/**
	 * 向list中添加数据
	 * @param doctorEventEntity
     */
	public void addItem(DoctorEventEntity doctorEventEntity){
		// The new entity goes only into lstData, so a later recovery drops it unless saveData ran
		// first.
		if (doctorEventEntity != null) {
			lstData.add(doctorEventEntity);
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取当前页面的事件列表
	 * @return
     */
	public List<DoctorEventEntity> getList() {
		return lstData;
	}

	public List<DoctorEventEntity> getOriginalList() {
		return lstOriginal;
	}

	@Override
	public int getCount() {
		return lstData.size();
	}

	public void setEditModel(boolean isEditModel) {
		this.isEditModel = isEditModel;
		notifyDataSetChanged();
	}

	public boolean isEditModel() {
		return isEditModel;
	}

	/**
	 * Each restored entity is a fresh copy, so edits made after recovery still leave lstOriginal
	 * intact; notifyDataSetChanged is not called here.
	 */
	public void recovery() {
		lstData.clear();
		for (DoctorEventEntity entity : lstOriginal) {
			lstData.add(new DoctorEventEntity(entity));
		}
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		} else {
			return lstData.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void saveData(GenericDao dao) {
		// The saved copy is taken after the insert, so a restored entity keeps its new dbID and
		// is updated, not inserted again.
		lstOriginal.clear();
		for (int i = 0; i < lstData.size(); i++) {
			DoctorEventEntity entity = lstData.get(i);
			// A dbID below zero marks an entity not yet stored. After the insert, its id is read
			// back as the table's last auto-increment value.
			if (entity.getDbID() < 0) {
				dao.insert(entity);
				entity.setDbID(readDao.getAutoIncreaselastInsertId(DoctorEventEntity.class));
			} else {
				dao.update(entity);
			}
			lstOriginal.add(new DoctorEventEntity(entity));
		}
	}

	public void setWatchId(int watchID) {
		for (int i = 0; i < lstData.size(); i++) {
			lstData.get(i).setWatchId(watchID);
		}
		// The id is set on the saved copies as well, so recovery keeps it.
		for (int i = 0; i < lstOriginal.size(); i++) {
			lstOriginal.get(i).setWatchId(watchID);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_event_list_item_layout, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.add_event_list_item_layout_tv_title);
			holder.cbAm = (RadioButtonPlus) convertView.findViewById(R.id.add_event_list_item_layout_cb_am);
			holder.cbPm = (RadioButtonPlus) convertView.findViewById(R.id.add_event_list_item_layout_cb_pm);
			holder.cbAllDay = (RadioButtonPlus) convertView.findViewById(R.id.add_event_list_item_layout_cb_all_day);
			holder.rlAm = convertView.findViewById(R.id.add_event_list_item_layout_rl_am);
			holder.rlPm = convertView.findViewById(R.id.add_event_list_item_layout_rl_pm);
			holder.rlAllDay = convertView.findViewById(R.id.add_event_list_item_layout_rl_all_day);
			holder.vColor = convertView.findViewById(R.id.add_event_list_item_layout_v_color);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row may have been disabled in read-only mode, so its choice areas are
			// enabled again before binding.
			holder.rlAm.setEnabled(true);
			holder.rlPm.setEnabled(true);
			holder.rlAllDay.setEnabled(true);
		}
		final DoctorEventEntity item = lstData.get(position);

		int eventDuration = item.getEventDuration();

		// Duration 1 is morning, 2 is afternoon and 3 is all day. For a row at position 4 with
		// duration 2, cbPmLast becomes its afternoon button and pmLastPosition becomes 4; rows
		// bound later overwrite these, so they follow bind order, not list order.
		if(eventDuration == 1){
			cbAmLast = holder.cbAm;
			amLastPosition = position;
		}

		if(eventDuration == 2){
			cbPmLast = holder.cbPm;
			pmLastPosition = position;
		}

		if(eventDuration == 3){
			cbAllDayLast = holder.cbAllDay;
			AllDayLastPosition = position;
		}
		/**
		 * 上午点击事件
		 */
		holder.rlAm.setOnClickListener(new AddEventCheckChangeListener(position,holder.cbAm, holder.cbPm, holder.cbAllDay,lstData, new OnCheckChangedListener() {
			@Override
			public void onCheck(boolean isChecked) {
				isChanged = isChecked;
			}
		}));
		/**
		 * 下午点击事件
		 */
		holder.rlPm.setOnClickListener(new AddEventCheckChangeListener(position,holder.cbAm, holder.cbPm, holder.cbAllDay,lstData, new OnCheckChangedListener() {
			@Override
			public void onCheck(boolean isChecked) {
				isChanged = isChecked;
			}
		}));
		/**
		 * 全天点击事件
		 */
		holder.rlAllDay.setOnClickListener(new AddEventCheckChangeListener(position,holder.cbAm, holder.cbPm, holder.cbAllDay,lstData, new OnCheckChangedListener() {
			@Override
			public void onCheck(boolean isChecked) {
				isChanged = isChecked;
			}
		}));

		// One button is checked for durations 1 to 3 and none for any other value, which also
		// clears state left on a reused row.
		holder.cbAm.setChecked(eventDuration == 1);
		holder.cbPm.setChecked(eventDuration == 2);
		holder.cbAllDay.setChecked(eventDuration == 3);

		if (!isEditModel) {
			holder.rlAm.setEnabled(false);
			holder.rlPm.setEnabled(false);
			holder.rlAllDay.setEnabled(false);
		}

		String title = item.getEventTitle();
		holder.tvTitle.setText(title);

		// Types 104, 105 and 106 pick the outpatient, operation and guard-room colors. Any other
		// type is matched by title, with the guard-room color as the last fallback.
		int type = item.getEventType();
		switch (type) {
			case 104:
				holder.vColor.setBackgroundColor(mContext.getResources().getColor(R.color.outpatient_event_color));
				break;
			case 105:
				holder.vColor.setBackgroundColor(mContext.getResources().getColor(R.color.operation_event_color));
				break;
			case 106:
				holder.vColor.setBackgroundColor(mContext.getResources().getColor(R.color.guard_room_event_color));
				break;
			default:
				if ("门诊".equalsIgnoreCase(item.getEventTitle())) {
					holder.vColor.setBackgroundColor(mContext.getResources().getColor(R.color.outpatient_event_color));
				} else if ("手术".equalsIgnoreCase(item.getEventTitle())) {
					holder.vColor.setBackgroundColor(mContext.getResources().getColor(R.color.operation_event_color));
				} else {
					holder.vColor.setBackgroundColor(mContext.getResources().getColor(R.color.guard_room_event_color));
				}
				break;
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The row position is passed as the dialog's payload and comes back to
				// commonDialogListener when the user confirms.
				Utils.showNoTitleHintDialog(mContext,position, mContext.getString(R.string.are_you_sure_to_delete), commonDialogListener);
				return true;
			}
		});

		return convertView;
	}

	private CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener commonDialogListener = new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {
		@Override
		public void onClick(Object obj) {
			// The payload is the Integer position given by the long-click handler, and removeItem
			// applies its own bounds check to it.
			int position = (Integer)obj;
			removeItem(position);
		}
	};

	class ViewHolder {
		public TextView tvTitle;
		public RadioButtonPlus cbAm;
		public RadioButtonPlus cbPm;
		public RadioButtonPlus cbAllDay;
		public View rlAm;
		public View rlPm;
		public View rlAllDay;
		public View vColor;
	}

	public interface OnCheckChangedListener {
		void onCheck(boolean checked);
	}

	/**
	 * 删除事件时回调
     */
	public interface OnEventItemDeleteListener {
		void delete(DoctorEventEntity doctorEventEntity);
	}

}

/*
 * Handles clicks on the morning, afternoon and all-day options of one row in an event list,
 * storing the choice as the row entity's event duration (1 morning, 2 afternoon, 3 all day, 0
 * none). Rows share static fields on AddEventAdapter that remember the last button checked for
 * each duration and its row position. Before checking an option, the handler unchecks and zeroes
 * the remembered row for that duration, and for all-day or the conflicting halves, so one row
 * holds each half-day and all-day excludes both. Clicking the option already chosen clears it to
 * 0. Every click ends by notifying the adapter's listener.
 */
package com.alderen.mobile.android.fzzs.doctor.listener;

import android.view.View;

import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.AddEventAdapter;
import com.alderen.mobile.android.lib.view.RadioButtonPlus;

import java.util.List;

/**
 * ============================================================
 * <p>
 * 内容摘要：   添加事件的选择时间后按钮点击改变事件
 * <p>
 * ============================================================
 **/
public class AddEventCheckChangeListener implements View.OnClickListener {
	/**
	 * Index into lstData of the row these buttons belong to; it is also written into
	 * AddEventAdapter's remembered positions.
	 */
	private int position;
	/**
	 * The adapter's row list, used to reach and reset the entity at a remembered position in
	 * another row.
	 */
	private List<DoctorEventEntity> lstData;
	private RadioButtonPlus cbAm;
	private RadioButtonPlus cbPm;
	private RadioButtonPlus cbAllDay;
	private AddEventAdapter.OnCheckChangedListener onCheckChangedListener;
	private DoctorEventEntity entity;

	public AddEventCheckChangeListener(int position, RadioButtonPlus cbAm, RadioButtonPlus cbPm, RadioButtonPlus cbAllDay, List<DoctorEventEntity> lstData, AddEventAdapter.OnCheckChangedListener onCheckChangedListener) {
		this.position = position;
		this.cbAm = cbAm;
		this.cbPm = cbPm;
		this.cbAllDay = cbAllDay;
		this.lstData = lstData;
		this.onCheckChangedListener = onCheckChangedListener;
		// The entity is fetched once here, so clicks act on whatever object sat at this position
		// when the listener was built.
		entity = lstData.get(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_event_list_item_layout_rl_am:
				// Value 1 marks morning; any other current value means this click selects morning
				// rather than clearing it.
				if (entity.getEventDuration() != 1) {
					// The stored row is reset only if it still holds value 3, so a row whose
					// choice changed since it was remembered is left alone; the remembered row may
					// be this same row.
					if (AddEventAdapter.cbAllDayLast != null && lstData.get(AddEventAdapter.AllDayLastPosition).getEventDuration() == 3) {
						AddEventAdapter.cbAllDayLast.setChecked(false);
						lstData.get(AddEventAdapter.AllDayLastPosition).setEventDuration(0);
					}
					// Example: row 2 holds morning and row 5's morning is clicked; row 2's button
					// is unchecked and its value set to 0, then row 5 gets 1 and becomes the
					// remembered morning row.
					if (AddEventAdapter.cbAmLast != null && lstData.get(AddEventAdapter.amLastPosition).getEventDuration() == 1) {
						AddEventAdapter.cbAmLast.setChecked(false);
						lstData.get(AddEventAdapter.amLastPosition).setEventDuration(0);
					}
					entity.setEventDuration(1);
					cbAm.setChecked(true);
					cbPm.setChecked(false);
					cbAllDay.setChecked(false);
					// Recording this button and position lets the next morning click elsewhere
					// find and clear this row.
					AddEventAdapter.cbAmLast = cbAm;
					AddEventAdapter.amLastPosition = position;
				} else {
					cbAm.setChecked(false);
					entity.setEventDuration(0);
				}
				break;
			case R.id.add_event_list_item_layout_rl_pm:
				if (entity.getEventDuration() != 2) {
					if (AddEventAdapter.cbAllDayLast != null && lstData.get(AddEventAdapter.AllDayLastPosition).getEventDuration() == 3) {
						AddEventAdapter.cbAllDayLast.setChecked(false);
						lstData.get(AddEventAdapter.AllDayLastPosition).setEventDuration(0);
					}
					if (AddEventAdapter.cbPmLast != null && lstData.get(AddEventAdapter.pmLastPosition).getEventDuration() == 2) {
						AddEventAdapter.cbPmLast.setChecked(false);
						lstData.get(AddEventAdapter.pmLastPosition).setEventDuration(0);
					}

					entity.setEventDuration(2);
					cbPm.setChecked(true);
					cbAm.setChecked(false);
					cbAllDay.setChecked(false);
					AddEventAdapter.cbPmLast = cbPm;
					AddEventAdapter.pmLastPosition = position;
				} else {
					cbPm.setChecked(false);
					entity.setEventDuration(0);
				}
				break;
			case R.id.add_event_list_item_layout_rl_all_day:
				// All-day conflicts with both halves, so the remembered morning, afternoon and
				// all-day rows are all cleared before this row takes value 3.
				if (entity.getEventDuration() != 3) {
					if (AddEventAdapter.cbAmLast != null && lstData.get(AddEventAdapter.amLastPosition).getEventDuration() == 1) {
						AddEventAdapter.cbAmLast.setChecked(false);
						lstData.get(AddEventAdapter.amLastPosition).setEventDuration(0);
					}
					if (AddEventAdapter.cbPmLast != null && lstData.get(AddEventAdapter.pmLastPosition).getEventDuration() == 2) {
						AddEventAdapter.cbPmLast.setChecked(false);
						lstData.get(AddEventAdapter.pmLastPosition).setEventDuration(0);
					}
					if (AddEventAdapter.cbAllDayLast != null && lstData.get(AddEventAdapter.AllDayLastPosition).getEventDuration() == 3) {
						AddEventAdapter.cbAllDayLast.setChecked(false);
						lstData.get(AddEventAdapter.AllDayLastPosition).setEventDuration(0);
					}
					entity.setEventDuration(3);
					cbAllDay.setChecked(true);
					cbPm.setChecked(false);
					cbAm.setChecked(false);
					AddEventAdapter.cbAllDayLast = cbAllDay;
					AddEventAdapter.AllDayLastPosition = position;
				} else {
					cbAllDay.setChecked(false);
					entity.setEventDuration(0);
				}
				break;
			default:
				break;
		}
		// Fires with true after every click, including a clear or an unmatched view id.
		if (onCheckChangedListener != null) {
			onCheckChangedListener.onCheck(true);
		}
	}
}

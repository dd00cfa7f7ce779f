/*
 * Shows the reminders for one date in a list and lets the user add, edit and delete them.
 * onCreateView inflates the layout and init binds a CalendarRemindAdapter over lstReminds. Tapping
 * a row opens AddCalendarRemindActivity to edit it, and the header's right button opens it to add
 * one; onActivityResult then feeds the returned entity back into the adapter. A long press asks
 * for confirmation, and deleteRemind sends an HTTP DELETE, removing the row only on success. The
 * left header button finishes the host activity, reporting RESULT_OK when isUpdateData() or
 * isOnDutyChanged is set.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.AddCalendarRemindActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.CalendarRemindAdapter;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 日历提醒Fragment
 */
public class CalendarRemindFragment extends Fragment {
	private Activity activity;
	private ListView listview;
	private CalendarRemindAdapter adapter;
	private View parentView;
	/**
	 * Handed to the adapter when init builds it; setData only swaps this reference, so a new list
	 * reaches the adapter only if set before init runs.
	 */
	private ArrayList<CalendarRemindEntity> lstReminds = new ArrayList<CalendarRemindEntity>();
	/**
	 * Read from the host intent's "extra_data" extra, 0 when absent, and forwarded as
	 * "extra_date_time" to the add and edit screens.
	 */
	private long date;
	/**
	 * Supplied by the host through setProgress; every use checks for null, so deletes still run
	 * without a dialog.
	 */
	private CusLoadingProgress mProgress;
	/**
	 * Set when any add or edit returns RESULT_OK; isUpdateData() also consults the adapter's own
	 * flag.
	 */
	public boolean isUpdateData = false;
	private boolean isOnDutyChanged;

	public void setIsOnDutyChanged(boolean isOnDutyChanged) {
		this.isOnDutyChanged = isOnDutyChanged;
	}

	public boolean isOnDutyChanged() {
		return isOnDutyChanged;
	}

	public void setProgress(CusLoadingProgress mProgress) {
		this.mProgress = mProgress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across calls, so inflation and the activity reference happen only the
		// first time, while init still runs on every call and rebuilds the adapter over the
		// current lstReminds.
		if (parentView == null) {
			activity = getActivity();
			parentView = inflater.inflate(R.layout.calendar_remind_layout, container, false);
		}

		init();
		return parentView;
	}

	private void init() {
		date = activity.getIntent().getLongExtra("extra_data", 0L);
		GenericDao genericDao = ((FZZSApplication) activity.getApplication()).getGenericDao();
		listview = (ListView) parentView.findViewById(R.id.calendar_remind_layout_listview);
		listview.setEmptyView(parentView.findViewById(R.id.calendar_remind_layout_tv_no_data));
		adapter = new CalendarRemindAdapter(activity, lstReminds, genericDao);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnItemLongClickListener(onItemLongClickListener);
	}

	public void setData(ArrayList<CalendarRemindEntity> lstReminds) {
		this.lstReminds = lstReminds;
	}

	/**
	 * Lets the host attach this listener to its own header views; it reacts only to the right
	 * (add) and left (back) image ids.
	 */
	public View.OnClickListener getHeadClickListener() {
		return onClickListener;
	}

	// -------------------------事件处理--------------------------------
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is the dialog argument and comes back to commonDialogListener,
			// which turns it into the entity to delete.
			Utils.showNoTitleHintDialog(activity, position,
					activity.getString(R.string.are_you_sure_to_delete), commonDialogListener);
			return true;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, AddCalendarRemindActivity.class);
			intent.setAction("doctor_edit_other_remind_action");
			// The entity and its position go to the editor and are expected back in the result, so
			// that onActivityResult replaces the same row; request code 4117 marks an edit.
			intent.putExtra("extra_data", (Serializable) adapter.getItem(position));
			intent.putExtra("current_position", position);
			intent.putExtra("extra_date_time", date);
			startActivityForResult(intent, 4117);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_head_layout_iv_right:
					Intent intent = new Intent(activity, AddCalendarRemindActivity.class);
					intent.setAction("doctor_add_other_remind_action");
					intent.putExtra("extra_date_time", date);
					// Request code 4116 marks an add, and the returned entity is appended with
					// addItem.
					startActivityForResult(intent, 4116);
					break;
				case R.id.common_head_layout_iv_left:
					// With no add, edit or duty change, the activity finishes with its default
					// result, so the caller can tell nothing changed.
					if (isUpdateData() || isOnDutyChanged) {
						activity.setResult(Activity.RESULT_OK);
					}
					activity.finish();
					break;
				default:
					break;
			}
		}
	};

	private CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener commonDialogListener = new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {

		@Override
		public void onClick(Object args) {
			int position = (Integer) args;
			CalendarRemindEntity entity = (CalendarRemindEntity) adapter.getItem(position);
			deleteRemind(entity);
		}
	};

	public boolean isUpdateData() {
		return isUpdateData || adapter.isUpdateData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; on an edit result without "current_position", the
		// position defaults to 0 and the first row is overwritten.
		if (resultCode == Activity.RESULT_OK) {
			isUpdateData = true;
			if (requestCode == 4116) {
				CalendarRemindEntity entity = (CalendarRemindEntity) data.getSerializableExtra("extra_data");
				adapter.addItem(entity);
			} else if (requestCode == 4117) {
				int position = data.getIntExtra("current_position", 0);
				CalendarRemindEntity entity = (CalendarRemindEntity) data.getSerializableExtra("extra_data");
				adapter.updateItem(position, entity);
			}
		}
	}

	private void deleteRemind(final CalendarRemindEntity entity) {
		// The entity id is appended as the last path segment of the remind endpoint.
		String url = String.format("%s/%s", "http://api.example:8866/api/Remind", entity.getId());
		// The entity is passed as the handler argument and returns as args in both callbacks, so
		// success removes exactly the entity that was sent.
		AsyncHttpClientUtil.delete(getActivity(), url, new NormalHttpResponseHandler(getActivity(), getActivity().getMainLooper(), entity) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, Object args) {
				adapter.removeItem((CalendarRemindEntity) args);
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse,
			                             Throwable e, Object args) {
				// 请求超时时重试
				if (statusCode == 408) {
					deleteRemind((CalendarRemindEntity) args);
				} else if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
		});
		// The dialog is shown after the request is queued, and the success or non-408 failure
		// callback dismisses it.
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}
}

/*
 * Shows the duty event types for one date as a list, lets the user add or delete types and enter
 * durations in edit mode, and sends those durations to a web service. onCreateView inflates the
 * layout and binds the views, then init reads the date from the host activity's intent, wraps
 * lstEvents in an AddEventAdapter and fetches the type list, which is merged into the adapter's
 * current and original lists. onClickListener drives the header owned by CalendarEventActivity:
 * the right text toggles between edit and confirm, and confirm either POSTs a new record or PUTs
 * changes, depending on isUpdateData. Each network method shows the shared progress dialog,
 * dismisses it when a response arrives, and reissues its own request on status 408.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.CalendarEventActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.AddEventAdapter;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “值班”和“事件”功能的Fragment
 * 
 */
@SuppressLint("NewApi")
public class CalendarOnDutyFragment extends Fragment {

	/**
	 * The adapter is built over this list in init, so setData must run before onCreateView for the
	 * adapter to receive the replacement list.
	 */
	private List<DoctorEventEntity> lstEvents = new ArrayList<DoctorEventEntity>();
	private AddEventAdapter adapter;
	private View parentView;
	private ListView listview;
	private RelativeLayout rlAddEventPanel;
	private EditText etAddEvent;
	private Button btnAddEvent;

	private GenericDao genericDao;
	private Activity activity;
	private CusLoadingProgress progress;
	private boolean isChanged = false;
	/**
	 * Set from outside the fragment. Together with isUpdateData, it decides whether the back arrow
	 * returns RESULT_OK to the caller.
	 */
	private boolean isRemindChange = false;

	private CusHeadView chHead;

	/**
	 * Comes from the intent extra "extra_data" and is 0 when that extra is absent. It is used as
	 * the string key of new entities and, through Utils.getDateFormate, as the WatchDate sent to
	 * the server.
	 */
	private long date;
	
	/**
	 * Chooses between POST (false) and PUT (true) on confirm. It starts as the opposite of the
	 * adapter's initial edit mode and becomes true after a successful POST.
	 */
	public boolean isUpdateData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.calendar_on_duty_layout, container, false);
		activity = getActivity();
		// initControls must run first, because init uses listview, and calls setModel, which needs
		// chHead.
		initControls();
		init();
		return parentView;
	}

	private void initControls() {
		try {
			listview = (ListView) parentView.findViewById(R.id.calendar_on_duty_layout_listview);
			rlAddEventPanel = (RelativeLayout) parentView.findViewById(R.id.calendar_on_duty_layout_rl_addEvent);
			etAddEvent = (EditText) parentView.findViewById(R.id.calendar_on_duty_layout_et_addEvent);
			btnAddEvent = (Button) parentView.findViewById(R.id.calendar_on_duty_layout_btn_addEvent);

			// The header belongs to the host, so the host must be a CalendarEventActivity.
			// Otherwise the cast throws, the catch prints the trace and chHead stays null.
			chHead = ((CalendarEventActivity) activity).getChHead();
			btnAddEvent.setOnClickListener(onClickListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void init() {
		try {
			date = activity.getIntent().getLongExtra("extra_data", 0);
			genericDao = ((FZZSApplication) activity.getApplication()).getGenericDao();
			adapter = new AddEventAdapter(activity, lstEvents, date);
			adapter.setOnEventItemDeleteListener(onEventItemDeleteListener);
			listview.setAdapter(adapter);
			// The adapter decides the starting mode from the data and date it was given. The
			// header is then set to match it.
			isUpdateData = !adapter.isEditModel();
			setModel(adapter.isEditModel());
			getEventType();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public boolean isRemindChange() {
        return isRemindChange;
    }

    public void setIsRemindChange(boolean isRemindChange) {
        this.isRemindChange = isRemindChange;
    }

	public void setProgress(CusLoadingProgress progress) {
		this.progress = progress;
	}

	public void setData(ArrayList<DoctorEventEntity> lstEvents) {
		this.lstEvents = lstEvents;
	}

	/**
	 * Hands the same listener to the host so it can attach it to the header views. The switch
	 * below handles the header ids alongside the add button.
	 */
	public View.OnClickListener getHeadClickListener() {
		return onClickListener;
	}

	public boolean isUpdateData() {
		return isUpdateData;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			// Cancel text, which is visible only in edit mode. The adapter's recovery runs before
			// edit mode is left.
			case R.id.common_head_layout_tv_left:
				if (adapter.isEditModel()) {
					adapter.recovery();
					setModel(false);
				}
				break;
			case R.id.calendar_on_duty_layout_btn_addEvent:
				String text = etAddEvent.getText().toString().trim();
				// A title that is empty after trimming is rejected with a toast and no request is
				// sent.
				if (text.length() > 0) {
					addEventType(text);
				} else {
					Toast.makeText(activity, R.string.please_filled_in_the_event_title, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.common_head_layout_tv_right:
				TextView btnSave = (TextView) view;
				// The header text tells which state the button is in. If it reads as the edit
				// label, edit mode starts; any other text is treated as confirm.
				if (getString(R.string.edit_question).equalsIgnoreCase(btnSave.getText().toString())) {
					setModel(true);
				} else {

					// Nothing is sent unless the adapter reports changes, but edit mode is left
					// either way.
					if (adapter.isChanged()) {
						// The flag flips when the POST succeeds. Every later confirm on this screen
						// goes to updateEvent.
						if (!isUpdateData) {
							saveRemoteEvent();
						} else {
							updateEvent();
						}
					}

					setModel(false);
					
				}
				break;
			case R.id.common_head_layout_iv_left:
				// The back arrow is ignored in edit mode. RESULT_OK tells the caller that
				// durations were saved or reminders changed.
				if (!adapter.isEditModel()) {
					if (isUpdateData || isRemindChange) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    
                    activity.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unlike the cancel text, this leaves edit mode without calling the adapter's recovery.
	 */
	public void recoveryHeadView() {
		if (adapter.isEditModel()) {
			setModel(false);
		}
	}

	/**
	 * A row delete first asks the server. The row is removed only in the success callback.
	 */
	private AddEventAdapter.OnEventItemDeleteListener onEventItemDeleteListener = new AddEventAdapter.OnEventItemDeleteListener() {
		@Override
		public void delete(DoctorEventEntity entity) {
			deleteEventTypeItem(entity);
		}
	};

	/**
	 * 切换 编辑模式
	 */
	private void setModel(boolean isEditModel) {
		// Edit mode hides the back arrow, shows cancel on the left and confirm on the right.
		// Leaving edit mode reverses this. The adapter is switched last.
		if (isEditModel) {
			chHead.getLeftBtn().setVisibility(View.GONE);
			chHead.getRightTv().setText(R.string.confirm);
			chHead.getLeftTv().setText(R.string.cancel);
			chHead.getLeftTv().setVisibility(View.VISIBLE);
		} else {
			chHead.getRightTv().setText(R.string.edit_question);
			chHead.getLeftTv().setVisibility(View.GONE);
			chHead.getLeftBtn().setVisibility(View.VISIBLE);
		}

		adapter.setEditModel(isEditModel);

	}

	/**
	 * 获取事件类别
	 */
	private void getEventType() {
		AsyncHttpClientUtil.get(activity, String.format("%s/GetList", "http://office.example:8866/api/WatchType"), new NormalHttpResponseHandler(activity) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object data) {
				JSONArray watchTypeListArray = JSONUtil.getJSONArray(new String(responseBody));
				if (watchTypeListArray != null && watchTypeListArray.length() > 0) {
					for (int i = 0; i < watchTypeListArray.length(); i++) {
						JSONObject eventItem = JSONUtil.getJSONObjectByIndex(watchTypeListArray, i);
						// Integer.valueOf throws NumberFormatException if an item's Id is missing
						// or not numeric.
						int eventTypeId = Integer.valueOf(JSONUtil.getJSONValue(eventItem, "Id"));
						DoctorEventEntity entity = new DoctorEventEntity(String.valueOf(date), date, JSONUtil.getJSONValue(eventItem, "Name"), 0);
						entity.setEventType(eventTypeId);
						entity.setEventTitle(JSONUtil.getJSONValue(eventItem, "Name"));
						
						// Merges by event type id. For example, if the list holds type 3 "Night"
						// and the server returns 3 "Night shift" and 5 "Clinic", type 3 is
						// retitled and type 5 is appended with duration 0. This loop retitles
						// every match.
						boolean has = false;
                        for (int j = 0; j < adapter.getList().size(); j++) {
                            if(adapter.getList().get(j).getEventType()==eventTypeId){
                                // 列表中已经存在该元素 更新添加操作
                                has = true;
                                adapter.getList().get(j).setEventTitle(entity.getEventTitle());
                            }
                        }
                        if (!has) {
                            // 添加操作
                            adapter.getList().add(entity);
                        }
                        
                        // The same merge is applied to the original list, but it stops at the
                        // first match.
                        has = false;
                        for (int j = 0; j < adapter.getOriginalList().size(); j++) {
                            if(adapter.getOriginalList().get(j).getEventType()==eventTypeId){
                                // 列表中已经存在该元素 更新添加操作
                                has = true;
                                adapter.getOriginalList().get(j).setEventTitle(entity.getEventTitle());
                                break;
                            }
                        }
                        if (!has) {
                          //添加操作
                            adapter.getOriginalList().add(entity);
                        }
					}

					adapter.notifyDataSetChanged();
				}

				// The dialog is dismissed even when the server returned no items.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object data) {
				// A timeout reissues the same request, and the dialog stays up until a later
				// response.
				if (statusCode == 408) {
					getEventType();
				} else {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}
			}
		});

		// Shown after the request is handed to the client, and only if it is not already showing.
		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	/**
	 * 添加事件类别
	 * 
	 * @param typeName
	 *            事件类别名称
	 */
	private void addEventType(final String typeName) {
		try {
			JSONObject params = new JSONObject();
			// The body is a JSON object holding only the new type's Name.
			params.put("Name", typeName);

			StringEntity paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
			// typeName is given to the handler as its extra object and comes back as the last
			// parameter of onRequestSuccess.
			AsyncHttpClientUtil.post(activity, "http://office.example:8866/api/WatchType", paramsEntity, new NormalHttpResponseHandler(getActivity(), activity.getMainLooper(), typeName) {

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object typeName) {
					JSONObject newEntity = JSONUtil.getJSONObject(new String(responseBody));
					// The new row starts with duration 0. Its event type is set only when the
					// response carries an Id.
					DoctorEventEntity entity = new DoctorEventEntity(String.valueOf(date), date, typeName.toString(), 0);
					if (newEntity != null && newEntity.has("Id")) {
						entity.setEventType(Integer.valueOf(JSONUtil.getJSONValue(newEntity, "Id")));
					}

					// The adapter's data is saved through genericDao before the new row is added.
					adapter.saveData(genericDao);
					adapter.addItem(entity);
					etAddEvent.setText("");
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}

					Toast.makeText(activity, R.string.add_duty_event_success, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object data) {
					if (statusCode == 408) {
						// A timeout resends the same name.
						addEventType(typeName);
					} else {
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	/**
	 * 保存事件到服务器
	 */
	private void saveRemoteEvent() {

		// This local list hides the field and holds what the adapter currently shows.
		List<DoctorEventEntity> lstEvents = adapter.getList();

		StringEntity paramsEntity = null;
		JSONObject params = new JSONObject();
		try {
			JSONArray watchDetailArray = new JSONArray();
			for (int i = 0; i < lstEvents.size(); i++) {
				DoctorEventEntity entity = lstEvents.get(i);

				// Only types with a positive duration are sent. For example, durations 2, 0 and 4
				// produce two WatchDetail entries.
				if (entity.getEventDuration() > 0) {
					JSONObject watchDetailObj = new JSONObject();
					watchDetailObj.put("WatchTime", entity.getEventDuration());
					watchDetailObj.put("WatchTypeId", entity.getEventType());

					watchDetailArray.put(watchDetailObj);
				}
			}
			params.put("WatchDetail", watchDetailArray);
			params.put("WatchDate", Utils.getDateFormate(date));

			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		} catch (Exception ex) {
		}

		AsyncHttpClientUtil.post(activity, "http://office.example:8866/api/Watch", paramsEntity, new NormalHttpResponseHandler(activity) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object data) {
				JSONObject remoteObj = JSONUtil.getJSONObject(new String(responseBody));
				if (remoteObj != null) {
					// The server's Id is stored on the adapter as the watch id, which updateEvent
					// later puts in its PUT path.
					int watchId = Integer.valueOf(JSONUtil.getJSONValue(remoteObj, "Id"));
					adapter.setWatchId(watchId);
				}
				// Set even when the response did not parse, so the next confirm goes to
				// updateEvent.
				isUpdateData = true;

				adapter.saveData(genericDao);
				adapter.notifyDataSetChanged();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}

				Toast.makeText(activity, R.string.save_duty_event_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object data) {
				if (statusCode == 408) {
					saveRemoteEvent();
				} else {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}
			}
		});

		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	/**
	 * 删除事件类别项
	 * 
	 * @param entity
	 *            要删除的事件类别
	 */
	private void deleteEventTypeItem(final DoctorEventEntity entity) {

		// The type id is appended to the path, and the entity travels as the handler's data
		// object.
		AsyncHttpClientUtil.delete(getActivity(), String.format("%s/%s", "http://office.example:8866/api/WatchType", entity.getEventType()), new NormalHttpResponseHandler(getActivity(), getActivity().getMainLooper(), entity) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object data) {
				// data is the entity passed to the handler above, so the cast holds.
				adapter.removeEventTypeItem((DoctorEventEntity) data);
				adapter.notifyDataSetChanged();

				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object data) {
				if (statusCode == 408) {
					// The retry reuses the same entity taken from the callback data.
					deleteEventTypeItem((DoctorEventEntity) data);
				} else {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}

			}
		});

		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	/**
	 * 更新事件
	 */
	private void updateEvent() {
		List<DoctorEventEntity> lstEvents = adapter.getList();

		StringEntity paramsEntity = null;
		JSONObject params = new JSONObject();
		try {
			JSONArray watchDetailArray = new JSONArray();
			for (int i = 0; i < lstEvents.size(); i++) {
				DoctorEventEntity entity = lstEvents.get(i);

				if (entity.getEventDuration() > 0) {
					JSONObject watchDetailObj = new JSONObject();
					// Unlike saveRemoteEvent, each detail also carries its own Id so the server
					// can match existing rows.
					watchDetailObj.put("Id", entity.getId());
					watchDetailObj.put("WatchTime", entity.getEventDuration());
					watchDetailObj.put("WatchTypeId", entity.getEventType());

					watchDetailArray.put(watchDetailObj);
				}
			}
			params.put("WatchDetail", watchDetailArray);
			params.put("WatchDate", Utils.getDateFormate(date));

			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		} catch (Exception ex) {
		}

		// The watch id is read from the first entry, so the adapter's list must hold at least one
		// entry here.
		AsyncHttpClientUtil.put(activity, String.format("%s/%s", "http://office.example:8866/api/Watch", lstEvents.get(0).getWatchId()), paramsEntity, new NormalHttpResponseHandler(activity) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object data) {
				// On success only the local copy is saved. No toast is shown, unlike the POST
				// path.
				adapter.saveData(genericDao);

				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object data) {
				if (statusCode == 408) {
					updateEvent();
				} else {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}
			}
		});

		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

}

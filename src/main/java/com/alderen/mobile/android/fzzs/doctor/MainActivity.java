package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.VisitEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.fzzs.doctor.adapter.VisitAdapter;
import com.alderen.mobile.android.fzzs.doctor.fragment.DoctorCircleFragment;
import com.alderen.mobile.android.fzzs.doctor.fragment.FriendsFragment;
import com.alderen.mobile.android.fzzs.doctor.fragment.PersonFragment;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CircleNewMessageModel;
import com.android.volley.VolleyError;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the visit list, the patients, the doctors' circle and the doctor's own page,
 * one tab each, with the unread counts the server reports.
 */
public class MainActivity extends FragmentActivity {
	private VisitAdapter visitAdapter;
	private RadioButton rbCircle;
	private FriendsFragment friendsFragment = new FriendsFragment();
	private DoctorCircleFragment circleFragment = new DoctorCircleFragment();
	private PersonFragment personFragment = new PersonFragment();
	private boolean circleHasNew;
	private String lastAboutMeShowId;
	private String newestAboutMeShowId;
	private int handedShows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		FZZSDApplication.getInstance().getGenericDao();

		RecyclerView rvVisit = (RecyclerView) findViewById(R.id.main_layout_rv_visit);
		rvVisit.setLayoutManager(new LinearLayoutManager(this));
		visitAdapter = new VisitAdapter(this);
		visitAdapter.setOnItemClickListener(new VisitAdapter.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				openVisit(visitAdapter.getItem(position));
			}
		});
		rvVisit.setAdapter(visitAdapter);

		rbCircle = (RadioButton) findViewById(R.id.main_layout_rb_circle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_layout_fl_content, friendsFragment)
				.add(R.id.main_layout_fl_content, circleFragment)
				.add(R.id.main_layout_fl_content, personFragment)
				.hide(friendsFragment).hide(circleFragment).hide(personFragment)
				.commit();
		((RadioGroup) findViewById(R.id.main_layout_rg_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefreshUnRead();
	}

	private void showTab(int checkedId) {
		findViewById(R.id.main_layout_rv_visit).setVisibility(checkedId == R.id.main_layout_rb_visit ? View.VISIBLE : View.GONE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		show(transaction, friendsFragment, checkedId == R.id.main_layout_rb_friends);
		show(transaction, circleFragment, checkedId == R.id.main_layout_rb_circle);
		show(transaction, personFragment, checkedId == R.id.main_layout_rb_person);
		transaction.commit();
		if (checkedId == R.id.main_layout_rb_friends) {
			friendsFragment.requestList();
		}
		if (checkedId == R.id.main_layout_rb_circle) {
			// Opening the circle counts the shows about me as seen; its first load may have ended
			// while it was hidden, when it could not hide its loading picture.
			lastAboutMeShowId = newestAboutMeShowId;
			circleHasNew = false;
			rbCircle.setText(R.string.main_tab_circle);
			circleFragment.stopRefreshUI();
		}
	}

	private void show(FragmentTransaction transaction, Fragment fragment, boolean visible) {
		if (visible) {
			transaction.show(fragment);
		} else {
			transaction.hide(fragment);
		}
	}

	/** Category 1 opens the FAQ, 8 the duty calendar, the others their consultations. */
	private void openVisit(VisitEntity entity) {
		Intent intent = new Intent();
		switch (entity.getCategory()) {
		case 1:
			intent.setClass(this, CommonProblemActivity.class);
			break;
		case 8:
			intent.setClass(this, DoctorCalendarActivity.class);
			break;
		default:
			intent.setClass(this, ConversationTopicListActivity.class);
			intent.setAction(entity.getCategory() == 15 ? Constants.CONVERSATION_URGENT_VISIT_ACTION
					: entity.getCategory() == 9 ? Constants.CONVERSATION_VIP_VISIT_ACTION
					: entity.getCategory() == 3 ? Constants.CONVERSATION_NORMAL_VISIT_ACTION
					: Constants.CONVERSATION_NEW_ACCOUNT_VISIT_ACTION);
			intent.putExtra("extra_entity", entity);
		}
		startActivity(intent);
	}

	public boolean isCircleHasNew() {
		return circleHasNew;
	}

	/**
	 * Asks the server for the unread count of each visit row and their latest messages, and for
	 * the circle's new posts, and shows them.
	 */
	public void onRefreshUnRead() {
		AsyncHttpClientUtil.get(this, Constants.HEALTHIM_UNREADCOUNT, new NormalHttpResponseHandler(this) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
				AsynHelper helper = new AsynHelper(MainActivity.this, AsynHelper.REQUEST_DOCTOR_VISIT_UNREAD_TAG);
				helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
					@Override
					public void back(Object object) {
						List<VisitEntity> rows = (List<VisitEntity>) object;
						// The counts come without the rows' texts: keep the texts shown.
						for (int i = 0; i < rows.size() && i < visitAdapter.getItemCount(); i++) {
							rows.get(i).setContent(visitAdapter.getItem(i).getContent());
							rows.get(i).setDateTime(visitAdapter.getItem(i).getDateTime());
						}
						visitAdapter.update(rows);
						requestLastMessages();
					}
				});
				helper.execute(responseBody);
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
			}
		});
		new CircleNewMessageModel().request(new VolleyUtils.OnFinishedListener<JSONArray>() {
			@Override
			public void onSuccess(JSONArray shows) {
				// The shows about me come newest first: count those after the newest one seen when
				// the circle was last opened.
				int newShows = 0;
				while (shows != null && newShows < shows.length() && !JSONUtil.getJSONValue(JSONUtil.getJSONObject(
						JSONUtil.getJSONObjectByIndex(shows, newShows), "Show"), "Id").equals(lastAboutMeShowId)) {
					newShows++;
				}
				if (newShows > 0) {
					newestAboutMeShowId = JSONUtil.getJSONValue(JSONUtil.getJSONObject(JSONUtil.getJSONObjectByIndex(shows, 0), "Show"), "Id");
				}
				circleHasNew = newShows > 0;
				rbCircle.setText(circleHasNew ? R.string.main_tab_circle_new : R.string.main_tab_circle);
				// The fragment reloads on a count and its reload asks again: hand on only a new count.
				if (newShows != handedShows) {
					handedShows = newShows;
					circleFragment.onRefreshUnRead(newShows);
				}
			}

			@Override
			public void onFailed(VolleyError error) {
			}
		});
	}

	private void requestLastMessages() {
		AsyncHttpClientUtil.get(this, Constants.HEALTHIM_SERVER_DOMAIN + "api/HomePage", new NormalHttpResponseHandler(this) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
				JSONObject obj = JSONUtil.getJSONObject(new String(responseBody));
				if (obj != null) {
					visitAdapter.setLastMessage(obj);
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
			}
		});
	}
}

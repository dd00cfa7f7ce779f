/*
 * Lists friends and labels for a picker screen, grouped under alphabetic headers through
 * SectionIndexer. Rows become tickable when the host activity's intent carries one of four
 * actions. Selection is kept in step in three places: each entity's selected flag, selectMap keyed
 * by list position, and selectCount, which numOfConfirm shows on the confirm button. Ticking an
 * entry of category 1 also fetches its member user ids into selectMapId under the same position.
 * Because both maps are keyed by position, updateListView rebuilds them from the flags whenever
 * the list is replaced.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.RadioButtonPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPatientsAdapter extends BaseAdapter implements SectionIndexer {
	private Activity activity;
	private List<FriendEntity> list = new ArrayList<FriendEntity>();
	private int selectCount = 0;
	private boolean isSelecting = false;
	private TextView tvConfirm;
	/**
	 * Holds ticked entries by list position. A key is meaningful only for the list it was built
	 * against.
	 */
	private Map<Integer, FriendEntity> selectMap = new HashMap<Integer, FriendEntity>();
	/**
	 * Holds member user ids fetched for each ticked category-1 entry, keyed like selectMap. It is
	 * filled asynchronously, so it can lag behind selectMap.
	 */
	private Map<Integer, List<Integer>> selectMapId = new HashMap<Integer, List<Integer>>();

	public SelectPatientsAdapter(Activity activity, List<FriendEntity> list) {
		this.activity = activity;
		this.list = list;
	}

	public SelectPatientsAdapter(Activity activity, List<FriendEntity> list,
			TextView tvConfirm) {
		this.activity = activity;
		this.list = list;
		this.tvConfirm = tvConfirm;
	}

	public SelectPatientsAdapter(Activity activity, List<FriendEntity> list,
			TextView tvConfirm, List<FriendEntity> selectedList) {
		this.activity = activity;
		this.list = list;
		this.tvConfirm = tvConfirm;

		// Each list entry whose id equals a preselected id is ticked. An id listed twice in
		// selectedList is counted twice, while selectMap keeps one entry for it.
		if (selectedList != null) {
			for (FriendEntity item : selectedList) {
				for (int i = 0; i < this.list.size(); i++) {
					FriendEntity listItem = this.list.get(i);
					if (item.getId().equals(listItem.getId())) {
						listItem.setSelected(true);
						this.list.set(i, listItem);
						selectMap.put(i, listItem);
						selectCount++;
					}
				}
			}
		}
		// tvConfirm must be non-null here, because numOfConfirm sets its text unguarded.
		// numOfConfirm also writes selectCount, so the field and the button start equal.
		numOfConfirm(activity, tvConfirm, selectCount);
	}

	public void updateListView(List<FriendEntity> list) {
		this.list = list;
		// Old keys refer to positions in the previous list, so both maps are cleared and then
		// rebuilt from the entities' selected flags.
		selectMap.clear();
		selectMapId.clear();
		int count = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				FriendEntity item = list.get(i);
				if (item.isSelected()) {
					selectMap.put(i, item);
					if (item.getCategory() == 1) {
						getUserIdOfLabel(i, item);
					}
					count++;
				}
			}
		}
		selectCount = count;
		if (tvConfirm != null) {
			numOfConfirm(activity, tvConfirm, count);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports -1 rather than 0.
		return (list == null) ? -1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null) ? (null) : (list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Map<Integer, FriendEntity> getSelectMap() {
		return selectMap;
	}

	public Map<Integer, List<Integer>> getSelectMapId() {
		return selectMapId;
	}

	/**
	 * Each label among the entries triggers one member-id fetch, and the counter is set to the
	 * full list size.
	 */
	public void setAllSelected() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelected(true);
			selectMap.put(i, list.get(i));
			if (list.get(i).getCategory() == 1) {
				getUserIdOfLabel(i, list.get(i));
			}
		}
		numOfConfirm(activity, tvConfirm, list.size());
		notifyDataSetChanged();
	}

	public void setNotAllSelected() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelected(false);
			// Removing keys 0 to size-1 covers every position the list can hold.
			selectMap.remove(i);
		}
		selectMapId.clear();
		numOfConfirm(activity, tvConfirm, 0);
		notifyDataSetChanged();
	}

	public View getView(final int position, View view, ViewGroup viewGroup) {
		final FriendEntity friendEntity;
		ViewHolder holder;
		// The action is read on each bind. Any of the four actions below shows the checkbox and
		// enables ticking.
		final Intent intent = activity.getIntent();
		String action = intent.getAction();
		// Cleared before the setChecked below so that the listener left on a recycled checkbox,
		// which still captures its old position and entity, ignores the programmatic change. It
		// becomes true only after the state is applied.
		isSelecting = false;
		friendEntity = list.get(position);

		if (view == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(activity);
			// 从布局文件中获得视图
			view = inflater.inflate(R.layout.select_patients_item_layout, null);
			holder.ivHead = (CircleImageView) view
					.findViewById(R.id.select_patients_item_layout_btn_head_img);
			holder.tvName = (TextView) view
					.findViewById(R.id.select_patients_item_layout_tv_name);
			holder.tvLetter = (TextView) view
					.findViewById(R.id.select_patients_item_layout_tv_letter);
			holder.cbSelect = (RadioButtonPlus) view
					.findViewById(R.id.select_patients_item_layout_cb_select);
			holder.line = view
					.findViewById(R.id.select_patients_item_layout_line);
			holder.rlPanel = (RelativeLayout) view
					.findViewById(R.id.select_patients_item_layout_rl);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// Reused rows start with the header hidden, and hideLineAndLetter shows it again where
			// needed.
			holder.tvLetter.setVisibility(View.GONE);
		}

		if ("labels_to_select_friends_action".equals(action)
				|| "save_labels_to_select_friends_action"
						.equals(action)
				|| "labels_delete_friends_action".equals(action)
				|| "send_questionnaire_action".equals(action)) {
			holder.cbSelect.setVisibility(View.VISIBLE);
		} else {
			// Outside the selecting actions the checkbox is only unchecked. Its visibility is left
			// as the layout sets it, and no listener is attached here.
			holder.cbSelect.setChecked(false);
		}

		hideLineAndLetter(position, holder, friendEntity);

		Utils.loadPortrait(activity, holder.ivHead, "", friendEntity.getPortraitUrl());
		holder.tvName.setText(friendEntity.getNickname());

		if ("labels_to_select_friends_action".equals(action)
				|| "save_labels_to_select_friends_action"
						.equals(action)
				|| "labels_delete_friends_action".equals(action)
				|| "send_questionnaire_action".equals(action)) {
			holder.cbSelect.setChecked(friendEntity.isSelected());
			isSelecting = true;
			holder.ivHead.setClickable(false);
			holder.tvName.setClickable(false);

			// The panel carries its checkbox as a tag so that a tap anywhere on the row toggles
			// it, which runs the checked-change listener below.
			holder.rlPanel.setTag(holder.cbSelect);
			holder.rlPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButtonPlus cbSelect = (RadioButtonPlus) v.getTag();
					cbSelect.setChecked(!cbSelect.isChecked());
				}
			});

			holder.cbSelect
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isSelecting) {
								friendEntity.setSelected(isChecked);
								list.set(position, friendEntity);
								// Ticking a category-1 entry starts a member-id fetch, whose
								// result arrives later under the same position.
								if (isChecked) {
									selectCount++;
									selectMap.put(position, friendEntity);
									if (friendEntity.getCategory() == 1) {
										getUserIdOfLabel(position, friendEntity);
									}
								} else {
									// Unticking drops the position from selectMap, and from
									// selectMapId for category-1 entries.
									selectCount--;
									if (selectMap.containsKey(position)) {
										selectMap.remove(position);
										if (friendEntity.getCategory() == 1) {
											selectMapId.remove(position);
										}
									}
								}
								numOfConfirm(activity, tvConfirm, selectCount);
							}
						};
					});
		}

		// Non-friend entries hide the portrait. At position 0 the header then shows the label
		// string instead of a letter.
		if (friendEntity.getCategory() == FriendEntity.FRIEND_CATEGORY) {
			holder.ivHead.setVisibility(View.VISIBLE);
		} else {
			holder.ivHead.setVisibility(View.GONE);
			if (position == 0) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(activity.getResources().getString(
						R.string.label));
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private void getUserIdOfLabel(final int position,
			final FriendEntity friendEntity) {
		// The label's id, trimmed, becomes the labelId query parameter.
		String url = String.format("%s/MyContactsByLabel?labelId=%s",
				"http://contacts.example:8855/api/Contact",
				friendEntity.getId().trim());
		AsyncHttpClientUtil.get(activity, url, new NormalHttpResponseHandler() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object object) {
				if (statusCode == 200) {
					try {
						List<Integer> selectedIdList = new ArrayList<Integer>();
						String result = new String(responseBody);
						JSONArray newFriendsArray = JSONUtil
								.getJSONArray(result);
						if (newFriendsArray != null
								&& newFriendsArray.length() > 0) {
							for (int i = 0; i < newFriendsArray.length(); i++) {
								JSONObject jsonObject = JSONUtil
										.getJSONObjectByIndex(newFriendsArray, i);
								// Each object's UserId value is converted to int and appended in
								// array order.
								int id = ConvertUtil.strToInt(JSONUtil
										.getJSONValue(jsonObject, "UserId"));
								selectedIdList.add(id);
							}
						}
						// An empty or missing array stores an empty list. A non-200 status or a
						// parse error stores nothing; a failure unticks the label.
						selectMapId.put(position, selectedIdList);
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object object) {
				// Without its members the label can't be sent to, so it is unticked again.
				if (selectMap.remove(position) != null) {
					// The counter is recomputed from selectMap's size rather than decremented, so
					// after the removal it matches the map.
					friendEntity.setSelected(false);
					numOfConfirm(activity, tvConfirm, selectMap.size());
					notifyDataSetChanged();
				}
			}
		});
	}

	private void hideLineAndLetter(int position, ViewHolder holder,
			FriendEntity friendEntity) {
		// A section is the first sort character as an int, or -1 for label entries. A row is a
		// section's first row when it is the first non-label entry with that character. For
		// example, with sort letters A, A, B, row 0 gets header A and row 2 gets header B.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(friendEntity.getSortLetters());

			// The divider is hidden when the next row starts a new section, since that row's
			// header separates them. With A, A, B, the divider under row 0 shows and the one under
			// row 1 is hidden.
			if ((position + 1 < list.size())
					&& (position + 1 == getPositionForSection(getSectionForPosition(position + 1)))) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tvLetter.setVisibility(View.GONE);
			if ((position + 1 < list.size())
					&& (position + 1 == getPositionForSection(getSectionForPosition(position + 1)))) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
		}

		// The last row never shows a divider.
		if (position + 1 == list.size()) {
			holder.line.setVisibility(View.GONE);
		}
	}

	public static class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
		RadioButtonPlus cbSelect;
		TextView tvLetter;
		RelativeLayout rlPanel;
		View line;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			FriendEntity friendEntity = list.get(i);
			if (FriendEntity.LABEL_CATEGORY != friendEntity.getCategory()) {
				String sortStr = friendEntity.getSortLetters();
				// The first sort character is upper-cased before it is compared with the section.
				// Label entries are skipped, and -1 means no entry matches.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		FriendEntity friendEntity = list.get(position);
		// Label entries have no section and get -1. getPositionForSection never matches -1, since
		// a char is never negative.
		if (FriendEntity.LABEL_CATEGORY != friendEntity.getCategory()) {
			return friendEntity.getSortLetters().charAt(0);
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied, and hideLineAndLetter relies only on the two mapping
		// methods.
		return null;
	}

	private void numOfConfirm(final Activity activity, TextView tvConfirm,
			int selectCount) {
		// The count passed in becomes the field value, so after this runs selectCount equals the
		// shown number.
		this.selectCount = selectCount;
		// Zero shows the plain confirm text. A count of 3 shows the confirm text followed by (3).
		if (selectCount > 0) {
			tvConfirm.setText(String.format("%s(%d)", activity.getResources()
					.getString(R.string.confirm), selectCount));
		} else {
			tvConfirm.setText(activity.getResources().getString(
					R.string.confirm));
		}
	}

	public void addAllList(List<FriendEntity> friendsList) {
		// Appended entries take positions after the existing ones, so current map keys stay valid.
		// Their selected flags are not copied into selectMap until updateListView runs.
		list.addAll(friendsList);
		notifyDataSetChanged();
	}
}

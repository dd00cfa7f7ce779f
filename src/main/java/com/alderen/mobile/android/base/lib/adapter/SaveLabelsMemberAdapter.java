/*
 * Backs a grid of label members followed by two trailing action cells, an add cell and a
 * delete-toggle cell, or by a lone add cell when there are no members. A three-value mode decides
 * the cell count, the icons and what a click does. NORMAL opens a member, opens the picker or
 * enters DELETE; DELETE removes tapped members or returns to NORMAL; ADD only opens the picker.
 * getCount forces ADD whenever the list is empty, so deleting every member drops back to the
 * single add cell. Both picker launches use the same request code, so their results reach the host
 * activity's onActivityResult under one code.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.activity.PatientInforActivity;
import com.alderen.mobile.android.base.lib.activity.SelectPatientsActivity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaveLabelsMemberAdapter extends BaseAdapter {
	private List<FriendEntity> membersList = new ArrayList<FriendEntity>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Activity activity;
	/**
	 * Set when the user enters DELETE from the delete cell, and together with DELETE mode it makes
	 * each member's tip icon visible. Nothing here clears it.
	 */
	private boolean isShowed = false;
	private ModeEnum currentMode = ModeEnum.NORMAL;

	public enum ModeEnum {
		NORMAL, DELETE, ADD;
	}

	public SaveLabelsMemberAdapter(Activity activity) {
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(activity);
		// Without a list the adapter starts in ADD and shows only the add cell. getCount would
		// force this anyway, since the initial list is empty.
		setCurrentMode(ModeEnum.ADD);
	}

	public SaveLabelsMemberAdapter(Activity activity,
			List<FriendEntity> entityList) {
		this.activity = activity;
		// The caller's list is kept by reference, and delItem removes from it directly, so
		// deletions show up in the caller's list.
		membersList = entityList;
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(activity);
	}

	public List<FriendEntity> getMemberList() {
		// Callers get null in ADD mode even when the list still holds entries.
		if (membersList != null && getCurrentMode() != ModeEnum.ADD) {
			return membersList;
		}
		return null;
	}

	public void setMemberList(List<FriendEntity> memberList) {
		this.membersList = memberList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (membersList != null && membersList.size() > 0) {
			// Members come first, then two trailing cells. For example, 3 members in NORMAL give 5
			// cells: positions 0-2 are members, 3 is add and 4 is delete.
			int size = getCurrentMode() == ModeEnum.ADD ? 1 : membersList
					.size() + 2;
			return size;
		}
		// An empty or null list switches the mode to ADD as a side effect, so any getCount call
		// can change how later clicks behave.
		setCurrentMode(ModeEnum.ADD);
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if (getCurrentMode() != ModeEnum.ADD) {
			// Only positions before the two trailing cells map to members. With 3 members, count
			// is 5, and positions 0-2 pass the count-3 check.
			if (position <= getCount() - 3 && membersList != null) {
				return membersList.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		FriendEntity entity;
		ViewHolder viewHolder;
		// Trailing cells are inflated fresh each time and are never tagged. In ADD mode the count
		// is 1, so position 0 is greater than -2 and lands here.
		if (position > getCount() - 3) {
			view = inflater.inflate(R.layout.save_labels_item_layout, null);
			ImageView ivPortrait = (ImageView) view
					.findViewById(R.id.save_labels_item_layout_iv_portrait);
			TextView tvName = (TextView) view
					.findViewById(R.id.save_labels_item_layout_tv_name);
			view.findViewById(R.id.save_labels_item_layout_iv_tip).setVisibility(View.GONE);
			tvName.setText("");
			if (getCurrentMode() == ModeEnum.ADD) {
				ivPortrait.setImageResource(R.drawable.add_photo);
				tvName.setVisibility(View.GONE);
			} else if (getCurrentMode() == ModeEnum.DELETE) {
				if (position == getCount() - 2) {
					ivPortrait.setImageResource(R.drawable.add_photo);
				} else {
					ivPortrait.setImageResource(R.drawable.ic_member_del);
				}
			} else {
				if (position == getCount() - 2) {
					ivPortrait.setImageResource(R.drawable.add_photo);
				} else {
					ivPortrait.setImageResource(R.drawable.ic_member_del);
				}
			}
		} else {
			entity = membersList.get(position);
			// An untagged view is a former trailing cell with no holder, so it is inflated anew
			// instead of reused.
			if (view == null || view.getTag() == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.save_labels_item_layout, null);
				viewHolder.rlPanel = (RelativeLayout) view
						.findViewById(R.id.save_labels_item_layout_rl);
				viewHolder.ivHead = (CircleImageView) view
						.findViewById(R.id.save_labels_item_layout_iv_portrait);
				viewHolder.tvName = (TextView) view
						.findViewById(R.id.save_labels_item_layout_tv_name);
				viewHolder.ivTip = (ImageView) view
						.findViewById(R.id.save_labels_item_layout_iv_tip);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			showView(viewHolder, entity);
		}
		// The listener is rebound on every call so that its captured position matches the cell now
		// shown.
		clickAdapterItemListener(position, view);
		return view;
	}

	private void clickAdapterItemListener(final int position, View view) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The mode is read at click time, not bind time, so the same cell acts
					// differently after a mode change.
					if (getCurrentMode() == ModeEnum.NORMAL) {
						if (position == getCount() - 2) { // 点击添加按钮
							jumpToSelect();
						} else if (position == getCount() - 1) {
							setCurrentMode(ModeEnum.DELETE);
							isShowed = true;
							notifyDataSetChanged(); // 重画页面
						} else {
							jumpToPerson(position);
						}
					} else if (getCurrentMode() == ModeEnum.DELETE) {
						delItem(position);
						if (getCount() == 2) {
							setCurrentMode(ModeEnum.ADD);
						}
					} else if (getCurrentMode() == ModeEnum.ADD) {
						clickOnlyAdd();
					}
				}
			});
		}
	}

	private void showView(ViewHolder viewHolder, FriendEntity entity) {
		if (viewHolder != null && entity != null) {
			imageLoader.displayImage(entity.getPortraitUrl(),
					viewHolder.ivHead);
			viewHolder.tvName.setText(entity.getNickname());
			viewHolder.tvName.setVisibility(View.VISIBLE);
			// The tip shows only after the delete cell was tapped and while DELETE is current. Any
			// other mode hides it.
			if (isShowed && getCurrentMode() == ModeEnum.DELETE) {
				if (isShowed) {
					viewHolder.ivTip.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.ivTip.setVisibility(View.GONE);
			}
		}
	}

	// 点击单个人查看情况
	public void jumpToPerson(int position) {
		Intent intent = new Intent(activity, PatientInforActivity.class);
		// Only the member's id is passed to the detail screen.
		intent.putExtra("extra_current_position", membersList.get(position).getId());
		activity.startActivity(intent);
	}

	// 点击最后一个添加按钮，跳转到select页面
	public void clickOnlyAdd() {
		Intent intent = new Intent(activity, SelectPatientsActivity.class);
		// Unlike jumpToSelect, this sends no member list. Both actions are among those that turn
		// on the checkboxes in SelectPatientsAdapter.
		intent.setAction("labels_delete_friends_action");
		// 请求码是 4116，回来的时候注意这点
		activity.startActivityForResult(intent, 4116);
	}

	// 跳转到选择好友界面
	public void jumpToSelect() {
		Intent intent = new Intent(activity, SelectPatientsActivity.class);
		intent.setAction("save_labels_to_select_friends_action");
		// The cast needs the list's runtime class to implement Serializable, as ArrayList does;
		// otherwise it throws ClassCastException.
		intent.putExtra("save_to_friends_extra",
				(Serializable) membersList);
		// 请求码是 4116，回来的时候注意这点
		activity.startActivityForResult(intent, 4116);
	}

	// 删除指定条目
	public void delItem(int position) {
		// In DELETE mode the add cell still opens the picker and the delete cell acts as done,
		// returning to NORMAL. Any other cell removes that member.
		if (position == (getCount() - 2)) {// 点击添加图片
			jumpToSelect();
		} else if (position == getCount() - 1) {
			setCurrentMode(ModeEnum.NORMAL);
		} else {
			membersList.remove(position);
		}
		// Redrawing after every branch also refreshes the tips, which showView hides once the mode
		// leaves DELETE.
		notifyDataSetChanged();
	}

	public ModeEnum getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(ModeEnum currentMode) {
		this.currentMode = currentMode;
	}

	public static class ViewHolder {
		RelativeLayout rlPanel;
		CircleImageView ivHead;
		TextView tvName;
		ImageView ivTip;
	}
}

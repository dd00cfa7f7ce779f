/*
 * Feeds a ListView of friends grouped by the first character of each friend's sort letters, with
 * that character shown as a header on the first row of each group. getSectionForPosition turns a
 * row into the character code of that first character, and getPositionForSection finds the first
 * row whose upper-cased first character has that code; hideLineAndLetter combines the two to
 * decide headers and dividers. One shared click listener opens PatientInforActivity with the
 * tapped friend's id. loadItems appends rows and clear removes them, each with a full refresh.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.PatientInforActivity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.listener.ShadowTouchListener;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;

    private List<FriendEntity> listData = new ArrayList<>();
    private LayoutInflater inflater;
    private ListView mListView;


    public FriendsAdapter(Context context, ListView listView) {
        this.mContext = context;
        this.mListView = listView;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        if (listData != null) {
            listData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored. Items are appended, not merged, so a letter group is contiguous only
     * if the combined list is already ordered by sort letters.
     */
    public void loadItems(List<FriendEntity> list) {
        if (list != null) {
            listData.addAll(list);
            notifyDataSetChanged();
        }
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        FriendEntity friendEntity = listData.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.friends_item_layout, null);
            viewHolder.ivPortrait = (CircleImageView) convertView.findViewById(R.id.friends_item_layout_iv_portrait);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.friends_item_layout_tv_name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.friends_item_layout_tv_letter);
            viewHolder.vItemPanel = convertView.findViewById(R.id.friends_item_layout_rl_centra);
            viewHolder.vBottomLine = convertView.findViewById(R.id.friends_item_layout_v_bottom_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            // A recycled row may still show the header from its last position, so it is hidden
            // before hideLineAndLetter decides again.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        // A new ShadowTouchListener replaces the previous one on every bind.
        viewHolder.ivPortrait.setOnTouchListener(new ShadowTouchListener());

        hideLineAndLetter(position, viewHolder, friendEntity);

        ImageLoader.getInstance().displayImage(friendEntity.getPortraitUrlForDownLoad(), viewHolder.ivPortrait);
        viewHolder.tvName.setText(friendEntity.getNickname());

        // The position travels in the view tags so the shared onClickListener can find the friend.
        viewHolder.ivPortrait.setTag(position);
        viewHolder.ivPortrait.setOnClickListener(onClickListener);

        viewHolder.vItemPanel.setTag(position);
        viewHolder.vItemPanel.setOnClickListener(onClickListener);

        return convertView;
    }

    private void hideLineAndLetter(int position, ViewHolder viewHolder, FriendEntity friendEntity) {
        // A row opens a group when it is the first row whose upper-cased first character equals
        // its own first character. For letters A, A, B: row 0 has section 65 and first position 0,
        // so it gets the header; row 1 maps to 0 and does not; row 2 has section 66 at position 2
        // and gets one. A lower-case first character never equals an upper-cased one, so such rows
        // get -1 and no header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(friendEntity.getSortLetters());

            // The divider is hidden when the next row opens a new group, leaving the next header
            // as the separator.
            if ((position + 1) < listData.size() && (position + 1) == getPositionForSection(getSectionForPosition(position + 1))) {
                viewHolder.vBottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.vBottomLine.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);

            if ((position + 1) < listData.size() && (position + 1) == getPositionForSection(getSectionForPosition(position + 1))) {
                viewHolder.vBottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.vBottomLine.setVisibility(View.VISIBLE);
            }
        }

        // The last row never shows a divider.
        if ((position + 1) == listData.size()) {
            viewHolder.vBottomLine.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The position comes from the Integer tag set in getView; the friend id is sent under
            // the extra key extra_current_position.
            int position = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.friends_item_layout_iv_portrait:
                    intent.setClass(mContext, PatientInforActivity.class);
                    intent.putExtra("extra_current_position", listData.get(position).getId());
                    mContext.startActivity(intent);
                    break;

                case R.id.friends_item_layout_rl_centra:
                    intent.setClass(mContext, PatientInforActivity.class);
                    intent.putExtra("extra_current_position", listData.get(position).getId());
                    mContext.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan, called up to twice per bound row, so each bind costs time proportional to
        // the list length. An empty sort-letters string throws StringIndexOutOfBoundsException at
        // charAt(0).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = listData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Unlike getPositionForSection, this character is not upper-cased.
        return (int) listData.get(position).getSortLetters().charAt(0);
    }

    public static class ViewHolder {
        CircleImageView ivPortrait;

        TextView tvName;

        View vItemPanel;

        TextView tvLetter;

        View vBottomLine;
    }
}

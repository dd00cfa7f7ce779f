/*
 * Lists labels in a ListView as "name (count)" rows with a divider under every row but the last.
 * The adapter holds the very list passed to the constructor or setList rather than a copy, so
 * changes the caller makes through that list show on the next refresh.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.LabelEntity;
import com.alderen.mobile.android.fzzs.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class LabelsAdapter extends BaseAdapter {
    private Context context;

    private List<LabelEntity> lstLabels = new ArrayList<>();
    private LayoutInflater inflater;

    public LabelsAdapter(Context context, List<LabelEntity> lstData) {
        this.context = context;
        // Replaces the empty list created at the field with the caller's own list object.
        lstLabels = lstData;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the entry at index and refreshes; any exception, such as an out-of-range index, is
     * swallowed and nothing is refreshed.
     */
    public void flush(int index, LabelEntity entity) {
        try {
            if (lstLabels != null) {
                lstLabels.set(index, entity);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Swaps the list without notifying; the view shows it only after a later notification such as
     * flush.
     */
    public void setList(List<LabelEntity> lst) {
        lstLabels = lst;
    }

    public List<LabelEntity> getList() {
        return lstLabels != null ? lstLabels : null;
    }

    @Override
    public int getCount() {
        // Gives -1 rather than 0 when no list is set.
        return lstLabels != null ? lstLabels.size() : -1;
    }

    @Override
    public Object getItem(int position) {
        return lstLabels != null ? lstLabels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelEntity entity = lstLabels.get(position);
        ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.labels_item_layout, parent, false);
            vh.tvName = (TextView) convertView.findViewById(R.id.labels_item_layout_tv_name);
            vh.vLine = convertView.findViewById(R.id.labels_item_layout_v_line);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // For example, a label with count 3 reads "Label (3)".
        vh.tvName.setText(String.format("%s (%s)", entity.getLabelName(), entity.getCount()));

        if(position == (lstLabels.size() - 1)) {
            vh.vLine.setVisibility(View.GONE);
        } else {
            vh.vLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView tvName;

        View vLine;
    }
}

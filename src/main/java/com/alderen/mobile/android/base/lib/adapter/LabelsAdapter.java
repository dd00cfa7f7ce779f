/*
 * Shows labels as "name (count)" rows, with a divider under every row except the last. The list is
 * held by reference: setList swaps it without redrawing, and flush replaces one entry and then
 * redraws.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.entity.LabelEntity;

import java.util.ArrayList;
import java.util.List;

public class LabelsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LabelEntity> lstLabels = new ArrayList<LabelEntity>();

    public LabelsAdapter(Context context, List<LabelEntity> lstLabels) {
        this.context = context;
        this.lstLabels = lstLabels;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * An out-of-range position or a list that rejects set throws inside the try and is ignored, so
     * the display stays unchanged.
     */
    public void flush(int position, LabelEntity entity) {
        try {
            if (this.lstLabels != null) {
                this.lstLabels.set(position, entity);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must trigger the redraw.
     */
    public void setList(List<LabelEntity> lst) {
        this.lstLabels = lst;
    }

    public List<LabelEntity> getList() {
        return this.lstLabels != null ? this.lstLabels : null;
    }

    @Override
    public int getCount() {
        return lstLabels != null ? lstLabels.size() : -1;
    }

    @Override
    public Object getItem(int i) {
        return lstLabels != null ? lstLabels.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LabelEntity entity = this.lstLabels.get(position);
        ViewHolder vh = null;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.labels_item_layout, viewGroup, false);
            vh.tvName = (TextView) convertView.findViewById(R.id.labels_item_layout_tv_name);
            vh.vLine = convertView.findViewById(R.id.labels_item_layout_v_line);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Example: a label named Work with a count of 3 renders as "Work (3)".
        vh.tvName.setText(String.format("%s (%s)", entity.getLabelName(), entity.getCount()));

        // Only the last row hides its divider; others set it visible again because recycled views
        // may come from a former last row.
        if(position == this.lstLabels.size()-1) {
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

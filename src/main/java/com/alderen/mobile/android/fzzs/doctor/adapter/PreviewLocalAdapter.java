/*
 * Gives the PhotoPagerAdapter local file paths only: localPath returns the stored path and url
 * always returns null. remove drops one page and calls notifyDataSetChanged. Since getItemPosition
 * answers POSITION_NONE, the pager then rebuilds every page, and the remaining pictures shift to
 * match the list.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;

import com.alderen.mobile.android.base.lib.adapter.PhotoPagerAdapter;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of full-screen local pictures, by file path. Works on its own copy of the list, so
 * removals do not touch the caller's list.
 */
public class PreviewLocalAdapter extends PhotoPagerAdapter {
    private List<String> listData;

    public PreviewLocalAdapter(Context context, List<String> listData, PhotoViewAttacher.OnShortTouchListener listener) {
        super(context, listener);
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        this.listData = listData == null ? new ArrayList<String>() : new ArrayList<String>(listData);
    }

    public void remove(int position) {
        // A position outside the list is ignored, and no refresh follows.
        if (position >= 0 && position < listData.size()) {
            listData.remove(position);
            notifyDataSetChanged();
        }
    }

    /** A copy of the paths still shown. */
    public List<String> getList() {
        return new ArrayList<String>(listData);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    protected String localPath(int position) {
        return listData.get(position);
    }

    @Override
    protected String url(int position) {
        return null;
    }

    /** Pages are rebuilt after a removal. */
    @Override
    public int getItemPosition(Object object) {
        // Without this, the pager would keep the old page objects, and the picture that was
        // removed would stay on screen.
        return POSITION_NONE;
    }
}

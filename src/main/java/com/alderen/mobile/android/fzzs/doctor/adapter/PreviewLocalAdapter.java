package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of full-screen local pictures, by file path. Works on its own copy of the list, so
 * removals do not touch the caller's list.
 */
public class PreviewLocalAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> listData;
    private PhotoViewAttacher.OnShortTouchListener listener;

    public PreviewLocalAdapter(Context context, List<String> listData, PhotoViewAttacher.OnShortTouchListener listener) {
        mContext = context;
        this.listData = listData == null ? new ArrayList<String>() : new ArrayList<String>(listData);
        this.listener = listener;
    }

    public void remove(int position) {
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
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Utils.loadThumbnailPhoto(mContext, imageView, listData.get(position), null, 1f, null);
        PhotoViewAttacher.attach(imageView, listener);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after a removal. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

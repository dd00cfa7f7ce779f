package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import io.realm.RealmResults;

/**
 * Pages of full-screen attachment pictures: the local file when present, else the server picture.
 */
public class RealmPhotoViewAdapter extends PagerAdapter {
    private Context mContext;
    private RealmResults<AttachEntity> listData;
    private PhotoViewAttacher.OnShortTouchListener listener;

    public RealmPhotoViewAdapter(Context context, RealmResults<AttachEntity> listData, PhotoViewAttacher.OnShortTouchListener listener) {
        mContext = context;
        this.listData = listData;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AttachEntity attach = listData.get(position);
        Utils.loadThumbnailPhoto(mContext, imageView, attach.getAttachLocalPath(), attach.getAttachUrl(), 1f, null);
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
}

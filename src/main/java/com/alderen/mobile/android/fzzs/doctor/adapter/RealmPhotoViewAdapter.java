/*
 * Gives the PhotoPagerAdapter both the local path and the server URL of each attachment in a Realm
 * result, and leaves the choice between them to the base class. The results object is kept as
 * given, not copied, so it stays live.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;

import com.alderen.mobile.android.base.lib.adapter.PhotoPagerAdapter;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import io.realm.RealmResults;

/**
 * Pages of full-screen attachment pictures: the local file when present, else the server picture.
 */
public class RealmPhotoViewAdapter extends PhotoPagerAdapter {
    private RealmResults<AttachEntity> listData;

    public RealmPhotoViewAdapter(Context context, RealmResults<AttachEntity> listData, PhotoViewAttacher.OnShortTouchListener listener) {
        super(context, listener);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // A null result shows no pages. The other two methods assume a non-null list once getCount
        // is above zero.
        return listData == null ? 0 : listData.size();
    }

    @Override
    protected String localPath(int position) {
        return listData.get(position).getAttachLocalPath();
    }

    @Override
    protected String url(int position) {
        return listData.get(position).getAttachUrl();
    }
}

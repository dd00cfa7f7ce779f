/*
 * Turns pager positions into zoomable ImageViews. Subclasses supply the count and, for each
 * position, a local path and a URL. instantiateItem loads the picture through
 * Utils.loadThumbnailPhoto, attaches PhotoViewAttacher with the shared short-touch listener and
 * adds the view to the pager. The returned view is itself the page key, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

/**
 * Pages of full-screen pictures, one per item: the item's local file when present, else its server
 * picture, zoomable, the listener hearing short touches.
 */
public abstract class PhotoPagerAdapter extends PagerAdapter {
    protected Context mContext;
    private PhotoViewAttacher.OnShortTouchListener listener;

    protected PhotoPagerAdapter(Context context, PhotoViewAttacher.OnShortTouchListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /** The item's local file path, or null. */
    protected abstract String localPath(int position);

    /** The item's server picture, or null. */
    protected abstract String url(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both the local path and the URL go to Utils.loadThumbnailPhoto, which decides which one
        // is shown.
        Utils.loadThumbnailPhoto(mContext, imageView, localPath(position), url(position), 1f, null);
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

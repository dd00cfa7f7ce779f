/*
 * Feeds a RecyclerView with photo thumbnails from a list of AttachEntity items, loading each image
 * through the shared ImageLoader instance. onCreateViewHolder copies the current click and
 * long-click listeners into each new ViewHolder, so they should be set before rows are first
 * created; the holder then forwards taps with its adapter position. When shade mode is on, each
 * unselected photo gets a visible overlay and a selected one does not. setShadeStatus clears the
 * selection flag on every other item, so after a rebind at most that one photo can stay unshaded.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/********************************
 * 功能说明：相册查看适配类
 *****************************************/
public class AlbumListPopupWindowAdapter extends RecyclerView.Adapter<AlbumListPopupWindowAdapter.ViewHolder> {
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * Replaced by the constructor argument and by update through plain assignment, so the adapter
     * works on the caller's list itself rather than a copy.
     */
    private List<AttachEntity> lstEntity = new ArrayList<AttachEntity>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Off by default, so binding leaves the overlay's visibility untouched until
     * setShowShade(true) is called.
     */
    private boolean isShade = false;

    public AlbumListPopupWindowAdapter(Context context, List<AttachEntity> photos) {
        mContext = context;
        this.lstEntity = photos;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only changes the flag; rows already on screen keep their overlay state until they are bound
     * again, for example after update.
     */
    public void setShowShade(boolean isShade){
        this.isShade = isShade;
    }

    /**
     * Swaps in the caller's list and redraws every row.
     */
    public void update(List<AttachEntity> lstEntity) {
        this.lstEntity = lstEntity;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public AttachEntity getItem(int position) {
        return lstEntity.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_list_popupwindow_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, mOnItemClickListener, mOnItemLongClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Failures in the lookup or the image load are printed and swallowed, so a recycled row
        // keeps whatever it showed before.
        try {
            AttachEntity photo = lstEntity.get(position);

            // With shade mode off, the overlay keeps the visibility set by the layout or by an
            // earlier bind.
            if(isShade){
                if(photo.isSelected()){
                    holder.vShade.setVisibility(View.GONE);
                }else{
                    holder.vShade.setVisibility(View.VISIBLE);
                }
            }

            // A non-null thumbnail URL selects the download form of the thumbnail; otherwise the
            // full attachment URL is loaded.
            if (photo.getAttchThumbnailUrl() != null) {
                imageLoader.displayImage(photo.getAttchThumbnailUrlForDownLoad(), holder.ivPhoto);
            } else {
                imageLoader.displayImage(photo.getAttachUrl(), holder.ivPhoto);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets selected to false on every item except the given position, whose flag is left as it
     * was; nothing is redrawn, so the caller must notify. Example: with 4 photos and position 2,
     * items 0, 1 and 3 become unselected.
     */
    public void setShadeStatus(int position){
        for (int i = 0; i < lstEntity.size(); i++){
            if(i!=position){
                lstEntity.get(i).setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return lstEntity.size();
    }

    /**
     * 定义的ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView ivPhoto;
        public View vShade;

        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        /**
         * Both handlers sit on the whole item view, so a tap anywhere on the row counts, not just
         * on the image.
         */
        public ViewHolder(View rootView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(rootView);
            this.ivPhoto = (ImageView) rootView.findViewById(R.id.album_list_popupwindow_item_layout_iv_photo);
            this.vShade = rootView.findViewById(R.id.album_list_popupwindow_item_layout_v_shade);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            this.mOnItemClickListener = onItemClickListener;
            this.mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the holder's current place in the adapter and can be
                // RecyclerView.NO_POSITION while an update is pending.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed, so the view can still deliver an
            // ordinary click when the finger lifts.
            return false;
        }
    }

    /**
     * 自定义点击事件的接口
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * 自定义长按接口
     */
    public interface OnItemLongClickListener {
        void onLongClickListener(View view, int position);
    }
}

/*
 * Binds a case-history timeline to a RecyclerView. Position 0 always shows a header with the
 * portrait and nickname of the FriendEntity given to the constructor. Every later position shows
 * one CaseHistoryItemEntity: its date, its text, a delete button shown only to the entry's owner,
 * and up to nine photo thumbnails. Rows are appended through update, and clicks go from each
 * ViewHolder to three optional listener interfaces with the adapter position. setPhoto lays the
 * thumbnails out as one single image, one row, or up to three rows of three, and any thumbnail
 * opens PhotoViewActivity with the entry's whole attachment list.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.PhotoViewActivity;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.listener.CirclePreDrawListener;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseHistoryAdapter extends RecyclerView.Adapter<CaseHistoryAdapter.ViewHolder>
{
    private Context mContext;
    /**
     * Backing list; index 0 is taken by the header row, so its entity is fetched but never
     * displayed.
     */
    private List<CaseHistoryItemEntity> lstEntity = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnDeleteItemClickListener mOnDeleteItemClickListener;
    /**
     * Id of the signed-in user, compared with each entry's owner id to decide whether the delete
     * button appears; empty when the session has no "user_id".
     */
    private String currentUserId;
    /**
     * Supplies only the header row (position 0); it must be non-null or binding the header throws,
     * and that exception is swallowed by onBindViewHolder.
     */
    private FriendEntity userEntity;

    public CaseHistoryAdapter(Context context, FriendEntity userEntity)
    {
        mContext = context;
        this.userEntity = userEntity;
        // The current user id is read once here, so a later change to the session preferences does
        // not reach an adapter that already exists.
        SharedPreferences sp = context.getSharedPreferences("session_table", Context.MODE_PRIVATE);
        currentUserId = sp.getString("user_id", "");
    }

    /**
     * Returns the backing list itself, not a copy, so edits made through it are not reported to
     * the RecyclerView.
     */
    public List<CaseHistoryItemEntity> getData()
    {
        return lstEntity;
    }

    public void update(List<CaseHistoryItemEntity> lstEntity)
    {
        notifyDataSetChanged();
        this.lstEntity.addAll(lstEntity);

        // The argument shadows the field. Example: 5 rows held and 3 added gives a total of 8, and
        // 3 < 8, so 3 insertions are reported starting at position 5. A first load into an empty
        // list makes both sizes equal, so it takes the full refresh instead.
        if (lstEntity.size() < this.lstEntity.size())
        {
            notifyItemRangeInserted(this.lstEntity.size() - lstEntity.size(), lstEntity.size());
        }
        else
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without any notify call, so the rows on screen change only at the next
     * notify, for example the one issued by update.
     */
    public void clear()
    {
        if (lstEntity != null)
        {
            lstEntity.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener)
    {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener)
    {
        this.mOnDeleteItemClickListener = onDeleteItemClickListener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, including -1.
     */
    public CaseHistoryItemEntity getItem(int position)
    {
        return lstEntity.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_case_history_tree_list_item_layout, parent, false);

        // The listeners are copied into the holder here, so a setter called after holders already
        // exist only affects holders created later.
        ViewHolder viewHolder = new ViewHolder(itemView, mOnItemClickListener, mOnItemLongClickListener,mOnDeleteItemClickListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        CaseHistoryItemEntity entity = lstEntity.get(position);

        try
        {
            // Every row uses the same layout, which holds both a header part and a content part,
            // and the position decides which part is visible. Both parts are set on every bind
            // because holders are recycled between the two cases.
            if(position == 0)
            {
                holder.contentView.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.VISIBLE);

                CircleImageView civProfile = (CircleImageView) holder.headerView.findViewById(R.id.person_case_history_tree_item_layout_civ_header);
                ImageLoader.getInstance().displayImage(userEntity.getPortraitUrlForDownLoad(), civProfile);

                TextView tvName = (TextView) holder.headerView.findViewById(R.id.person_case_history_tree_item_layout_tv_name);
                tvName.setText(userEntity.getNickname());
            }
            else
            {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);

                holder.tvDate.setText(Utils.getDateFmtFromTime(entity.getDateTime()));
                holder.tvContent.setText(entity.getContent());
                // Delete is offered only when the owner id matches the session user id, ignoring
                // case; a null owner id gives false and hides the button.
                setDeleteViewStatus(holder.ibtnDelete,currentUserId.equalsIgnoreCase(entity.getOwnerId()));
                // Passes holder.itemView, so setPhoto finds its views by id inside this row only.
                setPhoto(holder.itemView, mContext, entity.getLstImageItems());
            }
        }
        catch (Exception ex)
        {
            // Any failure during binding is printed and swallowed, which can leave a recycled row
            // showing part of its previous content.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return lstEntity.size();
    }

    /**
     * Sends clicks on the row, and separately on its delete button, to the listeners it captured
     * when it was created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public View headerView;
        public View contentView;

        public TextView tvDate;
        public TextView tvContent;
        public ImageButton ibtnDelete;

        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;
        private OnDeleteItemClickListener mOnDeleteItemClickListener;

        public ViewHolder(View rootView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener,OnDeleteItemClickListener onDeleteItemClickListener)
        {
            super(rootView);
            this.headerView = rootView.findViewById(R.id.person_case_history_tree_item_layout_rl_header_view);
            this.contentView = rootView.findViewById(R.id.person_case_history_tree_item_layout_ll_content_view);

            this.tvDate = (TextView) rootView.findViewById(R.id.person_case_history_tree_item_layout_tv_date);
            this.tvContent = (TextView) rootView.findViewById(R.id.person_case_history_tree_item_layout_tv_content);
            this.ibtnDelete = (ImageButton)rootView.findViewById(R.id.person_case_history_tree_item_layout_ibtn_delete);
            // The delete button shares this holder's onClick, which tells the two apart by view
            // id.
            this.ibtnDelete.setOnClickListener(this);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            mOnItemClickListener = onItemClickListener;
            mOnItemLongClickListener = onItemLongClickListener;
            mOnDeleteItemClickListener = onDeleteItemClickListener;
        }

        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.person_case_history_tree_item_layout_ibtn_delete)
            {
                if (mOnDeleteItemClickListener != null)
                {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                    // update is pending, and it is passed on unchanged.
                    mOnDeleteItemClickListener.onClick(v, getAdapterPosition());
                }
            }
            else
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onClick(v, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            if (mOnItemLongClickListener != null)
            {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    public interface OnItemClickListener
    {
        void onClick(View view, int position);
    }

    public interface OnItemLongClickListener
    {
        void onLongClickListener(View view, int position);
    }

    public interface OnDeleteItemClickListener
    {
        void onClick(View view, int position);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the row.
     */
    public void setDeleteViewStatus(ImageButton ibtnDelete, boolean isShow)
    {
        if(isShow)
        {
            ibtnDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            ibtnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the layout by photo count: exactly 1 fills the single ImageView; 2 or 3 fill the
     * first grid row; more than 3 fill up to three rows of three; null or empty hides both.
     * Exceptions are printed and swallowed.
     */
    public void setPhoto(View rootView, Context context, final List<AttachEntity> lstPhoto)
    {
        try
        {
            final ImageView ivPhoto = (ImageView) rootView.findViewById(R.id.person_case_history_tree_item_layout_iv_only_one_photo);
            final LinearLayout panelPhotos = (LinearLayout) rootView.findViewById(R.id.person_case_history_tree_item_layout_panel_photos);

            if (lstPhoto != null)
            {
                if (lstPhoto.size() == 1)
                {
                    // Loads from the attachment's local path and its thumbnail download URL
                    // through Utils.
                    Utils.loadThumbnailPhoto(context, ivPhoto, lstPhoto.get(0).getAttachLocalPath(), lstPhoto.get(0).getAttchThumbnailUrlForDownLoad(), 0.25f, null);

                    // The tag is not read on click: the clicked view carries the single-photo id,
                    // so the click handler adds no "current_position".
                    ivPhoto.setTag(lstPhoto.get(0).getAttachName());

                    ivPhoto.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                Intent intent = new Intent();
                                intent.setClass(mContext, PhotoViewActivity.class);
                                Bundle data = new Bundle();
                                // Every thumbnail passes the whole attachment list; the clicked
                                // index goes separately as "current_position", which is parsed
                                // from the view's tag.
                                data.putSerializable("imagelist", (Serializable) lstPhoto);
                                if (v.getId() != R.id.person_case_history_tree_item_layout_iv_only_one_photo && v.getTag() != null)
                                    data.putInt("current_position", Integer.valueOf(v.getTag().toString()));
                                intent.putExtras(data);
                                mContext.startActivity(intent);
                            }
                            catch (Exception ex)
                            {
                                LogUtil.log(this.getClass().getName(), "OnPhotoClickListener to preview photo error:" + ex.toString());
                            }
                        }
                    });

                    ivPhoto.setVisibility(View.VISIBLE);
                    panelPhotos.setVisibility(View.GONE);
                }
                else if (lstPhoto.size() > 1)
                {
                    ivPhoto.setVisibility(View.GONE);
                    panelPhotos.setVisibility(View.VISIBLE);
                    // Resets a recycled grid first, so cells filled for an earlier entry with more
                    // photos do not stay visible.
                    hidePhotoRows(panelPhotos);

                    int photoCount = lstPhoto.size();

                    if (photoCount > 3)
                    {
                        // Example with 7 photos: row 1 takes indices 0 to 2 and leaves 4; row 2
                        // takes 3 to 5 and leaves 1; row 3 takes index 6. With 10 or more photos
                        // the loop stops after row 3, so at most nine are shown.
                        for (int i = 1; photoCount > 0 && i <= 3; i++)
                        {
                            LinearLayout panel = null;

                            if (i == 1)
                            {
                                panel = (LinearLayout) panelPhotos.findViewById(R.id.circle_item_layout_tr_first_row);
                            }
                            else if (i == 2)
                            {
                                panel = (LinearLayout) panelPhotos.findViewById(R.id.circle_item_layout_tr_second_row);
                            }
                            else if (i == 3)
                            {
                                panel = (LinearLayout) panelPhotos.findViewById(R.id.circle_item_layout_tr_third_row);
                            }

                            // i only runs from 1 to 3, so one of the branches above always assigns
                            // panel.
                            panel.setVisibility(View.VISIBLE);

                            //加载当前行的照片
                            addPhotoToPanel(context, lstPhoto, panel, i, photoCount > 3 ? 3 : photoCount);

                            // After this the count can go to zero or below, which ends the loop
                            // early.
                            photoCount = photoCount - 3;
                        }
                    }
                    else
                    {
                        // Covers 2 or 3 photos; the loop indexes cells by position, so the row
                        // layout must contain at least that many children.
                        LinearLayout panelFirstLinePhotos = (LinearLayout) panelPhotos.findViewById(R.id.circle_item_layout_tr_first_row);
                        panelFirstLinePhotos.setVisibility(View.VISIBLE);

                        for (int i = 0; i < lstPhoto.size(); i++)
                        {
                            final View photoView = panelFirstLinePhotos.getChildAt(i);

                            photoView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, PhotoViewActivity.class);
                                        Bundle data = new Bundle();
                                        data.putSerializable("imagelist", (Serializable) lstPhoto);
                                        if (v.getId() != R.id.person_case_history_tree_item_layout_iv_only_one_photo && v.getTag() != null)
                                            data.putInt("current_position", Integer.valueOf(v.getTag().toString()));
                                        intent.putExtras(data);
                                        mContext.startActivity(intent);
                                    }
                                    catch (Exception ex)
                                    {
                                        LogUtil.log(this.getClass().getName(), "OnPhotoClickListener to preview photo error:" + ex.toString());
                                    }
                                }
                            });

                            AttachEntity photo = lstPhoto.get(i);
                            Utils.loadThumbnailPhoto(context, (ImageView) photoView, photo.getAttachLocalPath(), photo.getAttchThumbnailUrlForDownLoad(), 0.25f, null);

                            photoView.setVisibility(View.VISIBLE);
                            // The tag is the photo's index in lstPhoto, which the click handler
                            // turns into "current_position".
                            photoView.setTag(String.valueOf(i));
                            photoView.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(photoView));
                        }
                    }
                }
                else
                {
                    // An empty list reaches this branch and hides both the single image and the
                    // grid.
                    ivPhoto.setVisibility(View.GONE);
                    panelPhotos.setVisibility(View.GONE);
                }
            }
            else
            {
                ivPhoto.setVisibility(View.GONE);
                panelPhotos.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * line is 1-based and count is how many cells to fill, at most 3.
     */
    private void addPhotoToPanel(Context context, final List<AttachEntity> lstPhotos, LinearLayout panel, int line, int count)
    {
        for (int i = 0; i < count; i++)
        {
            final View photoView = panel.getChildAt(i);

            photoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PhotoViewActivity.class);
                        Bundle data = new Bundle();
                        data.putSerializable("imagelist", (Serializable) lstPhotos);
                        if (v.getId() != R.id.person_case_history_tree_item_layout_iv_only_one_photo && v.getTag() != null)
                            data.putInt("current_position", Integer.valueOf(v.getTag().toString()));
                        intent.putExtras(data);
                        mContext.startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        LogUtil.log(this.getClass().getName(), "OnPhotoClickListener to preview photo error:" + ex.toString());
                    }
                }
            });

            int index = (line - 1) * 3 + i;
            AttachEntity photo = lstPhotos.get(index);
            Utils.loadThumbnailPhoto(context, (ImageView) photoView, photo.getAttachLocalPath(), photo.getAttchThumbnailUrlForDownLoad(), 0.25f, null);

            photoView.setVisibility(View.VISIBLE);
            // The tag is the photo's index in the full list, so preview opens at this photo.
            photoView.setTag(String.valueOf(index));
            photoView.getViewTreeObserver().addOnPreDrawListener(new CirclePreDrawListener(photoView));
        }
    }

    /**
     * Hides all three rows and makes every cell inside them invisible; the callers then show only
     * the rows and cells they fill.
     */
    private void hidePhotoRows(LinearLayout panelPhotos)
    {
        int[] rowIds = {R.id.circle_item_layout_tr_first_row, R.id.circle_item_layout_tr_second_row, R.id.circle_item_layout_tr_third_row};
        for (int rowId : rowIds)
        {
            LinearLayout row = (LinearLayout) panelPhotos.findViewById(rowId);
            row.setVisibility(View.GONE);
            for (int i = 0; i < row.getChildCount(); i++)
            {
                // INVISIBLE rather than GONE keeps each cell's space, so a partly filled row keeps
                // its photos at their usual column positions.
                row.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}

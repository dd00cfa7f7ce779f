/*
 * Shows a list of photo entries as one horizontal row inside a popup window. The constructor sizes
 * the popup from the number of entries and connects a horizontal RecyclerView to an adapter that
 * passes item clicks to the caller's listener. showPopupWindow then toggles the popup: it opens
 * below an anchor view, or closes if it is already open.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.AlbumListPopupWindowAdapter;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;

import java.util.List;

public class AlbumListPopupWindow extends PopupWindow{
	private Context mContext;
	private View root;
	private RecyclerView recyclerView;
	private AlbumListPopupWindowAdapter adapter;
	
	@SuppressWarnings("deprecation")
	public AlbumListPopupWindow(Context context,List<AttachEntity> lstPhotos,AlbumListPopupWindowAdapter.OnItemClickListener onItemClickListener){
		mContext=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.album_list_popupwindow_layout, null);
		
		setContentView(root);
		
		// A null list counts as zero items, so the popup is then only as wide as its two paddings.
		int count=lstPhotos!=null?lstPhotos.size():0;
		
		// Width is one item width per entry plus padding on both sides, and height is one item
		// plus that padding; for example, 3 entries with an 80px item width and 10px padding give
		// 3*80+2*10 = 260px wide and 80+2*10 = 100px high.
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.album_list_item_width)*count+context.getResources().getDimensionPixelSize(R.dimen.album_list_popupwindow_padding)*2);
	    setHeight(context.getResources().getDimensionPixelSize(R.dimen.album_list_item_width)+context.getResources().getDimensionPixelSize(R.dimen.album_list_popupwindow_padding)*2);
	    
	    setFocusable(true);
	    
	    setOutsideTouchable(true);
	    update();

	    ColorDrawable dw = new ColorDrawable(0);
	    setBackgroundDrawable(dw);
	    
	    recyclerView=(RecyclerView) root.findViewById(R.id.album_list_popupwindow_layout_recyclerview);
	    FullyLinearLayoutManager layoutManager=new FullyLinearLayoutManager(context);
	    layoutManager.setOrientation(FullyLinearLayoutManager.HORIZONTAL);
	    recyclerView.setLayoutManager(layoutManager);
	    recyclerView.setHasFixedSize(true);
	    adapter=new AlbumListPopupWindowAdapter(context,lstPhotos);
	    adapter.setOnItemClickListener(onItemClickListener);
	    recyclerView.setAdapter(adapter);
	}
	
	public void showPopupWindow(View parentView){
		if (!isShowing()) {
			showAsDropDown(parentView,
	    			mContext.getResources().getDimensionPixelSize(R.dimen.common_preview_popowindow_offset_x),
	    			(int) parentView.getY()-mContext.getResources().getDimensionPixelSize(R.dimen.common_preview_popowindow_offset_y));
	    	update();
		}else{
			dismiss();
		}
    }
	
}

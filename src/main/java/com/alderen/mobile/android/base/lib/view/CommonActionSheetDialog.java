/*
 * Bottom sheet that lists caller-supplied items under a title, with a cancel button. onCreate
 * inflates the layout, and initView builds a vertical RecyclerView whose adapter reports taps back
 * here. A tap passes the callback argument and the tapped item to the item listener, while cancel
 * passes only the argument; both paths then dismiss. Views and the adapter exist only after
 * onCreate, so the title and data take effect only once the dialog has been shown.
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.CommonActionSheetAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CommonActionSheetDialog extends Dialog{
	private Context mContext;
    private View contentView;
    /**
     * Opaque object passed unchanged as the first argument to both the item and cancel callbacks.
     */
    private Object args;
    
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private CommonActionSheetAdapter adapter;
	
	private List<Object> lstItems=new ArrayList<Object>();
	
	private OnActionSheetItemClickListener onActionSheetItemClickListener;
	
	private OnActionSheetCancelClickListener onActionSheetCancelClickListener;
	
	private CommonActionSheetAdapter.OnItemClickListener onItemClickListener=new CommonActionSheetAdapter.OnItemClickListener(){

		@Override
		public void onClick(View view, int position) {
			if (onActionSheetItemClickListener != null) {
				// The item is read from the adapter at the tapped position, so it comes from
				// whatever list setData last gave the adapter.
				onActionSheetItemClickListener.onClick(args, adapter.getItem(position));
			}
			dismiss();
		}
		
	};
	
	private View.OnClickListener onCancelClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (onActionSheetCancelClickListener != null) {
				onActionSheetCancelClickListener.onClick(args);
			}
			dismiss();
		}
		
	};
	
	public void setCallbackArgs(Object args){
		this.args=args;
	}
	
	public static interface OnActionSheetItemClickListener{
    	public void onClick(Object obj,Object item);
    }
	
	public static interface OnActionSheetCancelClickListener{
    	public void onClick(Object obj);
    }
	
    public CommonActionSheetDialog(Context context) {
        super(context,R.style.common_dialog_style);
        this.mContext = context;
    }
    
    public void setOnActionSheetItemClickListener(OnActionSheetItemClickListener onActionSheetItemClickListener) {
    	this.onActionSheetItemClickListener = onActionSheetItemClickListener;
    }
    
    public void setOnActionSheetCancelClickListener(OnActionSheetCancelClickListener onActionSheetCancelClickListener) {
    	this.onActionSheetCancelClickListener = onActionSheetCancelClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_action_sheet_dialog_layout, null);
        setContentView(contentView);
        
        initView();
        
        this.setCanceledOnTouchOutside(true);

        measureWindow();
    }
    
    /**
     * Must run after setContentView, since it looks up every view inside contentView.
     */
    private void initView(){
    	Button btnCancel=(Button) contentView.findViewById(R.id.common_action_sheet_dialog_layout_btn_cancel);
    	btnCancel.setOnClickListener(onCancelClickListener);
    	tvTitle=(TextView) contentView.findViewById(R.id.common_action_sheet_dialog_layout_tv_title);
    	recyclerView=(RecyclerView) contentView.findViewById(R.id.common_action_sheet_dialog_layout_lv_content);
    	FullyLinearLayoutManager linearLayoutManager=new FullyLinearLayoutManager(mContext);
    	recyclerView.setHasFixedSize(true);
    	recyclerView.setLayoutManager(linearLayoutManager);
    	adapter=new CommonActionSheetAdapter(mContext);
    	adapter.setOnItemClickListener(onItemClickListener);
    	recyclerView.setAdapter(adapter);
    	// Draws a divider after every row including the last one, with left and right insets taken
    	// from the two margin resources.
    	recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
        .showLastDivider()
        .color(mContext.getResources().getColor(R.color.commen_line_grey_color))
        .sizeResId(R.dimen.common_recyclerview_divider_height)
        .marginResId(R.dimen.common_left_margin_15,R.dimen.common_right_right_zero)
        .build());
    }
    
    /**
     * Ignored before onCreate, since tvTitle stays null until initView runs.
     */
    public void setTitle(String title){
    	if(tvTitle!=null){
    		tvTitle.setText(title);
    	}
    }
    
    @Override
    public void setTitle(int title) {
    	if(tvTitle!=null){
    		tvTitle.setText(title);
    	}
    };
    
    /**
     * The list is stored and handed to the adapter; before onCreate the adapter is null, so the
     * exception is caught and printed, and the items are not shown because onCreate does not
     * reapply lstItems.
     */
    public void setData(List<Object> lstData){
    	this.lstItems=lstData;
    	try{
    		adapter.update(lstItems);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    @Override
	public void show() {
		super.show();
	}

    public View getView(){
		return contentView;
	}
    
    public void measureWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); 
        dialogWindow.getWindowManager();
        // Spans the full window width and sits at the bottom edge.
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(params);
    }
    
}

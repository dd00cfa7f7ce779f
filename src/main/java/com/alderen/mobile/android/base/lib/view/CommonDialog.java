/*
 * Centred dialog that lists strings from an array and reports which one was tapped. The first
 * string fills a TextView already in the layout, and each later string gets an inflated row
 * appended to the root LinearLayout. Every row carries its array index as a tag, and one shared
 * listener dismisses the dialog and passes that index to the caller. The action value given at
 * construction is only stored and returned by getAction.
 */
package com.alderen.mobile.android.base.lib.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

@SuppressLint("NewApi")
public class CommonDialog extends Dialog{
	private Context mContext;
    private View contentView;
    private int action;
    private String[] items;
    public  CommonDialogItemListener listener;
    private TextView tvTitle,tvFirstItem;
    private LinearLayout root;
    private View vTitleLine;

    public static interface CommonDialogItemListener{
    	public void back(int position);
    }
    
    public void setCommonDialogItemListener(CommonDialogItemListener listener) {
    	this.listener = listener;
    }



    /**
     * items may be null or empty; action is kept only for the caller to read back.
     */
    public CommonDialog(Context context, int action,String[] items) {
        super(context,R.style.common_dialog_style);
        this.action = action;
        this.items = items;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_layout, null);
        setContentView(contentView);
        
        tvTitle=(TextView) contentView.findViewById(R.id.common_dialog_layout_tv_title);
        vTitleLine=contentView.findViewById(R.id.common_dialog_layout_v_title_line);
        tvFirstItem=(TextView) contentView.findViewById(R.id.common_dialog_layout_tv_first_item);
        
        root=(LinearLayout) contentView.findViewById(R.id.common_dialog_layout_rl_root);
        
        // With a null or empty array no rows are wired, so the first-item view keeps its layout
        // text and has no click handler.
        if(items!=null&&items.length>0){
        	init();
        }

        this.setCanceledOnTouchOutside(true);

        measureWindow();
    }
    
    public void measureWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); 
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();
        params.width=d.getWidth();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(params);
    }
    
    private void init(){
    	for(int i=0;i<items.length;i++){
    		if(i==0){
    			tvFirstItem.setText(items[i]);
    			// The tag holds the array index, which the click listener reads back as the
    			// position; for items {"A","B","C"}, tapping the row showing C reports 2.
    			tvFirstItem.setTag(i);
    			tvFirstItem.setOnClickListener(onClickListener);
    		}else if(i>0){
    			View itemView=LayoutInflater.from(mContext).inflate(R.layout.common_dialog_item_layout, null);
    			TextView tvItem=(TextView) itemView.findViewById(R.id.common_dialog_item_layout_tv_item);
    			tvItem.setTag(i);
    			tvItem.setOnClickListener(onClickListener);
    			tvItem.setText(items[i]);
    			root.addView(itemView);
    		}
    	}
    }
    
    private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			dismiss();
			int position=(Integer)v.getTag();
			if(listener!=null){
				listener.back(position);
			}
			
		}
    	
    };
    
    /**
     * Requires onCreate to have run, because the title views are null before the first show.
     */
    public void hideTitle(){
    	tvTitle.setVisibility(View.GONE);
    	vTitleLine.setVisibility(View.GONE);
    }
    
    /**
     * Same precondition as hideTitle: tvTitle exists only after onCreate.
     */
    public void setTitle(String title){
    	tvTitle.setText(title);
    }
    
    @Override
	public void show() {
		super.show();
	}

    public View getView(){
		return contentView;
	}

	public int getAction() {
		return action;
	}
	
}

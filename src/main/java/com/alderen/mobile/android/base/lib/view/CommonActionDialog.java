/*
 * Confirm-or-cancel dialog with a text body and two buttons. A caller-supplied argument object is
 * passed unchanged to whichever button's callback fires, and then the dialog closes. The layout is
 * inflated in onCreate, so content can be set only after the dialog has been shown. A static flag
 * records whether any instance was last shown or dismissed.
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

public class CommonActionDialog extends Dialog{
	private Context mContext;
    private View contentView;

    public static interface OnSureActionExecuteDialogUpdateClickListener{
    	public void onClick(Object obj);
    }
    /**
     * Called with the callback argument when the request button is pressed; may be null.
     */
    public OnSureActionExecuteDialogUpdateClickListener onSureActionExecuteDialogUpdateClickListener;
    
    public OnCancelClickListener mOnCancelClickListener;
	private Object args;
	
	/**
	 * Shared by every instance: it is set true after any show and false after any dismiss, so it
	 * reflects the most recent of those calls across all dialogs.
	 */
	public static boolean isShowing=false;
	
	public static interface OnCancelClickListener{
    	public void onClick(Object obj);
    }
	
	public void setCallbackArgs(Object args){
		this.args=args;
	}

    public CommonActionDialog(Context context) {
        super(context,R.style.common_dialog_style);
        this.mContext = context;
    }
    
    public void setOnSureActionExecuteDialogUpdateClickListener(OnSureActionExecuteDialogUpdateClickListener onSureActionExecuteDialogUpdateClickListener) {
    	this.onSureActionExecuteDialogUpdateClickListener = onSureActionExecuteDialogUpdateClickListener;
    }
    
    public void setOnCancelClickListener(OnCancelClickListener mOnCancelClickListener) {
    	this.mOnCancelClickListener = mOnCancelClickListener;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_action_dialog_layout, null);
        setContentView(contentView);
        
        Button btnDownLoad=(Button) contentView.findViewById(R.id.common_action_dialog_layout_btn_request);
        btnDownLoad.setOnClickListener(onDialogButtonClickListener);
        Button btnCancel=(Button) contentView.findViewById(R.id.common_action_dialog_layout_btn_cancel);
        btnCancel.setOnClickListener(onDialogButtonClickListener);
        

        this.setCanceledOnTouchOutside(true);

        measureWindow();
    }
    
	/**
	 * Has an effect only after onCreate has inflated contentView; before the first show the text
	 * is silently dropped.
	 */
	public void setContent(String content){
		if(contentView!=null){
			TextView tvContent=(TextView) contentView.findViewById(R.id.common_action_dialog_layout_tv_content);
			tvContent.setText(content);
		}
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
    
    @Override
	public void show() {
		super.show();
		isShowing=true;
	}
    
    @Override
	public void dismiss() {
		super.dismiss();
		isShowing=false;
	}
	
	/**
	 * One listener serves both buttons: the request button id runs the sure callback, and any
	 * other id runs the cancel callback. The callback runs before dismiss, so it still sees the
	 * dialog open and the static flag true.
	 */
	private View.OnClickListener onDialogButtonClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.common_action_dialog_layout_btn_request){
				if (onSureActionExecuteDialogUpdateClickListener != null) {
					onSureActionExecuteDialogUpdateClickListener.onClick(args);
				}
				dismiss();
			}else{
				if (mOnCancelClickListener != null) {
					mOnCancelClickListener.onClick(args);
				}
				dismiss();
			}
		}
		
	};
	
	public View getView(){
		return contentView;
	}
    
}

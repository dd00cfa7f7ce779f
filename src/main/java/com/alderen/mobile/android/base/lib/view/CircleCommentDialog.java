/*
 * Bottom-anchored, full-display-width dialog that hosts a chat-style comment input. The layout is
 * inflated in the constructor but only attached and wired in onCreate, so the EditText and send
 * button exist only after the first show. The send button runs the constructor's click listener,
 * the input widget sees key presses before the dialog does, and dismissal hides the soft keyboard
 * first.
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alderen.mobile.android.base.lib.R;

public class CircleCommentDialog extends Dialog{
	private Context mContext;
	private View root;
    private View.OnClickListener onClickListener;
    private CusChatEditText cusComment;
    private EditText etComment;

    public CircleCommentDialog(Context context,View.OnClickListener onClickListener) {
        super(context,R.style.CircleCommentDialog_style);
        this.mContext = context;
        root = LayoutInflater.from(getContext()).inflate(R.layout.circle_comment_dialog_layout, null);
        this.onClickListener=onClickListener;
    }

    /**
     * Leaves onClickListener null, so the send button wired in onCreate gets no handler.
     */
    public CircleCommentDialog(Context context, int theme) {  
        super(context,theme);
        root = LayoutInflater.from(getContext()).inflate(R.layout.circle_comment_dialog_layout, null);
        this.mContext=context;
    }
    
    /**
     * Hides the keyboard using the focused view's window token; any failure, such as there being
     * no focused view, is caught and ignored, so callers never see an exception.
     */
    public void clapseSoftInputMethod(){
		try{
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
	        if(imm.isActive()){
	        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
	                    InputMethodManager.HIDE_NOT_ALWAYS);  
	        }  
		}catch(Exception ex){
		    
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(root);
        cusComment=(CusChatEditText) findViewById(R.id.circle_comment_dialog_layout_cus_comment);
        etComment=cusComment.getEtMessage();
        cusComment.getBtnSend().setOnClickListener(onClickListener);
        cusComment.setClapseSoftInputListener(new CusChatEditText.ClapseSoftInputListener(){
			@Override
			public void close() {
				clapseSoftInputMethod();
			}
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); 
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawable(null);
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();
        // The content view and the window are both set to the full display width, and the height
        // follows the content.
        root.setLayoutParams(new FrameLayout.LayoutParams(d.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
        params.width=d.getWidth();
        dialogWindow.setAttributes(params);
        this.setCanceledOnTouchOutside(true);
    }
    
    /**
     * Returns the text with surrounding whitespace removed, so input of only spaces yields an
     * empty string; requires onCreate to have run.
     */
    public String getCommentText(){
    	return etComment.getText().toString().trim();
    }
    
    public EditText getEtComent(){
    	return etComment;
    }

    @Override
    public void dismiss() {
    	// The keyboard is hidden before super.dismiss, while the focused view and its window token
    	// still exist; if no view has focus, this step is skipped.
    	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
        if(imm.isActive() && getCurrentFocus()!=null){
        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
                    InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
        super.dismiss();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The input widget sees every key first; only when it does not consume the key and the key
    	// is BACK does the dialog's own handling run, so other unconsumed keys return false.
    	boolean back=cusComment.onKeyDown(keyCode, event);
    	if(!back){
    		if(keyCode==KeyEvent.KEYCODE_BACK){
        		back=super.onKeyDown(keyCode, event);
        	}
    	}
    	return back;
    }
    
}

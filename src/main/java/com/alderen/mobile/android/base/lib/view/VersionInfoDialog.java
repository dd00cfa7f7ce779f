/*
 * Shows a version-update dialog whose layout is inflated in onCreate, with an update button that
 * hands off to a caller-supplied listener and a cancel button that just closes it. The window is
 * stretched to the display width and centred. The message text can only be set once the layout
 * exists, which is after the dialog has been created by its first show.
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

public class VersionInfoDialog extends Dialog {

	private Context mContext;
	/**
	 * Null until onCreate runs; setContent and getView both depend on it.
	 */
	private View contentView;

	public VersionInfoDialog(Context context) {
		super(context, R.style.common_dialog_style);
		mContext = context;
	}

	/**
	 * Public and optional; when it is null, tapping the update button does nothing and the dialog
	 * stays open.
	 */
	public OnVersionInfoDialogUpdateClickListener versionInfoDialogUpdateClickListener;

	public void setOnVersionInfoDialogUpdateClickListener(
			OnVersionInfoDialogUpdateClickListener versionInfoDialogUpdateClickListener) {
		this.versionInfoDialogUpdateClickListener = versionInfoDialogUpdateClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.version_info_dialog_layout, null);
		
		setContentView(contentView);

		Button btnDownLoad = (Button) contentView.findViewById(R.id.version_info_dialog_layout_btn_request);
		// Both buttons share one listener, which tells them apart by view id.
		btnDownLoad.setOnClickListener(onDialogButtonClickListener);

		Button btnCancel = (Button) contentView.findViewById(R.id.version_info_dialog_layout_btn_cancel);
		btnCancel.setOnClickListener(onDialogButtonClickListener);

		setCanceledOnTouchOutside(true);

		measureWindow();
	}
	
	
	/**
	 * Silently ignored if called before onCreate has inflated the layout, so call it after show().
	 */
	public void setContent(String content)
	{
		if (contentView !=null)
		{
			TextView tvContent=(TextView)contentView.findViewById(R.id.version_info_dialog_layout_tv_content);
			
			tvContent.setText(content);
		}
	}

	private View.OnClickListener onDialogButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() ==R.id.version_info_dialog_layout_btn_request) {
                if(null != versionInfoDialogUpdateClickListener){
                    versionInfoDialogUpdateClickListener.onClick();
                    VersionInfoDialog.this.dismiss();
                }
			} else {
				VersionInfoDialog.this.dismiss();
			}
		}
	};

	public void measureWindow() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度

		// Width is the full display width in pixels; the height is left as the existing window
		// attributes give it.
		params.width = d.getWidth();
		dialogWindow.setGravity(Gravity.CENTER);

		dialogWindow.setAttributes(params);
	}

	@Override
	public void show() {
		super.show();
	}

	public View getView() {
		return contentView;
	}


    /**
     * 升级按钮的回调接口
     */
    public interface OnVersionInfoDialogUpdateClickListener{
        public void onClick();
    }
}

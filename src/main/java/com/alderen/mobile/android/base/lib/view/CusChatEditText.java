/*
 * Inflates the message field and send button into itself and exposes both, so the host wires
 * sending and reads the text. Its only behaviour of its own is the back key, which it forwards to
 * the optional collapse listener.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alderen.mobile.android.base.lib.R;

/**
 * A one-line chat input: the text and a send button (cus_chat_edit_text_layout). The host sets the
 * send button's click; on the back key the view asks the host to collapse the soft keyboard and
 * leaves the key unconsumed, so the host handles back as usual.
 */
public class CusChatEditText extends LinearLayout {
	/**
	 * Implemented by the host to hide the soft keyboard; called on each back key press that
	 * reaches this view.
	 */
	public interface ClapseSoftInputListener {
		void close();
	}

	private EditText etMessage;
	private View btnSend;
	private ClapseSoftInputListener clapseSoftInputListener;

	public CusChatEditText(Context context) {
		this(context, null);
	}

	public CusChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cus_chat_edit_text_layout, this, true);
		etMessage = (EditText) findViewById(R.id.cus_chat_edit_text_layout_et_message);
		btnSend = findViewById(R.id.cus_chat_edit_text_layout_btn_send);
	}

	public EditText getEtMessage() {
		return etMessage;
	}

	public View getBtnSend() {
		return btnSend;
	}

	public void setClapseSoftInputListener(ClapseSoftInputListener listener) {
		this.clapseSoftInputListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (clapseSoftInputListener != null) {
				clapseSoftInputListener.close();
			}
			// False leaves the event unconsumed, so it goes on to the usual back handling; the
			// listener has already been told.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

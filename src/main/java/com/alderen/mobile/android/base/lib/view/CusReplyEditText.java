/*
 * Builds its two rows in code and leaves all replying to the host, which gets the buttons and text
 * through getters. Its own logic is the voice/keyboard toggle and dimming the refuse button by
 * service type. The toggle keeps no field of its own: the text field's visibility is the mode.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alderen.mobile.android.base.lib.R;

/**
 * The doctor's reply bar under a consultation: refuse and quick-reply buttons above, then a
 * voice/keyboard switch, the text (or the hold-to-speak button) and send. The host sets the
 * buttons' listeners. Refusing is only offered for urgent consultations (service type 8), so for
 * other types the refuse button is shown dimmed.
 */
public class CusReplyEditText extends LinearLayout {
	/**
	 * The service type for which the refuse button shows at full opacity.
	 */
	private static final int URGENT_SERVICE_TYPE = 8;

	private Button btnReject;
	private Button btnQuicklyReply;
	private Button btnSwitch;
	private EditText etMessage;
	private Button btnAudio;
	private Button btnSend;

	public CusReplyEditText(Context context) {
		this(context, null);
	}

	public CusReplyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout actions = new LinearLayout(context);
		btnReject = new Button(context);
		btnReject.setText("拒绝");
		btnQuicklyReply = new Button(context);
		btnQuicklyReply.setText("快捷回复");
		// Equal-width halves through width 0 and weight 1.
		actions.addView(btnReject, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		actions.addView(btnQuicklyReply, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout input = new LinearLayout(context);
		input.setGravity(Gravity.CENTER_VERTICAL);
		btnSwitch = new Button(context);
		btnSwitch.setText("语音");
		etMessage = new EditText(context);
		// The field grows to at most 4 lines, then its text scrolls.
		etMessage.setMaxLines(4);
		btnAudio = new Button(context);
		btnAudio.setText(R.string.click_to_speak);
		// Hidden at start: the bar opens in keyboard mode.
		btnAudio.setVisibility(GONE);
		btnSend = new Button(context);
		btnSend.setText("发送");
		input.addView(btnSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The text field and the audio button share weight 1, but only one of them is ever
		// visible, so that one takes all the room between switch and send.
		input.addView(etMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		input.addView(btnAudio, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		input.addView(btnSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Voice mode swaps the text for the hold-to-speak button; send is for text only.
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible text field means keyboard mode, so this click moves to voice.
				boolean toVoice = etMessage.getVisibility() == VISIBLE;
				etMessage.setVisibility(toVoice ? GONE : VISIBLE);
				btnSend.setVisibility(toVoice ? GONE : VISIBLE);
				btnAudio.setVisibility(toVoice ? VISIBLE : GONE);
				btnSwitch.setText(toVoice ? "键盘" : "语音");
			}
		});
	}

	public void setServiceType(int serviceType) {
		// Only the look changes: the button stays enabled and its click still reaches the host's
		// listener. E.g. type 8 gives alpha 1 and any other type 0.5.
		btnReject.setAlpha(serviceType == URGENT_SERVICE_TYPE ? 1f : 0.5f);
	}

	public View getBtnReject() {
		return btnReject;
	}

	public View getBtnSend() {
		return btnSend;
	}

	public View getBtnQuicklyReply() {
		return btnQuicklyReply;
	}

	public Button getBtnAudio() {
		return btnAudio;
	}

	public EditText getEtMessage() {
		return etMessage;
	}
}

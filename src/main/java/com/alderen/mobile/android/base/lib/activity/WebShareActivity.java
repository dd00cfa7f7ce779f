/*
 * Shows the web page named in the intent (its title, address and thumbnail) in a
 * JavaScript-enabled CusWebView and offers a popup menu for sharing it. A single click listener
 * serves both the header buttons and the WebShareMenuWindow, so each menu action is handled in one
 * place. Share-to-circle packs the page into a CircleEntity and returns it as the activity result,
 * copy puts the address on the clipboard, and open-in-browser passes it to an ACTION_VIEW intent.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusWebView;
import com.alderen.mobile.android.base.lib.view.WebShareMenuWindow;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

/**网页浏览**/
public class WebShareActivity extends BaseActivity {
	private WebShareMenuWindow menuWindow;
	private CusWebView webView;
	private CusHeadView chHead;
	private String shareTitle;	
	private String shareUrl;
	private String shareThumbnailAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_share_layout);
		initControls();
		init();
	}
	
	private void initControls() {
		webView = (CusWebView) findViewById(R.id.web_share_layout_webview);
		chHead = (CusHeadView) findViewById(R.id.web_share_layout_ch_head);
	}
	
	private void init() {
		shareTitle = getIntent().getStringExtra("extra_web_share_title");
		shareUrl = getIntent().getStringExtra("extra_web_share_address");
		shareThumbnailAddress = getIntent().getStringExtra("extra_web_share_thumbnail_address");
		chHead.getTvTitle().setText(shareTitle);
		chHead.setBtnClickListener(onClickListener);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(shareUrl);
		// The menu gets the same listener as the header, so its button clicks reach the branches
		// below.
		menuWindow = new WebShareMenuWindow(this, onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.common_head_layout_iv_left) {
				WebShareActivity.this.finish();
			} else if(v.getId() == R.id.common_head_layout_iv_right) {
				menuWindow.showPopupWindow(chHead);
			} else if(v.getId() == R.id.web_share_menu_window_layout_btn_share_to_cicle) {
				// Each menu branch dismisses the popup before it acts.
				menuWindow.dismiss();
				Intent intent = new Intent();
				CircleEntity entity = new CircleEntity();
				entity.setNickname("我");
				entity.setPublishTime(ConvertUtil.getCurrentTime());
				entity.setShareLink(true);
				entity.setShareTitle(shareTitle);
				entity.setShareUrl(shareUrl);
				entity.setShareThumbnailUrl(shareThumbnailAddress);
				// The caller receives the entity under "extra_publish_circle_entity" with
				// RESULT_OK; the nickname and the current time are filled in here.
				intent.putExtra("extra_publish_circle_entity", entity);
				setResult(RESULT_OK, intent);
				WebShareActivity.this.finish();
			} else if(v.getId() == R.id.web_share_menu_window_layout_btn_collection) {
				// The collection button only closes the menu.
				menuWindow.dismiss();
			} else if(v.getId() == R.id.web_share_menu_window_layout_btn_copy_address) {
				menuWindow.dismiss();
				if(Utils.copyUri(WebShareActivity.this,shareUrl)) {
					Toast.makeText(WebShareActivity.this, R.string.has_been_copy_to_the_cipboard, 400).show();
				}
			} else if(v.getId() == R.id.web_share_menu_window_layout_btn_open_in_brower) {
				menuWindow.dismiss();
				Uri uri = Uri.parse(shareUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the original shareUrl whenever the configuration changes, so the web view
		// returns to the address it first opened.
		webView.loadUrl(shareUrl);
	}
}

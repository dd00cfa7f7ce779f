/*
 * Collects free-form feedback text and POSTs it as a JSON body {"Content": ...} to the feedbacks
 * endpoint. A progress dialog stays up while the request is in flight. Status 200 or 201 shows a
 * success toast and closes the screen, while other codes reaching the success handler show a
 * failure toast and keep the text. A 408 timeout resubmits, and other failures only dismiss the
 * dialog.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {

    private InputMethodManager imm;
    private EditText mFeedbackContent;
    private CusLoadingProgress mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        // Kept so the back button can hide the keyboard before closing.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mFeedbackContent = (EditText) findViewById(R.id.feedback_layout_content);
        mProgress = new CusLoadingProgress(this);
    }

    public void onClickListener(View view) {
        if (view.getId() == R.id.common_head_layout_iv_left) {
            // The keyboard is hidden using the text field's window token before finishing.
            imm.hideSoftInputFromWindow(mFeedbackContent.getWindowToken(), 0);
            finish();
        } else if (view.getId() == R.id.common_head_layout_tv_right) {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        String content = mFeedbackContent.getText().toString();
        // Blank or whitespace-only text sends nothing and shows no message.
        if (content.trim().length() == 0) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            // The text is sent untrimmed; trimming is used only for the emptiness check.
            obj.put("Content", content);
            StringEntity entity = null;

            // UTF-8 encoding keeps non-ASCII text intact, and the content type marks the body as
            // JSON.
            entity = new StringEntity(obj.toString(), "UTF-8");
            entity.setContentType("application/json");
            AsyncHttpClientUtil.post(this, "http://api.server.example:8866/api/feedbacks", entity, new NormalHttpResponseHandler(this) {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                    // Both 201 and 200 count as success, so either closes the screen.
                    if (statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK) {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(FeedBackActivity.this, getString(R.string.feedback_submit_success), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(FeedBackActivity.this, getString(R.string.feedback_submit_failed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                    if (statusCode == 408) {
                        // Resubmitting reads the text field again, so edits made while the request
                        // was pending are what gets sent.
                        submitFeedback();
                    } else {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                }
            });
            // The progress dialog appears after the post is handed off, unless it is already
            // showing from an earlier attempt.
            if (mProgress != null && !mProgress.isShowing()) {
                mProgress.show();
            }
        } catch (Exception e) {
            // Errors building the JSON or the entity are only logged; no request is sent and the
            // screen stays open.
            e.printStackTrace();
        }
    }

}

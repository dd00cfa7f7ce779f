/*
 * Posts a message's attachment file as a multipart request to an upload endpoint chosen by its
 * download/upload category. The part's content type follows the attachment category. The JSON
 * reply's URLs are written back into the AttachEntity, which the message and listener then see.
 * The listener must be set before uploadAttach for the response to reach it.
 */
package com.alderen.mobile.android.base.lib.util;

import android.content.Context;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.message.queue.MessageQueue;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Uploads the attachment of one message to the IM file server. On success the attachment gets its
 * server Url (and PreviewUrl for pictures) and state 2; a queued upload (isUploadAttach) goes back
 * to the MessageQueue with state 2 so the main message is sent, and the listener gets the
 * attachment. A 408 retries: queued uploads through the queue (state 3), others directly.
 */
public class UploadHelper {
	private static final String UPLOAD_SERVER = "http://upload.example:8855/";

	/**
	 * The application supplies the context, the main looper for the response handler, and the
	 * MessageQueue instance.
	 */
	private final FZZSApplication application;
	/**
	 * Read again on each retry, so the attachment object and the isUploadAttach flag come from the
	 * same message every time.
	 */
	private final MessageInfoEntity message;
	private FileUploadedCallbackListener fileUploadedCallbackListener;

	public UploadHelper(FZZSApplication application, MessageInfoEntity message) {
		this.application = application;
		this.message = message;
	}

	public void setFileUploadedCallbackListener(FileUploadedCallbackListener l) {
		this.fileUploadedCallbackListener = l;
	}

	public void uploadAttach() {
		// getAttachObj is cast to AttachEntity. A message carrying another kind of object would
		// fail here, before the try block.
		final AttachEntity attach = (AttachEntity) message.getAttachObj();
		final Context context = application.getApplicationContext();
		RequestParams params = new RequestParams();
		try {
			// A missing local path or file makes File or params.put throw. That is caught below,
			// logged, and returns without a request or a callback.
			File file = new File(attach.getAttachLocalPath());
			switch (attach.getAttachCategory()) {
			case 2:
				params.put("file", file, "image/jpeg");
				// Only pictures, category 2, ask the server for a preview, which is why PreviewUrl
				// is read only for them.
				params.put("needPreview", true);
				break;
			case 3:
				params.put("file", file, "audio/mpeg");
				break;
			default:
				params.put("file", file, "application/octet-stream");
				break;
			}
		} catch (Exception e) {
			LogUtil.log("UploadHelper", "attachment file missing: " + e);
			return;
		}
		AsyncHttpClientUtil.post(context, getUploadUrl(attach.getDownloadOrUploadCategory()), params,
				new NormalHttpResponseHandler(context, application.getMainLooper(), null) {
					@Override
					public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
						// An empty or non-JSON body gives a null object. The attachment then keeps
						// its state, and neither the queue nor the listener hears of it.
						JSONObject result = JSONUtil.getJSONObject(responseBody == null ? null : new String(responseBody));
						if (result == null) {
							LogUtil.log("UploadHelper", "upload answered without a Url");
							return;
						}
						// Url is read from the reply and stored even if the key is absent;
						// JSONUtil decides what comes back then.
						attach.setAttachUrl(JSONUtil.getJSONValue(result, "Url"));
						if (attach.getAttachCategory() == 2) {
							attach.setAttchThumbnailUrl(JSONUtil.getJSONValue(result, "PreviewUrl"));
						}
						// The attachment is marked 2 before the message is handed back. So the
						// queue, and any code holding the same AttachEntity, sees the server URL
						// and the new state together.
						attach.setAttchState(2);
						// Only queued uploads are pushed back to the MessageQueue. For the others
						// the listener is the only signal.
						if (message.isUploadAttach()) {
							message.setMsgState(2);
							MessageQueue.getInstance(application).push(message);
						}
						// The listener runs after the queue push, with the same AttachEntity the
						// message holds.
						if (fileUploadedCallbackListener != null) {
							fileUploadedCallbackListener.onUploaded(attach);
						}
					}

					@Override
					public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
						// Only a 408 is retried. Every other failure, including a network error,
						// is only logged, and the attachment state stays as it was.
						if (statusCode == 408) {
							if (message.isUploadAttach()) {
								message.setMsgState(3);
								MessageQueue.getInstance(application).push(message);
							} else {
								// Re-runs the whole upload, re-reading the attachment and the
								// file. A repeated 408 repeats this again.
								uploadAttach();
							}
						} else {
							LogUtil.log("UploadHelper", "upload attach failed, status " + statusCode + " " + error);
						}
					}
				});
	}

	/** By AttachEntity download/upload category: 2 private, 3 session, 4 contact, else public. */
	private String getUploadUrl(int category) {
		// The category picks one of four paths on the same server. Any value not listed, including
		// 0, uses the public upload path.
		switch (category) {
		case AttachEntity.PRIVATE_DOWNLOAD_CATEGORY:
			return UPLOAD_SERVER + "File/UploadToPrivate";
		case AttachEntity.SESSION_DOWNLOAD_CATEGORY:
			return UPLOAD_SERVER + "File/UploadToSession";
		case AttachEntity.CONTACT_DOWNLOAD_CATEGORY:
			return UPLOAD_SERVER + "File/UploadToContact";
		default:
			return UPLOAD_SERVER + "File/UploadToPublic";
		}
	}

	/** Called with the uploaded AttachEntity. */
	public interface FileUploadedCallbackListener {
		void onUploaded(Object attach);
	}
}

/*
 * Background Android service that sends queued outbound items to HTTP endpoints while the device
 * is online. dispatchMessage routes each MessageInfoEntity by its main type to the chat, circle,
 * FAQ or case-history sender, or first hands it to UploadHelper when an attachment still needs
 * uploading. Each sender builds a JSON body, reads any attachments from the local database by the
 * item's UUID, and posts it asynchronously with the message as the handler's tag. The response
 * callbacks write server ids and times back onto the entity, set state 2 on success or state 3 on
 * a 408 status, and push the message into MessageQueue. Clients reach the instance through
 * MessageServiceBinder.
 */
package com.alderen.mobile.android.fzzs.doctor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alderen.mobile.android.base.lib.abstr.BaseMessageService;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.entity.CommonProblemEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.message.queue.MessageQueue;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.NetworkManager;
import com.alderen.mobile.android.base.lib.util.UploadHelper;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.fzzs.doctor.util.ServiceQueue;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理Service
 */
public class MessageService extends BaseMessageService {

	// 绑定对象
	private IBinder serviceBinder = new MessageServiceBinder();
	/**
	 * Assigned in onCreate and used by every sender for the read DAO and as the MessageQueue
	 * context, so no sender may run before onCreate.
	 */
	private FZZSDApplication application;

	/**
	 * Empty public constructor; the framework creates the service and onCreate does the setup.
	 */
	public MessageService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder instance, so all bound clients share this one service
		// object.
		return serviceBinder;
	}

	public void push(QueueEntity queue) {
		// Delegates to the ServiceQueue singleton, which is separate from the MessageQueue that
		// the response callbacks push results into.
		ServiceQueue.getInstance().push(queue);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cast requires the app's Application class to be FZZSDApplication; any other class
		// throws ClassCastException here.
		application = (FZZSDApplication) getApplication();
	}

	@Override
	public void onDestroy() {
		LogUtil.log("MessageService", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void dispatchMessage(MessageInfoEntity message) {
		// With no connection nothing is sent, no state is changed and the message is not re-queued
		// by this method.
		if (NetworkManager.isConnected(getApplicationContext())) {
			// A pending attachment goes to UploadHelper instead of the senders below; the switch
			// runs only when no upload is flagged or attachObj is null.
			if (message.isUploadAttach() && message.getAttachObj() != null) {
				// 处理附件
				new UploadHelper(application, message).uploadAttach();
			} else {
				// 直接处理数据
				switch (message.getMainMessageType()) {
				// Main types other than 1 to 4 match no case and are ignored.
				case 1: // 消息
					sendMessage(message);
					break;
				case 2: // 我的圈子
					publishCircle(message);
					break;
				case 3: // 常见问道
					publishCommonProblem(message);
					break;
				case 4: // 病例
					publishCaseHistory(message);
					break;
				}
			}
		}
	}

	/**
	 * 处理消息发送
	 * 
	 * @param message
	 */
	private void sendMessage(MessageInfoEntity message) {
		try {
			// A list-valued main object means a mass send to several sessions; otherwise the main
			// object must be a single ChatMsgEntity.
			if (message.isMainMessageList()) {
				sendMultiMessage(message);
			} else {
				// A questionnaire (category 4) whose otherExtra is still empty has no patient-side
				// id yet, so it goes through sendSingleQuestionnaire, which fills otherExtra and
				// then calls sendSingleMessage itself. Any other message is sent directly. An
				// exception thrown while routing or building ends here and leaves the message as
				// it was.
				ChatMsgEntity msgObj = (ChatMsgEntity) message.getMainMessageObj();
				// 问卷尚未提交时先提交问卷
				if (msgObj.getMsgCategory() == 4 && msgObj.getOtherExtra().length() == 0) {
					sendSingleQuestionnaire(message);
				} else {
					sendSingleMessage(message);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 群发消息
	 * 
	 * @param message
	 */
	@SuppressWarnings("unchecked")
	private synchronized void sendMultiMessage(MessageInfoEntity message) {
		try {
			StringEntity paramsEntity = null;
			JSONObject params = new JSONObject();

			// The unchecked cast relies on the main object being a List of ChatMsgEntity whenever
			// isMainMessageList is true.
			List<ChatMsgEntity> chatList = (List<ChatMsgEntity>) message.getMainMessageObj();
			JSONArray sessinIds = new JSONArray();
			// Session ids come from every entry, e.g. three entries with sessions A, B and C give
			// ["A","B","C"]; content and type come only from the first entry.
			for (ChatMsgEntity chatMsgEntity : chatList) {
				sessinIds.put(chatMsgEntity.getSessionId());
			}
			// An empty list makes get(0) throw IndexOutOfBoundsException, which is not a
			// JSONException, so it reaches sendMessage's catch and no request is sent.
			ChatMsgEntity chatMsgEntity = chatList.get(0);

			GenericReadDao readDao = application.getGenericReadDao();
			params.put("SessionIds", sessinIds);

			// default is listed first but still takes only categories that no case names, so every
			// category except 2 goes out as text with MessageType "1". That includes the
			// questionnaire and advice categories that sendSingleMessage builds separately.
			switch (chatMsgEntity.getMsgCategory()) {
			default: // 文本
				params.put("Content", chatMsgEntity.getTextContent());
				params.put("MessageType", "1");
				break;
			case 2: // 附件
				// Attachment rows are linked by relatedUUID to the chat message's UUID; only the
				// first matching row is used.
				List<AttachEntity> attachList = readDao.select(AttachEntity.class, String.format("%s=?", "relatedUUID"),
						new String[] { chatMsgEntity.getUuID() });

				// No matching row means the attachment is gone. The method returns before any
				// request, so no callback runs and the message state stays as it was.
				if (attachList != null && attachList.size() > 0) {
					AttachEntity attach = attachList.get(0);
					JSONObject json = new JSONObject();
					// Attach categories 1, 2 and 3 fill the file, image or voice fields; any other
					// category leaves json empty, so Content is sent as "{}".
					switch (attach.getAttachCategory()) {
					case 1: // 文件
						json.put("FileUrl", attach.getAttachUrl());
						json.put("FileName", attach.getAttachName());
						json.put("FileSize", attach.getAttachSize());
						json.put("FileThumbnail", attach.getAttchThumbnailUrl());
						json.put("OrderNum", attach.getOrderNum());
						json.put("DownLoadCategory", attach.getDownloadOrUploadCategory());
						break;
					case 2: // 图片
						json.put("ImageUrl", attach.getAttachUrl());
						json.put("ThumbnailUrl", attach.getAttchThumbnailUrl());
						json.put("OrderNum", attach.getOrderNum());
						json.put("DownLoadCategory", attach.getDownloadOrUploadCategory());
						break;
					case 3: // 语音
						json.put("AudioUrl", attach.getAttachUrl());
						json.put("AudioLenth", attach.getAudioLenth());
						json.put("DownLoadCategory", attach.getDownloadOrUploadCategory());
						break;
					}
					// Content holds the attachment JSON as a string, not a nested object, and
					// MessageType comes from the attachment rather than from the chat entity.
					params.put("Content", json.toString());
					params.put("MessageType", attach.getMessageTypeForServer());
				} else {
					// 文件已经被删除
					return;
				}
				break;
			}

			try {
				// utf-8 keeps non-ASCII text intact in the body; the JSON content type has to be
				// set on the entity separately.
				paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");
			} catch (Exception e) {
			}
			// 异步提交
			AsyncHttpClientUtil.post(getApplicationContext(), String.format("%s/MassSessionMessage", "http://messaging.example:8855/api/Message"), paramsEntity, new NormalHttpResponseHandler(
					getMainLooper(), message) {

				// The handler is built with the main looper and the MessageInfoEntity as its tag,
				// and both callbacks recover the message from tag rather than from the enclosing
				// parameter.
				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
					// Only 200 and 201 count as success. The body is parsed, but nothing from it
					// is stored for a mass send, and the message is pushed to MessageQueue with
					// state 2.
					if (statusCode == 200 || statusCode == 201) {
						try {
							JSONUtil.getJSONObject(new String(responseBody));
							MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
							messageInfo.setMsgState(2);
							MessageQueue.getInstance(application).push(messageInfo);
						} catch (Exception e) {
						}
					}
				}

				// Only a 408 status sets state 3 and re-queues the message; any other failure
				// status leaves it unchanged and outside MessageQueue.
				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
					// 发送失败
					if (statusCode == 408) {
						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						messageInfo.setMsgState(3);
						MessageQueue.getInstance(application).push(messageInfo);
					}
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * 单聊发送消息
	 * 
	 * @param message
	 */
	private synchronized void sendSingleMessage(MessageInfoEntity message) {
		try {
			StringEntity paramsEntity = null;
			JSONObject params = new JSONObject();
			// A single send carries one ChatMsgEntity and one SessionId.
			ChatMsgEntity chatMsgEntity = (ChatMsgEntity) message.getMainMessageObj();
			GenericReadDao readDao = application.getGenericReadDao();

			params.put("SessionId", chatMsgEntity.getSessionId());

			switch (chatMsgEntity.getMsgCategory()) {
			default: // 文本
				params.put("Content", chatMsgEntity.getTextContent());
				params.put("MessageType", "1");
				break;
			// IdForPatient comes from otherExtra, which sendSingleQuestionnaire fills from the
			// server's Id before calling here. IsNeedJpush false is sent only for this category.
			case 4: { // 问卷
				JSONObject json = new JSONObject();
				json.put("IdForDoctor", chatMsgEntity.getOtherId());
				json.put("IdForPatient", chatMsgEntity.getOtherExtra());
				json.put("Content", chatMsgEntity.getOtherContent());
				params.put("Content", json.toString());
				params.put("IsNeedJpush", false);
				params.put("MessageType", chatMsgEntity.getMessageTypeForServer());
				break;
			}
			// Categories 5 and 6 share one payload of Id and Content; they differ only by the
			// MessageType the entity reports.
			case 5:
			case 6: // 医嘱、随访
				JSONObject adviceJson = new JSONObject();
				adviceJson.put("Id", chatMsgEntity.getOtherId());
				adviceJson.put("Content", chatMsgEntity.getOtherContent());
				params.put("Content", adviceJson.toString());
				params.put("MessageType", chatMsgEntity.getMessageTypeForServer());
				break;
			case 2: // 附件
				// Same attachment lookup as the mass send: first row only, and an early return
				// with no request when no row exists.
				List<AttachEntity> attachList = readDao.select(AttachEntity.class, String.format("%s=?", "relatedUUID"),
						new String[] { chatMsgEntity.getUuID() });

				if (attachList != null && attachList.size() > 0) {
					AttachEntity attach = attachList.get(0);
					JSONObject json = new JSONObject();
					switch (attach.getAttachCategory()) {
					case 1: // 文件
						json.put("FileUrl", attach.getAttachUrl());
						json.put("FileName", attach.getAttachName());
						json.put("FileSize", attach.getAttachSize());
						json.put("FileThumbnail", attach.getAttchThumbnailUrl());
						json.put("OrderNum", attach.getOrderNum());
						json.put("DownLoadCategory", attach.getDownloadOrUploadCategory());
						break;
					case 2: // 图片
						json.put("ImageUrl", attach.getAttachUrl());
						json.put("ThumbnailUrl", attach.getAttchThumbnailUrl());
						json.put("OrderNum", attach.getOrderNum());
						json.put("DownLoadCategory", attach.getDownloadOrUploadCategory());
						break;
					case 3: // 语音
						json.put("AudioUrl", attach.getAttachUrl());
						json.put("AudioLenth", attach.getAudioLenth());
						json.put("DownLoadCategory", attach.getDownloadOrUploadCategory());
						break;
					}
					params.put("Content", json.toString());
					params.put("MessageType", attach.getMessageTypeForServer());
				} else {
					// 文件被删除
					return;
				}
				break;
			}

			try {
				paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");
			} catch (Exception e) {
			}
			// 异步提交
			AsyncHttpClientUtil.post(getApplicationContext(), String.format("%s/SendMessage", "http://messaging.example:8855/api/Message"), paramsEntity, new NormalHttpResponseHandler(
					getMainLooper(), message) {

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
					// Only 200 and 201 count as success. The server's Id and CreateTime then
					// replace the entity's id and time before the message is pushed with state 2.
					// For example, a locally created message takes the server-assigned Id, and its
					// timestamp becomes CreateTime converted to milliseconds by
					// Utils.getTimeInMilli.
					if (statusCode == 200 || statusCode == 201) {
						try {
							JSONObject resp = JSONUtil.getJSONObject(new String(responseBody));
							MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
							ChatMsgEntity tempChatMsgEntity = (ChatMsgEntity) messageInfo.getMainMessageObj();

							String serverId = JSONUtil.getJSONValue(resp, "Id");
							long dateTime = Utils.getTimeInMilli(JSONUtil.getJSONValue(resp, "CreateTime"));

							tempChatMsgEntity.setId(serverId);
							tempChatMsgEntity.setDateTime(dateTime);

							messageInfo.setMsgState(2);
							MessageQueue.getInstance(application).push(messageInfo);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
					// 发送消息时候的错误处理
					if (statusCode == 408) {
						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						messageInfo.setMsgState(3);
						MessageQueue.getInstance(application).push(messageInfo);
					}
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * 发送单个问卷
	 * 
	 * @param message
	 */
	private synchronized void sendSingleQuestionnaire(MessageInfoEntity message) {
		// This step is a PUT, unlike the POST senders. The questionnaire id (otherId) goes in the
		// path, and the friend id and user id go in the body as PatientId and UserId.
		StringEntity paramsEntity = null;
		ChatMsgEntity chatMsgEntity = (ChatMsgEntity) message.getMainMessageObj();

		try {
			JSONObject params = new JSONObject();
			params.put("PatientId", chatMsgEntity.getFriendId());
			params.put("UserId", chatMsgEntity.getUserIdOrSubAccoutId());

			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		} catch (Exception e) {
		}

		// 异步提交
		AsyncHttpClientUtil.put(getApplicationContext(), String.format("%s/SendQuestionnaireForSingle/%s", "http://messaging.example:8866/api/Questionnaire", chatMsgEntity.getOtherId()), paramsEntity,
				new NormalHttpResponseHandler(getMainLooper(), message) {

					@Override
					public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
						// The response Id becomes the patient-side questionnaire id. Storing it in
						// otherExtra completes the category-4 payload that sendSingleMessage
						// builds. A missing Id stops the flow with no state change and no
						// re-queue.
						if (statusCode == 200 || statusCode == 201) {
							try {
								JSONObject obj = JSONUtil.getJSONObject(new String(responseBody));
								String idForPatient = JSONUtil.getJSONValue(obj, "Id");
								if (idForPatient != null) {
									// 替换新的IdForPatient到Extra
									MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
									ChatMsgEntity chatMsgEntity = (ChatMsgEntity) messageInfo.getMainMessageObj();
									chatMsgEntity.setOtherExtra(idForPatient);
									// The chat message is sent only after the PUT succeeds. The
									// synchronized lock is released between the two requests,
									// because the outer call returns once the PUT is issued and
									// the callback takes the lock again.
									sendSingleMessage(messageInfo);
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
						// A 408 here sets state 3 before the chat message itself was ever sent.
						if (statusCode == 408) {
							MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
							messageInfo.setMsgState(3);
							MessageQueue.getInstance(application).push(messageInfo);
						}
					}
				});
	}

	/**
	 * 发布朋友圈
	 * 
	 * @param message
	 */
	@SuppressWarnings("unchecked")
	private synchronized void publishCircle(MessageInfoEntity message) {
		try {
			StringEntity paramsEntity = null;
			CircleEntity circleEntity = (CircleEntity) message.getMainMessageObj();

			JSONObject params = new JSONObject();
			// The friend id is sent as the posting UserId, and the circle text fills both Title
			// and Content.
			params.put("UserId", circleEntity.getFriendId());
			params.put("Title", circleEntity.getContent());
			params.put("Content", circleEntity.getContent());
			JSONArray jsonArray = new JSONArray();
			// ShowType stays "1" for a text-only post and becomes "3" as soon as any attachment
			// row exists for the circle's UUID.
			String showType = "1";
			GenericReadDao readDao = application.getGenericReadDao();
			List<AttachEntity> attachLocalList = readDao.select(AttachEntity.class, String.format("%s=?", "relatedUUID"),
					new String[] { circleEntity.getUuID() });
			JSONArray attachs = new JSONArray();
			if (attachLocalList != null && attachLocalList.size() > 0) {
				// 把所有的附件加入
				showType = "3";
				attachLocalList.size();
				// Every attachment is included, numbered from 0 as strings; e.g. two images give
				// OrderNum "0" and "1".
				for (int i = 0; i < attachLocalList.size(); i++) {
					AttachEntity attachEntity = attachLocalList.get(i);
					JSONObject attach = new JSONObject();
					JSONObject properties = new JSONObject();
					properties.put("OrderNum", i + "");
					properties.put("ThumbnailUrl", attachEntity.getAttachUrl());
					properties.put("DownLoadCategory", attachEntity.getDownloadOrUploadCategory());

					attach.put("Url", attachEntity.getAttachUrl());
					attach.put("Properties", properties);
					attachs.put(attach);
				}
			}
			// ShowFiles is always present and is an empty array when there are no attachments.
			params.put("ShowFiles", attachs);
			params.put("ShowType", showType);

			if (circleEntity.getLabelsToPushNotify() != null) {
				String labels = circleEntity.getLabelsToPushNotify();

				// Full-width commas are turned into ASCII commas before splitting, so "a，b,c"
				// becomes ["a","b","c"]. String.split drops trailing empty strings, so "a,b,"
				// gives ["a","b"]. The field is left out of the body when the entity value is
				// null.
				String temp = labels.replace("，", ",");

				String[] labels_array = temp.split(",");

				JSONArray labels_json = new JSONArray();
				for (String str : labels_array) {
					labels_json.put(str);
				}

				params.put("LabelsToPushNotify", labels_json);

			}

			// The user list follows the same comma normalisation and split as the labels.
			if (circleEntity.getUsersToPushNotify() != null) {
				String labels = circleEntity.getUsersToPushNotify();
				String temp = labels.replace("，", ",");
				String[] labels_array = temp.split(",");
				JSONArray labels_json = new JSONArray();
				for (String str : labels_array) {
					labels_json.put(str);
				}

				params.put("UsersToPushNotify", labels_json);

			}

			try {
				paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");
			} catch (Exception e) {
			}

			// 异步提交
			AsyncHttpClientUtil.post(this, String.format("%s/Show", "http://messaging.example:8855/api"), paramsEntity, new NormalHttpResponseHandler(getMainLooper(), message) {

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
					// On 200 or 201 the server Id and CreateTime become the circle's id and
					// publish time before it is pushed with state 2.
					if (statusCode == 200 || statusCode == 201) {
						try {
							JSONObject resp = JSONUtil.getJSONObject(new String(responseBody));
							String showId = JSONUtil.getJSONValue(resp, "Id");
							long publishTime = Utils.getTimeInMilli(JSONUtil.getJSONValue(resp, "CreateTime"));

							MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
							CircleEntity tempCircleEntity = (CircleEntity) messageInfo.getMainMessageObj();
							tempCircleEntity.setId(showId);
							tempCircleEntity.setPublishTime(publishTime);

							messageInfo.setMsgState(2);
							MessageQueue.getInstance(application).push(messageInfo);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
					// 处理发送失败
					if (statusCode == 408) {
						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						messageInfo.setMsgState(3);
						MessageQueue.getInstance(application).push(messageInfo);
					}
				}
			});
		} catch (Exception e) {
			// This catch covers any Exception, including a failed DAO query, and only prints the
			// trace; no state is changed.
			e.printStackTrace();
		}
	}

	/**
	 * 发布常见问道
	 * 
	 * @param message
	 */
	@SuppressWarnings("unchecked")
	private synchronized void publishCommonProblem(MessageInfoEntity message) {
		try {
			StringEntity paramsEntity = null;
			CommonProblemEntity problemEntity = (CommonProblemEntity) message.getMainMessageObj();

			JSONObject params = new JSONObject();
			params.put("Title", problemEntity.getQuestion());

			JSONObject contentObj = new JSONObject();
			// Answer is left out of the content when the answer text is null.
			if (problemEntity.getAnswerText() != null)
				contentObj.put("Answer", problemEntity.getAnswerText());

			GenericReadDao readDao = application.getGenericReadDao();
			List<AttachEntity> attachLocalList = readDao.select(AttachEntity.class, String.format("%s=?", "relatedUUID"),
					new String[] { problemEntity.getUuID() });
			JSONArray attachs = new JSONArray();
			if (attachLocalList != null && attachLocalList.size() > 0) {

				attachLocalList.size();
				AttachEntity attachFirst = attachLocalList.get(0);
				// AttachType follows only the first attachment. Images include every row with a
				// 0-based OrderNum and the thumbnail as PreviewUrl, while voice sends only the
				// first row with its length. Any other first category leaves Attachment empty and
				// AttachType unset.
				switch (attachFirst.getAttachCategory()) {
				case 2: // 图片
					contentObj.put("AttachType", "image");
					for (int i = 0; i < attachLocalList.size(); i++) {
						AttachEntity attachEntity = attachLocalList.get(i);
						JSONObject attach = new JSONObject();
						JSONObject Extra = new JSONObject();
						Extra.put("OrderNum", String.valueOf(i));
						Extra.put("PreviewUrl", attachEntity.getAttchThumbnailUrl());
						// Extra is stored as a JSON string, whereas publishCaseHistory nests it as
						// an object.
						attach.put("Extra", Extra.toString());
						attach.put("Url", attachEntity.getAttachUrl());
						attachs.put(attach);
					}
					break;
				case 3: // 语音
					contentObj.put("AttachType", "voice");
					JSONObject attach = new JSONObject();
					JSONObject Extra = new JSONObject();
					Extra.put("Length", String.valueOf(attachFirst.getAudioLenth()));
					attach.put("Extra", Extra.toString());
					attach.put("Url", attachFirst.getAttachUrl());
					attachs.put(attach);
					break;
				}
			}
			params.put("Attachment", attachs);
			// Content is contentObj serialised to a string, unlike the case-history body, which
			// nests it as an object.
			params.put("Content", contentObj.toString());

			try {
				paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");
			} catch (Exception e) {
			}

			// 异步提交
			AsyncHttpClientUtil.post(this, String.format("%s/faq", "http://messaging.example:8866/api"), paramsEntity, new NormalHttpResponseHandler(getMainLooper(), message) {

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
					if (statusCode == 200 || statusCode == 201) {
						JSONObject resp = JSONUtil.getJSONObject(new String(responseBody));
						// A null server Id keeps the entity's existing id, and Order is converted
						// with ConvertUtil.strToInt into the local order number.
						String serverId = JSONUtil.getJSONValue(resp, "Id");
						int orderNum = ConvertUtil.strToInt(JSONUtil.getJSONValue(resp, "Order"));

						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						CommonProblemEntity tempProblemEntity = (CommonProblemEntity) messageInfo.getMainMessageObj();
						if (serverId != null)
							tempProblemEntity.setId(serverId);
						tempProblemEntity.setOrderNum(orderNum);

						// Both the FAQ entity and the wrapping message get state 2 before the
						// re-queue.
						tempProblemEntity.setMsgState(2);
						messageInfo.setMsgState(2);
						MessageQueue.getInstance(application).push(messageInfo);
					}

				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
					// 处理发送失败
					if (statusCode == 408) {
						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						messageInfo.setMsgState(3);
						MessageQueue.getInstance(application).push(messageInfo);
					} else {
						// Failures other than 408 are only logged and not re-queued.
						LogUtil.log("publishCommonProblem failed reason=" + error.toString());
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 发布病例
	 * 
	 * @param message
	 */
	@SuppressWarnings("all")
	private synchronized void publishCaseHistory(MessageInfoEntity message) {
		try {
			StringEntity paramsEntity = null;
			GenericReadDao readDao = application.getGenericReadDao();
			CaseHistoryItemEntity caseHistoryItemEntity = (CaseHistoryItemEntity) message.getMainMessageObj();
			List<AttachEntity> attachList = readDao.select(AttachEntity.class, String.format("%s=?", "relatedUUID"),
					new String[] { caseHistoryItemEntity.getUuID() });
			JSONObject params = new JSONObject();

			JSONObject contentObj = new JSONObject();
			// Content is nested as a JSON object, not a string. The fixed hasAttach 1 and
			// attachType "3" are sent even when no attachment rows exist.
			contentObj.put("content", caseHistoryItemEntity.getContent());
			contentObj.put("datetime", caseHistoryItemEntity.getDate());
			contentObj.put("hasAttach", 1);
			contentObj.put("attachType", "3");

			// 图片
			JSONArray attachs = new JSONArray();
			// The null check sits in the loop condition, so a null query result just gives an
			// empty Attachment array.
			for (int i = 0; attachList != null && i < attachList.size(); i++) {
				AttachEntity item = attachList.get(i);
				JSONObject attach = new JSONObject();
				JSONObject Extra = new JSONObject();

				// OrderNum is 1-based here, e.g. three images give "1", "2" and "3", unlike the
				// 0-based numbering of circles and FAQs. DownLoadCategory is sent as a string.
				Extra.put("OrderNum", String.valueOf(i + 1));
				Extra.put("ThumbnailUrl", item.getAttchThumbnailUrl());
				Extra.put("DownLoadCategory", String.valueOf(item.getDownloadOrUploadCategory()));

				attach.put("Extra", Extra);
				attach.put("Url", item.getAttachUrl());
				attachs.put(attach);
			}

			params.put("Attachment", attachs);
			params.put("Content", contentObj);

			try {
				paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");
			} catch (Exception e) {
			}

			// 异步提交
			AsyncHttpClientUtil.post(this, String.format("%s/CaseLibrary", "http://messaging.example:8866/api"), paramsEntity, new NormalHttpResponseHandler(getMainLooper(), message) {

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
					// Success reads nothing from the body; only the state changes to 2 before the
					// re-queue.
					if (statusCode == 200 || statusCode == 201) {
						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						messageInfo.setMsgState(2);
						MessageQueue.getInstance(application).push(messageInfo);
					}
				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
					// 处理发送失败
					if (statusCode == 408) {
						MessageInfoEntity messageInfo = (MessageInfoEntity) tag;
						messageInfo.setMsgState(3);
						MessageQueue.getInstance(application).push(messageInfo);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息绑定对象
	 */
	public class MessageServiceBinder extends Binder {

		/**
		 * 获取对象.<br>
		 * 
		 * @return 消息服务
		 */
		public BaseMessageService getService() {
			// Returns the running service instance itself, typed as BaseMessageService, so a
			// client holding this binder calls its methods directly.
			return MessageService.this;
		}

	}

}

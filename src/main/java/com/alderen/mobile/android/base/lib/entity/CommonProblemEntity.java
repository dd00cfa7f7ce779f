/*
 * Holds one common question with its answer text, ordering, pin flag and attachments, and turns a
 * server JSON object into a stored database row through jsonToEntity. The string setters ignore
 * null and the literal text "null", and the string getters return "" for null, so callers never
 * receive null text. jsonToEntity first writes attachment rows under a freshly generated uuID. It
 * then either inserts the question or, when a row with the same server id already exists, updates
 * that row and deletes the attachments linked to the old row's uuID. Database access goes through
 * the DAOs obtained from FZZSApplication.getInstance().
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CommonProblemEntity
 * @Description: 常见问题实体
 */
public class CommonProblemEntity implements Serializable {

	/**
	 * Column names; DB_ID is the one jsonToEntity uses to look up an existing row by server id.
	 */
	public static final String DB_DBID = "dbID";
	public static final String DB_MSG_STATE = "msgState";
	public static final String DB_ID = "id";
	public static final String DB_UUID = "uuID";
	public static final String DB_BELONG_FRIENDID = "belongfriendId";
	public static final String DB_ORDERNUM = "orderNum";
	/**
	 * Starts at -1; jsonToEntity replaces it with the auto-increment id of a newly inserted row,
	 * or with the dbID of the matching existing row.
	 */
	private long dbID = -1;
	private String id;
	private String uuID;
	private String belongfriendId;
	private String question;
	private String answerText = null;// 用来当搜索到回复表时对应的回复内容
	private int msgState = 0;
	/**
	 * Starts as an empty list, and setAttachs refuses null, so getAttachs never returns null.
	 */
	private List<AttachEntity> attachs = new ArrayList<AttachEntity>();
	private boolean isTop;
	private int orderNum;

	/**
	 * jsonToEntity never touches this flag; only setExpanded and the copy constructor change it.
	 */
	private boolean isExpanded = false;

	public List<AttachEntity> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<AttachEntity> attachs) {
		if (attachs != null)
			this.attachs = attachs;
	}

	public CommonProblemEntity() {

	}

	/**
	 * Copies every scalar field of olderEntity; the attachment list is not carried over, so the
	 * copy keeps its own empty list.
	 */
	public CommonProblemEntity(CommonProblemEntity olderEntity) {
		this.dbID = olderEntity.getDbID();
		this.id = olderEntity.getId();
		this.uuID = olderEntity.getUuID();
		this.question = olderEntity.getQuestion();
		this.msgState = olderEntity.getMsgState();
		this.answerText = olderEntity.getAnswerText();
		this.belongfriendId = olderEntity.getBelongfriendId();
		this.isTop = olderEntity.isTop();
		this.orderNum = olderEntity.getOrderNum();
		this.isExpanded = olderEntity.isExpanded();
	}

	public CommonProblemEntity(String uuID) {
		this.uuID = uuID;
	}

	public CommonProblemEntity(String uuID, String question, String answerText, int orderNum) {
		this(uuID);
		this.question = question;
		this.answerText = answerText;
		this.orderNum = orderNum;
	}

	public CommonProblemEntity(String uuID, String belongfriendId, String question, String answerText, int orderNum) {
		this(uuID);
		this.belongfriendId = belongfriendId;
		this.question = question;
		this.answerText = answerText;
		this.orderNum = orderNum;
	}

	public int getOrderNum() {
		return this.orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public boolean isTop() {
		return this.isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	/**
	 * @return the dbID
	 */
	public long getDbID() {
		return dbID;
	}

	/**
	 * @param dbID
	 *            the dbID to set
	 */
	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	public String getId() {
		// Because of the "" fallback, a question parsed without an Id is looked up in jsonToEntity
		// with id "".
		return id == null ? "" : id;
	}

	public void setId(String id) {
		// A null or "null" argument keeps the previous value, e.g. setId("42") then setId("null")
		// leaves "42".
		if (id != null && !id.equals("null")) {
			this.id = id;
		}
	}

	public String getQuestion() {
		return question == null ? "" : question;
	}

	public void setQuestion(String question) {
		if (question != null && !question.equals("null"))
			this.question = question;
	}

	/**
	 * @return the answerText
	 */
	public String getAnswerText() {
		return answerText == null ? "" : answerText;
	}

	/**
	 * @param answerText
	 *            the answerText to set
	 */
	public void setAnswerText(String answerText) {
		if (answerText != null && !answerText.equals("null"))
			this.answerText = answerText;
	}

	/**
	 * @return the belongfriendId
	 */
	public String getBelongfriendId() {
		return belongfriendId == null ? "" : belongfriendId;
	}

	/**
	 * @param belongfriendId
	 *            the belongfriendId to set
	 */
	public void setBelongfriendId(String belongfriendId) {
		if (belongfriendId != null && !belongfriendId.equals("null"))
			this.belongfriendId = belongfriendId;
	}

	/**
	 * @return the isExpanded
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * @param isExpanded
	 *            the isExpanded to set
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public String getUuID() {
		return uuID == null ? "" : uuID;
	}

	public void setUuID(String uuID) {
		if (uuID != null && !uuID.equals("null"))
			this.uuID = uuID;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int state) {
		this.msgState = state;
	}

	public static CommonProblemEntity jsonToEntity(JSONObject problemObj) {
		CommonProblemEntity problemEntity = null;
		// A random UUID with its dashes removed, 32 hex characters; it becomes both the question's
		// uuID and the link stored on every attachment created below.
		String problemUUID = UUID.randomUUID().toString().replace("-", "");
		problemEntity = new CommonProblemEntity(problemUUID);
		try {
			// 插入数据库常用问题回复表
			GenericDao genericDao = FZZSApplication.getInstance().getGenericDao();
			GenericReadDao readDao = FZZSApplication.getInstance().getGenericReadDao();
			JSONObject contentObj = JSONUtil.getJSONObject(problemObj, "Content");
			JSONArray attachArray = JSONUtil.getJSONArray(problemObj, "Attachment");
			problemEntity.setBelongfriendId(JSONUtil.getJSONValue(problemObj, "CreatorId"));
			problemEntity.setId(JSONUtil.getJSONValue(problemObj, "Id"));
			problemEntity.setQuestion(JSONUtil.getJSONValue(problemObj, "Title"));
			// Boolean.valueOf yields true only for "true" in any letter case; a missing or
			// different value gives false.
			problemEntity.setTop(Boolean.valueOf(JSONUtil.getJSONValue(problemObj, "IsTop")));
			problemEntity.setOrderNum(ConvertUtil.strToInt(JSONUtil.getJSONValue(problemObj, "Order")));
			problemEntity.setAnswerText(JSONUtil.getJSONValue(contentObj, "Answer"));

			// Only "image" and "voice" create attachments; any other or missing type stores the
			// question alone.
			String helpType = JSONUtil.getJSONValue(contentObj, "AttachType");
			if (helpType != null) {
				// 有文件内容多媒体需要显示
				if (helpType.equals("image")) {
					JSONArray imageArray = attachArray;
					// Every array item with both a non-empty Url and a non-empty Extra.PreviewUrl
					// gets its own attachment row; an item lacking either is skipped, and a
					// missing array adds nothing.
					for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
						JSONObject imageItemObject = JSONUtil.getJSONObjectByIndex(imageArray, i);
						JSONObject contextObject = JSONUtil.getJSONObject(imageItemObject, "Extra");
						if (JSONUtil.getJSONValue(contextObject, "PreviewUrl") != null
								&& !"".equals(JSONUtil.getJSONValue(contextObject, "PreviewUrl"))
								&& JSONUtil.getJSONValue(imageItemObject, "Url") != null
								&& !"".equals(JSONUtil.getJSONValue(imageItemObject, "Url"))) {
							// The image and voice branches differ only in the third constructor
							// argument: 2 here, 3 for voice.
							AttachEntity attachEntity = new AttachEntity(problemUUID, 3, 2, 1);
							attachEntity.setAttachUrl(JSONUtil.getJSONValue(imageItemObject, "Url"));
							attachEntity.setAttchThumbnailUrl(JSONUtil.getJSONValue(contextObject, "PreviewUrl"));
							genericDao.insert(attachEntity);
						}
					}
				} else if (helpType.equals("voice")) {
					// Voice reads only the first element of the attachment array.
					JSONObject contextObject = JSONUtil.getJSONObjectByIndex(attachArray, 0);
					JSONObject extraObject = JSONUtil.getJSONObject(contextObject, "Extra");
					// The audio length stays 0 when Extra is absent or has no Length key.
					int lenth = 0;
					if (extraObject != null && extraObject.has("Length"))
						lenth = ConvertUtil.strToInt(JSONUtil.getJSONValue(extraObject, "Length"));
					AttachEntity attachEntity = new AttachEntity(problemUUID, 3, 3, 1);
					attachEntity.setAttachUrl(JSONUtil.getJSONValue(contextObject, "Url"));
					attachEntity.setAttchThumbnailUrl(JSONUtil.getJSONValue(extraObject, "PreviewUrl"));
					attachEntity.setAudioLenth(lenth);
					genericDao.insert(attachEntity);
				}
			}

			// Set before the insert or update, so the saved row carries this state.
			problemEntity.setMsgState(2);
			List<CommonProblemEntity> dbCommonProblemEntities = readDao.select(CommonProblemEntity.class,
					String.format("%s=?", CommonProblemEntity.DB_ID), new String[] { problemEntity.getId() });
			// A null or empty result means no stored row has this server id yet: insert, then read
			// back the auto-increment id so dbID points at the new row.
			if (dbCommonProblemEntities == null || dbCommonProblemEntities.size() == 0) {
				genericDao.insert(problemEntity);
				long dbID = readDao.getAutoIncreaselastInsertId(CommonProblemEntity.class);
				problemEntity.setDbID(dbID);
			} else {

				// Reusing the existing row's dbID makes the update target that row rather than
				// adding a second row for the same server id.
				problemEntity.setDbID(dbCommonProblemEntities.get(0).getDbID());
				genericDao.update(problemEntity);
				// The attachments inserted above carry the new random uuID, so deleting by the old
				// row's uuID removes only the previous set; e.g. old uuID a1, new uuID b2: rows
				// linked to a1 are deleted and those linked to b2 remain.
				String relatedAttachId = dbCommonProblemEntities.get(0).getUuID();
				if (relatedAttachId != null && relatedAttachId.trim().length() > 0) {
					genericDao.delete(AttachEntity.class, String.format("%s=?",
							"relatedUUID"), new String[] { relatedAttachId });
				}
			}

		} catch (Exception e) {
			problemEntity = null;
			e.printStackTrace();
		}

		return problemEntity;
	}

}

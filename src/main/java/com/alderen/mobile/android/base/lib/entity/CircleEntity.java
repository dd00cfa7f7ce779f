/*
 * Holds one circle topic with its publisher, share-link fields, comments and attachments, and
 * turns a server JSON record into that object while syncing it into the local SQLite tables.
 * jsonToEntity reads the "Show" object and inserts its files as AttachEntity rows. It hands each
 * entry of "Shows" to dealShow, which writes the ShowEntity rows, then inserts or updates the
 * CircleEntity row keyed by id. Both parsers take their DAOs from the FZZSApplication singleton,
 * so it must exist before either is called. Most string setters ignore null and the text "null",
 * and their getters return "" in place of null.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.util.Utils;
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

public class CircleEntity implements Serializable {

	/**
	 * Column names equal to the field names; DB_ID and DB_DBID build the duplicate lookup and row
	 * deletes in jsonToEntity.
	 */
	public static final String DB_DBID = "dbID";

	public static final String DB_UUID = "uuID";

	public static final String DB_ID = "id";
	
	public static final String DB_MSG_STATE = "msgState";
	
	public static final String DB_PUBLISHTIME = "publishTime";

	//主键
	private long dbID = -1l;
	//话题uuID
	private String uuID;
	//话题id
	private String id;
	//话题发布者id
	private String friendId;
	//话题发布者头像地址
	private String portraitUrl;
	//话题发布者头像文件地址
	private String portraitLocalPath;
	//话题发布者昵称
	private String nickname;
	//话题内容
	private String content;
	//话题发布时间
	private long publishTime;
	//当前用户是否为该话题点赞
	private boolean hasPraised = false;
	//是否是分享链接
	private boolean isShareLink = false;
	//分享链接
	private String shareUrl;
	//分享链接缩略图
	private String shareThumbnailUrl;
	//分享链接标题
	private String shareTitle;
	//评论列表
	private List<ShowEntity> showList = new ArrayList<ShowEntity>();
	//附件列表
	private List<AttachEntity> attachs = new ArrayList<AttachEntity>();
	//（临时变量）发送朋友圈至选定标签下所有用户中的用户ids，以','区分
	private String belongPatientIds;
	// （临时变量）发送朋友圈选定的标签ids
	private String labelsToPushNotify;
	// （临时变量）发送朋友圈选定的用户ids
	private String usersToPushNotify;
	
	//离线状态
	private int msgState = 0;

	public CircleEntity() {
	}

	/**
	 * Copies the scalar fields through the getters, so unset strings arrive as "" and an unset id
	 * as "0". The showList, attachs and the three temporary id strings are not copied: the copy
	 * starts with empty lists and null ids.
	 */
	public CircleEntity(CircleEntity olderEntity) {
		this.dbID = olderEntity.getDbID();
		this.id = olderEntity.getId();
		this.uuID = olderEntity.getUuID();
		this.friendId = olderEntity.getFriendId();
		this.portraitLocalPath = olderEntity.getPortraitLocalPath();
		this.portraitUrl = olderEntity.getPortraitUrl();
		this.nickname = olderEntity.getNickname();
		this.content = olderEntity.getContent();
		this.publishTime = olderEntity.getPublishTime();
		this.hasPraised = olderEntity.isHasPraised();
		this.isShareLink = olderEntity.isShareLink();
		this.shareUrl = olderEntity.getShareUrl();
		this.shareThumbnailUrl = olderEntity.getShareThumbnailUrl();
		this.shareTitle = olderEntity.getShareTitle();
		this.msgState = olderEntity.getMsgState();
	}

	public CircleEntity(String uuId) {
		this.uuID = uuId;
	}

	public List<AttachEntity> getAttachs() {
		return attachs;
	}

	/**
	 * A null argument is ignored and the current list is kept, so getAttachs never returns null.
	 */
	public void setAttachs(List<AttachEntity> attachs) {
		if (attachs != null) {
			this.attachs = attachs;
		}
	}

	public String getPortraitLocalPath() {
		return (portraitLocalPath == null ? "" : portraitLocalPath);
	}

	/**
	 * Null and the literal text "null" are dropped and the previous value is kept; the other
	 * string setters in both classes follow the same rule.
	 */
	public void setPortraitLocalPath(String portraitLocalPath) {
		if (portraitLocalPath != null && !portraitLocalPath.equals("null")) {
			this.portraitLocalPath = portraitLocalPath;
		}
	}
	
	/**
	 * setShowList accepts null, so the list is recreated here on demand.
	 */
	public List<ShowEntity> getShowList() {
		if(showList == null){
			showList = new ArrayList<ShowEntity>();
		}
		return showList;
	}

	public void setShowList(List<ShowEntity> showList) {
		this.showList = showList;
	}

	public String getPortraitUrl() {
		return (portraitUrl == null ? "" : portraitUrl);
	}

	public void setPortraitUrl(String portraitUrl) {
		if (portraitUrl != null && !portraitUrl.equals("null")) {
			this.portraitUrl = portraitUrl;
		}
	}

	public String getNickname() {
		return (nickname == null ? "" : nickname);
	}

	public void setNickname(String nickname) {
		if (nickname != null && !nickname.equals("null")) {
			this.nickname = nickname;
		}
	}

	public String getBelongPatientIds() {
		return belongPatientIds;
	}

	public void setBelongPatientIds(String belongPatientIds) {
		this.belongPatientIds = belongPatientIds;
	}

	public String getContent() {
		return (content == null ? "" : content);
	}

	public void setContent(String content) {
		if (content != null && !content.equals("null")) {
			this.content = content;
		}
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isShareLink() {
		return isShareLink;
	}

	public void setShareLink(boolean isShareLink) {
		this.isShareLink = isShareLink;
	}

	public String getShareUrl() {
		return (shareUrl == null ? "" : shareUrl);
	}

	public void setShareUrl(String shareUrl) {
		if (shareUrl != null && !shareUrl.equals("null")) {
			this.shareUrl = shareUrl;
		}
	}

	public String getShareThumbnailUrl() {
		return (shareThumbnailUrl == null ? "" : shareThumbnailUrl);
	}

	public void setShareThumbnailUrl(String shareThumbnailUrl) {
		if (shareThumbnailUrl != null && !shareThumbnailUrl.equals("null")) {
			this.shareThumbnailUrl = shareThumbnailUrl;
		}
	}

	public String getShareTitle() {
		return (shareTitle == null ? "" : shareTitle);
	}

	public void setShareTitle(String shareTitle) {
		if (shareTitle != null && !shareTitle.equals("null")) {
			this.shareTitle = shareTitle;
		}
	}

	public boolean isHasPraised() {
		return hasPraised;
	}

	public void setHasPraised(boolean hasPraised) {
		this.hasPraised = hasPraised;
	}

	public long getDbID() {
		return dbID;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	/**
	 * Returns "0" when no id was set, so the id queries in jsonToEntity then match the text '0'.
	 */
	public String getId() {
		return (id == null ? "0" : id);
	}

	public void setId(String id) {
		if (id != null && !id.equals("null")) {
			this.id = id;
		}
	}

	public String getFriendId() {
		return (friendId == null ? "" : friendId);
	}

	public void setFriendId(String friendId) {
		if (friendId != null && !friendId.equals("null")) {
			this.friendId = friendId;
		}
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	/**
	 * Unlike most getters this can return null; the cleanup in jsonToEntity checks for null and
	 * blank before using it.
	 */
	public String getUuID() {
		return uuID;
	}

	public void setUuID(String uuID) {
		this.uuID = uuID;
	}

	public String getLabelsToPushNotify() {
		return (labelsToPushNotify == null ? "" : labelsToPushNotify);
	}

	public void setLabelsToPushNotify(String labelsToPushNotify) {
		if (labelsToPushNotify != null && !labelsToPushNotify.equals("null")) {
			this.labelsToPushNotify = labelsToPushNotify;
		}
	}

	public String getUsersToPushNotify() {
		return (usersToPushNotify == null ? "" : usersToPushNotify);
	}

	public void setUsersToPushNotify(String usersToPushNotify) {
		if (usersToPushNotify != null && !usersToPushNotify.equals("null")) {
			this.usersToPushNotify = usersToPushNotify;
		}
	}

	/**
	 * Returns null if any step throws, but rows written before the failure stay in the database.
	 * The returned entity has its dbID set from the stored row; its attachs list is left empty
	 * because the attachments go only to the database.
	 */
	public static CircleEntity jsonToEntity(JSONObject json) {
		// A random UUID with dashes removed, giving 32 hex characters. It is also passed as the
		// first AttachEntity argument, and stored attachments are later deleted by matching
		// relatedUUID to an entity's uuID.
		String uuID = UUID.randomUUID().toString().replace("-", "");
		CircleEntity result = new CircleEntity(uuID);
		GenericDao genericDao = FZZSApplication.getInstance().getGenericDao();
		try {
			JSONObject jsonShow = JSONUtil.getJSONObject(JSONUtil.getJSONValue(
					json, "Show"));
			GenericReadDao readDao = FZZSApplication.getInstance()
					.getGenericReadDao();
			result.setMsgState(2);
			JSONUtil.getJSONValue(jsonShow, "ParentShowId");
			JSONUtil.getJSONValue(jsonShow, "Type");
			boolean isLike = false;
			// Boolean.valueOf yields true only for "true" in any case; anything else, or an
			// exception, leaves false.
			try {
				isLike = Boolean.valueOf(JSONUtil.getJSONValue(json, "IsLike"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			result.setPublishTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(
					jsonShow, "CreateTime")));
			result.setId(JSONUtil.getJSONValue(jsonShow, "Id"));
			result.setContent(JSONUtil.getJSONValue(jsonShow, "Content"));
			JSONArray fileArray = JSONUtil.getJSONArray(JSONUtil.getJSONValue(
					jsonShow, "Files"));
			// Each file is inserted on its own; a bad entry is printed and skipped without
			// aborting the topic.
			if (fileArray != null && fileArray.length() > 0) {
				for (int i = 0; i < fileArray.length(); i++) {
					try {
						JSONObject fileJson = fileArray.getJSONObject(i);
						JSONObject propertiesJson = JSONUtil.getJSONObject(JSONUtil.getJSONValue(fileJson, "Properties"));
						AttachEntity attachEntity = new AttachEntity(uuID,
								2,
								ConvertUtil.strToInt(JSONUtil.getJSONValue(propertiesJson, "OrderNum")), 
								ConvertUtil.strToInt(JSONUtil.getJSONValue(propertiesJson, "DownLoadCategory")));
						attachEntity.setAttachCategory(2);
						attachEntity.setAttachUrl(JSONUtil.getJSONValue(fileJson, "Url"));
						attachEntity.setAttchThumbnailUrl(JSONUtil.getJSONValue(propertiesJson, "ThumbnailUrl"));
						genericDao.insert(attachEntity);
						// Reads the last auto-increment id, so it must follow the insert before
						// any other insert.
						attachEntity.setDbID(readDao
								.getAutoIncreaselastInsertId(AttachEntity.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			JSONObject ownerJson = JSONUtil.getJSONObject(JSONUtil
					.getJSONValue(jsonShow, "Owner"));
			result.setNickname(JSONUtil.getJSONValue(ownerJson, "DisplayName"));
			result.setFriendId(JSONUtil.getJSONValue(ownerJson, "Id"));
			result.setPortraitUrl(JSONUtil.getJSONValue(ownerJson,
					"DisplayImage"));

			//Shows
			JSONArray showsArray = JSONUtil.getJSONArray(JSONUtil.getJSONValue(
					json, "Shows"));
			if (showsArray != null) {
				List<ShowEntity> showList = new ArrayList<ShowEntity>();
				// Old comment rows for this topic are removed first, so the stored set matches the
				// server's "Shows" array after the loop re-adds them.
				genericDao.delete(ShowEntity.class, String.format("%s=%s",
						"parentShowId", sqlLiteral(result.getId())), null);
				for (int index = 0; index < showsArray.length(); index++) {
					ShowEntity showEntity = dealShow(showsArray
							.getJSONObject(index), result.getId());

					if (showEntity != null) {
						// hasPraised takes the IsLike value only if some entry is a Like; with no
						// Like entries it stays false even when IsLike is true.
						if(showEntity.getShowType() == ShowEntity.LIKE_SHOW_TYPE){
							result.setHasPraised(isLike);
						}
					}
					// dealShow returns null for "Deleted" or failed entries, and those nulls are
					// appended too, so readers of getShowList can meet null items.
					showList.add(showEntity);
				}
				result.setShowList(showList);
			}
			if (json.has("ContactUserIds")) {
				JSONArray belongPatientIdsArray = JSONUtil.getJSONArray(JSONUtil
						.getJSONValue(json, "ContactUserIds"));
				if(belongPatientIdsArray != null && belongPatientIdsArray.length() > 0){
					StringBuffer belongPatientIds = new StringBuffer();
					// Joins the ids with commas, e.g. ["a","b","c"] becomes "a,b,c".
					for(int i = 0; i < belongPatientIdsArray.length(); i++){
						if(i == 0){
							belongPatientIds.append(belongPatientIdsArray.getString(i));
						}else{
							belongPatientIds.append("," + belongPatientIdsArray.getString(i));
						}
					}
					result.setBelongPatientIds(belongPatientIds.toString());
				}
			}
			// Newest row first: ordering by dbID descending makes index 0 the row that survives.
			List<CircleEntity> olderData = genericDao.select(CircleEntity.class,
					String.format(DB_ID + "=%s order by " + DB_DBID + " desc", sqlLiteral(result.getId())),
					null);
					
			if (olderData == null || olderData.size() == 0) {
				genericDao.insert(result);
				result.setDbID(readDao.getAutoIncreaselastInsertId(CircleEntity.class));
			} else {
				// When several rows share this id, every row after the first is deleted, together
				// with the attachments linked to its uuID.
				if(olderData.size() > 1){
					for(int i = 0; i < olderData.size(); i++){
						if(i == 0){
						}else{
							CircleEntity originEntity = olderData.get(i);
							genericDao.delete(CircleEntity.class, String.format("%s=%s", DB_DBID,
									originEntity.getDbID()), null);
							String uuId = originEntity.getUuID();
							if (uuId != null && uuId.trim().length() > 0) {
								try {
									genericDao.delete(AttachEntity.class, String.format(
											"%s=%s", "relatedUUID",
											sqlLiteral(uuId)), null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// The kept row's dbID is reused so update overwrites it with the fresh values,
				// including the new uuID.
				CircleEntity firstItem = olderData.get(0);
				result.setDbID(firstItem.getDbID());
				genericDao.update(result);

				// The old attachments are removed by the kept row's previous uuID. The attachments
				// inserted above carry the new random uuID, so they are not deleted here.
				String uuId = firstItem.getUuID();
				if (uuId != null && uuId.trim().length() > 0) {
					genericDao.delete(AttachEntity.class, String.format(
							"%s=%s", "relatedUUID", sqlLiteral(uuId)), null);
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Parses one comment or like and inserts or updates its ShowEntity row keyed by id. It returns
	 * null for type "Deleted" or when any step throws.
	 */
	public static ShowEntity dealShow(JSONObject json, String parentShowId) {
		GenericDao genericDao = FZZSApplication.getInstance().getGenericDao();
		String type = JSONUtil.getJSONValue(json, "Type");
		ShowEntity showEntity = null;
		if (!type.equals("Deleted")) {
			String uuID = UUID.randomUUID().toString().replace("-", "");
			showEntity = new ShowEntity(uuID);
			try {
				showEntity.setParentShowId(parentShowId);
				// "Like" maps to LIKE_SHOW_TYPE and every other type to COMMENT_SHOW_TYPE.
				if (type != null) {
					showEntity.setShowType((type.equals("Like") ? ShowEntity.LIKE_SHOW_TYPE
						: ShowEntity.COMMENT_SHOW_TYPE));
				}
				showEntity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(json, "CreateTime")));
				showEntity.setId(JSONUtil.getJSONValue(json, "Id"));
				showEntity.setContent(JSONUtil.getJSONValue(json, "Content"));

				// When no parent is given, the parent id comes from the JSON "ParentShowId".
				if (parentShowId == null) {
					showEntity.setParentShowId(JSONUtil.getJSONValue(json,
							"ParentShowId"));
				}
				JSONArray fileArray = JSONUtil.getJSONArray(JSONUtil.getJSONValue(
						json, "Files"));
				// Unlike jsonToEntity, a failure in one file here drops the whole show, because
				// the single catch sets the result to null.
				if (fileArray != null && fileArray.length() > 0) {
					showEntity.setHasAttach(true);
					for (int i = 0; i < fileArray.length(); i++) {
						JSONObject fileJson = fileArray.getJSONObject(i);
						JSONObject propertiesJson = JSONUtil.getJSONObject(JSONUtil.getJSONValue(fileJson, "Properties"));
						AttachEntity attachEntity = new AttachEntity(uuID,
								2,
								ConvertUtil.strToInt(JSONUtil.getJSONValue(propertiesJson, "OrderNum")), 
								ConvertUtil.strToInt(JSONUtil.getJSONValue(propertiesJson, "DownLoadCategory")));
						attachEntity.setAttachCategory(2);
						attachEntity.setAttachUrl(JSONUtil.getJSONValue(fileJson, "Url"));
						attachEntity.setAttchThumbnailUrl(JSONUtil.getJSONValue(propertiesJson, "ThumbnailUrl"));
						genericDao.insert(attachEntity);
						attachEntity.setDbID(genericDao
								.getAutoIncreaselastInsertId(AttachEntity.class));
					}
				}
				JSONObject ownerJson = JSONUtil.getJSONObject(JSONUtil
						.getJSONValue(json, "Owner"));
				showEntity.setNickname(JSONUtil.getJSONValue(ownerJson,
						"DisplayName"));
				showEntity.setFriendId(JSONUtil.getJSONValue(ownerJson, "Id"));
				showEntity.setAgentId(JSONUtil.getJSONValue(ownerJson, "AgentId"));

				// The reply target is read only when "Replayor" exists and is non-empty and parses
				// as an object.
				if (json.has("Replayor")) {
					if (JSONUtil.getJSONValue(json, "Replayor") != null
							&& !"".equalsIgnoreCase(JSONUtil.getJSONValue(json,
									"Replayor"))) {
						JSONObject replayorJson = JSONUtil
								.getJSONObject(JSONUtil.getJSONValue(json,
										"Replayor"));
						if (replayorJson != null) {
							showEntity.setOtherFriendNickName(JSONUtil
									.getJSONValue(replayorJson, "DisplayName"));
							showEntity.setOtherFriendId(JSONUtil.getJSONValue(
									replayorJson, "Id"));
						}
					}
				}
				List<ShowEntity> olderData = genericDao.select(ShowEntity.class,
						String.format("%s=%s", "id", sqlLiteral(showEntity
								.getId())), null);
				// Insert when no row has this id; otherwise reuse the first stored row's dbID and
				// update it.
				if (olderData == null || olderData.size() == 0) {
					genericDao.insert(showEntity);
					showEntity.setDbID(genericDao
							.getAutoIncreaselastInsertId(ShowEntity.class));
				} else {
					showEntity.setDbID(olderData.get(0).getDbID());
					genericDao.update(showEntity);
				}
			} catch (Exception e) {
				showEntity = null;
			}
		}
		return showEntity;
	}

	/**
	 * Wraps the value in single quotes and doubles embedded quotes for the hand-built SQL
	 * conditions, e.g. O'Neil becomes 'O''Neil'. A null value becomes the text 'null' through
	 * String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}

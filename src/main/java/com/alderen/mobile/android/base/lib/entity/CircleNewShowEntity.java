/*
 * Builds a notification item about a new comment or mention on a circle post from a server JSON
 * record, without touching the database. jsonToEntity reads "Show" and "ParentShow". When
 * ParentShow is empty, Show is treated as the post itself and the item gets a localized reminder
 * text as its content. Otherwise the parent supplies the id, text and first image, and Show
 * supplies the commenter, the text and the reply target. The two URL getters prepend a fixed media
 * host to the stored relative paths.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleNewShowEntity implements Serializable {

	//新评论id
	private String id;
	
	//新评论发布者昵称
	private String nickname;
	
	//新评论发布者头像
	private String portraitUrl;
	
	//新评论发布者id
	private String friendId;
	
	//新评论内容
	private String content;
	
	//父评论id
	private String parentShowId;
	
	//被回复者id
	private String otherFriendId;
	
	//父评论内容图片（如果有）
	private String parentShowImageUrl;
	
	//父评论内容（如果无图）
	private String parentShowContent;
	
	//新评论发布时间
	private long createTime;
	
	//父评论图片下载类型
	private int downLoadCategory;

	public int getDownLoadCategory() {
		return downLoadCategory;
	}

	public void setDownLoadCategory(int downLoadCategory) {
		this.downLoadCategory = downLoadCategory;
	}
	
	public String getId() {
		return id == null ? "" : id;
	}
	
	public void setId(String id) {
		if (id != null && !id.equals("null")) {
			this.id = id;
		}
	}
	
	public String getNickname() {
		return nickname == null ? "" : nickname;
	}
	
	public void setNickname(String nickname) {
		if (nickname != null && !nickname.equals("null")) {
			this.nickname = nickname;
		}
	}
	
	/**
	 * Returns "" for an unset or blank path, otherwise the fixed media host followed by the stored
	 * path, e.g. "img/a.jpg" is appended directly after the host's trailing slash.
	 */
	public String getPortraitUrl() {
		String result = "";
		if(portraitUrl != null && portraitUrl.trim().length() > 0){
			result = String.format("%s%s", "http://media.example:8855/", portraitUrl);
		}
		return result;
	}
	
	public void setPortraitUrl(String portraitUrl) {
		if (portraitUrl != null && !portraitUrl.equals("null")) {
			this.portraitUrl = portraitUrl;
		}
	}
	
	public String getFriendId() {
		return friendId == null ? "" : friendId;
	}
	
	public void setFriendId(String friendId) {
		if (friendId != null && !friendId.equals("null")) {
			this.friendId = friendId;
		}
	}
	
	public String getContent() {
		return (content == null ? "" : content);
	}
	
	public void setContent(String content) {
		if (content != null && !content.equals("null")) {
			this.content = content;
		}
	}
	
	public String getParentShowId() {
		return parentShowId == null ? "" : parentShowId;
	}
	
	public void setParentShowId(String parentShowId) {
		if (parentShowId != null && !parentShowId.equals("null")) {
			this.parentShowId = parentShowId;
		}
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public String getOtherFriendId() {
		return otherFriendId == null ? "" : otherFriendId;
	}

	public void setOtherFriendId(String otherFriendId) {
		if (otherFriendId != null && !otherFriendId.equals("null")) {
			this.otherFriendId = otherFriendId;
		}
	}
	
	/**
	 * Same host prefixing as getPortraitUrl; the stored value is the thumbnail path, or the full
	 * image path when no thumbnail was given.
	 */
	public String getParentShowImageUrl() {
		String result = "";
		if(parentShowImageUrl != null && parentShowImageUrl.trim().length() > 0){
			result = String.format("%s%s", "http://media.example:8855/", parentShowImageUrl);
		}
		return result;
	}

	public void setParentShowImageUrl(String parentShowImageUrl) {
		if (parentShowImageUrl != null && !parentShowImageUrl.equals("null")) {
			this.parentShowImageUrl = parentShowImageUrl;
		}
	}

	public String getParentShowContent() {
		return parentShowContent == null ? "" : parentShowContent;
	}

	public void setParentShowContent(String parentShowContent) {
		if (parentShowContent != null && !parentShowContent.equals("null")) {
			this.parentShowContent = parentShowContent;
		}
	}
	
	/**
	 * The context is needed only for the reminder string resource. Any exception outside the file
	 * block makes the method return null.
	 */
	public static CircleNewShowEntity jsonToEntity(final Context context, JSONObject json) {
		UUID.randomUUID().toString().replace("-", "");
		CircleNewShowEntity result = new CircleNewShowEntity();
		try {
			//Show
			JSONObject commentShow = JSONUtil.getJSONObject(JSONUtil.getJSONValue(
					json, "Show"));
			//ParentShow
			JSONObject parentShow = JSONUtil.getJSONObject(JSONUtil.getJSONValue(
					json, "ParentShow"));
			// An empty ParentShow means Show is the post itself; swapping makes the parent fields
			// come from it and sends the code into the else branch below.
			if (0 == parentShow.length()) {
				parentShow = commentShow;
				commentShow = null;
			}
			result.setParentShowId(JSONUtil.getJSONValue(parentShow, "Id"));
			result.setParentShowContent(JSONUtil.getJSONValue(parentShow, "Content"));
			String files = JSONUtil.getJSONValue(parentShow, "Files");
			JSONArray fileArray = JSONUtil.getJSONArray(files);
			// Only the first file is read. If there is none or it fails to parse, the error is
			// swallowed, the image path stays unset and its getter returns "".
			try {
				//File
				JSONObject fileJson = JSONUtil.getJSONObjectByIndex(fileArray, 0);
				String properties = JSONUtil.getJSONValue(fileJson, "Properties");
				JSONObject propertiesJson = JSONUtil.getJSONObject(properties);
				result.setDownLoadCategory(ConvertUtil.strToInt(JSONUtil.getJSONValue(propertiesJson, 
						"DownLoadCategory"))
						);
				String imageUrl = JSONUtil.getJSONValue(fileJson, "Url");
				String thumbnailUrl = JSONUtil.getJSONValue(propertiesJson, "ThumbnailUrl");
				// A missing or empty thumbnail falls back to the full image Url.
				if(thumbnailUrl == null || thumbnailUrl.length() == 0){
					thumbnailUrl = imageUrl;
				}
				result.setParentShowImageUrl(thumbnailUrl);
			} catch (Exception e) {
			}

			if (null != commentShow) {
				result.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(
						commentShow, "CreateTime")));
				result.setId(JSONUtil.getJSONValue(commentShow, "Id"));
				result.setContent(JSONUtil.getJSONValue(commentShow, "Content"));
				JSONObject ownerJson = JSONUtil.getJSONObject(JSONUtil
						.getJSONValue(commentShow, "Owner"));
				result.setNickname(JSONUtil.getJSONValue(ownerJson, "DisplayName"));
				result.setPortraitUrl(JSONUtil.getJSONValue(ownerJson, "DisplayImage"));
				result.setFriendId(JSONUtil.getJSONValue(ownerJson, "Id"));
				JSONObject replayorJson = JSONUtil.getJSONObject(JSONUtil.getJSONValue(commentShow, "Replayor"));
				// otherFriendId is set only when the comment has a parsable "Replayor".
				if(replayorJson != null){
					result.setOtherFriendId(JSONUtil.getJSONValue(replayorJson, "Id"));
				}
			} else {
				result.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(parentShow, "CreateTime")));
				JSONObject ownerJson = JSONUtil.getJSONObject(JSONUtil
						.getJSONValue(parentShow, "Owner"));
				result.setNickname(JSONUtil.getJSONValue(ownerJson, "DisplayName"));
				result.setPortraitUrl(JSONUtil.getJSONValue(ownerJson, "DisplayImage"));
				result.setFriendId(JSONUtil.getJSONValue(ownerJson, "Id"));
				// With no separate comment, the content comes from the app's reminder string
				// instead of the JSON.
				result.setContent(context.getString(R.string.someone_remind_me_in_sth));
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}

/*
 * Field names of entities as string constants, grouped by an entity prefix. The values match field
 * names declared in the entities above, such as attchState, friendId and msgState, so a renamed
 * field must be renamed here too.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

public interface FieldManager {
	/**
	 * Several groups reuse the value "id", which matches the primary key field name in
	 * AttachEntity, CircleEntity and CommonProblemEntity.
	 */
	String ATTACH_ID = "id";
	String ATTACH_BELONG_ID = "belongId";
	String ATTACH_BELONG_TYPE = "belongType";
	String ATTACH_ATTCH_STATE = "attchState";
    String ATTACH_ORDER_NUM = "orderNum";

	String ACCOUNT_ID = "id";
	String ACCOUNT_LAST_LOGIN_TIME = "lastloginTime";
	String ACCOUNT_PHONE_NUM = "phoneNum";
	String ACCOUNT_ACCOUNT_NAME = "accountName";

	String QUEUE_ID = "id";
	String QUEUE_ACTION = "action";

	String CIRCLE_ID = "id";
	String CIRCLE_FRIEND_ID = "friendId";
	String CIRCLE_ACCOUNT_NAME = "accountName";
    String CIRCLE_PUBLISH_TIME = "publishTime";
	String CIRCLE_MSG_STATE = "msgState";

    String COMMON_PROBLEM_ID = "id";

    String COMMON_PROBLEM_ORDER_NUM = "orderNum";

    String COMMON_PROBLEM_MSG_STATE = "msgState";

	String SHOW_ID = "id";
	String SHOW_FRIEND_ID = "friendId";
	String SHOW_PARENT_SHOW_ID = "parentShowId";
	String SHOW_SHOW_TYPE = "showType";
	String SHOW_CREATE_TIME = "createTime";
}

/*
 * Gathers the app's shared constants in one interface: database names, timeouts, Intent actions
 * and extra keys, activity request codes, Handler message codes, enumerated type values, storage
 * paths and server endpoint URLs. Interface fields are implicitly public, static and final, so
 * callers read them as Constants.X or by implementing the interface. Most values are compile-time
 * constants that the compiler copies into every class that uses them, so changing one means
 * recompiling those classes. SD_ROOT_PATH and the paths built from it are instead computed once,
 * when the interface is first initialized. Endpoint URLs are formed by appending a relative path
 * to one of two domain strings.
 */
package com.alderen.mobile.android.fzzs.doctor.common;

import android.os.Environment;

public interface Constants {

	/**
	 * 应用数据库
	 */
	int SYSTEM_DATABASE_VERSION = 1;
	String SYSTEM_DATABASE = "system_database";

	/**
	 * 会话列表
	 */
	String SESSION_TABLE = "session_table";
	
	/**
	 * 网络请求超时
	 */
	int NETWORK_TIMEOUT= 30 * 1000;//s * 1000
	/**
	 * Both timeouts are in milliseconds, per the note on the line above: 30 * 1000 = 30000, or 30
	 * seconds.
	 */
	int NETWORK_CONNECT_TIMEOUT = 30*1000;
	int PAGE_SIZE =20;
	/**
	 * The suffix includes its leading dot, so it is appended straight to a bare name: "123" +
	 * DEFAULT_AUDIO_SUFFIX gives "123.spx". The JPEG postfix below has the same form.
	 */
	String DEFAULT_AUDIO_SUFFIX = ".spx";
	String ATTACH_TYPE_IMAGE_POSTFIX_JPEG = ".jpg";

	/**
	 * Role and app values are Strings, not ints, so compare them with equals rather than ==.
	 */
	String SERVER_DOCTOR_ROLE = "doctor";
	String SERVER_PATIENT_ROLE = "patient";
	String DOCTOR_DATA = "doctor_data";
	String PATIENT_DATA = "patient_data";
	String FZZS_APPVALUE_DOCTOR = "0";
	String FZZS_APPVALUE_PATIENT = "1";
	String CIRCLE_MODULE = "Show";
	String CHAT_MESSAGE_MODULE = "IM";
	String CONSULTING_MODULE = "Consulting";
	String COMMON_PROBLEM_MODULE = "CommonProblem";
	String NEW_FRIEND_MODULE = "Contact";
	String MEMBERSHIP_EXPIRES_MODULE = "My";
	String QUESTIONNAIRE_MODULE="Questionnaire";
	int MAX_SELECT_IMAGE_FOR_VISIT_COUNT = 3;
	int MAX_SELECT_IMAGE_COUNT = 9;
	float MAX_SOUND_RECORD_TIME = 60.f;
	/**
	 * Message states 0 to 3 are plain values, not bit flags, so compare them with ==. They cannot
	 * be OR-ed together, because 1 | 2 gives 3, which is SUCCESS_MESSAGE_STATE.
	 */
	int DEFAULT_MESSAGE_STATE = 0;
	int PROGRESS_MESSAGE_STATE = 1;
	int FAILED_MESSAGE_STATE = 2;
	int SUCCESS_MESSAGE_STATE = 3;
	int LOADSTATE_IDLE = 0;
	int LOADSTATE_LOADING = 1;
	//后台通知的intent.setAction
	String PUSH_CIRCLE_REMIND_SOMEONE_ACTION = "push_circle_remind_someone_action";
	String PUSH_CHAT_MESSAGE_ACTION = "push_chat_message_action";
	String PUSH_NEW_FRIEND_ACTION = "push_new_friend_action";
	String PUSH_MEMBERSHIP_EXPIRES_ACTION = "push_membership_expires_action";
	String PUSH_RECHARGE_ACTION = "push_recharge_action";
	String PUSH_RECEIVED_QUESTIONNAIRE_ACTION = "push_received_questionnaire_action";
	String CONVERSATION_CHECK_RESULT_ACTION = "conversation_check_result_action";
	String CONVERSATION_NORMAL_VISIT_ACTION = "conversation_normal_visit_action";
	String CONVERSATION_URGENT_VISIT_ACTION = "conversation_urgent_visit_action";
	String CONVERSATION_VIP_VISIT_ACTION = "conversation_vip_visit_action";
	String CONVERSATION_NEW_ACCOUNT_VISIT_ACTION = "conversation_new_account_visit_action";
	int BATACH_REPLY_CODE = 4121;
	int SINGLE_CHAT_CODE = 4128;
	int CONTACTS_TYPE_DOCTOR = 1;
	int CONTACTS_TYPE_PATIENT = 2;
	String VISIT_VIP_PATIENT_ACTION = "visit_vip_patient_action";
	String VISIT_GENERAL_PATIENT_ACTION = "visit_general_patient_action";
	//修改患者年龄
	int ALTER_USER_AGE_CODE = 4129;
	String ALTER_USER_AGE_ACTION = "alter_user_age_action";
	//修改患者姓名
	int ALTER_USER_NAME_CODE = 4133;
	//动态-添加
	int PUBLISH_CIRCLE_CODE = 4103;
	/**
	 * PUBLISH_CIRCLE_ACTION, PUBLISH_COMMON_PROBLEM_ACTION and UPLOAD_ATTACH_ACTION are ints (1,
	 * 2, 3), unlike the String actions elsewhere, so they cannot be passed to Intent.setAction.
	 */
	int PUBLISH_CIRCLE_ACTION = 1;
	//常见问题-添加
	int PUBLISH_COMMON_PROBLEM_ACTION = 2;
	String PUBLISH_VIEW_PHOTO_ACTION = "publish_view_photo_action";
	int PUBLISH_VIEW_PHOTO_CODE = 4100;
	//用户隐私权限设置
	int PUBLIC_DOWNLOAD_CATEGORY = 1;
	/**
	 * The download categories run 1 to 4, and UNKNOW_DOWNLOAD_CATEGORY further down adds 0 for
	 * none.
	 */
	int PRIVATE_DOWNLOAD_CATEGORY = 2;
	int SESSION_DOWNLOAD_CATEGORY = 3;
	int CONTACT_DOWNLOAD_CATEGORY = 4;
	/**
	 * Patient types are 1 to 4 and not all powers of two (NEW_ACCOUNT is 3), so each is a single
	 * value compared with ==. They work differently from the SERVICE_TYPE and CONSULTING_STATUS
	 * flags below.
	 */
	int VIP_PATIENT = 2;
	int FREE_PATIENT = 4;
	int GENERAL_PATIENT = 1;
	int NEW_ACCOUNT_PATIENT = 3;
	int MALE_SEX = 1;
	int FEMALE_SEX = 2;
	String VISIT_LIST_ITEM_TYPE_KEY = "visit_item_type";
	int VISIT_LIST_ITEM_TYPE_CONSULTING = 1;
	int VISIT_LIST_ITEM_TYPE_CHECK = 2;
	int ACCOUNTS_DATABASE_VERSION = 1;
	String ACCOUNTS_DATABASE = "accounts_database";
	int UPLOAD_ATTACH_ACTION = 3;
	int FILE_SAVE_TYPE_AUDIO = 4;
	int FILE_SAVE_TYPE_IMAGE = 5;
	//SD卡上的文件存放地址
	String SD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/FZZS/" + "FZZSD";
	/**
	 * SD_ROOT_PATH calls Environment.getExternalStorageDirectory() when this interface is
	 * initialized, so it is not a compile-time constant and stays fixed for the life of the
	 * process. Each subdirectory path ends with a slash, so a file name can be appended directly,
	 * e.g. SD_AUDIO_PATH + "5" + DEFAULT_AUDIO_SUFFIX. Nothing here creates the directories.
	 */
	String SD_FILE_CACHE_PATH = SD_ROOT_PATH + "/cache/";
	String SD_PHOTO_PATH = SD_ROOT_PATH + "/photo/";
	String SD_IMAGE_CACHE_PATH = SD_ROOT_PATH + "/imageCache/";
	String SD_AUDIO_PATH = SD_ROOT_PATH + "/audio/";
	int UPLOAD_IMAGE_SIZE = 200;
	// hander message的what 的常量定义
	int INIT_DATA_WHAT = 7;
	int GET_VERIFY_CODE_WHAT = 6;
	int HANDLER_RECORD_FINISHED = 5;
	int HANDLER_STOP_PLAY = 2;
	int HANDLER_CANCEL_SELECTED = 1;
	int RECEIVE_MAX_VOLUME = 4;
	int RECORD_AUDIO_TOO_LONG = 3;
	/**
	 * Request codes in this block start at 4097 (0x1001). A code only needs to differ from the
	 * other codes that the same activity can start and receive results for.
	 */
	int TAKE_PHOTO_CODE = 4097;
	int SELECT_PHOTO_CODE = 4098;
	int RESIZE_REQUEST_CODE = 4102;
	int ALBUM_PREVIEW_BACK = 4099;
	int REMIND_SOMEONE_CODE = 4101;//@朋友
	int PUBLISH_PERSON_CASE_HISTORY_CODE = 4134;//添加病历
	String VIEW_PORTRAIT_ACTION = "view_portrait_action";
	String QRCODE_SCAN_RESULT = "qrcode_scan_result";//二维码扫描
	int SCANNIN_GREQUEST_CODE = 4132;
	int PATIENT_ADD_TAKE_MEDICINE_CODE = 4104;
	int PATIENT_EDIT_TAKE_MEDICINE_CODE = 4105;
	String PATIENT_ADD_MEDICINE_ACTION = "patient_add_medicine_action";
	String PATIENT_EDIT_MEDICINE_ACTION = "patient_edit_medicine_action";
	int PATIENT_ADD_VIST_REMIND_CODE = 4112;
	String PATIENT_ADD_VISIT_REMIND_ACTION = "patient_add_visit_remind_action";
	int PATIENT_ADD_OTHER_REMIND_CODE = 4114;
	String PATIENT_ADD_OTHER_REMIND_ACTION = "patient_add_other_remind_action";
	int PATIENT_EDIT_VISIT_REMIND_CODE = 4113;
	String PATIENT_EDIT_VISIT_REMIND_ACTION = "patient_edit_visit_remind_action";
	int PATIENT_EDIT_OTHERREMIND_CODE = 4115;
	String PATIENT_EDIT_OTHER_REMIND_ACTION = "patient_edit_other_remind_action";

	/**
	 * 4116 and 4117 are also the values of SAVE_LABELS_TO_SELECT_FRIENDS_CODE and
	 * LABELS_TO_SELECT_FRIENDS_CODE further down. An activity that receives results for both pairs
	 * cannot tell them apart by request code alone.
	 */
	int DOCTOR_ADD_OTHER_REMIND_CODE = 4116;
	String DOCTOR_ADD_OTHER_REMIND_ACTION = "doctor_add_other_remind_action";
	int DOCTOR_EDIT_OTHERREMIND_CODE = 4117;
	String DOCTOR_EDIT_OTHER_REMIND_ACTION = "doctor_edit_other_remind_action";
	int ADD_COMMON_PROBLEM_CODE = 4130;
	/**
	 * Extra keys name values stored in and read from an Intent, so sender and receiver must use
	 * the same constant. The key string, not the field name, is what is matched:
	 * EXTRA_RETURN_ACTIVITY's key is "extra_activity".
	 */
	String EXTRA = "extra_data";
	String EXTRA_NUMBER = "extra_number";
	String EXTRA_REMIND_SOMEONE_LIST = "extra_remind_someone_list";
	String EXTRA_CHAT_USER_ID = "chat_user_id";	
	String EXTRA_NOTIFICATION_ID = "extra_notification_id";
	String EXTRA_PUBLISH_CIRCLE_ENTITY = "extra_publish_circle_entity";	
	String EXTRA_SERVER_ID = "extra_server_id";	
	String EXTRA_GROUP_TYPE = "extra_group_type";
	String EXTRA_CURRENT_POSITION ="extra_current_position";
	String EXTRA_ENTITY = "extra_entity";
	String EXTRA_DATE_TIME = "extra_date_time";
	String EXTRA_HAS_NEWMESSAGE = "extra_has_newmessage";
	String EXTRA_RETURN_ACTIVITY = "extra_activity";
	String EXTRA_IMAGE_LIST = "imagelist";
	String EXTRA_FROM = "extra_from";
	String EXTRA_ALBUM_NAME = "name";
	String EXTRA_TITLE = "extra_title";
	String EXTRA_WEB_SHARE_TITLE = "extra_web_share_title";
	String EXTRA_WEB_SHARE_ADDRESS = "extra_web_share_address";
	String EXTRA_WEB_SHARE_THUMBNAIL_ADDRESS = "extra_web_share_thumbnail_address";
	int VIEW_WEB_SHARE_CODE = 4120;
	int ADD_DOCTOR_CALENDAR_EVENT_CODE = 4131;
	int ADD_QUESTIONNAIRE_CODE= 4135;
	String SEND_QUESTIONNAIRE_ACTION = "send_questionnaire_action";
	String EXTRA_MEMBER = "extra_member";
	String EXTRA_ADAPTER_NAME = "adapter";
	String EXTRA_APP_ROLE="extra_app_role";
	/**
	 * 40 is twice PAGE_SIZE (2 × 20).
	 */
	int MESSAGE_QUEUE_LIMIT = 40;
	
	/**
	 * The start and end markers are different strings, so a span can be cut out with indexOf. The
	 * enclosed text begins at the start marker's index plus MESSAGE_IMAGE_LINK_START.length() and
	 * ends at the end marker's index.
	 */
	String MESSAGE_IMAGE_LINK_START = "&$#@~^@[{:";
	String MESSAGE_IMAGE_LINK_END = ":}]&$~@#@";
	
	// 服务器 消息类型 的 消息类型 的常量
	// 一般的消息类型
	//消息类型|文本|1、语音|2、图片|3
	String SERVER_TEXT_MESSAGE_TYPE = "1";
	/**
	 * Numeric message types are the strings "1" to "8", while the _TEXT set below uses words such
	 * as "voice". The two sets are separate, so a value must be matched against the set its source
	 * uses.
	 */
	String SERVER_AUDIO_MESSAGE_TYPE = "2";
	String SERVER_IMAGE_MESSAGE_TYPE = "3";
	String SERVER_FILE_MESSAGE_TYPE = "4";
	String SERVER_LINK_MESSAGE_TYPE = "5";
	String SERVER_TAKE_MEDICINE_MESSAGE_TYPE="6";
	String SERVER_QUESTIONNAIRE_MESSAGE_TYPE="7";
	String SERVER_VISIT_REMIND_MESSAGE_TYPE="8";
	/**
	 * SERVICE_TYPE values are distinct powers of two, so several fit in one int. FIRST_FREE | VIP
	 * is 1 | 4 = 5, and (5 & SERVICE_TYPE_VIP) != 0 tests for VIP. UNKNOWN is 0, which tests false
	 * against every flag.
	 */
	int SERVICE_TYPE_UNKNOWN = 0;
	int SERVICE_TYPE_FIRST_FREE = 1;
	int SERVICE_TYPE_FREE = 2;
	int SERVICE_TYPE_VIP = 4;
	int SERVICE_TYPE_URGENT = 8;
	/**
	 * Price types are also flags, but their numbering differs: VIP is 2 here and 4 among the
	 * service types. A service type value cannot stand in for a price type.
	 */
	int SERVICE_PRICE_TYPE_UNKNOWN = 0;
	int SERVICE_PRICE_TYPE_GENERAL = 1;
	int SERVICE_PRICE_TYPE_VIP = 2;
	int SERVICE_PRICE_TYPE_URGENT = 4;
	//JSON返回的文本消息的当前会话的类型 string类型|文本|image||file||
	String SERVER_TEXT_MESSAGE_TYPE_TEXT = "text";
	String SERVER_AUDIO_MESSAGE_TYPE_TEXT = "voice";
	String SERVER_IMAGE_MESSAGE_TYPE_TEXT = "image";
	String SERVER_FILE_MESSAGE_TYPE_TEXT = "file";
	String SERVER_LINK_MESSAGE_TYPE_TEXT = "link";
	int COMMENT_SHOW_TYPE = 2;
	int LIKE_SHOW_TYPE = 1;
	//消息Message附带的图片的类型
	int ATTACHMENT_TYPE_VOICE = 1;
	/**
	 * ATTACHMENT_TYPE_VOICE is 1, while AUDIO_ATTACH_TYPE further down is 3 and FILE_ATTACH_TYPE
	 * is 1. These two attachment numberings must not be mixed.
	 */
	int ATTACHMENT_TYPE_PICTURE = 2;
	/**
	 * Qualifying the name as Constants.HEALTHIM_SERVER_DOMAIN lets this line use a field declared
	 * further down; a bare simple name here would be an illegal forward reference. The result is
	 * still a compile-time constant: the domain plus "api/versions".
	 */
	String SYSTEM_VERSION = Constants.HEALTHIM_SERVER_DOMAIN + "api/versions";
	/**
	 * 3 photos per line times 3 lines gives 9, the same as MAX_SELECT_IMAGE_COUNT.
	 */
	int PHOTO_COUNT_OF_LINE = 3;
	int MAX_PHOTO_LINES = 3;
	//动态文本最大Line值
	int CIRCLE_CONTENT_MAX_LINE = 6;
	String RECHARGE_TO_SELECT_PAY = "recharge_to_select_pay";
	// 历史会诊的扩展属性 0单次 1历史
	String CHAT_VISIT_ENTIY = "chat_visit_entity";
	String CHAT_FRIEND_ENTIY = "chat_friend_entity";
	int CONSULTING_ACTION_NORMAL = 0;
	int CONSULTING_ACTION_HISTORY = 1;
	//收藏分类 ||0文本||1图片||2其他链接|
	int COLLECTION_TEXT_CATEGORY=0;
	int COLLECTION_IMAGE_CATEGORY=1;
	int COLLECTION_LINK_CATEGORY=2;
	/**
	 * CIRCLE is 3, a category the comment above this group does not list.
	 */
	int COLLECTION_CIRCLE_CATEGORY=3;
	//问卷调查Action
	int TO_QUESTIONNAIRE_SURVEY=16389;
	/**
	 * These TO_ codes start at 16385 (0x4001) and are declared out of order. All values in the
	 * group are distinct, including 16391 and 16392 further down.
	 */
	int TO_REMIND_TO_SPLASH_ACTIVITY=16400;
	int TO_LOGIN_PAGE=16401;
	int TO_LOGIN_PAGE_FROM_RGISTRATION=16402;
	int TO_COLLECTION=16390;
	int TO_DOCTOR_CALENDAR = 16385;
	int TO_PERSONCASEHISTORYTREE = 16386;
	int TO_TAKE_MEDICINE_TO_REMIND = 16387;
	int TO_VISIT_DOCTOR_TO_REMIND = 16388;
	int TO_EDIT_QUESTIONNAIRE=16393;
	//fuzhen_qucik_reply
	int TO_QUICK_REPLY = 16391;
	// add_quicklyreply
	int ADD_QUICKREPLY_CODE = 4147;
	
	int TO_RECHARGE_TO_DOCTOR = 16392;

	//个人设置_添加好友 、
	int LABELS_TO_SELECT_FRIENDS_CODE = 4117;
	//代表添加或修改标签活动
	int SAVE_LABELS_TO_SELECT_FRIENDS_CODE = 4116;
	/**
	 * 4118 and 4119 follow the two codes above them, which repeat the remind codes 4116 and 4117.
	 */
	int SELECT_FRIENDS_TO_SAVE_LABELS_CODE = 4118;
	int LABELS_ITEM_TO_SAVE_LABELS_CODE = 4119;
		
	String ADD_FAMILY_ACTION = "add_family_action";
	String UPDATE_FAMILY_ACTION="update_family_action";
	int ADD_FAMILY_CODE = 4165;
	int BIND_FAMILY_CODE = 4164;
	//个人设置_标签里的好友的add、remove
	String LABELS_TO_SELECT_FRIENDS_ACTION = "labels_to_select_friends_action";
	String SAVE_LABELS_TO_SELECT_FRIENDS_ACTION = "save_labels_to_select_friends_action";
	String LABELS_ITEM_TO_SAVE_ACTION = "labels_item_to_save_action";
	String SAVE_TO_FRIENDS_EXTRA = "save_to_friends_extra";
	String SAVE_BACK_TO_FRIENDS_EXTRA = "save_back_to_friends_extra";
	String SAVE_BACK_TO_LABELS_EXTRA = "save_back_to_labels_extra";
	String LABELS_DELETE_FRIENDS_ACTION="labels_delete_friends_action";
	String SELECT_COUNT = "select_count";
	String THE_TOTAL_NUMBER_OF_THE_OPTIONAL = "The_total_number_of_the_optional";
	
	String DATA_NEW_FRIEND_ACTION = "data_new_friend_action";//增加好友
	/**
	 * These keys mark whether attachments have been written to the database. Each kind of content
	 * has its own key, so one kind's flag never answers for another.
	 */
	String CHAT_MESSAGE_ATTACH_HAS_INSERT_TO_DB = "chat_message_attach_has_insert_to_db";
	String CIRCLE_ATTACH_HAS_INSERT_TO_DB = "circle_attach_has_insert_to_db";
	String SICK_HISTORY_ATTACH_HAS_INSERT_TO_DB = "sick_history_attach_has_insert_to_db";
	String COMMON_PROMBLE_ATTACH_HAS_INSERT_TO_DB = "common_promble_attach_has_insert_to_db";
	String SELECT_PHOTO_FOR_CHAT = "select_photo_for_chat";
	String REFRESH_SESSION_LAST_MESSAGE_FOR_SEND = "refresh_session_last_message_for_send";
	String REFRESH_SESSION_LAST_MESSAGE_STATE_FOR_SEND = "refresh_session_last_message_state_for_send";
	String REFRESH_MESSAGE_STATE_ACTION= "refresh_message_state_action";
	String REFRESH_CHAT_MESSAGE_FOR_SEND = "refresh_chat_message_for_send";
	String REFRESH_CHAT_MESSAGE_FOR_RECIVED = "refresh_chat_message_for_recived";
	int UNKNOW_DOWNLOAD_CATEGORY=0;
	String SELECT_PHOTO_FOR_PUBLISH = "select_photo_for_publish";
	String REFRESH_PUBLISH_CIRCLE_STATE_ACTION = "refresh_publish_circle_state_action";
	String REFRESH_COMMON_PROMBLEM_STATE = "refresh_common_promblem_state";
 	// 我的病史
	String CURRENT_POSITION = "current_position";
	/**
	 * Belong types run 1 to 3 and attach types 1 to 3, with UNKNOW_ values of 0 for each below. A
	 * 0 means neither field was set.
	 */
	int CIRCLE_ATTACH_BELONG_TYPE = 1;
	int SHOW_ATTACH_BELONG_TYPE = 2;
	int COMMON_PROMBLE_ATTACH_BELONG_TYPE = 3;
	int FILE_ATTACH_TYPE = 1;
	int IMAGE_ATTACH_TYPE = 2;
	int AUDIO_ATTACH_TYPE = 3;
	int UNKNOW_ATTACH_BELONG_TYPE = 0;
	int UNKNOW_ATTACH_TYPE = 0;
	//发表常见问题Action
	String REFRESH_PUBLISH_COMMON_PROBLEM_STATE_ACTION = "refresh_publish_common_problem_state_action";
	//发表病例
	String REFRESH_PUBLISH_PERSON_CASE_HISTORY_STATE_ACTION = "refresh_publish_person_case_history_state_action";
	//增加親屬
	String ADD_NEW_FAMILY_MEMBER_ACTION = "add_new_family_member_action";
	int UPDATE_USER_INFOR_CODE = 4166;
	String UPDATE_NEW_FAMILY_MEMBER_ACTION = "update_one_family_member_action";
	String SELECT_FRIENDS_TO_SAVE_ACTION = "select_friends_to_save_action";
	String SELECT_FRIENDS_TO_SAVE_EXTRA = "select_friends_to_save_extra";
	String SELECT_FRIENDS_BACK_TO_SAVE_EXTRA = "select_friends_back_to_save_extra";
	//單次會診選擇患者
	String CURRENT_FRIEND_INFOR = "current_friend_infor";
	String CURRENT_FRIEND_ID = "current_friend_id";
	/**
	 * Statuses are powers of two, so a filter can request several at once: NOTREPLY | CONSULTING =
	 * 3, and FINISHED | REFUSED | OVERTIME = 4 + 8 + 16 = 28.
	 */
	int CONSULTING_STATUS_NOTREPLY = 1;
	int CONSULTING_STATUS_CONSULTING = 2;
	int CONSULTING_STATUS_FINISHED = 4;
	int CONSULTING_STATUS_REFUSED = 8;
	int CONSULTING_STATUS_OVERTIME = 16;
	
	/**
	 * The medicine-selection codes are consecutive, 8193 to 8199 (0x2001 to 0x2007), and do not
	 * overlap the request codes above.
	 */
	int SELECT_TAKE_MEDICINE_CYCLE_ACTION=8193;
	int SELECT_TAKE_MEDICINE_FIRST_TIME_ACTION=8194;
	int SELECT_TAKE_MEDICINE_SECOND_TIME_ACTION=8195;
	int SELECT_TAKE_MEDICINE_THIRD_TIME_ACTION=8196;
	int SELECT_TAKE_MEDICINE_TIME_ACTION=8197;
	int SELECT_TAKE_MEDICINE_START_DATE_ACTION=8198;
	int SELECT_TAKE_MEDICINE_END_DATE_ACTION=8199;
	int SELECT_FAMILY_MEMBERS_RELATION=4148;
	/**
	 * Doctor positions are powers of two (1, 2, 4, 8), so a set of positions fits in one int, e.g.
	 * ATTENDINGDOCTOR | PROFESSOR = 10.
	 */
	int DOCTOR_POSITION_RESIDENTDOCTOR=1;
	int DOCTOR_POSITION_ATTENDINGDOCTOR=2;
	int DOCTOR_POSITION_ASSOCIATEPROFESSOR=4;
	int DOCTOR_POSITION_PROFESSOR=8;
	//医生日程
	int DOCTOR_CONVERSATION_POST_REQUEST_CODE = 0x5003;
	//积分页面
	String INTEGRAL_DETAILS_URL= "file:///android_asset/www/index.html";
	/**
	 * Both pages are asset paths bundled in the app, not URLs built from either server domain.
	 */
	String SURVEYS_URL= "file:///android_asset/www2/index.html";

	/**healthIM接口**/
	String HEALTHIM_SERVER_DOMAIN = "http://server.example:8866/";
	/**
	 * Every endpoint is a domain string, which ends with a slash, plus a relative path with no
	 * leading slash. A new path must keep that form, or the URL gets a double slash.
	 */
	String HEALTHIM_SMS = HEALTHIM_SERVER_DOMAIN + "api/SmsCode";
	String HEALTHIM_ACCOUNT_DOCTOR = HEALTHIM_SERVER_DOMAIN + "api/Account/Doctor";
	//healthim-医生角色登陆授权-cookies
	String HEALTHIM_LOGIN = HEALTHIM_SERVER_DOMAIN + "Account/Login";
	String HEALTHIM_LOGOFF = HEALTHIM_SERVER_DOMAIN + "Account/LogOff";
	//healthim	-CaseLibrary()-用户个人病历获取（下载病历）
	String HEALTHIM_CASE_LIBRARY = HEALTHIM_SERVER_DOMAIN + "api/CaseLibrary";
	//healthim	-SERVER_ACCOUNT()-患者登陆
	String HEALTHIM_ACCOUNT_PATIENT = HEALTHIM_SERVER_DOMAIN + "api/Account/Patient";
	//healthim	-REMIND_HEALTH()-药品用药提醒
	String HEALTHIM_MEDICINE_REMIND = HEALTHIM_SERVER_DOMAIN + "api/MedicineReminder";
	//healthim-FEEDBACK()-意见反馈
	String HEALTHIM_FEEDBACK = HEALTHIM_SERVER_DOMAIN + "api/feedbacks";
	//healthim-FAQ()常见问题
	String HEALTHIM_FAQ = HEALTHIM_SERVER_DOMAIN + "api/faq";
	//healthim-REMIND()-其它提醒()-其它提醒列表
	String HEALTHIM_REMIND = HEALTHIM_SERVER_DOMAIN + "api/Remind";
	String HEALTHIM_UNREADCOUNT = HEALTHIM_SERVER_DOMAIN + "api/UnreadCount";
	//healthim	-HOSPITAL()-医院列表
	String HEALTHIM_HOSPITALS = HEALTHIM_SERVER_DOMAIN + "api/Hospital";
	//healthim-ACCOUNT()-账号；
	String HEALTHIM_ACCOUNT = HEALTHIM_SERVER_DOMAIN + "api/Account";
	//healthim-周末-积分记录
	String HEALTHIM_COINS_DOCTORLASTWEEKCOINS = HEALTHIM_SERVER_DOMAIN + "api/Coins/DoctorLastWeekCoins";
	//healthim-积分纪录
	String HEALTHIM_COINS = HEALTHIM_SERVER_DOMAIN + "api/Coins";
	/**
	 * The collection and questionnaire endpoints share the HEALTHIM domain, so they use whatever
	 * session that domain's login established.
	 */
	String HEALTHIM_COLLECTION = HEALTHIM_SERVER_DOMAIN + "api/Collection";
	String HEALTHIM_QUESTIONNAIRE = HEALTHIM_SERVER_DOMAIN + "api/Questionnaire";
	String HEALTHIM_QUESTIONNAIRE_FOR_PATIENT = HEALTHIM_SERVER_DOMAIN + "api/QuestionnaireAnswer";

	//Healthim-Watch
	String HEALTHIM_WATCH = HEALTHIM_SERVER_DOMAIN + "api/Watch";
	String HEALTHIM_WATCH_TYPE = HEALTHIM_SERVER_DOMAIN + "api/WatchType";

	//Healthim-member
	String HEALTHIM_MEMBER = HEALTHIM_SERVER_DOMAIN + "api/Member";

	/**
	 * IM-healthim接口
	 * **/
	String IM_SERVER_DOMAIN = "http://server.example:8855/";
	//th_im-ACCOUNT()-登录
	String IM_LOGIN = IM_SERVER_DOMAIN + "Account/Login";
	/**
	 * IM_LOGIN and IM_LOGOFF use the same relative paths as HEALTHIM_LOGIN and HEALTHIM_LOGOFF, so
	 * only the domain tells the two servers' login calls apart.
	 */
	String IM_LOGOFF = IM_SERVER_DOMAIN + "Account/LogOff";
	//th_im-ACCOUNT()-获取对话Cookies
	String IM_ACCOUNT = IM_SERVER_DOMAIN + "api/Account";
	//th_im-SESSION获取会话列表
	String IM_SESSION = IM_SERVER_DOMAIN + "api/Session";
	//th_im-CONTACT()-联系人
	String IM_CONTACT = IM_SERVER_DOMAIN + "api/Contact";
	String IM_CONTACT_LABEL = IM_SERVER_DOMAIN + "api/Label";
	String IM_SHOW = IM_SERVER_DOMAIN + "api/Show";
	String IM_UNREAD = IM_SERVER_DOMAIN + "api/UnRead";
	/**
	 * IM_UNREAD_USER is exactly the same URL as IM_UNREAD.
	 */
	String IM_UNREAD_USER = IM_SERVER_DOMAIN + "api/UnRead";
	//th_im-IM-Massage()--发送消息
	String IM_MESSAGE = IM_SERVER_DOMAIN + "api/Message";
	/****文件上传****/
	String SYS_UPLOAD_TO_PUBLIC = IM_SERVER_DOMAIN + "File/UploadToPublic";
	/**
	 * The four upload targets parallel the public, private, session and contact download
	 * categories, one URL per target.
	 */
	String SYS_UPLOAD_TO_SESSION = IM_SERVER_DOMAIN + "File/UploadToSession";
	String SYS_UPLOAD_TO_CONTACT = IM_SERVER_DOMAIN + "File/UploadToContact";
	String SYS_UPLOAD_TO_PRIVATE = IM_SERVER_DOMAIN + "File/UploadToPrivate";
	/**
	 * Both templates take two %s arguments for String.format, fileName first and sessionId second.
	 * String.format(SYS_GET_SESSION_FILE, "a.jpg", "42") ends in
	 * "GetSessionFile?fileName=a.jpg&sessionId=42". String.format does no URL encoding, so the
	 * arguments must already be encoded.
	 */
	String SYS_GET_SESSION_FILE = IM_SERVER_DOMAIN + "File/GetSessionFile?fileName=%s&sessionId=%s";
	String SYS_GET_PRIVATE_FILE = IM_SERVER_DOMAIN + "File/GetPrivate?fileName=%s&sessionId=%s";

	/**
	 *辅诊（获取会诊类型列表）--获,编I,删）-咨询方式
	 */
	String IM_SETTING_CHECK_PROJECT = HEALTHIM_SERVER_DOMAIN+"api/ConsultingType";
	/**
	 * Despite the IM_ prefix, these endpoints are built on HEALTHIM_SERVER_DOMAIN.
	 * IM_SETTING_QUICK_REPLY is the same URL as IM_DOCTOR_FUZHEN_QUICK_REPLY.
	 */
	String IM_SETTING_QUICK_REPLY = HEALTHIM_SERVER_DOMAIN+"api/QuickReply";
	String IM_HOME_PAGE = HEALTHIM_SERVER_DOMAIN+"api/HomePage";
	String IM_DOCTOR_FUZHEN_SERVICE_PRICE = HEALTHIM_SERVER_DOMAIN+"api/ServicePrice";
	String IM_DOCTOR_FUZHEN_CONSULTING = HEALTHIM_SERVER_DOMAIN + "api/Consulting";
	String IM_DOCTOR_FUZHEN_QUICK_REPLY = HEALTHIM_SERVER_DOMAIN + "api/QuickReply";
	String IM_DOCTOR_FUZHEN_REPLY_CONSULTING = HEALTHIM_SERVER_DOMAIN + "api/ReplyConsulting";
	String IM_PATIENT_SEARCH_DOCTOR = HEALTHIM_SERVER_DOMAIN + "api/Account/DoctorByName";//搜索医生
	String IM_PATIENT_GETFAMILY_MEMBER = HEALTHIM_SERVER_DOMAIN + "api/Account/GetFamilyMemberList";//获取亲友列表
	//选择医生，账号名+URL => 账号
	String IM_PATIENT_SELECT_DOCTOR_LIST = HEALTHIM_SERVER_DOMAIN + "Api/Consulting/PatientMember";
	/**
	 * The three Fuzhen paths share the prefix "api/Patient/Fuzhen/" and differ only in their last
	 * segment.
	 */
	String IM_PATIENT_FUZHEN_QUESTION = HEALTHIM_SERVER_DOMAIN + "api/Patient/Fuzhen/Question";
	String IM_PATIENT_FUZHEN_FEEDBACK = HEALTHIM_SERVER_DOMAIN + "api/Patient/Fuzhen/Feedback";
	String IM_PATIENT_FUZHEN_SUMMARY = HEALTHIM_SERVER_DOMAIN + "api/Patient/Fuzhen/Summary";
	String IM_PATIENT_FUZHEN_DOCTOR_LIST_FOR_VISIT_AND_CHECK = HEALTHIM_SERVER_DOMAIN + "api/Patient/Fuzhen/Doctor";
	//免费亲友-open
	String IM_PATIENT_BIND_FAMILY = HEALTHIM_SERVER_DOMAIN + "api/Member/FreeMemeber";
	/**
	 * There are two separate cookie keys, one for each server domain, matching the two login
	 * endpoints. Storing both cookies under one key would let one login overwrite the other.
	 */
	String USER_IM_COOKIES = "user_im_cookies";
	String USER_ID = "user_id";
	String USER_ALIPAY_ACCOUNT = "user_alipay_account";
	String USER_HEALTH_IM_COOKIES = "user_health_im_cookies";

}

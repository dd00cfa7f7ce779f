/*
 * Holds the shared constants of the base library: activity request codes, Intent action and extra
 * key strings, numeric and string codes exchanged with the server, endpoint addresses, and a few
 * limits and timeouts. Every field is static final, so its String and int values are compile-time
 * constants that javac copies into each class that reads them; after changing one, every caller
 * must be rebuilt or it keeps the old value. The five getters at the end are the only runtime
 * logic. They build cache directory paths from the current storage state and an application string
 * resource. They return the path string only and never create the folder.
 */
package com.alderen.mobile.android.base.lib.common;

import android.os.Environment;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.lib.util.CommonHelper;

/**
 * Every member is static, so callers read it as Constants.X and need no instance.
 */
public class Constants {

	// The request code
	public static final int TAKE_PHOTO_CODE = 0x1001;
	/**
	 * Request codes are hex ints, for example 0x1001 = 4097 and the highest, 0x1046 = 4166, so all
	 * fit in the low 16 bits that FragmentActivity accepts. They are not declared in numeric order
	 * (0x1014 comes after 0x1009, 0x1027 before 0x1026), so check the whole list before picking a
	 * new number.
	 */
	public static final int SELECT_PHOTO_CODE = 0x1002;
	public static final int ALBUM_PREVIEW_BACK = 0x1003;
	public static final int PUBLISH_VIEW_PHOTO_CODE = 0x1004;
	public static final int REMIND_SOMEONE_CODE = 0x1005;
	public static final int RESIZE_REQUEST_CODE = 0x1006;
	public static final int PUBLISH_CIRCLE_CODE = 0x1007;
	public static final int PATIENT_ADD_TAKE_MEDICINE_CODE = 0x1008;
	public static final int PATIENT_EDIT_TAKE_MEDICINE_CODE = 0x1009;
	/**
	 * This String action sits among the int codes, and only its name pairs it with
	 * DOCTOR_ADD_OTHER_REMIND_CODE; no value links the two.
	 */
	public static final String DOCTOR_ADD_OTHER_REMIND_ACTION ="doctor_add_other_remind_action";
	public static final int DOCTOR_ADD_OTHER_REMIND_CODE = 0x1014;
	public static final int DOCTOR_EDIT_OTHERREMIND_CODE = 0x1015;
	public static final int PATIENT_ADD_VIST_REMIND_CODE = 0x1010;
	public static final int PATIENT_EDIT_VISIT_REMIND_CODE = 0x1011;
	public static final int PATIENT_ADD_OTHER_REMIND_CODE = 0x1012;
	public static final int PATIENT_EDIT_OTHERREMIND_CODE = 0x1013;
	public static final int LABELS_TO_SELECT_FRIENDS_CODE = 0x1015;
	public static final int SELECT_FRIENDS_TO_SAVE_LABELS_CODE = 0x1016;
	public static final int SAVE_LABELS_TO_SELECT_FRIENDS_CODE = 0x1014;
	public static final int LABELS_ITEM_TO_SAVE_LABELS_CODE = 0x1017;
	public static final int VIEW_WEB_SHARE_CODE = 0x1018;
	public static final int BATACH_REPLY_CODE = 0x1019;
	public static final int ADD_COMMON_PROBLEM_CODE = 0x1022;
	public static final int ADD_DOCTOR_CALENDAR_EVENT_CODE = 0x1023;
	public static final int ADD_QUESTIONNAIRE_CODE = 0x1027;
	public static final int PUBLISH_PERSON_CASE_HISTORY_CODE = 0x1026;
	public static final int ALTER_USER_NAME_CODE = 0x1025;
	public static final int SCANNIN_GREQUEST_CODE = 0x1024;
	public static final int SINGLE_CHAT_CODE = 0x1020;
	public static final int ALTER_USER_AGE_CODE = 0x1021;
	public static final int ADD_QUICKREPLY_CODE = 0x1033;
	public static final int SELECT_FAMILY_MEMBERS_RELATION = 0x1034;
	public static final int ADD_FAMILY_CODE = 0x1045;
	public static final int BIND_FAMILY_CODE = 0x1044;
	public static final int UPDATE_USER_INFOR_CODE = 0x1046;
	
	/**
	 * DOCTOR_ROLE = 2 and PATIENT_ROLE = 1 are numbered opposite to CONTACTS_TYPE_DOCTOR = 1 and
	 * CONTACTS_TYPE_PATIENT = 2. Both differ from the String values in FZZS_APPVALUE_* and
	 * SERVER_*_ROLE, so a value from one family cannot stand in for another.
	 */
	public static final int DOCTOR_ROLE = 2;
	public static final int PATIENT_ROLE = 1;
	
	public static final int CONTACTS_TYPE_DOCTOR = 1;
	public static final int CONTACTS_TYPE_PATIENT = 2;

	//服务类型。1.“首次免费” 2.”长期免费” 4.”VIP” 8.”紧急免费” 
	public static final int SERVICE_TYPE_UNKNOWN = 0;
	/**
	 * Each service type is a distinct power of two. Any OR of them, such as FREE | VIP = 6,
	 * therefore differs from every single type, and UNKNOWN = 0 sets no bit at all.
	 */
	public static final int SERVICE_TYPE_FIRST_FREE = 1;
	public static final int SERVICE_TYPE_FREE = 2;
	public static final int SERVICE_TYPE_VIP = 4;
	public static final int SERVICE_TYPE_URGENT = 8;
	
	
	/**
	 * Positions use the same single-bit pattern, 1, 2, 4, 8, in rising rank.
	 */
	public static final int DOCTOR_POSITION_RESIDENTDOCTOR = 1;
	public static final int DOCTOR_POSITION_ATTENDINGDOCTOR = 2;
	public static final int DOCTOR_POSITION_ASSOCIATEPROFESSOR = 4;
	public static final int DOCTOR_POSITION_PROFESSOR = 8;

	/**
	 * Price types reuse the 0/1/2/4 pattern but give VIP = 2 and URGENT = 4, where
	 * SERVICE_TYPE_VIP is 4 and SERVICE_TYPE_URGENT is 8. A service type value cannot be used as a
	 * price type without mapping it.
	 */
	public static final int SERVICE_PRICE_TYPE_UNKNOWN = 0;
	public static final int SERVICE_PRICE_TYPE_GENERAL = 1;
	public static final int SERVICE_PRICE_TYPE_VIP = 2;
	public static final int SERVICE_PRICE_TYPE_URGENT = 4;

	/**
	 * Patient categories are single bits 1, 2 and 4, like the service and price types above.
	 */
	public static final int NEW_ACCOUNT_PATIENT = 1;//新增患者 
	public static final int GENERAL_PATIENT = 2;//一般患者 
	public static final int VIP_PATIENT = 4;//vip患者

	public static final int MALE_SEX = 1;//男性 
	public static final int FEMALE_SEX = 2;//女性 

	/**
	 * These app values are Strings, so compare them with equals, not ==. Doctor is "0" here, while
	 * DOCTOR_ROLE is the int 2.
	 */
	public static final String FZZS_APPVALUE_DOCTOR = "0";
	public static final String FZZS_APPVALUE_PATIENT = "1";
	
	public static final String USER_ID = "user_id";
	public static final String USER_INVITE_CODE = "user_invite_code";//账户邀请码
	public static final String USER_ROLE = "user_role";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_PORTRAITURL = "user_portraitUrl";
	public static final String USER_PORTRAITLOCALPATH = "user_portraitLocalPath";
	public static final String USER_ALIPAY_ACCOUNT = "user_alipay_account";

	/**
	 * Nine images at PHOTO_COUNT_OF_LINE = 3 per row fill exactly 3 rows, which matches
	 * MAX_PHOTO_LINES further down. Changing one of the three breaks that fit.
	 */
	public final static int MAX_SELECT_IMAGE_COUNT = 9;
	public final static String EXTRA = "extra_data";
	public final static String EXTRA_CURRENT_POSITION = "extra_current_position";
	/**
	 * These two keys, "name" and "adapter", lack the extra_ prefix the others use. Any other extra
	 * put under the same plain key into the same Intent replaces the earlier value.
	 */
	public final static String EXTRA_ALBUM_NAME = "name";
	public final static String EXTRA_ADAPTER_NAME = "adapter";
	public final static int PHOTO_COUNT_OF_LINE = 3;
	
	/**
	 * Actions are matched by exact string. Sender and receiver must both use the constant, because
	 * changing the value silently stops delivery.
	 */
	public static final String ALTER_USER_NAME_ACTION = "alter_user_name_action";
	public static final String ALTER_USER_AGE_ACTION = "alter_user_age_action";
	public static final String SELECT_FRIENDS_TO_SAVE_ACTION = "select_friends_to_save_action";
	public static final String LABELS_TO_SELECT_FRIENDS_ACTION = "labels_to_select_friends_action";
	public static final String LABELS_ITEM_TO_SAVE_ACTION = "labels_item_to_save_action";
	public static final String SAVE_LABELS_TO_SELECT_FRIENDS_ACTION = "save_labels_to_select_friends_action";
	public static final String LABELS_DELETE_FRIENDS_ACTION = "labels_delete_friends_action";
	public static final String SAVE_TO_FRIENDS_EXTRA = "save_to_friends_extra";
	public static final String SAVE_BACK_TO_FRIENDS_EXTRA = "save_back_to_friends_extra";
	public static final String SELECT_FRIENDS_TO_SAVE_EXTRA = "select_friends_to_save_extra";
	public static final String SELECT_FRIENDS_BACK_TO_SAVE_EXTRA = "select_friends_back_to_save_extra";
	public static final String SAVE_BACK_TO_LABELS_EXTRA = "save_back_to_labels_extra";
	/**
	 * Health API addresses are full literals and are not built from HEALTHIM_SERVER_DOMAIN. Moving
	 * the server means editing every literal here as well as the domain constant.
	 */
	public static final String HEALTHIM_COLLECTION = "http://server.health-app.example:8866/api/Collection";
	public static final String HEALTHIM_MEMBER = "http://server.health-app.example:8866/api/Member";
	public static final String HEALTHIM_WATCH = "http://server.health-app.example:8866/api/Watch";
	public static final String HEALTHIM_LOGOFF = "http://server.health-app.example:8866/Account/LogOff";
	public static final String HEALTHIM_WATCH_TYPE = "http://server.health-app.example:8866/api/WatchType";
	public static final String HEALTHIM_REMIND = "http://server.health-app.example:8866/api/Remind";
	public static final String HEALTHIM_MEDICINE_REMIND = "http://server.health-app.example:8866/api/MedicineReminder";
	public static final String HEALTHIM_QUESTIONNAIRE = "http://server.health-app.example:8866/api/Questionnaire";
	public static final String HEALTHIM_QUESTIONNAIRE_FOR_PATIENT = "http://server.health-app.example:8866/api/QuestionnaireAnswer";
	public static final String HEALTHIM_ACCOUNT = "http://server.health-app.example:8866/api/Account";
	public static final String HEALTHIM_ACCOUNT_DOCTOR = "http://server.health-app.example:8866/api/Account/Doctor";
	public static final String HEALTHIM_ACCOUNT_PATIENT = "http://server.health-app.example:8866/api/Account/Patient";
	public static final String HEALTHIM_FAQ = "http://server.health-app.example:8866/api/faq";
	public static final String HEALTHIM_CASE_LIBRARY = "http://server.health-app.example:8866/api/CaseLibrary";
	public static final String HEALTHIM_HOSPITALS = "http://server.health-app.example:8866/api/Hospital";
	public static final String HEALTHIM_SMS = "http://server.health-app.example:8866/api/SmsCode";
	public static final String HEALTHIM_LOGIN = "http://server.health-app.example:8866/Account/Login";
	public static final String HEALTHIM_COINS = "http://server.health-app.example:8866/api/Coins";
	public static final String SYSTEM_VERSION = "http://server.health-app.example:8866/api/versions";
	/**
	 * The domain ends with a slash, so the suffixes joined to it below start without one, for
	 * example domain + "api/HomePage".
	 */
	public static final String HEALTHIM_SERVER_DOMAIN = "http://server.health-app.example:8866/";//接口地址域名	
	public static final String HEALTHIM_FEEDBACK = "http://server.health-app.example:8866/api/feedbacks";
	public static final String HEALTHIM_COINS_DOCTORLASTWEEKCOINS = "http://server.health-app.example:8866/api/Coins/DoctorLastWeekCoins";
	public static final String HEALTHIM_UNREADCOUNT = "http://server.health-app.example:8866/api/UnreadCount";

	/**
	 * IM_SHOW is also a literal. It uses the same host as the health API but a different port, and
	 * its path segment "Show" equals CIRCLE_MODULE.
	 */
	public static final String IM_SHOW = "http://server.health-app.example:8855/api/Show";
	public static final String IM_SERVER_DOMAIN = "http://server.health-app.example:8855/";
	
	/**
	 * Joining two constants is still a constant expression, so these are folded into single
	 * strings at compile time and stay usable wherever a constant is required.
	 */
	public static final String IM_LOGIN = IM_SERVER_DOMAIN + "Account/Login";
	public static final String IM_CONTACT = IM_SERVER_DOMAIN + "api/Contact";
	public static final String IM_CONTACT_LABEL = IM_SERVER_DOMAIN + "api/Label";
	public static final String IM_MESSAGE = IM_SERVER_DOMAIN + "api/Message";
	public static final String IM_SESSION = IM_SERVER_DOMAIN + "api/Session";
	/**
	 * Despite the IM_ prefix, these two and the four below resolve against HEALTHIM_SERVER_DOMAIN,
	 * not IM_SERVER_DOMAIN. IM_SETTING_QUICK_REPLY and IM_DOCTOR_FUZHEN_QUICK_REPLY produce
	 * identical strings, so equals treats them as the same address.
	 */
	public static final String IM_SETTING_CHECK_PROJECT = HEALTHIM_SERVER_DOMAIN + "api/ConsultingType";
	public static final String IM_SETTING_QUICK_REPLY = HEALTHIM_SERVER_DOMAIN + "api/QuickReply";
	
	public static final String IM_DOCTOR_FUZHEN_SERVICE_PRICE = HEALTHIM_SERVER_DOMAIN + "api/ServicePrice";
	public static final String IM_HOME_PAGE = HEALTHIM_SERVER_DOMAIN + "api/HomePage";
	public static final String IM_DOCTOR_FUZHEN_CONSULTING = HEALTHIM_SERVER_DOMAIN + "api/Consulting";
	public static final String IM_DOCTOR_FUZHEN_REPLY_CONSULTING = HEALTHIM_SERVER_DOMAIN + "api/ReplyConsulting";
	public static final String IM_DOCTOR_FUZHEN_QUICK_REPLY = HEALTHIM_SERVER_DOMAIN + "api/QuickReply";

	
	/**
	 * All three upload addresses resolve against IM_SERVER_DOMAIN, unlike the health endpoints
	 * above.
	 */
	public static final String SYS_UPLOAD_TO_PUBLIC = IM_SERVER_DOMAIN + "File/UploadToPublic";
	public static final String SYS_UPLOAD_TO_PRIVATE = IM_SERVER_DOMAIN + "File/UploadToPrivate";
	public static final String SYS_UPLOAD_TO_SESSION = IM_SERVER_DOMAIN + "File/UploadToSession";
	
	public static final String PUSH_CIRCLE_REMIND_SOMEONE_ACTION = "push_circle_remind_someone_action";
	public static final String PUSH_NEW_FRIEND_ACTION = "push_new_friend_action";
	public static final String PUSH_MEMBERSHIP_EXPIRES_ACTION = "push_membership_expires_action";
	public static final String PUSH_RECEIVED_QUESTIONNAIRE_ACTION = "push_received_questionnaire_action";	
	public static final String PUSH_CHAT_MESSAGE_ACTION = "push_chat_message_action";
	public static final String PUSH_RECHARGE_ACTION = "push_recharge_action";
	public static final String SEND_QUESTIONNAIRE_ACTION = "send_questionnaire_action";
	public static final String DATA_NEW_FRIEND_ACTION = "data_new_friend_action";
	/**
	 * The constant name says NEW but its value says "one". The value, not the name, is what gets
	 * matched.
	 */
	public static final String UPDATE_NEW_FAMILY_MEMBER_ACTION = "update_one_family_member_action";
	public static final String ADD_NEW_FAMILY_MEMBER_ACTION = "add_new_family_member_action";
	public static final String UPDATE_FAMILY_ACTION = "update_family_action";
	public static final String ADD_FAMILY_ACTION = "add_family_action";
	public static final String EDIT_PERSON_INFO_PORTRAIT_RECEIVER = "edit_person_info_portrait_receiver";
	public static final String PATIENT_ADD_MEDICINE_ACTION ="patient_add_medicine_action";
	public static final String PATIENT_EDIT_MEDICINE_ACTION ="patient_edit_medicine_action";
	public static final String PATIENT_ADD_OTHER_REMIND_ACTION ="patient_add_other_remind_action";
	public static final String PATIENT_EDIT_OTHER_REMIND_ACTION ="patient_edit_other_remind_action";
	public static final String PATIENT_ADD_VISIT_REMIND_ACTION = "patient_add_visit_remind_action";
	public static final String PATIENT_EDIT_VISIT_REMIND_ACTION = "patient_edit_visit_remind_action";
	public static final String DOCTOR_EDIT_OTHER_REMIND_ACTION = "doctor_edit_other_remind_action";
	/**
	 * Extra keys are used as Bundle keys. Two different data items must never share one within the
	 * same Intent, or the later put overwrites the earlier.
	 */
	public static final String EXTRA_FROM = "extra_from";
	public static final String EXTRA_DATE_TIME = "extra_date_time";
	public static final String EXTRA_NUMBER = "extra_number";
	public static final String SELECT_COUNT = "select_count";
	public static final String EXTRA_HAS_NEWMESSAGE = "extra_has_newmessage";
	public static final String EXTRA_APP_ROLE = "extra_app_role";
	public static final String SELECT_PHOTO_FOR_PUBLISH = "select_photo_for_publish";
	public static final String SELECT_PHOTO_FOR_CHAT = "select_photo_for_chat";

	/**
	 * These codes sit in their own 0x2001–0x2007 range, apart from the 0x1xxx request codes and
	 * the 0x4xxx navigation codes, so the families do not overlap.
	 */
	public static final int SELECT_TAKE_MEDICINE_CYCLE_ACTION = 0x2001;
	public static final int SELECT_TAKE_MEDICINE_FIRST_TIME_ACTION = 0x2002;
	public static final int SELECT_TAKE_MEDICINE_SECOND_TIME_ACTION = 0x2003;
	public static final int SELECT_TAKE_MEDICINE_THIRD_TIME_ACTION = 0x2004;
	public static final int SELECT_TAKE_MEDICINE_TIME_ACTION = 0x2005;
	public static final int SELECT_TAKE_MEDICINE_START_DATE_ACTION = 0x2006;
	public static final int SELECT_TAKE_MEDICINE_END_DATE_ACTION = 0x2007;

	/**
	 * Question types are sequential 1–3 rather than bit flags, so exactly one applies to a
	 * question.
	 */
	public static final int TEXT_QUESTION_TYPE = 1;
	public static final int SINGLE_QUESTION_TYPE = 2;
	public static final int MULTI_QUESTION_TYPE = 3;
	
	
	/**
	 * Declared as float, so comparing it with an int or long promotes that value to float.
	 */
	public static final float MAX_SOUND_RECORD_TIME = 60.0f;	
	public static final int UPLOAD_IMAGE_SIZE = 200;//上传到服务器的压缩后图片的大小
	public static final String THE_TOTAL_NUMBER_OF_THE_OPTIONAL = "The_total_number_of_the_optional";

	public static final String DOCTOR_DATA = "doctor_data";
	public static final String PATIENT_DATA = "patient_data";
	/**
	 * Navigation target codes run from 0x4001 to 0x4012, but 0x4009–0x4011 are declared out of
	 * order. Scan the block before adding a new one.
	 */
	public static final int TO_DOCTOR_CALENDAR = 0x4001;
	public static final int TO_PERSONCASEHISTORYTREE = 0x4002;
	public static final int TO_TAKE_MEDICINE_TO_REMIND = 0x4003;
	public static final int TO_VISIT_DOCTOR_TO_REMIND = 0x4004;
	public static final int TO_QUESTIONNAIRE_SURVEY = 0x4005;
	public static final int TO_COLLECTION = 0x4006;
	public static final int TO_EDIT_QUESTIONNAIRE = 0x4009;
	public static final int TO_QUICK_REPLY = 0x4007;	
	public static final int TO_RECHARGE_TO_DOCTOR = 0x4008;	
	public static final int TO_LOGIN_PAGE = 0x4011;
	public static final int TO_REMIND_TO_SPLASH_ACTIVITY = 0x4010;
	
	public static final int TO_LOGIN_PAGE_FROM_RGISTRATION = 0x4012;
		
	public static final String EXTRA_ENTITY = "extra_entity";
	public static final String EXTRA_REMIND_SOMEONE_LIST = "extra_remind_someone_list";
	public static final String EXTRA_PUBLISH_CIRCLE_ENTITY =  "extra_publish_circle_entity";
	public static final String EXTRA_GROUP_TYPE = "extra_group_type";
	/**
	 * The value "imagelist" has no extra_ prefix, unlike its neighbours, so its collision risk
	 * matches the album and adapter keys.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_WEB_SHARE_ADDRESS = "extra_web_share_address";
	public static final String EXTRA_WEB_SHARE_TITLE = "extra_web_share_title";
	public static final String EXTRA_WEB_SHARE_THUMBNAIL_ADDRESS = "extra_web_share_thumbnail_address";
	
	public static final String VIEW_PORTRAIT_ACTION = "view_portrait_action";
	public static final String RECHARGE_TO_SELECT_PAY = "recharge_to_select_pay";
	public static final String REFRESH_MESSAGE_STATE_ACTION = "refresh_message_state_action";
	public static final String QRCODE_SCAN_RESULT = "qrcode_scan_result";
	
	public static final String REFRESH_PUBLISH_CIRCLE_STATE_ACTION = "refresh_publish_circle_state_action";
	public static final String REFRESH_PUBLISH_PERSON_CASE_HISTORY_STATE_ACTION = "refresh_publish_person_case_history_state_action";
	public static final String REFRESH_CHAT_MESSAGE_FOR_SEND = "refresh_chat_message_for_send";
	public static final String REFRESH_CHAT_MESSAGE_FOR_RECIVED = "refresh_chat_message_for_recived";

	public static final String REFRESH_COMMON_PROMBLEM_STATE = "refresh_common_promblem_state";
	
	public static final String REFRESH_SESSION_LAST_MESSAGE_FOR_SEND = "refresh_session_last_message_for_send";
	public static final String REFRESH_SESSION_LAST_MESSAGE_STATE_FOR_SEND  = "refresh_session_last_message_state_for_send";
	
	public static final String VISIT_GENERAL_PATIENT_ACTION = "visit_general_patient_action";
	public static final String VISIT_VIP_PATIENT_ACTION = "visit_vip_patient_action";
	
	public static final String CONVERSATION_NEW_ACCOUNT_VISIT_ACTION = "conversation_new_account_visit_action";//快速咨询--新增的账号，会话的预约跳转
	public static final String CONVERSATION_NORMAL_VISIT_ACTION = "conversation_normal_visit_action";//快速咨询--一般账号，会话的预约跳转
	public static final String CONVERSATION_VIP_VISIT_ACTION = "conversation_vip_visit_action";//快速咨询--VIP账号，会话的预约跳转
	public static final String CONVERSATION_URGENT_VISIT_ACTION = "conversation_urgent_visit_action";//快速咨询--急需救援，会话的预约跳转
	
	public static final String CONVERSATION_CHECK_RESULT_ACTION = "conversation_check_result_action";//会话--直接查看检查结果跳转
	
	
	/**
	 * The constant names spell ENTIY, but the values spell "entity". Always refer to the constant
	 * rather than retyping the string.
	 */
	public static final String CHAT_FRIEND_ENTIY = "chat_friend_entity";
	public static final String CHAT_VISIT_ENTIY = "chat_visit_entity";
	
	
	public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
	public static final String EXTRA_CHAT_USER_ID = "chat_user_id";
	/**
	 * The name says RETURN_ACTIVITY, but the stored key is just "extra_activity".
	 */
	public static final String EXTRA_RETURN_ACTIVITY = "extra_activity";
	/**
	 * Read and connect timeouts share one value, 30000. Their unit depends on the client that
	 * reads them.
	 */
	public static final int NETWORK_TIMEOUT = 30000;
	public static final int NETWORK_CONNECT_TIMEOUT = 30000;
	public final static int MESSAGE_QUEUE_LIMIT = 40;
	/**
	 * Handler what-codes here (1, 2, 5) together with RECORD_AUDIO_TOO_LONG (3),
	 * GET_VERIFY_CODE_WHAT (6) and INIT_DATA_WHAT (7) are all distinct. They can share one Handler
	 * without one case catching another's message.
	 */
	public final static int HANDLER_CANCEL_SELECTED = 0x1;
	public final static int HANDLER_STOP_PLAY = 0x2;
	public final static int HANDLER_RECORD_FINISHED = 0x5;

	/**
	 * Only two load states exist, so a loader is either idle at 0 or loading at 1.
	 */
	public static final int LOADSTATE_IDLE = 0x0;
	public static final int LOADSTATE_LOADING = 0x1;
	public static final int PAGE_SIZE = 20;
	public static final int FILE_SAVE_TYPE_AUDIO = 4;
	public static final int FILE_SAVE_TYPE_IMAGE = 5;
	public static final int GET_VERIFY_CODE_WHAT = 6;
	public static final int INIT_DATA_WHAT = 7;
	/**
	 * A message state starts at DEFAULT 0, moves to PROGRESS 1 while sending, and ends at SUCCESS
	 * 2 or FAILED 3.
	 */
	public static final int DEFAULT_MESSAGE_STATE = 0;
	public static final int PROGRESS_MESSAGE_STATE = 1;
	public static final int SUCCESS_MESSAGE_STATE = 2;
	public static final int FAILED_MESSAGE_STATE = 3;
	public static final String CURRENT_FRIEND_ID = "current_friend_id";
	public static final String CURRENT_FRIEND_INFOR = "current_friend_infor";
	public static final String CURRENT_POSITION = "current_position";
	public static final String SESSION_TABLE = "session_table";
	/**
	 * Module names are case-sensitive strings such as "Show" and "IM". A lookup comparing them
	 * with equals fails on any change of case.
	 */
	public static final String CIRCLE_MODULE = "Show";
	public static final String COMMON_PROBLEM_MODULE = "CommonProblem";
	public static final String CHAT_MESSAGE_MODULE = "IM";
	public static final String NEW_FRIEND_MODULE = "Contact";
	public static final String CONSULTING_MODULE = "Consulting";
	public static final String MEMBERSHIP_EXPIRES_MODULE = "My";
	public static final String QUESTIONNAIRE_MODULE = "Questionnaire";
	
	/**
	 * The consulting actions and the visit list item types are separate numbering schemes;
	 * VISIT_LIST_ITEM_TYPE_KEY names the extra that carries the item type.
	 */
	public static final int CONSULTING_ACTION_NORMAL = 0;
	public static final int CONSULTING_ACTION_HISTORY = 1;
	public static final int VISIT_LIST_ITEM_TYPE_CONSULTING = 1;
	public static final int VISIT_LIST_ITEM_TYPE_CHECK = 2;
	public static final String VISIT_LIST_ITEM_TYPE_KEY = "visit_item_type";
	
	/**
	 * These four keys differ only in their feature prefix, so each feature keeps its own
	 * has-been-inserted flag.
	 */
	public static final String CIRCLE_ATTACH_HAS_INSERT_TO_DB = "circle_attach_has_insert_to_db";
	public static final String SICK_HISTORY_ATTACH_HAS_INSERT_TO_DB = "sick_history_attach_has_insert_to_db";
	public static final String COMMON_PROMBLE_ATTACH_HAS_INSERT_TO_DB = "common_promble_attach_has_insert_to_db";
	public static final String CHAT_MESSAGE_ATTACH_HAS_INSERT_TO_DB = "chat_message_attach_has_insert_to_db";
	
	/**
	 * Attachment types are local ints and do not line up with the server message codes below. A
	 * picture here is 2, but SERVER_IMAGE_MESSAGE_TYPE is "3".
	 */
	public static final int ATTACHMENT_TYPE_VOICE = 1;//语音 
	public static final int ATTACHMENT_TYPE_PICTURE = 2;//图片 
	
	public static final String STATISTICS_NAME = "statistics_name";
	public static final String STATISTICS_VALUE = "statistics_value";
	public static final String STATISTICS_AMOUNT = "statistics_amount";
	public static final String STATISTICS_RATIO = "statistics_ratio";
	/**
	 * 消息相关的
	 */
	public static final String SERVER_TEXT_MESSAGE_TYPE = "1";
	/**
	 * Each server message type is a String code paired with a text name, for example "2" and
	 * "voice". Types "6", "7" and "8" have no text counterpart, and every comparison must use
	 * String equals.
	 */
	public static final String SERVER_TEXT_MESSAGE_TYPE_TEXT = "text";
	public static final String SERVER_AUDIO_MESSAGE_TYPE = "2";
	public static final String SERVER_AUDIO_MESSAGE_TYPE_TEXT = "voice";
	public static final String SERVER_IMAGE_MESSAGE_TYPE = "3";
	public static final String SERVER_IMAGE_MESSAGE_TYPE_TEXT = "image";
	public static final String SERVER_FILE_MESSAGE_TYPE = "4";
	public static final String SERVER_FILE_MESSAGE_TYPE_TEXT = "file";
	public static final String SERVER_LINK_MESSAGE_TYPE = "5";
	public static final String SERVER_LINK_MESSAGE_TYPE_TEXT = "link";
	public static final String SERVER_TAKE_MEDICINE_MESSAGE_TYPE = "6";
	public static final String SERVER_QUESTIONNAIRE_MESSAGE_TYPE = "7";
	public static final String SERVER_VISIT_REMIND_MESSAGE_TYPE = "8";
	/**
	 * Server roles are words, "doctor" and "patient", unlike the int DOCTOR_ROLE and PATIENT_ROLE.
	 */
	public static final String SERVER_DOCTOR_ROLE = "doctor";
	public static final String SERVER_PATIENT_ROLE = "patient";
	
	/**
	 * "" + ".jpg" is folded at compile time to ".jpg", so the field remains a plain constant.
	 */
	public static final String ATTACH_TYPE_IMAGE_POSTFIX_JPEG="" + ".jpg";
	public static final String DEFAULT_AUDIO_SUFFIX = ".spx";
	public static final int MAX_PHOTO_LINES = 3;//最大图片行数
	
	public static final int RECORD_AUDIO_TOO_LONG = 0x3; //录音超过60秒
	
	/**
	 * Visit uploads are capped at 3 images, separate from the general limit of 9 in
	 * MAX_SELECT_IMAGE_COUNT.
	 */
	public static final int MAX_SELECT_IMAGE_FOR_VISIT_COUNT = 3;
	
	public static final int RECEIVE_MAX_VOLUME = 4;

	
	/**
	 * The file-scheme android_asset prefix maps to the APK's assets folder. This page and
	 * SURVEYS_URL open index pages in two different subfolders, so either page set can be replaced
	 * without touching the other.
	 */
	public static final String INTEGRAL_DETAILS_URL = "file:///android_asset/www/index.html";
	
	/**
	 * 智能问卷跳转 Url
	 */
	public static final String SURVEYS_URL = "file:///android_asset/www2/index.html";
	
	/**
	 * Start and end markers are different strings. Code that wraps an image link and code that
	 * unwraps it must both use this exact pair.
	 */
	public static final String MESSAGE_IMAGE_LINK_START = "&$#@~^@[{:";
	public static final String MESSAGE_IMAGE_LINK_END = ":}]&$~@#@";
	
	public static final int CIRCLE_CONTENT_MAX_LINE =  6;//圈子列表项中内容最大显示行数
	
	/**
	 * The base is the external storage root when CommonHelper.checkSDCard() returns true,
	 * otherwise the application's internal files directory. The folder name from
	 * R.string.fzzs_root_folder is then appended. For a base of /data/x/files and a folder name F,
	 * the result is /data/x/files/F/ with a trailing slash, so callers append file names directly.
	 */
	public static String getRootDir() {
		String 	path;
		// The check runs on every call, so two calls can return different roots if storage
		// availability changes between them.
		if (CommonHelper.checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = FZZSApplication.getInstance().getFilesDir().getPath();
		}
		// Both this lookup and the internal-storage branch need FZZSApplication.getInstance() to
		// return the running application with its resources.
		final String fzzsRootFolder = FZZSApplication.getInstance().getResources().getString(R.string.fzzs_root_folder);
		return path + "/" + fzzsRootFolder + "/";
	}
	
	/**
	 * 语音缓存目录
	 */
	public static String getAudioCacheDir() {
		String path;
		if (CommonHelper.checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = FZZSApplication.getInstance().getFilesDir().getPath();
		}
		final String fzzsRootFolder = FZZSApplication.getInstance().getResources().getString(R.string.fzzs_root_folder);
		return path + "/" + fzzsRootFolder + "/audioCache/";
	}
	
	/**
	 * 图片缓存目录
	 */
	public static String getPictureCacheDir() {
		String path;
		if (CommonHelper.checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = FZZSApplication.getInstance().getFilesDir().getPath();
		}
		final String fzzsRootFolder = FZZSApplication.getInstance().getResources().getString(R.string.fzzs_root_folder);
		return path + "/" + fzzsRootFolder + "/picCache/";
	}
	
	/**
	 * 系统数据库目录
	 */
	public static String getDatabaseDir(){
		String path;
		if (CommonHelper.checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = FZZSApplication.getInstance().getFilesDir().getPath();
		}
		final String fzzsRootFolder = FZZSApplication.getInstance().getResources().getString(R.string.fzzs_root_folder);
		return path + "/" + fzzsRootFolder + "/systemCache/";
	}
	
	/**
	 * 缩略图缓存目录
	 */
	public static String getSmallPhotoDir() {
		String path;
		if (CommonHelper.checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = FZZSApplication.getInstance().getFilesDir().getPath();
		}
		final String fzzsRootFolder = FZZSApplication.getInstance().getResources().getString(R.string.fzzs_root_folder);
		return path + "/" + fzzsRootFolder + "/smallPhoto/";
	}
	

}

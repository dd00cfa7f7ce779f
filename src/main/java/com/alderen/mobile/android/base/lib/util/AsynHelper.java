/*
 * Runs one of several jobs on an AsyncTask background thread: reading pages of rows from the app's
 * local database, or turning a server response (a byte array of JSON) into entity objects. The
 * integer tag given to the constructor chooses the job. doInBackground sends tags below
 * REQUEST_CIRCLE_TAG to loadDB and every other tag to request; a few request branches also delete
 * or update stored rows before they build their result. The arguments passed to execute are read
 * by position, and their number and types depend on the tag. onPostExecute passes the result,
 * which may be null, to the listener set through setOnTaskFinishedListener.
 */
package com.alderen.mobile.android.base.lib.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.entity.CircleNewShowEntity;
import com.alderen.mobile.android.base.lib.entity.CollectionEntity;
import com.alderen.mobile.android.base.lib.entity.CommonProblemEntity;
import com.alderen.mobile.android.base.lib.entity.CommonSettingItemEntity;
import com.alderen.mobile.android.base.lib.entity.ConversationTopicEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorCureEntity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.IntegralEntity;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.base.lib.entity.QuickReplyEntity;
import com.alderen.mobile.android.base.lib.entity.ServicePriceEntity;
import com.alderen.mobile.android.base.lib.entity.TradeEntity;
import com.alderen.mobile.android.base.lib.entity.VisitEntity;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance serves a single tag for its whole life. As an AsyncTask it is meant to be executed
 * once, so a new load or parse needs a new AsynHelper.
 */
public class AsynHelper extends AsyncTask<Object, Integer, Object>
{
	/**
	 * LOAD tags run from 1 to 6, which is below REQUEST_CIRCLE_TAG (0x101), so doInBackground
	 * sends them to loadDB.
	 */
	public static final int LOAD_CIRCLE_TAG = 1;
	public static final int LOAD_CHAT_TAG = 2;
	public static final int LOAD_COMMON_PROBLEM_TAG = 3;
	public static final int LOAD_FRIEND_LIST_TAG = 4;
	// 加载最近联系人列表
	public static final int LOAD_DOCTOR_SESSION_LIST_TAG = 5;
	public static final int LOAD_PATIENT_SESSION_LIST_TAG = 6;
	

	/**
	 * REQUEST tags are chained by +1 from a block start, and request matches them by equality, so
	 * every value must stay unique and at or above 0x101. This block runs from 0x101 to 0x109
	 * (REQUEST_CIRCLE_DETAIL_TAG), which leaves room up to 0x10F before the next block.
	 */
	public static final int REQUEST_CIRCLE_TAG = 0x101;
	public static final int REQUEST_CHAT_TAG = REQUEST_CIRCLE_TAG + 1;
	public static final int REQUEST_COMMON_PROBLEM_TAG = REQUEST_CHAT_TAG + 1;
	public static final int REQUEST_QUESTIONNAIRE_TAG = REQUEST_COMMON_PROBLEM_TAG + 1;
	public static final int REQUEST_DOCTOR_SESSION_LIST_TAG = REQUEST_QUESTIONNAIRE_TAG + 1;
	public static final int REQUEST_PATIENT_SESSION_LIST_TAG = REQUEST_DOCTOR_SESSION_LIST_TAG + 1;
	public static final int REQUEST_DOCTOR_VISIT_UNREAD_TAG = REQUEST_PATIENT_SESSION_LIST_TAG + 1;
	public static final int REQUEST_PATIENT_VISIT_UNREAD_TAG = REQUEST_DOCTOR_VISIT_UNREAD_TAG + 1;
	public static final int REQUEST_CIRCLE_DETAIL_TAG = REQUEST_PATIENT_VISIT_UNREAD_TAG + 1;
	/**
	 * Second block: from 0x110 (REQUEST_CIRCLE_NEW_SHOW_TAG) to 0x119
	 * (REQUEST_QUICK_REPLY_LIST_TAG).
	 */
	public static final int REQUEST_CIRCLE_NEW_SHOW_TAG = 0x110;
	public static final int REQUEST_COLLECTION_TAG = REQUEST_CIRCLE_NEW_SHOW_TAG + 1;
	public static final int REQUEST_FRIEND_LIST_TAG = REQUEST_COLLECTION_TAG + 1;
	public static final int REQUEST_DOCTORS_CURE_TAG = REQUEST_FRIEND_LIST_TAG + 1;
	public static final int REQUEST_DOCTORS_LIST_TAG = REQUEST_DOCTORS_CURE_TAG + 1;
	public static final int REQUEST_CONSULTING_LIST_TAG = REQUEST_DOCTORS_LIST_TAG + 1;
	public static final int REQUEST_CHECK_LIST_TAG = REQUEST_CONSULTING_LIST_TAG + 1;
	public static final int REQUEST_CONSULTING_CONTENT_LIST_TAG = REQUEST_CHECK_LIST_TAG + 1;
	public static final int REQUEST_CONSULTING_HISTORY_LIST_TAG = REQUEST_CONSULTING_CONTENT_LIST_TAG + 1;
	public static final int REQUEST_QUICK_REPLY_LIST_TAG = REQUEST_CONSULTING_HISTORY_LIST_TAG + 1;
	/**
	 * Third block: starts at 0x120 and, through the chained tags below, reaches 0x129 with
	 * REQUEST_PATIENT_FRIEND_LIST_TAG.
	 */
	public static final int REQUEST_SERVICE_PRICE_LIST_TAG = 0x120;
	public static final int REQUEST_FAMILY_MEMBER_LIST_TAG = REQUEST_SERVICE_PRICE_LIST_TAG + 1;
	public static final int REQUEST_COMMON_SETTING_LIST_TAG = REQUEST_FAMILY_MEMBER_LIST_TAG + 1;
	public static final int REQUEST_PERSON_TRADE_LIST_TAG = REQUEST_COMMON_SETTING_LIST_TAG + 1;
	public static final int REQUEST_DOCTOR_HOME_PAGE_LIST_TAG = REQUEST_PERSON_TRADE_LIST_TAG + 1;

	public static final int REQUEST_INTEGRAL_DETAIL_LIST_TAG =  REQUEST_DOCTOR_HOME_PAGE_LIST_TAG + 1;
	public static final int REQUEST_FAMILY_MYMEMBER_LIST_TAG =REQUEST_INTEGRAL_DETAIL_LIST_TAG + 1;
	public static final int REQUEST_PERSON_CASE_HISTORY_LIST_TAG =REQUEST_FAMILY_MYMEMBER_LIST_TAG + 1;
	//提醒使用好友
	public static final int REQUEST_REMIND_FRIEND_LIST_TAG =REQUEST_PERSON_CASE_HISTORY_LIST_TAG+1;
	public static final int REQUEST_PATIENT_FRIEND_LIST_TAG=REQUEST_REMIND_FRIEND_LIST_TAG+1;
	

	public static final int REQUEST_PATIENT_LIST_MORE_TAG = 0x76;
	private Context context;
	/**
	 * Set by the constructor and never changed afterwards. It chooses both the path in
	 * doInBackground and the branch taken inside loadDB or request.
	 */
	private int tag = -1;
	/**
	 * Smallest page size for the paged loads. A requested count below 5 is raised to 5, so a count
	 * of 3 still asks for 5 rows.
	 */
	private final int PAGENUM = 5;
	/**
	 * Read on the UI thread in onPostExecute. If it is still null at that point, the result is
	 * dropped.
	 */
	private TaskFinishedListener taskFinishedListener;

	
	/**
	 * The context is passed to several entity parsers in request; it is not used on the loadDB
	 * path.
	 */
	public AsynHelper(Context context, int tag) 
	{
		super();
		this.context = context;
		this.tag = tag;
	}

	/**
	 * Must be set before the task finishes, because onPostExecute reads the field only once, when
	 * the task completes.
	 */
	public void setOnTaskFinishedListener(TaskFinishedListener l) 
	{
		taskFinishedListener = l;
	}

	/**
	 * back receives whatever doInBackground returned. Depending on the tag this is a List, a
	 * single entity, or null. Null means no rows were found, the parse produced nothing, or an
	 * exception was caught.
	 */
	public interface TaskFinishedListener
	{
		public void back(Object object);
	}

	@Override
	protected Object doInBackground(Object... params) 
	{
		Object tag_resultObj = null;

		// 0x101 is the dividing value: tags 1 to 6 read local data, and the REQUEST blocks parse
		// the response bytes found in params[0].
		if (tag < REQUEST_CIRCLE_TAG) 
		{
			tag_resultObj = loadDB(tag, params);
		}
		else 
		{
			tag_resultObj = request(params);
		}

		return tag_resultObj;
	}

	/**
	 * 加载本地下载数据
	 */
	private Object loadDB(int tag, Object... params) 
	{
		// Stays null when no branch matches the tag, when the query returns no rows, or when any
		// exception is thrown. The catch below discards the exception without logging it.
		Object object = null;

		try {
			int count = 0;
			// Every LOAD branch queries through this read DAO taken from the application
			// singleton.
			GenericReadDao genericReadDao = FZZSApplication.getInstance()
					.getGenericReadDao();

			if (tag == LOAD_CIRCLE_TAG) 
			{
				// The arguments are params[0] as an Integer count and params[1] as a Long time.
				// Passing a plain int literal as the time boxes it to Integer, so the (Long) cast
				// throws, the exception is swallowed, and the method returns null.
				count = (Integer) params[0];
				long timeMillis = (Long) params[1];
				count = count < PAGENUM ? PAGENUM : count;

				List<CircleEntity> lstItems = null;
				String conditionFmt = null;
				// A positive time pages backwards. For example, time 1000 and count 10 give
				// "publishTime<1000 order by publishTime desc  limit 0,10", which is the newest
				// ten posts older than the cursor.
				if (timeMillis > 0) 
				{
					conditionFmt = "%s<%s order by %s desc  limit %d,%d";

					String condition = String.format(conditionFmt,
							"publishTime", timeMillis,
							"publishTime", 0, count);
					lstItems = genericReadDao.select(CircleEntity.class,
							condition, null);
				}
				else
				{
					// A time of zero or less loads the newest page. "dbID>-1" matches every row,
					// so count 3 (raised to 5) gives "dbID>-1 order by publishTime desc  limit
					// 0,5".
					conditionFmt = "%s>-1 order by %s desc  limit %d,%d";
					String condition = String.format(conditionFmt,
							"dbID", "publishTime", 0,
							count);

					lstItems = genericReadDao.select(CircleEntity.class,
							condition, null);
				}
				
				// Builds the returned list from new CircleEntity objects created by the copy
				// constructor, one for each row the DAO returned.
				List<CircleEntity> mLstItems = new ArrayList<CircleEntity>();
				for (CircleEntity item : lstItems) 
				{
					mLstItems.add(new CircleEntity(item));
				}
				
				// An empty page is reported as null rather than as an empty list, so callers
				// cannot tell "no rows" apart from a failed query.
				if (mLstItems.size() == 0) 
				{
					object = null;
				}
				else
				{
					object = mLstItems;
				}
			} 
			else if (tag == LOAD_CHAT_TAG)
			{
				// The arguments are a count, a Long time, the friend id and the caller's own id or
				// sub-account id. The two ids are bound to the "?" placeholders, while column
				// names and numbers are formatted into the text.
				count = (Integer) params[0];
				long timeMillis = (Long) params[1];
				String userId = (String) params[2]; // 朋友ID
				String mySubAccountId_userId = (String) params[3]; // 我的ID or
																	// SubAccountID
				count = count < PAGENUM ? PAGENUM : count;

				List<ChatMsgEntity> lstItems = null;
				String conditionFmt = null;
				String condition = null;

				// A positive time gives the count messages older than that dateTime for this
				// friend and owner pair, newest first. Otherwise the newest count messages are
				// returned.
				if (timeMillis > 0) 
				{
					conditionFmt = "%s=? and %s=? and %s<%s order by %s desc  limit %d,%d";

					condition = String.format(conditionFmt,
							"friendId",
							"userIdOrSubAccoutId",
							"dateTime", timeMillis,
							"dateTime", 0, count);

					lstItems = genericReadDao.select(
							ChatMsgEntity.class,
							condition,
							new String[]
							{ userId, mySubAccountId_userId });
				}
				else 
				{
					conditionFmt = "%s=? and %s=?  order by %s desc  limit %d,%d";
					condition = String.format(conditionFmt,
							"friendId",
							"userIdOrSubAccoutId",
							"dateTime", 0, count);
					lstItems = genericReadDao.select(
							ChatMsgEntity.class,
							condition,
							new String[]
							{ userId, mySubAccountId_userId });
				}

				List<ChatMsgEntity> mLstItems = new ArrayList<ChatMsgEntity>();
				for (ChatMsgEntity item : lstItems) 
				{
					mLstItems.add(new ChatMsgEntity(item));
				}
				
				if (mLstItems.size() == 0) 
				{
					object = null;
				} 
				else 
				{
					object = mLstItems;
				}
			}
			else if (tag == LOAD_COMMON_PROBLEM_TAG)
			{
				// Here the cursor is an int orderNum instead of a time, so it is formatted with
				// %d.
				count = (Integer) params[0];
				int orderNum = (Integer) params[1];
				count = count < PAGENUM ? PAGENUM : count;

				List<CommonProblemEntity> lstItems = null;
				String conditionFmt = null;
				String condition = null;

				// orderNum 20 with count 5 gives "orderNum<20 order by orderNum desc  limit 0,5".
				// A negative orderNum starts from the highest orderNum.
				if (orderNum >= 0) 
				{
					conditionFmt = "%s<%d order by %s desc  limit %d,%d";
					condition = String.format(conditionFmt,
							"orderNum", orderNum,
							"orderNum", 0, count);
					lstItems = genericReadDao.select(
							CommonProblemEntity.class, condition, null);
				} 
				else 
				{
					conditionFmt = "%s>-1 order by %s desc  limit %d,%d";
					condition = String.format(conditionFmt,
							"dbID",
							"orderNum", 0, count);
					lstItems = genericReadDao.select(
							CommonProblemEntity.class, condition, null);
				}

				List<CommonProblemEntity> mLstItems = new ArrayList<CommonProblemEntity>();
				for (CommonProblemEntity item : lstItems) 
				{
					mLstItems.add(new CommonProblemEntity(item));
				}
				
				if (mLstItems.size() == 0) 
				{
					object = null;
				} 
				else 
				{
					object = mLstItems;
				}
			}

			/******************** 通讯录好友 ********************/

			else if (tag == LOAD_FRIEND_LIST_TAG)
			{
				// Returns every contact whose belongUserId equals the String in params[0]. This
				// load has no paging and does not use PAGENUM.
				String conditionFmt = "%s=?";
				String condition = String.format(conditionFmt,
						"belongUserId");
				List<FriendEntity> lstItems = genericReadDao.select(
						FriendEntity.class, condition,
						new String[]
						{ (String) params[0] });
				List<FriendEntity> mLstItems = new ArrayList<FriendEntity>();
				for (FriendEntity item : lstItems) 
				{
					mLstItems.add(new FriendEntity(item));
				}
				if (mLstItems.size() == 0) 
				{
					object = null;
				}
				else
				{
					object = mLstItems;
				}
			}
			
			/******************** 最近联系人 ********************/

			else if (tag == LOAD_DOCTOR_SESSION_LIST_TAG) 
			{
				// Recent contacts in the patient category given by the Integer in params[0]. The
				// category is turned into a String so it can be bound to the placeholder, and the
				// rows are ordered newest dateTime first.
				String conditionFmt = "%s=1 and %s=? order by %s desc";
				String condition = String.format(conditionFmt,
						"isRecentlyFriend",
						"patientCategory", "dateTime");

				List<FriendEntity> lstItems = genericReadDao.select(
						FriendEntity.class, condition,
						new String[]
						{ String.valueOf((Integer) params[0]) });
				List<FriendEntity> mLstItems = new ArrayList<FriendEntity>();
				for (FriendEntity item : lstItems) 
				{
					mLstItems.add(new FriendEntity(item));
				}
				if (mLstItems.size() == 0) 
				{
					object = null;
				} 
				else 
				{
					object = mLstItems;
				}
			} 
			else if (tag == LOAD_PATIENT_SESSION_LIST_TAG) 
			{
				// Recent contacts owned by the user id in params[0]. Unlike the doctor list, no
				// ORDER BY is added, so the rows come back in the order the DAO returns them.
				String conditionFmt = "%s=1 and %s=?";
				String condition = String.format(conditionFmt,
						"isRecentlyFriend",
						"belongUserId");

				List<FriendEntity> lstItems = genericReadDao.select(
						FriendEntity.class, condition,
						new String[]
						{ (String) params[0] });
				List<FriendEntity> mLstItems = new ArrayList<FriendEntity>();
				for (FriendEntity item : lstItems) 
				{
					mLstItems.add(new FriendEntity(item));
				}
				if (mLstItems.size() == 0) 
				{
					object = null;
				}
				else 
				{
					object = mLstItems;
				}
			}
		}
		catch (Exception exception) 
		{
		}
		return object;
	}

	private Object request(Object... params) 
	{
		// In every branch params[0] is the raw response body. Further arguments depend on the tag.
		// The result stays null unless the branch reaches its final assignment, because any
		// exception jumps straight to the catch below.
		Object result = null;

		try {
			if (tag == REQUEST_CIRCLE_TAG) 
			{
				// The arguments are the response bytes, the Integer count and the Long time; the
				// count and time are the same ones loadDB uses for paging.
				byte[] responsedData = (byte[]) params[0];
				int count = (Integer) params[1];
				long timeMillis = (Long) params[2];
				// A time of zero or less means the newest page was requested, which this code
				// treats as a refresh.
				boolean isRefreshData = timeMillis <= 0 ? true : false;

				// new String(byte[]) decodes using the platform default charset.
				String contentStr = new String(responsedData);

				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				// The value -1 means no earlier item has been seen yet, so the gap check is
				// skipped for the first element.
				long preId = -1;
				long preTs = -1;

				CircleEntity tItem = null;

				FZZSApplication appContext = FZZSApplication.getInstance();
				GenericDao genericDao = appContext.getGenericDao();

				// Each parsed post can remove stored rows that have msgState 2, and the page
				// returned at the end is read again from the database through loadDB, not taken
				// from the parsed items. On a refresh, the first (newest) item clears stored
				// msgState-2 rows newer than its publishTime.
				for (int i = 0; i < dataArray.length(); i++)
				{
					tItem = CircleEntity.jsonToEntity(dataArray
							.getJSONObject(i));

					if (isRefreshData && i == 0) 
					{
						String conditionFmt = "%s=%s and %s>%s";
						String condition = String.format(conditionFmt,
								"msgState",
								2,
								"publishTime",
								tItem.getPublishTime());

						genericDao.delete(CircleEntity.class, condition, null);

					}
					// This holds only on the last element, and only when the response held fewer
					// items than count. For example, with count 10 and 4 items it is true at i=3,
					// and it clears msgState-2 rows older than that last post. This count is the
					// raw argument; PAGENUM is applied later, inside loadDB.
					if (!isRefreshData
							&& (i + 1 < count & i + 1 == dataArray.length())) 
					{
						String conditionFmt = "%s=%s and %s<%s";
						String condition = String.format(conditionFmt,
								"msgState",
								2,
								"publishTime",
								tItem.getPublishTime());

						genericDao.delete(CircleEntity.class, condition, null);
					}

					long _id = Long.valueOf(tItem.getId());
					long ts = tItem.getPublishTime();

					// When consecutive ids differ by more than 1, stored msgState-2 rows whose
					// time falls strictly between the two posts are deleted. For example, ids 40
					// and 37 with times 900 and 700 delete rows with 700 < publishTime < 900.
					if (preId > -1 && preTs > -1
							&& Math.abs(_id - preId) > 1) 
					{
						String conditionFmt = "%s=%s and %s>%s and %s<%s";
						String condition = String.format(conditionFmt,
								"msgState",
								2,
								"publishTime",
								Math.min(ts, preTs),
								"publishTime",
								Math.max(ts, preTs));

						genericDao.delete(CircleEntity.class, condition, null);
					}

					preId = _id;
					preTs = ts;
				}

				// The page is re-read from the database using the unclamped count and time, so the
				// listener receives the same shape a LOAD_CIRCLE_TAG task returns, including null
				// when the page is empty.
				result = loadDB(LOAD_CIRCLE_TAG, count, timeMillis);
			} 
			else if (tag == REQUEST_CHAT_TAG) 
			{
				// The arguments are the response bytes, the sponsor id, the receiver id and the
				// caller's own id or sub-account id. All three ids are passed to
				// dealMessageContent for each message.
				byte[] responsedData = (byte[]) params[0];

				String sponsorId = (String) params[1];
				String recvierId = (String) params[2];
				String userIdOrSubAccountId = (String) params[3];

				String contentStr = new String(responsedData);

				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				List<ChatMsgEntity> dataLst = new ArrayList<ChatMsgEntity>();

				for (int i = 0; i < dataArray.length(); i++)
				{
					dataItem = JSONUtil.getJSONObject(dataArray.get(i)
							.toString());
					dataLst.add(ChatMsgEntity.dealMessageContent(dataItem,
							sponsorId, recvierId, userIdOrSubAccountId));
				}
				// Unlike the chat load, an empty response yields an empty list, not null. The
				// messages keep the order of the response array.
				result = dataLst;
			}
			/******************** 最近联系人 ********************/
			else if (tag == REQUEST_DOCTOR_SESSION_LIST_TAG) 
			{
				// The arguments are the response bytes, the caller's sub-account id and an Integer
				// patient category.
				byte[] responsedData = (byte[]) params[0];
				String mySubAccountId = (String) params[1];
				int patient_category = (Integer) params[2];

				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				FriendEntity resFriendEntity = null;
				List<FriendEntity> dataLst = new ArrayList<FriendEntity>();
				
				FZZSApplication appContext = FZZSApplication.getInstance();
				GenericDao genericDao = appContext.getGenericDao();
				// Before any item is parsed, every stored FriendEntity currently in the requested
				// category has patientCategory reset to 0. The category number is quoted into the
				// condition instead of being bound to a placeholder.
				ContentValues genericValues = new ContentValues();
				genericValues.put("patientCategory", 0);
				genericDao.update(FriendEntity.class, genericValues, String.format("%s='%s'", "patientCategory", String.valueOf(patient_category)), null);
				
				for (int i = 0; i < dataArray.length(); i++)
				{
					resFriendEntity = null;
					dataItem = dataArray.getJSONObject(i);
					resFriendEntity = FriendEntity.jsonToEntity(context, dataItem, patient_category, mySubAccountId);
					// Items for which jsonToEntity returns null are skipped. Every kept entity is
					// given the requested category.
					if (resFriendEntity != null) 
					{
						resFriendEntity.setPatientCategory(patient_category);
						dataLst.add(resFriendEntity);
					}
				}
				result = dataLst;
			}
			else if (tag == REQUEST_PATIENT_SESSION_LIST_TAG) 
			{
				// Same as the doctor session list, except that category 0 is passed to
				// jsonToEntity, no stored rows are updated, and no category is set afterwards.
				byte[] responsedData = (byte[]) params[0];
				String mySubAccountId = (String) params[1];

				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				FriendEntity resFriendEntity = null;
				List<FriendEntity> dataLst = new ArrayList<FriendEntity>();
				for (int i = 0; i < dataArray.length(); i++) 
				{
					resFriendEntity = null;
					dataItem = dataArray.getJSONObject(i);
					resFriendEntity = FriendEntity.jsonToEntity(context,
							dataItem, 0, mySubAccountId);
					if (resFriendEntity != null) 
					{
						dataLst.add(resFriendEntity);
					}
				}
				result = dataLst;
			}

			
			/******************** 加载常见问题列表 ********************/
			
			else if (tag == REQUEST_COMMON_PROBLEM_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];

				String contentStr = new String(responsedData);

				// Each element is added without a null check on the parsed entity, unlike the
				// friend branches.
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				CommonProblemEntity item = null;
				List<CommonProblemEntity> lstItems = new ArrayList<CommonProblemEntity>();
				for (int i = 0; i < dataArray.length(); i++) 
				{
					item = CommonProblemEntity.jsonToEntity(JSONUtil.getJSONObjectByIndex(dataArray, i));
					lstItems.add(item);
				}
				result = lstItems;
			}
			
			else if (tag == REQUEST_DOCTOR_VISIT_UNREAD_TAG) 
			{
				// Each array element is turned into a VisitEntity through doctorSessionToEntity,
				// and the results keep the array order.
				byte[] responsedData = (byte[]) params[0];

				String contentStr = new String(responsedData);

				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				VisitEntity item = null;
				List<VisitEntity> lstItems = new ArrayList<VisitEntity>();
				for (int i = 0; i < dataArray.length(); i++) 
				{
					item = null;
					dataItem = JSONUtil.getJSONObjectByIndex(dataArray, i);
					item = VisitEntity.doctorSessionToEntity(context, dataItem);
					lstItems.add(item);
				}
				result = lstItems;
			}
			
			else if (tag == REQUEST_PATIENT_VISIT_UNREAD_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];

				String contentStr = new String(responsedData);

				// Here the response is a single JSON object, and building the list is left
				// entirely to patientToEntityList.
				JSONObject dataItem = JSONUtil.getJSONObject(contentStr);
				result = VisitEntity.patientToEntityList(context, dataItem);
			}
			
			/******************** 加载分享明细 ********************/
			
			else if (tag == REQUEST_CIRCLE_DETAIL_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];

				String contentStr = new String(responsedData);

				// The result is one CircleEntity for a single post, not a list.
				JSONObject dataItem = JSONUtil.getJSONObject(contentStr);
				CircleEntity circleEntity = CircleEntity.jsonToEntity(dataItem);
				
				result = circleEntity;
			}
			
			/******************** 最新晒书新 ********************/

			else if (tag == REQUEST_CIRCLE_NEW_SHOW_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];

				String contentStr = new String(responsedData);

				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				CircleNewShowEntity item = null;
				List<CircleNewShowEntity> lstItems = new ArrayList<CircleNewShowEntity>();
				// If the array is missing or empty, the result stays null, whereas the collection
				// branch below returns an empty list in that case.
				if (dataArray != null && dataArray.length() > 0) 
				{
					for (int i = 0; i < dataArray.length(); i++)
					{
						dataItem = JSONUtil.getJSONObjectByIndex(dataArray, i);
						item = CircleNewShowEntity.jsonToEntity(context, dataItem);
						lstItems.add(item);
					}
					result = lstItems;
				}
			}
			else if (tag == REQUEST_COLLECTION_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];
				// Starts as an empty list, so a missing or empty array still gives an empty list.
				List<CollectionEntity> collectionDate=new ArrayList<CollectionEntity>();
				String contentStr = new String(responsedData);

				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				if (dataArray != null && dataArray.length() > 0) 
				{
					for (int i = 0; i < dataArray.length(); i++)
					{
						collectionDate.add(CollectionEntity.jsonToEntity(JSONUtil.getJSONObjectByIndex(dataArray, i)));
					}
				}
				result = collectionDate;

			}

			else if (tag == REQUEST_QUESTIONNAIRE_TAG)
			{
				byte[] responsedData = (byte[]) params[0];

				String content = new String(responsedData);
				// The whole decoded body is passed to parseList, which decides the shape of the
				// returned list.
				result = QuestionnaireEntity.parseList(content);
			}

			// 加载通讯录好友
			else if (tag == REQUEST_FRIEND_LIST_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];
				// Each kept entity goes through getFirstLetter on this same comparator before
				// Collections.sort orders the list with it. Collections.sort is stable, so
				// entities the comparator treats as equal keep their response order.
				PinyinComparator pinyinComparator = new PinyinComparator();
				String mySubAccountId = (String) params[1];

				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				FriendEntity resFriendEntity = null;
				List<FriendEntity> dataLst = new ArrayList<FriendEntity>();
				for (int i = 0; i < dataArray.length(); i++) 
				{
					resFriendEntity = null;
					dataItem = dataArray.getJSONObject(i);
					resFriendEntity = FriendEntity.jsonToContactEntity(
							dataItem, mySubAccountId);
					if (resFriendEntity != null) 
					{
						// 为list排序
						dataLst.add(resFriendEntity);
						pinyinComparator.getFirstLetter(resFriendEntity);
					}
				}
				Collections.sort(dataLst, pinyinComparator);
				result = dataLst;
			} 
			else if (tag == REQUEST_DOCTORS_CURE_TAG) 
			{
				byte[] responsedData = (byte[]) params[0];

				String contentStr = new String(responsedData);

				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				DoctorCureEntity item = null;
				List<DoctorCureEntity> lstItems = new ArrayList<DoctorCureEntity>();
				if (dataArray != null && dataArray.length() > 0) 
				{
					for (int i = 0; i < dataArray.length(); i++)
					{
						dataItem = JSONUtil.getJSONObjectByIndex(dataArray, i);
						item = DoctorCureEntity.jsonToEntity(context, dataItem);
						lstItems.add(item);
					}
					result = lstItems;
				}
			} 
			
			else if(tag==REQUEST_DOCTORS_LIST_TAG)
			{
				// The response is a JSON object whose "Member" array holds one entry per doctor.
				// Every member becomes a FriendEntity with its Id. The "Doctor" object, when
				// present, adds the display name, the Title parsed to an int as the position, and
				// the portrait.
				List<FriendEntity> record = new ArrayList<FriendEntity>();
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONObject jsonObjAllData = JSONUtil.getJSONObject(contentStr);
				JSONArray memberDataArray=JSONUtil.getJSONArray(jsonObjAllData, "Member");
				for(int m=0;m<memberDataArray.length();m++)
				{
					FriendEntity friendEntity=new FriendEntity();
					
					JSONObject doctorItem=JSONUtil.getJSONObjectByIndex(memberDataArray, m);
					friendEntity.setId(JSONUtil.getJSONValue(doctorItem,"Id"));
					if(doctorItem.has("Doctor"))
					{
						JSONObject doctor=JSONUtil.getJSONObject(doctorItem, "Doctor");
						friendEntity.setNickname(JSONUtil.getJSONValue(doctor,"DisplayName"));
						friendEntity.setPosition(ConvertUtil.strToInt(JSONUtil.getJSONValue(doctor,"Title")));
						String portrayUrl=JSONUtil.getJSONValue(doctor,"DisplayImage");
						// A portrait URL is set only when DisplayImage is non-null, not empty and
						// not the literal text "null". In that case the relative path is prefixed
						// with the fixed server base address.
						if(portrayUrl!=null&&!"".equals(portrayUrl)&&!"null".equals(portrayUrl))
						{
							portrayUrl=String.format("%s%s", "http://portal.example:8855/",portrayUrl);
							friendEntity.setPortraitUrl(portrayUrl);
						}
						if(doctor.has("DoctorHospitalDepartments"))
						{
							JSONArray doctorHospitalDepartmentsJSONArray = JSONUtil.getJSONArray(doctor, "DoctorHospitalDepartments");
							// Only the first DoctorHospitalDepartments entry is read, and each
							// nested level is checked with has() before it is used.
							JSONObject doctorHospitalDepartmentsJSONObject = JSONUtil.getJSONObjectByIndex(doctorHospitalDepartmentsJSONArray,0);
							if(doctorHospitalDepartmentsJSONObject!=null&&doctorHospitalDepartmentsJSONObject.has("HospitalDepartment"))
							{
								JSONObject hospitalDepartmentJSONObject = JSONUtil.getJSONObject(doctorHospitalDepartmentsJSONObject, "HospitalDepartment");
								if(hospitalDepartmentJSONObject!=null&&hospitalDepartmentJSONObject.has("Hospital"))
								{
				           			JSONObject hospitalJSONObject = JSONUtil.getJSONObject(hospitalDepartmentJSONObject, "Hospital");
				           			if(hospitalJSONObject!=null&&hospitalJSONObject.has("Name"))
				           			{
				           				friendEntity.setHospital(JSONUtil.getJSONValue(hospitalJSONObject, "Name"));
				           			}				
								}
								
								if(hospitalDepartmentJSONObject!=null&&hospitalDepartmentJSONObject.has("Department"))
								{								
				           			JSONObject departmentJSONObject = JSONUtil.getJSONObject(hospitalDepartmentJSONObject, "Department");
				           			if(departmentJSONObject!=null&&departmentJSONObject.has("Name"))
				           			{
				           				friendEntity.setDepartment(JSONUtil.getJSONValue(departmentJSONObject, "Name"));
				           			}				
								}
								
							}

						}
					}
					// A member without a "Doctor" object is still added, with only its Id set.
					record.add(friendEntity);
				}
				result=record;
			}
			
			
			else if(tag==REQUEST_CONSULTING_LIST_TAG||tag==REQUEST_CHECK_LIST_TAG||tag==REQUEST_CONSULTING_HISTORY_LIST_TAG){
				List<ConversationTopicEntity> lstDatas = new ArrayList<ConversationTopicEntity>();
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONObject jsonObjAllData = JSONUtil.getJSONObject(contentStr);
				JSONArray innerArray = JSONUtil.getJSONArray(jsonObjAllData, "Items");
				ConversationTopicEntity topicEntity = null;
				JSONObject innerData = null;
				for(int m=0;innerArray!=null&&m<innerArray.length();m++){
					innerData = JSONUtil.getJSONObjectByIndex(innerArray, m);
					topicEntity = ConversationTopicEntity.getTopicEntity(innerData);
					lstDatas.add(topicEntity);
				}
				result = lstDatas;
			}else if(tag == REQUEST_CONSULTING_CONTENT_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				// The response is a single topic object, which getDetailEntity parses into one
				// ConversationTopicEntity.
				JSONObject dataItem = JSONUtil.getJSONObject(contentStr);
				ConversationTopicEntity listEntity = ConversationTopicEntity.getDetailEntity(dataItem);
				result = listEntity;
			}else if(tag==REQUEST_QUICK_REPLY_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				QuickReplyEntity item = null;
				List<QuickReplyEntity> lstQuickReplies = new ArrayList<QuickReplyEntity>();
				// As in the lists that follow, the null check sits in the loop condition, so a
				// missing array yields an empty list instead of an exception.
				for(int i=0;dataArray!=null&&i<dataArray.length();i++){
					item = QuickReplyEntity.getEntity(JSONUtil.getJSONObjectByIndex(dataArray, i));
					lstQuickReplies.add(item);
				}
				result = lstQuickReplies;
			}else if(tag== REQUEST_SERVICE_PRICE_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				ServicePriceEntity item = null;
				List<ServicePriceEntity> lstServiceTypes = new ArrayList<ServicePriceEntity>();
				for(int i=0;dataArray!=null&&i<dataArray.length();i++){
					item = ServicePriceEntity.getEntity(JSONUtil.getJSONObjectByIndex(dataArray, i));
					lstServiceTypes.add(item);
				}
				result = lstServiceTypes;
			}else if(tag==REQUEST_COMMON_SETTING_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				CommonSettingItemEntity item = null;
				List<CommonSettingItemEntity> lstSettingItems = new ArrayList<CommonSettingItemEntity>();
				for(int i=0;dataArray!=null&&i<dataArray.length();i++){
					item = CommonSettingItemEntity.getEntity(JSONUtil.getJSONObjectByIndex(dataArray, i));
					lstSettingItems.add(item);
				}
				result = lstSettingItems;
			}else if(tag==REQUEST_PERSON_TRADE_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				// Parsing is delegated to TradeEntity.parseList, which receives the whole decoded
				// body.
				List<TradeEntity> lstItems = TradeEntity.parseList(contentStr);
				result = lstItems;
			}else if(tag==REQUEST_INTEGRAL_DETAIL_LIST_TAG){
				List<IntegralEntity> list=new ArrayList<IntegralEntity>();
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				// This loop does not check dataArray for null the way the neighbouring branches
				// do.
				for(int i=0;i<dataArray.length();i++)
				{
					list.add(IntegralEntity.getEntity(JSONUtil.getJSONObjectByIndex(dataArray, i)));
				}
				result=list;
				
			}else if(tag==REQUEST_FAMILY_MYMEMBER_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				List<FriendEntity> lstmembers=new ArrayList<FriendEntity>();
				FriendEntity friendEntity = null;
				for(int i=0;dataArray!=null&&i<dataArray.length();i++){
					// Each element is parsed with the family-member variant of the FriendEntity
					// parser, and a missing array gives an empty list.
					friendEntity=FriendEntity.getEntityForMyFamilyMember(JSONUtil.getJSONObjectByIndex(dataArray, i));
					lstmembers.add(friendEntity);
				}
				result = lstmembers;
			}
			else if(tag==REQUEST_PERSON_CASE_HISTORY_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				List<CaseHistoryItemEntity> lstItems = new ArrayList<CaseHistoryItemEntity>();
				for(int i=0;dataArray!=null&&i<dataArray.length();i++){
					// One CaseHistoryItemEntity per array element, in response order.
					lstItems.add(CaseHistoryItemEntity.toEntity(JSONUtil.getJSONObjectByIndex(dataArray, i)));
				}
				result = lstItems;
			}

			else if(tag==REQUEST_REMIND_FRIEND_LIST_TAG){
				byte[] responsedData = (byte[]) params[0];
				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				List<FriendEntity> lstItems = new ArrayList<FriendEntity>();
				for(int i=0;dataArray!=null&&i<dataArray.length();i++){
				}
				result = lstItems;
			}
			//加载患者朋友
			else if (tag == REQUEST_PATIENT_FRIEND_LIST_TAG) 
			{
				// The arguments are the response bytes and the caller's sub-account id. Patient
				// friends use the three-argument jsonToEntity, which takes no category, and null
				// results are skipped.
				byte[] responsedData = (byte[]) params[0];
				String mySubAccountId = (String) params[1];

				String contentStr = new String(responsedData);
				JSONArray dataArray = JSONUtil.getJSONArray(contentStr);
				JSONObject dataItem = null;
				FriendEntity resFriendEntity = null;
				List<FriendEntity> dataLst = new ArrayList<FriendEntity>();
				for (int i = 0; i < dataArray.length(); i++) 
				{
					resFriendEntity = null;
					dataItem = dataArray.getJSONObject(i);
					resFriendEntity = FriendEntity.jsonToEntity(context, dataItem, mySubAccountId);
					if (resFriendEntity != null) 
					{
						dataLst.add(resFriendEntity);
					}
				}
				result = dataLst;
			} 
		}
		catch (Exception exception) 
		{
			// The exception is printed and logged, and the method returns the result it had
			// reached, which is null because each branch assigns its result only at its end.
			exception.printStackTrace();
			Log.e("com.alderen.fzzs", "AsyncHelper" + exception.toString());
		}
		return result;
	}

	/**
	 * Runs on the UI thread after doInBackground. Exceptions thrown by the listener's back method
	 * are caught and printed here, so they do not propagate out of the task.
	 */
	@Override
	protected void onPostExecute(Object result) 
	{
		try 
		{
			if(taskFinishedListener != null)
				taskFinishedListener.back(result);
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	}

}

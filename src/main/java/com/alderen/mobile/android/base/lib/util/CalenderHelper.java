/*
 * Parses a JSON array, handed in as a byte buffer, into reminder entities on a background thread,
 * turns new ones into device calendar events, and stores them locally. The tag given at
 * construction picks one of three kinds: medicine, visit or other. For each entry whose id has no
 * row yet, it calls CalendarUtil.addEvent, copies the returned calendar, event and reminder ids
 * onto the entity, inserts it through the writable DAO, and reads back the auto-increment id.
 * doInBackground builds the list, and onPostExecute hands it (or null on failure) to the listener
 * on the main thread, so the listener must be set before execute.
 */
package com.alderen.mobile.android.base.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.RemindOtherEntity;
import com.alderen.mobile.android.base.lib.entity.RemindTakeMedicineEntity;
import com.alderen.mobile.android.base.lib.entity.RemindVisitEntity;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderHelper extends AsyncTask<Object, Integer, Object> {

	/**
	 * Compared with tag in doInBackground; a tag matching none of these three makes the task
	 * return null.
	 */
	public static int REQUEST_TAKE_MEDICINE_REMINDER = 1;
	public static int REQUEST_OTHER_REMINDER = 2;
	public static int REQUEST_VISIT_REMINDER = 3;

	/**
	 * Lengths of the integer array parsed from MedicationCycles: 2 holds one hour/minute pair and
	 * 4 holds two; setTakeMedicineTime treats any other length as three pairs.
	 */
	private final int TAKE_MEDICINE_CYCLES_INTARRAY_LENGTH_TWO = 2;

	private final int TAKE_MEDICINE_CYCLES_INTARRAY_LENGTH_FOUR = 4;

	/**
	 * Gets the value from doInBackground: a list of entities, or null when the tag matched nothing
	 * or an exception escaped parsing.
	 */
	public interface TaskFinishedListener {
		public void back(Object obj);
	}

	private Context context;

	private TaskFinishedListener taskFinishedListener;

	private int tag;

	private GenericReadDao readDao;

	private GenericDao genericDao;

	/**
	 * The context must be an Activity whose application is an FZZSApplication, or the casts throw
	 * here. readDao serves duplicate lookups and last-insert ids; genericDao does the inserts.
	 */
	public CalenderHelper(Context context, GenericReadDao readDao, int tag) {

		this.context = context;
		this.tag = tag;
		this.readDao = readDao;
		genericDao = ((FZZSApplication) ((Activity) context).getApplication())
				.getGenericDao();
	}

	public void setTaskFinishedListener(
			TaskFinishedListener taskFinishedListener) {
		this.taskFinishedListener = taskFinishedListener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			if (tag == REQUEST_TAKE_MEDICINE_REMINDER) {
				byte[] data = (byte[]) params[0];
				result = getTakeMedicineEventArr(data);
			} else if (tag == REQUEST_OTHER_REMINDER) {
				byte[] data = (byte[]) params[0];
				result = getRemindOtherEventArr(data);
			} else if (tag == REQUEST_VISIT_REMINDER) {
				byte[] data = (byte[]) params[0];
				result = getRemindVisitArr(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if (taskFinishedListener != null) {
				taskFinishedListener.back(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one calendar event per dose time, takeMedicineCycle + 1 in all. For example, cycle 1
	 * runs i = 0 and 1 and uses the first and second times. Each pass has its own try, so one
	 * failed add does not stop the rest. calendarId is overwritten on every success, so the last
	 * one wins.
	 */
	public void addToCalendar(RemindTakeMedicineEntity entity) {

		for (int i = 0; i < entity.getTakeMedicineCycle() + 1; i++) {
			JSONObject oo = new JSONObject();
			try {
				oo.put("dtstart", entity.getStartTakeMedicineDate());
				oo.put("minutes", 5);
				oo.put("dtend", entity.getEndTakeMedicineDate());
				oo.put("title", entity.getMedicineName());

				// Index i picks the matching [hour, minute] pair for a single daily occurrence
				// (COUNT=1) within the start and end dates.
				switch (i) {
				case 0:
					oo.put("rrule", String.format(
							"FREQ=DAILY;COUNT=1;BYHOUR=%s;BYMINUTE=%s", entity
									.getFirstTakeMedicineTime()[0], entity
									.getFirstTakeMedicineTime()[1]));
					break;
				case 1:
					oo.put("rrule", String.format(
							"FREQ=DAILY;COUNT=1;BYHOUR=%s;BYMINUTE=%s", entity
									.getSecondTakeMedicineTime()[0], entity
									.getSecondTakeMedicineTime()[1]));
					break;
				case 2:
					oo.put("rrule", String.format(
							"FREQ=DAILY;COUNT=1;BYHOUR=%s;BYMINUTE=%s", entity
									.getThirdTakeMedicineTime()[0], entity
									.getThirdTakeMedicineTime()[1]));
					break;
				}

				// Joins two localized labels with the times per day and the dose, e.g. cycle 1 and
				// dose "2" give label + "2" + label + "2".
				oo.put("description", String.format("%s%s%s%s",
						context.getString(R.string.the_one_day_take_medicine),
						entity.getTakeMedicineCycle() + 1,
						context.getString(R.string.the_amount_of_time),
						entity.getNumOfEachTime()));
				oo.put("needStartApplication", false);
				String result = CalendarUtil.addEvent(context, oo);
				if (result != null) {
					JSONObject objInfo = JSONUtil.getJSONObject(result);
					// Long.valueOf throws if addEvent's JSON lacks a numeric calendarId or
					// eventId; the catch below then skips only this dose time.
					long calendarId = Long.valueOf(JSONUtil.getJSONObjectValue(
							objInfo, "calendarId").toString());
					long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(
							objInfo, "eventId").toString());
					entity.setCalendarId(calendarId);

					JSONObject eventJsonObject = null;

					// The existing map is reused so that keys written in earlier passes survive,
					// e.g. building {"0":101,"1":102} over two passes.
					if (entity.getEventJson() != null) {
						eventJsonObject = JSONUtil.getJSONObject(entity
								.getEventJson());
					}

					if (eventJsonObject == null) {
						eventJsonObject = new JSONObject();
					}
					eventJsonObject.put(String.valueOf(i), eventId);
					entity.setEventJson(eventJsonObject.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Only entries with RemindType 2 become visit entities. Entries already stored are still
	 * returned, built from the incoming JSON, but they get no new calendar event and no new row.
	 */
	public List<RemindVisitEntity> getRemindVisitArr(byte[] data) {
		List<RemindVisitEntity> list = new ArrayList<RemindVisitEntity>();
		JSONArray jsonArray = JSONUtil.getJSONArray(new String(data));
		if (jsonArray != null 
				&& jsonArray.length() > 0) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = JSONUtil.getJSONObjectByIndex(jsonArray, i);
					int remindType = Integer.valueOf(JSONUtil.getJSONValue(object,
							"RemindType"));
					if (remindType == 2) {
						RemindVisitEntity entity = new RemindVisitEntity();
						entity.setId(JSONUtil.getJSONValue(object, "Id"));
						entity.setDateTime(Utils.getTimeInMilli(JSONUtil
								.getJSONValue(object, "RemindDateTime")));
						entity.setRemindName(JSONUtil.getJSONValue(object, "Title"));

						JSONObject subObject = JSONUtil.getJSONObject(object,
								"Extra");

						// An eventId from Extra is kept; a successful addEvent below replaces it.
						if (subObject != null 
								&& subObject.has("eventId")) {
							long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(
									subObject, "eventId").toString());
							entity.setEventId(eventId);
						}

						// Builds the selection "id=?", bound to the incoming Id to look for an
						// existing row.
						String conditonSelection = String.format("%s=?", "id");

						List<RemindVisitEntity> db_list = readDao.select(
								RemindVisitEntity.class, conditonSelection,
								new String[] { entity.getId() });

						if (db_list == null 
								|| db_list.size() == 0) {
							JSONObject oo = new JSONObject();
							try {
								// The event ends at the reminder time and starts one unit earlier,
								// e.g. dateTime 1000 gives 999 to 1000.
								oo.put("dtstart", entity.getDateTime() - 1);
								oo.put("dtend", entity.getDateTime());
								oo.put("title", entity.getRemindName());
								oo.put("description", entity.getRemindName());
								oo.put("needStartApplication", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If addEvent returns null, the entity is still inserted, just without
							// the calendar and reminder ids.
							String result = CalendarUtil.addEvent(context, oo);
							if (result != null) {
								JSONObject objInfo = JSONUtil.getJSONObject(result);
								long calendarId = Long
										.valueOf(JSONUtil.getJSONObjectValue(
												objInfo, "calendarId").toString());
								long eventId = Long.valueOf(JSONUtil
										.getJSONObjectValue(objInfo, "eventId")
										.toString());
								long reminderId = Long
										.valueOf(JSONUtil.getJSONObjectValue(
												objInfo, "reminderId").toString());
								entity.setCalendarId(calendarId);
								entity.setEventId(eventId);
								entity.setReminderId(reminderId);
							}
							// The last-insert id is read right after this insert so the dbID
							// belongs to this row; keep the two calls together.
							genericDao.insert(entity);
							entity.setDbID(readDao
									.getAutoIncreaselastInsertId(RemindVisitEntity.class));
						}

						list.add(entity);

					}
				}
			} catch (Exception e) {
				// a malformed entry ends parsing; entries read so far are kept
			}
		}
		return list;
	}

	/**
	 * Same flow as getRemindVisitArr but for RemindType 3. There is no try around the loop, so a
	 * malformed entry throws out to doInBackground and the whole result becomes null rather than a
	 * partial list.
	 */
	public List<RemindOtherEntity> getRemindOtherEventArr(byte[] data) {
		List<RemindOtherEntity> list = new ArrayList<RemindOtherEntity>();
		JSONArray jsonArray = JSONUtil.getJSONArray(new String(data));
		if (jsonArray != null 
				&& jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = JSONUtil.getJSONObjectByIndex(jsonArray, i);
				int remindType = Integer.valueOf(JSONUtil.getJSONValue(object,
						"RemindType"));
				if (remindType == 3) {
					RemindOtherEntity entity = new RemindOtherEntity();
					entity.setId(JSONUtil.getJSONValue(object, "Id"));
					entity.setDateTime(Utils.getTimeInMilli(JSONUtil
							.getJSONValue(object, "RemindDateTime")));
					entity.setRemindName(JSONUtil.getJSONValue(object, "Title"));

					JSONObject subObject = JSONUtil.getJSONObject(object,
							"Extra");

					if (subObject != null 
							&& subObject.has("eventId")) {
						long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(
								subObject, "eventId").toString());
						entity.setEventId(eventId);
					}

					String conditonSelection = String.format("%s=?", "id");

					List<RemindOtherEntity> db_list = readDao.select(
							RemindOtherEntity.class, conditonSelection,
							new String[] { entity.getId() });
					if (db_list == null 
							|| db_list.size() == 0) {
						JSONObject oo = new JSONObject();
						try {
							oo.put("dtstart", entity.getDateTime() - 1);
							oo.put("dtend", entity.getDateTime());
							oo.put("title", entity.getRemindName());
							oo.put("description", entity.getRemindName());
							oo.put("needStartApplication", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String result = CalendarUtil.addEvent(context, oo);
						if (result != null) {
							JSONObject objInfo = JSONUtil.getJSONObject(result);
							long calendarId = Long
									.valueOf(JSONUtil.getJSONObjectValue(
											objInfo, "calendarId").toString());
							long eventId = Long.valueOf(JSONUtil
									.getJSONObjectValue(objInfo, "eventId")
									.toString());
							long reminderId = Long
									.valueOf(JSONUtil.getJSONObjectValue(
											objInfo, "reminderId").toString());
							entity.setCalendarId(calendarId);
							entity.setEventId(eventId);
							entity.setReminderId(reminderId);
						}
						genericDao.insert(entity);
						entity.setDbID(readDao
								.getAutoIncreaselastInsertId(RemindOtherEntity.class));
					}
					list.add(entity);
				}
			}
		}
		return list;
	}

	/**
	 * No RemindType filter here: every array entry is read as a medicine reminder. Stored entries
	 * are returned without new calendar events or rows.
	 */
	public List<RemindTakeMedicineEntity> getTakeMedicineEventArr(byte[] data) {
		JSONArray jsonArray = JSONUtil.getJSONArray(new String(data));
		List<RemindTakeMedicineEntity> list = new ArrayList<RemindTakeMedicineEntity>();
		if (jsonArray != null 
				&& jsonArray.length() > 0) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = JSONUtil.getJSONObjectByIndex(jsonArray, i);
					RemindTakeMedicineEntity entity = new RemindTakeMedicineEntity();
					entity.setId(JSONUtil.getJSONValue(object, "Id"));
					entity.setMedicineName(JSONUtil.getJSONValue(object,
							"MedicineName"));
					entity.setNumOfEachTime(JSONUtil.getJSONValue(object, "Dose"));
					entity.setEatMedicineType(Integer.valueOf(JSONUtil
							.getJSONValue(object, "MedicationCycleType")));
					entity.setStartTakeMedicineDate(Utils.getTimeInMilli(JSONUtil
							.getJSONValue(object, "StartDate")));
					entity.setEndTakeMedicineDate(Utils.getTimeInMilli(JSONUtil
							.getJSONValue(object, "EndDate")));

					JSONObject subObject = JSONUtil.getJSONObject(object, "Extra");
					// The size of a stored event-id map sets the cycle: 1, 2 or 3 keys give 0, 1
					// or 2. Other sizes leave the cycle unset, and a parse failure is caught so
					// the entry still goes on.
					if (subObject != null 
							&& subObject.has("eventJson")) {
						try {
							JSONObject eventJsonObject = JSONUtil
									.getJSONObject(subObject
											.getString("eventJson"));
							entity.setEventJson(eventJsonObject.toString());

							int timeOne = 0;

							int timeTwo = 1;

							int timeThree = 2;

							if (eventJsonObject.length() == 1) {
								entity.setTakeMedicineCycle(timeOne);
							} else if (eventJsonObject.length() == 2) {
								entity.setTakeMedicineCycle(timeTwo);
							} else if (eventJsonObject.length() == 3) {
								entity.setTakeMedicineCycle(timeThree);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// MedicationCycles is converted by Utils.StrToIntArray and read as consecutive
					// hour/minute pairs.
					String cycle = JSONUtil.getJSONValue(object, "MedicationCycles");
					setTakeMedicineTime(cycle, entity);
					// Without stored event ids, the cycle follows the number of dose times.
					if (entity.getEventJson() == null) {
						// For example, 6 values give 6/2 - 1 = 2, 4 give 1 and 2 give 0; Math.min
						// caps longer arrays at 2.
						entity.setTakeMedicineCycle(Math.min(
								Utils.StrToIntArray(cycle).length / 2 - 1, 2));
					}

					String conditonSelection = String.format("%s=?", "id");

					List<RemindTakeMedicineEntity> db_list = readDao.select(
							RemindTakeMedicineEntity.class, conditonSelection,
							new String[] { entity.getId() });
					if (db_list == null 
							|| db_list.size() == 0) {
						// The calendar step runs before the insert so the stored row already
						// carries calendarId and eventJson.
						addToCalendar(entity);
						genericDao.insert(entity);
						entity.setDbID(readDao
								.getAutoIncreaselastInsertId(RemindTakeMedicineEntity.class));
					}
					list.add(entity);
				}
			} catch (Exception e) {
				// a malformed entry ends parsing; entries read so far are kept
			}
		}
		return list;
	}

	/**
	 * Splits the array into [hour, minute] pairs on the entity. A null cycle leaves the array
	 * null, so the length check throws. A length other than 2 or 4 reads six values: fewer throw
	 * an index exception, and for more, e.g. 8, only the first three pairs are used.
	 */
	public void setTakeMedicineTime(String cycle, RemindTakeMedicineEntity entity) {
		int[] cycles_intArray = null;

		if (cycle != null) {
			cycles_intArray = Utils.StrToIntArray(cycle);
		}

		if (cycles_intArray.length == TAKE_MEDICINE_CYCLES_INTARRAY_LENGTH_TWO) {
			int[] firstTime = new int[] { cycles_intArray[0],
					cycles_intArray[1] };

			entity.setFirstTakeMedicineTime(firstTime);

		} else if (cycles_intArray.length == TAKE_MEDICINE_CYCLES_INTARRAY_LENGTH_FOUR) {
			int[] firstTime = new int[] { cycles_intArray[0],
					cycles_intArray[1] };

			entity.setFirstTakeMedicineTime(firstTime);

			int[] secondTime = new int[] { cycles_intArray[2],
					cycles_intArray[3] };

			entity.setSecondTakeMedicineTime(secondTime);
		} else {
			int[] firstTime = new int[] { cycles_intArray[0],
					cycles_intArray[1] };

			entity.setFirstTakeMedicineTime(firstTime);

			int[] secondTime = new int[] { cycles_intArray[2],
					cycles_intArray[3] };

			entity.setSecondTakeMedicineTime(secondTime);

			int[] thirdTime = new int[] { cycles_intArray[4],
					cycles_intArray[5] };

			entity.setThirdTakeMedicineTime(thirdTime);
		}
	}

}

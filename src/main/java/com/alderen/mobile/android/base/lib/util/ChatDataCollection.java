/*
 * Builds fixed sample lists of doctor, friend, circle, reminder and collection entities. Each
 * public static method allocates a new ArrayList, fills it with entities made from literal values
 * and returns it, so every call gives an independent list that callers may change without
 * affecting later calls. No fields are shared, and the methods can be called in any order. Most
 * output is constant: loadRemind takes its time from the caller, loadCalendarRemind reads the
 * current clock, and loadCircleList depends on how ConvertUtil parses its string.
 */
package com.alderen.mobile.android.base.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.entity.CollectionEntity;
import com.alderen.mobile.android.base.lib.entity.CommonProblemEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorCureEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.RemindOtherEntity;
import com.alderen.mobile.android.base.lib.entity.RemindTakeMedicineEntity;
import com.alderen.mobile.android.base.lib.entity.RemindVisitEntity;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ChatDataCollection {
	/**
	 * Returns three entries with distinct ids and a trailing boolean of true, false, true. Each
	 * question matches the corresponding entry in loadCommProblem. The first answer is identical
	 * to its counterpart, while the second and third are shorter leading parts of the longer
	 * answers there.
	 */
	public static List<DoctorCureEntity> loadDoctorsCure() {
		List<DoctorCureEntity> result = new ArrayList<DoctorCureEntity>();
		DoctorCureEntity cureEntity = new DoctorCureEntity("92", "http://pica.nipic.com/2007-11-09/20071191230625_2.jpg",
				"张医生", "主治医生", "湘雅三医院", "外科", "感冒吃什么东西会有好处?",
				"感冒是一种常见的多发病，至今尚无特效疗法，目前只能对症处理，让其逐渐自愈。", true);
		result.add(cureEntity);
		DoctorCureEntity cureEntity2 = new DoctorCureEntity("101",
				"http://img1.imgtn.bdimg.com/it/u=1042817206,2661613503&fm=21&gp=0.jpg", "孙明医生", "主治医生", "外科",
				"湘雅三医院", "胃痛怎么缓解?",
				"胃痛可能有若干因素，但大多数是由胃酸反流引起的。也就是原本待在胃内的液体逆流入食道", false);
		result.add(cureEntity2);
		DoctorCureEntity cureEntity3 = new DoctorCureEntity("103",
				"http://img4.imgtn.bdimg.com/it/u=1811318139,1081839787&fm=21&gp=0.jpg", "赵医生", "主治医生", "外科",
				"湘雅三医院", "膝盖关节炎怎么治", "膝关节骨性关节是中老年膝关节疼痛常见原因之一，发病人数和发病率随着人口的老龄化，将会越来越多。", true);
		result.add(cureEntity3);
		return result;
	}

	/**
	 * The given friendId is passed unchanged into all three entries, so a null or empty id reaches
	 * every one of them. The trailing int is 0, 1, 2 in list order, matching each entry's
	 * position.
	 */
	public static List<CommonProblemEntity> loadCommProblem(String friendId) {
		List<CommonProblemEntity> result = new ArrayList<CommonProblemEntity>();
		CommonProblemEntity problemEntity = new CommonProblemEntity(friendId, "感冒吃什么东西会有好处?",
				"感冒是一种常见的多发病，至今尚无特效疗法，目前只能对症处理，让其逐渐自愈。",
				 0);
		result.add(problemEntity);
		CommonProblemEntity problemEntity2 = new CommonProblemEntity(friendId, "胃痛怎么缓解?", "胃痛可能有若干因素，但大多数是由胃酸反流引起的。也就是原本待在胃内的液体逆流入食道。这些消化液中含有氢氯酸(盐酸)，这是工业上用来清洁金属的腐蚀性物质。尽管胃有保护膜，以免受胃酸侵蚀，然而．食道却缺乏此保护层。因此，当胃酸逆流人食道时，会引起灼热，有时严重到你以为是心脏病发作。",
				1);
		result.add(problemEntity2);
		CommonProblemEntity problemEntity3 = new CommonProblemEntity(friendId, "膝盖关节炎怎么治", "膝关节骨性关节是中老年膝关节疼痛常见原因之一，发病人数和发病率随着人口的老龄化，将会越来越多。治疗方法很多，总的分为两大类：一是保守治疗，二是手术干预。前者包括药物和康复治疗;后者包括关节镜、截骨和假体置换等。治疗方法很多，如何选择合适合理的治疗方法对医生和病人都比较困难，尤其是病人。本文仅为患有膝关节骨性关节炎的病人提供一些指导性意见，以帮助他们选择正确的治疗方法和治疗医生。",
				2);
		result.add(problemEntity3);
		return result;
	}

	/**
	 * Returns seven entries in insertion order, with ids jumping from 004 to 015. Ids 001 to 004
	 * and 015 to 017 also appear in loadAllMessage, but several display names differ between the
	 * two lists, so an id does not map to one name across them.
	 */
	public static List<FriendEntity> loadPatientMessage() {
		List<FriendEntity> filters = new ArrayList<FriendEntity>();
		FriendEntity patient = new FriendEntity("001", "张医生", "http://pica.nipic.com/2007-11-09/20071191230625_2.jpg",
				"12345678111", "2014/12/23 12:10:11", "Hello", 10);
		filters.add(patient);
		FriendEntity patient2 = new FriendEntity("002", "孙明医生",
				"http://img1.imgtn.bdimg.com/it/u=1042817206,2661613503&fm=21&gp=0.jpg", "12345678111",
				"2015/01/01 12:10:11", "医生，嗨哟", 5);
		filters.add(patient2);
		FriendEntity patient3 = new FriendEntity("003", "赵医生",
				"http://img4.imgtn.bdimg.com/it/u=1811318139,1081839787&fm=21&gp=0.jpg", "12345678111", "2015/01/02 12:10:11",
				"感冒了", 1);
		filters.add(patient3);
		// This entry and the next use the eight-argument constructor with an extra trailing 1. The
		// other five entries here use the seven-argument form.
		FriendEntity patient4 = new FriendEntity("004", "钱多", "http://img1.3lian.com/img2008/06/019/wdh.jpg",
				"12345678111", "2014/12/20 12:10:11", "生病了", 1, 1);
		filters.add(patient4);
		FriendEntity patient5 = new FriendEntity("015", "野兔", "http://pic.nipic.com/2007-11-29/20071129112869_2.jpg",
				"12345678111", "2014/09/08 12:10:11", "哟呵", 3, 1);
		filters.add(patient5);
		
		FriendEntity patient6 = new FriendEntity("016", "朴医生", "http://v1.qzone.cc/avatar/201306/01/11/28/51a96a754e5aa526.jpg%21200x200.jpg", "12345678111",
				"2014/09/08 12:10:11", "呵呵", 1);
		filters.add(patient6);
		
		FriendEntity patient7 = new FriendEntity("017", "吴言医生", "http://img2.imgtn.bdimg.com/it/u=3360510294,2446478790&fm=21&gp=0.jpg", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 1);

		filters.add(patient7);

		return filters;
	}

	/**
	 * Returns 21 entries with unique ids from 001 to 022, with 009 absent. Every entry uses the
	 * seven-argument constructor, including 004 and 015, which go through the eight-argument form
	 * in loadPatientMessage. The final int ranges from 0 up to 100, the latter on entry 020.
	 */
	public static List<FriendEntity> loadAllMessage() {
		List<FriendEntity> filters = new ArrayList<FriendEntity>();
		FriendEntity patient = new FriendEntity("001", "林木", "http://pica.nipic.com/2007-11-09/20071191230625_2.jpg",
				"12345678111", "2014/12/23 12:10:11", "Hello", 10);
		filters.add(patient);
		FriendEntity patient2 = new FriendEntity("002", "周舟",
				"http://img1.imgtn.bdimg.com/it/u=1042817206,2661613503&fm=21&gp=0.jpg", "12345678111",
				"2015/01/02 12:10:11", "医生，嗨哟", 5);
		filters.add(patient2);
		FriendEntity patient3 = new FriendEntity("003", "临沭",
				"http://img4.imgtn.bdimg.com/it/u=1811318139,1081839787&fm=21&gp=0.jpg", "12345678111", "2015/01/05 12:10:11",
				"感冒了", 1);
		filters.add(patient3);
		FriendEntity patient4 = new FriendEntity("004", "钱多", "http://img1.3lian.com/img2008/06/019/wdh.jpg",
				"12345678111", "2014/12/20 12:10:11", "生病了", 1);
		filters.add(patient4);
		FriendEntity patient5 = new FriendEntity("005", "玉米", "http://pica.nipic.com/2007-11-09/2007119124423318_2.jpg",
				"12345678111", "2014/09/08 12:10:11", "咳嗽", 0);
		filters.add(patient5);
		FriendEntity patient1 = new FriendEntity("006", "苹果", "http://img3.imgtn.bdimg.com/it/u=2860558106,2856210509&fm=21&gp=0.jpg",
				"12345678111", "2014/09/08 12:10:11", "哈哈哈~~~", 0);

		filters.add(patient1);
		FriendEntity patient2_ = new FriendEntity("007", "香蕉", "http://picview01.baomihua.com/photos/20120813/m_14_634804689719843750_41786203.jpg",
				"12345678111", "2014/09/08 12:10:11", "[图片]", 0);
		filters.add(patient2_);
		FriendEntity patient3_ = new FriendEntity("008", "西欧", "http://img2.duitang.com/uploads/item/201111/25/20111125232907_G2ra5.jpg",
				"12345678111", "2014/09/08 12:10:11", "[语音]", 0);
		filters.add(patient3_);
		FriendEntity patient5_ = new FriendEntity("010", "橘子", "http://picview01.baomihua.com/photos/20120216/m_14_634650231266093750_11228047.jpg",
				"12345678111", "2014/09/08 12:10:11", "有点小感冒", 0);
		filters.add(patient5_);

		FriendEntity patient6_ = new FriendEntity("011", "西红柿", "http://cdn.duitang.com/uploads/item/201203/19/20120319131821_ik5sa.jpeg",
				"12345678111", "2014/09/08 12:10:11", "吃板蓝根", 0);
		filters.add(patient6_);
		FriendEntity patient7_ = new FriendEntity("012", "白菜", "http://pic1.nipic.com/2008-12-17/20081217165255651_2.jpg",
				"12345678111", "2014/09/08 12:10:11", "有效吗", 0);
		filters.add(patient7_);
		FriendEntity patient8_ = new FriendEntity("013", "胡萝卜", "http://pic4.nipic.com/20090723/2984756_172006052_2.jpg",
				"12345678111", "2014/09/08 12:10:11", "也许有", 0);
		filters.add(patient8_);
		FriendEntity patient9_ = new FriendEntity("014", "熊猫兔", "http://pic1a.nipic.com/2009-02-05/200925123533666_2.jpg",
				"12345678111", "2014/09/08 12:10:11", "呵呵呵", 0);
		filters.add(patient9_);
		FriendEntity patient15 = new FriendEntity("015", "野兔", "http://pic.nipic.com/2007-11-29/20071129112869_2.jpg",
				"12345678111", "2014/09/08 12:10:11", "哟呵", 3);
		filters.add(patient15);
		FriendEntity patient6 = new FriendEntity("016", "栗子", "http://v1.qzone.cc/avatar/201306/01/11/28/51a96a754e5aa526.jpg%21200x200.jpg", "12345678111",
				"2014/09/08 12:10:11", "呵呵", 1);
		filters.add(patient6);
		FriendEntity patient7 = new FriendEntity("017", "梨子", "http://img2.imgtn.bdimg.com/it/u=3360510294,2446478790&fm=21&gp=0.jpg", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 1);

		filters.add(patient7);
		
		// From here on, every entry reuses the same timestamp string and message text as entry
		// 017. Only the id, name, image URL and final int change from one entry to the next.
		FriendEntity patient9 = new FriendEntity("018", "红苹果", "http://pica.nipic.com/2007-10-11/20071011193847621_2.jpg", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 1);

		filters.add(patient9);
		
		FriendEntity patien10 = new FriendEntity("019", "红房子", "http://img6.faloo.com/Picture/0x0/0/8/8692.jpg", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 11);

		filters.add(patien10);
		
		FriendEntity patien11 = new FriendEntity("020", "西餐厅", "http://img5.imgtn.bdimg.com/it/u=3462610901,3870573928&fm=21&gp=0.jpg", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 100);

		filters.add(patien11);
		FriendEntity patien12 = new FriendEntity("021", "中餐", "http://img4.3lian.com/sucai/img1/535/Gif0405_026.gif", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 1);

		filters.add(patien12);
		FriendEntity patien13 = new FriendEntity("022", "林木2", "http://img3.3lian.com/2013/v10/70/92.jpg", "12345678111",
				"2014/09/08 12:10:11", "今天身体真不错", 1);

		filters.add(patien13);

		return filters;
	}

	public static List<CircleEntity> loadCircleList() {
		List<CircleEntity> list = new ArrayList<CircleEntity>();
		// The fixed string is parsed and its millisecond value is handed to sharedLinkCircle,
		// which uses it as both id and publish time.
		list.add(sharedLinkCircle(ConvertUtil.stringToDate("2014/12/05 17:05:00").getTime()));

		return list;
	}

	/**
	 * Only the fields set here are filled; every other field keeps whatever the no-argument
	 * CircleEntity constructor leaves. Because the id is String.valueOf(i), two calls with the
	 * same millisecond value give entities with equal ids.
	 */
	private static CircleEntity sharedLinkCircle(long i) {
		CircleEntity entity = new CircleEntity();
		entity.setId(String.valueOf(i));
		entity.setNickname("周舟");
		entity.setPortraitUrl("http://img1.imgtn.bdimg.com/it/u=1042817206,2661613503&fm=21&gp=0.jpg");
		entity.setPublishTime(i);
		entity.setShareLink(true);
		entity.setShareTitle("以貌取人其实是科学的");
		entity.setShareThumbnailUrl("http://www.ppt123.net/beijing/UploadFiles_8374/201202/2012022812392852.jpg");
		entity.setShareUrl("http://www.baidu.com");

		return entity;
	}

	/**
	 * Returns six entries whose start strings are staggered and whose end string is shared. Each
	 * entry carries a freshly allocated two-element int array and a quantity text, and the
	 * trailing int is 0, 1 or 2. New arrays are created on every call, so changing one returned
	 * array cannot alter the data of a later call.
	 */
	public static List<RemindTakeMedicineEntity> loadMedicineRemind() {
		List<RemindTakeMedicineEntity> medicineList = new ArrayList<RemindTakeMedicineEntity>();
		medicineList.add(new RemindTakeMedicineEntity("复方感冒药", "2014/12/10", "2014/12/25", new int[] { 20, 10 }, "3袋", 1));
		medicineList.add(new RemindTakeMedicineEntity("肺宁颗粒", "2014/12/15", "2014/12/25", new int[] { 9, 20 }, "1包", 0));
		medicineList.add(new RemindTakeMedicineEntity("止咳糖浆", "2014/12/16", "2014/12/25", new int[] { 10, 10 }, "2包", 2));
		medicineList.add(new RemindTakeMedicineEntity("板蓝根", "2014/12/17", "2014/12/25", new int[] { 18, 20 }, "10包", 0));
		medicineList.add(new RemindTakeMedicineEntity("健胃消食片", "2014/12/18", "2014/12/25", new int[] { 6, 10 }, "2袋", 0));
		medicineList.add(new RemindTakeMedicineEntity("胃药", "2014/12/19", "2014/12/25", new int[] { 4, 10 }, "3袋", 1));

		return medicineList;
	}

	/**
	 * The five entries are not in chronological order, and the list keeps insertion order, so any
	 * sorting is left to the caller. The timestamp strings and both boolean flags match
	 * loadOtherRemind entry for entry; only the titles differ.
	 */
	public static List<RemindVisitEntity> loadVisitRemind() {
		List<RemindVisitEntity> remindList = new ArrayList<RemindVisitEntity>();
		remindList.add(new RemindVisitEntity("儿科复诊", "2014/12/29 08:09", true, false));
		remindList.add(new RemindVisitEntity("牙科复诊", "2014/12/18 17:20", false, false));
		remindList.add(new RemindVisitEntity("外科复诊", "2014/12/10 11:09", true, true));
		remindList.add(new RemindVisitEntity("内科下次复诊", "2014/12/15 02:17", false, false));
		remindList.add(new RemindVisitEntity("肺部复诊", "2014/12/19 07:20", true, true));

		return remindList;
	}

	/**
	 * Uses the same five titles, in the same order, as loadRemind. Editing a timestamp or flag
	 * here without changing loadVisitRemind makes the two lists stop matching.
	 */
	public static List<RemindOtherEntity> loadOtherRemind() {
		List<RemindOtherEntity> remindList = new ArrayList<RemindOtherEntity>();
		remindList.add(new RemindOtherEntity("去超市", "2014/12/29 08:09", true, false));
		remindList.add(new RemindOtherEntity("上班", "2014/12/18 17:20", false, false));
		remindList.add(new RemindOtherEntity("还贷款日", "2014/12/10 11:09", true, true));
		remindList.add(new RemindOtherEntity("晨跑", "2014/12/15 02:17", false, false));
		remindList.add(new RemindOtherEntity("爬山", "2014/12/19 07:20", true, true));

		return remindList;
	}

	/**
	 * All five entries receive the same time value, so they land on one instant; for example,
	 * passing 0 puts every entry at 0. The titles and flag pairs repeat loadOtherRemind, with the
	 * caller's time replacing the fixed strings.
	 */
	public static List<CalendarRemindEntity> loadRemind(long time) {
		List<CalendarRemindEntity> remindList = new ArrayList<CalendarRemindEntity>();
		remindList.add(new CalendarRemindEntity("去超市", time, true, false));
		remindList.add(new CalendarRemindEntity("上班", time, false, false));
		remindList.add(new CalendarRemindEntity("还贷款日", time, true, true));
		remindList.add(new CalendarRemindEntity("晨跑", time, false, false));
		remindList.add(new CalendarRemindEntity("爬山", time, true, true));

		return remindList;
	}

	public static List<DoctorEventEntity> loadCalendarRemind(Context context) {
		List<DoctorEventEntity> eventList = new ArrayList<DoctorEventEntity>();
		// Calendar.getInstance captures the current time once. The calendar is never modified
		// afterwards, so every getTimeInMillis call below returns that same value, and both events
		// share one id string and one time.
		Calendar calendar = Calendar.getInstance();
		DoctorEventEntity eventEntity2 = new DoctorEventEntity(String.valueOf(calendar.getTimeInMillis()),
				calendar.getTimeInMillis(), 105, 1);
		DoctorEventEntity eventEntity1 = new DoctorEventEntity(String.valueOf(calendar.getTimeInMillis()),
				calendar.getTimeInMillis(), 104, 2);

		// The entity built second is added first. The returned list therefore holds the 104 entry
		// at index 0 and the 105 entry at index 1.
		eventList.add(eventEntity1);
		eventList.add(eventEntity2);

		return eventList;
	}

	/**
	 * Returns three entries, each built through a different constructor overload taking four, five
	 * and six arguments.
	 */
	public static List<CollectionEntity> loadAllCollections() {
		List<CollectionEntity> filters = new ArrayList<CollectionEntity>();
		Calendar calendar = Calendar.getInstance();
		// The four-argument form carries only a long text body after the name, image URL and
		// date-like string.
		CollectionEntity collect_problem = new CollectionEntity("林木", "http://pica.nipic.com/2007-11-09/20071191230625_2.jpg",
				"2014/09/08", "土地是以它的肥沃和收获而被估价的；才能也是土地，不过它生产的不是粮食，而是真理。如果只能滋生瞑想和幻想的话，即使再大的才能也只是砂地或盐池，那上面连小草也长不出来的。");
		filters.add(collect_problem);
		
		// In the five-argument form, the fourth argument is an image URL and the fifth is passed
		// as null.
		CollectionEntity collect_circle = new CollectionEntity("红房子", "http://img6.faloo.com/Picture/0x0/0/8/8692.jpg",
				"2014/10/11", "http://img2.imgtn.bdimg.com/it/u=2026575213,2622578559&fm=21&gp=0.jpg", null);
		filters.add(collect_circle);
		
		// Title, thumbnail and url repeat the values set in sharedLinkCircle, so this entry points
		// at the same shared link as the circle entry.
		CollectionEntity collect_link = new CollectionEntity("熊猫兔", "http://pic1a.nipic.com/2009-02-05/200925123533666_2.jpg",
				"2014/10/18", "以貌取人其实是科学的", "http://www.ppt123.net/beijing/UploadFiles_8374/201202/2012022812392852.jpg", "http://www.baidu.com");
		filters.add(collect_link);

		return filters;
	}
}

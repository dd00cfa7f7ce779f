/*
 * Serves both as the editor's model and as the wire format. Questions are parsed from single
 * objects, from an id-keyed array or from the dashboard's object of objects. They are edited
 * through content and value, checked with isEmpty and hasSame, and written back by
 * toAddQuestionJSON or toAnswerJSON. fillSlots restores the minimum option slots after
 * construction and after parsing, and compareTo orders by sort.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of a questionnaire. JSON form: {Id, Type (1 text, 2 single, 3 multiple choice),
 * Title, Content (the options, a JSON array or its text), Sort (its place)}; the dashboard adds
 * Count[] and Percent[]; an answer is {QuestionId, Question, Value[]}.
 */
@SuppressWarnings("serial")
public class QuestionnaireItemEntity implements Serializable, Comparable<QuestionnaireItemEntity> {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_SINGLE = 2;
	public static final int TYPE_MULTI = 3;

	private String id;
	private int type;
	private String title;
	private int sort;
	/**
	 * The options of a choice question; for a text question, only the empty answer slot, which
	 * toJSON never sends.
	 */
	private List<String> content = new LinkedList<String>();
	/**
	 * The answers, sent as Value by toAnswerJSON, untrimmed.
	 */
	private List<String> value = new LinkedList<String>();
	/**
	 * Null unless the JSON had Percent; one double per element, 0 where an element is not a
	 * number.
	 */
	private List<Number> percent;

	/**
	 * A text question holds one (empty) content slot for its answer field; a choice starts with
	 * two empty options.
	 */
	public QuestionnaireItemEntity(int type) {
		this.type = type;
		fillSlots();
	}

	private void fillSlots() {
		// A parsed choice with Content ["A"] gets a second, empty option and becomes ["A", ""];
		// existing entries are never removed.
		int min = (type == TYPE_TEXT) ? 1 : 2;
		while (content.size() < min) {
			content.add("");
		}
	}

	/** One question from its JSON text, or null. */
	public static QuestionnaireItemEntity parse(String jsonString) {
		try {
			return parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static QuestionnaireItemEntity parse(JSONObject json) {
		// Type defaults to text when missing; an unknown type is kept and treated like a choice by
		// fillSlots, isEmpty and toJSON.
		QuestionnaireItemEntity item = new QuestionnaireItemEntity(json.optInt("Type", TYPE_TEXT));
		item.id = json.has("Id") ? JSONUtil.getJSONValue(json, "Id") : null;
		item.title = json.optString("Title", "");
		item.sort = json.optInt("Sort", 0);
		if (json.has("Content")) {
			item.content = toLocalStrings(JSONUtil.getJSONValue(json, "Content"));
			item.fillSlots();
		}
		if (json.has("Percent")) {
			item.percent = new LinkedList<Number>();
			JSONArray array = json.optJSONArray("Percent");
			for (int i = 0; array != null && i < array.length(); i++) {
				item.percent.add(array.optDouble(i, 0));
			}
		}
		return item;
	}

	/** The questions of a "Questions" array keyed by Id, in array order. */
	public static Map<String, QuestionnaireItemEntity> parseMap(String jsonArrayString) {
		Map<String, QuestionnaireItemEntity> map = new LinkedHashMap<String, QuestionnaireItemEntity>();
		JSONArray array = JSONUtil.getJSONArray(jsonArrayString);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				QuestionnaireItemEntity item = parse(json);
				// A question without an Id is stored under the null key, and a repeated Id keeps
				// the later question in the first one's place in the order.
				map.put(item.id, item);
			}
		}
		return map;
	}

	/** The dashboard's OptionCount {questionId: {Id, Type, Title, Sort, Content, Count, Percent}}, in Sort order. */
	public static List<QuestionnaireItemEntity> parseDashBoard(String jsonObjectString) {
		List<QuestionnaireItemEntity> list = new LinkedList<QuestionnaireItemEntity>();
		JSONObject json = JSONUtil.getJSONObject(jsonObjectString);
		if (json != null) {
			// names() gives keys in no fixed order, which is why the list is sorted by Sort
			// afterwards; questions with equal Sort keep that arbitrary order.
			JSONArray names = json.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				JSONObject question = json.optJSONObject(names.optString(i));
				if (question != null) {
					list.add(parse(question));
				}
			}
		}
		Collections.sort(list);
		return list;
	}

	/** A JSON array text as its strings; any other non-empty text is the single value. */
	public static List<String> toLocalStrings(String text) {
		List<String> list = new LinkedList<String>();
		if (text == null || text.length() == 0 || "null".equals(text)) {
			return list;
		}
		JSONArray array = null;
		// "[\"a\",\"b\"]" gives [a, b] and "abc" gives [abc]; text that starts with "[" but is not
		// a valid array is kept whole as one value.
		if (text.trim().startsWith("[")) {
			array = JSONUtil.getJSONArray(text);
		}
		if (array == null) {
			list.add(text);
		} else {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	private JSONObject toJSON(int sort) throws JSONException {
		JSONObject json = new JSONObject();
		// A null or empty Id is left out, so new questions go to the server without one.
		if (id != null && id.length() > 0) {
			json.put("Id", id);
		}
		json.put("Type", type);
		json.put("Title", title == null ? "" : title.trim());
		// A text question always sends an empty option array, whatever its slot holds; options are
		// trimmed, but blank ones are kept.
		json.put("Content", new JSONArray(type == TYPE_TEXT ? new LinkedList<String>() : trimmed(content)));
		json.put("Sort", sort);
		return json;
	}

	/** The questions as sent with a questionnaire; Sort is each one's place in the list. */
	public static JSONArray toAddQuestionJSON(List<QuestionnaireItemEntity> questions) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; questions != null && i < questions.size(); i++) {
				// The list index becomes Sort, not the stored sort, so reordering the list
				// renumbers the questions 0, 1, 2 and so on.
				array.put(questions.get(i).toJSON(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/** The answers: [{QuestionId, Question, Value[]}], read back by QuestionnaireEntity.parse. */
	public static JSONArray toAnswerJSON(List<QuestionnaireItemEntity> questions) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; questions != null && i < questions.size(); i++) {
				QuestionnaireItemEntity item = questions.get(i);
				JSONObject answer = new JSONObject();
				answer.put("QuestionId", item.id);
				// Here the stored sort is sent, keeping each question's original place even if the
				// list order differs.
				answer.put("Question", item.toJSON(item.sort));
				answer.put("Value", new JSONArray(item.value));
				array.put(answer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	public static String getTypeString(int type) {
		switch (type) {
		case TYPE_TEXT:
			return "简答题";
		case TYPE_SINGLE:
			return "单选题";
		case TYPE_MULTI:
			return "多选题";
		default:
			return "";
		}
	}

	private static List<String> trimmed(List<String> strings) {
		List<String> list = new LinkedList<String>();
		for (String s : strings) {
			list.add(s == null ? "" : s.trim());
		}
		return list;
	}

	/** A blank title, or for a choice fewer than two options or a blank option. */
	public boolean isEmpty() {
		if (title == null || title.trim().length() == 0) {
			return true;
		}
		if (type != TYPE_TEXT) {
			if (content.size() < 2) {
				return true;
			}
			// Options are trimmed first, so ["A", "  "] makes the question empty.
			for (String option : trimmed(content)) {
				if (option.length() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Two options with the same text. */
	public boolean hasSame() {
		if (type == TYPE_TEXT) {
			return false;
		}
		List<String> options = trimmed(content);
		// Trimming first makes "A" and " A " duplicates; e.g. ["A", " A ", "B"] gives a set of 2
		// against 3 options.
		Set<String> set = new HashSet<String>(options);
		return set.size() != options.size();
	}

	@Override
	public int compareTo(QuestionnaireItemEntity another) {
		return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getContent() {
		return content;
	}

	public void addContent(String option) {
		content.add(option);
	}

	/**
	 * Removing by index can leave fewer options than the minimum; fillSlots restores it only on
	 * construction or parsing.
	 */
	public void deleteContent(int position) {
		content.remove(position);
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = (value == null) ? new LinkedList<String>() : value;
	}

	public void addValue(String answer) {
		value.add(answer);
	}

	/**
	 * Removes only the first equal string, so a repeated answer stays once.
	 */
	public void deleteValue(String answer) {
		value.remove(answer);
	}

	public List<Number> getPercent() {
		return percent;
	}

	@Override
	public String toString() {
		return "QuestionnaireItemEntity [id=" + id + ", type=" + type + ", title=" + title
				+ ", content=" + content + ", value=" + value + "]";
	}
}

/*
 * Null-safe reads over org.json. The keyed getters all go through getJSONObjectValue and opt, and
 * the object and array getters fall back to the text parsers for a string value. As a result, JSON
 * stored as an escaped string inside another document reads the same as a nested value.
 */
package com.alderen.mobile.android.lib.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe JSON getters. Nothing here throws: a null source, a missing key or text that does not
 * parse gives "" (for values) or null (for objects and arrays).
 */
public class JSONUtil {

	/**
	 * The value as text. A missing key or a null object gives "", a JSON null gives the text
	 * "null", and a nested object or array gives its JSON text.
	 */
	public static String getJSONValue(JSONObject json, String key) {
		if (json == null || key == null) {
			return "";
		}
		// opt returns null only for a missing key; a JSON null comes back as JSONObject.NULL,
		// whose text is "null", and a number 1.5 gives "1.5".
		Object value = json.opt(key);
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * The raw value (String, Number, Boolean, JSONObject, JSONArray or JSONObject.NULL), or null
	 * when the object is null or the key is missing.
	 */
	public static Object getJSONObjectValue(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.opt(key);
	}

	/** Parses an object from text; null for null, "", "null" or text that is not an object. */
	public static JSONObject getJSONObject(String text) {
		// Blank text and the literal "null" are turned away before parsing, so they give null
		// without raising an exception.
		if (text == null || text.trim().length() == 0 || "null".equals(text.trim())) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** The object under key; a string value holding an object's JSON text is parsed too. */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		Object value = getJSONObjectValue(json, key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// A value of any other type, such as a number or JSONObject.NULL, gives null; a string
		// that is not an object's JSON also gives null, from the parser.
		return value instanceof String ? getJSONObject((String) value) : null;
	}

	/** Parses an array from text; null for null, "", "null" or text that is not an array. */
	public static JSONArray getJSONArray(String text) {
		if (text == null || text.trim().length() == 0 || "null".equals(text.trim())) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** The array under key; a string value holding an array's JSON text is parsed too. */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		Object value = getJSONObjectValue(json, key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		return value instanceof String ? getJSONArray((String) value) : null;
	}

	/** The object at index, or null for a null array, an index out of range or a non-object. */
	public static JSONObject getJSONObjectByIndex(JSONArray array, int index) {
		if (array == null || index < 0 || index >= array.length()) {
			return null;
		}
		Object value = array.opt(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// As with the keyed getters, a string element holding an object's JSON text is parsed, so
		// ["{\"a\":1}"] at index 0 gives the object {"a":1}.
		return value instanceof String ? getJSONObject((String) value) : null;
	}
}

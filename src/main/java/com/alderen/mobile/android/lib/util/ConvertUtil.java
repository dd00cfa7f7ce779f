/*
 * Stateless conversions that swallow bad input: text to int or double, a check that text fits a
 * long, URL percent-encoding, millisecond times to and from formatted text in the device's default
 * zone and locale, and day or clock-time comparisons. Each date call builds its own
 * SimpleDateFormat or Calendar, so no formatter is shared between threads.
 */
package com.alderen.mobile.android.lib.util;

import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Number, date and URL conversions. Parsing never throws: bad input gives 0, false or null.
 */
public class ConvertUtil {

	/** Patterns stringToDate accepts, tried in this order. */
	private static final String[] DATE_PATTERNS = { "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
			"yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };

	/** Whole numbers; decimals such as "3.0" are truncated. Anything else gives 0. */
	public static int strToInt(String src) {
		if (src == null) {
			return 0;
		}
		try {
			return Integer.parseInt(src.trim());
		} catch (NumberFormatException e) {
			// The fallback goes through double and a cast, which truncates toward zero: "3.9"
			// gives 3 and "-2.7" gives -2, and a value past the int range such as "1e12" saturates
			// to Integer.MAX_VALUE.
			return (int) strToDoubleValue(src);
		}
	}

	/** Any decimal number; anything else gives 0. */
	public static double strToDoubleValue(String src) {
		if (src == null) {
			return 0;
		}
		try {
			return Double.parseDouble(src.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True for an optional minus sign and 1 to 18 digits, so the text always fits a long. */
	public static boolean isNum(String src) {
		return src != null && src.matches("-?\\d{1,18}");
	}

	/**
	 * Percent-encodes (UTF-8) every character that may not stand in a URL, such as spaces and
	 * Chinese text, and keeps the URL's own delimiters and any existing %xx escapes.
	 * "http://h/a?$orderby=Id desc" becomes "http://h/a?$orderby=Id%20desc".
	 */
	public static String urlEncoder(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// ASCII letters, digits, the reserved and unreserved URL characters and '%' pass
			// unchanged, which is why an existing "%20" is not encoded a second time.
			if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
				sb.append(c);
			} else if (c == ' ') {
				sb.append("%20");
			} else {
				// A high surrogate is encoded together with the char after it, so the pair becomes
				// one four-byte UTF-8 sequence; setting i to end - 1 lets the loop's i++ skip the
				// low half. A single "é" gives "%C3%A9".
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				try {
					sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
				} catch (Exception e) {
					sb.append(c);
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** Date and time in the device's zone, e.g. "2016-01-02 03:04". */
	public static String getSystemDateFormat(long timeInMillis) {
		return timeInMillisToDateFormate(timeInMillis, "yyyy-MM-dd HH:mm");
	}

	/** Date only, e.g. "2016-01-02". */
	public static String getSystemShortDateFormat(long timeInMillis) {
		return timeInMillisToDateFormate(timeInMillis, "yyyy-MM-dd");
	}

	public static String timeInMillisToDateFormate(long timeInMillis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
	}

	/**
	 * Parses "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" and the same with "-", or
	 * "yyyy-MM-dd'T'HH:mm:ss", in the device's zone. Null when none of them matches.
	 */
	public static Date stringToDate(String src) {
		if (src == null) {
			return null;
		}
		String text = src.trim();
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			// Strict parsing rejects impossible dates such as "2016-02-30" instead of rolling them
			// into March.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// A pattern that matches only a prefix is refused: "2016-01-02 03:04" under
			// "yyyy-MM-dd" stops at index 10 of 16, so the loop goes on until "yyyy-MM-dd HH:mm"
			// consumes it all.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * Compares the calendar days of two times: 1 when end is on a later day than start, 0 on the
	 * same day, -1 on an earlier day.
	 */
	public static int compareDate(long start, long end) {
		long startDay = dayStart(start);
		long endDay = dayStart(end);
		// Both times are first moved to their local midnight, so 23:59 on one day against 00:01 on
		// the next gives 1 although they are two minutes apart.
		return endDay > startDay ? 1 : (endDay == startDay ? 0 : -1);
	}

	/**
	 * True when the clock time first ("H:m", padded or not) is strictly before second. False
	 * when either is not such a time.
	 */
	public static boolean compareShortTime(String first, String second) {
		int a = minutesOfDay(first);
		int b = minutesOfDay(second);
		return a >= 0 && b >= 0 && a < b;
	}

	private static int minutesOfDay(String time) {
		if (time == null || !time.trim().matches("\\d{1,2}:\\d{1,2}")) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		// "9:05" gives 545 and "10:00" gives 600, so compareShortTime("9:05", "10:00") is true;
		// the regex above guarantees both parts parse.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** Midnight at the start of the time's day. */
	public static long dayStart(long timeInMillis) {
		// Calendar.getInstance uses the default zone, so the midnight found is the device's local
		// midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}

/*
 * Shared static helpers. They parse server time strings into epoch milliseconds and format
 * milliseconds into display strings, including relative "just now / yesterday" forms. They also
 * load portraits and thumbnails from a local file or the image server, show the common dialogs,
 * write to the clipboard, and write files and name recordings in the audio cache directory. Every
 * relative time compares calendar days in the device's default zone against
 * System.currentTimeMillis().
 */
package com.alderen.mobile.android.base.lib.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.MessageBitmapCache;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusPhotoFromDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time formats, image loading, dialogs, clipboard and file helpers. Times are epoch milliseconds
 * shown in the device's zone.
 */
public class Utils {

	/** Host that relative server paths (e.g. "upload/a.jpg") are fetched from. */
	private static final String IMAGE_SERVER = "http://api.example:8855/";

	/**
	 * Server times: "2016-01-02T03:04:05", optionally with a fraction (".123") and a zone ("Z",
	 * "+08:00", "+0800"); the date may use "/" and the time may follow a space or be absent.
	 */
	private static final Pattern SERVER_TIME = Pattern.compile(
			"(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

	// ---------------------------------------------------------------- time

	/**
	 * Epoch milliseconds of a server time (see SERVER_TIME; all digits are taken as milliseconds
	 * already). A time without a zone is local time. 0 for null, "", "null" or anything else.
	 */
	public static long getTimeInMilli(String serverTime) {
		// Null gives 0, the same "no time" value the display helpers below return "" for.
		if (serverTime == null) {
			return 0;
		}
		String text = serverTime.trim();
		// A bare number of ten or more digits is taken as milliseconds unchanged. Example:
		// "1451703845000" comes back as 1451703845000.
		if (text.matches("\\d{10,}")) {
			return Long.parseLong(text);
		}
		Matcher m = SERVER_TIME.matcher(text);
		// matches() needs the whole trimmed string to fit, so trailing text, or "null", gives 0.
		if (!m.matches()) {
			return 0;
		}
		TimeZone zone = TimeZone.getDefault();
		String z = m.group(8);
		if (z != null) {
			// The zone is rewritten into a GMT offset id. "Z" becomes "GMT", "+08:00" becomes
			// "GMT+08:00", and "+0800" is split after three characters into "GMT+08:00".
			zone = TimeZone.getTimeZone("Z".equals(z) ? "GMT" : "GMT" + (z.contains(":") ? z : z.substring(0, 3) + ":" + z.substring(3)));
		}
		Calendar cal = Calendar.getInstance(zone);
		// clear() resets every field, so the current time's milliseconds and other leftover fields
		// cannot leak into the result.
		cal.clear();
		// Calendar months count from 0, hence the minus one. Missing hour, minute or second become
		// 0 through toInt, so "2016-01-02" is midnight of that day.
		cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				toInt(m.group(4)), toInt(m.group(5)), toInt(m.group(6)));
		String fraction = m.group(7);
		if (fraction != null) {
			// The fraction is padded with zeros and cut to three digits. So ".5" becomes 500 ms
			// and ".123456" becomes 123 ms.
			cal.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
		}
		return cal.getTimeInMillis();
	}

	private static int toInt(String digits) {
		return digits == null ? 0 : Integer.parseInt(digits);
	}

	/**
	 * Every pattern formatter below goes through ConvertUtil with the given pattern.
	 */
	private static String format(long time, String pattern) {
		return ConvertUtil.timeInMillisToDateFormate(time, pattern);
	}

	/** Date and time in the form the server takes, e.g. "2016-01-02T03:04:05". */
	public static String getDateFormate(long time) {
		return format(time, "yyyy-MM-dd'T'HH:mm:ss");
	}

	/** e.g. "2016-01-02 03:04:05". */
	public static String getDateFmtFromTime(long time) {
		return format(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** e.g. "2016-01-02 03:04". */
	public static String getDateFmtFromShortTime(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** Month, day and time, e.g. "01-02 03:04". */
	public static String getMDateFormate(long time) {
		return format(time, "MM-dd HH:mm");
	}

	/** e.g. "2016年01月02日 03:04". */
	public static String getDateFormateForChina(long time) {
		return format(time, "yyyy年MM月dd日 HH:mm");
	}

	/** The date with the year/month/day words of the app's strings, e.g. "2016年1月2日". */
	public static String getLongDateWithYear(long time, Context context) {
		// The fields come from a Calendar in the default zone and are not zero-padded. Month is
		// 0-based, hence the +1.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return String.format("%d%s%d%s%d%s", cal.get(Calendar.YEAR), context.getString(R.string.year),
				cal.get(Calendar.MONTH) + 1, context.getString(R.string.month),
				cal.get(Calendar.DAY_OF_MONTH), context.getString(R.string.day));
	}

	/** getLongDateWithYear plus the time, e.g. "2016年1月2日 03:04". */
	public static String getLongTimeWithShortTime(long time, Context context) {
		return String.format("%s %s", getLongDateWithYear(time, context), format(time, "HH:mm"));
	}

	/** Midnight at the start of the time's day. */
	public static long getMinTimeInDay(long time) {
		return ConvertUtil.dayStart(time);
	}

	/** {hour, minute} as "HH:mm"; "" for null. */
	public static String getTimeFormat(int[] time) {
		// Arrays with fewer than two elements also give "". Elements after the second are ignored.
		if (time == null || time.length < 2) {
			return "";
		}
		return String.format("%s:%s", getReminderNumStr(time[0]), getReminderNumStr(time[1]));
	}

	/** Two digits at least: 8 gives "08". */
	public static String getReminderNumStr(int num) {
		// Locale.US keeps ASCII digits whatever the device language.
		return String.format(Locale.US, "%02d", num);
	}

	/** Every run of digits in the text, in order: "|08:10||12:30|" gives {8, 10, 12, 30}. */
	public static int[] StrToIntArray(String text) {
		List<Integer> numbers = new ArrayList<Integer>();
		if (text != null) {
			// Each digit run is parsed as an int, so a run beyond the int range makes
			// Integer.parseInt throw. A null or digit-free text gives an empty array.
			Matcher m = Pattern.compile("\\d+").matcher(text);
			while (m.find()) {
				numbers.add(Integer.parseInt(m.group()));
			}
		}
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = numbers.get(i);
		}
		return result;
	}

	/** 0 today, 1 yesterday, and so on, by calendar day; negative for a future day. */
	private static int daysAgo(long time) {
		long today = getMinTimeInDay(System.currentTimeMillis());
		long day = getMinTimeInDay(time);
		// Both ends are local midnights, so the difference is whole days except across a
		// daylight-saving change, where it is 23 or 25 hours. Rounding turns 23/24 into 1 instead
		// of truncating it to 0.
		return (int) Math.round((today - day) / (24 * 3600 * 1000.0));
	}

	private static boolean isThisYear(long time) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
	}

	/**
	 * Post time in the circle: under a minute "刚刚" (just_now), under an hour "5分钟前"
	 * (minutes_ago), earlier today "3小时前" (hours_ago), yesterday "昨天 03:04", this year
	 * "01-02 03:04", else "2015-01-02 03:04". "" for no time.
	 */
	public static String dealCircleTime(long time, Context context) {
		// Zero or negative times mean "no time" and show nothing.
		if (time <= 0) {
			return "";
		}
		// A time in the future gives a negative diff, which falls into the first branch and shows
		// "just now".
		long diff = System.currentTimeMillis() - time;
		int days = daysAgo(time);
		// The minute and hour checks come before the day check. So a post 30 minutes old shows
		// minutes even if it was made before midnight.
		if (diff < 60 * 1000L) {
			return context.getString(R.string.just_now);
		} else if (diff < 3600 * 1000L) {
			return context.getString(R.string.minutes_ago, (int) (diff / (60 * 1000L)));
		} else if (days == 0) {
			return context.getString(R.string.hours_ago, (int) (diff / (3600 * 1000L)));
		}
		return olderDayAndTime(time, days, context);
	}

	/** For a day before today: yesterday "昨天 03:04", this year "01-02 03:04", else "2015-01-02 03:04". */
	private static String olderDayAndTime(long time, int days, Context context) {
		// The callers only pass days of 1 or more. Any value above 1 falls through to the year
		// check.
		if (days == 1) {
			return String.format("%s %s", context.getString(R.string.yesterday), format(time, "HH:mm"));
		}
		return format(time, isThisYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
	}

	/**
	 * Latest-activity time in the visit list: today "03:04", yesterday "昨天", this year "01-02",
	 * else "2015-01-02". "" for no time.
	 */
	public static String dealVisitTime(long time, Context context) {
		if (time <= 0) {
			return "";
		}
		int days = daysAgo(time);
		// Today and any future day both show just the clock time.
		if (days <= 0) {
			return format(time, "HH:mm");
		} else if (days == 1) {
			return context.getString(R.string.yesterday);
		}
		return format(time, isThisYear(time) ? "MM-dd" : "yyyy-MM-dd");
	}

	/**
	 * Consultation and reply time: today "03:04", yesterday "昨天 03:04", this year
	 * "01-02 03:04", else "2015-01-02 03:04". "" for no time.
	 */
	public static String dealConversationTopicTime(long time, Context context) {
		if (time <= 0) {
			return "";
		}
		int days = daysAgo(time);
		// The same day buckets as dealCircleTime, but with no "minutes/hours ago" forms for today.
		return days <= 0 ? format(time, "HH:mm") : olderDayAndTime(time, days, context);
	}

	// ---------------------------------------------------------------- images

	/** A full URL stays; a relative server path gets IMAGE_SERVER in front. */
	private static String toImageUri(String url) {
		if (url.contains("://")) {
			return url;
		}
		// A leading slash is dropped so the joined address has no double slash. Example:
		// "/upload/a.jpg" becomes IMAGE_SERVER + "upload/a.jpg".
		return IMAGE_SERVER + (url.startsWith("/") ? url.substring(1) : url);
	}

	private static boolean isLocalFile(String path) {
		// isFile rejects directories and missing files, so a stale local path falls back to the
		// server URL.
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	/**
	 * Shows a portrait: the local file when it exists, else the server picture, else the
	 * default portrait.
	 */
	public static void loadPortrait(Context context, ImageView imageView, String localPath, String url) {
		if (isLocalFile(localPath)) {
			ImageLoader.getInstance().displayImage("file://" + localPath, imageView);
		} else if (!displayServerImage(imageView, url)) {
			// The default portrait is shown only when there is neither a local file nor a usable
			// URL.
			imageView.setImageResource(R.drawable.default_portrait);
		}
	}

	/** Shows the server picture; false (showing nothing) for no url, "" or "null". */
	private static boolean displayServerImage(ImageView imageView, String url) {
		// The literal "null" is treated as empty, so a missing JSON value that arrives as that
		// text counts as no picture.
		if (url == null || url.trim().length() == 0 || "null".equals(url.trim())) {
			return false;
		}
		ImageLoader.getInstance().displayImage(toImageUri(url.trim()), imageView);
		return true;
	}

	/**
	 * Shows a thumbnail: the local file scaled to scale times the screen width when it exists,
	 * else the server picture. The last argument is not used (every caller passes null).
	 */
	public static void loadThumbnailPhoto(Context context, ImageView imageView, String localPath, String url,
			float scale, Object unused) {
		if (isLocalFile(localPath)) {
			// The local thumbnail comes from MessageBitmapCache. A null bitmap falls through to
			// the server picture.
			Bitmap bitmap = MessageBitmapCache.getInstance().getThumbnail(context, localPath, scale);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		// With no usable URL, nothing is set, and the view keeps whatever image it already had.
		displayServerImage(imageView, url);
	}

	/** A post's only picture, shown larger: half the screen width. */
	public static void loadThumbnailPhotoForOne(Context context, ImageView imageView, String localPath, String url) {
		loadThumbnailPhoto(context, imageView, localPath, url, 0.5f, null);
	}

	// ---------------------------------------------------------------- dialogs

	/** The take-a-photo / choose-from-album dialog; the listener gets the clicked button. */
	public static void showPhotoFromDialog(Activity activity, CusPhotoFromDialog.PhotoFromClickListener listener) {
		new CusPhotoFromDialog(activity, listener).show();
	}

	/**
	 * A confirm/cancel dialog showing msg. Confirm calls listener.onClick(args); cancel only
	 * closes.
	 */
	public static void showNoTitleHintDialog(Context context, Object args, String msg,
			CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener listener) {
		// The callback args and the listener are set before show(), so they are in place when the
		// dialog becomes clickable.
		CommonActionDialog dialog = new CommonActionDialog(context);
		dialog.setCallbackArgs(args);
		dialog.setOnSureActionExecuteDialogUpdateClickListener(listener);
		dialog.show();
		// The content view exists only once show() has run onCreate.
		dialog.setContent(msg);
	}

	// ---------------------------------------------------------------- clipboard

	/** Puts the text on the clipboard; false when there is nothing to copy. */
	public static boolean copyText(Context context, String text) {
		// Null text returns false without touching the clipboard. An empty string is still copied.
		return text != null && setClip(context, ClipData.newPlainText("text", text));
	}

	/** Puts the address on the clipboard as a URI; false for an empty address. */
	public static boolean copyUri(Context context, String uri) {
		// The address is trimmed before it is checked and parsed.
		return uri != null && uri.trim().length() > 0 && setClip(context, ClipData.newRawUri("URI", Uri.parse(uri.trim())));
	}

	private static boolean setClip(Context context, ClipData clip) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing clipboard service gives false, and nothing is copied.
		if (clipboard == null) {
			return false;
		}
		clipboard.setPrimaryClip(clip);
		return true;
	}

	// ---------------------------------------------------------------- other

	/** Mainland China mobile numbers: 11 digits starting 13, 14, 15, 17 or 18. */
	public static boolean isMobileNO(String phone) {
		// matches() needs the whole string, so spaces, dashes or a country prefix make it false.
		return phone != null && phone.matches("1[34578]\\d{9}");
	}

	/**
	 * A new file path for a recording in the audio cache directory (created if needed), named
	 * after prefix and the current time, e.g. ".../audioCache/0001_1451703845000.spx".
	 */
	public static String getAudioSavePath(String prefix) {
		// The directory is created before naming the file, so the returned path can be opened for
		// writing right away.
		File dir = new File(Constants.getAudioCacheDir());
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		// The current time in milliseconds keeps names from the same prefix apart, unless two
		// calls fall in the same millisecond.
		return new File(dir, String.format("%s_%s%s", prefix, System.currentTimeMillis(),
				Constants.DEFAULT_AUDIO_SUFFIX)).getPath();
	}

	/**
	 * Writes data to dir/name, creating dir if needed and replacing an existing file. Returns the
	 * file's path, or null when it could not be written.
	 */
	public static String writeFile(byte[] data, String dir, String name) {
		if (data == null || dir == null || name == null) {
			return null;
		}
		// A directory that cannot be created gives null before any file is opened.
		if (!ViewUtil.createMkdir(dir)) {
			return null;
		}
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so the new data replaces it whole.
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return file.getPath();
		} catch (Exception e) {
			return null;
		} finally {
			// The finally block closes the stream on both the success and the failure path. An
			// error on close is ignored, so a path already being returned still is.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}

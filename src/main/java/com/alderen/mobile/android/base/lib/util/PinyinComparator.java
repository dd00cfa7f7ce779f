/*
 * Sorts friends for an alphabetical index. A friend's sort letter is taken from its cached
 * sortLetters, or computed from the nickname and then stored on the entity. Latin initials map to
 * their upper case. Chinese characters are encoded to GB2312 and looked up by area/position code
 * in the bounds table. Everything else becomes "#".
 */
package com.alderen.mobile.android.base.lib.util;

import com.alderen.mobile.android.base.lib.entity.FriendEntity;

import java.util.Comparator;

/**
 * Orders friends by the first letter of their nickname's pinyin, A to Z, with "#" (anything that
 * is not a Latin letter or a level-1 GB2312 Chinese character) last; equal letters by nickname.
 */
public class PinyinComparator implements Comparator<FriendEntity> {

	/**
	 * Start of each initial's range in GB2312 area/position codes ((high byte - 160) * 100 + low
	 * byte - 160). Level-1 characters (1601-5589) are ordered by pinyin; no pinyin starts with
	 * I, U or V.
	 */
	private static final int[] GB_BOUNDS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * GB_LETTERS[i] covers codes from GB_BOUNDS[i] up to, but not including, GB_BOUNDS[i + 1].
	 * That is why the bounds array has one more element than the letters.
	 */
	private static final char[] GB_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	@Override
	public int compare(FriendEntity o1, FriendEntity o2) {
		// Comparing fills in any missing sort letter, so sorting a list leaves every entity with
		// one set.
		String l1 = o1.getSortLetters() != null ? o1.getSortLetters() : getFirstLetter(o1);
		String l2 = o2.getSortLetters() != null ? o2.getSortLetters() : getFirstLetter(o2);
		if (l1.equals(l2)) {
			String n1 = o1.getNickname() == null ? "" : o1.getNickname();
			String n2 = o2.getNickname() == null ? "" : o2.getNickname();
			return n1.compareTo(n2);
		}
		// "#" sorts after every letter. Two "#" entries were already ordered by nickname above.
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}

	/**
	 * Sets and returns the entity's sort letter: "A" to "Z" from the nickname's first character,
	 * or "#".
	 */
	public String getFirstLetter(FriendEntity entity) {
		String name = entity.getNickname() == null ? "" : entity.getNickname().trim();
		// Leading spaces are trimmed first. A null or blank nickname gets "#".
		char letter = name.length() == 0 ? '#' : firstLetter(name.charAt(0));
		String sortLetters = String.valueOf(letter);
		entity.setSortLetters(sortLetters);
		return sortLetters;
	}

	private static char firstLetter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		// ASCII characters other than letters, such as digits and punctuation, go under "#"
		// without the charset lookup.
		if (c < 128) {
			return '#';
		}
		try {
			// Characters outside GB2312 do not encode to exactly two bytes, so they skip the loop
			// and end as "#".
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Each byte is masked to 0–255 before the offset is subtracted. Example: bytes
				// 0xB0 and 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, the first bound,
				// which is letter A.
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int i = 0; i < GB_LETTERS.length; i++) {
					// Example: a code of 1700 lies in [1637, 1833), so i is 1 and the letter is
					// 'B'. Codes below 1601 or from 5590 up match no range.
					if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
						return GB_LETTERS[i];
					}
				}
			}
		} catch (Exception e) {
			// charset missing: falls through to "#"
		}
		return '#';
	}
}

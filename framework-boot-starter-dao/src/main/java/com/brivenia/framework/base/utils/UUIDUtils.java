package com.brivenia.framework.base.utils;

import java.util.UUID;

public class UUIDUtils {

	/**
	 * A new 32-character key, a random UUID without its dashes.
	 */
	public static String getStringValue() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * A new positive id, taken from a random UUID.
	 */
	public static long getUniqueLong() {
		// Clearing the sign bit keeps the value non-negative. Four of the remaining bits are the
		// fixed UUID version.
		return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}
}

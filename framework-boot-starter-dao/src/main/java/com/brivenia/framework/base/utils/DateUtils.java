/*
 * Formats the current local time with the pattern "yyyy-MM-dd HHmmssSSS" and parses such text back
 * into a Date, reading the parsed wall time in the system default zone.
 */
package com.brivenia.framework.base.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {

	/** 20 characters down to the millisecond, e.g. "2026-12-12 050403123". */
	private static final DateTimeFormatter LONG_DATE_20 = DateTimeFormatter.ofPattern("yyyy-MM-dd HHmmssSSS");

	public static String getCurrentFormatDateLong20() {
		return LocalDateTime.now().format(LONG_DATE_20);
	}

	public static Date getString2LongDate20(String text) {
		// Text that does not match the pattern throws DateTimeParseException.
		return Date.from(LocalDateTime.parse(text, LONG_DATE_20).atZone(ZoneId.systemDefault()).toInstant());
	}
}

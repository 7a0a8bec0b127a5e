/*
 * Static helpers for a DICOM gateway plugin: null-tolerant emptiness and value defaults, charset
 * re-decoding, version comparison, date and time reformatting, and conversion of integer tag keys
 * to hex text. The two static maps pair regex keys with DateTimeFormatter patterns, and getFormat
 * searches them to pick a parse pattern for removeDateTimeMilliseconds. No method changes these
 * maps after class loading.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;

import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {
	private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);
	/**
	 * Keys are regexes for times with one to four fractional digits, with or without colons;
	 * values are the matching formatter patterns.
	 */
	private static Map<String, String> timeFormats = new HashMap<String, String>();
	/**
	 * Keys are regexes for whole date prefixes; values are formatter patterns. The yyyyMMdd key
	 * matches exactly eight digits.
	 */
	private static Map<String, String> dateFormats;

	static {
		timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{1})", "HH:mm:ss.S");
		timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{2})", "HH:mm:ss.SS");
		timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{3})", "HH:mm:ss.SSS");
		timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{4})", "HH:mm:ss.SSSS");

		timeFormats.put("([0-9]{6}).([0-9]{1})", "HHmmss.S");
		timeFormats.put("([0-9]{6}).([0-9]{2})", "HHmmss.SS");
		timeFormats.put("([0-9]{6}).([0-9]{3})", "HHmmss.SSS");
		timeFormats.put("([0-9]{6}).([0-9]{4})", "HHmmss.SSSS");
	}

	static {
		dateFormats = new HashMap<String, String>();
		dateFormats.put("([0-9]{2})/([0-9]{2})/([0-9]{4})", "MM/dd/yyyy");
		dateFormats.put("([0-9]{4})-([0-9]{2})-([0-9]{2})", "yyyy-MM-dd");
		dateFormats.put("([0-9]{4})\\.([0-9]{2})\\.([0-9]{2})", "yyyy.MM.dd");
		dateFormats.put("([0-9]{8})", "yyyyMMdd");
	}

	private CommonUtil() {
	};

	/**
	 * Whitespace-only text counts as empty, so "  " returns true.
	 */
	public static boolean isEmpty(String item) {
		if (item == null) {
			return true;
		}
		return item.trim().isEmpty();
	}

	public static boolean isEmpty(List<?> item) {
		if (item == null) {
			return true;
		}
		return item.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> item) {
		if (item == null) {
			return true;
		}
		return item.isEmpty();
	}

	/**
	 * Re-decodes the bytes of data taken in encodingFrom as encodingTo. A blank charset on one
	 * side defaults to UTF-8, and the text is returned as is when both are blank or equal. An
	 * unknown charset is logged and the input is returned unchanged.
	 */
	public static String getEncoded(String data, String encodingFrom, String encodingTo) {
		if (isEmpty(data)) {
			return "";
		}

		boolean enTo = CommonUtil.isEmpty(encodingTo);
		boolean enFrom = CommonUtil.isEmpty(encodingFrom);
		if (enFrom && enTo) {// use default data not encoded
			return data;
		}

		if (enTo) {
			encodingTo = "UTF-8";
		}
		if (enFrom) {
			encodingFrom = "UTF-8";
		}

		if (encodingFrom.equals(encodingTo)) {// use default, data already encoded
			return data;
		}

		try {
			data = new String(data.getBytes(encodingFrom), encodingTo);
		} catch (UnsupportedEncodingException e) {
			log.error("Failed to encode: {}", data, e);
		}
		return data;
	}

	public static String getStringVal(Object item) {
		if (item == null) {
			return "";
		}
		return String.valueOf(item);
	}

	public static boolean hasBoolVal(Boolean item) {
		if (item == null) {
			return false;
		}
		return item;
	}

	public static int getIntVal(Integer item) {
		if (item == null) {
			return 0;
		}
		return item;
	}

	/**
	 * Blank text returns 0 without logging. Integer.parseInt does not trim, so " 5" passes the
	 * blank check, fails to parse, is logged and gives 0.
	 */
	public static int getIntVal(String item) {
		if (!CommonUtil.isEmpty(item)) {
			try {
				return Integer.parseInt(item);
			} catch (NumberFormatException e) {
				log.error("failed to parse number:{}", item);
			}
		}
		return 0;
	}

	/**
	 * v1 is built from version2, so the result is true when version2 compares greater than or
	 * equal to version1 under Maven version ordering. For example, ("5.22", "5.23") gives true.
	 * Either argument being null or empty gives false.
	 */
	public static boolean v2HigherEqualThenV1(String version1, String version2) {
		version1 = CommonUtil.getStringVal(version1);
		version2 = CommonUtil.getStringVal(version2);

		if (version1.isEmpty() || version2.isEmpty()) {
			return false;
		}

		DefaultArtifactVersion v1 = new DefaultArtifactVersion(version2);
		DefaultArtifactVersion v2 = new DefaultArtifactVersion(version1);

		return v1.compareTo(v2) >= 0;
	}

	/**
	 * Parses with formatFrom and prints with formatTo. For example, ("20200102", "yyyyMMdd",
	 * "dd.MM.yyyy") gives "02.01.2020". A bad value or pattern is logged and rethrown as
	 * Dcm4chee5PluginException, not swallowed.
	 */
	public static String reFormatDate(String dateString, String formatFrom, String formatTo) {
		dateString = CommonUtil.getStringVal(dateString).trim();

		if (dateString.isEmpty() || formatFrom.isEmpty() || formatTo.isEmpty()) {
			return "";
		}

		try {
			LocalDate date = LocalDate.parse(dateString, DateTimeFormatter.ofPattern(formatFrom));
			return date.format(DateTimeFormatter.ofPattern(formatTo));
		} catch (DateTimeParseException | IllegalArgumentException e) {
			log.error("Failed to apply date reformat from {} to {} for {}", formatFrom, formatTo, dateString);
			throw new Dcm4chee5PluginException("Failed to apply date reformat", e);
		}
	}

	public static String reFormatTime(String timeString, String formatFrom, String formatTo) {
		timeString = CommonUtil.getStringVal(timeString).trim();

		if (timeString.isEmpty() || formatFrom.isEmpty() || formatTo.isEmpty()) {
			return "";
		}

		try {
			LocalTime time = LocalTime.parse(timeString, DateTimeFormatter.ofPattern(formatFrom));
			return time.format(DateTimeFormatter.ofPattern(formatTo));
		} catch (DateTimeParseException | IllegalArgumentException e) {
			log.error("Failed to apply time reformat from {} to {} for {}", formatFrom, formatTo, timeString);
			throw new Dcm4chee5PluginException("Failed to apply time reformat", e);
		}
	}

	/**
	 * Builds a LocalDateTime pattern from the date key the text starts with and the time key it
	 * ends with. The first match found wins, and HashMap iteration order decides which is found
	 * first. The text must then be exactly date+time or date+space+time. For example, "2020-01-02
	 * 10:11:12.345" yields "yyyy-MM-dd HH:mm:ss.SSS".
	 */
	private static String getFormat(String dateTime) {
		String formatTime = "";
		String formatDate = "";
		String formatTimePattern = "";
		String formatDatePattern = "";

		// find the date pattern the text starts with and the time pattern it ends with
		for (Entry<String, String> dateFormat : dateFormats.entrySet()) {
			formatDatePattern = dateFormat.getKey();
			if (dateTime.matches(formatDatePattern + "(.+|)")) {
				formatDate = dateFormat.getValue();
				break;
			}
		}

		for (Entry<String, String> timeFormat : timeFormats.entrySet()) {
			formatTimePattern = timeFormat.getKey();
			if (dateTime.matches("(.+|)" + formatTimePattern)) {
				formatTime = timeFormat.getValue();
				break;
			}
		}

		// check if date or time present
		if (formatTime.isEmpty() && formatDate.isEmpty()) {
			return "";
		}

		// if date format matched, create DateTime format pattern for date text
		if (dateTime.matches(formatDatePattern + formatTimePattern)) {
			return formatDate + formatTime;
		}

		if (dateTime.matches(formatDatePattern + " " + formatTimePattern)) {
			return formatDate + " " + formatTime;
		}

		// no supported date or time format
		return "";
	}

	/**
	 * Drops the fractional seconds by reparsing and printing to seconds precision. "2020-01-02
	 * 10:11:12.345" becomes "2020-01-02 10:11:12". Text with no recognised format, or text that
	 * fails to parse, comes back unchanged.
	 */
	public static String removeDateTimeMilliseconds(String dateTime) {
		dateTime = CommonUtil.getStringVal(dateTime);

		if (dateTime.isEmpty()) {
			return "";
		}

		String format = getFormat(dateTime);
		if (format.isEmpty()) {
			return dateTime;
		}

		try {
			LocalDateTime time = LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(format));
			return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		} catch (DateTimeParseException | IllegalArgumentException e) {
			log.error("Failed to apply date reformat from {} to yyyy-MM-dd HH:mm:ss", format, e);
			return dateTime;
		}
	}

	/**
	 * Each tag becomes eight lowercase hex digits, so 0x00100010 gives "00100010". Null or empty
	 * input gives a new empty list.
	 */
	public static List<String> fieldsToHex(List<Integer> fields) {
		if (CommonUtil.isEmpty(fields)) {
			return new ArrayList<String>();
		}
		List<String> result = new ArrayList<String>();
		for (Integer item : fields) {
			result.add(String.format("%08x", item));
		}
		return result;
	}

	/**
	 * Only the keys are rewritten as eight-digit hex; the values are copied over as they are.
	 */
	public static Map<String, Object> filtersToHex(Map<Integer, Object> filters) {
		if (CommonUtil.isEmpty(filters)) {
			return new HashMap<String, Object>();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		for (Entry<Integer, Object> item : filters.entrySet()) {
			result.put(String.format("%08x", item.getKey()), item.getValue());
		}
		return result;
	}

	/**
	 * An index of -1 returns "". Every "*" is removed from the value, so "SM*TH" becomes "SMTH".
	 */
	public static String getData(ScrollableResults dataMap, int index) {
		if (index == -1 || dataMap.get(index) == null) {
			return "";
		}

		return CommonUtil.getStringVal(dataMap.get(index)).replace("*", "");
	}

	/**
	 * Appends item2 after a comma separator unless item2 is empty or already a substring of item1.
	 * For example, ("A", "B") gives "A, B" and ("A, B", "B") gives "A, B".
	 */
	public static String combineItems(String item1, String item2) {
		if (item2.isEmpty() || item1.contains(item2)) {
			return item1;
		}

		if (!item1.isEmpty()) {
			item1 += ", ";
		}
		return item1 + item2;
	}

}

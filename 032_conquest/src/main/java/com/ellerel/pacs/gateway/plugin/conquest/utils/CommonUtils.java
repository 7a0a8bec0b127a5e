/*
 * Static helpers for turning query results and filters into values: null-tolerant string and int
 * conversion, re-encoding a string between two charsets, a diagnostic that searches charset pairs
 * for one that makes a file path exist, eight-digit hex formatting of tag numbers, and checking
 * and reformatting date and time strings. The only shared state is the ordered DATE_FORMATS map,
 * filled once in the static block and read by getFormat for formatToDate.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils {
    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);
    /**
     * Splits on a literal dot; formatToTime uses it to drop fractional seconds.
     */
    private static final Pattern timeMilliseconds = Pattern.compile("\\.");
    /**
     * Insertion order matters: getFormat returns the format of the first regex that matches the
     * whole value.
     */
    private static final Map<String, String> DATE_FORMATS = new LinkedHashMap<>();

    static {
        DATE_FORMATS.put("([0-9]{4})-([0-9]{2})-([0-9]{2})", "yyyy-MM-dd");
        DATE_FORMATS.put("([0-9]{8})", "yyyyMMdd");
    }

    private CommonUtils() {
    }

    /**
     * Any other index, negative or not, goes straight to dataMap.get; a null cell becomes an empty
     * string rather than null.
     */
    public static String getData(final ScrollableResults dataMap, final int index) {
        // -10 marks a column that is not part of the query
        if (index == -10) {
            return "";
        }
        Object data = dataMap.get(index);
        if (data == null) {
            return "";
        }
        return data.toString();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Trims and turns both backslashes and forward slashes into the platform separator, e.g. on
     * Windows a/b\c becomes a\b\c; null or blank input is returned untouched.
     */
    public static String updatePathSeparators(String value) {
        if (!isEmpty(value)) {
            value = value.trim().replace("\\", File.separator);
            value = value.replace("/", File.separator);
        }
        return value;
    }

    public static String getString(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Parses through double so 12.0 or 1e2 are accepted, then truncates toward zero: 3.9 gives 3,
     * -3.9 gives -3, and values beyond int range clamp to Integer.MIN_VALUE or MAX_VALUE. Null,
     * blank or unparsable input yields 0.
     */
    public static int getInt(Object value) {
        if (value != null) {
            String val = value.toString().trim();
            if (!val.isEmpty()) {
                try {
                    return (int) Double.parseDouble(val);
                } catch (final NumberFormatException e) {
                    log.error("Fails parse Series number:{}", value);
                }
            }
        }
        return 0;
    }

    public static String getEncoded(String data, String encodingFrom,
            String encodingTo) {
        return getEncoded(data, encodingFrom, encodingTo, Charset.defaultCharset().displayName());
    }

    /**
     * Reinterprets the string by encoding it in encodingFrom and decoding the bytes as encodingTo,
     * so é taken from UTF-8 to ISO-8859-1 comes out as Ã©. Blank data gives an empty string; if
     * both names are blank, or they match ignoring case once blanks take defaultEncoding, data is
     * returned as is.
     */
    public static String getEncoded(String data, String encodingFrom,
            String encodingTo, String defaultEncoding) {
        if (isEmpty(data)) {
            return "";
        }
        final boolean enTo = isEmpty(encodingTo);
        final boolean enFrom = isEmpty(encodingFrom);
        String value = data;
        if (!enFrom || !enTo) {
            if (enTo) {
                encodingTo = defaultEncoding;
            }
            if (enFrom) {
                encodingFrom = defaultEncoding;
            }
            if (encodingFrom.equalsIgnoreCase(encodingTo)) {
                return data;
            }
            // On any failure value still holds data, so the input comes back unconverted.
            try {
                value = new String(value.getBytes(encodingFrom), encodingTo);
            } catch (final UnsupportedEncodingException e) {
                log.error("Failed to encode: {}", data, e);
            } catch (final Exception e) {
                log.trace("Failed to encode: {}", data, e);
            }
        }
        log.trace("Encode:{}->{}, {}->{}", encodingFrom, encodingTo, data, value);
        return value;
    }

    /**
     * When test is true, tries every ordered pair of installed charsets, N squared conversions,
     * and logs each pair whose result names an existing file under badPath, without stopping at
     * the first hit; it only logs and returns nothing.
     */
    public static void testEncoding(final Boolean test, final Path badPath, final String secondPartPath) {
        if (test == null || !test) {
            return;
        }
        if (log.isInfoEnabled()) {
            log.info("Default charset:{}, testing path:{}, {}", Charset.defaultCharset().displayName(), badPath,
                    secondPartPath);
        }
        final List<String> codes = new ArrayList<>(Charset.availableCharsets().keySet());
        boolean founded = false;
        for (final String codeFrom : codes) {
            for (final String codeTo : codes) {
                final String result = getEncoded(secondPartPath, codeFrom, codeTo);
                if (CommonUtils.testPathExist(badPath, result)) {
                    founded = true;
                    log.info("Test Encoding:{} -> {} = {}", codeFrom, codeTo, result);
                }
            }
        }
        if (!founded) {
            log.info("Can't determine encoding for path:{} {}", badPath, secondPartPath);
        }
    }

    /**
     * Any exception from resolving or checking the path, such as an invalid path string, counts as
     * not existing.
     */
    private static boolean testPathExist(final Path badPath, final String result) {
        try {
            return badPath.resolve(result).toFile().exists();
        } catch (final Exception e) {
            log.trace("Failed to test path:{}, {}", badPath, result, e);
            return false;
        }
    }

    /**
     * Each tag becomes eight zero-padded lowercase hex digits, e.g. 2097171 becomes 00200013; a
     * null or empty list gives a new empty list.
     */
    public static List<String> fieldsToHex(List<Integer> fields) {
        if (fields == null || fields.isEmpty()) {
            return new ArrayList<>();
        }
        final List<String> result = new ArrayList<>(fields.size());
        for (final Integer item : fields) {
            result.add(String.format("%08x", item));
        }
        return result;
    }

    /**
     * Keys are converted the same way and values kept; the result is a HashMap, so the input order
     * is not kept.
     */
    public static Map<String, Object> filtersToHex(Map<Integer, Object> filters) {
        if (filters == null || filters.isEmpty()) {
            return new HashMap<>();
        }
        final Map<String, Object> result = new HashMap<>(filters.size());
        for (final Map.Entry<Integer, Object> item : filters.entrySet()) {
            result.put(String.format("%08x", item.getKey()), item.getValue());
        }
        return result;
    }

    /**
     * Null becomes an empty string and input is trimmed; a non-empty value that does not parse as
     * yyyyMMdd raises ConquestPluginException instead of being returned.
     */
    public static String validDateString(String dateString) {
        // May produce errors if the date is correctly formatted, but not
        // meaningful
        dateString = getString(dateString).trim();
        if (!dateString.isEmpty()) {
            try {
                LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"));
            } catch (Exception e) {
                log.error("Failed to validate date:{} format:yyyyMMdd", dateString);
                throw new ConquestPluginException("Failed to validate date", e);
            }
        }
        return dateString;
    }

    /**
     * Appends item2 after a comma and space unless it is blank or already a substring of item1,
     * e.g. CT plus MR gives CT, MR and adding MR again changes nothing; item1 must be non-null
     * whenever item2 is non-blank.
     */
    public static String combineItems(String item1, String item2) {
        if (!isEmpty(item2) && !item1.contains(item2)) {
            if (!isEmpty(item1)) {
                item1 += ", ";
            }
            item1 += item2;
        }
        return item1;
    }

    /**
     * Only eight-digit values are rewritten, from yyyyMMdd to yyyy-MM-dd; values already in
     * yyyy-MM-dd, unmatched or null come back unchanged, and a parse failure is logged and the
     * input returned.
     */
    public static String formatToDate(String dateString) {
        String formatFrom = getFormat(dateString, DATE_FORMATS);
        String formatTo = "yyyy-MM-dd";
        if (formatFrom.isEmpty() || formatFrom.equals(formatTo)) {
            return dateString;
        }
        try {
            LocalDate date = LocalDate.parse(dateString, DateTimeFormatter.ofPattern(formatFrom));
            dateString = date.format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            log.error("Failed to reformat date from:{} to {}", formatFrom, formatTo, e);
        }
        return dateString;
    }

    /**
     * Null becomes empty; the text before the first dot is parsed as HHmmss, so 101530.123 gives
     * 10:15:30. On a parse failure, or for a lone dot whose split yields no parts, the trimmed
     * input is returned with any fraction intact.
     */
    public static String formatToTime(String dateString) {
        dateString = getString(dateString).trim();
        if (!dateString.isEmpty()) {
            String formatFrom = "HHmmss";
            String formatTo = "HH:mm:ss";
            String[] value = timeMilliseconds.split(dateString);
            if (value.length > 0) {

                try {
                    LocalTime date = LocalTime.parse(value[0], DateTimeFormatter.ofPattern(formatFrom));
                    dateString = date.format(DateTimeFormatter.ofPattern(formatTo));
                } catch (DateTimeParseException | IllegalArgumentException e) {
                    log.error("Failed to reformat time from:{} to {}", formatFrom, formatTo, e);
                }
            }
        }
        return dateString;
    }

    /**
     * String.matches needs the whole value to match; blank values and no match give an empty
     * string.
     */
    private static String getFormat(String value, Map<String, String> formats) {
        if (!isEmpty(value)) {
            for (final Map.Entry<String, String> format : formats.entrySet()) {
                if (value.matches(format.getKey())) {
                    return format.getValue();
                }
            }
        }
        return "";
    }
}

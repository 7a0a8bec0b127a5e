/*
 * Static helpers the plugin uses to turn database values into display strings, to format and parse
 * LocalDateTime with fixed patterns, to re-read a string through another charset, to URL-decode,
 * to build absolute storage paths and to flatten ExtraParameters into a plain map. Conversion
 * failures are logged and turned into empty or null results, except for a missing formatter or an
 * unsupported URL encoding, which throw.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {

    private DataUtil() {
        // prevent instantiation
    }

    private static final Logger LOG = LoggerFactory.getLogger(DataUtil.class);

    public final static DateTimeFormatter DB_VALUE_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public final static DateTimeFormatter DB_VALUE_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public final static DateTimeFormatter DB_VALUE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * This is a 14-digit compact date-time pattern with no separators, unlike the dashed and
     * colon-separated database patterns above.
     */
    public final static DateTimeFormatter FILTER_DB_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public final static String UTF8_ENCODING = "UTF-8";

    /**
     * A null value, or one whose trimmed text is "*", gives "". Any other value comes back as
     * toString untrimmed: " * " gives "", but " AB " gives " AB ".
     */
    public static String convertDbValue(Object value) {
        return (value == null || value.toString().trim().equals("*")) ? "" : value.toString();
    }
    public static String convertDbValueNoLeadingTrailingSpaces(Object value) {
        return convertDbValue(value).trim();
    }

    /**
     * Each caret becomes a space before the outer trim, so "A^B^" gives "A B".
     */
    public static String convertPatientNameDbValue(Object value) {
        return convertDbValue(value).replace("^", " ").trim();
    }

    /**
     * A null formatter throws, while a null value gives "". A formatting error is logged and also
     * gives "", so callers cannot tell it apart from a null value.
     */
    public static String convertLocalDateTimeToString(DateTimeFormatter df, LocalDateTime value) {
        if (df == null) {
            throw new IllegalArgumentException("Missing date formatter parameter");
        }
        if (value == null) {
            return "";
        }
        try {
            return df.format(value);
        } catch (Exception e) {
            LOG.error("Failed to convert date/time value <{}> to string format.", value);
            return "";
        }
    }

    /**
     * Returns null for a null value or for text that does not parse. With DB_VALUE_DATE_FORMATTER
     * or DB_VALUE_TIME_FORMATTER, the result is always null, because a LocalDateTime needs both a
     * date and a time.
     */
    public static LocalDateTime convertStringToLocalDateTime(DateTimeFormatter df, String value) {
        if (df == null) {
            throw new IllegalArgumentException("Missing date formatter parameter");
        }
        if (value == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(value, df);
        } catch (Exception e) {
            LOG.error("Failed to convert string <{}> to date/time value.", value);
            return null;
        }
    }

    /**
     * Encodes the text with the given charset, then decodes those bytes as UTF-8. With
     * "ISO-8859-1", for example, "Ã©" becomes the bytes C3 A9 and then "é". The charset must not
     * be null. An unknown charset is logged and the input comes back unchanged.
     */
    public static String getUnicode(String data, String charset) {
        if (data != null && ! data.isEmpty() && ! charset.isEmpty()) {
            try {
                byte[] str = data.getBytes(charset);
                data = new String(str, StandardCharsets.UTF_8);
            } catch (UnsupportedEncodingException e) {
                LOG.error("Failed to get unicode string [{}]", data);
            }
        }
        return data;
    }
    /**
     * A null or empty url, or a missing encoding, returns the url as given. URLDecoder turns "+"
     * into a space and each "%xx" sequence into its byte. An unsupported encoding is rethrown as a
     * plugin exception.
     */
    public static String decodeURL(String url, String encoding) {
        if (url != null && ! url.isEmpty()) {
            if (encoding != null && ! encoding.isEmpty()) {
                try {
                    url = URLDecoder.decode(url, encoding);
                } catch (UnsupportedEncodingException e) {
                    throw new Dcm4chee2PluginException(e);
                }
            }
        }
        return url;
    }

    public static String buildPathString(String dirPath, String filePath, String defaultStoragePath) {
        // Joins the directory and the file path. If the result does not look absolute, that is, it
        // does not start with "/" or "\", and its second character is not ":" as in "C:", the
        // default storage path is put in front: "a" plus "b/c" with "/data" gives "/data/a/b/c". A
        // relative result of one character throws on charAt(1).
        String pathString = Paths.get(dirPath, filePath).toString();
        if(!(pathString.charAt(0) == '/' || pathString.charAt(1) == ':' || pathString.startsWith("\\"))) {
            pathString = Paths.get(defaultStoragePath, pathString).toString();
        }
        return pathString;
    }

    /**
     * Gives an empty mutable HashMap when the input is null or empty. Otherwise, each Parameter
     * enum constant with a non-null value is stored under its name(), and null values are left
     * out.
     */
    public static Map<String, Object> extraParamsToReadableMap(ExtraParameters extraParameters) {
        Map<String, Object> result = new HashMap<>();
        if (extraParameters != null && !extraParameters.isEmpty()) {
            for (ExtraParameters.Parameter item : ExtraParameters.Parameter.values()) {
                Object value = extraParameters.getParameter(item);
                if (value != null) {
                    result.put(item.name(), value);
                }
            }
        }
        return result;
    }
}

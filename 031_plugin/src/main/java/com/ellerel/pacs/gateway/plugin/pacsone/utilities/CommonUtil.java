/*
 * Holds stateless helpers the plugin uses while building queries and result rows: text
 * normalisation and charset conversion, hex tag formatting, reading values from scroll rows, and
 * the access rule for private studies. getParameters turns the SDK's extra parameters into a
 * PluginExtraParameters, which allowView and allowStudy then read to decide what a user may see.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {
    private final static Logger log = LoggerFactory.getLogger(CommonUtil.class);

    private CommonUtil(){}

    /**
     * Whitespace-only text counts as empty, so "  " is treated like null.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Encodes the string with encodingFrom and decodes those bytes with encodingTo. A blank
     * charset name defaults to UTF-8, and the text is returned unchanged when both names are blank
     * or both name the same charset. Blank data always gives an empty string, and an unknown
     * charset name is logged and the input returned as it was.
     */
    public static String getEncoded(String data, String encodingFrom, String encodingTo) {

        if (isEmpty(data)) return "";

        boolean enTo = isEmpty(encodingTo);
        boolean enFrom = isEmpty(encodingFrom);
        if (enFrom && enTo) return data;

        if (enTo) encodingTo = "UTF-8";
        if (enFrom) encodingFrom = "UTF-8";
        if (encodingFrom.equals(encodingTo)) return data;

        try {
            data = new String(data.getBytes(encodingFrom), encodingTo);
        } catch (UnsupportedEncodingException e) {
            log.error("Failed to encode: " + data, e);
        }

        return data;
    }

    /**
     * Formats each tag as eight lowercase hex digits with leading zeros, so 255 becomes "000000ff"
     * and -1 becomes "ffffffff".
     */
    public static List<String> fieldsToHex(List<Integer> fields) {
        if (fields == null || fields.isEmpty()) return new ArrayList<>();

        List<String> result = new ArrayList<>(fields.size());
        for (Integer item : fields) {
            result.add(String.format("%08x", item));
        }

        return result;
    }

    /**
     * Applies the same formatting as fieldsToHex to the map keys and carries the values over
     * unchanged.
     */
    public static Map<String, Object> filtersToHex(Map<Integer, Object> filters) {
        if (filters == null || filters.isEmpty()) return new HashMap<>();

        Map<String, Object> result = new HashMap<>(filters.size());
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            result.put(String.format("%08x", item.getKey()), item.getValue());
        }

        return result;
    }

    public static String getString(Object value) {
        if (value == null) return "";
        return String.valueOf(value).trim();
    }

    /**
     * Reads the column at the given index of the current scroll row and turns null into an empty
     * string.
     */
    public static String getData(ScrollableResults dataMap, int index) {
        Object data = dataMap.get(index);
        if (data == null) return "";

        return data.toString();
    }

    /**
     * Joins the non-blank parts with single spaces in last, first, middle order, so ("A", "", "C")
     * gives "A C". The parts themselves are not trimmed.
     */
    public static String getFullName(String lastName, String firstName, String middleName) {
        List<String> names = new ArrayList<>();
        if (!isEmpty(lastName)) names.add(lastName);
        if (!isEmpty(firstName)) names.add(firstName);
        if (!isEmpty(middleName)) names.add(middleName);
        if (names.isEmpty()) return "";

        return String.join(" ", names);
    }

    /**
     * Expects key=value. "k=v" stores k to v, "k=v=w" keeps only v, and "k=" stores nothing
     * because split drops the trailing empty part. A key that is already present is overwritten.
     */
    public static void parseLocation(String location, Map<String, String> mappedPaths) {
        if (location == null || location.isEmpty()) return;
        String[] parts = location.split("=");
        if (parts.length > 1) mappedPaths.put(parts[0], parts[1]);
    }

    /**
     * Casts the three values straight from the SDK parameters, and an absent value is passed on as
     * returned. With null or empty input, the result keeps its defaults.
     */
    public static PluginExtraParameters getParameters(ExtraParameters extraParameters) {
        PluginExtraParameters result = new PluginExtraParameters();

        if (extraParameters == null || extraParameters.isEmpty()) return result;

        result.setViewPrivate((Boolean) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_VIEW_PRIVATE));
        result.setUserFirstName((String) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME));
        result.setUserLastName((String) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME));

        return result;
    }

    /**
     * No parameters means no restriction, so viewing is allowed.
     */
    public static boolean allowView(PluginExtraParameters extraParameters) {
        if (extraParameters == null || extraParameters.isEmpty()) return true;

        return extraParameters.isViewPrivate();
    }

    /**
     * Public studies, and users allowed to view private ones, pass at once; this also covers null
     * parameters, so the reads below never see a null object. Otherwise one physician field must
     * contain both the user's first and last name as substrings. For example, "DR A B" matches
     * first name "A" and last name "B". If both names are empty, the study is refused.
     */
    public static boolean allowStudy(final boolean isPrivate, String referringPhysician, String readingPhysician,
                                     final PluginExtraParameters extraParameters) {

        if (!isPrivate || allowView(extraParameters)) return true;

        String userName = extraParameters.getUserFirstName();
        String userLastName = extraParameters.getUserLastName();
        if (userName.isEmpty() && userLastName.isEmpty()) return false;

        referringPhysician = getString(referringPhysician);
        readingPhysician = getString(readingPhysician);

        return (referringPhysician.contains(userName) && referringPhysician.contains(userLastName)) ||
                (readingPhysician.contains(userName) && readingPhysician.contains(userLastName));
    }
}

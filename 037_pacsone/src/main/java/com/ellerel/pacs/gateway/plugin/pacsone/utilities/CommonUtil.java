/*
 * Stateless helpers shared by the plugin, grouped by the kind of work they do. Some convert
 * between charsets and between date strings and dates. Others render tag numbers as hex keys, read
 * query result cells, and build display names. The rest read the caller's extra parameters and
 * decide whether a private study may be shown. Most of them map null or blank input to "" or 0
 * instead of throwing; the date parsers are the exception and throw PacsOnePluginException.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil
{
    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    private CommonUtil()
    {
    }

    /**
     * A value made only of whitespace counts as empty.
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Reinterprets the text by encoding it in encodingFrom and decoding those bytes as encodingTo.
     * A blank charset name defaults to UTF-8, and when both names end up equal the data is
     * returned unchanged. For example, from "UTF-8" with to blank becomes UTF-8 to UTF-8, so
     * nothing changes. Blank data gives "". An unknown charset is logged and the input is returned
     * as it was.
     */
    public static String getEncoded(String data, String encodingFrom, String encodingTo)
    {
        if (CommonUtil.isEmpty(data))
        {
            return "";
        }
        final boolean enTo = CommonUtil.isEmpty(encodingTo);
        final boolean enFrom = CommonUtil.isEmpty(encodingFrom);
        if (enFrom && enTo)
        {
            return data;
        }
        if (enTo)
        {
            encodingTo = "UTF-8";
        }
        if (enFrom)
        {
            encodingFrom = "UTF-8";
        }
        if (encodingFrom.equals(encodingTo))
        {
            return data;
        }
        try
        {
            data = new String(data.getBytes(encodingFrom), encodingTo);
        }
        catch (UnsupportedEncodingException e)
        {
            log.error("Failed to encode: {}", data, e);
        }
        return data;
    }

    /**
     * Each tag becomes eight zero-padded lowercase hex digits. For example, 1048592 is 0x100010,
     * which becomes "00100010". Null or empty input gives a new empty list.
     */
    public static List<String> fieldsToHex(List<Integer> fields)
    {
        return fields != null && !fields.isEmpty()
               ? fields.stream()
                       .map(item -> String.format("%08x", item))
                       .collect(Collectors.toList())
               : new ArrayList<>();
    }

    /**
     * Keys get the same eight-digit hex form and values are kept as they are. Distinct integers
     * give distinct keys, so no entry is lost.
     */
    public static Map<String, Object> filtersToHex(Map<Integer, Object> filters)
    {
        if (filters == null || filters.isEmpty())
        {
            return new HashMap<>();
        }
        final Map<String, Object> result = new HashMap<>(filters.size());
        for (Map.Entry<Integer, Object> item : filters.entrySet())
        {
            result.put(String.format("%08x", item.getKey()), item.getValue());
        }
        return result;
    }

    public static String getString(String value)
    {
        return value != null ? value : "";
    }

    public static String getString(Object value)
    {
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Trims before parsing, so " 12 " gives 12. Null or unparsable input such as "1.5" gives 0,
     * and only the unparsable case is logged.
     */
    public static int getInt(Object value)
    {
        if (value != null)
        {
            try
            {
                return Integer.parseInt(String.valueOf(value).trim());
            }
            catch (NumberFormatException e)
            {
                log.error("Failed to parse int: {}", value, e);
            }
        }
        return 0;
    }

    /**
     * Reads column index of the current row. A null cell or a null result set gives "".
     */
    public static String getData(ScrollableResults dataMap, int index)
    {
        if (dataMap != null)
        {
            final Object item = dataMap.get(index);
            return item == null ? "" : item.toString();
        }
        return "";
    }

    /**
     * Joins the parts in the order last, first, middle and skips blank ones. For example, ("L",
     * null, "M") gives "L M".
     */
    public static String getFullName(String lastName, String firstName, String middleName)
    {
        final List<String> names = new ArrayList<>();
        if (!isEmpty(lastName))
        {
            names.add(lastName);
        }
        if (!isEmpty(firstName))
        {
            names.add(firstName);
        }
        if (!isEmpty(middleName))
        {
            names.add(middleName);
        }
        return names.isEmpty() ? "" : String.join(" ", names);
    }

    /**
     * Splits on '=' and stores the first two pieces as key and value. For example, "a=b=c" stores
     * a to b, and text without '=' stores nothing. An existing key is overwritten.
     */
    public static void parseLocation(String location, Map<String, String> mappedPaths)
    {
        if (CommonUtil.isEmpty(location))
        {
            return;
        }
        final String[] parts = location.split("=");
        if (parts.length > 1)
        {
            mappedPaths.put(parts[0], parts[1]);
        }
    }

    /**
     * Null or empty input gives a fresh PluginExtraParameters with nothing set. The casts expect a
     * Boolean and two Strings under those keys.
     */
    public static PluginExtraParameters getParameters(ExtraParameters extraParameters)
    {
        final PluginExtraParameters result = new PluginExtraParameters();
        if (extraParameters != null && !extraParameters.isEmpty())
        {
            result.setViewPrivate((Boolean) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_VIEW_PRIVATE));
            result.setUserFirstName((String) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME));
            result.setUserLastName((String) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME));
        }
        return result;
    }

    /**
     * Private studies are visible when there are no extra parameters or when view-private is
     * granted.
     */
    public static boolean allowView(PluginExtraParameters extraParameters)
    {
        return extraParameters == null || extraParameters.isEmpty() || extraParameters.isViewPrivate();
    }

    /**
     * Non-private studies are always allowed. For a private one without view permission, both the
     * user's first and last name must appear as substrings of one physician field. For example,
     * names "F" and "L" match referring physician "L^F". When both names are empty the study is
     * refused. extraParameters is non-null here because allowView returned false.
     */
    public static boolean allowStudy(boolean isPrivate, String referringPhysician, String readingPhysician, PluginExtraParameters extraParameters)
    {
        if(isPrivate && !allowView(extraParameters))
        {
            final String userName = extraParameters.getUserFirstName();
            final String userLastName = extraParameters.getUserLastName();
            if(userName.isEmpty() && userLastName.isEmpty())
            {
                return false;
            }
            referringPhysician = CommonUtil.getString(referringPhysician);
            readingPhysician = CommonUtil.getString(readingPhysician);
            return (referringPhysician.contains(userName) && referringPhysician.contains(userLastName)) ||
                   (readingPhysician.contains(userName) && readingPhysician.contains(userLastName));
        }
        return true;
    }

    /**
     * Only checks the yyyyMMdd format and returns the trimmed text; a value with separators fails
     * and throws. Blank input gives "".
     */
    public static String validDateString(String dateString)
    {
        dateString = getString(dateString).trim();
        if(!dateString.isEmpty())
        {
            try
            {
                LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"));
            }
            catch (Exception e)
            {
                log.error("Failed to validate date:{} format:yyyyMMdd", dateString);
                throw new PacsOnePluginException("Failed to validate date", e);
            }
        }
        return dateString;
    }

    /**
     * Parses with the same yyyyMMdd pattern but returns a java.sql.Date, the type the PostgreSQL
     * study entity maps studydate to. Blank input gives null.
     */
    public static Date dateStringToDate(String dateString)
    {
        dateString = getString(dateString).trim();
        if(!dateString.isEmpty())
        {
            try
            {
                return Date.valueOf(LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd")));
            }
            catch (Exception e)
            {
                log.error("Failed to format date:{} to format:yyyyMMdd", dateString);
                throw new PacsOnePluginException("Failed to re-format date", e);
            }
        }
        return null;
    }

    /**
     * A java.sql.Date is formatted as yyyy-MM-dd, while any other object, such as the MySQL string
     * date, falls back to toString(). Null gives "".
     */
    public static String dateToString(Object date)
    {
        if(date != null)
        {
            if(date instanceof Date)
            {
                try
                {
                    return ((Date)date).toLocalDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                }
                catch (DateTimeException e)
                {
                    log.error("Failed to apply date format:yyyy-MM-dd", e);
                }
            }
            return date.toString();
        }
        return "";
    }

    /**
     * Appends item2 after ", " unless it is empty or already a substring of item1. For example,
     * ("CT", "MR") gives "CT, MR", and ("CT, MR", "MR") is returned unchanged.
     */
    public static String combineItems(String item1, String item2)
    {
        if(!item2.isEmpty() && !item1.contains(item2))
        {
            if(!item1.isEmpty())
            {
                item1 += ", ";
            }
            item1 += item2;
        }
        return item1;
    }
}

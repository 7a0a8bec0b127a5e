/*
 * Static helpers shared by the license code. They cover null-tolerant string and number
 * conversion, yyyy-MM-dd date parsing and comparison, path checks and moves, and JSON reading and
 * writing through Jackson. They also build an MD5 fingerprint over the leaf values of nested maps
 * and lists, sleep and stop threads, and trim a client session map to a connection limit. Most
 * helpers log and return an empty string, zero, false or null instead of throwing. The date
 * comparisons pass values through escapeDateValue first, so all-zero placeholders count as absent.
 */
package com.ellerel.license.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ellerel.license.service.type.ClientSessionData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils {
    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);
    /**
     * Shared by parseJson and mapData. stringJson builds its own mapper, so its inclusion settings
     * do not affect reading.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Unknown JSON fields are skipped instead of failing, and objects with no serializable
        // properties are written as {} instead of throwing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    private CommonUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String getString(Object item) {
        if (item == null) {
            return "";
        }
        return String.valueOf(item);
    }

    /**
     * Parses as a float and then truncates toward zero, so "3.9" gives 3, "-2.5" gives -2 and
     * "1e3" gives 1000. Empty or unparsable text gives 0.
     */
    public static int getInt(String item) {
        if (!isEmpty(item)) {
            try {
                return (int) Float.parseFloat(item);
            } catch (Exception e) {
                log.error("Failed to parse number:" + item, e);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Counts to the last second of the given yyyy-MM-dd day plus one more second, which reaches
     * the following midnight. With now at 23:00:00 on that day, the result is 3,601,000. Past days
     * give negative values, and empty input gives 0.
     */
    public static long millisFromNow(String dateString) {
        if (!isEmpty(dateString)) {
            LocalDateTime dateTime = parseDateTime(dateString + " 23:59:59");
            return Duration.between(LocalDateTime.now(), dateTime).toMillis() + 1000L;
        }
        return 0L;
    }

    /**
     * Uses integer division and only the largest whole unit. 90,000,000 ms gives "1 days",
     * 5,400,000 gives "1 hours", and anything under 60,000 gives "0 minutes".
     */
    public static String millisToFormatedString(Long millis) {
        if (millis >= 24L * 60 * 60 * 1000) {
            return millis / (24L * 60 * 60 * 1000) + " days";
        } else if (millis >= 60L * 60 * 1000) {
            return millis / (60L * 60 * 1000) + " hours";
        }
        return millis / (60L * 1000) + " minutes";
    }

    /**
     * Counts whole days from today's midnight to the date's midnight. Tomorrow gives 1 and
     * yesterday -1. Empty or unparsable input gives 0, the same as today.
     */
    public static long daysFromNow(String dateString) {
        LocalDate localDate = parseDate(dateString);
        if (localDate != null) {
            return Duration.between(LocalDate.now().atStartOfDay(), localDate.atStartOfDay()).toDays();
        }
        return 0L;
    }

    public static String currentDateTime(String format) {
        //format=yyyyMMddHHmm => 202304261136
        //format=yyyy-MM-dd_HH-mm-ss => 2023-04-26_12-33-45
        if (!isEmpty(format)) {
            try {
                return LocalDateTime.now().format(DateTimeFormatter.ofPattern(format));
            } catch (Exception e) {
                log.error("Failed to get current date with format:" + format, e);
                return "";
            }
        }
        return "";
    }

    public static LocalDate parseDate(String dateString) {
        if (!isEmpty(dateString)) {
            try {
                return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                log.error("Failed to apply format:yyyy-MM-dd for " + dateString, e);
                return null;
            }
        }
        return null;
    }

    public static LocalDateTime parseDateTime(String dateString) {
        if (!isEmpty(dateString)) {
            try {
                return LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                log.error("Failed to apply format:yyyy-MM-dd for " + dateString, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Maps null and the all-zero placeholder dates, with or without a time, to the empty string,
     * so callers treat them as absent.
     */
    public static String escapeDateValue(String value) {
        if (isEmpty(value)
                || "0000-00-00".equals(value)
                || "0000-00-00 00:00".equals(value)
                || "0000-00-00 00:00:00".equals(value)) {
            return "";
        }
        return value;
    }

    /**
     * Returns false when either date is missing, a placeholder or unparsable. It also returns
     * false when both are the same day, because isAfter is strict.
     */
    public static boolean date1IsOlderThenDate2(String date1, String date2) {
        // true when date2 is after date1
        date1 = escapeDateValue(date1);
        date2 = escapeDateValue(date2);
        if (!date1.isEmpty() && !date2.isEmpty()) {
            LocalDate d1 = parseDate(date1);
            LocalDate d2 = parseDate(date2);
            if (d1 != null && d2 != null) {
                return d2.isAfter(d1);
            }
            return false;
        }
        return false;
    }

    /**
     * The date must be strictly before today; a date equal to today is not older.
     */
    public static boolean dateIsOlderThanNow(String date) {
        date = escapeDateValue(date);
        if (date.isEmpty()) {
            return false;
        }
        LocalDate d = parseDate(date);
        return d != null && LocalDate.now().isAfter(d);
    }

    /**
     * Needs the full yyyy-MM-dd HH:mm:ss text. The value "0000-00-00 00:00" is caught by
     * escapeDateValue, but other shorter forms fail to parse and give false.
     */
    public static boolean dateTimeIsOlderThanNow(String dateTime) {
        dateTime = escapeDateValue(dateTime);
        if (dateTime.isEmpty()) {
            return false;
        }
        LocalDateTime d = parseDateTime(dateTime);
        return d != null && LocalDateTime.now().isAfter(d);
    }

    public static String getFileName(Path filePath) {
        if (!pathIsEmpty(filePath)) {
            Path name = filePath.getFileName();
            if (name != null) {
                return name.toString();
            }
        }
        return "";
    }

    public static boolean pathIsEmpty(Path filePath) {
        return filePath == null || filePath.toString().isEmpty();
    }

    public static boolean pathExist(Path filePath) {
        if (!pathIsEmpty(filePath)) {
            return Files.exists(filePath);
        }
        return false;
    }

    public static boolean removeFile(Path filePath) {
        try {
            return Files.deleteIfExists(filePath);
        } catch (IOException e) {
            log.error("failed to remove file:" + filePath, e);
            return false;
        }
    }

    /**
     * Returns true only when the source existed and the move finished. A missing source, an empty
     * path or a move error is logged and gives false.
     */
    public static boolean renameFile(Path file1, Path file1New) {
        if (!pathIsEmpty(file1) && !pathIsEmpty(file1New)) {
            try {
                if (Files.exists(file1)) {
                    // Files.move without REPLACE_EXISTING fails when the target exists, so the
                    // existing target is replaced by the move itself.
                    Files.move(file1, file1New, StandardCopyOption.REPLACE_EXISTING);
                    return true;
                }
                log.error("Failed to rename - missing {}", file1);
            } catch (Exception e) {
                log.error("Failed to rename " + file1 + " -> " + file1New, e);
            }
            return false;
        }
        return false;
    }

    /**
     * Null or empty text, and any parse or mapping error, give null, so callers must check the
     * result for null.
     */
    public static <T> T parseJson(String jsonString, Class<T> clazz) {
        if (!isEmpty(jsonString)) {
            try {
                return objectMapper.readValue(jsonString, clazz);
            } catch (IOException e) {
                log.error("Failed to parse class:" + clazz + " json:" + jsonString, e);
                return null;
            }
        }
        return null;
    }

    /**
     * convertValue goes through the same shared mapper, so unknown properties in a Map source are
     * ignored here too. Conversion errors give null.
     */
    public static <T> T mapData(Object data, Class<T> clazz) {
        if (data != null) {
            try {
                return objectMapper.convertValue(data, clazz);
            } catch (IllegalArgumentException e) {
                log.error("Failed to map data " + e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    public static String stringJson(Object data) {
        if (data != null) {
            try {
                // A fresh mapper is built on each call. NON_EMPTY, set last, leaves out null
                // fields as well as empty strings, collections and maps.
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
                return objectMapper.writeValueAsString(data);
            } catch (Exception e) {
                log.error("Failed get to json string for " + data, e);
                return "";
            }
        }
        return "";
    }

    /**
     * Builds a fingerprint that does not depend on key order. Leaf values are collected
     * recursively, sorted as strings and joined with commas before hashing: {a:"x", b:["y", 1]}
     * yields "1,x,y". A map whose leaves are all of unsupported types gives an empty list and so
     * the empty string.
     */
    public static String getValuesHashCode(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            List<String> res = getObjectValues(data);
            Collections.sort(res);
            if (!res.isEmpty()) {
                return getMD5(String.join(",", res));
            }
        }
        return "";
    }

    /**
     * Each digest byte becomes two lowercase hex digits, 32 characters in all, and the whole
     * string is then uppercased.
     */
    public static String getMD5(String data) {
        if (!isEmpty(data)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data.getBytes(StandardCharsets.UTF_8));

                byte[] digest = md.digest();

                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString().toUpperCase(Locale.getDefault());
            } catch (Exception e) {
                log.error("failed to form MD5 for " + data, e);
                return "";
            }
        }
        return "";
    }

    /**
     * Map keys are ignored; only the values are walked.
     */
    private static void getObjectValues(List<String> result, Map<Object, Object> item) {
        if (item != null && !item.isEmpty()) {
            for (Map.Entry<Object, Object> mapItem : item.entrySet()) {
                result.addAll(getObjectValues(mapItem.getValue()));
            }
        }
    }

    private static void getObjectValues(List<String> result, List item) {
        if (item != null && !item.isEmpty()) {
            for (Object listItem : item) {
                result.addAll(getObjectValues(listItem));
            }
        }
    }

    /**
     * Only String, Integer and Boolean count as leaves, and each is trimmed. Other scalars such as
     * Long or Double add nothing. Maps and lists recurse through the two private overloads.
     */
    public static List<String> getObjectValues(Object item) {
        List<String> result = new ArrayList<>();
        if (item != null) {
            if (item instanceof String || item instanceof Integer || item instanceof Boolean) {
                result.add(item.toString().trim());
            } else if (item instanceof Map) {
                getObjectValues(result, (Map<Object, Object>) item);
            } else if (item instanceof List) {
                getObjectValues(result, (List) item);
            }
        }
        return result;
    }

    /**
     * A present key whose value is null yields "" rather than the default, and a null default also
     * yields "".
     */
    public static String getMapString(Map data, String key, String defaultValue) {
        if (data != null && !data.isEmpty()) {
            if (data.containsKey(key)) {
                return getString(data.get(key));
            }
        }
        return getString(defaultValue);
    }

    /**
     * The stored value goes through toString and getInt, so "7.8" gives 7.
     */
    public static int getMapInt(Map data, String key, int defaultValue) {
        if (data != null && !data.isEmpty()) {
            if (data.containsKey(key)) {
                return getInt(data.get(key).toString());
            }
        }
        return defaultValue;
    }

    /**
     * A zero delay returns false at once without sleeping. On interrupt the thread's interrupted
     * flag is set again, so callers further up can still see it.
     */
    public static boolean sleep(long ms) {
        if (ms == 0L) {
            return false;
        }
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            log.trace("Sleep interrupted", e);
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean activeThread(Thread someThread) {
        return someThread != null && someThread.isAlive();
    }

    /**
     * Interrupts a live thread and then waits at most one second for it to end. It returns whether
     * or not the thread has stopped.
     */
    public static void stopThread(Thread someThread) {
        if (someThread != null) {
            if (someThread.isAlive()) {
                someThread.interrupt();
            }
            try {
                someThread.join(1000L);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A limit of 0 or less empties the map and returns every id. Over the limit, the first
     * maxConnections entries in descending ClientSessionData order are kept: with 5 clients and a
     * limit of 3, the 3 highest stay and the other 2 ids are returned. At or under the limit
     * nothing changes and the returned list is empty.
     */
    public static List<String> removeLatestClients(ConcurrentMap<String, ClientSessionData> clients, long maxConnections) {
        List<String> removedClientIds = new ArrayList<>();
        if (clients != null && !clients.isEmpty()) {
            if (maxConnections <= 0L) {
                removedClientIds = new ArrayList<>(clients.keySet());
                clients.clear();
                return removedClientIds;
            }

            if (clients.size() > maxConnections) {
                ConcurrentMap<String, ClientSessionData> stayClientIds = getStayClients(clients, maxConnections);
                Set<String> ids = clients.keySet();
                for (String id : ids) {
                    if (!stayClientIds.containsKey(id)) {
                        removedClientIds.add(id);
                    }
                }
                // The caller's own map object is rebuilt from the kept entries, so it ends up
                // holding only those.
                clients.clear();
                if (!stayClientIds.isEmpty()) {
                    clients.putAll(stayClientIds);
                }
            }

        }
        return removedClientIds;
    }

    private static ConcurrentMap<String, ClientSessionData> getStayClients(ConcurrentMap<String, ClientSessionData> clients, long maxConnections) {
        List<Map.Entry<String, ClientSessionData>> entries = new ArrayList<>(clients.entrySet());
        // The comparator arguments are swapped so that the sort runs in descending order.
        entries.sort((first, second) -> second.getValue().compareTo(first.getValue()));
        ConcurrentMap<String, ClientSessionData> stayClientIds = new ConcurrentHashMap<>();
        int i = 0;
        for (Map.Entry<String, ClientSessionData> entry : entries) {
            stayClientIds.put(entry.getKey(), entry.getValue());
            i++;
            // maxConnections is at least 1 here, so checking after each put keeps exactly that
            // many entries.
            if (i >= maxConnections) {
                break;
            }
        }
        return stayClientIds;
    }

    /**
     * Compares the lowercase forms of both values, using the default locale.
     */
    public static boolean equalsIgnoreCase(String value1, String value2) {
        return value1.toLowerCase(Locale.getDefault()).equals(value2.toLowerCase(Locale.getDefault()));
    }
}

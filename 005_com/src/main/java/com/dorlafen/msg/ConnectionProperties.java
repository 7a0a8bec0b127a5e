/*
 * Turns connection Properties, a raw URL and a database name into public fields that channels and
 * pools read. The constructor keeps the defaults, reads and bounds the timeouts, decides whether
 * the connection is remote and builds a normalized fullUrl; noHost is set last. Static find
 * helpers read one value from any Properties, each with its own rules for missing, null or empty
 * values, and the matching instance methods apply them to the stored properties.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateUtils;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class ConnectionProperties {
    /**
     * Only an explicit "true" for ignoreCompressionFile turns this off; a missing or null
     * Properties leaves it true.
     */
    public boolean compressFile = true;
    public String baseUrl = null;
    public String rawUrl = null;
    public String fullUrl = null;
    public boolean remote = false;
    public String host = null;
    public String port = null;
    public String database = null;
    public int serverType;
    public String user = null;
    public boolean noHost;
    public String password = null;
    public int lockTimeout = 1000;
    public int soTimeout = 1000;
    public String charSet = null;
    public boolean reserved = false;
    /** Table lists stay in the database folder and its direct subfolders. */
    public boolean singleLevel = false;
    /**
     * Kept in milliseconds and 30 minutes by default, although the property itself is given in
     * minutes.
     */
    public int maxIdleTime = 1000 * 60 * 30;
    public String token;
    public Calendar timeZone = null;
    public int kind;
    public Properties properties;

    /**
     * Returns null when no Properties were supplied.
     */
    public String getProperty(String name) {
        return properties == null ? null : properties.getProperty(name);
    }

    /**
     * With null Properties only kind, properties, both URL fields and database are set, every
     * other field keeps its default, and noHost equals ignoreMissingHost.
     */
    public ConnectionProperties(int kind, String defaultHost, boolean ignoreMissingHost, String rawUrl,
                                Properties p, String database) {
        this.kind = kind;
        this.properties = p;
        this.rawUrl = rawUrl;
        this.baseUrl = rawUrl;
        this.database = database;
        if (p != null) {
            token = p.getProperty("token");
            host = p.getProperty("host");
            // An empty host is treated as absent, so it neither gets a port nor makes the
            // connection remote.
            if (host != null && host.length() == 0)
                host = null;
            if (host != null) {
                // A port is read only when there is a host, and "8029" fills in when it is unset.
                port = p.getProperty("port");
                if (port == null)
                    port = "8029";
            }
            user = p.getProperty("user");
            password = p.getProperty("password");
            // The values "null" and "" both give a null charset.
            charSet = getNullableProperty("charSet", null);
            String nameTmp = p.getProperty("lockTimeout");
            if (nameTmp != null) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value; 0 puts
                // back the 1000 default.
                lockTimeout = Integer.parseInt(nameTmp);
                if (lockTimeout == 0)
                    lockTimeout = 1000;
            }
            nameTmp = p.getProperty("soTimeout");
            if (nameTmp != null) {
                soTimeout = Integer.parseInt(nameTmp);
                if (soTimeout == 0)
                    soTimeout = 1000;
            }
            nameTmp = p.getProperty("maxIdleTime");
            if (nameTmp != null) {
                // Clamped to 1 through 1440 minutes, with 0 or less meaning 30, and then converted
                // to milliseconds. For example "0" becomes 1,800,000, "45" becomes 2,700,000 and
                // "2000" is capped at 86,400,000.
                maxIdleTime = Integer.parseInt(nameTmp);
                if (maxIdleTime <= 0)
                    maxIdleTime = 30;
                else if (maxIdleTime > 1440)
                    maxIdleTime = 1440;
                maxIdleTime *= 60000;
            }
            // serverType 5 is never remote. Any other type with a host is remote, and type 0 is
            // promoted to 1 and written back into p, so later readers of p see the promoted name.
            serverType = ErrorCodeBase.parseServerType(p.getProperty("serverType"));
            if (serverType != 5 && host != null) {
                remote = true;
                if (serverType == 0) {
                    serverType = 1;
                    p.setProperty("serverType",
                            ErrorCodeBase.serverTypes[serverType]);
                }
            }
            // Needs a non-null database. It is lower-cased and loses one trailing slash or
            // backslash: "Data/Sales/" with no host and defaultHost "loc" gives "loc/data/sales".
            // With a host, the host, port and server type name are put in front.
            if (rawUrl != null) {
                fullUrl = database.toLowerCase();
                if (fullUrl.length() > 0
                        && (fullUrl.charAt(fullUrl.length() - 1) == '/' || fullUrl
                        .charAt(fullUrl.length() - 1) == '\\'))
                    fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
                if (host == null)
                    fullUrl = defaultHost + "/" + fullUrl;
                else
                    fullUrl = "//" + host + ":" + port + "/" + defaultHost
                            + ErrorCodeBase.serverTypes[serverType] + "/" + fullUrl;
                if (token != null)
                    fullUrl = fullUrl + "?token=" + token;
            }
            String tmp = p.getProperty("timezone");
            if (tmp != null) {
                // "local" in any case uses DateUtils.getCalendar; other values go through
                // TimeZone.getTimeZone, which falls back to GMT for an ID it does not recognize.
                if (tmp.equalsIgnoreCase("local"))
                    timeZone = DateUtils.getCalendar();
                else
                    timeZone = Calendar.getInstance(TimeZone.getTimeZone(tmp));
            }
            tmp = p.getProperty("ignoreCompressionFile");
            if (tmp != null && tmp.equalsIgnoreCase("true")) {
                // Any value other than a case-insensitive "true" leaves compression on.
                compressFile = false;
            } else {
                compressFile = true;
            }
        }
        noHost = host == null && ignoreMissingHost;
    }

    public final String getPropertyOrDefault(String key, String defaultVal) {
        return findProperty(properties, key, defaultVal);
    }

    /**
     * When the key is unset, defaultVal is used as a second key name rather than returned as the
     * value, so findProperty(p, "a", "b") yields p's value for "b". Null Properties give null.
     */
    public static final String findProperty(Properties p, String key,
                                            String defaultVal) {
        String val = null;
        if (p != null) {
            val = p.getProperty(key);
            if (val == null) {
                val = p.getProperty(defaultVal);
            }
        }
        return val;
    }

    public final String getNullableProperty(String key, String defaultVal) {
        return findNullableProperty(properties, key, defaultVal);
    }

    /**
     * An unset key or null Properties gives defaultVal, while a stored "null" or "" gives null.
     */
    public static final String findNullableProperty(Properties p, String key,
                                                    String defaultVal) {
        String val;
        if (p != null) {
            val = p.getProperty(key);
            if (val == null) {
                val = defaultVal;
            } else if ("null".equals(val) || val.length() == 0) {
                val = null;
            }
        } else {
            val = defaultVal;
        }
        return val;
    }

    public final boolean getBooleanProperty(String key, boolean defaultVal) {
        return findBooleanProperty(properties, key, defaultVal);
    }

    /**
     * Any value that is present but not "true" in some case gives false; defaultVal applies only
     * when the key is unset or p is null.
     */
    public static final boolean findBooleanProperty(Properties p, String key,
                                                    boolean defaultVal) {
        if (p != null) {
            String val = p.getProperty(key);
            if (val != null)
                return val.equalsIgnoreCase("true");
        }
        return defaultVal;
    }

    public final boolean getBooleanPropertyOrDefault(String key,
                                                      String defaultKey, boolean defaultVal) {
        return findBooleanPropertyOrDefault(properties, key, defaultKey,
                defaultVal);
    }

    /**
     * Goes through findProperty, so defaultKey is a fallback key name, and defaultVal is used only
     * when both keys are unset.
     */
    public static final boolean findBooleanPropertyOrDefault(Properties p,
                                                            String key, String defaultKey, boolean defaultVal) {
        if (p != null) {
            String val = findProperty(p, key, defaultKey);
            if (val != null)
                return val.equalsIgnoreCase("true");
        }
        return defaultVal;
    }

}

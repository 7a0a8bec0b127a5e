/*
 * Parses a connection's Properties once, in the constructor, into public fields that sessions and
 * services read directly. The constructor fills in credentials, host and port, timeouts, server
 * type, a normalized connection URL, an optional calendar and the compression flag. It then
 * derives embedded and remote from the host, the server type and the svr argument. The static
 * lookup helpers read a Properties object with fallbacks to a second key, a default value or a
 * boolean parse, and the instance wrappers apply them to this object's properties.
 */
package com.dorlafen.msg;

import com.dorlafen.global.SeedSource;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class ConnectionSettings {
    public int clientId;
    public String originalUrl = null;
    public String serverUrl = null;
    public String connectionUrl = null;
    public boolean embedded;
    public boolean remote = false;
    public String host = null;
    public String port = null;
    public String databaseName = null;
    public int serverType;
    public Properties properties;
    public String user = null;
    public String password = null;
    public String token;
    public int lockTimeout = 1000;
    public int soTimeout = 1000;
    public String charSet = null;
    public boolean compressionFile = true;
    public boolean ignoreCompressionFile = false;
    /**
     * Held in milliseconds; the default is 30 minutes.
     */
    public int maxIdleTime = 1000 * 60 * 30;
    public Calendar calendar = null;

    public String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }

    @SuppressWarnings("deprecation")
    public ConnectionSettings(int clientId, String product, boolean svr, String serverUrl, Properties properties,
                              String databaseName) {
        this.clientId = clientId;
        this.properties = properties;
        this.serverUrl = serverUrl;
        originalUrl = serverUrl;
        this.databaseName = databaseName;
        if (properties != null) {
            token = properties.getProperty("token");
            host = properties.getProperty("host");
            // An empty host is treated as absent, so the remote flag, the port default and the
            // host form of the URL are all skipped.
            if (host != null && host.length() == 0)
                host = null;
            if (host != null) {
                port = properties.getProperty("port");
                if (port == null)
                    port = "8029";

            }
            user = properties.getProperty("user");
            password = properties.getProperty("password");
            charSet = lookupPropertyOrNull(properties, "charSet", null);
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
            // constructor. A zero or negative value falls back to 1000.
            String s = properties.getProperty("lockTimeout");
            if (s != null) {
                lockTimeout = Integer.parseInt(s);
                if (lockTimeout <= 0)
                    lockTimeout = 1000;
            }
            String soTemiout = properties.getProperty("soTimeout");
            if (soTemiout != null) {
                soTimeout = Integer.parseInt(soTemiout);
                if (soTimeout <= 0)
                    soTimeout = 1000;
            }
            String maxIt = properties.getProperty("maxIdleTime");
            if (maxIt != null) {
                // The property is in minutes, clamped to 1..1440 (with 30 used for zero or
                // negative), then stored as milliseconds. Example: "45" gives 2,700,000, "0" gives
                // 1,800,000, and "2000" gives 86,400,000.
                maxIdleTime = Integer.parseInt(maxIt);
                if (maxIdleTime <= 0)
                    maxIdleTime = 30;
                else if (maxIdleTime > 24 * 60)
                    maxIdleTime = 24 * 60;
                maxIdleTime = maxIdleTime * 60 * 1000;
            }
            serverType = ProtocolConstants.parseServerType(properties.getProperty("serverType"));
            // Any host makes the settings remote unless the type is FileProxy. A missing or
            // unknown type becomes TCPServer and is written back into the caller's Properties.
            if (serverType != ProtocolConstants.SERVER_TYPE_FILE_PROXY && host != null) {
                remote = true;
                if (serverType == ProtocolConstants.SERVER_TYPE_NONE) {
					serverType = ProtocolConstants.SERVER_TYPE_TCP;
                    properties.setProperty("serverType", ProtocolConstants.SERVER_TYPE_NAMES[serverType]);
                }
            }
            if (serverUrl != null) {
                // Example: databaseName "Data/" becomes "data". With host "srv", port "8029",
                // product "p" and type TCPServer the result is "//srv:8029/pTCPServer/data", and
                // without a host it is "p/data". Only one trailing slash or backslash is removed.
                connectionUrl = databaseName.toLowerCase();
                if (connectionUrl.length() > 0
                        && (connectionUrl.charAt(connectionUrl.length() - 1) == '/' || connectionUrl.charAt(connectionUrl
                        .length() - 1) == '\\'))
                    connectionUrl = connectionUrl.substring(0, connectionUrl.length() - 1);
                if (host == null) {
                    connectionUrl = product + "/" + connectionUrl;
                } else {
                    connectionUrl = "//" + host + ":" + port + "/" + product
                            + ProtocolConstants.SERVER_TYPE_NAMES[serverType] + "/" + connectionUrl;
                }
                if (token != null)
                    connectionUrl += "?token=" + token;
            }
            String ti_z = properties.getProperty("timezone");
            if (ti_z != null) {
                if (ti_z.equalsIgnoreCase("local")) {
                    calendar = SeedSource.localCalendar();
                } else {
                    // An unknown zone id yields a GMT calendar, as TimeZone.getTimeZone does for
                    // ids it cannot parse.
                    calendar = Calendar.getInstance(TimeZone.getTimeZone(ti_z));
                }
            }
            String ig_compression = properties.getProperty("ignoreCompressionFile");
			// Only the literal "true", in any case, turns compression off; any other value keeps
			// the default.
			if (ig_compression != null && ig_compression.equalsIgnoreCase("true"))
				compressionFile = false;
        }
        // Embedded and remote are exclusive: embedded requires no host, and remote requires one.
        embedded = host == null && svr;
    }

    public final String getPropertyOrDefault(String key, String defaultKey) {
    	return lookupProperty(properties, key, defaultKey);
    }

    /**
     * defaultKey names a second property to read when key is absent; it is not a default value. A
     * null Properties gives null.
     */
    public static final String lookupProperty(Properties p, String key, String defaultKey) {
        String s = null;
        if (p != null && (s = p.getProperty(key)) == null)
            s = p.getProperty(defaultKey);
        return s;
    }

    public final String getPropertyOrNull(String key, String defaultVal) {
        return lookupPropertyOrNull(properties, key, defaultVal);
    }

    /**
     * An absent key gives defaultVal, while the literal "null" or an empty value gives null. A
     * null Properties also gives defaultVal.
     */
    public static final String lookupPropertyOrNull(Properties p, String key, String defaultVal) {
        String s;
        if (p != null) {
            s = p.getProperty(key);
            if (s == null)
                s = defaultVal;
            else if ("null".equals(s) || s.length() == 0)
                s = null;
        } else {
			s = defaultVal;
        }
        return s;
    }

    public final boolean getBooleanProperty(String key, boolean defaultVal) {
        return lookupBooleanProperty(properties, key, defaultVal);
    }

    /**
     * Once the key is present, only "true" in any case yields true; any other value, such as
     * "yes", yields false.
     */
    public static final boolean lookupBooleanProperty(Properties p, String key, boolean defaultVal) {
        boolean bval = defaultVal;
        if (p != null) {
            String s = p.getProperty(key);
            if (s != null)
                bval = s.equalsIgnoreCase("true");
        }
        return bval;
    }

    public final boolean getBooleanPropertyOrDefault(String key, String defaultKey, boolean defaultVal) {
        return lookupBooleanPropertyOrDefault(properties, key, defaultKey, defaultVal);
    }

    /**
     * Reads key, then defaultKey, and parses the first value found the way lookupBooleanProperty
     * does. defaultVal is returned only when neither property exists.
     */
    public static final boolean lookupBooleanPropertyOrDefault(Properties p, String key, String defaultKey,
                                                        boolean defaultVal) {
        if (p != null) {
            String s = lookupProperty(p, key, defaultKey);
            if (s != null)
                defaultVal = s.equalsIgnoreCase("true");
        }
        return defaultVal;
    }
}

/*
 * Reads a Properties object into public connection settings: host and port, credentials, charset,
 * temp directory, lock timeout, delayed-close time, cache size, server type and optional crypt
 * data. Numeric settings are parsed, bounded and converted to milliseconds or bytes. The
 * constructor ends by building a url string from the base path, driver index and, when a host is
 * set, host, port and server type. getTempDir resolves a usable directory later, on first demand,
 * and caches it.
 */
package com.valsalia.global;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionConfig {
    public int driverIndex;
    public Properties properties;
    public boolean remote = false;
    public String rawName = null;
    public String dbName = null;
    public String url = null;
    public String basePath = null;
    public int serverType;
    public String host = null;
    public int port = 0;
    public String user = null;
    public String password = null;
    public String charSet = null;
    public int pageSize = 1024;
    public int lockTimeout = 1000;
    public boolean readOnly = false;
    public static final int MODE_NONE = 0;
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public int retryCount = 0;
    public File defaultDir = null;
    public String tmpDir = null;
    /**
     * Cache filled by getTempDir under the instance lock; once set it is returned as is.
     */
    private File tmpDirFile = null;
    public int delayedCloseMillis = 2000;
    public int maxCacheSize = 1048576;
    /**
     * Stays null unless a crypt method and a non-empty key are both given; length holds the method
     * code, data the key bytes and dirty the storeCryptKey flag.
     */
    public DataBlock cryptInfo = null;
    public int socketTimeout = 4000;
    public int idleTimeout = 10 * 60;
    public boolean compressed = false;
    public boolean debug = false;

    public ConnectionConfig(int index, String dbName, Properties properties, String basePath) throws SQLException {
        this.driverIndex = index;
        this.dbName = dbName;
        this.rawName = dbName;
        this.properties = properties;
        this.basePath = basePath;
        if (properties != null) {
            this.host = properties.getProperty("host");
            // An empty host counts as no host, so port parsing and remote mode are skipped.
            if (this.host != null && this.host.length() == 0) {
                this.host = null;
            }
            if (this.host != null) {
                String property = properties.getProperty("port");
                if (property != null) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text; the port
                    // is only read when a host is present.
                    this.port = Integer.parseInt(property);
                }
                // A missing, zero or negative port falls back to 8029.
                if (this.port <= 0) {
                    this.port = 8029;
                }
            }
            this.user = properties.getProperty("user");
            this.password = properties.getProperty("password");
            this.charSet = getStringProperty(properties, "charSet", null);
            this.tmpDir = properties.getProperty("tmpdir");
            String property = properties.getProperty("lockTimeout");
            if (property != null) {
                this.lockTimeout = Integer.parseInt(property);
            }
            // delayedClose is given in seconds, capped at 120, and stored in milliseconds
            String delayedClose = properties.getProperty("delayedClose");
            if (delayedClose != null) {
                this.delayedCloseMillis = Integer.parseInt(delayedClose);
                // Zero or negative disables the delay as -1; otherwise, for example, "30" becomes
                // 30000 and "500" is capped to 120 and becomes 120000.
                if (this.delayedCloseMillis <= 0) {
                    this.delayedCloseMillis = -1;
                } else {
                    if (this.delayedCloseMillis > 120) {
                        this.delayedCloseMillis = 120;
                    }
                    this.delayedCloseMillis *= 1000;
                }
            }
            // maxCacheSize is given in kilobytes and stored in bytes
            String maxCacheSize = properties.getProperty("maxCacheSize");
            if (maxCacheSize != null) {
                this.maxCacheSize = Integer.parseInt(maxCacheSize);
                // Values up to 15 fall back to 4194304 bytes; otherwise, for example, "64" becomes
                // 65536 and "20000" is capped to 16384 and becomes 16777216.
                if (this.maxCacheSize <= 15) {
                    this.maxCacheSize = 4194304;
                } else {
                    if (this.maxCacheSize > 16 * 1024) {
                        this.maxCacheSize = 16 * 1024;
                    }
                    this.maxCacheSize *= 1024;
                }
            }
            this.serverType = SQLState.getServerType(properties.getProperty("serverType"));
            // Remote mode needs both a host and a server type other than 5; a type of 0 is raised
            // to 1 and written back into the caller's Properties.
            if (this.serverType != 5 && this.host != null) {
                this.remote = true;
                if (this.serverType == 0) {
                    this.serverType = 1;
                    properties.setProperty("serverType", SQLState.Server_Type_Names[this.serverType]);
                }
            }
            int cryptMethod = SQLState.getCryptMethod(getStringProperty(properties, "cryptType", null));
            if (cryptMethod != 0) {
                String cryptKey = properties.getProperty("cryptKey");
                // The key's chars are turned into bytes with ISO8859_1, one byte per char.
                if (cryptKey != null && cryptKey.length() > 0) {
                    this.cryptInfo = new DataBlock();
                    this.cryptInfo.length = cryptMethod;
                    this.cryptInfo.data = BytesDecoder.toBytes(cryptKey, "ISO8859_1");
                    this.cryptInfo.dirty = getBooleanProperty(properties, "storeCryptKey", false);
                }
            }
        }
        // The url is built only when dbName is non-null, and basePath must then be non-null
        // because it is upper-cased.
        if (dbName != null) {
            this.url = basePath.toUpperCase();
            // Drops one trailing slash or backslash so the path joins the prefix without a doubled
            // separator.
            if (this.url.length() > 0 && (this.url.charAt(this.url.length() - 1) == '/' || this.url.charAt(this.url.length() - 1) == '\\')) {
                this.url = this.url.substring(0, this.url.length() - 1);
            }
            // Local form is driver prefix, "/", path; remote form is "//host:port/", driver
            // prefix, server type name, "/", path.
            if (this.host == null) {
                this.url = new StringBuffer().append(SQLState.Driver_Infos[index][0]).append("/").append(this.url).toString();
            } else {
                this.url = new StringBuffer().append("//").append(this.host).append(":").append(this.port).append("/")
                        .append(SQLState.Driver_Infos[index][0]).append(SQLState.Server_Type_Names[this.serverType]).append("/")
                        .append(this.url).toString();
            }
        }
    }

    /**
     * A missing key gives the default; the literal text "null" or an empty value gives null even
     * when the default is non-null.
     */
    public static final String getStringProperty(Properties properties, String key, String defaultValue) {
        String property = properties.getProperty(key);
        if (property == null) {
            property = defaultValue;
        } else if ("null".equals(property) || property.length() == 0) {
            property = null;
        }
        return property;
    }

    /**
     * A missing key gives the default; any present value other than "true", ignoring case, gives
     * false.
     */
    public static final boolean getBooleanProperty(Properties properties, String key, boolean defaultValue) {
        String property = properties.getProperty(key);
        if (property == null) {
            return defaultValue;
        }
        return property != null && property.equalsIgnoreCase("true");
    }

    /**
     * Tries tmpDir, then the java.io.tmpdir system property, then defaultDir, then "."; the first
     * two are used only if they name an existing directory.
     */
    public File getTempDir() {
        File result;
        synchronized (this) {
            if (this.tmpDirFile == null) {
                if (this.tmpDir != null) {
                    this.tmpDirFile = new File(this.tmpDir);
                    if (!this.tmpDirFile.isDirectory()) {
                        this.tmpDirFile = null;
                    }
                }
                if (this.tmpDirFile == null) {
                    // Overwrites the configured tmpDir field with the system value, so after a
                    // failed lookup tmpDir no longer holds the property text.
                    this.tmpDir = System.getProperties().getProperty("java.io.tmpdir");
                    if (this.tmpDir != null) {
                        this.tmpDirFile = new File(this.tmpDir);
                        if (!this.tmpDirFile.isDirectory()) {
                            this.tmpDirFile = null;
                        }
                    }
                }
                if (this.tmpDirFile == null) {
                    this.tmpDirFile = this.defaultDir;
                    if (this.tmpDirFile == null) {
                        this.tmpDirFile = new File(".");
                    }
                }
            }
            result = this.tmpDirFile;
        }
        return result;
    }
}

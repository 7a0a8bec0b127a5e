package com.valsalia.concurrent;

import java.util.Properties;

/**
 * The settings of one connection and the state its statements run in: built from the driver type,
 * the user, the connection properties and the password (ExpressionBinder2.createConnectionInfo),
 * then filled in by the driver and the database that opens it.
 */
public class ExecutionContext {
    public final int driverType;
    public final String user;
    public final Properties properties;
    final String password;

    /** The database path the connection names; the driver makes an empty one null. */
    public String location;
    /** The database path that openDatabase resolves into rootFolder. */
    public String databasePath;
    /** The connection's root folder, set by openDatabase. */
    public DatabaseFile rootFolder;
    /** Set by the embedded driver before the database is built. */
    public boolean embedded;
    public int pageSize = 4096;
    /** How long a file or row lock is waited for, in milliseconds. */
    public int timeout;
    public int lockWait;
    public int autoCommitPeriod;
    public int resultSetCacheTime;
    /** Option bits the database sets from its properties (0x2 ODBCTrimBehavior, 0x8 caseInsensitive,
     * 0x20 emptyStringAsNull); expressions are evaluated with them (ExpressionUtil's languageId). */
    public int flags;
    /** How the connection's files are encrypted; null when they are not. */
    public CryptOption crypt;
    /** Who holds the files this context opens. */
    public Object owner;
    /** The charset of the text the statements read and write. */
    public String encoding;
    public int mode;
    public int scale;
    public boolean strict;
    /** The catalog Connection.setCatalog names (DatabaseConnection); null until one is set. */
    public String catalog;
    /** The REMARKS the metadata gives the connection's tables; null for none. */
    public String remarks;
    /** The flag the database hands SharedXmlDatabase.release when it releases a table. */
    public int updateFlag;
    /** What the connection's toString gives (DatabaseConnection); null where none is set. */
    public String description;
    /** Set by DatabaseConnection.setReadOnlyFlag. */
    public boolean readOnlyFlag;
    /** The mode a statement's sources are released with where it names none (-1, as the others pass). */
    public int releaseMode = -1;
    /** The language the connection's text is in, as SQL function 67 gives it. */
    public String langCode = java.util.Locale.getDefault().getLanguage();
    /** What a table opened for the connection is told of its session (ResultFactory hands it on). */
    public int sessionInfo;
    /** Above 60000, a key condition's index lookup is handed the condition's value and these settings (ExpressionBinder2). */
    public int limit;
    /** 7 fills a query's FROM slots from the last (ExpressionBinder2); any other value in order. */
    public int ordering;
    /** Handed to each FROM source with the query's condition plans (ByteSource.applyCost); 0 as no property sets it. */
    public int emptyMode;
    /** This release is an evaluation build (XMLDriver's banner): DatabaseConnection keeps its trial limits. */
    public final boolean trialVersion = true;

    public ExecutionContext(int driverType, String user, Properties properties, String password) {
        this.driverType = driverType;
        this.user = user;
        this.properties = properties;
        this.password = password;
        // the database path: the URL's, after the driver's prefix and before its settings
        String url = properties == null ? null : properties.getProperty("url");
        String[][] drivers = com.valsalia.global.SQLState.Driver_Infos;
        if (url != null && driverType >= 1 && driverType <= drivers.length) {
            String prefix = drivers[driverType - 1][1];
            if (url.regionMatches(true, 0, prefix, 0, prefix.length()))
                location = databasePath = url.substring(prefix.length(), Math.max(prefix.length(),
                        com.valsalia.sql.HxttDriver.pathEnd(url)));
        }
    }

    /** Temporary files are kept in memory when the tmpdir property is "_memory_". */
    public boolean isMemoryTemp() {
        return "_memory_".equalsIgnoreCase(tmpdir());
    }

    /** The folder the tmpdir property names, else the system's temporary folder. */
    public java.io.File getTempDir() {
        String dir = tmpdir();
        return new java.io.File(dir == null || dir.length() == 0 ? System.getProperty("java.io.tmpdir") : dir);
    }

    private String tmpdir() {
        return properties == null ? null : properties.getProperty("tmpdir");
    }
}

/*
 * Lazily built singleton whose constructor fills the inherited URL help and property names
 * returned by the base getters.
 */
package com.valsalia.sql.driver;

/**
 * Dialect picked for driver class names starting with com.valsalia.sql.paradox.
 */
public class ParadoxDialect extends AbstractDialect {
    /**
     * Volatile so a thread seeing it non-null without the lock also sees the fields set.
     */
    private static volatile AbstractDialect instance = null;

    static public AbstractDialect getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new ParadoxDialect();
            }
        }
        return instance;
    }

    private ParadoxDialect() {
        // Three URL forms separated by html line breaks.
        urlHelp = "<html>" 
                + "jdbc:paradox:/DirectoryPathOrZipfilePath or <br>"
                + "jdbc:paradox://host:port/[DatabasePath] or <br>"
                + "jdbc:paradox:http://httpURL";
        // The fifteen common file-dialect names plus versionNumber and blockSize.
        propertyNames = new String[] { 
            "host",
            "port", 
            "serverType", 
            "user", 
            "password", 
            "charSet",
            "lockType", 
            "lockTimeout", 
            "cryptType", 
            "cryptKey", 
            "storeCryptKey",
            "tmpdir", 
            "delayedClose", 
            "maxIdleTime", 
            "maxCacheSize", 
            "versionNumber",
            "blockSize" };
    }

}

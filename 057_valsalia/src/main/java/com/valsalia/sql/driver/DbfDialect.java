/*
 * Lazily built singleton whose constructor fills the inherited fields that the base getters
 * return, giving URL help and the connection property names.
 */
package com.valsalia.sql.driver;

/**
 * Dialect picked for driver class names starting with com.valsalia.sql.dbf.
 */
public class DbfDialect extends AbstractDialect {
    /**
     * Volatile so a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile AbstractDialect instance = null;

    static public AbstractDialect getInstance() {
        if (instance == null) {
            // Double-checked locking on the shared lock: only the thread still finding null inside
            // the block constructs.
            synchronized (lock) {
                if (instance == null)
                    instance = new DbfDialect();
            }
        }
        return instance;
    }

    private DbfDialect() {
        // Help text separates the three URL forms with html line breaks.
        urlHelp = "<html>"
                + "jdbc:dbf:/DirectoryPathOrZipfilePath or <br>"
                + "jdbc:dbf://host:port/[DatabasePath] or <br>"
                + "jdbc:dbf:http://httpURL";
        // Thirty names: the fifteen common file-dialect names, then index, extension, memo and
        // block settings; some contain spaces and are kept exactly as written.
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
                "DeletesAreVisible", 
                "DefaultExtension",
                "DefaultCDXExtension", 
                "DefaultMDXExtension", 
                "DefaultNTXExtension",
                "DefaultNDXExtension", 
                "DefaultIDXExtension", 
                "OtherExtensions",
                "versionNumber", 
                "blockSize", 
                "MissingMemoFile", 
                "loadIndices",
                "Default Index Suffix", 
                "Incremental Index", 
                "COMPACTEDINDEX" };
    }

}

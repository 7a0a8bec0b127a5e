/*
 * Lazily built singleton; its constructor fills the inherited URL help and property names that the
 * base getters return.
 */
package com.valsalia.sql.driver;

/**
 * Dialect picked for driver class names starting with com.valsalia.sql.excel.
 */
public class ExcelDialect extends AbstractDialect {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile AbstractDialect instance = null;

    static public AbstractDialect getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new ExcelDialect();
            }
        }
        return instance;
    }

    private ExcelDialect() {
        // The jdbc:excel URL accepts a directory or zip file path, a host and port, or an http
        // URL.
        urlHelp = "<html>jdbc:excel:/DirectoryPathOrZipFilePath"
                + " or jdbc:excel://host:port/[DatabasePath]"
                + " or jdbc:excel:http://httpURL</html>";
        // Fifteen names shared with the other file dialects, then versionNumber, OtherExtension
        // and FirstRowHasNames.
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
            "OtherExtension", 
            "FirstRowHasNames" };
    }

}

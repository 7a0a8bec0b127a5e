/*
 * Lazily built singleton whose constructor fills the inherited URL help and property name fields;
 * the base getters return them unchanged.
 */
package com.valsalia.sql.driver;

/**
 * Picked for class names starting with com.valsalia.sql.text, not a csv package.
 */
public class CsvDialect extends AbstractDialect {
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile AbstractDialect instance = null;

    static public AbstractDialect getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new CsvDialect();
            }
        }
        return instance;
    }

    private CsvDialect() {
        // The jdbc:csv URL accepts a directory or zip file path, a host and port, or an http URL.
        urlHelp = "<html>jdbc:csv:/DirectoryPathOrZipFilePath"
                + " or jdbc:csv://host:port/[DatabasePath]"
                + " or jdbc:csv:http://httpURL</html>";
        // The first fifteen names are shared with the other file dialects; the rest cover schema
        // files, extensions, the _CSV_ settings and scan behaviour.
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
            "schemaFile", 
            "odbcSchemaFile", 
            "fileExtension", 
            "csvfileExtension",
            "_CSV_Separator", 
            "_CSV_Quoter", 
            "_CSV_Header", 
            "_CSV_Comment",
            "soloMode", 
            "readOnlyMode", 
            "maxScanRows", 
            "ignoreDirtyData" };
    }

}

/*
 * Singleton built on the first getInstance call; its private constructor fills the inherited
 * fields, which the base getters return, so no getter is overridden.
 */
package com.valsalia.sql.driver;

/**
 * Dialect picked for driver class names starting with com.valsalia.sql.access. It supplies the URL
 * help text and the connection property names.
 */
public class AccessDialect extends AbstractDialect {
    /**
     * Volatile so a thread reading a non-null value outside the lock also sees the fields the
     * constructor set.
     */
    private static volatile AbstractDialect instance = null;

    static public AbstractDialect getInstance() {
        if (instance == null) {
            // The second test inside the lock stops two threads that both saw null from building
            // two instances.
            synchronized (lock) {
                if (instance == null)
                    instance = new AccessDialect();
            }
        }
        return instance;
    }

    private AccessDialect() {
        urlHelp = "<html>jdbc:access:/filepathOrDirectoryPath"
                + " or jdbc:access://host:port/[DatabasePath]"
                + " or jdbc:access:http://httpURL</html>";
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
            "ODBCTrimBehavior", 
            "OtherExtension" };
    }

}

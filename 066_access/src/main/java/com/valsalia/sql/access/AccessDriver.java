/*
 * Registers one driver instance when the class loads, prints a version line from main, and offers
 * releaseAll, which drops the cursor cache and the database file pool before asking the JVM to
 * finalize and collect.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.HxttDriver;

/**
 * JDBC driver for Access databases.
 */
public class AccessDriver extends HxttDriver
{
    static
    {
        register(new AccessDriver());
    }

    public AccessDriver() {
        super(9);
    }

    /**
     * Releases cached resources held by the driver.
     */
    public final static void releaseAll()
    {
        Cursor.clearCache();
        AccessDatabaseFile.clearPool();
        // Finalization and collection are requested only after both caches are cleared.
        System.runFinalization();
        System.gc();
    }

    private final static String version()
    {
        return
                "Acme Access JDBC4.0 Driver (Version 5.1.044) For Evaluation Purpose. Compiled: March 20, 2012"
                ;
    }

    public static void main(String[]args)
    {
        System.out.println(version());
    }
}

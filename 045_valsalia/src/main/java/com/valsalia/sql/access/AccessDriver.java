package com.valsalia.sql.access;

import com.valsalia.sql.HxttDriver;

/*
* Microsoft Access JDBC Driver
*/
public class AccessDriver extends HxttDriver
{

    /**
     * Loading this class registers one instance with HxttDriver, so loading the class is enough to
     * make the driver available.
     */
    static
    {
        AccessDriver driver = new AccessDriver();
        HxttDriver.register(driver);
    }

    public AccessDriver()
    {
        super(9);
    }

    /**
    * Releases all cached data and requests the JVM to free memory by force.
    */
    public static final void releaseAll()
    {
        // The cache is cleared before finalization and collection are requested, so its data is
        // already unreachable when they run.
        SharedAccessDatabase.clearDatabaseCache();
        System.runFinalization();
        System.gc();
    }

    private static final String getBanner()
    {
        return "Examplesoft Access JDBC3.0 Driver (Version 7.1.027) For Evaluation Purpose. Compiled: November 28, 2020\r\n" +
        "Copyright: Jane Doe";
    }

    // Prints the driver banner.
    public static void main ( String[] args )
    {
        System.out.println ( getBanner() );
    }

}

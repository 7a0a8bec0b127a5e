package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;

/**
 * Driver supports Hxtt DBF Database.
 */
public class DBFDriver extends HxttDriver
{
    static {
        // Registration runs once, when the class is loaded, so loading this class is enough to
        // make the driver available.
        HxttDriver.register(new DBFDriver());
    }

    /**
     * create a new instance of this class.
     */
    public DBFDriver() {
        super(1);
    }

    /**
     * Free The Memory Used By The JDBC Driver.
     * <br>if you don't call this method, some static resouces won't be freed.
     */
    public static final void releaseAll() {
        // The table cache is cleared first, so its entries are already unreachable when
        // finalization and collection are requested.
        com.valsalia.sql.dbf.DbfTableFile.clearCache();
        System.runFinalization();
        System.gc();
    }

    protected static String getVersion()
    {
        return "Version 3.0";
    }
    
    private static final String getDriverInfo()
    {
        return "HXTT DBF JDBC3.0 Driver (Version 3.0.045) Compiled: November 22, 2006";
    }

    /**
     * Display Driver Information.
     */
    public static void main(String[] args)
    {
        System.out.println(getDriverInfo());
    }
}

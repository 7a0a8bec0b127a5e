package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;

/**
 * This class is the main class of the DBF driver.
 */
public class DBFDriver extends HxttDriver {
    static {
        // Registering an instance in the static initializer means that loading this class is
        // enough for HxttDriver to know about the driver.
        HxttDriver.register(new DBFDriver());
    }
    
    public DBFDriver() {
        super(1);
    }
    
    /**
     * Releases all open tables, then runs finalization and garbage collection.
     */
    public final static void releaseAll() {
        // Open tables are cleared first, so the finalization and garbage collection that follow
        // can reclaim the objects they held.
        DbfFile.clearOpenTables();
        System.runFinalization();
        System.gc();
    }

    private final static String versionString() {
        return "Acme DBF JDBC4.2 Driver (Version 7.0.014) Compiled: April 27, 2019";
    }

    /**
     * This method prints the current version of driver to System.out.
     */
    public static void main(String[] args) {
        System.out.println(versionString());
    }

}

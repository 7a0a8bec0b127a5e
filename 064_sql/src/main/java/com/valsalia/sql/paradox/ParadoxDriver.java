package com.valsalia.sql.paradox;

import com.valsalia.sql.HxttDriver;

/**
 * <p>
 * Title: Paradox JDBC3.0 Driver
 * </p>
 * <p>
 * Description: This driver is a database connectivity solution for accessing
 * Paradox table files.
 * </p>
 */
public class ParadoxDriver extends HxttDriver {

    // Driver registration
    static {
        // Runs once when the class loads, so loading the class is enough to make the driver
        // available.
        HxttDriver.registerDriver(new ParadoxDriver());
    }

    public ParadoxDriver() {
	super(7);
    }

    /**
     * Closes all tables opened by ParadoxDriver, then runs finalization
     * and garbage collection.
     */
    public final static void releaseAll() {
        // Tables are closed before finalization and GC run, so the objects they held can be
        // reclaimed in the same call.
        ParadoxSharedTable.closeAllTables();
        System.runFinalization();
        System.gc();
    }

    private final static String getVersion() {
        return "Acme Paradox JDBC3.0 Driver (Version 5.2.178) For Evaluation Purpose. Compiled: February 10, 2017";
    }

    public static void main(String[] args) {
        System.out.println(getVersion());
    }

}

package com.valsalia.sql.paradox;

import com.valsalia.sql.HxttDriver;

/**
 * JDBC driver for a directory containing Paradox files.
 */
public class ParadoxDriver extends HxttDriver {
    /**
     * Constructs a new instance of ParadoxDriver. This is called when the
     * class registers itself with the java.sql.DriverManager.
     *
     * @see java.sql.DriverManager
     */
    public ParadoxDriver() {
        super(7);
    }

    /**
     * Releases all cached tables, then runs finalization and garbage
     * collection.
     */
    public static final void releaseAll() {
        // Cached tables are cleared first. runFinalization and gc are only requests to the JVM, so
        // nothing here waits for them to finish.
        com.valsalia.sql.paradox.ParadoxTableFile.clearOpenTables();
        System.runFinalization();
        System.gc();
    }

    protected static String getVersion() {
        return "Version 3.1 For Evaluation Purpose";
    }

    private static final String getBanner() {
        return "Acme Paradox JDBC3.0 Driver (Version 3.1.063) For Evaluation" + " Purpose. Compiled: July 19, 2007";
    }

    public static void main(String args[]) {
        System.out.println(getBanner());
    }

    static {
        // Loading this class registers one instance, so loading it by name is enough to make the
        // driver known.
        register(new ParadoxDriver());
    }
}

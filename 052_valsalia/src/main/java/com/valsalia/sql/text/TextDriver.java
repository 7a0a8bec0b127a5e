/*
 * Registers a TextDriver instance with HxttDriver in a static initializer, so loading the class is
 * what performs registration. releaseAll empties the TextTable pool, and main prints a fixed
 * driver description.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class TextDriver extends com.valsalia.sql.HxttDriver {
    static {
        HxttDriver.register(new TextDriver());
    }

    public TextDriver() {
        super(3);
    }

    public final static void releaseAll() {
        TextTable.clearPool();
    }

    protected static String getTrialVersion() {
        return "30 day Trial Version 3.1";
    }

    private final static String getDriverInfo() {
        return "Acme Text (CSV) JDBC3.0 Driver (Version 3.1.063) For Evaluation Purpose. Compiled: July 19, 2007";
    }

    public static void main(String[] args) {
        System.out.println(getDriverInfo());
    }
}

/*
 * Registers one TextDriver instance with the base driver class when the class loads; the class
 * also has a static call that resets the lock state of all tables and a main method that prints
 * the driver description.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class TextDriver extends HxttDriver {

    static {
        HxttDriver.register(new TextDriver());
    }

    public TextDriver() {
        super(3);
    }

    /**
     * Resets the lock state TextTableStore keeps for all tables.
     */
    public static final void releaseAll() {
        TextTableStore.resetLocks();
    }

    /**
     * 获取试用版注册信息
     */
    protected static String getTrialVersion() {
        return "30 day Trial Version 4.2";
    }

    /**
     * 获取驱动版本信息
     */
    private static final String getDriverInfo() {
        return "Acme Text (CSV) JDBC3.0 Driver (Version 4.2.164) For Evaluation Purpose. Compiled: July 05, 2010";
    }

    public static void main(String[] args) {
        System.out.println(getDriverInfo());
    }
}

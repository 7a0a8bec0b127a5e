/*
 * Registers an instance of this driver through the superclass when the class is loaded. releaseAll
 * clears the document and package caches and then asks the JVM to run finalization and garbage
 * collection. main prints a banner.
 */
package com.valsalia.sql.word;

import com.valsalia.sql.HxttDriver;

public class WordDriver extends HxttDriver {
    static final String VERSION = "1.1.275";
    static {
        HxttDriver.register(new WordDriver());
    }
    public WordDriver (){
        super(19);
    }
    public static final void releaseAll() {
        DocumentCache.clear();
        PackageCache.clear();
        System.runFinalization();
        System.gc();
    }
    @Override
    public String toString() {
        return "Zephyr Word " + VERSION;
    }
    private static final String getBanner() {
        return "Zephyr Word JDBC4.2 Driver (Version " + VERSION + ") For Evaluation Purpose. Compiled: July 13, 2026\r\nCopyright: Jordan Ellis";
    }
    public static void main(String[] args) {
        System.out.println(getBanner());
    }
}

package com.valsalia.sql.xml;

import com.valsalia.sql.HxttDriver;

public class XMLDriver extends HxttDriver
{
    protected final static int majorVersion=1;
    protected final static int minorVersion=1;
    static {
        HxttDriver.register(new XMLDriver());
    }
    public XMLDriver() {
        super(13);
    }
    /**
     * When finish using the driver, you can call this method to release all the resources created by the driver for saving memory.
     */
    public final static void releaseAll(){
        // Table caches are cleared before database caches; the finalization and GC requests then
        // let dropped entries be reclaimed.
        XmlTableStore.clearCache();
        SharedXmlDatabase.releaseCache();
        System.runFinalization();
        System.gc();
    }
    @Override
    public int getMajorVersion(){
        return majorVersion;
    }
    @Override
    public int getMinorVersion(){
        return minorVersion;
    }
    protected static String getEvaluationNote(){
        return "Version "+majorVersion+'.'+minorVersion+" For Evaluation Purpose";
    }
    private final static String getBanner(){
        return "HXTT XML JDBC4.0 Driver (Version 1.1.002) For Evaluation Purpose. Compiled: October 12, 2011";
    }
    public static void main(String[] sa) {
        System.out.println(getBanner());
    }
}

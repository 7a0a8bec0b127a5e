/*
 * Loading the class builds one driver instance and hands it to the inherited a; main prints the
 * fixed text returned by driverInfo.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

/**
 * 文本数据库驱动。
 */
public class TextDriver extends HxttDriver {

    static {
        // 注册驱动实例
        TextDriver.a(new TextDriver());
    }

    public TextDriver() {
        // Every instance passes the same constant 3 to the parent constructor.
        super(3);
    }

    public static final void releaseAll() {
        // 通过此方法，实现释放内存。
        l.cH();
    }

    protected static String getVersion() {
        return "Version 3.0";
    }

    private static final String driverInfo() {
        return "HXTT Text (CSV) JDBC3.0 Driver (Version 3.0.031) Compiled: October 08, 2006";
    }

    public static void main(String[] args) {
        System.out.println(TextDriver.driverInfo());
    }
}

/*
 * Defines a fixed set of four database dialects, each pairing a display name, which toString
 * returns, with the quote string that getQuote supplies for building SQL.
 */
package com.valsalia.data.export.dialect2;

/**
 * 
 * <p>Title: Dialect</p>
 *
 * <p>Description: 为了能从Excel中抽取数据,导入到Oracle,DB2或Sybase中需要Dialect构建符合对应数据库使用的Sql</p>
 */
public class Dialect {
    public static final Dialect EXCEL = new Dialect("Excel", "\"");
    public static final Dialect ORACLE = new Dialect("Oracle", "\"");
    public static final Dialect DB2 = new Dialect("DB2", "\"");
    public static final Dialect SYBASE = new Dialect("Sybase", "");

    private String name;
    private String quote;

    /**
     * Private, so only the four constants exist and dialects can be compared with ==.
     */
    private Dialect(String name, String quote) {
        this.name = name;
        this.quote = quote;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getQuote() {
        return quote;
    }
}

/*
 * Holds a table's name, row count and ordered flag, plus the default root and row tag names. The
 * copy constructor copies those three fields, and writable and readable keep their true defaults.
 */
package com.valsalia.sql.xml;

public class TableInfo {
    protected final static String databaseTag="database",
                    rowTag="row";
    boolean writable=true,readable=true;
    String name;
    int size;boolean ordered;
    protected TableInfo(String s,int rows,boolean ordered){
        name=s;
        size=rows;
        this.ordered=ordered;
    }
    protected TableInfo(TableInfo that){
        this.name=that.name;
        this.size=that.size;
        this.ordered=that.ordered;
    }
}

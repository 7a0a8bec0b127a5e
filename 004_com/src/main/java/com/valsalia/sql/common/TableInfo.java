package com.valsalia.sql.common;

import com.valsalia.msg.Request;

/**
 * What a cursor knows of its table: the name it was asked for, the request and connection it
 * was opened for, the file it reads, and the charset of its text.
 */
public class TableInfo {
    private final String name;
    private final Object connection;
    private final Request request;
    private Object table;
    private String encoding;

    public TableInfo(Object connection, String name, Request request, String encoding) {
        this.connection = connection;
        this.name = name;
        this.request = request;
        this.encoding = encoding;
    }

    public String getName() {
        return name;
    }

    public Object getConnection() {
        return connection;
    }

    public Request getRequest() {
        return request;
    }

    public Object getTable() {
        return table;
    }

    public void setTable(Object table) {
        this.table = table;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}

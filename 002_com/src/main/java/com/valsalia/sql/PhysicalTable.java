package com.valsalia.sql;

import com.valsalia.concurrent.FileNode;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A table file open in the server, as the admin window lists it. */
public interface PhysicalTable {
    String getName();

    /** How many open tables read it. */
    int getReferenceCount();

    /** What the admin window shows of it: its state, and its record locks as the last column. */
    ResultSet getInfo() throws SQLException;

    FileNode getFile();

    void close() throws SQLException;
}

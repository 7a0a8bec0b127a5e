package com.valsalia.sql;

/**
 * What reads a table's rows and owns the columns it reads them through; lockFlagRequested is set
 * when a query asks for the _LockFlag_ pseudo column.
 */
public class RowSource {

    public boolean lockFlagRequested;
}

/*
 * Cursor operations over numbered records: current number, jump, either end, record count and
 * relative stepping.
 */
package com.valsalia.util;

import java.sql.SQLException;

public interface RecordNavigator
{

    public abstract int RECNO();

    public abstract boolean go(int i)
        throws SQLException;

    public abstract void goBottom();

    public abstract void goTop();

    public abstract int size();

    public abstract boolean skip(int i)
        throws SQLException;
}

/*
 * Extends record navigation with a reset and an int-keyed locate.
 */
package com.valsalia.util;

import java.sql.SQLException;

public interface SeekableNavigator
    extends RecordNavigator
{

    public abstract void reset();

    public abstract int locate(int i)
        throws SQLException;
}

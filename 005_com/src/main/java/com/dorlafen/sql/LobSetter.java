package com.dorlafen.sql;

import java.sql.SQLException;

/**
 * Implemented by the BLOB and CLOB classes to accept a new value.
 *
 */
public interface LobSetter {

    /**
     * Only this index makes SqlBlob and SqlClob replace their value.
     */
    int SET_VALUE_INDEX = 1;
    void setParameter(int index, Object obj) throws SQLException;
}

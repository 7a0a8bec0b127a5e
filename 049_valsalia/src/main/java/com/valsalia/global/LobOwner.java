package com.valsalia.global;

import java.sql.SQLException;

/**
 * What a LOB writer hands its content to when it is closed: the LOB value it was opened on.
 */
public interface LobOwner {
    /** Sets the parameter at index (1 for the whole content) to value. */
    void setParameter(int index, Object value) throws SQLException;
}

package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Subclasses supply key bytes for an object and may throw SQLException.
 */
public abstract class KeyProvider extends IndexColumn {

    /**
     * Returns the key bytes for the given object.
     */
    public abstract byte[] getKeyBytes(Object caller, String cross)
            throws SQLException;

}

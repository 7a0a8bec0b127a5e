package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A constraint handler that decides which record, if any, really holds a duplicate key.
 */
public interface DuplicateKeyHandler extends ConstraintHandler {
    /**
     * Given the record found with an equal key (0 for none), returns the record that conflicts
     * with the one in buffer, or 0 to let it pass.
     */
    int resolve(int found, byte[] key, RecordBuffer buffer, IndexBase index, int mode, String encoding)
            throws SQLException;
}

package com.valsalia.sql;

import com.dorlafen.sql.AbstractColumn;

/**
 * A column as a statement reads it, over the table column it reads.
 */
public interface ColumnSource {
    AbstractColumn getBaseColumn();
}

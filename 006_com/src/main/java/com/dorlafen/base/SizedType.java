package com.dorlafen.base;

import java.sql.SQLException;

/**
 * A result column that can give the length of its values when its type gives none (ColumnKeys
 * reads it to choose VARCHAR or LONGVARCHAR for a long text column of a copied result; 96 is the
 * mode it asks with). No column of this release implements it, so such a column keeps its type.
 */
public interface SizedType {
    int lengthHint(int mode) throws SQLException;
}

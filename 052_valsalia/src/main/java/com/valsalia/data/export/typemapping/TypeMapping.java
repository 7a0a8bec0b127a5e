/*
 * Answers, for a source column type, the preferred target type, all candidate target types and a
 * target length.
 */
package com.valsalia.data.export.typemapping;

import com.valsalia.data.export.jdbc.types.ColumnType;

public interface TypeMapping {
    public ColumnType getPrimaryType(ColumnType sourceType);
    public int getLength(ColumnType sourceType);
    public ColumnType[] getTypes(ColumnType sourceType);
}

/*
 * Keeps two tables keyed by source column type: candidate target types, whose first entry is the
 * primary type, and a target length. Subclasses fill them through putTypes and putLength in their
 * constructors. For a type with no entry, the getters fall back to UNKNOWN_TYPE, to a one-element
 * UNKNOWN_TYPE array, or to -1.
 */
package com.valsalia.data.export.typemapping;

import com.valsalia.data.export.jdbc.types.ColumnType;

import java.util.HashMap;

abstract class BaseTypeMapping implements TypeMapping{

    private HashMap typeMappings;       // source column type -> candidate target column types
    private HashMap lengthMappings;     // source column type -> target column length
    private ColumnType[] defaultTypes;

    public BaseTypeMapping() {
            typeMappings = new HashMap();
            lengthMappings = new HashMap();
            defaultTypes = new ColumnType[] { ColumnType.UNKNOWN_TYPE };
    }

    protected void putLength(Object sourceColumnType, int targetColumnTypeLength) {
        lengthMappings.put(sourceColumnType, new Integer(targetColumnTypeLength));
    }

    protected void putTypes(Object sourceColumnType, ColumnType[] targetColumnTypes) {
        typeMappings.put(sourceColumnType, targetColumnTypes);
    }

    @Override
    public ColumnType getPrimaryType(ColumnType sourceType) {
        ColumnType[] types = (ColumnType[]) typeMappings.get(sourceType);
        if (types == null) {
            return ColumnType.UNKNOWN_TYPE;
        } else {
            // Every registered array must have at least one element; an empty one would throw
            // ArrayIndexOutOfBoundsException here.
            return types[0];
        }
    }

    @Override
    public int getLength(ColumnType sourceType) {
        Object length = lengthMappings.get(sourceType);
        if (length == null) {
            // -1 means no length was registered for this source type.
            return -1;
        } else {
            return ((Integer) length).intValue();
        }
    }

    @Override
    public ColumnType[] getTypes(ColumnType sourceType) {
        ColumnType[] types = (ColumnType[]) typeMappings.get(sourceType);
        if (types == null) {
            // The same defaultTypes array is returned on every miss, so all callers share it.
            return defaultTypes;
        } else {
            return types;
        }
    }
}

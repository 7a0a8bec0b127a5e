/*
 * Adds the mutators reachable through the interface. Both throw IllegalArgumentException when the
 * type's rules reject the change.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.jdbc.types.ColumnType;

public interface MutableColumn extends ColumnDefinition {

    void setTypeWithPrecision(ColumnType type, int pr, int sc) throws
        IllegalArgumentException;

    void setNullable(boolean nulls) throws IllegalArgumentException;

}

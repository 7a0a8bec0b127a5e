/*
 * The read contract for a column. It is also a Comparator, so column lists can be sorted with any
 * implementation.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.InvalidTypeException;

import java.util.Comparator;

/**
 * 逻辑列类型
 */

public interface ColumnDefinition extends DataObject, Comparator {
    /**
     * The value -1234567 marks an unset precision or scale. DataType.validate turns this same
     * value into an absent part of the type text.
     */
    int UNSET_PRECISION = -1234567;
    int UNSET_SCALE = -1234567;

    int getOrdinal();

    ColumnType getType();

    /**
     * 返回精度,数据类型不使用精度时返回UNSET_PRECISION
     */
    int getPrecision();

    String getPrecisionText();

    String describe() throws InvalidTypeException;

    int getScale();

    String getScaleText();

    boolean isNullable();

}

package com.valsalia.data.export.meta;

import com.valsalia.data.export.model2.DataException;
import com.valsalia.data.export.model2.DataType;

import java.util.Comparator;

/**
 * Comparator is inherited so a ColumnMeta itself can order columns by position.
 */
public interface ColumnMeta
        extends Named, Comparator
{

    /**
     * Constant for unset precision property of column.
     */
    public final static int UNSET_PRECISION = -1234567;

    /**
     * Constant for unset scale property of column.
     */
    public final static int UNSET_SCALE = -1234567;

    /**
     * Is the column nullable column.
     *
     * @return Is the column nullable column.
     */
    public boolean isNullable();

    /**
     * Returns column's precision value, return value of
     * UNSET_PRECISION means the current column don't set this
     * property.
     *
     * @return column's precision value.
     */
    public int getPrecision();

    /**
     * The result is an empty string when precision is unset, otherwise the decimal value.
     */
    public String getPrecisionString();

    /**
     * Returns column's scale value, return value of
     * UNSET_SCALE means the current column don't set this
     * property.
     *
     * @return column's scale value.
     */
    public int getScale();

    /**
     * The result is an empty string when scale is unset, otherwise the decimal value.
     */
    public String getScaleString();

    /**
     * Returns column's data type.
     *
     * @return column's data type.
     */
    public DataType getDataType();

    /**
     * Gets description string of the column declare definition.
     *
     * @return column declare definition.
     * @throws DataException getting ddl string exception.
     */
    public String describe()
            throws DataException;

    /**
     * Returns column's position.
     *
     * @return column's position.
     */
    public int getPosition();

    ;
}

;

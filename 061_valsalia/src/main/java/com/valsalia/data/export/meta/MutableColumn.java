package com.valsalia.data.export.meta;

import com.valsalia.data.export.model2.DataType;

/**
 * Mutable column for creating table
 * Only table type, precision, scale, nullable, etc are mutable,
 * and these properties only are treated as part of column's identity.
 */
public interface MutableColumn extends ColumnMeta
{

    /**
     * Sets nullable flag of MutableColumn object.
     *
     * @param nullable is column's nullable.
     * @throws IllegalArgumentException nullable attribute is in contrary
     *                                  to the DataType's nullable flag.
     */
    public void setNullable(boolean nullable)
            throws IllegalArgumentException;



    /**
     * Sets DataType and precision, scale of MutableColumn object together.
     *
     * @param type      is column's data type.
     * @param precision is column's precision.
     * @param scale     is column's scale.
     * @throws IllegalArgumentException precision, scale is out of type's range.
     */
    public void setTypeWithPrecisionScale(DataType type, int precision,
                                          int scale)
            throws IllegalArgumentException;
}

/**
 * In ColumnSetter, each setter runs its check before assigning, so a call that throws
 * IllegalArgumentException leaves the column as it was.
 */
;

package com.valsalia.data.export.meta;

import com.valsalia.data.export.model2.DataType;

/**
 * This is the concrete class behind both ColumnMeta and MutableColumn. Every setter validates
 * first and assigns only after the check passes, so a rejected call leaves the column unchanged.
 */
class ColumnSetter extends ColumnInfo
        implements MutableColumn
{

    /**
     * Constructor ColumnSetter
     *
     * @param name      column name
     * @param type      column data type
     * @param nullable  nullable flag
     * @param precision column precision
     * @param scale     column scale
     * @param position  column position
     */
    ColumnSetter(String name, DataType type, boolean nullable, int precision,
                 int scale, int position)
    {
        super(name, type, nullable, precision, scale, position);
    }

    public void setType(DataType dataType)
            throws IllegalArgumentException
    {

        // check if the precision and scale are unset or
        // within the int range of the new type.
        String messag = dataType.getPrecisionInfo().validate(this.precision,
                this.scale);

        if (messag != null)
        {
            throw new IllegalArgumentException(messag);
        }

        this.dataType = dataType;
    }

    public void setNullable(boolean nullable)
            throws IllegalArgumentException
    {
        if (this.dataType.isSigned() == false && nullable == true)
        {
            throw new IllegalArgumentException(
                    "Data Type isn't allowed null, but set null");
        }

        this.nullable = nullable;
    }

    public void setPrecisionAndScale(int precision, int scale)
            throws IllegalArgumentException
    {

        // check if the new precision and scale are valid
        // combination for the current type.
        String                   messag =
            this.dataType.getPrecisionInfo().validate(precision,
                                                               scale);

        if (messag == null)
        {
            this.precision = precision;
            this.scale     = scale;
        }
        else
        {
            throw new IllegalArgumentException(messag);
        }
    }

    public void setTypeWithPrecisionScale(DataType dataType, int precision,
                                          int scale)
            throws IllegalArgumentException
    {
        // Validation uses the incoming type. The three fields are then assigned together, so a
        // type change never leaves precision and scale that only the old type accepted.
        String                   messag =
            dataType.getPrecisionInfo().validate(precision,
                                                              scale);

        if (messag == null)
        {
            this.dataType  = dataType;
            this.precision = precision;
            this.scale     = scale;
        }
        else
        {
            throw new IllegalArgumentException(messag);
        }
    }
}

;

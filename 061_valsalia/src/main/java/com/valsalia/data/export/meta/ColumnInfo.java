package com.valsalia.data.export.meta;

import com.valsalia.data.export.model2.DataException;
import com.valsalia.data.export.model2.DataType;

/**
 * Precision and scale are stored as given. Whether the getters expose them depends on the data
 * type's precision info.
 */
class ColumnInfo extends AbstractNamed
        implements ColumnMeta
{

    /**
     * Is the column nullable column.
     */
    protected boolean nullable = true;

    /**
     * Column's precision value, -1234567 value means the column don't set
     * this property, other value means to be precision.
     */
    protected int precision = ColumnMeta.UNSET_PRECISION;

    /**
     * Column's scale value, -1234567 value means the column don't set this
     * property, other value means to be scale.
     */
    protected int scale = ColumnMeta.UNSET_SCALE;

    /**
     * Column's data type.
     */
    protected DataType dataType;

    /**
     * Column's position.
     */
    protected int position = -1;

    /**
     * Constructor ColumnInfo
     *
     * @param name      column name
     * @param type      column data type
     * @param nullable  nullable flag
     * @param precision column precision
     * @param scale     column scale
     * @param position  column position
     */
    ColumnInfo(String name, DataType type, boolean nullable, int precision,
               int scale, int position)
    {
        super(name);

        this.dataType  = type;
        this.nullable  = nullable;
        this.precision = precision;
        this.scale     = scale;
        this.position  = position;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public int getPrecision()
    {
        // A type without precision reports UNSET_PRECISION even when a value was stored.
        if (this.dataType.getPrecisionInfo().hasPrecision() == true)
        {
            return precision;
        }

        return ColumnInfo.UNSET_PRECISION;
    }

    public String getPrecisionString()
    {
        // A precision of 10 gives "10". An unset precision gives an empty string rather than
        // "-1234567".
        return((this.getPrecision()
                == ColumnInfo.UNSET_PRECISION) ? ""
                                               : String.valueOf(
                                               this.getPrecision()));
    }

    public int getScale()
    {
        if (this.dataType.getPrecisionInfo().hasScale() == true)
        {
            return scale;
        }

        return ColumnInfo.UNSET_SCALE;
    }

    public String getScaleString()
    {
        // An unset scale gives an empty string, so DDL text never shows the sentinel value.
        return((this.getScale() == ColumnInfo.UNSET_SCALE) ? ""
                                                             : String.valueOf(
                                                             this.getScale()));
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public String getName()
    {
        return this.name;
    }

    public String describe() throws DataException
    {
        // The raw fields are passed here, not the filtered getters, so the sentinel can reach
        // getCreateParams.
        return(this.getName() + "  "
               + this.dataType.getCreateParams(precision, scale));
    }

    public int getPosition()
    {
        return position;
    }

    public int compare(Object o, Object o1)
    {
        ColumnInfo left  = (ColumnInfo) o;
        ColumnInfo right = (ColumnInfo) o1;

        // Columns are ordered by descending position. A column at position 3 sorts before one at
        // position 1.
        return(right.getPosition() - left.getPosition());
    }
}

;

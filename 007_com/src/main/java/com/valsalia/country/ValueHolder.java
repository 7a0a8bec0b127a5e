package com.valsalia.country;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A holder for any value.
 */
class ValueHolder implements com.valsalia.country.Expression, Serializable
{

    private Object value;

    /**
     * Get original object stored in this reference.
     * @return original object stored in this reference
     */
    public Object getValue()
    {
        return this.value;
    }

    
    protected ValueHolder(Object value)
    {
        this.value = value;
    }


    /**
     * Returns this instance, not a copy; this class has no setter for the value.
     */
    public Object clone()
    {
        return this;
    }

    public String toString()
    {
        // A null value prints as "null".
        return this.value != null ? this.value.toString() : "null";
    }

    public int byteLength(int flag,int charSize, String rawEncode) throws SQLException
    {
        return  Operators.valueLength(this.value, flag, charSize, rawEncode);
    }

    /**
     * Get the value held by this reference; the arguments are ignored.
     * @param columnType_ ignored
     * @param encoding ignored
     * @return the held value
     */
    public Object resolve(int columnType_, String encoding) throws SQLException
    {
        // The arguments are not used; the held value is returned unconverted.
        return value;
    }

    /**
     * Data type of this value.
     * @return SQL type code.
     */
    public int typeCode()
    {
        return com.dorlafen.sql.TypeUtil.typeOf(this.value);
    }

    public StringBuffer appendTo(StringBuffer buf)
    {
        return Operators.appendValue(buf, this.value);
    }

}

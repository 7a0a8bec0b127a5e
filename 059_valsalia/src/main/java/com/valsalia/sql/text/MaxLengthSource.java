/*
 * Declares a lookup of the longest stored value length for a numbered column.
 */
package com.valsalia.sql.text;

abstract interface MaxLengthSource
{
    public abstract int getMaxLength(int value);
}

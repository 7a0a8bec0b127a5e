/*
 * Provides a FormattedValue whose getRadix always returns 1.
 */
package com.valsalia.sql;

public class BasicFormattedValue extends FormattedValue
{

    //~ Methods ...............................................................................................

    public int getRadix()
    {
        return 1;
    }
}

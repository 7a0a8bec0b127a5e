/*
 * Integer codes for five value kinds, numbered 0 to 4 in declaration order.
 */
package com.valsalia.sql.excel;

class ValueType
{
    protected static final int bigDecimal = 0;
    protected static final int integer = 1;
    protected static final int string = 2;
    protected static final int bool = 3;
    protected static final int error = 4;

}

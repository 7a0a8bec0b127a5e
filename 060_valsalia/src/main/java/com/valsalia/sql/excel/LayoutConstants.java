/*
 * Groups five int constants for use within the package; the class declares no methods.
 */
package com.valsalia.sql.excel;

final class LayoutConstants
{

    protected static final int False = 0;
    protected static final int MODE_2 = 75;
    protected static final int MODE_3 = 201;
    protected static final int MODE_4 = 202;
    protected static final int MODE_5 = -1;
}

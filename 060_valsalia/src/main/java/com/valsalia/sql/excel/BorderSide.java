/*
 * Numbers the border sides as constants, with SIDE_NAMES holding each name at the index equal to
 * its constant, so SIDE_NAMES[TOP] is "TOP".
 */
package com.valsalia.sql.excel;

class BorderSide
{

    BorderSide()
    {
    }

    static final int NONE = 0;
    static final int ALL = 1;
    static final int TOP = 2;
    static final int BOTTOM = 3;
    static final int LEFT = 4;
    static final int RIGHT = 5;
    protected static final String SIDE_NAMES[] = {
        "NONE", "ALL", "TOP", "BOTTOM", "LEFT", "RIGHT"
    };

}

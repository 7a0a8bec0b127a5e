/*
 * Integer codes for the sides of a cell border, plus a name table indexed by the same codes.
 */
package com.valsalia.sql.excel;

class BorderSide {

    static final int TOP = 0;
    static final int BOTTOM = 1;
    static final int LEFT = 2;
    static final int RIGHT = 3;
    static final int DIAGONAL = 4;
    static final int NONE = 5;
    static final int ALL = 6;

    static final int LEFT_INDEX = 2;

    /**
     * The order matches the codes, so SIDE_NAMES[LEFT] is "left" and SIDE_NAMES[ALL] is "ALL".
     */
    protected static final String[] SIDE_NAMES = new String[]{
        "top", "bottom", "left", "right", "diagonal", "NONE", "ALL"
    };
    
}

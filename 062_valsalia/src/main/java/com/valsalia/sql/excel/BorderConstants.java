/*
 * Border line styles as codes 0x00 through 0x0D, paired with a name table indexed by the same
 * code, so a code read from a style can be turned into its text name by position.
 */
package com.valsalia.sql.excel;

class BorderConstants {
    static final int NONE = 0x00;
    static final int THIN = 0x01;
    static final int MEDIUM = 0x02;
    static final int DASHED = 0x03;
    static final int DOTTED = 0x04;
    static final int THICK = 0x05;
    static final int DOUBLE = 0x06;
    static final int HAIR = 0x07;
    static final int MEDIUM_DASHED = 0x08;
    static final int DASH_DOT = 0x09;
    static final int MEDIUM_DASH_DOT = 0x0A;
    static final int DASH_DOT_DOT = 0x0B;
    static final int MEDIUM_DASH_DOT_DOT = 0x0C;
    static final int SLANTED_DASH_DOT = 0x0D;

    /**
     * Fourteen names in code order, where the array index is the code: BORDER_STYLE_NAMES[DASHED]
     * is "dashed". Inserting or reordering an entry shifts every later mapping.
     */
    protected static final String[] BORDER_STYLE_NAMES = { "none", /* 0x00 */
            "thin", /* 0x01 */
            "medium",/* 0x02 */
            "dashed",/* 0x03 */
            "dotted", /* 0x04 */
            "thick", /* 0x05 */
            "double", /* 0x06 */
            "hair",/* 0x07 */
            "medium_dashed",/* 0x08 */
            "dash_dot",/* 0x09 */
            "medium_dash_dot",/* 0x0A */
            "dash_dot_dot",/* 0x0b */
            "medium_dash_dot_dot",/* 0x0c */
            "slanted_dash_dot"/* 0x0d */
            };

}

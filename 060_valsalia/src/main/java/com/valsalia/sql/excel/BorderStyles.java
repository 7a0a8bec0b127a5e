/*
 * Border style codes 0 to 13 as int constants, with their display names.
 */
package com.valsalia.sql.excel;

class BorderStyles
{
    static final int BORDER_STYLE_NONE = 0;
    static final int BORDER_STYLE_THIN = 1;
    static final int BORDER_STYLE_MEDIUM = 2;
    static final int BORDER_STYLE_DASHED = 3;
    static final int BORDER_STYLE_DOTTED = 4;
    static final int BORDER_STYLE_THICK = 5;
    static final int BORDER_STYLE_DOUBLE = 6;
    static final int BORDER_STYLE_HAIR = 7;
    static final int BORDER_STYLE_MEDIUM_DASHED = 8;
    static final int BORDER_STYLE_DASH_DOT = 9;
    static final int BORDER_STYLE_MEDIUM_DASH_DOT = 10;
    static final int BORDER_STYLE_DASH_DOT_DOT = 11;
    static final int BORDER_STYLE_MEDIUM_DASH_DOT_DOT = 12;
    static final int BORDER_STYLE_SLANTED_DASH_DOT = 13;
    /**
     * The index into this array equals the style code, so BORDER_STYLE_NAMES[5] is "THICK"; the
     * order must stay in step with the constants above.
     */
    protected static final String[] BORDER_STYLE_NAMES = { "NONE", "THIN", "MEDIUM", "DASHED", "DOTTED", "THICK", "DOUBLE", "HAIR", "MEDIUM_DASHED", "DASH_DOT", "MEDIUM_DASH_DOT", "DASH_DOT_DOT", "MEDIUM_DASH_DOT_DOT", "SLANTED_DASH_DOT" };
}

package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;

/**
 * The colour names a cell's borderColour setting may give, upper-cased, as the palette index a
 * cell format keeps: the first sixteen colours of the default palette (PaletteRecord), which
 * index 8 on, and AUTOMATIC.
 */
class Palette {
    static final Palette COLORS = new Palette(new String[] { "BLACK", "WHITE", "RED", "BRIGHT_GREEN",
            "BLUE", "YELLOW", "PINK", "TURQUOISE", "DARK_RED", "GREEN", "DARK_BLUE", "DARK_YELLOW",
            "VIOLET", "TEAL", "GREY_25_PERCENT", "GREY_50_PERCENT" });

    private final String[] names;

    private Palette(String[] names) {
        this.names = names;
    }

    /** The palette index of the colour of that name, -1 for a name it doesn't hold. */
    int colorIndex(String name) {
        if ("AUTOMATIC".equals(name))
            return ExcelUtil.AUTOMATIC;
        int i = ArrayUtil.indexOfString(names, name);
        return i < 0 ? -1 : i + 8;
    }
}

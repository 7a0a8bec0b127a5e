/*
 * Defines named integer colour codes and a table from each name string to its code. The codes 0x8
 * through 0x3f form an unbroken run with one name each, while a few names carry values outside it.
 * NAME_TO_INDEX is filled once when the class initialises and is only read afterwards, so code
 * elsewhere can turn a colour name held as text into its number.
 */
package com.valsalia.sql.excel;

class PaletteColors {
    /**
     * SYSTEM_FOREGROUND gets no entry in NAME_TO_INDEX, so it is reachable only through this
     * constant, not by name lookup.
     */
    static final int SYSTEM_FOREGROUND = 32750;
    /**
     * The map key BLACK resolves to this value, not to PALETTE_BLACK's 0x8; the two are distinct
     * codes.
     */
    static final int BLACK = 32767;
    /**
     * WHITE fills slot 0x9 between PALETTE_BLACK at 0x8 and RED at 0xa, which leaves the run from
     * 0x8 to 0x3f without gaps.
     */
    static final int WHITE = 0x9;
    /**
     * Both default background values, 0x0 and 0xc0, sit outside that run, and each is registered
     * in the map under its own name.
     */
    static final int DEFAULT_BACKGROUND1 = 0x0;
    static final int DEFAULT_BACKGROUND = 0xc0;
    /**
     * From here to GREY_80_PERCENT each constant is one more than the one before, apart from the
     * jump over WHITE's 0x9, giving 56 codes from 0x8 to 0x3f.
     */
    static final int PALETTE_BLACK = 0x8;
    static final int RED = 0xa;
    static final int BRIGHT_GREEN = 0xb;
    static final int BLUE = 0xc;
    static final int YELLOW = 0xd;
    static final int PINK = 0xe;
    static final int TURQUOISE = 0xf;
    static final int DARK_RED = 0x10;
    static final int GREEN = 0x11;
    static final int DARK_BLUE = 0x12;
    static final int DARK_YELLOW = 0x13;
    static final int VIOLET = 0x14;
    static final int TEAL = 0x15;
    static final int GREY_25_PERCENT = 0x16;
    static final int GREY_50_PERCENT = 0x17;
    static final int PERIWINKLE = 0x18;
    /**
     * PLUM2 is 0x19 while PLUM is 0x3d; both keys are in the map, so the suffixed name must be
     * used to get the lower code.
     */
    static final int PLUM2 = 0x19;//the plum is used twice
    static final int IVORY = 0x1a;
    /**
     * LIGHT_TURQUOISE2 is 0x1b while LIGHT_TURQUOISE is 0x29, and both names are registered.
     */
    static final int LIGHT_TURQUOISE2 = 0x1b;//the light turquoise is used twice
    static final int DARK_PURPLE = 0x1c;
    static final int CORAL = 0x1d;
    static final int OCEAN_BLUE = 0x1e;
    static final int ICE_BLUE = 0x1f;
    /**
     * Each suffixed name from DARK_BLUE2 to BLUE2 pairs with an unsuffixed constant holding a
     * lower code, so DARK_BLUE resolves to 0x12 and DARK_BLUE2 to 0x20.
     */
    static final int DARK_BLUE2 = 0x20;
    static final int PINK2 = 0x21;
    static final int YELLOW2 = 0x22;
    /**
     * The map key uses this same spelling, TURQOISE2, while the unsuffixed constant is spelled
     * TURQUOISE.
     */
    static final int TURQOISE2 = 0x23;
    static final int VIOLET2 = 0x24;
    static final int DARK_RED2 = 0x25;
    static final int TEAL2 = 0x26;
    static final int BLUE2 = 0x27;
    static final int SKY_BLUE = 0x28;
    static final int LIGHT_TURQUOISE = 0x29;
    static final int LIGHT_GREEN = 0x2a;
    static final int VERY_LIGHT_YELLOW = 0x2b;
    static final int PALE_BLUE = 0x2c;
    static final int ROSE = 0x2d;
    static final int LAVENDER = 0x2e;
    static final int TAN = 0x2f;
    static final int LIGHT_BLUE = 0x30;
    static final int AQUA = 0x31;
    static final int LIME = 0x32;
    static final int GOLD = 0x33;
    static final int LIGHT_ORANGE = 0x34;
    static final int ORANGE = 0x35;
    static final int BLUE_GREY = 0x36;
    static final int GREY_40_PERCENT = 0x37;
    static final int DARK_TEAL = 0x38;
    static final int SEA_GREEN = 0x39;
    static final int DARK_GREEN = 0x3a;
    static final int OLIVE_GREEN = 0x3b;
    static final int BROWN = 0x3c;
    static final int PLUM = 0x3d;
    static final int INDIGO = 0x3e;
    static final int GREY_80_PERCENT = 0x3f;
    /**
     * AUTOMATIC, 0x40, follows straight after the run and is the last value put into the map.
     */
    static final int AUTOMATIC = 0x40;
    /**
     * PALETTE_INDEX_65 has no map entry, so only this constant supplies 0x41.
     */
    static final int PALETTE_INDEX_65 = 0x41;
    
    /**
     * Holds 60 entries, one for each constant above except SYSTEM_FOREGROUND and PALETTE_INDEX_65.
     */
    final static com.valsalia.global.TypeMapper NAME_TO_INDEX=new com.valsalia.global.TypeMapper(100);
    static{
        // Each key is the exact text of its constant's name, so renaming a constant needs its
        // string changed too; no two keys share a value, so the table can be inverted without
        // loss.
        NAME_TO_INDEX.put("BLACK", BLACK );
        NAME_TO_INDEX.put("WHITE", WHITE );
        NAME_TO_INDEX.put("DEFAULT_BACKGROUND1", DEFAULT_BACKGROUND1 );
        NAME_TO_INDEX.put("DEFAULT_BACKGROUND", DEFAULT_BACKGROUND );
        NAME_TO_INDEX.put("PALETTE_BLACK", PALETTE_BLACK );
        NAME_TO_INDEX.put("RED", RED );
        NAME_TO_INDEX.put("BRIGHT_GREEN", BRIGHT_GREEN );
        NAME_TO_INDEX.put("BLUE", BLUE );
        NAME_TO_INDEX.put("YELLOW", YELLOW );
        NAME_TO_INDEX.put("PINK", PINK );
        NAME_TO_INDEX.put("TURQUOISE", TURQUOISE );
        NAME_TO_INDEX.put("DARK_RED", DARK_RED );
        NAME_TO_INDEX.put("GREEN", GREEN );
        NAME_TO_INDEX.put("DARK_BLUE", DARK_BLUE );
        NAME_TO_INDEX.put("DARK_YELLOW", DARK_YELLOW );
        NAME_TO_INDEX.put("VIOLET", VIOLET );
        NAME_TO_INDEX.put("TEAL", TEAL );
        NAME_TO_INDEX.put("GREY_25_PERCENT", GREY_25_PERCENT );
        NAME_TO_INDEX.put("GREY_50_PERCENT", GREY_50_PERCENT );
        NAME_TO_INDEX.put("PERIWINKLE", PERIWINKLE );
        NAME_TO_INDEX.put("PLUM2", PLUM2 );
        NAME_TO_INDEX.put("IVORY", IVORY );
        NAME_TO_INDEX.put("LIGHT_TURQUOISE2", LIGHT_TURQUOISE2 );
        NAME_TO_INDEX.put("DARK_PURPLE", DARK_PURPLE );
        NAME_TO_INDEX.put("CORAL", CORAL );
        NAME_TO_INDEX.put("OCEAN_BLUE", OCEAN_BLUE );
        NAME_TO_INDEX.put("ICE_BLUE", ICE_BLUE );
        NAME_TO_INDEX.put("DARK_BLUE2", DARK_BLUE2 );
        NAME_TO_INDEX.put("PINK2", PINK2 );
        NAME_TO_INDEX.put("YELLOW2", YELLOW2 );
        NAME_TO_INDEX.put("TURQOISE2", TURQOISE2 );
        NAME_TO_INDEX.put("VIOLET2", VIOLET2 );
        NAME_TO_INDEX.put("DARK_RED2", DARK_RED2 );
        NAME_TO_INDEX.put("TEAL2", TEAL2 );
        NAME_TO_INDEX.put("BLUE2", BLUE2 );
        NAME_TO_INDEX.put("SKY_BLUE", SKY_BLUE );
        NAME_TO_INDEX.put("LIGHT_TURQUOISE", LIGHT_TURQUOISE );
        NAME_TO_INDEX.put("LIGHT_GREEN", LIGHT_GREEN );
        NAME_TO_INDEX.put("VERY_LIGHT_YELLOW", VERY_LIGHT_YELLOW );
        NAME_TO_INDEX.put("PALE_BLUE", PALE_BLUE );
        NAME_TO_INDEX.put("ROSE", ROSE );
        NAME_TO_INDEX.put("LAVENDER", LAVENDER );
        NAME_TO_INDEX.put("TAN", TAN );
        NAME_TO_INDEX.put("LIGHT_BLUE", LIGHT_BLUE );
        NAME_TO_INDEX.put("AQUA", AQUA );
        NAME_TO_INDEX.put("LIME", LIME );
        NAME_TO_INDEX.put("GOLD", GOLD );
        NAME_TO_INDEX.put("LIGHT_ORANGE", LIGHT_ORANGE );
        NAME_TO_INDEX.put("ORANGE", ORANGE );
        NAME_TO_INDEX.put("BLUE_GREY", BLUE_GREY );
        NAME_TO_INDEX.put("GREY_40_PERCENT", GREY_40_PERCENT );
        NAME_TO_INDEX.put("DARK_TEAL", DARK_TEAL );
        NAME_TO_INDEX.put("SEA_GREEN", SEA_GREEN );
        NAME_TO_INDEX.put("DARK_GREEN", DARK_GREEN );
        NAME_TO_INDEX.put("OLIVE_GREEN", OLIVE_GREEN );
        NAME_TO_INDEX.put("BROWN", BROWN );
        NAME_TO_INDEX.put("PLUM", PLUM );
        NAME_TO_INDEX.put("INDIGO", INDIGO );
        NAME_TO_INDEX.put("GREY_80_PERCENT", GREY_80_PERCENT );
        NAME_TO_INDEX.put("AUTOMATIC", AUTOMATIC );
    }
    
}

/*
 * Maps a numeric character-set code to a Java encoding name and returns null for any code not
 * listed, so callers can tell unsupported codes apart.
 */
package com.valsalia.sql.excel;

class CharsetTable {
    protected static final int LATIN1_CODE = 1;
    protected static final int EBCDIC_CODE = 44;
    protected static final int GBK_CODE = 86;

    /**
     * Thirteen codes share ISO8859_1. LATIN1_CODE, EBCDIC_CODE and GBK_CODE resolve to ISO8859_1,
     * Cp285 and GBK respectively.
     */
    protected static String charsetName(int code) {
        switch (code) {
            case 1:
            case 2:
            case 31:
            case 32:
            case 20:
            case 36:
            case 41:
            case 48:
            case 51:
            case 52:
            case 53:
            case 63:
            case 91:
                return "ISO8859_1";

            case 27: // 437 US
                return "Cp437";
            case 30:
                return "Cp1253";
            case 39:
                return "Cp280";
            case 40:
                return "MacRomania";
            case 33:
                return "Cp297";
            case 34:
                return "Cp284";
            case 46:
                return "Cp278";
            // Two codes map to Cp277 and two to Cp273; every other listed code has its own name.
            case 45:
            case 47:
                return "Cp277";
            case 43:
            case 49:
                return "Cp273";
            case 44:
                return "Cp285";
            case 7:  // cp866
                return "Cp866";
            case GBK_CODE:  // gbk
                return "GBK";
            default:
                return null;
        }
    }
}

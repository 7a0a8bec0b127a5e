/*
 * Maps a numeric code to a Java charset name, returning null for any code it does not list.
 */
package com.valsalia.sql.excel;

class CodePage {
    protected final static int CODEPAGE_FIRST = 1;
    protected final static int CODEPAGE_MID = 44;
    protected final static int CODEPAGE_GBK = 86;

    CodePage() {
    }

    /**
     * Several codes share "ISO8859_1", among them 1, 2, 20 and 31. For example, 44 (CODEPAGE_MID)
     * gives "Cp285", 86 (CODEPAGE_GBK) gives "GBK", and an unlisted code such as 5 gives null, so
     * a caller gets no name at all.
     */
    protected static String charsetName(int code) {
        switch(code) {
            case CODEPAGE_MID:
                return "Cp285";
            case 86:
                return "GBK";
            case 1:
            case 2:
                return "ISO8859_1";
            case 7:
                return "Cp866";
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
            case 27:
                return "Cp437";
            case 30:
                return "Cp1253";
            case 31:
            case 32:
                return "ISO8859_1";
            case 33:
                return "Cp297";
            case 34:
                return "Cp284";
            case 39:
                return "Cp280";
            case 40:
                return "MacRomania";
            case 43:
            case 49:
                return "Cp273";
            case 45:
            case 47:
                return "Cp277";
            case 46:
                return "Cp278";
            default:
                return null;
        }
    }
}

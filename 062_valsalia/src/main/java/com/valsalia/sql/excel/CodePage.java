/*
 * Maps the Microsoft code page numbers held here to Java charset names.
 */
package com.valsalia.sql.excel;

/**
 * Code page constants (in Microsoft convention).
 */
class CodePage {
    /*! 7 bit ASCII */
    final static short CODEPAGE_ASCII = 367;

    /*! Windows Latin 1 */
    final static short CODEPAGE_1252 = (short) 1252;

    /*! Simplified Chinese GBK */
    final static short CODEPAGE_GBK = 936;

    /*! UTF-16 */
    final static short CODEPAGE_UTF16 = 1200;

    /**
     * Any code page not listed in the switch, as well as the ASCII constant 367, yields ISO8859_1,
     * so a name is always returned.
     */
    protected static String charsetName(short codePage) {
        switch (codePage) {
            case CODEPAGE_1252:
                return "Cp1252";
            case CODEPAGE_GBK:
                return "GBK";
            case CODEPAGE_UTF16:
                return "UTF-16";
            case CODEPAGE_ASCII:
                return "ISO8859_1";
        }
        return "ISO8859_1";
    }
}

/*
 * Translates between numeric code page identifiers and Java charset names in both directions, and
 * rewrites byte buffers in place between OEM and ANSI layouts using lookup tables from
 * CodePageTables. codePageName and codePageId roughly invert each other: most identifiers become
 * "Cp" plus the number and parse back by stripping that prefix. A few identifiers map to named
 * charsets, and those are matched explicitly on both sides. The translate methods keep no state
 * and change bytes only for the identifiers they switch on.
 */
package com.valsalia.paradox;

import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * Provides information about code pages and their mappings to
 * the character set names used in Java.
 *
 */

public class CodePages
{
    /**
     * These two values are the identifiers that translateToAnsi and translateToOem act on.
     */
    public static final int OEM_CODE_PAGE = 850;
    public static final int ANSI_CODE_PAGE = 1252;

    /**
     * Returns the Java name corresponding to the code page
     * identifier used in the table definition.
     *
     * @param id the code page identifier.
     * @return the corresponding Java code page name, or null
     * for the identifier 0.
     * @throws SQLException if the code page identifier is unknown.
     */

    public static final String codePageName(int id) throws SQLException
    {
        // Most identifiers fall through to "Cp"+id, so 1252 gives "Cp1252" and 37 gives "Cp037" by
        // its own case, since "Cp"+37 would lack the leading zero.
        switch(id) {
        case 0:
            // Identifier 0 means no code page is set, so callers get null rather than an error.
            return null;
        case 37:
            return "Cp037";
        case 277:
        case 278:
        case 280:
        case 284:
        case 285:
        case 297:
        case 420:
        case 424:
        case 437:
        case 500:
        case 737:
        case 775:
        case 838:
        case 850:
        case 852:
        case 855:
        case 856:
        case 857:
        case 858: // OEM850 + Euro
        case 860:
        case 861:
        case 862:
        case 863:
        case 864:
        case 865:
        case 866:
        case 868:
        case 869:
        case 870:
        case 871:
        case 874:
        case 875:
        case 918:
        case 921:
        case 922:
        case 930: // Japanese Katakana-Kanji, mixed with 4370 UDC
        case 933:
        case 935:
        case 937:
        case 939:
        case 942:
        case 943:
        case 948:
        case 949:
        case 964:
        case 970:
        case 1006:
        case 1025:
        case 1026:
        case 1046:
        case 1097:
        case 1098:
        case 1112:
        case 1122:
        case 1123:
        case 1124:                          // UKRAINIAN
        case 1140:
        case 1141:
        case 1142:
        case 1143:
        case 1144:
        case 1145:
        case 1146:
        case 1147:
        case 1148:
        case 1149:
        case 1250:
        case 1251:
        case 1252:
        case 1253:
        case 1254:
        case 1255:
        case 1256:
        case 1257:
        case 1258:
        case 1381:
        case 1383:
        case 33722: // EUC-JP
            return "Cp"+id;
        case 592:
            return "ISO8859-2";
        case 620:
        case 895:
            return "Cp"+id;
        // 932 is the one identifier built with the "MS" prefix, giving "MS932"; codePageId accepts
        // that name back.
        case 932:
            return "MS"+id;
        case 936:
            return "GBK";
        case 950:
            return "Big5_HKSCS";
        case 10000:
            return "MacSymbol";
        case 10006:
            return "MacGreek";
        case 10007:
            return "KOI8_R";
        case 10029:
            return "MacCentralEurope";
        default:
            // Any identifier without a case ends here as an SQLException built by ErrorFactory
            // with the numeric code shown.
            throw ErrorFactory.create("Paradox driver doesn't know what's the meaning of codePageID "+id
                                                +". Please email support@driver.example a paradox sample file and tell him what's your local charset for support.",  786688);
        }
    }

    /** Gets the Paradox code page id.
    */
    public static final int codePageId(String charSetName)throws java.sql.SQLException
    {        
        // A null name maps back to identifier 0, matching codePageName(0) returning null.
        if (charSetName==null)return 0;
        // Several names collapse onto one identifier, so the round trip is not exact: "GB18030"
        // gives 936, which codePageName turns into "GBK".
        if (charSetName.equals("GBK")||charSetName.equals("MS936")||charSetName.equals("GB18030") )return 936;
        if (charSetName.equals("Cp950")||charSetName.equals("BIG5")||charSetName.equals("Big5_HKSCS"))return 950;
        if (charSetName.equals("MS932")) return 932;
        if (charSetName.equals("MacSymbol")) return 10000;
        if (charSetName.equals("MacGreek")) return 10006;
        if (charSetName.equals("KOI8_R")) return 10007;
        if (charSetName.equals("MacCentralEurope")) return 10029;
        if (charSetName.equals("ISO8859-2"))return 592;
        // Names outside the explicit list that lack a "Cp" or "MS" prefix are treated as having no
        // code page and yield 0.
        if (!charSetName.startsWith("Cp") && !charSetName.startsWith("MS"))return 0;
        // Drops the two-letter prefix and one trailing "C", so "Cp1252C" becomes "1252" and parses
        // to 1252.
        String str = charSetName.substring(2);
        if (str.endsWith("C")) {
            str = str.substring(0, str.length()-1);
        }

        return ObjectUtil.parseInt(str,charSetName);

    }

    /**
     * Rewrites l bytes starting at offset in place; identifiers 1252 and 850 both use the TO_ANSI
     * table, and any other identifier leaves the buffer unchanged.
     */
    public static final void translateToAnsi(int codePageId, byte[] b, int offset, int l)
    {
        byte[] x = null;
        switch(codePageId) {
            case 1252 : x = CodePageTables.TO_ANSI; break;
            case 850  : x = CodePageTables.TO_ANSI; break;
        }
        // The mask turns the signed byte into a 0..255 table index, so byte -126 reads entry 130.
        if (x != null)
        for(int i=0; i < l; i++) b[offset+i] = x[(int)b[offset+i] & 0xFF];

    }

    /**
     * Only identifier 850 triggers translation here; every other identifier leaves the bytes
     * untouched.
     */
    public static final void translateToOem(int codePageId, byte[] b, int offset, int l)
    {
        byte[] x = null;
        switch(codePageId) {
            case 850  : x = CodePageTables.TO_OEM; break;
        }

        if (x != null)
        for(int i=0; i < l; i++)
        {
            b[offset+i] = x[(int)b[offset+i] & 0xFF];
        }
    }
}

/*
 * Translates between numeric code page IDs and Java charset names, and translates bytes in place
 * through lookup tables for code pages 850 and 1252. codePageName and codePageId are not exact
 * inverses: 950 maps to Big5_HKSCS, but Cp950, BIG5 and Big5_HKSCS all map back to 950, and
 * several names map to 936.
 */
package com.valsalia.paradox;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;

public class CodePages
{
    public static final int CODE_PAGE_850 = 850;
    public static final int CODE_PAGE_1252 = 1252;
    
    /**
     * ID 0 means no code page and gives null. Most IDs become "Cp" followed by the number, so 1251
     * gives "Cp1251"; a few get a specific name. Any other ID throws an SQLException with error
     * code 786688 rather than falling back to a default.
     */
    public static final String codePageName(final int code_page_id) throws SQLException {
        switch (code_page_id) {
            case 0: {
                return null;
            }
            case 850:
            case 1252: {
                return "Cp" + code_page_id;
            }
            case 936: {
                return "GBK";
            }
            case 932: {
                return "MS" + code_page_id;
            }
            case 10000: {
                return "MacSymbol";
            }
            case 10007: {
                return "KOI8_R";
            }
            case 437:
            case 620:
            case 737:
            case 775:
            case 852:
            case 855:
            case 856:
            case 857:
            case 858:
            case 860:
            case 861:
            case 862:
            case 863:
            case 864:
            case 865:
            case 866:
            case 869:
            case 874:
            case 895:
            case 1250:
            case 1251:
            case 1253:
            case 1254:
            case 1255:
            case 1256:
            case 1257:
            case 1258:
            case 1381:
            case 1383: {
                return "Cp" + code_page_id;
            }
            // Written out in full because "Cp" + 37 would produce "Cp37", without the leading
            // zero.
            case 37: {
                return "Cp037";
            }
            case 277:
            case 278:
            case 280:
            case 284:
            case 285:
            case 297:
            case 420:
            case 424:
            case 500: {
                return "Cp" + code_page_id;
            }
            case 838:
            case 868:
            case 870:
            case 871:
            case 875:
            case 918:
            case 921:
            case 922:
            case 930:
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
            case 1124:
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
            case 33722: {
                return "Cp" + code_page_id;
            }
            case 950: {
                return "Big5_HKSCS";
            }
            case 10006: {
                return "MacGreek";
            }
            case 10029: {
                return "MacCentralEurope";
            }
            case 592: {
                return "ISO8859-2";
            }
            default: {
                throw SqlErrors.createSqlException("Paradox driver doesn't know what's the meaning of codePageID " + code_page_id + ". Please email support@vendor.example a paradox sample file and tell him what's your local charset for support.", 786688);
            }
        }
    }
    
    /**
     * Null gives 0. Known aliases are matched exactly first. Any other name must start with "Cp"
     * or "MS", or the result is 0, as for "UTF-8". After the two-letter prefix is dropped, the
     * remaining digits are converted by ValueConverter.toInt, so "Cp1250" yields 1250.
     */
    public static final int codePageId(final String code_page_name) throws SQLException {
        if (code_page_name == null) {
            return 0;
        }
        if (code_page_name.equals("GBK") || code_page_name.equals("MS936") || code_page_name.equals("GB18030")) {
            return 936;
        }
        if (code_page_name.equals("Cp950") || code_page_name.equals("BIG5") || code_page_name.equals("Big5_HKSCS")) {
            return 950;
        }
        if (code_page_name.equals("MS932")) {
            return 932;
        }
        if (code_page_name.equals("MacSymbol")) {
            return 10000;
        }
        if (code_page_name.equals("MacGreek")) {
            return 10006;
        }
        if (code_page_name.equals("KOI8_R")) {
            return 10007;
        }
        if (code_page_name.equals("MacCentralEurope")) {
            return 10029;
        }
        if (code_page_name.equals("ISO8859-2")) {
            return 592;
        }
        if (!code_page_name.startsWith("Cp") && !code_page_name.startsWith("MS")) {
            return 0;
        }
        String tmp = code_page_name.substring(2);
        // A single trailing "C" after the digits is stripped before conversion.
        if (tmp.endsWith("C")) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return ValueConverter.toInt(tmp, code_page_name);
    }
    
    // Translates each byte in place through the code page's lookup table, if it has one.
    public static final void applyCharTable(final int code_page_id, final byte[] buf, final int offset, final int length) {
        byte[] tmp = null;
        switch (code_page_id) {
            case 1252:
            case 850: {
                // Code pages 850 and 1252 share a single table.
                tmp = Cacheable.charTable;
                break;
            }
        }
        if (tmp != null) {
            for (int i = 0; i < length; ++i) {
                // Masking with 0xFF turns the signed byte into an index from 0 to 255, so the byte
                // -1 reads entry 255; the table therefore needs 256 entries.
                buf[offset + i] = tmp[(buf[offset + i] & 0xFF)];
            }
        }
    }
    
    /**
     * Only code page 850 has a table here; for any other ID the buffer is left unchanged.
     */
    public static final void applyForTable(final int code_page_id, final byte[] buf, final int offset, final int length) {
        byte[] tmp = null;
        switch (code_page_id) {
            case 850: {
                tmp = Cacheable.forTable;
                break;
            }
        }
        if (tmp != null) {
            for (int i = 0; i < length; ++i) {
                buf[offset + i] = tmp[(buf[offset + i] & 0xFF)];
            }
        }
    }
}

/*
 * Converts numeric code page IDs to Java charset names and back, and remaps bytes in place through
 * ByteTables for the OEM and ANSI code pages. toCharsetName and toCodePageId are mostly inverse:
 * 1252 becomes "Cp1252", and "Cp1252" becomes 1252 again. Several names collapse onto one ID,
 * though, so "GB18030" yields 936, which maps back to "GBK". The remap methods leave the buffer
 * untouched for code pages that have no table.
 */
package com.valsalia.core;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.KeyEquality;

import java.sql.SQLException;

/**
 * 代码页编号与Java字符集名称之间的相互转换。
 */
public class CodePage {
    public static final int OEM_CODE_PAGE = 850;
    public static final int ANSI_CODE_PAGE = 1252;

    /**
     * ID 0 means no code page and yields null. Each ID in the long case list becomes "Cp" plus the
     * number, so 850 gives "Cp850".
     */
    public final static String toCharsetName(int codePage) throws SQLException {
        switch (codePage) {
            case 0:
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
            case 858:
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
            case 33722:
                return "Cp" + codePage;

            case 592:
                return "ISO8859-2";

            case 620:
            case 895:
                return "Cp" + codePage;

            // 932 takes the "MS" prefix rather than "Cp", giving "MS932".
            case 932:
                return "MS" + codePage;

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
                // Any other ID fails with an SQLException from ErrorFactory carrying code
                // 0x000c0100, instead of falling back to a default charset.
                throw ErrorFactory.createException("Paradox driver doesn't know what's the meaning of codePageID " + codePage + ". Please email support@vendor.example a paradox sample file and tell him what's your local charset for support.", 0x000c0100);
        }
    }

    /**
     *
     * @param charsetName
     * @return
     * @throws SQLException
     */
    public final static int toCodePageId(String charsetName) throws SQLException {
        // Null and any unrecognized name both return 0, which toCharsetName turns back into null.
        if (charsetName == null)
            return 0x0;

        // Three aliases share ID 936, so a round trip through toCharsetName always returns "GBK"
        // for them.
        if (charsetName.equals("GBK") || charsetName.equals("MS936") || charsetName.equals("GB18030")) {
            return 936;
        }

        // Likewise, "Cp950" and "BIG5" come back as "Big5_HKSCS".
        if (charsetName.equals("Cp950") || charsetName.equals("BIG5") || charsetName.equals("Big5_HKSCS")) {
            return 950;
        }

        if (charsetName.equals("MS932")) {
            return 932;
        }

        if (charsetName.equals("MacSymbol")) {
            // The hex constants equal the decimal IDs that toCharsetName expects; 0x2710 is 10000,
            // matching "MacSymbol".
            return 0x2710;
        }

        if (charsetName.equals("MacGreek")) {
            return 0x2716;
        }

        if (charsetName.equals("KOI8_R")) {
            return 0x2717;
        }

        if (charsetName.equals("MacCentralEurope")) {
            return 0x272d;
        }

        if (charsetName.equals("ISO8859-2")) {
            // 0x250 is 592, the ID that toCharsetName maps to "ISO8859-2".
            return 0x250;
        }

        // "Cp"/"MS"前缀后面是代码页编号，可能带有后缀"C"
        if (charsetName.startsWith("Cp") || charsetName.startsWith("MS")) {
            // Drops the two-letter prefix, so "Cp037" leaves "037". "MS932" and "MS936" were
            // already caught above.
            String number = charsetName.substring(2);

            if (number.endsWith("C"))
                number = number.substring(0, number.length() - 1);

            // The digits are parsed by KeyEquality.parseInt, which also receives the full charset
            // name.
            return KeyEquality.parseInt(number, charsetName);
        }

        return 0x0;
    }

    /**
     *
     * @param codePage
     * @param buf
     * @param offset
     * @param byteCount
     */
    public static final void remapBytesAnsi(int codePage, byte[] buf, int offset, int byteCount) {
        byte[] map = null;

        // Both 850 and 1252 share ansiMap.
        switch (codePage) {
            case CodePage.OEM_CODE_PAGE:
            case CodePage.ANSI_CODE_PAGE:
                map = ByteTables.ansiMap;
                break;
            default:
                break;
        }

        if (map != null) {
            for (int i = 0; i < byteCount; i++) {
                // The mask turns the signed byte into 0..255 so negative bytes index the upper
                // half; byte -1 reads map[255]. Bytes offset through offset+byteCount-1 are
                // overwritten in place.
                buf[offset + i] = map[buf[offset + i] & 0xff];
            }
        }
    }

    /**
     * Works like remapBytesAnsi, but only 850 has a table here (oemMap), so 1252 and every other
     * code page leave the buffer unchanged.
     */
    public static final void remapBytesOem(int codePage, byte[] buf, int offset, int byteCount) {
        byte[] map = null;
        switch (codePage) {
            case CodePage.OEM_CODE_PAGE:
                map = ByteTables.oemMap;
                break;
            default:
                break;
        }

        if (map != null) {
            for (int i = 0; i < byteCount; i++) {
                buf[offset + i] = map[buf[offset + i] & 0xff];
            }
        }
    }
}

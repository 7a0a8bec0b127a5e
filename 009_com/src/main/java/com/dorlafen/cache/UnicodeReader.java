/*
 * Decodes a random-access byte source into characters for the CharStream interface. The charset
 * comes from a caller-supplied name, normalised through a static alias table, or else from the
 * source's leading bytes. writeChars keeps a character cursor plus one decoded chunk in the shared
 * buffer, while writeCharsAt and the segment helpers decode into buffers taken from a small pool.
 * When the decoder's getLength and getPosition differ, four parallel lists record runs of decoded
 * bytes, and toSourceOffset uses them, decoding more when needed, to turn a character position
 * into the byte offset for the next read. writeChars and writeCharsAt are synchronized on the
 * instance.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.StringCodec;

/**
 * Reads characters from a byte source, detecting the charset from its leading bytes
 * and keeping a segment map from character positions back to byte offsets.
 */
public class UnicodeReader implements CharStream {
    /**
     * Settled once in the constructor; this exact string is handed to TransferFactory.create and
     * returned by toText.
     */
    protected String charsetName;
    /**
     * Created once in the constructor; after each drain call, callers read the buffer's byteCount
     * and charCount as bytes consumed and characters produced.
     */
    protected Transfer decoder;

    /**
     * Set by detectBom only when it recognises a byte order mark, otherwise null; its length
     * becomes the first byte offset decoded, so those bytes are never turned into characters.
     */
    private byte[] bom;

    /**
     * Fallback four-byte patterns compared, in order, against the start of the input when
     * StringCodec finds no BOM; entry i pairs with bomCharsets[i], and the first match wins.
     */
    private static final byte[][] bomSignatures = {
            {0x00, 0x00, 0x00, 0x3C},
            {0x3C, 0x00, 0x00, 0x00},
            {0x00, 0x00, 0x3C, 0x00},
            {0x00, 0x3C, 0x00, 0x00},
            {0x00, 0x3C, 0x00, 0x3F},
            {0x3C, 0x00, 0x3F, 0x00},
            {0x3C, 0x3F, 0x78, 0x6D},
            {0x4C, 0x6F, (byte) 0xA7, (byte) 0x94}};

    /**
     * Parallel to bomSignatures, so both arrays must keep the same length and order.
     */
    private static final String[] bomCharsets = {"ISO-10646-UCS-4",
            "ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4",
            "UTF-16BE", "UTF-16LE", "UTF-8", "Cp037"};

    /**
     * Filled once by the static block; keys are the upper-case spellings listed there, and values
     * are the names passed on to TransferFactory.
     */
    private static ObjectHashMap aliasMap = new ObjectHashMap(640,
            true);

    /**
     * Read by absolute byte offset through read(offset, bytes, off, len); a negative count means
     * no more data.
     */
    private ByteSource source;

    static {
        // Region names map onto shared code pages, so several keys can yield one value; for
        // example, the US, CA, NL and WT entries all become Cp037.
        aliasMap.put("EBCDIC-CP-US", "Cp037");
        aliasMap.put("EBCDIC-CP-CA", "Cp037");
        aliasMap.put("EBCDIC-CP-NL", "Cp037");
        aliasMap.put("EBCDIC-CP-WT", "Cp037");
        aliasMap.put("EBCDIC-CP-DK", "Cp277");
        aliasMap.put("EBCDIC-CP-NO", "Cp277");
        aliasMap.put("EBCDIC-CP-FI", "Cp278");
        aliasMap.put("EBCDIC-CP-SE", "Cp278");
        aliasMap.put("EBCDIC-CP-IT", "Cp280");
        aliasMap.put("EBCDIC-CP-ES", "Cp284");
        aliasMap.put("EBCDIC-CP-GB", "Cp285");
        aliasMap.put("EBCDIC-CP-FR", "Cp297");
        aliasMap.put("EBCDIC-CP-AR1", "Cp420");
        aliasMap.put("EBCDIC-CP-GR", "Cp423");
        aliasMap.put("EBCDIC-CP-HE", "Cp424");
        aliasMap.put("EBCDIC-CP-BE", "Cp500");
        aliasMap.put("EBCDIC-CP-CH", "Cp500");
        aliasMap.put("EBCDIC-CP-ROECE", "Cp870");
        aliasMap.put("EBCDIC-CP-YU", "Cp870");
        aliasMap.put("EBCDIC-CP-IS", "Cp871");
        aliasMap.put("EBCDIC-CP-TR", "Cp905");
        aliasMap.put("EBCDIC-CP-AR2", "Cp918");

        // Both map to the generic "Unicode" name, which the constructor then narrows to UTF-16LE
        // or UTF-16BE from the leading bytes.
        aliasMap.put("UTF-16", "Unicode");
        aliasMap.put("ISO-10646-UCS-2", "Unicode");

        aliasMap.put("ANSI_X3.4-1986", "ASCII");
        aliasMap.put("ASCII", "ASCII");
        aliasMap.put("CP367", "ASCII");
        aliasMap.put("CSASCII", "ASCII");
        aliasMap.put("IBM-367", "ASCII");
        aliasMap.put("IBM367", "ASCII");
        aliasMap.put("ISO-IR-6", "ASCII");
        aliasMap.put("ISO646-US", "ASCII");
        aliasMap.put("ISO_646.IRV:1991", "ASCII");
        aliasMap.put("US", "ASCII");
        aliasMap.put("US-ASCII", "ASCII");
        aliasMap.put("BIG5", "BIG5");
        aliasMap.put("CSBIG5", "BIG5");

        // The CP, CSIBM, IBM- and IBM spellings of one code page all collapse to a single Cp name,
        // so each group of four must stay consistent.
        aliasMap.put("CP037", "Cp037");
        aliasMap.put("CSIBM037", "Cp037");
        aliasMap.put("IBM-37", "Cp037");
        aliasMap.put("IBM037", "Cp037");
        aliasMap.put("CP1026", "Cp1026");
        aliasMap.put("CSIBM1026", "Cp1026");
        aliasMap.put("IBM-1026", "Cp1026");
        aliasMap.put("IBM1026", "Cp1026");
        aliasMap.put("CP1047", "Cp1047");
        aliasMap.put("IBM-1047", "Cp1047");
        aliasMap.put("IBM1047", "Cp1047");
        aliasMap.put("CCSID01140", "Cp1140");
        aliasMap.put("CP01140", "Cp1140");
        aliasMap.put("IBM-1140", "Cp1140");
        aliasMap.put("IBM01140", "Cp1140");
        aliasMap.put("CCSID01141", "Cp1141");
        aliasMap.put("CP01141", "Cp1141");
        aliasMap.put("IBM-1141", "Cp1141");
        aliasMap.put("IBM01141", "Cp1141");
        aliasMap.put("CCSID01142", "Cp1142");
        aliasMap.put("CP01142", "Cp1142");
        aliasMap.put("IBM-1142", "Cp1142");
        aliasMap.put("IBM01142", "Cp1142");
        aliasMap.put("CCSID01143", "Cp1143");
        aliasMap.put("CP01143", "Cp1143");
        aliasMap.put("IBM-1143", "Cp1143");
        aliasMap.put("IBM01143", "Cp1143");
        aliasMap.put("CCSID01144", "Cp1144");
        aliasMap.put("CP01144", "Cp1144");
        aliasMap.put("IBM-1144", "Cp1144");
        aliasMap.put("IBM01144", "Cp1144");
        aliasMap.put("CCSID01145", "Cp1145");
        aliasMap.put("CP01145", "Cp1145");
        aliasMap.put("IBM-1145", "Cp1145");
        aliasMap.put("IBM01145", "Cp1145");
        aliasMap.put("CCSID01146", "Cp1146");
        aliasMap.put("CP01146", "Cp1146");
        aliasMap.put("IBM-1146", "Cp1146");
        aliasMap.put("IBM01146", "Cp1146");
        aliasMap.put("CCSID01147", "Cp1147");
        aliasMap.put("CP01147", "Cp1147");
        aliasMap.put("IBM-1147", "Cp1147");
        aliasMap.put("IBM01147", "Cp1147");
        aliasMap.put("CCSID01148", "Cp1148");
        aliasMap.put("CP01148", "Cp1148");
        aliasMap.put("IBM-1148", "Cp1148");
        aliasMap.put("IBM01148", "Cp1148");
        aliasMap.put("CCSID01149", "Cp1149");
        aliasMap.put("CP01149", "Cp1149");
        aliasMap.put("IBM-1149", "Cp1149");
        aliasMap.put("IBM01149", "Cp1149");
        aliasMap.put("WINDOWS-1250", "Cp1250");
        aliasMap.put("WINDOWS-1251", "Cp1251");
        aliasMap.put("WINDOWS-1252", "Cp1252");
        aliasMap.put("WINDOWS-1253", "Cp1253");
        aliasMap.put("WINDOWS-1254", "Cp1254");
        aliasMap.put("WINDOWS-1255", "Cp1255");
        aliasMap.put("WINDOWS-1256", "Cp1256");
        aliasMap.put("WINDOWS-1257", "Cp1257");
        aliasMap.put("WINDOWS-1258", "Cp1258");
        aliasMap.put("CP273", "Cp273");
        aliasMap.put("CSIBM273", "Cp273");
        aliasMap.put("IBM-273", "Cp273");
        aliasMap.put("IBM273", "Cp273");
        aliasMap.put("CP277", "Cp277");
        aliasMap.put("CSIBM277", "Cp277");
        aliasMap.put("IBM-277", "Cp277");
        aliasMap.put("IBM277", "Cp277");
        aliasMap.put("CP278", "Cp278");
        aliasMap.put("CSIBM278", "Cp278");
        aliasMap.put("IBM-278", "Cp278");
        aliasMap.put("IBM278", "Cp278");
        aliasMap.put("CP280", "Cp280");
        aliasMap.put("CSIBM280", "Cp280");
        aliasMap.put("IBM-280", "Cp280");
        aliasMap.put("IBM280", "Cp280");
        aliasMap.put("CP284", "Cp284");
        aliasMap.put("CSIBM284", "Cp284");
        aliasMap.put("IBM-284", "Cp284");
        aliasMap.put("IBM284", "Cp284");
        aliasMap.put("CP285", "Cp285");
        aliasMap.put("CSIBM285", "Cp285");
        aliasMap.put("IBM-285", "Cp285");
        aliasMap.put("IBM285", "Cp285");
        aliasMap.put("CP290", "Cp290");
        aliasMap.put("CSIBM290", "Cp290");
        aliasMap.put("EBCDIC-JP-KANA", "Cp290");
        aliasMap.put("IBM-290", "Cp290");
        aliasMap.put("IBM290", "Cp290");
        aliasMap.put("CP297", "Cp297");
        aliasMap.put("CSIBM297", "Cp297");
        aliasMap.put("IBM-297", "Cp297");
        aliasMap.put("IBM297", "Cp297");
        aliasMap.put("CP420", "Cp420");
        aliasMap.put("CSIBM420", "Cp420");
        aliasMap.put("IBM-420", "Cp420");
        aliasMap.put("IBM420", "Cp420");
        aliasMap.put("CP424", "Cp424");
        aliasMap.put("CSIBM424", "Cp424");
        aliasMap.put("IBM-424", "Cp424");
        aliasMap.put("IBM424", "Cp424");
        aliasMap.put("437", "Cp437");
        aliasMap.put("CP437", "Cp437");
        aliasMap.put("CSPC8CODEPAGE437", "Cp437");
        aliasMap.put("IBM-437", "Cp437");
        aliasMap.put("IBM437", "Cp437");
        aliasMap.put("CP500", "Cp500");
        aliasMap.put("CSIBM500", "Cp500");
        aliasMap.put("IBM-500", "Cp500");
        aliasMap.put("IBM500", "Cp500");
        aliasMap.put("CP775", "Cp775");
        aliasMap.put("CSPC775BALTIC", "Cp775");
        aliasMap.put("IBM-775", "Cp775");
        aliasMap.put("IBM775", "Cp775");
        aliasMap.put("850", "Cp850");
        aliasMap.put("CP850", "Cp850");
        aliasMap.put("CSPC850MULTILINGUAL", "Cp850");
        aliasMap.put("IBM-850", "Cp850");
        aliasMap.put("IBM850", "Cp850");
        aliasMap.put("852", "Cp852");
        aliasMap.put("CP852", "Cp852");
        aliasMap.put("CSPCP852", "Cp852");
        aliasMap.put("IBM-852", "Cp852");
        aliasMap.put("IBM852", "Cp852");
        aliasMap.put("855", "Cp855");
        aliasMap.put("CP855", "Cp855");
        aliasMap.put("CSIBM855", "Cp855");
        aliasMap.put("IBM-855", "Cp855");
        aliasMap.put("IBM855", "Cp855");
        aliasMap.put("857", "Cp857");
        aliasMap.put("CP857", "Cp857");
        aliasMap.put("CSIBM857", "Cp857");
        aliasMap.put("IBM-857", "Cp857");
        aliasMap.put("IBM857", "Cp857");
        aliasMap.put("CCSID00858", "Cp858");
        aliasMap.put("CP00858", "Cp858");
        aliasMap.put("IBM-858", "Cp858");
        aliasMap.put("IBM00858", "Cp858");
        aliasMap.put("860", "Cp860");
        aliasMap.put("CP860", "Cp860");
        aliasMap.put("CSIBM860", "Cp860");
        aliasMap.put("IBM-860", "Cp860");
        aliasMap.put("IBM860", "Cp860");
        aliasMap.put("861", "Cp861");
        aliasMap.put("CP-IS", "Cp861");
        aliasMap.put("CP861", "Cp861");
        aliasMap.put("CSIBM861", "Cp861");
        aliasMap.put("IBM-861", "Cp861");
        aliasMap.put("IBM861", "Cp861");
        aliasMap.put("862", "Cp862");
        aliasMap.put("CP862", "Cp862");
        aliasMap.put("CSPC862LATINHEBREW", "Cp862");
        aliasMap.put("IBM-862", "Cp862");
        aliasMap.put("IBM862", "Cp862");
        aliasMap.put("863", "Cp863");
        aliasMap.put("CP863", "Cp863");
        aliasMap.put("CSIBM863", "Cp863");
        aliasMap.put("IBM-863", "Cp863");
        aliasMap.put("IBM863", "Cp863");
        aliasMap.put("CP864", "Cp864");
        aliasMap.put("CSIBM864", "Cp864");
        aliasMap.put("IBM-864", "Cp864");
        aliasMap.put("IBM864", "Cp864");
        aliasMap.put("865", "Cp865");
        aliasMap.put("CP865", "Cp865");
        aliasMap.put("CSIBM865", "Cp865");
        aliasMap.put("IBM-865", "Cp865");
        aliasMap.put("IBM865", "Cp865");
        aliasMap.put("866", "Cp866");
        aliasMap.put("CP866", "Cp866");
        aliasMap.put("CSIBM866", "Cp866");
        aliasMap.put("IBM-866", "Cp866");
        aliasMap.put("IBM866", "Cp866");
        aliasMap.put("CP-AR", "Cp868");
        aliasMap.put("CP868", "Cp868");
        aliasMap.put("CSIBM868", "Cp868");
        aliasMap.put("IBM-868", "Cp868");
        aliasMap.put("IBM868", "Cp868");
        aliasMap.put("CP-GR", "Cp869");
        aliasMap.put("CP869", "Cp869");
        aliasMap.put("CSIBM869", "Cp869");
        aliasMap.put("IBM-869", "Cp869");
        aliasMap.put("IBM869", "Cp869");
        aliasMap.put("CP870", "Cp870");
        aliasMap.put("CSIBM870", "Cp870");
        aliasMap.put("IBM-870", "Cp870");
        aliasMap.put("IBM870", "Cp870");
        aliasMap.put("CP871", "Cp871");
        aliasMap.put("CSIBM871", "Cp871");
        aliasMap.put("IBM-871", "Cp871");
        aliasMap.put("IBM871", "Cp871");
        aliasMap.put("CP918", "Cp918");
        aliasMap.put("CSIBM918", "Cp918");
        aliasMap.put("IBM-918", "Cp918");
        aliasMap.put("IBM918", "Cp918");
        aliasMap.put("CCSID00924", "Cp924");
        aliasMap.put("CP00924", "Cp924");
        aliasMap.put("EBCDIC-LATIN9--EURO", "Cp924");
        aliasMap.put("IBM-924", "Cp924");
        aliasMap.put("IBM00924", "Cp924");

        aliasMap.put("CSEUCPKDFMTJAPANESE", "EUCJIS");
        aliasMap.put("EUC-JP", "EUCJIS");
        aliasMap.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE",
                "EUCJIS");
        aliasMap.put("GB18030", "GB18030");

        aliasMap.put("CSGB2312", "GB2312");
        aliasMap.put("GB2312", "GB2312");
        aliasMap.put("ISO-2022-CN", "ISO2022CN");
        aliasMap.put("CSISO2022KR", "ISO2022KR");
        aliasMap.put("ISO-2022-KR", "ISO2022KR");
        aliasMap.put("CP819", "ISO8859_1");
        aliasMap.put("CSISOLATIN1", "ISO8859_1");
        aliasMap.put("IBM-819", "ISO8859_1");
        aliasMap.put("IBM819", "ISO8859_1");
        aliasMap.put("ISO-8859-1", "ISO8859_1");
        aliasMap.put("ISO-IR-100", "ISO8859_1");
        aliasMap.put("ISO_8859-1", "ISO8859_1");
        aliasMap.put("L1", "ISO8859_1");
        aliasMap.put("LATIN1", "ISO8859_1");
        aliasMap.put("CSISOLATIN2", "ISO8859_2");
        aliasMap.put("ISO-8859-2", "ISO8859_2");
        aliasMap.put("ISO-IR-101", "ISO8859_2");
        aliasMap.put("ISO_8859-2", "ISO8859_2");
        aliasMap.put("L2", "ISO8859_2");
        aliasMap.put("LATIN2", "ISO8859_2");
        aliasMap.put("CSISOLATIN3", "ISO8859_3");
        aliasMap.put("ISO-8859-3", "ISO8859_3");
        aliasMap.put("ISO-IR-109", "ISO8859_3");
        aliasMap.put("ISO_8859-3", "ISO8859_3");
        aliasMap.put("L3", "ISO8859_3");
        aliasMap.put("LATIN3", "ISO8859_3");
        aliasMap.put("CSISOLATIN4", "ISO8859_4");
        aliasMap.put("ISO-8859-4", "ISO8859_4");
        aliasMap.put("ISO-IR-110", "ISO8859_4");
        aliasMap.put("ISO_8859-4", "ISO8859_4");
        aliasMap.put("L4", "ISO8859_4");
        aliasMap.put("LATIN4", "ISO8859_4");
        aliasMap.put("CSISOLATINCYRILLIC", "ISO8859_5");
        aliasMap.put("CYRILLIC", "ISO8859_5");
        aliasMap.put("ISO-8859-5", "ISO8859_5");
        aliasMap.put("ISO-IR-144", "ISO8859_5");
        aliasMap.put("ISO_8859-5", "ISO8859_5");
        aliasMap.put("ARABIC", "ISO8859_6");
        aliasMap.put("ASMO-708", "ISO8859_6");
        aliasMap.put("CSISOLATINARABIC", "ISO8859_6");
        aliasMap.put("ECMA-114", "ISO8859_6");
        aliasMap.put("ISO-8859-6", "ISO8859_6");
        aliasMap.put("ISO-IR-127", "ISO8859_6");
        aliasMap.put("ISO_8859-6", "ISO8859_6");
        aliasMap.put("CSISOLATINGREEK", "ISO8859_7");
        aliasMap.put("ECMA-118", "ISO8859_7");
        aliasMap.put("ELOT_928", "ISO8859_7");
        aliasMap.put("GREEK", "ISO8859_7");
        aliasMap.put("GREEK8", "ISO8859_7");
        aliasMap.put("ISO-8859-7", "ISO8859_7");
        aliasMap.put("ISO-IR-126", "ISO8859_7");
        aliasMap.put("ISO_8859-7", "ISO8859_7");
        aliasMap.put("CSISOLATINHEBREW", "ISO8859_8");
        aliasMap.put("HEBREW", "ISO8859_8");
        aliasMap.put("ISO-8859-8", "ISO8859_8");
        aliasMap.put("ISO-8859-8-I", "ISO8859_8");
        aliasMap.put("ISO-IR-138", "ISO8859_8");
        aliasMap.put("ISO_8859-8", "ISO8859_8");
        aliasMap.put("CSISOLATIN5", "ISO8859_9");
        aliasMap.put("ISO-8859-9", "ISO8859_9");
        aliasMap.put("ISO-IR-148", "ISO8859_9");
        aliasMap.put("ISO_8859-9", "ISO8859_9");
        aliasMap.put("L5", "ISO8859_9");
        aliasMap.put("LATIN5", "ISO8859_9");

        aliasMap.put("CSISO2022JP", "JIS");
        aliasMap.put("ISO-2022-JP", "JIS");
        aliasMap.put("CSISO13JISC6220JP", "JIS0201");
        aliasMap.put("X0201", "JIS0201");
        aliasMap.put("CSISO87JISX0208", "JIS0208");
        aliasMap.put("ISO-IR-87", "JIS0208");
        aliasMap.put("X0208", "JIS0208");
        aliasMap.put("X0208DBIJIS_X0208-1983", "JIS0208");
        aliasMap.put("CSISO159JISX02121990", "JIS0212");
        aliasMap.put("ISO-IR-159", "JIS0212");
        aliasMap.put("X0212", "JIS0212");
        aliasMap.put("CSKOI8R", "KOI8_R");
        aliasMap.put("KOI8-R", "KOI8_R");
        aliasMap.put("EUC-KR", "KSC5601");
        aliasMap.put("CSWINDOWS31J", "MS932");
        aliasMap.put("WINDOWS-31J", "MS932");
        aliasMap.put("CSSHIFTJIS", "SJIS");
        aliasMap.put("MS_KANJI", "SJIS");
        aliasMap.put("SHIFT_JIS", "SJIS");
        aliasMap.put("TIS-620", "TIS620");
        aliasMap.put("UTF-16BE", "UTF-16BE");
        aliasMap.put("UTF-16LE", "UTF-16LE");
        // A caller-supplied "UTF-8" becomes "UTF8", whereas the constructor's defaults and
        // detectBom set "UTF-8" directly without consulting this map, so TransferFactory must
        // accept both spellings.
        aliasMap.put("UTF-8", "UTF8");
    }

    /**
     * Returns the charset name chosen in the constructor, not any decoded text.
     */
    @Override
    public String toText() {
        return charsetName;
    }

    /**
     * StringCodec's BOM table is tried first; only when it reports no match are the fixed
     * signatures scanned, and only the last signature is stored in bom. The other signatures pick
     * a charset but leave bom null, so their bytes are decoded as text. Returns null when nothing
     * matches; head must not be null.
     */
    private String detectBom(byte[] head) {
        int index = StringCodec.indexOfBom(head);
        if (index >= 0) {
            bom = StringCodec.bomBytes(index);
            return StringCodec.bomCharset(index);
        }
        for (int i = 0; i < bomSignatures.length; i++) {
            // Guards ArrayUtil.compare against reading past a short head array.
            if (head.length >= bomSignatures[i].length) {
                if (ArrayUtil.compare(head, 0, (bomSignatures[i].length),
                        bomSignatures[i]) == 0) {
                    if (i == bomSignatures.length - 1) {
                        bom = bomSignatures[i];
                    }
                    return bomCharsets[i];
                }
            }
        }
        return null;
    }

    /**
     * Exact lookup in aliasMap with the name as given; null returns null and an unknown name comes
     * back unchanged, so "LATIN1" yields "ISO8859_1" while "Foo" yields "Foo".
     */
    public static String canonicalName(String name) {
        if (name == null) {
            return null;
        }
        String mapped = (String) aliasMap.get(name);
        if (mapped != null) {
            return mapped;
        }
        return name;
    }

    /**
     * Empty hook called once by the constructor after the decoder exists and before the segment
     * tables are set up. It receives checkBom, the shared buffer, the byte count from the first
     * read, the BOM length and the canonicalised caller name, which is null when none was given.
     */
    protected void onOpen(boolean strict, Buffer buf, int start, int end, String nameSet) throws SQLException {
    }

    /**
     * Order matters here: sniff bytes, settle the charset, build the decoder, fix the starting
     * byte offset past any BOM, run the hook, and only then seed the segment tables.
     */
    public UnicodeReader(ByteSource source, boolean strict, boolean checkBom,
                         String charsetName) throws SQLException {

        this.source = source;
        // Sniffs up to 128 bytes from offset 0 into the shared buffer; count may be negative when
        // the source is empty.
        int count = source.read(0L, buffer.bytes, 0, 128);
        // Without a name, fewer than four bytes cannot fill a fallback signature, so that case
        // falls straight to UTF-8.
        if (count >= 4 || charsetName != null) {
            if (charsetName != null) {
                charsetName = canonicalName(charsetName);
                this.charsetName = charsetName;
                // "Unicode" is resolved from the BOM: only a detected UTF-16LE keeps
                // little-endian; no BOM, or any other detected charset, yields UTF-16BE.
                if (this.charsetName.equals("Unicode")) {
                    this.charsetName = detectBom(buffer.bytes);
                    if (this.charsetName == null
                            || this.charsetName.equals("UTF-16LE") == false) {
                        this.charsetName = "UTF-16BE";
                    }
                }
            } else {
                // With no caller name the BOM decides; for example, a source with no recognisable
                // leading bytes is decoded as UTF-8.
                this.charsetName = detectBom(buffer.bytes);
                if (this.charsetName == null) {
                    this.charsetName = "UTF-8";
                }
            }
        } else {
            this.charsetName = "UTF-8";
        }
        decoder = TransferFactory.create(strict, this.charsetName);
        // For a BOM of n bytes, sequential reading starts at byte n while the character cursor
        // stays at 0.
        int i = bom == null ? 0 : bom.length;
        chunkStart = i;
        chunkOffset = 0L;
        onOpen(checkBom, buffer, count, i, charsetName);
        // Segment tables exist only in this case; every later method treats a null segmentStarts
        // as character position equal to byte offset.
        if (decoder.getLength() != decoder.getPosition()) {
            // segment tables map character positions back to byte offsets
            segmentStarts = new LongArrayList(16L);
            segmentLengths = new LongArrayList(16L);
            segmentOffsets = new LongArrayList(16L);
            segmentBytes = new LongArrayList(16L);
            // Seeds the tables with one run that starts after the BOM, using whatever byte and
            // character counts the buffer holds at this point.
            updateSegments(i, buffer.byteCount, buffer.charCount);
        }
    }

    @Override
    public void closeStream() throws SQLException {
        if (source != null) {
            try {
                source.close();
            } catch (SQLException e) {
                throw ErrorFactory.create(e.getMessage(), 787202);
            }
        }
    }

    /**
     * Reads up to len characters at the cursor, first from the decoded chunk in the shared buffer,
     * then by reading and decoding further chunks. Returns the number copied, or -1 when the
     * source is exhausted before anything is copied.
     */
    @Override
    public synchronized int writeChars(char[] chars, int off, int len) throws SQLException {
        int total = 0;
        // Characters still buffered after the cursor; chunkOffset is the character position of
        // buffer.chars[0].
        long avail = chunkOffset + buffer.charCount - position;
        long ahead = 0L;
        if (avail > 0) {
            long offset = position - chunkOffset;
            // The cursor is inside the current chunk, so the buffered characters serve the front
            // of the request directly.
            if (offset >= 0) {
                if (avail > len) {
                    avail = len;
                }
                System.arraycopy(buffer.chars, (int) offset, chars, off,
                        (int) avail);
                position += avail;
                total = (int) avail;
                off += total;
                len -= total;
            } else {
                // jumped backward
                long tail = position + len - chunkOffset;
                if (tail > 0 && position + len < chunkOffset + buffer.charCount) {
                    total = (int) tail;
                    ahead = tail;
                    System.arraycopy(buffer.chars, 0, chars, off + len - total,
                            total);
                    len -= total;
                }
            }
        }
        // Each pass decodes a fresh chunk into the shared buffer, replacing what was there, so
        // characters left over after a partial copy stay available to the next call.
        while (len > 0) {
            // Sequential case: the next chunk begins right after the bytes the previous chunk
            // consumed, so no offset lookup is needed.
            if (position == chunkOffset + buffer.charCount) {
                chunkStart += buffer.byteCount;
                chunkOffset = position;
            } else if (segmentStarts == null) {
                // Without segment tables one byte is taken as one character, so the character
                // position is used as the byte offset.
                chunkOffset = chunkStart = position;
            } else { // 需要反向工程， 计算出源文件偏移量
                // With segment tables the byte offset must be derived, which may decode and record
                // more of the source first.
                chunkStart = toSourceOffset(position);
                chunkOffset = position;
            }
            // Asks for at most one buffer of bytes and never fewer than 16, so a one-character
            // request still gives the decoder enough bytes to finish a multi-byte sequence.
            int want = len > buffer.bytes.length ? buffer.bytes.length : len;
            if (want < 16) {
                want = 16;
            }
            int read = source.read(chunkStart, buffer.bytes, 0, want);
            if (read >= 0) {
                // Decodes into the start of the shared buffer, resetting the chunk so that
                // chunkStart and chunkOffset now describe buffer.bytes[0] and buffer.chars[0].
                decoder.drain(buffer, 0, read, 0, buffer.chars.length);
                // Copies no more than requested; any surplus decoded characters remain in the
                // buffer for the next call.
                long copied = len <= buffer.charCount ? len : buffer.charCount;
                if (copied > 0) {
                    System.arraycopy(buffer.chars, 0, chars, off, (int) copied);
                    off = (int) (off + copied);
                    position += copied;
                    total = (int) (total + copied);
                    len = (int) (len - copied);
                    if (segmentStarts != null) {
                        // Records the bytes just decoded so later position lookups can find them
                        // without decoding again.
                        updateSegments(chunkStart, buffer.byteCount,
                                buffer.charCount);
                    }
                } else {
                    // Bytes were read but no character came out, which is reported with the bytes
                    // in hexadecimal and code 139264.
                    throw ErrorFactory.create("Invaid unicode "
                            + ArrayUtil.toHexString(buffer.bytes, 0, read), 139264);
                }
            } else {
                // End of source: the chunk is emptied so the next call cannot reuse stale
                // characters.
                chunkOffset = 0L;
                buffer.charCount = 0;
                buffer.byteCount = 0;
                if (total == 0) {
                    total = -1;
                }
                break;
            }
        }
        // Applied last, after the loop has advanced position over the front part, so the cursor
        // ends just past the whole request.
        position += ahead;
        return total;
    }

    /**
     * Positional read that neither moves the cursor nor touches the shared buffer, decoding into
     * pooled buffers instead. Returns the number of characters copied, or -1 if nothing could be
     * read; unlike writeChars, it records no segments.
     */
    @Override
    public synchronized int writeCharsAt(long pos, char[] chars, int off, int len) throws SQLException {
        int total = 0;
        while (len > 0) {
            Buffer buf = acquireBuffer();
            long off2;
            if (segmentStarts == null) {
                // Same one-byte-per-character rule as writeChars when no segment tables exist.
                off2 = pos;
            } else { // 需要反向工程， 计算出源文件偏移量
                off2 = toSourceOffset(pos);
            }
            // Sized from the shared buffer's byte array while reading into the pooled one; both
            // come from new Buffer(), which this sizing relies on.
            int want = len > buffer.bytes.length ? buffer.bytes.length : len;
            if (want < 16) {
                want = 16;
            }
            int read = source.read(off2, buf.bytes, 0, want);
            if (read >= 0) {
                decoder.drain(buf, 0, read, 0, buf.chars.length);
                // Surplus decoded characters beyond len are discarded, because each pass decodes
                // again from a freshly computed offset.
                int copied = len <= buf.charCount ? len : buf.charCount;
                if (copied > 0) {
                    System.arraycopy(buf.chars, 0, chars, off, copied);
                    off += copied;
                    pos += copied;
                    total += copied;
                    len -= copied;
                    releaseBuffer(buf);
                } else {
                    // Same error as in writeChars when bytes yield no characters.
                    throw ErrorFactory.create("Invaid unicode "
                            + ArrayUtil.toHexString(buf.bytes, 0, read), 139264);
                }
            } else {
                buf.charCount = 0;
                buf.byteCount = 0;
                if (total == 0) {
                    total = -1;
                }
                break;
            }
        }
        return total;
    }


    /**
     * Moves the cursor back by n characters, clamped at zero, and returns the distance actually
     * moved: with position 5 and n 8 it returns 5 and leaves position at 0.
     */
    @Override
    public int writeChar(int n) {
        if (this.position < n) {
            n = (int) this.position;
        }
        this.position -= n;
        return n;
    }

    /**
     * Byte offset in the source of buffer.bytes[0] for the current sequential chunk.
     */
    private long chunkStart;
    /**
     * Character position of buffer.chars[0] for the current sequential chunk.
     */
    private long chunkOffset;

    /**
     * Shared by writeChars and the constructor's hook; the positional methods use pooled buffers
     * instead.
     */
    protected Buffer buffer = new Buffer();

    /**
     * Byte offset where each recorded run begins; the four lists are parallel, sorted by this
     * value, and every insert or set must touch all four at the same index.
     */
    private LongArrayList segmentStarts;
    /**
     * Number of source bytes in each run.
     */
    private LongArrayList segmentLengths;
    /**
     * Character position where each run's decoded text begins, equal to the previous run's
     * position plus its character count.
     */
    private LongArrayList segmentOffsets;
    /**
     * Number of characters each run decodes to; a run whose value equals its byte length is
     * treated as one byte per character, so positions inside it map by plain addition.
     */
    private LongArrayList segmentBytes;

    /**
     * Index of the run touched last; both lookups test it before falling back to binary search,
     * which keeps sequential reading cheap.
     */
    private int segmentIndex;

    /**
     * Records that count bytes from byte offset did decode to outchars characters, splitting,
     * trimming, extending or inserting runs so the lists stay sorted and contiguous. Does nothing
     * when count is zero or less.
     */
    private void updateSegments(long offset, long count, long outchars)
            throws SQLException {
        if (count > 0) {
            int startIndex;
            // Fast path: accept the cached run when offset lies between its start and the next
            // run's start, or inside the last run's byte range.
            if (segmentIndex + 1 < segmentStarts.size()
                    && offset >= ((Long) segmentStarts.get(segmentIndex))
                    && offset < ((Long) segmentStarts.get(segmentIndex + 1))
                    || segmentIndex + 1 == segmentStarts.size()
                    && offset >= ((Long) segmentStarts.get(segmentIndex))
                    && offset < ((Long) segmentStarts.get(segmentIndex))
                    + ((Long) segmentLengths.get(segmentIndex))) {
                startIndex = segmentIndex;
            } else {
                // A miss is turned into its insertion point, so offset 180 against starts [0, 100,
                // 250] gives index 2.
                startIndex = ArrayUtil.binarySearch(segmentStarts.getElements(),
                        0, segmentStarts.size(), offset);
                if (startIndex < 0) {
                    startIndex = -startIndex - 1;
                }
            }

            long gap;

            // Past the last run, gap is the distance from that run's end to offset; for example, a
            // last run of 0 to 128 and offset 200 gives gap 72. With no runs it is 0.
            if (startIndex == segmentStarts.size()) {
                if (startIndex == 0L) {
                    gap = 0L;
                } else {
                    gap = offset
                            - ((Long) segmentStarts.get(startIndex - 1)).longValue()
                            - ((Long) segmentLengths.get(startIndex - 1))
                            .longValue();
                }
            } else {
                gap = offset - ((Long) segmentStarts.get(startIndex)).longValue();
            }
            if (gap == 0 || startIndex < segmentStarts.size()) {
                if (gap > 0) { // 插入碎片
                    // Inside a one-byte-per-character run nothing new needs recording for the
                    // overlapped bytes; only the part beyond that run's end is carried forward.
                    if ((((Long) segmentLengths.get(startIndex)))
                            .longValue() == (((Long) segmentBytes.get(startIndex)))
                            .longValue()) {
                        // 执行到了 segmentLengths.get(startIndex) 中
                        long rest = offset + count
                                - ((((Long) segmentStarts.get(startIndex)))
                                .longValue() + (((Long) segmentLengths
                                .get(startIndex))).longValue());
                        // Example: run 0 to 128, offset 20 and count 50 give rest -58, so the new
                        // bytes are already fully described.
                        if (rest <= 0) {
                            segmentIndex = startIndex;
                            return;
                        } // 完全复盖
                        // Drops the covered front; outchars falls by the same amount because the
                        // covered bytes were one character each.
                        offset += count - rest;
                        outchars -= count - rest;
                        count = rest;
                        startIndex++;
                        // 测试从前一段或后一段增量
                    } else if ((((Long) segmentStarts.get(startIndex)))
                            .longValue()
                            + (((Long) segmentLengths.get(startIndex)))
                            .longValue() == offset + count) { // 测试从前一段增量
                        // The new bytes finish the run exactly, so the run keeps its front and
                        // loses count bytes and outchars characters to the record inserted below.
                        segmentStarts.set(startIndex,
                                (((Long) segmentStarts.get(startIndex)))
                                        .longValue());
                        segmentLengths.set(
                                startIndex,
                                (((Long) segmentLengths.get(startIndex)))
                                        .longValue() - count);
                        segmentOffsets.set(startIndex,
                                (((Long) segmentOffsets.get(startIndex)))
                                        .longValue());
                        segmentBytes.set(startIndex,
                                (((Long) segmentBytes.get(startIndex)))
                                        .longValue() - outchars);
                        startIndex++;
                    } else {
                        // Otherwise the run's bytes before offset are decoded piece by piece from
                        // the run's start. Each piece becomes its own run, and the remainder run
                        // after it is shrunk to match, until gap is consumed or the source returns
                        // nothing.
                        Buffer buf = acquireBuffer();
                        long _off = offset - gap;
                        while (gap > 0) {
                            int length = gap > buf.bytes.length ? buf.bytes.length
                                    : (int) gap;
                            int read = source.read(_off, buf.bytes, 0, length);
                            if (read <= 0) {
                                break;
                            }
                            decoder.drain(buf, 0, read, 0, buf.chars.length);
                            segmentStarts.addAt(startIndex, _off);
                            segmentLengths.addAt(startIndex, buf.byteCount);
                            segmentOffsets
                                    .addAt(startIndex,
                                            startIndex == 0 ? 0
                                                    : (((Long) segmentOffsets
                                                    .get(startIndex - 1)))
                                                    .longValue()
                                                    + (((Long) segmentBytes
                                                    .get(startIndex - 1)))
                                                    .longValue());
                            segmentBytes.addAt(startIndex, buf.charCount);
                            startIndex++;
                            gap -= buf.byteCount;
                            segmentStarts.set(startIndex,
                                    _off + buf.byteCount);
                            segmentLengths.set(
                                    startIndex,
                                    (((Long) segmentLengths
                                            .get(startIndex))).longValue()
                                            - buf.byteCount);
                            segmentOffsets.set(startIndex,
                                    segmentOffsets.get(startIndex - 1)
                                            + buf.charCount);
                            segmentBytes.set(startIndex, segmentBytes.get(startIndex)
                                    - buf.charCount);
                            // update right seg
                        }

                        releaseBuffer(buf);
                    }
                }
                // Now compares the new bytes with the run at startIndex, which begins where they
                // begin.
                if (startIndex < segmentStarts.size()) {
                    long rest = (((Long) segmentLengths.get(startIndex)))
                            .longValue() - count;
                    // The new bytes cover only the front of this run.
                    if (rest > 0) {
                        if ((((Long) segmentLengths.get(startIndex)))
                                .longValue() == (((Long) segmentBytes
                                .get(startIndex))).longValue()) {
                            // 执行到了 segmentLengths.get(startIndex) 中
                            segmentIndex = startIndex;
                            return; // 已经正确执行到了
                        }
                        // Trims the front of a multi-byte run so the new record can be inserted
                        // ahead of it without overlap.
                        segmentStarts.set(startIndex,
                                (((Long) segmentStarts.get(startIndex)))
                                        .longValue() + count);
                        segmentLengths.set(
                                startIndex,
                                (((Long) segmentLengths.get(startIndex)))
                                        .longValue() - count);
                        segmentOffsets.set(startIndex,
                                (((Long) segmentOffsets.get(startIndex)))
                                        .longValue() + outchars);
                        segmentBytes.set(startIndex,
                                (((Long) segmentBytes.get(startIndex)))
                                        .longValue() - outchars);
                    } else if (rest == 0) {
                        return; // 覆盖完整的数据段， 下一个已经是标准的纯字节数据
                    } else { // 跳过
                        // The new bytes run past this whole run, so they step over it and continue
                        // with the remainder.
                        offset += segmentLengths.get(startIndex);
                        count -= segmentLengths.get(startIndex);
                        outchars -= segmentBytes.get(startIndex);
                        startIndex++;
                    }
                } else if (gap == 0 && count == outchars && startIndex > 0) {
                    // Appending one-byte-per-character bytes right after a run of the same kind
                    // just lengthens it: a last run of 128 bytes and 128 characters plus 64 more
                    // becomes 192 and 192.
                    long segmentLen = (((Long) segmentLengths
                            .get(startIndex - 1))).longValue();
                    long segmentChars = (((Long) segmentBytes
                            .get(startIndex - 1))).longValue();
                    if (segmentLen == segmentChars) {
                        startIndex -= 1;
                        segmentIndex = startIndex;
                        segmentLengths.set(startIndex, segmentLen + count);
                        segmentBytes.set(startIndex, segmentChars + outchars);
                        return;
                    }
                }

            } else {
                // gap after the last segment
                if (count == outchars) {
                    // Bytes between the last run and offset are assumed one character each, so a
                    // one-byte-per-character run absorbs them by starting gap bytes earlier.
                    count += gap;
                    outchars = count;
                    offset -= gap;
                } else {
                    // Otherwise the unrecorded bytes get their own one-byte-per-character run, so
                    // the character positions of the new run stay correct.
                    segmentStarts.addAt(startIndex, offset - gap);
                    segmentLengths.addAt(startIndex, gap);
                    segmentOffsets.addAt(
                            startIndex,
                            segmentOffsets.size() == 0L ? 0L : segmentOffsets
                                    .get(startIndex - 1)
                                    + segmentBytes.get(startIndex - 1));
                    segmentBytes.addAt(startIndex, gap);
                    startIndex++;
                }
            }
            // Inserts whatever is left as a run whose character start follows its predecessor, and
            // caches its index.
            if (count > 0) {
                segmentStarts.addAt(startIndex, offset);
                segmentLengths.addAt(startIndex, count);
                segmentOffsets.addAt(
                        startIndex,
                        startIndex == 0 ? 0 : (((Long) segmentOffsets
                                .get(startIndex - 1))).longValue()
                                + (((Long) segmentBytes.get(startIndex - 1)))
                                .longValue());
                segmentBytes.addAt(startIndex, outchars);
                segmentIndex = startIndex;
            }
        }
    }

    private long position;

    /**
     * Maps a character position to a byte offset in the source. Each call that falls outside
     * decoded segments decodes more bytes and records them before retrying, until nothing more
     * can be decoded.
     */
    private long toSourceOffset(long pos) throws SQLException {
        // Stays 0 when no runs exist yet, so decoding then starts from the beginning of the
        // source.
        long result = 0L;
        if (segmentOffsets.size() > 0) {

            int segOffset;
            // Same cached-run test as updateSegments, but on character ranges.
            if (segmentIndex + 1 < segmentOffsets.size()
                    && pos >= ((Long) segmentOffsets.get(segmentIndex))
                    && pos < ((Long) segmentOffsets.get(segmentIndex + 1))
                    || segmentIndex + 1 == segmentOffsets.size()
                    && pos >= ((Long) segmentOffsets.get(segmentIndex))
                    && pos < ((Long) segmentOffsets.get(segmentIndex))
                    + ((Long) segmentBytes.get(segmentIndex))) {
                segOffset = segmentIndex;
            } else {
                segOffset = ArrayUtil.binarySearch(
                        segmentOffsets.getElements(), 0, segmentOffsets.size(), pos);
                if (segOffset < 0) {
                    segOffset = -segOffset - 1;
                }
            }

            long gap;

            // Past the last run, gap counts characters beyond its end; otherwise it is measured
            // from the chosen run's first character.
            if (segOffset == segmentStarts.size()) {
                gap = pos
                        - ((Long) segmentOffsets.get(segOffset - 1)).longValue()
                        - ((Long) segmentBytes.get(segOffset - 1)).longValue();
            } else {
                gap = pos - ((Long) segmentOffsets.get(segOffset)).longValue();
            }
            // A position exactly at a run boundary maps to that run's first byte, or to the byte
            // just past the last run.
            if (gap == 0) {
                if (segOffset == segmentStarts.size()) {
                    return ((Long) segmentStarts.get(segOffset - 1)).longValue()
                            + ((Long) segmentLengths.get(segOffset - 1))
                            .longValue();
                }
                return ((Long) segmentStarts.get(segOffset)).longValue();
            }
            if (segOffset < segmentStarts.size()) {
                // One byte per character: for example, a run starting at byte 3 and character 0,
                // with position 40, maps to byte 43.
                if (((Long) segmentLengths.get(segOffset)).longValue() == ((Long) segmentBytes
                        .get(segOffset)).longValue()) {
                    return ((Long) segmentStarts.get(segOffset)).longValue()
                            + gap;
                }

                // A multi-byte run is decoded again from its start one buffer at a time. Each
                // piece is recorded, which splits the run, and its character count is subtracted
                // from gap until the position is reached.
                Buffer buf = acquireBuffer();
                result = ((Long) segmentStarts.get(segOffset)).longValue();
                for (long rest = ((Long) segmentLengths.get(segOffset))
                        .longValue(); rest > 0; rest -= buf.byteCount) {
                    int count = rest > buf.bytes.length ? buf.bytes.length
                            : (int) rest;
                    int read = source.read(result, buf.bytes, 0, count);
                    if (read <= 0) {
                        break;
                    }
                    decoder.drain(buf, 0, read, 0, buf.chars.length);
                    if (buf.byteCount == 0) {
                        break;
                    }
                    updateSegments(result, buf.byteCount, buf.charCount);
                    result += buf.byteCount;
                    gap -= buf.charCount;
                    // Stops when the characters decoded so far reach the position exactly, or when
                    // a one-byte-per-character piece overshoots it.
                    if (gap == 0 || buf.byteCount == buf.charCount && gap < 0) {
                        releaseBuffer(buf);
                        return result;
                    }
                }

                releaseBuffer(buf);

            } else {
                // Beyond every run, decoding resumes at the end of the last recorded run.
                result = ((Long) segmentStarts.get(segOffset - 1)).longValue()
                        + ((Long) segmentLengths.get(segOffset - 1))
                        .longValue();
            }
        }
        // Decodes and records one more buffer at result, then retries the whole lookup.
        Buffer buf = acquireBuffer();
        int count = source.read(result, buf.bytes);
        boolean grew = false;
        if (count >= 0) {
            decoder.drain(buf, 0, count, 0, buf.chars.length);
            updateSegments(result, buf.byteCount, buf.charCount);
            grew = buf.byteCount > 0;
        }
        releaseBuffer(buf);
        // Nothing new could be decoded, so the best known offset is returned; this also ends the
        // recursion at the end of the source.
        if (!grew) {
            return result;
        }
        // Each retry records at least one more byte, so the recursion depth grows with how far pos
        // lies past the decoded runs.
        return toSourceOffset(pos); // 再计算一次
    }

    /**
     * Decodes up to len source bytes from byte offset pos through a pooled buffer, passing each
     * piece to updateSegments, and returns the total characters produced.
     */
    private int decodeRange(long pos, int len) throws SQLException {
        Buffer buf = acquireBuffer();
        int total = 0;
        while (len > 0) {
            int want = len;
            if (want > buf.bytes.length) {
                want = buf.bytes.length;
            }
            int read = source.read(pos, buf.bytes, 0, want);
            if (read <= 0) {
                break;
            }
            // Consumed bytes and produced characters come from the buffer's counts after drain,
            // not from read.
            decoder.drain(buf, 0, read, 0, buf.chars.length);
            len -= buf.byteCount;
            pos += buf.byteCount;
            total += buf.charCount;
            // Stops when the decoder consumes nothing, so a truncated sequence at the end cannot
            // cause an endless loop.
            if (buf.byteCount == 0) {
                break;
            }
            updateSegments(pos, buf.byteCount, buf.charCount);
        }
        releaseBuffer(buf);
        return total;
    }

    /**
     * Spare buffers shared by positional reads and segment work; synchronized on the list itself
     * because lookups can run while the instance lock is held or not.
     */
    private LinkedObjectList bufferPool = new LinkedObjectList();

    /**
     * Hands out a pooled buffer when one is available, otherwise a new one; callers return it
     * through releaseBuffer.
     */
    private Buffer acquireBuffer() {
        synchronized (bufferPool) {
            if (bufferPool.size() > 0) {
                return (Buffer) bufferPool.removeFirst();
            }
            return new Buffer();
        }
    }

    /**
     * Puts the buffer back for reuse; the pool has no size limit.
     */
    private void releaseBuffer(Buffer buf) {
        synchronized (bufferPool) {
            bufferPool.add(buf);
        }
    }

}

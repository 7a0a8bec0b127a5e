/*
 * Maps encoding names found in XML declarations to the charset names handed on for decoding, and
 * treats an Element tree as a table whose rows are the child elements of a parent and whose
 * columns are NameEntry paths to attributes or nested elements. An instance keeps small pools of
 * ArrayNodeList and Parser objects for query and parse, and passes its OpenOptions to every
 * ArrayNodeList it builds until release clears them. buildPathResult inspects a sample element to
 * derive the NameTable of column paths. Row readers and writers such as getValuesAt, insertValues,
 * writeAt, removeAt and updateFromPaths then go through findNodeByPath, setValueAt, removeValue
 * and updateExisting, which each descend one path element per recursion level starting from index
 * 0. The remaining static getters look up a named child or its text and convert it to String, int
 * or boolean.
 */
package com.valsalia.xml;

import com.valsalia.codec.Base64Codec;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ObjectList;
import java.util.Stack;
import com.valsalia.collect.ThreadPool;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TextWriter;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.util.StringUtil;
import com.valsalia.parser.token.Parser;

import java.sql.SQLException;

/**
 * Pool access locks each Stack itself, while release locks the instance; the static methods keep
 * no state between calls apart from the alias and signature tables, which only the static
 * initializer writes.
 */
public class XmlNodeHelper
{
    /**
     * Supplied by the constructor and set to null by release.
     */
    ThreadPool resolver;
    /**
     * Passed to each ArrayNodeList that borrowNode builds. release sets it to null, so nodes built
     * after release receive null settings.
     */
    OpenOptions settings;
    /**
     * Holds at most 30 idle ArrayNodeList objects for reuse by query. The field becoming null is
     * the released state that isReleased reports, and from then on both node pool methods skip
     * pooling.
     */
    private Stack nodePool = new Stack();
    /**
     * Holds at most 30 idle Parser objects for parse. release leaves this pool in place, so
     * borrowEntry and returnEntry behave the same before and after release; both lock on this
     * Stack.
     */
    private Stack entryPool = new Stack();

    /**
     * Shared by all instances and filled only by the static initializer below; resolveCharsetAlias
     * looks up the encoding name it is given and hands back the value stored here.
     */
    private static RowCache charsetAliases = new RowCache(640, true);
    // Leading bytes of a document and the encoding each of them indicates.
    protected static final byte[][] encodingSignatures;
    /**
     * Parallel to encodingSignatures: entry k names the encoding for signature row k, so both
     * arrays must keep the same length, eight, and the same order.
     */
    protected static final String[] signatureEncodings;
    /**
     * Runs once when the class loads, so the alias map and both signature arrays are complete
     * before any static or instance method can read them.
     */
    static
    {
        // ---- EBCDIC ----
        charsetAliases.put("EBCDIC-CP-US", "Cp037");   // US/Canada
        charsetAliases.put("EBCDIC-CP-CA", "Cp037");
        charsetAliases.put("EBCDIC-CP-NL", "Cp037");   // Netherlands
        charsetAliases.put("EBCDIC-CP-WT", "Cp037");
        charsetAliases.put("EBCDIC-CP-DK", "Cp277");   // Denmark/Norway
        charsetAliases.put("EBCDIC-CP-NO", "Cp277");   // Norway
        charsetAliases.put("EBCDIC-CP-FI", "Cp278");   // Finland/Sweden
        charsetAliases.put("EBCDIC-CP-SE", "Cp278");
        charsetAliases.put("EBCDIC-CP-IT", "Cp280");   // Italy
        charsetAliases.put("EBCDIC-CP-ES", "Cp284");   // Spain
        charsetAliases.put("EBCDIC-CP-GB", "Cp285");   // United Kingdom
        charsetAliases.put("EBCDIC-CP-FR", "Cp297");   // France
        charsetAliases.put("EBCDIC-CP-AR1", "Cp420");  // Arabic
        charsetAliases.put("EBCDIC-CP-GR", "Cp423");   // Greek
        charsetAliases.put("EBCDIC-CP-HE", "Cp424");   // Hebrew
        charsetAliases.put("EBCDIC-CP-BE", "Cp500");   // Belgium
        charsetAliases.put("EBCDIC-CP-CH", "Cp500");   // Switzerland
        charsetAliases.put("EBCDIC-CP-ROECE", "Cp870"); // Latin2
        charsetAliases.put("EBCDIC-CP-YU", "Cp870");   // Yugoslavia
        charsetAliases.put("EBCDIC-CP-IS", "Cp871");   // Iceland
        charsetAliases.put("EBCDIC-CP-TR", "Cp905");   // Turkey
        charsetAliases.put("EBCDIC-CP-AR2", "Cp918");  // Arabic

        // ---- Unicode ----
        charsetAliases.put("UTF-16", "Unicode");
        charsetAliases.put("ISO-10646-UCS-2", "Unicode");

        // ---- ASCII ----
        charsetAliases.put("ANSI_X3.4-1986", "ASCII");
        charsetAliases.put("ASCII", "ASCII");
        charsetAliases.put("CP367", "ASCII");
        charsetAliases.put("CSASCII", "ASCII");
        charsetAliases.put("IBM-367", "ASCII");
        charsetAliases.put("IBM367", "ASCII");
        charsetAliases.put("ISO-IR-6", "ASCII");
        charsetAliases.put("ISO646-US", "ASCII");
        charsetAliases.put("ISO_646.IRV:1991", "ASCII");
        charsetAliases.put("US", "ASCII");
        charsetAliases.put("US-ASCII", "ASCII");

        // ---- BIG5 ----
        charsetAliases.put("BIG5", "BIG5");
        charsetAliases.put("CSBIG5", "BIG5");

        // ---- Cp037 ----
        charsetAliases.put("CP037", "Cp037");
        charsetAliases.put("CSIBM037", "Cp037");
        charsetAliases.put("IBM-37", "Cp037");
        charsetAliases.put("IBM037", "Cp037");

        // ---- Cp1026 ----
        charsetAliases.put("CP1026", "Cp1026");
        charsetAliases.put("CSIBM1026", "Cp1026");
        charsetAliases.put("IBM-1026", "Cp1026");
        charsetAliases.put("IBM1026", "Cp1026");

        // ---- Cp1047 ----
        charsetAliases.put("CP1047", "Cp1047");
        charsetAliases.put("IBM-1047", "Cp1047");
        charsetAliases.put("IBM1047", "Cp1047");

        // ---- Cp1140 ----
        charsetAliases.put("CCSID01140", "Cp1140");
        charsetAliases.put("CP01140", "Cp1140");
        charsetAliases.put("IBM-1140", "Cp1140");
        charsetAliases.put("IBM01140", "Cp1140");

        // ---- Cp1141 ----
        charsetAliases.put("CCSID01141", "Cp1141");
        charsetAliases.put("CP01141", "Cp1141");
        charsetAliases.put("IBM-1141", "Cp1141");
        charsetAliases.put("IBM01141", "Cp1141");

        // ---- Cp1142 ----
        charsetAliases.put("CCSID01142", "Cp1142");
        charsetAliases.put("CP01142", "Cp1142");
        charsetAliases.put("IBM-1142", "Cp1142");
        charsetAliases.put("IBM01142", "Cp1142");

        // ---- Cp1143 ----
        charsetAliases.put("CCSID01143", "Cp1143");
        charsetAliases.put("CP01143", "Cp1143");
        charsetAliases.put("IBM-1143", "Cp1143");
        charsetAliases.put("IBM01143", "Cp1143");

        // ---- Cp1144 ----
        charsetAliases.put("CCSID01144", "Cp1144");
        charsetAliases.put("CP01144", "Cp1144");
        charsetAliases.put("IBM-1144", "Cp1144");
        charsetAliases.put("IBM01144", "Cp1144");

        // ---- Cp1145 ----
        charsetAliases.put("CCSID01145", "Cp1145");
        charsetAliases.put("CP01145", "Cp1145");
        charsetAliases.put("IBM-1145", "Cp1145");
        charsetAliases.put("IBM01145", "Cp1145");

        // ---- Cp1146 ----
        charsetAliases.put("CCSID01146", "Cp1146");
        charsetAliases.put("CP01146", "Cp1146");
        charsetAliases.put("IBM-1146", "Cp1146");
        charsetAliases.put("IBM01146", "Cp1146");

        // ---- Cp1147 ----
        charsetAliases.put("CCSID01147", "Cp1147");
        charsetAliases.put("CP01147", "Cp1147");
        charsetAliases.put("IBM-1147", "Cp1147");
        charsetAliases.put("IBM01147", "Cp1147");

        // ---- Cp1148 ----
        charsetAliases.put("CCSID01148", "Cp1148");
        charsetAliases.put("CP01148", "Cp1148");
        charsetAliases.put("IBM-1148", "Cp1148");
        charsetAliases.put("IBM01148", "Cp1148");

        // ---- Cp1149 ----
        charsetAliases.put("CCSID01149", "Cp1149");
        charsetAliases.put("CP01149", "Cp1149");
        charsetAliases.put("IBM-1149", "Cp1149");
        charsetAliases.put("IBM01149", "Cp1149");

        // ---- Cp1250 ----
        charsetAliases.put("WINDOWS-1250", "Cp1250");

        // ---- Cp1251 ----
        charsetAliases.put("WINDOWS-1251", "Cp1251");

        // ---- Cp1252 ----
        charsetAliases.put("WINDOWS-1252", "Cp1252");

        // ---- Cp1253 ----
        charsetAliases.put("WINDOWS-1253", "Cp1253");

        // ---- Cp1254 ----
        charsetAliases.put("WINDOWS-1254", "Cp1254");

        // ---- Cp1255 ----
        charsetAliases.put("WINDOWS-1255", "Cp1255");

        // ---- Cp1256 ----
        charsetAliases.put("WINDOWS-1256", "Cp1256");

        // ---- Cp1257 ----
        charsetAliases.put("WINDOWS-1257", "Cp1257");

        // ---- Cp1258 ----
        charsetAliases.put("WINDOWS-1258", "Cp1258");

        // ---- Cp273 ----
        charsetAliases.put("CP273", "Cp273");
        charsetAliases.put("CSIBM273", "Cp273");
        charsetAliases.put("IBM-273", "Cp273");
        charsetAliases.put("IBM273", "Cp273");

        // ---- Cp277 ----
        charsetAliases.put("CP277", "Cp277");
        charsetAliases.put("CSIBM277", "Cp277");
        charsetAliases.put("IBM-277", "Cp277");
        charsetAliases.put("IBM277", "Cp277");

        // ---- Cp278 ----
        charsetAliases.put("CP278", "Cp278");
        charsetAliases.put("CSIBM278", "Cp278");
        charsetAliases.put("IBM-278", "Cp278");
        charsetAliases.put("IBM278", "Cp278");

        // ---- Cp280 ----
        charsetAliases.put("CP280", "Cp280");
        charsetAliases.put("CSIBM280", "Cp280");
        charsetAliases.put("IBM-280", "Cp280");
        charsetAliases.put("IBM280", "Cp280");

        // ---- Cp284 ----
        charsetAliases.put("CP284", "Cp284");
        charsetAliases.put("CSIBM284", "Cp284");
        charsetAliases.put("IBM-284", "Cp284");
        charsetAliases.put("IBM284", "Cp284");

        // ---- Cp285 ----
        charsetAliases.put("CP285", "Cp285");
        charsetAliases.put("CSIBM285", "Cp285");
        charsetAliases.put("IBM-285", "Cp285");
        charsetAliases.put("IBM285", "Cp285");

        // ---- Cp290 ----
        charsetAliases.put("CP290", "Cp290");
        charsetAliases.put("CSIBM290", "Cp290");
        charsetAliases.put("EBCDIC-JP-KANA", "Cp290");
        charsetAliases.put("IBM-290", "Cp290");
        charsetAliases.put("IBM290", "Cp290");

        // ---- Cp297 ----
        charsetAliases.put("CP297", "Cp297");
        charsetAliases.put("CSIBM297", "Cp297");
        charsetAliases.put("IBM-297", "Cp297");
        charsetAliases.put("IBM297", "Cp297");

        // ---- Cp420 ----
        charsetAliases.put("CP420", "Cp420");
        charsetAliases.put("CSIBM420", "Cp420");
        charsetAliases.put("IBM-420", "Cp420");
        charsetAliases.put("IBM420", "Cp420");

        // ---- Cp424 ----
        charsetAliases.put("CP424", "Cp424");
        charsetAliases.put("CSIBM424", "Cp424");
        charsetAliases.put("IBM-424", "Cp424");
        charsetAliases.put("IBM424", "Cp424");

        // ---- Cp437 ----
        charsetAliases.put("437", "Cp437");
        charsetAliases.put("CP437", "Cp437");
        charsetAliases.put("CSPC8CODEPAGE437", "Cp437");
        charsetAliases.put("IBM-437", "Cp437");
        charsetAliases.put("IBM437", "Cp437");

        // ---- Cp500 ----
        charsetAliases.put("CP500", "Cp500");
        charsetAliases.put("CSIBM500", "Cp500");
        charsetAliases.put("IBM-500", "Cp500");
        charsetAliases.put("IBM500", "Cp500");

        // ---- Cp775 ----
        charsetAliases.put("CP775", "Cp775");
        charsetAliases.put("CSPC775BALTIC", "Cp775");
        charsetAliases.put("IBM-775", "Cp775");
        charsetAliases.put("IBM775", "Cp775");

        // ---- Cp850 ----
        charsetAliases.put("850", "Cp850");
        charsetAliases.put("CP850", "Cp850");
        charsetAliases.put("CSPC850MULTILINGUAL", "Cp850");
        charsetAliases.put("IBM-850", "Cp850");
        charsetAliases.put("IBM850", "Cp850");

        // ---- Cp852 ----
        charsetAliases.put("852", "Cp852");
        charsetAliases.put("CP852", "Cp852");
        charsetAliases.put("CSPCP852", "Cp852");
        charsetAliases.put("IBM-852", "Cp852");
        charsetAliases.put("IBM852", "Cp852");

        // ---- Cp855 ----
        charsetAliases.put("855", "Cp855");
        charsetAliases.put("CP855", "Cp855");
        charsetAliases.put("CSIBM855", "Cp855");
        charsetAliases.put("IBM-855", "Cp855");
        charsetAliases.put("IBM855", "Cp855");

        // ---- Cp857 ----
        charsetAliases.put("857", "Cp857");
        charsetAliases.put("CP857", "Cp857");
        charsetAliases.put("CSIBM857", "Cp857");
        charsetAliases.put("IBM-857", "Cp857");
        charsetAliases.put("IBM857", "Cp857");

        // ---- Cp858 ----
        charsetAliases.put("CCSID00858", "Cp858");
        charsetAliases.put("CP00858", "Cp858");
        charsetAliases.put("IBM-858", "Cp858");
        charsetAliases.put("IBM00858", "Cp858");

        // ---- Cp860 ----
        charsetAliases.put("860", "Cp860");
        charsetAliases.put("CP860", "Cp860");
        charsetAliases.put("CSIBM860", "Cp860");
        charsetAliases.put("IBM-860", "Cp860");
        charsetAliases.put("IBM860", "Cp860");

        // ---- Cp861 ----
        charsetAliases.put("861", "Cp861");
        charsetAliases.put("CP-IS", "Cp861");
        charsetAliases.put("CP861", "Cp861");
        charsetAliases.put("CSIBM861", "Cp861");
        charsetAliases.put("IBM-861", "Cp861");
        charsetAliases.put("IBM861", "Cp861");

        // ---- Cp862 ----
        charsetAliases.put("862", "Cp862");
        charsetAliases.put("CP862", "Cp862");
        charsetAliases.put("CSPC862LATINHEBREW", "Cp862");
        charsetAliases.put("IBM-862", "Cp862");
        charsetAliases.put("IBM862", "Cp862");

        // ---- Cp863 ----
        charsetAliases.put("863", "Cp863");
        charsetAliases.put("CP863", "Cp863");
        charsetAliases.put("CSIBM863", "Cp863");
        charsetAliases.put("IBM-863", "Cp863");
        charsetAliases.put("IBM863", "Cp863");

        // ---- Cp864 ----
        charsetAliases.put("CP864", "Cp864");
        charsetAliases.put("CSIBM864", "Cp864");
        charsetAliases.put("IBM-864", "Cp864");
        charsetAliases.put("IBM864", "Cp864");

        // ---- Cp865 ----
        charsetAliases.put("865", "Cp865");
        charsetAliases.put("CP865", "Cp865");
        charsetAliases.put("CSIBM865", "Cp865");
        charsetAliases.put("IBM-865", "Cp865");
        charsetAliases.put("IBM865", "Cp865");

        // ---- Cp866 ----
        charsetAliases.put("866", "Cp866");
        charsetAliases.put("CP866", "Cp866");
        charsetAliases.put("CSIBM866", "Cp866");
        charsetAliases.put("IBM-866", "Cp866");
        charsetAliases.put("IBM866", "Cp866");

        // ---- Cp868 ----
        charsetAliases.put("CP-AR", "Cp868");
        charsetAliases.put("CP868", "Cp868");
        charsetAliases.put("CSIBM868", "Cp868");
        charsetAliases.put("IBM-868", "Cp868");
        charsetAliases.put("IBM868", "Cp868");

        // ---- Cp869 ----
        charsetAliases.put("CP-GR", "Cp869");
        charsetAliases.put("CP869", "Cp869");
        charsetAliases.put("CSIBM869", "Cp869");
        charsetAliases.put("IBM-869", "Cp869");
        charsetAliases.put("IBM869", "Cp869");

        // ---- Cp870 ----
        charsetAliases.put("CP870", "Cp870");
        charsetAliases.put("CSIBM870", "Cp870");
        charsetAliases.put("IBM-870", "Cp870");
        charsetAliases.put("IBM870", "Cp870");

        // ---- Cp871 ----
        charsetAliases.put("CP871", "Cp871");
        charsetAliases.put("CSIBM871", "Cp871");
        charsetAliases.put("IBM-871", "Cp871");
        charsetAliases.put("IBM871", "Cp871");

        // ---- Cp918 ----
        charsetAliases.put("CP918", "Cp918");
        charsetAliases.put("CSIBM918", "Cp918");
        charsetAliases.put("IBM-918", "Cp918");
        charsetAliases.put("IBM918", "Cp918");

        // ---- Cp924 ----
        charsetAliases.put("CCSID00924", "Cp924");
        charsetAliases.put("CP00924", "Cp924");
        charsetAliases.put("EBCDIC-LATIN9--EURO", "Cp924");
        charsetAliases.put("IBM-924", "Cp924");
        charsetAliases.put("IBM00924", "Cp924");

        // ---- EUC-JP (EUCJIS) ----
        charsetAliases.put("CSEUCPKDFMTJAPANESE", "EUCJIS");
        charsetAliases.put("EUC-JP", "EUCJIS");
        charsetAliases.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE", "EUCJIS");

        // ---- GB18030 ----
        charsetAliases.put("GB18030", "GB18030");

        // ---- GB2312 ----
        charsetAliases.put("CSGB2312", "GB2312");
        charsetAliases.put("GB2312", "GB2312");

        // ---- ISO-2022-CN ----
        charsetAliases.put("ISO-2022-CN", "ISO2022CN");

        // ---- ISO-2022-KR ----
        charsetAliases.put("CSISO2022KR", "ISO2022KR");
        charsetAliases.put("ISO-2022-KR", "ISO2022KR");

        // ---- ISO8859_1 ----
        charsetAliases.put("CP819", "ISO8859_1");
        charsetAliases.put("CSISOLATIN1", "ISO8859_1");
        charsetAliases.put("IBM-819", "ISO8859_1");
        charsetAliases.put("IBM819", "ISO8859_1");
        charsetAliases.put("ISO-8859-1", "ISO8859_1");
        charsetAliases.put("ISO-IR-100", "ISO8859_1");
        charsetAliases.put("ISO_8859-1", "ISO8859_1");
        charsetAliases.put("L1", "ISO8859_1");
        charsetAliases.put("LATIN1", "ISO8859_1");

        // ---- ISO8859_2 ----
        charsetAliases.put("CSISOLATIN2", "ISO8859_2");
        charsetAliases.put("ISO-8859-2", "ISO8859_2");
        charsetAliases.put("ISO-IR-101", "ISO8859_2");
        charsetAliases.put("ISO_8859-2", "ISO8859_2");
        charsetAliases.put("L2", "ISO8859_2");
        charsetAliases.put("LATIN2", "ISO8859_2");

        // ---- ISO8859_3 ----
        charsetAliases.put("CSISOLATIN3", "ISO8859_3");
        charsetAliases.put("ISO-8859-3", "ISO8859_3");
        charsetAliases.put("ISO-IR-109", "ISO8859_3");
        charsetAliases.put("ISO_8859-3", "ISO8859_3");
        charsetAliases.put("L3", "ISO8859_3");
        charsetAliases.put("LATIN3", "ISO8859_3");

        // ---- ISO8859_4 ----
        charsetAliases.put("CSISOLATIN4", "ISO8859_4");
        charsetAliases.put("ISO-8859-4", "ISO8859_4");
        charsetAliases.put("ISO-IR-110", "ISO8859_4");
        charsetAliases.put("ISO_8859-4", "ISO8859_4");
        charsetAliases.put("L4", "ISO8859_4");
        charsetAliases.put("LATIN4", "ISO8859_4");

        // ---- ISO8859_5 ----
        charsetAliases.put("CSISOLATINCYRILLIC", "ISO8859_5");
        charsetAliases.put("CYRILLIC", "ISO8859_5");
        charsetAliases.put("ISO-8859-5", "ISO8859_5");
        charsetAliases.put("ISO-IR-144", "ISO8859_5");
        charsetAliases.put("ISO_8859-5", "ISO8859_5");

        // ---- ISO8859_6 ----
        charsetAliases.put("ARABIC", "ISO8859_6");
        charsetAliases.put("ASMO-708", "ISO8859_6");
        charsetAliases.put("CSISOLATINARABIC", "ISO8859_6");
        charsetAliases.put("ECMA-114", "ISO8859_6");
        charsetAliases.put("ISO-8859-6", "ISO8859_6");
        charsetAliases.put("ISO-IR-127", "ISO8859_6");
        charsetAliases.put("ISO_8859-6", "ISO8859_6");

        // ---- ISO8859_7 ----
        charsetAliases.put("CSISOLATINGREEK", "ISO8859_7");
        charsetAliases.put("ECMA-118", "ISO8859_7");
        charsetAliases.put("ELOT_928", "ISO8859_7");
        charsetAliases.put("GREEK", "ISO8859_7");
        charsetAliases.put("GREEK8", "ISO8859_7");
        charsetAliases.put("ISO-8859-7", "ISO8859_7");
        charsetAliases.put("ISO-IR-126", "ISO8859_7");
        charsetAliases.put("ISO_8859-7", "ISO8859_7");

        // ---- ISO8859_8 ----
        charsetAliases.put("CSISOLATINHEBREW", "ISO8859_8");
        charsetAliases.put("HEBREW", "ISO8859_8");
        charsetAliases.put("ISO-8859-8", "ISO8859_8");
        charsetAliases.put("ISO-8859-8-I", "ISO8859_8");
        charsetAliases.put("ISO-IR-138", "ISO8859_8");
        charsetAliases.put("ISO_8859-8", "ISO8859_8");

        // ---- ISO8859_9 ----
        charsetAliases.put("CSISOLATIN5", "ISO8859_9");
        charsetAliases.put("ISO-8859-9", "ISO8859_9");
        charsetAliases.put("ISO-IR-148", "ISO8859_9");
        charsetAliases.put("ISO_8859-9", "ISO8859_9");
        charsetAliases.put("L5", "ISO8859_9");
        charsetAliases.put("LATIN5", "ISO8859_9");

        // ---- ISO-2022-JP (JIS) ----
        charsetAliases.put("CSISO2022JP", "JIS");
        charsetAliases.put("ISO-2022-JP", "JIS");

        // ---- JIS0201 ----
        charsetAliases.put("CSISO13JISC6220JP", "JIS0201");
        charsetAliases.put("X0201", "JIS0201");

        // ---- JIS0208 ----
        charsetAliases.put("CSISO87JISX0208", "JIS0208");
        charsetAliases.put("ISO-IR-87", "JIS0208");
        charsetAliases.put("X0208", "JIS0208");
        charsetAliases.put("X0208DBIJIS_X0208-1983", "JIS0208");

        // ---- JIS0212 ----
        charsetAliases.put("CSISO159JISX02121990", "JIS0212");
        charsetAliases.put("ISO-IR-159", "JIS0212");
        charsetAliases.put("X0212", "JIS0212");

        // ---- KOI8_R ----
        charsetAliases.put("CSKOI8R", "KOI8_R");
        charsetAliases.put("KOI8-R", "KOI8_R");

        // ---- KSC5601 ----
        charsetAliases.put("EUC-KR", "KSC5601");

        // ---- MS932 ----
        charsetAliases.put("CSWINDOWS31J", "MS932");
        charsetAliases.put("WINDOWS-31J", "MS932");

        // ---- SJIS ----
        charsetAliases.put("CSSHIFTJIS", "SJIS");
        charsetAliases.put("MS_KANJI", "SJIS");
        charsetAliases.put("SHIFT_JIS", "SJIS");

        // ---- TIS620 ----
        charsetAliases.put("TIS-620", "TIS620");

        // ---- UTF-16BE ----
        charsetAliases.put("UTF-16BE", "UTF-16BE");

        // ---- UTF-16LE ----
        charsetAliases.put("UTF-16LE", "UTF-16LE");

        // ---- UTF-8 (UTF8) ----
        charsetAliases.put("UTF-8", "UTF8");

        // Every row holds four bytes; a row's position is its only link to the name at the same
        // index in signatureEncodings.
        encodingSignatures = new byte[][] {{0, 0, 0, 60}, {60, 0, 0, 0}, {0, 0, 60, 0}, {0, 60, 0, 0}, {0, 60, 0, 63},
                {60, 0, 63, 0}, {60, 63, 120, 109}, {76, 111, -89, -108}};
        // The first four rows share one name, so this list has repeats; keep it aligned row by row
        // with encodingSignatures when editing either array.
        signatureEncodings = new String[] {"ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4",
                "UTF-16BE", "UTF-16LE", "UTF-8", "Cp037"};
    }

    /**
     * Resolves an encoding name from a declaration to the charset name used elsewhere. Example:
     * "LATIN1" maps to "ISO8859_1" and "UTF-8" to "UTF8", while a name with no entry, such as
     * "X-CUSTOM", comes back unchanged, so a non-null input always yields either the mapped or the
     * original name.
     */
    public static String resolveCharsetAlias(String encoding)
    {
        // A null name returns null before the lookup, so the map is never queried with a null key.
        if (encoding == null) return null;
        String mapped = (String) charsetAliases.get(encoding);
        if (mapped != null) return mapped;
        // Unknown names pass through unchanged instead of being rejected.
        return encoding;
    }

    /**
     * Lets finalization empty the node pool and drop the resolver and settings references through
     * the same path as an explicit release.
     */
    protected void finalize()
    {
        release();
    }

    /**
     * Only the node pool is tested; entryPool stays set after release, so it cannot signal the
     * released state.
     */
    protected boolean isReleased()
    {
        return (nodePool == null);
    }

    /**
     * Idempotent: a second call finds nodePool null and just clears resolver and settings again.
     * It locks the instance, while returnNode and borrowNode lock the Stack instead, which is why
     * those two read the field once into a local.
     */
    public synchronized void release()
    {
        if (nodePool != null)
        {
            // Clearing first drops the pooled nodes even if another thread already read the Stack
            // reference and still holds it.
            nodePool.clear();
            nodePool = null;
        }
        resolver = null;
        settings = null;
    }

    /**
     * Takes back an ArrayNodeList for reuse. Once 30 are pooled further nodes are dropped, and
     * after release nothing is kept.
     */
    protected void returnNode(ArrayNodeList node)
    {
        // The field is read once into a local so a concurrent release that sets it to null cannot
        // turn the later push into a NullPointerException.
        Stack pool = nodePool;
        if (pool != null)
            synchronized (pool)
            {
                if (pool.size() < 30)
                    pool.push(node);
            }
    }

    /**
     * Hands out a pooled ArrayNodeList when one is idle and otherwise builds a fresh one owned by
     * this helper. After release the pool is null and every call builds a new node.
     */
    private ArrayNodeList borrowNode()
    {
        Stack pool = nodePool;
        if (pool != null)
            synchronized (pool)
            {
                if (pool.size() > 0)
                    return (ArrayNodeList) pool.pop();
            }
        // Reached when the pool is empty or released; the new node gets this helper as owner and
        // the current settings, which are null after release.
        return new ArrayNodeList(this, settings);
    }

    /**
     * Borrows a node, runs its parse over root with the given key and strict flag, and returns the
     * SessionContext the node leaves in its state field. An XmlException from parse propagates to
     * the caller.
     */
    public SessionContext query(FileNode root, ChunkBuffer key, boolean strict)
            throws XmlException
    {
        ArrayNodeList node = borrowNode();
        node.parse(root, key, strict);
        return node.state;
    }

    /**
     * Static variant that needs no helper instance: the node is built with a null owner and the
     * caller's settings, and no pool is touched.
     */
    public static SessionContext queryWithSettings(FileNode root, ChunkBuffer key, boolean strict, OpenOptions settings)
            throws XmlException
    {
        ArrayNodeList node = new ArrayNodeList(null, settings);
        node.parse(root, key, strict);
        return node.state;
    }

    /**
     * Keeps at most 30 parsers; beyond that the parser is dropped. Locking on entryPool orders
     * this against borrowEntry running on other threads.
     */
    protected void returnEntry(Parser parser)
    {
        synchronized (entryPool)
        {
            if (entryPool.size() < 30)
                entryPool.push(parser);
        }
    }

    /**
     * Pops an idle Parser if one exists, otherwise creates one; the lock is released before a new
     * Parser is built.
     */
    private Parser borrowEntry()
    {
        synchronized (entryPool)
        {
            if (entryPool.size() > 0)
                return (Parser) entryPool.pop();
        }
        return new Parser();
    }

    /**
     * Compiles the path expression text with a borrowed Parser and returns whatever object that
     * Parser produces; an XmlException from the Parser propagates unchanged.
     */
    public Object parse(String xpathText)
            throws XmlException
    {
        return borrowEntry().parse(xpathText);
    }

    /**
     * Stores the resolver and settings; both pools start empty, so the first query and parse calls
     * build new objects.
     */
    public XmlNodeHelper(ThreadPool resolver, OpenOptions settings)
    {

        this.settings = settings;
        this.resolver = resolver;
    }

    /**
     * Builds an UnparsedEntity whose file is found by asking the session's connection for the
     * sibling named dtdBase; content, dtdBase, dtdName and settings are passed on unchanged.
     */
    protected static UnparsedEntity createResult(SessionContext dir,
            String content, String dtdBase,
            String dtdName, OpenOptions settings) throws XmlException
    {
        try
        {
            FileNode dtdFile = dir.connection.getSibling(dtdBase, null);
            return new UnparsedEntity(content, dtdBase, dtdName, dtdFile, settings);
        }
        catch (SQLException ex)
        {
            // A lookup failure is rethrown as an XmlException whose message carries the system
            // identifier and whose cause is the SQLException.
            throw new XmlException(2, "3",
                    "Invalid system identifier: " + dtdBase, ex);
        }
    }

    /**
     * Serializes a document made of an XML declaration followed by one empty root element.
     * Example: rootName "r" with no encoding and no properties yields a version 1.0 declaration
     * with no encoding attribute, then the empty element r, as ISO8859_1 bytes; with encoding
     * "UTF-8" the declaration gains that encoding attribute and the bytes use that name. options
     * must not be null, since its fields are read directly.
     */
    public static byte[] encodeEmptyElement(String rootName, OpenOptions options)
            throws SQLException
    {
        TextWriter buf = new TextWriter();
        buf.append( "<?xml version=\"");
        // 10 and 11 stand for versions 1.0 and 1.1; only a versionNumber property equal to the
        // String "1.1" selects 11, and any other value or a missing property keeps 1.0.
        int ver = 10;
        if (options.properties != null)
        {
            Object v = options.properties.getProperty("versionNumber");
            if ("1.1".equals(v)) ver = 11;
        }
        switch (ver)
        {
            case 10:
                buf.append( "1.0");
                break;
            case 11:
                buf.append( "1.1");
                break;
            default:
                break;
        }
        buf.append( "\"");
        // Only when options.encoding is set does the declaration carry an encoding attribute; the
        // same name then picks the byte encoding at the end.
        String charset = options.encoding;
        if (charset != null)
        {
            buf.append( " encoding=\"");
            buf.append( charset);
            buf.append( "\"");
        }
        buf.append( "?>");
        buf.append( "<");
        buf.append( rootName);
        buf.append( "/>");
        // Without a declared encoding the bytes are produced as ISO8859_1, which the declaration
        // itself does not state.
        if (charset == null) charset = "ISO8859_1";
        return TypeConverter.toBytes(buf, charset);
    }

    // ---- boolean utilities ----

    public static boolean equalsOptionalCase(String a, String b, boolean ignoreCase)
    {
        // With ignoreCase set, comparison goes through equalsIgnoreCase. In both modes a null a
        // matches only a null b, and a non-null a never matches a null b. Example: ("Row", "row",
        // true) is true and ("Row", "row", false) is false.
        if (ignoreCase)
            if (a != null) return a.equalsIgnoreCase(b);
            else return a == b;
        if (a != null) return a.equals(b);
        return a == b;
    }

    /**
     * Compares by name for a String or XmlName key, delegates to acceptsAttribute for a
     * ContentModel key, and otherwise tests identity, so passing the element itself as key also
     * matches.
     */
    public static boolean matchesNode(Element node, Object key, boolean ignoreCase)
    {
        if (key instanceof String)
            return equalsOptionalCase(node.getName(),
                    (String) key, ignoreCase);
        if (key instanceof XmlName)
            return equalsOptionalCase(node.getName(),
                    ((XmlName) key).getName(), ignoreCase);
        if (key instanceof ContentModel)
            return ((ContentModel) key).acceptsAttribute(node, ignoreCase);
        return (node == key);
    }

    /**
     * Same dispatch as matchesNode for an Attribute: name comparison for String and XmlName keys,
     * acceptsElement for a ContentModel, identity for anything else.
     */
    public static boolean matchesAttribute(Attribute attr, Object key, boolean ignoreCase)
    {
        if (key instanceof String)
            return equalsOptionalCase(attr.getName(),
                    (String) key, ignoreCase);
        if (key instanceof XmlName)
            return equalsOptionalCase(attr.getName(),
                    ((XmlName) key).getName(), ignoreCase);
        if (key instanceof ContentModel)
            return ((ContentModel) key).acceptsElement(attr, ignoreCase);
        return (attr == key);
    }

    /**
     * Returns the element's value when a String or XmlName key names it and the ContentModel's
     * selection for a ContentModel key. Every other outcome returns the key itself, so a non-match
     * is not signalled by null. Example: a node named "a" with key "b" returns "b".
     */
    public static Object getMatchingValue(Element node, Object key, boolean ignoreCase)
    {
        if (key instanceof String)
        {
            if (equalsOptionalCase(node.getName(),
                    (String) key, ignoreCase))
                return node.getValue();
        }
        else if (key instanceof XmlName)
        {
            if (equalsOptionalCase(node.getName(),
                    ((XmlName) key).getName(), ignoreCase))
                return node.getValue();
        }
        else if (key instanceof ContentModel)
            return ((ContentModel) key).selectAttribute(node, ignoreCase);
        // Reached when a name key did not match or the key has another type; the key doubles as
        // the fallback result.
        return key;
    }

    /**
     * Attribute counterpart of getMatchingValue: a matching name returns attr.value, a
     * ContentModel key returns its selectElement result, and every other case returns the key
     * unchanged.
     */
    public static Object getMatchingAttrValue(Attribute attr, Object key, boolean ignoreCase)
    {
        if (key instanceof String)
        {
            if (equalsOptionalCase(attr.getName(),
                    (String) key, ignoreCase))
                return attr.value;
        }
        else if (key instanceof XmlName)
        {
            if (equalsOptionalCase(attr.getName(),
                    ((XmlName) key).getName(), ignoreCase))
                return attr.value;
        }
        else if (key instanceof ContentModel)
            return ((ContentModel) key).selectElement(attr, ignoreCase);
        return key;
    }

    // Maps both ranges of comparison codes onto the codes the expression evaluator takes.
    private static int toPrimaryOperator(
            int opCode)
    {
        // Each code in one range and its partner ten higher map onto one target: 51 and 61 both
        // give 37, 55 and 65 both give 32, 56 and 66 both give 34. Codes outside both ranges are
        // returned unchanged.
        switch (opCode)
        {
            case 51:
                return 37;
            case 61:
                return 37;
            case 52:
                return 36;
            case 62:
                return 36;
            case 54:
                return 35;
            case 64:
                return 35;
            case 53:
                return 33;
            case 63:
                return 33;
            case 55:
                return 32;
            case 56:
                return 34;
            case 65:
                return 32;
            case 66:
                return 34;
            default:
                return opCode;
        }
    }

    /**
     * Evaluates the twelve codes 51 to 56 and 61 to 66 through ExprUtil after mapping them with
     * toPrimaryOperator; any other code yields null, so callers can tell an unsupported code from
     * a result. Example: opCode 61 is evaluated as 37.
     */
    public static Object evalOperator(int opCode, Object left, Object right, boolean ignoreCase)
    {
        switch (opCode)
        {
            case 51:
            case 61:
            case 52:
            case 62:
            case 54:
            case 64:
            case 53:
            case 63:
            case 55:
            case 65:
            case 56:
            case 66:
                try
                {
                    if (right instanceof Number)
                        ;
                    // The mapped code, both operands, 8 and null go to ExprUtil.evaluate, whose
                    // result is returned as is.
                    return ExprUtil.evaluate(
                            toPrimaryOperator(opCode),
                            left, right, 8, null);
                }
                catch (SQLException ex)
                {
                    // An evaluation failure is reported as Boolean.FALSE instead of an exception,
                    // so it reads the same as a comparison that came out false.
                    return Boolean.FALSE;
                }

            default:
                return null;
        }
    }

    /**
     * Decides whether a key refers to an attribute: String and XmlName keys by a leading '@',
     * ValueExpression by isAttribute, PatternRule by isNode. Any other type, including null, gives
     * false.
     */
    public static boolean isAttributeRef(Object keyObj)
    {
        if (keyObj instanceof String)
        {
            return isAttributeName((String) keyObj);
        }
        else if (keyObj instanceof XmlName)
        {
            return isAttributeName(((XmlName) keyObj).getName());
        }
        else if (keyObj instanceof ValueExpression)
        {
            return ((ValueExpression) keyObj).isAttribute();
        }
        else if (keyObj instanceof PatternRule)
        {
            return ((PatternRule) keyObj).isNode();
        }
        return false;
    }

    public static boolean isAttributeName(String token)
    {
        return (token.charAt(0) == '@');
    }

    /**
     * Produces the text form of a key: a String as is, an XmlName as its name. A ValueExpression
     * is resolved first and PatternRule wrappers are then peeled before toString. Example: a rule
     * with opCode 31 around a rule with opCode 76 around "x" gives "x" when performFinalReadValue
     * is true, and the inner rule's toString when it is false.
     */
    public static String toStringValue(Object keyValue, boolean performFinalReadValue)
    {
        if (keyValue instanceof String)
        {
            return (String) keyValue;
        }
        else if (keyValue instanceof XmlName)
        {
            return ((XmlName) keyValue).getName();
        }
        else if (keyValue instanceof ValueExpression)
        {
            // The resolved result falls through to the PatternRule check below, so an expression
            // that resolves to a rule is unwrapped too.
            keyValue = ((ValueExpression) keyValue).resolve();
        }
        if (keyValue instanceof PatternRule)
        {
            PatternRule rtv = (PatternRule) keyValue;
            // Codes 31 and 32 are always peeled one level; code 76 is peeled only when
            // performFinalReadValue is set, either at the top or one level inside a 31 or 32 rule,
            // never deeper.
            if (rtv.opCode == 31 || rtv.opCode == 32)
            {
                keyValue = rtv.operand;
                if (keyValue instanceof PatternRule)
                {
                    rtv = (PatternRule) keyValue;
                    if (rtv.opCode == 76
                            && performFinalReadValue)
                        keyValue = rtv.operand;
                }
            }
            else if (rtv.opCode == 76
                    && performFinalReadValue)
                keyValue = rtv.operand;
        }
        // A null keyValue at this point throws NullPointerException.
        return keyValue.toString();
    }

    // ---- Path operations ----

    public static NameTable buildPathResult(SessionContext xdeq, Element fromNode,
            String prefixPath, int maxDepth, boolean ignoreCase)
    {
        // 0 means no limit and any negative value means 1. The limit caps both how many rows are
        // sampled and how many child positions addNodePaths visits in each element. Example:
        // maxDepth -5 becomes 1, so only the first matching row contributes columns.
        if (maxDepth <= 0) maxDepth = (maxDepth == 0) ? Integer.MAX_VALUE : 1;
        // list keeps NameEntry columns in discovery order; map goes from each entry's name to its
        // position in list and is what rejects duplicates.
        ObjectList list = new ObjectList();
        ColumnIndex map = new ColumnIndex(32, ignoreCase);
        int i = 0, j;
        // rootNode stays true until an attribute of fromNode supplies a typed column; from then on
        // the typed attributes alone define the columns and no element paths are added.
        boolean rootNode = true;
        // getAttributes gives either a list of Attribute or a single Attribute, and both shapes
        // are handled below in the same way.
        Object obj = fromNode.getAttributes();
        if (obj != null)
        {
            NameEntry datum;
            if (obj instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) obj;
                int cnt = l.getCount();
                for (i = 0; i < cnt; i++)
                {
                    Attribute attr = (Attribute) l.get(i);
                    // A value counts as typed only when it has a comma after the first character
                    // and splits into exactly three parts, read as sqlType, length and scale.
                    // Example: "12,40,0" gives sqlType 12, length 40, scale 0, while "12,40" or
                    // ",40,0" is skipped.
                    int commaIx = attr.value.indexOf(',');
                    if (commaIx > 0)
                    {
                        String[] advs = StringUtil.split(attr.value, ',');
                        if (advs.length == 3)
                        {
                            // The column index is the attribute's position in fromNode's attribute
                            // list, not its position in the column list.
                            datum = NameEntry.create(
                                    null, attr.getName(), i);
                            try
                            {
                                datum.sqlType = Integer.parseInt(advs[0]);
                                datum.length = Integer.parseInt(advs[1]);
                                datum.scale = Integer.parseInt(advs[2]);
                                // Registration happens only after all three numbers parse, so a
                                // value like "a,40,0" leaves no partial column behind.
                                map.put(datum.getName(), list.getCount());
                                list.add(datum);
                                rootNode = false;
                            }
                            catch (Exception ex)
                            {
                                // A number that fails to parse drops just this attribute; the
                                // remaining attributes are still examined.
                                ;
                            }
                        }
                    }
                }
            }
            else
            {
                // A single attribute is handled like the list case with index 0.
                Attribute attr = (Attribute) obj;
                int commaIx = attr.value.indexOf(',');
                if (commaIx > 0)
                {
                    String[] advs = StringUtil.split(attr.value, ',');
                    if (advs.length == 3)
                    {
                        datum = NameEntry.create(
                                null, attr.getName(), 0);
                        try
                        {
                            datum.sqlType = Integer.parseInt(advs[0]);
                            datum.length = Integer.parseInt(advs[1]);
                            datum.scale = Integer.parseInt(advs[2]);
                            map.put(datum.getName(), list.getCount());
                            list.add(datum);
                            rootNode = false;
                        }
                        catch (Exception ex)
                        {
                            ;
                        }
                    }
                }
            }
        }
        // With no prefix given, the row name is taken from the first child element, or from
        // fromNode itself when no child is sampled.
        if (prefixPath == null)
        {
            // Groups as: fromNode is the session root, or it has no namespaces and either has no
            // attributes or starts with a child element. Only then are its children treated as
            // rows.
            if (xdeq.root == fromNode ||
                ( fromNode.getNamespaces() == null) &&
                ((obj == null || fromNode.getChild(0) instanceof Element)))
            {
                // i walks every child, elements or not, while j counts sampled rows; when typed
                // columns were found j jumps to maxDepth, so the loop ends after the first
                // matching child.
                for (i = 0, j = 0;
                        j < maxDepth && (obj = fromNode.getChild(i)) != null; i++)
                {
                    if (obj instanceof Element)
                    {
                        Element node = (Element) obj;
                        // The first child element fixes the row name and later children with
                        // another name are skipped. Example: children row, row, note give the row
                        // name "row", and note adds no columns.
                        if (prefixPath == null)
                            prefixPath = node.getName();
                        else if (!equalsOptionalCase(node.getName(), prefixPath, ignoreCase))
                            continue;
                        if (rootNode)
                        {
                            addNodePaths(list, map,
                                    null, node, maxDepth);
                            j++;
                        }
                        else j = maxDepth;
                    }
                }
                // Returns once any child was visited, even if none matched; if every visited child
                // was a non-element, prefixPath is still null in the returned table.
                if (i > 0) return new NameTable(
                            prefixPath, list, ignoreCase);
            }
            // Reached with no children at all or when the grouping test failed: fromNode is then
            // the only row and names the table.
            prefixPath = fromNode.getName();
        }
        else
        {
            // A given prefix that already names fromNode skips the child scan and makes fromNode
            // the single row.
            if (!equalsOptionalCase(fromNode.getName(),
                    prefixPath, ignoreCase))
            {
                // Samples up to maxDepth children named prefixPath, with the same j accounting as
                // the loop above.
                for (i = 0, j = 0; j < maxDepth && (obj = fromNode.getChild(i)) != null; i++)
                {
                    if (obj instanceof Element)
                    {
                        Element node = (Element) obj;
                        if (equalsOptionalCase(node.getName(), prefixPath, ignoreCase))
                        {
                            if (rootNode)
                            {
                                addNodePaths(list, map,
                                        null, node, maxDepth);
                                j++;
                            }
                            else j = maxDepth;
                        }
                    }
                }
                // As above, any visited child is enough to return, and the table keeps the
                // requested prefix as its name.
                if (i > 0) return new NameTable(
                            prefixPath, list, ignoreCase);
                // With no children, fromNode becomes the row and its own name replaces the prefix.
                prefixPath = fromNode.getName();
            }
        }
        // fromNode's own namespaces, attributes and children become columns only when no typed
        // attribute was found.
        if (rootNode) addNodePaths(list, map,
                null, fromNode, maxDepth);
        // Example: for a parent holding two row elements, each with an id attribute and the first
        // with a name child, and maxDepth 0, the table is named row and holds one column for @id
        // and one for name, since the second row's @id is already in map and is skipped.
        return new NameTable(prefixPath, list, ignoreCase);
    }

    /**
     * Adds a column unless map already holds one with the same name, so repeated rows or repeated
     * children add each path once; the map value is the new column's position in list.
     */
    private static void addPath(ObjectList list,
            ColumnIndex map, String[] parentNames, String nodeName, int index)
    {
        NameEntry datum = NameEntry.create(
                parentNames, nodeName, index);
        if (map.indexOf(datum.getName()) < 0)
        {
            // assert: datum must be new
            map.put(datum.getName(), list.getCount());
            list.add(datum);
        }
    }

    /**
     * Like addPath, but the column name is the attribute name with a leading '@', so an attribute
     * id and a child element id stay distinct columns.
     */
    private static void addAttributePath(ObjectList list,
            ColumnIndex map, String[] parentNames, Attribute attr, int index)
    {
        NameEntry datum = NameEntry.create(
                parentNames, new StringBuffer().append('@').append(attr.getName()).toString(),
                index);
        if (map.indexOf(datum.getName()) < 0)
        {
            // assert: datum must be new
            map.put(datum.getName(), list.getCount());
            list.add(datum);
        }
    }

    /**
     * Adds the columns of one element under parentNames: first its namespace bindings and
     * attributes as '@' paths, then its first maxDepth child positions. parentNames is null at the
     * top level and grows by one name per nesting level.
     */
    private static void addNodePaths(ObjectList list,
            ColumnIndex map, String[] parentNames, Element node, int maxDepth)
    {
        Object obj;
        // Each namespace binding becomes an '@' column named after getElementName and indexed by
        // its position among the bindings.
        if (node.getNamespaces() != null)
        {
            NamespaceBinding[] props = node.getNamespaces().getAttributes();
            for (int i = 0; i < node.getNamespaces().size(); i++)
            {
                addPath(list, map, parentNames, new StringBuffer().append('@').append(props[i].getElementName()).toString(), i);
            }
        }
        // Attribute columns are indexed by position, so when rows list attributes in different
        // orders each name still gets one column, carrying the index from the first row that had
        // it.
        obj = node.getAttributes();
        if (obj != null)
        {
            int i, cnt;
            if (obj instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) obj;
                cnt = l.getCount();
                for (i = 0; i < cnt; i++)
                    addAttributePath(list, map,
                            parentNames, (Attribute) l.get(i), i);
            }
            else
            {
                Attribute attr = (Attribute) obj;
                addAttributePath(list, map,
                        parentNames, attr, 0);
            }
        }
        int i;
        for (i = 0; i < maxDepth && (obj = node.getChild(i)) != null; i++)
        {
            if (obj instanceof Element)
            {
                Element subnode = (Element) obj;
                // A child that has attributes but no children of its own becomes a column and is
                // also descended into, so its attributes become nested columns; every other child
                // element is a plain column.
                if (subnode.getAttributes() != null && subnode.getChild(0) == null)
                {
                    // The key is checked before recursing so a repeated child name is descended
                    // into only once instead of once per sibling.
                    if (map.indexOf(NameEntry.keyOf(
                            parentNames, (parentNames == null) ? 0 : parentNames.length,
                            subnode.getName())) < 0)
                    {
                        addPath(list, map, parentNames,
                                subnode.getName(), i);
                        // parentNames is copied with the child's name appended, so the parent's
                        // array stays unchanged for the remaining siblings.
                        String[] subnames = (parentNames == null) ?
                                new String[] {subnode.getName()} : (String[])
                                ArrayOps.append((Object[]) parentNames, (Object) subnode.getName());
                        addNodePaths(list, map,
                                subnames, subnode, maxDepth);
                    }
                }
                else
                    addPath(list, map, parentNames,
                            subnode.getName(), i);
            }
        }
    }

    /**
     * Counts rows: 0 for an element with no children, attributes or namespaces; 1 for a single
     * child, or for no children but attributes or namespaces, since the element itself is then the
     * row. With a second child present the value is cast to AbstractObjectList and its count
     * returned.
     */
    public static int countItems(Element self)
    {
        if (self.getChild(0) != null)
        {
            if (self.getChild(1) != null)
                return ((AbstractObjectList) self.getValue()).getCount();
            return 1;
        }
        else if (self.getNamespaces() != null || self.getAttributes() != null)
            return 1;
        else return 0;
    }

    /**
     * Reads row i as an array ordered like nameTable.entries. When child i is absent but the
     * element has attributes or namespaces the element itself is read, matching the single row
     * countItems reports in that case; otherwise the result is null.
     */
    public static Object[] getValuesAt(Element self, NameTable nameTable, int i)
    {
        Object obj = self.getChild(i);
        if (obj != null)
        {
            // Child i is cast to Element, so a non-element child at that index throws
            // ClassCastException.
            return extractValues((Element) obj, nameTable);
        }
        else if (self.getNamespaces() != null || self.getAttributes() != null)
            return extractValues(self, nameTable);
        else return null;
    }

    /**
     * Returns null for an element whose name differs from the table's row name; otherwise slots
     * with no matching attribute or namespace default stay null.
     */
    private static Object[] extractValues(Element self, NameTable nameTable)
    {
        if (!equalsOptionalCase(self.getName(),
                nameTable.name, nameTable.ignoreCase))
            return null;
        // One slot per column, in the order of nameTable.entries.
        Object[] values = new Object[nameTable.entries.length];
        fillValues(values, self, nameTable.index.attributes);
        return values;
    }

    /**
     * Writes every column through setValueAt, null values included; an element with another name
     * is left untouched.
     */
    private static void writeValues(Element self, NameTable nameTable,
            Object[] values) throws SQLException
    {
        if (equalsOptionalCase(self.getName(),
                nameTable.name, nameTable.ignoreCase))
            for (int i = 0; i < values.length; i++)
            {
                setValueAt(self, nameTable.entries[i],
                        values[i], nameTable.ignoreCase, 0);
            }
    }

    /**
     * Replaces the columns of row i. A single-element content is written only for i 0, and with
     * list content a non-element entry at i is skipped; nothing happens when the element has no
     * children.
     */
    public static void writeAt(Element self, int i, NameTable nameTable,
            Object[] values) throws SQLException
    {
        if (self.getChild(0) != null)
        {
            if (self.getValue() instanceof Element &&
                    i == 0)
            {
                writeValues((Element) self.getValue(),
                        nameTable, values);
            }
            else if (self.getValue() instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) self.getValue();
                if (l.get(i) instanceof Element)
                    writeValues((Element) l.get(i),
                            nameTable, values);
            }
        }
    }

    /**
     * Writes values[k] into column colCols[k] for each k, so values is indexed by selection
     * position, not by column number.
     */
    private static void writeSelected(Element self, NameTable nameTable,
            int[] colCols, Object[] values) throws SQLException
    {
        if (equalsOptionalCase(self.getName(),
                nameTable.name, nameTable.ignoreCase))
            for (int i = 0; i < colCols.length; i++)
            {
                setValueAt(self, nameTable.entries[colCols[i]],
                        values[i], nameTable.ignoreCase, 0);
            }
    }

    /**
     * Writes values into the selected columns of row i through writeSelected, using the same
     * single-element and list cases as writeAt; an element with null value is left unchanged.
     */
    public static void readSelected(Element self, int i, NameTable nameTable,
            int[] colCols, Object[] values) throws SQLException
    {
        if (self.getValue() != null)
            if (self.getValue() instanceof Element &&
                    i == 0)
            {
                writeSelected((Element) self.getValue(),
                        nameTable, colCols, values);
            }
            else if (self.getValue() instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) self.getValue();
                if (l.get(i) instanceof Element)
                    writeSelected((Element) l.get(i),
                            nameTable, colCols, values);
            }
    }

    /**
     * Fills values from an element's attributes and then from children listed in indexer.elements:
     * a Number entry stores that child's value at that index, and a NameIndexer entry stores a new
     * value at its depth plus that child's attributes, then ends the scan.
     */
    private static void fillTypedValues(Object[] values, Element self,
            NameIndexer indexer) throws SQLException
    {
        fillValues(values, self, indexer.attributes);
        String filter = null;
        Object obj;
        for (int i = 0; (obj = self.getChild(i)) != null; i++)
        {
            if (obj instanceof Element)
            {
                Element subnode = (Element) obj;
                Object dataType = indexer.elements.get(subnode.getName());
                // filter holds the name of the last child stored through a Number entry; a child
                // repeating that name ends the whole fill. Example, with both names typed:
                // children a, a stop at the second a, while a, b, a store the third a over the
                // first.
                if (subnode.getName().equals(filter)) return;
                if (dataType instanceof Number)
                {
                    int ix = ((Number) dataType).intValue();
                    filter = subnode.getName();
                    // Text that starts with "base64" and has 'b' or 's' at index 6 is decoded from
                    // offset 7. With 's' the bytes are then turned into a String as UTF_8. Such
                    // text shorter than seven characters throws StringIndexOutOfBoundsException.
                    if ((subnode.getValue() instanceof XmlTextNode) &&
                            ((XmlTextNode) subnode.getValue()).text.startsWith("base64") &&
                            (((XmlTextNode) subnode.getValue()).text.charAt(6) == 'b' ||
                            ((XmlTextNode) subnode.getValue()).text.charAt(6) == 's'))
                    {
                        values[ix] = Base64Codec.decode(((XmlTextNode) subnode.getValue()).text, 6);
                        if (((XmlTextNode) subnode.getValue()).text.charAt(6) == 's')
                            values[ix] = CharsetUtil.decode((byte[]) values[ix]
                                    , "UTF_8");
                    }
                    else values[ix] = subnode.getValue();
                }
                else if (dataType instanceof NameIndexer)
                {
                    NameIndexer subindexer = (NameIndexer) dataType;
                    subnode.getName();
                    // The nested value is created and stored at subindexer.depth before the
                    // child's attributes are filled in at their own indexes.
                    values[subindexer.depth] = subindexer.createValue();
                    fillValues(values, subnode, subindexer.attributes);
                    // Only the first child with a NameIndexer entry is used.
                    break;
                }
            }
        }
    }

    /**
     * Copies values into the array by name: namespace bindings with a default value first, then
     * attributes, each at the index the indexer holds for its name. Names the indexer lacks or
     * maps to a non-Number are ignored, and an attribute sharing an index with a binding
     * overwrites the binding's value.
     */
    private static void fillValues(Object[] values, Element self,
            RowCache indexer)
    {
        if (self.getNamespaces() != null)
        {
            NamespaceBinding[] props = self.getNamespaces().getAttributes();
            for (int i = 0; i < self.getNamespaces().size(); i++)
            {
                if (props[i].getDefaultValue() != null)
                {
                    Object vnix = indexer.get(props[i].getElementName());
                    if (vnix instanceof Number)
                        values[((Number) vnix).intValue()] = props[i].getDefaultValue();
                }
            }
        }
        Object obj = self.getAttributes();
        if (obj != null)
        {
            int i, cnt;
            if (obj instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) obj;
                cnt = l.getCount();
                for (i = 0; i < cnt; i++)
                {
                    Attribute attr = (Attribute) l.get(i);
                    Object vnix = indexer.get(attr.getName());
                    if (vnix instanceof Number)
                        values[((Number) vnix).intValue()] = attr.value;
                }
            }
            else
            {
                Attribute attr = (Attribute) obj;
                Object vnix = indexer.get(attr.getName());
                if (vnix instanceof Number)
                    values[((Number) vnix).intValue()] = attr.value;
            }
        }
    }

    /**
     * Reads one cell: child rowIx is the row and column fieldIx is located beneath it by
     * findNodeByPath; a missing or non-element row gives null.
     */
    public static Object getNodeValue(Element self, NameTable nameTable, int fieldIx, int rowIx)
    {
        Object obj = self.getChild(rowIx);
        if (obj instanceof Element)
        {
            return findNodeByPath((Element) obj, nameTable.entries[fieldIx], nameTable.ignoreCase, 0);
        }
        return null;
    }

    /**
     * pnix indexes the path element handled at this level, and callers start at 0. Each level
     * follows the first child matching that element, and null comes back as soon as a level has no
     * match. For an attribute path the result at the second-to-last index is the attribute looked
     * up on this element at path.position; for an element path it is the matching child's value.
     */
    public static Object findNodeByPath(Element self, NameEntry path, boolean ignoreCase, int pnix)
    {
        Object[] pathElements = path.elements;
        // The path element at index length minus 2 is never matched in an attribute path. Example:
        // with three elements, level 0 descends through the child matching element 0, and level 1
        // looks up the attribute named by element 2 on that child.
        if (path.isAttribute() && pathElements.length - 2 == pnix)
        {
            return self.lookupNamespace(pathElements[pathElements.length - 1], path.position, ignoreCase);
        }
        Element next = null;
        Object subnode;
        // At the last level of an element path the child at path.position is tried first; only if
        // it is missing or named differently does the scan from child 0 run.
        if (!path.isAttribute() && pathElements.length - 1 == pnix &&
                ((subnode = self.getChild(path.position)) instanceof Element))
        {
            Element xn = (Element) subnode;
            if (matchesNode(xn, pathElements[pnix], ignoreCase))
                next = xn;
        }
        if (next == null)
        {
            // Stops at the first child that matches, so with repeated names only the earliest is
            // followed.
            for (int i = 0; (subnode = self.getChild(i)) != null; i++)
            {
                if (subnode instanceof Element)
                {
                    Element xn = (Element) subnode;
                    if (matchesNode(xn, pathElements[pnix], ignoreCase))
                    {
                        next = xn;
                        break;
                    }
                }
            }
        }
        if (next == null) return null;
        // An element path ends at its last index by returning the child's value; any earlier level
        // recurses one level deeper.
        if (!path.isAttribute() && pathElements.length - 1 == pnix)
        {
            return next.getValue();
        }
        else return findNodeByPath(next, path, ignoreCase, pnix + 1);
    }

    /**
     * Builds a new row element named after the table, writes every non-null value through
     * setValueAt so intermediate elements are created, then appends it to self and returns the int
     * appendChildCount gives back.
     */
    public static int insertValues(Element self, NameTable nameTable,
            Object[] values) throws SQLException
    {
        Element subnode = new Element(nameTable.name);
        for (int i = 0; i < values.length; i++)
        {
            // Skipping nulls means a column with no value leaves no empty element or attribute
            // behind.
            if (values[i] != null)
            {
                setValueAt(subnode, nameTable.entries[i],
                        values[i], nameTable.ignoreCase, 0);
            }
        }
        return self.appendChildCount(subnode);
    }

    /**
     * A negative i, or one past the end of the list, changes nothing. With reorder, item i is
     * removed and later rows shift down. Without it, item i is replaced by null, so later rows
     * keep their positions.
     */
    public static void removeAt(Element self, int i, boolean reorder)
    {
        // Nothing happens for an element without children. A single-element content only accepts i
        // 0, and clearing it leaves the parent with no children at all.
        if (i >= 0 && self.getChild(0) != null)
            if (self.getValue() instanceof Element &&
                    i == 0)
            {
                self.setContent((Object) null);
            }
            else if (self.getValue() instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) self.getValue();
                // The count check turns an index at or past the end into a no-op instead of an
                // error.
                if (l.getCount() > i)
                    if (reorder)
                        l.removeAt(i);
                    else l.set(i, null);
            }
    }

    /**
     * Writes value at path below node, creating every missing element along the way, unlike
     * updateExisting. Example: for a two-element element path on an empty node, pnix 0 creates the
     * first element as sole content, pnix 1 creates the second inside it, and the value becomes
     * that element's content.
     */
    public static void setValueAt(Element node, NameEntry path,
            Object value, boolean ignoreCase, int pnix)
            throws SQLException
    {
        Object[] pathElements = path.elements;
        // In an attribute path the last element names the attribute. It is set once pnix reaches
        // the second-to-last index, and the value goes through TypeConverter.toStringValue first.
        if (path.isAttribute() && pathElements.length - 2 == pnix)
        {
            node.setNamespace(pathElements[pathElements.length - 1],
                    TypeConverter.toStringValue(value, null), path.position, ignoreCase);
        }
        else
        {
            Element next = null;
            // With no child yet, the new element becomes the whole content.
            if (node.getChild(0) == null)
            {
                next = new Element(toStringValue(pathElements[pnix], false));
                node.setContent(next);
            }
            else if (node.getValue() instanceof Element)
            {
                // One existing child that matches is reused; one that does not is moved into a new
                // ObjectList together with the new element, turning the content from a single
                // element into a list.
                Element subnode = (Element) node.getValue();
                if (matchesNode(subnode, pathElements[pnix], ignoreCase))
                {
                    next = subnode;
                }
                else
                {
                    // The existing child is added first so it stays at position 0 and keeps its
                    // row index.
                    ObjectList xl = new ObjectList();
                    xl.add(subnode);
                    node.setContent(xl);
                    next = new Element(toStringValue(pathElements[pnix], false));
                    xl.add(next);
                }
            }
            else if (node.getValue() instanceof AbstractObjectList)
            {
                AbstractObjectList xl = (AbstractObjectList) node.getValue();
                for (int i = 0; i < xl.getCount(); i++)
                {
                    if (xl.get(i) instanceof Element)
                    {
                        Element subnode = (Element) xl.get(i);
                        if (matchesNode(subnode, pathElements[pnix], ignoreCase))
                        {
                            next = subnode;
                            break;
                        }
                    }
                }
                // Without a match the new element is appended at the end of the list.
                if (next == null)
                {
                    next = new Element(toStringValue(pathElements[pnix], false));
                    xl.add(next);
                }
            }
            // An element path ends at its last index by setting the reached element's content to
            // value as given; every other level goes one deeper.
            if (!path.isAttribute() && pathElements.length - 1 == pnix)
                next.setContent(value);
            else setValueAt(next, path, value, ignoreCase, pnix + 1);
        }
    }

    /**
     * Clears column index in each row of self whose name equals the table's row name; rows with
     * other names and non-element list entries are left alone.
     */
    public static void resetNodeAt(Element self, NameTable nameTable, int index)
    {
        if (self.getValue() != null)
            if (self.getValue() instanceof Element)
            {
                clearMatching((Element) self.getValue(),
                        nameTable.name, nameTable.entries[index], nameTable.ignoreCase);
            }
            else if (self.getValue() instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) self.getValue();
                for (int i = 0; i < l.getCount(); i++)
                {
                    Object obj = l.get(i);
                    if (obj instanceof Element)
                        clearMatching((Element) obj,
                                nameTable.name, nameTable.entries[index], nameTable.ignoreCase);
                }
            }
    }

    /**
     * The name check limits removal to table rows.
     */
    private static void clearMatching(Element subnode, String name, NameEntry entry, boolean ignoreCase)
    {
        if (equalsOptionalCase(subnode.getName(), name, ignoreCase))
            removeValue(subnode, entry, ignoreCase, 0);
    }

    /**
     * Removes the cell at path and returns what was there. Outside the attribute case only the
     * element at pnix is matched, with no deeper descent: the first matching child is removed
     * whole, subtree included, and its value returned. Null comes back when nothing matches.
     */
    public static Object removeValue(Element node, NameEntry path,
            boolean ignoreCase, int pnix)
    {
        Object[] pathElements = path.elements;
        if (path.isAttribute() && pathElements.length - 2 == pnix)
        {
            // Returns whatever removeAttribute reports for the named attribute at path.position.
            return node.removeAttribute(pathElements[pathElements.length - 1],
                    path.position, ignoreCase);
        }
        else
        {
            if (node.getValue() != null)
                if (node.getValue() instanceof Element)
                {
                    if (matchesNode((Element) node.getValue(),
                            pathElements[pnix], ignoreCase))
                    {
                        // The value is read before the content is cleared, since afterwards the
                        // child is no longer reachable from node.
                        Object oldValue = ((Element) node.getValue()).getValue();
                        node.setContent((Object) null);
                        return oldValue;
                    }
                }
                else if (node.getValue() instanceof AbstractObjectList)
                {
                    AbstractObjectList xl = (AbstractObjectList) node.getValue();
                    for (int i = 0; i < xl.getCount(); i++)
                    {
                        if (xl.get(i) instanceof Element)
                        {
                            Element subnode = (Element) xl.get(i);
                            if (matchesNode(subnode, pathElements[pnix], ignoreCase))
                            {
                                // Only the first matching child is removed; later ones with the
                                // same name stay.
                                xl.removeAt(i);
                                return subnode.getValue();
                            }
                        }
                    }
                }
            return null;
        }
    }

    /**
     * The first path element must match node itself; findElementPath then starts from index 0 of
     * path.elements.
     */
    public static Element selectChild(Element node, NameEntry path, boolean ignoreCase)
    {
        if (matchesNode(node, path.elementAt(0), ignoreCase))
            return node.findElementPath(path.elements, ignoreCase, 0);
        return null;
    }

    /**
     * Renames or moves columns in every row: colPaths[k] is the new path for column colCols[k], so
     * colPaths and colCols must have the same length. Nothing happens when node has no children.
     */
    public static void updateFromPaths(Element node, NameTable nameTable,
            int[] colCols, String[] colPaths) throws SQLException
    {
        if (node.getChild(0) != null)
        {
            NameEntry[] colKeys = new NameEntry[colCols.length];
            boolean[] equalParent = new boolean[colKeys.length];
            for (int i = 0; i < colPaths.length; i++)
            {
                colKeys[i] = new NameEntry(colPaths[i]);
                // A new path counts as a rename when depth and attribute-ness match and every name
                // before the last equals the old one. Example: old names a then b to new names a
                // then c is a rename; old a then b to new x then b is a move.
                if (nameTable.entries[colCols[i]].depth() == colKeys[i].depth() &&
                        nameTable.entries[colCols[i]].isAttribute() == colKeys[i].isAttribute())
                {
                    equalParent[i] = true;
                    // Stops one short of the depth, since only the last name may differ.
                    for (int j = 0; j < colKeys[i].depth() - 1; j++)
                    {
                        if (!equalsOptionalCase(nameTable.entries[colCols[i]].nameAt(j),
                                colKeys[i].nameAt(j), nameTable.ignoreCase))
                        {
                            equalParent[i] = false;
                            break;
                        }
                    }
                }
            }
            if (node.getValue() instanceof Element)
            {
                updateMatching((Element) node.getValue(),
                        nameTable, colCols, colKeys, equalParent);
            }
            else if (node.getValue() instanceof AbstractObjectList)
            {
                AbstractObjectList l = (AbstractObjectList) node.getValue();
                for (int j = 0; j < l.getCount(); j++)
                {
                    Object obj = l.get(j);
                    if (obj instanceof Element)
                        updateMatching((Element) obj,
                                nameTable, colCols, colKeys, equalParent);
                }
            }
        }
    }

    /**
     * Applies every column change to one row, provided its name is the table's row name.
     */
    private static void updateMatching(Element node, NameTable nameTable,
            int[] colCols, NameEntry[] colKeys, boolean[] equalParent) throws SQLException
    {
        if (equalsOptionalCase(node.getName(),
                nameTable.name, nameTable.ignoreCase))
            for (int i = 0; i < colCols.length; i++)
            {
                // A rename goes through updateExisting with the new last name as the value,
                // leaving the element or attribute where it is.
                if (equalParent[i])
                    updateExisting(node,
                            nameTable.entries[colCols[i]],
                            colKeys[i].elementAt(colKeys[i].depth() - 1),
                            nameTable.ignoreCase, 0);
                else
                {
                    // A move takes the old value out and writes it at the new path, creating
                    // elements as needed; an empty old cell writes nothing.
                    Object value = removeValue(node, nameTable.entries[colCols[i]],
                            nameTable.ignoreCase, 0);
                    if (value != null)
                        setValueAt(node, colKeys[i],
                                value, nameTable.ignoreCase, 0);
                }
            }
    }

    /**
     * Never creates nodes: if an element along the path is missing, nothing changes. The value is
     * turned into a string with performFinalReadValue set before setNamespacePrefix or setContent(String)
     * receives it.
     */
    private static void updateExisting(Element node,
            NameEntry path, Object value, boolean ignoreCase, int pnix)
    {
        Object[] pathElements = path.elements;
        // The new text goes to setNamespacePrefix for the attribute named by the last path
        // element, at path.position.
        if (path.isAttribute() && pathElements.length - 2 == pnix)
        {
            node.setNamespacePrefix(pathElements[pathElements.length - 1],
                    toStringValue(value, true), path.position, ignoreCase);
        }
        else
        {
            // A node with no children ends the walk without any change.
            if (node.getChild(0) != null)
            {
                Element next = null;
                if (node.getValue() instanceof Element)
                {
                    Element subnode = (Element) node.getValue();
                    if (matchesNode(subnode, pathElements[pnix], ignoreCase))
                    {
                        next = subnode;
                    }
                }
                else if (node.getValue() instanceof AbstractObjectList)
                {
                    AbstractObjectList xl = (AbstractObjectList) node.getValue();
                    for (int i = 0; i < xl.getCount(); i++)
                    {
                        if (xl.get(i) instanceof Element)
                        {
                            Element subnode = (Element) xl.get(i);
                            if (matchesNode(subnode, pathElements[pnix], ignoreCase))
                            {
                                next = subnode;
                                break;
                            }
                        }
                    }
                }
                if (next != null)
                {
                    // The value is stored as a string produced by toStringValue, whereas
                    // setValueAt stores it as given.
                    if (!path.isAttribute() && pathElements.length - 1 == pnix)
                        next.setContent(toStringValue(value, true));
                    else updateExisting(next, path, value, ignoreCase, pnix + 1);
                }
            }
        }
    }

    // ---- Node query utilities ----

    /**
     * Get the first child's value.
     */
    public static Object getValue(Element node, String childName)
    {
        // Case-sensitive lookup; null when no child has that name.
        return getValueOf(node, childName, false);
    }

    /**
     * Shared by the value getters; only the first child with the name is consulted.
     */
    private static Object getValueOf(Element node, String childName, boolean ignoreCase)
    {
        Element child = node.findChild(childName, ignoreCase);
        if (child != null) return child.getValue();
        else return null;
    }

    /**
     * Returns 0 when the child is missing or its value is not a String.
     */
    public static int getInt(Element node, String childName)
    {
        return getIntValue(node, childName, 0, false);
    }

    public static int getIntOrDefault(Element node, String childName, int defaultValue)
    {
        return getIntValue(node, childName, defaultValue, false);
    }

    /**
     * Non-String values, including a missing child, give defaultValue; a String that is not a
     * decimal integer throws NumberFormatException. Example: value "42" gives 42 and value "4x"
     * throws.
     */
    private static int getIntValue(Element node, String childName, int defaultValue, boolean ignoreCase)
    {
        Object value = getValueOf(node, childName, ignoreCase);
        if (value instanceof String)
        {
            return Integer.parseInt((String) value);
        }
        else return defaultValue;
    }

    /**
     * Get the first child's text.
     */
    public static String getString(Element node, String childName)
    {
        // null when the child is missing or its value is not a String.
        return getStringValue(node, childName, null, false);
    }

    public static String getStringOrDefault(Element node, String childName, String defaultValue)
    {
        return getStringValue(node, childName, defaultValue, false);
    }

    /**
     * Only String values count; any other type, such as a nested element, yields defaultValue.
     */
    private static String getStringValue(Element node, String childName, String defaultValue, boolean ignoreCase)
    {
        Object value = getValueOf(node, childName, ignoreCase);
        if (value instanceof String)
            return (String) value;
        else return defaultValue;
    }

    /**
     * Returns null, not defaultValue, when no child with the name exists.
     */
    public static String getNodeText(Element node, String childName,
            String defaultValue)
    {
        return getTextOf(node, childName, defaultValue, false);
    }

    private static String getTextOf(Element node, String childName,
            String defaultValue, boolean ignoreCase)
    {
        // Every public caller passes false, so this lookup is always case-sensitive from outside.
        Element child = node.findChild(childName, ignoreCase);
        if (child != null)
            return getText(child, defaultValue);
        else return null;
    }

    /**
     * 0 when getTextOf gives null; otherwise the text goes through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    public static int getIntText(Element node, String childName, String defaultValue)
    {
        return getIntTextValue(node, childName, defaultValue, false);
    }

    private static int getIntTextValue(Element node, String childName, String defaultValue, boolean ignoreCase)
    {
        String value = getTextOf(node, childName, defaultValue, ignoreCase);
        if (value != null)
            return Integer.parseInt(value);
        else return 0;
    }

    /**
     * Like getIntText, but a missing text gives -1, so callers can tell absence from an explicit
     * 0.
     */
    public static int getIntOrMinusOne(Element node, String childName, String defaultValue)
    {
        return getIntOrMinusOneValue(node, childName, defaultValue, false);
    }

    private static int getIntOrMinusOneValue(Element node, String childName, String defaultValue, boolean ignoreCase)
    {
        String value = getTextOf(node, childName, defaultValue, ignoreCase);
        if (value != null)
            return Integer.parseInt(value);
        else return -1;
    }

    /**
     * True only for exactly "true"; "TRUE", "yes" or a missing child give false.
     */
    public static boolean isTrue(Element node, String childName, String defaultValue)
    {
        return isTrueValue(node, childName, defaultValue, false);
    }

    private static boolean isTrueValue(Element node, String childName, String defaultValue, boolean ignoreCase)
    {
        return "true".equals(getTextOf(node, childName, defaultValue, ignoreCase));
    }

    /**
     * Looks the name up through lookupNamespace at position 0 with case-sensitive matching, the
     * same call findNodeByPath uses for attribute cells.
     */
    public static String getText(Element node, String childName)
    {
        return node.lookupNamespace(childName, 0, false);
    }

    /**
     * 0 when the lookup finds nothing; otherwise the text is parsed, throwing
     * NumberFormatException when it is not numeric.
     */
    public static int getIntOrZero(Element node, String childName)
    {
        String value = getText(node, childName);
        if (value != null)
            return Integer.parseInt(value);
        else return 0;
    }

    /**
     * -1 when nothing is found, so absence differs from an explicit 0.
     */
    public static int getIntOrNegOne(Element node, String childName)
    {
        String value = getText(node, childName);
        if (value != null)
            return Integer.parseInt(value);
        else return -1;
    }

    /**
     * Only exactly "true" counts; a missing name gives false.
     */
    public static boolean getBoolean(Element node, String childName)
    {
        return "true".equals(getText(node, childName));
    }

    /**
     * Get the children.
     */
    public static ObjectList getChildList(Element node, String childName)
    {
        // Every child with the name, matched case-sensitively, in the list findChildren returns.
        return node.findChildren(childName, false);
    }

    /**
     * Hands idVisit, nodeVisitor, id and name to traverseChildren with case-sensitive matching;
     * any SQLException propagates.
     */
    public static void setValue(int idVisit, NodeVisitor nodeVisitor, Object id, Element node, String name)
            throws SQLException
    {
        node.traverseChildren(idVisit, nodeVisitor, id, name, false);
    }

    /**
     * Get the first child.
     */
    public static Element getChild(Element node, String childName)
    {
        // Case-sensitive, and only the first match is returned.
        return node.findChild(childName, false);
    }

    /**
     * Passes both names to findChildUntil with case-sensitive matching.
     */
    public static Element getChildByName(Element node, String childName, String nameName)
    {
        return node.findChildUntil(childName, nameName, false);
    }

    /**
     * Detaches and returns the first child with the given name whose two named texts match the given values.
     */
    public static Element findChild(Element node, String childName,
            String name1, String value1,
            String name2, String value2)
    {
        // Case-sensitive form of the overload below.
        return findChild(node, childName, name1, value1, name2, value2, false);
    }

    /**
     * Detaches and returns the first child with the given name whose two named texts match the given values.
     */
    public static Element findChild(Element node, String childName,
            String name1, String value1,
            String name2, String value2, boolean ignoreCase)
    {
        // Handles the two content shapes, one element or a list; any other content gives null.
        if (node.getValue() instanceof Element)
        {
            Element child = (Element) node.getValue();
            // value1 comes first in each comparison, so a null value1 matches only a child where
            // getText finds nothing. Example: value1 null against a child whose name1 text is "x"
            // gives no match.
            if (equalsOptionalCase(child.getName(), childName, ignoreCase) &&
                    equalsOptionalCase(value1, getText(child, name1), ignoreCase) &&
                    equalsOptionalCase(value2, getText(child, name2), ignoreCase))
            {
                // The single matching child is detached by clearing the parent's content.
                node.setContent((Object) null);
                return child;
            }
        }
        else if (node.getValue() instanceof AbstractObjectList)
        {
            AbstractObjectList l = (AbstractObjectList) node.getValue();
            for (int i = 0; i < l.getCount(); i++)
            {
                Object obj = l.get(i);
                if (obj instanceof Element)
                {
                    Element child = (Element) l.get(i);
                    if (equalsOptionalCase(child.getName(), childName, ignoreCase) &&
                            equalsOptionalCase(value1, getText(child, name1), ignoreCase) &&
                            equalsOptionalCase(value2, getText(child, name2), ignoreCase))
                    {
                        // Removal shifts later children down by one, and only the first match is
                        // detached.
                        l.removeAt(i);
                        return child;
                    }
                }
            }
        }
        // Null means no child matched, and in that case node is left unchanged.
        return null;
    }
}

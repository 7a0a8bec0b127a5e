/*
 * Turns an INI-style schema file into SQL create table statements for text tables. parseSections
 * reads the file line by line into one Properties per bracketed section, with recognised keys
 * normalised to a canonical spelling and column keys lowercased. buildCreateStatements then walks
 * those sections, and for each one buildCreateTable assembles column definitions from the colN
 * entries through buildColumnDefinition and toSqlType. It then appends the separator and header
 * pseudo-columns derived by getDelimiter and hasColNameHeader. Invalid values are reported as
 * SQLExceptions naming the section.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * INI文件格式转换器
 */
class TextSchemaParser {
    /**
     * 列名头定义关键字
     */
    final private static String COL_NAME_HEADER_KEY = "ColNameHeader";
    /**
     * 扫描行数的关键字
     */
    final private static String MAX_SCAN_ROWS_KEY = "MaxScanRows";
    /**
     * 字符集关键字
     */
    final private static String CHARACTER_SET_KEY = "CHARACTERSET";
    /**
     * 记录格式关键字
     */
    final private static String FORMAT_KEY = "FORMAT";
    final private static String DATE_TIME_FORMAT_KEY = "DateTimeFormat";
    final private static String NUMBER_DIGITS_KEY = "NumberDigits";
    /**
     * 金额精度关键字
     */
    final private static String CURRENCY_DIGITS_KEY = "CurrencyDigits";
    /**
     * 金额精度 默认为2
     */
    final private static String DEFAULT_CURRENCY_DIGITS = "2";

    /**
     * Returns the canonical spelling for a case-insensitive match of a recognised key, so later
     * lookups such as prop.getProperty(FORMAT_KEY) find the value whether the file wrote Format or
     * format; unrecognised names come back unchanged.
     */
    private static String normalizeKey(String propname) {
        if (propname.equalsIgnoreCase(COL_NAME_HEADER_KEY))
            return COL_NAME_HEADER_KEY;
        if (propname.equalsIgnoreCase(MAX_SCAN_ROWS_KEY))
            return MAX_SCAN_ROWS_KEY;
        if (propname.equalsIgnoreCase(CHARACTER_SET_KEY))
            return CHARACTER_SET_KEY;
        if (propname.equalsIgnoreCase(FORMAT_KEY))
            return FORMAT_KEY;
        if (propname.equalsIgnoreCase(DATE_TIME_FORMAT_KEY))
            return DATE_TIME_FORMAT_KEY;
        if (propname.equalsIgnoreCase(NUMBER_DIGITS_KEY))
            return NUMBER_DIGITS_KEY;
        if (propname.equalsIgnoreCase(CURRENCY_DIGITS_KEY))
            return CURRENCY_DIGITS_KEY;
        return propname;
    }

    /**
     * Maps a schema column type to an SQL type name.
     */
    private static String toSqlType(String sType) throws SQLException {
        // Matching is case-insensitive and tried in order; several schema names share a target,
        // e.g. byte, short and integer all give INTEGER, and text and char both give CHAR. Any
        // other name ends in the exception below.
        if (sType.equalsIgnoreCase("bit"))
            return "BIT";
        if (sType.equalsIgnoreCase("byte"))
            return "INTEGER";
        if (sType.equalsIgnoreCase("short"))
            return "INTEGER";
        if (sType.equalsIgnoreCase("long"))
            return "BIGINT";
        if (sType.equalsIgnoreCase("currency"))
            return "NUMERIC";
        if (sType.equalsIgnoreCase("single"))
            return "REAL";
        if (sType.equalsIgnoreCase("double"))
            return "DOUBLE";
        if (sType.equalsIgnoreCase("datetime"))
            return "TIMESTAMP";
        if (sType.equalsIgnoreCase("text"))
            return "CHAR";
        if (sType.equalsIgnoreCase("memo"))
            return "LONGVARCHAR";
        if (sType.equalsIgnoreCase("char"))
            return "CHAR";
        if (sType.equalsIgnoreCase("varchar"))
            return "VARCHAR";
        if (sType.equalsIgnoreCase("real"))
            return "REAL";
        if (sType.equalsIgnoreCase("float"))
            return "DOUBLE";
        if (sType.equalsIgnoreCase("integer"))
            return "INTEGER";
        if (sType.equalsIgnoreCase("date"))
            return "DATE";
        if (sType.equalsIgnoreCase("LongChar"))
            return "LONGVARCHAR";
        if (sType.equalsIgnoreCase("LONGVARCHAR"))
            return "LONGVARCHAR";
        throw SQLState.SQLException("Don't know the meaning of " + sType,
                                    40960);
    }

    /**
     * 获取csv文件的分隔符
     */
    private static String getDelimiter(String sTableName, Properties prop,
                                       CsvSettings currentSettings,
                                       String characterEncoding) throws
            SQLException {
        // With no Format key, the result comes from currentSettings: null when there are no
        // settings or no comment byte, otherwise that single byte decoded with characterEncoding.
        String format = prop.getProperty(FORMAT_KEY);
        if (format == null) {
            return currentSettings == null || currentSettings.commentChar == null ? null:
                    com.valsalia.global.StringUtil.decode(new byte[] {currentSettings.commentChar}, characterEncoding);
        }
        // FixedLength yields null and Delimited() yields an empty string; buildCreateTable treats
        // both the same and emits a separator with default null.
        if (format.equalsIgnoreCase("FixedLength"))
            return null;
        if (format.equalsIgnoreCase("TabDelimited"))
            return "\t";
        if (format.equalsIgnoreCase("CSVDelimited"))
            return ",";
        if (format.equalsIgnoreCase("Delimited()"))
            return "";
        // For Delimited(x), the text between the parentheses is scanned, and its first character
        // that is not a double quote becomes the delimiter, e.g. Delimited(;) gives ; and
        // Delimited("|) gives |. Only that one character is kept. A text made only of double
        // quotes falls through to the exception.
        if (format.length() >= 10 &&
            format.substring(0, 10).equalsIgnoreCase("Delimited(") &&
            format.endsWith(")")) {
            String delimits = format.substring(10, format.length() - 1);
            for (int i = 0; i < delimits.length(); i++) {
                if (delimits.charAt(i) != '"')
                    return String.valueOf(delimits.charAt(i));
            }

        }
        throw SQLState.SQLException("the Format property's value is invalid in " +
                                    sTableName + " section "
                                    , 139299);
    }

    /**
     * 判断首行是否为列名
     */
    private static boolean hasColNameHeader(String sTableName, Properties prop,
                                            CsvSettings currentSettings) throws
            SQLException {
        // An absent ColNameHeader falls back to currentSettings.hasHeader, or to false without
        // settings; a present value must be true or false in any letter case, and anything else is
        // rejected.
        if (prop.getProperty(COL_NAME_HEADER_KEY) == null) {
            return currentSettings != null ? currentSettings.hasHeader : false;
        } else {
            String colNameHeader = prop.getProperty(COL_NAME_HEADER_KEY);
            if (colNameHeader.equalsIgnoreCase("true"))
                return true;
            if (colNameHeader.equalsIgnoreCase("false"))
                return false;
            throw SQLState.SQLException("the ColNameHeader property's value is invalid in " +
                                        sTableName + " section "
                                        , 139299);
        }
    }

    private static int getMaxScanRows(String sTableName, Properties prop) throws
            SQLException {
        // An absent MaxScanRows gives 0; a value that Integer.parseInt rejects, such as 10.5, is
        // caught and reported as an SQLException.
        if (prop.getProperty(MAX_SCAN_ROWS_KEY) == null) {
            return 0;
        } else {
            String maxScanRows = prop.getProperty(MAX_SCAN_ROWS_KEY);
            try {
                int nMaxScanRows = Integer.parseInt(maxScanRows);
                return nMaxScanRows;
            } catch (Exception ex) {
            }
            throw SQLState.SQLException("the MaxScanRows property's value is invalid in " +
                                        sTableName + " section" +
                                        ",it should be a integer"
                                        , 139299);
        }
    }

    private static String getCharacterSet(String sTableName, Properties prop) throws
            Exception {
        if (prop.getProperty(CHARACTER_SET_KEY) == null) {
            return null;
        } else {
            String characterSet = prop.getProperty(CHARACTER_SET_KEY);
            // Only ANSI or OEM are accepted, in any case, and returned in upper case; an absent
            // key gives null.
            if (characterSet.equalsIgnoreCase("ANSI") ||
                characterSet.equalsIgnoreCase("OEM"))
                return characterSet.toUpperCase();
            throw new Exception("the MaxScanRows property's value is invalid in " +
                                sTableName + " section" +
                                ",it should be ANSI or OEM");
        }

    }

    /**
     * Returns false for the listed number and currency formatting keys, which makes parseSections
     * reject the schema; every other name is accepted.
     */
    private static boolean isKnownProperty(String propName) {
        if (propName.equalsIgnoreCase("DecimalSymbol"))
            return false;
        if (propName.equalsIgnoreCase("NumberLeadingZeros"))
            return false;
        if (propName.equalsIgnoreCase("NumberLeadingZeros"))
            return false;
        if (propName.equalsIgnoreCase("CurrencyPosFormat"))
            return false;
        if (propName.equalsIgnoreCase("CurrencyNegFormat"))
            return false;
        if (propName.equalsIgnoreCase("CurrencyThousandSymbol"))
            return false;
        if (propName.equalsIgnoreCase("CurrencyThousandSymbol"))
            return false;
        if (propName.equalsIgnoreCase("CurrencyDecimalSymbol"))
            return false;
        return true;
    }

    /**
     * Parses the schema file into one Properties per [section].
     */
    public static Hashtable parseSections(VirtualFile schema,
                                          CsvSettings currentSettings,
                                          String characterEncoding) throws
            SQLException {
        // The RandomFile opened here is closed in the finally block on every exit, including the
        // exceptions thrown for unsupported keys.
        RandomFile rf = FileAccess.open(
                schema, 6,
                4096, new ConnectionInfo(0, null, null, null));
        try {
            int rowPos = 0;
            Properties prop = null;
            ByteArrayBuffer readLine = new ByteArrayBuffer(100);
            String line;
            byte[] evaluator = new byte[512];
            Hashtable result = new Hashtable();
            int readCount = 0;
            String sTableName = null;
            // readLineAt fills readLine starting at rowPos and returns a count that rowPos
            // advances by, so the next call reads from where this one ended; the loop stops once
            // the count is 0 or less.
            while ( (readCount = rf.readLineAt(rowPos, readLine, evaluator)) > 0) {
                rowPos += readCount;
                line = readLine.getString(characterEncoding);
                // The buffer is reset after decoding so that the next line does not accumulate
                // onto this one.
                readLine.reset();
                if (line == null || line.length() == 0)
                    continue;
                line = line.trim();
                //忽略换行与解释符
                if (line.length() == 0 || line.startsWith("#") ||
                    line.startsWith("!"))
                    continue;
                // A [name] line starts a new section; a repeated name replaces the earlier
                // section's Properties in result, and key lines seen before the first header are
                // dropped by the check below.
                if (line.startsWith("[") && line.endsWith("]")) {
                    sTableName = line.substring(1, line.length() - 1);
                    prop = new Properties();
                    result.put(sTableName, prop);
                    continue;
                }
                if (sTableName == null)
                    continue;
                // Lines without '=' or with nothing before or after it are skipped, e.g. Format=
                // or =x; the value is taken verbatim after the first '=', and a later duplicate
                // key overwrites the earlier one.
                int Pos = line.indexOf('=');
                if (Pos <= 0 || Pos >= line.length() - 1)
                    continue;
                String propName = normalizeKey(line.substring(0, Pos));
                if (!isKnownProperty(propName))
                    throw SQLState.SQLException("The " + propName +
                                                " in section propname[" +
                                                sTableName +
                                                "] isn't supported by current version."
                                                , 40960);
                // buildCreateTable only picks up keys that begin with lowercase col, so Col1 and
                // COL1 both reach it as col1.
                if (propName.toLowerCase().startsWith("col") &&
                    !propName.equalsIgnoreCase(COL_NAME_HEADER_KEY)) {
                    // column keys are stored in lower case
                    prop.put(propName.toLowerCase(), line.substring(Pos + 1));

                } else
                    prop.put(propName, line.substring(Pos + 1));
            }
            return result;
        } finally {
            rf.close();
        }

    }

    /**
     * Returns defaultValue only when the key is absent; a present value is returned as it is.
     */
    public static String getPropertyOrDefault(Properties prop, String key,
                                              String defaultValue) {
        String value = prop.getProperty(key);
        if (value == null)
            value = defaultValue;
        return value;
    }

    /**
     * Builds the ';'-separated create table statements for the schema sections.
     */
    protected static String buildCreateStatements(VirtualFile textTable,
                                                  VirtualFile schema,
                                                  boolean bCreateTable,
                                                  CsvSettings currentSettings,
                                                  String characterEncoding) throws
            SQLException {
        // Hashtable key order is unspecified, so the order of statements in the result is not tied
        // to the order of sections in the file.
        StringBuffer addCreateSentence = new StringBuffer();
        Hashtable result = parseSections(textTable, currentSettings,
                                         characterEncoding);
        Enumeration enumeration = result.keys();
        String sTableName;
        while (enumeration.hasMoreElements()) {
            sTableName = enumeration.nextElement().toString();
            Properties prop = (Properties) result.get(sTableName);

            Enumeration subenumeration = prop.keys();

            while (subenumeration.hasMoreElements()) {
                subenumeration.nextElement().toString();
            }
            if (addCreateSentence.length() > 0)
                addCreateSentence.append(';');

            // A section produces a statement when bCreateTable is set, or when schema has an
            // existing child named after the section.
            if (bCreateTable || schema.child(sTableName)
                .exists())

                addCreateSentence.append(buildCreateTable(
                        sTableName, prop,
                        currentSettings, characterEncoding));

        }
        return addCreateSentence.toString();
    }

    private static String buildCreateTable(String sTableName, Properties prop,
                                           CsvSettings currentSettings,
                                           String characterEncoding) throws
            SQLException {
        String sConstraintName = "";
        // The header pseudo-column is only added when a header is expected, so its default is
        // always true here, giving _CSV_Header boolean default true.
        boolean hasColNamerow = hasColNameHeader(sTableName, prop,
                                                 currentSettings);
        if (hasColNamerow)
            sConstraintName += CsvTableInfo.CSV_HEADER_KEY + " boolean default " +
                    (hasColNamerow ? "true" : "false");
        String sColumnName = "";
        String sDelimiter = getDelimiter(sTableName, prop, currentSettings,
                                         characterEncoding);
        // Single quotes in the delimiter are doubled for the SQL literal. After this branch
        // sDelimiter is never empty, so the separator definition is always appended.
        // buildColumnDefinition ignores width errors only when a delimiter was given.
        boolean ignoreWidthError = sDelimiter != null && sDelimiter.length() > 0;
        // Example: a delimiter of ; becomes _CSV_Separator char(1) default ';', which later goes
        // after the column definitions.
        if (sDelimiter != null && sDelimiter.length() > 0)

            sDelimiter = CsvTableInfo.CSV_SEPARATOR_KEY +
                    " char(1) default '" +
                    com.valsalia.global.StringUtil.replace(
                            sDelimiter, "'", "''")
                    + "'";

        else
            sDelimiter = CsvTableInfo.CSV_SEPARATOR_KEY +
                    " char(1) default null";
        int GetColNum;
        ObjectList columns = new ObjectList();
        Enumeration subenumeration = prop.keys();
        // Only lowercase col-prefixed keys are columns; the number after col is the 1-based
        // position, e.g. col3 fills index 2, and the list is padded with nulls up to that size so
        // entries may arrive in any order.
        while (subenumeration.hasMoreElements()) {
            String propName = subenumeration.nextElement().toString();
            if (propName.equalsIgnoreCase(COL_NAME_HEADER_KEY))
                continue;
            if (!propName.startsWith("col"))
                continue;
            GetColNum = Integer.parseInt(propName.substring("col".length()));
            // col0 or a negative number such as col-1 is rejected here.
            if (GetColNum <= 0)
                throw SQLState.SQLException("the " + propName +
                                            " is a valid property name "
                                            , 139299);
            String line = prop.getProperty(propName);

            while (columns.size() < GetColNum)
                columns.add((Object) null);
            columns.set(GetColNum - 1,
                           buildColumnDefinition(line, sTableName, prop,
                    ignoreWidthError));
        }

        // Any slot still null means a column number was skipped, e.g. col1 and col3 without col2
        // fail on column 2.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i) != null)
                continue;
            throw SQLState.SQLException("Don't assign the " + (i + 1) +
                                        " column at " + sTableName +
                                        ",but assith the followed column "
                                        , 139299);
        }
        String sColsets = "";
        // Definitions are joined with commas in column-number order, and the separator and header
        // pseudo-columns follow them.
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0)
                sColsets += ",";
            sColsets += columns.get(i)
                    .toString();
        }

        if (sDelimiter.length() > 0) {
            if (sColsets.length() > 0)
                sColsets += ",";
            sColsets += sDelimiter;
        }

        if (sConstraintName.length() > 0) {
            if (sColsets.length() > 0)
                sColsets += ",";
            sColsets += sConstraintName;
        }

        // The section name is quoted as an identifier, e.g. section t.csv with col1=Name Char
        // Width 20 and a comma delimiter gives  create table  "t.csv" (Name char(
        // 20),_CSV_Separator char(1) default ',').
        sTableName = " create table  " + "\"" + sTableName + "\"" + " (" +
                sColsets + ")";
        return sTableName;
    }

    private static String buildColumnDefinition(String line,
                                                String sTableName,
                                                Properties prop,
                                                boolean ignoreWidthError) throws
            SQLException {
        // A column line is a name, a type and optional arguments separated by whitespace, e.g.
        // Name Char Width 20.
        StringTokenizer col = new StringTokenizer(line);
        String sColName = col.nextToken();
        // A name that opens with a double quote but whose first token does not close it is rebuilt
        // from line: epos adds each further token's length plus one separator until a token ends
        // in a quote. For "First Name" Char Width 30, spos is 0 and epos goes to 7 and then to 13,
        // and the name is cut from line at those bounds. Running out of tokens after the name is
        // rejected, because a type must follow.
        if (sColName.startsWith("\"") && !sColName.endsWith("\"")) {
            int spos = line.indexOf(sColName);
            int epos = spos + sColName.length() + 1;
            while (col.hasMoreTokens()) {
                String temp = col.nextToken();
                epos += temp.length() + 1;
                if (temp.endsWith("\"")) {
                    break;
                }
            }
            sColName = line.substring(spos, epos);
            if (!col.hasMoreTokens())
                throw SQLState.SQLException("the " + sColName +
                                            " in section " + sTableName +
                                            " should assign column type!"
                                            , 139299);
        }

        // The next token is the schema type, mapped by toSqlType, which throws for unknown names.
        String sColType = col.nextToken();

        String sColType2;

        String sColumnWidth = "";
        sColType2 = toSqlType(sColType);
        // DATE takes an optional next token as a format literal, e.g. Date yyyy-MM-dd gives
        // DATE('yyyy-MM-dd'); without it no suffix is added.
        if (sColType2.equals("DATE")) {
            if (col.hasMoreTokens()) {
                sColumnWidth = col.nextToken();
                sColumnWidth = "('" + sColumnWidth + "')";
            }
        } else if (sColType.equalsIgnoreCase("CURRENCY")) {
            // Currency already maps to NUMERIC, so this branch and the next give the same
            // precision 14, with the scale taken from CurrencyDigits or the default 2, e.g. Amount
            // Currency gives Amount NUMERIC(14,2).
            String DigitsCount = getPropertyOrDefault(prop, CURRENCY_DIGITS_KEY,
                    DEFAULT_CURRENCY_DIGITS);
            sColumnWidth = "(" + (14) + "," + DigitsCount + ")";
        } else if (sColType2.equalsIgnoreCase("NUMERIC") ||
                   sColType2.equalsIgnoreCase("DECIMAL")) {
            String DigitsCount = getPropertyOrDefault(prop, CURRENCY_DIGITS_KEY,
                    DEFAULT_CURRENCY_DIGITS);
            sColumnWidth = "(" + (14) + "," + DigitsCount + ")";

        } else if (sColType2.equalsIgnoreCase("CHAR") ||
                   sColType2.equalsIgnoreCase("VARCHAR") ||
                   sColType2.equalsIgnoreCase("LONGVARCHAR") ||
                   sColType2.equalsIgnoreCase("CLOB")) {
            // nWidth stays -1 when no width is given; CHAR stays char, while VARCHAR, LONGVARCHAR
            // and CLOB all become varchar.
            int nWidth = -1;
            sColType2 = sColType2.equalsIgnoreCase("CHAR") ? "char" : "varchar";
            if (!col.hasMoreTokens() && !ignoreWidthError)
                throw SQLState.SQLException("the " + sColName + " at " +
                                            sTableName +
                                            " section must assign the width value! "
                                            , 139299);
            // After the type, the only accepted form is the word width followed by an integer,
            // e.g. Width 30; any other word, or a missing or non-integer number, is rejected even
            // when width errors are ignored.
            if (col.hasMoreTokens()) {
                String temp = col.nextToken();
                if (!temp.equalsIgnoreCase("width"))
                    throw SQLState.SQLException("the " + sColName +
                                                " property's value in section " +
                                                sTableName + " is  invalid !"
                                                , 139299);
                try {
                    nWidth = Integer.parseInt(col.nextToken());
                } catch (Exception ex) {
                    throw SQLState.SQLException("the " + sColName +
                                                " in section " + sTableName +
                                                " should assign column width!"
                                                , 139299);
                }
            }
            if (nWidth < 0 && !ignoreWidthError)
                throw SQLState.SQLException("the " + sColName + " in section " +
                                            sTableName +
                                            " should assign column width!"
                                            , 139299);
            if (nWidth > 255 && !ignoreWidthError)
                throw SQLState.SQLException("the " + sColName + " in section " +
                                            sTableName +
                                            " should assign column width lower than 256!"
                                            , 139299);

            // A width outside 0 to 255 can only reach here when width errors are ignored, and it
            // turns the column into longvarchar with no size, e.g. Memo with no width or Char
            // Width 300; otherwise the width is appended, as in char( 30).
            if (nWidth < 0 || nWidth > 255) {
                sColType2 = "longvarchar";
            } else {
                sColumnWidth = "( " + nWidth + ")";
            }
        }

        // Types outside the branches above, such as INTEGER or DOUBLE, are returned with no size
        // suffix.
        return sColName + " " + sColType2 +
                sColumnWidth;
    }
}

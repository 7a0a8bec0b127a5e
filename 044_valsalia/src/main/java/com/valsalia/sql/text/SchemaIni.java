/*
 * Reads an INI-style schema description and turns each section into a CREATE TABLE statement for a
 * text table. parse splits the input into a Hashtable from section name to Properties, normalizing
 * known key names and lower-casing column keys. buildCreateTable then reads the header flag and
 * the Format value and gathers the colN entries in index order, with buildColumnDefinition mapping
 * each entry's type through toSqlType. Separator and header settings travel as the extra columns
 * _CSV_Separator and _CSV_Header, whose defaults carry the values. readSchemaSql runs the whole
 * chain on a file and joins the statements with semicolons.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ObjectList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

class SchemaIni {
    //keys of the content[section] inner properties
    static private String colNameHeaderKey = "ColNameHeader";

    /**
     * These are canonical key spellings; parse stores known keys under these exact strings so that
     * the readers can look them up directly.
     */
    static private String maxScanRowsKey = "MaxScanRows";
    static private String charsetKey = "CHARACTERSET";

    static private String formatKey = "FORMAT";

    static private String dateTimeFormatKey = "DateTimeFormat";


    static private String numberDigitsKey = "NumberDigits";
    static private String currencyDigitsKey = "CurrencyDigits";
    //default values of the content

    static private String defaultDateFormat = "yyyy-MM-dd";
    /**
     * Used for TIMESTAMP columns when a section has no DateTimeFormat entry, and written into the
     * column type without quotes.
     */
    static private String defaultDateTimeFormat = "yyyy-MM-dd hh:mm:ss";
    /**
     * Sets the digits after the point for CURRENCY columns when CurrencyDigits is absent.
     */
    static private String defaultCurrencyDigits = "2";

    static private String defaultNumberDigits = "2";

    //normalize the key case by case

    private String normalizePropertyName(String propName) {
        // Matches case-insensitively against the known keys, so colnameheader becomes
        // ColNameHeader. Any other name, including column keys, comes back unchanged.
        if (propName.equalsIgnoreCase(colNameHeaderKey)) {
            return colNameHeaderKey;
        }
        if (propName.equalsIgnoreCase(maxScanRowsKey)) {
            return maxScanRowsKey;
        }
        if (propName.equalsIgnoreCase(charsetKey)) {
            return charsetKey;
        }
        if (propName.equalsIgnoreCase(formatKey)) {
            return formatKey;
        }
        if (propName.equalsIgnoreCase(dateTimeFormatKey)) {
            return dateTimeFormatKey;
        }
        if (propName.equalsIgnoreCase(numberDigitsKey)) {
            return numberDigitsKey;
        }
        if (propName.equalsIgnoreCase(currencyDigitsKey)) {
            return currencyDigitsKey;
        }
        return propName;
    }


    private String toSqlType(String jetType) {
        // Matches the type word case-insensitively, and both text and char give CHAR. An unknown
        // word gives null, which buildColumnDefinition reports as an invalid type.
        String lowCase = jetType.toLowerCase();
        if (lowCase.equals("bit")) {
            return "BIT";
        } if (lowCase.equals("byte")) {
            return "TINYINT";
        } if (lowCase.equals("short")) {
            return "SMALLINT";
        } if (lowCase.equals("long")) {
            return "BIGINT";
        } if (lowCase.equals("currency")) {
            return "NUMERIC";
        } if (lowCase.equals("single")) {
            return "FLOAT";
        } if (lowCase.equals("double")) {
            return "DOUBLE";
        } if (lowCase.equals("datetime")) {
            return "TIMESTAMP";
        } if (lowCase.equals("text")) {
            return "CHAR";
        } if (lowCase.equals("memo")) {
            return "LONGVARCHAR";
        } if (lowCase.equals("char")) {
            return "CHAR";
        } if (lowCase.equals("varchar")) {
            return "VARCHAR";
        } if (lowCase.equals("float")) {
            return "FLOAT";
        } if (lowCase.equals("integer")) {
            return "INTEGER";
        } if (lowCase.equals("date")) {
            return "DATE";
        }
        return null;
    }

    //returns null for a fixed length format
    private String getDelimiter(String section, Properties properties)
            throws Exception {
        // Looked up under the exact FORMAT key, which parse guarantees by normalizing case. An
        // absent value or FixedLength gives null, TabDelimited a tab, CSVDelimited a comma, and
        // Delimited() an empty string.
        String format = (String) properties.get(formatKey);
        if (format == null || format.equalsIgnoreCase("FixedLength"))
            return null; //fixed string
        if (format.equalsIgnoreCase("TabDelimited")) {
            return "\t";
        } if (format.equalsIgnoreCase("CSVDelimited")) {
            return ",";
        } if (format.equalsIgnoreCase("Delimited()")) {
            return "";
        } if ( (format.length() >= 10
                   && format.substring(0, 10).equalsIgnoreCase("Delimited(")
                   && format.endsWith(")"))) {
            // Takes the text between Delimited( and the closing parenthesis and returns its first
            // character that is not a double quote. So Delimited(";") gives ; and Delimited(|)
            // gives |. When only quotes remain, as in Delimited(""), nothing is returned and the
            // exception below is thrown.
            String realDelimiter = format.substring(10, format.length() - 1);

            // find a  real delimiter with not double quotes
            for (int i = 0; i < realDelimiter.length(); i++) {
                if (realDelimiter.charAt(i) != '"') {
                    return String.valueOf(realDelimiter.charAt(i));
                }
            }

        }
        throw new Exception(
                "the Format property's value is invalid in " + section +
                                        " section ");
    }

    //test whether the table have a col name row
    private boolean readColNameHeader(String section, Properties properties) throws
            Exception {
        // Only true or false, in any case, are accepted, and an absent entry means there is no
        // header row.
        if (properties.get(colNameHeaderKey) == null) //undefined means false
            return false;
        String colNameHeaderValue = (String) properties.get(colNameHeaderKey);
        if (colNameHeaderValue.equalsIgnoreCase("true")) {
            return true;
        } else if (colNameHeaderValue.equalsIgnoreCase("false")) {
            return false;
        } else {
            throw new Exception(
                    "the ColNameHeader property's value is invalid in " +
                    section + " section ");
        }
    }

    private int readMaxScanRows(String section, Properties properties) throws
            Exception {
        // An absent entry gives 0, and a value that is not an integer is reported as an exception.
        if (properties.get(maxScanRowsKey) == null)
            return 0;
        String maxScanRowsValue = (String) properties.get(maxScanRowsKey);
        try {
            return Integer.parseInt(maxScanRowsValue);
        } catch (Exception e) {
            throw new Exception(
                    "the MaxScanRows property's value is invalid in " +
                    section + " section,it should be a integer");
        }
    }

    private String readCharset(String section, Properties properties) throws
            Exception {
        // Returns ANSI or OEM upper-cased, or null when the entry is absent; any other value
        // throws.
        if (properties.get(charsetKey) == null)
            return null;
        String charsetValue = (String) properties.get(charsetKey);
        if (charsetValue.equalsIgnoreCase("ANSI") ||
            charsetValue.equalsIgnoreCase("OEM")) {
            return charsetValue.toUpperCase(); //return ANSI or OEM
        } else {
            throw new Exception(
                    "the MaxScanRows property's value is invalid in " +
                    section + " section,it should be ANSI or OEM");
        }
    }


    /**
     * A name listed here makes parse fail instead of being kept.
     */
    private boolean isSupportedProperty(String propName) {
        //test not supported property
        if (propName.equalsIgnoreCase("DecimalSymbol")) {
            return false;
        }
        if (propName.equalsIgnoreCase("NumberLeadingZeros")) {
            return false;
        }
        if (propName.equalsIgnoreCase("NumberLeadingZeros")) {
            return false;
        }
        if (propName.equalsIgnoreCase("CurrencyPosFormat")) {
            return false;
        }
        if (propName.equalsIgnoreCase("CurrencyNegFormat")) {
            return false;
        }
        if (propName.equalsIgnoreCase("CurrencyThousandSymbol")) {
            return false;
        }
        if (propName.equalsIgnoreCase("CurrencyThousandSymbol")) {
            return false;
        }
        if (propName.equalsIgnoreCase("CurrencyDecimalSymbol")) {
            return false;
        }
        return true;
    }

    /**
     * Reads the stream line by line in the platform default charset. Each line is trimmed, and
     * blank lines or lines starting with # or ! are treated as comments.
     */
    public Hashtable parse(InputStream ins) throws Exception {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(ins));
            Hashtable table = new Hashtable();
            String line;
            String key;
            String section = null;
            Properties properties = null;
            while ( (line = reader.readLine()) != null) {
                line = line.trim();
                int eqIdx;
                if (line.length() == 0) {
                    ;
                } else if (line.startsWith("#") || line.startsWith("!")) {
                    ;
                } else if (line.startsWith("[") && line.endsWith("]")) { //section
                    // A bracketed line opens a section, and a repeated name replaces the earlier
                    // section's Properties in the table.
                    section = line.substring(1, line.length() - 1);
                    properties = new Properties();
                    table.put(section, properties);
                } else if (section != null) {
                    eqIdx = line.indexOf('=');
                    // The = must be neither first nor last, so lines like name= and =value are
                    // skipped. The key keeps any spaces before the =, because only the whole line
                    // was trimmed.
                    if (eqIdx > 0 && eqIdx < line.length() - 1) {
                        key = line.substring(0, eqIdx);
                        key = normalizePropertyName(key);

                        if (!isSupportedProperty(key)) {
                            throw new Exception("the " + key +
                                                " in section propname[" +
                                                section +
                                                "] isn't supported by current version,please send email to webmaster@vendor.example for help ");
                        }
                        //column definitions are stored under lower case keys
                        if (key.toLowerCase().startsWith("col") &&
                            !key.equalsIgnoreCase(colNameHeaderKey)) {
                            // buildCreateTable matches column keys with a case-sensitive
                            // startsWith("col"), so lower-casing here is what lets Col1 and COL1
                            // be found.
                            properties.put(key.toLowerCase(),
                                           line.substring(eqIdx + 1));
                        } else {
                            properties.put(key, line.substring(eqIdx + 1));
                        }
                    }
                }
            }
            // Closing the reader also closes the stream that was passed in.
            reader.close();
            return table;
        } finally {
            reader = null;
        }
    }

    /**
     * Does an exact-key lookup and returns defaultValue when the key is absent. Every value parse
     * stores is a String, so the cast holds for them.
     */
    public String getProperty(Properties properties, String key,
                              String defaultValue) {
        Object valueObject = properties.get(key);
        if (valueObject == null) {
            return defaultValue;
        } else {
            return (String) valueObject;
        }
    }

    /**
     * Prints each section's properties followed by the statement built from them, and reports any
     * failure with a stack trace.
     */
    public static void main(String[] args) {
        try {
            FileInputStream ins = new FileInputStream("c:/tmp/schema.ini");
            SchemaIni reader = new SchemaIni();
            Hashtable table = reader.parse(ins);
            Enumeration enu1, enu2;
            for (enu1 = table.keys();
                 enu1.hasMoreElements(); ) {
                String section = enu1.nextElement().toString();
                System.out.println("[" + section + "]");

                Properties properties = (Properties) table.get(section);
                for (enu2 = properties.keys();
                     enu2.hasMoreElements(); ) {
                    String propName = enu2.nextElement().toString();
                    System.out.println(propName + "=" +
                                       properties.get(propName).toString());
                }
                System.out.println(
                        reader.buildCreateTable(section, properties));
            }
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
         builds the create table statements of all sections, separated by ;
     */

    public static String readSchemaSql(String schemaFilePathName) throws
            Exception {
        FileInputStream ins = null;
        // Each statement is prefixed with ; and the first one is cut off on return. Statements
        // follow Hashtable enumeration order, not file order. With no sections, sql stays empty
        // and substring(1) throws StringIndexOutOfBoundsException.
        String sql = "";
        try {
            ins = new FileInputStream(schemaFilePathName);
            SchemaIni reader = new SchemaIni();
            Hashtable table = reader.parse(ins);
            Enumeration enu1, enu2;
            for (enu1 = table.keys();
                 enu1.hasMoreElements(); ) {
                String section = enu1.nextElement().toString();
                Properties properties = (Properties) table.get(section);
                for (enu2 = properties.keys();
                     enu2.hasMoreElements(); ) {
                    String propName = enu2.nextElement().toString();
                }
                sql += ";" + reader.buildCreateTable(section, properties);
            }

        } finally {
            // The stream is closed even when parsing fails, and errors from close are ignored.
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (Exception e) {}
            ins = null;
        }
        return sql.substring(1); //skip first ;
    }

    public String buildCreateTable(String tableName, Properties properties) throws
            Exception {
        // An invalid ColNameHeader or Format value throws here, before any column is read.
        boolean hasHeader = readColNameHeader(tableName,
                properties);
        // The header column is always prepared but is added below only when there is a separator
        // or a header row.
        String colNameHeaderStatement = "_CSV_Header boolean default " +
                (hasHeader ? "true" : "false");

        String delimiterStatement = "";
        String delimiter = getDelimiter(tableName, properties);
        // An empty delimiter from Delimited() adds no separator column, the same as fixed length.
        if (delimiter != null && delimiter.length() > 0) {
            delimiterStatement = "_CSV_Separator char(1)"
                    + " default '" + delimiter + "'";
        }
        ObjectList columns = new ObjectList();
        Enumeration enu3;
        for (enu3 = properties.keys();
             enu3.hasMoreElements(); ) {
            String propName = enu3.nextElement().toString();

            // Only keys beginning with lower-case col count as column entries, and parse
            // guarantees that case for column keys.
            if (propName.equalsIgnoreCase(colNameHeaderKey) ||
                !propName.startsWith("col")) {
                continue;
            }

            // The digits after col give the 1-based position, so col3 goes to slot 2. A
            // non-numeric suffix throws NumberFormatException. col01 and col1 land in the same
            // slot, and whichever is enumerated later wins.
            int colIndex = Integer.parseInt(propName.substring(3)); //int value of 3..end
            if (colIndex <= 0) {
                throw new Exception("the " + propName +
                                    " is a valid property name ");
            }
            String colDescribe = (String) properties.get(propName);
            // The list is grown with null placeholders so entries can arrive in any order, and a
            // placeholder left unfilled marks a gap.
            while (columns.size() < colIndex)
                columns.add(null);
            columns.set(colIndex - 1,
                        buildColumnDefinition(colDescribe,
                                              tableName, properties,
                                              delimiterStatement.length() > 0));
        }

        //build the create sql with columns in column order
        String columnsDefineStatement = "";
        for (int i = 0; i < columns.size(); i++) {
            // Example: col1 and col3 without col2 leave slot 1 null, and the error names column 2.
            if (columns.getRaw(i) == null) {
                throw new Exception("Don't assign the " + (i + 1) +
                                    " column at " + tableName +
                                    ",but assith the followed column ");
            }
            if (i > 0) {
                columnsDefineStatement += ",";
            }
            columnsDefineStatement += columns.getRaw(i).toString();
        }
        // Example: Format=CSVDelimited with ColNameHeader=false yields the columns, then
        // _CSV_Separator char(1) default ',', then _CSV_Header boolean default false. A
        // fixed-length section without a header gets neither column.
        if (delimiterStatement.length() > 0 || hasHeader) {
            if (delimiterStatement.length() > 0) {
                if (columnsDefineStatement.length() > 0) {
                    columnsDefineStatement += ",";
                }
                columnsDefineStatement += delimiterStatement;
            }
            if (colNameHeaderStatement.length() > 0) {
                if (columnsDefineStatement.length() > 0) {
                    columnsDefineStatement += ",";
                }
                columnsDefineStatement += colNameHeaderStatement;
            }
        }
        // The table name is double-quoted so that section names with spaces or mixed case keep
        // their spelling.
        return " create table  \"" + tableName + "\" (" +
                columnsDefineStatement + ")";
    }

    private String buildColumnDefinition(String description,
                                         String tableName,
                                         Properties properties,
                                         boolean hasDelimiter) throws Exception {
        // Splits on whitespace, taking the first token as the name and the second as the type.
        // With fewer than two tokens, nextToken throws NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer(description);
        String colName = tokenizer.nextToken();
        String jtypeName = tokenizer.nextToken();
        String tyname = toSqlType(jtypeName);
        if (tyname == null) {
            throw new Exception("the " + colName + " type " + jtypeName +
                                " in section " + tableName + " is invalid !");
        }
        String M = "";
        // DATE takes an optional third token as its pattern, quoted in the type suffix, or else
        // the default yyyy-MM-dd.
        if (tyname.equals("DATE")) {
            if (tokenizer.hasMoreTokens()) { //explicit date pattern
                M = "('" + tokenizer.nextToken() + "')";
            } else {
                M = "('" + defaultDateFormat + "')";
            }
        } else if (tyname.equals("TIMESTAMP")) {
            // TIMESTAMP takes its pattern from the section's DateTimeFormat entry, written without
            // quotes.
            M = "(" +
                    getProperty(properties, dateTimeFormatKey,
                                defaultDateTimeFormat) + ")";
        } else if (jtypeName.equalsIgnoreCase("CURRENCY")) {
            // The default gives NUMERIC(14,2).
            M = "(14," +
                    getProperty(properties, currencyDigitsKey,
                                defaultCurrencyDigits) +
                    ")";
        } else if (tyname.equalsIgnoreCase("NUMBER") ||
                   tyname.equalsIgnoreCase("DECIMAL")) {
            M = "(14," +
                    getProperty(properties, currencyDigitsKey,
                                defaultCurrencyDigits) +
                    ")";
        } else if (tyname.equalsIgnoreCase("CHAR") ||
                   tyname.equalsIgnoreCase("VARCHAR") ||
                   tyname.equalsIgnoreCase("LONGVARCHAR") ||
                   tyname.equalsIgnoreCase("CLOB")) {
            // Every text type, memo included, becomes varchar and needs a trailing Width N pair.
            // For example, Name Text Width 30 gives Name  varchar( 30).
            int lengthValue = -1;
            tyname = "varchar";
            if (tokenizer.hasMoreTokens()) {
                if (!tokenizer.nextToken().equalsIgnoreCase("width")) {
                    throw new Exception("the " + colName +
                                        " property's value in section " +
                                        tableName + " is  invalid !");
                }
                try {
                    lengthValue = Integer.parseInt(tokenizer.nextToken());
                } catch (Exception e) {
                    throw new Exception("the " + colName + " in section " +
                                        tableName + " should assign column width!");
                }
                // A negative width is allowed only in delimited tables, and a width above 255 is
                // always rejected.
                if (lengthValue < 0 && !hasDelimiter) {
                    throw new Exception("the " + colName + " in section " +
                                        tableName +
                                        " should assign column width!");
                }

                if (lengthValue > 255) {
                    throw new Exception("the " + colName + " in section " +
                                        tableName +
                                        " should assign column width lower than 256!");
                }
                M = "( " + lengthValue + ")";
            } else {
                throw new Exception("the " + colName + " at " + tableName +
                                    " section must assign the width value! ");
            }

        }
        // Types without a suffix come out bare, so Id Integer gives Id  INTEGER.
        return colName + "  " + tyname + M;
    }


}

package com.valsalia.sql.text;

import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;

/**
 * An ODBC text schema file (schema.ini) as the SQL that defines its tables, as the text connection
 * runs it for odbcSchemaFile and schemaFile: each [section] names a data file under the root and
 * becomes one CREATE TABLE of the columns Col1, Col2, ... ("Col1=name type [Width n]"), with the
 * section's ColNameHeader and Format as the CSV table options _CSV_Header and _CSV_Separator that
 * the connection's createTable reads. Written from TextDatabaseMetaData (in no file).
 */
final class StructNode {
    private StructNode() {
    }

    /**
     * The statements for the sections of schemaFile, separated by ';', or "" when none: a section
     * whose data file is missing under root is skipped unless createMissing, where CREATE TABLE
     * makes it. defaults are the connection's CSV settings, which a section needs not repeat;
     * encoding is the schema file's charset (null: the platform's).
     */
    static String toSql(FileNode schemaFile, FileNode root, boolean createMissing, Session defaults, String encoding)
            throws SQLException {
        ChunkBuffer in = FileOpener.open(schemaFile, 4, 0, new OpenOptions(0, null, null, null));
        String text;
        try {
            byte[] bytes = new byte[(int) in.length()];
            in.readRange(0, bytes, 0, bytes.length);
            text = CharsetUtil.decode(bytes, encoding);
        } finally {
            in.close();
        }
        StringBuffer sql = new StringBuffer();
        String[] lines = text.split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (!line.startsWith("[") || !line.endsWith("]"))
                continue;
            String table = line.substring(1, line.length() - 1).trim();
            java.util.Properties keys = new java.util.Properties();
            while (i + 1 < lines.length && !lines[i + 1].trim().startsWith("[")) {
                String entry = lines[++i].trim();
                int eq = entry.indexOf('=');
                if (eq > 0 && !entry.startsWith(";"))
                    keys.setProperty(entry.substring(0, eq).trim().toLowerCase(), entry.substring(eq + 1).trim());
            }
            if (table.length() == 0 || !createMissing && !root.getChild(table, null).isFile())
                continue;
            if (sql.length() > 0)
                sql.append(";\n");
            sql.append(createTable(table, keys, defaults));
        }
        return sql.toString();
    }

    private static String createTable(String table, java.util.Properties keys, Session defaults) throws SQLException {
        StringBuffer sql = new StringBuffer("CREATE TABLE \"").append(table).append("\" (");
        int n = 0;
        for (String column; (column = keys.getProperty("col" + (n + 1))) != null; n++)
            sql.append(n == 0 ? "" : ", ").append(columnDefinition(table, column));
        if (n == 0)
            throw ErrorFactory.create("The section [" + table + "] of the schema file defines no column (Col1=name type).", 258048);
        String header = keys.getProperty("colnameheader");
        if (header != null)
            sql.append(", _CSV_Header BOOLEAN DEFAULT ").append(Boolean.valueOf(header).booleanValue());
        else if (defaults == null)
            sql.append(", _CSV_Header BOOLEAN DEFAULT true");
        String format = keys.getProperty("format");
        if (format != null) {
            String separator;
            if (format.equalsIgnoreCase("CSVDelimited"))
                separator = ",";
            else if (format.equalsIgnoreCase("TabDelimited"))
                separator = "\\t";
            else if (format.toLowerCase().startsWith("delimited(") && format.endsWith(")") && format.length() > 11)
                separator = format.substring(10, format.length() - 1).replace("'", "''");
            else
                throw ErrorFactory.create("The format " + format + " of the section [" + table + "] is not supported.", 258048);
            sql.append(", _CSV_Separator CHAR(1) DEFAULT '").append(separator).append('\'');
        }
        return sql.append(')').toString();
    }

    /** "name type [Width n]" (a name with blanks in quotes) as the column's SQL definition. */
    private static String columnDefinition(String table, String column) throws SQLException {
        String name;
        String rest;
        if (column.startsWith("\"")) {
            int end = column.indexOf('"', 1);
            if (end < 0)
                throw ErrorFactory.create("The column " + column + " of the section [" + table + "] is invalid.", 258048);
            name = column.substring(1, end);
            rest = column.substring(end + 1).trim();
        } else {
            int blank = column.indexOf(' ');
            name = blank < 0 ? column : column.substring(0, blank);
            rest = blank < 0 ? "" : column.substring(blank + 1).trim();
        }
        String[] words = rest.length() == 0 ? new String[] {"Text"} : rest.split("\\s+");
        String width = words.length >= 3 && words[1].equalsIgnoreCase("Width") ? words[2] : null;
        String type = words[0].toUpperCase();
        String sqlType;
        if (type.equals("BIT"))
            sqlType = "BOOLEAN";
        else if (type.equals("BYTE"))
            sqlType = "TINYINT";
        else if (type.equals("SHORT"))
            sqlType = "SMALLINT";
        else if (type.equals("LONG") || type.equals("INTEGER"))
            sqlType = "INTEGER";
        else if (type.equals("CURRENCY"))
            sqlType = "CURRENCY";
        else if (type.equals("SINGLE"))
            sqlType = "REAL";
        else if (type.equals("DOUBLE") || type.equals("FLOAT"))
            sqlType = "DOUBLE";
        else if (type.equals("DATETIME"))
            sqlType = "TIMESTAMP";
        else if (type.equals("DATE"))
            sqlType = "DATE";
        else if (type.equals("TEXT") || type.equals("CHAR"))
            sqlType = "VARCHAR(" + (width == null ? "255" : width) + ")";
        else if (type.equals("MEMO") || type.equals("LONGCHAR"))
            sqlType = "LONGVARCHAR";
        else
            throw ErrorFactory.create("The type " + words[0] + " of column " + name + " in the section [" + table + "] is not supported.", 258048);
        return "\"" + name + "\" " + sqlType;
    }
}

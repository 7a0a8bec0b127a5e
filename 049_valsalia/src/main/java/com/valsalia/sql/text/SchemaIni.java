package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.CallArgs;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The ODBC schema file a text connection is given (odbcSchemaFile), written from TextConnection:
 * each [table] section becomes a CREATE TABLE of its ColN columns ("ColN=name type [Width n]"),
 * with its ColNameHeader and Format as the _CSV_Header and _CSV_Separator columns the connection's
 * CREATE TABLE takes. A section whose file is missing beside owner is left out unless canCreate.
 * The statements are joined with ";" and CR LF, one script as loadSchemaFile hands on.
 */
final class SchemaIni {
    private SchemaIni() {
    }

    static String generateSql(AbstractFile schemaIni, AbstractFile owner, boolean canCreate, String encoding)
            throws SQLException {
        StringBuilder sql = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> section : read(schemaIni, encoding).entrySet()) {
            if (!canCreate && !owner.getChild(section.getKey()).exists())
                continue;
            if (sql.length() > 0)
                sql.append(";\r\n");
            sql.append(createTable(section.getKey(), section.getValue()));
        }
        return sql.toString();
    }

    /** The sections in file order, their keys upper-cased; ";" starts a comment line. */
    private static Map<String, Map<String, String>> read(AbstractFile file, String encoding) throws SQLException {
        Map<String, Map<String, String>> sections = new LinkedHashMap<>();
        Map<String, String> current = null;
        AbstractDataFile raf = FileFactory.open(file, 6, 0, new FileOptions(0, null, null, null));
        try {
            CallArgs buffer = new CallArgs(100);
            for (long pos = 0, n; (n = raf.readLineTo(pos, buffer)) > 0; pos += n) {
                String line = buffer.decode(encoding).trim();
                buffer.reset();
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = new LinkedHashMap<>();
                    sections.put(line.substring(1, line.length() - 1).trim(), current);
                } else if (current != null && line.indexOf('=') > 0 && !line.startsWith(";")) {
                    int eq = line.indexOf('=');
                    current.put(line.substring(0, eq).trim().toUpperCase(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            raf.release();
        }
        return sections;
    }

    private static String createTable(String table, Map<String, String> keys) throws SQLException {
        StringBuilder columns = new StringBuilder();
        for (int i = 1; keys.containsKey("COL" + i); i++)
            columns.append(column(table, keys.get("COL" + i))).append(',');
        String format = keys.get("FORMAT");
        String separator = null;
        if (format == null || format.equalsIgnoreCase("CSVDelimited"))
            separator = ",";
        else if (format.equalsIgnoreCase("TabDelimited"))
            separator = "\\t";
        else if (format.regionMatches(true, 0, "Delimited(", 0, 10) && format.endsWith(")") && format.length() > 11)
            separator = format.substring(10, format.length() - 1).replace("'", "''");
        else if (!format.equalsIgnoreCase("FixedLength"))
            throw SQLState.SQLException("the Format property's value is invalid in " + table + " section", 139299);
        if (separator != null)
            columns.append("_CSV_Separator varchar default '").append(separator).append("',");
        columns.append("_CSV_Header boolean default ").append("true".equalsIgnoreCase(keys.get("COLNAMEHEADER")));
        return "CREATE TABLE \"" + table + "\" (" + columns + ")";
    }

    /** "name type [Width n]" as a column definition; a quoted name keeps its spaces. */
    private static String column(String table, String definition) throws SQLException {
        String name;
        String rest;
        if (definition.startsWith("\"") && definition.indexOf('"', 1) > 0) {
            name = definition.substring(0, definition.indexOf('"', 1) + 1);
            rest = definition.substring(name.length());
        } else {
            int space = definition.indexOf(' ');
            name = space < 0 ? definition : definition.substring(0, space);
            rest = space < 0 ? "" : definition.substring(space);
        }
        StringTokenizer t = new StringTokenizer(rest);
        if (!t.hasMoreTokens())
            throw SQLState.SQLException("the column " + name + " in section " + table + " has no type", 139299);
        String type = sqlType(t.nextToken());
        if (t.hasMoreTokens() && t.nextToken().equalsIgnoreCase("Width") && t.hasMoreTokens()
                && (type.equals("CHAR") || type.equals("VARCHAR")))
            type += "(" + Integer.parseInt(t.nextToken()) + ")";
        return name + " " + type;
    }

    private static String sqlType(String odbc) throws SQLException {
        switch (odbc.toUpperCase()) {
            case "BIT": return "BIT";
            case "BYTE": return "TINYINT";
            case "SHORT": return "SMALLINT";
            case "LONG": case "INTEGER": return "INTEGER";
            case "CURRENCY": return "DECIMAL(19,4)";
            case "SINGLE": return "REAL";
            case "DOUBLE": case "FLOAT": return "DOUBLE";
            case "DATE": return "DATE";
            case "DATETIME": return "TIMESTAMP";
            case "TEXT": return "VARCHAR";
            case "CHAR": return "CHAR";
            case "MEMO": case "LONGCHAR": return "LONGVARCHAR";
            default: throw SQLState.SQLException("Don't know the meaning of " + odbc, 40960);
        }
    }
}

package com.valsalia.sql.text;

import com.dorlafen.global.SerialBuffer;
import com.valsalia.storage.AbstractStorage3;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;
import java.util.Locale;

/**
 * Reads an ODBC text schema file (schema.ini: a [file name] section per table, with ColNameHeader,
 * Format and Coln=name type [Width n] entries) into the CREATE TABLE statements that define those
 * tables, the format going into the _CSV_ option columns that a text table's definition takes.
 */
class SchemaFileParser {
    private SchemaFileParser() {
    }

    /**
     * The statements for every section of SCHEMAFILE, joined by ";", or "" when it defines none. A
     * section whose file is missing from FILESYSTEM is skipped unless CREATEMISSINGFILE is set, in
     * which case its statement creates the file. A table keeps the connection's CSV options where
     * its section sets nothing. CHARSET decodes the file (null: the platform's).
     */
    static String generateSql(VfsEntry schemaFile, VfsEntry fileSystem, boolean createMissingFile,
            CursorOptions csvOptions, String charset) throws SQLException {
        StringBuilder sql = new StringBuilder();
        String table = null;
        StringBuilder options = new StringBuilder();
        java.util.TreeMap<Integer, String> columns = new java.util.TreeMap<Integer, String>();
        boolean fixed = false;
        for (String line : readLines(schemaFile, charset)) {
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == ';') {
                continue;
            }
            if (line.charAt(0) == '[' && line.endsWith("]")) {
                append(sql, table, options, columns, fixed, fileSystem, createMissingFile);
                table = line.substring(1, line.length() - 1).trim();
                options.setLength(0);
                columns.clear();
                fixed = false;
                continue;
            }
            int eq = line.indexOf('=');
            if (table == null || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(eq + 1).trim();
            if (key.equals("colnameheader")) {
                options.append(", _CSV_Header BOOLEAN DEFAULT ").append(value.equalsIgnoreCase("true") ? "TRUE" : "FALSE");
            } else if (key.equals("format")) {
                String f = value.toLowerCase(Locale.ROOT);
                String separator = f.equals("csvdelimited") ? ","
                        : f.equals("tabdelimited") ? "\t"
                        : f.startsWith("delimited(") && value.endsWith(")") ? value.substring(10, value.length() - 1)
                        : null;
                fixed = f.equals("fixedlength");
                if (separator != null || fixed) {
                    options.append(", _CSV_Separator VARCHAR DEFAULT ")
                            .append(separator == null ? "NULL" : "'" + separator.replace("'", "''") + "'");
                }
            } else if (key.startsWith("col") && key.length() > 3 && isDigits(key.substring(3))) {
                columns.put(Integer.valueOf(key.substring(3)), value);
            }
        }
        append(sql, table, options, columns, fixed, fileSystem, createMissingFile);
        return sql.toString();
    }

    /** Adds the statement of one section, if it defines columns and its file may be made. */
    private static void append(StringBuilder sql, String table, CharSequence options,
            java.util.TreeMap<Integer, String> columns, boolean fixed, VfsEntry fileSystem,
            boolean createMissingFile) throws SQLException {
        if (table == null || columns.isEmpty()
                || (!createMissingFile && !fileSystem.childNamed(table).exists())) {
            return;
        }
        if (sql.length() > 0) {
            sql.append(";\r\n");
        }
        sql.append("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        boolean first = true;
        for (String column : columns.values()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnSql(column, fixed));
        }
        sql.append(options).append(')');
    }

    /** A "name type [Width n]" entry as a column definition; a quoted name may hold blanks. */
    private static String columnSql(String entry, boolean fixed) {
        String name;
        String rest;
        if (entry.startsWith("\"")) {
            int end = entry.indexOf('"', 1);
            name = end < 0 ? entry.substring(1) : entry.substring(1, end);
            rest = end < 0 ? "" : entry.substring(end + 1).trim();
        } else {
            int end = entry.indexOf(' ');
            name = end < 0 ? entry : entry.substring(0, end);
            rest = end < 0 ? "" : entry.substring(end + 1).trim();
        }
        String[] words = rest.length() == 0 ? new String[0] : rest.split("\\s+");
        String type = words.length == 0 ? "text" : words[0].toLowerCase(Locale.ROOT);
        int width = -1;
        for (int i = 1; i + 1 < words.length; i++) {
            if (words[i].equalsIgnoreCase("width") && isDigits(words[i + 1])) {
                width = Integer.parseInt(words[i + 1]);
            }
        }
        String sqlType;
        if (type.equals("bit")) {
            sqlType = "BOOLEAN";
        } else if (type.equals("byte") || type.equals("short") || type.equals("integer") || type.equals("long")) {
            sqlType = fixed && width > 0 ? "NUMERIC(" + width + ")" : "INTEGER";
        } else if (type.equals("currency")) {
            sqlType = "DECIMAL(" + (fixed && width > 0 ? width : 19) + ",4)";
        } else if (type.equals("single")) {
            sqlType = fixed && width > 0 ? "NUMERIC(" + width + ")" : "REAL";
        } else if (type.equals("double") || type.equals("float")) {
            sqlType = fixed && width > 0 ? "NUMERIC(" + width + ")" : "FLOAT";
        } else if (type.equals("datetime")) {
            sqlType = "TIMESTAMP";
        } else if (type.equals("date")) {
            sqlType = "DATE";
        } else if (type.equals("memo") || type.equals("longchar")) {
            sqlType = "CLOB";
        } else {
            sqlType = (fixed ? "CHAR(" : "VARCHAR(") + (width > 0 ? width : 255) + ")";
        }
        return quote(name) + " " + sqlType;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static boolean isDigits(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The lines of FILE, read through its storage and decoded in CHARSET. */
    private static java.util.List<String> readLines(VfsEntry file, String charset) throws SQLException {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        if (file.length() <= 0) {
            return lines;
        }
        AbstractStorage3 in = StorageFactory.openWithDefaultBuffer(file, 6, 4096, new StorageConfig(0, null, null, null));
        try {
            SerialBuffer line = new SerialBuffer(100);
            byte[] more = new byte[512];
            long base = 0;
            int n;
            while ((n = in.readLine(base, line, more)) > 0) {
                base += n;
                lines.add(line.decodeString(charset));
                line.reset();
            }
        } finally {
            in.close();
        }
        return lines;
    }
}

package com.valsalia.sql.text;

import com.valsalia.global.ByteBuilder;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.StorageFactory;

import java.sql.SQLException;

/**
 * The SQL an ODBC schema file (schema.ini) stands for (in no file), written from TextDatabase,
 * which runs what it gives when a connection names one (odbcSchemaFile, schemaFile read this
 * way): each [file] section whose columns are listed (ColN=name type [Width n]) gives a CREATE
 * TABLE of the file's name with those columns, where the file is missing from the folder of the
 * tables and missing files are to be made; an existing file keeps its own header. Types are the
 * schema file's (Text, Char, Memo, Integer, Short, Long, Byte, Single, Double, Float, Currency,
 * Date, DateTime, Bit) in SQL's names.
 */
class SchemaLoader {
	static String generate(FileEntry schema, FileEntry root, boolean createMissing, String encoding)
			throws SQLException {
		StringBuffer sql = new StringBuffer();
		FileWriter in = StorageFactory.open(schema, 6, 0, schema.getConfig());
		try {
			ByteBuilder line = new ByteBuilder(100);
			byte[] buf = new byte[512];
			String table = null;
			StringBuffer columns = new StringBuffer();
			long at = 0;
			for (int n; (n = in.readLine(at, line, buf)) > 0; at += n) {
				String text = line.decode(encoding).trim();
				line.reset();
				if (text.startsWith("[") && text.endsWith("]")) {
					addTable(sql, table, columns, root, createMissing);
					table = text.substring(1, text.length() - 1).trim();
					columns.setLength(0);
				} else if (text.regionMatches(true, 0, "Col", 0, 3) && text.indexOf('=') > 3
						&& isNumber(text.substring(3, text.indexOf('=')).trim())) {
					String[] parts = text.substring(text.indexOf('=') + 1).trim().split("\\s+");
					if (parts.length >= 2) {
						if (columns.length() > 0)
							columns.append(", ");
						columns.append(parts[0]).append(' ').append(sqlType(parts[1]));
						if (parts.length >= 4 && parts[2].equalsIgnoreCase("Width"))
							columns.append('(').append(parts[3]).append(')');
					}
				}
			}
			addTable(sql, table, columns, root, createMissing);
		} finally {
			in.dispose();
		}
		return sql.toString();
	}

	private static boolean isNumber(String s) {
		return s.length() > 0 && s.chars().allMatch(Character::isDigit);
	}

	private static void addTable(StringBuffer sql, String table, StringBuffer columns, FileEntry root,
			boolean createMissing) throws SQLException {
		if (table == null || columns.length() == 0 || !createMissing || root.getChild(table).exists())
			return;
		sql.append("CREATE TABLE \"").append(table).append("\" (").append(columns).append(");\r\n");
	}

	private static String sqlType(String type) {
		switch (type.toUpperCase()) {
		case "CHAR":
			return "CHAR";
		case "MEMO":
		case "LONGCHAR":
			return "LONGVARCHAR";
		case "INTEGER":
		case "SHORT":
		case "LONG":
		case "BYTE":
			return "INTEGER";
		case "SINGLE":
		case "DOUBLE":
		case "FLOAT":
			return "DOUBLE";
		case "CURRENCY":
			return "DECIMAL";
		case "DATE":
		case "DATETIME":
			return "TIMESTAMP";
		case "BIT":
			return "BIT";
		default:
			return "VARCHAR";
		}
	}
}

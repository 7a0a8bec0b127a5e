package com.valsalia.sql.dbf;

import com.valsalia.global.SQLState;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The header of a DBF table file: its fields and number of records. The headers read so far are
 * shared by the connections until the file changes or clear() (through DBFDriver.releaseAll()) drops
 * them.
 */
final class DBFHeader {
	private static final Map headers = new HashMap();

	/** Version byte: 0x30-0x32 are Visual FoxPro tables, whose fields carry a nullable flag. */
	final int version;
	final int records;
	/** Fields as HxttConnection.columns gives them. */
	final Object[][] columns;
	private final long modified;
	private final long length;

	private DBFHeader(File file) throws IOException {
		modified = file.lastModified();
		length = file.length();
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] head = new byte[32];
			in.readFully(head);
			version = head[0] & 0xFF;
			records = (head[4] & 0xFF) | (head[5] & 0xFF) << 8 | (head[6] & 0xFF) << 16 | (head[7] & 0xFF) << 24;
			int headerLength = (head[8] & 0xFF) | (head[9] & 0xFF) << 8;
			List<Object[]> fields = new ArrayList<Object[]>();
			byte[] field = new byte[32];
			for (int read = 32; read + 32 <= headerLength; read += 32) {
				in.readFully(field, 0, 1);
				if (field[0] == 0x0D) {
					break;
				}
				in.readFully(field, 1, 31);
				if (version >= 0x30 && version <= 0x32 && (field[18] & 0x01) != 0) {
					continue; // a system field, such as _NullFlags
				}
				fields.add(column(field));
			}
			columns = fields.toArray(new Object[0][]);
		} finally {
			in.close();
		}
	}

	private Object[] column(byte[] field) {
		int end = 0;
		while (end < 11 && field[end] != 0) {
			end++;
		}
		String name = new String(field, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		char type = (char) (field[11] & 0xFF);
		int size = field[16] & 0xFF;
		int decimals = field[17] & 0xFF;
		if (type == 'C') {
			size |= decimals << 8; // character fields keep the high byte of their length there
		}
		int sqlType;
		String typeName;
		switch (type) {
		case 'C': sqlType = Types.CHAR; typeName = "CHAR"; break;
		case 'N': sqlType = Types.NUMERIC; typeName = "NUMERIC"; break;
		case 'F': sqlType = Types.DOUBLE; typeName = "FLOAT"; break;
		case 'D': sqlType = Types.DATE; typeName = "DATE"; break;
		case 'L': sqlType = Types.BOOLEAN; typeName = "LOGICAL"; break;
		case 'M': sqlType = Types.LONGVARCHAR; typeName = "MEMO"; break;
		case 'I': sqlType = Types.INTEGER; typeName = "INTEGER"; break;
		case 'B': sqlType = Types.DOUBLE; typeName = "DOUBLE"; break;
		case 'Y': sqlType = Types.DECIMAL; typeName = "CURRENCY"; break;
		case 'T': sqlType = Types.TIMESTAMP; typeName = "DATETIME"; break;
		case 'G': sqlType = Types.LONGVARBINARY; typeName = "GENERAL"; break;
		case 'P': sqlType = Types.LONGVARBINARY; typeName = "PICTURE"; break;
		default: sqlType = Types.OTHER; typeName = String.valueOf(type);
		}
		int nullable = DatabaseMetaData.columnNullableUnknown;
		if (version >= 0x30 && version <= 0x32) {
			nullable = (field[18] & 0x02) != 0 ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
		}
		Integer scale = type == 'N' || type == 'F' || type == 'Y' ? Integer.valueOf(type == 'Y' ? 4 : decimals) : null;
		return new Object[] { name, Integer.valueOf(sqlType), typeName, Integer.valueOf(size), scale, Integer.valueOf(nullable) };
	}

	/** The header of file, read again when the file has changed since. */
	static DBFHeader read(File file) throws SQLException {
		try {
			File key = file.getCanonicalFile();
			synchronized (headers) {
				DBFHeader header = (DBFHeader) headers.get(key);
				if (header == null || header.modified != key.lastModified() || header.length != key.length()) {
					header = new DBFHeader(key);
					headers.put(key, header);
				}
				return header;
			}
		} catch (IOException e) {
			throw SQLState.SQLException("Can't read the DBF header of " + file + ": " + e.getMessage(), 0x58030);
		}
	}

	/** Drops the headers read so far. */
	static void clear() {
		synchronized (headers) {
			headers.clear();
		}
	}
}

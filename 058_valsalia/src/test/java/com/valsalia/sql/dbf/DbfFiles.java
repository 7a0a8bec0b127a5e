package com.valsalia.sql.dbf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes dBase III tables for the tests: fields are {name, type, length, decimals}, values are
 * text (numbers right-aligned, characters left-aligned).
 */
public final class DbfFiles {
	private DbfFiles() {
	}

	public static void write(File file, String[][] fields, String[][] rows) throws IOException {
		int recordSize = 1;
		for (String[] field : fields)
			recordSize += Integer.parseInt(field[2]);
		int headerSize = 32 + 32 * fields.length + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[32];
		header[0] = 3;
		header[1] = 124;
		header[2] = 1;
		header[3] = 1;
		header[4] = (byte) rows.length;
		header[8] = (byte) headerSize;
		header[9] = (byte) (headerSize >> 8);
		header[10] = (byte) recordSize;
		header[11] = (byte) (recordSize >> 8);
		out.write(header);
		for (String[] field : fields) {
			byte[] descriptor = new byte[32];
			byte[] name = field[0].getBytes("US-ASCII");
			System.arraycopy(name, 0, descriptor, 0, name.length);
			descriptor[11] = (byte) field[1].charAt(0);
			descriptor[16] = (byte) Integer.parseInt(field[2]);
			descriptor[17] = (byte) Integer.parseInt(field[3]);
			out.write(descriptor);
		}
		out.write(0x0D);
		for (String[] row : rows) {
			out.write(' ');
			for (int i = 0; i < fields.length; i++) {
				int length = Integer.parseInt(fields[i][2]);
				String pad = " ".repeat(length - row[i].length());
				out.write((fields[i][1].equals("N") ? pad + row[i] : row[i] + pad).getBytes("US-ASCII"));
			}
		}
		out.write(0x1A);
		Files.write(file.toPath(), out.toByteArray());
	}

	/** Two tables: CUSTOMER (ID, NAME) and ORDERS (ORDERNO, CUSTID, AMOUNT). */
	public static void writeShop(File dir) throws IOException {
		write(new File(dir, "CUSTOMER.DBF"), new String[][] { { "ID", "N", "5", "0" }, { "NAME", "C", "20", "0" } },
				new String[][] { { "1", "Alice" }, { "2", "Bob" } });
		write(new File(dir, "ORDERS.DBF"),
				new String[][] { { "ORDERNO", "N", "6", "0" }, { "CUSTID", "N", "5", "0" }, { "AMOUNT", "N", "10", "2" } },
				new String[][] { { "100", "1", "12.50" } });
	}
}

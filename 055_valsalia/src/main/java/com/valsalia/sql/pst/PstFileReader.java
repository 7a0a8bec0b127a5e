/*
 * Opens a storage as an Outlook PST file by validating its 512-byte header and reading table
 * locations from it. open first releases any previous storage, then rejects short reads, a wrong
 * magic value and any type byte other than 14; type 23 gets its own message. close is idempotent
 * and also runs from finalize.
 */
package com.valsalia.sql.pst;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class PstFileReader {

	private AbstractStorage input;

	private final static byte ansiType = 14;
	private final static byte unicodeType = 23;
	private byte cryptMethod;

	private long bbtRootOffset;
	private int nbtOffset;
	private int bbtOffset;
	private int nbtCount;
	private int bbtCount;

	/**
	 * Releases the storage if the object is collected without close having been called.
	 */
	protected void finalize() throws SQLException {
		close();
	}

	protected void close() throws SQLException {
		if (input != null) {
			try {
				input.close();
			} finally {
				input = null;
			}
		}
	}

	protected void open(AbstractStorage input, String commandText)
			throws SQLException {
		close();
		this.input = input;
		byte[] buf = new byte[512];
		// readAt is expected to return the number of bytes read; a file shorter than 512 bytes
		// fails here with code 786689.
		if (this.input.readAt(0, buf) != buf.length) {
			throw SQLState.SQLException("An invalid Outlook PST file",
					786689);
		}
		// The first four bytes are read little-endian and must match the fixed signature.
		int magic = BinaryCodec.readIntLE(buf, 0, 4);
		if (magic != 0x4e444221) {
			throw SQLState.SQLException("An invalid Outlook PST file",
					786689);
		}
		// Offset 10 holds the format type. Only 14 is loaded; 23 fails with code 40960 and
		// anything else with 786689.
		byte type = buf[10];
		if (type == ansiType) {
			cryptMethod = buf[461];

			// Four consecutive little-endian 32-bit ints are read at 0xb8, 0xbc, 0xc0 and 0xc4.
			// bbtRootOffset reads the same 0xbc value as bbtOffset, widened to long.
			this.nbtOffset = BinaryCodec.readIntLE(buf, 0xb8, 4);
			this.bbtOffset = BinaryCodec.readIntLE(buf, 0xbc, 4);
			this.nbtCount = BinaryCodec.readIntLE(buf, 0xc0, 4);
			this.bbtCount = BinaryCodec.readIntLE(buf, 0xc4, 4);
			bbtRootOffset = BinaryCodec.readIntLE(buf, 0xbc, 4);
			this.loadTables(input, commandText);
		} else if (type == unicodeType) {
			throw SQLState.SQLException(
					"Now it doesn't support Outlook 2003 PST file",
					40960);
		} else {
			throw SQLState.SQLException("An unkown Outlook PST file",
					786689);
		}
	}

	private void loadTables(AbstractStorage input, String commandText)
			throws SQLException {

	}
}

/*
 * Opens an Outlook PST file over a storage source by reading its 512-byte header, checking a fixed
 * signature and the version byte at offset 10. For the accepted version it reads the encryption
 * type and the offsets and sizes of two tables from fixed header positions; any other version is
 * rejected with an SQLException.
 */
package com.valsalia.sql.outlook;

import com.valsalia.global.SQLState;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

class PstFile {

	private AbstractStorage source;

	private static final byte VERSION_2002 = 14;

	private static final byte VERSION_2003 = 23;

	private byte encryptionType;

	private long nbtRootPage;

	private int nbtOffset, nbtSize, bbtOffset, bbtSize;

	protected void finalize() throws SQLException {
		close();
	}

	protected void close() throws SQLException {
		if (source != null) {
			try {
				source.close();
			} finally {
				source = null;
			}
		}
	}

	protected void open(AbstractStorage source, String uri) throws SQLException {
		// Releases any earlier source before taking the new one.
		close();
		this.source = source;
		byte[] buf = new byte[512];
		// A header shorter than 512 bytes makes the file invalid.
		if (this.source.readAt(0L, buf) != buf.length) {
			throw SQLState.SQLException("An invalid Outlook PST file", 786689);
		}
		if (ByteUtil.readInt(buf, 0, 4) != 0x4E444221) {
			throw SQLState.SQLException("An invalid Outlook PST file", 786689);
		}
		byte version = buf[10];
		if (version == VERSION_2002) {
			this.encryptionType = buf[461];
			this.nbtOffset = ByteUtil.readInt(buf, 184, 4);
			this.nbtSize = ByteUtil.readInt(buf, 188, 4);
			this.bbtOffset = ByteUtil.readInt(buf, 192, 4);
			this.bbtSize = ByteUtil.readInt(buf, 196, 4);
			this.nbtRootPage = ByteUtil.readInt(buf, 188, 4);
			validateHeader(source, uri);
		} else if (version == VERSION_2003) {
			throw SQLState.SQLException("Now it doesn't support Outlook 2003 PST file", 40960);
		} else {
			throw SQLState.SQLException("An unkown Outlook PST file", 786689);
		}
	}

	private void validateHeader(AbstractStorage source2, String uri) throws SQLException {
	}
}

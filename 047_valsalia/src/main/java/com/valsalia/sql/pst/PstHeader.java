/*
 * Opens a PST file through a ConcurrentFile, checks its 512-byte header and, for the supported
 * format version, reads the encryption byte and index offsets before calling loadIndex. The other
 * known version and unknown versions are rejected with an SQLException. open closes any earlier
 * file first, and close releases the file, also when the object is finalized.
 */
package com.valsalia.sql.pst;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ConversionErrors;

import java.sql.SQLException;

class PstHeader {

	private ConcurrentFile file;

	/**
     * Supported PST format version
     */
    private final static byte version2000 = 14;

    /**
     * Outlook 2003 PST format version (not supported)
     */
    private final static byte version2003 = 23;

	private byte encryption;

	private long nbtOffset;

	private int bbtRootOffset;

	private int nbtRootOffset;

	private int bbtPageOffset;

	private int nbtPageOffset;

	@Override
	protected void finalize() throws SQLException {
		close();
	}

	protected void close() throws SQLException {
		if (file != null)
			try {
				file.close();
			} finally {
				// file is cleared in finally, so a close that throws is not repeated by a later
				// close or finalize.
				file = null;
			}
	}

	protected void open(ConcurrentFile f, String fName) throws SQLException {
		close();
		file = f;
		byte[] buf = new byte[512];
		// A read of fewer than 512 bytes rejects the file.
		if (file.read(0, buf)!=512) throw ConversionErrors.create("An invalid Outlook PST file", 0xC0101);

		// file header signature "!BDN"
		int signature = BigEndianWriter.getInt(buf, 0,4);
		// The expected value packs '!' in the low byte through 'N' in the high byte.
		if (signature != ('!' | 'B' << 8 | 'D' << 16 | 'N' << 24))
			throw ConversionErrors.create("An invalid Outlook PST file", 0xC0101);
		// Byte 10 holds the format version.
		byte version = buf[10];
		if (version == this.version2000) {
			encryption = buf[461];
			bbtRootOffset= BigEndianWriter.getInt(buf, 0xB8,4);
			nbtRootOffset= BigEndianWriter.getInt(buf, 0xBC,4);
			bbtPageOffset = BigEndianWriter.getInt(buf, 0xC0,4);
			nbtPageOffset = BigEndianWriter.getInt(buf, 0xC4,4);
			nbtOffset = BigEndianWriter.getInt(buf, 0xBC,4);

			loadIndex(f,fName);
		} else if (version == this.version2003) {
			throw ConversionErrors.create("Now it doesn't support Outlook 2003 PST file", 0xA000);
		} else {
			throw ConversionErrors.create("An unkown Outlook PST file", 0xC0101);
		}
	}

	private void loadIndex(ConcurrentFile buf, String fName) throws SQLException {
	}
}

/*
 * Opens a PST-format file through a ChunkBuffer and checks its 512-byte header: first the leading
 * signature, then the version byte at offset 10. Only the ANSI version is accepted, and for it the
 * encryption byte and the header offsets are stored; the other version and anything unrecognized
 * raise an SQLException from ErrorFactory.
 */
package com.valsalia.sql.pst;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.concurrent.ChunkBuffer;

import java.sql.SQLException;

class PstReader {

	private ChunkBuffer stream;

	private static final byte ANSI_VERSION = 0x0e;
	private static final byte UNICODE_VERSION = 0x17;
	private byte encryption;
	
	private long blockOffset;
	private int nodeOffset;
	private int indexOffset;
	private int freeMapOffset;
	private int freeMap2Offset;

	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * The field is cleared even if close throws, so a later call does not try the same stream
	 * again.
	 */
	protected void close() throws SQLException {
		if (stream != null) {
			try {
				stream.close();
			} finally {
				stream = null;
			}
		}
	}

	protected void open(ChunkBuffer stream, String name) throws SQLException {
		// Any stream from an earlier open is closed first, so a reader holds one stream at a time.
		close();
		this.stream = stream;

		byte[] bytes = new byte[512];
		// A file shorter than 512 bytes fails this check and is rejected as invalid.
		if (this.stream.readAt(0, bytes) == 512) {
			if (ByteCodec.readInt(bytes, 0, 4) == 0x4E444221) {
				byte version = bytes[10];

				if (version == ANSI_VERSION) {
					encryption = bytes[461];
					nodeOffset = ByteCodec.readInt(bytes, 0xB8, 4);
					indexOffset = ByteCodec.readInt(bytes, 0xBC, 4);
					freeMapOffset = ByteCodec.readInt(bytes, 0xC0, 4);
					freeMap2Offset = ByteCodec.readInt(bytes, 0xC4, 4);
					blockOffset = ByteCodec.readInt(bytes, 0xBC, 4);
					loadIndex(stream, name);
				} else if (version == UNICODE_VERSION) {
					throw ErrorFactory.create("Now it doesn't support Outlook 2003 PST file",
							40960);
				} else {
					throw ErrorFactory.create("An unkown Outlook PST file",
							786689);
				}
			} else {
				throw ErrorFactory.create("An invalid Outlook PST file",
						786689);
			}
		} else {
			throw ErrorFactory.create("An invalid Outlook PST file",
					786689);
		}
		
	}

	// Does nothing; only the header fields are read.
	private void loadIndex(ChunkBuffer chunkBuffer, String name)
			throws SQLException {
		
	}

}

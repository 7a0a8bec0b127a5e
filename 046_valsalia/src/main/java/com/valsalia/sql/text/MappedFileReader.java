package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.FileSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFileReader extends TextFileTable {

	private long mapStart = 0;

	private int mapSize = 0;

	protected MappedFileReader(String fileName, FileSource schema,
			CsvContext context, int type, OpenContext options,
			RandomAccessFile file, long size) throws SQLException {
		super(fileName, schema, context, type, options, file,
	 null, size);
	}

	/**
	 * Remaps only when position falls outside the current window. The new window starts at
	 * position and covers the rest of the file, capped at 1073741823 bytes.
	 */
	protected void seekTo(long position) throws SQLException {
		int offset = (int) (position - mapStart);
		if (offset < 0 || offset >= mapSize) {
			try {
				FileChannel channel = file.getChannel();
				mapStart = position;
				offset = 0;
				// The remainder is clamped to the cap before the int cast. A negative remainder
				// falls back to the cap below; a zero remainder maps an empty window.
				mapSize = (int) Math.min(channel.size() - position, 1073741823L);
				if (mapSize > 1073741823 || mapSize < 0) {
					// supported size
					mapSize = 1073741823;
				}
				buffer = channel.map(FileChannel.MapMode.READ_ONLY,
						mapStart, mapSize);
				if (mapSize == 1073741823) {
					// a capped map is treated as 1 MiB shorter, so reads near its end remap
					mapSize = 1072693248;
				}
			} catch (IOException e) {
				throw toSQLException(e);
			}
		}
		buffer.position(offset);

	}

	protected long getPosition() {
		// Absolute file position is the window start plus the offset within the mapping.
		return mapStart + buffer.position();
	}

}

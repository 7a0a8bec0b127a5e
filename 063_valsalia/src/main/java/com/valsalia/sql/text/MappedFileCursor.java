package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.AbstractFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Reads through a read-only memory map that starts at the last remapped position and runs to the
 * end of the file.
 */
class MappedFileCursor extends TextFileCursor{

	//~ Instance fields --------------------------------------------------------

	// No initialisers: they would run after TextFileCursor's constructor has started the
	// indexing thread and reset the window under it.
	private long       mapOffset;
	private int        mappedSize;

	//~ Constructors -----------------------------------------------------------

	protected MappedFileCursor(String                url,
							   AbstractFile           c,
							   TableDescriptor               td,
							   int                        rc,
							   OpenOptions               r,
							   RandomAccessFile              rw, long traceId)
			throws SQLException
	{
		super(url, c, td, rc, r, rw, null, traceId);
	}

	//~ Methods ----------------------------------------------------------------

	protected void seekTo(long pos) throws SQLException {
		int posInBuffer=(int)(pos-mapOffset);
		// Remap only when the target lies outside the current window, including any seek before
		// mapOffset; the offset is compared as a long, so a seek 4 GB past the window remaps.
		if(pos<mapOffset || pos-mapOffset>=mappedSize){
			try {
				FileChannel chan = randomFile.getChannel();
				mapOffset = pos;
				posInBuffer = 0;
				// The window runs from pos to the end of the file. A 1000-byte file sought to 200
				// maps 800 bytes at offset 200.
				long remaining = chan.size()-pos;
				if(remaining>Integer.MAX_VALUE || remaining<0)
					mappedSize=Integer.MAX_VALUE;
				else
					mappedSize=(int)remaining;

				mappedBuffer = chan.map(FileChannel.MapMode.READ_ONLY,
										 mapOffset, mappedSize);
				if(mappedSize==Integer.MAX_VALUE)
					mappedSize=2146435072;
			} catch (IOException e) {
				throw wrapIOException(e);
			}

		}
		mappedBuffer.position(posInBuffer);
	}

	protected long getPosition(){
		// Absolute file position is the window start plus the buffer position.
		return mapOffset + mappedBuffer.position();
	}
}

package com.valsalia.sql;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.SegmentList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A long binary value left in its file: its bytes are read from the file ranges of its chunks
 * when asked for. Written from DataPage, which returns it for long values it does not read into
 * memory. It is read-only: the JDBC setters are not supported on it.
 */
public class SegmentedLob implements Blob {
	private ConcurrentFile file;
	private SegmentList segments;

	public SegmentedLob(ConcurrentFile file, SegmentList segments) {
		this.file = file;
		this.segments = segments;
	}

	private void checkOpen() throws SQLException {
		if (segments == null)
			throw new SQLException("The Blob has been freed", "HY010");
	}

	@Override
	public long length() throws SQLException {
		checkOpen();
		return segments.totalLength();
	}

	/** length bytes from the 1-based pos, fewer at the end of the value. */
	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		checkOpen();
		if (pos < 1 || length < 0)
			throw new SQLException("Invalid Blob position " + pos + " or length " + length, "22003");
		long start = pos - 1;
		int count = (int) Math.max(0, Math.min(length, segments.totalLength() - start));
		byte[] result = new byte[count];
		int done = 0;
		long segmentStart = 0;
		for (int i = 0; i < segments.size() && done < count; i++) {
			int segmentLength = segments.getLength(i);
			long segmentEnd = segmentStart + segmentLength;
			if (start + done < segmentEnd) {
				int from = (int) (start + done - segmentStart);
				int n = Math.min(segmentLength - from, count - done);
				byte[] piece = new byte[n];
				file.read(segments.getPosition(i) + from, piece);
				System.arraycopy(piece, 0, result, done, n);
				done += n;
			}
			segmentStart = segmentEnd;
		}
		return result;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(getBytes(1, (int) length()));
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		byte[] all = getBytes(1, (int) length());
		for (int i = (int) Math.max(0, start - 1); i + pattern.length <= all.length; i++) {
			int j = 0;
			while (j < pattern.length && all[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i + 1;
		}
		return -1;
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		return position(pattern.getBytes(1, (int) pattern.length()), start);
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLFeatureNotSupportedException("This Blob is read-only");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException("This Blob is read-only");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException("This Blob is read-only");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException("This Blob is read-only");
	}

	@Override
	public void free() {
		file = null;
		segments = null;
	}
}

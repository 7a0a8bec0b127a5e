package com.valsalia.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.global.SQLState;

/**
 * A BLOB value read from its place in a LOB file when it is asked for.
 */
public class FileBlob implements Blob {
	protected FileHandle file;
	protected final FileRegion region;

	public FileBlob(FileHandle file, FileRegion region) {
		this.file = file;
		this.region = region;
	}

	private void checkOpen() throws SQLException {
		if (file == null)
			throw SQLState.SQLException("The BLOB has been freed.", 0x8003);
	}

	@Override
	public long length() throws SQLException {
		checkOpen();
		return region.length;
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		checkOpen();
		if (pos < 1 || length < 0)
			throw SQLState.SQLException("Invalid position " + pos + " or length " + length + ".", 139264);
		int n = (int) Math.max(0, Math.min(length, region.length - (pos - 1)));
		byte[] b = new byte[n];
		file.readAt(region.offset + pos - 1, b, 0, n);
		return b;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(getBytes(1, (int) region.length));
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		byte[] all = getBytes(1, (int) region.length);
		outer: for (int i = (int) start - 1; i >= 0 && i <= all.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (all[i + j] != pattern[j])
					continue outer;
			}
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
		throw new SQLFeatureNotSupportedException("A BLOB read from a table is changed through UPDATE.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		return setBytes(pos, bytes);
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException("A BLOB read from a table is changed through UPDATE.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException("A BLOB read from a table is changed through UPDATE.");
	}

	@Override
	public void free() {
		file = null;
	}
}

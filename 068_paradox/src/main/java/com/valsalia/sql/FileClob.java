package com.valsalia.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.global.SQLState;

/**
 * A memo value read from its place in a LOB file, in the table's charset, when it is asked for.
 */
public class FileClob implements NClob {
	private FileHandle file;
	private final FileRegion region;
	private final String encoding;
	private String text;

	public FileClob(FileHandle file, FileRegion region, String encoding) {
		this.file = file;
		this.region = region;
		this.encoding = encoding;
	}

	private String text() throws SQLException {
		if (text == null) {
			if (file == null)
				throw SQLState.SQLException("The CLOB has been freed.", 0x8003);
			byte[] b = new byte[(int) region.length];
			file.readAt(region.offset, b, 0, b.length);
			try {
				text = encoding == null ? new String(b, StandardCharsets.ISO_8859_1) : new String(b, encoding);
			} catch (UnsupportedEncodingException e) {
				throw SQLState.SQLException("Unsupported encoding " + encoding, 139264);
			}
		}
		return text;
	}

	@Override
	public long length() throws SQLException {
		return text().length();
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		String t = text();
		if (pos < 1 || length < 0)
			throw SQLState.SQLException("Invalid position " + pos + " or length " + length + ".", 139264);
		int start = (int) Math.min(pos - 1, t.length());
		return t.substring(start, Math.min(t.length(), start + length));
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new StringReader(text());
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		return new StringReader(getSubString(pos, (int) length));
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		return new ByteArrayInputStream(text().getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		int i = text().indexOf(searchstr, (int) start - 1);
		return i < 0 ? -1 : i + 1;
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		throw new SQLFeatureNotSupportedException("A memo read from a table is changed through UPDATE.");
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		return setString(pos, str);
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException("A memo read from a table is changed through UPDATE.");
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException("A memo read from a table is changed through UPDATE.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException("A memo read from a table is changed through UPDATE.");
	}

	@Override
	public void free() {
		file = null;
		text = null;
	}
}

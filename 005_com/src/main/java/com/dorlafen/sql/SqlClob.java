package com.dorlafen.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Implementation of java.sql.Clob
 *
 */
public class SqlClob implements Clob, LobSetter {

	private String text;
	private boolean closed = false;
	private String encoding;

	private synchronized void checkOpen() throws SQLException {
		if (closed) {
			throw SqlErrors.createSqlException(
					"Invalid operation on closed BLOB",
					139264);
		}
	}

	private synchronized String getText() {
		return text;
	}

    public String toString() {
        return text;
    }

	public SqlClob(Object data, String enc) throws SQLException {
		this.encoding = enc;
		setText(data);
	}

	public void setParameter(int type, Object data) throws SQLException {
		if (type == LobSetter.SET_VALUE_INDEX) {
			setText(data);
		}
	}

	public void setText(Object data) throws SQLException {
		if (data == null) {
			// Null is stored as "".
			this.text = "";
		} else {
			this.text = ValueConverter.toString2(data, encoding);
		}
	}

	public long length() throws SQLException {
		checkOpen();
		return text.length();
	}

	
	
	public String getSubString(long pos, int length) throws SQLException {
		checkOpen();
		// Empty text is returned for any pos or length.
		if (text.length() == 0) {
			return text;
		}
		if (pos > text.length() || pos < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for getSubString can not be < 1 or >"		
					+ text.length(), 217353);
		}
		// Length is clamped to the chars left: "hello" with pos 4 and length 10 gives "lo".
		if (length > text.length() - pos + 1) {
			length = (int) (text.length() - pos + 1);
		}
		return text.substring((int) pos - 1, ((int) pos - 1) + length);
	}

	public java.io.Reader getCharacterStream() throws SQLException {
		checkOpen();
		return new java.io.StringReader(text);
	}

	public java.io.InputStream getAsciiStream() throws SQLException {
		// Encodes with the encoding field, as setAsciiStream does.
		return new ByteArrayInputStream(ValueConverter.toBytes(text, encoding));
	}

	public long position(String pattern, long start) throws SQLException {
		if (start > text.length() || start < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for search can not be < 1 or >"
							+ text.length(), 217353);
		}
		int index = text.indexOf(pattern, (int) start - 1);
		return index == -1 ? -1 : index + 1; // sql index starts from 1
	}

	public long position(Clob pattern, long start) throws SQLException {
		return position(pattern.getSubString(1, (int) pattern.length()), start);
	}

	public int setString(long pos, String str) throws SQLException {
		return setString(pos, str, 0, (str == null ? 0 : str.length()));
	}

	public int setString(long pos, String str, int offset, int len)
			throws SQLException {
		if (str == null) {
			if (len > 0) {
				throw SqlErrors.createSqlException(
						"string to set can not be NULL can not be null",
						217353);
			} else {
				return 0;
			}
		}
		if (pos < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for setString can not be < 1",
					217353);
		}
		StringBuffer buf = new StringBuffer(text);
		// This overwrites len chars from pos onward and keeps the rest. "abcdef" with pos 2 and
		// "XY" gives "aXYdef". A pos - 1 beyond the current length makes StringBuffer.replace
		// throw.
		buf.replace((int) pos - 1, (int) pos - 1
				+ str.substring(offset, offset + len).length(), str.substring(
				offset, offset + len));
		text = buf.toString();
		return len;
	}

	public java.io.OutputStream setAsciiStream(long pos) throws SQLException {
		if (pos < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for setAsciiStream can not be < 1",
					217353);
		}
		ByteStreamSink os = new ByteStreamSink(this);
		// The stream starts with the first pos - 1 bytes of the text encoded with the encoding
		// field.
		os.write(ValueConverter.toBytes(text, encoding), 0, (int) pos - 1); // set the initial position
		return os;
	}

	public java.io.Writer setCharacterStream(long pos) throws SQLException {
		if (pos < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for setCharacterStream can not be < 1",
					217353);
		}
		CharStreamSink os = new CharStreamSink(this);
		// The writer starts with the first pos - 1 chars of the current text.
		os.write(text, 0, (int) pos - 1); // set the initial position
		return os;
	}

	public void truncate(long length) throws SQLException {
		text = text.substring(0, (int) length);
	}

	// ---- JDBC 4 members ----

	public synchronized void free() throws SQLException {
		closed = true;
		text = null;
	}

	public java.io.Reader getCharacterStream(long pos, long length) throws SQLException {
		return new java.io.StringReader(getSubString(pos, (int) length));
	}
}

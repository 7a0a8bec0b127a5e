package com.dorlafen.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Implementation of java.sql.Blob
 */
public class SqlBlob implements Blob, LobSetter {
	private byte[] data;
	private String encoding;
	byte[] buffer;
	private boolean closed = false;

	private synchronized void checkOpen() throws SQLException {
		if (closed) {
			throw SqlErrors.createSqlException(
					"Invalid operation on closed BLOB",
					139264);
		}
	}

	private synchronized byte[] getData() {
		return data;
	}

	public String toString() {
		return data.toString();
	}

	public SqlBlob(Object data, String enc) throws SQLException {
		this.encoding = enc;
		setData(data);
	}

	/**
	 * Only SET_VALUE_INDEX replaces the data; other type values are ignored.
	 */
	public void setParameter(int type, Object data) throws SQLException {
		if (type == LobSetter.SET_VALUE_INDEX) {
			setData(data);
		}
	}

	public void setData(Object data) throws SQLException {
		if (data == null) {
			// Null is stored as the shared SqlTypes.EMPTY_BYTES.
			this.data = SqlTypes.EMPTY_BYTES;
		} else {
			this.data = ValueConverter.toBytes(data, encoding);
		}
	}

	public long length() throws SQLException {
		checkOpen();
		return getData().length;
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		checkOpen();
		// Empty data is returned as is for any pos or length. Otherwise pos is 1-based and must
		// lie within the data.
		if (data.length == 0) {
			return data;
		}

		if (pos > data.length || pos < 1) {
			throw SqlErrors.createSqlException(
					"Position 'pos' can not be < 1 or >" + data.length,
					217353);
		}
		// Length is clamped to the bytes left: 10 bytes, pos 8 and length 5 give 3 bytes.
		if (length > data.length - pos + 1) {
			length = (int) (data.length - pos + 1);
		}
		byte[] result = new byte[length];
		System.arraycopy(data, (int) pos - 1, result, 0, length);
		return result;
	}

	public java.io.InputStream getBinaryStream() throws SQLException {
		checkOpen();
		return new ByteArrayInputStream(getData());
	}

	public long position(byte[] pattern, long start) throws SQLException {
		checkOpen();
		if (start > data.length || start < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for search can not be < 1 or >"
							+ data.length,
					217353);
		}

		// The loop stops once fewer bytes remain than the pattern holds, so the inner comparison
		// never reads past the end.
		for (int loop = (int) start - 1; 
				loop < data.length && 
				pattern.length <= data.length - loop ; 
				loop++) {
			if (pattern.length == 0 || data[loop] == pattern[0]) {
				boolean match = true;
				for (int nextLoop = 1; nextLoop < pattern.length; 
				nextLoop++) {
					if (data[loop + nextLoop] != pattern[nextLoop]) {
						match = false;
						break;
					}
				}
				if (match) {
					return loop + 1;  // sql index starts from 1
				}
			}
		}
		return -1;
	}

	public long position(Blob pattern, long start) throws SQLException {
		return position(pattern.getBytes(1, (int) (pattern.length())), start);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		// Null bytes count as length 0, which returns 0 without touching the data.
		return setBytes(pos, bytes, 0, (bytes == null ? 0 : bytes.length));
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len)
			throws SQLException {
		checkOpen();
		if (bytes == null) {
			if (len > 0) {
				throw SqlErrors.createSqlException(
						"byte[] to set can not be NULL can not be null",
						217353);
			} else {
				return 0;
			}
		}
		if (pos < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for setBytes can not be < 1",
					217353);
		}
		if ((int) pos - 1 + len > data.length) {
			data = ArrayUtil.copyRange(data, 0, data.length, (int) pos - 1 + len);
		}
		ArrayUtil.copy(bytes, offset, data, (int) pos - 1, len);
		return len;
	}

	public java.io.OutputStream setBinaryStream(long pos) throws SQLException {
		checkOpen();
		if (pos < 1) {
			throw SqlErrors.createSqlException(
					"Starting position for setBinaryStream can not be < 1",
					217353);
		}
		ByteStreamSink os = new ByteStreamSink(this);
		// The returned stream starts pre-filled with the first pos - 1 bytes of the current data.
		os.write(data, 0, (int) pos - 1); // set the initial position
		return os;
	}

	public void truncate(long length) throws SQLException {
		checkOpen();
		data = ArrayUtil.copyRange(data, 0, (int) length);
	}

	// ---- JDBC 4 members ----

	public synchronized void free() throws SQLException {
		closed = true;
		data = null;
	}

	public java.io.InputStream getBinaryStream(long pos, long length) throws SQLException {
		return new java.io.ByteArrayInputStream(getBytes(pos, (int) length));
	}
}

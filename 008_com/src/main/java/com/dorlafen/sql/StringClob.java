/*
 * Holds a CLOB or NCLOB in memory as one String, built from any object that
 * ValueConverter.toStringValue accepts, using the charset given at construction. Positions are
 * 1-based, as in JDBC, and map to 0-based String indexes. setString overwrites or extends the text
 * by rebuilding it through a StringBuffer. The stream setters return a LobWriter or
 * LobOutputStream pre-loaded with the content before pos. free sets the text to null and marks the
 * object closed.
 */
package com.dorlafen.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

public class StringClob implements Clob, NClob, LobSetter {


	/**
	 * Called by length, getSubString, getCharacterStream and the ranged reader; the other methods
	 * do not call it.
	 */
	private synchronized void checkOpen() throws SQLException {
		if(closed)
			throw SqlErrors.create("Invalid operation on closed BLOB", 139264);
	}

	private synchronized String getText() {
		return text;
	}

	private boolean closed=false;

	private String text;
	private String charset;
	/**
	 * charset is stored before setSource, so the first conversion already uses it.
	 */
	public StringClob(Object obj, String charset)throws SQLException {
		this.charset=charset;
		setSource(obj);
	}
	public String toString() {
		return text;
	};

	public void setObject(int parameterIndex, Object x) throws SQLException {
		// Only index 1 replaces the text; other indexes are ignored.
		if(parameterIndex==1) {
			setSource(x);
		}
	}

	public void setSource(Object obj)throws SQLException {
		if(obj==null){
			// Null becomes an empty string, so text stays non-null until free.
			text="";
		}else{
			text=ValueConverter.toStringValue(obj,this.charset);
		}
	}


	/* (non-Javadoc)
	 * @see java.sql.Clob#length()
	 */
	public long length() throws SQLException {
		checkOpen();
		return text.length();
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#getSubString(long, int)
	 */
	public String getSubString(long pos, int length) throws SQLException {
		checkOpen();
		// Empty text returns at once, before the position is checked.
		if(text.length() == 0)
			return text;
		if(pos > text.length() || pos < 1)
			throw SqlErrors.create("Starting position for getSubString can not be < 1 or >"+text.length(),
					217353);
		// Clips at the end: for "abcdef", pos 3 and length 10 become 6-3+1 = 4 characters, so
		// "cdef" is returned.
		if(length > text.length()-pos+1)
			length = (int)(text.length()-pos+1);
		return text.substring((int)pos-1, (int)pos-1+length);
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#getCharacterStream()
	 */
	public Reader getCharacterStream() throws SQLException {
		checkOpen();
		return new StringReader(text);
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#getAsciiStream()
	 */
	public InputStream getAsciiStream() throws SQLException {
		// Encodes with the stored charset.
		return new ByteArrayInputStream(ValueConverter.toBytes(text,this.charset));
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#position(java.lang.String, long)
	 */
	public long position(String pattern, long start) throws SQLException {
		if(start > text.length() || start < 1)
			throw SqlErrors.create("Starting position for search can not be < 1 or >"+text.length(),
					217353);
		// indexOf works 0-based and the result is shifted back: in "abcabc", pattern "c" from
		// start 4 is found at index 5, so 6 is returned.
		int ret=text.indexOf(pattern, (int)start-1);
		return ret == -1 ? ret : ret+1;
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#position(java.sql.Clob, long)
	 */
	public long position(Clob pattern, long start) throws SQLException {
		// Takes the whole pattern clob as a string and delegates to the string search.
		return position(pattern.getSubString(1,(int)pattern.length()),start);
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#setString(long, java.lang.String)
	 */
	public int setString(long pos, String str) throws SQLException {
		return setString(pos,str,0,str == null ? 0 : str.length());
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#setString(long, java.lang.String, int, int)
	 */
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		if(str == null) {
			if(len > 0)
				throw SqlErrors.create("string to set can not be NULL can not be null",217353);
			else
				return 0;
		}
		if(pos < 1)
			throw SqlErrors.create("Starting position for setString can not be < 1",217353);
		StringBuffer buffer=new StringBuffer(text);
		pos--;
		String remStr=str.substring(offset,offset+len);
		// StringBuffer.replace clips the end to the current length, so writing past the end
		// extends the text: for "abc", pos 3 and "XYZ", "c" is replaced and "abXYZ" results. A
		// start beyond the current length makes replace throw.
		buffer.replace((int)pos, (int)(pos+remStr.length()), remStr);
		text=buffer.toString();
		return len;
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#setAsciiStream(long)
	 */
	public OutputStream setAsciiStream(long pos) throws SQLException {
		if(pos < 1)
			throw SqlErrors.create("Starting position for setAsciiStream can not be < 1",217353);
		LobOutputStream os=new LobOutputStream(this);
		// The text is encoded with the stored charset and the first pos-1 bytes are pre-loaded, so
		// pos here counts bytes, not characters.
		byte[] bytes=ValueConverter.toBytes(text,this.charset);
		os.write(bytes, 0, (int)(pos-1));
		return os;
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#setCharacterStream(long)
	 */
	public Writer setCharacterStream(long pos) throws SQLException {
		if(pos < 1)
			throw SqlErrors.create("Starting position for setCharacterStream can not be < 1",217353);
		LobWriter w=new LobWriter(this);
		// Pre-loads the first pos-1 characters, so the caller's writes follow that prefix.
		w.write(text, 0, (int)(pos-1));
		return w;
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#truncate(long)
	 */
	public void truncate(long len) throws SQLException {
		// Keeps the first len characters; a len greater than the length makes substring throw.
		text=text.substring(0,(int) len);
	}


	/* (non-Javadoc)
	 * @see java.sql.Clob#free()
	 */
	public void free() throws SQLException {
		text=null;
		closed=true;
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#getCharacterStream(long, long)
	 */
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		checkOpen();
		// With 6 characters, pos 2 and length 5 pass because 2-1+5 = 6, and characters 2 to 6 are
		// returned.
		if(pos > length() || pos < 1)
			throw SqlErrors.create("Position 'pos' can not be < 1 or >"+length(),
					217353);
		else if(pos-1+length > length())
			throw SqlErrors.create("'pos+length'can not be larger than the BLOB's length",
					217353);
		return new StringReader(getText().substring((int)(pos-1), (int)(pos-1+length)));
	}

}

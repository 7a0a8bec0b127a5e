/*
 * Exposes a range list over a byte store as a read-only Clob, decoding bytes with the given
 * charset. Positions and lengths count bytes of the source, not characters, so with a multi-byte
 * charset they differ from character counts. Every write method throws
 * UnsupportedOperationException.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A read-only Clob that reads its characters from a LOB source.
 */
public class ReadOnlyClob2 implements Clob
{

private com.valsalia.concurrent.AbstractByteStore lob;
private com.valsalia.concurrent.WriteRangeList source;
private String charset;

	/**
	 * Only getCharacterStream(long, long) calls this check; it tests the lob field, which free
	 * clears.
	 */
	private synchronized void checkOpen() throws SQLException {
		if (lob == null)
			throw com.dorlafen.global.SqlErrors.createSqlException(
					"Invalid operation on closed BLOB",
					139264);
	}

	public ReadOnlyClob2(com.valsalia.concurrent.AbstractByteStore lob,
			com.valsalia.concurrent.WriteRangeList r2, String encoding) {
		this.lob = lob;
		source = r2;
		this.charset = encoding;
	}

	public String toString() {
		return "ReadOnlyClob@"
				+ Integer.toHexString(this.hashCode());
	}

public long length() throws SQLException {
  return source.getLength();
}

public String getSubString(long begPos,int N) throws SQLException{
// begPos is one-based, and a length beyond the bytes left is cut down. Example: with source length
// 10, begPos 8 and N 5, N becomes 3 and reading starts at zero-based offset 7.
if(begPos > source.getLength() || begPos <1){
  throw com.dorlafen.global.SqlErrors
					.createSqlException(
							"Starting position for getSubString can not be < 1 or >"
									+ source.getLength(),
							217353);	
}
if(N > source.getLength()-begPos+1)
  N = (int)(source.getLength() - begPos + 1);
byte[] bb = new byte[N];
// The count that read returns, not N, bounds the decoded bytes, so a short read gives a shorter
// string.
int m = source.read(((long) (begPos - 1)), bb, 0, N,lob);
return com.dorlafen.global.StringUtil.newString(bb, 0, m,
					charset);	
}

/**
 * An UnsupportedEncodingException for the charset comes out as an SQLException.
 */
public java.io.Reader getCharacterStream() throws SQLException {
  try {
			return new java.io.InputStreamReader(getAsciiStream(),
					charset);
		} catch (java.io.UnsupportedEncodingException ex) {
			throw com.dorlafen.global.SqlErrors
					.createSqlExceptionFromCause(ex,
							786688);
		}
  
}

  public InputStream getAsciiStream() throws SQLException {
return new com.valsalia.concurrent.DataSourceInputStream(lob, source);
}

/**
 * The search string is encoded in the same charset so that its bytes match the stored data.
 */
public long position(String searchStr,long start) throws SQLException{
  byte[] search = com.dorlafen.global.StringUtil.getBytes(searchStr,
charset);
  return ReadOnlyBlob.searchPosition(lob,source, search, start);
}

/**
 * Reads the whole search Clob into a String first.
 */
public long position(Clob searchClob,long start) throws SQLException{
  return position(searchClob.getSubString(1
, (int)searchClob.length() ), start);
}

public int setString(long pos,String str)
throws SQLException {
  return setString(pos,str,0,(str == null ? 0 : str
.length()));
}

public int setString(long pos,String str,int offset,int len)
throws SQLException {
throw new UnsupportedOperationException("Method setString() not yet implemented.");
}

public java.io.OutputStream setAsciiStream(long pos)
throws SQLException {
throw new UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
}

public java.io.Writer setCharacterStream(long pos)
throws SQLException {
  throw new UnsupportedOperationException(
"Method setCharacterStream() not yet implemented.");
}

public void truncate(long len) throws SQLException {
  throw new UnsupportedOperationException(
"Method truncate() not yet implemented.");
}


  // JDBC 4: free drops the source, so later calls fail as on a closed Clob; a partial stream reads
  // the characters of getSubString.
  public synchronized void free() throws SQLException {
    lob = null;
    source = null;
  }

  /**
   * length is cast to int, and getSubString clamps it to the bytes remaining.
   */
  public java.io.Reader getCharacterStream(long pos, long length) throws SQLException {
    checkOpen();
    return new java.io.StringReader(getSubString(pos, (int) length));
  }
}

/*
 * Holds a java.sql.Clob's text as one String, and every write replaces that String with a new one.
 * Positions follow the JDBC 1-based convention. Incoming values go through DateUtil.toText, and
 * ASCII output goes through DateUtil.toBytes, both using the stored encoding name.
 * setCharacterStream returns a ClobWriter prefilled with the text before pos. Closing it pushes
 * the whole buffer back through setParameter(1, ...), which becomes the new text.
 */
package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class StringClob implements Clob, ParameterSetter {

  private String encoding;

  private String str;

  public String toString()

  {
    return str;
  }

  /**
   * encoding must be set before setText, because setText converts the value with it.
   */
  public StringClob(Object val, String enc)
     throws SQLException {
    encoding = enc;
    setText(val);
  }

  public void setParameter(int pos, Object value)
     throws SQLException {
    // Only position 1 is acted on; a call with any other position returns without changing the
    // text.
    if (pos == 1) {
      setText(value);
    }
  }

  public void setText(Object val) throws SQLException {
    // A null value becomes empty text, so length() and the readers still work afterwards.
    if (val == null)
      str = "";
    else {
      str = DateUtil.toText(val, encoding);
    }
  }

  public long length() throws SQLException {
    return str.length();
  }

  public String getSubString(long start, int length)
     throws SQLException {
    // Empty text returns early, before the range check, so any start is accepted there.
    if (str.length() == 0) return str;
    if (start > str.length() || start < 1)
      throw SQLState.SQLException(
         "Starting position for getSubString can not be < 1 or >" + str.length(),
         217353);
    // Clamps the length to what remains: with text "abcde", start 4 and length 10, length becomes
    // 2 and the result is "de".
    if (length > str.length() - start + 1) {
      length = (int) (str.length() - start + 1);
    }
    return str.substring( (int) start - 1, (int) start - 1 + length);
  }

  public Reader getCharacterStream() throws SQLException {
    return new StringReader(str);
  }

  public InputStream getAsciiStream() throws SQLException {
    return new ByteArrayInputStream(DateUtil.toBytes(str, encoding));
  }

  public long position(String searchstr, long start)
     throws SQLException {
    if (start > str.length() || start < 1)
      throw SQLState.SQLException(
         "Starting position for search can not be < 1 or >" + str.length(),
         217353);

    int i;
    // Converts to 0-based for indexOf and back to 1-based, with -1 meaning no match. For "abcabc",
    // searching "c" from 4 starts at index 3, finds 5, and returns 6.
    if ( (i = str.indexOf(searchstr, (int) start - 1)) == -1) return -1;
    return i + 1;
  }

  public long position(Clob searchstr, long start)
     throws SQLException {
    // The whole of the other clob is read into a String first.
    return position(searchstr.getSubString(1, (int) searchstr.length()), start);
  }

  public int setString(long pos, String str) throws SQLException {
    return setString(pos, str, 0, str == null ? 0 : str.length());
  }

  public int setString(long pos, String sub, int offset, int len)
     throws SQLException {
    if (sub == null) {
      if (len > 0) {
        throw SQLState.SQLException("string to set can not be NULL can not be null",
                                    217353);
      }
      else {
        return 0;
      }
    }
    if (pos < 1) {
      throw SQLState.SQLException("Starting position for setString can not be < 1",
                                  217353);
    }
    StringBuffer temp = new StringBuffer(str);
    // Writes sub[offset, offset+len) over the text from pos. StringBuffer.replace clamps the end
    // to the current length, so "abc" with "XYZ" at pos 3 becomes "abXYZ". A pos more than one
    // past the end throws StringIndexOutOfBoundsException.
    sub = sub.substring(offset, offset + len);
    long end = pos - 1 + sub.length();
    temp.replace( (int) (pos - 1), (int) end, sub);
    str = temp.toString();
    return len;
  }

  public OutputStream setAsciiStream(long pos)
     throws SQLException {
    if (pos < 1) {
      throw SQLState.SQLException(
         "Starting position for setAsciiStream can not be < 1",
         217353);
    }
    BlobOutputStream bos = new BlobOutputStream(this);

    // clob has length of str.length()
    byte[] bits = DateUtil.toBytes(str,encoding);
    // Prefills the stream with the first pos-1 encoded bytes, so later writes follow them.
    bos.write(bits, 0, (int) (pos - 1));
    return bos;
  }

  public Writer setCharacterStream(long pos)
     throws SQLException {
    if (pos < 1)
      throw SQLState.SQLException(
         "Starting position for setCharacterStream can not be < 1",
         217353);

    // Prefilled with chars before pos; on close the buffer replaces the whole text, so chars past
    // the written end are not kept.
    ClobWriter writer = new ClobWriter(this);
    // clob has length of string

    writer.write(str, 0, (int) (pos - 1));
    return writer;
  }

  public void truncate(long len) throws SQLException {
    // Keeps the first len chars; a len above the current length throws
    // StringIndexOutOfBoundsException.
    str = str.substring(0, (int) len);

  }

  /** Drops the text; the clob is empty afterwards. */
  public void free() throws SQLException {
    str = "";
  }

  /** A reader of length chars from the 1-based position pos. */
  public Reader getCharacterStream(long pos, long length) throws SQLException {
    // For 5 chars, pos 2 with length 4 passes (1 + 4 = 5) and yields chars 2 to 5. Length 0 gives
    // an empty reader.
    if (pos < 1 || length < 0 || pos - 1 + length > str.length())
      throw SQLState.SQLException("Position " + pos + " and length " + length + " are out of the clob's " + str.length() + " chars", 217353);
    return new StringReader(str.substring((int) pos - 1, (int) (pos - 1 + length)));
  }

}

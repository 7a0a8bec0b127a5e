/*
 * Holds CLOB text as a String and implements the JDBC Clob interface with 1-based positions. Reads
 * such as getSubString, position, the readers and the ascii stream work directly on data, and
 * setString and truncate replace it with a new string. setCharacterStream and setAsciiStream
 * instead return streams created with this object as owner and pre-filled with the text before
 * pos; a ClobWriter passes its whole buffer back through setParameter(1, ...) when closed, so the
 * new content appears only after close.
 */
package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.sql.Clob;
import java.sql.SQLException;

public class StringClob implements Clob, LobOwner {

   /**
    * Set only by free and never cleared afterwards.
    */
   private boolean closed = false;
   /** Frees the CLOB: its character streams are refused from then on. */
   public synchronized void free() {
      closed = true;
   }

   /**
    * Throws once closed is set. Of the methods here, only the getCharacterStream methods call it.
    */
   private synchronized void checkOpen() throws SQLException {
      if (closed) {
         throw SQLState.SQLException("Invalid operation on closed BLOB",
                                     139264);
      }
   }

   private String data;
   private String encoding;

   private synchronized String getData() {
      return data;
   }

   public String toString() {
      return data;
   }


   /**
    * encoding must be stored first because setData converts obj with it.
    */
   public StringClob(Object obj, String encoding) throws SQLException {
      this.encoding = encoding;
      setData(obj);
   }


   /**
    * Any index other than 1 is ignored without an error.
    */
   public void setParameter(int index, Object param) throws SQLException {
      // Only one parameter for LOB
      if (index == 1) {
         setData(param);
      }
   }

   /**
    * Null becomes the empty string, so the other methods can call data.length() without a null
    * check.
    */
   public void setData(Object data) throws SQLException {
      if (data == null) {
         this.data = "";
      } else {
         this.data = ValueConverter.toText(data, encoding);
      }
   }


   /* (non-Javadoc)
    * @see java.sql.Clob#length()
    */
   public long length() throws SQLException {
      return data.length();
   }

   /* (non-Javadoc)
    * @see java.sql.Clob#getSubString(long, int)
    */
   public String getSubString(long pos, int length) throws SQLException {
      // Returns the empty string for any pos or length, even ones the check below would refuse.
      if (data.length() == 0) {
         // This is the empty CLOB, just return
         return data;
      }

      if (pos > data.length() || pos < 1) {
         throw SQLState.SQLException("Starting position for getSubString can not be < 1 or >" +
                                     data.length(),
                                     217353);
      }

      // Clips length to what remains: for "hello", pos 4 and length 10 give length 2 and the
      // result "lo".
      if (length > data.length() - pos + 1) {
         length = (int) (data.length() - pos + 1);
      }

      return data.substring((int) pos - 1, (int) pos - 1 + length);
   }

   /* (non-Javadoc)
    * @see java.sql.Clob#getCharacterStream()
    */
   public java.io.Reader getCharacterStream() throws SQLException {
      checkOpen();
      return new java.io.StringReader(data);
   }

   /** The length characters from pos (1 for the first), as getSubString gives them. */
   public java.io.Reader getCharacterStream(long pos, long length) throws SQLException {
      checkOpen();
      // pos - 1 + length may equal the data length, so a stream ending at the last character is
      // allowed; "hello" with pos 2 and length 3 reads "ell".
      if (pos < 1 || length < 0 || pos - 1 + length > data.length()) {
         throw SQLState.SQLException("Position or length for getCharacterStream out of range", 217353);
      }
      return new java.io.StringReader(data.substring((int) pos - 1, (int) (pos - 1 + length)));
   }

   /* (non-Javadoc)
    * @see java.sql.Clob#getAsciiStream()
    */
   public java.io.InputStream getAsciiStream() throws SQLException {
      // Encodes the whole text through ValueConverter.toBytes with the stored encoding on every
      // call.
      return new ByteArrayInputStream(ValueConverter.toBytes(data, encoding));
   }

   /* (non-Javadoc)
    * @see java.sql.Clob#position(java.lang.String, long)
    */
   public long position(String pattern, long start) throws SQLException {
      if (start > data.length() || start < 1) {
         throw SQLState.SQLException("Starting position for search can not be < 1 or >" +
                                     data.length(),
                                     217353);
      }

      // Converts from 1-based to 0-based and back: for "abcabc", pattern "c" and start 4, indexOf
      // from 3 finds 5, and 6 is returned.
      int pos_ = data.indexOf(pattern, (int) start - 1);
      return (pos_ == -1 ? -1 : pos_ + 1);
   }

   /* (non-Javadoc)
    * @see java.sql.Clob#position(java.sql.Clob, long)
    */
   public long position(Clob clob, long start) throws SQLException {
      // Searches for the other CLOB's entire text, fetched through its own getSubString.
      return position(clob.getSubString(1, (int) clob.length()), start);
   }

   public int setString(long pos, String str) throws SQLException {
      return setString(pos, str, 0, (str == null ? 0 : str.length()));
   }

   public int setString(long pos, String str, int offset, int len) throws SQLException {
      if (str == null) {
         if (len > 0) {
            throw SQLState.SQLException("string to set can not be NULL can not be null",
                                        217353);
         } else {
            return 0;
         }
      }

      if (pos < 1) {
         throw SQLState.SQLException("Starting position for setString can not be < 1",
                                     217353);
      }

      // pos may be one past the end, which appends str after the current text.
      if (pos > data.length() + 1) {
         throw SQLState.SQLException("Starting position for setString can not be >" +
                                     (data.length() + 1),
                                     217353);
      }

      StringBuffer buffer = new StringBuffer(data);
      pos--;
      String toUpdate = str.substring(offset, offset + len);
      // StringBuffer.replace clips the end to the buffer length, so the new text overwrites and
      // then extends: "abcdef" with pos 5 and "XYZ" becomes "abcdXYZ".
      buffer.replace((int) pos, (int) (pos + toUpdate.length()), toUpdate);
      this.data = buffer.toString();
      return len;
   }

   public OutputStream setAsciiStream(long pos) throws SQLException {
      if (pos < 1) {
         throw SQLState.SQLException("Starting position for setAsciiStream can not be < 1",
                                     217353);
      }

      BlobOutputStream out = new BlobOutputStream(this);
      // The stream is pre-filled with the first pos - 1 bytes of the text encoded with encoding.
      byte[] _data = ValueConverter.toBytes(data, encoding);
      out.write(_data, 0, (int) (pos - 1));
      return out;
   }

   public java.io.Writer setCharacterStream(long pos) throws SQLException {
      if (pos < 1) {
         throw SQLState.SQLException("Starting position for setCharacterStream can not be < 1",
                                     217353);
      }

      // The writer starts with the first pos - 1 characters; on close ClobWriter hands its whole
      // buffer to setParameter(1, ...), so the old text from pos on is replaced by what was
      // written.
      ClobWriter out = new ClobWriter(this);
      out.write(data, 0, (int) (pos - 1));
      return out;
   }

   public void truncate(long len) throws SQLException {
      // Example: "hello" truncated to 2 keeps "he"; a len equal to the length leaves data
      // unchanged.
      if (len > data.length()) {
         throw SQLState.SQLException("Length for truncate can not be >" +
                                     data.length(),
                                     217353);
      }
      data = data.substring(0, (int) len);
   }

}

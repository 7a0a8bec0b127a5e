package com.valsalia.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**OutputStream implementation using a RandomAccessTarget as the underlying storage.
 */
public class DbFileOutputStream extends OutputStream{

  /**File object serves as the underlying storage for this output stream.
   */
  private AbstractByteStore file;

  /**Current write position.
   */
  protected long position;

  /**Used by write(int).
   */
  protected byte[] singleByte = new byte[1];

  /**Initializes a DbFileOutputStream instance that writes at the end of the file.
   *@param file File object serves as the underlying storage for this output stream.
   *@throws SQLException
   */
  public DbFileOutputStream(AbstractByteStore file) throws SQLException{
    // Writing starts at the current end, so the stream appends. The offset is kept here, not in
    // the target.
    this.position = file.getEnd();
    this.file = file;
  }

  /**Writes the specified byte to this output stream.
   *@param c Integer
   *@throws IOException
   */
  public void write(int c) throws IOException{
    // The single-byte buffer is shared, so write(int) is not for concurrent use.
    singleByte[0] = (byte)c;
    try{
      file.writeBytesAt(position, singleByte, 0, 1);
    }catch(SQLException ex){
      // Only the message of the SQLException is carried into the IOException.
      throw new IOException( ex.getMessage() );
    }
    // The position moves only after a successful write, so a failed write leaves it unchanged.
    position++;
  }

  /**Writes len bytes from the specified byte array starting at off to this output stream.
   *@param b Buffer containing the data to write
   *@param off Offset within the buffer to start writing from
   *@param len Length of the data to write
   *@throws IOException
   */
  public void write(byte b[], int off, int len) throws IOException{
    if (b == null) {
	    throw new NullPointerException();
    }else if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)){
	    throw new IndexOutOfBoundsException();
	  }else if (len == 0) {
	    return;
	  }
	  try {
      file.writeBytesAt(position, b, off, len);
	  } catch (SQLException e) {
	    throw new IOException( e.getMessage() );
	  }
    position += len;
  }

}

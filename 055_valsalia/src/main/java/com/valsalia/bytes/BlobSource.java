package com.valsalia.bytes;

import java.sql.SQLException;

/**
 * A binary data source.
 */
public interface BlobSource extends RowSource{
  /**
   * Reads data from the source.
   *
   * @param n int
   * @throws SQLException
   * @return byte[] - read data.
   */
  public byte[] readBytes(int n)throws SQLException;
  /**
   * Writes a buffer to the source.
   * @param buf byte[]
   * @param n int - how many bytes
   * @param encoding String - encoding
   * @throws SQLException
   */
  public void writeBytes(byte[] buf,int n, String encoding)throws SQLException;
  /**
   * Flushes buffered data to the source.
   */
  public void flush();
}

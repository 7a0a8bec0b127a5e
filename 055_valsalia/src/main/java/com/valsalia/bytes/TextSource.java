package com.valsalia.bytes;

import java.sql.SQLException;

/**
 * A text data source.
 */
public interface TextSource extends RowSource{
  /**
   * Return string data as bytes.
   * @return byte[] - data.
   * @throws SQLException
   */
  public byte[] readAll()throws SQLException;
  /**
   * Return length of the data.
   * @return int - length
   * @throws SQLException
   */
  public int length()throws SQLException;
}

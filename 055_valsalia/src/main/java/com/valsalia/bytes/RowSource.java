package com.valsalia.bytes;

import java.sql.SQLException;

/**
 * A positioned data source.
 */
public interface RowSource{
  /**
   * Open the source.
   * @throws SQLException
   */
  public void open()throws SQLException;
  /**
   * Close the source.
   * @throws SQLException
   */
  public void close()throws SQLException;
  /**
   * Return amount of readable bytes.
   * @throws SQLException
   */
  public int available()throws SQLException;
  /**
   * Return current offset position in source data.<br>
   * @return int - offset in source
   */
  public int getPosition();

  /**
   * Seek function for moving the position in source.
   * @param position int - to move
   * @throws SQLException
   * @return boolean - true when seek is ok.
   */
  public boolean seek(int position)throws SQLException;
}

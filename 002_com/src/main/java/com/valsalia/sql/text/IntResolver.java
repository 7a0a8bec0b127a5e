package com.valsalia.sql.text;

/**
 * A single-method callback that maps one int offset to another int.
 */
interface IntResolver {
  /**
   * @param offset int
   * @return int
   */
  public int resolve(int offset);

}

/*
 * A record holding public header and payload byte arrays.
 */
package com.valsalia.sql;

abstract class RawRecord extends BaseResult {
  public byte [] header;

  public byte [] payload;
}

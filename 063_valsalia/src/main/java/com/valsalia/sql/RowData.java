/*
 * Row base holding row ids and values as public arrays indexed alike.
 */
package com.valsalia.sql;

import com.valsalia.global.StringAppender;

public abstract class RowData implements StringAppender
{
  public int[] rowIds;
  public Object[] values = null;

}

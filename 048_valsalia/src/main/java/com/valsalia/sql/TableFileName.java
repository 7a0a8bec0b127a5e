package com.valsalia.sql;

/**
 * The names a table's files stand under, from the table file's name without its extension:
 * the data file, and the index and memo files beside it of the same name, as DbfTable sets its
 * paths.
 */
public class TableFileName
{
  private final String baseName;

  public TableFileName(final String baseName)
  {
    this.baseName = baseName;
  }

  public String getDataName()
  {
    return baseName;
  }

  public String getIndexName()
  {
    return baseName;
  }

  public String getMemoName()
  {
    return baseName;
  }
}

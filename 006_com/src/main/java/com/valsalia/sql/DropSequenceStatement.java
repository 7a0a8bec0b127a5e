/*
 * Describes a DROP SEQUENCE statement as data: the constructor keeps the sequence name, IF EXISTS
 * flag and options, and writeTo adds one token array before the base class writes its part.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;

/**
 * <p>
 * A drop sequence statement.使用示例:Example: DROP SEQUENCE IF EXISTS s
 * </p>
 */
class DropSequenceStatement extends BaseDdl
{
  protected com.valsalia.sql.ConnectionProperties sequenceName;
  protected Boolean ifExists;
  protected IntObjectMap options;

  protected DropSequenceStatement(Boolean ifExists,
                                  com.valsalia.sql.ConnectionProperties sequenceName,
                                  IntObjectMap options)
  {
    type = 6;
    this.ifExists = ifExists;
    this.sequenceName = sequenceName;
    this.options = options;
  }

  protected void writeTo(ObjectArrayList sql)
  {
    // The array holds, in order, the keyword, the object kind, the sequence name and the inherited
    // name field.
    sql.add(new Object[] {
        "DROP SEQUENCE",
        "SEQUENCE",
        sequenceName,
        name
    });
    super.writeTo(sql);
  }

}

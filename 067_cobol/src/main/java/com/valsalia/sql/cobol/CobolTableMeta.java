/*
 * Adds COBOL record layout to an existing TableDefinition: field, group, rename, condition and
 * column arrays, record length and a warning chain. buildHeader writes a comment line and then
 * each group's declaration, returned as ISO8859_1 bytes.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.CharBuilder;
import com.valsalia.global.TextUtil;
import com.valsalia.sql.TableDefinition;

import java.sql.SQLException;
import java.sql.SQLWarning;

class CobolTableMeta extends TableDefinition
{

  protected SQLWarning getWarnings()
  {
    return warnings;
  }

  /**
   * The first warning becomes the head; later ones go through setNextWarning, which appends to the
   * end of the chain.
   */
  private void addWarning(SQLWarning _warning)
  {
    if(warnings == null)
      warnings = _warning;
    else
      warnings.setNextWarning(_warning);
  }

  protected void clearWarnings()
  {
    warnings = null;
  }

  CobolTableMeta(TableDefinition _base, int _size)
  {
    super(_base);
    warnings = null;
    recordLength = _size;
  }

  protected byte[] buildHeader()
    throws SQLException
  {
    CharBuilder header = new CharBuilder();
    // Six blanks put the asterisk in the indicator column, so the line reads as a comment.
    header.appendRepeat(' ', 6);
    header.append('*');
    header.appendLine("Created by Acme Record Driver");
    for(int z = 0; z < groups.length; z++)
      groups[z].writeDeclaration(header, 0);

    return TextUtil.toBytes(header, "ISO8859_1");
  }

  static final String FILLER_NAME = "FILLER";
  CobolField fields[];
  CobolField groups[];
  CobolField renames[];
  CobolField conditions[];
  CobolField columns[];
  int recordLength;
  boolean hasOccurs;
  int offset;
  int columnCount;
  int keyLength;
  boolean isVariable;
  private SQLWarning warnings;
  protected transient String tableName;
  protected transient AssignClause connection;
}

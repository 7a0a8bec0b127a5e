package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.base.ConnectionProperties;

class DropIndexCommand extends BaseDdl
{
  protected DropIndexCommand(Boolean unique, ConnectionProperties tablePart, String indexFile, ObjectArrayList indexes)
  { this.commandType = 20;
	this.unique = unique;
	this.table = tablePart;
	this.indexFile = indexFile;
	this.indexes = indexes;
  }
  protected ConnectionProperties table;
  protected String indexFile;
  protected ObjectArrayList indexes;
  protected Boolean unique;
  
  /**
   * The index-file entry, if any, is written first, then one entry per named index, and then the
   * base class adds its own entries.
   */
  protected void writeDropIndexes( ObjectArrayList sql)
  { if( indexFile != null) sql.add( new Object[] { "DROP INDEX", "INDEX_FILE", indexFile
    , target });
    for( int i = 0; i < indexes.size(); i++) sql.add( new Object[] { "DROP INDEX", "INDEX"
    , indexes.get(i), target });
    super.writeDropIndexes( sql);
  }
}

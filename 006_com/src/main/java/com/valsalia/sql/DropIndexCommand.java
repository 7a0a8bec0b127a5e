/*
 * Turns a DROP INDEX statement into entries in an output list. The constructor stores the target
 * table, an optional index file and a list of index names, and writeTo adds one entry for the file
 * and one per index before the base class adds its own.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class DropIndexCommand extends BaseDdl
{
  protected DropIndexCommand(Boolean unique, ConnectionProperties tablePart, String indexFile, ObjectArrayList indexes)
  { this.type = 20;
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
   * The index-file entry, when present, goes before the per-index entries. Every entry is an array
   * of four values ending in the inherited name. The base class's output comes last.
   */
  protected void writeTo( ObjectArrayList sql)
  { if( indexFile != null) sql.add( new Object[] { "DROP INDEX", "INDEX_FILE", indexFile
    , name });
    for( int i = 0; i < indexes.size(); i++) sql.add( new Object[] { "DROP INDEX", "INDEX"
    , indexes.get(i), name });
    super.writeTo( sql);
  }
}

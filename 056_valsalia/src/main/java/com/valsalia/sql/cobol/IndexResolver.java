/*
 * Resolves a table name to a CobolTable. A cached layout is looked up by name, then by file path.
 * When the cached layout has neither an index definition nor an index file, it tries to reopen it
 * with a found index file. Without a cached layout, the table is opened from the file if that file
 * exists; otherwise null is returned.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.TableResolver;
import com.valsalia.concurrent.FileHandle;

import java.sql.SQLException;

/**
 * Opens a COBOL table and attaches an index file when the cached layout has none. extra must be an
 * Object[] holding the FileHandle then the CobolConnection.
 */
final class IndexResolver implements TableResolver{

  public Object resolve( String nameAndExt, int subFileIndex,
          Object extra, int type, OpenOptions options,
          Object tableInfo ) throws SQLException{
    FileHandle file = (FileHandle) ((Object[])extra)[0];

    CobolConnection connection = (CobolConnection) ((Object[])extra)[1];

    CobolRecordLayout result = null;

    // A caller-supplied tableInfo skips both cache lookups.
    if( tableInfo == null ){
      tableInfo = connection.tableInfoCache
              .get( nameAndExt );
      if( tableInfo == null ){
        tableInfo = connection.tableInfoCache
                .getByPath( file.getPath() );
      }
    }

    if( tableInfo instanceof CobolRecordLayout ){
      result = (CobolRecordLayout) tableInfo;
      if( result.indexDefinition == null && result.indexFile == null ){
        FileHandle indexFile = CobolConnection.findIndexFile( connection,
                file );
        if( indexFile != null ){
          CobolRecordLayout indexed = CobolConnection.openTableWithIndex(
                  connection, file, indexFile, type, subFileIndex, options );
          // If opening with the index returns null, the cached layout without an index is kept.
          if( indexed != null ){
            result = indexed;
          }
        }
      }
    }
    else if( file.exists() ){
      result = CobolConnection.openTable( connection, file,
              type, subFileIndex, options );
    }
    // The table uses the access mode, lock mode and settings from the options.
    if( result != null ){
      return new CobolTable( nameAndExt, file, result, type,
              subFileIndex, options.accessMode, options.lockMode,
              options.settings );
    }
    return null;
  }

  protected IndexResolver(){
  }

}

/*
 * Static entry points for outside programs. addIndexInfoToCGP resolves tableName.dbf inside the
 * folder fileName and records one index name in the table's CGP file through DBFIndex.addIndexes.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.FileObject;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;

import java.io.File;
import java.sql.SQLException;

/**
 * This class provides some static methods for external programs.
 *
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI{
  private OpenAPI(){}

  public static void addIndexInfoToCGP(String fileName,String tableName,String indexName)throws SQLException
  {
    ResourcePath dbf=new FileObject(new File(fileName),
                               new StorageConfig(0,null,null,null))
  .resolveChild(tableName,"dbf");
    if(dbf.isDirectoryLike()==false) throw SqlErrors.createSqlException(dbf+" doesn't exist or isn't a file.",212992);
    // The array copies main's argument layout, so addIndexes reads the index name from position 2.
    DBFIndex.addIndexes(dbf, new String[]{fileName, tableName, indexName});
  }
}

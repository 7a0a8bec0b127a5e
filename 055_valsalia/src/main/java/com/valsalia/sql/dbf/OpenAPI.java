package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * This class can help you programmatically use this driver.
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI{
  /**
   * Only static members are used, so no instance is ever created.
   */
  private OpenAPI(){}

  /**
   * Adds index information for a table's DBF file to the CGP file.
   * @param dir Directory that holds the table.
   * @param table Table name, without extension.
   * @param indexFileName Index file name.
   */
  public static void addIndexInfoToCGP(String dir, String table,String indexFileName)throws SQLException{
    // The table file is looked up as table plus the "DBF" extension under dir.
    VirtualFile dbfFile = new DiskFile(new File(dir)).getChild(table,"DBF");
    // Fails with SQL state code 212992 before any index data is touched when the table file is
    // missing or not a plain file.
    if(!dbfFile.isPlainFile()){
      throw SQLState.SQLException(dbfFile+" doesn't exist or isn't a file." , 212992);
    }
    DBFIndex.addExistingIndexes(dbfFile,new String[]{dir,table,indexFileName});
  }
}

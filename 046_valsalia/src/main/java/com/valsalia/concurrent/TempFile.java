package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A store on a new temporary file in a folder (a text table's row offsets), read and written by
 * position through a one-block buffer; the file is deleted when the store is closed.
 */
public class TempFile extends IndexFile{
  public TempFile(File dir, int bufferSize) throws SQLException{
    super(newFile(dir), bufferSize);
  }

  private static File newFile(File dir) throws SQLException{
    try{
      File f = File.createTempFile("HXTT", ".TMP", dir);
      f.deleteOnExit();
      return f;
    }
    catch(IOException ex){
      throw SQLState.SQLException("Failed to create a temporary file in " + dir + ": " + ex.getMessage(), ex, 393216);
    }
  }

  public void close() throws SQLException{
    try{
      super.close();
    }
    finally{
      file.delete();
    }
  }
}

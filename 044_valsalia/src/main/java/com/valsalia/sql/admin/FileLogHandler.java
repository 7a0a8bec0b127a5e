/*
 * Log handler that writes each entry's lines to a file named by the handle's comment, appending to
 * any existing content.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.server.ServerHandlePool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

class FileLogHandler extends LogHandler
{
  protected FileLogHandler(ServerHandlePool context)
  {
    super(context,true);
  }

  /**
   * Flushes buffered lines before closing; a null writer, as created for a null handle, is
   * ignored.
   */
  protected void closeEntry(Object writer) throws SQLException
  {
    if(writer!=null){
      PrintWriter pw = (PrintWriter)writer;
      pw.flush(); pw.close();
    }
  }

  protected void applyTransaction(Object writer, String line) throws SQLException
  {if(writer!=null) ( (PrintWriter) writer).println(line); }

  protected Object createEntry(NamedElement handle) throws SQLException
  {
    //打开磁盘文件，以便记录数据
    if (handle == null) return null;
    try
    {
      File file = new File(handle.getComment());
      if(!file.exists()){
        file.createNewFile();
      }
      // The file is opened in append mode behind a 10000-character buffer, so lines reach the disk
      // only when the buffer fills or closeEntry flushes it. An IOException is rethrown as an
      // SQLException.
      return new PrintWriter(new BufferedWriter(new FileWriter(file.getPath(), true), 10000));
    }catch(IOException e){
      throw new SQLException(e.toString());
    }
  }


}

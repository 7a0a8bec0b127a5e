package com.valsalia.sql.admin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * <p>Notes:file log</p>
 */

class FileLogWriter extends  LogWriter {

    protected FileLogWriter(com.valsalia.sql.server.ConnectionRegistry s)
    {
        super(s,true);
    }

    protected void closeWriter(Object writer) throws SQLException
    {
        if (writer!=null){
            PrintWriter pw = (PrintWriter)writer;
             pw.flush();
             pw.close();
        }
    }

    protected void writeLine(Object writer,String info)throws SQLException
    {
        if (writer!=null){
            ((PrintWriter)writer).println(info);
        }
    }

    protected Object openWriter(com.valsalia.sql.common.NamedItem param) throws SQLException{
        if (param==null) return null;
        try {
            File f = new File(param.getExpression());
            if(!f.exists())
                f.createNewFile();
            return new PrintWriter(new BufferedWriter(new FileWriter(f.getPath(),true),10000));
        }
        catch (IOException ex) {
            throw new SQLException(ex.toString());
        }
    }
}

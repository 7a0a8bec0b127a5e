package com.dorlafen.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class ResultOutputStream extends ByteArrayOutputStream{
    LobSink sink = null;
    public ResultOutputStream(LobSink sink){
        this.sink = sink;
    }

    /**
     * Each close sends the whole buffer to the sink starting at position 1. A SQLException from
     * the sink is rethrown as an IOException.
     */
    public void close() throws IOException{
        super.close();
        if (this.sink != null){
            try{
                sink.setBytes(1, toByteArray());
            } catch (SQLException e) {
                throw new IOException(e);
            }
        }
    }
}

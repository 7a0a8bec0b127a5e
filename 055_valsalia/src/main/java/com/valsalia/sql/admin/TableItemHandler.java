package com.valsalia.sql.admin;

import com.valsalia.sql.common.NamedItem;
import com.valsalia.sql.server.ConnectionRegistry;

import java.sql.SQLException;

/**
 * The admin log in remote mode: each pool's log lines go to the remote admin server, keyed by the
 * pool's address.
 */
class TableItemHandler extends LogWriter{
  protected TableItemHandler(ConnectionRegistry ser){
    super(ser,false);
  }
  protected void closeWriter(Object sury) throws SQLException{
    AdminState.remoteClient.sendText((String)sury);
  }
  protected void writeLine(Object sury,String title) throws SQLException{
    AdminState.remoteClient.sendPair((String)sury,title);
  }
  protected Object openWriter(NamedItem ni) throws SQLException{
    AdminState.remoteClient.sendUrl(ni.getProtocol());
    // The protocol string serves as the key of the new item.
    return ni.getProtocol();
  }
}

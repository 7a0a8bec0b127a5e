package com.valsalia.sql.admin;

import com.valsalia.sql.common.NamedItem;
import com.valsalia.sql.server.ConnectionRegistry;

import java.sql.SQLException;

/**
 * Item handler whose items are plain strings passed to the remote client.
 */
class TableItemHandler extends ItemHandler{
  protected TableItemHandler(ConnectionRegistry ser){
    super(ser,false);
  }
  protected void removeItem(Object sury) throws SQLException{
    AdminState.remoteClient.loadProperties((String)sury);
  }
  protected void renameItem(Object sury,String title) throws SQLException{
    AdminState.remoteClient.sendPair((String)sury,title);
  }
  protected Object addItem(NamedItem ni) throws SQLException{
    AdminState.remoteClient.addConnection(ni.getProtocol());
    // The protocol string serves as the key of the new item.
    return ni.getProtocol();
  }
}

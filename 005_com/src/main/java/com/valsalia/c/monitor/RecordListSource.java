/*
 * Adapts a ConnectionPool to ServerRegistry: getServers returns the pool's item list, and
 * getServer searches that list by id.
 */
package com.valsalia.c.monitor;

import com.dorlafen.msg.ConnectionPool;

import java.util.Vector;

/**
 * A ServerRegistry based on a ConnectionPool
 */
public class RecordListSource implements ServerRegistry {
  ConnectionPool source = null;

public RecordListSource(ConnectionPool source) {
 
  this.source = source;
}
 
/**
 * Returns the first channel whose id equals connectionID, or null when none matches.
 */
public com.dorlafen.msg.AbstractChannel getServer(int connectionID) {
  Vector records = getServers();
  for (int i=0;i<records.size();i++)
    if (((com.dorlafen.msg.AbstractChannel)records.elementAt(i)).getId ()==connectionID)
      return (com.dorlafen.msg.AbstractChannel)records.elementAt(i);
  return null;
}

public Vector getServers() {
  return source.getItems();
}
}

/*
 * ListSource backed by ServerOptions: names, count and column types come straight from it, and
 * getItem asks it for a column value of the channel last passed to setHandler.
 */
package com.valsalia.c.monitor;

import com.dorlafen.msg.server.ServerOptions;

/**
 * List source whose columns are taken from ServerOptions.
 */
public class ResultColumns implements ListSource {

  private ServerOptions source = null;
  protected com.dorlafen.msg.AbstractChannel currentItem = null;

public ResultColumns(ServerOptions source) {
  this.source = source;
}
 
public void setHandler(com.dorlafen.msg.AbstractChannel item) {
  currentItem = item;
}

public String[] getNames() {
  return source.getColumnNames();
}

 

public int size() {
  return source.getColumnCount();
}

/**
 * currentItem stays null until setHandler is first called.
 */
public Object getItem(int col) {
  return source.getValueAt(currentItem,col);
}

public boolean canLock(int col1, int col2) {
	return false;
}

public int getIndex(int col) {
  return source.getColumnType(col);
}
}

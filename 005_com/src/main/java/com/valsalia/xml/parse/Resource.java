/*
 * An abstract source that is opened against a ParserPool, exposes its CharStream result and tracks
 * whether it is open; finalize closes it, and isCacheable returns true unless overridden.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.valsalia.sql.ParserPool;

import java.sql.SQLException;

public abstract class Resource {
  protected CharStream result = null;
  public final CharStream getResult(){
    return result;
  }
  public boolean isOpen(){
    return open;
  }

  protected boolean open = false;

  protected void finalize() throws SQLException{
    close();
  }

  public abstract void openWith(boolean readonly,ParserPool tab) throws SQLException;
  public abstract void close() throws SQLException;


  public boolean isCacheable(){
    return true;
  }
}

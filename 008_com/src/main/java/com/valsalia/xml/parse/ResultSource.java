/*
 * Base for a source of parsed text: subclasses open, close and fill the shared buffer that
 * getBuffer exposes. finalize calls close, so an unclosed source is closed on collection.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.valsalia.sql.XmlReaderPool;

import java.sql.SQLException;

public abstract class ResultSource
{
  protected CharStream buffer = null;
  protected boolean opened = false;

  public final CharStream getBuffer( ) { return buffer; }

  public boolean isOpened( ) { return opened; }
  public boolean isReady( ) { return true; }

  @Override
  protected void finalize( ) throws SQLException
  {
    close( );
  }

  public abstract void open( boolean b, XmlReaderPool s )
          throws SQLException;

  public abstract void close( ) throws SQLException;

}

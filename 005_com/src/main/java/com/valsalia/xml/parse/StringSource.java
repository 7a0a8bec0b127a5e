package com.valsalia.xml.parse;

import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.sql.ParserPool;

import java.sql.SQLException;

/**
 * XML text held in memory, such as an internal entity's replacement text or a string to parse.
 */
public class StringSource extends SourceResolver {
  private final String text;
  private final boolean cacheable;

  public StringSource(String text, boolean cacheable) {
    this.text = text;
    this.cacheable = cacheable;
  }

  public void openWith(boolean readonly, ParserPool tab) throws SQLException {
    result = new CharArrayStream(text.toCharArray());
    open = true;
  }

  public void close() throws SQLException {
    result = null;
    open = false;
  }

  public boolean isCacheable() {
    return cacheable;
  }
}

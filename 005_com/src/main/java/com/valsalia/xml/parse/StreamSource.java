package com.valsalia.xml.parse;

import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.sql.ParserPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;

/**
 * XML text read from a caller's input stream (UTF-8). The stream is read whole when opened.
 */
public class StreamSource extends SourceResolver {
  private final InputStream stream;
  private final boolean cacheable;

  public StreamSource(InputStream stream, boolean cacheable) {
    this.stream = stream;
    this.cacheable = cacheable;
  }

  public void openWith(boolean readonly, ParserPool tab) throws SQLException {
    StringBuilder text = new StringBuilder();
    char[] chars = new char[4096];
    try {
      Reader reader = new InputStreamReader(stream, "UTF-8");
      for (int n; (n = reader.read(chars)) > 0; ) {
        text.append(chars, 0, n);
      }
    } catch (IOException ex) {
      throw SqlErrors.createSqlException("3 " + ex.getMessage(), 787202);
    }
    result = new CharArrayStream(text.toString().toCharArray());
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

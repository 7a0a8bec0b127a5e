package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A store source whose bytes come from a stream (a resource or a URL) rather than from a file
 * that can be sought in: StoreFactory opens a StreamStore on it.
 */
public abstract class StreamSource extends StoreSource{
  public abstract InputStream getInputStream() throws SQLException;
}

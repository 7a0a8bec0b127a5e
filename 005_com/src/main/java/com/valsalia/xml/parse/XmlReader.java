package com.valsalia.xml.parse;

import com.dorlafen.global.CharBuilder;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.CachedCharReader;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.Document;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

/**
 * One XML document file and its parsed Document: the lexer reads the file through it, and flush
 * and close write the document back to its path.
 */
public class XmlReader extends SourceResolver {
  private final Document document;
  private AbstractByteStore store;
  private final StorageConfig options;
  private final String encoding;
  private int capacity;

  public XmlReader(Document document, ResourcePath path, AbstractByteStore store, StorageConfig options, String encoding) {
    this.document = document;
    this.location = path;
    this.store = store;
    this.options = options;
    this.encoding = encoding;
  }

  public XmlElement getRootElement() {
    return document.getDelegate();
  }

  /** The path the document is written to from now on. */
  public void attach(ResourcePath path) throws SQLException {
    // A store open on another path is closed, so the next flush opens the new path.
    if (store != null && (location == null || !location.equals(path))) {
      store.close();
      store = null;
    }
    location = path;
  }

  /** Records kept in memory before they are written out. */
  public void setCapacity(int capacity) {
    this.capacity = capacity;
  }

  private AbstractByteStore getStore() throws SQLException {
    if (store == null) {
      store = FileFactory.open(location, 6, 4096, options);
    }
    return store;
  }

  public void openWith(boolean readonly, ParserPool tab) throws SQLException {
    result = new CachedCharReader(getStore(), false, false, encoding);
    open = true;
  }

  /** Writes the whole document over the file's contents. */
  public synchronized void flush(boolean force) throws SQLException {
    if (!force && location == null) {
      return;
    }
    AbstractByteStore out = getStore();
    out.truncate(0);
    out.seek(0);
    document.invoke(out, new CharBuilder(), encoding == null ? "UTF-8" : encoding);
  }

  public void close() throws SQLException {
    if (open) {
      result.close();
      result = null;
      open = false;
    }
    if (store != null) {
      store.close();
      store = null;
    }
  }
}

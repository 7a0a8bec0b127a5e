package com.valsalia.xml.parse;

import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.CachedCharReader;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlUtils;

import java.sql.SQLException;

/**
 * An external entity of a document: its system identifier resolved against the source that names
 * it, opened as a character stream when the lexer reads it.
 */
public class CachedConnection extends SourceResolver {
  final String publicId;
  final String systemId;
  final String notation;
  private final StorageConfig config;

  private CachedConnection(String publicId, String systemId, String notation, StorageConfig config) {
    this.publicId = publicId;
    this.systemId = systemId;
    this.notation = notation;
    this.config = config;
  }

  public static CachedConnection create(SourceResolver from, String publicId, String systemId,
      String notation, StorageConfig config) throws SQLException {
    CachedConnection entity = new CachedConnection(publicId, systemId, notation, config);
    String uri = systemId;
    try {
      if (from != null && from.getLocation() != null) {
        uri = XmlUtils.resolveUri(from.getLocation().getUri(), systemId);
      }
    } catch (XmlException ex) {
      throw SqlErrors.createSqlException("3 " + ex.getMessage(), 787202);
    }
    entity.location = FileFactory.fromPath(uri, config);
    return entity;
  }

  public void openWith(boolean readonly, ParserPool tab) throws SQLException {
    result = new CachedCharReader(FileFactory.open(location, 6, 4096, config), false, false, null);
    open = true;
  }

  public void close() throws SQLException {
    if (open) {
      result.close();
      result = null;
      open = false;
    }
  }
}

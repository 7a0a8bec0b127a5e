package com.valsalia.xml.parse;

import com.valsalia.concurrent.BlockSource;
import com.valsalia.concurrent.CachedCharReader;

import java.sql.SQLException;

/**
 * Character reader of an XML file: with no charset given, the encoding comes from the byte-order
 * mark of the first bytes (UTF-8 otherwise), as CachedCharReader detects it.
 */
public class XmlCharReader extends CachedCharReader {
  public XmlCharReader(BlockSource source, boolean strict, String encoding) throws SQLException {
    super(source, strict, false, encoding);
  }
}

package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.parse.XmlResultParser;

/**
 * The pool's non-forward XML parser: the same grammar and actions as XmlResultParser, used for
 * documents read without a background thread.
 */
class DefaultResultParser extends XmlResultParser {
  DefaultResultParser(ParserPool pool, StorageConfig config) {
    super(pool, config);
  }
}

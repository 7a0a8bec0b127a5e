package com.valsalia.xml.parse;

import com.valsalia.concurrent.ResourcePath;

/**
 * A source the XML lexer reads from: a document file, an external entity, or text in memory.
 * External entities named in a source are resolved against its location (null for text).
 */
public abstract class SourceResolver extends Resource {
  protected ResourcePath location;

  public ResourcePath getLocation() {
    return location;
  }
}

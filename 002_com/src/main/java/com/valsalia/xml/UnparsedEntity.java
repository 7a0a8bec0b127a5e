package com.valsalia.xml;

import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import java.sql.SQLException;

/**
  * Internal class that provides access to unparsed entity content.
  */

class UnparsedEntity extends NodeBase {

  /**
    * Public identifier of this unparsed entity
    */
  protected String publicId = null;
  /**
    * Name of this unparsed entity
    */
  protected String name;
  /**
    * NDATA type of this unparsed entity
    */
  String notation;

/**
  * Returns public identifier of the entity.
  * @return Public identifier of the entity.
  */
  public String getPublicId () {
    return publicId;
  }

  public String getName () {
    return name;
  }

  UnparsedEntity (String name, String publicId, String notation, FileNode cache, OpenOptions config) {
    super (cache, config);
    this.publicId = publicId;
    this.name=name;
    this.notation=notation;
  }


  /**
   * Closing closes the reader and clears the open flag, so a later reset can open the entity
   * again.
   */
  public void close () throws XmlException {
    closed = false;
    if (statement != null) {
      statement.close ();
      statement = null;
    }
  }

  /**
   * Opens a fresh reader over the cached content. Throws when a notation is set, and when already
   * open, so close must come first.
   */
  public void reset () throws XmlException {
    if (notation!=null) {
      throw new XmlException (2, "3", "Unknown NDATA type '"+notation+"'");
    }
    if (closed) {
      throw new XmlException (2, "2", null);
    }
    try {
      ChunkBuffer context = FileOpener.open(connection, 6, 0, config, 4096);
      statement = new CharsetDecodingReader (cache, context, null);
    } catch (SQLException ex) {
      throw new XmlException (2, "8", ex.getMessage ());
    }
    // Set only after the reader is built, so a failed open leaves the entity closed.
    closed = true;
  }

}

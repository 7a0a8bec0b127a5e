/*
 * Abstract resource base that keeps a file node, open options, a declaration cache and a reader,
 * which getCursor returns and which is null until a subclass sets it.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;

abstract class NodeBase extends AbstractResource{

  protected FileNode connection;
  public XmlDeclaration cache = new XmlDeclaration();
  protected CharsetDecodingReader statement = null;
  protected OpenOptions config;

  public Declaration getCursor(){
	return statement;
  }

  protected NodeBase(FileNode connection, OpenOptions config){
	this.connection = connection;
    this.config = config;
  }

}

/*
 * Holds the state of one streaming parse over a file node. It builds or accepts a chunk buffer,
 * opens a CharsetDecodingReader over it, and tracks the open state, a stack of static contexts,
 * the root, errors and warnings. openStatement relies on the buffer that the constructor sets.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.util.Stack;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import java.sql.SQLException;

/**
 * Supports stream based I/O
 */
public class SessionContext{

  protected boolean open = false;
  
  protected FileNode connection;
	
  private StaticContext top;
  private Stack spareStack;
  
  protected NamespaceBinding2 buffer = new NamespaceBinding2();
  protected CharsetDecodingReader statement = null;
  protected OpenOptions config;

  ObjectList pendingAttributes;
  DocType lock;
  ObjectList children;
  
  Element root;
  ObjectList errors;
  /** The document is read through in the parse call, which then reports its errors. */
  boolean complete;
  private String url;
  private ChunkBuffer factory;
  private FullTextMatchOptions warnings;

  public boolean isOpen(){
	return open;
  }
  
  public boolean isClosable(){
	return true;
  }

  public StaticContext getTopNode(){
    return top;
  }
	
  /**
   * Creates a child of the current top context and makes it the new top. The previous top is saved
   * on a stack, created lazily, so that it can be restored.
   */
  protected StaticContext pushNode(){
    StaticContext node = new StaticContext(top);
    if(top != null){
      if(spareStack == null){
    	  spareStack = new Stack();
      }
      spareStack.push(top);
    }
    return top = node;
  }

  /**
   * Does nothing if top is null or no context was ever saved.
   */
  private void popNode(){
    if((top != null)&&(spareStack != null)){
      top = (StaticContext)spareStack.pop();
    }
  }

  public Declaration getStatement(){
	return statement;
  }

  public String getRootName(){
    return root.getName();
  }
  
  public Element findRoot(String name){
  	return root;
  }

  public void setRoot(Element newRoot){
  }

  /**
   * The encoding argument is stored in url and later passed to the reader in openStatement. When
   * no buffer is given, one is opened from the connection, and an SQLException from that call is
   * rethrown as XmlException.
   */
  public SessionContext(FileNode connection, ChunkBuffer buffer, OpenOptions config, String encoding) throws XmlException{
	this.connection = connection;
    this.config = config;
    this.url = encoding;
	// Initialize XmlStream working buffer
	if(buffer == null){
	  try{
		this.factory = FileOpener.open(connection, 6, 0, config, 4096);
	  }catch(SQLException sqle){
        throw new XmlException(2, "8", sqle.getMessage());
	  }
	}else{
	  this.factory = buffer;
	}
  }
		
  public void closeStatement() throws XmlException{
    if(open == true){
      statement.close();
      statement = null;
      open = false;
    }
  }

  /**
   * If the reader reports an encoding that differs from the requested one, ignoring case, the
   * reported encoding replaces the stored one.
   */
  public void openStatement() throws XmlException{
    statement = new CharsetDecodingReader(buffer, factory, url);
    open = true;
	if((statement.getEncoding() != null)&&(!statement.getEncoding().equalsIgnoreCase(url))){
	  url = statement.getEncoding();
	}
  }

  public FullTextMatchOptions getOrCreateWarnings(){
    if(warnings == null){
   	  warnings = new FullTextMatchOptions();
    }
    return warnings;
  }
  
  /**
   * Hands over the collected warnings and clears them, so the next getOrCreateWarnings starts a
   * new set; returns null if none were created.
   */
  public FullTextMatchOptions takeWarnings(){
    FullTextMatchOptions w = warnings;
    warnings = null;
    return w;
  }
  
}

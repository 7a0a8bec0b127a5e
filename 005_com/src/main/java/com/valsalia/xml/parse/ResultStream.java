/*
 * Opens a character reader over one resource's bytes and keeps the parsing state around it: a
 * stack of StaticContext scopes and a pending FullTextOptions. The byte store comes from the
 * caller or is opened from the resource path. openStream must run before getStream returns a
 * reader, and closeStream releases it. The charset given at construction is replaced by the one
 * the reader reports.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.valsalia.concurrent.CachedCharReader;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.FullTextOptions;
import com.valsalia.xml.IndexTable;
import com.valsalia.xml.StaticContext;
import com.valsalia.xml.XmlException;

import java.sql.SQLException;

public class ResultStream{
  protected boolean open = false;
  public boolean isOpen(){
    return open;
  }
  public boolean isAvailable(){
    return true;
  }

  protected ResourcePath source;
  private StaticContext head;
  private ObjectStack stack;
  protected CachedCharReader stream = null;
  protected StorageConfig config;

  public StaticContext getHead() {
    return head;
  }
  protected StaticContext push() {
    // The new scope is chained to the current head, which is saved on a lazily created stack; the
    // first push has no head to save.
    StaticContext context = new StaticContext(head);
    if (head != null) {
      if (stack == null) {
        stack = new ObjectStack();
      }
      stack.push(head);
    }
    head = context;
    return head;
  }
  private void pop(){
    if(head!=null && stack!=null)
      head=(StaticContext)stack.pop();
  }
  public CharStream getStream(){
    return stream;
  }
  public ResultStream(ResourcePath source,AbstractByteStore mem,StorageConfig settings,String charset) throws XmlException{
    this.source=source;
		this.config = settings;
    this.charset=charset;
    if (mem != null) {
      this.factory = mem;
  	}
    else{
			try {
			  this.factory = FileFactory.open(source,6,4096,settings);
			}
      catch (SQLException ex) {
        // A failure to open the file store is rethrown as an XmlException that carries the SQL
        // message.
        throw new XmlException(787202,"8",ex.getMessage());
    	}
  	}
  }
  public void closeStream() throws SQLException{
    if(open){
      stream.close();
      stream=null;
      open=false;
    }
  }
  public void openStream(ParserPool connection) throws SQLException{
    stream=new XmlCharReader(factory,false,charset);
    open=true;
    // The comparison ignores case, so only a differently spelled encoding name replaces the
    // charset.
    if (stream.getName() != null && !stream.getName().equalsIgnoreCase(charset)) {
      charset=stream.getName();
    }
  }
  public FullTextOptions ensureCase(){
    if(currentCase==null){
      currentCase=new FullTextOptions();
    }
    return currentCase;
  }
  public FullTextOptions takeCase(){
    // Hands the pending options to the caller and clears the field, so the next ensureCase builds
    // a fresh instance.
    try{
      return currentCase;
    }
    finally{
      currentCase=null;
    }
  }
  ObjectList tempA;
  IndexTable index;
  ObjectList tempB;
  ObjectList tempC;
  private String charset;
  private AbstractByteStore factory;
  private FullTextOptions currentCase;
}

/*
 * Holds an element whose content can be released and parsed again from its buffered text. isValid
 * drops the value and children and sets flushed; getValue, getChars and getContent2 then call
 * parseInto, which borrows a parser from the pool and lets it parse this node again. Each editing
 * method first calls markFinished, which brings the content back in and marks this node and its
 * chain of LazyNode ancestors finished, so none of them is released after that. The flags are read
 * once outside the lock and read again under it.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.io.Indexed;
import com.dorlafen.io.Poolable;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.ParserPool;
import com.valsalia.xml.QName2;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.xpath.EvalContext;

import java.sql.SQLException;

public class LazyNode extends ChildNode implements Indexed {
    /**
     * Only stored and returned by the Indexed accessors; nothing else here reads it.
     */
    private int state;
    transient ParserPool pool;
    transient boolean pooled;
    private boolean loading = false; // 是否实际装入中
    transient ObjectHashMap context;
    transient CharStream buffer; // 缓冲中的xml文本
    transient boolean flushed; // 已装入的内容是否已被释放
    private transient boolean finished = false;

  public CharStream getBufferRef( ) { return buffer; }

  public LazyNode( ChildNode parent, QName2 name, ParseNode r, ParserPool p, boolean pooled,
    ObjectHashMap ctx )
  {
    super( parent, name, r );
    this.pool = p;
    this.pooled = pooled;
    this.context = ctx;
    // The parse node's value must be a CharStream, or this cast throws ClassCastException; equals
    // compares this buffer by reference.
    this.buffer = ( CharStream ) r.value;
  }
  @Override
  public int getIndex() {
      return this.state;
  }

  @Override
  public void setIndex(int index) {
      this.state = index;
  }

  //释放已装入的内容，需要时再重新解析；释放成功返回true
  @Override
  public boolean isValid( )
  {
    // Refuses when finished, already released, without buffered text, or in the middle of loading.
    // The flags are checked again under the lock, so only one caller releases, and a node finished
    // meanwhile keeps its edits.
    if( finished ) { return false; }
    if( flushed || buffer == null || isLoading( ) ) { return false; }
    ensureLoaded( );
    synchronized( this )
    {
      if( finished || flushed ) { return false; }
      flushed = true;
      super.setValue( null );
      super.setChildren( null );
    }
    return true;
  }

  @Override
  public void link( Poolable b )
  {
    // Once released the value has been cleared, so the call is passed on only while content is in
    // memory.
    if( !flushed )
    {
        super.link( b );
    }
  }

  @Override
  public boolean isLoading( ) { return loading || super.isLoading( ); }

  /** 内容已释放时重新解析，返回自身； */
  @Override
  public Object getValue( )
  {
    // The second check under the lock lets only one of several concurrent callers reparse; the
    // node itself is returned, never a separate value.
    if( !finished && flushed )
    {
      ensureLoaded( );
      synchronized( this )
      {
        if( flushed )
        {
          parseInto( );
        }
      }
    }
    return this;
  }

    /**
     * loading stays true during the parse so isValid cannot release half-built content. An
     * SQLException is rethrown unchecked, and the parser is reset and given back even on
     * failure.
     */
    private void parseInto() {
        XmlStreamParser parser = (XmlStreamParser) this.pool.borrowParser(this.pooled);

        try {
            this.loading = true;
            parser.parseNode(this);
            // Cleared only when the parse succeeded, so a failed one is tried again on the next
            // access.
            this.flushed = false;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }finally {
            parser.reset();
            this.pool.returnParser(this.pooled, parser);
            this.loading = false;
        }
    }

    private void markFinished() {
        if (!this.finished) {
            boolean unlocked = false;

            synchronized(this) {
                if (!this.finished) {
                    if (this.flushed) {
                        // getValue must run before finished is set, because getValue reparses only
                        // while finished is still false.
                        this.getValue();
                    } else {
                        this.ensureLoaded();
                    }

                    this.finished = true;
                    unlocked = true;
                }
            }

            // Only the caller that set the flag walks upward; ancestors are marked directly
            // without loading them, and the walk stops at the first parent that is not a LazyNode.
            if (unlocked) {
                for(ChildNode z = this.parent; z != null && z instanceof LazyNode; z = z.parent) {
                    ((LazyNode)z).finished = true;
                }
            }

        }
    }

  //返回字符内容，内容已释放时先重新解析
  @Override
  public Object getChars( )
  {
    // Fast path without the lock when the text is present; otherwise a released node is reparsed
    // under the lock and read again, which may still give null if the node has no text.
    Object ret = super.getChars( );
    if( ret != null ) { return ret; }
    if( flushed && ret == null )
    {
    }
    synchronized( this )
    {
      if( flushed )
      {
        parseInto( );
      }
      return super.getChars( );
    }
  }

  //返回正文，内容已释放时先重新解析
  @Override
  public Object getContent2( )
  {
    // Same pattern as getChars: unlocked read first, then a reparse under the lock only while
    // flushed.
    Object ret = super.getContent2( );
    if( ret != null ) { return ret; }
    if( flushed && ret == null )
    {
    }
    synchronized( this )
    {
      if( flushed )
      {
        parseInto( );
      }
      return super.getContent2( );
    }
  }

  @Override
  public boolean equals(Object obj) {
      if(this == obj) {
          return true;
      } else if(this.getOffset() >= 0L && obj instanceof LazyNode) {
          return this.getOffset() == ((LazyNode)obj).getOffset() && this.buffer == ((LazyNode)obj).buffer;
      } else {
          return super.equals(obj);
      }
  }

   // 以下修改操作之前先完成装入，此后不再释放
   @Override
   public void setValue(Object v) {
      // markFinished runs first so the edit lands on loaded content and a later isValid never
      // drops it.
      markFinished();
      super.setValue(v);
   }

    @Override
    public int indexOfValue(Object v) {
        markFinished();
        return super.indexOfValue(v);
    }

    @Override
    public void addValue(Object v) {
        markFinished();
        super.addValue(v);
    }

    @Override
    public void addAttribute(String ns, String name, int type, EvalContext ctx) {
        markFinished();
        super.addAttribute(ns, name, type, ctx);
    }

    @Override
    public void addNamespace(String name, String ns, int type, EvalContext ctx) {
        markFinished();
        super.addNamespace(name, ns, type, ctx);
    }

    @Override
    public Object addElement(String name, int type, EvalContext ctx) {
        markFinished();
        return super.addElement(name, type, ctx);
    }

    @Override
    public void addNode(XmlNode n) {
        markFinished();
        super.addNode(n);
    }

}

/*
 * Reads a stored document as characters for the XML parser. The constructor opens the input from
 * the archive node when no stream is passed; open wraps it in a CharsetReader and keeps the
 * charset name the reader reports; close releases the reader. A stack of static parse contexts is
 * kept, each new one built from the one before, plus a result object made on demand and handed out
 * once by takeResult.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.CharsetReader;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StorageFactory;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.DocumentType;
import com.valsalia.xml.FullTextOptions;
import com.valsalia.xml.StaticContext;
import com.valsalia.xml.XmlException2;

import java.sql.SQLException;

public class XmlInputReader
{
  protected boolean opened = false;

  protected ArchiveNode source;

  public boolean isOpened( ) { return opened; }

  public boolean isSeekable( ) { return true; }

  private StaticContext current; // 当前的解析环境

  public StaticContext getCurrent( ) { return current; }

  private ObjectStack history; // 保存之前的解析环境

  // 备份解析环境栈
  protected StaticContext pushCurrent( )
  {
    // The new context is built from the current one, which is saved so popCurrent can restore it;
    // the first push starts from null and saves nothing.
    StaticContext newContext = new StaticContext( current );
    if( current != null )
    {
      if( history == null )
      {
        history = new ObjectStack( );
      }
      history.push( current );
    }
    current = newContext;
    return current;
  }

  // 还原解析环境栈；
  private void popCurrent( )
  {
    // With no saved history the current context stays unchanged.
    if( current != null && history != null )
    {
      current = ( StaticContext ) history.pop( );
    }
  }

  // 读取器，负责具体的字符转换
  protected CharsetReader reader = null;
  public CharStream getReader( ) { return reader; }

  // 会话组件
  protected ConnectionSettings session;

  ObjectArrayList buffer;
  DocumentType decoderBuffer;
  ObjectArrayList textBuffer;
  ObjectArrayList markBuffer;

  private String encoding;

  private AbstractLobStream input;

  /** 构造器，未给定输入流时打开源文件 */
  public XmlInputReader( ArchiveNode source, AbstractLobStream input, ConnectionSettings session,
    String encoding ) throws XmlException2
  {
    this.source = source;
    this.session = session;
    this.encoding = encoding;
    if( input == null )
    {
      try
      {
        // A failure to open is turned into XmlException2 carrying the SQLException's message.
        this.input = StorageFactory.openForRead( source, 6,
                        4096, session );
      } catch( SQLException e )
      {
        throw new XmlException2(XmlException2.CODE_GENERIC, "8", e.getMessage( ) );
      }
    } else {
      this.input = input;
    }
  }

  // 关闭字符读取器
  public void close( ) throws SQLException
  {
    // Only an opened reader is closed, so a second call does nothing.
    if( opened )
    {
      reader.close( );
      reader = null;
      opened = false;
    }
  }

  /** 打开字符读取器，并记录实际使用的编码 */
  public void open( XmlReaderPool connection ) throws SQLException
  {
    reader = new CharsetReader( input, false, true, encoding );
    opened = true;
    // If the reader reports another charset name (ignoring case), it replaces encoding, so a later
    // open uses it.
    if( reader.getName( ) != null &&
            !reader.getName( ).equalsIgnoreCase( encoding ) )
    {
      encoding = reader.getName( );
    }
  }

  private FullTextOptions result;

  public FullTextOptions getOrCreateResult( )
  {
    if( result == null )
    {
      result = new FullTextOptions( );
    }
    return result;
  }

  public FullTextOptions takeResult( )
  {
    try
    {
      // The finally block clears the field after the value is read, so each result is handed out
      // once and the next getOrCreateResult starts a new one.
      return result;
    } finally
    {
      result = null;
    }
  }

}

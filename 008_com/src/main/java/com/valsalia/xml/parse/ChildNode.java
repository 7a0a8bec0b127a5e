package com.valsalia.xml.parse;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.io.Poolable;
import com.dorlafen.json.JsonTypedNode;
import com.dorlafen.io.SwappingObjectList;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.QName2;

public class ChildNode extends BaseNode implements Poolable
{
  transient ChildNode parent;

  public ChildNode( ChildNode parent, QName2 name, ParseNode node )
  {
    super( name );
    this.parent = parent;
    // Offset counts from 0, so one is taken off the parse node's position.
    this.offset = node.left - 1;
    // A negative length marks the end as not yet known, until updateLength.
    this.setLength( -1 );
  }

  /**
   * Counts ancestors. A node with no parent has depth 0.
   */
  public int getDepth( )
  {
    int depth = 0;
    ChildNode p = parent;
    while( p != null )
    {
      p = p.parent;
      ++depth;
    }
    return depth;
  }

  @Override
  public Object getContent( ) { return parent; }

  /**
   * Only a SwappingObjectList value takes part. Any other value makes this a no-op, and so it does
   * in setPriority.
   */
  @Override
  public void link( Poolable poolable )
  {
    Object value = values( );
    if( value instanceof SwappingObjectList )
    {
      SwappingObjectList b = ( SwappingObjectList ) value;
      b.collectGarbage( poolable, false );
    }
  }

  @Override
  public void setPriority( int i )
  {
    Object value = values( );
    if( value instanceof SwappingObjectList )
    {
      SwappingObjectList b = ( SwappingObjectList ) value;
      // Old entries are evicted only when the shrink reports a change.
      if( b.shrinkCapacity( i ) ) {
          b.evictOldEntries( );
      }
    }
  }

  /** The document the node is read from, and the pool a lazy child's parse runs in. */
  private transient ResultSource source;
  private transient ThreadPool pool;
  /** How many children stay in memory before the older ones are swapped out. */
  private transient int maxSize = Integer.MAX_VALUE - 1;

  @Override
  public void bind( ResultSource source, ThreadPool pool )
  {
    this.source = source;
    this.pool = pool;
  }

  @Override
  public void setBufferSize( int size ) { maxSize = size; }

  public int getMaxSize( ) { return maxSize; }

  /** The values the parser has written into the node: its value holder's list, or its one value. */
  private Object values( )
  {
    Object value = getRawValue( );
    return value instanceof JsonTypedNode ? ( ( JsonTypedNode ) value ).getContent( ) : value;
  }

  public int getChildCount( )
  {
    Object value = values( );
    return value == null ? 0 : value instanceof AbstractObjectList ? ( ( AbstractObjectList ) value ).size( ) : 1;
  }

  /** Swaps the older children of a swapping list out of memory. */
  public void compact( )
  {
    Object value = values( );
    if( value instanceof SwappingObjectList )
    {
      ( ( SwappingObjectList ) value ).evictOldEntries( );
    }
  }

  /** 文档中对应字符的开始位置，从0开始计算； */
  private transient long offset;

  /** 占用长度，负值表示尚未确定； */
  private transient long length;

  public long getOffset( ) { return offset; }

  public void setOffset( long l ) { offset = l; }

  //在整个文档中对应的长度
  public long getLength( ) { return length; }

  /** 设置读取的占用长度； */
  public void setLength( long i )
  {
    length = i;
    // 负值表示长度尚未确定
    setLengthUnset( i < 0 );
  }

  /** 根据已经知道的结束位置更新自己的长度内容 */
  public void updateLength( ParseNode current )
  {
    // Only the first call sets the length. Example: offset 10 and end position 25 give 15. Once
    // the length is non-negative, later calls change nothing.
    if( this.getLength( ) < 0 )
    {
      this.setLength( current.left - ( offset ) );
    }
  }

}

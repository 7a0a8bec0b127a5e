/*
 * Base for parsers that turn XML text into nodes on top of an LR parser. Subclasses supply opening
 * a source, parsing one level of a LazyNode, entity lookup and chunk parsing; the shared part
 * stores parsed values into a node's value holder and picks the list type used for several values.
 * reset drops the cached swapping list and the name cache; LazyNode calls it before giving a
 * borrowed parser back.
 */
package com.valsalia.xml.parse;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.SwappingObjectList;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.json.JsonTypedNode;
import com.dorlafen.parser.LRParser;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.NodeNameCache;
import com.valsalia.xml.ObjectCodec;
import com.valsalia.xml.ValueWrapper;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

public abstract class XmlStreamParser extends LRParser implements Runnable
{
  public abstract ResultSource openNode( ArchiveNode b, AbstractLobStream is, boolean skipFlush )
          throws SQLException;

  /* 解析一层子节点； */
  protected abstract void parseNode( LazyNode arg )
          throws SQLException;

  /** 解析实体 */
  public abstract ValueWrapper resolveEntity( String string )
          throws SQLException;

  /** 解析一段文字 */
  public abstract void parseChunk( XmlNode parent, ObjectHashMap attributes, int endIndex, CharStream reader, long nodeNumber, long offset )
          throws SQLException;

  // 将值加入节点的值容器中；已有值时改用列表存放
  public final void writeValue(XmlNode v, Object o) {
        // The first value is stored as is; on the second, that value moves into a new list tagged
        // with the node's next type byte, and each new value is appended through the holder.
        // Writing a then b gives [a, b].
        JsonTypedNode fv = v.ensureValueHolder();
        if(fv.getFirst() == null) {
            fv.setRawValue(o);
        } else {
            if(!( fv.getFirst() instanceof AbstractObjectList )) {
                AbstractObjectList b = createBuffer();
                b.append(fv.getFirst());
                b.setTypeCode(v.nextByte());
                fv.setRawValue(b);
            }

            fv.append(o);
        }

  }

    private SwappingObjectList cachedBuffer;

    protected final AbstractObjectList createBuffer() {
        // A plain list when not streaming or when pooled plus pending nodes reach 4 (say 3 pooled
        // and 1 pending); otherwise a swapping list, the first built from the session's cache
        // capacity and kept, the later ones built from that one.
        if(!this.streaming) {
            return new ObjectArrayList();
        } else if(this.nodePool.getSize() + this.pendingCount >= 4) {
            return new ObjectArrayList();
        } else if(this.cachedBuffer == null) {
            this.cachedBuffer = new SwappingObjectList(this.session.cacheCapacity, this.connection == null?null:this.connection.getOptions(), this.session, ObjectCodec.getInstance());
            return this.cachedBuffer;
        } else {
            return new SwappingObjectList(this.cachedBuffer);
        }
    }

  protected int pendingCount;
  protected boolean streaming;
  public XmlReaderPool connection;
  public ObjectStack nodePool = new ObjectStack( 20 );

  private NodeNameCache nameCache = new NodeNameCache( );

  public ConnectionSettings session;

  public XmlStreamParser( XmlReaderPool c, ConnectionSettings s )
        {
            this.connection = c;
            this.session = s;
  }

  public void clearState( )
  {
    nameCache.clear( );
  }

  public NodeNameCache getState( )
  {
    return nameCache;
  }

  public void reset( )
  {
    // Dropping cachedBuffer makes the next streaming createBuffer build a fresh swapping list.
    cachedBuffer = null;
    clearState( );
  }

}

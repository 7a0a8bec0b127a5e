/*
 * Parser-driven executors that rebuild XML elements build on this base. Subclasses supply
 * executeOn, which CachedNode calls to repopulate a detached node, along with statement creation
 * and row fetching. appendValue gathers repeated values for one element into a collector from
 * newCollector. newCollector picks a SwapList or an ObjectList based on useCache, depth and the
 * size of the cache stack. The instance also owns a NameCache that callers may read or clear.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.JsonScalar;
import com.dorlafen.parser.LRParser;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.SwapList;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.SequenceWrapper;
import com.valsalia.xml.ValueCodec;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.NameCache;

import java.sql.SQLException;

public abstract class AbstractExecutor
    extends LRParser
    implements Runnable {
  protected abstract void executeOn(CachedNode cf) throws SQLException;
  public abstract XmlReader createStatement(ResourcePath path,
                                               AbstractByteStore pos,
                                               boolean writeable) throws
      SQLException;

  public abstract SequenceWrapper prepareStatement(String file) throws
      SQLException;

  public abstract void fetchRows(XmlElement element,
                                 ObjectHashMap locals, int node,
                                 CharStream buf, long p1, long p2) throws
      SQLException;

  /**将两个XmlElement合在一起的时候，添加在同一个域上时可能会出现本方法*/
  public final void appendValue(XmlElement element, Object element2) {
    JsonScalar elv = element.getOrCreateValue();
    if (elv.getValue2() == null) {
      elv.setValue(element2);
    }
    else {
      // A second value moves the single stored value into a new collector that takes the element's
      // format; from then on each value goes through the scalar's add.
      if (!(elv.getValue2() instanceof ValueList)) {
        ValueList av = newCollector();
        av.add(elv.getValue2());
        av.setFormat(element.get2());
        elv.setValue(av);
      }
      elv.add(element2);
    }
  }

  @SuppressWarnings("unchecked")
	protected final ValueList newCollector() {
    if (useCache) {
      // only shallow nesting shares the swap list
      if (cache.getSize() + depth < 3) {
        // The first SwapList becomes sharedList and is handed out itself, and later calls build a
        // new SwapList from it. Example: cache size 2 plus depth 0 gives 2, which is below 3, so
        // this path runs; at depth 1 the sum is 3 and an ObjectList is returned instead.
        if (sharedList == null) {
          // An executor without a pool passes a null config to the list.
          sharedList = new SwapList(
              session.maxCacheEntries,
              connection == null ? null : connection.
              getConfig(),
              session,
              ValueCodec.getInstance());
          return sharedList;
        }
        else {
          return new SwapList(sharedList);
        }
      }
    }
    return new ObjectList();
  }

  protected int depth;
  protected boolean useCache;

  public ObjectStack cache = new ObjectStack(20);
  private SwapList sharedList;

  public ParserPool connection;
  public StorageConfig session;

  public AbstractExecutor(ParserPool connection, StorageConfig session) {
    this.connection = connection;
    this.session = session;
  }

  public void clearBuffers() {
    buffers.clear();
  }
  public NameCache getBuffers() {
    return buffers;
  }

  private NameCache buffers = new NameCache();
}

/*
 * Keeps two bounded pools of reusable parsers, one per value of the forward flag, and hands them
 * out to parse calls. getValue takes a pooled parser or builds one with newParser, and setValue
 * puts one back while its pool holds fewer than 30. After release both pools are null, so returned
 * parsers are dropped and every getValue builds a new parser.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ParserPool implements com.valsalia.xml.ValueHolder {
   private com.dorlafen.global.ThreadPool config;

   /**
    * Passed to every parser newParser builds.
    */
   private com.valsalia.concurrent.StorageConfig threadPool;

   /**
    * Each pool is locked on its own list; both start empty and are nulled by release.
    */
   private com.dorlafen.global.CircularLinkedList forwardReaders = new com.dorlafen.global.CircularLinkedList();

   private com.dorlafen.global.CircularLinkedList backwardReaders = new com.dorlafen.global.CircularLinkedList();

   /**
    * For xml the flag goes to XmlCharReader. Otherwise a CachedCharReader is built with both
    * options false, and the flag is ignored.
    */
   public com.valsalia.concurrent.CachedCharReader createFetcher(boolean xml, com.valsalia.concurrent.BlockSource source, boolean flag, String encoding) throws SQLException {
      return (com.valsalia.concurrent.CachedCharReader)(xml ? new com.valsalia.xml.parse.XmlCharReader(source, flag, encoding) : new com.valsalia.concurrent.CachedCharReader(source, false, false, encoding));
   }

   protected com.valsalia.xml.parse.AbstractExecutor newParser(boolean forward, com.valsalia.concurrent.StorageConfig storageConfig) {
      return forward ? new com.valsalia.xml.parse.XmlResultParser(this, storageConfig) : new DefaultResultParser(this, storageConfig);
   }

   /**
    * parse uses the backward pool and parseAsync the forward one.
    */
   public com.valsalia.xml.parse.XmlReader parse(com.valsalia.concurrent.ResourcePath path, com.valsalia.concurrent.AbstractByteStore store, boolean flag) throws SQLException {
      return this.parseWith(false, path, store, flag);
   }

   public com.valsalia.xml.parse.XmlReader parseAsync(com.valsalia.concurrent.ResourcePath path, com.valsalia.concurrent.AbstractByteStore store, boolean flag) throws SQLException {
      return this.parseWith(true, path, store, flag);
   }

   private com.valsalia.xml.parse.XmlReader parseWith(boolean forward, com.valsalia.concurrent.ResourcePath path, com.valsalia.concurrent.AbstractByteStore store, boolean flag) throws SQLException {
      com.valsalia.xml.parse.AbstractExecutor parser = (com.valsalia.xml.parse.AbstractExecutor)this.getValue(forward);
      return parser.createStatement(path, store, flag);
   }

   protected com.valsalia.xml.SequenceWrapper parseString(boolean forward, String text) throws SQLException {
      com.valsalia.xml.parse.AbstractExecutor parser = (com.valsalia.xml.parse.AbstractExecutor)this.getValue(forward);

      com.valsalia.xml.SequenceWrapper result;
      try {
         // The parser goes back to its pool in the finally block, so it is returned even when
         // prepareStatement throws.
         result = parser.prepareStatement(text);
      } finally {
         this.setValue(forward, parser);
      }

      return result;
   }

   /**
    * Reads only the bytes from start to end through a RangeStore and fills a fresh element with
    * the given name. The length given to fetchRows is end minus start cast to int.
    */
   public com.valsalia.xml.XmlElement parseRange(com.valsalia.concurrent.AbstractByteStore store, String name, long start, long end, String encoding) throws SQLException {
      com.valsalia.xml.XmlElement element = new com.valsalia.xml.XmlElement(name);
      com.valsalia.concurrent.CachedCharReader reader = new com.valsalia.concurrent.CachedCharReader(new com.valsalia.concurrent.RangeStore(store, start, end), false, false, encoding);
      com.valsalia.xml.parse.AbstractExecutor parser = (com.valsalia.xml.parse.AbstractExecutor)this.getValue(true);
      parser.fetchRows(element, new com.dorlafen.global.ObjectHashMap(), 1, reader, 0L, (int)(end - start));
      return element;
   }

   protected void finalize() {
      this.release();
   }

   /**
    * True only after release.
    */
   public boolean isEmpty() {
      return this.forwardReaders == null && this.backwardReaders == null;
   }

   /**
    * Clears each pool before dropping it, then drops both configuration references, so a second
    * call finds nothing left to do.
    */
   public synchronized void release() {
      if (this.forwardReaders != null) {
         this.forwardReaders.clearAll();
         this.forwardReaders = null;
      }

      if (this.backwardReaders != null) {
         this.backwardReaders.clearAll();
         this.backwardReaders = null;
      }

      this.config = null;
      this.threadPool = null;
   }

   public com.dorlafen.global.ThreadPool getConfig() {
      return this.config;
   }

   public ParserPool(com.dorlafen.global.ThreadPool config, com.valsalia.concurrent.StorageConfig threadPool) {
      this.threadPool = threadPool;
      this.config = config;
   }

   public void returnBackwardReader(com.dorlafen.parser.LRParser parser) {
      this.setValue(false, parser);
   }

   public void returnForwardReader(com.dorlafen.parser.LRParser parser) {
      this.setValue(true, parser);
   }

   /**
    * A pool that is null after release, or already full at 30, silently drops the parser.
    */
   public void setValue(boolean forward, com.dorlafen.parser.LRParser parser) {
      com.dorlafen.global.CircularLinkedList pool = forward ? this.forwardReaders : this.backwardReaders;
      if (pool != null) {
         synchronized(pool) {
            if (pool.size() < 30) {
               pool.add(parser);
            }
         }
      }

   }

   /**
    * Pooled parsers are cast to AbstractExecutor, so only such parsers may be handed back through
    * setValue.
    */
   public com.dorlafen.parser.LRParser getValue(boolean forward) {
      com.dorlafen.global.CircularLinkedList pool = forward ? this.forwardReaders : this.backwardReaders;
      if (pool != null) {
         synchronized(pool) {
            if (pool.size() > 0) {
               return (com.valsalia.xml.parse.AbstractExecutor)pool.removeFirst();
            }
         }
      }

      return this.newParser(forward, this.threadPool);
   }
}

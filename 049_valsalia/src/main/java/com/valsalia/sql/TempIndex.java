/*
 * Builds a single temporary index in a temp file and loads it on demand. The constructor writes
 * the header, opens an IndexFile over the file, then configure reads the header back and builds
 * the tree. execute loads the index once through an IndexLoader, writes are dropped until then,
 * and reset releases the first page so the next execute loads again.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Predicate;
import com.valsalia.global.IntCallback;
import com.valsalia.global.ProtocolConstants;

import java.sql.SQLException;

/**
 * Temporary index named TEMP_INDEX, backed by a TIDX temp file.
 */
class TempIndex extends AbstractCommand {
  private IndexDefinition def;
  private boolean opened = false;
  protected IndexFile table;

  protected Object buildKey() {
    return table.keyData;
  }

  public Object[] splitValues(Object key,String intf) throws SQLException{
    return table.computeKeyPair(key,intf);
  }

  protected TempIndex(String condition,Object key,int keyLength,FileOptions options,String intf) throws SQLException {
     def = new IndexDefinition();
    def.setIndexName((Object) "TEMP_INDEX");
    def.keyLength = keyLength;
    def.indexType = 1;
    def.expression = condition;
    def.keyData = key;

    AbstractDataFile tmp[]= { FileFactory.openTemp("TIDX",options)};
    // The header has to be in the file before IndexFile and configure read it; the same 1024 is
    // passed to both.
    IndexManager.writeIndexHeader(0,tmp[0],false,this.def,false,1024, intf);
    this.table = new IndexFile(tmp,0,0, null , ProtocolConstants.EMPTY_BYTES,1024,intf);

    // init the tree
    this.configure(intf);
  }

  protected synchronized void reset() {
    // Only a loaded index is reset; a page release failure is ignored, and the page slot is
    // cleared either way.
    if (!this.opened) return;
    this.opened = false;

    if (this.table.pages[0] != null){
      try{
        this.table.pages[0].release();
      }catch (SQLException nse1) {}
      this.table.pages[0]= null;
    }
  }

  protected void execute(IndexLoader loader,FileOptions options,String intf,boolean t) throws SQLException{
    // The unlocked check lets callers skip synchronization once the index is loaded.
    if (this.opened) return;
    // The flag is checked again under the lock so that only one caller loads. It is set before
    // loading and cleared again if the load throws.
    synchronized (this) {
      if (this.opened) return;
      this.opened = true;

      boolean loaded = false;
      try {
        loader.loadIndex(this,options,intf, t);
        loaded = true;
      } finally {
        if (!loaded) this.opened = false;
      }
    }
  }

  protected void configure(String intf) throws SQLException {
    this.table.loadHeader(intf);
    this.table.keyData=this.def.keyData;
    this.table.updatePadByte();
    this.table.tree = new BTreeNode(this.table);
  }

  protected synchronized void writeValue(Object key,int record,String intf) throws SQLException {
    // Before loading, or after reset, writes are dropped without error.
    if (!this.opened) return;
    this.table.seekKey(key, record,intf);
  }

  protected synchronized void writeRaw(Object key,int record,String flag) throws SQLException {
    if (!this.opened) return;
    this.table.containsKeyValue(key, record,flag);
  }

  protected synchronized void bindParams(IntCallback table, Predicate key,Object[] values) throws SQLException {
    // values must really be a byte[][], or the cast throws; unlike the writes, this runs whether
    // or not the index is loaded.
    this.table.getTree().scan(table, key, (byte[][])values);
  }
}

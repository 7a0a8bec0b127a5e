/*
 * Maintains the B-tree indexes of a table's records and writes their on-disk headers. Record
 * changes enter through insertRecord, updateRecord and updatePair, which walk pendingIndexes. For
 * each index they take the lock from getLockedIndex, load the record into the shared logWriter to
 * compute the key, then insert the key and flush the tree. The handles, assets and rows arrays are
 * indexed by the same id, and flushIndexes uses them to rewrite headers through createIndexFile or
 * writeIndexHeader. After close, rows is null, so flushes must come before it.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.DataRegion;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.NumberCodec;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

import java.sql.SQLException;

public class IndexManager{
  /**
   * Indexes that every record change is applied to, in list order; the rollback in updateAll and
   * writeAll depends on that order.
   */
  protected com.valsalia.global.ObjectArrayList pendingIndexes=new com.valsalia.global.ObjectArrayList(20);

  /**
   * Holds one record at a time for the key and filter expressions; callers synchronize on it, so
   * it has to be set before any record change.
   */
  public RecordCache logWriter=null;
  protected LargeObjectAccess[] handles=null;
  public AbstractFile[] assets=null;
  /**
   * Per id, the indexes stored in the file of handles[id]; element 0 decides how flushIndexes
   * rewrites that file.
   */
  public transient BTreeIndex[][] rows=null;

  protected void finalize() throws SQLException {
    close();
  }
  /**
   * Closes and clears each handle; assets is cleared only when handles was set, while rows is
   * always dropped.
   */
  public synchronized void close() throws SQLException {
    rows = null;
    if (handles!=null) {
      for (int i=0;i<handles.length;i++){
        if (handles[i]!=null){
          handles[i].close();
          handles[i]=null;
        }
      }
      handles = null;
      assets = null;
    }
  }


  /* rewrites the headers of the given indexes
   */
  public final void flushIndexes(String encoding, int[] ids, int head, String currentData)
  throws SQLException {
      for (int i=0;i<ids.length;i++){
      int nid = ids[i];
      // Ids with no indexes are skipped. If the first index has a name, the whole file is rebuilt
      // with every index of that id; otherwise only the first header is rewritten at its
      // blockOffset.
      if (rows[nid].length>0) {
        handles[nid].seek(0L);
        if (rows[nid][0] instanceof BTreeIndex) {
          handles[nid].seek(0L);
          if (rows[nid][0].getIndexName(currentData)!=null) {
            IndexManager.createIndexFile(assets[nid],handles[nid],false,rows[nid],currentData);
          } else {
            // entryCount is passed as the root node offset that the header records.
            IndexManager.writeIndexHeader(rows[nid][0].blockOffset,handles[nid],false,rows[nid][0],false,rows[nid][0].entryCount,currentData);
          }
        }
      }
    }
  }

  public void insertRecord(int recordId,byte[] record,int size,int lockTimeout,String encoding)
  throws SQLException {
    // Inserts through insertOne into every pending index; if the index at position 2 fails,
    // positions 0 and 1 go through updateOne and the failing one is left as is.
    updateAll(pendingIndexes,recordId,record,size,lockTimeout,encoding);
  }
  // on failure the indexes already processed are reverted and their errors chained
  synchronized private void writeAll(int recordId,com.valsalia.global.ObjectArrayList indexes,byte[] record,int size,int lockTimeout,String encoding)
  throws SQLException{
    int i=0;
    try{
      for (;i<indexes.size();i++){
        updateOne((BTreeIndex)indexes.get(i),
         recordId,record,size,lockTimeout,encoding);
      }
    }catch(SQLException e){
      // Errors raised while reverting are appended in turn behind the original exception, which is
      // the one rethrown.
      SQLException chain=e;
      for (int j=0;j<i;j++){
        try{
          insertOne((BTreeIndex)indexes.get(j),
            recordId,record,size,lockTimeout,encoding);
        }catch(SQLException ex){
          chain.setNextException(ex);
          chain=ex;
        }
      }
      throw e;
    }
  }

  public void updateRecord(int recordId,byte[] record,int size,int lockTimeout,String encoding)
  throws SQLException {
    // Applies updateOne to each pending index, and on failure reverts the earlier ones with
    // insertOne.
    writeAll(recordId,pendingIndexes,record,size,lockTimeout,encoding);
  }
  // on failure the indexes already processed are reverted and their errors chained
  synchronized private void updateAll(com.valsalia.global.ObjectArrayList indexes,int recordId,byte[] record,int size,int lockTimeout,String encoding)
  throws SQLException{
    int i=0;
    try{
      for (;i<indexes.size();i++){
        insertOne((BTreeIndex)indexes.get(i),
            recordId,record,size,lockTimeout,encoding);
      }
    }catch(SQLException e){
      SQLException chain=e;
      for (int j=0;j<i;j++){
        try{
          updateOne((BTreeIndex)indexes.get(j),
           recordId,record,size,lockTimeout,encoding);
        }catch(SQLException ex){
          chain.setNextException(ex);
          chain=ex;
        }
      }
      throw e;
    }
  }

  /* returns false if the record has been ignored because the filter expression returns false
   */
  private boolean insertOne(BTreeIndex one,int record_id,byte[] record,int size,int lockTimeout,String encoding)
  throws SQLException {
    // The lock covers key computation and insertion, and is released in finally even when they
    // throw.
    DataRegion wl = one.getLockedIndex(false,lockTimeout);
    try {
      return writeOne(one,record_id,record,size,encoding);
    } finally {
      DataRegion.release(wl);
    }
  }

  private boolean writeOne(BTreeIndex one,int record_id,byte[] record,int size,String encoding)
  throws SQLException {
    boolean insertCompleted;
    Object filterResult;
    Object filter=one.filter;
    // Resetting the record and evaluating the filter and key stay under one lock; otherwise
    // another thread could replace the record between these steps.
    synchronized(logWriter){
      // the record the key and filter expressions read
      logWriter.resetRecord(record_id,record,size);
      // A record that fails the filter of a conditional index is left out of that index and false
      // is returned, with the tree untouched.
      if (filter!=null && !ExpressionUtil.checkCondition(filter,1,encoding)) return false;
      filterResult=ExpressionUtil.evaluate(one.keyValue,1,encoding);
    }
    // The key is inserted with the index object locked, and the tree is flushed after every single
    // key.
    synchronized(one) {
      insertCompleted=one.insertKey(filterResult,record_id,encoding);
      one.getTree().flush();
    }
    return insertCompleted;
  }

  private boolean updateOne(BTreeIndex one,int record_id,byte[] record,int size,int lockTimeout,String encoding)
  throws SQLException {
    DataRegion wl = one.getLockedIndex(false,lockTimeout);
    try {
      return rewriteOne(one,record_id,record,size,encoding);
    } finally {
      DataRegion.release(wl);
    }
  }

  private boolean rewriteOne(BTreeIndex one,int record_id,byte[] record,int size,String encoding)
  throws SQLException {
    boolean updateCompleted;
    Object newFilterResult;
    Object filter=one.filter;
    synchronized(logWriter){
      // the record the key and filter expressions read
      logWriter.resetRecord(record_id,record,size);
      if (filter!=null && !ExpressionUtil.checkCondition(filter,1,encoding)) return false;
      newFilterResult=ExpressionUtil.evaluate(one.keyValue,1,encoding);
    }
    synchronized(one) {
      // Same steps as writeOne, except the key goes through tryInsertKey, whose result is
      // returned.
      updateCompleted=one.tryInsertKey(newFilterResult,record_id,encoding);
      one.getTree().flush();
    }
    return updateCompleted;
  }

  /* here one is changed from (key,value1) to (key,value2)
   */
  public void updatePair(int record_id,
      byte[] oldRecord,int size1,byte[] newRecord,int size2,int lockTimeout,String encoding)
  throws SQLException {
    updatePairs(pendingIndexes,record_id,oldRecord,size1,newRecord,size2,lockTimeout,encoding);
  }
  /**
   * Unlike updateAll and writeAll, a failure ends the loop without reverting indexes already done.
   */
  synchronized public void updatePairs(com.valsalia.global.ObjectArrayList indexes,int recordId,
      byte[] oldRecord,int size1,byte[] newRecord,int size2,int lockTimeout,String encoding)
  throws SQLException {
    for (int i=0;i<indexes.size();i++){
        updatePairOne((BTreeIndex)indexes.get(i),
                      recordId,oldRecord,size1,newRecord,size2,lockTimeout,encoding);
    }
  }
  private void updatePairOne(BTreeIndex one,int record_id,
     byte[] oldRecord,int size1,byte[] newRecord,int size2,int lockTimeout,String encoding)
  throws SQLException {
    DataRegion wl = one.getLockedIndex(false,lockTimeout);
    try{
      // The old record's key goes through rewriteOne and the new one through writeOne, both under
      // the single lock taken above. Either failure is wrapped in error 143360, with the cause as
      // next exception.
      rewriteOne(one,record_id,oldRecord,size1,encoding);
      writeOne(one,record_id,newRecord,size2,encoding);
    }catch(SQLException e){
      SQLException sqle=SQLState.SQLException("Failed to update Record "+
                record_id+" because of corrupted index file. "+
                "For more information, please use SQLException.getNextException().",
                143360);
      sqle.setNextException(e);
      throw sqle;
    }finally{
      DataRegion.release(wl);
    }
  }

  /* writes a blank root header, then one header per index and registers each index name in the root node
   */
  protected static final void createIndexFile(AbstractFile table, LargeObjectAccess handle,
                                    boolean bUnique, IndexSpec[] param, String encoding)
  throws SQLException {
    IndexSpec rmd=new IndexSpec();
    rmd.keyLength=10;
    // The root header sits at offset 0 with key length 10, and its node sits at 0x400 (1024).
    writeIndexHeader(0,handle,bUnique,rmd,true,0x400,encoding);
    IndexNode root=new IndexNode(new BTreeIndex(new LargeObjectAccess[]{handle},0,0,null,null,0,encoding));
    byte[] bytes=new byte[rmd.keyLength];
    // Both elements share one buffer, so refilling bytes changes both halves of the pair passed to
    // root.insert.
    byte[][] objects=new byte[][]{bytes,bytes};

    IndexSpec r;
    byte[] sz;
    int len,i;
    int node_len=512+1024;
    for (int ii=0;ii<param.length;ii++){
      r=param[ii];
      sz=ObjectUtils.toBytes(r.getIndexName(encoding),encoding);
      // Names are cut to 10 bytes and padded with zeros; a 4-byte name fills bytes 0-3 and zeros
      // 4-9.
      len=(sz.length<=rmd.keyLength?sz.length:rmd.keyLength);
      for (i=0;i<len;i++) bytes[i]=sz[i];
      for (i=len;i<rmd.keyLength;i++) bytes[i]=0;
      // Each slot is 1536 bytes, a 1024-byte header plus a 512-byte node header: index 0 has its
      // header at 1536 and node at 2560, and index 1 has 3072 and 4096.
      int os=node_len*(ii+1);
      writeIndexHeader(os,handle,bUnique,r,false,os+0x400,encoding);
      // The root maps each truncated name to the offset of its header.
      root.insert(objects,os);
    }
    root.flush();
  }

  protected static final void writeIndexHeader(int offset,LargeObjectAccess handle,
     boolean bUnique,IndexSpec rmd,boolean allBlank,int rootNodeOffset,String encoding)
  throws SQLException {
    byte[] header=new byte[1024];
    int pos=0;

    // Bytes 0-3 hold the root node offset, 4-11 are zero and 12-13 hold the key length; flags
    // start at byte 14.
    NumberCodec.putInt(rootNodeOffset, header, pos, 4); pos+=4;

    NumberCodec.putInt(0, header, pos, 4); pos+=4;

    NumberCodec.putInt(0, header, pos, 4); pos+=4;

    // length of single key
    NumberCodec.putInt(rmd.keyLength, header, pos, 2); pos+=2;

    // A blank header gets fixed flags and a 1 at bytes 504, 506 and 510, the same length slots a
    // normal header fills for its expression and filter.
    if (allBlank){
      header[pos]=(byte)0xE0;
      header[pos+1]=0x01;
      header[504]=1;
      header[506]=1;
      header[510]=1;
    }else{
      header[pos]=0x20;
      // In the flag byte, 0x20 is always set, 0x40 when the header is not at offset 0, 1 for
      // unique, otherwise 4 for normal, and 0x08 for conditional; a unique filtered index at 1536
      // gives 0x69.
      if (offset!=0) header[pos]|=0x40;

      if (bUnique || rmd.kind==IndexSpec.TYPE_UNIQUE) header[pos]|=1;
      else if (rmd.kind==IndexSpec.TYPE_NORMAL) header[pos]|=4;

      if (rmd.filter!=null) header[pos]|=0x08; // it is conditional index

      header[pos+1]=2;
      if (rmd.kind==IndexSpec.TYPE_FULLTEXT) {
        header[pos+1]=5;
      }
      if (rmd.descending) {
        header[502]|=0x01;
      }

      byte[] expressionBytes=StringCodec.encode(rmd.expression,encoding);
      // The expression is copied from byte 512 and followed by a zero byte, so at most 511 bytes
      // fit before byte 1024.
      if (expressionBytes.length>511) {
        throw SQLState.SQLException("the length of "+rmd.expression+" expression is over 511 bytes limitation.",
                                    139264);
      }
      int expression1Length=expressionBytes.length+1;
      // expression length
      NumberCodec.putInt(expression1Length, header, 510, 2);
      NumberCodec.putInt(expression1Length, header, 0x1f8, 2);

      // copy expression to index info header
      ArrayUtils.copyBytesAt(expressionBytes, header, 512);

      // write filter expression
      if (rmd.filter!=null){
        byte[] filterBytes=StringCodec.encode(rmd.secondExpression,encoding);
        // The filter follows the expression and must fit in what remains: a 100-byte expression
        // gives expression1Length 101, allowing at most 410 filter bytes placed from byte 613.
        if (filterBytes.length>511-expression1Length) {
          throw SQLState.SQLException("the length of "+rmd.expression+" for "+rmd.secondExpression+" expression "+
                                      "is over 510 bytes limitation.",
                                      139264);
        }
        // copy filter after the expression
        ArrayUtils.copyBytesAt(filterBytes, header, 512+expression1Length);
        NumberCodec.putInt(filterBytes.length+1, header, 0x1fa, 2);
      }else{
        NumberCodec.putInt(1, header, 0x1fa, 2);
      }
    }


    byte[] nodeHeader=new byte[512];
    IndexNode.writeHeader(nodeHeader,3,0,488,
                          -1,-1,IndexNode.bitLength(rmd.keyLength),3);
    // Header and node header go to the handle at offset in one call; together they are 1536 bytes,
    // matching node_len in createIndexFile.
    handle.writeTwoArraysUnlocked(offset,header,nodeHeader);
  }
}

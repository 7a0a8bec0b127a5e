/*
 * Keeps an in-memory sorted list of encoded column keys, each entry carrying the row numbers
 * stored under it, and answers searches over it. write, writeAt and delete encode a row's column
 * through readRecord and change the list only while the index is active; close makes it inactive
 * and empties the list. search finds a key's position with indexOfKey or indexOfFrom and passes
 * the entries in the chosen range to collectRows or collectEntryRows, while firstRow looks up one
 * row number for a row's key.
 */
package com.valsalia.sql;

import com.valsalia.expression.Condition;
import com.valsalia.expression.Expression;
import com.valsalia.global.IntArrayList;

import java.sql.SQLException;

/**
 * An in-memory index that keeps encoded column keys in sorted order together with their row numbers.
 */
class MemoryIndex extends IndexDefinition {
  private Object key;
  private SortedEntryList rows;
  
  /**
   * Bit 1 is always set; 256 marks an active index and 128 a closed one.
   */
  public int getFlags() {return 1|(active?256:128);}
  protected Object getKey() {return key;}
  public byte[] readRecord(Object handle,int colNdx,String charset) throws SQLException {return encode(this,handle,colNdx,charset);}
  /**
   * After close, write, writeAt and delete do nothing because they all test active first.
   */
  protected synchronized void close() {if(active) {active=false;rows.clear();}}
  
  /** Records the key of a row into the list. */
  protected synchronized void write(Object handle,int rowNo,int colNdx,String charset) throws SQLException {if(active) rows.put(readRecord(handle,colNdx,charset),rowNo);}
  /** Inserts the key of a row into the list at the given position. */
  protected synchronized void writeAt(Object handle,int rowNo,int colNdx,String charset,int at) throws SQLException {if(active) rows.add(readRecord(handle,colNdx,charset),rowNo,at);} 
  protected synchronized void delete(Object handle,int rowNo,int colNdx,String charset) throws SQLException {if(active) rows.updateValue(readRecord(handle,colNdx,charset),rowNo);}
  
  protected MemoryIndex(Object key) {
    this.key=key;
    this.rows=new SortedEntryList();
  }

  /**
   * Passes each entry at positions from through from+count-1 to IndexedValue.copyFlagsTo with the
   * list; a count of 0 does nothing, and callers keep the range inside the list.
   */
  private void collectRows(IntArrayList list,int from,int count) {
    int end=count+from;
    for(int i=from;i<end;i++) {
      IndexedValue.copyFlagsTo(list,(ComparableValue)rows.get(i));
    }
  }

  /**
   * Walks the same range as collectRows but goes through IndexedValue.copyFlagsFrom.
   */
  private void collectEntryRows(IntArrayList list,int from,int count) {
    int end=count+from;
    for(int i=from;i<end;i++) {
      IndexedValue.copyFlagsFrom(list,(ComparableValue)rows.get(i));
    }
  }

  /**
   * Collects the row numbers matching a condition.
   * A negative search result is the encoded insertion point -(pos+1).
   */
  protected synchronized IntArrayList search(Condition condition,Object[] keys,int evalFlags) throws SQLException {
    IntArrayList list=new IntArrayList(5);
    switch(condition.operator) {
    case 1031: {
      // A found key is skipped by stepping past it: with keys 10,20,30 and key 20 found at 1, pos
      // becomes 2 and only 30 is collected, while key 25 gives -3, so pos is again 2.
      int pos=rows.indexOfKey(keys[0]);
      if(pos<0) pos=-(pos+1);
      else pos++;
      if(pos<rows.size()) collectRows(list,pos,rows.size()-pos);
      break;
    }
    case 1032: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos<0) pos=-(pos+1);
      if(pos>0) collectRows(list,0,pos);
      break;
    }
    case 1033: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos<0) pos=-(pos+1);
      if(pos<rows.size()) collectRows(list,pos,rows.size()-pos);
      break;
    }
    case 1034: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos<0) pos=-(pos+1);
      else pos++;
      if(pos>0) collectRows(list,0,pos);
      break;
    }
    case 1035: {
      int pos=rows.indexOfKey(keys[0]);
      // When the key is found, every entry except the one at pos is collected; when it is not
      // found, the whole list is collected.
      if(pos>=0) {
        if(pos>0) collectRows(list,0,pos);
        if(pos+1<rows.size()) collectRows(list,pos+1,rows.size()-pos-1);
        break;
      }
      collectRows(list,0,rows.size());
      break;
    }
    case 1036:
    case 1037: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos>=0) collectRows(list,pos,1);
      break;
    }
    case 1071: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos<0) pos=-(pos+1);
      // Scans from the insertion point while entries compare equal or compareTo returns
      // Integer.MAX_VALUE, and collects those whose value makes condition.right evaluate to true;
      // any other comparison result ends the scan.
      for(;pos<rows.size();pos++) {
        ComparableValue entry=(ComparableValue)rows.get(pos);
        int cmp=entry.compareTo(keys[0]);
        if(cmp!=0&&cmp!=Integer.MAX_VALUE) return list;
        Object result=Expression.evaluate(entry.value,(Object[])condition.right,evalFlags,null);
        if(result instanceof Boolean&&((Boolean)result).booleanValue()) collectRows(list,pos,1);
      }
      return list;
    }
    case 1078: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos<0) pos=-(pos+1);
      if(pos<rows.size()) {
        // The end is looked up from pos onward and moved past a found match, so with keys 10,20,30
        // and bounds 15 and 20, pos is 1, end is 2, and only 20 is taken.
        int end=rows.indexOfFrom(pos,keys[1]);
        if(end<0) end=-(end+1);
        else end++;
        if(end>=pos) collectRows(list,pos,end-pos);
      }
      break;
    }
    case 1081: {
      int pos=0;
      for(int n=0;n<keys.length;n++) {
        // Each lookup starts where the previous key left off, so a key smaller than the one before
        // it is only searched for from that point on; an insertion point at the end stops the
        // loop.
        pos=rows.indexOfFrom(pos,keys[n]);
        if(pos>=0) {
          collectRows(list,pos,1);
          pos++;
        }
        else {
          pos=-(pos+1);
          if(pos>=rows.size()) break;
        }
      }
      break;
    }
    case 1082: {
      int pos=rows.indexOfKey(keys[0]);
      if(pos>=0) collectEntryRows(list,pos,1);
      break;
    }
    case 1091:
      collectEntryRows(list,0,rows.size());
      break;
    case 1093:
      collectRows(list,0,rows.size());
      break;
    default:
      break;
    }
    return list;
  }

  /** Returns the first row number stored for the key of a row, or 0 if none. */
  protected int firstRow(Object handle,int colNdx,String charset) throws SQLException {
    int pos=rows.indexOfKey(readRecord(handle,colNdx,charset));
    if(pos>=0) {
      ComparableValue entry=(ComparableValue)rows.get(pos);
      // An IndexedValue gives its first stored row and a FlagValue gives its first set bit; no
      // match yields 0.
      if(entry instanceof IndexedValue) {
        if(((IndexedValue)entry).flags.getSize()>0) return ((IndexedValue)entry).flags.get(0);
      }
      else {
        int row=((FlagValue)entry).flagSet.firstSetBit();
        if(row>=0) return row;
      }
    }
    return 0;
  }
}

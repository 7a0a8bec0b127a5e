/*
 * Holds a sheet index, a first index and a run of 16-bit entries, one for each position from the
 * first index onward. It is either parsed from a record body or built from a list of IndexedValue
 * objects, whose entries are cell format indexes looked up through a SheetWriter. serialize writes
 * the entries back followed by a trailing last index.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.bytes.LittleEndian;

/**
 * Record (190) with one 16-bit entry per position, starting at a first index.
 */
class IndexListRecord extends WritableRecord{
  private int sheetIndex;
  private int firstIndex;
  private int lastIndex;
  private int[] entries;

  protected int getSheetIndex(){
    return sheetIndex;
  }
  protected IndexListRecord(int id,ByteArrayBuffer r){
    super(id);
    sheetIndex=r.readInt(0,2);
    firstIndex=r.readInt(2,2);
    // The last index sits in the final two bytes of the body, after the entries.
    lastIndex=r.readInt(r.size()-2,2);
    int count=this.lastIndex-this.firstIndex+1;
    if(count<=0){
      // Stored last index is invalid; derive the count from the record length.
      count=(r.size()-6)/2;
      lastIndex=this.firstIndex+count-1;
    }
    entries=new int[count];
    for(int i=4,c=0;c<count;c++,i+=2){
      entries[c]=r.readInt(i,2);
    }
  }

  /**
   * Contruct index record from the list.
   */
  protected IndexListRecord(ObjectList temp,SheetWriter order){
    super(190);
    IndexedValue basic=(IndexedValue)temp.get(0);
    // The first value's getSize and getCapacity supply the sheet index and the first index. The
    // rest of the list is treated as consecutive positions after it.
    sheetIndex=basic.getSize();
    firstIndex=basic.getCapacity();
    lastIndex=firstIndex+temp.size()-1;
    entries=new int[temp.size()];
    for(int i=0;i<temp.size();i++){
      IndexedValue value=(IndexedValue)temp.get(i);
      entries[i]=order.getCellFormatIndex(value);
    }
  }

  protected byte[] serialize(BiffWorkbook ctx){
    byte[] r=new byte[entries.length*2+6];
    LittleEndian.write(sheetIndex,r,0,2);
    LittleEndian.write(firstIndex,r,2,2);
    int v=4;
    for(int i=0;i<entries.length;i++){
      LittleEndian.write(entries[i],r,v,2);
      v+=2;
    }
    // The trailing last index is recomputed from the entry count, not copied from the lastIndex
    // field.
    LittleEndian.write(firstIndex+entries.length-1,r,v,2);
    return r;
  }

  protected int getEntryCount(){
    return entries.length;
  }

  protected int getFirstIndex(){
    return firstIndex;
  }

  protected int getEntry(int offset){
    return entries[offset];
  }
}

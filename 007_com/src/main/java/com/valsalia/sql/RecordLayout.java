/*
 * Works out a fixed-width byte layout for a record and allocates its buffer. The constructor
 * groups the selected columns by key id and gives each column a type, a slot length and an offset.
 * It then adds an optional null bitmap and sizes a single buffer that also covers the extra space
 * and the linked writer's bytes. release drops the arrays.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.IntList;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.country.Operators;
import com.valsalia.country.RowWriter;

class RecordLayout{
  protected Object[] values=null;
  protected boolean[] nullFlags=null;
  protected int[] columnIndexes=null;
  protected int[][] indexGroups=null;
  protected int[] columnTypes=null;
  protected int[] sizeFlags=null;
  protected int[] offsets=null;
  protected int[] lengths=null;
  protected byte[] buffer=null;
  protected int bufferOffset;
  protected int extraSize;
  protected RowWriter linkedBuffer;

  protected RecordLayout(int[] keyIds,Object[] values,
      boolean[] nullFlags,int[] columnIds,int[] columnIndexes,int extraSize,
          RowWriter linkedBuffer,Boolean nullBitmap,boolean hasFlag,int precision,String encoding) throws SQLException{
    this.values=values;
    this.nullFlags=nullFlags;
    this.extraSize=extraSize;
    this.linkedBuffer=linkedBuffer;

    this.columnIndexes=columnIndexes;

    // Each selected column goes into the group of the first key id equal to its column id. For
    // example, keyIds {7,9} with column ids 9,7,9 give groups {1} and {0,2}. A column that matches
    // no key joins no group.
    IntList bas[]=IntList.newArray(keyIds.length,columnIndexes.length);
    for(int i=0;i<columnIndexes.length;i++){
    	for(int j=0;j<keyIds.length;j++){
    		if(columnIds[columnIndexes[i]]==keyIds[j]){
    			bas[j].add(i);
    			break;
    		}
    	}
    }
    this.indexGroups=IntList.toArrays(bas);

    columnTypes=new int[columnIndexes.length];
    sizeFlags=new int[columnTypes.length];
    offsets=new int[columnIndexes.length];
    lengths=new int[columnIndexes.length];

    encoding.startsWith(encoding);
    bufferOffset=0;
    // A leading flag byte pushes every column offset up by one.
    if(hasFlag)bufferOffset++;
    for(int i=0;i<columnIndexes.length;i++){
    	columnTypes[i]=TypeUtil.typeOf(values[columnIndexes[i]]);
    	if(Operators.isLargeType(columnTypes[i])){
    		sizeFlags[i]=0;
    		lengths[i]=20;
    	}else{
    		sizeFlags[i]=-1;
      	lengths[i]=Operators.byteLength(columnTypes[i],values[columnIndexes[i]],precision,encoding);
      	// Values longer than 64 bytes (except type 2003), or with a negative length, fall back to
      	// a 20-byte slot with sizeFlags 0, just like large types. For example, with a flag byte,
      	// lengths 4 and 8 give offsets 1 and 5, and bufferOffset ends at 13.
      	if((lengths[i]>64 && columnTypes[i]!=2003)
      	    || lengths[i]<0){
      		sizeFlags[i]=0;
      		lengths[i]=20;
      	}
    	}
    	offsets[i]=bufferOffset;
    	bufferOffset+=lengths[i];
    }
    if(nullBitmap!=null){
		// one null bit per value
		bufferOffset+=(values.length+7)/8;
    }

    buffer=new byte[bufferOffset+extraSize+(linkedBuffer==null?0:linkedBuffer.totalLength)];
  }

  protected void finalize(){
    release();
  }

  protected void release(){
    values=null;
    nullFlags=null;
    columnIndexes=null;
    indexGroups=null;
    columnTypes=null;
    offsets=null;
    lengths=null;
    buffer=null;
  }
}

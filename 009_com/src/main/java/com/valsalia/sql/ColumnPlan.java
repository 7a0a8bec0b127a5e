package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.sql.SqlTypes;
import com.valsalia.aggregate.ExtraLayout;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;

class ColumnPlan {

	/**
	 * values to set
	 */
	protected Object[] values = null;
	
	protected boolean[] nullFlags = null;
	
	/**
	 * positions into values
	 */
	protected int[] indexes = null;
	
	/**
	 * for each entry of originSet, the positions in indexes mapped to it
	 */
	protected int[][] groupIndexes = null;
	
	/**
	 * SQL type of each value
	 */
	protected int[] types = null;
	
	protected int[] adjustments = null;

	/**
	 * offset of each value in buffer
	 */
	protected int[] offsets = null;
	
	/**
	 * size reserved for each value in buffer
	 */
	protected int[] sizes = null;

	protected byte[] buffer = null;

	/**
	 * bytes used by the values in buffer
	 */
	protected int bufferOffset;
	
	/**
	 * extra bytes at the end of buffer
	 */
	protected int extraSize;
	
	protected ExtraLayout extraInfo;
	
	@Override
	protected void finalize(){
		releaseArrays();
	}

	protected void releaseArrays() {
		values=null;
		nullFlags=null;
		indexes=null;
		groupIndexes=null;
		types=null;
		offsets=null;
		sizes=null;
		buffer=null;
	}

	protected ColumnPlan(int[] originSet,Object[] set,boolean nullFlags[],int[] logicalMapping,int[] originIndex, int extraSize, ExtraLayout extraInfo, Boolean forNew,boolean prevEmpty, int c,String p) throws SQLException { 
		values=set;
		this.nullFlags = nullFlags;
		this.extraSize = extraSize;
		this.extraInfo = extraInfo;
		indexes = originIndex;
		
		//prepare groupIndexes
		IntList[] groupIndexes = IntList.createArray(originSet.length,originIndex.length);
		// Each value position goes to the first originSet entry equal to its logical mapping. A
		// position that matches no entry joins no group.
		for(int i=0;i<originIndex.length;i++){
			for(int j=0;j<originSet.length;j++){//searching for it
				if(logicalMapping[originIndex[i]]==originSet[j]){
					groupIndexes[j].addValue(i);
					break;
				}
			}
		}
		this.groupIndexes = IntList.toIntArrays(groupIndexes);
		types = new int[originIndex.length];
		adjustments = new int[types.length];
		offsets = new int[originIndex.length];
		sizes = new int[originIndex.length];


		p.startsWith(p);
		
		//reserve a byte for a flag
		int offset = 0;
		if(prevEmpty)
			offset++;
		for(int i=0;i<originIndex.length;i++){
			types[i] = SqlTypes.typeOf(values[originIndex[i]]);
			// Stream values, estimates over 64 bytes (except type 2003) and negative estimates get
			// a fixed 20-byte slot with adjustment 0. Other values keep their estimate with
			// adjustment -1.
			if(Operators.isStreamType(types[i])){
				adjustments[i] = 0;
				sizes[i] = 20;
				
			}
			else{
				adjustments[i] = -1;
				sizes[i] = Operators.estimateSize(types[i],values[originIndex[i]],c,p);
				if(sizes[i]>64&&types[i]!=2003||sizes[i]<0){
					adjustments[i] = 0;
					sizes[i] = 20;
				}
			}
			offsets[i]=offset;
			offset += sizes[i];
		}
		if(forNew!=null){
			// one bit for each value
			offset+=(values.length+7)/8;
		}
		this.bufferOffset=offset;
		// The buffer holds the slots and bitmap (bufferOffset), then extraSize, then extraInfo's
		// size. For example, a flag byte plus slots of 20 and 8 and a 2-byte bitmap gives offsets
		// 1 and 21 and a bufferOffset of 31.
		buffer = new byte[offset + extraSize + (extraInfo==null?0:extraInfo.size)];
	}

}

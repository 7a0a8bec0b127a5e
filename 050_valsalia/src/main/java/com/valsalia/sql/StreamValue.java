/*
 * Cursor whose rows are the ids held in an IntRangeSet; size and getRowIdAt read the set by
 * position. remove and append add an id, setPosition takes one out, and setBytes replaces rid with
 * the id decoded from its bytes. The static helpers build new sets. They return an IntListVector
 * when the result comes back as an IntList, and a StreamValue otherwise.
 */
package com.valsalia.sql;

import com.valsalia.collection.RangeList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;

public class StreamValue extends ScrollableCursor{
	protected transient IntRangeSet stream;
	public StreamValue(IntRangeSet stream,boolean ordinal,int kind){
		super(ordinal,kind);
		this.stream=stream;
	}
	@Override
	public int size(){
		return stream.size();
	}
	@Override
	public void append(byte[] block){
		// The block is decoded to an int id and added through remove.
		remove(ArrayUtil.toInt(block));
	}
	@Override
	public synchronized void remove(int rid){
		// While dataSensitive is set, the set is rebuilt from itself before the change and dataSensitive is
		// cleared.
		if(dataSensitive){
			stream=new IntRangeSet(stream);
			dataSensitive=false;
		}
		stream.add(rid);
	}
	@Override
	public synchronized void setPosition(int rid){
		// The same dataSensitive handling as in remove is applied, and then rid is taken out.
		if(dataSensitive){
			stream=new IntRangeSet(stream);
			dataSensitive=false;
		}
		stream.remove(rid);
	}
	@Override
	public synchronized void setBytes(int rid,byte[] value){
		if(dataSensitive){
			stream=new IntRangeSet(stream);
			dataSensitive=false;
		}
		stream.remove(rid);
		stream.add(ArrayUtil.toInt(value));
	}
	@Override
	protected int getRowIdAt(int index){
		return stream.get(index);
	}
	protected final static ScrollableCursor concat(StreamValue c1,StreamValue c2){
		// The result is the intersection of both sets.
		Object obj=IntRangeSet.intersect(c1.stream,c2.stream);
		if(obj instanceof IntList){
			return new IntListVector((IntList)obj,false,0);
		}
		return new StreamValue((IntRangeSet)obj,false,0);
	}
	protected final static ScrollableCursor concatAt(StreamValue c1,PositionCursor c2){
		// Intersects with the positional cursor's rows and always yields an IntListVector.
		IntList i=IntList.intersect(c1.stream,c2.libCursor.getRows());
		return new IntListVector(i,false,0);
	}
	public final static ScrollableCursor fromRecord(RangeList rec){
		Object obj=IntRangeSet.simplify(rec);
		if(obj instanceof IntList){
			return new IntListVector((IntList)obj,false,0);
		}
		return new StreamValue((IntRangeSet)obj,false,0);
	}
}

/*
 * Exposes an in-memory ExprList as a column. Reads index straight into the list by position, and
 * the list size is the end position. A ValueArray built from the list is cached once and shared;
 * merge joins two columns into a new one.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.ValueArray;

/**
 * A column whose values are held in a list.
 */
public class ArrayColumn extends AbstractColumn {

	transient volatile ValueArray cachedValues;
	ExprList values;
	/**
	 * Double-checked locking on this with the volatile field. The first caller builds the array
	 * from values; later callers read the stored array without taking the lock.
	 */
	protected ValueArray getCachedValues() {
		if(this.cachedValues==null) {
			synchronized(this) {
				if(this.cachedValues==null)
					this.cachedValues=this.values.toValueArray();
			}
		}

		return this.cachedValues;
	}

    public ArrayColumn(String name,ExprList items,int type){
        super(name,type,items.size());
        values=items;
    }

    public long getEndPosition(){

		return this.values.size();
	}

    /**
     * Byte-size estimate. Each element counts as the length of the first element when that is a
     * byte[], otherwise 8. Three elements with a 16-byte first array give 48, three non-array
     * elements give 24, and an empty list gives 0.
     */
    public long getOffset(){return values.size()*(values.size()>0&&values.get(0) instanceof byte[]?(((byte[])values.get(0)).length):8);}

    protected Object readObject(ReadPosition position){

		return this.values.get(position.get());
	}

    protected long readLong(ReadPosition position){return RowKeyUtil.toLong(readObject(position));}

    public ByteCursor getValueAt(int n){return new ValueList(this.values,

	true,chooseTypeCode(this,n));}

    public static final ArrayColumn merge(String name,ArrayColumn first,ArrayColumn second) throws SQLException{

	// The merged column keeps first's type, and second's values follow first's.
	return new ArrayColumn(name,ExprList.concat(first.values,second.values),first.type);
    }

    protected void fillList(ExprList list){list.insertAll(0,this.values);}
	
}

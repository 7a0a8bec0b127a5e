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
	 * Built once per instance under its lock. The field is transient, so it is rebuilt on first
	 * use after deserialization.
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

    public ArrayColumn(String p1,ExprList p2,int p3){
        super(p1,p3,p2.size());
        values=p2;
    }

    public long getEndPosition(){

		return this.values.size();
	}

    /**
     * Size estimate: row count times the first element's length if it is a byte[], else times 8.
     * For example, 10 rows of 4-byte arrays give 40.
     */
    public long getOffset(){return values.size()*(values.size()>0&&values.get(0) instanceof byte[]?(((byte[])values.get(0)).length):8);}

    protected Object readObject(ReadPosition p1){

		return this.values.get(p1.get());
	}

    protected long readLong(ReadPosition p1){return RowKeyUtil.toLong(readObject(p1));}

    public ByteCursor getValueAt(int p1){return new ValueList(this.values,

	true,chooseTypeCode(this,p1));}

    public static final ArrayColumn merge(String p1,ArrayColumn p2,ArrayColumn p3) throws SQLException{

	// The merged column keeps p2's type, and p3's values follow p2's.
	return new ArrayColumn(p1,ExprList.concat(p2.values,p3.values),p2.type);
    }

    protected void fillList(ExprList p1){p1.insertAll(0,this.values);}
	
}

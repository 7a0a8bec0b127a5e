/*
 * A row that wraps one source object and caches a resolved value in arrays sized by
 * layout.getState(). Values are read and written at slot layout.getCount(). getValue resolves from
 * the source through Operators on first use, setCurrent stores a value directly, and clearValue
 * marks a slot for reloading.
 */
package com.valsalia.sql;

import java.io.Serializable;
import java.sql.SQLException;

final class RowData implements com.dorlafen.core.RowValue, Serializable{

    public Object[] values = null;
    public boolean[] loaded = null;
    ResultStore layout;
    private  Object source =null; 	//存储数据源

    public void setSource(Object source)  {
        this.source = source;
    }

    public Object getSource()  {
        return source;
    }

    protected RowData(Object rs, ResultStore layout) {
        setSource(rs); 
        setLayout(layout);
    }

    private void setLayout(ResultStore layout) {
        this.layout = layout;
        values = new Object[layout.getState()];
        loaded = new boolean[layout.getState()];
    }

    public void clearValue(int idx) {
        loaded[idx] = false;
    }

    public void setCurrent(Object currentObject) {
        // Marks the slot loaded, so a following getValue returns this object instead of resolving
        // it from the source.
        values[layout.getCount()] = currentObject;
        loaded[layout.getCount()] = true;
    }

    public  Object getValue(int columnIndex, String fn) throws SQLException 
	{        
        // The slot is chosen by layout.getCount(), not by columnIndex. Once it is loaded, the same
        // value is returned for any columnIndex until that slot is cleared.
        if( !loaded[layout.getCount()] ) {
            values[layout.getCount()] = com.valsalia.country.Operators.resolve(getSource(), columnIndex, fn) ;
            loaded[layout.getCount()] = true;
        }
        return values[layout.getCount()] ;
    }

    /**
     * Returns a copy of the source, not a RowData.
     */
    public  Object clone() {
        return com.dorlafen.global.ValueUtil.copyOf(getSource());
    }

    public int contentHash (){
        // A null source hashes to a fixed constant.
        return source != null?com.dorlafen.sql.HashUtil.hashOf(source):-80298029;
    }

    public String toString()
    {
        return source != null?source.toString():super.toString();
    }
    /*
    * 比较指定值
    */
	public int compareValue(int columnIndex, int rowIdx, String fn) throws SQLException
	{
		return com.valsalia.country.Operators.valueLength(getSource(),columnIndex,rowIdx,fn);
	}
    public StringBuffer appendTo (StringBuffer buf){
        return  com.valsalia.country.Operators.appendValue( buf, source );
    }
}

/*
 * Holds rows as byte and value arrays, with index choosing the row getValue reads by column;
 * clear, also run on finalization, drops both arrays.
 */
package com.valsalia.expr;

public class RowBuffer {
	
	public final static byte TYPE_NEW = 0;
	
	public final static byte TYPE_ARRAY = 2;

	public final static byte TYPE_INT = 3;

	public int index = 0;
	
	public byte[][] bytes;
	
	public Object[][] values;
	
	public Object getValue(int column){
		return values[index][column];
	}
	
	public void clear(){
		bytes = null;
		values = null;
	}
	
    protected void finalize() {  
        clear();  
    }
}

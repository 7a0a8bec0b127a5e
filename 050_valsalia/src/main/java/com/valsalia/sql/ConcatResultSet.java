/*
 * Joins two result sets into one scrollable sequence: the rows of the first, then the rows of the
 * second, under the first set's name and columns. A single 0-based rowIndex spans both sets.
 * moveRelative maps it to an absolute position inside one of them and copies that set's current
 * row. Serialization writes the type, the column descriptors and both inner sets, and readObject
 * reads them back in the same order.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ScrollResultSet;
import com.valsalia.sql.common.CommonResultSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConcatResultSet extends ScrollResultSet {

	protected CommonResultSet first;
    protected CommonResultSet second;
    @Override
    public String getName() {
        return first.getName();
    }

    public ConcatResultSet(CommonResultSet d1,CommonResultSet d2){
        this.first=d1;
        this.second=d2;
        // Both inner sets are switched to scroll-insensitive here because moveRelative positions
        // them with absolute().
        first.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        second.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        this.columns=d1.getColumns();
        this.fields=d1.getFields();
        this.rowIndex=-1;
        this.columnIndex=ColumnDescriptor.buildIndex(fields);
    }
    @Override
    public void close()throws SQLException {
    	// Each inner set is closed at most once, since it is set to null after closing and a
    	// second close skips it.
    	closed=true;
    	if(first!=null){ first.close(); first=null; }
    	if(second!=null){ second.close(); second=null; }
    }
    @Override
    public int getRowCount(boolean z)throws SQLException {
        // The total is the sum of both counts, each computed with the same flag.
        return first.getRowCount(z)+second.getRowCount(z);
    }
    @Override
    protected void markAfterLast()throws SQLException {
        // After the last row, rowIndex equals the total count, for example 5 for 3+2 rows.
        this.rowIndex=getRowCount(true);
        this.currentRow=null;
    }
    @Override
    protected void markBeforeFirst()throws SQLException {
    	this.rowIndex=-1;
        this.currentRow=null;
    }
	private void writeObject(ObjectOutputStream out) throws IOException {
        try{
        	// A scroll-sensitive type is written as scroll-insensitive, and every other type is
        	// written as it is.
        	switch(getType()){
        	case ResultSet.TYPE_SCROLL_SENSITIVE:
        		out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
        		break;
        	default:
        		out.writeInt(getType());
        		break;
        	}
            final int length=fields.length;
            out.writeInt(length);
            for(int i=0;i<length;i++){
                out.writeObject(fields[i]);
            }
            out.writeObject(first);
            out.writeObject(second);
        }catch(SQLException thr){
            throw new IOException(thr.getMessage());
        }
    }
    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException{
        int readPrimitiveType=in.readInt();
        
		setType(readPrimitiveType);
		setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		
		final int length=in.readInt();
        // After reading, columns and fields share one array.
        this.columns=this.fields=new ColumnDescriptor[length];
        for(int i=0;i<length;i++){
            fields[i]=(ColumnDescriptor)in.readObject();
        }
        first=(CommonResultSet)in.readObject();
        second=(CommonResultSet)in.readObject();
        this.fetchSize=1000;
        this.rowIndex=-1;
        this.columnIndex=ColumnDescriptor.buildIndex(fields);
	}
	
	@Override
	protected boolean moveRelative(int rows) throws SQLException{
		checkOpen();
		rowIndex+=rows;
		// A move out of range on either side leaves the cursor before the first row or after the
		// last row and returns false.
		if(rowIndex<0 || rowIndex>=getRowCount(true)){
			if(rowIndex<0){
				markBeforeFirst();
			}else{
				markAfterLast();
			}
			return false;
		}
		// Example: first holds 3 rows and second holds 2. rowIndex 4 is past the first set, so
		// second.absolute(4+1-3) selects the second set's 2nd row.
		if(rowIndex<first.getRowCount(true)){
			first.absolute(rowIndex+1);
			currentRow=first.currentRow();
		}else{
			second.absolute(rowIndex+1-first.getRowCount(true));
			currentRow=second.currentRow();
		}
		return true;
	}

}

/*
 * Builds an in-memory result from a VALUES list. The value list is first normalised into Object[]
 * rows, and each row's width is checked against the column list. Column descriptors are then
 * derived from the first row, and the rows and metadata are wrapped in a DataSetResult. getResult
 * returns that result, and closeValues closes it and drops it.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ThreadPool;
import com.valsalia.data.ValueConverter;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.DataSetResult;
import com.valsalia.sql.common.DataTypes;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A wrapper for values, used to implement VALUES, for example, query from array.
 */
class ValuesResult extends ResultProvider {
    
    private DataSetResult result;
    
    protected ValuesResult(String sql,ObjectList columnTypes,ObjectList values,ThreadPool pool,String inputEncoding)
    throws SQLException {
        super(sql,pool);
        
        //one column with several plain values: wrap each value as a row.
        if (columnTypes.size()==1 && values.size()>1 && !( values.get(0) instanceof Object[] )) {
            ObjectList wrapped = new ObjectList(values.size());
            for (int i=0;i<values.size();i++) {
                wrapped.add((Object) new Object[]{values.get(i)});
            }
            values = wrapped;
        }

        ObjectList rows = new ObjectList(values.size());
        // If the first element is an array, every element must be an array exactly as wide as the
        // column list; otherwise error 270337 is thrown.
        if ( values.size()>0 && ( values.get(0) instanceof Object[] ) ) {
                for(int i=0;i<values.size();i++) {
                    if ( !(values.get(i) instanceof Object[]) ) {
						throw SQLState.SQLException(
								"Values Grammar Error: column list must correspond to value list.",
								270337);
                    }
                    Object[] line = (Object[]) values.get(i);
                    if ( line.length!=columnTypes.size() ) {
						throw SQLState.SQLException(
								"Values Grammar Error: column list must correspond to value list.",
								270337);
                    }
                    rows.add((Object) line);
                }
        }else {
            // Plain values form one row, so their count must equal the column count, e.g. 3
            // columns need 3 values.
            if ( values.size()!=columnTypes.size() ) {
				throw SQLState.SQLException(
						"Values Grammar Error: column list must correspond to value list.",
						270337);
            }
            rows.add((Object) values.toArray());
        }
        
        //build columns.
        Object[] columns;
        if ( rows.size()>0 ) {
            columns = new Object[columnTypes.size()];
            Object[] firstRow = (Object[]) rows.get(0);
            for(int i=0;i<columnTypes.size();i++) {
                // Types come from the first row only; a null first value leaves the column as its
                // plain name entry, with no descriptor.
                if ( firstRow[i]==null  ) {
                    // null first value: keep the plain column name.
                    columns[i] = columnTypes.get(i);//fieldName.
                }else {
                    // The descriptor's type is inferred from the first row's value, and its length
                    // comes from ValueConverter.getLength with 32 as the second argument.
                    columns[i] = new ColumnDescriptor(null, 0, 
                            (String) columnTypes.get(i),// column name. 
                            DataTypes.typeOf(firstRow[i])//type,
                            ,1,
                            ValueConverter.getLength(firstRow[i],32),0,0,
                            inputEncoding);
                }
	        }//done build columns.
            
        }else {
            columns = columnTypes.toArray();
        }
        
        // Columns are registered with the base class before the DataSetResult is built over the
        // same rows.
        super.initColumns( columns,false,inputEncoding);
        result = new DataSetResult(
        		ColumnValue.buildMetadata(columns,inputEncoding),
                rows,//values 
                inputEncoding);
    }
    

    @Override
    protected ResultSet getResult() throws SQLException {
        return result;
    }

    @Override
    protected void closeValues(int misc) throws SQLException {
        // Base-class cleanup runs before this result is closed.
        super.closeValues(misc);
        // Close errors are ignored and result is nulled in the finally, so a later call skips this
        // block.
        if ( result!=null ) {
            try {
                result.close();
            }catch(SQLException e) {
                // ignore exceptions.
            }finally {
                result = null;
            }
        }
    }
}

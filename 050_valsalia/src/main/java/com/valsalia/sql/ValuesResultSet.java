/*
 * Builds an in-memory result from a VALUES list and its column list. The constructor turns the
 * values into rows and checks each row's width against the columns. It then derives column
 * descriptors from the first row and wraps the rows in a VirtualResultSet. openCursor returns that
 * result set, and release closes it.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

class ValuesResultSet extends CursorRowSource {
	private VirtualResultSet result;
	
	protected ValuesResultSet(
		String sqlStr,ObjectList columns,ObjectList values,
		ExecutionContext workerPool,String defCatalog)throws SQLException
	{
        super(sqlStr,workerPool);
        
        // [for AS q1 (VALUES (1),(2))]
        if(columns.size()==1 && values.size()>1){
        	// With one column and several plain values, each value becomes a one-element row, so
        	// [1,2] becomes [[1],[2]].
        	if(!(values.get(0) instanceof Object[])){
                ObjectList tmpVals=new ObjectList(values.size());
                for(int i=0;i<values.size();i++){
                	tmpVals.add((Object)new Object[]{values.get(i)});					
				}
                values=tmpVals;
        	}
        }
        
        //[check] and extract objects.
        ObjectList valuesRows=new ObjectList(values.size());

        // If the first value is an array, every value must be an array with exactly one entry per
        // column. Otherwise the whole list is a single row, and its size must equal the column
        // count. Either mismatch raises error 270337.
        if(values.size()>0 && values.get(0) instanceof Object[]){
	        for(int i=0;i<values.size();i++){
				if(!(values.get(i) instanceof Object[])){
					throw SQLState.SQLException(                  							
						"Values Grammar Error: column list must correspond to value list.",
						270337);
				}
				Object[] objs=(Object[])values.get(i);
				if(objs.length!=columns.size()){
					throw SQLState.SQLException(                  							
						"Values Grammar Error: column list must correspond to value list.",
						270337);
				}
				valuesRows.add((Object)objs);
	        }
        }else{
        	if(values.size()!=columns.size()){
				throw SQLState.SQLException(                  							
						"Values Grammar Error: column list must correspond to value list.",
						270337);
			}
			valuesRows.add((Object)values.toArray());
        }
        
        //[get] the column defs.
        Object[] cols;
		if(valuesRows.size()>0 ){
			cols=new Object[columns.size()];
			Object[] firstRow_=(Object[])valuesRows.get(0);
			for(int k=0;k<columns.size();k++){
				// A null in the first row keeps the given column entry. Any other value yields a
				// ColumnDescriptor with that value's type and length, so later rows do not affect
				// the column types.
				if(firstRow_[k]==null){
					cols[k]=columns.get(k);
				}else{
					cols[k]=new ColumnDescriptor(
	                    null,0,(String)columns.get(k),
	                    TypeUtil.typeOf(firstRow_[k]),
	                    1,
	                    ExpressionUtil.valueLength(firstRow_[k],32),
	                    0,0,defCatalog);
				}
			}
		}else{
			cols=columns.toArray();
		}
		
		super.initColumns(cols,false,defCatalog);
		this.result=new VirtualResultSet(
        	ColumnDescriptor.fromColumns(cols,defCatalog),
          	valuesRows,defCatalog);
	}
	@Override
	protected ResultSet openCursor()throws SQLException {
		// Each call returns the same VirtualResultSet rather than reopening it.
		return result;
	}
	@Override
	protected void release(int closeWhat) throws SQLException {
		super.release(closeWhat);
		// Close errors are ignored, and result is cleared either way, so a later release skips it.
		if(result!=null){
			try{ result.close(); }catch(SQLException thr){
			}finally{ result=null; }
		}
	}

}

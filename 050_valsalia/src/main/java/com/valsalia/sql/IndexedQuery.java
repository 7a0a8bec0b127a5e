/*
 * Query source that answers a single Condition either from an index or, when the column has none,
 * directly from row numbers. index maps a column name to a slot, and handlers holds the
 * IndexAccessor for each slot. getValueSet turns the evaluated right-hand value into key bounds
 * from that accessor and hands them to executeIndexed, which lets listener fill a row collection.
 * Without a usable index, row-number ranges are built with RowIdScope instead. Every path ends by
 * slicing the resulting vector at cond.priority.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.collection.RangeList;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.Callback;
import com.valsalia.global.IntList;
import com.valsalia.global.RowBitmap;
import com.valsalia.global.SQLState;
import com.valsalia.global.SharedState;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

public abstract class IndexedQuery extends ByteSource {
    /**
     * Receives the accessor, the bounds and the row collection in executeIndexed; while it is
     * null, indexed lookups return no rows.
     */
    protected IndexedCursor listener;
    /**
     * Both index and handlers are transient and start null; the slots returned by index.indexOf
     * are positions in handlers.
     */
    protected transient SharedState index=null;
    protected transient Object[] handlers=null;
    protected IndexedQuery(String sqlStr,ExecutionContext workerPool){
        super(sqlStr);
        this.scheduler=workerPool;
    }
    /**
     * Execution context passed on to executeIndexed; its encoding is passed as the currentThread
     * argument.
     */
    private ExecutionContext scheduler;
    @Override
    protected int indexStatus(int idnto,String catalogName,Object[] objs)throws SQLException{
    	// Returns 0 when there is no index or the slot is an unexpected negative, 1 when the
    	// column is indexed, and 2 when the lookup reports -1 or -2. If the column is missing and
    	// objs is given, a temporary index is created first and the lookup is repeated once.
    	if(index==null) return 0;
    	int columnIndex=index.indexOf(catalogName);
        if(columnIndex<0 && objs!=null){
            IndexedCursor.createTemporaryIndex(this,catalogName,objs,0);
            columnIndex=index.indexOf(catalogName);
        }
        if(columnIndex<0){
        	if(columnIndex==-2 || columnIndex==-1){
        		return 2;
        	}
        	return 0;
        }
        return 1;
    }
    @Override
    protected ScrollableCursor getValueSet(Condition cond,int metatype)
    throws SQLException {
        String MDXExpression=null;
        Object right=Expression.evaluateOp(
            cond.operator,
            cond.right,32,MDXExpression);
        // sqlStr labels every vector returned below, whether empty or not.
        String sqlStr=Condition.appendTo(cond,right).toString();
        
        byte[][] keyBlocks=null;
        int columnIndex=index.indexOf(cond.columnName);
        keyRangeEvaluation:{
	        if(columnIndex==-2 || columnIndex==-1){
	            // no usable index: evaluate on row numbers
	            if(cond.operator==35 && right instanceof Number){
                    int rowId=((Number)right).intValue();
                    ColumnVector ret;
                    if(rowId>=1 && rowId<=getRowCount(false)){
                    	IntList i=new IntList(1);
                    	i.add(rowId);
                    	ret=new DerivedColumnVector(sqlStr,i,cond.priority);
                    }else{
                    	ret=DerivedColumnVector.empty(sqlStr);
                    }
	                return ret.sliceAt(
	                	cond.priority);
	            }
                RangeList rec=null;
                // A single number becomes a row range limited to 1..row count.
                if(right instanceof Number){
	                rec=RowIdScope.calcScope(1,
	                	getRowCount(false),cond.operator,
	                	((Number)right).intValue());
	            }else if(right instanceof Object[]){
                	Object[] lostValues=((Object[])right);
                	IntList matched=new IntList(lostValues.length);
	            	for(int i=0;i<lostValues.length;i++){
                		// Non-numeric entries are skipped; for operator 38, ids outside 1..row
                		// count are dropped as well.
                		if(!(lostValues[i] instanceof Number)) continue;
                		int rowId=((Number)lostValues[i]).intValue();
                		if(cond.operator==38){
                			if(rowId<=0 || rowId>getRowCount(false)){
                				continue;
                			}
                		}
                		matched.add(rowId);
                	}
	            	// Operator 38 needs at least one surviving id, and operator 39 needs exactly
	            	// two ids in order. So [5,3] under operator 39 leaves rec null, and the result
	            	// is empty.
	            	if((cond.operator==38 && 
	            		matched.size()>0) ||
		            	(cond.operator==39 && 
		            	matched.size()==2 && 
		            	matched.get(0)<=matched.get(1))
		            ){
		            	if(cond.operator==38){
		            		rec=RowIdScope.calcScopeArray(1,
	            				getRowCount(false),
	                			cond.operator,
	                			matched.toArray());
		            	}else{
			            	rec=RowIdScope.calcPairScope(1,
			            		getRowCount(false),
			            		cond.operator,
			            		matched.get(0),matched.get(1));
		            	}
	            	}
            	}else if(cond.operator==96 || 
            		cond.operator==93){
            		rec=new RangeList(5);
            		rec.addRange(1,getRowCount(false));
            	}
                ColumnVector ret;
                if(rec==null){
                	ret=DerivedColumnVector.empty(sqlStr);
                }else{
                	ret=RowIdScope.fromRanges(sqlStr,rec);
                }
                return ret.sliceAt(
                	cond.priority);
	        }
	        // Any other negative slot is an internal error.
	        if(columnIndex<0){
	            throw SQLState.SQLException(
	                "Inner error on query with index expression",
	                393216);
	        }
	        if(cond.operator!=39 && 
	           cond.operator!=38){
	        	if(cond.operator==36){
	        		byte[] keyBytes=(byte[])right;
	        		keyBlocks=((IndexAccessor)handlers[columnIndex]).keyRange(keyBytes,MDXExpression);
	        		// When the lower bound is non-null and its length differs from the key, a key
	        		// at least as long yields no rows. A shorter key cuts both bounds to its own
	        		// length; for example, a 2-byte key trims 4-byte bounds to their first 2
	        		// bytes.
	        		if(keyBlocks[0] instanceof byte[] && keyBytes.length!=keyBlocks[0].length){
	        			if(keyBytes.length>=keyBlocks[0].length){
	        				return DerivedColumnVector.empty(sqlStr).sliceAt(
	        					cond.priority);
	        			}
	        			keyBlocks[0]=BinarySearch.copyRange(keyBlocks[0],0,keyBytes.length);
	        			keyBlocks[1]=BinarySearch.copyRange(keyBlocks[1],0,keyBytes.length);
	        		}
	        	}else if(cond.operator!=96 && cond.operator!=93){
	        		keyBlocks=((IndexAccessor)handlers[columnIndex]).keyRange(right,MDXExpression);
	        	}else{
	        		// Operators 96 and 93 get a pair of null bounds.
	        		keyBlocks=new byte[2][];
	        	}
	        }else{
	        	Object[] values=(Object[])right;
	        	// The two values are compared with operator 33, and anything other than Boolean
	        	// true gives an empty result.
	        	if(cond.operator==39){
	        		Object inRange=ExpressionUtil.binaryOp(
	        			33,values[0],values[1],metatype,MDXExpression);
	        		if(!(inRange instanceof Boolean) || !(Boolean)inRange){
	        			return DerivedColumnVector.empty(sqlStr).sliceAt(
	        				cond.priority);
	        		}
	        	}else if(values.length==0){
	        		return DerivedColumnVector.empty(sqlStr).sliceAt(
	        			cond.priority);
	        	}
	            // Value i contributes its lower bound at 2*i and its upper bound at 2*i+1.
	            keyBlocks=new byte[2*values.length][];
	            for(int i=0;i<values.length;i++){
	            	byte[][] keys=((IndexAccessor)handlers[columnIndex]).keyRange(
	            		values[i],MDXExpression);
                	keyBlocks[2*i+0]=keys[0];
                	keyBlocks[2*i+1]=keys[1];
	            }
	            // order the key ranges pairwise
	        	if(cond.operator==38 && values.length>1){
	        		// The upper bounds are sorted with the lower bounds carried beside them, then
	        		// the two are re-interleaved so each pair stays together.
	        		byte[][] dsts=new byte[values.length][];
	        		byte[][] srcs=new byte[values.length][];
	        		for(int i=0;i<values.length;i++){
	            		dsts[i]=keyBlocks[2*i+1];
	            		srcs[i]=keyBlocks[2*i+0];
	        		}
	        		BinarySearch.sort(dsts,srcs,0,
	        			values.length,MDXExpression);
		            keyBlocks=new byte[2*values.length][];
		            for(int i=0;i<values.length;i++){
		            	keyBlocks[2*i+0]=srcs[i];
	                	keyBlocks[2*i+1]=dsts[i];
		            }
	        	}
			}
			boolean lazy=false;
			if(lazy){
				switch(cond.operator){
					case 28:
						if(!ExpressionUtil.isStringOrBinaryType(TypeUtil.typeOf(cond.left))){
							lazy=getRowCount(false)>2000000?false:true;
						}else{
							lazy=false;
						}
						break;
					case 30:
					case 31:
					case 32:
					case 33:
					case 35:
					case 36:
					case 38:
					case 39:
						lazy=getRowCount(false)>2000000?false:true;
						break;
					default:
						lazy=false;
						break;
				}
			}
			
			// executeIndexed receives the slot, the bounds, the scheduler and the scheduler's
			// encoding.
			ColumnVector ret=executeIndexed(
				columnIndex,
				cond,keyBlocks,
				sqlStr,
				scheduler,
				scheduler.encoding,
				lazy
			);
            // A negated condition walks every row in ret again and moves to each bookmark. It
            // keeps only rows that are not deleted and for which the condition evaluates true, and
            // the kept list replaces ret with the same kind.
            if(cond.negated){
	    		IntList container=new IntList(1000);
	    		ret.reset();
	    		while(ret.hasNext()){
	    			if(moveToBookmark(ret.getBytes())){
	    				if(!isDeleted() && ExpressionUtil.evaluateBoolean(
	    					cond,metatype,MDXExpression)
						){
		    				container.add(ret.getCurrentLength());
		    			}
	    			}
	    		}
	    		ret=new DerivedColumnVector(sqlStr,container,ret.kind);
	    	}
            return ret.sliceAt(cond.priority);
	    }
    }
    
    /**
     * Fills a row collection through listener with the accessor at columnIndex and wraps the
     * collection in the vector type that matches it.
     */
    protected ColumnVector executeIndexed(
        int columnIndex,
        Condition cond,Object[] indexedValues,String sqlStr,
        ExecutionContext workerPool,
        String currentThread,
        boolean lazy)throws SQLException{
    	
    	// rowset is a RowBitmap sized to the row count when lazy, and otherwise a growing IntList.
    	Callback rowset;
    	if(lazy){ rowset=new RowBitmap(getRowCount(false)); }
    	else{ rowset=new IntList(5); }
    	
    	// List-based results carry kind 91.
    	int kind=91;
    	IndexAccessor ia=(IndexAccessor)handlers[columnIndex];
		// Without a listener nothing fills rowset, so the returned vector has no rows.
		if(listener!=null){
			listener.executeHandler(ia,rowset,cond,indexedValues,workerPool,currentThread,lazy);
		}
    	
    	if(lazy){
    		return new BitmapColumnVector(sqlStr,(RowBitmap)rowset);
    	}else{
    		return new DerivedColumnVector(sqlStr,(IntList)rowset,kind);
    	}
    }
}

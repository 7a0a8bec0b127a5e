/*
 * Runs a subquery and evaluates it as a scalar, a value list, an existence test, or a comparison
 * predicate against outer values. open prepares the result set, materialized unless streaming.
 * When not streaming, each evaluation keeps what it read in cache and sets cached, so later calls
 * skip the result set. The predicate methods grow an ObjectList incrementally and count the rows
 * consumed, so a later call resumes where the last stopped. release closes the children, the
 * statement and the result set, and also runs on finalization.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.ObjectList;
import com.valsalia.expr.Evaluable;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 子查询的执行结果
 */
public class SubqueryResult implements Evaluable {
    /** 是否以流方式执行子查询，此时结果不缓冲 */
    protected boolean streaming;
    protected CursorParams statement;
    protected CommonResultSet resultSet;
    /**
     * Operator matchesValue applies to each subquery value; when it equals 35, buffered values are
     * kept sorted and searched by binary search.
     */
    public int operator=-80298029;
    /**
     * Nested subqueries released together with this one.
     */
    SubqueryResult[] children;
    /** 子查询返回值或值集合是否缓冲 */
    private boolean cached=false;
    /** 缓冲的求值结果 */
	private Object[]cache=null;

	/**
	 * Only a QueryRunner is restarted; other result sets are rewound only by beforeFirst.
	 */
	private void resetStream() throws SQLException {
		if(resultSet instanceof QueryRunner)
			((QueryRunner)resultSet).restart();
	}

	/**
	 * 准备子查询的结果集
	 */
	protected void open(boolean explain,DatabaseStatement dbstm,int reverse,int modTag,ExecutionContext rc) throws SQLException {
        CommonResultSet queryRet=ExpressionBinder2.prepareQuery(
        		explain,
        		statement,
        		dbstm,
        		reverse,
				modTag,
				true,
				streaming,
				rc);
        // Evaluation rewinds the result set, so it is made scrollable. Unless streaming, a
        // QueryRunner is replaced by the result of its materialize call.
        queryRet.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);// 子查询游标可滚动
        if(!streaming)
	        if(queryRet instanceof QueryRunner)
	        	queryRet=((QueryRunner)queryRet).materialize();
        resultSet=queryRet;
	}

	protected SubqueryResult() {};

	@Override
	public Object evaluate(int datatype,String srcSql) throws SQLException {
		// Requires exactly one column and one row; zero or several rows throw. In streaming mode
		// cached stays false, so every call reruns the subquery.
		if(!cached) {
			if(resultSet.getColumnCount()>1) {
				throw SQLState.SQLException("single-column subquery returns more than one column",5160);
			}
			if(streaming)
				resetStream();
			resultSet.beforeFirst();
			if(resultSet.next()) {
				cache=new Object[]{resultSet.getObject(1)};
			}else {
				throw SQLState.SQLException("single-row subquery returns none row",5168);
			}
			if(resultSet.next())
				throw SQLState.SQLException("single-row subquery returns more than one row",5159);
			cached=!streaming;
		}
		return cache[0];
	}

	/**
	 * Collects column 1 of every row, using the fetch size as the initial capacity; an empty
	 * result gives an empty array.
	 */
	public Object[] getValues(int datatype,String srcSql) throws SQLException {
		if(!cached) {
			if(resultSet.getColumnCount()>1) {
				throw SQLState.SQLException("single-column subquery returns more than one column",5160);
			}
			ObjectList b=new ObjectList(resultSet.getFetchSize());
			if(streaming)
				resetStream();
			resultSet.beforeFirst();
			while(resultSet.next()) {
	    		b.add(resultSet.getObject(1));
	        }
			cache=b.toArray();
			cached=!streaming;
		}
        return cache;
	}
	/**
	 * 集合谓词函数，非流方式时缓冲的结果行不超过100000
	 * @return Boolean
	 */
	public Boolean containsAny(int sqlType, Object[] values,int startOfGroup,String currentGroup) throws SQLException {
		// With sqlType 35, returns TRUE on the first row whose columns all compare true, and FALSE
		// if there is none. Otherwise it returns FALSE on the first row whose columns all compare
		// false, and TRUE if there is none.
		if(resultSet.getColumnCount()!=values.length) {
			throw SQLState.SQLException("subquery returns mismatch column number",5161);
		}
		int[]types=new int[values.length];
		for(int i=0;i<values.length;i++) {
			types[i]=resultSet.getColumnDataType(i+1);
			// Outer values are cast in place to the subquery column types, so the caller's array
			// is modified.
			values[i]=ExpressionUtil.castValue(types[i],values[i],startOfGroup,currentGroup);
		}
		ObjectList cache=null;
		int[]searchKey=null;
		// A cached sorted array is searched by value for one column and by the whole tuple for
		// several; a miss falls to the default result at the end.
		if(cached) {
			if(BinarySearch.search(this.cache,values.length==1?values[0]:values,currentGroup)>=0)
				return sqlType==35?Boolean.TRUE:Boolean.FALSE;
		}else {
			if(streaming)
				this.resetStream();
			else if(this.cache==null) {
				// On the first non-streaming call, the cache slot holds the growing sorted list
				// and a one-element counter of rows consumed.
				cache=new ObjectList(500);
				searchKey=new int[1];// Next value to search
				this.cache=new Object[]{cache,searchKey};
			}else {// Restore the search key
				cache=(ObjectList)this.cache[0];
				searchKey=(int[])this.cache[1];
			}
			int c=0;
	        if(cache!=null&&cache.size()>0) {
	        	c=cache.search(values.length==1?values[0]:values,currentGroup);
	        	if(c>=0) {
	        		return sqlType==35?Boolean.TRUE:Boolean.FALSE;
	        	}
	        	// Resumes after the rows already read: after 3 rows, absolute(3) positions on row
	        	// 3 and next returns row 4.
	        	resultSet.absolute(searchKey[0]);
	        } else {
	        	resultSet.beforeFirst();
	        }
	        Object[]val=new Object[values.length];
			while(resultSet.next()) {
				for(int i=0;i<values.length;i++)
					val[i]=resultSet.getObject(i+1);
				// Buffering stops at 100000 rows; later rows are still compared but not kept.
				if(!streaming&&cache.size()<100000) {
					searchKey[0]++;
					if(values.length==1) {
						cache.insertSorted(val[0],currentGroup);
					}else {
						cache.insertSorted(val,currentGroup);
						val=BinarySearch.copy(val);
					}
				}
				for(int i=0;i<values.length;i++) {
					Boolean flag=(Boolean)ExpressionUtil.binaryOpTyped(sqlType, types[i], values[i], TypeUtil.typeOf(val[i]),val[i],startOfGroup,currentGroup);
					if(sqlType==35) {
						if(!flag.booleanValue())
							break;
						if(i==values.length-1)
							return Boolean.TRUE;
					}else {
						if(flag.booleanValue())
							break;
						if(i==values.length-1)
							return Boolean.FALSE;
					}
				}
			}
			// Only a subquery read to its end without streaming and under the limit becomes the
			// final cached array; otherwise the list and counter stay for resumption.
			if(!streaming&&cache.size()<100000) {
				this.cache=cache.toArray();
				cached=true;
			}
		}
		return sqlType==35?Boolean.FALSE:Boolean.TRUE;
	}

	/**
	 * 提取子查询的记录集，看看是否返回了行
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean exists() throws SQLException {
		// Caches whether the first next succeeds; in streaming mode every call reruns the
		// subquery.
		if(!cached) {
			if(streaming)
				resetStream();
			resultSet.beforeFirst();
			this.cache=new Boolean[]{resultSet.next()?Boolean.TRUE:Boolean.FALSE};
			cached=!streaming;
		}
		return ((Boolean[])cache)[0].booleanValue();
	}

	/**
	 * 非集合的比较谓词函数，非流方式时缓冲的结果行不超过100000
	 * @return Boolean
	 * @throws SQLException
	 */
	public Boolean matchesValue(int sqlType,Object op,int startOfGroup,String currentGroup) throws SQLException {
		// Applies operator between op and each subquery value. With sqlType 136, the first true
		// comparison gives TRUE; with 135, the first false one gives FALSE. Otherwise the final
		// default applies: FALSE for 136 and TRUE for any other sqlType.
		int t=resultSet.getColumnDataType(1);
		Object v=ExpressionUtil.castValue(t,op,startOfGroup,currentGroup);
		ObjectList cache=null;
		int[]searchKey=null;
		if(cached) {
			// With operator 35 the cache is sorted, so binary search replaces the scan except for
			// sqlType 135, which still checks every value.
			if(operator==35&&sqlType!=135) {// 子查询缓冲成有序集
				if(BinarySearch.search(this.cache,v,currentGroup)>=0) {
					if(sqlType==136)
						return Boolean.TRUE;
				}else if(sqlType==135)
					return Boolean.FALSE;
			}else {// 子查询缓冲成数组
				for(int i=0;i<this.cache.length;i++) {
					if(((Boolean)ExpressionUtil.binaryOpTyped(operator, t, v, TypeUtil.typeOf(this.cache[i]),this.cache[i],startOfGroup,currentGroup)).booleanValue()) {
						if(sqlType==136)
							return Boolean.TRUE;
					}else if(sqlType==135)
						return Boolean.FALSE;
				}
			}
		}else {
			if(resultSet.getColumnCount()>1) {
				throw SQLState.SQLException("single-column subquery returns more than one column",5160);
			}
			if(streaming)
				resetStream();
			else if(this.cache==null) {
				cache=new ObjectList(500);
				searchKey=new int[1];// Next value to search
				this.cache=new Object[]{cache,searchKey};
			}else {// Restore the search key
				cache=(ObjectList)this.cache[0];
				searchKey=(int[])this.cache[1];
			}
	        if(cache!=null&&cache.size()>0) {
	        	if(operator==35&&sqlType!=135) {
	        		if(cache.search(v,currentGroup)>=0) {
	        			if(sqlType==136)
	        				return Boolean.TRUE;
	        		}else if(sqlType==135)
	        			return Boolean.FALSE;
	        	}else {
		        	for(int i=0;i<cache.size();i++) {
		        		Object ov=cache.get(i);
	    				if(((Boolean)ExpressionUtil.binaryOpTyped(operator, t, v, TypeUtil.typeOf(ov),ov,startOfGroup,currentGroup)).booleanValue()) {
	    					if(sqlType==136)
	    						return Boolean.TRUE;
	    				}else if(sqlType==135)
	    					return Boolean.FALSE;
		        	}
	        	}
	        	resultSet.absolute(searchKey[0]);
	        } else {
	        	resultSet.beforeFirst();
	        }
			while(resultSet.next()) {
				Object ov=resultSet.getObject(1);
				if(!streaming&&cache.size()<100000) {
					searchKey[0]++;
					// Sorted insertion is used only for operator 35, whose later lookups are
					// binary searches; other operators keep arrival order for the linear scan.
					if(operator==35) {
						cache.insertSorted(ov,currentGroup);
					}else {// 其它比较运算按原序缓冲
						cache.add(ov);
					}
				}
				if(((Boolean)ExpressionUtil.binaryOpTyped(operator, t, v, TypeUtil.typeOf(ov),ov,startOfGroup,currentGroup)).booleanValue()) {
					if(sqlType==136)
						return Boolean.TRUE;
				}else if(sqlType==135)
					return Boolean.FALSE;
			}
			if(!streaming&&cache.size()<100000) {
				this.cache=cache.toArray();
				cached=true;
			}
		}
		return sqlType==136?Boolean.FALSE:Boolean.TRUE;
	}
	/**
	 * Display size of the single result column, or 1 when there is no result set, more than one
	 * column, or the metadata call fails.
	 */
	@Override
	public int collate(int maxW) throws SQLException {
		if(resultSet!=null) {
			try {
				java.sql.ResultSetMetaData vr = resultSet.getMetaData();
				if(vr.getColumnCount()!=1)
					return 1;
				return vr.getColumnDisplaySize(1);
			} catch (SQLException e) {
				return 1;
			}
		}else {
			return 1;
		}
	}
	/**
	 * SQL type of the single result column, or the same value as the operator default when there
	 * is no result set, more than one column, or an error.
	 */
	@Override
	public int getType() {
		if(resultSet!=null) {
			try {
				java.sql.ResultSetMetaData vr = resultSet.getMetaData();
				if(vr.getColumnCount()!=1)
					return -80298029;
				return vr.getColumnType(1);
			} catch (SQLException e) {
			}
		}
		return -80298029;
	}
	/**
	 * 此执行树的表示形式
	 */
	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(this.toString());
	}
	@Override
	protected void finalize() {
		release(-1);
	}
	/**
	 * Releases nested subqueries, then the statement, then closes the result set, nulling each
	 * field so a repeated call does nothing; backward is passed to children and the statement.
	 */
	protected void release(int backward){
		if(children!=null) {
			releaseAll(children,backward);
			children=null;
		}
		if(statement!=null){
			statement.release(backward);
			statement=null;
		}
		if(resultSet!=null) {
			try {
				this.resultSet.close();
			} catch (SQLException e) {
			} finally {
				resultSet=null;
			}
		}
	}

	/**
	 * Releases each non-null element and clears its slot, leaving the array full of nulls.
	 */
	protected final static void releaseAll(SubqueryResult[] children,int e) {
		if(children!=null) {
			for(int i=0;i<children.length;i++) {
				if(children[i]!=null) {
					children[i].release(e);
					children[i]=null;
				}
			}
		}
	}
	/**
	 * 把缓冲中所有子查询取出排成数组
	 * @param sorter ObjectList
	 * @return 子查询数组，缓冲为空时返回null
	 */
	protected static SubqueryResult[] fromBuffer(ObjectList sorter) {
		// Returns null, not an empty array, for a null or empty buffer.
		SubqueryResult[]constructor=null;
		if(sorter!=null&&sorter.size()>0) {
			constructor=new SubqueryResult[sorter.size()];
			sorter.copyInto(constructor);
		}
		return constructor;
	}

	/**
	 * 把缓冲中所有子查询放在给定数组之前，合并成新数组
	 * @param sorter ObjectList
	 * @return 合并后的子查询数组
	 */
	protected static SubqueryResult[] appendBuffer(SubqueryResult[] constructor,ObjectList sorter) {
		// Buffered entries come first: with 2 buffered and 3 given, indexes 0 and 1 hold the
		// buffered entries and 2 to 4 the given ones.
		if(sorter==null||sorter.size()==0)
			return constructor;
		else if(constructor==null) {
			return fromBuffer(sorter);
		}else {
			SubqueryResult[]constructor2=new SubqueryResult[constructor.length+sorter.size()];
			sorter.copyInto(constructor2);
			System.arraycopy(constructor,0,constructor2,sorter.size(),constructor.length);
			return constructor2;
		}
	}
}

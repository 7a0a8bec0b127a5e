/*
 * Turns each row of a query into several rows, one for each listed sequence column. Each new row
 * holds the other column values, a value column and a name column. buildColumns must run first: it
 * rewrites the query, records where the value (start) and name (end) columns go, and returns an
 * outer query whose only source is this object. initializeResult then prepares the rewritten query
 * and builds the column descriptors. getResultSet runs the query once, caches the expanded rows in
 * memory and frees the cursor, and releaseResources frees whatever is still held.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 把每行的各个序列列展开成多行的结果集，一列放序列值，一列放序列名称
 */
class SequenceResultSet extends ResultSetCursor{
	private Object initialValue;
	private com.valsalia.global.DottedName startNames,endNames;
	private String[] sequenceNames;
	private SelectBuilder sourceResult; //原始结果对象
	private QueryPlan cursor;
	private com.valsalia.sql.common.ColumnDescriptor[] columnDescriptors;

	private com.valsalia.sql.common.MemoryResultSet cachedResult;

	// 其他列在结果中的索引
	private int[] valueIndexes;
	/**
	 * These are positions in the new column list and stay -1 until buildColumns sets them.
	 */
	private int startIndex=-1,endIndex=-1;

	protected SequenceResultSet(Object initialValue,com.valsalia.global.DottedName startNames,com.valsalia.global.DottedName endNames,com.valsalia.global.ObjectArrayList sequenceNamesIn,String sqlIn,com.valsalia.concurrent.ConnectionInfo sessionInfo) throws SQLException{

		super(sqlIn,sessionInfo);

		this.initialValue=initialValue;
		this.startNames=startNames;
		this.endNames=endNames;

		// 序列转数组
		sequenceNames=new String[sequenceNamesIn.size()];
		sequenceNamesIn.copyInto(sequenceNames);
	}

	// 重新生成查询表达式
	protected SelectBuilder buildColumns(SelectBuilder query) throws SQLException{

		// 新结果集的列表达式
		com.valsalia.global.ObjectArrayList newColumnExps=new com.valsalia.global.ObjectArrayList(0);

		com.valsalia.global.IntArrayList myColumnIndexes=new com.valsalia.global.IntArrayList(); //存放其他列在结果中的索引

		// Each column reference is copied with its alias. A reference that matches the start or
		// end name is removed from the source query, and the index steps back so the shifted next
		// element is not skipped. Other non-null expressions become references by their text.
		for(int i=0;i<query.columns.size();i++){
			Object columnExp=query.columns.getElement(i);
			if(columnExp instanceof com.valsalia.expression.ColumnReference){
				com.valsalia.expression.ColumnReference alias=(com.valsalia.expression.ColumnReference)columnExp;
				com.valsalia.expression.ColumnReference columnAlias=new com.valsalia.expression.ColumnReference(alias.getPath());
				columnAlias.setAlias(alias.getAlias());
				newColumnExps.add(columnAlias);

				// 起始列和结束列从原查询中移除
				if(startNames.matchesName(alias.getPath().getName())||endNames.matchesName(alias.getPath().getName())){
					if(startNames.matchesName(alias.getPath().getName())){
						startIndex=newColumnExps.size()-1;
					}
					else{
						endIndex=newColumnExps.size()-1;
					}

					query.columns.removeAt(i);
					i--;
				}
				else{
					myColumnIndexes.add(newColumnExps.size()-1);
				}

			}
			else if(columnExp!=null){
				newColumnExps.add(new com.valsalia.expression.ColumnReference(columnExp.toString()));
				myColumnIndexes.add(newColumnExps.size()-1);
			}

		}

		// Start and end columns the query did not name are appended. For example, query columns
		// [id] give the new list [id, start, end], with valueIndexes [0], startIndex 1 and
		// endIndex 2.
		if(startIndex<0){
			newColumnExps.add(new com.valsalia.expression.ColumnReference(startNames));
			startIndex=newColumnExps.size()-1;
		}
		if(endIndex<0){
			newColumnExps.add(new com.valsalia.expression.ColumnReference(endNames));
			endIndex=newColumnExps.size()-1;
		}

		// 存放行转列索引的信息
		valueIndexes=myColumnIndexes.toArray();

		// 序列列追加到原查询
		for(int i=0;i<sequenceNames.length;i++){
			// Sequence columns go after the remaining source columns, so they fill the last
			// sequenceNames.length positions of the source result, which getResultSet relies on.
			query.columns.add(new com.valsalia.expression.ColumnReference(sequenceNames[i]));
		}

		// 对第一列选项进行修改
		query.selectList.set(0,initialValue);
		sourceResult=query;

		com.valsalia.global.ObjectArrayList sourceExps=new com.valsalia.global.ObjectArrayList(1);
		sourceExps.add(this);

		// The outer query reads from this object as its only source.
		SelectBuilder result=new SelectBuilder(null,null,newColumnExps,null);
		result.selectList=sourceExps;

		return result;
	}

	// 执行原查询并构造结果列
	protected void initializeResult(ProcedureInfo procColumnInfo,ProcedureInfo procColumnInfo2,int maxRowsIn,com.valsalia.concurrent.ConnectionInfo session) throws SQLException{
		// Parameters from the first info are copied into a copy of the second, then cleared on the
		// first even if prepare throws.
		ProcedureInfo procInfo2=new ProcedureInfo(procColumnInfo2);

		try{
			if(procColumnInfo.parameters!=null){
				procInfo2.parameters=procColumnInfo.parameters;
			}
			cursor=QueryExecutor.prepare(0,null,sourceResult,procInfo2,maxRowsIn,true,session);
		}
		finally{
			if(procColumnInfo.parameters!=null){
				procColumnInfo.parameters=null;
			}
		}

		// 其他列沿用原查询的列结构
		columnDescriptors=new com.valsalia.sql.common.ColumnDescriptor[valueIndexes.length+2];
		for(int i=0;i<valueIndexes.length;i++){
			columnDescriptors[valueIndexes[i]]=ResultColumn.toColumn(procInfo2.columns[i],session.charset);
		}

		// 获取序列列名称的最大长度
		int myMaxSequenceNameSize=0;
		// The columns after the other ones are the sequence columns, and the longest label sets
		// the name column's display size: labels SEQ_A and SEQ_LONG give 8.
		for(int i=valueIndexes.length;i<procInfo2.columns.length;i++){
			ResultColumn resultColumn=(ResultColumn)((com.valsalia.expression.ColumnReference)procInfo2.columns[i]).getColumn();
			int nameSize=resultColumn.getLabel().length();
			if(nameSize>myMaxSequenceNameSize){
				myMaxSequenceNameSize=nameSize;
			}
		}

		// 值列沿用第一个序列列的类型
		ResultColumn columnTemplate=(ResultColumn)((com.valsalia.expression.ColumnReference)procInfo2.columns[valueIndexes.length]).getColumn();
		// The value column copies size, precision, scale and type info from the first sequence
		// column, so every sequence value is described with that column's type.
		columnDescriptors[startIndex]=new com.valsalia.sql.common.ColumnDescriptor(null,9,startNames.getName(),columnTemplate.size(),1,columnTemplate.getDisplaySize(),columnTemplate.getPrecision(),columnTemplate.getScale(),columnTemplate.getTypeInfo());
		columnDescriptors[endIndex]=new com.valsalia.sql.common.ColumnDescriptor(null,9,endNames.getName(),12,0,myMaxSequenceNameSize,0,0,columnTemplate.getTypeInfo());

		super.initColumns(columnDescriptors,false,session.charset);
	}

	// 第一次调用时算出所有行
	protected ResultSet getResultSet() throws SQLException{
		if(cachedResult==null){
			// The prepared query runs only on the first call, and later calls return the cached
			// MemoryResultSet.
			com.valsalia.sql.common.AbstractResultSet subResult=QueryExecutor.executeSelect(false,cursor,new com.valsalia.concurrent.QueryToken(""),null,0,0,false,false,connectionInfo);

			com.valsalia.global.ObjectArrayList cachedRowValues=new com.valsalia.global.ObjectArrayList();
			int columnCount=getColumnCount();
			int resultColumnCount=subResult.getValueCount();
			Object[] cachedRowValue=new Object[columnCount];

			try{
			while(subResult.next()){

				for(int i=0;i<valueIndexes.length;i++){
					cachedRowValue[valueIndexes[i]]=subResult.getObject(i+1);
				}

				for(int i=0;i<sequenceNames.length;i++){
					// Sequence i is read from position resultColumnCount - sequenceNames.length +
					// i + 1, so 5 result columns and 2 sequences give positions 4 and 5.
					cachedRowValue[startIndex]=subResult.getObject(resultColumnCount-sequenceNames.length+i+1);
					if(cachedRowValue[startIndex]!=null){ // 没读到值就不新增行了
						cachedRowValue[endIndex]=sequenceNames[i];
						cachedRowValues.add((Object)cachedRowValue);
						cachedRowValue=com.valsalia.global.ArrayUtil.copy(cachedRowValue); //复制一份给下一行
					}
				}

			}
			}
			finally{
				subResult.close();
			}
			cachedResult=new com.valsalia.sql.common.MemoryResultSet(columnDescriptors,cachedRowValues,connectionInfo.charset);
			try{
				// Once the rows are cached the cursor is no longer needed, and it is cleared even
				// if releasing it throws.
				cursor.releaseFrom(-1); //回收吧
			}
			finally{
				cursor=null;
			}
		}
		return cachedResult;
	}

	//释放内存
	protected void releaseResources(int beginFrom) throws SQLException{
		// Both the unread cursor and the cached rows are released. A close failure on the cache is
		// ignored and the field is cleared either way.
		super.releaseResources(beginFrom);

		if(cursor!=null){
			try{
				cursor.releaseFrom(beginFrom); //回收吧
			}
			finally{
				cursor=null;
			}
		}

		if(cachedResult!=null){
			try{
				cachedResult.close();
			}
			catch(SQLException sx1){
			}
			finally{
				cachedResult=null;
			}
		}
	}

}

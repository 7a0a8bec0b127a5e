/*
 * Serves a read-only, scrollable JDBC result set over rows already held in a RecordList, where
 * each row is an Object[] laid out in the order of the Column array. The navigation methods next,
 * previous, first, last, absolute and relative all end in moveRelative. It shifts rowIndex, then
 * either loads that row into rows or parks the cursor before the first or after the last row.
 * Every update method throws a "not updatable" SQLException. Custom serialization writes the type,
 * cursor name, columns and then every row cell by cell, and readObject reads them back in that
 * same order.
 */
package com.valsalia.sql.common;

import com.valsalia.global.RecordList;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 基于内存中已检索好的记录的结果集.
 *
 */
public class ArrayResultSet extends AbstractResultSet{
	private static final long VERSION = 2L;
	/**
	 * Holds all rows; each element is cast to Object[] when read. close sets it to null.
	 */
	private RecordList cursor=null;
	private String cursorName=null;

	/**
	* 设置当前语句对象
	* @param st Statement
	*/
	public void setStatement(Statement st){
		statement=st;
	}
	/**
	 * 返回缓存中的总行数
	 * @return int
	 * @throws SQLException
	 */
	public int getRowCount(final boolean isFrachMore) throws SQLException {
		// The flag is ignored; all rows are already in memory, so the count is just the list size.
		return cursor.size();
	}

	/**
     * 本法仅仅返回缓存中的总行数(而不重新计算).<P>
     */
    public int getFetchSize() throws SQLException {
		return cursor.size();
    }

	/**
	 * cursorName
	 */
	public String getCursorName() {
		return cursorName;
	}

	/**
	 * The rows are held as objects already, so no encoding applies to column names.
	 */
	public String getNameCharset() {
		return null;
	}


    /**
     *
     * @param cols Column[] 字段
     * @param cr RecordCursor 数据的指针对象
     * @param sCursorName String 游标名称
     */
    public ArrayResultSet(Column[] cols,RecordList cr,String sCursorName) {
    	columns=cols;
    	rowValues = cols;
    	cursor=cr;
    	cursorName=sCursorName;
    	// -1 means before the first row, so the first next() lands on index 0.
    	rowIndex = -1;
    	columnIndexMap=Column.buildIndexMap(cols);
    }

   	/**
   	 * 复制本类另一个对象,与原对象共用同一数据指针.
   	 * @return Object
   	 */
   	public Object clone(){
   		// The copy shares the same row list but starts before the first row, with its own
   		// rowIndex.
   		ArrayResultSet arrs=new ArrayResultSet(columns,cursor,cursorName);
    	arrs.columnIndexMap=columnIndexMap;
    	return arrs;
   	}

	public void close() throws SQLException {
		// Drops every reference so the rows and columns can be released; later navigation goes
		// through checkOpen.
		closed=true;
		rowValues=null;
		cursor=null;
		columns=null;
		columnIndexMap=null;
		warnings=null;
	}


	protected void moveBeforeFirst()throws SQLException {
		rowIndex=-1;
		rows=null;
	}

	protected void moveAfterLast() throws SQLException{
		// One past the last index, e.g. 3 rows give rowIndex 3, so moveRelative(-1) then lands on
		// index 2.
		rowIndex=cursor.size();
		rows=null;
	}


	/**
	 *
	 * @param out ObjectOutputStream
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			// Scroll-sensitive is written as scroll-insensitive; readObject forces
			// scroll-insensitive anyway.
			switch(getType()){
			case ResultSet.TYPE_SCROLL_SENSITIVE:{
				/*
				 * 滚动敏感的结果集序列化为滚动不敏感类型
				 */
				out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			}
			default:{
				out.writeInt(getType());
				break;
			}
			}
			// The write order (type, name, column count, columns, row count, cells) must match
			// readObject exactly.
			out.writeObject(getCursorName());
	        int columnCount = columns.length;
	        out.writeInt(columnCount);
	        for(int i=0;i<columnCount;i++){
	        	out.writeObject(columns[i]);
	        }
			int rowCount=cursor.size();
			out.writeInt(rowCount);
			for(int n=0;n<rowCount;n++){
				// Only the first columnCount cells of each row are written.
				Object[] obj=(Object[])cursor.get(n);
				for (int i = 0; i < columnCount; i++){
			        out.writeObject(obj[i]);
			    }
			}
		} catch (SQLException ex) {
			// writeObject may throw only IOException, so the SQLException is rewrapped with its
			// message.
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 *
	 * @param in ObjectInputStream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException{
		// Consumes the stored type so the stream stays aligned; the next line overrides it.
		setResultSetType(in.readInt());
		/*
		 * 解除数据库链接,切换为不可更新,但可滚动的内存游标
		 */
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		cursorName =(String)in.readObject();
		int columnCount = in.readInt();
		rowValues=columns = new Column[columnCount];
		for (int i = 0; i < columnCount; i++){
			columns[i] = (Column) in.readObject();
		}
		int rowCount =in.readInt();
		// A fresh list sized to the row count, so rows never refer back to a database connection.
		cursor=new RecordList(rowCount);
		for(int n=0;n<rowCount;n++){
			Object[] obj=new Object[columnCount];
			for(int i=0;i<columnCount;i++){
				obj[i]=in.readObject();
			}
			cursor.add((Object)obj);
		}
		fetchDirection = ResultSet.FETCH_FORWARD;
	    /**
	     * 记录行号.
	     * 初始值为定义在开始位置之前
	     */
		this.rowIndex=-1;
		// Rebuilt from the columns just read, so lookups by column name work after
		// deserialization.
		columnIndexMap=Column.buildIndexMap(columns);
	}

	/**
	 * 相对行位指定.
	 * @param rowNumber int >0:指定到后面的哪一行
	 *                      <0:指定到前面的哪一行
	 * 关于相对行为,请参阅 javadoc 帮助
	 * @return boolean true:成功的返回了新记录的字段数据
	 *                 false:行为越界,并置游标在首或末
	 * @exception SQLException 各种异常
	 */
	protected synchronized boolean moveRelative(int rowNumber)throws SQLException {
		checkOpen();
		// E.g. 3 rows at rowIndex -1: moveRelative(2) gives index 1 and loads it; a further
		// moveRelative(5) gives 6, which is parked at 3 (after last) and returns false.
		rowIndex += rowNumber;
		if(rowIndex>=0 &&  rowIndex <cursor.size()){
			rows=(Object[])cursor.get(rowIndex);
			return true;
		}else{
			if(rowIndex<0)moveBeforeFirst();
			else moveAfterLast();
			return false;
		}
	}

	/**
	 * The rows are a fixed list in memory: the cursor moves over them, and nothing updates them.
	 */
	public int getConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	private SQLException notUpdatable() {
		return SQLState.SQLException("ResultSet is not updatable.", 139264);
	}

	/**
	 * The count of the rows held.
	 */
	public int moveRows(boolean toFirst) throws SQLException {
		checkOpen();
		// Returns the row count without moving the cursor; toFirst is not used.
		return cursor.size();
	}

	public void loadRow(boolean[] flags, Object[] newRow) throws SQLException {
		throw notUpdatable();
	}

	public void setRowValues(Object[] values) throws SQLException {
		throw notUpdatable();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw notUpdatable();
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		throw notUpdatable();
	}

	public void insertRow() throws SQLException {
		throw notUpdatable();
	}

	public void updateRow() throws SQLException {
		throw notUpdatable();
	}

	public void deleteRow() throws SQLException {
		throw notUpdatable();
	}

	public void moveToInsertRow() throws SQLException {
		throw notUpdatable();
	}

	/**
	 * The cursor never leaves the current row for an insert row, so there is nothing to return
	 * from.
	 */
	public void moveToCurrentRow() throws SQLException {
		// Only checks that the set is open, since no insert row exists here.
		checkOpen();
	}

	public void cancelRowUpdates() throws SQLException {
		checkOpen();
	}

	public void refreshRow() throws SQLException {
		checkOpen();
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	public boolean next() throws SQLException {
		return moveRelative(1);
	}

	public boolean previous() throws SQLException {
		return moveRelative(-1);
	}

	public boolean first() throws SQLException {
		checkOpen();
		moveBeforeFirst();
		return moveRelative(1);
	}

	/**
	 * On an empty list moveAfterLast sets 0, then -1 falls before the first row and false is
	 * returned.
	 */
	public boolean last() throws SQLException {
		checkOpen();
		moveAfterLast();
		return moveRelative(-1);
	}

	public void beforeFirst() throws SQLException {
		checkOpen();
		moveBeforeFirst();
	}

	public void afterLast() throws SQLException {
		checkOpen();
		moveAfterLast();
	}

	/**
	 * A negative row counts back from the end: -1 is the last row. Row 0 is before the first.
	 */
	public boolean absolute(int row) throws SQLException {
		checkOpen();
		// absolute(2) starts at -1 and moves to index 1 (the second row); absolute(-1) starts at
		// size and moves to size-1; absolute(0) leaves the cursor before the first row and returns
		// false.
		if (row >= 0) {
			moveBeforeFirst();
			return row == 0 ? false : moveRelative(row);
		}
		moveAfterLast();
		return moveRelative(row);
	}

	public boolean relative(int rowNumber) throws SQLException {
		return moveRelative(rowNumber);
	}

	public boolean isAfterLast() throws SQLException {
		checkOpen();
		// An empty list never reports after-last, even though moveAfterLast puts rowIndex at 0 =
		// size.
		return cursor.size() > 0 && rowIndex >= cursor.size();
	}

	public boolean isLast() throws SQLException {
		checkOpen();
		// The rowIndex >= 0 test keeps an empty list (size-1 = -1) at the before-first index -1
		// from reporting true.
		return rowIndex >= 0 && rowIndex == cursor.size() - 1;
	}
}

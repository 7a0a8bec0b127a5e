/*
 * Exposes one worksheet as a table to the SQL layer. Rows are addressed by 4-byte row ids holding
 * 1-based row numbers, rowStore holds the cells, and fileHandle persists them through commit.
 * Column names come from the first row's text or date cells when header mode is on, and from
 * column letters otherwise. Inserts, updates and deletes are written through at once under table
 * and record locks, or, for snapshot types 2, 4 and 8 in state 0, are queued as row images and
 * ChangeRecord history entries; commitRecord later applies these with a conflict check, and
 * rollbackRecord undoes them. openTable obtains tables from a static cache shared by all
 * instances.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SQLState;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.IndexRecord;
import com.valsalia.sql.LockedChange;
import com.valsalia.sql.OfflineRowSet;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.SnapshotCenter;
import com.valsalia.sql.TransactionSnapshot;

import java.sql.Date;
import java.sql.SQLException;

public class ExcelTable extends BaseTable{
    /**
     * Holds lock 6 from the constructor until close releases it. close sets this to null, so
     * methods that reach fileHandle need the table to be open.
     */
    ExcelConnection fileHandle=null;
    SheetWriter rowStore=null;
    int indexSlot =-1; //sheet 在 excel workbook中的slot
    /**
     * Stays null until ensureInitialized registers the pseudo-columns; once it is set, that work
     * is treated as done.
     */
    protected transient Object[] recordKeys=null;
    /**
     * Static name-to-position map built by CellRefFormatter.createCharTable, used as the fallback
     * lookup in findColumnIndex.
     */
    private static com.valsalia.global.StringIntMap columnIndex=CellRefFormatter.createCharTable();
    
    /**
     * A single cache is shared by every ExcelTable; openTable reads from it and clearCache empties
     * it for all tables.
     */
    private static transient com.valsalia.data.InstanceCache sharedCache=new com.valsalia.data.InstanceCache(new ResultSetFactory());
    protected com.valsalia.data.InstanceCache getCache(){return sharedCache;}

    protected static final void clearCache(){
    	sharedCache.clear();
    }
    /**
     * Acquires lock 6 on the connection before keeping it, so close must release it. When the
     * handle permits the requested access mode, it is put into mode 3. Indexes are turned off for
     * sheets.
     */
    protected ExcelTable(String fullName,ExcelConnection fh,SheetWriter dr,String extension,int indexSlot
    		,int accessMode,int pageSize,int numberOfPages,int lockMode,int recordLimit) throws SQLException{
    	super(fullName,extension,accessMode,pageSize,numberOfPages,lockMode,recordLimit);
    	this.indexSlot=indexSlot;
    	fh.acquireLock(6);
    	 this.fileHandle=fh;
    	 if(this.fileHandle.canSwitchTo(accessMode)){
    		 this.fileHandle.setAccessMode(3);
    	 }
    	 this.rowStore=dr;
    	 indexEnabled=false;
    } 
     
    protected synchronized void setTimestamp(com.valsalia.data.ConnectionUrl connectionProperties)throws SQLException
    {
        timestamp=connectionProperties.timestamp;
    }  
    
    /**
     * Does nothing unless ignoreInjection is true. The first call creates the key map and a
     * 200-entry key cache; then, once per table, it registers RECNO() as -2 and _rowid_ as -1.
     * getIndexStatus relies on those negative codes.
     */
    protected synchronized void ensureInitialized(boolean ignoreInjection,com.valsalia.data.ConnectionUrl connectionProperties)throws SQLException{
     if(!ignoreInjection)
    	 return; 
     if(recordKeyMap==null)
     {
    	 recordKeyMap =new com.valsalia.global.StringIntMap(5, true);
    	 keyCache =new com.valsalia.global.BoundedCache(200);        
     }
         //we assume that this record key name will not conflict column name 
     if(ignoreInjection)
     {
    	 if(recordKeys==null)
    		{
    		  //需要防止其他线程正在构造attributes
           checkOpen();
       	   // Clearing and refilling the map happen under the map's own monitor.
       	   synchronized(recordKeyMap)
       	   {    	   
          		//如果基本field还没有加入到recordKeymaps 中去
       		    recordKeyMap.clear();      	     
       		  	recordKeyMap.put("RECNO()", -2);
       		     //put system column "_rowid_"
       		  	recordKeyMap.put("_rowid_", -1);
    	   		// recordKeys is assigned last, so any later call skips this block.
    	   		recordKeys =new Object[5];
       	   }
    		}
     
     }
    }
    
    /**
     * In header mode (rowLimited), the first row's String or Date cells are compared with the
     * name, ignoring case, and the first matching column wins. Otherwise, or when nothing matches,
     * the name is looked up in the static columnIndex map. For example, a header cell "Price" in
     * column 2 makes "price" resolve to 2.
     */
    protected int findColumnIndex(com.valsalia.sql.RowSetBase cachedRowSet,String columnName)throws SQLException{
    	//首行作为字段名时, 先按首行单元格的值查找
    	if(((ExcelResult)cachedRowSet).rowLimited)
    	{
    		// getRowCount returns rowStore's maximum column, so this loop scans every column of
    		// row 0.
    		for(int i=0;i<getRowCount();i++)
    		{
    			IndexedValue o=rowStore.getCell(0, i);
    			if(o!=null)
    			{
    				Object value=o.getValue();
    				if(value!=null&&(value instanceof String||value instanceof Date))
    				{
    		    		if(columnName.equalsIgnoreCase(value.toString()))
    		    		{
    		    			return i;
    		    		}    					
    				}
    			}
    		}    		
    	}
    	return columnIndex.get(columnName);
    }

    protected com.valsalia.sql.ColumnInfo createCursor(com.valsalia.sql.RowSetBase cachedRowSet,int rowPosition,String repeatedInfo)throws SQLException{
    	 return newRecordSet(cachedRowSet,rowPosition,cachedRowSet,((ExcelResult)cachedRowSet).rowLimited,rowPosition,repeatedInfo); 
    }
    
    /**
     * Names the key by column letters only, ignoring any header cell, and lets rowStore fit the
     * key to this sheet's slot.
     */
    protected com.valsalia.sql.common.Column createRecordKey(int columnIndex) {
    	ColumnKey key=new ColumnKey(CellRefFormatter.columnLetters(columnIndex),columnIndex);
    	rowStore.fitColumn(key, indexSlot);
    	return key;
    }
    
    /**
     * When dynamic is true and the column's first cell holds a String or Date, its text becomes
     * the column name; otherwise the column letters are used. The type that the key carries after
     * rowStore.fitColumn is copied onto the CellValue, which is wrapped in the returned ExcelCell.
     */
    protected ExcelCell newRecordSet(com.valsalia.sql.RowSource c,int ordinal,com.valsalia.sql.common.QuerySource stmt
    		,boolean dynamic,int columnIndex,String sql)throws SQLException
    {
    	checkOpen();
    	String columnName=null;
    	if(dynamic)//正在查询字段名称,如果第一行(确切的说第一个cell)有值,用其名字作为字段名称
    	{
    		IndexedValue o=rowStore.getCell(0, columnIndex);
    		if(o!=null)
    		{
    			Object column=o.getValue();
    			if(column!=null&&(column instanceof String||column instanceof Date))
    			{
    				columnName=column.toString();
    			}
    		}
    	}
    	//如果字段名称为空,用默认列名:列号表示之
    	if(columnName==null)
    	{
    		columnName=CellRefFormatter.columnLetters(columnIndex);
    	}
    	ColumnKey selector=new ColumnKey(columnName,columnIndex);
    	rowStore.fitColumn(selector, indexSlot);
    	CellValue value=new CellValue(columnName,columnIndex);
    	value.setSqlType(selector.getType());
    	return new ExcelCell(c, ordinal, stmt,value,sql);
    }
 
    /**
     * Returns the sheet's widest column count, not a row count. insertRecord and updateRecord size
     * their row images by it, while getLastRowNumber gives the number of rows.
     */
    public int getRowCount()
    {
        return rowStore.getMaxColumn();
    }
    
    /**
     * The nested finally blocks clear rowStore and the key state even if super.close throws. They
     * also clear fileHandle even if releaseLock throws.
     */
    public void close() throws SQLException 
    {
    	try
    	{
	        super.close();
	        if(rowStore!=null)
	        {
	        }
	        synchronized(this)
	        {
	        	try
	        	{
	        		if(fileHandle!=null)
	        			fileHandle.releaseLock(6, 0);        		
	        		
	        	}finally
	        	{
	        		fileHandle=null;	
	        	}
	        }		        		
    	}finally
    	{  
    		rowStore=null;
    		recordKeys=null;
    		recordKeyMap=null;
    	}
    }
    protected com.valsalia.data.Lock createStream(Object obj, byte[] address1, boolean writable,int timeout)throws SQLException{
    	// A record lock covers one unit starting at the row's encoded id.
    	com.valsalia.sql.RecordLock fis= new com.valsalia.sql.RecordLock(obj, toEncodedRowId(address1), 1L, writable);
		return fis;
    }  
    protected long toEncodedRowId(byte[] address) throws SQLException
    {
    	// Offsets the row number by 0x100000000000000 (2^56), so row 5 becomes 0x100000000000005.
    	long rowid= 0x100000000000000L+rowIdToNumber(address);//将row number转换成rowid 
		return rowid;
    }
    /**
     * Only valid while the table is open, because close sets fileHandle to null.
     */
    public com.valsalia.io.VirtualFile getFile(){
    	return  fileHandle.source;
    }
    /**
     * Sheets build no index keys or index records. These methods answer null or false, which
     * matches indexEnabled being false.
     */
    protected com.valsalia.sql.IndexKey createIndexKey(int indexFeature,com.valsalia.sql.KeyDefinition key,String begin)
    throws SQLException
    {
    	return null;
    }
    protected boolean isIndexKeyValid(int operator, com.valsalia.sql.IndexKey otherKey,String ownerUser)throws SQLException{
    	return false;
    }
    protected IndexRecord createIndexRecord(int isDirectory,
    		com.valsalia.sql.KeyDefinition key,com.valsalia.sql.IndexKey extKey
    		,String Owner, String parentPath)throws SQLException
    		{
    		  return null;
    		}  
    /**
     * Returns the number of data rows in rowStore, which is also the upper bound for row numbers
     * in seekRowId and fetchRows.
     */
    public int getLastRowNumber( boolean isPositioned, int timeout)throws SQLException
    {
        return rowStore.getRowCount();
    }
    //获取当前字段值
	protected Object getFieldValue(Object[] columnValues, com.valsalia.sql.common.Column column,    int rowPosition	, String contentPath)    
	                 throws SQLException   	  {
	  CellValue key=((ExcelCell)column).value;
	  Object fieldValue=null;
	  // key.const_error is used as the slot in columnValues. A null array or a slot past its end
	  // yields null instead of an exception.
	  if(columnValues!=null&&columnValues.length>key.const_error)
	  {
		  fieldValue=columnValues[key.const_error];
	  }
      return fieldValue;
    }
	/**
	 * Row ids are 4-byte encodings of the row number. Zero means before the first row, and
	 * 0xFFFFFFF (MAX_ROW_ID) means past the last row.
	 */
	protected int rowIdToNumber(byte[] address)  {		 
		return com.valsalia.global.IntBytes.toInt(address);
	}
	protected byte[] numberToRowId(int rowNumber)
	{  
		return com.valsalia.global.IntBytes.fromInt(rowNumber);
	}
	protected boolean isMinRowId(byte[] address) {		
		 return  rowIdToNumber(address)==0;
	}
	protected boolean isMaxRowId(byte[] address) {
		return  rowIdToNumber(address)==0xFFFFFFF;
	}
	protected byte[] getMinRowIdBytes() {
		 return MIN_ROW_ID_BYTES;
	}
	protected byte[] getMaxRowIdBytes() {
		 return MAX_ROW_ID_BYTES;
	}
	 /**
	  * seekRowId and fetchRows return these exact arrays for the two sentinel positions, and
	  * fetchRows tests them by reference.
	  */
	 protected static final byte[] MIN_ROW_ID_BYTES={0,0,0,0};
	 protected static final byte[] MAX_ROW_ID_BYTES={15,-1,-1,-1};
	 protected final static int ROW_ID_ZERO=0;
	 //最大的rowid,也就是rowid的最后一个字节是0xF,其余字节为0xFF
     protected final static int MAX_ROW_ID=0X0FFFFFFF;
     /**
      * Moves from a row by a signed count. It returns MIN_ROW_ID_BYTES or MAX_ROW_ID_BYTES when
      * the result falls before row 1 or past the last row. From before the start, a positive count
      * lands on that row number; from past the end, the count is taken back from rowCount+1.
      */
     protected byte[] seekRowId(byte[] address ,int rowDifferInNumber) throws SQLException
     {

    	 int targetRow=rowIdToNumber(address);
  	    if(targetRow<=0)
  	    {
  	    	if(rowDifferInNumber<=0)
  	    		return MIN_ROW_ID_BYTES;
  	    	targetRow=rowDifferInNumber;
  	    	if(targetRow>rowStore.getRowCount())
  	    		return MAX_ROW_ID_BYTES;
  	    }
  	  else if(targetRow>=0xFFFFFFF)
  	  {
  	    	if(rowDifferInNumber>=0)
  	    		return MAX_ROW_ID_BYTES;
  	    	//从末尾之后向前移动
  	    	targetRow=rowStore.getRowCount()+1+rowDifferInNumber;
  	    	if(targetRow<0)
  	    		return MIN_ROW_ID_BYTES;
  	  }
  	  else
  	  {
  		  // Row 3 moved by 2 gives row 5; with only 4 rows, it gives MAX_ROW_ID_BYTES instead.
  		  targetRow=targetRow +rowDifferInNumber;
  		  if(targetRow<=0)
  			  return MIN_ROW_ID_BYTES;
    		if(targetRow>rowStore.getRowCount())
	    		return MAX_ROW_ID_BYTES;
  	  }
    	return this.numberToRowId(targetRow);
     	 
     } 
     protected int getRowNumberChecked(byte[] address) throws SQLException
     {
     	return rowIdToNumber(address);
     }    
     /**
      * Reads up to blockSize rows forward from the given row into buff.rows, fills blockRowids in
      * step, and returns how many rows were read. For snapshot types 2, 4 and 8, the buffer is
      * invalidated first unless it asks to skip the refresh. A position before the start or past
      * the end reads nothing, returns 0, and puts the sentinel in blockRowids[0].
      */
     protected int fetchRows(SnapshotCenter sp, byte[] address, int blockSize, byte[][] blockRowids, RowBuffer buff, int fetchDir) throws SQLException    
     {			 
		  checkOpen();
    	  if(sp!=null)
    	    {    	    	
    	    	switch(sp.type)
    	    	{
    	    	    case 2:
    	    		case 4:
    	    		case 8:
    	    		{
    	    			if(!buff.skipRefresh)
    	    			{ 
    	    				invalidateBuffer(sp, address, 100);
    	    			}
    	    		}
    	    	}
    	    }    	  
			try
			{
				int rowid=rowIdToNumber(address);
			 	   if(rowid <=0)
			 	   {
			 	   	  // Out-of-range ids are replaced with the sentinel arrays so that the
			 	   	  // reference test below catches them.
			 	   	  address=MIN_ROW_ID_BYTES;
			 	   }else
			 	   {
 	 	              if ( rowid >rowStore.getRowCount()) {
			 	           address=MAX_ROW_ID_BYTES;
			 	   	    }	
 			 	  }				 
				 
				//is going to or beyond start or end?
			   	if(MIN_ROW_ID_BYTES == address||MAX_ROW_ID_BYTES == address){
			   		if(blockRowids!=null){
			    		blockRowids[0]= address;//set the row's target before start or end
			    	}
					return 0;//没有实际读入数据
			   	}			
				int direction=1;
				int start=rowid;
				int rowPos=0;
				//开始读
				for(int i=0;(start<=rowStore.getRowCount())&&(i<blockSize);i++,start+=direction)
				{	
					// Row numbers are 1-based, while rowStore indexes from 0. Starting at row 3
					// with blockSize 4 and 5 rows, rows 3, 4 and 5 are read and 3 is returned.
					buff.rows[rowPos]=rowStore.getRowValues(start-1);
		            if(blockRowids!=null)
		            {
		              blockRowids[rowPos]=numberToRowId(start);
		            }	
		            rowPos++;
				}	
				return rowPos;
			}catch(SQLException e)			
			{
				// Any failure is rethrown under code 393216, with the cause chained as the next
				// exception.
				SQLException se=SQLState.SQLException("Failed to go Rowid "+com.valsalia.global.Util.rowIdToString(address)+" of table "+this.getTableName()
						+"! For more information, please use SQLException.getNextException().",393216);
				se.setNextException(e);
				throw se;
			}
    }
	/**
	 * Returns false at once when delete is false. The row is cleared directly under a table lock
	 * and a record lock, except for snapshot types 2, 4 and 8 in state 0. In that case, the old
	 * row is recorded as a row image and a ChangeRecord with action 64 is queued for commitRecord
	 * to apply. Returns false when no values are found for the row.
	 */
	protected synchronized boolean deleteRecord(com.valsalia.sql.RowSetOwner c, byte[] address,boolean delete,int timeout,String hostName)
	throws SQLException
	{
		 if(!delete)
		 {
			 return false;
		 }
		 checkOpen();
         SnapshotCenter sp=c.getSnapshotCenter();
         boolean available;//是否产生了有效修改
         switch(sp.type)
         {
         	case 2:
         	case 4:
         	case 8:
         		// available decides whether the sheet is written now; when it is false, no table
         		// lock is taken.
         		if(sp.state !=0)
         		{
         			available=true;
         			lockTable(c);//加入表锁
         		}else
         		{
         			available=false;//没有修改
         		}
         		break;
         	default:
         		available=true;
         		lockTable(c);//加入表锁
         }
	  	   com.valsalia.data.Lock fileLock=null;
           if(available)
           {
        	   //维护Lock
        	   if(rowIdToNumber(address)<1)
        	   {
        		   throw SQLState.SQLException("Failed to delete because of an invalid record number: "+address+"!",393216);  
        	   }           
        	   fileLock=lockRecord(sp,address,false,timeout);
           }
		   try
		   {
		   	// When the sheet is not written now, the offline row set's pending image is merged
		   	// into the values read.
		   	Object[] memory=fetchRecordValues(c,address,available,hostName);
		   	if(memory==null)//如果实际删除时发现已经被其它线程删除
		   	{
		   		return false;
		   	}
		   	if(available)
		   	{ 

		   	rowStore.clearRow(address);
		   		//写入磁盘
		   		fileHandle.commit();
		   	}
		        // History is kept only in state 0. Type 1 records history without a row image,
		        // types 2, 4 and 8 record both, and any other type returns with neither.
		        if(sp.state ==0)
		        {
		        	switch(sp.type)
		        	{
		        		case 1:
		        			break;
		        		case 2:
		        		case 4:
		        		case 8:
		        			((OfflineRowSet)c).addRowImage(new com.valsalia.sql.RowImage(address,memory,null));
		        			break;
		        		default:
		        			return true;			        		
		        	}
		        	//将此修改加入历史队列
		        	sp.addHistory((com.valsalia.sql.HistoryEntry)new com.valsalia.sql.ChangeRecord(c,64,address,memory,null,timeout,hostName));
		        }
		   
			return true;
		}catch(SQLException e)
		{
			SQLException se=SQLState.SQLException("Failed to "+(delete?"delete":"recall")+" Record "+address+" of table "
					+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			se.setNextException(e);
			throw se;
		}finally
		{
			unlockRecord(address, fileLock);
		}
	}
	/**
	 * columnValues[i] names the column that data[i] fills, so columnValues {2,0} with data {"x",5}
	 * gives an image with "x" at 2 and 5 at 0; all other columns stay null. A queued insert
	 * (snapshot types 2, 4 and 8 in state 0) gets its row id from the offline row set and is
	 * written only at commit. Otherwise, the row is appended to the sheet and committed now.
	 */
	protected synchronized byte[] insertRecord(com.valsalia.sql.RowSetOwner c, int[] columnValues, Object[] data,
			   com.valsalia.data.ConnectionUrl connectionProperties, String begin, Object[] extData)
                   throws SQLException   
	{
		checkOpen();
		int timeout=connectionProperties.timeout;
		byte[] rowid;
	    SnapshotCenter sp=c.getSnapshotCenter();
        switch(sp.type)
        {
        	case 2:
        	case 4:
        	case 8:
        		// When state is not 0, this case falls through into default.
        		if(sp.state== 0)
        		{
        			rowid=((OfflineRowSet)c).newRowId();//生成rowid
        			break;
        		}
        	default:
        		lockTable(c);//加入表锁
        		rowid=null;
        		break;
        }
        //存盘动作
        try
        {
        	Object[] newImage=new Object[this.getRowCount()];
        	for(int i=0;i<columnValues.length;i++)
        	{
        		newImage[columnValues[i]]=data[i];
        	}
        	if(rowid==null)
        	{
        		rowid=rowStore.encodeRow(newImage); //制作新镜像
        		//写入磁盘
        		this.fileHandle.commit();
        		// recordAppended is told about the new row only after the file commit succeeds.
        		this.recordAppended(rowid);
        	}
        	
           if(sp.state ==0)
           { 
        	   switch(sp.type)
        	   {
        	   		case 1:
        	   			break;
        	   		case 2:
        	   		case 4:
        	   		case 8:
        	   			((OfflineRowSet)c).addRowImage(new com.valsalia.sql.RowImage(rowid,null,newImage));//加入插入锁
        	   			break;
        	   		default:
        	   			return rowid;      	   		
        	   }
               //将此修改加入历史队列
               sp.addHistory((com.valsalia.sql.HistoryEntry)new com.valsalia.sql.ChangeRecord(c,61,rowid,null,newImage,timeout,begin));
           }

        }catch(SQLException e){
        	SQLException se=SQLState.SQLException("Failed to insert a new record into table  "+ getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			se.setNextException(e);
			throw se;
        }
        return rowid;
	}
	
	/**
	 * Called before commit. For snapshot types 2, 4 and 8, it locks the record of each queued
	 * update or delete and adds the change to the snapshot's locked list when a lock is granted;
	 * inserts need no lock. It returns true in every case.
	 */
	public boolean shouldCommit(com.valsalia.sql.ChangeRecord ats)  throws SQLException{
       	  SnapshotCenter sp =ats.owner.getSnapshotCenter();
          switch(sp.type)
          {
	      	case 2:
	      	case 4:
	      	case 8:
	      	{
	      		checkOpen();
	      		byte[] rowid=ats.rowId;
	      		//如果这条记录是insert的话就没有必要再加锁了
	      		if(ats.action==61)
	      		{
	      			return true;
	      		}
	      		if(lockRecord(ats.owner.getSnapshotCenter(),ats.rowId,false,ats.timeout)!=null)
	      		{
	      			sp.addLocked((LockedChange)ats);
	      		}
	    		return true;
	      	}
	    	default:
	    		return true;
	    }
	}
	
	/**
	 * Applies one queued change for snapshot types 2, 4 and 8 under a table lock and a record
	 * lock; other types do nothing. For an existing row, the sheet's current values must still
	 * equal the change's oldValues. Otherwise, a conflict error with code 262144 is thrown before
	 * anything is written.
	 */
	public synchronized  void commitRecord(com.valsalia.sql.ChangeRecord ats)throws SQLException
	{
	      	  SnapshotCenter sp =ats.owner.getSnapshotCenter();
		      	switch(sp.type)
		      	{
			      	case 2:
			      	case 4:
			      	case 8:
			      	checkOpen();
			      	lockTable(ats.owner);//加入表锁
			      	
		      		byte[] rowid=ats.rowId;
		      		com.valsalia.data.Lock fileLock=lockRecord(ats.owner.getSnapshotCenter(),ats.rowId,false,ats.timeout);
		      		try
		      		{ 
		      			if(rowid!=null&&rowIdToNumber(rowid)>0)
		      			{ 
				      		//搞定锁故可以安全地读取旧值
				      		if(!java.util.Arrays.equals(fetchRecordValues(ats.owner,ats.rowId,true,ats.contentPath), ats.oldValues))
				      		{
				      			//并发修改冲突: 抛出异常
				             	throw SQLState.SQLException("Failed to commit Record "+com.valsalia.global.Util.rowIdToString(ats.rowId)+" of table "
				   			             		+getTableName()+" for that row has been modified by other transaction or process.",262144);
				      			
				      		}
		      			}
			        	 // Actions 61 and -64 append newValues and store the new row id in
			        	 // ats.rowId, 63 overwrites the row, and 64 clears it. Each write is
			        	 // committed to the file.
			        	 switch(ats.action)
			             {
			             		case -64:
			             		case 61:
			        			//先在尾部追加记录
			        			ats.rowId=rowStore.encodeRow(ats.newValues); //制作新镜像
			        			//使其存盘
			        			this.fileHandle.commit();
			        			//更新引擎记录数
			        			this.recordAppended(ats.rowId);
			        			break;
			             		case 63:
			             		rowStore.setRowValues(ats.rowId, ats.newValues);
			             		//写入磁盘
		             			this.fileHandle.commit();
			                	break;
			        		case 64:
			        			rowStore.clearRow(ats.rowId);
			              				//写入磁盘
			              		this.fileHandle.commit();
			               		break;
			             	default:
			             		break;
			             	}
		      		} catch (SQLException e) {
		      		  // Restores the row id the insert had before encodeRow replaced it.
		      		  if(ats.action==61)//如果不成功,还原修正记录行数
			              {
		      			   ats.rowId=rowid;
			              }
		      		  SQLException se=SQLState.SQLException("Failed to commit Record "+com.valsalia.global.Util.rowIdToString(ats.rowId)+" of table "
		    				            		+getTableName()+"! For more information, please use SQLException.getNextException().",
		    				            		262144);
		    				   se.setNextException(e);
		    				   throw se;
					}finally{
		    			  // An insert whose row number is 0 or more is registered with the
		    			  // transaction snapshot under its original row id, and its record lock is
		    			  // not released here. Every other change releases its record lock at this
		    			  // point.
		    			  if(ats.action==61&&rowIdToNumber(ats.rowId)>=0)
		    			  { 
		    					((TransactionSnapshot)sp).registerInsert(rowid,ats);	    				 
		    			  }else
		    			  {  
		    				unlockRecord(rowid, fileLock);
		    			  }
		    		  }
		   	   	     break;
		      		default:
		      			break;
		   	   }   
	}			
	/**
	 * For snapshot types 2, 4 and 8 with fromActive false, the change is handed to the offline row
	 * set. Otherwise, the sheet itself is restored under table and record locks.
	 */
	public synchronized void rollbackRecord(com.valsalia.sql.ChangeRecord ats,boolean fromActive)    	throws SQLException    
	{
			switch(ats.owner.getSnapshotCenter().type)
			{
				case 2:
				case 4:
				case 8:
					if(fromActive)
					{
						break;
					}
					((OfflineRowSet)ats.owner).rollback(ats);
					return;
				default:
					break;
			}
			checkOpen();
			lockTable(ats.owner);//加入表锁		
	  		com.valsalia.data.Lock fileLock=lockRecord(ats.owner.getSnapshotCenter(),ats.rowId,false,ats.timeout);
	  		try
	  		{	  			
	  			//搞定锁故可以安全地读取旧值
	      		if(!java.util.Arrays.equals(fetchRecordValues(ats.owner,ats.rowId,true,ats.contentPath), ats.newValues))
	      		{
	      			//回滚中如果发现两个进程并发修改同一行的冲突情况至少不报异常
	             	SQLState.SQLException("Failed to rollback Record "+com.valsalia.global.Util.rowIdToString(ats.rowId)+" of table "
	   			             		+getTableName()+" for that row has been modified by other transaction or process.",262144);
	      			
	      		}
	      		
		        	 // Inserts (61 and -64) remove the appended row at index rowNumber-1, while
		        	 // updates (63) and deletes (64) write oldValues back. Each change is
		        	 // committed to the file.
		        	 switch(ats.action)
		             {
		             		case -64:
		             		case 61:
				        	int rowid=rowIdToNumber(ats.rowId);
				        	rowStore.removeRow(rowid-1); //删除追加的镜像
				        	//写入磁盘
				        	this.fileHandle.commit();
		        			break;
		             	case 63:
		        			rowStore.setRowValues(ats.rowId, ats.oldValues);
		              				//写入磁盘
		              		this.fileHandle.commit();
		               		break;
		             	case 64:
		        			rowStore.setRowValues(ats.rowId, ats.oldValues);
		        			//写入磁盘
		        			this.fileHandle.commit();
			                	break;
			             	default:
			             		break;
		             	}
	  		}catch (SQLException e) 
	  		{
	  			SQLException se=SQLState.SQLException("Failed to rollback Record "+com.valsalia.global.Util.rowIdToString(ats.rowId)+" of table "
    				            		+getTableName()+"! For more information, please use SQLException.getNextException().",
    				            		262144);
    				   se.setNextException(e);
    				   throw se;
			}finally
			{
				// The record lock is released on every path.
				unlockRecord(ats.rowId, fileLock);
	  		} 
	    		
	}
	/**
	 * Returns null at once when command is true, since deleteRecord with delete false always
	 * answers false. Otherwise, it builds the new image from the old one plus the changed columns.
	 * The image is written the way deleteRecord does: now under locks, or, for snapshot types 2, 4
	 * and 8 in state 0, as a queued row image and an action-63 ChangeRecord.
	 */
	protected synchronized byte[] updateRecord(com.valsalia.sql.RowSetOwner c, byte[] address, RowBuffer buff, int[] columns, 
		                  Object[] data, Object[] storeValues, int[] storeIndices, boolean command, 
		                  int evalMode, int timeout,String contentPath)  
		 throws SQLException   
	{   

		if(command&&
	    (!deleteRecord(c,address,false,timeout,contentPath)||data.length==0))
		{
			return null;
		}
		 checkOpen();    	
		 SnapshotCenter sp=c.getSnapshotCenter();
		boolean available;//是否产生了有效修改
        switch(sp.type)
        {
        	case 2:
        	case 4:
        	case 8:
        		if(sp.state == 0)
        		{
        			available=false;//没有修改
        		}else
        		{
        			available=true;
        			lockTable(c);//加入表锁
        		}
        		break;
        	default:
        		available=true;
        		lockTable(c);//加入表锁
        }		 
		com.valsalia.data.Lock fileLock=null;
         if(available)
         {
      		//维护Lock
      		if(rowIdToNumber(address)<1)
      		{  
      			throw SQLState.SQLException("Failed to update because of an invalid record number: "+address+"!",393216);
      		} 
      		fileLock=lockRecord(sp,address, false, timeout);	
         }
		try
		{
            Object[] oldImage =fetchRecordValues(c,address,available,contentPath);//取得旧镜像
		    // A copy of the old image is placed in the buffer row at its current position before
		    // the change is computed.
		    buff.rows[buff.position]= com.valsalia.global.Util.copy(oldImage);//更新内存
            buff.mark(buff.position,1);
            if(storeIndices!= null)
		    {				
            // Each stored expression is evaluated into data at the same index it holds in
            // storeValues.
            for(int i=0;i<storeIndices.length;i++){
		    	data[storeIndices[i]]=  com.valsalia.expr.Evaluator.evaluate(storeValues[storeIndices[i]],evalMode,contentPath);
		    }
		    }
		    
		    // The new image is as wide as the sheet. A longer old image is cut to that width, and
		    // a shorter one leaves null in the extra columns.
		    Object[] value1=new Object[this.getRowCount()];
		    if(oldImage!=null)
		    {
			    System.arraycopy(oldImage,0,value1,0,
					    oldImage.length>this.getRowCount()?this.getRowCount():oldImage.length);
		    }
		    for(int i=0;i<columns.length;i++)
		    {
		    	value1[columns[i]]=data[i];
		    }
		    Object[] array=value1;//新镜像
		    // An update that changes nothing returns early, writing nothing and queuing no
		    // history.
		    if(java.util.Arrays.equals(oldImage, array))
		    	return address;//没有变化
		    
             if(available)
             {
        		rowStore.setRowValues(address, array);
	         	this.fileHandle.commit();
             }
	        if(sp.state ==0)
	        {
	        	switch(sp.type)
	        	{
	        		case 1:
	        			break;
	        		case 2:
	        		case 4:
	        		case 8:
	        			((OfflineRowSet)c).addRowImage(new com.valsalia.sql.RowImage(address,oldImage,array));//加入修改锁
	        			break;
	        		default:
	        			return address;
	        	}
	        	sp.addHistory((com.valsalia.sql.HistoryEntry)new com.valsalia.sql.ChangeRecord(c,63,address,oldImage,array,timeout,contentPath));
	        }
	       
	       return address;  
		}finally
		{
			unlockRecord(address, fileLock);
			// The buffer row is marked again on every exit, including the early return.
			buff.mark(buff.position,1);
		}
	}
	protected boolean isValidRowId(byte[] address) throws SQLException 
	{
		checkOpen();
		if(super.isValidRowId(address))
		{
		  return true;
		}else
		{
			return false;
		}
	}
	/**
	 * Only RECNO() and _rowid_ report status 2. Every other name, and every call made before
	 * ensureInitialized built the map, gives 0.
	 */
	protected int getIndexStatus(int indexFeature ,String operator,Object[] attributeMap )
	throws SQLException{
		checkOpen();
		if(recordKeyMap==null)
		   return 0; 
   	 int i=recordKeyMap.get(operator);
     if(i<0)
     {
   	     switch(i)
   	     {
   	      case -2: //RECNO()
   	      case -1: //system column "_rowid_"
   	    	  return 2;
	     }
     }
   return 0;    
	}
	protected int getPrivilegeStatus(String sql,String begin)throws SQLException
	{		
		return 0;
	}
	/**
	 * Acts only when the mode changes. The file handle is switched to mode 3 when it allows the
	 * new mode, and accessMode is updated either way. Failures are rethrown under code 393216.
	 */
	public void setAccessMode(int mode) throws SQLException    
	{
			try
			{
				if(this.accessMode!=mode)
				{
					checkOpen();
					if(this.fileHandle.canSwitchTo(mode))
					{
							this.fileHandle.setAccessMode(3);				
					}
					this.accessMode=mode; 								
				}
			}catch(SQLException e)
			{
				SQLException se=SQLState.SQLException("Failed to upgrade the access mode of "
						+getTableName()+" table from \"r\" to \"rw\"",
		    				            		393216);
		    				   se.setNextException(e); 
		    				   throw se;
			}
	}
  
  /**
   * Asks the shared cache for the table keyed by file, lock mode and extension. A null answer is
   * reported as a timeout, using connectionProperties.timeout in the message.
   */
  protected final static Object openTable(int lockMode,com.valsalia.io.VirtualFile fileName
		  ,String extenstion,ExcelDatabase container,int fetchTimeout,com.valsalia.data.ConnectionUrl connectionProperties)
	         throws SQLException
  {
	  String tableno=tableKey(fileName, lockMode, extenstion);
	  Object o= sharedCache.get(tableno, lockMode, new Object[]{
		fileName ,extenstion ,container},fetchTimeout,connectionProperties);
	  if(o==null)
	  {
		 throw SQLState.SQLException(
              "Timeout Interrupted Exception: beyond "+connectionProperties.timeout
			   +" msecs to open a table of "
			   +fileName.getPath()+"."  
			   ,721152); 
	  }
	  return o;
  }
  //将以cell 表示的字段映射到内存中
    	private Object[] fetchRecordValues(com.valsalia.sql.RowSetOwner c,byte[] address,boolean isPositioned,String contentPath) 
    			throws SQLException 
    	{
      		// Reads the row at zero-based index rowNumber-1, so row id 1 reads index 0; a row
      		// number of 0 or less yields null. When isPositioned is false, the offline row set
      		// merges its pending image into the result, so c must then be an OfflineRowSet.
      		Object[] memory=null;
      		int rowid=rowIdToNumber(address);
      		if(rowid>0)
      		{
      			memory=this.rowStore.getRowValues(rowid-1);       		
             }
      		if(!isPositioned)
      		{
      			memory=((OfflineRowSet)c).mergeOffline(address,memory);//考虑脱机状态
      		} 
      		return memory;
    	}
}

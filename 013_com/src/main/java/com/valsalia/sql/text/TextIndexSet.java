/*
 * Opens the index files that sit beside a text table, loads their key entries and binds each
 * entry's key and filter expressions to the table through one shared current-record object.
 * Entries whose flags carry bit 4 or bit 2 are kept in keyList, and insertRows walks that list to
 * reject a changed record whose key value another record already holds. The static open, reindex
 * and createIndex methods find, rebuild or create the index files. getIndexInfo turns the loaded
 * entries into rows laid out like the JDBC metadata result sets for indexes and primary keys.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.concurrent.IndexFiles;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.expr.Expressions;
import com.valsalia.sql.TableCommand;
import com.valsalia.sql.ExpressionBinder;
import com.valsalia.sql.IndexEntry;
import com.valsalia.sql.IndexExpression;
import com.valsalia.sql.IndexLoadListener;
import com.valsalia.sql.IndexManager;
import com.valsalia.sql.IndexedStatement;
import com.valsalia.sql.RecordKey;
import com.valsalia.sql.CurrentRecord;
import com.valsalia.sql.TableBase;


import java.sql.SQLException;
import java.sql.Types;

/**
 * 一组索引文件的封装类
 * 
 */
public class TextIndexSet extends IndexManager {

	/**
	 * Entries that take part in duplicate checks, filled by openIndexes. Those with flag bit 4 are
	 * inserted at the front and those with only bit 2 are appended, so insertRows checks bit-4
	 * entries first.
	 */
	private ObjectArrayList keyList = new ObjectArrayList(2);

	/** The index files, parallel to indexes and records. */
	VirtualFile[] indexes2;

	/**
	 * 获取索引信息
	 * 
	 * @param infoType
	 *            51表示索引信息(主键除外)，52表示主键信息
	 * @param uniqueOnly
	 *            是否只列出唯一索引和主键
	 * @return 信息行集合
	 */
	protected ObjectArrayList getIndexInfo(int infoType, boolean uniqueOnly) throws SQLException {
		// Four slots per file is only a starting capacity; the list grows as rows are added.
		ObjectArrayList rows = new ObjectArrayList(records.length * 4);
		for (int i = 0; i < records.length; i++) {
			for (int k = 0; k < records[i].length; k++) {
				// With uniqueOnly set, an entry passes only when flag bit 2 or bit 4 is on; e.g.
				// flags 0 is skipped while flags 6 passes.
				if (!uniqueOnly || (records[i][k].flags & 2) != 0 || (records[i][k].flags & 4) != 0) {
					switch (infoType) {
					case 51:
						// Code 51 lists every passing entry without bit 4, so bit-4 entries show
						// up only under code 52.
						if ((records[i][k].flags & 4) == 0)
							rows.add(toIndexInfoRow(records[i][k]));
						break;
					case 52:
						if ((records[i][k].flags & 4) != 0) {
							// Six slots match the JDBC primary-key row layout: column name in slot
							// 3, key sequence in 4 and key name in 5, with the first three slots
							// left null here.
							Object[] row = new Object[6];
							row[3] = records[i][k].expression.toString();
							row[4] = new Short((short) records[i][k].position);
							row[5] = records[i][k].getName(null);
							rows.add(row);
						}
						break;
					default:
						// Reached only when at least one entry passes the filter, so an unknown
						// code on a set with no passing entries returns an empty list instead.
						throw SqlErrors.create("Internal Error in getIndexInfo: " + infoType, 393216);
					}
				}
			}
		}
		return rows;
	}

	/**
	 * 将索引键转换为索引信息行
	 * @param entry 索引键
	 * @return 13列的信息行
	 */
	private static final Object[] toIndexInfoRow(IndexEntry entry) throws SQLException {
		// Thirteen slots follow the JDBC index-info row layout; slots 0 to 2, 10 and 11 are left
		// null here.
		Object[] row = new Object[13];
		// Slot 3 holds the non-unique flag, hence the inverted value: a unique entry gives FALSE.
		row[3] = entry.isUnique() ? Boolean.FALSE : Boolean.TRUE;
		row[4] = new StringBuffer().append(entry.getQualifier()).append("").toString();
		row[5] = entry.getName(null);
		row[6] = new Short((short) 3);//其他类型索引
		row[7] = new Short((short) entry.position);
		row[8] = entry.expression.toString();
		// Only the first element of descending decides the direction letter, so a multi-part key
		// reports a single direction.
		row[9] = entry.descending[0] ? "D" : "A";
		row[12] = entry.filter;
		return row;
	}

	/**
	 * 设置索引访问模式
	 * 
	 * @param mode
	 *            访问模式
	 */
	protected synchronized void setIndexMode(int mode) throws SQLException {
		// indexes and indexes2 are sized together in the constructor, so indexes2.length bounds
		// both arrays.
		for (int i = 0; i < indexes2.length; i++) {
			indexes[i].setAccessMode(mode);
		}
	}

	/**
	 * 加载(打开)索引文件
	 * @param table 对应的文本表格
	 * @param callback 回调函数，加载完一个索引键后调用
	 * @param indexFiles 索引文件
	 * @param openFlags 文件访问模式
	 * @param pageSize 文件缓冲区大小
	 * @param databaseProperties 访问属性
	 */
	protected TextIndexSet(TextTable table, IndexLoadListener callback, VirtualFile[] indexFiles, int openFlags,
			int pageSize, ConnectionConfig databaseProperties) throws SQLException {
		// This one CurrentRecord becomes both the lock and the record source for every expression
		// bound in openIndexes, so insertRow must set it and evaluate under synchronized(lock).
		lock = new CurrentRecord(table);
		this.indexes2=indexFiles;
		// Both arrays start with one slot per file and are filled in file order by openIndexes.
		indexes=new SharedFile[indexFiles.length];
		records=new IndexEntry[indexFiles.length][];
		try{
			openIndexes(table,callback,openFlags, pageSize,databaseProperties);
		}catch(SQLException e){
			// close() runs before the exception is rethrown, so a set whose files opened only
			// partly never reaches the caller.
			close();
			throw e;
		}
	}

	/**
	 * 加载(打开)索引文件
	 * @param table 对应的文本表格
	 * @param callback 回调函数，加载完一个索引键后调用
	 * @param openFlags 文件访问模式
	 * @param pageSize 文件缓冲区大小
	 * @param databaseProperties 访问属性
	 */
	private void openIndexes(TextTable table, IndexLoadListener callback, int openFlags, int pageSize, ConnectionConfig databaseProperties) throws SQLException 
	{
		for (int i = 0; i < indexes2.length; i++) {
			indexes[i] = IndexFiles.open(indexes2[i], openFlags, pageSize, databaseProperties, 2048);
			// Reads the key entries stored in the just-opened file, decoding text with the
			// connection charset.
			records[i] = IndexEntry.load(indexes[i], databaseProperties.charset);
			for(int k=0;k<records[i].length;k++){
				// Binds the entry's key and filter expressions to the table columns and to the
				// shared lock record, passing the file name along with them.
				ExpressionBinder.bind(lock, table,indexes2[i].toString(), this, records[i][k], records[i][k].expression, records[i][k].filter);
				entries.add(records[i][k]);
				// A bit-4 entry goes to index 0, so with two such entries the later-loaded one
				// ends up first.
				if((records[i][k].flags&4)!=0){
					keyList.insert(0, records[i][k]);
				}else if((records[i][k].flags&2)!=0){
					keyList.add(records[i][k]);
				}
				// The listener receives the key expression rendered as text together with the
				// entry itself.
				if (callback != null)
					callback.indexLoaded(Expressions.append(new StringBuffer(), records[i][k].expression).toString(),records[i][k]);
			}
		}
	}

	/**
	 * 打开表格对应的索引文件组
	 * 
	 * @param table
	 *            对应的文本表格
	 * @param callback
	 *            回调函数，加载完一个索引键后调用
	 * @return 索引集对象，无索引文件时为空引用
	 */
	protected static TextIndexSet open(TextTable table, IndexLoadListener callback,
			int openFlags, int pageSize, ConnectionConfig databaseProperties) throws SQLException {
		ObjectArrayList list = new ObjectArrayList();
		// Chained-record and remote tables never get index files, and open then returns null just
		// as for a table with none.
		if (!table.hasChainedRecords()
				&& !(table.getFile() instanceof RemoteFile)) {
			// Only this call can add entries to list, so skipping it leaves the list empty.
			BinaryFileTable.removeCompanionFiles(list, table.getFile(), pageSize,
					databaseProperties, false);
        }
		if (list.size() == 0)//无索引文件
			return null;
		VirtualFile[] indexFiles = new VirtualFile[list.size()];
		list.copyTo(indexFiles);
		// The constructor opens every found file; if any fails it throws and nothing is returned.
		return new TextIndexSet(table, callback, indexFiles, openFlags, pageSize, databaseProperties);
	}
	
	/**
	 * 重建索引
	 * @param table 对应的文本表格
	 * @param tableFile 表格名称，用于错误信息
	 * @param indexNames 索引名称集合；空引用表示重建所有索引
	 * @param openFlags 当前访问模式
	 * @param pageSize 缓冲区大小
	 * @param databaseProperties 属性参数
	 * @return 重建的索引文件数
	 */
	protected static int reindex(TextTable table, String tableFile, ObjectArrayList indexNames, int openFlags, int pageSize, ConnectionConfig databaseProperties) throws SQLException
	{
		// Opening the set loads and binds every index file of the table, which is how the
		// available files are learned.
		TextIndexSet is=table.openIndexSet(openFlags, databaseProperties); 
		int[] indexIds;
		VirtualFile[] files;
		// Having no index files is an error only when specific names were asked for; rebuilding
		// all of nothing returns 0.
		if(is==null||is.indexes2.length==0){
			if(indexNames==null)//表格无索引文件
				return 0;
			throw SqlErrors.create("Failed to reindex "+tableFile+" because it hasn't any index files.",393216);
		}
		if(indexNames==null){//重建表格所有索引文件
			indexIds=new int[is.indexes2.length];
			files=new VirtualFile[indexIds.length];
			for(int i=0;i<indexIds.length;i++){
				indexIds[i]=i;
				files[i]=is.indexes2[i];
			}
		}else{
			indexIds=new int[indexNames.size()];
			files = new VirtualFile[indexIds.length];
			for(int i=0;i<indexNames.size();i++){
				int n;
				for(n=0;n<is.indexes2.length;n++){
					// A requested name matches a file when resolving it beside that file yields
					// the same file; e.g. "city.tnx" matches the file city.tnx in the table's
					// folder, and the first match wins.
					if(is.indexes2[n].equals(is.indexes2[n].resolveSibling((String)indexNames.get2(i)))){
						indexIds[i]=n;
						files[i]=is.indexes2[n];
						break;
					}
				}
				// n reaches the array length only when the inner loop found no match, so the name
				// is rejected.
				if(n>=is.indexes2.length)
					throw SqlErrors.create("Failed to reindex "+indexNames.get2(i)+" because it isn't an index file of "+tableFile+".",393216);
			}
		}
		//临时切换到模式1重建索引，完成后恢复原模式
		int oldMode = openFlags;
		int rebuildMode = 1;
		// The table switches to mode 1 and upgrades its access before rebuilding; the finally
		// block switches back to openFlags even when the rebuild throws.
		table.changeMode(oldMode, rebuildMode);
		try {
			table.upgradeAccess(rebuildMode);
			table.reindex(files, rebuildMode, pageSize, databaseProperties);
		} finally {
			table.changeMode(rebuildMode, oldMode);
		}
		// The count is the number of files requested, so a name listed twice is counted twice.
		return indexIds.length;
	}
	
	/**
	 * 创建索引
	 * @param ifNotExists 若存在索引是否忽略
	 * @param mainTable 索引对应的数据库表格对象
	 * @param indexFileName 新创建的索引文件名
	 * @param unique 是否为唯一索引
	 * @param compiles 索引表达式对象
	 * @param openFlags 索引将要采用的访问模式
	 * @param pageSize 缓冲区大小
	 * @param databaseProperties 属性参数
	 */
	protected static int createIndex(boolean ifNotExists, BinaryFileTable mainTable, String indexFileName, boolean unique, IndexExpression[] compiles, int openFlags, int pageSize, ConnectionConfig databaseProperties) throws SQLException {
		TextTable aTable=mainTable.getDataHandle();
		// Returns 0 without creating anything for chained-record or remote tables, the same cases
		// that open skips.
		if(aTable.hasChainedRecords()||aTable.getFile() instanceof RemoteFile)
			return 0;
		if(indexFileName==null){
			// A single expression names the file after itself; the name is kept when it has at
			// least five characters with a dot fourth from the end, so "NAME" becomes "NAME.tnx"
			// while "id.abc" stays.
			if(compiles.length==1){
				indexFileName=compiles[0].getName(databaseProperties.charset);
				if(indexFileName.length()<5||indexFileName.charAt(indexFileName.length()-4)!='.')
					indexFileName=indexFileName+".tnx";
			}else{
				// Several expressions share one file named after the table, e.g. table ORDERS
				// gives "ORDERS.tnx".
				indexFileName = mainTable.getTableName()+ "." + "tnx";
			}
		}else{
			// An explicit name keeps its ending only when its last dot is fourth from the end:
			// "idx" becomes "idx.tnx", "my.idx" stays, and "a.b.c" becomes "a.b.c.tnx" since its
			// last dot is second from the end.
			if(indexFileName.lastIndexOf('.')!=indexFileName.length()-4||indexFileName.length()<5){
				indexFileName=indexFileName+"."+"tnx";
			}
		}
		VirtualFile newIndexFile = aTable.getFile().resolveSibling(indexFileName);
		// Checked before any file is written; with ifNotExists the clash becomes a silent 0
		// instead of an error.
		if (newIndexFile.exists()) {
			if(ifNotExists)
				return 0;
			throw SqlErrors.create("Failed to create index "+newIndexFile+" because it exists.",274193);
		}
		int createdIndexCount=0;
		for (int i=0;i<compiles.length;i++) {
			// A zero keyLength means the expression still needs compiling; it is bound with no
			// lock record or index set, only to resolve it against the table.
			if (compiles[i].keyLength==0) {
				compiles[i].compile();
				ExpressionBinder.bind(null, aTable,indexFileName, null,null, compiles[i].expression, compiles[i].condition);
				int valueType = Expressions.getSqlType(compiles[i].expression);
				// Fixed-size types get their length from getKeyLength; string and binary types get
				// 0 there and are sized by estimate instead.
				compiles[i].keyLength = getKeyLength(valueType);
				if(compiles[i].keyLength==0)
					compiles[i].keyLength = Expressions.estimateLength(compiles[i].expression, 1);
			}
			// The limit is checked for every expression before the file is created, so an
			// oversized key leaves no file behind.
			if(compiles[i].keyLength>100)
				throw SqlErrors.create("Failed to create index "+newIndexFile+" because the length of "+compiles[i].expression+" expression is "+compiles[i].keyLength+" and beyond 100 bytes limitation.",139264);
		}
		// The file is created, opened in mode 0 just long enough to write the entry headers, and
		// closed in finally whether or not writing succeeds.
		IndexFiles.create(newIndexFile,null,pageSize,databaseProperties);
		SharedFile indexCursor= IndexFiles.open(newIndexFile, 0, pageSize, databaseProperties);
		try {
			IndexEntry.create(indexCursor,unique,compiles,databaseProperties.charset);
		} finally {
			indexCursor.close();
		}
		createdIndexCount++;
		ObjectArrayList list=new ObjectArrayList(10);
		list.add(newIndexFile);
		// The new file is registered through the table's "tns" companion file; the count adds
		// whatever addIndexFiles reports to the one file made here.
		createdIndexCount+=TableBase.addIndexFiles(list, aTable.getFile().withExtension("tns"), pageSize, null);
		VirtualFile[] indexFiles=new VirtualFile[1];
		indexFiles[0]=newIndexFile;
		try{
			// Fills the new file from the table's records under the requested openFlags; a failure
			// is rethrown with the index file named in the message.
			aTable.reindex(indexFiles, openFlags, pageSize, databaseProperties);
		}catch(SQLException e){
			throw SqlErrors.create("Failed to create index "+newIndexFile+" because "+e.getMessage(),e);
		}
		return createdIndexCount;
	}
	
	
	/**
	 * 获取索引键的字节长度
	 * @param valueType 索引键值类型
	 * @return 字节长度，0表示需按表达式估算
	 */
	private static final int getKeyLength(int valueType) throws SQLException {
		// Fixed-width types return their byte size, e.g. INTEGER gives 4 and TIMESTAMP gives 8. A
		// zero tells the caller to estimate from the expression, type code 1115 gives 2, and any
		// other type is rejected.
		switch (valueType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			return 4;
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return 8;
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return 0;
		case 1115:
			return 2;
		default:
			throw SqlErrors.create("Failed to get key length for data type: " + valueType + ".", 139264);
		}
	}
	
	/**
	 * 当前缓冲区的记录发生更新时调用，检查索引键是否与其他记录冲突
	 * @param handle 当前打开游标对应的数据库存储文件集
	 * @param keyInBufferIndex 记录号
	 * @param keyInBuffer 原记录的键，可能为空引用
	 * @param keyInConnection 新记录的键
	 * @param pageSize 求值参数
	 * @param openFlags 访问模式
	 * @param charset 当前游标采用字符编码方式名称
	 */
	protected void insertRows(TableCommand handle, int keyInBufferIndex, RecordKey keyInBuffer, RecordKey keyInConnection, int pageSize, int openFlags, String charset) throws SQLException {
		// Checks run in keyList order and stop at the first conflict, which surfaces as the thrown
		// exception.
		for (int i = 0; i < keyList.size();i++){
			insertRow(handle, (IndexEntry)keyList.get2(i), keyInBufferIndex, keyInBuffer, keyInConnection, pageSize, openFlags, charset);
		}
	}
	
	private void insertRow(TableCommand handle, IndexEntry entry, int keyInBufferIndex, RecordKey keyInBuffer, RecordKey keyInConnection, int pageSize, int openFlags, String charset) throws SQLException {
		// The entry lock is taken before any evaluation and released in finally, including on the
		// early returns.
		FileLock someIndex =entry.lock(false, openFlags);
		try {
			Object keyVal;
			synchronized (lock) {
				// Pointing the shared record at the new key and evaluating must happen in one
				// synchronized block, because every bound expression reads whichever record lock
				// currently holds.
				lock.setCurrentRecord(keyInBufferIndex, keyInConnection);
				// A new record outside the entry's filter is not indexed by it, so no conflict is
				// possible.
				if(entry.filter!=null&&!Expressions.matches(entry.filter, pageSize, charset))
					return;
				keyVal=Expressions.evaluate(entry.expression, pageSize, charset);
			}
			
			/*
			 * No check is needed when the old record had the same key value.
			 */
			if(keyInBuffer!=null)
				synchronized (lock) {
					lock.setCurrentRecord(keyInBufferIndex, keyInBuffer);
					// Returns when the old record was inside the filter and its key equals the new
					// one, since the record keeps its own slot; equal keys from an old record
					// outside the filter still go on to the lookup.
					if ((entry.filter == null ||Expressions.matches(entry.filter, pageSize, charset))&&ObjectUtil.equalValues(keyVal,Expressions.evaluate(entry.expression, pageSize, charset),false))
						return;
				}
			/*
			 * The key value changed, so it must not conflict with another record.
			 */
			byte[] binaryKey=entry.encodeKey(keyVal, pageSize, charset);
			// findRecord gives 0 when no record holds the key; an IndexedStatement handle may then
			// revise that number with its own checkDuplicate.
			int oldRecordStructureIndex=entry.findRecord(binaryKey);
			if(handle instanceof IndexedStatement)
				oldRecordStructureIndex=((IndexedStatement)handle).checkDuplicate(oldRecordStructureIndex,binaryKey,keyVal,lock,entry,pageSize,charset);
			// A hit on the same record is allowed: updating record 7 whose key is found at 7
			// passes, while a hit at 12 throws.
			if (oldRecordStructureIndex != 0 && oldRecordStructureIndex != keyInBufferIndex) 
				throw SqlErrors.create("Failed to insert a duplicate key for conflict with record "+oldRecordStructureIndex,143360);
		} finally {
			FileLock.release(someIndex);
		}
	}
	
}

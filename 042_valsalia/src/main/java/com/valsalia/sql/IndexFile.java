/*
 * Maintains a table's secondary index entries alongside record writes, and writes the on-disk
 * header pages of an index file. Each public write path first locks the files of all entries
 * through acquireLocks. For each entry it then sets the current record into the shared
 * RecordContext, evaluates the entry's filter and key expression under that context's monitor, and
 * adds or removes the key under the entry's own monitor. When one entry fails partway, the entries
 * already processed are reverted with the opposite operation, and any revert failures are chained
 * onto the original exception. createIndexFile and writeHeaderPage build the fixed-size header
 * blocks that refreshGroups rewrites after truncating a file.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.PageBuffer;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Bytes;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.Text;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

public class IndexFile extends IndexBase{

	/**
	 * Index entries that the public write methods act on; each element is cast to IndexEntry.
	 */
	protected ObjectList entries=new ObjectList(20);
	/**
	Shared record context; it is also the monitor held while key expressions are evaluated.
	*/
	public RecordContext lock=null;
	protected SharedFile[] files=null;
	public PageBuffer[] buffers=null;
	/**
	 * Per-file arrays of index descriptors, indexed like files; refreshGroups reads groups[n] for
	 * each key number n, and close clears it.
	 */
	public transient IndexEntry[][] groups=null;

	@Override
	public synchronized void close()throws SQLException{
		groups=null;
		if(files!=null){
			for(int i=0;i<files.length;i++){
				if(files[i]!=null){
					files[i].release();
					files[i]=null;
				}
			}
			files=null;
			buffers=null;
		}
	}

	/**
	 * For each listed file number with at least one descriptor, truncates the file to zero and
	 * rebuilds it. A full index file is written when the first descriptor yields a value;
	 * otherwise only a header page is written, with that descriptor's page count as the file
	 * number and its block size as the file size.
	 */
	public final void refreshGroups(int[] existedKeyNames,int numSlots,String enc)throws SQLException{
		for(int j=0;j<existedKeyNames.length;j++){
			int n=existedKeyNames[j];
			if(groups[n].length>0){
				files[n].setLength(0L);
				if(groups[n][0] instanceof IndexEntry){
					files[n].setLength(0L);
					if(groups[n][0].toValue(enc)!=null){
						createIndexFile(files[n],false,groups[n],enc);
					}
					else{
						writeHeaderPage(groups[n][0].pageCount,files[n],false,groups[n][0],false,groups[n][0].blockSize,enc);
					}
				}
			}
		}
	}

	/**
	Opens each entry's file once; an entry whose file is already held by an earlier entry gets no lock of its own.
	*/
	private LockHandle[] acquireLocks(ObjectList entries,int conn)throws SQLException{
		LockHandle[] ret=new LockHandle[entries.size()];
		for(int j=0;j<entries.size();j++){
			SharedFile file=((IndexEntry)entries.get(j)).file();
			// Scans earlier slots for a held lock on the same SharedFile instance; the comparison
			// is by identity, so equal but distinct objects each get their own lock.
			int k=0;
			for(;k<j;k++){
				if(ret[k]!=null&&file==((IndexEntry)entries.get(k)).file()){
					break;
				}
			}
			// Opens only when no earlier match was found; matched entries keep a null slot in the
			// result.
			if(k==j){
				try{
					ret[j]=((IndexEntry)entries.get(j)).open(false,conn);
				}
				catch(SQLException e){
					// Releases the locks taken so far before rethrowing, so a failing open leaves
					// none of them held.
					LockHandle.releaseAll(ret);
					throw e;
				}
			}
		}
		return ret;
	}

	public void writeToEntries(int row,byte[] current,int fpos,int len,int curfPos,int conn,String enc)throws SQLException{
		writeEntries(row,entries,current,fpos,len,curfPos,conn,enc);
	}

	/**
	 * Removes the record's key from every entry.
	 */
	private synchronized void writeEntries(int row,ObjectList entries,byte[] current,int fpos,int len,int curfPos,int conn,String enc)throws SQLException{
		LockHandle[] ops=acquireLocks(entries,conn);
		// j is declared outside the loop so the catch knows how many entries were already
		// processed; entry j itself, the failing one, is not reverted.
		int j=0;
		try{
			for(j=0;j<entries.size();j++){
				writeEntry((IndexEntry)entries.get(j),row,current,fpos,len,curfPos,enc);
			}
		}
		catch(SQLException e){
			//restore the entries already changed, then report the original failure.
			SQLException e2=e;
			for(int k=0;k<j;k++){
				try{
					writeRecordIntoOneFile((IndexEntry)entries.get(k),row,current,fpos,len,curfPos,enc);
				}
				catch(SQLException e1){
					// Each later failure is chained onto the previous one, so e heads a chain of
					// all revert failures while e itself is rethrown.
					e2.setNextException(e1);
					e2=e1;
				}
			}
			throw e;
		}
		finally{
			LockHandle.releaseAll(ops);
		}
	}

	public void writeRecord(int row,byte[] current,int fpos,int len,int conn,int curfPos,String enc)throws SQLException{
		updateEntries(entries,row,current,fpos,len,conn,curfPos,enc);
	}

	/**
	 * Adds the record's key to every entry, using the same revert scheme as writeEntries in
	 * reverse: keys already added are removed again.
	 */
	private synchronized void updateEntries(ObjectList entries,int row,byte[] current,int fpos,int len,int conn,int curfPos,String enc)throws SQLException{
		LockHandle[] ops=acquireLocks(entries,conn);
		int j=0;
		try{
			for(;j<entries.size();j++){
				writeRecordIntoOneFile((IndexEntry)entries.get(j),row,current,fpos,len,curfPos,enc);
			}
		}
		catch(SQLException e){
			//remove the keys already added, then report the original failure.
			SQLException e2=e;
			for(int k=0;k<j;k++){
				try{
					writeEntry((IndexEntry)entries.get(k),row,current,fpos,len,curfPos,enc);
				}
				catch(SQLException e1){
					e2.setNextException(e1);
					e2=e1;
				}
			}
			throw e;
		}
		finally{
			LockHandle.releaseAll(ops);
		}
	}

	/**
	Adds the record's key to the entry; returns false when the entry's filter excludes the record.
	*/
	private boolean writeRecordIntoOneFile(IndexEntry entry,int row,byte[] current,int fpos,int len,int curfPos,String enc)throws SQLException{
		Object filter=entry.filter;
		Object key;
		// setRecord and the evaluation happen under one hold of lock because the context is
		// shared, and another thread could otherwise replace the record between them.
		synchronized(lock){
			lock.setRecord(row,current,fpos,len);
			if(filter!=null&&!Evaluator.matches(filter,curfPos,enc)){
				return false;
			}
			key=Evaluator.evaluate(entry.keyExpression,curfPos,enc);
		}
		boolean added;
		// flush runs inside the entry's monitor, so the buffer is written while no other thread is
		// changing that entry.
		synchronized(entry){
			added=entry.addKey(key,row,enc);
			entry.buffer().flush();
		}
		return added;
	}

	/**
	Removes the record's key from the entry; returns false when the entry's filter excludes the record.
	*/
	private boolean writeEntry(IndexEntry entry,int row,byte[] current,int fpos,int len,int curfPos,String enc)throws SQLException{
		Object filter=entry.filter;
		Object key;
		synchronized(lock){
			lock.setRecord(row,current,fpos,len);
			if(filter!=null&&!Evaluator.matches(filter,curfPos,enc)){
				return false;
			}
			key=Evaluator.evaluate(entry.keyExpression,curfPos,enc);
		}
		boolean removed;
		synchronized(entry){
			removed=entry.removeKey(key,row,enc);
			entry.buffer().flush();
		}
		return removed;
	}

	public void writeRecordWithIndex(int row,byte[] before,int fpos1,int len1,byte[] after,int fpos2,int len2,int conn,int curfPos,String enc)throws SQLException{
		writeRecordToEntries(entries,row,before,fpos1,len1,after,fpos2,len2,conn,curfPos,enc);
	}

	/**
	 * Unlike the add and remove paths, a failure here is not reverted for entries already updated;
	 * the locks are still released in finally.
	 */
	public synchronized void writeRecordToEntries(ObjectList entries,int row,byte[] before,int pos1,int len1,byte[] after,int pos2,int len2,int conn,int curfPos,String enc)throws SQLException{
		LockHandle[] ops=acquireLocks(entries,conn);
		try{
			for(int i=0;i<entries.size();i++){
				updateRecordEntry((IndexEntry)entries.get(i),row,before,pos1,len1,after,pos2,len2,curfPos,enc);
			}
		}
		finally{
			LockHandle.releaseAll(ops);
		}
	}

	/**
	Replaces the key of the old record image with the key of the new one.
	*/
	private void updateRecordEntry(IndexEntry entry,int row,byte[] before,int pos1,int len1,byte[] after,int pos2,int len2,int curfPos,String enc)throws SQLException{
		try{
			// Removal comes first so the old key is gone before the new key is added; when both
			// images give the same key, it is removed and then re-added.
			writeEntry(entry,row,before,pos1,len1,curfPos,enc);
			writeRecordIntoOneFile(entry,row,after,pos2,len2,curfPos,enc);
		}
		catch(SQLException e){
			// The original exception is chained onto the new one so its detail is kept.
			SQLException e1=SQLState.SQLException("Failed to update Record "+row+" because of corrupted index file:"+e.getMessage(),143360);
			e1.setNextException(e);
			throw e1;
		}
	}

	/**
	Writes the root header and then one header page per index, each at a 3072-byte stride.
	*/
	protected static final void createIndexFile(SharedFile file,boolean update,IndexInfo[] info,String enc)throws SQLException{
		IndexInfo headerInfo=new IndexInfo();
		// The root header uses 10-byte keys, and each descriptor's value is fitted to this width
		// below.
		headerInfo.length=10;
		writeHeaderPage(0,file,update,headerInfo,true,1024,enc);
		ResultSink store=new ResultSink(new IndexEntry(new SharedFile[]{file},0,0,null,null,0,enc));
		byte[] data=new byte[headerInfo.length];
		byte[][] keyOrFkey=new byte[2][];
		keyOrFkey[0]=data;
		keyOrFkey[1]=data;
		for(int i=0;i<info.length;i++){
			byte[] value=ValueConverter.toBytes(info[i].toValue(enc),enc);
			// Longer values are cut to 10 bytes and shorter ones padded with zeros; for example, a
			// 4-byte value fills data[0..3] and zeroes data[4..9]. The same data array is reused
			// for every descriptor.
			int count=value.length<=headerInfo.length?value.length:headerInfo.length;
			for(int k=0;k<count;k++){
				data[k]=value[k];
			}
			for(int k=count;k<headerInfo.length;k++){
				data[k]=0;
			}
			// Header pages sit at 3072-byte steps after the root: descriptor 0 at 3072 with size
			// argument 4096, descriptor 1 at 6144 with 7168, and the key is added to the root
			// store with that offset.
			int inc=3072*(i+1);
			writeHeaderPage(inc,file,update,info[i],false,inc+1024,enc);
			store.add(keyOrFkey,inc);
		}
		store.flush();
	}

	/**
	 * Builds a 1024-byte file header and a 2048-byte page header for one index and hands both to
	 * file.writeHeader at position fileNum.
	 */
	protected static final void writeHeaderPage(int fileNum,SharedFile file,boolean update,IndexInfo headerInfo,boolean notCreated,int fileSize,String enc)throws SQLException{
		byte[] fileHeader=new byte[1024];
		Bytes.writeInt(fileSize,fileHeader,0,4);
		Bytes.writeInt(0,fileHeader,4,4);
		Bytes.writeInt(0,fileHeader,8,4);
		Bytes.writeInt(headerInfo.length,fileHeader,12,2);
		// The notCreated branch writes fixed values for the root header and skips all expression
		// data.
		if(notCreated){
			fileHeader[14]=-32;
			fileHeader[15]=1;
			fileHeader[504]=1;
			fileHeader[506]=1;
			fileHeader[510]=1;
		}
		else{
			fileHeader[14]=32;
			if(fileNum!=0){
				fileHeader[14]|=0x40;
			}
			// When updating, or for type 2, bit 1 is set; otherwise type 3 sets bit 4 and other
			// types add nothing.
			if(!update&&headerInfo.type!=2){
				if(headerInfo.type==3){
					fileHeader[14]|=4;
				}
			}
			else{
				fileHeader[14]|=1;
			}
			if(headerInfo.filter!=null){
				fileHeader[14]|=8;
			}
			fileHeader[15]=2;
			if(headerInfo.type==4){
				fileHeader[15]=5;
			}
			if(headerInfo.flags[0]){
				fileHeader[502]|=1;
			}
			byte[] filterBytes=Text.encode(headerInfo.expression,enc);
			// The key expression is stored from offset 512 with one extra trailing byte, so at
			// most 511 bytes fit in the 512 bytes that remain.
			if(filterBytes.length>511){
				throw SQLState.SQLException("the length of "+headerInfo.expression+" expression is over 511 bytes limitation.",139264);
			}
			int length=filterBytes.length+1;
			// The stored length counts that extra byte; for a 20-byte expression, both offset 504
			// and offset 510 hold 21.
			Bytes.writeInt(length,fileHeader,510,2);
			Bytes.writeInt(length,fileHeader,504,2);
			ArrayUtil.copy(filterBytes,fileHeader,512);
			if(headerInfo.filter!=null){
				byte[] filterBytes2=Text.encode(headerInfo.secondExpression,enc);
				// The filter expression follows the key expression at 512+length and gets the
				// remaining 511-length bytes; after a 20-byte key expression it starts at 533 and
				// may be at most 490 bytes.
				if(filterBytes2.length>511-length){
					throw SQLState.SQLException("the length of "+headerInfo.expression+" for "+headerInfo.secondExpression+" expression is over 510 bytes limitation.",139264);
				}
				ArrayUtil.copy(filterBytes2,fileHeader,512+length);
				Bytes.writeInt(filterBytes2.length+1,fileHeader,506,2);
			}
			else{
				// Without a filter the second length is 1, the same value an empty expression
				// would give.
				Bytes.writeInt(1,fileHeader,506,2);
			}
		}
		byte[] pageHeader=new byte[2048];
		ResultSink.writeNode(pageHeader,3,0,2024,-1,-1,ResultSink.maxKeys(headerInfo.length),3);
		file.writeHeader(fileNum,fileHeader,pageHeader);
	}
}

/*
 * Stores each sequence as a fixed 39-byte file and uses one static table both as a cache of
 * SequenceGenerator objects and as a lock table. Create, drop and alter each resolve the file,
 * take a lock on a key built from it, change the file, and remove that key in a finally block.
 * getSequence fills the cache on first use through readCurrentSequence. readSequence reserves a
 * batch of values and writes back only the current value. toBytes and fromBytes share the layout:
 * type at 0, increment at 4, current value at 12, min at 20, max at 28, cache size at 36 and the
 * cycle flag at 38.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class SequenceFiles{
	// 缓存和锁在一起
	static private transient com.valsalia.global.ObjectHashtable cache=new com.valsalia.global.ObjectHashtable(200,true);

	// 从缓存获取序列生成器，缓存中没有时从序列文件读取，其他会话正在读取时等待
	static protected SequenceGenerator getSequence(SequenceValue seqObj) throws SQLException{
		// Loops until it has a generator, and the entry that putExpiring returns picks the case.
		// Null means this caller has placed the placeholder and must load the file. A
		// SequenceGenerator is a cache hit. Anything else means another session is loading, so the
		// caller sleeps 5 ms and tries again.
		while(true){
			Object value=cache.putExpiring(seqObj.sequenceName,2000);

			if(value==null){
				SequenceGenerator seqGenerator;
				try{
					seqGenerator=new SequenceGenerator();
					readCurrentSequence(seqObj,seqGenerator);
					cache.put(seqObj.sequenceName,seqGenerator);
					return seqGenerator;
				}
				catch(SQLException sex){
					// The placeholder is replaced with null before the error is rethrown, so the
					// next caller does not treat it as a load still in progress.
					cache.put(seqObj.sequenceName,null);
					throw sex;
				}
			}
			else{
				if(value instanceof SequenceGenerator){
					return (SequenceGenerator)value;
				}
				else{
					try{
						// An interruption is swallowed and polling continues.
						Thread.sleep(5);
					}
					catch(InterruptedException ix){
					}
				}
			}
		}

	}

	// 对序列文件获得独占访问控制权，以anchor为键，获取一个锁，
	// 如果成功，替换原有的记录对象即保证其他会话可以看到，保存到缓存或移除代表放弃锁
	protected static final boolean acquireLock(com.valsalia.global.ObjectHashtable lockTable,String anchor,int maxWait){
		// Polls in 5 ms steps. An ExpiringValue means another holder, so the caller waits and
		// counts maxWait down. Null means the key was free and the new entry is now the lock. A
		// cached SequenceGenerator is replaced by a fresh ExpiringValue, so taking the lock also
		// evicts the generator. For example, a maxWait of 20 gives up after four waits, at 15, 10,
		// 5 and 0.
		for(;;){
			Object previous=lockTable.putExpiring(anchor,maxWait);
			if(previous instanceof com.valsalia.global.ExpiringValue){
				try{
					Thread.sleep(5);
					maxWait-=5;
				}
				catch(InterruptedException ix){
				}
			}
			else if(previous==null){
				break;
			}
			else if(previous instanceof SequenceGenerator){
				lockTable.put(anchor,new com.valsalia.global.ExpiringValue(maxWait)); //锁定
				break;
			}

			// 锁不住
			if(maxWait<=0){
				return false;
			}

		}

		return true;
	}

	// 序列属性和39字节的序列文件内容相互转换

	private static byte[] toBytes(SequenceOptions seqOptions) throws SQLException{
		// The start field carries the current value, the cache size takes only 2 bytes, and byte
		// 38 stays 0 unless cycle is set.
		final int origLen=39;
		final byte[] seqDataContent=new byte[origLen];

		// 序列长度固定的
		com.valsalia.global.ByteCodec.putNumber(seqOptions.dataType,seqDataContent,0,4);
		com.valsalia.global.ByteCodec.putNumber(seqOptions.increment,seqDataContent,4,8);
		com.valsalia.global.ByteCodec.putNumber(seqOptions.start,seqDataContent,12,8); // 当前值
		com.valsalia.global.ByteCodec.putNumber(seqOptions.minValue,seqDataContent,20,8);
		com.valsalia.global.ByteCodec.putNumber(seqOptions.maxValue,seqDataContent,28,8);

		com.valsalia.global.ByteCodec.putNumber(seqOptions.cacheSize,seqDataContent,36,2);

		if(seqOptions.cycle){
			seqDataContent[38]=(byte)1;
		}
		return seqDataContent;

	}

	/**
	 * Decodes the same offsets that toBytes writes.
	 */
	private static void fromBytes(SequenceOptions seqOptions,byte[] seqDataContent) throws SQLException{
		// 序列长度固定的
		seqOptions.dataType=com.valsalia.global.ByteCodec.getInt(seqDataContent,0,4);
		seqOptions.increment=com.valsalia.global.ByteCodec.getLong(seqDataContent,4,8);
		seqOptions.start=com.valsalia.global.ByteCodec.getLong(seqDataContent,12,8); // 当前值
		seqOptions.minValue=com.valsalia.global.ByteCodec.getLong(seqDataContent,20,8);
		seqOptions.maxValue=com.valsalia.global.ByteCodec.getLong(seqDataContent,28,8);
		seqOptions.cacheSize=com.valsalia.global.ByteCodec.getInt(seqDataContent,36,2);
		// A stored cache size of zero or less is read back as 1.
		if(seqOptions.cacheSize<=0){
			seqOptions.cacheSize=1;
		}
		seqOptions.cycle=seqDataContent[38]!=0;
	}

	// 定位序列文件
	protected static com.valsalia.concurrent.VirtualFile resolveSequenceFile(BaseConnection connection,com.valsalia.sql.common.ObjectName seqDottedName) throws SQLException{
		com.valsalia.concurrent.VirtualFile workDirectory=connection.getConfig().rootDir;
		if(workDirectory!=null && workDirectory.canSwap()){
			workDirectory=workDirectory.getParentFile(); //是文件时取上级目录
		}
		return BaseConnection.resolveHandle(connection,workDirectory,seqDottedName,new String[]{"SEQ"},false);
	}

	// 创建序列，这个操作需要去磁盘读写文件
	protected static int createSequence(BaseConnection connection,boolean ifNotExists,com.valsalia.sql.common.ObjectName seqDottedName,com.valsalia.global.HashTable seqWith) throws SQLException{
		// Options are parsed before the disk is touched, so bad options fail without creating a
		// file.
		SequenceOptions seqOptions=SequenceOptions.fromOptions(seqWith);

		com.valsalia.concurrent.VirtualFile seqFile=resolveSequenceFile(connection,seqDottedName);
		// When isNotCompressed holds, something already has this name. If it is a file (canSwap),
		// IF NOT EXISTS returns 0 and otherwise the call fails. Anything else fails as a
		// same-named directory.
		if(seqFile.isNotCompressed()){
			if(seqFile.canSwap()){
				if(ifNotExists){
					return 0;
				}
				else{
					throw com.valsalia.global.ErrorFactory.newException("Failed to create sequence "+seqFile+" because it exists.",786710);
				}
			}
			else{
				throw com.valsalia.global.ErrorFactory.newException("Failed to create sequence "+seqFile+" because there is a directory with the same name.",245760);
			}
		}
		// The lock key comes from buildKeyPrefix with the file and the connection timeout, the
		// same way drop and alter build theirs.
		String cacheKey=AbstractTable2.buildKeyPrefix(seqFile,connection.getTimeout());
		try{

			if(!acquireLock(cache,cacheKey,connection.getConfig().lockTimeout)){
				throw com.valsalia.global.ErrorFactory.newException("Failed to create sequence "+seqFile+" because it's open.",4097);
			}

			// The file is created first, then opened, and the whole 39-byte record is written at
			// offset 0 with the start value as the current value.
			com.valsalia.concurrent.FileOpener.writeInitialBytes(seqFile,null,connection.getTimeout(),connection.getConfig());

			final com.valsalia.concurrent.FileAccess access=com.valsalia.concurrent.FileOpener.open(seqFile,1,connection.getTimeout(),new com.valsalia.concurrent.ConnectionInfo(0,null,null,null));
			try{
				byte[] seqDataContent=toBytes(seqOptions);
				access.write(0,seqDataContent);
			}
			finally{
				access.close();
			}
			// Returns 1 when a sequence was created and 0 when it already existed under IF NOT
			// EXISTS.
			return 1;
		}
		finally{
			// Removing the key releases the lock and leaves no cached generator under it, even
			// when creation failed.
			cache.remove(cacheKey);
		}
	}

	// 删除序列
	protected final static int dropSequence(BaseConnection connection,boolean ifExists,com.valsalia.sql.common.ObjectName seqDottedName) throws SQLException{
		com.valsalia.concurrent.VirtualFile seqFile=resolveSequenceFile(connection,seqDottedName);

		// A missing file returns 0 under IF EXISTS. An existing entry that is not a file is an
		// error even with IF EXISTS.
		if(seqFile.isNotCompressed()){
			if(!seqFile.canSwap()){
				throw com.valsalia.global.ErrorFactory.newException("Failed to drop sequence "+seqFile+" because it is a directory, not a file.",212992);
			}
		}
		else{
			if(ifExists){
				return 0;
			}
			else{
				throw com.valsalia.global.ErrorFactory.newException("Failed to drop sequence "+seqFile+" because it doesn't exist.",212992);
			}
		}
		String cacheKey=AbstractTable2.buildKeyPrefix(seqFile,connection.getTimeout());
		try{

			// If another session still holds the key after lockTimeout runs out, the drop fails
			// and the file is not deleted.
			if(!acquireLock(cache,cacheKey,connection.getConfig().lockTimeout)){
				throw com.valsalia.global.ErrorFactory.newException("Failed to drop sequence "+seqFile+" because it's open.",4097);
			}
			// 删除文件
			seqFile.delete();
			return 1;
		}
		finally{
			cache.remove(cacheKey);
		}

	}

	/**
	 * Only an existing file can be altered. It is read under the lock, its options are merged with
	 * the new ones, and the whole record, current value included, is written back.
	 */
	protected static int alterSequence(BaseConnection connection,com.valsalia.sql.common.ObjectName seqDottedName,com.valsalia.global.HashTable seqWith) throws SQLException{

		com.valsalia.concurrent.VirtualFile seqFile=resolveSequenceFile(connection,seqDottedName);

		if(seqFile.canSwap()){
			String cacheKey=AbstractTable2.buildKeyPrefix(seqFile,connection.getTimeout());
			try{

				if(!acquireLock(cache,cacheKey,connection.getConfig().lockTimeout)){
					throw com.valsalia.global.ErrorFactory.newException("Failed to alter sequence "+seqFile+" because it's open.",4097);
				}

				final com.valsalia.concurrent.FileAccess access=com.valsalia.concurrent.FileOpener.open(seqFile,1,connection.getTimeout(),new com.valsalia.concurrent.ConnectionInfo(0,null,null,null)); //获得序列文件
				try{
					final byte[] fileBytes=new byte[39];
					int readLength=access.read(0,fileBytes);
					// A file shorter than 39 bytes is rejected before it is decoded.
					if(readLength<fileBytes.length){
						throw com.valsalia.global.ErrorFactory.newException("An invalid sequence file",147456);
					}
					SequenceOptions dbSeqOptions=new SequenceOptions();
					fromBytes(dbSeqOptions,fileBytes);

					SequenceOptions.applyOptions(dbSeqOptions,seqWith); //用新选项覆盖文件中的属性
					byte[] seqDataContent=toBytes(dbSeqOptions);
					access.write(0,seqDataContent); //写回去
				}
				finally{
					access.close();
				}
				return 1;
			}
			finally{
				cache.remove(cacheKey);
			}
		}

		// isShared only chooses the error message: a same-named directory or a missing sequence.
		if(seqFile.isShared()){
			throw com.valsalia.global.ErrorFactory.newException("Failed to alter sequence "+seqFile+" because there is a directory with the same name.",245760);
		}
		else{
			throw com.valsalia.global.ErrorFactory.newException("Failed to alter sequence "+seqFile+" because it doesn't exist.",786710);
		}
	}

	// 读取序列文件的当前属性到序列生成器
	protected static void readCurrentSequence(SequenceValue seqObj,SequenceGenerator nextSeq) throws SQLException{
		// Reads the record without changing the file. The generator gets the data type and a step
		// that SequenceGenerator.toNumber derives from the options.
		if(seqObj.sequence.canSwap()){
			final com.valsalia.concurrent.FileAccess access=com.valsalia.concurrent.FileOpener.open(seqObj.sequence,1,seqObj.sessionId,new com.valsalia.concurrent.ConnectionInfo(0,null,null,null)); //获得序列文件
			try{
				final byte[] fileBytes=new byte[39];
				int readLength=access.read(0,fileBytes);
				if(readLength<fileBytes.length){
					throw com.valsalia.global.ErrorFactory.newException("An invalid sequence file",147456);
				}
				SequenceOptions dbSeqOptions=new SequenceOptions();
				fromBytes(dbSeqOptions,fileBytes);
				nextSeq.type=dbSeqOptions.dataType;
				nextSeq.step=SequenceGenerator.toNumber(dbSeqOptions);
			}
			finally{
				access.close();
			}
			return;
		}

		if(seqObj.sequence.isShared()){
			throw com.valsalia.global.ErrorFactory.newException("Failed to get current sequence "+seqObj.sequence+" because there is a directory with the same name.",245760);
		}
		else{
			throw com.valsalia.global.ErrorFactory.newException("Failed to get current sequence "+seqObj.sequence+" because it doesn't exist.",786710);
		}

	}

	// 从序列文件生成一批序列值，并把新的当前值写回文件
	protected static void readSequence(SequenceValue seqObj,SequenceGenerator nextSeq) throws SQLException{
		// Unlike readCurrentSequence, this advances the sequence: generateValues leaves the new
		// current value in start, and only that field is stored again, so the other stored fields
		// are never rewritten here.
		if(seqObj.sequence.canSwap()){
			final com.valsalia.concurrent.FileAccess access=com.valsalia.concurrent.FileOpener.open(seqObj.sequence,1,seqObj.sessionId,new com.valsalia.concurrent.ConnectionInfo(0,null,null,null)); //获得序列文件
			try{
				final byte[] fileBytes=new byte[39];
				int readLength=access.read(0,fileBytes);
				if(readLength<fileBytes.length){
					throw com.valsalia.global.ErrorFactory.newException("An invalid sequence file",147456);
				}
				SequenceOptions dbSeqOptions=new SequenceOptions();
				fromBytes(dbSeqOptions,fileBytes);

				nextSeq.type=dbSeqOptions.dataType;
				nextSeq.generateValues(dbSeqOptions); //更新缓存并修改选项

				// 更新文件
				com.valsalia.global.ByteCodec.putNumber(dbSeqOptions.start,fileBytes,12,8);
				access.write(12,fileBytes,12,8); //只写回当前值
			}
			finally{
				access.close();
			}
			return;
		}

		if(seqObj.sequence.isShared()){
			throw com.valsalia.global.ErrorFactory.newException("Failed to get sequence "+seqObj.sequence+" because there is a directory with the same name.",245760);
		}
		else{
			// A missing file here reports code 212992, not the 786710 used by readCurrentSequence
			// and alter.
			throw com.valsalia.global.ErrorFactory.newException("Failed to get sequence "+seqObj.sequence+" because it doesn't exist.",212992);
		}

	}
}

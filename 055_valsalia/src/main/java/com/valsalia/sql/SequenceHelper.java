/*
 * Stores each sequence as a plain file whose first 39 bytes hold its options, and creates, drops,
 * alters and reads those files. The static table openLocks is shared by the loading and locking
 * code. In it a key maps to lockMarker while a thread loads a sequence or holds a lock, or to the
 * SequenceGenerator once loadSequence has cached it. createSequence, dropSequence and
 * alterSequence take a key through acquireLock and release it by removing the key. loadSequence
 * fills a generator through fetchCurrentValue, and fetchNextValue writes the start field back to
 * the file after generate.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class SequenceHelper
{
	/**
	 * Values are lockMarker or a cached SequenceGenerator; loadSequence keys entries by sequence
	 * name, while the create, drop and alter paths key them by the string from
	 * AbstractTable.buildKeyPrefix.
	 */
	private static transient com.valsalia.global.BucketTable openLocks = new com.valsalia.global.BucketTable(200,
		true);
	/**
	 * Used only as a busy value: acquireLock and loadSequence test for SequenceGenerator or null,
	 * so any other value, this one included, means the key is taken.
	 */
	private static final transient Object lockMarker		= new Object();

	/**
	 * <p>
	 * 加载序列的当前值并缓存。若其他线程正在加载同一序列，则等待其完成。
	 * </p>
	 * 
	 * @param seq
	 *            序列状态
	 * @return 序列生成器
	 * @throws SQLException
	 *             当从文件中载入序列值时发生错误
	 */
	protected static SequenceGenerator loadSequence(SequenceValue seq) throws SQLException
	{
		while (true)
		{
			// The code treats a null return as a successful claim, so this thread owns the load;
			// any other returned value is left in place and inspected below.
			Object value = openLocks.putIfAbsent(seq.sequenceName, lockMarker);
			if (value == null)
			{
				try
				{
					SequenceGenerator sg = new SequenceGenerator();
					SequenceHelper.fetchCurrentValue(seq, sg);
					// Replacing the marker with the generator lets waiting threads return this
					// same instance on their next poll.
					openLocks.put(seq.sequenceName, sg);
					return sg;
				} catch (SQLException e)
				{
					// On a failed load the marker is replaced, so the key no longer reads as busy;
					// the exception still reaches the caller.
					openLocks.put(seq.sequenceName, null);
					throw e;
				}
			}
			else if (value instanceof SequenceGenerator)
				return (SequenceGenerator) value;
			else
				try
				{
					// Waiters poll every 5 ms with no time limit, and an interrupt is swallowed so
					// polling goes on.
					Thread.sleep(5);
				} catch (InterruptedException ex)
				{}
		}
	}

	/**
	 * Returns true once lockKey maps to lockMarker for this caller. A missing entry or a cached
	 * SequenceGenerator counts as free and is overwritten, and a marker means busy. Each failed
	 * try sleeps 5 ms and takes 10 from timeout. With timeout 100 there are 10 checks before
	 * false; with timeout 0 or less there is still one check.
	 */
	protected static final boolean acquireLock(com.valsalia.global.BucketTable locks, String lockKey, int timeout)
	{
		while (true)
		{
			// The read and the put run inside one synchronized block, so two acquireLock callers
			// cannot both find the key free.
			synchronized (locks)
			{
				Object value = locks.get(lockKey);
				if (value == null || value instanceof SequenceGenerator)
				{
					locks.put(lockKey, lockMarker);
					return true;
				}
			}
			try
			{
				Thread.sleep(5);
				timeout -= 10;
			} catch (InterruptedException e)
			{}
			if (timeout <= 0) return false;
		}
	}

	private static byte[] encodeHeader(SequenceOptions options) throws SQLException
	{
		// The 39-byte layout is: sqlType in 4 bytes at 0, then increment at 4, start at 12,
		// minValue at 20 and maxValue at 28 (8 bytes each), cache in 2 bytes at 36 and the cycle
		// flag at 38.
		byte[] bytes = new byte[4 + 8 + 8 + 8 + 8 + 2 + 1];
		com.valsalia.global.ByteUtils.writeIntAt(options.sqlType, bytes, 0, 4);
		com.valsalia.global.ByteUtils.writeLongAt(options.increment, bytes, 4, 8);
		com.valsalia.global.ByteUtils.writeLongAt(options.start, bytes, 12, 8);
		com.valsalia.global.ByteUtils.writeLongAt(options.minValue, bytes, 20, 8);
		com.valsalia.global.ByteUtils.writeLongAt(options.maxValue, bytes, 28, 8);
		com.valsalia.global.ByteUtils.writeIntAt(options.cache, bytes, 36, 2);
		// A new array is zero-filled, so a false cycle leaves byte 38 as 0.
		if (options.cycle) bytes[38] = 1;
		return bytes;
	}

	private static void decodeHeader(SequenceOptions options, byte[] bytes) throws SQLException
	{
		options.sqlType = com.valsalia.global.ByteUtils.readIntAt(bytes, 0, 4);
		options.increment = com.valsalia.global.ByteUtils.readLongAt(bytes, 4, 8);
		options.start = com.valsalia.global.ByteUtils.readLongAt(bytes, 12, 8);
		options.minValue = com.valsalia.global.ByteUtils.readLongAt(bytes, 20, 8);
		options.maxValue = com.valsalia.global.ByteUtils.readLongAt(bytes, 28, 8);
		options.cache = com.valsalia.global.ByteUtils.readIntAt(bytes, 36, 2);
		// A stored cache of 0 or below is read as 1, so decoded options always carry a positive
		// cache.
		if (options.cache <= 0) options.cache = 1;
		// Any nonzero byte reads as true, which matches the 1 that encodeHeader writes.
		options.cycle = bytes[38] != 0;
	}

	/**
	 * Every create, drop and alter call resolves its file here with the connection's configured
	 * owner and "SEQ", so they agree on the path for a given TableInfo.
	 */
	protected static com.valsalia.concurrent.VirtualFile getSequenceFile(AbstractConnection connection,
			com.valsalia.sql.common.TableInfo tableInfo) throws SQLException
	{
		return AbstractConnection.resolveTableFile(connection, connection.getConfig().owner, tableInfo, "SEQ",
				false);
	}

	/**
	 * <p>
	 * 创建数据库序列.
	 * </p>
	 * 
	 * @return 1=成功 0=没有成功但无异常(已存在时忽略)
	 */
	protected static int createSequence(AbstractConnection connection, boolean ignoreIfExisted,
			com.valsalia.sql.common.TableInfo tableInfo, com.valsalia.global.IntHashMap parameters) throws SQLException
	{
		// The header written below comes entirely from these options, built from parameters before
		// any file check.
		SequenceOptions options = SequenceOptions.fromOptions(parameters);

		com.valsalia.concurrent.VirtualFile seqFile = getSequenceFile(connection, tableInfo);
		// Only an existing plain file is covered by ignoreIfExisted; an existing entry that is not
		// a plain file always throws.
		if (seqFile.exists())
		{
			if (seqFile.isPlainFile())
			{
				if (ignoreIfExisted) return 0;

				throw SQLState.SQLException("Failed to create sequence " + seqFile + " because it exists.",
						786694);
			}
			throw SQLState.SQLException("Failed to create sequence " + seqFile
					+ " because there is a directory with the same name.", 245760);
		}
		String lockKey = AbstractTable.buildKeyPrefix(seqFile, connection.getDefaultFetchSize());
		boolean locked = acquireLock(openLocks, lockKey, connection.getConfig().lockTimeout);
		try
		{
			// If acquireLock ran out of time, nothing is written and the "because it's open" error
			// is thrown instead.
			if (locked)
			{
				// 1.尝试写入文件
				com.valsalia.concurrent.StorageFactory.writeContents(seqFile, null, connection.getDefaultFetchSize(),
						connection.getConfig());
				// 2.尝试写入描述信息
				com.valsalia.concurrent.AbstractStorage writer = com.valsalia.concurrent.StorageFactory.open(seqFile,
						1, connection.getDefaultFetchSize(),
						new com.valsalia.concurrent.CacheConfig(0, null, null, null));
				try
				{
					// Only the 39-byte header goes in, at offset 0; the writer is closed in
					// finally even if the write throws.
					writer.writeAt(0, encodeHeader(options));
				} finally
				{
					writer.close();
					writer = null;
				}
				// 返回成功
				return 1;
			}
			throw SQLState.SQLException("Failed to create sequence " + seqFile + " because it's open.",
					4097);
		} finally
		{
			// The key is removed only when this call set it, so a call that timed out never clears
			// another holder's entry.
			if (locked) openLocks.remove(lockKey);
		}
	}

	/**
	 * @return 1=成功 0=没有成功但无异常(不存在时忽略)
	 */
	protected final static int dropSequence(AbstractConnection connection, boolean ignoreIfExisted,
			com.valsalia.sql.common.TableInfo sequenceName)
			throws SQLException
	{
		com.valsalia.concurrent.VirtualFile seqFile = getSequenceFile(connection, sequenceName);
		if (!seqFile.exists())
		{
			// When the file is missing, a true ignoreIfExisted makes the call return 0 instead of
			// throwing.
			if (ignoreIfExisted) return 0;

			throw SQLState.SQLException("Failed to drop sequence " + seqFile + " because it doesn't exist.",
					212992);
		}
		// An entry that is not a plain file throws whatever the flag says.
		if (!seqFile.isPlainFile())
		{
			throw SQLState.SQLException(
					"Failed to drop sequence " + seqFile + " because it is a directory, not a file.",
					212992);
		}
		String lockKey = AbstractTable.buildKeyPrefix(seqFile, connection.getDefaultFetchSize());
		boolean locked = acquireLock(openLocks, lockKey, connection.getConfig().lockTimeout);
		try
		{
			if (locked)
			{
				seqFile.delete();
				return 1;
			}
			throw SQLState.SQLException("Failed to drop sequence " + seqFile + " because it's open.",
					4097);
		} finally
		{
			if (locked) openLocks.remove(lockKey);
		}
	}

	/**
	 * @return 1=成功
	 */
	protected static int alterSequence(AbstractConnection connection, com.valsalia.sql.common.TableInfo path,
			com.valsalia.global.IntHashMap parameters) throws SQLException
	{
		com.valsalia.concurrent.VirtualFile seqFile = getSequenceFile(connection, path);
		// Only a plain file is altered; otherwise the directory case and the missing case below
		// each throw a different error.
		if (seqFile.isPlainFile())
		{
			String lockKey = AbstractTable.buildKeyPrefix(seqFile, connection.getDefaultFetchSize());
			boolean locked = acquireLock(openLocks, lockKey,
					connection.getConfig().lockTimeout);
			try
			{
				if (locked)
				{
					// 1.从文件中读取原有选项
					com.valsalia.concurrent.AbstractStorage reader = com.valsalia.concurrent.StorageFactory.open(seqFile,
							1, connection.getDefaultFetchSize(),
							new com.valsalia.concurrent.CacheConfig(0, null, null, null));
					try
					{
						byte[] bytes = new byte[39];
						int bytesRead = reader.readAt(0, bytes);
						// Fewer than 39 bytes means an incomplete header, and nothing is written
						// back.
						if (bytesRead < bytes.length)
							throw SQLState.SQLException("An invalid sequence file",
									147456);
						SequenceOptions options = new SequenceOptions();
						// The whole header is decoded, changed by applyOptions and rewritten at
						// offset 0. Fields that parameters leave alone keep their stored values,
						// except a cache of 0 or below, which comes back as 1.
						decodeHeader(options, bytes);
						// 2.应用新选项
						SequenceOptions.applyOptions(options, parameters);
						// 3.写入文件
						reader.writeAt(0, encodeHeader(options));
					} finally
					{
						reader.close();
						reader = null;
					}
					return 1;
				}
				throw SQLState.SQLException("Failed to alter sequence " + seqFile + " because it's open.",
						4097);
			} finally
			{
				if (locked) openLocks.remove(lockKey);
			}
		}
		if (seqFile.isDirectory())
			throw SQLState.SQLException("Failed to alter sequence " + seqFile
					+ " because there is a directory with the same name.", 245760);

		throw SQLState.SQLException("Failed to alter sequence " + seqFile + " because it doesn't exist.",
				786694);
	}

	/**
	 * 从文件中获取序列的当前值
	 */
	protected static void fetchCurrentValue(SequenceValue state, SequenceGenerator target)
			throws SQLException
	{
		// Takes no key in openLocks and only reads the file, so the stored header stays as it was.
		if (state.sequenceHandle.isPlainFile())
		{
			// The third argument here is state.sequenceId, where the create, drop and alter paths
			// pass the connection's default fetch size.
			com.valsalia.concurrent.AbstractStorage reader = com.valsalia.concurrent.StorageFactory.open(
					state.sequenceHandle, 1, state.sequenceId,
					new com.valsalia.concurrent.CacheConfig(0, null, null, null));
			try
			{
				byte[] bytes = new byte[39];
				int bytesRead = reader.readAt(0, bytes);
				if (bytesRead < bytes.length)
					throw SQLState.SQLException("An invalid sequence file", 147456);
				// 2.解码
				SequenceOptions options = new SequenceOptions();
				decodeHeader(options, bytes);
				// 3.返回当前值
				target.type = options.sqlType;
				// target gets the stored sqlType and a number that SequenceGenerator.toNumber
				// derives from the whole decoded header, since the header has no separate
				// current-value field.
				target.value = SequenceGenerator.toNumber(options);
			} finally
			{
				reader.close();
				reader = null;
			}
			return;
		}
		if (state.sequenceHandle.isDirectory())
			throw SQLState.SQLException("Failed to get current sequence " + state.sequenceHandle
					+ " because there is a directory with the same name.", 245760);
		throw SQLState.SQLException("Failed to get current sequence " + state.sequenceHandle
				+ " because it doesn't exist.", 786694);
	}

	/**
	 * 从文件中获取序列的下一个值
	 */
	protected static void fetchNextValue(SequenceValue state, SequenceGenerator target) throws SQLException
	{
		// Like fetchCurrentValue, this takes no key in openLocks; the read, the generate step and
		// the write-back all use one open storage handle.
		if (state.sequenceHandle.isPlainFile())
		{
			com.valsalia.concurrent.AbstractStorage reader = com.valsalia.concurrent.StorageFactory.open(
					state.sequenceHandle, 1, state.sequenceId,
					new com.valsalia.concurrent.CacheConfig(0, null, null, null));
			try
			{
				byte[] bytes = new byte[39];
				int bytesRead = reader.readAt(0, bytes);
				if (bytesRead < bytes.length)
					throw SQLState.SQLException("An invalid sequence file", 147456);
				// 2.解码
				SequenceOptions options = new SequenceOptions();
				decodeHeader(options, bytes);
				// 3.更新
				target.type = options.sqlType;
				// generate works on the decoded options, and afterwards only options.start is
				// stored, so any other change it makes stays in memory.
				target.generate(options);
				// 4.写入文件
				com.valsalia.global.ByteUtils.writeLongAt(options.start, bytes, 4 + 8, 8);
				// Offset 4 + 8 is the start field's slot. The new start is first copied into bytes
				// at 12, then just those 8 bytes are written at file offset 12, leaving the other
				// 31 header bytes untouched.
				reader.writeRangeAt(4 + 8, bytes, 4 + 8, 8);
			} finally
			{
				reader.close();
				reader = null;
			}
			return;
		}
		if (state.sequenceHandle.isDirectory())
			throw SQLState.SQLException("Failed to get sequence " + state.sequenceHandle
					+ " because there is a directory with the same name.", 245760);
		throw SQLState.SQLException("Failed to get sequence " + state.sequenceHandle
				+ " because it doesn't exist.", 786694);
	}
}

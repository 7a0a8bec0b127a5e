/*
 * Stores each sequence in its own file, which starts with a fixed 39-byte header, and coordinates
 * access through one static ObjectCache. createSequence, dropSequence and alterSequence locate the
 * file with sequenceFile, claim a key with tryLock, change the file, and remove that key in a
 * finally block. acquireSequence reserves a name with lockToken, loads the header into a
 * SequenceGenerator through loadCurrentValue, and then stores the generator for later callers.
 * encodeHeader and decodeHeader define the byte layout, and loadSequence relies on the same layout
 * when it rewrites only the last-value field.
 */
package com.valsalia.sql;

import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.StorageFactory;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.ParamMap;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class SequenceOps {

	/**
	 * Each key maps either to lockToken, meaning an operation holds it, or to a loaded
	 * SequenceGenerator, and the map is shared by every thread because it is static.
	 */
	private static transient ObjectCache lockCache = new ObjectCache(200, true);

	/**
	 * check token
	 */
	private static final transient Object lockToken = new Object();

	/**
	 * Loops until it has a generator. A null from putIfAbsent means this thread reserved the name,
	 * so it loads a generator and replaces the token with it. A SequenceGenerator found there is
	 * returned as it is. Any other value means another thread is still loading, so the call sleeps
	 * 5 ms and retries.
	 */
	protected static SequenceGenerator acquireSequence(SequenceFunction function) throws SQLException {
		while (true) {
			Object seq = lockCache.putIfAbsent(function.sequenceName, lockToken);
			if (seq == null) {
				SequenceGenerator generator = null;
				try {
					generator = new SequenceGenerator();
					loadCurrentValue(function, generator);
					// The generator is stored only after loading succeeds, so other threads keep
					// waiting on the token rather than seeing a half-loaded generator.
					lockCache.put(function.sequenceName, generator);
					return generator;
				} catch (SQLException e) {
					lockCache.put(function.sequenceName, null);
					throw e;
				}
			} else if (seq instanceof SequenceGenerator) {
				return (SequenceGenerator) seq;
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {// expected
				}
			}
		}
	}

	/**
	 * Polls while holding the cache's monitor: a free key, or one holding only a cached generator,
	 * is claimed by storing lockToken. Each retry sleeps 5 ms and takes 10 off the budget, so a
	 * timeout of 100 allows 10 attempts. A timeout of 0 still gets one attempt, because the check
	 * runs before the loop test. An interrupted sleep does not count against the budget.
	 */
	protected final static boolean tryLock(ObjectCache lockCache, String sequenceName, int timeout) {
		int t = timeout;
		do {
			synchronized (lockCache) {
				Object prevToken = lockCache.get(sequenceName);
				if (prevToken == null || prevToken instanceof SequenceGenerator) {
					lockCache.put(sequenceName, lockToken);
					return true;
				}
			}
			try {
				Thread.sleep(5);
				t -= 10;
			} catch (InterruptedException e) {
				// expected
			}
		} while (t > 0);
		return false;
	}

	/**
	 * Layout: count in bytes 0–3, increment 4–11, lastValue 12–19, minValue 20–27, maxValue 28–35,
	 * cacheSize 36–37, and in byte 38 a cycle flag that stays 0 when cycle is false.
	 */
	private static byte[] encodeHeader(SequenceSpec spec) throws SQLException {
		byte[] data = new byte[39];
		ByteUtil.writeNumber(spec.count, data, 0, 4);
		ByteUtil.writeNumber(spec.increment, data, 4, 8);
		ByteUtil.writeNumber(spec.lastValue, data, 12, 8);
		ByteUtil.writeNumber(spec.minValue, data, 20, 8);
		ByteUtil.writeNumber(spec.maxValue, data, 28, 8);
		ByteUtil.writeNumber(spec.cacheSize, data, 36, 2);
		if (spec.cycle)
			data[38] = 1;
		return data;
	}

	private static void decodeHeader(SequenceSpec spec, byte[] header) throws SQLException {
		spec.count = ByteUtil.readInt(header, 0, 4);
		spec.increment = ByteUtil.readLong(header, 4, 8);
		spec.lastValue = ByteUtil.readLong(header, 12, 8);
		spec.minValue = ByteUtil.readLong(header, 20, 8);
		spec.maxValue = ByteUtil.readLong(header, 28, 8);
		spec.cacheSize = ByteUtil.readInt(header, 36, 2);
		// A stored cache size of zero or less is read as 1, and any non-zero cycle byte reads as
		// true.
		if (spec.cacheSize <= 0)
			spec.cacheSize = 1;
		spec.cycle = header[38] != 0;
	}

	/**
	 * Resolves the file through resolveTableFile with the tag SEQ, relative to the connection's
	 * data source location.
	 */
	protected static FilePath sequenceFile(final SqlConnection conn, final QualifiedName sequenceName) throws SQLException {
		FilePath dir = conn.getConnInfo().source;
		// When the data source names a file, sequence files live in its parent directory.
		if (dir != null && dir.isPlainFile()){
			dir = dir.getParentFile();
		} 
		return SqlConnection.resolveTableFile(conn,dir, sequenceName, "SEQ", false);
	}

	/**
	 * Returns 1 when it creates the file, and 0 when the file exists and ifNotExists is set. A
	 * directory with that name fails even with ifNotExists. Options are parsed before any file
	 * check, so bad options fail first.
	 */
	protected static int createSequence(final SqlConnection conn, final boolean ifNotExists, final QualifiedName sequenceName,
			ParamMap options) throws SQLException {
		SequenceSpec spec = SequenceSpec.fromOptions(options);
		FilePath sequence = sequenceFile(conn,sequenceName);
		if (sequence.isValid()) {
			if (sequence.isPlainFile()) { 
				if (ifNotExists) {
					return 0;
				}
				throw SQLState.SQLException("Failed to create sequence " + sequence + " because it exists.",
						786710);
			}
			throw SQLState.SQLException("Failed to create sequence " + sequence
					+ " because there is a directory with the same name.", 245760);
		}
		// The lock key is built from the file path and the transaction flags, not from the bare
		// sequence name.
		String lockToken = AbstractTableStatement.buildCacheKeyPrefix(sequence, conn.getTransactionFlags());
		try {
			if (!tryLock(lockCache, lockToken, conn.getConnInfo().lockTimeout)) {
				throw SQLState.SQLException("Failed to create sequence " + sequence + " because it's open.",
						4097);
			}
			// The file is created first, then reopened so the encoded header can be written at
			// offset 0, and the storage is closed even if that write fails.
			StorageFactory.writeInitialData(sequence, null, conn.getTransactionFlags(), conn.getConnInfo());
			DriverConfig dc = new DriverConfig(0, null, null, null);
			AbstractStorage storage = StorageFactory.openStorage(sequence, 1,
					conn.getTransactionFlags(), dc);
			try {
				byte[] data = encodeHeader(spec);
				storage.writeAt(0L, data);
			} finally {
				storage.close();
				storage = null;
			}
			return 1;
		} finally {
			lockCache.remove(lockToken);
		}
	}

	/**
	 * Returns 0 for a missing file when ifExists is set and otherwise fails, and a directory
	 * always fails. The delete happens only after the key is claimed, so a concurrent create or
	 * alter with the same key makes this wait up to the lock timeout.
	 */
	protected final static int dropSequence(final SqlConnection conn, boolean ifExists, final QualifiedName seuqnceName)
			throws SQLException {
		FilePath seqFile = sequenceFile(conn,seuqnceName);
		if (!seqFile.isValid()) {
			if (ifExists) {
				return 0;
			}
			throw SQLState.SQLException("Failed to drop sequence " + seqFile + " because it doesn't exist.",
					212992);
		} else if (!seqFile.isPlainFile()) {
			throw SQLState.SQLException("Failed to drop sequence " + seqFile + " because it is a directory, not a file.",
					212992);
		}
		String lockToken = AbstractTableStatement.buildCacheKeyPrefix(seqFile, conn.getTransactionFlags());
		try {
			if (!tryLock(lockCache, lockToken, conn.getConnInfo().lockTimeout)) {
				throw SQLState.SQLException("Failed to drop sequence " + seqFile + " because it's open.",
						4097);
			}
			seqFile.delete();
			return 1;
		} finally {
			lockCache.remove(lockToken);
		}
	}

	/**
	 * Read-modify-write of the header while holding the key: it rejects a file shorter than 39
	 * bytes, decodes the stored values, applies the options over them and writes the whole header
	 * back. Returns 1 on success, and a directory or a missing file fails.
	 */
	protected static int alterSequence(final SqlConnection conn, final QualifiedName sequenceName,
			ParamMap options) throws SQLException {
		FilePath sequence =  sequenceFile(conn,sequenceName);
		if (sequence.isPlainFile()) {
			String lockToken = AbstractTableStatement.buildCacheKeyPrefix(sequence, conn.getTransactionFlags());
			try {
				if (!tryLock(lockCache, lockToken, conn.getConnInfo().lockTimeout)) {
					throw SQLState.SQLException("Failed to alter sequence " + sequence + " because it's open.",
							4097);
				}
				DriverConfig dc = new DriverConfig(0, null, null, null);
				AbstractStorage storage = StorageFactory.openStorage(sequence, 1,
						conn.getTransactionFlags(), dc);
				try {
					byte[] data = new byte[39];
					int read = storage.readAt(0L, data);
					if (read < data.length) {
						throw SQLState.SQLException("An invalid sequence file", 147456);
					}
					SequenceSpec spec = new SequenceSpec();
					decodeHeader(spec, data);
					SequenceSpec.applyOptions(spec, options);
					storage.writeAt(0L, encodeHeader(spec));
				} finally {
					storage.close();
					storage = null;
				}
			} finally {
				lockCache.remove(lockToken);
			}
		} else if (sequence.isArchive()) {
			throw SQLState.SQLException("Failed to alter sequence " + sequence
					+ " because there is a directory with the same name.", 245760);
		} else {
			throw SQLState.SQLException("Failed to alter sequence " + sequence + " because it doesn't exist.",
					786710);
		}
		return 1;
	}

	/**
	 * Reads the header without writing to the file, and sets the generator's count and current
	 * value from it. The storage is opened with the function's sequenceId rather than connection
	 * transaction flags.
	 */
	protected static void loadCurrentValue(SequenceFunction function, SequenceGenerator generator) throws SQLException {
		if (function.sequence.isPlainFile()) {
			DriverConfig dc = new DriverConfig(0, null, null, null);
			AbstractStorage storage = StorageFactory.openStorage(function.sequence, 1,
					function.sequenceId, dc);
			try {
				byte[] data = new byte[39];
				int read = storage.readAt(0L, data);
				if (read < data.length) {
					throw SQLState.SQLException("An invalid sequence file", 147456);
				}
				SequenceSpec spec = new SequenceSpec();
				decodeHeader(spec, data);
				generator.count = spec.count;
				generator.current = SequenceGenerator.toNumber(spec);
			} finally {
				storage.close();
				storage = null;
			}
		} else if (function.sequence.isArchive()) {
			throw SQLState.SQLException("Failed to get current sequence " + function.sequence
					+ " because there is a directory with the same name.", 245760);
		} else {
			throw SQLState.SQLException("Failed to get current sequence " + function.sequence + " because it doesn't exist.",
					786710);
		}
	}

	/**
	 * Unlike loadCurrentValue, this advances the generator and writes the result back to the file.
	 */
	protected static void loadSequence(SequenceFunction function, SequenceGenerator generator) throws SQLException {
		if (function.sequence.isPlainFile()) {
			DriverConfig dc = new DriverConfig(0, null, null, null);
			AbstractStorage storage = StorageFactory.openStorage(function.sequence, 1,
					function.sequenceId, dc);
			try {
				byte[] data = new byte[39];
				int read = storage.readAt(0L, data);
				if (read < data.length) {
					throw SQLState.SQLException("An invalid sequence file", 147456);
				}
				SequenceSpec spec = new SequenceSpec();
				decodeHeader(spec, data);
				generator.count = spec.count;
				generator.advance(spec);
				// Only spec.lastValue is re-encoded into the buffer and written as bytes 12–19, so
				// count, limits, cache size and cycle flag stay as they were read.
				ByteUtil.writeNumber(spec.lastValue, data, 12, 8);
				storage.writeRangeAt(12L, data, 12, 8);
			} finally {
				storage.close();
				storage = null;
			}
		} else if (function.sequence.isArchive()) {
			throw SQLState.SQLException("Failed to get sequence " + function.sequence
					+ " because there is a directory with the same name.", 245760);
		} else {
			throw SQLState.SQLException("Failed to get sequence " + function.sequence + " because it doesn't exist.",
					786710);
		}
	}


}

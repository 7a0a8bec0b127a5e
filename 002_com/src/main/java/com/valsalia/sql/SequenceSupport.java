/*
 * Stores each sequence as a 39-byte record at the start of its own file and creates, drops,
 * alters, reads and advances that record. A static cache shared by all callers coordinates access
 * per sequence key. Create, drop and alter first claim the key with waitForEntry by putting a
 * release marker in the cache. They then work on the file and remove the key afterwards. loadState
 * returns a cached generator, or reads one from the file, and waits while a marker is present.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.PendingRelease;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * Creates, drops, alters and reads sequences, each of which is kept in its own file.
 */
public class SequenceSupport {

	/**
	 * Each entry is absent, a PendingRelease marker while a caller works on the file, or a loaded
	 * SequenceGenerator.
	 */
	private static transient RowCache cache = new RowCache(200, true);

	/**
	 * Returns the cached generator of a sequence; the first caller reads it from the
	 * sequence file, the others wait until it is loaded.
	 */
	protected static SequenceGenerator loadState(SequenceValue sequenceValue) throws SQLException {
		// A null entry means nobody holds the key, so this caller reads the file itself. Any other
		// non-generator value means a marker is present, so the loop sleeps 5 ms and asks again,
		// with no overall limit.
		for ( ; ; ) {
			Object value= cache.get(sequenceValue.sequenceKey, 2000);
			if (value == null) {
				try {
					SequenceGenerator state= new SequenceGenerator();
					
					readSequence(sequenceValue, state);
					
					cache.put(sequenceValue.sequenceKey, state);
					return state;
				} catch (SQLException e) {
					cache.put(sequenceValue.sequenceKey, null);
					throw e;
				}
			} else if (value instanceof SequenceGenerator)
				return (SequenceGenerator)value;
			else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// The interrupt flag is set again so that code further up still sees the
					// interrupt.
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted while waiting for sequence " + sequenceValue.sequenceKey, e);
				}
			}
		}
	}
	
	/**
	 * Waits until the entry of the key is free. An absent entry or a loaded generator is replaced
	 * by a release marker, so other users wait while the caller works on the file.
	 * @param timeLimit		Timeout limit of waiting.
	 * @return	true if the caller may go on, false if the time limit ran out.
	 */
	protected final static boolean waitForEntry(RowCache cache, String key, int timeLimit) {
		for ( ; ; ) {
			Object o= cache.get(key, timeLimit);
			
			if (o instanceof PendingRelease) {
				try {
					Thread.sleep(5);
					// An interrupted sleep skips this decrement, so interrupts make the wait
					// longer than timeLimit.
					timeLimit -= 5;
				} catch (InterruptedException e) { /* ignore */ }
			} else if (o == null) {
				// putIfAbsent lets only one of two callers that both found no entry claim it.
				if (cache.putIfAbsent(key, new PendingRelease(timeLimit)) == null)
					return true;
			} else if (o instanceof SequenceGenerator) {
				// Replacing a cached generator makes readers in loadState wait until the entry is
				// removed. They then reload from the file.
				cache.put(key, new PendingRelease(timeLimit));
				return true;
			}
			
			// When putIfAbsent loses a race, control also reaches this check and the loop retries.
			// For example, with timeLimit 20 and a marker that stays in place, four sleeps bring
			// it to 0, the loop breaks and false is returned.
			if (timeLimit > 0)
				continue;
			else
				break;
		}
		return false;
	}
	
	private static byte[] serialize(SequenceOptions options) throws SQLException {
		// The layout is: dataType in bytes 0 to 3, increment 4 to 11, start 12 to 19, minValue 20
		// to 27, maxValue 28 to 35, cache 36 to 37 and the cycle flag at 38. That is 39 bytes in
		// all.
		byte[] buffer = new byte[37+ 2];
		
		ByteCodec.put(options.dataType, buffer, 0, 4);
		ByteCodec.put(options.increment, buffer, 4, 8);
		ByteCodec.put(options.start, buffer, 4 + 8, 8);
		ByteCodec.put(options.minValue, buffer, 4 + 8 + 8, 8);
		ByteCodec.put(options.maxValue, buffer, 4 + 8 + 8 + 8, 8);
		ByteCodec.put(options.cache, buffer, 4 + 8 + 8 + 8 + 8, 2);
		if (options.cycle)
			buffer[4 + 8 * 4 + 2] = 1;
		else
			buffer[4 + 8 * 4 + 2] = 0;
		
		return buffer;
	}
	
	private static void deserialize(SequenceOptions options, byte[] buffer) throws SQLException {
		options.dataType = ByteCodec.getInt(buffer, 0, 4);
		options.increment = ByteCodec.getLong(buffer, 4, 8);
		options.start = ByteCodec.getLong(buffer, 4 + 8, 8);
		options.minValue = ByteCodec.getLong(buffer, 4 + 8 + 8, 8);
		options.maxValue = ByteCodec.getLong(buffer, 4 + 8 + 8 + 8, 8);
		options.cache = ByteCodec.getInt(buffer, 4 + 8 + 8 + 8 + 8, 2);
		// A stored cache of zero or less is read as 1, so later code never sees a cache size below
		// one.
		if (options.cache <= 0) {
			options.cache = 1;
		}
		// Any nonzero byte counts as cycling, not only the 1 that serialize writes.
		options.cycle = (buffer[4 + 8 * 4 + 2]) != 0; 
	}
	
	protected static FileNode resolveSequenceFile(RemoteConnection cx, ColumnDef sequenceName) throws SQLException {
		FileNode wd= cx.getOptions().host;
		// When the configured host is a file, the sequence is resolved in that file's directory.
		if (wd != null && wd.isFile())
			wd= wd.getParent();

		return RemoteConnection.resolveFile(cx, wd, sequenceName, "SEQ", false);
	}
	
	protected static int createSequence(RemoteConnection cx, boolean ifNotExists, ColumnDef sequenceName, IntObjectMap options) throws SQLException {
		// The options are converted before the path is looked at, so this runs even when the
		// sequence already exists.
		SequenceOptions kernel= SequenceOptions.fromOptions(options);
		
		FileNode sequenceFd= resolveSequenceFile(cx, sequenceName);
		
		// There are three outcomes. An empty path is created and 1 is returned. An existing file
		// returns 0 under ifNotExists and throws otherwise. Anything else at the path is reported
		// as a directory.
		if (!sequenceFd.exists()) {
			String sequenceKey= AbstractTable.buildPrefixKey(sequenceFd, cx.getOpenMode());
			
			try {
				if (!waitForEntry(cache, sequenceKey, cx.getOptions().timeout))
					throw ErrorFactory.create("Failed to create sequence " +sequenceFd+ " because it's open.", 4097);
				
				// The file is created first and then opened to write the serialized record at
				// offset 0.
				FileOpener.create(sequenceFd, null, cx.getOpenMode(), cx.getOptions());
				ChunkBuffer randomChunk= FileOpener.open(sequenceFd, 1, cx.getOpenMode(), new OpenOptions(0, null, null, null));
				try {
					randomChunk.writeAt(0, serialize(kernel));
				} finally {
					randomChunk.close();
				}
				return 1;
			} finally {
				// This runs on success and on failure. It frees the key for waitForEntry and
				// loadState callers.
				cache.remove(sequenceKey);
			}
			
		} else if (sequenceFd.isFile()) {
			if (ifNotExists)
				return 0;
			
			throw ErrorFactory.create("Failed to create sequence " +sequenceFd+ " because it exists.", 786710);
		}
		
		throw ErrorFactory.create("Failed to create sequence " +sequenceFd+ " because there is a directory with the same name.", 245760);
	}
	
	protected final static int dropSequence(RemoteConnection cx, boolean ifExists, ColumnDef sequenceName) throws SQLException {
		FileNode sequenceFd= resolveSequenceFile(cx, sequenceName);
		// Returns 1 after deleting and 0 for a missing sequence under ifExists. A directory, or a
		// missing sequence without ifExists, throws.
		if (sequenceFd.exists()) {
			if (sequenceFd.isFile()) {
				String sequenceKey= AbstractTable.buildPrefixKey(sequenceFd, cx.getOpenMode());
				
				try {
					if (!waitForEntry(cache, sequenceKey, cx.getOptions().timeout))
						throw ErrorFactory.create("Failed to drop sequence " +sequenceFd+ " because it's open.", 4097);
					
					sequenceFd.delete();
				} finally {
					cache.remove(sequenceKey);
				}
				
				return 1;
			} else {
				throw ErrorFactory.create("Failed to drop sequence " +sequenceFd+ " because it is a directory, not a file.", 212992);
			}
		}
		else if (ifExists) {
			return 0;
		}
		else
			throw ErrorFactory.create("Failed to drop sequence " +sequenceFd+ " because it doesn't exist.", 212992);
	}
	
	protected static int alterSequence(RemoteConnection cx, ColumnDef sequenceName, IntObjectMap options) throws SQLException {
		FileNode sequenceFd= resolveSequenceFile(cx, sequenceName);
		// Only a regular file is altered. A directory and a missing path throw different errors.
		if (sequenceFd.isFile()) {
			String sequenceKey= AbstractTable.buildPrefixKey(sequenceFd, cx.getOpenMode());
			
			try {
				if (!waitForEntry(cache, sequenceKey, cx.getOptions().timeout))
					throw ErrorFactory.create("Failed to alter sequence " +sequenceFd+ " because it's open.", 4097);
				
				
				
				ChunkBuffer randomChunk= FileOpener.open(sequenceFd, 1, cx.getOpenMode(), new OpenOptions(0, null, null, null));
				try {
					byte[] buffer = new byte[39];
					// A read shorter than 39 bytes means the file holds no complete record.
					if (randomChunk.readAt(0, buffer) < buffer.length)
						throw ErrorFactory.create("An invalid sequence file", 147456);
					
					SequenceOptions kernel= new SequenceOptions();
					deserialize(kernel, buffer);
					
					// The ALTER options are applied to the stored values, and the whole record is
					// then written back.
					SequenceOptions.applyAlterOptions(kernel, options);
					
					randomChunk.writeAt(0, serialize(kernel));
					
				} finally {
					randomChunk.close();
				}
				
				return 1;
			} finally {
				// Removing the key also drops any cached generator, so the next loadState reads
				// the altered record.
				cache.remove(sequenceKey);
			}
		}
		else if (sequenceFd.isDirectory())
			throw ErrorFactory.create("Failed to alter sequence " +sequenceFd+ " because there is a directory with the same name.", 245760);
		
		throw ErrorFactory.create("Failed to alter sequence " +sequenceFd+ " because it doesn't exist.", 786710);
	}
	
	/**
	 * This is used by loadState to fill a new generator. It reads the file and never writes it.
	 */
	protected static void readSequence(SequenceValue sequenceValue, SequenceGenerator state) throws SQLException {
		FileNode sequenceFd= sequenceValue.sequence;
		if (sequenceFd.isFile()) {
			ChunkBuffer randomChunk= FileOpener.open(sequenceFd, 1, sequenceValue.connectionId, new OpenOptions(0, null, null, null));
			try {
				byte[] buffer = new byte[39];
				if (randomChunk.readAt(0, buffer) < buffer.length)
					throw ErrorFactory.create("An invalid sequence file", 147456);
		
				SequenceOptions kernel= new SequenceOptions();
				deserialize(kernel, buffer);
				
				// The stored dataType is copied into cycleCount, and lastValue is derived from the
				// whole decoded record by toNumber.
				state.cycleCount= kernel.dataType;
				state.lastValue= SequenceGenerator.toNumber(kernel);
			} finally {
				randomChunk.close();
			}
		}
		else if (sequenceFd.isDirectory())
			throw ErrorFactory.create("Failed to get current sequence " +sequenceFd+ " because there is a directory with the same name.", 245760);
		else
			throw ErrorFactory.create("Failed to get current sequence " +sequenceFd+ " because it doesn't exist.", 786710);
	}
	
	/**
	 * Unlike readSequence, this advances the sequence. generate works on the decoded options, and
	 * the new start value is then stored in the file.
	 */
	protected static void fetchSequence(SequenceValue sequenceValue, SequenceGenerator state) throws SQLException {
		FileNode sequenceFd= sequenceValue.sequence;
		if (sequenceFd.isFile()) {
			ChunkBuffer randomChunk= FileOpener.open(sequenceFd, 1, sequenceValue.connectionId, new OpenOptions(0, null, null, null));
			try {
				byte[] buffer = new byte[39];
				if (randomChunk.readAt(0, buffer) < buffer.length)
					throw ErrorFactory.create("An invalid sequence file", 147456);
		
				SequenceOptions kernel= new SequenceOptions();
				deserialize(kernel, buffer);
				
				state.cycleCount= kernel.dataType;
				state.generate(kernel);
				
				// only the advanced value is written back
				ByteCodec.put(kernel.start, buffer, 4 + 8, 8);
				
				// Only bytes 12 to 19 of the buffer are written to the same offset, so every other
				// field in the file keeps the bytes just read.
				randomChunk.writeRange(4 + 8, buffer, 4 + 8, 8);
			} finally {
				randomChunk.close();
			}

		}
		else if (sequenceFd.isDirectory())
			throw ErrorFactory.create("Failed to get sequence " +sequenceFd+ " because there is a directory with the same name.", 245760);
		else
			throw ErrorFactory.create("Failed to get sequence " +sequenceFd+ " because it doesn't exist.", 212992);
	}
}

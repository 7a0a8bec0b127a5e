/*
 * Creates, drops, alters and reads sequence files, each holding a 39-byte header of data type,
 * increment, start, minimum, maximum, cache size and cycle flag. A static map shares loaded
 * SequenceGenerator objects by sequence name and also holds LockMarker entries by file path.
 * Create, drop and alter take a marker with waitUntilFree before touching the file and remove the
 * entry in a finally. getOrLoadSequence loads a generator from the header on first use, while
 * advanceSequence writes back only the advanced start value.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class SequenceManager {
	/**
	 * Holds SequenceGenerator objects under sequence names and LockMarker entries under file
	 * paths.
	 */
	private static transient com.dorlafen.global.EncodingMap openFiles=new com.dorlafen.global.EncodingMap(200,true);
    
	protected static SequenceGenerator getOrLoadSequence(SequenceValue seq) throws SQLException {
    	// Loops until the entry under the sequence name is a generator, or is absent and this call
    	// loads one; any other entry, such as a lock marker, is polled every 5 ms.
    	for(;;) {
            Object o=openFiles.get(seq.sequenceName, 2000);
            if (o==null) {
                try {
                    SequenceGenerator result=new SequenceGenerator();
                    // 1: dataType, 2: increment, 3: startValue, 4: minValue, 5: maxValue, 6: cacheSize, 7: cycle
                    readCurrent(seq,result);
                    // The loaded generator is published, so later calls reuse it instead of
                    // rereading the file.
                    openFiles.put(seq.sequenceName, result);
                    return result;
                } catch (SQLException e) {
                    // On a failed load the name is put with null before the error is rethrown, so
                    // a later call finds no generator and tries loading again.
                    openFiles.put(seq.sequenceName, null);
                    throw e;
                }
            }
            if (o instanceof SequenceGenerator) {
                return (SequenceGenerator)o;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the wait is abandoned with an
                // SQLException.
                Thread.currentThread().interrupt();
                throw new SQLException("Interrupted while waiting for sequence "+seq.sequenceName, e);
            }
        }
    }

	/**
	 * Returns true when the path has no entry, or holds a generator; either is replaced by a
	 * WaitMarker that the caller removes. Each sleep while a marker is present spends 5 ms of
	 * maxWait, and false is returned once maxWait runs out. An interrupted sleep spends none.
	 */
	protected static final boolean waitUntilFree(com.dorlafen.global.EncodingMap openFiles, String path, int maxWait) {
        Object o;
        // The do-while checks the path once even when maxWait starts at 0 or below, so a free path
        // is still taken.
        do {
            o=openFiles.get(path, maxWait);

            if (o instanceof com.dorlafen.global.LockMarker) {
                try {
                    Thread.sleep(5);
                    maxWait-=5;
                } catch (InterruptedException e) {}
            } else if (o==null) {
                // putIfAbsent lets only one of two callers that both found no entry take the lock.
                if (openFiles.putIfAbsent(path, new com.dorlafen.global.LockMarker(maxWait))==null)
                    return true;
            } else if (o instanceof SequenceGenerator) {
                // The cached generator is replaced by the marker, so once the caller removes the
                // entry no generator stays under this key.
                openFiles.put(path, new com.dorlafen.global.LockMarker(maxWait));
                return true;
            }
        } while (maxWait > 0);
        return false;
    }
	
	/**
	 * Field layout by byte offset: dataType 0-3, increment 4-11, startValue 12-19, minValue 20-27,
	 * maxValue 28-35, cacheSize 36-37, cycle flag 38; a non-cycling sequence leaves byte 38 at 0.
	 */
	private static byte[] encodeHeader(SequenceOptions seqWriter) throws SQLException {
        byte[] buffer = new byte[4+8+8+8+8+2+1];
        com.dorlafen.global.ByteUtil.writeField(seqWriter.dataType, buffer, 0, 4);
        com.dorlafen.global.ByteUtil.writeField(seqWriter.increment, buffer, 4, 8);
        com.dorlafen.global.ByteUtil.writeField(seqWriter.startValue, buffer, 12, 8);
        com.dorlafen.global.ByteUtil.writeField(seqWriter.minValue, buffer, 20, 8);
        com.dorlafen.global.ByteUtil.writeField(seqWriter.maxValue, buffer, 28, 8);
        com.dorlafen.global.ByteUtil.writeField(seqWriter.cacheSize, buffer, 36, 2);
        if (seqWriter.cycle)
            buffer[38] = 1;
        return buffer;
    }
	
	private static void decodeHeader(SequenceOptions seqWriter, byte[] buffer) throws SQLException {
        seqWriter.dataType=com.dorlafen.global.ByteUtil.readInt(buffer, 0, 4);
        seqWriter.increment=com.dorlafen.global.ByteUtil.readLong(buffer, 4, 8);
        seqWriter.startValue=com.dorlafen.global.ByteUtil.readLong(buffer, 12, 8);
        seqWriter.minValue=com.dorlafen.global.ByteUtil.readLong(buffer, 20, 8);
        seqWriter.maxValue=com.dorlafen.global.ByteUtil.readLong(buffer, 28, 8);
        seqWriter.cacheSize=com.dorlafen.global.ByteUtil.readInt(buffer, 36, 2);
        // A stored cache size of 0 or less is read as 1, so rewriting such a header stores 1.
        if (seqWriter.cacheSize <= 0)
            seqWriter.cacheSize=1;
        seqWriter.cycle=buffer[38]!=0;
    }

	// get sequence file
	protected static com.valsalia.storage.VfsEntry resolveSequenceFile(AbstractConnection connection, com.valsalia.sql.StatementInfo statementInfo) throws SQLException {
        // When the configured file system entry is a file, sequences are resolved in its parent
        // directory.
        com.valsalia.storage.VfsEntry sequence=connection.getConfig().fileSystem;
        if (sequence!=null && sequence.isFileLike()) {
            sequence=sequence.getParent();
        }
	    return AbstractConnection.resolveTable(connection, sequence, statementInfo, new String[]{"SEQ"}, false);
	}

	protected static int createSequence(AbstractConnection connection, boolean ignoreExist, com.valsalia.sql.StatementInfo statementInfo, com.dorlafen.global.IntObjectList options) throws SQLException {
        // get all sequence writer options
        SequenceOptions seqWriter=SequenceOptions.fromOptions(options);
		
        // get sequence file
	    com.valsalia.storage.VfsEntry sequence=resolveSequenceFile(connection, statementInfo);

		// An existing file returns 0 under ignoreExist and fails otherwise; a directory of that
		// name always fails.
		if (sequence.isPlain()) {
			if (sequence.isFileLike()) {
				if (ignoreExist) {
					return 0;
				} else {
					throw com.dorlafen.global.ErrorFactory.create("Failed to create sequence "+sequence+" because it exists.", 786710);
				}
			} else {
				throw com.dorlafen.global.ErrorFactory.create("Failed to create sequence "+sequence+" because there is a directory with the same name.", 245760);
			}
		}

		// The lock key is the path string from prefixWithChar, the same key that drop and alter
		// compute, so these three operations exclude one another for a file.
		String path=com.valsalia.sql.BaseTable.prefixWithChar(sequence, connection.getPageSize());
		try {
			if (!waitUntilFree(openFiles, path, connection.getConfig().lockTimeout)) {
				// failed to get this write lock
				throw com.dorlafen.global.ErrorFactory.create("Failed to create sequence "+sequence+" because it's open.", 4097);
			}
		    // The file is written through writeAll with null content first, then reopened so the
		    // encoded header is put at offset 0.
		    com.valsalia.storage.StorageFactory.writeAll(sequence, null, connection.getPageSize(), connection.getConfig());
		    com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(sequence, 1, connection.getPageSize(),new com.valsalia.storage.StorageConfig(0, null, null, null));
			try {
				file.writeFully(0, encodeHeader(seqWriter));
			} finally {
			    file.close();
			    file=null;
		    }
			
		} finally {
			// Removing the entry in finally drops this call's marker on every exit, including a
			// failed write.
			openFiles.remove(path);
		}
		return 1;
	}

	protected final static int dropSequence(AbstractConnection connection, boolean ignoreExist, com.valsalia.sql.StatementInfo statementInfo) throws SQLException {
        com.valsalia.storage.VfsEntry sequence=resolveSequenceFile(connection, statementInfo);
		
        // A missing sequence returns 0 under ignoreExist and fails otherwise.
        if (!sequence.isPlain()) {
			if (ignoreExist) {
				return 0;
			} else {
				throw com.dorlafen.global.ErrorFactory.create("Failed to drop sequence "+sequence+" because it doesn't exist.", 212992);
			}
		}
		if (!sequence.isFileLike()) {
			// sequence dir instead of sequence file
			throw com.dorlafen.global.ErrorFactory.create("Failed to drop sequence "+sequence+" because it is a directory, not a file.", 212992);
		}
		
		String path=com.valsalia.sql.BaseTable.prefixWithChar(sequence, connection.getPageSize());
		try {
			if (!waitUntilFree(openFiles, path, connection.getConfig().lockTimeout)) {
				// failed to get this write lock
				throw com.dorlafen.global.ErrorFactory.create("Failed to drop sequence "+sequence+" because it's open.", 4097);
			}
			
			// The file is deleted only while this call holds the path's marker.
			sequence.delete();
		} finally {
			openFiles.remove(path);
		}
		
		return 1;
	}
	
	protected static int alterSequence(AbstractConnection connection, com.valsalia.sql.StatementInfo statementInfo, com.dorlafen.global.IntObjectList options) throws SQLException {
	    com.valsalia.storage.VfsEntry sequence=resolveSequenceFile(connection, statementInfo);
		
		// Only an existing file is altered; a directory or a missing entry fails with its own
		// error.
		if (sequence.isFileLike()) {
			String path=com.valsalia.sql.BaseTable.prefixWithChar(sequence, connection.getPageSize());
			try {
				if (!waitUntilFree(openFiles, path, connection.getConfig().lockTimeout)) {
					// failed to get this write lock
					throw com.dorlafen.global.ErrorFactory.create("Failed to alter sequence "+sequence+" because it's open.", 4097);
				}
			    com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(sequence, 1, connection.getPageSize(), new com.valsalia.storage.StorageConfig(0, null, null, null));
				try {
				    byte[] buffer=new byte[4+8+8+8+8+2+1];
					// A file shorter than the 39-byte header is rejected before anything is
					// decoded.
					if (file.readAt(0,buffer )<buffer.length) {
						throw com.dorlafen.global.ErrorFactory.create("An invalid sequence file", 0x24000);
					}
					
		        	SequenceOptions seqWriter=new SequenceOptions();
		        	decodeHeader(seqWriter, buffer);
		        	
		        	// The decoded header is the base that updateFromOptions changes, and the whole
		        	// header is then rewritten at offset 0.
		        	SequenceOptions.updateFromOptions(seqWriter, options);
					
		        	file.writeFully(0,encodeHeader(seqWriter));
				} finally {
				    file.close();
				    file=null;
			    }
            } finally {
				openFiles.remove(path);
			}
			
			return 1;
		} else if (sequence.isDirectoryLike()) {
			throw com.dorlafen.global.ErrorFactory.create("Failed to alter sequence "+sequence+" because there is a directory with the same name.", 245760);
		} else {
			throw com.dorlafen.global.ErrorFactory.create("Failed to alter sequence "+sequence+" because it doesn't exist.", 786710);
		}
	}
	
	/**
	 * Reads the header into result, setting the data type and, through SequenceGenerator.toNumber,
	 * the current value; the file is not written.
	 */
	protected static void readCurrent(SequenceValue seq, SequenceGenerator result) throws SQLException {
		if (seq.sequence.isFileLike()) {
		    com.valsalia.storage.StorageConfig params=new com.valsalia.storage.StorageConfig(0, null, null, null);

			com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(seq.sequence, 1, seq.serialNumber, params);
			
			try {
			    byte[] buffer=new byte[4+8+8+8+8+2+1];
				if (file.readAt(0,buffer )<buffer.length) {
					throw com.dorlafen.global.ErrorFactory.create("An invalid sequence file", 0x24000);
				}
				
	        	SequenceOptions seqWriter=new SequenceOptions();
	        	decodeHeader(seqWriter, buffer);
	        	
	        	result.sequenceType=seqWriter.dataType;

	        	result.currentValue=SequenceGenerator.toNumber(seqWriter);
				
			} finally {
				file.close();
				file=null;
			}
		} else if (seq.sequence.isDirectoryLike()) {
			throw com.dorlafen.global.ErrorFactory.create("Failed to get current sequence "+seq.sequence+" because there is a directory with the same name.", 245760);
		} else {
			throw com.dorlafen.global.ErrorFactory.create("Failed to get current sequence "+seq.sequence+" because it doesn't exist.", 786710);
		}		
	}

	/**
	 * Works like readCurrent, except that result.generateValues works on the decoded options and
	 * the start value afterwards is stored back.
	 */
	protected static void advanceSequence(SequenceValue seq, SequenceGenerator result) throws SQLException {
		if (seq.sequence.isFileLike()) {
		    com.valsalia.storage.StorageConfig params=new com.valsalia.storage.StorageConfig(0, null, null, null);

			com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(seq.sequence, 1, seq.serialNumber, params);
			try {
			    byte[] buffer=new byte[4+8+8+8+8+2+1];
				if (file.readAt(0,buffer )<buffer.length) {
					throw com.dorlafen.global.ErrorFactory.create("An invalid sequence file", 0x24000);
				}
				
	        	SequenceOptions seqWriter=new SequenceOptions();
	        	decodeHeader(seqWriter, buffer);
	        	
	        	result.sequenceType=seqWriter.dataType;

	        	result.generateValues(seqWriter);
	        	// persist the advanced start value only
	        	com.dorlafen.global.ByteUtil.writeField(seqWriter.startValue, buffer, 12, 8);
	        	// Writing bytes 12-19 alone leaves the other header fields on disk as they were
	        	// read.
	        	file.writeAt(12, buffer, 12, 8);
			} finally {
				file.close();
				file=null;
			}
		} else if (seq.sequence.isDirectoryLike()) {
			throw com.dorlafen.global.ErrorFactory.create("Failed to get sequence "+seq.sequence+" because there is a directory with the same name.", 245760);
		} else {
			throw com.dorlafen.global.ErrorFactory.create("Failed to get sequence "+seq.sequence+" because it doesn't exist.", 212992);
		}		
	}
}

/*
 * A PdoxLockManager claims an entry in the shared user file for this process and keeps it. open
 * returns one manager per user file, kept in a cache through weak references so that an unused
 * manager can be collected. Its finalizer and close release the entry's region lock and then the
 * file. ensureSharedFile runs once per new manager. It reuses an entry bearing the marker name
 * whose lock it can get, or otherwise appends a new entry.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.NumberCodec;
import com.valsalia.storage.SmallBlockFile;
import com.valsalia.storage.StorageFile;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ByteArrays;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * Registers this driver as a user in the shared PDOXUSRS.NET file.
 */
public class PdoxLockManager {
	/**
	 * Maps the user file to a WeakReference to its manager; open guards every access by
	 * synchronizing on this cache.
	 */
	static private com.valsalia.global.HandleCache handleCache = new com.valsalia.global.HandleCache(
			100, true);

	private StorageFile database = null;
	private com.valsalia.storage.RandomFile file = null;
	private com.valsalia.storage.RegionLock cursorHandle = null;
	protected int blockNumber = 0;
	protected int slot = 0;
	private int indexNo = 3, pageSize = 4096;
	private final String marker = "_hxtt_paradox_";

	protected static PdoxLockManager open(ConnectionConfig config,
			StorageFile udb) throws SQLException {
		PdoxLockManager result = null;
		synchronized (handleCache) {
			Object lock = handleCache.get(udb.getFile("PDOXUSRS.NET", "NET"));
			if (lock != null)
				result = (PdoxLockManager) ((WeakReference) lock).get();
			if (result == null) {
				result = new PdoxLockManager(udb);
				result.ensureSharedFile(config);
				WeakReference ref = new WeakReference(result);
				handleCache.put(result.database, ref);
			}
		}
		return result;
	}

	protected PdoxLockManager(StorageFile udb) throws SQLException {
		database = udb.getFile("PDOXUSRS.NET", "NET");
		// Block-file storage halves the page size from 4096 to 2048.
		if (database instanceof SmallBlockFile)
			pageSize >>= 1;
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
		}
	}

	/**
	 * Releases the entry lock first and ignores any failure there. file is set to null even when
	 * close throws, so a second call does nothing.
	 */
	protected void close() throws SQLException {
		if (cursorHandle != null) {
			try {
				com.valsalia.storage.RegionLock.release(cursorHandle);
			} catch (Exception e) {
			}
			cursorHandle = null;
		}
		if (file != null) {
			try {
				file.close();
			} finally {
				file = null;
			}
		}
	}

	protected void ensureSharedFile(ConnectionConfig config)
			throws SQLException {
		com.valsalia.storage.RegionLock lock = null;
		try {
			int totalSlot, usedSlot, slot1, block = 1, posn2 = 0x27d6, lastBlock = 0, posn = 14;
			file = com.valsalia.storage.SharedFiles.open(database,
					indexNo, pageSize, config,
					16384);
			// The lock on byte 0 covers the whole read-modify-write of the user file and is
			// released in the finally block.
			lock = file.lock(null, 0L, 1L, false, 60000);
			// A file that is not exactly 0x32E6 bytes gets a new leading header and is then grown
			// to that size by writing its last byte.
			if (database.length() != 0x32E6L) {
				file.write(0L, new byte[] { 0x04, 0x00, 0x00, 0x00, 0x00, 0x00,
						0x00, 0x00, 0x38, (byte) 0xB0, (byte) 0xFE, 0x04 });
				file.writeByte(0x32E5L, 0);
			}
			byte[] usersHeader = new byte[0x32E6];
			if (file.read(0L, usersHeader) < usersHeader.length)
				throw SQLState.SQLException("An invalid PDOXUSRS.NET",
						40960);
			if (usersHeader[0] != 0x04)
				throw SQLState.SQLException("An unknown PDOXUSRS.NET",
						40960);
			totalSlot = NumberCodec.read(usersHeader, 0x02, 2);
			usedSlot = NumberCodec.read(usersHeader, 0x04, 2);
			slot1 = 0;
			// Entries are 34 bytes long and start at offset 14, each with a zero-terminated name
			// of up to 15 bytes; an empty name ends the scan. The value at entry offset 18 selects
			// a 22-byte record at 0x27d6 + (block - 1) * 22, so block 2 is at 0x27EC.
			while (posn < 0x27d6) {
				byte[] name = ByteArrays.readTerminated(usersHeader, posn, 15,
						(byte) 0);
				if (name.length == 0)
					break;
				block = NumberCodec.read(usersHeader, posn + 18, 2);
				posn2 = 0x27d6 + (block - 1) * 22;
				ByteArrays.readTerminated(usersHeader, posn2, 20,
						(byte) 0);
				lastBlock = NumberCodec.read(usersHeader, posn2 + 20, 2);
				if (marker.equalsIgnoreCase(TextCodec.decode(name, config.encoding))) {
					blockNumber = NumberCodec.read(usersHeader, posn + 16, 2);
					slot = slot1;
					try {
						// Only a lock on 0x8000 + blockNumber taken within the short timeout lets
						// the process reuse this entry; if the lock fails, the scan goes on.
						cursorHandle = file.lock(null, 0x8000 + blockNumber,
								1L, false, 1000);
						return;
					} catch (SQLException e) {
						// the entry is held by another process, keep searching
					}
				}
				posn += 34;
				slot1++;
			}
			NumberCodec.write(totalSlot + 1, usersHeader, 0x02, 2);
			NumberCodec.write(usedSlot + 1, usersHeader, 0x04, 2);
			// The new entry goes after the used ones, so with usedSlot 2 it starts at 14 + 34 * 2
			// = 82. It takes the block of the last entry scanned, or 1 if the file had no entries.
			slot = usedSlot;
			posn = 14 + 34 * usedSlot;
			ByteArrays.clear(usersHeader, posn, 15);
			ByteArrays.copyInto(marker.getBytes(), usersHeader, posn);
			usersHeader[posn + 15] = 5;
			blockNumber = totalSlot + 1;
			NumberCodec.write(blockNumber, usersHeader, posn + 16, 2);
			NumberCodec.write(block, usersHeader, posn + 18, 2);
			if (lastBlock == 0)
				ByteArrays.copyInto("AA239A1777777701".getBytes(), usersHeader, posn2);
			NumberCodec.write(lastBlock + 1, usersHeader, posn2 + 20, 2);
			file.write(0L, usersHeader);
			cursorHandle = file.lock(null, 0x8000 + blockNumber, 1L, false,
					60000);
		} finally {
			try {
				if (lock != null)
					com.valsalia.storage.RegionLock.release(lock);
			} finally {
				// A failed registration leaves no file open.
				if (cursorHandle == null)
					close();
			}
		}
	}
}

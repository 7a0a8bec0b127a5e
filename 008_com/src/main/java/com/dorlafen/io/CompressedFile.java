/*
 * Serves a zip archive as a pooled open file. `open` builds a cache key from the node's key plus
 * the mode as one char and asks the shared `LockingCache` for an entry. Construction passes the
 * settings' delayed-close time to the base class and calls `initialize`, and `doInit` opens the
 * `ZipArchive` for the node. `close` disposes the archive and nulls the field while `state` is 4,
 * then leaves `state` at 1.
 */
package com.dorlafen.io;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.OperatorTokens;
import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public class CompressedFile extends BaseOpenFile {
	private transient static LockingCache sharedPool = new LockingCache(new CompressedFileLoader());

	@Override
	protected String getDescription() {
		return "compress file";
	}

	@Override
	protected LockingCache getPool() {
		return sharedPool;
	}

	protected static final void clearPool() {
		sharedPool.clear();
	}

	protected CompressedFile(String fileName, ArchiveNode file, int Engine, int mode, ConnectionSettings cfg) throws
	SQLException {
		super(fileName, file, Engine, mode, cfg, cfg.delayedCloseMillis);
		initialize(Engine, cfg);
	}

	public static final CompressedFile open(ArchiveNode file) throws SQLException {
		int mode =   4096;
		int engine = defaultMode;
		// Appending the mode as a single char gives each mode of the same node its own cache
		// entry; 4096 becomes the char U+1000.
		String key = file.getCacheKey() + (char) mode;
		Object result = sharedPool.loadEntry(key, mode, file, engine, file.getConfig());

		// A `LOCK_OBJECT` result is reported as an open that waited past the configured timeout,
		// with code 721152.
		if (result == OperatorTokens.LOCK_OBJECT) {
			throw SqlErrors.create(
					"Timeout Interrupted Exception: beyond " + file.getConfig().timeout + " msecs to open a database of " +
					file.getBaseName() + ".", 721152);
		} else {
			return (CompressedFile) result;
		}
	}

	protected ZipArchive zipArchive;

	@Override
	protected void doInit(int engine, ConnectionSettings cfg) throws SQLException {
		zipArchive = ArchiveFile.open(file);
	}

	@Override
	public synchronized void setTimeout(int mode) throws SQLException {
		checkOpen();
		// The archive field is null after `close`, so changing the mode then does nothing beyond
		// the `checkOpen` call.
		if (zipArchive != null) {
			zipArchive.setMode(mode);
		}
	}

	@Override
	public void close() throws SQLException {
		try {
			state = 4;
			if (zipArchive != null) {
				try {
					zipArchive.dispose();
				} finally {
					// The field is cleared even when `dispose` throws, so a later `close` does not
					// dispose the same archive again.
					zipArchive = null;
				}
			}
		} finally {
			state = 1;
		}
	}

	public ObjectArrayList getBuffer() {
		// Returns the archive's own entry list; `zipArchive` is null after `close`, so call this
		// only while open.
		return zipArchive.entries;
	}
}

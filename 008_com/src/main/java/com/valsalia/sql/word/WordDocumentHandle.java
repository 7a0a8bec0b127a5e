/*
 * Wraps an open Word document node as a pooled file handle. open builds a cache key from the file
 * and type, reuses a document already cached on the file, and obtains a handle from a shared
 * LockingCache, which may construct a new one. When no document is supplied, the constructor loads
 * one through doInit, passing the WordDatabase via the settings' transientData. createElement adds
 * nodes at a position. close re-assigns the file to the document with a true flag, closes it, and
 * clears both references; state is 3 after construction and moves to 4 and then 1 while closing.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.OperatorTokens;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BaseOpenFile;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.LockingCache;

import java.sql.DriverManager;
import java.sql.SQLException;

class WordDocumentHandle extends BaseOpenFile {

	/**
	 * A single cache shared by every handle; getPool gives it to the base class, and releasePool
	 * empties it.
	 */
	private static transient LockingCache POOL = new LockingCache(
			new WordHandleFactory());

	protected AbstractDocumentNode document;

	@Override
	protected String getDescription() {
		return "database";
	}

	protected WordDocumentHandle(String name, ArchiveNode file,
			AbstractDocumentNode document, WordDatabase database, int mode,
			int checkCode, ConnectionSettings pool) throws SQLException {
		super(name, file, mode, checkCode, pool, pool.delayedCloseMillis);

		this.document = document;

		if (document == null) {

			// doInit receives only the settings, so the database must be placed in transientData
			// before initialize runs.
			pool.transientData = database;

			initialize(mode, pool);

		}
    else if (!file.isRegularFile()) {

			// The document is cached on a non-regular file, so a later open with a null document
			// can reuse it.
			file.cacheObject(this);

		}

		this.state = 3;
	}

	@Override
	protected LockingCache getPool() {
		return POOL;
	}

	protected static final void releasePool() {
		POOL.clear();
	}

	
	protected static final WordDocumentHandle open(int type,
			ArchiveNode file, AbstractDocumentNode document,WordDatabase database, int timeout,
			ConnectionSettings pool) throws SQLException {

		// The type is appended as one char, so the same file opened with different types gets
		// separate pool entries.
		String key = file.getCacheKey() + (char) type;

		if (document == null) {

			WordDocumentHandle o = (WordDocumentHandle) file.getCachedObject();

			if (o != null) {

				document = o.document;
			}
		}
		
		        Object obj = POOL.loadEntry(key, type, new Object[] { file, document,database } ,
				timeout, pool);
		        
			// The pool returns LOCK_OBJECT instead of a handle when it could not get the entry
			// within the timeout; that becomes an SQLException naming the configured milliseconds
			// and the file.
			if (obj == OperatorTokens.LOCK_OBJECT) {
				    throw SqlErrors.create("Timeout "
					+ "Interrupted Exception: beyond " + pool.timeoutMillis + " msecs to open a database of " + file.getBaseName() + ".",
						721152);
		        }

		WordDocumentHandle out = (WordDocumentHandle) obj;
		// The password check runs on every open, including when the pool returned an existing
		// handle.
		out.document.checkPassword(database.getSqlContext());
		return out;

	}

	@Override
	public void close() throws SQLException {
		closeDocument();		
	}

	@Override
	public boolean equals(Object o) {
		// A handle equals another handle, or an ArchiveNode directly, when the underlying files
		// are equal; anything else is unequal.
		if (this == o) {
			return true;
		}
    else if (o instanceof WordDocumentHandle) {
			o = ((WordDocumentHandle) o).file;
		}

		if (o instanceof ArchiveNode) {
			return this.file != null && this.file.equals(o);
		}
    else {
			return false;
		}
	}


	private synchronized void closeDocument() throws SQLException {
		try {
			// Errors from closing the document are only printed to the DriverManager log. The
			// document and file are cleared regardless, and state still ends at 1 after a failure.
			this.state = 4;
			if (document != null){
				file.isReferenced();
				try {
					document.setFile(document.getFile(), true);
					document.close();
				}
        catch(SQLException e) {
					DriverManager.println(e.getMessage());
				}
        finally {
					document = null;
				}
			}
			file = null;
		}
    finally{
			state = 1;
		}
	}

	 @Override
	 public synchronized void setTimeout(int timeout) throws SQLException {
		 // checkOpen comes first because document is null once the handle is closed.
		 checkOpen();
			document.canRead(timeout);
	}

	@Override
	protected void doInit(int timeout, ConnectionSettings settings)	throws SQLException {

		try {
			WordDatabase database = (WordDatabase)settings.transientData;
			// Any SQLException from loading is rethrown with the handle name prefixed to its
			// message.
			document = NumberUtil.createDocxNodeAt(file, timeout, getPageSize(),database.getSqlContext());
		}
    catch (SQLException e) {
			throw SqlErrors.create("Failed to load database " + getName() + ": " + e.getMessage(), e);
		}
	}
	

	protected int createElement(boolean ifnotexist, CellPosition id, QualifiedName name,ObjectArrayList columnNames, ObjectArrayList[] rows, ConnectionSettings conn,WordDatabase database)
			throws SQLException {

	   // An index in 0..count-1 already exists: with ifnotexist the call adds nothing and returns
	   // 0, otherwise it fails. With 3 nodes of a type, index 2 exists, index 3 appends, and index
	   // 4 is rejected below.
	   if (id.index >= 0 && id.index < document.countOf(id.type) ) {
			if (ifnotexist) {
				return 0;
			}
			else {
				throw SqlErrors.create("Failed to create " + id + " because it exists.",
						786710);
			}
		}

		if (id.index > document.countOf(id.type) ) {//存在大于当前添加序号处？
			throw SqlErrors.create("Failed to create " + id + " because the word document has only "
					+ document.countOf(id.type) + CellPosition.OBJECT_TYPE_NAMES[id.type],
					212992);
		}

		int out = document.addNode(id, columnNames, database.getSqlContext(),conn.charsetName);  
		// A negative index means no position was given. Except for types 8, 13 and 14, the name is
		// then set to the type name plus the number addNode returned.
		if (id.index < 0 && id.type!=8 && id.type!=13 && id.type!=14) {
			name.setName(CellPosition.OBJECT_TYPE_NAMES[id.type] + out);
		}
		// Returns 1 when addNode reported a positive number, else 0.
		return out > 0 ? 1 : 0;
	}
}

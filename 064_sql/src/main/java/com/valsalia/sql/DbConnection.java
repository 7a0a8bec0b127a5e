package com.valsalia.sql;

import com.valsalia.msg.MessageChannel;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;

/**
 * The engine's side of a connection: its isolation level and, while it doesn't commit each
 * statement, the log of the changes it made, which rollback undoes.
 */
public class DbConnection {
	public final int hash;
	public final MessageChannel channel;
	/** 0 while changes are logged until commit or rollback; 1 when each statement commits. */
	public int logMode = 1;
	/** 0 reads rows without locks; above it, rows read are locked. */
	public int isolation;
	private final ObjectList redo = new ObjectList();

	public DbConnection(MessageChannel channel) {
		this.channel = channel;
		this.hash = System.identityHashCode(this);
	}

	public synchronized void appendRedo(RedoRecord record) {
		redo.add(record);
	}

	/** Keeps the logged changes. */
	public synchronized void commit() {
		redo.clear();
	}

	/** Undoes the logged changes, the last one first. */
	public void rollback() throws SQLException {
		Object[] records;
		synchronized (this) {
			records = redo.toArray();
			redo.clear();
		}
		for (int i = records.length - 1; i >= 0; i--) {
			RedoRecord r = (RedoRecord) records[i];
			r.cursor.getHandle().rollback(r, false);
		}
	}
}

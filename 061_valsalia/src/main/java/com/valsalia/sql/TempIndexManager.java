package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;
import java.util.function.IntConsumer;

/**
 * A table's temporary indexes (in no file), written from its callers: the tables keep one as
 * their session (AbstractTable.session, the text table's), tell it of each record inserted,
 * updated and deleted and of updated columns, search it for keys of updatable entries, and close
 * or invalidate it; TableBase asks it to build temporary indexes for a large table and to add
 * one for a lookup expression that has no index. Nothing in this release makes a session, so a
 * table has none and answers every lookup by its index files or by reading its records; building
 * and adding temporary indexes, which only speed lookups up, is left undone.
 */
public interface TempIndexManager {
	void close();

	/** Fills a temporary index with the keys of the table's records. */
	void populate(TempIndexCursor index, DatabaseConfig config, String suffix, boolean filtered) throws SQLException;

	void invalidate() throws SQLException;

	void recordInserted(int row, byte[] data, int offset, String encoding) throws SQLException;

	void recordUpdated(int row, byte[] oldData, int oldOffset, byte[] newData, int newOffset, String encoding)
			throws SQLException;

	void recordDeleted(int row, byte[] data, int offset, String encoding) throws SQLException;

	Object selectColumns(TableBase table, int[] columns, boolean changed) throws SQLException;

	void columnsUpdated(Object selected, int row, byte[] oldData, int oldOffset, byte[] newData, int newOffset,
			String encoding) throws SQLException;

	void search(Updatable keys, IntConsumer result, ColumnRef column, Object[] values, DatabaseConfig config,
			String encoding, boolean rowBytes) throws SQLException;

	/** Temporary indexes over a large table's rows: none are built. */
	static void buildIndex(TableBase table, ObjectArrayList indexes, DatabaseConfig config) {
	}

	/** A temporary index for a lookup expression: none is added, so the table reads its records. */
	static void addIndexIfNeeded(TableBase table, String expression, Object[] params) {
	}
}

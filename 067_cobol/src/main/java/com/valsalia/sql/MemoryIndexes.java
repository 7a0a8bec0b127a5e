package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.IntCollector;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * The in-memory indexes of a table, kept up to date as its records change.
 */
public class MemoryIndexes {
	private final AbstractTable table;
	private final ObjectList indexes = new ObjectList(2);

	public MemoryIndexes(AbstractTable table) {
		this.table = table;
	}

	public void add(MemoryIndex index) {
		indexes.add(index);
	}

	/** Drops every entry, as after the table was emptied or rewritten. */
	public void clear() {
		for (int i = 0; i < indexes.size(); i++)
			((MemoryIndex) indexes.get(i)).tree.clear();
	}

	private byte[] key(MemoryIndex index, byte[] buf, int off, int len, String charset) throws SQLException {
		return index.encodeKey(table.readColumnValue(buf, off, len, index.column, 0, charset), charset)[0];
	}

	public void addRecord(int recordNo, byte[] buf, int off, int len, int evalMode, String charset) throws SQLException {
		for (int i = 0; i < indexes.size(); i++) {
			MemoryIndex index = (MemoryIndex) indexes.get(i);
			index.tree.add(key(index, buf, off, len, charset), recordNo);
		}
	}

	public void removeRecord(int recordNo, byte[] buf, int off, int len, int evalMode, String charset)
			throws SQLException {
		for (int i = 0; i < indexes.size(); i++) {
			MemoryIndex index = (MemoryIndex) indexes.get(i);
			index.tree.remove(key(index, buf, off, len, charset), recordNo);
		}
	}

	public void replaceRecord(int recordNo, byte[] old, int oldOff, int oldLen, byte[] buf, int off, int len,
			int evalMode, String charset) throws SQLException {
		updateSelected(select(table, null, false), recordNo, old, oldOff, oldLen, buf, off, len, evalMode, charset);
	}

	/** The indexes on the given fields; all of them for null. */
	public MemoryIndex[] select(AbstractTable table, int[] fields, boolean forUpdate) {
		ObjectList selected = new ObjectList();
		for (int i = 0; i < indexes.size(); i++) {
			MemoryIndex index = (MemoryIndex) indexes.get(i);
			boolean hit = fields == null;
			for (int f = 0; !hit && f < fields.length; f++)
				hit = fields[f] == index.fieldIndex;
			if (hit)
				selected.add(index);
		}
		MemoryIndex[] result = new MemoryIndex[selected.size()];
		selected.toArray(result);
		return result;
	}

	public void updateSelected(MemoryIndex[] selected, int recordNo, byte[] old, int oldOff, int oldLen, byte[] buf,
			int off, int len, int evalMode, String charset) throws SQLException {
		for (int i = 0; i < selected.length; i++) {
			selected[i].tree.remove(key(selected[i], old, oldOff, oldLen, charset), recordNo);
			selected[i].tree.add(key(selected[i], buf, off, len, charset), recordNo);
		}
	}

	public void search(MemoryIndex index, IntCollector found, KeyCondition condition, Object[] key,
			ConnectionInfo info, String charset, boolean forUpdate) {
		index.tree.search(found, condition, (byte[][]) key);
	}
}

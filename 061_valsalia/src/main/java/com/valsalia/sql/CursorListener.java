package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import java.util.HashMap;

/**
 * The record images that the REPEATABLE READ cursors of a table keep (in no file), written from
 * TableBase: before another handle of the table writes, the table hands its other open cursors
 * to a new listener (addCursor) and from then on tells every listener of each record it is about
 * to change, with the record's bytes before the change (onRecord). A listener keeps the first
 * image of each record, the bytes its cursors read before the change, and the table lets go of
 * it once none of its cursors is open.
 */
public class CursorListener {

	private final TableBase table;
	private final ObjectArrayList cursors = new ObjectArrayList();
	private final HashMap<Integer, byte[]> images = new HashMap<Integer, byte[]>();

	public CursorListener(TableBase table) {
		this.table = table;
	}

	public void addCursor(ForwardCursorAlt cursor) {
		synchronized (cursors) {
			cursors.add(cursor);
		}
	}

	/** A record is about to change: its image before the first change is kept. */
	public void onRecord(CachedRow record) {
		synchronized (images) {
			if (!images.containsKey(record.typeCode))
				images.put(record.typeCode, record.keyBytes);
		}
	}

	/** The bytes the record had before it first changed, or null when it hasn't changed. */
	public byte[] getImage(int recordNo) {
		synchronized (images) {
			return images.get(recordNo);
		}
	}

	/** A cursor closed; with none left, the table stops telling this listener of changes. */
	public void removeCursor(ForwardCursorAlt cursor) {
		boolean empty;
		synchronized (cursors) {
			cursors.remove(cursor);
			empty = cursors.size() == 0;
		}
		if (empty)
			table.removeListener(this);
	}
}

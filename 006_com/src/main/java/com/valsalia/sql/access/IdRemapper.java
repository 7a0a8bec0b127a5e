package com.valsalia.sql.access;

import com.dorlafen.global.IntIntMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.valsalia.concurrent.AbstractStore;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The object ids of a database being copied into another (AccessDatabase.cloneDatabase): each
 * source id's id in the target, and the places in the target file that hold a source id still
 * waiting for its target id, patched once it is known.
 */
class IdRemapper {
	/** Ids kept as they are: the fixed ones and the objects the target already has. */
	IntObjectMap forward = new IntObjectMap(32);
	/** Source id to target id; an absent id reads Integer.MIN_VALUE. */
	IntIntMap idRemap = new IntIntMap(32);
	/** Source id (Integer) to the IntList of file positions that wait for its target id. */
	HashMap sourceIds = new HashMap();

	/** Appends value to the IntList that map keeps under key. */
	protected static void add(IntObjectMap map, int key, int value) {
		IntList list = (IntList) map.get(key);
		if (list == null) {
			list = new IntList(3);
			map.put(key, list);
		}
		list.add(value);
	}

	/**
	 * The four bytes at position hold sourceId: its target id is written there now when known,
	 * else the position waits for copyTable of that id.
	 */
	protected void add(int position, int sourceId, AbstractStore store) throws SQLException {
		int targetId = idRemap.get(sourceId);
		if (targetId == Integer.MIN_VALUE) {
			IntList positions = (IntList) sourceIds.get(Integer.valueOf(sourceId));
			if (positions == null) {
				positions = new IntList(3);
				sourceIds.put(Integer.valueOf(sourceId), positions);
			}
			positions.add(position);
		} else
			store.writeIntSwappedAt(position, targetId);
	}

	/** sourceId becomes targetId in the target: the positions waiting for it get it. */
	protected void copyTable(int sourceId, int targetId, AbstractStore store) throws SQLException {
		IntList positions = (IntList) sourceIds.remove(Integer.valueOf(sourceId));
		if (positions != null) {
			for (int i = 0; i < positions.size(); i++)
				store.writeIntSwappedAt(positions.get(i), targetId);
		}
		idRemap.put(sourceId, targetId);
	}
}

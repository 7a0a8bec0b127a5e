/*
 * Remembers file positions that must receive an int value not yet known for a key, and writes them
 * once it is. addEntry writes at once when slots already holds the key, else queues the position
 * in overflow; writeEntries writes the value to each queued position and records it in slots, so
 * later addEntry calls write directly.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.global.IntIntMap;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.LongList;

import java.sql.SQLException;

class PendingWriteQueue {


	IntObjectMap table;
	IntIntMap slots;

	PendingWriteQueue() {
		table = new IntObjectMap(32);
		slots = new IntIntMap(32);
	}

	protected static void addToList(IntObjectMap map, int index, long position) {
		LongList vector = (LongList)map.get(index);
		if (vector==null) {
			vector = new LongList(3);
			map.put(index, vector);
		}
		vector.add(position);
	}

	IntObjectMap overflow = new IntObjectMap();

	protected void addEntry(long position, int key, ConcurrentFile file ) throws SQLException {
		int p = slots.get(key);
		// An IntIntMap result of Integer.MAX_VALUE is taken as no value yet.
		if (p==Integer.MAX_VALUE) {
			addToList(overflow, key,position);
		} else {
			file.writeInt(position, p);
		}
	}

	protected void writeEntries(int key, int position, ConcurrentFile file) throws SQLException {
		LongList vector = (LongList)overflow.fetch( key );
		if (vector!=null) {
			for(int i=0; i<vector.size(); i++) {
				file.writeInt(vector.get(i), position);
			}
		}
		slots.put(key, position);
	}
}

package com.valsalia.sql;

import com.valsalia.engine.IndexBuilder;
import com.valsalia.global.IntCollector;
import com.valsalia.global.IntList;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entries of one index: keys in unsigned byte order, each with the numbers of the records
 * that hold it.
 */
public class IndexTree {
	static final Comparator<byte[]> ORDER = new Comparator<byte[]>() {
		public int compare(byte[] a, byte[] b) {
			return compareKeys(a, b);
		}
	};

	static int compareKeys(byte[] a, byte[] b) {
		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++) {
			int c = (a[i] & 0xFF) - (b[i] & 0xFF);
			if (c != 0)
				return c;
		}
		return a.length - b.length;
	}

	private final TreeMap<byte[], IntList> entries = new TreeMap<byte[], IntList>(ORDER);
	private final IndexKey owner;

	/** owner: the index key whose bound record inserts take their record number from. */
	public IndexTree(IndexKey owner) {
		this.owner = owner;
	}

	/**
	 * Inserts the key for the record bound to the owner. A unique index keeps one record per key:
	 * it returns the record already there, or 0 once inserted.
	 */
	public int insert(byte[][] key) throws java.sql.SQLException {
		int recordNo = owner.binder.getRecordNo();
		IntList records = entries.get(key[0]);
		if (records != null && owner.isUnique()) {
			for (int i = 0; i < records.size(); i++)
				if (records.get(i) != recordNo)
					return records.get(i);
			return 0;
		}
		add(key[0], recordNo);
		owner.save();
		return 0;
	}

	public void add(byte[] key, int recordNo) {
		IntList records = entries.get(key);
		if (records == null) {
			records = new IntList(1);
			entries.put(key, records);
		}
		if (!records.contains(recordNo))
			records.add(recordNo);
	}

	public void remove(byte[] key, int recordNo) {
		IntList records = entries.get(key);
		if (records != null) {
			int i = records.indexOf(recordNo);
			if (i >= 0)
				records.removeAt(i);
			if (records.size() == 0)
				entries.remove(key);
		}
	}

	/** The first record holding the key, or 0. */
	public int find(byte[] key) {
		IntList records = entries.get(key);
		return records == null || records.size() == 0 ? 0 : records.get(0);
	}

	public void clear() {
		entries.clear();
	}

	/** Takes the sorted entries of a builder: each is the key followed by a 4-byte record number. */
	public void load(IndexBuilder builder) throws java.sql.SQLException {
		clear();
		for (int i = 0; i < builder.size(); i++) {
			byte[] entry = builder.get(i);
			int keyLength = entry.length - 4;
			byte[] key = java.util.Arrays.copyOf(entry, keyLength);
			add(key, com.valsalia.global.BinaryCodec.getInt(entry, keyLength, 4));
		}
		if (owner != null)
			owner.save();
	}

	/** Adds the records whose key meets the condition against the searched key. */
	public void search(IntCollector found, KeyCondition condition, byte[][] key) {
		for (Map.Entry<byte[], IntList> e : entries.entrySet()) {
			if (condition.accepts(compareKeys(e.getKey(), key[0]))) {
				IntList records = e.getValue();
				for (int i = 0; i < records.size(); i++)
					found.add(records.get(i));
			}
		}
	}

	Map<byte[], IntList> entries() {
		return entries;
	}
}

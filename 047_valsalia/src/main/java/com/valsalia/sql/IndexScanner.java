/*
 * Keeps a sorted in-memory key index over a source object and answers comparison scans and
 * single-key lookups from it. Values become byte keys through encodeKey, and inserts, deletes and
 * scans are synchronized on the scanner. After close clears the index and sets active false,
 * inserts and deletes do nothing. scan picks a branch by the node's operator code, binary-searches
 * for an insertion point and adds the row ids of a run of entries to a RowList.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Expression;
import com.valsalia.global.RowList;

import java.sql.SQLException;

class IndexScanner extends AbstractIndex {

	@Override
	public int getFlags() {
		// Bit value 1 is always set, plus 0x100 while active or 0x80 after close.
		return 1 | (active ? 0x100 : 0x80);
	}

	@Override
	protected Object getSource() {
		return source;
	}

	private Object source;

	@Override
	public byte[] toKey(Object value, int scale, String scope) throws SQLException {
		return encodeKey(this, value, scale, scope);
	}

	@Override
	protected synchronized void close() {
		// Once closed the index stays empty, since inserts and deletes check active first.
		if (active) {
			active = false;
			this.index.clear();
		}
	}

	@Override
	protected synchronized void insertKey(Object value, int id, int scale, String scope) throws SQLException {
		if (active) {
			index.add(toKey(value, scale, scope), id);
		}
	}

	protected synchronized void insertKeys(Object value, int count, int scale, String scope, int dataCapacity) throws SQLException {
		if (active) {
			index.addWithCapacity(toKey(value, scale, scope), count, dataCapacity);
		}
	}

	@Override
	protected synchronized void deleteKey(Object value, int count, int scale, String scope) throws SQLException {
		if (active) {
			index.remove(toKey(value, scale, scope), count);
		}
	}

	protected IndexScanner(Object source) {
		this.source = source;
		index = new SortedKeyList();
	}

	private SortedKeyList index;

	private void addRange(RowList result, int start, int count)  {
		 for(int i=start,end=start+count; i < end; i++) {
			 IndexEntry item = (IndexEntry)index.entryAt(i);
			MultiIndexEntry.addRecords(result, item);
		 }
	}

	private void addRangeReverse(RowList result, int start, int count) {
		 for(int i=start,end=start+count; i < end; i++) {
			 IndexEntry item = (IndexEntry)index.entryAt(i);
			MultiIndexEntry.addRecordsReversed(result, item);
		 }
	}

	/**
	 * The code reads a negative search result as -(insertion point) - 1 and recovers the point
	 * with -(p + 1): keys 10, 20, 30 searched for 15 give -2, so point 1.
	 */
	@Override
	protected synchronized RowList scan(Expression node, Object[] operands, int refBegin) throws SQLException {
		RowList result = new RowList(5);
		switch (node.operator) {
		case 1081: {
			// Each search resumes at the previous position: a hit adds one entry and steps past
			// it, a miss moves p to its insertion point and ends the loop once that lies past the
			// last key.
			int p=0;
			for(int i=0; i<operands.length; i++) {
				p = index.searchFrom(p, operands[i]);
				if (p>=0) {
					this.addRange(result, p,1);
					p++;
				} else {
					p = -(p + 1);
					if (p>= index.keyCount())
						break;
				}
			}
			return result;
		}
		case 1033: { // >=
			// Adds every entry from the first key not below the operand: for 10, 20, 30 and
			// operand 15, entries 20 and 30.
			int p = index.search(operands[0]); // search insert position
			if (p < 0)
				p = -(p + 1);
			if (p < index.keyCount())
				this.addRange(result, p, index.keyCount() - p);
			break;
		}
		case 1071: {
			// Walks forward while compareTo gives 0 or Integer.MAX_VALUE, adding only entries
			// whose row makes node.arguments evaluate to Boolean true; any other result ends the
			// walk.
			int p = index.search(operands[0]);
			if (p < 0)
				p = -(p + 1);
			for (; p < index.keyCount(); p++) {
				IndexEntry item = (IndexEntry) index.entryAt(p);
				int r = item.compareTo(operands[0]);
				if (r == 0 || r == Integer.MAX_VALUE) {
					Boolean c = Expression.evaluate(item.row, (Object[]) node.arguments, refBegin, null);
					if (c instanceof Boolean && (Boolean) c == true) {
						this.addRange(result, p, 1);
					}
				} else
					break;
			}
			break;
		}
		case 1082: {
			int p = index.search(operands[0]); // search insert position
			// Only an exact hit adds anything, its records in reverse order.
			if (p >= 0)// exist value
				this.addRangeReverse(result, p, 1);
			break;
		}
		case 1031: { // >
			int p = index.search(operands[0]); // search insert position
			// A hit skips the equal key: for 10, 20, 30 and operand 20, p becomes 2 and only 30 is
			// added.
			if (p < 0) {
				p = -(p + 1);
			} else
				p = p + 1;
			if (p < index.keyCount())
				this.addRange(result, p, index.keyCount() - p);
			break;
		}
		case 1036:
		case 1037: {
			int p = index.search(operands[0]); // search insert position
			if (p >= 0)
				this.addRange(result, p, 1);
			break;
		}
		case 1035: { // !=
			// Adds every entry except an exact hit; an absent operand adds the whole index.
			int p = index.search(operands[0]); // search insert position
			if (p >= 0) {
				if (p > 0)
					this.addRange(result, 0, p);
				if (p + 1 < index.keyCount())
					this.addRange(result, p + 1,index.keyCount() - p- 1);
			} else { // entire table
				this.addRange(result, 0,index.keyCount());
			}
			break;
		}
		case 1078: { // between
			// For 10, 20, 30, 40 and operands 15 and 30, p is 1, q is the hit at 2 plus 1, and
			// entries 20 and 30 are added. Nothing is added when operand 0 is above every key.
			int p = index.search(operands[0]); // search insert position
			if (p < 0) {
				p = -(p + 1);
			}
			if (p < index.keyCount()) {
				int q = index.searchFrom(p, operands[1]);
				if (q < 0) {
					q = -(q + 1);
				} else
					q = q + 1;
				if (q >= p)
					this.addRange(result, p, q - p);
			}
			break;
		}
		case 1034: { // <=
			// For 10, 20, 30 and operand 20, p becomes 2 and entries 10 and 20 are added.
			int p = index.search(operands[0]); // search insert position
			if (p < 0) {
				p = -(p + 1);
			} else
				p = p + 1;
			if (p > 0)
				this.addRange(result, 0, p);
			break;
		}
		case 1032: { // <
			// Adds the p keys strictly below the operand, whether or not it is present.
			int p = index.search(operands[0]); // search insert position
			if (p < 0) {
				p = -(p + 1);
			}
			if (p > 0)
				this.addRange(result, 0, p);

			break;
		}
		case 1091: {// descending
			this.addRangeReverse(result, 0, index.keyCount());
			break;
		}
		case 1093: {// ascending
			this.addRange(result, 0, index.keyCount());
			break;
		}
		}
		return result;
	}

	@Override
	protected synchronized int lookup(Object value, int id, String scope) throws SQLException {
		int i = index.search(toKey(value, id, scope));
		if (i >= 0) {
			IndexEntry item = (IndexEntry)index.entryAt(i);
			if (item instanceof MultiIndexEntry) {
				if (((MultiIndexEntry)item).records.count()>0)
					return ((MultiIndexEntry)item).records.get(0);
			} else {
				int ii = ((SingleIndexEntry)item).record.intValue();
				if (ii>=0) return ii;
			}
		}
		return 0;
	}
}

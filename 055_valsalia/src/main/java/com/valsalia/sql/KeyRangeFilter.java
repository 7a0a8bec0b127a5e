/*
 * Keeps a sorted list of encoded keys for one target object, each paired with a row hash code, and
 * answers comparison queries against it. Keys are built by ValueConverter from the inherited hash,
 * the value and a match string. The list is filled only while active. bind switches it on and has
 * the monitor scan this filter. setValue, addEntryRange and setValueAt then add or update entries,
 * and clearState switches it off and empties it. fill finds keyrange[0] with indexOf, reads a
 * negative result as the insertion point -(index+1), and copies the matching slice into an
 * IntSink.
 */
package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.IntBuffer;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * Sorted list of encoded keys for one target value. Collects the rows whose keys match a comparison operator.
 */
class KeyRangeFilter extends HashedValue {
	
	private java.lang.Object target;

	private boolean active;
	/**
	 * Ordered by encoded key, so every query in fill can work with positions and slices.
	 */
	private SortedKeyList rows;

	protected java.lang.Object computeKey() {
		return this.target;
	}

	private byte[] buildKey(Object value, String match) throws SQLException {

		return ValueConverter.valueToBytes(this.getHash(), value, match);
	}
	
	public byte[][] encode(Object value, String match) throws SQLException {
		byte[] buf = this.buildKey(value, match);
		// The same array serves as both lower and upper bound, so a single value gives a one-key
		// range.
		return new byte[][] { buf, buf };

	}

	protected synchronized void clearState() {
		// A no-op when already inactive, so repeated clears are harmless.
		if (!active)
			return;

		this.active = false;
		this.rows.clear();
	}

	protected void bind(RowEventDispatcher monitor, int hashcode) throws SQLException {
		// Binds at most once until clearState runs, so the monitor is asked to scan only on the
		// first call.
		if (this.active)
			return;

		this.active = true;
		monitor.scan(this, hashcode);

	}

	protected synchronized void setValue(Object value, int hashcode, String match) throws SQLException {
		// Updates that arrive before bind or after clearState are dropped.
		if (!this.active)
			return;

		byte[] key = this.buildKey(value, match);
		this.rows.putValue(key, hashcode);

	}

	protected synchronized void addEntryRange(Object value, int start, String match, int length) throws SQLException {
		if (!this.active)
			return;

		byte[] key = this.buildKey(value, match);
		this.rows.putRange(key, start, length);

	}

	protected synchronized void setValueAt(Object value, int hashcode, String match) throws SQLException {
		if (!this.active)
			return;

		byte[] key = this.buildKey(value, match);
		this.rows.updateIfPresent(key, hashcode);
	}

	protected KeyRangeFilter(BaseTable source, java.lang.Object target) {
		super();
		this.target = target;
		this.rows = new SortedKeyList();
	}

	/**
	 * Copies rows index through index+length-1. A sink that is not an IntBuffer must be an
	 * IntList, or the cast throws ClassCastException.
	 */
	private void updateRows(IntSink result, int index, int length) {
		int end = index + length;
		if (result instanceof IntBuffer) {
			IntBuffer bf = (IntBuffer) result;
			for (int i = index; i < end; i++) {
				RowBufferWriter.copyInto(bf, (ByteKey) this.rows.get(i));
			}
		} else {
			IntList bf = (IntList) result;
			for (int i = index; i < end; i++)
				ByteStreamBuffer.copyInto(bf, (ByteKey) this.rows.get(i));
		}

	}

	/**
	 * Same dispatch on the sink type as updateRows, but each key goes through readInto instead of
	 * copyInto.
	 */
	private void revertRows(IntSink result, int index, int length) {
		int end = index + length;
		if (result instanceof IntBuffer) {
			IntBuffer bf = (IntBuffer) result;
			for (int i = index; i < end; i++)
				RowBufferWriter.readInto(bf, (ByteKey) this.rows.get(i));
		} else {
			IntList bf = (IntList) result;
			for (int i = index; i < end; i++) {

				ByteStreamBuffer.readInto(bf, (ByteKey) this.rows.get(i));
			}
		}
	}

	protected synchronized void fill(IntSink result, BinaryExpr selector, byte[][] keyrange) throws SQLException {

		int j;
		switch (selector.operator) {

			case 25:
				// Lower boundary
				int index = this.rows.indexOf(keyrange[0]);
				int i;
				if (index >= 0)
					i = index + 1;
				else {
					index = -(index + 1);
					if (index > 0)
						index--;
					i = index;
				}
				// upper boundary
				for (; i < this.rows.size(); i++) {
					ByteKey k = (ByteKey) this.rows.get(i);
					int r = k.compareData(keyrange[0]);
					if ((r == 0) || (r == Integer.MIN_VALUE))
						continue;
					break;
				}
				this.updateRows(result, index, i - index);
				break;

			case 31:				
				index = this.rows.indexOf(keyrange[0]);
				// Copies every row except an exact match: with 5 rows and a hit at 2, rows 0-1 and
				// 3-4 are copied.
				if (index<0) this.updateRows(result,0,this.rows.size());
				else{
					if (index>0) this.updateRows(result,0,index);
					if (index+1<this.rows.size()) this.updateRows(result,index+1,this.rows.size()-index-1);
				}				
				break;
			case 35:
				index = 0;
				// Only even slots of keyrange are looked up. Each search starts after the previous
				// hit, so a key sorting before an earlier one is not found.
				for (i = 0; i < keyrange.length; i += 2) {
					int key = this.rows.indexOfFrom(index, keyrange[i]);

					if (key >= 0) {
						this.updateRows(result, key, 1);
						index = key + 1;
					} else {
						index = -(key + 1);
						// Once the insertion point passes the end, no later key can match, so the
						// loop stops.
						if (index >= this.rows.size())
							break;
					}
				}
				break;
			case 28:
			case 30:
				index = this.rows.indexOf(keyrange[0]);
				// Copies the rows before the key, and operator 30 also takes an exact hit: with
				// keys [1,2,3] and key 2, 28 copies row 0 and 30 copies rows 0-1.
				if (index >= 0) {
					if (selector.operator == 30)
						index++;
				} else {// not exists
					index = -(index + 1);
				}
				if (index > 0) {
					this.updateRows(result, 0, index);
				}
				break;
			case 27:
			case 29:
				index = this.rows.indexOf(keyrange[0]);
				// Copies from the key to the end, and operator 27 skips an exact hit.
				if (index >= 0) {
					if (selector.operator == 27)
						index++;
				} else {// not exists
					index = -(index + 1);
				}
				if (index < this.rows.size())
					this.updateRows(result, index, this.rows.size() - index);
				break;
			case 33:
				index = this.rows.indexOf(keyrange[0]);
				if (index < 0)
					index = -(index + 1);
				// find an upper bound
				for (; index < this.rows.size(); index++) {
					ByteKey k = (ByteKey) this.rows.get(index);
					int c = k.compareData(keyrange[0]);
					if (c != 0 && c != Integer.MAX_VALUE)
						break;
					// evaluate the condition on the key data
					Object[] args = (Object[]) selector.right;
					Object r = BinaryExpr.evaluate(k.data, args, 0, null);
					if ((r instanceof Boolean) && ((Boolean) r).booleanValue())
						this.updateRows(result, index, 1);
				}
				break;
			case 32:
				index = this.rows.indexOf(keyrange[0]);
				if (index >= 0)
					this.updateRows(result, index, 1);

				break;
			case 36:
				index = this.rows.indexOf(keyrange[0]);
				if (index < 0)
					index = -(index + 1);
				if (index >= this.rows.size())
					break;
				// The upper bound keyrange[2] is searched from the lower position. A hit is
				// included by j++, so for keys [10,20,30,40] with bounds 20 and 30, rows 1-2 are
				// copied.
				j = this.rows.indexOfFrom(index, keyrange[2]);
				if (j < 0)
					j = -(j + 1);
				else
					j++;
				if (j >= index)
					this.updateRows(result, index, j - index);
				break;
			case 76:
				this.updateRows(result, 0, this.rows.size());
				break;
			case 82:
				this.revertRows(result, 0, this.rows.size());
		}

	}
}

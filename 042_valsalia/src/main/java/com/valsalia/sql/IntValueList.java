package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.LongList;

import java.sql.SQLException;

/**
 * <p>
 * A list of values stored in a LongList.
 */
public class IntValueList extends AbstractValueList {

    protected transient LongList values;

    /**
     * valuesList is kept, not copied. While fromIndex is set, writers copy it before their first
     * change.
     */
    public IntValueList(LongList valuesList, boolean from, int flags) {
        super(from, flags);
		this.values = valuesList;
    }

    // copies another list; the copy is not shared with an index.
    public IntValueList(IntValueList valuesList) {
        super(false, valuesList.flags);
        // Holding the source's monitor keeps its synchronized writers out while size and elements
        // are copied.
        synchronized (valuesList) {
			values = new LongList(valuesList.size());
            for (int i = 0, I = valuesList.size(); i < I; i++) {
                values.add(valuesList.getLong(i));
            }
        }
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void addBytes(byte[] bs) {
        addValue(ByteCodec.toInt(bs));
    }

	@Override
	public synchronized void addValue(int value) {
		// Copy before write: a list still flagged fromIndex is copied once, then the flag is
		// cleared, so later writes skip the copy.
		if (fromIndex) { // fromIndex to this list.
			values = new LongList(values);
			fromIndex = false;
		}
		values.add(value);

	}

	@Override
	public synchronized void addRawValue(int value) {
		// Same copy-before-write rule as addValue.
		if (fromIndex) { // fromIndex to this list.
			values = new LongList(values);
			fromIndex = false;
		}
		values.addRaw(value);

	}

	@Override
	public synchronized void setBytes(int index, byte[] key) {
		// Same copy-before-write rule, applied before the element is replaced.
		if (fromIndex) {// fromIndex to this list.
			values = new LongList(values);
			fromIndex = false;
		}
		values.set(index, ByteCodec.toInt(key));
	}

    @Override
    protected long getLong(int i) {
        return this.values.get(i);
    }

    @Override
    protected byte[] getBytes(int i) {
        return ByteCodec.toBytes(getLong(i));
    }

    @Override
    protected int getInt(int i) throws SQLException {
        // The narrowing cast keeps the low 32 bits, so stored longs outside int range wrap.
        return (int) (getLong(i));
    }
    

	static protected final ValueAccessor concat(IntValueList one, IntValueList another) {
		// Built with from=false and the first list's flags. The second list's flags are not used.
		return new IntValueList(LongList.concat(one.values, another.values), false,
				one.flags);
    }

    /**
	 * 实现父类的抽象方法
     */
    @Override
    protected void addOperation(OperationBase operation) {
		// An IntOperation adds its value directly. Anything else must be a BytesOperation, or the
		// cast in the catch throws.
		try {
			IntOperation code = (IntOperation) operation;
			values.add(code.value);
		} catch (Exception e) {
			addBytes(((BytesOperation) operation).bytes);
		}

    }

    /**
     * Adds a key to this list.
     * 
	 * @param key added to list.
     * @throws SQLException if failed.
     */
    @Override
    protected void addKey(KeySource key) throws SQLException {
        values.add(key.getKeyIndex());
    }

    /**
     * Clears this list.
	 */
    @Override
    protected void clearValues() {
        values.clear();
    }

    /**
     * Compares a key to this list.
     * 
	 * @param length compare key length.
	 * @param key to be compared key.
     * @throws SQLException if failed.
     */
    @Override
    protected int compareKey(int length, KeySource key) throws SQLException {
        return values.compare(key.getKeyIndex(), 0, length);
    }

}

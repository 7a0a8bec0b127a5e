/*
 * Wraps a byte array with a transient LOB locator and an attribute map. setBytes and fill drop the
 * locator and attributes whenever they replace the bytes, while assign copies both from another
 * value and clones the map. equals and hashCode use the bytes only. clone deep-copies the bytes
 * but shares the locator and attributes with the source.
 */
package com.valsalia.sql;

/**
 * A byte array value with an optional locator and attributes.
 *
 */
public class BytesValue implements com.dorlafen.global.CloneableValue {

	private byte[] bytes;

	public transient LobLocator locator;

	public transient com.dorlafen.global.IntObjectMap attributes;

	public byte[] getBytes() {
		return this.bytes;
	}

	public static byte[] unwrapBytes(Object bs) {
		return bs instanceof BytesValue ? ((BytesValue) bs).bytes
				: (byte[]) bs;
	}

	public void setValue(Object bs) {
		if (bs instanceof BytesValue) {
			this.assign((BytesValue) bs);
		} else
			this.setBytes((byte[])bs);
	}

	/**
	 * 从身上复制出自己的内容
	 *
	 */
	public void assign(BytesValue bs) {
		if (bs == null) {
			this.bytes = null;
			this.locator = null;
			this.attributes = null;
		} else {
			// setBytes runs first because fill clears the locator and attributes, which would wipe
			// them if they were copied before it.
			this.setBytes(bs.bytes);
			this.locator = bs.locator;
			this.attributes = bs.attributes;
			// A cloned map keeps later setAttribute calls on this value from changing the source's
			// attributes.
			if (this.attributes != null)
				this.attributes = (com.dorlafen.global.IntObjectMap) this.attributes.clone();
		}
	}

	/**
	 * Copies the given bytes into this value.
	 *
	 * @param valueBytes
	 */
	public void setBytes(byte[] valueBytes) {
		if (valueBytes == null) {
			this.bytes = null;
			this.locator = null;
			this.attributes = null;
		} else
			fill(valueBytes, 0, valueBytes.length);
	}

	/**
	 * 压缩存储空间
	 *
	 */
	public void truncate(int to) {
		// Length 0 or less stores the shared empty array and keeps the locator. A shorter length
		// copies the prefix, e.g. 10 bytes truncated to 4 become a new 4-byte array. A length at
		// or past the end changes nothing.
		if (to <= 0)
			this.bytes = com.dorlafen.global.EmptyArrays.EMPTY_BYTES;
		else if (this.bytes != null && to < this.bytes.length) {
			fill(this.bytes, 0, to);
		}
	}

	public void fill(byte[] array, int offset, int length) {
		if (length == 0)
			this.bytes = com.dorlafen.global.EmptyArrays.EMPTY_BYTES;
		else {
			// The existing array is reused only when its length matches, so a value built from a
			// caller's array writes into that same array.
			if (this.bytes == null || this.bytes.length != length)
				this.bytes = new byte[length];
			System.arraycopy(array, offset, this.bytes, 0, length);
		}
		this.locator = null;
		this.attributes = null;
	}

	public void setAttribute(int attrType, Object attrValue) {
		if (this.attributes == null)
			this.attributes = new com.dorlafen.global.IntObjectMap();
		this.attributes.put(attrType, attrValue);
	}

	public BytesValue(int capacity) {
		if (capacity > 0)// 0无意义
			this.bytes = new byte[capacity];
	}

	public BytesValue(byte[] bs) {
		this.bytes = bs;
	}

	public Object clone() {
		BytesValue c = null;
		try {
			c = (BytesValue) super.clone();
			if (this.bytes != null)
				c.bytes = com.dorlafen.global.ArgumentUtil.copy(this.bytes);
			return c;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return c;
	}

	public boolean equals(Object o) {
		if (o instanceof BytesValue) {
			BytesValue brv = (BytesValue) o;
			if (com.dorlafen.global.ArgumentUtil.bytesEqual(this.bytes, brv.bytes))
				return true;
		}
		return false;
	}

	public int hashCode() {
		// Only the bytes are hashed, matching equals.
		if (this.bytes == null || this.bytes.length == 0)
			return 0;
		return java.util.Arrays.hashCode(this.bytes);
	}
}

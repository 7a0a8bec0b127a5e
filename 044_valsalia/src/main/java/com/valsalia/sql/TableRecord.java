/*
 * Describes one record lock by its owner, table, key, row number and label. connect releases the
 * lock by passing the owner and key to the table's releaseLock, and toString reads like "RECORD 5
 * label".
 */
package com.valsalia.sql;

import com.valsalia.sql.common.Descriptor;

/**
 * 表中一条记录的锁的描述
 */
public
class TableRecord implements Descriptor {
	/** 锁的拥有者 */
	Object owner;

	/** 表对象 */
	Table table;

	/** 记录的关键字 */
	byte[] key;

	/** 记录所在行 */
	int ordinal;

	/** 标签 */
	String label;

	protected
	TableRecord(Object owner, Table table, byte[] record, int ordinal, String label) {
		this.owner = owner;
		this.table = table;
		this.key = record;
		this.ordinal = ordinal;
		this.label = label;
	}

	public String toString() {
		return this.getUrl() + " " + this.getUser();
	}

	// 接口Descriptor的实现
	public String getUrl() { return new StringBuffer("RECORD ").append(this.ordinal).toString(); }

	public String getUser() { return this.label; }

	/** 释放该记录的锁 */
	public void connect() {
		this.table.releaseLock(this.owner, this.key);
	}
}

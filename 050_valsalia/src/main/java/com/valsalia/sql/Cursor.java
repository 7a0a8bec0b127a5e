package com.valsalia.sql;

import java.sql.SQLException;

/**
 * <code>ValueRow</code>的子类，作为<code>ArrayWrapper</code>的游标，
 * 通过setOpen方法控制游标的打开或关闭。
 */
public class Cursor extends ValueRow implements OpenableResource {

	public int parameterIndex;
	public ArrayWrapper owner;

	public Cursor(ArrayWrapper owner, int type, int sqlSlot,
			Object[] columnValues, Object[] sqlParams, int cacheStatus, int spOff, String label) {
		this.owner = owner;
		this.flags = type;
		parameterIndex = sqlSlot;
		this.rowValues = columnValues;
		this.keyValues = sqlParams;
		this.index = cacheStatus;
		// length is stored as spOff + 2000 and passed unchanged to the cache's find.
		length = spOff + 2000;
		this.label = label;
	}

	/**
	 * 设置游标是否打开
	 */
	@Override
	public void setOpen(boolean bool) throws SQLException {
		// The change is taken back (false) or applied by the owner's table, as ConnectionBase asks.
		owner.getTableBase().updateRow(this, bool);
	}

	@Override
	public void close() throws SQLException {
		owner.getTableBase().deleteRow(this);
	}

	@Override
	public boolean isOpen() throws SQLException {
		return owner.getTableBase().insertRow(this);
	}

	@Override
	public boolean matches(Object newValue) throws SQLException {
		// A parameterIndex of zero or less never matches and skips the cache lookup.
		return parameterIndex > 0
				&& owner.getTableBase().acquireLock(newValue, parameterIndex, false,
						length) != null;
	}

	@Override
	public void setValue(Object value) throws SQLException {
		owner.getTableBase().releaseLock(value, parameterIndex);
	}
}

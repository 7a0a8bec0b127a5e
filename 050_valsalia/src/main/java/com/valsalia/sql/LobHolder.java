package com.valsalia.sql;

/** A large-object value kept beside a buffered row (RowBuffer2.lobs). */
public interface LobHolder {
	/** Takes on the value of the other row's large object. */
	void assign(Object other);
}

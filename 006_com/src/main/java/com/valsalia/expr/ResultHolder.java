package com.valsalia.expr;

/**
 * A result a prepared statement keeps between runs; StatementBase.release closes it when the
 * statement is released.
 */
public interface ResultHolder {
	void close();
}

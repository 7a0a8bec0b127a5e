/*
 * Declares the contract of a lockable, closable resource: isolation and level settings, open and
 * validity checks, reset and handle access.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public interface LockableResource extends com.dorlafen.global.StringAppendable {
void setIsolation(int isolation) throws SQLException;
void setLevel(final int depth_limit, final int backlog_limit) throws SQLException;
boolean isOpen();
void close() throws SQLException;
void reset();
boolean isValid();
Object getHandle();

}

/*
 * Contract for a session over large-object data that also acts as a StringAppender: callers set
 * the mode and range, check for pending changes, then commit or roll back and release the session.
 */
package com.valsalia.concurrent;

import com.valsalia.global.StringAppender;

import java.sql.SQLException;

public interface LobSession extends StringAppender {

    public void setMode(int mode) throws SQLException;

    public void setRange(int limit, int offset) throws SQLException;

    public boolean isDirty();

    public void commit() throws SQLException;

    public void rollback() throws SQLException;

    public void releaseSession();

    public boolean isSessionClosed();

    public Object getSessionOwner();
}

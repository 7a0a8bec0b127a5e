/*
 * Receiver of numbered lifecycle events; each code has an _INVERSE constant equal to its negation,
 * and all codes lie within the MIN and MAX bounds.
 */
package com.valsalia.sql.common;

import java.sql.SQLException;

public interface EventTarget
{
	static final int EVENT_CODE_MAX=9999;         // max event code
	static final int EVENT_CODE_MIN= -9999;

	static final int EVENT_START=100;                       // +code to start an object.
	static final int EVENT_START_INVERSE= -100;

	static final int EVENT_CLEAR=101;                       // +code to remove all children
	static final int EVENT_CLEAR_INVERSE= -101;

	static final int EVENT_STOP=102;
	static final int EVENT_STOP_INVERSE= -102;

	static final int EVENT_RESET=103;
	static final int EVENT_RESET_INVERSE= -103;

	/**
	 * ConnectionBase treats EVENT_ADD as a connection start and the 300 codes as attaching or
	 * detaching a statement.
	 */
	static final int EVENT_ADD=200;
	static final int EVENT_ADD_INVERSE= -200;

	static final int EVENT_REMOVE_ALL=201;
	static final int EVENT_REMOVE_ALL_INVERSE= -201;

	static final int EVENT_SYNC=202;
	static final int EVENT_SYNC_INVERSE= -202;

	static final int EVENT_REFRESH=203;
	static final int EVENT_REFRESH_INVERSE= -203;

	static final int EVENT_ATTACH=300;
	static final int EVENT_ATTACH_INVERSE= -300;

	static final int EVENT_DETACH=301;
	static final int EVENT_DETACH_INVERSE= -301;

	/**
	 * ConnectionBase and ConnectionPool act on the code first and then pass the same event and
	 * target to their parent.
	 */
	public void dispatch(int event,Notifiable target) throws SQLException;
}

package com.dorlafen.msg;

import java.sql.SQLException;

/**
 * The EventHandler is an interface that indicates a class that can receive 
 * propagated events.
 */
public interface EventHandler {
	/**
	 * Each event has a negated cancel code, and all codes stay within -999..999. Codes 1xx are
	 * lifecycle events, 2xx membership, and 3xx attach and detach.
	 */
	public final static int
		MAX_EVENT_CODE = 999,
		MIN_EVENT_CODE = -999,
		EVENT_START = 100,
		EVENT_START_CANCEL = -100,
		EVENT_STOP = 101,
		EVENT_STOP_CANCEL = -101,
		EVENT_PAUSE = 102,
		EVENT_PAUSE_CANCEL = -102,
		EVENT_RESUME = 103,
		EVENT_RESUME_CANCEL = -103,
		EVENT_CLOSE = 104,
		EVENT_CLOSE_CANCEL = -104,
		EVENT_ADD = 200,
		EVENT_ADD_CANCEL = -200,
		EVENT_REMOVE = 201,
		EVENT_REMOVE_CANCEL = -201,
		EVENT_UPDATE = 202,
		EVENT_UPDATE_CANCEL = -202,
		EVENT_RESET = 203,
		EVENT_RESET_CANCEL = -203,
		EVENT_ATTACH = 300,
		EVENT_ATTACH_CANCEL = -300,
		EVENT_DETACH = 301,
		EVENT_DETACH_CANCEL = -301;

	/**
	 * The handleEvent method handles an event raised by a child object.
	 * 
	 * @param  event the type of event being raised
	 * @param  data the data being handled by the Event
	 *
	 */
	public void handleEvent(int event, ServiceMember data) throws SQLException;
}

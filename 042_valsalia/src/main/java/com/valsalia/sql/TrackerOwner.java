package com.valsalia.sql;

import java.sql.SQLException;

/**
 * What owns a pending tracker: it gives the tracker its timeout setting and drops the tracker once
 * nothing is pending. Written from its callers (PendingTracker).
 */
interface TrackerOwner {
	/**
	 * An int setting of the owner, or defaultValue when it has none; option is passed through to
	 * the owner, which gives it its meaning (PendingTracker passes true).
	 */
	int getIntProperty(boolean option, int defaultValue) throws SQLException;

	void removeTracker(PendingTracker tracker);
}

/*
 * Package-private interface declaring a single no-argument refresh method for implementers.
 */
package com.valsalia.data.export.ui;

interface Refreshable {
	void refresh();

}

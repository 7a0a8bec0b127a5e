/*
 * Supplies the connections that become table rows, with lookup by id.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageConnection;

import java.util.Vector;

public interface ItemSource
{
	Vector getItems();
	MessageConnection getItemById(int id);
}

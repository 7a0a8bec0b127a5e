/*
 * Keeps a duplicate-free list of RowSetListeners for one RowSet and sends them cursor-moved,
 * row-changed and row-set-changed events.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetNotifier {
	private ObjectList listeners = new ObjectList();
	private RowSet rowSet = null;

	public RowSetNotifier(RowSet rowSet) {
		this.rowSet = rowSet;
	}

	public void addRowSetListener(RowSetListener listener) {
		if (listener != null) {
			synchronized (this.listeners) {
				if (!this.listeners.contains(listener)) this.listeners.add(listener);
			}
		}
	}

	public void removeRowSetListener(RowSetListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Listeners are called newest first with one shared event while the list lock is held, so
	 * other threads adding or removing listeners wait until every callback returns. The size check
	 * before locking skips creating an event when nobody is registered.
	 */
	public void notifyCursorMoved() {
		if (this.listeners.size() > 0) {
			RowSetEvent event = new RowSetEvent(this.rowSet);
			synchronized (this.listeners) {
				int i = listeners.size() - 1;
				for (; i >= 0; i--) {
					RowSetListener listener = (RowSetListener)listeners.get(i);
					listener.cursorMoved(event);
				}
			}
		}
	}

	public void notifyRowChanged() {
		if (this.listeners.size() > 0) {
			RowSetEvent event = new RowSetEvent(this.rowSet);
			synchronized (this.listeners) {
				int i = listeners.size() - 1;
				for (; i >= 0; i--) {
					RowSetListener listener = (RowSetListener)listeners.get(i);
					listener.rowChanged(event);
				}
			}
		}
	}

	public void notifyRowSetChanged() {
		if (this.listeners.size() > 0) {
			RowSetEvent event = new RowSetEvent(this.rowSet);
			synchronized (this.listeners) {
				int i = listeners.size() - 1;
				for (; i >= 0; i--) {
					RowSetListener listener = (RowSetListener)listeners.get(i);
					listener.rowSetChanged(event);
				}
			}
		}
	}
}

/*
 * Keeps the listeners of one RowSet and fires cursorMoved, rowChanged and rowSetChanged events
 * with that RowSet as their source. Adding ignores null and duplicate listeners. Each notification
 * runs while holding the listener list's lock and calls the most recently added listener first.
 */
package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import com.dorlafen.global.ObjectList;

public class RowSetNotifier {
	private ObjectList listeners = new ObjectList();
	private RowSet rowSet = null;

	public RowSetNotifier(RowSet rowset) {
		rowSet = rowset;
	}

	/** 添加一个监听器 */
	public void addListener(RowSetListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				// The contains check and the add happen under the same lock, so two threads cannot
				// both add the same listener.
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}

	/** 去除一个监听器 */
	public void removeListener(RowSetListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** 当游标移动时调用本方法可以通知监听者 */
	public void notifyCursorMoved() {
		// The size is checked without the lock so that no event is created when there are no
		// listeners. The loop reads the size again under the lock.
		if (listeners.size() > 0) {
			// create the event
			RowSetEvent evt = new RowSetEvent(this.rowSet);
			synchronized (listeners) {
				// Walks from the end, so listeners added last are called first.
				for (int i = listeners.size() - 1; i >= 0; i--) {
					((RowSetListener) listeners.get(i)).cursorMoved(evt);
				}
			}
		}
	}

	/** 当游标所在记录发生变化时调用本方法可以通知监听者 */
	public void notifyRowChanged() {
		if (listeners.size() > 0) {
			// create the event
			RowSetEvent evt = new RowSetEvent(this.rowSet);
			synchronized (listeners) {
				for (int i = listeners.size() - 1; i >= 0; i--) {
					((RowSetListener) listeners.get(i)).rowChanged(evt);
				}
			}
		}
	}

	/** 当行集发生变化时调用本方法可以通知监听者 */
	public void notifyRowSetChanged() {
		if (listeners.size() > 0) {
			// create the event
			RowSetEvent evt = new RowSetEvent(this.rowSet);
			synchronized (listeners) {
				for (int i = listeners.size() - 1; i >= 0; i--) {
					((RowSetListener) listeners.get(i)).rowSetChanged(evt);
				}
			}
		}
	}
}

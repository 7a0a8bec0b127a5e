/*
 * Keeps two listener lists without duplicates, one for connection events and one for statement
 * events, and passes each ConnectionEvent to every registered connection listener. fireEvent
 * decides per event: an event that carries an SQLException goes to connectionErrorOccurred, and
 * any other goes to connectionClosed. Each list is guarded by locking the list object itself, so
 * registration and dispatch exclude each other.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * 连接事件调度器
 */
public
class ConnectionEventDispatcher implements ConnectionEventListener {
	/** 连接事件监听器列表 */
	protected ObjectList listeners = null;

	public
	ConnectionEventDispatcher() { this.listeners = new ObjectList(); }

	// Implementation of ConnectionEventListener interface
	public void connectionClosed(ConnectionEvent event) { throw new UnsupportedOperationException("Method connectionClosed() not yet implemented."); }

	public void connectionErrorOccurred(ConnectionEvent event) { throw new UnsupportedOperationException("Method connectionErrorOccurred() not yet implemented."); }

	/**
	 * 添加一个事件监听器，已存在的不重复添加。在事件发生时，该监听器的connectionClosed方法或
	 * connectionErrorOccurred方法被调用。
	 * 
	 * @param listener 事件监听器
	 */
	public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
		// The list must be locked as well as this, because fireEvent locks only the list; doing
		// contains and then add under one lock keeps a listener from being added twice.
		synchronized (this.listeners) {
			if (!this.listeners.contains(listener))
				this.listeners.add(listener);
		}
	}

	/**
	 * 移除一个事件监听器
	 * 
	 * @param listener 事件监听器
	 */
	public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (this.listeners) {
			this.listeners.removeElement(listener);
		}
	}

	/**
	 * 触发事件。事件不含SQLException时通知关闭，否则通知错误。
	 * 
	 * @param event 连接事件
	 */
	protected void fireEvent(ConnectionEvent event) {
		// Listeners are called while the list lock is held, so another thread adding or removing a
		// listener waits until dispatch ends, and a listener that throws stops delivery to the
		// ones after it.
		ConnectionEventListener l;
		SQLException exception = event.getSQLException();
		synchronized (this.listeners) {
			for (int i = 0; i < this.listeners.size(); i++) {
				l = (ConnectionEventListener) this.listeners.getRaw(i);
				if (exception == null)
					l.connectionClosed(event);
				else
					l.connectionErrorOccurred(event);
			}
		}
	}

	/** Statement event listeners, registered as the PooledConnection subclasses require. */
	protected ObjectList statementListeners = new ObjectList();

	public void addStatementEventListener(javax.sql.StatementEventListener listener) {
		synchronized (this.statementListeners) {
			if (!this.statementListeners.contains(listener))
				this.statementListeners.add(listener);
		}
	}

	public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
		synchronized (this.statementListeners) {
			this.statementListeners.removeElement(listener);
		}
	}
}

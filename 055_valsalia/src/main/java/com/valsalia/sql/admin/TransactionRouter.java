/*
 * Resolves services from AdminState.server by address and routes driver transactions. An unowned
 * connect request runs on the calling thread, and everything else is queued for registered
 * callbacks on the AWT event thread.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.SessionContext;
import com.valsalia.sql.common.TransactionCallback;

import java.awt.EventQueue;
import java.sql.SQLException;

/**
 * 这是用于路由客户请求的流转器。TransactionRouter也是一个ServiceLocator，按服务名称可以获取服务。
 * 
 * 尚无所属服务的连接请求（200）交给按协议名称找到的服务处理；
 * 其余请求在AWT事件线程中依次交给已注册的事务接口。
 */
class TransactionRouter extends AbstractServiceLocator implements
		TransactionCallback, ServiceLocator {

	/**
	 * Shared between threads that add or remove callbacks and the event thread that notifies them;
	 * every access locks on the list itself.
	 */
	private ObjectArrayList listeners;

	TransactionRouter() {
		listeners = new ObjectArrayList();
	}

	public ConnectionPool findService(String protocol) throws SQLException {
		final ConnectionPool service = AdminState.server
				.findByAddress(protocol);
		if (service == null) {
			// A missing service is reported as an SQLException with vendor code 32771 instead of a
			// null return, so getService on this locator never returns null.
			throw SQLState.SQLException("Failed to find service "
					+ protocol,
					32771);
		}
		return service;
	}

	public void doTransaction(int operation, SessionContext context)
			throws SQLException {
		dispatchTransaction(operation, context);
	}
	private void dispatchTransaction(final int operation,
			final SessionContext context) throws SQLException {
		switch (operation) {
		// There is no break, so a 200 request whose connection already has a pool falls through to
		// the event queue, as does every other code.
		case 200:
			final ConnectionBase pc = (ConnectionBase) context;
			// Execute the transaction in service process locally.
			if (pc.getConnection() == null) {
				// Runs synchronously on the calling thread. The pool found by protocol becomes the
				// owner before it handles the request, and a failed lookup propagates the
				// SQLException.
				final ConnectionPool service = findService(pc.getProtocol());
				pc.setOwner(service);
				service.doTransaction(operation, context);
				return;
			}
		}
		// invokeLater returns at once, so the caller does not wait for listeners and their
		// exceptions never reach it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				notifyListeners(operation, context);
			}
		});
	}

	/**
	 * 添加要响应事务的事务接口，当来自客户端的事务请求（连接等）到达 时，流转器将按顺序把此事务作用于这些事务接口。
	 */
	public void addListener(TransactionCallback handler) {
		synchronized (listeners) {
			listeners.add(handler);
		}
	}

	/**
	 * 删除事务接口。
	 */
	public void removeListener(TransactionCallback handler) {
		synchronized (listeners) {
			listeners.removeElement(handler);
		}
	}
	/**
	 * 将客户端请求按顺序作用于各个事务回调接口，忽略其中抛出的异常。
	 */
	private void notifyListeners(final int operation,
			final SessionContext context) {
		synchronized (listeners) {
			// Callbacks run in the order they were added. Holding the lock for the whole loop
			// makes add and remove on other threads wait until it finishes.
			for (int i = 0; i < listeners.size(); i++) {
				try {
					final TransactionCallback handler = (TransactionCallback) listeners
							.get(i);
					handler.doTransaction(operation, context);
				} catch (Exception e) {
				}
			}
		}
	}
}

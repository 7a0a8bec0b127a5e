/*
 * Represents an asynchronous request bound to a ServerHost. Each instance takes a process-wide
 * short id when it is built, and dispatch passes the request to that host's submit.
 */
package com.valsalia.msg.server;

import com.valsalia.global.Clock;

/**
 * PendingRequest是一个某个异步回调显式化的对象，用于发送一个异步请求到另一端
 * 
 */
class PendingRequest {
	private static final transient Object idLock = new Object();
	private static transient short idCounter = (short) ((int) Clock.now() & 0x7fff);
	private short id = nextId();
	private ServerHost channel;

	/**
	 * Ids run from 1 to 32767. At Short.MAX_VALUE the counter resets to 0, so the increment
	 * returns 1 and never 0 or a negative value.
	 */
	private static short nextId() {
		synchronized (idLock) {
			if (idCounter == Short.MAX_VALUE)
				idCounter = 0;
			return ++idCounter;
		}
	}

	public short getId() {
		return id;
	}

	protected PendingRequest(ServerHost ch) {
		channel = ch;
	}

	public void dispatch() {
		channel.submit(this);
	}
}

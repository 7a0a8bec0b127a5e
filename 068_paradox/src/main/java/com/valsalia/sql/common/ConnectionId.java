package com.valsalia.sql.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Who a connection is: its number among the connections the drivers have opened.
 */
public class ConnectionId {
	private static final AtomicInteger counter = new AtomicInteger();

	public final int number;

	public ConnectionId() {
		this.number = counter.incrementAndGet();
	}

	@Override
	public String toString() {
		return "connection " + number;
	}
}

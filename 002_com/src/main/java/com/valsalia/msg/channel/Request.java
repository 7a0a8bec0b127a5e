package com.valsalia.msg.channel;

import com.valsalia.collect.DateTimeConverter;

/** PageStore instance send out request */
class Request {

	/** Identification counter */
	private final static transient Object lock = new Object();
	private static transient short counter = (short) ((int) DateTimeConverter.currentMillis() & 0x7FFF);
	private short id = nextId();
	private static short nextId() {
		synchronized (lock) {
			if (counter == Short.MAX_VALUE)
				counter = 0;
			++counter;
			return counter;
		}
	}

	/** Returns the request id */
	public short getId() {
		return id;
	}

	/** Constructor */
	protected Request(PageStore connection) {
		this.connection = connection;
	}

	/** Sends this request through its connection */
	public void dispatch() {
		connection.send(this);
	}

	/** Connection that sends this request */
	private PageStore connection;

}

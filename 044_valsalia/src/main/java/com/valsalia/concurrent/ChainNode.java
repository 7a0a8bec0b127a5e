package com.valsalia.concurrent;

/**
 * A linked waiter node.
 */
class ChainNode extends SignalWaiter {
	/**
	 * Links waiters in a singly linked chain. null ends it.
	 */
	ChainNode next = null;
}

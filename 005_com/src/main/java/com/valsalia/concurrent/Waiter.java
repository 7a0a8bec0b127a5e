/*
 * Queue node for Semaphore waiters, chained through its next field.
 */
package com.valsalia.concurrent;

class Waiter extends WaitLatch
{

	Waiter next = null;
}

/*
 * Lets a task be checked for cancellation and run later, each by its int id.
 */
package com.valsalia.concurrent;

public interface TransactionCallback
{
	boolean isCanceled(int taskId);
	void doDelayedTransaction(int taskId);
}

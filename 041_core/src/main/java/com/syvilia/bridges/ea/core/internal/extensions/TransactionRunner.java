package com.syvilia.bridges.ea.core.internal.extensions;

/**
 * Type of the caller-supplied runner handed in with the load option "TRANSACTION_RUNNER".
 */
public interface TransactionRunner {
}

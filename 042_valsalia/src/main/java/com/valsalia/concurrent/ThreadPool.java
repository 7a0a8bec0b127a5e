package com.valsalia.concurrent;

/**
 * The pool that a statement's work runs on, kept by the results that the statement gives.
 * Written from its callers (ValuesResult, ScrollableResult), which only hand it on; what runs on
 * it comes in with the classes that start that work.
 */
public class ThreadPool {
}

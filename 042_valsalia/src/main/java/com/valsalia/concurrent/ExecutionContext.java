package com.valsalia.concurrent;

/**
 * What a statement runs in: here the index of the view being built. Written from its callers
 * (JoinTree names the view in its errors).
 */
public class ExecutionContext {
	public int viewIndex;
}

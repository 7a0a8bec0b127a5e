package com.valsalia.global;

/**
 * A linked list of objects, cheap to take entries out of anywhere. Written from its callers
 * (PendingTracker adds, removes and counts pending iterators).
 */
public class LinkedObjectList extends java.util.LinkedList<Object> {
	private static final long serialVersionUID = 1L;
}

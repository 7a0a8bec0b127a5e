package com.valsalia.global;

/** The list that holds a ResultQueue's values. */
public class ResultQueueImpl extends ObjectList implements ResultQueue {
}

package com.valsalia.sql;

/**
 * The state of one sequence: its current value, step, bounds, cycling and SQL type, and how many
 * values SequenceGenerator.advance queues at a time.
 */
class SequenceState {
	int sqlType;
	long current;
	long increment;
	long minValue;
	long maxValue;
	boolean cycle;
	int count;
}

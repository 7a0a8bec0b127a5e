package com.valsalia.sql;

/**
 * A sequence's settings and position, which SequenceGenerator advances: the current value, the
 * step, the bounds, whether it cycles, how many values to take at once and the SQL type of the
 * values.
 */
class SequenceState {
	long current;
	long increment;
	long minValue;
	long maxValue;
	boolean cycle;
	int fetchCount;
	int sqlType;
}

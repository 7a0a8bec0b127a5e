/*
 * Holds an expression operand's kind code, up to two p values and a mode, all exposed through
 * getters; each isMode check compares the mode to one public constant, so a mode of -1 makes all
 * three false.
 */
package com.a;

public class Operand { // Operand of an expression

	private static int UNSET = -1; // Not yet defined mode

	public static final int MODE_ZERO = 0;

	public static final int MODE_ONE = 1;

	public static final int MODE_TWO = 2;

	private int kind = -1; // Operand kind

	private p first = null; // Next/single operand

	private p second = null; // Second operand

	private int mode = UNSET; // Calculation mode

	/**
	 * The second operand comes before the first in the argument list.
	 */
	public Operand( int kind, p second, p first, int mode ) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.mode = mode;
	}

	/**
	 * Leaves second null, so getSecond returns null for operands built this way.
	 */
	public Operand( int kind, p first, int mode ) {
		this.kind = kind;
		this.first = first;
		this.mode = mode;
	}

	public int getKind() {
		return kind;
	}

	public int getMode() {
		return mode;
	}

	public p getFirst() {
		return first;
	}

	public boolean isModeOne() {
		return mode == MODE_ONE;
	}

	public boolean isModeTwo() {
		return mode == MODE_TWO;
	}

	public boolean isModeZero() {
		return mode == MODE_ZERO;
	}

	public p getSecond() {
		return second;
	}

}

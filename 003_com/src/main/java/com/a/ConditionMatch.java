package com.a;

import java.util.Vector;

/**
 * Condition that is true when the inner expression's result equals the expected value.
 */
class ConditionMatch extends a2 {

	t inner;

	boolean expected;

	ConditionMatch( t inner, boolean expected ) {
		this.inner = inner;
		this.expected = expected;
	}

	/**
	 * Does nothing.
	 */
	void a() {
	}

	Vector a(int mode) {
		return inner.a(mode);
	}

	Boolean a(b challenge, p seed) throws Exception {
		boolean matched = inner.a(challenge, seed).if__3();
		// True when the inner boolean equals expected; with expected false, the inner result is
		// inverted.
		return (expected && matched) || (!expected && !matched) ? true : false;
	}

}

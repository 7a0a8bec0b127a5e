/*
 * Evaluates a BETWEEN or NOT BETWEEN test by evaluating the value, lower and upper operands
 * against the same source and get arguments, then comparing them with ar.a. The result is TRUE,
 * FALSE or null; null means the comparison could not be decided.
 */
package com.a;

import java.util.Vector;

class BetweenExpression extends a2 {
	/*
	  <p>Represents "[NOT] <b>BETWEEN</b>" expression<br>
	  Example:<br>
	  <pre>&nbsp;&nbsp;&nbsp;&nbsp;SELECT * FROM Table1 WHERE Table1.[<b>TIME</b>] BETWEEN {ts'1998-01-01 00:00:00.0'} AND {ts'1999-01-01 00:00:00.0'}&nbsp;</pre>
	 */
	t value;
	t lower;
	t upper;
	// true for BETWEEN, false for NOT BETWEEN
	boolean positive;
	BetweenExpression(t value, t lower, t upper, boolean positive) {
		this.value = value;
		this.lower = lower;
		this.upper = upper;
		this.positive = positive;
	}
	void a() {
	}
	/**
	 * Appends lower's entries and then upper's entries onto the Vector returned by value.a, so the
	 * value operand's entries come first.
	 */
	Vector a(int indexType) {
		Vector values = value.a(indexType);
		Vector lowerValues = lower.a(indexType);
		Vector upperValues = upper.a(indexType);

		for (int i = 0; i < lowerValues.size(); i++) {
			values.add(lowerValues.get(i));
		}
		for (int i = 0; i < upperValues.size(); i++) {
			values.add(upperValues.get(i));
		}
		return values;
	}
	Boolean a(b source, p get) throws Exception  {
		Boolean condMet = null;

		ar candValue = value.a(source, get);
		ar lowerCand = lower.a(source, get);
		ar upperCand = upper.a(source, get);


		// When any operand reports if__3(), the result stays null except in two cases. In both,
		// the value is unflagged and lies past the unflagged bound, so it is outside the range
		// whatever the flagged bound holds. Example: lower is flagged, value is 5 and upper is 3;
		// 5 compares above 3, so BETWEEN gives FALSE.
		if ( lowerCand.if__3() || upperCand.if__3() || candValue.if__3() ){
			if ( !candValue.if__3() ){
				if ( lowerCand.if__3() && candValue.a(upperCand) > 0 ){
					if (positive) {
						condMet = Boolean.FALSE;
					}
					else{
						condMet = Boolean.TRUE;
					}
				}
				else if ( upperCand.if__3() && candValue.a(lowerCand) < 0 ){
					if (positive) {
						condMet = Boolean.FALSE;
					}
					else{
						condMet = Boolean.TRUE;
					}
				}
			}
		}
		else{
			// Both bounds are inclusive. With value 3, lower 3 and upper 5, BETWEEN gives TRUE and
			// NOT BETWEEN gives FALSE.
			if ( positive && candValue.a(lowerCand) >= 0 && candValue.a(upperCand) <= 0 ){
				condMet = Boolean.TRUE;
			}
			else if ( !positive && (candValue.a(lowerCand) < 0 || candValue.a(upperCand) > 0) ){
				condMet = Boolean.TRUE;
			}
			else {
				condMet = Boolean.FALSE;
			}
		}

		return condMet;
	}
}

/*
 * Expression node that carries op code 177 and nothing else.
 */
package com.valsalia.sql;

class EmptyMarker extends ExpressionBase {

	protected EmptyMarker() {
		opCode = 177;
	}
}

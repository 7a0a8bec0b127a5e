package com.valsalia.sql;

public final class OperatorUtil {
	private OperatorUtil() {
	}

	/** The operator that an operator chain applies; -1 for an empty chain. */
	public static int operatorOf(int[] chain) {
		return chain == null || chain.length == 0 ? -1 : chain[0];
	}
}

package com.valsalia.expression;

/**
 * The names of the columns a query exposes as one text (BaseQuery's signature): the names in their order,
 * joined by commas.
 */
public final class FieldNames {

	private FieldNames() {
	}

	public static String toSignature(String[] names) {
		StringBuilder signature = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			signature.append(i == 0 ? "" : ",").append(names[i]);
		return signature.toString();
	}
}

package com.valsalia.xml.xpath;

import com.valsalia.xml.ExpressionEvaluator;

public class ConstantNode implements ExpressionEvaluator {
	protected Object value;

	public ConstantNode(Object value) {
		this.value = value;
	}

	/**
	 * Return the constant value.
	 *
	 * @param current not use.
	 * @return contant value.
	 */
	public Object evaluate(Object current,XPathOptions options) {
		return value;
	}

	public String toText(boolean formated) {
		return String.valueOf(value);
	}
}

/*
 * Applies one integer operator code across an operand array, both as a filter and as an evaluator.
 * The accept methods test each operand against the attribute or element and stop early depending
 * on the operator. The value methods evaluate every operand and fold the results left to right
 * through XmlReader.applyArithmetic. appendMatching and collectMatches walk nested nodes that
 * share this operator.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.XPathFilter;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlTypedValue;

/**
 * an operator applied to a list of operands.
 */
public class OperatorExpr implements XPathFilter {
	protected int operator;
	
	protected Object[] operands = null;

	/**
	 * create an operator expression node.
	 */
	public OperatorExpr(int operator, Object[] operands) {
		this.operator = operator;
		this.operands = operands;
	}
	/**
	 * Returns false unless operator2 equals this operator. Otherwise it walks words with
	 * collectMatches into a new list, places this node's operands after the walked content when
	 * last is true and before it otherwise, and returns true.
	 */
	protected boolean appendMatching(int operator2, Object words, boolean last) {
		if (operator2 == operator) {
			ObjectArrayList wordsList = new ObjectArrayList();
			collectMatches(wordsList, operator2, words);
			if (last) {
				wordsList.appendArray(operands, 0);
			} else {
				wordsList.insertArray(0, operands, 0, operands.length);
			}
			return true;
		}
		return false;
	}
	private static void collectMatches(ObjectArrayList wordsList, int operator2,
			Object words) {
		// Descends only through an XmlTypedValue whose kind equals operator2, or a BinaryNode or
		// OperatorExpr whose operator equals it; anything else ends the walk.
		if (words instanceof XmlTypedValue) {
			XmlTypedValue xtv = (XmlTypedValue) words;
			if (xtv.kind == operator2) {
				collectMatches(wordsList, operator2, xtv.value);
			}
		} else if (words instanceof BinaryNode) {
			BinaryNode bn = (BinaryNode) words;
			if (bn.operator == operator2) {
				collectMatches(wordsList, operator2, bn.left);
				collectMatches(wordsList, operator2, bn.right);
			}
		} else if (words instanceof OperatorExpr) {
			OperatorExpr oe = (OperatorExpr) words;
			if (oe.operator == operator2) {
				int i = 0;
				while (i < oe.operands.length) {
					collectMatches(wordsList, operator2, oe.operands[i]);
					i++;
				}
			}
		}
	}

	@Override
	public boolean acceptsAttribute(XmlAttribute attr, boolean ignoreCase) {
		// Operators 12 and 21 accept on the first matching operand and reject when a non-empty
		// operand array has no match. Operators 11 and 22 reject on the first operand that does
		// not match. Every other case, including an empty operand array, ends in acceptance.
		int i = 0;
		while (i < this.operands.length) {
			if (XmlUtil.attributeMatches(attr, this.operands[i], ignoreCase)) {
				switch (operator) {
				case 12:
				case 21:
					return true;
				}
			} else {
				switch (operator) {
				case 11:
				case 22:
					return false;
				}
			}
			i++;
		}
		return this.operands.length == 0 || (operator != 12 && operator != 21);
	}

	@Override
	public boolean acceptsElement(XmlElement node, boolean ignoreCase) {
		// Same accept and reject rules as acceptsAttribute, tested with matchesElement. For
		// example, operator 12 with operands x and y and a node matching only y passes over x and
		// returns true at y.
		int i = 0;
		while (i < this.operands.length) {
			if (XmlUtil.matchesElement(node, this.operands[i], ignoreCase)) {
				switch (operator) {
				case 12:
				case 21:
					return true;
				}
			} else {
				switch (operator) {
				case 11:
				case 22:
					return false;
				}
			}
			i++;
		}
		return this.operands.length == 0 || (operator != 12 && operator != 21);
	}

	@Override
	public Object valueOfElement(XmlElement node, boolean ignoreCase) {
		// Needs at least one operand, since operands[0] is read unguarded. With operands a, b and
		// c, the result is applyArithmetic(op, applyArithmetic(op, a, b), c) over their evaluated
		// values.
		Object o =  XmlUtil.evaluateOnElement(node, this.operands[0], ignoreCase);
		int i = 1;
		while (i < this.operands.length) {
			Object v = XmlUtil.evaluateOnElement(node, this.operands[i], ignoreCase);
			o = XmlReader.applyArithmetic(operator, o, v, ignoreCase);
			i++;
		}
		return o;
	}

	@Override
	public Object valueOfAttribute(XmlAttribute attr, boolean ignoreCase) {
		// Same left fold as valueOfElement, evaluated on the attribute.
		Object o =  XmlUtil.evaluateOnAttribute(attr, this.operands[0], ignoreCase);
		int i = 1;
		while (i < this.operands.length) {
			Object v = XmlUtil.evaluateOnAttribute(attr, this.operands[i], ignoreCase);
			o = XmlReader.applyArithmetic(operator, o, v, ignoreCase);
			i++;
		}
		return o;
	}
}

package com.valsalia.xml.xpath;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlTypes;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.XmlElement;

/**
 * Location steps with predicates or constants in brackets, e.g., [1], [foo],
 * [@id='D01'], [3,2,1].
 */
public class PredicatedExpr implements ExpressionEvaluator {

	/**
	 * The base expression for which this location step expression is predicated.
	 */
	private ExpressionEvaluator baseExpr;

	/**
	 * If true, then one of the predicates involves position which requires
	 * further processing
	 */
	private boolean hasPositional;

	/**
	 * List of non-position predicates.
	 */
	private ObjectList boolPredicates;

	/**
	 * List of constant predicates.
	 */
	private ObjectList indexPredicates;

	public ExpressionEvaluator getBaseExpr() {
		return baseExpr;
	}

	protected void setBaseExpr(ExpressionEvaluator expr) {
		baseExpr = expr;
	}

	public boolean hasPredicates() {
		return indexPredicates != null || hasPositional;
	}

	public ObjectList getIndexPredicates() {
		return indexPredicates;
	}

	public PredicatedExpr(ExpressionEvaluator e, ExpressionEvaluator predicate) {
		baseExpr = e;
		addPredicate(predicate);
	}

	protected void addPredicate(ExpressionEvaluator expr) {
		switch (predicateKind(expr)) {
		case KIND_POSITION:
			hasPositional = true;
		case KIND_NODE:
		case KIND_STRING:
			if (boolPredicates == null) {
				boolPredicates = new ObjectList(2);
			}
			boolPredicates.add(expr);
			break;
		case KIND_NUMERIC:
			if (indexPredicates == null) {
				indexPredicates = new ObjectList(2);
			}
			indexPredicates.add(expr);
			break;
		}
	}

	private static final int KIND_NUMERIC = 1;
	private static final int KIND_POSITION = 2;
	private static final int KIND_STRING = 4;
	private static final int KIND_NODE = 3;
	private static final int KIND_NODESET = 5;

	public int predicateKind(ExpressionEvaluator expr) {
		if (expr instanceof PredicateChain) {
			final PredicateChain list = (PredicateChain) expr;
			for (int i = 0; i < list.size(); i++) {
				addPredicate(list.get(i));
			}
			return KIND_NODESET;
		}
		else if (expr instanceof ConstantNode) {
			return KIND_NUMERIC;
		}
		else if (expr instanceof FunctionExpr) {
			switch (((FunctionExpr) expr).getFunctionId()) {
			case -3:
			case 224:
			case 226:
				return KIND_POSITION;
			case -2:
				return KIND_NUMERIC;
			default:
				break;
			}
		}
		else if (expr instanceof BinaryExpr) {
			final BinaryExpr be = (BinaryExpr) expr;
			int a = predicateKind(be.left);
			int b = predicateKind(be.right);

			if (a < b) {
				a = b;
			}
			return a;
		}

		return KIND_STRING;
	}

	public static PredicatedExpr withPredicate(ExpressionEvaluator baseExpr, ExpressionEvaluator predicate) {
		PredicatedExpr pexpr;

		if (baseExpr instanceof PredicatedExpr) {
			pexpr = (PredicatedExpr) baseExpr;
			pexpr.addPredicate(predicate);
		}
		else {
			pexpr = new PredicatedExpr(baseExpr, predicate);
		}
		return pexpr;
	}

	/**
	 * Returns the XPath expression with this location step expression's
	 * predicate string.
	 *
	 * @return XPath expression with this location step expression's predicate
	 *         string.
	 */
	public String toString() {
		return toText(false);
	}

	/**
	 * Returns a string representing this expression in a compact or formatted way.
	 *
	 * @param formated <code>true</code> to return a formatted string,
	 *                 otherwise <code>false</code> for a compact string.
	 * @return the result string.
	 */
	public String toText(boolean formated) {
		if (formated) {
			return XPathUtils.toStringValue(baseExpr, formated);
		}

		final StringBuffer sb = new StringBuffer();
		XPathUtils.appendValue(sb, baseExpr, formated);

		if (indexPredicates != null || boolPredicates != null) {
			sb.append('[');
			final int len = sb.length();

			appendPredicate(sb, len, indexPredicates, formated);
			appendPredicate(sb, len, boolPredicates, formated);

			sb.append(']');
		}

		return sb.toString();
	}

	private static void appendPredicate(StringBuffer sb, int len, ObjectList predicates, boolean formated) {
		if (predicates != null) {
			if (sb.length() > len) {
				sb.append(',');
			}

			XPathUtils.appendValue(sb, predicates, formated);
		}
	}

	/**
	 * Returns the result of predicating the values of the base expression.
	 *
	 * @param current current node.
	 * @return Object the predicated result.
	 */
	public Object evaluate(Object current,XPathOptions options) {
		if (boolPredicates != null) {
			if (current instanceof Indexable) {
				final Indexable indexable = (Indexable) current;
				switch (indexable.get2()) {
				default:
					break;

				case 33:
					// filter each item of the indexable value
					boolean self = baseExpr instanceof UnaryExpr
					    && ((UnaryExpr) baseExpr).operand instanceof LocationStep
					    && ((LocationStep) ((UnaryExpr) baseExpr).operand).getJoined().equalsIgnoreCase("__self__");

					XmlElement r = new XmlElement(new ObjectList());

					r.setFlags(indexable.get2());
					for (int i = 0; ; i++) {
						final Object value = indexable.getAt(i);
						if (value == SqlTypes.SENTINEL) {
							break;
						}

						if (XPathUtils.matchesPredicate(value, this.boolPredicates,options)) {
							if (self) {
								r.addValue(value);
							}
							else {
								r.addValue(baseExpr.evaluate(value,options));
							}
						}
					}

					if (r.getPosition() == 0) {
						return null;
					}

					return r;
				}
			}

			if (XPathUtils.matchesPredicate(current, boolPredicates,options)) {
				return baseExpr.evaluate(current,options);
			}
			return null;
		}

		return XPathUtils.evaluateExpression(current, baseExpr,options);
	}

	/**
	 * Returns whether the result of this expression is a nodeset.
	 *
	 * @return true if this expression results in a nodeset.
	 */
	public boolean isNodeSet() {
		return XPathUtils.isAttributeTest(baseExpr);
	}
}

package com.valsalia.xml.parse;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.ResultSequence;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.xpath.XPathCompiler;

import java.sql.SQLException;

/**
 * this class represents a sequence of XPath step.
 */
public class XPathExpression extends ColumnRef {
	protected int id;

	public int defaultPosition = -1;

	public int sentinel = -80298029;

	public int position;

	/**
	 * parse xpath string and return node objects.
	 * 
	 * @param xpath
	 *            xpath string to be parsed
	 * @return array node objects
	 * @throws SQLException
	 *             if xpath is invalid
	 */
	protected static Object[] evaluate(String xpath) throws SQLException {
		try {
			XPathCompiler compiler = new XPathCompiler();
			XmlDocument lastEvaluatedDocument = compiler.parseDocument(xpath);
			// Only one top-level expression is accepted; a string that parses to several is
			// rejected with the same error code as a syntax error.
			if (lastEvaluatedDocument.size() > 1) {
				throw ErrorFactory.create("Met more than one xpath single"
						+ " expression in " + xpath,
						270337);
			}
			Object result = lastEvaluatedDocument.get(0);
			// A ResultSequence is flattened into an array of its items, and any other single
			// result becomes a one-element array, so the constructor always receives Object[].
			if (result instanceof ResultSequence) {
				ResultSequence rs = (ResultSequence) result;
				Object[] array = new Object[rs.size()];
				for (int i = 0; i < array.length; i++) {
					array[i] = rs.get(i);
				}
				result = array;
			} else {
				result = new Object[] { result };
			}
			return (Object[]) result;
		} catch (XQueryException e) {
			throw ErrorFactory.create("Invalid xpath: " + e.getMessage(),
					270337);
		}
	}

	/**
	 * create xpath expression from xpath string.
	 * 
	 * @param xpath
	 *            xpath string
	 * @throws SQLException
	 *             if xpath is invalid
	 */
	public XPathExpression(String xpath) throws SQLException {
		this(evaluate(xpath));
	}

	/**
	 * create xpath expression from already parsed steps.
	 * 
	 * @param evaluatedQuery
	 *            node sequence
	 */
	private XPathExpression(Object[] evaluatedQuery) {
		// The evaluated items become the steps, joined with '/' when printed.
		super(new ObjectArrayList(evaluatedQuery), '/');
	}

	private Boolean attributeFlag;

	/**
	 * is current xpath expression a pointer to some attribute?
	 * 
	 * @return whether is attribute
	 */
	public boolean isAttribute() {
		// The result is cached after the first call, and a null flag means it has not been
		// computed yet. Only the last step decides the answer.
		if (attributeFlag == null) {
			attributeFlag = XmlUtil.isAttribute(getStep(getStepCount() - 1)) ? 
					Boolean.TRUE : Boolean.FALSE;
		}
		return attributeFlag == Boolean.TRUE;
	}

	/**
	 * return the text of the step at the given index.
	 * 
	 * @param base
	 *            the step to convert to string
	 * @return the step string
	 */
	public String toPathString(int base) {
		StringBuffer sb = new StringBuffer();
		appendStep(sb, base);
		return sb.toString();
	}

	/**
	 * returns the step name, without a single leading '/'.
	 */
	public String getStepName(int offset) {
		Object tmp = getStep(offset);
		if (tmp instanceof String)
			return (String) tmp;
		String step = String.valueOf(tmp);
		// Strips one leading '/' but keeps '//' and a lone "/": "/a" gives "a", while "//a" and
		// "/" are returned unchanged.
		if (step.length() > 1 && step.charAt(0) == '/'
				&& step.charAt(1) != '/') {
			step = step.substring(1);
		}
		return step;
	}

	/**
	 * joins the first offset steps of column and the suffix.
	 */
	protected final static String joinPath(ColumnRef column, int offset,
			String suffix) {
		// A null column yields the suffix as is, which may itself be null.
		if (column == null) {
			return suffix;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < offset) {
			column.appendStep(sb, i);
			i++;
		}
		// The '/' goes before the suffix only when steps were written: offset 0 with suffix "b"
		// gives "b", not "/b".
		if (suffix != null) {
			if (offset > 0)
				sb.append('/');
			sb.append(suffix);
		}
		return sb.toString();
	}

	/**
	 * joins the first offset values and the suffix.
	 */
	protected final static String joinValues(Object[] values, int offset,
			String suffix) {
		if (values == null)
			return suffix;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < offset) {
			// After the first value, '/' is written only before String values. Other objects are
			// appended directly to the previous text.
			if (i > 0) {
				if (values[i] instanceof String)
					sb.append('/');
			}
			sb.append(values[i].toString());
			i++;
		}
		if (suffix != null) {
			if (offset > 0)
				sb.append('/');
			sb.append(suffix);
		}
		return sb.toString();
	}

	protected static XPathExpression create(String[] paths, String name, int id) {
		String[] newPaths;
		XPathExpression xpath;
		// The name always becomes the last step. A null paths array gives a single-step
		// expression.
		if (paths == null)
			newPaths = new String[] { name };
		else
			newPaths = (String[]) ArrayUtil.append((Object[]) paths, (Object) name);
		xpath = new XPathExpression(newPaths);
		xpath.id = id;
		return xpath;
	}
}

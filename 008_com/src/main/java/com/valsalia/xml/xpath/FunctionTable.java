package com.valsalia.xml.xpath;

import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectIntHashMap;
import com.valsalia.xml.ExprNode;
import com.valsalia.xml.XmlNode;

/**
 * An XML table: the name of its row elements, the paths of its columns read from each row, the columns found by an
 * attribute's or a child's name, the columns a function gives (-1 for none) and the context its paths are read in;
 * and the functions an XPath step may call, by code from 100001 up. The functions' names are in no file, so no name
 * is known as a function's and no code is evaluated.
 */
public class FunctionTable {
	public String nodeName;

	public LocationStep[] steps;

	public EvalContext context;

	public int firstFunctionSlot = -1;

	public int secondFunctionSlot = -1;

	public ObjectIntHashMap attributeSlots = new ObjectIntHashMap(16);

	public ObjectIntHashMap childSlots = new ObjectIntHashMap(16);

	/** The steps of the table's path, as XPathUtils.compile gives them. */
	public ExprNode[] paths;

	/** Where the path repeats below its rows: each row's path of child positions, one list a row read so far. */
	public IntRowList rowPaths;

	/** The underlying rows read so far into rowPaths. */
	public int scannedRows;

	/** The values bound from the underlying row last read, and that row's number (-1 before any). */
	public Object[] currentValues;

	public long currentRow = -1;

	/** The node the path leads to in the document; null where it has none yet. */
	private XmlNode node;

	public FunctionTable() {
	}

	/** The table the path's steps lead to, at the node found for them, read in the context. */
	public FunctionTable(ExprNode[] paths, XmlNode node, EvalContext context) {
		this.paths = paths;
		this.node = node;
		this.context = context;
	}

	public XmlNode getNode() {
		return node;
	}

	public void setNode(XmlNode node) {
		this.node = node;
	}

	/** The name of a path's step. */
	public static String nameOf(ExprNode step) {
		return XPathUtils.stringValue(step, true);
	}

	/** The path of the first count steps, their names joined by '/'. */
	public static String pathOf(ExprNode[] steps, int count) {
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < count; i++)
			path.append(i == 0 ? "" : "/").append(nameOf(steps[i]));
		return path.toString();
	}

	/**
	 * The 1-based position a child column's name gives, the prefix followed by the number (an unnamed child is
	 * named so, "__child__3" for the third); -1 for any other name.
	 */
	public static int parseChildIndex(String name, String prefix) {
		if (name == null || !name.startsWith(prefix) || name.length() == prefix.length())
			return -1;
		try {
			return Integer.parseInt(name.substring(prefix.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The code of the function of the name, 0 where the name is no function's. */
	public static int lookupFunction(String name) {
		return 0;
	}

	public static int idOf(String name) {
		return lookupFunction(name);
	}

	/** Whether the name is a function's, which a node's own name is not taken for. */
	public static boolean isReservedName(String name) {
		return lookupFunction(name) > 0;
	}

	/** The value of the function of the code at the node; null, as no function is known. */
	public static Object evaluateFunction(Object node, int code, boolean ignoreCase) {
		return null;
	}

	public static Object invoke(Object node, int code, boolean ignoreCase) {
		return evaluateFunction(node, code, ignoreCase);
	}

	/** The step as a location step of its name, an attribute's where asked. */
	public static LocationStep compileStep(ExprNode step, boolean attribute) {
		LocationStep compiled = XPathUtils.newNameStep(XPathUtils.stringValue(step, true));
		if (attribute)
			compiled.setAttributeFlag(Boolean.TRUE);
		return compiled;
	}
}

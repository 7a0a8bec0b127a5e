package com.valsalia.sql.word;

import com.valsalia.xml.ValueWrapper;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.xpath.EvalContext;

/**
 * The styles of a Word document (its part word/styles.xml, read through the XML parser into a document): the w:style
 * elements under its root, each known by its w:styleId, which a paragraph or run names. Written from DocxNode, which
 * copies a style another document's node names into its own sheet under a free name.
 */
public class StyleSheet {

	private final XmlNode root;

	/** An empty sheet, for a document that has no styles part. */
	public StyleSheet() {
		root = new XmlNode("w:styles");
	}

	/** The sheet of a styles part as the parser read it. */
	public StyleSheet(ValueWrapper xml) {
		root = xml.getDelegate() != null ? xml.getDelegate() : new XmlNode("w:styles");
	}

	/** Whether it holds no style. */
	public boolean isEmpty() {
		for (int i = 0; i < root.size(); i++)
			if (isStyle(root.get2(i)))
				return false;
		return true;
	}

	/** Takes in the styles of the other sheet that this one has no style of the same id for. */
	public void merge(StyleSheet other) {
		for (int i = 0; i < other.root.size(); i++) {
			Object style = other.root.get2(i);
			if (isStyle(style) && find(nameOf((XmlNode) style)) == null)
				root.append(style);
		}
	}

	/** The style of the id; null where it has none. */
	public XmlNode find(String id) {
		for (int i = 0; id != null && i < root.size(); i++) {
			Object style = root.get2(i);
			if (isStyle(style) && id.equals(nameOf((XmlNode) style)))
				return (XmlNode) style;
		}
		return null;
	}

	/** The id a style is known by; null for no style. */
	public static String nameOf(XmlNode style) {
		if (style == null)
			return null;
		return style.getStringAttribute("w:styleId", 0, new EvalContext(null, 0, false));
	}

	/** Adds the style under the id given. */
	public void add(XmlNode style, String id) {
		style.setAttribute("w:styleId", id, 0, new EvalContext(null, 0, false));
		root.append(style);
	}

	private static boolean isStyle(Object node) {
		return node instanceof XmlNode && "w:style".equals(((XmlNode) node).getName());
	}
}

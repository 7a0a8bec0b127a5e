package com.valsalia.xml.parse;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * a named set of XPaths with an index over their steps.
 */
public class XPathSet {
	/**
	 * name of the list.
	 */
	public String name;
	
	/**
	 * set of the XPath queries.
	 */
	public XPathExpression[] paths;

	protected PathTrie index;

	/**
	 * whether names are compared ignoring case.
	 */
	public boolean caseInsensitive;

	/**
	 * rebuild the index of this XPathSet from paths.
	 */
	public void rebuildIndex() {
		index = PathTrie.build(paths, caseInsensitive);
	}

	/**
	 * path list.
	 * 
	 * @param name
	 * @param caseInsensitive
	 *            whether names are compared ignoring case.
	 */
	protected XPathSet(String name, ObjectArrayList paths,
			boolean caseInsensitive) {
		// The list is copied into an array and the index is built at once, so the set is
		// searchable after construction.
		this.name = name;
		this.paths = new XPathExpression[paths.getSize()];
		paths.copyInto(this.paths);
		this.caseInsensitive = caseInsensitive;
		rebuildIndex();
	}

	/**
	 * return true if p is prefix of q.
	 * 
	 * @param p
	 *            prefix path
	 * @param q
	 *            full path
	 * @param caseInsensitive
	 *            whether names are compared ignoring case.
	 * @return result
	 */
	public static boolean isPrefix(XPathExpression p, XPathExpression q,
			boolean caseInsensitive) {
		// The same instance is always a prefix. A p with more steps than q never is. Otherwise the
		// printed path strings are compared, lower-cased first when caseInsensitive.
		if (p == q) {
			return true;
		} else if (p.getStepCount() > q.getStepCount()) {
			return false;
		} else {
			if (caseInsensitive) {
				return q.getRawName().toLowerCase().startsWith(
						p.getRawName().toLowerCase());
			}
			return q.getRawName().startsWith(p.getRawName());
		}
	}

	/**
	 * add a path record.
	 * 
	 * @param id
	 *            id of the xpath
	 * @param str
	 *            xpath string
	 * @return the added xpath
	 * @throws java.sql.SQLException
	 *             if str is bad xpath string
	 */
	public XPathExpression addPath(int id, String str) throws SQLException {
		// Appends to paths and inserts into the existing index under the given id. rebuildIndex
		// numbers paths by array position instead, so after a rebuild the leaf numbers are
		// positions.
		XPathExpression xpath = new XPathExpression(str);
		this.paths = (XPathExpression[]) ArrayUtil.append(this.paths,
				xpath);
		PathTrie.insertPath(index, xpath, id, 0,
				caseInsensitive);
		return xpath;
	}
}

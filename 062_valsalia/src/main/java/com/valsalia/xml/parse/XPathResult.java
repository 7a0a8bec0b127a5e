/*
 * Holds the values of one parsed XPath expression, or a path of name segments built by withPath,
 * and renders them as slash-joined path strings. evaluate flattens a NodeList into its items and
 * wraps any other value in a one-element array. Parse errors and input with several expressions
 * become SQLExceptions with code 270337. getPath and booleanValue cache their results, and set
 * clears only the cached path.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ErrorFactory;
import com.valsalia.xml.NodeList;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.XmlUtils;

import java.sql.SQLException;

public class XPathResult {
	protected Object					values[];
	protected int 						kind;	
	private Boolean 					cachedBoolean;
	private String	 					cachedPath;
	public int 						count;
	public int 						position = -1, magic = -80298029;
	
	public  int size()                         {return values.length;}
	public  Object get(int i)                  {return values[i];}
	public  void set(int i,Object o)           {cachedPath = null; values[i] = o;}
	
	/**
	 * Parses the specified xpath string and returns its values.
	 */
	protected static Object[] evaluate(final String xpath) throws SQLException{
		try {
			XPathExpressionList m = new com.valsalia.xml.xpath.XPathParser().parse(xpath);
			if (m.size()>1) {
				throw ErrorFactory.createSQLException("Met more than one xpath single expression in "+xpath , 270337);				
			}
			Object v = m.get(0);
			if (v instanceof NodeList) {
				NodeList nl = (NodeList)v;
				Object[] o = new Object[nl.size()];
				for (int i=0; i<o.length; i++) {
					o[i] = nl.get(i);
				}
				return o;
			}
			else {
				return new Object[] {v};
			}
		}
		catch (SchemaException e) {
			throw ErrorFactory.createSQLException("Invalid xpath: "+e.getMessage() , 270337);
		}
	}

	/**
	 * Simple construction which parse specified xpath string to return a result.
	 */
	public XPathResult(final String xpath) throws SQLException{
		this(evaluate(xpath));
	}

	private XPathResult(final Object[] result) {
		this.values = result;
	}
	
	public boolean booleanValue() {
		if (cachedBoolean == null) {
			// True when the last value is an attribute. It is computed once, and set does not
			// reset it.
			cachedBoolean = XmlUtils.isAttribute(values[values.length-1]) ? Boolean.TRUE : Boolean.FALSE;
		}
		return cachedBoolean==Boolean.TRUE;
	} 
	
	public String getPath() {
		if (cachedPath == null) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<values.length; i++) {appendSegment(buffer,i);}
			cachedPath = buffer.toString();
		}
		return cachedPath;
	}
	
	public String getPathAt(final int i) {
		// Renders one segment on its own, so a String at an index above 0 comes back with a
		// leading slash, such as "/b".
		return appendSegment(new StringBuffer(),i).toString();
	}
	
	private StringBuffer appendSegment(final StringBuffer buf,final int i) {
		// A slash goes only before String values after the first one; other values are appended by
		// toString alone, so {"a","b"} gives "a/b".
		if (values[i] instanceof String  && i>0) {buf.append('/');}
		return buf.append(values[i].toString());
	}
	
	public String getString(final int i) {
		if (values[i] instanceof String) {
			return (String)values[i];
		}
		
		String string = values[i].toString();
		// Drops one leading slash but keeps a leading "//": "/a" becomes "a" and "//a" stays as it
		// is. String values are returned untouched.
		if (string.length()>1 && string.charAt(0)=='/' && string.charAt(1)!='/') {
			string = string.substring(1);
		}
		return string;
	}

	protected final static String joinPath(final Object path[],final int len,final String append) { 
		if (path==null) {
			return append; 
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<len; i++) {
			// Uses the same separator rule as appendSegment over the first len entries, then adds
			// append after a slash unless len is 0. For example, {"a","b"}, 2, "c" gives "a/b/c".
			if (i>0 && path[i] instanceof String) {sb.append('/');}
			sb.append(path[i].toString());
		}
		if (append!=null) {
			if (len>0) {sb.append('/');}
			sb.append(append);
		}
		return sb.toString();
	}
	
	protected static XPathResult withPath(String[] path,String name,final int kind) {
		if (path==null) {
			path = new String[] {name}; 
		}
		else {
			// A null path starts a one-segment path. The new XPathResult uses the array as its
			// values and takes the given kind.
			path = (String[])com.valsalia.global.ArrayUtil.append(path,name);
		}
		XPathResult rs = new XPathResult(path);
		rs.kind = kind;
		return rs;
	}
}

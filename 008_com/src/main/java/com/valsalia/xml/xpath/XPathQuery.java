/*
 * Holds a named set of LocationSteps with a root step, a function XmlNode and an EvalContext, and
 * keeps a PathIndex over the steps. init must run before buildIndex or addStep, because it fills
 * steps. buildIndex reads context.ignoreCase, so context must be set first.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

public class XPathQuery {

	public XPathQuery(LocationStep root, XmlNode functions2, EvalContext ec) {
		this.root = root;
		functions = functions2;
		context = ec;
	}

	/**
	 * The context given here replaces the one from the constructor, and the index is rebuilt from
	 * the new steps.
	 */
	public void init(String name, ObjectArrayList steps2, EvalContext options2) {
		this.name = name;
		steps = new LocationStep[steps2.size()];
		steps2.fillArray(steps);
		context = options2;
		buildIndex();
	}

	public void buildIndex() {
		index = PathIndex.build(steps, context.ignoreCase);
	}

	/**
	 * Identical objects always match, and a prefix with more components never matches. Otherwise
	 * the joined text of both steps is compared with startsWith, after lowercasing both when
	 * ignoreCase is set.
	 */
	public static boolean isPrefix(LocationStep prefix, LocationStep path, boolean ignoreCase) {
		if (prefix == path)
			return true;
		if (prefix.size() > path.size())
			return false;
		else if (ignoreCase)
			return path.joinAll().toLowerCase().startsWith(
					prefix.joinAll().toLowerCase());
		else
			return path.joinAll().startsWith(prefix.joinAll());
	}

	/**
	 * The new step is appended to steps, but it is indexed under the caller's position, which need
	 * not equal its slot in the array.
	 */
	public LocationStep addStep(int position, String name) throws SQLException {
		LocationStep result = new LocationStep(name);
		steps = (LocationStep[]) ArrayUtil.appendElement(steps, result);
		PathIndex.insert(index, result, position, 0, context.ignoreCase);
		return result;
	}

	protected PathIndex index;
	public LocationStep root;
	public LocationStep steps[];
	public String name;
	public XmlNode functions;
	public EvalContext context;
	
}

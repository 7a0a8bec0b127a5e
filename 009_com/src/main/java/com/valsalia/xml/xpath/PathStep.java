/*
 * Represents a slash-delimited XPath step that also carries column metadata (type, scale, value,
 * display index) when used as a table column. A step can chain to a parent step: appendJoined puts
 * the parent's joined path and the optional prefix text in front of this step's text, and
 * totalDepth sums component counts up the chain. isPredicate caches whether the last component
 * evaluates to true, and evaluate hands the step to XPathEvaluator.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.DelimitedName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.JsonCursor;
import com.valsalia.xml.XPathExpr;

public class PathStep extends DelimitedName implements XPathExpr, JsonCursor{

	private int axis;
	private int position;
	private int depth;
	private PathStep parent;
	private boolean flagged;
	private String prefix;
	private Boolean predicateResult;
	private int index = -1;
	/**
	 * Default type value; TableContext.build compares against it to tell whether a column declared
	 * a type.
	 */
	public int type = -80298029;
	public int scale;
	public Object value;
	private transient boolean matched = false;
	@Override
	public int getAxis(){
		return axis;
	}
	@Override
	public void setAxis(int axis){
		this.axis = axis;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public PathStep(String path, int axis){
		this(path);
		setAxis(axis);
	}
	public PathStep(String text){
		// Starts with a one-slot list holding text as the only component, joined with '/'.
		super(new ObjectArrayList(1), '/');
		add(text);
	}
	public PathStep(int axis, PathStep parent, String componentText, String xpath){
		this(componentText);
		setAxis(axis);
		this.parent = parent;
		this.prefix = xpath;
	}
	public PathStep(XPathExpr[] components){
		super(new ObjectArrayList(components), '/');
	}
	public boolean hasParent(){
		return parent != null;
	}
	public PathStep getParent(){
		return parent;
	}
	public boolean isFlagged(){
		return flagged;
	}
	public void setFlagged(boolean isAmbient){
		this.flagged = isAmbient;
	}
	@Override
	protected void appendJoined(StringBuffer sb){
		// A parent at depth 100001 (the value build gives its __self__ root) adds nothing, so
		// root-level columns join without a self segment. Both inserts go at position 0, so the
		// final order is parent path, then prefix, then this step's text.
		if(parent != null && parent.getDepth() != 100001)
		{
			if (prefix != null)
				sb.insert(0, prefix);
			
			sb.insert(0, getParent().getJoined());
		}
	}
	/**
	 * Counts components along the whole parent chain, e.g. a two-component step under a
	 * one-component parent gives 3.
	 */
	public int totalDepth(){
		int size = size();
		if(parent != null){
			size += parent.totalDepth();
		}
		return size;
	}
	
	public boolean isPredicate(){
		if(predicateResult == null){
			// Evaluated once from the last component and cached; setPredicateResult can preset the
			// answer or reset it with null.
			predicateResult = (XPathEvaluator.toBoolean(getObject(size() - 1)) ? Boolean.TRUE : Boolean.FALSE);
		}
		return predicateResult == Boolean.TRUE;
	}
	public void setPredicateResult(Boolean predicateResult){
		this.predicateResult = predicateResult;
	}
	@Override
	protected String toComponent(Object obj){
		return (obj == null ? null : XPathEvaluator.toStringValue(obj, true));
	}
	public int getIndex(){
		return this.index;
	}
	public void setIndex(int index){
		this.index = index;
	}
	public boolean isMatched(){
		return matched;
	}
	public void setMatched(boolean matched){
		this.matched = matched;
	}
	@Override
	public Object evaluate(Object xdbParam, XPathContext context){
		return XPathEvaluator.evaluate(xdbParam, this, context);
	}
	@Override
	public String format(boolean isHTML){
		return toString();
	}
}

package com.valsalia.xml.xpath;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.Cursor;
import com.valsalia.xml.ExprNode;

/**
 * A location step: a '/'-separated compound name whose last part may name an attribute ('@name').
 * Written from its callers (XPathQuery, PathIndex, XPathUtils.newNameStep).
 */
public class LocationStep extends CompoundName implements Cursor, ExprNode {
	private static final long serialVersionUID = 1L;

	/** Whether the step addresses an attribute; null until set or first asked. */
	private Boolean attributeFlag;

	/** The SQL type of the column the step gives, -80298029 until a table's values have decided it. */
	public int sqlType = -80298029;

	/** The scale of that column, where its type is NUMERIC. */
	public int scale;

	/** The widest text of its column; negative until measured. */
	private int width = -1;

	/** The code of the function the step calls (from 100001 up), 0 for a name step. */
	private int functionCode;

	/** Whether the step stands in a list whose items the table expands, each a row. */
	private boolean repeated;

	/** Whether the step has steps under it. */
	private boolean hasChildren;

	/** The step's place in the list its name was found in (a node's children or its schema's attributes). */
	private int position;

	public LocationStep(String name) {
		super(new ObjectArrayList(1), '/');
		add(name);
	}

	/** The path of the steps, one name each, as a table's compiled path is set into a document. */
	public LocationStep(ExprNode[] steps) {
		super(new ObjectArrayList(steps.length), '/');
		for (int i = 0; i < steps.length; i++)
			add(XPathUtils.stringValue(steps[i], true));
	}

	/** The step it stands under, null for a first step. */
	private LocationStep parent;

	/** A step of the name under the parent, the parent's steps and its own. */
	public LocationStep(int position, LocationStep parent, String name, String options) {
		super(new ObjectArrayList(parent.size() + 1), '/');
		for (int i = 0; i < parent.size(); i++)
			add(parent.getRawComponent(i));
		add(name);
		this.parent = parent;
		this.position = position;
	}

	public LocationStep getParent() {
		return parent;
	}

	public LocationStep(String name, int position) {
		this(name);
		this.position = position;
	}

	@Override
	public int getPosition() {
		return position;
	}

	/** Keeps where the name was last found, tried first next time. */
	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	/** The name of the step at the index, without the '@' that marks an attribute. */
	public String getStepName(int index) {
		String name = getUnescapedComponent(index);
		return name.length() > 0 && name.charAt(0) == '@' ? name.substring(1) : name;
	}

	/**
	 * Whether the step addresses an attribute: as set, else whether its last part is an '@' name.
	 */
	public boolean isAttribute() {
		if (attributeFlag == null) {
			Object last = getRawComponent(size() - 1);
			attributeFlag = Boolean.valueOf(last instanceof String && ((String) last).length() > 0
					&& ((String) last).charAt(0) == '@');
		}
		return attributeFlag.booleanValue();
	}

	public void setAttributeFlag(Boolean attribute) {
		this.attributeFlag = attribute;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}

	public boolean isRepeated() {
		return repeated;
	}

	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	/** What the step selects at the node, as XPathUtils works a location step out. */
	@Override
	public Object evaluate(Object current, EvalContext ctx) {
		return XPathUtils.evaluateWithContext(current, this, ctx);
	}
}

package com.valsalia.xml.xpath;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;

/**
 * A location step: a '/'-separated compound name whose last part may name an attribute ('@name').
 * Written from its callers (XPathQuery, PathIndex, XPathUtils.newNameStep).
 */
public class LocationStep extends CompoundName {
	private static final long serialVersionUID = 1L;

	/** Whether the step addresses an attribute; null until set or first asked. */
	private Boolean attributeFlag;

	/** The SQL type of the column the step gives, -80298029 until a table's values have decided it. */
	public int sqlType = -80298029;

	/** The scale of that column, where its type is NUMERIC. */
	public int scale;

	public LocationStep(String name) {
		super(new ObjectArrayList(1), '/');
		add(name);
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
}

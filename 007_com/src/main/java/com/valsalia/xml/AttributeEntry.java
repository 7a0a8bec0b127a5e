package com.valsalia.xml;

/**
 * An attribute declared for an element, as ElementAttributes maps its name: the declaration's
 * position among the element's attributes and the declaration itself.
 */
public final class AttributeEntry implements java.io.Serializable {
	private final int position;
	private final AttDef definition;

	public AttributeEntry(int position, AttDef definition) {
		this.position = position;
		this.definition = definition;
	}

	public AttDef getDefinition() {
		return definition;
	}
}

package com.syvilia.bridges.ea.core.internal.utils;

/**
 * The kinds of model objects that have an id of their own in the EA database. The name is the
 * type's part in URI fragments such as "factoryId_Element_42".
 */
public enum EAObjectType {
	PACKAGE("Package"), ELEMENT("Element"), ATTRIBUTE("Attribute"), OPERATION("Operation"), CONNECTOR("Connector");

	public final String name;

	private EAObjectType(String name) {
		this.name = name;
	}

	/**
	 * @return the type with the given name, or <code>null</code>.
	 */
	public static EAObjectType get(String name) {
		for (EAObjectType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}

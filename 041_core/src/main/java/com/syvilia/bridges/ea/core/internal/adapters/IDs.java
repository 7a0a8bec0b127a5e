package com.syvilia.bridges.ea.core.internal.adapters;

import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;

import java.util.Arrays;
import java.util.List;

/**
 * The EA type, id and GUID of a model object, with the further ids it is stored under.
 */
public class IDs {

	/** <code>null</code> for an object registered by its GUID only */
	public final EAObjectType eaElementType;
	public final Integer id;
	public final String guid;
	private final List<IDs> additionalIDs;

	public IDs(EAObjectType eaElementType, Integer id, String guid, IDs... additionalIDs) {
		this.eaElementType = eaElementType;
		this.id = id;
		this.guid = guid;
		this.additionalIDs = additionalIDs.length == 0 ? null : Arrays.asList(additionalIDs);
	}

	/**
	 * @return the further ids, or <code>null</code>
	 */
	public List<IDs> getAdditionalIDs() {
		return additionalIDs;
	}

	/**
	 * EA uses 0 for "no object", so only a number other than 0 is a valid id.
	 */
	public static boolean isValidId(Object id) {
		return id instanceof Number && ((Number) id).intValue() != 0;
	}

	@Override
	public String toString() {
		return "IDs [" + eaElementType + ", id=" + id + ", guid=" + guid + "]";
	}
}

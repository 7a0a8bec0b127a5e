package com.valsalia.global;

/**
 * The parts of an ALTER TABLE by their clause code, as SharedAccessDatabase.alterTable applies them:
 * column renames (93), added columns (92), dropped columns (67), foreign keys (157), column
 * changes (95) and a table rename (11), each the list of its items; a part not given is absent.
 */
public class TableAlteration extends IntObjectMap {

	/** The items of the part with that clause code, or null when it is not given. */
	public Object getSpec(int code) {
		return get(code);
	}
}

package com.valsalia.data.export.column;

import java.util.List;

/**
 * table interface define
 */
public interface Table extends Named{
	/**
	 * return is a temporary table
	 * @return boolean
	 */
	boolean isTemporary();
	/**
	 * @return List
	 */
	List getColumns();
	/**
	 * Implementations compare owners in equals and hash the owner's name.
	 */
	QualifiedName getOwner();
	boolean isEnabled();
}

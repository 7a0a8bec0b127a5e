package com.valsalia.sql;

import java.io.Serializable;

/**
 * The values a set operation collects. shared marks a value list that another DataSet still
 * holds, so the first change copies it; indexType is the order of the values (SymbolID.ASC or
 * DESC, as ValueSource.typeOf gives it).
 */
public abstract class DataSet implements Serializable
{
	protected boolean shared;
	protected int indexType;

	protected DataSet(boolean shared, int indexType)
	{
		this.shared = shared;
		this.indexType = indexType;
	}
}

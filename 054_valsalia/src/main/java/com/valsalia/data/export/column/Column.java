/*
 * Contract for column metadata, where each column is also a raw Comparator. UNSET_VALUE and
 * NO_VALUE share one value, so callers cannot tell an unset precision or scale from an unsupported
 * one.
 */
package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.PrecisionException;

import java.util.Comparator;

/**
 * tamplet column class
 */
public interface Column extends Named,Comparator {
	int UNSET_VALUE=-1234567;
	int NO_VALUE=-1234567;
	
	int getOrdinal();
	/**
	 * get column type object
	 * @return DataType
	 */
	DataType getType();
	
	int getPrecision();
	String getPrecisionString();
	String describe() throws PrecisionException;
	
	int getScale();
	String getScaleString();
	boolean isNullable();

}

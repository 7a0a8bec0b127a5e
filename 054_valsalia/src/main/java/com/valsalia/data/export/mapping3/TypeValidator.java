package com.valsalia.data.export.mapping3;

/**
 * represents an interface who support type specide verification
 */
public interface TypeValidator {
	/**
	 * check the precision and scale of current data type
	 * ,return a error message if not passed
	 * do no change
	 * @param aPrecision int
	 * @param aScale int
	 * @return String,return null if precision and scale valid
	 */
	String checkPrecisionScale(int aPrecision,int aScale);
	/**
	 * return best(suggest) scale value for given precision
	 * @param aPrecision int
	 * @return int
	 */
	int getScaleFor(int aPrecision);
	/**
	 * return best(suggest) precision value for given scale
	 * @param aScale int
	 * @return int
	 */
	int getPrecisionFor(int aScale);
	/**
	 * The bound queries declare PrecisionException, so every caller must catch it or pass it on.
	 */
	int getMinPrecision() throws PrecisionException;
	int getMaxPrecision() throws PrecisionException;
	int getMinScale() throws PrecisionException;
	int getMaxScale() throws PrecisionException;
	/**
	 * return is a numeic type or not
	 * @return boolean
	 */
	boolean isNumeric();
	/**
	 * return true is fixed precision and cannot be modified and set 
	 * @return boolean
	 */
	boolean isFixedPrecision();
	/**
	 * return true is database supports precision for current data type. 
	 * @return boolean
	 */
	boolean supportsPrecision();
	/**
	 * return true is database supports scale for current data type. 
	 * @return boolean
	 */
	boolean supportsScale();
}

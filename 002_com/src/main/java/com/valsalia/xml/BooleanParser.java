package com.valsalia.xml;

/**
 * Parsing of boolean and non-negative integer attribute values
 */
class BooleanParser {

	/**
	 * Convert a string to a boolean
	 * @param value A string to convert to boolean, may be null
	 * @return true if the trimmed string is "true" or "1"
	 */
	public static boolean parseBoolean(String value) throws XmlException{

		if (value == null)
			return false;
		value = value.trim();
		// The comparison is case sensitive after trimming, so "TRUE" gives false.
		return (value.equals("true") || value.equals("1"));
	}		


	/**
	 * Parse a non-negative integer; null yields 1
	 */
	public static int parseNonNegativeInt(String value) throws XmlException{

		// Missing input yields 1, not 0.
		if (value == null)
			return 1;

		value = value.trim();
		try{

		int a= Integer.parseInt(value);
		// This exception is caught below and rethrown with the same code and message, as is any
		// parse failure.
		if(a<0)
			throw new XmlException(2, "err:FOAR0002",
			"Need a NonNegativeInteger, but met "+value);
		return a;
		}catch(Exception e){
			throw new XmlException(2, "err:FOAR0002",e.getMessage());
			}
	}

}

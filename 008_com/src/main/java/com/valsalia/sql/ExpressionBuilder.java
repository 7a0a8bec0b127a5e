package com.valsalia.sql;

import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
* <P>
* For parsing transaction related SQL statements.
*/
class ExpressionBuilder
{
	Boolean accessMode = null;
	/**
	 * Sentinel meaning no isolation level was given; fromOptions keeps it when the option is
	 * absent.
	 */
	int isolationLevel = -80298029;

	/**
	 * Each option code may be set only once per SET TRANSACTION; a repeat is a syntax error that
	 * names the option.
	 */
	static protected void setOption(IntKeyHashMap options, int propertyCode, Object value) throws SQLException
	{
		if (options.containsKey(propertyCode))
		{
			throw SqlErrors.create("Syntax Error: SET TRANSACTION "
									 + optionName(propertyCode)
									 + "properity more than one time.", 270336);
		}

		options.put(propertyCode, value);
	}

	private static String optionName(int propertyCode)
	{
		// Codes 141 and 142 both report as isolation level, and 150 as access mode. Any other code
		// is reported with its number.
		switch (propertyCode)
		{
				case 141:
				case 142:
					return "isolation level";

				case 150:
					return "transaction access mode";
		}

		return "UNKNOWN OPTION " + propertyCode;
	}

	/**
	* Constructs a <code>ExpressionBuilder</code> object
	* that is used to manage the transaction-related rules'setting.
	*
	* @param isolationLevel -
	*            the option code of the isolation level
	* @param options -
	*            the config of the isolation level, accessMode rules.
	*/
	static protected ExpressionBuilder fromOptions(int isolationLevel, IntKeyHashMap options) throws SQLException
	{
		// The access mode must be stored as a Boolean, and the level under the key isolationLevel
		// as a Number. Options that are absent leave the defaults null and the sentinel.
		ExpressionBuilder s = new ExpressionBuilder();

		if (options.containsKey(150))
		{
			s.accessMode = (Boolean) options.get(150);
		}

		if (options.containsKey(isolationLevel))
		{
			s.isolationLevel = ((Number) options.get(isolationLevel)).intValue();
		}

		return s;
	}

}

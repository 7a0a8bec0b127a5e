/*
 * Gathers SET TRANSACTION options. setOption records each option once in an IntHashMap, keyed 167
 * for access mode and 158 for isolation level. fromOptions then turns the finished map into an
 * object and keeps the defaults for any key left out.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class TransactionOptions
{
	Boolean readOnly = null; // read/write

	int isolationLevel = -80298029; // default when no isolation level is given

	TransactionOptions()
	{
	}

	protected static void setOption(IntHashMap set, int optionName, Object optionValue) throws SQLException
	{
		if (set.containsKey(optionName))
		{
			// A second occurrence of the same key is a syntax error with code 270336 that names
			// the option; unknown keys are named by their number.
			throw SQLState.SQLException(
				new StringBuffer().append("Syntax Error: SET TRANSACTION ")
						.append(describeOption(optionName))
						.append("properity more than one time.")
						.toString(), 270336);
		}
		set.put(optionName,optionValue);
	}
	private static String describeOption(int optionName)
	{
		switch (optionName)
		{
			case 167:
				return "transaction access mode";
			case 158:
				return "isolation level";
			default:
				return new StringBuffer().append("UNKNOWN OPTION ").append(optionName).toString();
		}
	}

	protected static TransactionOptions fromOptions(IntHashMap optionSet) throws SQLException
	{
		TransactionOptions transactionOptions = new TransactionOptions();
		if (optionSet.containsKey(167))
		{
			transactionOptions.readOnly = (Boolean) optionSet.get(167);
		}
		if (optionSet.containsKey(158))
		{
			transactionOptions.isolationLevel = ((Number) optionSet.get(158)).intValue();
		}
		return transactionOptions;
	}
}

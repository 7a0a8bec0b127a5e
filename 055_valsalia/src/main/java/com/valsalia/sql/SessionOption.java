package com.valsalia.sql;

/**
 * Store the setting infomations for session.
 */
class SessionOption
	extends Clause
{
	protected String optionName;
	protected Boolean optionValue;

	protected SessionOption(String _optionName, Boolean _optionValue)
	{
		// Kind 2 marks this clause as a session setting made of a name and a Boolean.
		kind = 2;
		optionName = _optionName;
		optionValue = _optionValue;
	}
}

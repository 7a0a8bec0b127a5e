/*
 * Builds a flag column with code 6 from the nulls-first flag and option, and also keeps an option
 * list.
 */
package com.valsalia.sql;

import com.dorlafen.global.Expression;
import com.dorlafen.global.OptionList;

class ExtendedCommand extends FlagColumn{
	protected OptionList options;
	protected ExtendedCommand(Boolean nullsFirst,Expression option,OptionList options){
		super(6,nullsFirst,option);
		this.options=options;
	}
}

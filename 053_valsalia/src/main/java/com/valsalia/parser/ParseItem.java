package com.valsalia.parser;

/**
 * An item on the parser's stack: the grammar symbol it stands for and its value. Where a rule
 * builds an option (SqlActionMapper, for SEQUENCE and transaction options) the key is the option's
 * SymbolID and the value its setting. type is the item's own code: the operator of a set
 * operation's token, a data type's java.sql.Types code, a constraint's reference action, a column type
 * token's modifier (TypedColumn: not 0 makes the column nullable). Written
 * from its callers (SqlActionMapper).
 */
public class ParseItem
{
	public int key;
	public int type;
	public Object value;
	/** Where the item's text starts and ends in the statement (SqlLexer sets a token's); 0 when unknown. */
	public int start;
	public int end;

	public ParseItem(int key, Object value)
	{
		this.key = key;
		this.value = value;
	}
}

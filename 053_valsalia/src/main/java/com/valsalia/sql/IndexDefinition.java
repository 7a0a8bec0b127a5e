package com.valsalia.sql;

/**
 * An index as a constraint or CREATE INDEX defines it: its key expression (definition), its key
 * type (2 unique, 3 primary key, others plain) and whether each key sorts descending; an index
 * file also holds its expressions' text and compiled form and its key length.
 */
public class IndexDefinition extends AbstractStatement
{
	/**
	 * An index a statement defines, as the parser's rule 337 reduces it: the table it is on, its
	 * kind as written, its columns and flag.
	 */
	com.valsalia.sql.common.ColumnName table;
	String indexType;
	com.valsalia.global.ObjectList columns;
	Boolean flag;

	public IndexDefinition()
	{
	}

	IndexDefinition(com.valsalia.sql.common.ColumnName table, String indexType,
			com.valsalia.global.ObjectList columns, Boolean flag)
	{
		this.table = table;
		this.indexType = indexType;
		this.columns = columns;
		this.flag = flag;
	}

	public String definition;
	public int keyType;
	public boolean[] descending;

	/** The key expression as the index file stores it, and its second (FOR) expression. */
	public String expressionText;
	public String expressionText2;

	/** The two expressions as ExpressionParser compiled them; null until parsed. */
	public Object expression;
	public Object expression2;

	/** The length of a key in bytes. */
	public int keyLength;

	/** The index's name as its tag entry holds it; null for a file of one index. */
	protected byte[] name;

	/** The index's name read in encoding; null for a file of one index. */
	public String getName(String encoding)
	{
		return com.valsalia.global.TextCodec.decode(name, encoding);
	}

	/**
	 * Compiles the key expression (its text, else the definition) and the filter, as the index
	 * files' expressions are parsed.
	 */
	public void prepare() throws java.sql.SQLException
	{
		if (expressionText == null)
			expressionText = definition;
		expression = ExpressionParser.parseExpression(2, expressionText, 32, null);
		if (expressionText2 != null)
			expression2 = ExpressionParser.parseExpression(2, expressionText2, 32, null);
	}

	/** Takes the definition of other, an index as a file holds it. */
	public void fillFrom(IndexDefinition other)
	{
		definition = other.definition;
		keyType = other.keyType;
		descending = other.descending;
		expressionText = other.expressionText;
		expressionText2 = other.expressionText2;
		expression = other.expression;
		expression2 = other.expression2;
		keyLength = other.keyLength;
		name = other.name;
	}
}

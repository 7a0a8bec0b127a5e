/*
 * Statement node with type code 169, holding the DatabaseLink that owns it.
 */
package com.valsalia.sql;

class TagHolder extends AbstractStatement
{
	DatabaseLink owner;

	protected TagHolder(DatabaseLink owner)
	{
		type = 169;
		this.owner = owner;
	}
}

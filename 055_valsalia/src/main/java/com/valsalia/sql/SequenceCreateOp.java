/*
 * Carries a sequence name and an ifNotExists Boolean as a Clause whose kind is 67, keeping both
 * references as passed.
 */
package com.valsalia.sql;

/**
 * 存储序列语句的参数
 */
class SequenceCreateOp extends Clause
{
	protected com.valsalia.sql.common.TableInfo	sequenceName;
	protected Boolean	ifNotExists;

	protected SequenceCreateOp(	com.valsalia.sql.common.TableInfo sequenceName,	Boolean ifNotExists)
	{
		this.kind = 67;
		this.sequenceName = sequenceName;
		this.ifNotExists = ifNotExists;
	}
}

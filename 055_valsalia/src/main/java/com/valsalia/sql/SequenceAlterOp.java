/*
 * Carries a sequence name, a Boolean flag and an int-keyed option map as a Clause whose kind is 7,
 * keeping the references as passed.
 */
package com.valsalia.sql;

/**
 * 存储序列语句的参数
 */
class SequenceAlterOp extends Clause
{
	protected com.valsalia.sql.common.TableInfo			sequenceName;
	protected Boolean			flag;
	protected com.valsalia.global.IntHashMap			options;

	protected SequenceAlterOp(	com.valsalia.sql.common.TableInfo sequenceName,	Boolean flag,	com.valsalia.global.IntHashMap options)
	{
		this.kind = 7;
		this.sequenceName = sequenceName;
		this.flag = flag;
		this.options = options;
	}
}

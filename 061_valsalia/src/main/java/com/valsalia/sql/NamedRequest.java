/*
 * Packages a connection source, a name, a flag, a value and child index definitions into a
 * BaseIndex entry of type 3; the constructor only stores them.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

class NamedRequest
extends BaseIndex
{
	protected ConnectionInfo
	source;

	protected String
	name;
	protected Boolean
	flag;
	protected Object
	value;
	protected IndexDefinition[]
	children;

	protected NamedRequest(
		ConnectionInfo source,
		String name,
		Boolean flag,
		Object value,
		IndexDefinition[]
		children)
	{
		super();
		type=3;

		this.source=source;
		this.name=name;
		this.flag=flag;
		this.value=value;
		this.children=children;
	}
}

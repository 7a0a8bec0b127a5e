/*
 * A base connection that also keeps the Properties passed to its constructor, readable by
 * subclasses through getProperties.
 */
package com.valsalia.sql.common;

import java.util.Properties;

public abstract class ConfiguredConnection extends ConnectionBase
{
	private Properties properties=null;
	protected Properties getProperties() { return properties; }
	protected ConfiguredConnection(com.valsalia.global.ConnectionConfig config,Properties properties,EventTarget parent)
	{
		super(config,parent);
		this.properties=properties;
	}
}

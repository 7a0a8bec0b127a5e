/*
 * Stores connection details in a BaseIndex entry whose type code is set to 182.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

class DefaultCommand
extends BaseIndex
{
	protected ConnectionInfo
	details;

	protected DefaultCommand(
		ConnectionInfo details)
	{
		super();
		type=182;
		this.details=details;
	}
}

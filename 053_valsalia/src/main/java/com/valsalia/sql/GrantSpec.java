package com.valsalia.sql;

import com.valsalia.e.ParameterExpr;

/**
 * GRANT as the parser reduces it: the user (null for the current one), the privilege and its objects.
 */
class GrantSpec extends AbstractStatement {
	ParameterExpr user;
	String privilege;
	com.valsalia.global.ObjectList objects;

	GrantSpec(ParameterExpr user, String privilege, com.valsalia.global.ObjectList objects) {
		this.user = user;
		this.privilege = privilege;
		this.objects = objects;
	}
}

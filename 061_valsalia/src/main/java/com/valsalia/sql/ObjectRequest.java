/*
 * Request node of type 72 that carries a target connection info and the given value converted by
 * ParamUtil.toList with argument 59.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ObjectArrayList;

class ObjectRequest extends BaseIndex {
	protected com.valsalia.sql.common.ConnectionInfo target;
	protected ObjectArrayList converted;

	protected ObjectRequest(com.valsalia.sql.common.ConnectionInfo target, Object value) {
		type = 72;
		this.target = target;
		converted = ParamUtil.toList(value, 59);
	}

}

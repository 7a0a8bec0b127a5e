/*
 * Bundles a qualified sequence name, an ifNotExists flag and a ParamMap, the same three inputs
 * createSequence takes besides the connection.
 */
package com.valsalia.sql;

import com.valsalia.global.ParamMap;
import com.valsalia.sql.common.QualifiedName;

class SequenceCreateParams extends CursorBase {

	protected QualifiedName sequenceName;

	protected Boolean ifNotExists;

	protected ParamMap context;

	/**
	 * Type 7 marks this cursor as a create-sequence request.
	 */
	protected SequenceCreateParams(QualifiedName sequenceName, Boolean ifNotExists, ParamMap context) {
		type = 7;
		this.sequenceName = sequenceName;
		this.ifNotExists = ifNotExists;
		this.context = context;
	}

}

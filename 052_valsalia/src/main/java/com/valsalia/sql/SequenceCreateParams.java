package com.valsalia.sql;

import com.valsalia.global.SequenceOptions;
import com.valsalia.sql.common.QualifiedName;

class SequenceCreateParams extends CursorBase {

	protected QualifiedName sequenceName;

	protected Boolean ifNotExists;

	protected SequenceOptions context;

	/**
	 * Kind 7 marks this cursor as a create-sequence request.
	 */
	protected SequenceCreateParams(QualifiedName sequenceName, Boolean ifNotExists, SequenceOptions context) {
		type = 7;
		this.sequenceName = sequenceName;
		this.ifNotExists = ifNotExists;
		this.context = context;
	}

}

/*
 * Carries a qualified sequence name and an ifExists flag as a cursor of type 67.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class SequenceAlterParams extends CursorBase {

	protected QualifiedName name;

	protected Boolean ifExists;

	protected SequenceAlterParams(QualifiedName name, Boolean ifExists) {
		type = 67;
		this.name = name;
		this.ifExists = ifExists;
	}
}

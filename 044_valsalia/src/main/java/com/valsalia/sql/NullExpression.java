package com.valsalia.sql;

class NullExpression extends RecordBase {
	protected NullExpression() {
		// Has no fields; the type code alone marks it.
		typeCode = 169;
	}

}

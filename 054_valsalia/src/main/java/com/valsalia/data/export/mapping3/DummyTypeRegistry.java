/*
 * The constructor always throws PrecisionException, so construction never completes.
 * PrecisionException must be unchecked, since no throws clause is declared.
 */
package com.valsalia.data.export.mapping3;

import java.sql.DatabaseMetaData;

class DummyTypeRegistry extends TypeRegistry{
	protected DummyTypeRegistry(DatabaseMetaData aMeta) {
		throw new PrecisionException("You shouldn't never use this class,if you use,it is a error");
	}
}

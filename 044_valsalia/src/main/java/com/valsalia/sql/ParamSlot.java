/*
 * Holder of an id with a fixed initial value, an identifier and a reference count starting at 1.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ObjectIdentifier;

class ParamSlot {
	int id = -19720829;
	ObjectIdentifier identifier = null;
	int refCount = 1;
}

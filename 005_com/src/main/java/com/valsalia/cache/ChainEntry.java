/*
 * A LongObjectEntry with an extra int hash field, left unset here.
 */
package com.valsalia.cache;

class ChainEntry extends LongObjectEntry {
	int hash;

	protected ChainEntry(long key, Object value, LongObjectEntry next) {
		super(key, value, next);
	}
}

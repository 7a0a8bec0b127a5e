package com.valsalia.sql;

/**
 * The query state of a nested select of a statement, as resolveColumns makes one for each derived
 * part of an outer query (its holder and the part's position among that holder's children) before
 * the part's plan is built on it; a union built on it keeps it as its parent query.
 */
class DerivedQuery extends QueryState {
	protected DerivedQuery(ResourceHolder outer, int part) {
		super(outer);
	}
}

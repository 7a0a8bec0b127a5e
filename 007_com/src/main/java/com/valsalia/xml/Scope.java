/*
 * Links nested symbol scopes: each scope has its own symbol table and a parent, and it shares the
 * outermost scope as its root.
 */
package com.valsalia.xml;

class Scope {
	private Scope root;
	private Scope parent;
	private com.dorlafen.global.SymbolTable table;

	protected Scope getRoot() {
		return this.root;
	}

	/**
	 * A null parent makes this scope its own root; otherwise the parent's root is inherited.
	 */
	protected Scope(Scope parent) {
		if (parent == null) {
			this.root = this;
		} else {
			this.parent = parent;
			this.root = parent.root;
		}

		this.table = new com.dorlafen.global.SymbolTable();
	}

	protected void put(String name, Object value, boolean flag, Object extra) {
	}

	protected Object get(String name) throws XQueryException {
		return null;
	}
}

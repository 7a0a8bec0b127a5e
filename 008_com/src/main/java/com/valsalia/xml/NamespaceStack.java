package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

/**
 * The namespaces in scope while a document is read: each prefix bound to its URI (the empty prefix to the default
 * namespace), and the declarations made since the parser last reported them.
 */
public class NamespaceStack {
	private final ObjectArrayList prefixes = new ObjectArrayList();
	private final ObjectArrayList uris = new ObjectArrayList();
	private final ObjectArrayList declared = new ObjectArrayList();

	public void reset() {
		prefixes.clear();
		uris.clear();
		declared.clear();
	}

	/** The URI the innermost binding of the prefix gives, or null. */
	public String getUri(String prefix) {
		for (int i = prefixes.size() - 1; i >= 0; i--)
			if (prefix.equals(prefixes.get(i)))
				return (String) uris.get(i);
		return null;
	}

	public String getDefaultUri() {
		return getUri("");
	}

	public int getDeclaredCount() {
		return declared.size();
	}

	public String getDeclared(int i) {
		return (String) declared.get(i);
	}

	public void clearDeclared() {
		declared.clear();
	}
}

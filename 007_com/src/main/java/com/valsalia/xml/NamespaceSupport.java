/*
 * Tracks the namespace bindings in scope while nested elements are walked. Each element opens a
 * context with pushContext, declarePrefix adds bindings to it, processName and getUri resolve
 * names against the newest matching binding, and popContext drops that context's bindings.
 * Prefixed bindings sit on parallel array stacks, and the default namespace is saved on its own
 * stack only by contexts that declare one. Prefixes are matched by reference, so callers pass
 * interned strings; processName interns its own prefix.
 */
package com.valsalia.xml;

import com.dorlafen.global.IntStack;
import com.dorlafen.global.ParseStack;

public class NamespaceSupport {
	
	public static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	/**
	 * Parallel stacks where prefixes[i] is bound to uris[i]; top is the index of the newest
	 * binding, or -1 when empty, and both arrays start at 20 slots and double when full.
	 */
	private String[] prefixes = new String[20];
	private String[] uris = new String[20];
	private int top;
	private String defaultUri;
	private ParseStack defaultUriStack = new ParseStack(20);
	/**
	 * Number of bindings added in the current context; each enclosing context's count waits on
	 * contextStack.
	 */
	private int contextSize;
	private IntStack contextStack = new IntStack(20);
	/**
	 * Contexts opened since the current default namespace was declared; 0 means this context
	 * declared it, so popContext must restore the saved default.
	 */
	private int depth;
	private IntStack depthStack = new IntStack(20);

	public NamespaceSupport() {
		this.reset();
	}

	public void reset() {
		this.defaultUriStack.clear();
		this.contextStack.clear();
		this.depthStack.clear();
		this.top = -1;
		this.defaultUri = "";
		this.contextSize = 0;
		this.depth = 0;
	}

	public void pushContext() {
		this.depth++;
		this.contextStack.push(this.contextSize);
		this.contextSize = 0;
	}

	public void popContext() {
		if (this.depth <= 0) {
			this.depth = this.depthStack.pop();
			this.defaultUri = (String) this.defaultUriStack.pop();
		} else {
			this.depth--;
		}
		this.top -= this.contextSize;
		this.contextSize = this.contextStack.pop();
	}

	public void declarePrefix(String prefix, String uri) {
		if (prefix.length() == 0) {
			// Takes back pushContext's increment so that the saved depth is the parent's;
			// popContext restores it when depth has reached 0.
			this.depth--;
			this.depthStack.push(this.depth);
			this.defaultUriStack.push(this.defaultUri);
			this.depth = 0;
			this.defaultUri = uri;
		} else {
			// prefixes are compared by identity, so they are expected to be interned
			for (int i = 0; i < this.contextSize; i++)
				if (prefix == this.prefixes[this.top - i]) {
					this.uris[this.top - i] = uri;
					return;
				}

			this.top++;
			this.contextSize++;
			if (this.top >= this.prefixes.length) {
				int newLength = this.prefixes.length * 2;
				String[] newPrefix = new String[newLength];
				String[] newUri = new String[newLength];
				System.arraycopy(this.prefixes, 0, newPrefix, 0, this.prefixes.length);
				System.arraycopy(this.uris, 0, newUri, 0, this.prefixes.length);
				this.prefixes = newPrefix;
				this.uris = newUri;
			}
			this.prefixes[this.top] = prefix;
			this.uris[this.top] = uri;
		}
	}

	public String[] processName(String qName, String[] parts, boolean isAttribute) {
		int index = qName.indexOf(':');
		parts[2] = qName;
		if (index < 0) {
			// An unprefixed attribute is in no namespace, while an unprefixed element takes the
			// default namespace.
			parts[1] = qName;
			if (isAttribute)
				parts[0] = "";
			else
				parts[0] = this.defaultUri;
			return parts;
		}
		String prefix = qName.substring(0, index).intern();
		parts[1] = qName.substring(index + 1);
		parts[0] = this.getUri(prefix);
		// getUri returns the literal "" for an unbound prefix, so this reference check yields null
		// for an undeclared prefix.
		if (parts[0] == "")
			return null;
		else
			return parts;
	}

	public String getDefaultUri() {
		return this.defaultUri;
	}

	public String getUri(String prefix) {
		if (prefix == null || prefix.length() == 0)
			return this.defaultUri;
		if (prefix.equals("xml"))
			return "http://www.w3.org/XML/1998/namespace";
		for (int i = this.top; i >= 0; i--)
			if (prefix == this.prefixes[i])
				return this.uris[i];
		return "";
	}

	public int getDeclaredCount() {
		// The default namespace counts as one extra declaration when this context declared it with
		// a non-empty URI.
		return this.contextSize + (this.depth != 0 || this.defaultUri == ""?0:1);
	}

	public String getPrefix(int pos) {
		// Position 0 is the newest prefixed binding; the extra position contextSize reports the
		// default namespace under the empty prefix.
		if (pos == this.contextSize && this.depth == 0 && this.defaultUri != "")
			return "";
		else
			return this.prefixes[this.top - pos];
	}

	public String getUriAt(int pos) {
		if (pos == this.contextSize && this.depth == 0 && this.defaultUri != "")
			return this.defaultUri;
		else
			return this.uris[this.top - pos];
	}
}

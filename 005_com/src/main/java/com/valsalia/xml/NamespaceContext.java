/*
 * Tracks namespace prefix bindings across nested element scopes and resolves qualified names
 * against them. Bindings live in the parallel prefixes and uris arrays, used as a stack up to top,
 * and pending counts those added in the current scope. pushScope saves that count, and popScope
 * drops the scope's entries and restores it. The default namespace is kept apart in defaultUri,
 * and its previous value is saved on a stack whenever a new one is declared. Call pushScope for an
 * element before declaring its namespaces, and popScope once when the element ends.
 */
package com.valsalia.xml;

public class NamespaceContext
{
	public final static String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    /**
     * Entry i binds prefixes[i] to uris[i]; slots above top are stale and ignored.
     */
    private  String[] prefixes = new  String[20];

	private  String[] uris = new String[20];

	private int top;

	private String defaultUri;

	private com.dorlafen.global.ObjectStack uriBackup = new com.dorlafen.global.ObjectStack(20);

	/**
	 * Bindings added in the current scope, which occupy the top pending slots.
	 */
	private int pending;

	private com.dorlafen.global.IntStack scopeCounts = new com.dorlafen.global.IntStack(20);

		/**
		 * Scopes opened since the current default namespace was declared; 0 means the current
		 * scope declared it.
		 */
		private int scopeDepth;

	private com.dorlafen.global.IntStack scopeStarts = new com.dorlafen.global.IntStack(20);

	public NamespaceContext() {
		this.reset();
	}

	public void reset() {
		this.uriBackup.clear();
		this.scopeCounts.clear();
		this.scopeStarts.clear();

		this.top = -1;
		this.defaultUri = "";
		this.pending = 0;
		this.scopeDepth = 0;

	}

	public void pushScope() {
		this.scopeDepth++;
		this.scopeCounts.push(this.pending);
		this.pending = 0;
	}

	public void popScope() {
		// The scope at depth 0 declared the default namespace, so leaving it restores the saved
		// default and depth. Trace: pushScope gives depth 1; declaring a default saves 0 and sets
		// depth 0; pushScope gives 1; popScope gives 0; the final popScope restores 0 and the old
		// default.
		if (this.scopeDepth <= 0) {
		
			this.scopeDepth = this.scopeStarts.pop();
			this.defaultUri = (String) this.uriBackup.pop();
		}
		else {
			this.scopeDepth--;
		}
		// Drops this scope's bindings before restoring the enclosing scope's pending count.
		this.top -= this.pending;
		this.pending = this.scopeCounts.pop();
	}

	public void declarePrefix(String prefix, String uri){
		if (prefix.length() == 0) {
			// An empty prefix declares the default namespace; the previous one is saved.
			this.scopeDepth--; 
			// The decremented depth is saved because popScope restores it instead of decrementing,
			// so the scope still ends one level lower.
			this.scopeStarts.push(scopeDepth);
			this.uriBackup.push(this.defaultUri); 

			this.scopeDepth = 0; 
			this.defaultUri = uri; 
			return;
		}
		else { 
			// A prefix declared again in the same scope just gets its URI replaced.
			for (int i = 0; i < this.pending; i++) {
				// Only this scope's pending entries are searched. A prefix bound in an outer scope
				// gets a new entry that shadows it until popScope.
				if (prefix == prefixes[top - i]) { 
					this.uris[top - i] = uri; 
					return;
				}
			}

		
			this.top++;
			this.pending++;
			
			// Both arrays double together, for example from 20 to 40 when the 21st live binding is
			// added, so their indexes stay aligned.
			if (this.top >= this.prefixes.length) { 
				int len = this.prefixes.length;
				int size = len * 2;
				String[] prefixes2 = new String[size];
				String[] uris2 = new String[size];
				System.arraycopy(this.prefixes, 0, prefixes2, 0, len);
				System.arraycopy(this.uris, 0, uris2, 0, len);
				this.prefixes = prefixes2;
				this.uris = uris2;
			}

			this.prefixes[this.top] = prefix;
			this.uris[this.top] = uri;
		}
	}

	/**
	 * Fills resolvedName as [URI, local name, raw qName] and returns it, or returns null for an
	 * unbound prefix. With a bound to u, "a:b" gives [u, "b", "a:b"]; an unprefixed name takes ""
	 * when isDefaultNamespace is true and the current default otherwise.
	 */
	public String[] splitQName(String qName, String[] resolvedName, boolean isDefaultNamespace) 
	{
		int index = qName.indexOf(':');
		resolvedName[2] = qName;
		if (index < 0) {
			resolvedName[1] = qName;
			if (isDefaultNamespace)
			{
				resolvedName[0] = "";
			}
			else
			{
				resolvedName[0] = this.defaultUri;
			}
		}
		else {
			String prefix = qName.substring(0, index);
			resolvedName[1] = qName.substring(index + 1);
			resolvedName[0] = lookupUri(prefix);
			if (resolvedName[0] == "") {
				return null;
			}
		}

		return resolvedName;
	}

	public String getDefaultUri()
	{
		return this.defaultUri;
	}

	public String lookupUri(String prefix)
	{
		if ((prefix == null) || (prefix.length() == 0)) {
			return defaultUri;
		}

		
		if (prefix.equals("xml")) { 
			return XML_NAMESPACE; 
		}

		// The search runs newest first, so the innermost binding of a prefix wins; "" means no
		// binding was found.
		for (int i = this.top; i >= 0; i--)	{
			if (prefix.equals(prefixes[i])) { 
				return uris[i]; 
			}
		}
		return ""; 
	}

	public int getDeclaredCount()
	{

		// This scope's prefix bindings plus one for a default namespace declared in this scope.
		return this.pending + (this.scopeDepth == 0 && this.defaultUri != "" ? 1
				: 0);
	}

	public String getPrefix(int index)
	{
		// Index 0 is the newest binding, counting down from top, and index pending is the
		// default-namespace slot. With a then b declared, 0 gives b and 1 gives a.
		return ((index == this.pending) && (this.scopeDepth == 0)
				&& (this.defaultUri != "") ? "" : prefixes[this.top
				- index]);
	}

	public String getUri(int index)
	{
		return ((index == this.pending) && (this.scopeDepth == 0)
				&& (this.defaultUri != "") ? defaultUri
				: uris[this.top - index]);
	}
}

package com.valsalia.xml;

import com.valsalia.global.IntStack;
import com.valsalia.global.ObjectStack;

/**
 * Stack for efficiently storing XML namespace bindings.
 */
public class NamespaceStack {
    public static final String XML_NAMESPACE_URI = "http://www.w3.org/XML/1998/namespace";

    /**
     * Parallel arrays: prefixes[i] is bound to uris[i]. Entries 0..top are live, and the newest is
     * at top.
     */
    private String[] prefixes = new String[20], uris = new String[20];

    /** top of stack for indices */
    private int top;

    private String defaultUri;

    /** Stack of previous default URIs. */
    private ObjectStack undoStack = new ObjectStack(20);

    /** Number of new (prefix,uri) pairs in the current scope */
    private int scopeSize;

    /** Stack for scopeSizes */
    private IntStack levels = new IntStack(20);

    /**
     * Scopes entered since the default namespace was last declared.
     */
    private int depth;

    /**
     * Saved depth values used to restore the default URI when popping.
     */
    private IntStack markers = new IntStack(20);

    public NamespaceStack() {
        reset();
    }

    public void reset() {
        undoStack.clear();
        levels.clear();
        markers.clear();
        top = -1;
        defaultUri = "";
        scopeSize = 0;
        depth = 0;
    }

    /** Push context. */
    public void pushScope() {
        // depth counts scopes since the last default declaration. A default declaration resets it
        // to 0, so popScope can tell when to restore the previous default.
        ++depth;
        levels.push(scopeSize);
        scopeSize = 0;
    }

    /** Pop context. */
    public void popScope() {
        // Example: pushScope makes depth 1, and addPrefix("", u) saves marker 0 and sets depth 0.
        // popScope then restores depth 0 and the earlier default URI.
        if (depth <= 0) {
            depth = markers.pop();
            defaultUri = (String) undoStack.pop();
        } else {
            --depth;
        }
        // Drops this scope's prefixed bindings before restoring the outer scope's count.
        top -= scopeSize;
        scopeSize = levels.pop();
    }

    /** Binds a prefix to a URI in the current scope. */
    public void addPrefix(String prefix, String uri) {
        // prefix of zero-length signifies the default prefix
        if (prefix.length() == 0) {
            --depth;
            markers.push(depth);
            undoStack.push(defaultUri);
            depth = 0;
            defaultUri = uri;
        } else {
            // if previous prefix does exist
            for (int i = 0; i < scopeSize; ++i) {
                // Prefixes are compared with ==, so only the same String instance matches.
                // Rebinding a prefix inside the current scope overwrites its URI instead of adding
                // an entry.
                if (prefix == prefixes[top - i]) {
                    uris[top - i] = uri;
                    return;
                }
            }

            ++top;
            ++scopeSize;

            // Both arrays double when full, e.g. from 20 to 40 on the 21st live binding.
            if (top >= prefixes.length) {
                int len = prefixes.length;
                String[] newPrefixes = new String[len * 2], newUris = new String[len * 2];
                System.arraycopy(prefixes, 0, newPrefixes, 0, len);
                System.arraycopy(uris, 0, newUris, 0, len);
                prefixes = newPrefixes;
                uris = newUris;
            }

            // prefix does not exist
            prefixes[top] = prefix;
            uris[top] = uri;
        }
    }

    // Resolve Element or attribute name.
    public String[] resolveQName(String qName, String[] nameparts, boolean emsource) {
        // nameparts needs at least three slots: [0] URI, [1] local name, [2] the qName. Returns
        // null for an unbound prefix.
        int colon = qName.indexOf(':');

        nameparts[2] = qName;
        // prefix does not exist
        if (colon < 0) {
            nameparts[1] = qName;
            // Unprefixed names get "" when emsource is true and the default URI otherwise.
            if (emsource)
                nameparts[0] = "";
            else
                nameparts[0] = defaultUri;
            return nameparts;
        } else {
            // prefix exists
            String prefix = qName.substring(0, colon);
            nameparts[1] = qName.substring(colon + 1);

            // The comparison is by reference, so it relies on the "" literal that getNamespaceUri
            // returns for an unbound prefix.
            if ((nameparts[0] = getNamespaceUri(prefix)) == "")
                return null;

            return nameparts;
        }

    }

    /** Get uri associated with default prefix. */
    public String getDefaultUri() {
        return defaultUri;
    }

    /**
     * Returns the URI bound to the prefix, the default URI for a null or empty
     * prefix, or "" if the prefix is unbound.
     */
    public String getNamespaceUri(String prefix) {
        if (prefix == null || prefix.length() == 0) // default prefix lookup.
            return defaultUri;
        else if (prefix.equals("xml"))
            return XML_NAMESPACE_URI;
        else {
            // The search starts at the newest binding, so inner scopes shadow outer ones.
            for (int i = top; i >= 0; --i) {
                if (prefix.equals(prefixes[i])) {
                    return uris[i];
                }
            }
            return "";
        }
    }

    /** Number of declarations in the current scope, including a default one. */
    public int getDeclarationCount() {
        // The default declaration counts only when made in this scope (depth 0) and when its URI
        // is not the "" instance.
        return scopeSize + ((depth == 0 && defaultUri != "") ? 1 : 0);
    }

    /**
     * Returns the prefix of the declaration at the specified position in the
     * current scope.
     * 
     * @param position
     *            The position of the declaration.
     */
    public String getPrefixAt(int position) {
        // Positions count back from top, with 0 the newest. Example: two prefixed bindings plus a
        // counted default give a count of 3. Positions 0 and 1 read prefixes[top] and
        // prefixes[top-1], and position 2 returns "" with the default URI.
        return (position != scopeSize) || (depth != 0) || (defaultUri == "") ?
                prefixes[top - position] : "";
    }

    /**
     * Returns the uri of the declaration at the specified position in the
     * current scope.
     * 
     * @param position
     *            The position of the declaration.
     */
    public String getUriAt(int position) {
        return (position != scopeSize) || (depth != 0) || (defaultUri == "") ?
                uris[top - position] : defaultUri;
    }
}

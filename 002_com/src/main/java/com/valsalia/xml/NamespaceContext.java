/*
 * Tracks prefix to namespace URI bindings while a document's elements are opened and closed.
 * Bindings sit on one stack in prefixes and uris, top marks its last slot, and declCount counts
 * those made in the current context, with bindingCounts saving each outer count. The default
 * namespace is handled apart: declaring it saves the old default and the context depth, and
 * popContext restores both once the depth drops back to zero. Each element takes pushContext, then
 * its declarations, then lookups, then popContext in reverse order.
 */
package com.valsalia.xml;

public class NamespaceContext
{

    public static final String XML_NAMESPACE_URI = "http://www.w3.org/XML/1998/namespace";
    /**
     * Both arrays start at 20 slots and double together when a declaration passes their end.
     */
    private String prefixes[];
    private String uris[];
    private int top;
    private String defaultUri;
    private java.util.Stack<Object> defaultUriStack;
    private int declCount;
    private java.util.Stack<Integer> bindingCounts;
    /**
     * Counts contexts pushed since the latest default-namespace declaration; popContext restores
     * the default only when this is zero.
     */
    private int depth;
    /**
     * Holds the outer depth saved by each default declaration, paired with defaultUriStack.
     */
    private java.util.Stack<Integer> contextMarks;

    public NamespaceContext()
    {
        prefixes = new String[20];
        uris = new String[20];
        defaultUriStack = new java.util.Stack<>();
        bindingCounts = new java.util.Stack<>();
        contextMarks = new java.util.Stack<>();
        reset();
    }

    public void reset()
    {
        defaultUriStack.clear();
        bindingCounts.clear();
        contextMarks.clear();
        top = -1;
        defaultUri = "";
        declCount = 0;
        depth = 0;
    }

    public void pushContext()
    {
        depth++;
        bindingCounts.push(declCount);
        declCount = 0;
    }

    public void popContext()
    {
        if(depth <= 0)
        {
            // Example: pushContext, then declarePrefix("", u) saves depth 0 and the old default;
            // the matching popContext finds depth 0 and brings both back.
            depth = contextMarks.pop();
            defaultUri = (String)defaultUriStack.pop();
        } else
        {
            depth--;
        }
        // Drops this context's bindings from the stack by moving top back, leaving the array slots
        // to be overwritten.
        top -= declCount;
        declCount = bindingCounts.pop();
    }

    public void declarePrefix(String prefix, String uri)
    {
        // An empty prefix declares the default namespace
        if(prefix.length() == 0)
        {
            // The context holding the declaration is taken off the count before it is saved, so a
            // declaration right after one pushContext saves 0.
            depth--;
            contextMarks.push(depth);
            defaultUriStack.push(defaultUri);
            depth = 0;
            defaultUri = uri;
            return;
        }
        // Only this context's bindings are searched; a prefix already bound here gets its URI
        // replaced instead of a new slot.
        for(int i = 0; i < declCount; i++)
            if(prefix == prefixes[top - i])
            {
                uris[top - i] = uri;
                return;
            }

        top++;
        declCount++;
        if(top >= prefixes.length)
        {
            int s = prefixes.length;
            int s2 = s * 2;
            String tmp2[] = new String[s2];
            String tmp3[] = new String[s2];
            System.arraycopy(prefixes, 0, tmp2, 0, s);
            System.arraycopy(uris, 0, tmp3, 0, s);
            prefixes = tmp2;
            uris = tmp3;
        }
        prefixes[top] = prefix;
        uris[top] = uri;
    }

    // Fills parts with uri, local name and raw name; null when the prefix is not declared
    public String[] processName(String raw, String parts[], boolean isAttr)
    {
        // Only the first colon splits the name, so anything after it, colons included, becomes the
        // local name.
        int s = raw.indexOf(':');
        parts[2] = raw;
        if(s < 0)
        {
            parts[1] = raw;
            // An unprefixed attribute gets no namespace, while an unprefixed element takes the
            // current default.
            if(isAttr)
                parts[0] = "";
            else
                parts[0] = defaultUri;
            return parts;
        }
        String prefix = raw.substring(0, s);
        parts[1] = raw.substring(s + 1);
        parts[0] = getUri(prefix);
        if(parts[0] == "")
            return null;
        return parts;
    }

    public String getDefaultUri()
    {
        return defaultUri;
    }

    public String getUri(String prefix)
    {
        if(prefix == null || prefix.length() == 0)
            return defaultUri;
        if(prefix.equals("xml"))
            return "http://www.w3.org/XML/1998/namespace";
        // Searched from the newest binding down, so an inner declaration hides an outer one of the
        // same prefix.
        for(int i = top; i >= 0; i--)
            if(prefix.equals(prefixes[i]))
                return uris[i];

        // The empty string means the prefix is unbound; processName turns that into a null result.
        return "";
    }

    public int getDeclaredCount()
    {
        // Adds one slot for a default namespace declared in the current context, which is when
        // depth is zero and the default is set.
        return declCount + (depth != 0 || defaultUri == "" ? 0 : 1);
    }

    public String getDeclaredPrefix(int index)
    {
        // Index 0 is the newest binding of this context; index declCount, one past the last
        // binding, stands for the default namespace declaration.
        if(index == declCount && depth == 0 && defaultUri != "")
            return "";
        else
            return prefixes[top - index];
    }

    public String getDeclaredUri(int index)
    {
        if(index == declCount && depth == 0 && defaultUri != "")
            return defaultUri;
        else
            return uris[top - index];
    }

}

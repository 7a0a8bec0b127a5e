package com.valsalia.xml;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;

/**
 * The namespace declarations in scope while a document is parsed, and the prefixes declared
 * since they were last reported.
 */
public class NamespaceStack
{
	private final ObjectArrayList scopes = new ObjectArrayList();
	private final ObjectArrayList declared = new ObjectArrayList();

	public NamespaceStack()
	{
		reset();
	}

	public void reset()
	{
		scopes.clear();
		declared.clear();
		scopes.add(new EncodingMap());
	}

	/** Opens the scope of an element. */
	public void push()
	{
		scopes.add(new EncodingMap());
	}

	/** Closes the scope of an element. */
	public void pop()
	{
		if (scopes.getSize() > 1)
		{
			scopes.deleteIndex(scopes.getSize() - 1);
		}
	}

	/** Binds PREFIX ("" for the default namespace) to URI in the innermost scope. */
	public void declare(String prefix, String uri)
	{
		((EncodingMap) scopes.get(scopes.getSize() - 1)).put(prefix == null ? "" : prefix, uri);
		declared.add(prefix == null ? "" : prefix);
	}

	/** The URI PREFIX is bound to, searched from the innermost scope, or "" when unbound. */
	public String getUri(String prefix)
	{
		for (int i = scopes.getSize() - 1; i >= 0; i--)
		{
			Object uri = ((EncodingMap) scopes.get(i)).get(prefix == null ? "" : prefix);
			if (uri != null)
			{
				return (String) uri;
			}
		}
		return "";
	}

	public String getDefaultUri()
	{
		return getUri("");
	}

	public int getDeclaredCount()
	{
		return declared.getSize();
	}

	public String getDeclaredPrefix(int i)
	{
		return (String) declared.get(i);
	}

	public void clearDeclared()
	{
		declared.clear();
	}
}

/*
 * A named item with an enabled flag and an optional expression, compared and hashed by name alone,
 * so it equals another element or a plain String with the same name.
 */
package com.valsalia.sql.common;

public abstract class NamedElement implements Identifiable
{
	private String name;
	private boolean enabled;
	private boolean withExpression;
	private String expression;

	public NamedElement(String name,boolean enabled,boolean withExpression,String expression)
	{
		this.name=name;
		this.enabled=enabled;
		// When withExpression is false the expression argument is discarded and getExpression
		// returns null.
		if(withExpression)
		{
			this.withExpression=withExpression;
			this.expression=expression;
		}
	}

	public final String getName() { return name; }

	public final boolean isEnabled() { return enabled; }
	public final void setEnabled(boolean enabled) { this.enabled=enabled; }

	public final String getExpression() { return expression; }
	public final boolean isWithExpression() { return withExpression; }

	public final boolean equals(Object obj)
	{
		if(obj instanceof NamedElement) return name.equals(((NamedElement)obj).name);
		if(obj instanceof String) return name.equals((String)obj);
		return false;
	}

	public final int hashCode()
	{
		return name==null ? 0 : name.hashCode();
	}
}

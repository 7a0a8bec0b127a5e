package com.valsalia.sql.common;

/**
 * Base class for names that may be quoted and may carry an alias.
 */
public abstract class AbstractName implements Nameable
{
	private String name = null;
	private boolean quoted = false;
	private boolean hasAlias = false;
	private String alias = null;
	
	/**
	 * Create a name with the specified text and whether or not it is quoted.
	 * The alias is only stored when hasAlias is true.
	 */
	public AbstractName(String name, boolean quoted, boolean hasAlias, String alias)
	{
		this.name = name;
		this.quoted = quoted;
		// When hasAlias is false the alias argument is ignored, so getAlias returns null.
		if(hasAlias)
		{
			this.hasAlias = hasAlias;
			this.alias  = alias;
		}
	}

	/**
	 * @see Nameable#getName
	 */
	@Override
	public final String getName()
	{
		return this.name;
	}

	/**
	 * @see Nameable#isQuoted
	 */
	@Override
	public final boolean isQuoted()
	{
		return this.quoted;
	}

	public final void setQuoted(boolean quoted)
	{
		this.quoted = quoted;
	}
	
	@Override
	public final String getAlias()
	{
		return alias;
	}
	
	@Override
	public final boolean hasAlias()
	{
		return hasAlias;
	}

	/**
	 * Two names are equal when their name texts are equal; a String is
	 * compared with the name text directly.
	 * 
	 * @param obj
	 *            another object
	 * @return true if obj has the same name text
	 */
	@Override
	public final boolean equals(Object obj)
	{
		if (obj instanceof AbstractName)
		{
			// Only the name text is compared; quoting and alias are ignored.
			return name.equals(((AbstractName) obj).name);	
		}

		if (obj instanceof String)
		{
			// A plain String compares equal to a name with the same text.
			return name.equals((String) obj);
		}

		// anything else is not equal
		return false;
	}

	/**
	 * Hash code based on the name text only, consistent with equals.
	 * 
	 * @return hash code of the name text
	 */
	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}
}

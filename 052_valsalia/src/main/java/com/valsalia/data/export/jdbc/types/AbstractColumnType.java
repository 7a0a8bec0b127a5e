/*
 * Base column type holding a SQL template, the name derived from it, and searchable and variable
 * flags. Subclasses supply the type name, the rules, the validation and the adjustability answers,
 * and toString reports getTypeName.
 */
package com.valsalia.data.export.jdbc.types;

import com.valsalia.data.export.util2.StringUtil;

abstract class AbstractColumnType implements ColumnType
{
	private boolean	searchable	   = true;

	short			kind		   = 1;

	boolean			variable	   = false;

	/**
	 * Same value as ColumnType.UNSET_VALUE, the unset marker TypeSpec compares against.
	 */
	int				sentinel	   = -1234567;

	protected String			   sqlName;

	protected String			   template;

	/**
	 * The template must be non-null, since indexOf is called on it. Without a '?' the template
	 * becomes sqlName unchanged. Otherwise sqlName is the result of StringUtil.removeChars on '?'
	 * followed by StringUtil.replaceAll of "()" with an empty string.
	 */
	protected void setTemplate(String template)
	{
		this.template = template;
		if (template.indexOf("?") < 0)
		{
			sqlName = this.template;
		}
		else
		{
			sqlName = StringUtil.replaceAll(StringUtil.removeChars(template, '?'), "()", "");
		}
	}

	protected void setSearchable(boolean searchable)
	{
		this.searchable = searchable;
	}

	protected void setVariable(boolean isVariable)
	{
		this.variable = isVariable;
	}

	/**
	 * variable starts false, so a type counts as fixed length until setVariable(true) is called.
	 */
	public final boolean isFixedLength()
	{
		return(!this.variable);
	}

	/**
	 * Does this type allow a precision component to be specified?
	 */
	public abstract boolean isPrecisionAdjustable();

	public abstract String getTypeName();

	public abstract TypeRules getTypeSpec();

	public abstract String validate(int precision, int scale) throws InvalidTypeException;

	public final boolean isVariable()
	{
		return(this.variable);
	}

	/**
	 * Does this type allow a scale component to be specified
	 */
	public abstract boolean isScaleAdjustable();

	public boolean isSearchable()
	{
		return(this.searchable);
	}

	public final String toString()
	{
		return(getTypeName());
	}
}

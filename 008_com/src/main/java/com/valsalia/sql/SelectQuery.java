/*
 * Holds the parts of a select statement, built either from from, where, group and having pieces or
 * around a SetOperationChain. configure adds the remaining parts. When otherInfo holds exactly one
 * SelectRewriter or SelectWrapper, configure returns what that object makes of the query instead
 * of the query itself. writeTo appends rows of tag, kind, value and name that describe the query.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SelectQuery extends BufferedResult
{
	protected		Object				  target;

	protected		Object				  source;

	protected		com.dorlafen.global.ObjectArrayList				  columns;

	protected		com.dorlafen.global.ObjectArrayList				  fields;

	protected		String				  outfile;

	protected		com.dorlafen.global.ObjectArrayList				  intoList;

	protected		Object []			  values;

	protected		com.dorlafen.global.ObjectArrayList				  keys;

	protected		Boolean				  flag;

	protected		com.dorlafen.global.ObjectArrayList				  setValues;

	protected		com.dorlafen.global.ObjectArrayList				  extra;

	protected		Object []			  params;

	protected		SetOperationChain	  clause;

	/**
	 * from goes to target, where to source and group to columns. A having list becomes fields, a
	 * having string becomes outfile, and anything else sets neither.
	 */
	protected											  SelectQuery			(Object from, Object where, com.dorlafen.global.ObjectArrayList group, Object having)
	{
		typeCode = 69;
		this.target = from;
		this.source = where;
		this.columns = group;

		if (having instanceof com.dorlafen.global.ObjectArrayList)
			fields = (com.dorlafen.global.ObjectArrayList) having;
		else if (having instanceof String)
			outfile = (String) having;
	}

	protected SelectQuery								  configure				(com.dorlafen.global.ObjectArrayList otherInfo, Object showFields, Object [] fromList, com.dorlafen.global.ObjectArrayList pairs, Boolean flag, Object ord) throws SQLException
	{
		buffer = otherInfo;

		intoList = com.dorlafen.global.ValueConverter.toList (showFields, 1042);
		values = fromList;
		keys = pairs;
		// flag is kept only when pairs is given.
		if (pairs != null)
			this.flag = flag;
		if (ord != null)
			setValues = com.dorlafen.global.ValueConverter.toList (ord, 1042);

		if (otherInfo.size () == 1)
		{
			Object p = otherInfo.get (0);
			if (p instanceof SelectRewriter)
				return ((SelectRewriter) p).applyTo (this);
			if (p instanceof SelectWrapper)
				return ((SelectWrapper) p).applyTo (this);
		}

		return this;
	}

	protected											  SelectQuery			(SetOperationChain clause)
	{
		typeCode = 69;
		this.clause = clause;
	}

	@Override
	protected void										  writeTo				(com.dorlafen.global.ObjectArrayList vector)
	{
		String tag = getName ();
		super.writeTo (vector);

		if (columns != null)
		{
			for (int i = 0; i < columns.size (); ++i)
			{
				Object o = columns.get (i);
				// A String [] column entry is written as "*".
				if (o instanceof String [])
					o = "*";
				vector.append (new Object [] { tag, "COLUMN", o, name });
			}
		}

		if (outfile != null)
			vector.append (new Object [] { tag, "OUTFILE", outfile, name });

		// The set-operation chain writes its own rows under this query's name.
		if (clause != null)
			clause.appendSql (vector, name);

		appendTo (vector, intoList);
	}
}

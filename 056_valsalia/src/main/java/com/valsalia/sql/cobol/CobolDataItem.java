/*
 * Holds one data item of a COBOL record description: its level, name, PICTURE, usage, sign kind,
 * VALUE, REDEFINES target and its RENAMES and OCCURS clauses. applyClauses passes each parsed
 * clause, in list order, to applyClause, which picks the field to fill by the clause's tag and
 * copies the clause's data or value into it.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;

import java.sql.SQLException;

/**
 * A data item of a COBOL record description with its clauses.
 */
class CobolDataItem
{ 
	protected transient int level;
	
	protected transient String name;
	
	protected transient boolean isSynchronized;
	protected transient boolean isJustified;
	protected transient PictureNode picture;
	ParseList children;
	
	protected transient Object value; 

	protected transient String redefines;
	protected transient int usage;
	protected transient int signKind;
	protected transient CobolClause renamesClause;
	protected transient CobolClause occursClause;
	
	CobolDataItem parent;
	
	protected CobolDataItem()
	{
		
	}
	
	protected void applyClauses(ParseList clauses)throws SQLException
	{
		for(int n=0;n<clauses.size();n++)
		{
			applyClause((CobolClause)clauses.get(n));
		}
	}
	
	protected void applyClause(CobolClause item)throws SQLException
	{
		// A second RENAMES or OCCURS clause raises an SQLException. Any other repeated tag
		// overwrites the earlier value, and an unknown tag is ignored.
		switch(item.tag)
		{
			case 1: // RENAMES
				if(renamesClause!=null)
					throw ErrorFactory.create("RENAMES clause can't be defined more than one time",270336);
				
				renamesClause=item;
				break;
			case 2:
				value=item.data;
				break;
			case 3:
				isSynchronized=true;
				break;
			case 4:
				isJustified=true;
				break;
			case 5: // OCCURS
				if(occursClause!=null)
					throw ErrorFactory.create("OCCURS clause can't be defined more than one time",270336);
				
				occursClause=item;
				break;
			case 6:
				usage=item.value;
				break;
			case 7:
				picture=(PictureNode)item.data;
				break;
			case 8:
				signKind=item.value;
				break;
			case 9:
				redefines=(String)item.data;
				break;
		}
	}
}

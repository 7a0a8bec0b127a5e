/*
 * Semantic actions for a table-driven parser of COBOL data descriptions: reduce receives a rule
 * number and the value stack, reads that rule's symbols at offsets below yysize, and returns a
 * ParseValue holding the object it built. Level-numbered entries become CobolDataItem objects
 * whose CobolClause lists are applied once the entry is complete, and these items are collected
 * into CopybookSource statements that are gathered into ParseList results. A separate family of
 * rules builds Declaration objects and fills in one field per reduction. DataName, DefaultValue,
 * PictureNode and IndexKey values are built bottom-up and passed up to the rules that use them.
 * Lists are grown in place as a rule repeats, so the same ParseList object travels through
 * successive reductions, and several collecting rules skip null children so that an absent
 * optional part leaves no entry.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ParseList;
import com.valsalia.global.ValueStack;
import com.valsalia.global.ErrorFactory;
import com.valsalia.parser.ParseValue;
import com.valsalia.parser.ParseState;
import com.valsalia.d.ParseNode;
import com.valsalia.sql.IndexKey;

import java.sql.SQLException;

class CobolParserActions {
	CobolParser yyengine;

	// Runs the semantic action of the given grammar rule on the value stack and returns the reduced value.
	public final ParseValue reduce(final int _action, final ParseState yystate, final ValueStack yydataStack, final int yysize) throws SQLException {
		// Each case handles one grammar rule and reads that rule's symbols by offset, with the
		// rightmost symbol at yysize and yysize-k the symbol k places to its left. Slots that a
		// case does not read are never touched. An action number with no case falls to default and
		// raises an SQLException.
		switch (_action) {
		case 0: {
			ParseList list=null;
			// The list is taken from the slot just left of the top, and the top symbol itself is
			// not read.
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			yystate.get();
			return new ParseValue( 0, list );
		}
		case 1: {
			ParseList list=null;
			// Unlike case 0, the statement list here is read from the top slot.
			list = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			CopybookSource st=new CopybookSource();
			st.addStatements(list);
			// The statements are wrapped in a CopybookSource that has no sourceName, and it becomes a
			// one-element list.
			ParseList l=new ParseList();
			l.add(st);
			return new ParseValue( 1, l );
		}
		case 2: {
			ParseList list=null;
			list = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 1, list );
		}
		case 3: {
			ParseList list=null;
			list = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 1, list );
		}
		case 4: {
			// Slot yysize-1 is not read. Options may be null, in which case the CopybookSource
			// keeps whatever applyOptions would otherwise have changed.
			String _sourceName = (String) ((ParseValue) yydataStack.get(yysize-3)).value;
			ParseList o = (ParseList) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList sels = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			CopybookSource st=new CopybookSource();
			st.sourceName =_sourceName;
			if (o!=null)
				st.applyOptions(o);
			// The result is always a new one-element list, which case 5 then extends as further
			// named sources follow.
			st.addStatements(sels);
			ParseList l=new ParseList();
			l.add(st);
			return new ParseValue( 5 , l );
		}
		case 5: {
			ParseList list=null;
			// The earlier list, five slots down, is extended in place, so a run of named sources
			// ends up in the ParseList that case 4 created. Calling list.add here requires that
			// value to be non-null.
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-5)).value;
			String _sourceName = (String) ((ParseValue) yydataStack.get(yysize-3)).value;
			ParseList o = (ParseList) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList sels = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			CopybookSource st=new CopybookSource();
			st.sourceName =_sourceName;
			if (o!=null)
				st.applyOptions(o);
			st.addStatements(sels);
			list.add(st);
			return new ParseValue( 5 , list );
		}
		case 6: {
			ParseList list=null;
			// Starts a fresh CobolDataItem list that case 7 then grows one item at a time.
			CobolDataItem o = (CobolDataItem) ((ParseValue) yydataStack.get(yysize)).value;
			list = new ParseList();
			list.add(o);
			return new ParseValue( 4, list );
		}
		case 7: {
			ParseList list=null;
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem o = (CobolDataItem) ((ParseValue) yydataStack.get(yysize)).value;
			// The CobolDataItem list is extended in place, not copied.
			list.add(o);
			return new ParseValue( 4, list );
		}
		case 8: {
			// The empty form yields null rather than an empty list, and case 9 treats that null as
			// "no list yet".
			return new ParseValue( 2, null );
		}
		case 9: {
			ParseList list=null;
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			// The child value may be null, a single object or a ParseList. A null child adds
			// nothing, and a ParseList child is flattened into the result rather than nested.
			Object o = ((ParseValue) yydataStack.get(yysize)).value;
			if (o!=null) {
				if (list==null) {
					// When there is no list yet, a ParseList child is adopted as the result
					// itself, not copied, so later additions change that same object. For example,
					// with list null and a child list [A,B], the result is that child list; a
					// later single child C makes it [A,B,C].
					if (o instanceof ParseList)
						list=(ParseList)o;
					else {
						list=new ParseList();
						list.add(o);
					}
				}
				else if (o instanceof ParseList)
					list.addAll((ParseList)o);
				else
					list.add(o);
			}
			return new ParseValue( 2, list );
		}
		case 10: {
			ParseList list=null;
			// The Declaration sits one slot below the top, and the top slot is not read. A null
			// Declaration is dropped, and the list is created on the first non-null one.
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-2)).value;
			Declaration o = (Declaration) ((ParseValue) yydataStack.get(yysize-1)).value;
			if (o!=null) {
				if (list==null) {
					list=new ParseList();
					list.add(o);
				}
				else
					list.add(o);
			}
			return new ParseValue( 2, list );
		}
		case 11: {
			Object st = null;
			st = ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 3, st );
		}
		case 12: {
			CopybookSource st = null;
			st = (CopybookSource) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 3, st );
		}
		case 13: {
			CopybookSource st = null;
			st = (CopybookSource) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 3, st );
		}
		case 14: {
			Declaration decl =null;
			// A Declaration starts from a name and a picture value. The picture here is an untyped
			// Object, while case 26 later stores a String into decl.picture.
			String name = (String) ((ParseValue) yydataStack.get(yysize-1)).value;
			Object picture = ((ParseValue) yydataStack.get(yysize)).value;
			decl=new Declaration(name, picture);
			return new ParseValue( 38, decl );
		}
		case 15: {
			Declaration decl =null;
			// Same as case 14, but the qualifier comes from the top slot and slot yysize-1 is
			// skipped.
			String name = (String) ((ParseValue) yydataStack.get(yysize-3)).value;
			Object picture = ((ParseValue) yydataStack.get(yysize-2)).value;
			String qualifier = (String) ((ParseValue) yydataStack.get(yysize)).value;
			decl=new Declaration(name, picture);
			decl.qualifier=qualifier;
			return new ParseValue( 38, decl );
		}
		case 16: {
			Declaration decl =null;
			// The level comes from the value two slots above the Declaration. Number.intValue
			// truncates any fractional part, and a value that is not a Number fails the cast with
			// a ClassCastException.
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-3)).value;
			ParseValue t = ((ParseValue) yydataStack.get(yysize-1));
			decl.level=((Number)t.value).intValue();
			return new ParseValue( 38 , decl );
		}
		case 17: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-1)).value;
			ParseValue t = ((ParseValue) yydataStack.get(yysize));
			// This stores the token's type code, not its value. Cases 22 and 24 record sync and
			// usage the same way.
			decl.occurs=t.type;
			return new ParseValue( 38 , decl );
		}
		case 18: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			DataName t = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			// redefines takes either a DataName (this case) or, in case 19, a DefaultValue built
			// from a literal token's type and value, so readers of the field must handle both
			// types.
			decl.redefines=t;
			return new ParseValue( 38 , decl );
		}
		case 19: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			decl.redefines=new DefaultValue(r.type,r.value);
			return new ParseValue( 38 , decl );
		}
		case 20: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-1)).value;
			return new ParseValue( 38 , decl );
		}
		case 21: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			String alias = (String) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 38 , decl );
		}
		case 22: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-1)).value;
			ParseValue t = ((ParseValue) yydataStack.get(yysize));
			decl.sync=t.type;
			return new ParseValue( 38 , decl );
		}
		case 23: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			// Declaration fields such as value, values and picture are overwritten if the same
			// clause appears twice, so the last occurrence wins.
			decl.value = (String) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 38 , decl );
		}
		case 24: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-1)).value;
			ParseValue t = ((ParseValue) yydataStack.get(yysize));
			decl.usage=t.type;
			return new ParseValue( 38 , decl );
		}
		case 25: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			decl.values = (Object[]) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 38 , decl );
		}
		case 26: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			decl.picture= (String) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 38 , decl );
		}
		case 27: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			Object[] tt = (Object[]) ((ParseValue) yydataStack.get(yysize)).value;
			// The conditions list is created lazily, so a Declaration with no condition entries
			// keeps conditions as null. Each entry is an Object[] triple from cases 30 to 32.
			if (decl.conditions==null)
				decl.conditions=new ParseList();
			decl.conditions.add(tt);
			return new ParseValue( 38, decl );
		}
		case 28: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-2)).value;
			// dependsOn is replaced on each occurrence. Case 29 sets it from the slot below the
			// top instead.
			decl.dependsOn = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 38 , decl );
		}
		case 29: {
			Declaration decl =null;
			decl = (Declaration) ((ParseValue) yydataStack.get(yysize-3)).value;
			decl.dependsOn = (DataName) ((ParseValue) yydataStack.get(yysize-1)).value;
			DataName value = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 38 , decl );
		}
		case 30: {
			Object[] objs =null;
			String conditionName = (String) ((ParseValue) yydataStack.get(yysize)).value;
			// Condition triples hold the name, then either the name again or a ParseList of
			// values, then a flag. The flag is FALSE here, TRUE in case 31 where the name sits one
			// slot lower, and FALSE in case 32 where slot 1 holds the value list.
			objs=new Object[]{conditionName,conditionName,Boolean.FALSE};
			return new ParseValue( 40 , objs );
		}
		case 31: {
			Object[] objs =null;
			String conditionName = (String) ((ParseValue) yydataStack.get(yysize-1)).value;
			objs=new Object[]{conditionName,conditionName,Boolean.TRUE};
			return new ParseValue( 40 , objs );
		}
		case 32: {
			Object[] objs =null;
			String conditionName = (String) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList values = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			objs=new Object[]{conditionName,values,Boolean.FALSE};
			return new ParseValue( 40 , objs );
		}
		case 33: {
			String objs =null;
			objs = (String) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 39 , objs );
		}
		case 34: {
			DefaultValue objs =null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			// Wraps a literal token as a DefaultValue built from its type code and raw value.
			objs=new DefaultValue(r.type,r.value);
			return new ParseValue( 39 , objs );
		}
		case 35: {
			return new ParseValue( 6, null );
		}
		case 36: {
			Object list;
			// The slot four below the top may hold null, a single CopybookSource, or a ParseList
			// of them. The shape widens on each new source: null becomes the lone CopybookSource,
			// a lone one becomes a two-element list, and an existing list is appended to.
			Object o= ((ParseValue) yydataStack.get(yysize-4)).value;
			String _sourceName = (String) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList obj= (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			CopybookSource st = new CopybookSource();
			// On the first source the result is the CopybookSource itself, with no list around it.
			// Case 37 depends on this three-way shape.
			if (o==null) {
				list=st;
			}
			else if (o instanceof CopybookSource) {
				ParseList l=new ParseList();
				l.add(o);
				l.add(st);
				list=l;
			}
			else {
				ParseList l=(ParseList)o;
				l.add(st);
				list=l;
			}
			// The name and options are set after st is placed, which is correct because the list
			// or result holds the same object, not a copy.
			st.sourceName=_sourceName;
			if (obj!=null)
				st.applyOptions(obj);
			return new ParseValue( 6, list );
		}
		case 37: {
			Object o= ((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem tt = (CobolDataItem) ((ParseValue) yydataStack.get(yysize)).value;
			CopybookSource st;
			Object list;
			// The slot value is null, one CopybookSource, or a ParseList of CopybookSource built only by
			// case 36. A list there always holds at least two statements, so taking the last
			// element never fails on an empty list. New data items always go to the most recent
			// statement.
			if (o==null) {
				st = new CopybookSource();
				list=st;
			}
			else if (o instanceof CopybookSource) {
				st = (CopybookSource)o;
				list=st;
			}
			else {
				ParseList l=(ParseList)o;
				st = (CopybookSource) l.get(l.size()-1);
				list=l;
			}
			// The item is added to whichever CopybookSource was chosen above, so the returned
			// value keeps the same shape it arrived with.
			st.addStatement(tt);
			return new ParseValue( 6, list );
		}
		case 38: {
			return new ParseValue( 7, null );
		}
		case 39: {
			CopybookSource st = null;
			st = (CopybookSource) ((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem tt = (CobolDataItem) ((ParseValue) yydataStack.get(yysize)).value;
			// The first item creates the CopybookSource, and later reductions pass that same
			// object back in and add to it. Case 41 repeats this for a different result symbol.
			if (st==null) st=new CopybookSource();
			st.addStatement(tt);
			return new ParseValue( 7, st );
		}
		case 40: {
			return new ParseValue( 8, null );
		}
		case 41: {
			CopybookSource st = null;
			st = (CopybookSource) ((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem tt = (CobolDataItem) ((ParseValue) yydataStack.get(yysize)).value;
			if (st==null) st=new CopybookSource();
			st.addStatement(tt);
			return new ParseValue( 8, st );
		}
		case 42: {
			return new ParseValue( 10, null );
		}
		case 43: {
			ParseList list=null;
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			// A null clause is dropped and the list is only created for the first real clause, so
			// an entry whose clauses all reduce to null yields a null list. Callers such as case
			// 94 check for that before applying clauses.
			CobolClause st = (CobolClause) ((ParseValue) yydataStack.get(yysize)).value;
			if (st!=null) {
				if (list==null)
					list=new ParseList();
				list.add(st);
			}
			return new ParseValue( 10, list );
		}
		case 44: {
			ParseList list=null;
			// Same as case 43, except slot yysize-1 is skipped between the list and the new
			// clause.
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-2)).value;
			CobolClause st = (CobolClause) ((ParseValue) yydataStack.get(yysize)).value;
			if (st!=null) {
				if (list==null)
					list=new ParseList();
				list.add(st);
			}
			return new ParseValue( 10, list );
		}
		case 45: {
			// These clause rules produce no value, so cases 43, 44 and 101 skip them when
			// collecting clauses and they have no effect on the data item.
			return new ParseValue( 11, null );
		}
		case 46: {
			return new ParseValue( 11, null );
		}
		case 47: {
			return new ParseValue( 11, null );
		}
		case 48: {
			return new ParseValue( 11, null );
		}
		case 49: {
			return new ParseValue( 11, null );
		}
		case 50: {
			return new ParseValue( 11, null );
		}
		case 51: {
			return new ParseValue( 11, null );
		}
		case 52: {
			return new ParseValue( 11, null );
		}
		case 53: {
			String name = (String) ((ParseValue) yydataStack.get(yysize)).value;
			// Of the rules returning this symbol, only this one builds a clause. Its kind code 29
			// pairs with the name taken from the top slot.
			CobolClause st=new CobolClause(29,name);
			return new ParseValue( 11, st );
		}
		case 54: {
			return new ParseValue( 11, null );
		}
		case 55: {
			return new ParseValue( 11, null );
		}
		case 56: {
			return new ParseValue( 12, null );
		}
		case 57: {
			return new ParseValue( 12, null );
		}
		case 58: {
			return new ParseValue( 13, null );
		}
		case 59: {
			return new ParseValue( 13, null );
		}
		case 60: {
			return new ParseValue( 13, null );
		}
		case 61: {
			return new ParseValue( 14, null );
		}
		case 62: {
			return new ParseValue( 14, null );
		}
		case 63: {
			DefaultValue objs =null;
			DataName exp = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 14, objs );
		}
		case 64: {
			DefaultValue objs =null;
			DataName exp = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 14, objs );
		}
		case 65: {
			DefaultValue objs =null;
			DataName exp = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 14, objs );
		}
		case 66: {
			return new ParseValue( 15, null );
		}
		case 67: {
			return new ParseValue( 15, null );
		}
		case 68: {
			return new ParseValue( 16, null );
		}
		case 69: {
			DataName func = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			// Passes the DataName through unchanged, while case 68 gives null for the empty form.
			return new ParseValue( 16, func );
		}
		case 70: {
			DataName func =null;
			func = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 17, func );
		}
		case 71: {
			DataName func =null;
			func = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 17, func );
		}
		case 72: {
			String name= (String) ((ParseValue) yydataStack.get(yysize)).value;
			// A new DataName holds only its name. Qualifiers are added afterwards by cases 73 and
			// 74.
			DataName exp = new DataName();
			exp.name=name;
			return new ParseValue( 18 , exp );
		}
		case 73: {
			DataName exp = (DataName) ((ParseValue) yydataStack.get(yysize-2)).value;
			String parentName = (String) ((ParseValue) yydataStack.get(yysize)).value;
			// The qualifier is appended only when parentName is already a list, so a DataName
			// whose parentName is null keeps only its own name.
			if (exp.parentName!=null)
				exp.parentName.add(parentName);
			return new ParseValue( 18 , exp );
		}
		case 74: {
			DataName exp = (DataName) ((ParseValue) yydataStack.get(yysize-2)).value;
			String parentName = (String) ((ParseValue) yydataStack.get(yysize)).value;
			if (exp.parentName!=null)
				exp.parentName.add(parentName);
			return new ParseValue( 18 , exp );
		}
		case 75: {
			DataName exp =null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			exp=new DataName();
			// Only the token's type code is kept as the special register type, and the token value
			// is not stored.
			exp.specialRegisterType = r.type;
			return new ParseValue( 19 , exp );
		}
		case 76: {
			DataName exp =null;
			String name = (String) ((ParseValue) yydataStack.get(yysize)).value;
			exp=new DataName();
			// Cases 76 and 77 share specialRegisterType 1 and differ only in the owner: a String
			// name here, any object in case 77.
			exp.specialRegisterType = 1;
			exp.owner=name;
			return new ParseValue( 19 , exp );
		}
		case 77: {
			DataName exp =null;
			Object o = ((ParseValue) yydataStack.get(yysize)).value;
			exp=new DataName();
			exp.specialRegisterType = 1;
			exp.owner=o;
			return new ParseValue( 19 , exp );
		}
		case 78: {
			return new ParseValue( 21, null );
		}
		case 79: {
			return new ParseValue( 21, null );
		}
		case 80: {
			ParseList objs=null;
			String level = (String) ((ParseValue) yydataStack.get(yysize)).value;
			objs=new ParseList();
			// Starts a string list that case 81 extends in place, which requires that list to be
			// non-null.
			objs.add(level);
			return new ParseValue( 22 , objs );
		}
		case 81: {
			ParseList objs=null;
			objs = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			String level = (String) ((ParseValue) yydataStack.get(yysize)).value;
			objs.add(level);
			return new ParseValue( 22 , objs );
		}
		case 82: {
			DataName expr = null;
			return new ParseValue( 23, expr );
		}
		case 83: {
			DataName expr = null;
			return new ParseValue( 23, expr );
		}
		case 84: {
			DataName expr = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 24, expr );
		}
		case 85: {
			DefaultValue obj = (DefaultValue) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 24, obj );
		}
		case 86: {
			DefaultValue obj = null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			obj=new DefaultValue(r.type,r.value);
			return new ParseValue( 37, obj );
		}
		case 87: {
			DefaultValue obj =null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			// This differs from case 86 only in the leading true argument to DefaultValue.
			obj=new DefaultValue(true,r.type,r.value);
			return new ParseValue( 37, obj );
		}
		case 88: {
			return new ParseValue( 25, null );
		}
		case 89: {
			return new ParseValue( 25, null );
		}
		case 90: {
			return new ParseValue( 26, null );
		}
		case 91: {
			return new ParseValue( 26, null );
		}
		case 92: {
			DataName o = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			// Starts a DataName list that case 93 grows in place, with entries kept in source
			// order.
			ParseList list = new ParseList();
			list.add(o);
			return new ParseValue( 27, list );
		}
		case 93: {
			ParseList list = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			DataName o = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			list.add(o);
			return new ParseValue( 27, list );
		}
		case 94: {
			// Layout: level three slots down, name two slots down, clause list one slot down. The
			// top slot is not read. The level must already be an Integer, so any other type fails
			// the cast.
			Integer level=(Integer)((ParseValue) yydataStack.get(yysize-3)).value;
			String name=(String)((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList o=(ParseList)((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem st=new CobolDataItem();
			st.level=level;
			st.name=name;
			if (o!=null)
				st.applyClauses(o);
			return new ParseValue( 9, st );
		}
		case 95: {
			Integer level=(Integer)((ParseValue) yydataStack.get(yysize-3)).value;
			ParseList o=(ParseList)((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem st=new CobolDataItem();
			st.level=level;
			// An entry without a name gets the fixed name "FILLER". Case 96 is the same with one
			// fewer symbol, so its level sits two slots down.
			st.name="FILLER";
			if (o!=null)
				st.applyClauses(o);
			return new ParseValue( 9, st );
		}
		case 96: {
			Integer level=(Integer)((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList o=(ParseList)((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem st=new CobolDataItem();
			st.level=level;
			st.name="FILLER";
			if (o!=null)
				st.applyClauses(o);
			return new ParseValue( 9, st );
		}
		case 97: {
			Integer level=(Integer)((ParseValue) yydataStack.get(yysize-3)).value;
			String name=(String)((ParseValue) yydataStack.get(yysize-2)).value;
			// Cases 97 and 99 take a single CobolClause rather than a list and apply it with
			// applyClause.
			CobolClause o=(CobolClause)((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem st=new CobolDataItem();
			st.level=level;
			st.name=name;
			if (o!=null)
				st.applyClause(o);
			return new ParseValue( 9, st );
		}
		case 98: {
			Integer level=(Integer)((ParseValue) yydataStack.get(yysize-3)).value;
			String name=(String)((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList o=(ParseList)((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem st=new CobolDataItem();
			st.level=level;
			st.name=name;
			if (o!=null)
				st.applyClauses(o);
			return new ParseValue( 9, st );
		}
		case 99: {
			Integer level=(Integer)((ParseValue) yydataStack.get(yysize-3)).value;
			String name=(String)((ParseValue) yydataStack.get(yysize-2)).value;
			CobolClause o=(CobolClause)((ParseValue) yydataStack.get(yysize-1)).value;
			CobolDataItem st=new CobolDataItem();
			st.level=level;
			st.name=name;
			if (o!=null)
				st.applyClause(o);
			return new ParseValue( 9, st );
		}
		case 100: {
			return new ParseValue( 28, null );
		}
		case 101: {
			ParseList list=null;
			list = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			// Works like case 43. A null list means no clause produced a value.
			CobolClause st = (CobolClause) ((ParseValue) yydataStack.get(yysize)).value;
			if (st!=null) {
				if (list==null)
					list=new ParseList();
				list.add(st);
			}
			return new ParseValue( 28, list );
		}
		case 102: {
			CobolClause st =null;
			PictureNode picture= (PictureNode) ((ParseValue) yydataStack.get(yysize)).value;
			// Each clause pairs a numeric kind code with its data: 7 with a PictureNode, 6 and 8
			// with a token type code, 9 with a reference string, and 4 and 3 with 0.
			st=new CobolClause(7,picture);
			return new ParseValue( 29, st );
		}
		case 103: {
			CobolClause st =null;
			st= (CobolClause) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 29, st );
		}
		case 104: {
			CobolClause st =null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			st=new CobolClause(6,r.type);
			return new ParseValue( 29, st );
		}
		case 105: {
			CobolClause st =null;
			String reference= (String) ((ParseValue) yydataStack.get(yysize)).value;
			st=new CobolClause(9,reference);
			return new ParseValue( 29, st );
		}
		case 106: {
			CobolClause st =null;
			return new ParseValue( 29, st );
		}
		case 107: {
			CobolClause st =null;
			return new ParseValue( 29, st );
		}
		case 108: {
			CobolClause st =null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			st=new CobolClause(8,r.type);
			return new ParseValue( 29, st );
		}
		case 109: {
			CobolClause st =null;
			st= (CobolClause) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 29, st );
		}
		case 110: {
			CobolClause st = null;
			return new ParseValue( 29, st );
		}
		case 111: {
			CobolClause st = null;
			ParseValue r=((ParseValue) yydataStack.get(yysize));
			// The token is read but only the constant pair (4, 0) is stored, so which token
			// matched is lost.
			st=new CobolClause(4,0);
			return new ParseValue( 29, st );
		}
		case 112: {
			CobolClause st = null;
			st=new CobolClause(3,0);
			return new ParseValue( 29, st );
		}
		case 113: {
			CobolClause st =null;
			ParseValue indexName = ((ParseValue) yydataStack.get(yysize-3));
			DataName unique = (DataName) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList nn1 = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			ParseList nn2 = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			// Index names and index expressions are paired by position only when both lists are
			// present. For example, two keys against three expressions throw error 270336 before
			// any binding, while a null list on either side skips the check and all binding.
			if (nn1!=null && nn2!=null) {
				if (nn1.size()!=nn2.size())
					throw ErrorFactory.create("indexName list must correspond to index expression list.",
							270336);
				// Binding happens before the clause is built, so the IndexKey objects placed in
				// the clause already carry their expressions.
				for (int i=0; i<nn1.size(); i++) {
					((IndexKey)nn1.get(i)).bind(nn2.get(i));
				}
			}
			// The data array is ordered table, index name, unique, keys. The table is null here
			// and comes from the slot five below the top in case 114, so readers index the array
			// by position.
			st=new CobolClause(5,new Object[]{null, indexName.value, unique, nn1});
			return new ParseValue( 30 , st );
		}
		case 114: {
			CobolClause st=null;
			ParseValue tableName = ((ParseValue) yydataStack.get(yysize-5));
			ParseValue indexName = ((ParseValue) yydataStack.get(yysize-3));
			DataName unique = (DataName)((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList nn1 = (ParseList) ((ParseValue) yydataStack.get(yysize-1)).value;
			ParseList nn2 = (ParseList) ((ParseValue) yydataStack.get(yysize)).value;
			if (nn1!=null && nn2!=null) {
				if (nn1.size()!=nn2.size())
					throw ErrorFactory.create("indexName list must correspond to index expression list.",
							270336);
				for (int i=0; i<nn1.size(); i++) {
					((IndexKey)nn1.get(i)).bind(nn2.get(i));
				}
			}
			st=new CobolClause(5,new Object[]{tableName.value, indexName.value, unique, nn1});
			return new ParseValue( 30 , st );
		}
		case 115: {
			CobolClause st =null;
			ParseValue lett = ((ParseValue) yydataStack.get(yysize-4));
			DataName usingAlg = (DataName) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseValue connAlg = ((ParseValue) yydataStack.get(yysize));
			// This form has three elements instead of four, and its third element is a ParseNode
			// holding the two DataName-related operands.
			st=new CobolClause(5,
					new Object[]{null, lett.value, new ParseNode(1037,usingAlg,connAlg.value)});
			return new ParseValue( 30 , st );
		}
		case 116: {
			return new ParseValue( 31, null );
		}
		case 117: {
			ParseList o;
			o = (ParseList) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList indexKeys=(ParseList)((ParseValue) yydataStack.get(yysize)).value;
			// Each key gets a one-element flags array, false here and true in case 118, along with
			// its column list. Keys are appended in source order to a list created on the first
			// key.
			IndexKey key=new IndexKey();
			key.flags=new boolean[]{false};
			key.columns=indexKeys;
			if (o==null)
				o=new ParseList();
			o.add(key);
			return new ParseValue( 31, o );
		}
		case 118: {
			ParseList o=null;
			o = (ParseList) ((ParseValue) yydataStack.get(yysize-2)).value;
			ParseList indexKeys=(ParseList)((ParseValue) yydataStack.get(yysize)).value;
			IndexKey key=new IndexKey();
			key.flags=new boolean[]{true};
			key.columns=indexKeys;
			if (o==null)
				o=new ParseList();
			o.add(key);
			return new ParseValue( 31, o );
		}
		case 119: {
			return new ParseValue( 32, null );
		}
		case 120: {
			ParseList o= null;
			o=(ParseList)((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 32, o );
		}
		case 121: {
			PictureNode pic=null;
			pic = (PictureNode) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 33, pic );
		}
		case 122: {
			PictureNode pic=null;
			pic = (PictureNode) ((ParseValue) yydataStack.get(yysize-1)).value;
			PictureNode v_item = (PictureNode) ((ParseValue) yydataStack.get(yysize)).value;
			// append2 joins the item onto pic in place, so the returned PictureNode is the same
			// leading object grown by the later parts.
			pic.append2(v_item);
			return new ParseValue( 33, pic );
		}
		case 123: {
			PictureNode pic=null;
			pic = (PictureNode) ((ParseValue) yydataStack.get(yysize-2)).value;
			PictureNode v_item = (PictureNode) ((ParseValue) yydataStack.get(yysize-1)).value;
			PictureNode s_item = (PictureNode) ((ParseValue) yydataStack.get(yysize)).value;
			// The order matters: s_item is first attached to v_item, and the combined v_item is
			// then appended to pic.
			v_item.append2(s_item);
			pic.append2(v_item);
			return new ParseValue( 33, pic );
		}
		case 124: {
			PictureNode pic=null;
			pic = (PictureNode) ((ParseValue) yydataStack.get(yysize-1)).value;
			PictureNode s_item = (PictureNode) ((ParseValue) yydataStack.get(yysize)).value;
			pic.append2(s_item);
			return new ParseValue( 33, pic );
		}
		case 125: {
			PictureNode item=null;
			item = (PictureNode) ((ParseValue) yydataStack.get(yysize)).value;
			return new ParseValue( 34, item );
		}
		case 126: {
			PictureNode item=null;
			item = (PictureNode) ((ParseValue) yydataStack.get(yysize-3)).value;
			ParseValue r=((ParseValue) yydataStack.get(yysize-1));
			// The repeat count comes from the value one slot below the top. The top slot and slot
			// yysize-2 are not read, and a non-Number value fails the cast.
			item.count=((Number)r.value).intValue();
			return new ParseValue( 34 , item );
		}
		case 127: {
			CobolClause tt=null;
			DataName expr = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			// The clause data holds one or two DataName references, with the second present only
			// in the two-operand form of case 128.
			tt=new CobolClause(1,new DataName[]{expr});
			return new ParseValue( 35, tt );
		}
		case 128: {
			CobolClause tt =null;
			DataName expr = (DataName) ((ParseValue) yydataStack.get(yysize-2)).value;
			DataName dir = (DataName) ((ParseValue) yydataStack.get(yysize)).value;
			tt=new CobolClause(1,new DataName[]{expr,dir});
			return new ParseValue( 35, tt );
		}
		case 129: {
			CobolClause tt =null;
			DefaultValue expr =(DefaultValue) ( ((ParseValue) yydataStack.get(yysize)).value );
			// This starts the DefaultValue[] data that cases 131 and 132 may later turn into a
			// list.
			tt=new CobolClause(2,new DefaultValue[]{expr});
			return new ParseValue( 36, tt );
		}
		case 130: {
			CobolClause tt =null;
			DefaultValue expr =(DefaultValue) ( ((ParseValue) yydataStack.get(yysize-2)).value );
			DefaultValue dir =(DefaultValue) ( ((ParseValue) yydataStack.get(yysize)).value );
			tt=new CobolClause(2,new DefaultValue[]{expr, dir});
			return new ParseValue( 36, tt );
		}
		case 131: {
			CobolClause tt =null;
			tt = (CobolClause) ((ParseValue) yydataStack.get(yysize-1)).value;
			DefaultValue expr =(DefaultValue) ( ((ParseValue) yydataStack.get(yysize)).value );
			ParseList list=null;
			// The first time a group is added, the single DefaultValue[] from case 129 or 130 is
			// moved into a ParseList. From then on tt.data is a list of DefaultValue[] groups, each
			// holding one or two references.
			if (tt.data instanceof ParseList) {
				list=(ParseList)tt.data;
			}
			else {
				list = new ParseList();
				list.add(tt.data);
				tt.data=list;
			}
			list.add(new DefaultValue[]{expr});
			return new ParseValue( 36, tt );
		}
		case 132: {
			CobolClause tt =null;
			tt = (CobolClause) ((ParseValue) yydataStack.get(yysize-3)).value;
			DefaultValue expr =(DefaultValue) ( ((ParseValue) yydataStack.get(yysize-2)).value );
			DefaultValue dir =(DefaultValue) ( ((ParseValue) yydataStack.get(yysize)).value );
			ParseList list=null;
			if (tt.data instanceof ParseList) {
				list=(ParseList)tt.data;
			}
			else {
				list = new ParseList();
				list.add(tt.data);
				tt.data=list;
			}
			// A pair becomes one two-element group. For example, A gives data=[A]; adding B gives
			// list [[A],[B]]; then adding C with D gives [[A],[B],[C,D]].
			list.add(new DefaultValue[]{expr,dir});
			return new ParseValue( 36, tt );
		}
		// Reached only when the action number has no matching case.
		default: throw new SQLException("Invalid action number found in internal parse table");
		}
	}

}

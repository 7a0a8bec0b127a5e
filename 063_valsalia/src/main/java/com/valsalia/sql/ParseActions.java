/*
 * Turns each reduction of an LR parse of SQL text into the object that stands for the reduced
 * construct, such as a statement, clause, expression, option table or list. The parser calls
 * reduce with an action number; the matching case reads the values of the right-hand symbols from
 * the stack at offsets counted back from the index currentLookAheadToken (offset 0 is the
 * rightmost symbol), builds or updates an object, and returns it in a new Symbol tagged with the
 * code of the reduced construct. State shared across reductions lives in the parser field: the SQL
 * text passed to expression builders, the batch context, and a depth counter with two parallel
 * stacks that gather subqueries by nesting level. Case 337 enters a subquery level and case 338
 * leaves it, while the query, union and statement cases take the list for their own level. Grammar
 * violations that the table alone does not catch are raised as SQLException.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.OpCall;
import com.valsalia.expr.SqlFragment;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parse.LRParser;
import com.valsalia.parse.Symbol;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * Here is the java action code that gets executed when constructs are
 * recognized.
 */
class ParseActions
{
	/**
	 * Source of the shared parse state: sql text, context, depth and the
	 * subQueryStack/subQueryRefStack pair. Many cases dereference it without a null check, so it
	 * must be set before the first call to reduce.
	 */
	SqlEvaluator parser;
	/**
	 * Gives a select-list value its alias as a Wrapper. An unaliased Wrapper is reused and aliased
	 * in place. A null value becomes a Wrapper named "null" with target "null" and a null type.
	 * Any other value, including a Wrapper that already has an alias, is wrapped anew by its
	 * toString with the value as target. Example: value 5 and name "n" give Wrapper("5") with
	 * target 5 and alias "n".
	 */
	private static final Wrapper toNamedValue(Object value_,String name)
	{
		Wrapper result;
		if(value_ instanceof Wrapper&&((Wrapper)value_).getAlias()==null)result=(Wrapper)value_;
		else if(value_==null)
		{
			result=new Wrapper("null");
			result.setTarget("null");
			result.setType(null);
		}
		else
		{
			result=new Wrapper(value_.toString());
			result.setTarget(value_);
		}
		result.setAlias(name);
		return result;
	}
	/**
	 * Resolves a condition against the SQL text and accepts it only when ExpressionUtil.hashKeyOf
	 * of the resolved form is one of the two keys tested below. Otherwise it raises a syntax error
	 * that quotes the unresolved expression. Callers store the resolved form, not the raw input,
	 * so later stages see the result of resolve.
	 */
	private static final Object checkBooleanExpr(Object expr,String sql)throws SQLException{
        Object resolved=ExpressionUtil.resolve(expr,sql);
        int type=ExpressionUtil.hashKeyOf(resolved);
        if(type!=-7&&type!=-19720829)throw SQLState.SQLException("Syntax Error: Can't confirm whether "+expr+" is a boolean expression.",270336);
        return resolved;
    }
	/**
	 * Attaches an alias to a table source. BaseRowSet takes it as its name and TableName as its
	 * alias; any other type, such as a joined table, is left unchanged without an error.
	 */
	private static final void applyAlias(Object expr,String name)throws SQLException{
        if(expr instanceof BaseRowSet)((BaseRowSet)expr).setName(name);
        else if(expr instanceof TableName)((TableName)expr).setAlias(name);
    }
    /**
     * Builds a binary expression of the given operator code, first collapsing one-element arrays
     * on either side so that a parenthesised single operand is handled like a bare one. The fixed
     * 0 and parser.sql are passed on to ExpressionUtil.createBinary unchanged.
     */
    private Object buildBinary(int type,Object a,Object b)throws SQLException{
        return ExpressionUtil.createBinary(type,unwrapSingle(a),unwrapSingle(b),0,parser.sql);
    }
    /**
     * Returns the only element of a one-element Object[]; empty or longer arrays and non-arrays
     * come back unchanged. Example: {x} gives x, while {x, y} stays an array.
     */
    private static final Object unwrapSingle(Object v){
        if(v instanceof Object[]){
            Object[] arr=(Object[])v;
            if(arr.length==1)v=arr[0];
        }
        return v;
    }
	/**
	 * Runs the semantic action for one grammar rule. Right-hand values are taken from the stack
	 * only by reading, and the returned Symbol carries the code of the reduced construct for the
	 * parser's goto step. An unknown action number ends in the default branch with an
	 * SQLException.
	 */
	public final Symbol reduce(int actionNumber,
									 LRParser currentToken,
									 ObjectStack stack,
									 int currentLookAheadToken) throws SQLException
	{
		Symbol result=null;
		// select the correct action to perform
		switch(actionNumber)
		{
			// Accept action: the statement list sits one slot below the top. doneParsing is called
			// before the list is returned under code 0, which ends the parse.
			case 0:
				{
					result = null;  StatementList e = ((StatementList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					currentToken.doneParsing();
					result=new Symbol(0,e);
				}
				break;
			// First statement of a batch: a new StatementList is created and takes parser.context,
			// so every statement in this batch shares the context that was current when the first
			// one was reduced.
			case 1:
				{
					result = null;  ClauseBase q = ((ClauseBase)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					StatementList batch=new StatementList();
					batch.context=parser.context;
					batch.statements.add(q);
					result=new Symbol(1,batch);
				}
				break;
			case 2:
				{
					// Further statements are appended to the same StatementList object that case 1
					// created, so the batch grows in place rather than being copied.
					result = null;  StatementList batch = ((StatementList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					ClauseBase q = ((ClauseBase)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					batch.statements.add(q);
					result=new Symbol(1,batch);
				}
				break;
			case 3:
				{
					// Aliases of length 0 or 1 and a missing alias all give an empty name.
					// Example: "x" gives "", while "ab" is kept as "ab".
					result = null;  ClauseBase q = ((ClauseBase)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					String alias = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					q.name=alias==null||alias.length()<=1?"":alias;
	            	// The list for the current level exists only when the stack size is exactly
	            	// depth+1, meaning subqueries were registered at this depth and no query block
	            	// took them yet. removeAt pops that list from both stacks so the next
	            	// statement at this depth starts empty.
	            	if(parser.subQueryStack.size()==parser.depth+1){
	            		q.subqueries=SubQueryNode.fromList((ObjectArrayList)parser.subQueryStack.removeAt(parser.depth));
	            		q.subqueryRefs=SubQueryExpression.collect((ObjectArrayList)parser.subQueryRefStack.removeAt(parser.depth));
	            	}

					result=new Symbol(2,q);
				}
				break;
			case 4:
				{
					// Cases 4 to 30 pass a finished statement of any kind through unchanged under
					// the one shared code 3, so the batch rules accept every statement type in the
					// same position.
					result = null;  QueryBlock result__ = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 5:
				{
					result = null;  InsertStatement result__ = ((InsertStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 6:
				{
					result = null;  IndexStatement result__ = ((IndexStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 7:
				{
					result = null;  DropIndexStatement result__ = ((DropIndexStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 8:
				{
					result = null;  UpdateStatement result__ = ((UpdateStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 9:
				{
					result = null;  DeleteStatement result__ = ((DeleteStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 10:
				{
					result = null;  CreateIndexStatement result__ = ((CreateIndexStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 11:
				{
					result = null;  IndexMethodStatement result__ = ((IndexMethodStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 12:
				{
					result = null;  TableListStatement result__ = ((TableListStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 13:
				{
					result = null;  DropNamedStatement result__ = ((DropNamedStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 14:
				{
					result = null;  DropRoutineStatement result__ = ((DropRoutineStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 15:
				{
					result = null;  AlterTableStatement result__ = ((AlterTableStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 16:
				{
					result = null;  DropTableStatement result__ = ((DropTableStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 17:
				{
					result = null;  DropViewStatement result__ = ((DropViewStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 18:
				{
					result = null;  CreateCommand result__ = ((CreateCommand)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 19:
				{
					result = null;  DropCommand result__ = ((DropCommand)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 20:
				{
					result = null;  ExpressionStatement result__ = ((ExpressionStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 21:
				{
					result = null;  ColumnOnlyCommand result__ = ((ColumnOnlyCommand)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 22:
				{
					result = null;  BoundNameToken result__ = ((BoundNameToken)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 23:
				{
					result = null;  ColumnSource result__ = ((ColumnSource)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 24:
				{
					result = null;  SetPropertiesStatement result__ = ((SetPropertiesStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 25:
				{
					result = null;  ResetPropertiesStatement result__ = ((ResetPropertiesStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 26:
				{
					result = null;  SimpleStatement result__ = ((SimpleStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 27:
				{
					result = null;  NameStatement result__ = ((NameStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 28:
				{
					result = null;  NameCommand result__ = ((NameCommand)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 29:
				{
					result = null;  SequenceStatement result__ = ((SequenceStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 30:
				{
					result = null;  EmptyStatement result__ = ((EmptyStatement)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					result=new Symbol(3,result__);
				}
				break;
			case 31:
				{
					// A fresh EmptyStatement is built here, since this rule consumes no symbols
					// that carry a value.
					result = null;  EmptyStatement any = new EmptyStatement();
					
					result=new Symbol(15,any);
				}
				break;
			case 32:
				{
					// DELETE: target table and the optional condition value from the two topmost
					// symbols; a missing condition stays null and is passed to DeleteStatement
					// unchanged.
					result = null;  TableName name = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object def = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					DeleteStatement at=new DeleteStatement(name,def);
					result=new Symbol(12,at);
				}
				break;
			case 33:
				{
					// UPDATE: the table is three slots down, the assignment list one slot down and
					// the condition on top; the symbol at offset -2 is not read.
					result = null;  TableName name = ((TableName)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					ObjectArrayList qlv_or = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object y = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					UpdateStatement sqlar=new UpdateStatement(name,qlv_or,y);
					result=new Symbol(13,sqlar);
				}
				break;
			case 34:
				{
					// First SET assignment: the column name is two slots below the value, and each
					// pair is stored as a two-element Object[] {name, value}, a layout
					// UpdateStatement receives as qlv_or.
					result = null;  String name = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object object = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
			               ObjectArrayList l=new ObjectArrayList(10);
			               l.add(new Object[]{name,object});
			               result=new Symbol(49,l);
				}
				break;
			case 35:
				{
					// Further assignments append a new {name, value} pair to the list from case
					// 34, so assignment order follows the SQL text.
					result = null;  ObjectArrayList l = ((ObjectArrayList)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					String name = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object object = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
			               l.add(new Object[]{name,object});
			               result=new Symbol(49,l);
				}
				break;
			case 36:
				{
					// Completes a query with ORDER BY and an optional FOR UPDATE flag. A null flag
					// leaves query.forUpdate untouched.
					result = null;  QueryBlock query = ((QueryBlock)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					ObjectArrayList cplv_or = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Boolean forUpdate = ((Boolean)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            query.orderBy=cplv_or;
		            if(forUpdate!=null){
		            	query.forUpdate=forUpdate;
		            	// FOR UPDATE is refused when the query carries a union or lists more than
		            	// one FROM entry. Example: two tables in FROM with FOR UPDATE set raise
		            	// the error, while one table with FOR UPDATE is accepted.
		            	if(query.forUpdate&&(query.union!=null||query.from.size()>1)){
		            		throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.",270336);
		            	}
		            }
	            	// concatList and merge are used instead of fromList and collect because case
	            	// 44 may already have filled query.subqueries; subqueries registered at this
	            	// depth after that point are added to the earlier ones rather than replacing
	            	// them.
	            	if(parser.subQueryStack.size()==parser.depth+1){
	            		query.subqueries=SubQueryNode.concatList(query.subqueries,(ObjectArrayList)parser.subQueryStack.removeAt(parser.depth));
	            		query.subqueryRefs=SubQueryExpression.merge(query.subqueryRefs,(ObjectArrayList)parser.subQueryRefStack.removeAt(parser.depth));
	            	}
					result=new Symbol(17,query);
				}
				break;
			case 37:
				{
					result = null;  QueryBlock query = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(18,query);
				}
				break;
			case 38:
				{
					result = null;  QueryUnion union = ((QueryUnion)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            // A union used where a single query is expected is wrapped in a QueryBlock, so
		            // later rules always receive a QueryBlock under code 18.
		            QueryBlock query=new QueryBlock(union);
		            result=new Symbol(18,query);
				}
				break;
			case 39:
				{
					// Two plain queries joined by a set operator start a new QueryUnion. The
					// operator is taken from the code of the middle symbol itself, not from its
					// value.
					result = null;  QueryBlock q0 = ((QueryBlock)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Symbol type = ((Symbol)stack.get(-1 + currentLookAheadToken));
					QueryBlock q1 = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            QueryUnion at=new QueryUnion(q0,type.code,q1);
		            result=new Symbol(19,at);
				}
				break;
			case 40:
				{
					// A union followed by another query is extended in place with append, so a
					// chain like q1 UNION q2 UNION q3 stays one flat QueryUnion object.
					result = null;  QueryUnion union = ((QueryUnion)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Symbol type = ((Symbol)stack.get(-1 + currentLookAheadToken));
					QueryBlock query = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            union.append(type.code,query);
		            result=new Symbol(19,union);
				}
				break;
			case 41:
				{
					// Here the union sits three slots down and the operator one slot down; the
					// symbol at offset -2 is not read. The earlier union becomes the left side of
					// a new QueryUnion rather than being extended.
					result = null;  QueryUnion at0 = ((QueryUnion)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Symbol type = ((Symbol)stack.get(-1 + currentLookAheadToken));
					QueryBlock q = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            QueryUnion at=new QueryUnion(at0,type.code,q);
		            result=new Symbol(19,at);
				}
				break;
			case 42:
				{
					// appendUnion merges a second union into the first in place, and the first
					// object is returned. Only offsets -4, -3 and -1 are read.
					result = null;  QueryUnion at0 = ((QueryUnion)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol type = ((Symbol)stack.get(-3 + currentLookAheadToken));
					QueryUnion at1 = ((QueryUnion)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            at0.appendUnion(type.code,at1);
		            result=new Symbol(19,at0);
				}
				break;
			case 43:
				{
					// Two unions joined by an operator: unlike case 42, this rule wraps both sides
					// in a new QueryUnion and leaves at0 unchanged.
					result = null;  QueryUnion at0 = ((QueryUnion)((Symbol)stack.get(-5 + currentLookAheadToken)).value);
					Symbol type = ((Symbol)stack.get(-3 + currentLookAheadToken));
					QueryUnion at1 = ((QueryUnion)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            QueryUnion at=new QueryUnion(at0,type.code,at1);
		            result=new Symbol(19,at);
				}
				break;
			case 44:
				{
					// SELECT block: TOP value, DISTINCT flag, select list, FROM list, WHERE, GROUP
					// BY, ORDER BY and offset/fetch are read from offsets -8 to 0; offset -5 is
					// not read. Missing optional clauses arrive as null from their empty rules.
					result = null;  Object top = ((Symbol)stack.get(-8 + currentLookAheadToken)).value;
					Object distinct = ((Symbol)stack.get(-7 + currentLookAheadToken)).value;
					ObjectArrayList cplv = ((ObjectArrayList)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					ObjectArrayList qlv = ((ObjectArrayList)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Object where = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Object[] groupby = ((Object[])((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					ObjectArrayList orderby = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object offset_fetch = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		             QueryBlock q = new QueryBlock(qlv,top,distinct,cplv,where,groupby,orderby,offset_fetch);

	            	// Same level check as case 3: subqueries and references gathered at this depth
	            	// while the block was parsed are moved onto it and removed from both stacks.
	            	if(parser.subQueryStack.size()==parser.depth+1){
	            		q.subqueries=SubQueryNode.fromList((ObjectArrayList)parser.subQueryStack.removeAt(parser.depth));
	            		q.subqueryRefs=SubQueryExpression.collect((ObjectArrayList)parser.subQueryRefStack.removeAt(parser.depth));
	            	}
		            result=new Symbol(16,q);
				}
				break;
			case 45:
				{
					// INSERT without a column list passes null for the columns; the source value
					// is a row list, a query or a fragment from cases 47 to 49.
					result = null;  TableName table = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            InsertStatement addColumn=new InsertStatement(table,null,condition);
		            result=new Symbol(11,addColumn);
				}
				break;
			case 46:
				{
					// INSERT with a column list: the list is two slots below the source, and the
					// symbols at -3 and -1 are not read.
					result = null;  TableName table = ((TableName)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					ObjectArrayList p = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            InsertStatement addColumn=new InsertStatement(table,p,condition);
		            result=new Symbol(11,addColumn);
				}
				break;
			case 47:
				{
					// Cases 47 to 49 all produce code 43, so the value may be an ObjectArrayList,
					// a QueryBlock or a SqlFragment, and consumers must test its type.
					result = null;  ObjectArrayList ss = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(43,ss);
				}
				break;
			case 48:
				{
					result = null;  QueryBlock q = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(43,q);
				}
				break;
			case 49:
				{
					result = null;  SqlFragment sql = ((SqlFragment)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(43,sql);
				}
				break;
			case 50:
				{
					// The flag sits below the name and is null when the optional rule produced
					// nothing; BoundNameToken receives it as given.
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					TableName viewName = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            BoundNameToken w=new BoundNameToken(viewName,unique);
		            result=new Symbol(26,w);
				}
				break;
			case 51:
				{
					// CREATE SEQUENCE: when the option table holds key 151, the statement is
					// rejected with the RESTART message. A null table skips the check.
					result = null;  Boolean cycle = ((Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					TableName sequenceName = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					IntHashTable ht = ((IntHashTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            if(ht!=null&&ht.containsKey(151))throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",270336);
		            ColumnOnlyCommand w=new ColumnOnlyCommand(cycle,sequenceName,ht);
		            result=new Symbol(25,w);
				}
				break;
			case 52:
				{
					// ALTER SEQUENCE applies the reverse rule: key 149 in the option table ends in
					// the START error.
					result = null;  TableName sequenceName = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					IntHashTable ht = ((IntHashTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            if(ht!=null&&ht.containsKey(149))throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.",270336);
		            ColumnSource w=new ColumnSource(sequenceName,ht);
		            result=new Symbol(27,w);
				}
				break;
			case 53:
				{
					// Cases 53 and 54: the sequence options are optional, so the result is null or
					// the option table built by cases 55 and 56.
					result = null;
		            result=new Symbol(106,null);
				}
				break;
			case 54:
				{
					result = null;  IntHashTable ht = ((IntHashTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(106,ht);
				}
				break;
			case 55:
				{
					// The first option creates the table. Each option symbol's code and value are
					// passed to SequenceOptions.applyOption, which decides how it is stored.
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            IntHashTable h2=new IntHashTable();
		            SequenceOptions.applyOption(h2,p.code,p.value);
		            result=new Symbol(107,h2);
				}
				break;
			case 56:
				{
					// Later options go into the same table from case 55, so the options of one
					// statement build up in a single IntHashTable.
					result = null;  IntHashTable h2 = ((IntHashTable)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            SequenceOptions.applyOption(h2,p.code,p.value);
		            result=new Symbol(107,h2);
				}
				break;
			case 57:
				{
					// Cases 57 to 64 forward a single option symbol as is under code 105, keeping
					// its code for applyOption in cases 55 and 56.
					result = null;  Symbol top = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,top);
				}
				break;
			case 58:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 59:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 60:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 61:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 62:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 63:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 64:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(105,p);
				}
				break;
			case 65:
				{
					result = null;  Symbol idname = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            // Only data type codes 5, -6, 4 and -5 pass; any other type symbol raises the
		            // error whose message lists the supported integer types.
		            if(idname.code!=5&&idname.code!=-6&&idname.code!=4&&idname.code!=-5)throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",270336);
		            result=new Symbol(97,idname);
				}
				break;
			case 66:
				{
					// Cases 66 to 76 reuse the keyword symbol found on the stack and overwrite its
					// value with the number that follows, so the option keeps the keyword's code.
					// Cases 69, 71, 73 and 75 store null for a keyword given without a number, and
					// case 76 leaves the value as it was.
					result = null;  Symbol maxvalue = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Number noOfDigits = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            maxvalue.value=noOfDigits;
		            result=new Symbol(98,maxvalue);
				}
				break;
			case 67:
				{
					result = null;  Symbol minvalue = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Number noOfDigits = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            minvalue.value=noOfDigits;
		            result=new Symbol(103,minvalue);
				}
				break;
			case 68:
				{
					result = null;  Symbol startwith = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Number noOfDigits = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            startwith.value=noOfDigits;
		            result=new Symbol(99,startwith);
				}
				break;
			case 69:
				{
					result = null;  Symbol incrementby = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            incrementby.value=(Number)null;
		            result=new Symbol(100,incrementby);
				}
				break;
			case 70:
				{
					result = null;  Symbol incrementby = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Number noOfDigits = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            incrementby.value=noOfDigits;
		            result=new Symbol(100,incrementby);
				}
				break;
			case 71:
				{
					result = null;  Symbol restart = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            restart.value=(Number)null;
		            result=new Symbol(101,restart);
				}
				break;
			case 72:
				{
					result = null;  Symbol restart = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Number noOfDigits = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            restart.value=noOfDigits;
		            result=new Symbol(101,restart);
				}
				break;
			case 73:
				{
					result = null;  Symbol start = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            start.value=(Number)null;
		            result=new Symbol(102,start);
				}
				break;
			case 74:
				{
					result = null;  Symbol start = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Number noOfDigits = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            start.value=noOfDigits;
		            result=new Symbol(102,start);
				}
				break;
			case 75:
				{
					result = null;  Symbol oCache = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            oCache.value=(Number)null;
		            result=new Symbol(104,oCache);
				}
				break;
			case 76:
				{
					result = null;  Symbol oCache = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(104,oCache);
				}
				break;
			case 77:
				{
					// Cases 77 to 82 build simple statements that hold at most one name, read from
					// the topmost symbol.
					result = null;  SimpleStatement gi = new SimpleStatement();
					
		            result=new Symbol(30,gi);
				}
				break;
			case 78:
				{
					result = null;  String employeeName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            NameStatement db=new NameStatement(employeeName);
		            result=new Symbol(31,db);
				}
				break;
			case 79:
				{
					// Cases 79 and 80: an optional name, null when absent.
					result = null;
		            result=new Symbol(112,null);
				}
				break;
			case 80:
				{
					result = null;  String viewName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(112,viewName);
				}
				break;
			case 81:
				{
					result = null;  String employeeName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            NameCommand dd=new NameCommand(employeeName);
		            result=new Symbol(32,dd);
				}
				break;
			case 82:
				{
					result = null;  String sequenceName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            SequenceStatement id=new SequenceStatement(sequenceName);
		            result=new Symbol(33,id);
				}
				break;
			case 83:
				{
					// The property table is turned into a Properties object with
					// PropertySupport.toProperties before it reaches the statement; case 85 passes
					// null when no property list is given.
					result = null;  IntHashTable props = ((IntHashTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            SetPropertiesStatement i0=new SetPropertiesStatement(PropertySupport.toProperties(props));
		            result=new Symbol(28,i0);
				}
				break;
			case 84:
				{
					result = null;  IntHashTable props = ((IntHashTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            ResetPropertiesStatement u=new ResetPropertiesStatement(PropertySupport.toProperties(props));
		            result=new Symbol(29,u);
				}
				break;
			case 85:
				{
					result = null;
		            ResetPropertiesStatement u=new ResetPropertiesStatement(null);
		            result=new Symbol(29,u);
				}
				break;
			case 86:
				{
					// The first property starts a table that PropertySupport.put fills from the
					// code and value of the property symbol.
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            IntHashTable h2=new IntHashTable();
		            PropertySupport.put(h2,p.code,p.value);
		            result=new Symbol(108,h2);
				}
				break;
			case 87:
				{
					// Further properties go into the table from case 86; the separator symbol at
					// offset -1 is not read.
					result = null;  IntHashTable h2 = ((IntHashTable)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            PropertySupport.put(h2,p.code,p.value);
		            result=new Symbol(108,h2);
				}
				break;
			case 88:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(109,p);
				}
				break;
			case 89:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(109,p);
				}
				break;
			case 90:
				{
					// Cases 90 to 93 all use code 158 and differ only in the Integer value 1, 2, 4
					// or 8, so consumers tell them apart by the value alone.
					result = null;  Symbol tinyint = new Symbol(158,(Object)new Integer(1));
					
		            result=new Symbol(110,tinyint);
				}
				break;
			case 91:
				{
					result = null;  Symbol smallint = new Symbol(158,(Object)new Integer(2));
					
		            result=new Symbol(110,smallint);
				}
				break;
			case 92:
				{
					result = null;  Symbol integer = new Symbol(158,(Object)new Integer(4));
					
		            result=new Symbol(110,integer);
				}
				break;
			case 93:
				{
					result = null;  Symbol bigint = new Symbol(158,(Object)new Integer(8));
					
		            result=new Symbol(110,bigint);
				}
				break;
			case 94:
				{
					// Cases 94 and 95 share code 167 and carry Boolean.TRUE or Boolean.FALSE.
					result = null;  Symbol bOrderByDesc = new Symbol(167,(Object)Boolean.TRUE);
					
		            result=new Symbol(111,bOrderByDesc);
				}
				break;
			case 95:
				{
					result = null;  Symbol bOrderByDesc = new Symbol(167,(Object)Boolean.FALSE);
					
		            result=new Symbol(111,bOrderByDesc);
				}
				break;
			case 96:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					TableName indexName = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            DropIndexStatement c=new DropIndexStatement(indexName,unique);
		            result=new Symbol(5,c);
				}
				break;
			case 97:
				{
					// Cases 97 to 99 differ only in which of table name and expression are
					// present; a missing part is passed to IndexStatement as null.
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					TableName index = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object expr = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					IndexStatement di=new IndexStatement(index,unique,null,expr);
		            result=new Symbol(4,di);
				}
				break;
			case 98:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					TableName index = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object fake_table_name = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					IndexStatement di=new IndexStatement(index,unique,fake_table_name,null);
		            result=new Symbol(4,di);
				}
				break;
			case 99:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					TableName index = ((TableName)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object fake_table_name = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object expr = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            IndexStatement di=new IndexStatement(index,unique,fake_table_name,expr);
		            result=new Symbol(4,di);
				}
				break;
			case 100:
				{
					// Cases 100 and 101 share code 64 but yield either a column list or an
					// Object[] {foreign columns, referenced columns}, so consumers must check the
					// type.
					result = null;  ObjectArrayList refColLst = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            result=new Symbol(64,refColLst);
				}
				break;
			case 101:
				{
					// The foreign list is six slots below the top and the referenced list one slot
					// below; the keyword and parenthesis symbols between them are not read.
					result = null;  ObjectArrayList qlv_foreign = ((ObjectArrayList)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					ObjectArrayList qlv_reference = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					
					Object[] fkref=new Object[]{qlv_foreign,qlv_reference};
					result=new Symbol(64,fkref);
				}
				break;
			case 102:
				{
					result = null;  QueryBlock query = ((QueryBlock)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(52,query);
				}
				break;
			case 103:
				{
					result = null;  SqlFragment sql = ((SqlFragment)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(52,sql);
				}
				break;
			case 104:
				{
					// Cases 104 to 120 forward the whole Symbol of a DDL keyword, not its value,
					// so the consumer still sees the keyword's code under the shared code 35.
					result = null;  Symbol pk = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,pk);
				}
				break;
			case 105:
				{
					result = null;  Symbol createTable = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            result=new Symbol(35,createTable);
				}
				break;
			case 106:
				{
					result = null;  Symbol truncateTable = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,truncateTable);
				}
				break;
			case 107:
				{
					result = null;  Symbol adt = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            result=new Symbol(35,adt);
				}
				break;
			case 108:
				{
					result = null;  Symbol adt = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            result=new Symbol(35,adt);
				}
				break;
			case 109:
				{
					result = null;  Symbol dropTable = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,dropTable);
				}
				break;
			case 110:
				{
					result = null;  Symbol dropIndex = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,dropIndex);
				}
				break;
			case 111:
				{
					result = null;  Symbol dropSequence = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,dropSequence);
				}
				break;
			case 112:
				{
					result = null;  Symbol tableOrView = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,tableOrView);
				}
				break;
			case 113:
				{
					result = null;  Symbol renameTable = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,renameTable);
				}
				break;
			case 114:
				{
					result = null;  Symbol renameView = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,renameView);
				}
				break;
			case 115:
				{
					result = null;  Symbol createView = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,createView);
				}
				break;
			case 116:
				{
					result = null;  Symbol createIndex = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,createIndex);
				}
				break;
			case 117:
				{
					result = null;  Symbol createUDFunction = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,createUDFunction);
				}
				break;
			case 118:
				{
					result = null;  Symbol createSequence = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,createSequence);
				}
				break;
			case 119:
				{
					result = null;  Symbol alterSequence = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,alterSequence);
				}
				break;
			case 120:
				{
					result = null;  Symbol createSequence = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(35,createSequence);
				}
				break;
			case 121:
				{
					result = null;  String tableName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(36,tableName);
				}
				break;
			case 122:
				{
					// The name here comes wrapped one level deeper: the stack symbol's value is
					// itself a Symbol whose value is the String.
					result = null;  String tableName = ((String)((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value).value);
					
		            result=new Symbol(36,tableName);
				}
				break;
			case 123:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(38,columnName);
				}
				break;
			case 124:
				{
					result = null;  Object id = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	// A column name written as a value is accepted only as a Wrapper, whose
		        	// getName gives the name; any other value is a syntax error.
		        	if(!(id instanceof Wrapper))throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name",270336);
		        	String columnName=((Wrapper)id).getName();
		            result=new Symbol(38,columnName);
				}
				break;
			case 125:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					ObjectArrayList l=new ObjectArrayList(10);
		            l.add(columnName);
					result=new Symbol(59,l);
				}
				break;
			case 126:
				{
					result = null;  ObjectArrayList v = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String name = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
			
		        	v.add(name);
		            result=new Symbol(59,v);
				}
				break;
			case 127:
				{
					// Cases 127 to 131 produce one select item under code 53: a plain value, a
					// value with an alias through toNamedValue, or a String[] for a star form.
					result = null;  Object vmp_or = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            result=new Symbol(53,vmp_or);
				}
				break;
			case 128:
				{
					result = null;  Object value_ = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					String name = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            Object tmp=toNamedValue(value_,name);
					result=new Symbol(53,tmp);
				}
				break;
			case 129:
				{
					// Same as case 128, except that one symbol lies between the value and the
					// alias name and is not read.
					result = null;  Object value_ = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					String name = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            Object tmp=toNamedValue(value_,name);
					result=new Symbol(53,tmp);
				}
				break;
			case 130:
				{
					result = null;
		            // A bare star gives an empty String[], while case 131 gives a one-element
		            // String[] holding the qualifier found two slots down.
		            String[] emp=new String[0];
					result=new Symbol(53,emp);
				}
				break;
			case 131:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					
		            String[] tmp={name};
					result=new Symbol(53,tmp);
				}
				break;
			case 132:
				{
					result = null;
					
		            // Cases 132 to 134 tell apart an absent clause (null), a clause without a list
		            // (TRUE), an explicit list, and a third marker (FALSE), so consumers must
		            // handle all four forms.
		            result=new Symbol(67,null);
				}
				break;
			case 133:
				{
					result = null;  ObjectArrayList cols = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            Object tmp;
		            // A null column list is replaced by Boolean.TRUE so it cannot be mistaken for
		            // the absent clause of case 132.
		            if(cols==null)tmp=Boolean.TRUE;
		            else tmp=cols;
		            result=new Symbol(67,tmp);
				}
				break;
			case 134:
				{
					result = null;  Boolean cols = (Boolean.FALSE);
		            result=new Symbol(67,cols);
				}
				break;
			case 135:
				{
					result = null;
					
		            result=new Symbol(68,null);
				}
				break;
			case 136:
				{
					// TOP n gives the bare Number. TOP n PERCENT in case 137 wraps the number in a
					// one-element Object[] so the two forms can be told apart by type.
					result = null;  Number noOfRows = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(68,noOfRows);
				}
				break;
			case 137:
				{
					result = null;  Number noOfPircentage = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            // The range check uses intValue, which truncates toward zero. Example: 100.5
		            // gives 100 and passes, -0.5 gives 0 and passes, while 101 and -1 fail.
		            if(noOfPircentage.intValue()>=0&&noOfPircentage.intValue()<=100)result=new Symbol(68,new Object[]{noOfPircentage});
					else throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.",270336);
				}
				break;
			case 138:
				{
					result = null;  Object columnName = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					ObjectArrayList l=new ObjectArrayList(10);
		            l.add(columnName);
					result=new Symbol(60,l);
				}
				break;
			case 139:
				{
					result = null;  ObjectArrayList v = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object name = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	v.add(name);
		            result=new Symbol(60,v);
				}
				break;
			case 140:
				{
					result = null;  String tableName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            // Cases 140 to 143 build a TableName from one, two or three name parts;
		            // missing catalog or schema parts are passed as null.
		            TableName a=new TableName(tableName);
					result=new Symbol(55,a);
				}
				break;
			case 141:
				{
					result = null;  String tableName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            TableName a=new TableName(tableName);
					result=new Symbol(55,a);
				}
				break;
			case 142:
				{
					result = null;  String catalog = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					String schema = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String tableName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            TableName a=new TableName(catalog,schema,tableName,null);
					result=new Symbol(55,a);
				}
				break;
			case 143:
				{
					result = null;  String schema = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String tableName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            TableName a=new TableName(null,schema,tableName,null);
					result=new Symbol(55,a);
				}
				break;
			case 144:
				{
					result = null;  TableName iTableName = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(56,iTableName);
				}
				break;
			case 145:
				{
					// A subquery used as a table source is referenced by position: size()-1 of the
					// list at the current depth is the index of the subquery case 338 added last.
					// Example: after a third subquery at this depth the index is 2.
					result = null;  ColumnStep column = new ColumnStep(((ObjectArrayList)parser.subQueryStack.get(parser.depth)).size()-1);
		            result=new Symbol(56,column);
				}
				break;
			case 146:
				{
					result = null;  JoinedTable tableName = ((JoinedTable)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            // Marks a join written inside parentheses, since the JoinedTable object itself
		            // does not otherwise show that the parentheses were there.
		            tableName.parenthesized=true;
		            result=new Symbol(56,tableName);
				}
				break;
			case 147:
				{
					result = null;  ObjectArrayList iColumnSpec = ((ObjectArrayList)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					String columnName = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					ObjectArrayList whereCondition = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		        	// The column name and condition list are read from offsets -3 and -1 and the
		        	// column spec list from -6; parser.sql is handed to ColumnTableSource.
		        	ColumnTableSource column=new ColumnTableSource(columnName,whereCondition,iColumnSpec,parser.sql);
		            result=new Symbol(56,column);
				}
				break;
			case 148:
				{
					result = null;  Object expr = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            result=new Symbol(57,expr);
				}
				break;
			case 149:
				{
					result = null;  Object expr = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					String alias = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
			        applyAlias(expr,alias);
		            result=new Symbol(57,expr);
				}
				break;
			case 150:
				{
					// Same as case 149 with one unread symbol between the source and its alias.
					result = null;  Object expr = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					String alias = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
			        
			        applyAlias(expr,alias);
		            result=new Symbol(57,expr);
				}
				break;
			case 151:
				{
					result = null;  Object topOrNull = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Symbol join_or = ((Symbol)stack.get(-2 + currentLookAheadToken));
					Object each = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            // Joins are built left-deep: the first join starts from the left source, and
		            // case 152 nests each earlier JoinedTable as the left side of the next. The
		            // join kind is the join symbol's code, and its flag is true whenever that
		            // symbol's value is non-null.
		            JoinedTable tableReference=new JoinedTable(topOrNull,each,join_or.code,join_or.value!=null,condition);
		            result=new Symbol(48,tableReference);
				}
				break;
			case 152:
				{
					result = null;  JoinedTable tableReference = ((JoinedTable)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Symbol join_or = ((Symbol)stack.get(-2 + currentLookAheadToken));
					Object each = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            JoinedTable tableReference2=new JoinedTable(tableReference,each,join_or.code,join_or.value!=null,condition);
		            result=new Symbol(48,tableReference2);
				}
				break;
			case 153:
				{
					result = null;
		            result=new Symbol(47,null);
				}
				break;
			case 154:
				{
					// An ON condition must pass checkBooleanExpr, and the resolved form is stored.
					// A list-form condition in case 155 is not checked.
					result = null;  Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					condition=checkBooleanExpr(condition,parser.sql);
		            result=new Symbol(47,condition);
				}
				break;
			case 155:
				{
					result = null;  ObjectArrayList condition = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            result=new Symbol(47,condition);
				}
				break;
			case 156:
				{
					result = null;  Object left = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            result=new Symbol(58,left);
				}
				break;
			case 157:
				{
					result = null;  JoinedTable tableReference = ((JoinedTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(58,tableReference);
				}
				break;
			case 158:
				{
					result = null;  Object masoward = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					// Cases 158 to 161 build comma lists the same way: the first item creates a
					// list and later items append to it, under code 62 or 73.
					ObjectArrayList masowardExpressionList=new ObjectArrayList(10);
					masowardExpressionList.add(masoward);
		            result=new Symbol(62,masowardExpressionList);
				}
				break;
			case 159:
				{
					result = null;  ObjectArrayList masowardExpressionList = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object masoward = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					masowardExpressionList.add(masoward);
		            result=new Symbol(62,masowardExpressionList);
				}
				break;
			case 160:
				{
					result = null;  Object masoward = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					ObjectArrayList masowardExpressionList=new ObjectArrayList(10);
					masowardExpressionList.add(masoward);
		            result=new Symbol(73,masowardExpressionList);
				}
				break;
			case 161:
				{
					result = null;  ObjectArrayList masowardExpressionList = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object masoward = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					masowardExpressionList.add(masoward);
		            result=new Symbol(73,masowardExpressionList);
				}
				break;
			case 162:
				{
					result = null;  Object value_ = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            // Values are resolved against the SQL text here, when they are reduced, rather
		            // than later by the consumer.
		            Object a=ExpressionUtil.resolve(value_,parser.sql);
					result=new Symbol(72,a);
				}
				break;
			case 163:
				{
					result = null;  ColumnDesc ci = ((ColumnDesc)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// Cases 163 and 164 gather column definitions in order; the separator at
					// offset -1 is not read.
					ObjectArrayList l=new ObjectArrayList(10);
		            l.add(ci);
					result=new Symbol(63,l);
				}
				break;
			case 164:
				{
					result = null;  ObjectArrayList l = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					ColumnDesc ci = ((ColumnDesc)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		        	l.add(ci);
		            result=new Symbol(63,l);
				}
				break;
			case 165:
				{
					result = null;  ColumnDesc cs = ((ColumnDesc)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Boolean autoIncrement = ((Boolean)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Boolean notNull = ((Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object[] defaultValues = ((Object[])((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Boolean idx1OrPK1 = ((Boolean)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// Only the presence of notNull and idx1OrPK1 counts: a Boolean of either value
					// turns the constraint on. autoIncrement maps TRUE to 1 and FALSE to 0, and
					// only the first default value is used.
					if(autoIncrement!=null)
		            	cs.setAutoIncrement(autoIncrement.booleanValue()?1:0);
					if(notNull!=null)cs.setNotNull(true);
					if(defaultValues!=null)cs.setDefaultValue(defaultValues[0]);
					if(idx1OrPK1!=null)cs.setPrimaryKey(true);
					result=new Symbol(50,cs);
				}
				break;
			case 166:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
			        // Cases 166 to 185 build a ColumnDesc from name, type code, width, scale and
			        // an optional string. A type given without a width gets 0; a width given in
			        // parentheses is read one slot below the closing symbol and truncated with
			        // intValue.
			        ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,0,0,null);
					result=new Symbol(51,cs);
				}
				break;
			case 167:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					Number width = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,width.intValue(),0,null);
					result=new Symbol(51,cs);
				}
				break;
			case 168:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
					ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,0,0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 169:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					Number width = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		        	ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,width.intValue(),0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 170:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
			        ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,0,0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 171:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					Number width = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
			        ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,width.intValue(),0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 172:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-5 + currentLookAheadToken));
					Number w = ((Number)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Number d = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            // Precision and scale are both truncated with intValue. Example: (10,2) gives
		            // width 10 and scale 2.
		            ColumnDesc cs=new ColumnDesc(columnName,iDataType.code,w.intValue(),d.intValue(),null);
					result=new Symbol(51,cs);
				}
				break;
			case 173:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-0 + currentLookAheadToken));

		            // The type here is fixed at 4 whatever type symbol was matched; the symbol at
		            // offset 0 is not read.
		            ColumnDesc cs=new ColumnDesc(columnName,4,0,0,null);
					result=new Symbol(51,cs);
				}
				break;
			case 174:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-0 + currentLookAheadToken));
		            
		            ColumnDesc cs=new ColumnDesc(columnName,1115,0,0,null);
					result=new Symbol(51,cs);
				}
				break;
			case 175:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					Number width = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
			        // The type is fixed at 1 and the matched type symbol is ignored; only the
			        // width is taken from the text.
			        ColumnDesc cs=new ColumnDesc(columnName,1,width.intValue(),0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 176:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            ColumnDesc cs=new ColumnDesc(columnName,1115,0,0,null);
					result=new Symbol(51,cs);
				}
				break;
			case 177:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-3 + currentLookAheadToken));
					Number width = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
			        ColumnDesc cs=new ColumnDesc(columnName,1,width.intValue(),0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 178:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					String maxPrecision = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
			        // Type 1111 carries a string in the last slot; case 179 also takes a width and
			        // passes its text argument in that slot instead.
			        ColumnDesc db=new ColumnDesc(columnName,1111,0,0,maxPrecision);
		            result=new Symbol(51,db);
				}
				break;
			case 179:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					String mimeType = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Number maxPrecision = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
			        ColumnDesc db=new ColumnDesc(columnName,1111,maxPrecision.intValue(),0,mimeType);
		            result=new Symbol(51,db);
				}
				break;
			case 180:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            // Cases 180 to 185 pair fixed type codes 91, 92 and 93 with an optional format
		            // string; without a format the slot is null.
		            ColumnDesc cs=new ColumnDesc(columnName,91,0,0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 181:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					String format = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            ColumnDesc cs=new ColumnDesc(columnName,91,0,0,format);
		            result=new Symbol(51,cs);
				}
				break;
			case 182:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            ColumnDesc cs=new ColumnDesc(columnName,92,0,0,null);
		            result=new Symbol(51,cs);
				}
				break;
			case 183:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					String format = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		        	ColumnDesc cs=new ColumnDesc(columnName,92,0,0,format);
		        	result=new Symbol(51,cs);
				}
				break;
			case 184:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Symbol iUnicode = ((Symbol)stack.get(-0 + currentLookAheadToken));
			
		            ColumnDesc cs=new ColumnDesc(columnName,93,0,0,null);
					result=new Symbol(51,cs);
				}
				break;
			case 185:
				{
					result = null;  String columnName = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Symbol iDataType = ((Symbol)stack.get(-3 + currentLookAheadToken));
					String format = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					ColumnDesc cs=new ColumnDesc(columnName,93,0,0,format);
		        	result=new Symbol(51,cs);
				}
				break;
			case 186:
				{
					// Cases 186 to 199 are optional clauses: the empty rule gives null, and the
					// filled rule passes the clause value. WHERE and HAVING conditions go through
					// checkBooleanExpr.
					result = null;
		            result=new Symbol(44,null);
				}
				break;
			case 187:
				{
					result = null;  Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		            condition=checkBooleanExpr(condition,parser.sql);
		            result=new Symbol(44,condition);
				}
				break;
			case 188:
				{
					result = null;
		            result=new Symbol(39,null);
				}
				break;
			case 189:
				{
					result = null;  ObjectArrayList groupby = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
		            result=new Symbol(39,groupby);
				}
				break;
			case 190:
				{
					result = null;
		            result=new Symbol(40,null);
				}
				break;
			case 191:
				{
					result = null;  ObjectArrayList having = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            result=new Symbol(40,having);
				}
				break;
			case 192:
				{
					result = null;
		            result=new Symbol(45,null);
				}
				break;
			case 193:
				{
					result = null;  Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					condition=checkBooleanExpr(condition,parser.sql);
		            result=new Symbol(45,condition);
				}
				break;
			case 194:
				{
					result = null;
		            result=new Symbol(42,null);
				}
				break;
			case 195:
				{
					// Offset and fetch values are stored as a two-element Object[] {low, high};
					// the symbols between them are not read.
					result = null;  Object lowNoOfRow = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Object highNoOfRow = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		            result=new Symbol(42,new Object[]{lowNoOfRow,highNoOfRow});
				}
				break;
			case 196:
				{
					result = null;
		            result=new Symbol(41,null);
				}
				break;
			case 197:
				{
					result = null;  ObjectArrayList orderby = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            result=new Symbol(41,orderby);
				}
				break;
			case 198:
				{
					result = null;
					
		            result=new Symbol(46,null);
				}
				break;
			case 199:
				{
					result = null;
		            // The flag rule yields TRUE and its empty counterpart yields null, so the
		            // presence of the word is all that is recorded.
		            Boolean unsigned = Boolean.TRUE;
					result=new Symbol(46,unsigned);
				}
				break;
			case 200:
				{
					result = null;  Object columnNameOrPosition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	// Cases 200 and 201 collect ORDER BY items, each a column name or position, in
		        	// the order written.
		        	ObjectArrayList orderby=new ObjectArrayList(10);
		            orderby.add(columnNameOrPosition);
		            result=new Symbol(75,orderby);
				}
				break;
			case 201:
				{
					result = null;  ObjectArrayList orderby = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object columnNameOrPosition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	orderby.add(columnNameOrPosition);
		            result=new Symbol(75,orderby);
				}
				break;
			case 202:
				{
					result = null;  Object groupby = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            result=new Symbol(74,groupby);
				}
				break;
			case 203:
				{
					result = null;  Object groupby = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
		            result=new Symbol(74,groupby);
				}
				break;
			case 204:
				{
					result = null;  Object groupby = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
					// A grouping item in this form is wrapped in a one-element Object[]; unlike
					// cases 202 and 203 the value is not passed through bare.
					Object[] v=new Object[]{groupby};
		            result=new Symbol(74,v);
				}
				break;
			case 205:
				{
					// Cases 205 to 215 forward the join keyword's Symbol itself, whose code and
					// value cases 151 and 152 read.
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 206:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 207:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 208:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 209:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 210:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 211:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 212:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 213:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 214:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 215:
				{
					result = null;  Symbol joinType = ((Symbol)stack.get(-0 + currentLookAheadToken));
					
		            result=new Symbol(37,joinType);
				}
				break;
			case 216:
				{
					// Cases 216 to 236 reduce primary expressions to code 76. Literals pass
					// through, while names become Wrapper references.
					result = null;  Number nbr = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					result=new Symbol(76,nbr);
				}
				break;
			case 217:
				{
					result = null;  String str = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					result=new Symbol(76,str);
				}
				break;
			case 218:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            Wrapper cr=new Wrapper(name);
				    result=new Symbol(76,cr);
				}
				break;
			case 219:
				{
					result = null;  Symbol vWhole = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            // The name comes from a nested Symbol and is cast to String before wrapping.
		            Wrapper cr=new Wrapper((String)vWhole.value);
				    result=new Symbol(76,cr);
				}
				break;
			case 220:
				{
					result = null;  String table_id = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String id = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            // A qualified column becomes one Wrapper named table.column. Example: "t" and
		            // "c" give "t.c".
		            Wrapper cr=new Wrapper(table_id+"."+id);
				    result=new Symbol(76,cr);
				}
				break;
			case 221:
				{
					result = null;  Object vfield = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					result=new Symbol(76,vfield);
				}
				break;
			case 222:
				{
					result = null;
					
					// Cases 222 and 223: the NULL literal yields a null value, and the next rule
					// passes its value through.
					result=new Symbol(76,null);
				}
				break;
			case 223:
				{
					result = null;  Object v = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					result=new Symbol(76,v);
				}
				break;
			case 224:
				{
					result = null;  SqlFragment sql = ((SqlFragment)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(76,sql);
				}
				break;
			case 225:
				{
					result = null;  ObjectArrayList qplv = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            // A parenthesised list of one item is unwrapped to the item; longer lists
		            // become an Object[]. Example: (a) gives a, and (a, b) gives {a, b}.
		            Object a=qplv.size()==1?qplv.get(0):qplv.toArray();
		        	result=new Symbol(76,a);
				}
				break;
			case 226:
				{
					result = null;  SubQueryExpression find = ((SubQueryExpression)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(76,find);
				}
				break;
			case 227:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					
					// Cases 227 and 228 build a function call without or with arguments; the
					// argument list is copied to an array with toArray.
					Object o = OpCall.createFunction(name);
		        	result=new Symbol(76,o);
				}
				break;
			case 228:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					ObjectArrayList qplv = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					Object o=OpCall.createFunctionWithArgs(name,qplv.toArray());
		        	result=new Symbol(76,o);
				}
				break;
			case 229:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					
					// Only COUNT, in any letter case, may take a star. It gets one null argument,
					// which stands for the star.
					if(name.equalsIgnoreCase("COUNT")){
						Object count_all=OpCall.createFunctionWithArgs(name,new Object[1]);
						result=new Symbol(76,count_all);
					}else{
						throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",270336);
					}
				}
				break;
			case 230:
				{
					// Cases 230 and 231 read the function name from the value of a nested Symbol
					// and cast it to String.
					result = null;  Object name = ((Symbol)((Symbol)stack.get(-2 + currentLookAheadToken)).value).value;
					
					Object o = OpCall.createFunction((String) name);
					result=new Symbol(76,o);
				}
				break;
			case 231:
				{
					result = null;  Symbol name = ((Symbol)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					ObjectArrayList qplv = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					Object o = OpCall.createFunctionWithArgs((String) name.value,qplv.toArray());
		        	result=new Symbol(76,o);
				}
				break;
			case 232:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					Object value1 = ((Symbol)stack.get(-4 + currentLookAheadToken)).value;
					Object value2 = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					String fmt = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					   
					// Cases 232 to 235 pass their operands straight to the matching OpCall
					// factory, picked by the number of operands and whether a format or target
					// type is given.
					OpCall ct=OpCall.createFormatted(name,value1,value2,fmt);
					result=new Symbol(76,ct);
				}
				break;
			case 233:
				{
					result = null;  String name = ((String)((Symbol)stack.get(-7 + currentLookAheadToken)).value);
					Object expr1 = ((Symbol)stack.get(-5 + currentLookAheadToken)).value;
					Object expr2 = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Object column = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					   
					OpCall ct=OpCall.createTernary(name,expr1,expr2,column);
					result=new Symbol(76,ct);
				}
				break;
			case 234:
				{
					result = null;  String functionName = ((String)((Symbol)stack.get(-5 + currentLookAheadToken)).value);
					Object expr1 = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Object expr2 = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					   
					OpCall ct=OpCall.createBinary(functionName,expr1,expr2);
					result=new Symbol(76,ct);
				}
				break;
			case 235:
				{
					result = null;  Object expr1 = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					String functionName = ((String)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					   
					OpCall ct=OpCall.createCast(expr1,functionName);
					result=new Symbol(76,ct);
				}
				break;
			case 236:
				{
					result = null;  ObjectArrayList qplv = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// A bare expression list becomes an OpCall with operator -1 and the list's
					// elements as arguments.
					OpCall ct=new OpCall(-1,qplv.toArray());
		        	result=new Symbol(76,ct);
				}
				break;
			case 237:
				{
					result = null;  Object plus2 = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object snd = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	// Cases 237 to 247 combine the left operand two slots down with the topmost
		        	// right operand through buildBinary; the operator symbol between them is not
		        	// read, except in case 245.
		        	Object o=buildBinary(17,plus2,snd);
		            result=new Symbol(76,o);
				}
				break;
			case 238:
				{
					result = null;  Object rem = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object snd = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(21,rem,snd);
		        	result=new Symbol(76,o);
				}
				break;
			case 239:
				{
					result = null;  Object div = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object snd = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(22,div,snd);
		        	result=new Symbol(76,o);
				}
				break;
			case 240:
				{
					result = null;  Object mul = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object snd = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(18,mul,snd);
		            result=new Symbol(76,o);
				}
				break;
			case 241:
				{
					result = null;  Object add = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object next = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(15,add,next);
		            result=new Symbol(76,o);
				}
				break;
			case 242:
				{
					result = null;  Object sub1 = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object next = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(19,sub1,next);
		            result=new Symbol(76,o);
				}
				break;
			case 243:
				{
					result = null;  Object sub2 = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object last = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(20,sub2,last);
		            result=new Symbol(76,o);
				}
				break;
			case 244:
				{
					result = null;  Object concate = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object last = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	Object o=buildBinary(25,concate,last);
		            result=new Symbol(76,o);
				}
				break;
			case 245:
				{
					result = null;  Object left = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Symbol oc = ((Symbol)stack.get(-1 + currentLookAheadToken));
					Object right = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		        	// For comparisons the operator code is taken from the code of the middle
		        	// symbol, so one rule covers every comparison operator.
		        	Object compare=buildBinary(oc.code,left,right);
		            result=new Symbol(76,compare);
				}
				break;
			case 246:
				{
					result = null;  Object si = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object where = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		        	Object o=buildBinary(58,si,where);
		            result=new Symbol(76,o);
				}
				break;
			case 247:
				{
					result = null;  Object exists = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object where = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		        	Object o=buildBinary(59,exists,where);
		            result=new Symbol(76,o);
				}
				break;
			case 248:
				{
					result = null;  Object not = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		        	// NOT applies unary operator 60 to the operand, with the SQL text passed
		        	// along.
		        	Object o=ExpressionUtil.createUnary(60,not,parser.sql);
		            result=new Symbol(76,o);
				}
				break;
			case 249:
				{
					result = null;  Object and = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					result=new Symbol(76,and);
				}
				break;
			case 250:
				{
					result = null;  Object dt = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					Object dt2;
					// Unary operator 24 on a numeric literal goes through createNumberUnary; any
					// other operand becomes a general unary expression.
					if (dt instanceof Number) {
						dt2=ExpressionUtil.createNumberUnary(24,(Number)dt);
					} else {
						dt2=ExpressionUtil.createUnary(24,dt,parser.sql);
					}
		        	result=new Symbol(76,dt2);
				}
				break;
			case 251:
				{
					result = null;  Object term = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Boolean isNull=(Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
		        	// A null flag, the form without the negating word, gives operator 141; any
		        	// non-null flag gives 142.
		        	Object test=ExpressionUtil.createUnary(isNull==null?141:142,term,parser.sql);
		            result=new Symbol(76,test);
				}
				break;
			case 252:
				{
					result = null;  Object term = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Boolean in_not_in = (Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object qplv = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					// A one-element left side is unwrapped, but a left side with two or more
					// values is refused. The value list is unwrapped too, so IN (x) and IN x reach
					// createIn in the same form.
					term=unwrapSingle(term);
					if(term instanceof Object[])throw SQLState.SQLException("Syntax Error on IN expression.",270336);
					
					qplv=unwrapSingle(qplv);
					SqlPredicate a=SqlPredicate.createIn(term,in_not_in,qplv);
		            result=new Symbol(76,a);
				}
				break;
			case 253:
				{
					result = null;  Boolean like_not_like = (Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					SubQueryExpression find = ((SubQueryExpression)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            // A subquery predicate is built directly with operator 38 and the flag from
		            // the preceding symbol.
		            SqlPredicate a=new SqlPredicate(38,like_not_like,find);
		            result=new Symbol(76,a);
				}
				break;
			case 254:
				{
					result = null;  SubQueryExpression find = ((SubQueryExpression)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            // Cases 254 and 255 set the operator on the SubQueryExpression object itself.
		            // That same object was registered on subQueryRefStack by case 338, so the
		            // change shows there as well.
		            find.operator=127;
		            result=new Symbol(76,find);
				}
				break;
			case 255:
				{
					result = null;  SubQueryExpression find = ((SubQueryExpression)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            find.operator=128;
		            result=new Symbol(76,find);
				}
				break;
			case 256:
				{
					result = null;  Object term = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Boolean like_not_like = (Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object pattern = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            // LIKE without ESCAPE uses a backslash as the escape character.
		            SqlPredicate a=SqlPredicate.createLike(term,pattern,new Character('\\'),like_not_like);
		            result=new Symbol(76,a);
				}
				break;
			case 257:
				{
					result = null;  Object term = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Boolean like_not_like = (Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object pattern = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object escape = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					// The ESCAPE operand must arrive as a Character; any other value, such as a
					// string, raises the syntax error.
					if(escape instanceof Character) {
			            SqlPredicate a=SqlPredicate.createLike(term,pattern,(Character)escape,like_not_like);
			            result=new Symbol(76,a);
					}else{
						throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",270336);
					}
				}
				break;
			case 258:
				{
					result = null;  Object term = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Boolean ilike_not_like = (Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object pattern = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            // Cases 258 and 259 handle ILIKE with the same default escape and the same
		            // Character rule as LIKE.
		            SqlPredicate a=SqlPredicate.createILike(term,pattern,new Character('\\'),ilike_not_like);
		            result=new Symbol(76,a);
				}
				break;
			case 259:
				{
					result = null;  Object term = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Boolean ilike_not_like = (Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object pattern = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					Object escape = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					if(escape instanceof Character) {
			            SqlPredicate a=SqlPredicate.createILike(term,pattern,(Character)escape,ilike_not_like);
			            result=new Symbol(76,a);
					}else{
						throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",270336);
					}
				}
				break;
			case 260:
				{
					result = null;  Object term = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					result=new Symbol(76,term);
				}
				break;
			case 261:
				{
					// The BETWEEN flag is read seven slots down here, before the tested term; case
					// 262 reads it after the term and passes Boolean.TRUE as the last argument
					// where this case passes null.
					result = null;  Boolean between_not_between = (Boolean)((Symbol)stack.get(-7 + currentLookAheadToken)).value;
					Object term = ((Symbol)stack.get(-5 + currentLookAheadToken)).value;
					Object value1 = ((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Object value2 = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
					Object a=SqlPredicate.createBetween(term,between_not_between,value1,value2,null);
		            result=new Symbol(76,a);
				}
				break;
			case 262:
				{
					result = null;  Object term = ((Symbol)stack.get(-4 + currentLookAheadToken)).value;
					Boolean between_not_between = (Boolean)((Symbol)stack.get(-3 + currentLookAheadToken)).value;
					Object value1 = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object value2 = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					Object a=SqlPredicate.createBetween(term,between_not_between,value1,value2,Boolean.TRUE);
		            result=new Symbol(76,a);
				}
				break;
			case 263:
				{
					result = null;  Object name = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
		        	// Plain TRIM uses a single space and "BOTH" as its two defaults.
		        	OpCall ct=OpCall.createTrim(name," ","BOTH");
		            result=new Symbol(78,ct);
				}
				break;
			case 264:
				{
					result = null;  String leading_trailing_both = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Object string = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
		        	OpCall ct=OpCall.createTrim(string,leading_trailing_both,"BOTH");
		            result=new Symbol(78,ct);
				}
				break;
			case 265:
				{
					result = null;  String char_or_chars = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Object name = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
		        	OpCall ct=OpCall.createTrim(name," ",char_or_chars);
		            result=new Symbol(78,ct);
				}
				break;
			case 266:
				{
					result = null;  String leading_trailing_both = ((String)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					String char_or_chars = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Object string = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
		        	// With both the side word and the trim characters given, the characters go in
		        	// the second argument and the side word in the third.
		        	OpCall ct=OpCall.createTrim(string,char_or_chars,leading_trailing_both);
		            result=new Symbol(78,ct);
				}
				break;
			case 267:
				{
					result = null;  Object qplv = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					// Cases 267 and 268 build lists of value lists, one entry per group, in the
					// order written.
					ObjectArrayList qplvList=new ObjectArrayList(10);
					qplvList.add(qplv);
		            result=new Symbol(94,qplvList);
				}
				break;
			case 268:
				{
					result = null;  ObjectArrayList qplvList = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object qplv = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					qplvList.add(qplv);
		            result=new Symbol(94,qplvList);
				}
				break;
			case 269:
				{
					result = null;  Number number = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(71,number);
				}
				break;
			case 270:
				{
					result = null;  Number w = ((Number)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(71,w);
				}
				break;
			case 271:
				{
					result = null;  String functionName = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Object arg = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					
		            // The argument is read one slot below the top, so the closing symbol at offset
		            // 0 is not read.
		            Object o = OpCall.createUnary(functionName,arg);
		        	result=new Symbol(77,o);
				}
				break;
			case 272:
				{
					result = null;  String join = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(79,join);
				}
				break;
			case 273:
				{
					result = null;  SqlFragment filter_join = ((SqlFragment)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		        	result=new Symbol(79,filter_join);
				}
				break;
			case 274:
				{
					result = null;  Object name = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					// Slots 0 and 1 are kept as nulls, and {name, condition} pairs follow from
					// slot 2. Example: two pairs give [null, null, n1, c1, n2, c2].
					ObjectArrayList an1=new ObjectArrayList(10);
		            an1.add((Object)null);
		            an1.add((Object)null);
		            an1.add(name);
		            an1.add(condition);
		            result=new Symbol(96,an1);
				}
				break;
			case 275:
				{
					result = null;  ObjectArrayList an1 = ((ObjectArrayList)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					Object name = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					Object condition = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		        	an1.add(name);
		        	an1.add(condition);
		            result=new Symbol(96,an1);
				}
				break;
			case 276:
				{
					result = null;  ObjectArrayList join_ex_name_condition = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
		            result=new Symbol(95,join_ex_name_condition);
				}
				break;
			case 277:
				{
					result = null;  ObjectArrayList an1 = ((ObjectArrayList)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Object condition = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
		        	// Cases 277 to 279 fill the reserved slots: slot 1 takes a condition, slot 0
		        	// takes a name, or both are set.
		        	an1.set(1,condition);
		            result=new Symbol(95,an1);
				}
				break;
			case 278:
				{
					result = null;  Object name = ((Symbol)stack.get(-2 + currentLookAheadToken)).value;
					ObjectArrayList an2 = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					an2.set(0,name);
		            result=new Symbol(95,an2);
				}
				break;
			case 279:
				{
					result = null;  Object name = ((Symbol)stack.get(-4 + currentLookAheadToken)).value;
					ObjectArrayList ornull = ((ObjectArrayList)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Object condition = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
		        	ornull.set(0,name);
		        	ornull.set(1,condition);
		            result=new Symbol(95,ornull);
				}
				break;
			case 280:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-4 + currentLookAheadToken)).value);
					ObjectArrayList join_ex_name_condition = ((ObjectArrayList)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					String method = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					TableName table=(TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
					// The unique flag, the name/condition list, the method and the table are read
					// from offsets -4, -3, -2 and 0.
					IndexMethodStatement i=new IndexMethodStatement(table,method,join_ex_name_condition,unique);
		            result=new Symbol(21,i);
				}
				break;
			case 281:
				{
					result = null;
		        	result=new Symbol(81,null);
				}
				break;
			case 282:
				{
					result = null;  ObjectArrayList using = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		        	result=new Symbol(81,using);
				}
				break;
			case 283:
				{
					result = null;  String using = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		        	// Cases 283 to 286 build a list whose entries are either a bare String or an
		        	// Object[] {name, level}; case 298 handles both forms.
		        	ObjectArrayList usingList=new ObjectArrayList(10);
					usingList.add(using);
			        result=new Symbol(80,usingList);
				}
				break;
			case 284:
				{
					result = null;  ObjectArrayList usingList = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String using = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		        	usingList.add(using);
			        result=new Symbol(80,usingList);
				}
				break;
			case 285:
				{
					result = null;  String using = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Number level = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
		        	ObjectArrayList l=new ObjectArrayList(10);
		            l.add(new Object[]{using,level});
			        result=new Symbol(80,l);
				}
				break;
			case 286:
				{
					result = null;  ObjectArrayList usingList = ((ObjectArrayList)((Symbol)stack.get(-5 + currentLookAheadToken)).value);
					String using = ((String)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Number level = ((Number)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
		        	usingList.add(new Object[]{using,level});
			        result=new Symbol(80,usingList);
				}
				break;
			case 287:
				{
					result = null;  ObjectArrayList em_name = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					TableName table=(TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		        	 TableListStatement i0=new TableListStatement(table,em_name);
		            result=new Symbol(22,i0);
				}
				break;
			case 288:
				{
					result = null;
					
					result=new Symbol(82,null);
				}
				break;
			case 289:
				{
					result = null;  ObjectArrayList condition = ((ObjectArrayList)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            result=new Symbol(82,condition);
				}
				break;
			case 290:
				{
					result = null;  String alias1 = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            result=new Symbol(54,alias1);
				}
				break;
			case 291:
				{
					result = null;  String viewAlias = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String columnAlias = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            // A qualified alias is stored as one string. Example: "v" and "c" give "v.c".
		            String alias=viewAlias+"."+columnAlias;
		            result=new Symbol(54,alias);
				}
				break;
			case 292:
				{
					result = null;  String sequenceName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            // Cases 292 and 293 gather names in the order written.
		            ObjectArrayList l=new ObjectArrayList(10);
		            l.add(sequenceName);
		            result=new Symbol(61,l);
				}
				break;
			case 293:
				{
					result = null;  ObjectArrayList l = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String tn = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            l.add(tn);
		            result=new Symbol(61,l);
				}
				break;
			case 294:
				{
					result = null;
		        	result=new Symbol(87,null);
				}
				break;
			case 295:
				{
					result = null;  String viewName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		        	result=new Symbol(87,viewName);
				}
				break;
			case 296:
				{
					result = null;
		        	result=new Symbol(84,null);
				}
				break;
			case 297:
				{
					result = null;
		            result=new Symbol(84,(Object)Boolean.TRUE);
				}
				break;
			case 298:
				{
					result = null;  Object w = ((Symbol)stack.get(-9 + currentLookAheadToken)).value;
					Boolean unique = ((Boolean)((Symbol)stack.get(-7 + currentLookAheadToken)).value);
					ObjectArrayList indexNameList = ((ObjectArrayList)((Symbol)stack.get(-6 + currentLookAheadToken)).value);
					String tableName = ((String)((Symbol)stack.get(-5 + currentLookAheadToken)).value);
					TableName unique_table = ((TableName)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					ObjectArrayList indexExpressionList = ((ObjectArrayList)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					// Name and expression lists must have the same length, and the message reports
					// how many are missing. Example: three names and two expressions give "missed
					// 1 index expression".
					if(indexNameList.size()!=indexExpressionList.size()){
			        	if(indexNameList.size()>indexExpressionList.size())
		        		throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(indexNameList.size()-indexExpressionList.size())+" index expression.",139264);
		        	if(indexNameList.size()<indexExpressionList.size())
		        		throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(indexExpressionList.size()-indexNameList.size())+" indexName.",139264);
					}
		            // loadFrom copies the IndexSpec objects into the array, and names are then
		            // matched to expressions by position.
		            IndexSpec[] columns=new IndexSpec[indexExpressionList.size()];
		            indexExpressionList.loadFrom(columns);
		            for(int i=0;i<columns.length;i++){
		            	Object oindexName=indexNameList.get(i);
		            	// A {name, length} pair sets the key length from intValue; a bare name
		            	// gets length 0.
		            	if(oindexName instanceof Object[]){
		            		columns[i].setIndexName(((Object[])oindexName)[0]);
		            		columns[i].keyLength=((Number)((Object[])oindexName)[1]).intValue();
		            	}else{
		            		columns[i].setIndexName(oindexName);
		            		columns[i].keyLength=0;
		            	}
		            }
		            // The flags, name list, table name, table and expression list come from
		            // offsets -9, -7, -6, -5, -3 and -1; the other symbols are not read.
		            CreateIndexStatement cindex=new CreateIndexStatement(unique_table,tableName,unique,w,columns);
		            result=new Symbol(20,cindex);
				}
				break;
			case 299:
				{
					result = null;  IndexSpec c1 = ((IndexSpec)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// Cases 299 and 300 collect IndexSpec entries in order.
					ObjectArrayList cLV=new ObjectArrayList(10);
					cLV.add(c1);
					result=new Symbol(83,cLV);
				}
				break;
			case 300:
				{
					result = null;  ObjectArrayList cLV = ((ObjectArrayList)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					IndexSpec c1 = ((IndexSpec)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					cLV.add(c1);
					result=new Symbol(83,cLV);
				}
				break;
			case 301:
				{
					result = null;  Object indexName = ((Symbol)stack.get(-1 + currentLookAheadToken)).value;
					IndexSpec column = ((IndexSpec)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// The spec keeps the index expression both as its text and as the object
					// itself.
					column.expression=indexName.toString();
					column.keyValue=indexName;
					result=new Symbol(85,column);
				}
				break;
			case 302:
				{
					result = null;  Boolean isSpatial_Fulltext = ((Boolean)((Symbol)stack.get(-3 + currentLookAheadToken)).value);
					Boolean isFulltext = ((Boolean)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Boolean isASC = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					Object anonWhere = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		            IndexSpec column=new IndexSpec();
		            // kind starts at 1, becomes 2 when the first flag is present and 3 when the
		            // second is, so the second flag wins if both are set. descending is true
		            // whenever isASC is non-null.
		            column.kind=1;
		            if(isSpatial_Fulltext!=null)column.kind=2;
		            if(isFulltext!=null)column.kind=3;
		            column.descending=(isASC!=null);
		            // A filter is stored both as text and as the object; without one, both fields
		            // stay as IndexSpec sets them.
		            if(anonWhere!=null){
		            	column.secondExpression=anonWhere.toString();
		            	column.filter=anonWhere;
		            }
		            result=new Symbol(86,column);
				}
				break;
			case 303:
				{
					result = null;
					
		        	// Cases 303 to 316 are optional flags: null when the word is absent,
		        	// Boolean.TRUE when present.
		        	result=new Symbol(88,null);
				}
				break;
			case 304:
				{
					result = null;
		        	result=new Symbol(88,null);
				}
				break;
			case 305:
				{
					result = null;
		            result=new Symbol(88,(Object)Boolean.TRUE);
				}
				break;
			case 306:
				{
					result = null;
		        	result=new Symbol(89,null);
				}
				break;
			case 307:
				{
					result = null;
		            result=new Symbol(89,(Object)Boolean.TRUE);
				}
				break;
			case 308:
				{
					result = null;
		        	result=new Symbol(90,null);
				}
				break;
			case 309:
				{
					result = null;
		            result=new Symbol(90,(Object)Boolean.TRUE);
				}
				break;
			case 310:
				{
					result = null;
					
		        	result=new Symbol(91,null);
				}
				break;
			case 311:
				{
					result = null;  Object uniqueStartWithOrNull = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
					
		            result=new Symbol(91,uniqueStartWithOrNull);
				}
				break;
			case 312:
				{
					result = null;
					
		        	result=new Symbol(93,null);
				}
				break;
			case 313:
				{
					result = null;  Object uniqueEndWithOrNull = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		        	// A present value is wrapped in a one-element Object[], so a null value inside
		        	// it can be told apart from an absent clause.
		        	result=new Symbol(93,new Object[]{uniqueEndWithOrNull});
				}
				break;
			case 314:
				{
					result = null;
					
		        	result=new Symbol(92,null);
				}
				break;
			case 315:
				{
					result = null;
		            result=new Symbol(92,(Object)Boolean.TRUE);
				}
				break;
			case 316:
				{
					result = null;
		        	result=new Symbol(92,null);
				}
				break;
			case 317:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					String viewName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// Cases 317 to 323 build DROP and rename statements from a name and, where
					// present, the optional flag one slot down.
					DropNamedStatement dv=new DropNamedStatement(viewName,unique);
		        	result=new Symbol(23,dv);
				}
				break;
			case 318:
				{
					result = null;  Boolean isFunction = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					String name = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
				
					DropRoutineStatement dr=new DropRoutineStatement(name,isFunction);
		        	result=new Symbol(24,dr);
				}
				break;
			case 319:
				{
					result = null;  Object value_ = ((Symbol)stack.get(-0 + currentLookAheadToken)).value;
		            ExpressionStatement dd=new ExpressionStatement(value_);
		            result=new Symbol(14,dd);
				}
				break;
			case 320:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					TableName fakeTableName = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					DropTableStatement dl=new DropTableStatement(fakeTableName,unique);
		            result=new Symbol(7,dl);
				}
				break;
			case 321:
				{
					result = null;  Boolean unique = ((Boolean)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					TableName npView = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					DropViewStatement dl=new DropViewStatement(npView,unique);
		            result=new Symbol(8,dl);
				}
				break;
			case 322:
				{
					result = null;  TableName oldName = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            CreateCommand rt=new CreateCommand(oldName);
		            result=new Symbol(9,rt);
				}
				break;
			case 323:
				{
					result = null;  TableName npView = ((TableName)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		            DropCommand rt=new DropCommand(npView);
					result=new Symbol(10,rt);
				}
				break;
			case 324:
				{
					result = null;  TableName tableName = ((TableName)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					IntHashTable dp = ((IntHashTable)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
		        	AlterTableStatement at=new AlterTableStatement(tableName,dp);
		            result=new Symbol(6,at);
				}
				break;
			case 325:
				{
					result = null;  TableName tableName = ((TableName)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String droppedColumn = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		            
		            // DROP COLUMN is stored like other ALTER actions, under key 70 with a
		            // one-element list, so AlterTableStatement reads both forms the same way.
		            IntHashTable ht=new IntHashTable();
		            ObjectArrayList v=new ObjectArrayList(10);
		            v.add(droppedColumn);
		            ht.put(70,v);
		            AlterTableStatement at=new AlterTableStatement(tableName,ht);
		            result=new Symbol(6,at);
				}
				break;
			case 326:
				{
					result = null;  Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// Each ALTER action Symbol's value is filed under its code in a list, so
					// actions of the same kind stay grouped in the order written.
					IntHashTable ht=new IntHashTable();
				    ObjectArrayList qplv=new ObjectArrayList(10);
					qplv.add(p.value);
					ht.put(p.code,qplv);
		            result=new Symbol(65,ht);
				}
				break;
			case 327:
				{
					result = null;  IntHashTable ht = ((IntHashTable)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					Symbol p = ((Symbol)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// When a later action has a code seen before, its value joins the existing
					// list. Example: two actions with the same code give one list of two.
					ObjectArrayList qplv=(ObjectArrayList)ht.get(p.code);
					if(qplv==null){
						qplv=new ObjectArrayList(10);
			        	ht.put(p.code,qplv);
			        }
			        qplv.add(p.value);
		            result=new Symbol(65,ht);
				}
				break;
			case 328:
				{
					result = null;  ColumnDesc c = ((ColumnDesc)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
				 
					// Cases 328 to 332 wrap the action value in a Symbol whose code names its
					// kind; cases 326 and 327 use that code as the table key.
					Symbol a=new Symbol(108,c);
					result=new Symbol(66,a);
				}
				break;
			case 329:
				{
					result = null;  ColumnDesc c = ((ColumnDesc)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					Symbol a=new Symbol(112,c);
					result=new Symbol(66,a);
				}
				break;
			case 330:
				{
					result = null;  String constraintName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
		        	Symbol a=new Symbol(66,constraintName);
					result=new Symbol(66,a);
				}
				break;
			case 331:
				{
					result = null;  String oldName = ((String)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
					String newName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
					
					// A rename carries both names as a String[] {old, new}.
					Symbol a=new Symbol(110,new String[]{oldName,newName});
					result=new Symbol(66,a);
				}
				break;
			case 332:
				{
					result = null;  String constraintName = ((String)((Symbol)stack.get(-0 + currentLookAheadToken)).value);
			        
					Symbol a=new Symbol(70,constraintName);
					result=new Symbol(66,a);
				}
				break;
			case 333:
				{
					// Cases 333 to 336 yield null when the word is absent, or TRUE or FALSE for
					// the two filled forms.
					result = null;
		        	result=new Symbol(69,null);
				}
				break;
			case 334:
				{
					result = null;
		        	result=new Symbol(69,(Object)Boolean.TRUE);
				}
				break;
			case 335:
				{
					result = null;
		        	result=new Symbol(70,null);
				}
				break;
			case 336:
				{
					result = null;
		            result=new Symbol(70,(Object)Boolean.FALSE);
				}
				break;
			case 337:
				{
					result = null;  Symbol dt = ((Symbol)stack.get(-0 + currentLookAheadToken));
			  // Opening a subquery raises parser.depth, so subqueries nested inside it are
			  // registered one level deeper. Case 338 must undo this or later level checks look at
			  // the wrong list.
			  parser.depth++;
		            result=new Symbol(113,null);
				}
				break;
			case 338:
				{
					result = null;
		        if (((Symbol)stack.get(-2 + currentLookAheadToken)).value!=null) {
		        	SubQueryExpression quoteOrRelaxed = ((SubQueryExpression)((Symbol)stack.get(-2 + currentLookAheadToken)).value);
		        }
					// The query is one slot below the top and the opening symbol three slots down.
					Symbol dt = ((Symbol)stack.get(-3 + currentLookAheadToken));
			        QueryBlock query = ((QueryBlock)((Symbol)stack.get(-1 + currentLookAheadToken)).value);
					
					SubQueryNode subQuery=new SubQueryNode(query);
					SubQueryExpression expression=new SubQueryExpression();
	            	// If the nested query left a list at its own level, it is moved onto the query
	            	// and also linked as the children of both the node and the expression.
	            	if(parser.subQueryStack.size()>parser.depth){
	            		subQuery.children=query.subqueries=SubQueryNode.fromList((ObjectArrayList)parser.subQueryStack.removeAt(parser.depth));
	            		expression.children=query.subqueryRefs=SubQueryExpression.collect((ObjectArrayList)parser.subQueryRefStack.removeAt(parser.depth));
	            	}
	            	// Both stacks are padded so that index depth-1 exists before it is used.
	            	// Example: with depth 0 and empty stacks, entering makes depth 1; here each
	            	// stack gains one list, depth returns to 0, and the subquery is added to list
	            	// 0, which a later case 44 at depth 0 takes because the size then equals
	            	// depth+1.
	            	while(parser.subQueryStack.size()<parser.depth){
	            		parser.subQueryStack.add(new ObjectArrayList(5));
	            		parser.subQueryRefStack.add(new ObjectArrayList(5));
	            	}
	            	// After the level is lowered, the node and its expression are added to the
	            	// outer level's lists at the same position, which case 145 later uses as an
	            	// index.
	            	parser.depth--;
		            ((ObjectArrayList)parser.subQueryStack.get(parser.depth)).add(subQuery);
	            	((ObjectArrayList)parser.subQueryRefStack.get(parser.depth)).add(expression);
		            result=new Symbol(34,expression);
				}
				break;
			default:
				// An action number outside the table means the parse table and this switch do not
				// match.
				throw new SQLException("Invalid action number found in internal parse table");
		}
		// result is null only if a case fails to set it; every case shown sets it or throws.
		return result;
	}
}

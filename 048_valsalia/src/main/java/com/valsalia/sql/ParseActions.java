/*
 * Turns each grammar reduction of the SQL parser into a semantic value. The parser passes a rule
 * number, and reduce reads that rule's operands from the value stack, builds query, join,
 * predicate, function-call, literal or index-definition objects, and returns them wrapped in a
 * fresh ParseNode. Operands are addressed from stackOffset, the rule's rightmost symbol, so
 * stackOffset-k is the symbol k places to its left. Nested query blocks are tracked across calls
 * through depth, branchStack and aliasStack: rule 229 opens a level, rule 230 closes it and files
 * it with its parent, rule 78 refers to it by position, and rule 3 hands the top-level collection
 * to the statement.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Semantic actions of the SQL grammar, run by the parser on each reduction.
 */
class ParseActions{
	/**
	 * Dispatches on rule and returns the node that replaces the rule's symbols. Cases that build
	 * the same kind of result share the first ParseNode constructor argument; for instance, rules
	 * 4 to 14 all use 3. Rules listed under one case label, such as 51 to 55, run the same action.
	 * List rules extend the list found on the stack in place and hand that same object on, so one
	 * ArrayObjectList travels through every repetition of a list.
	 */
	final public com.valsalia.parser.ParseNode reduce(
		final int rule,
		final com.valsalia.parser.LRParser parser,
		final com.valsalia.util.ObjectStack valueStack,
		final int stackOffset
	)throws SQLException{
		// Each case either assigns head or throws, so the returned node is non-null whenever
		// reduce returns normally.
		com.valsalia.parser.ParseNode head=null;
		switch(rule){
		// First statement of a script: starts a new ParseResult holding only this statement and
		// copies fieldIndex into its parameter count, using the value fieldIndex has at the moment
		// this first statement is reduced.
		case 0:{
				AbstractColumns sub=(AbstractColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				ParseResult re=new ParseResult();
				re.parameterCount=fieldIndex;
				re.queries.add(sub);
				head=new com.valsalia.parser.ParseNode(1,re);
			}
			break;
		// The accumulated ParseResult sits one slot below the top here. This is the only case that
		// calls parser.stop(), and it returns the result under 0 rather than 1.
		case 1:{
				ParseResult queries=(ParseResult)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				parser.stop();
				head=new com.valsalia.parser.ParseNode(0,queries);
			}
			break;
		// Later statements are appended to the same ParseResult, so its queries list keeps source
		// order; parameterCount is not touched again.
		case 2:{
				ParseResult queries=(ParseResult)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				AbstractColumns sub=(AbstractColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				queries.queries.add(sub);
				head=new com.valsalia.parser.ParseNode(1,queries);
			}
			break;
		// When branchStack holds exactly one level, the subqueries collected for the outer
		// statement move into it. removeAt takes the lists at index depth, which is 0 at the outer
		// level, so the stacks are emptied. The arrays in items and cursors then line up index for
		// index with the positions handed out by rule 78. With no nested blocks, branchStack is
		// empty and items and cursors keep their previous values.
		case 3:{
				AbstractColumns sub=(AbstractColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				//set items and cursor array
				if(branchStack.size()==1){
					sub.items=ExprNode.toArray((com.valsalia.util.ArrayObjectList)this.branchStack.removeAt(this.depth));
					sub.cursors=ResultReader.createArray((com.valsalia.util.ArrayObjectList)this.aliasStack.removeAt(this.depth));
				}
				head=new com.valsalia.parser.ParseNode(2,sub);
			}
			break;
		// Rules 4 to 14 only re-tag an already built statement object under 3 without changing it.
		// The casts state which type each rule delivers and throw ClassCastException if the stack
		// holds another type.
		case 4:{
				SelectColumns booleanExpr=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,booleanExpr);
			}
			break;
		case 5:{
				InExpr inExpr=(InExpr)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,inExpr);
			}
			break;
		case 6:{
				Binding betweenExpr=(Binding)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,betweenExpr);
			}
			break;
		case 7:{
				TargetFlagNode negatedExpr=(TargetFlagNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,negatedExpr);
			}
			break;
		case 8:{
				ModifyOperation caseExpr=(ModifyOperation)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,caseExpr);
			}
			break;
		case 9:{
				BinaryExpr expr=(BinaryExpr)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,expr);
			}
			break;
		case 10:{
				ConstraintDef createIndexStmt=(ConstraintDef)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,createIndexStmt);
			}
			break;
		case 11:{
				ObjectRef functionCall=(ObjectRef)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,functionCall);
			}
			break;
		case 12:{
				ColumnListNode groupBy=(ColumnListNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,groupBy);
			}
			break;
		case 13:{
				NamedFlag aliasedValue=(NamedFlag)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,aliasedValue);
			}
			break;
		case 14:{
				Projection projection=(Projection)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(3,projection);
			}
			break;
		// Rule 15 is the one member of this group that builds something: the bare value is wrapped
		// in an ObjectValue before being tagged with 3.
		case 15:{
				Object simpleValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				ObjectValue expr=new ObjectValue(simpleValue);
				head=new com.valsalia.parser.ParseNode(3,expr);
			}
			break;
		// Pairs the table reference one slot down with the trailing value on top in a BinaryExpr.
		// The trailing value is passed uncast, so any type the grammar delivers there is accepted.
		case 16:{
				FileInfo fieldName=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object joins=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				BinaryExpr projection=new BinaryExpr(fieldName,joins);
				head=new com.valsalia.parser.ParseNode(8,projection);
			}
			break;
		// Builds a ModifyOperation from the table three slots down, the WHEN list one slot down
		// and the last symbol. The two symbols in between are not read.
		case 17:{
				FileInfo caseFromExpr=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.util.ArrayObjectList whenExprs=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object statement=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				ModifyOperation expr=new ModifyOperation(caseFromExpr,whenExprs,statement);
				head=new com.valsalia.parser.ParseNode(9,expr);
			}
			break;
		// Starts the WHEN list. Each entry is a two-element Object[] holding the condition text
		// and the statement, in that order.
		case 18:{
				String whenCondition=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object statement=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList ary=new com.valsalia.util.ArrayObjectList(10);
				ary.add(new Object[]{whenCondition,statement});
				head=new com.valsalia.parser.ParseNode(34,ary);
			}
			break;
		// Appends another condition/statement pair to the list four slots down, keeping clause
		// order, and returns the same list object.
		case 19:{
				com.valsalia.util.ArrayObjectList whenExprs=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				String whenCondition=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object statement=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				whenExprs.add(new Object[]{whenCondition,statement});
				head=new com.valsalia.parser.ParseNode(34,whenExprs);
			}
			break;
		// Attaches the filter list on top to the query object one slot down, replacing whatever
		// filter it held, and returns that same object under a new tag.
		case 20:{
				SelectColumns multipleTable=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				multipleTable.filter=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(11,multipleTable);
			}
			break;
		case 21:{
				SelectColumns singleTable=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(12,singleTable);
			}
			break;
		// Wraps a RowValues chain in a SelectColumns so that both alternatives of tag 12 deliver
		// the same type.
		case 22:{
				RowValues outerJoin=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(12,new SelectColumns(outerJoin));
			}
			break;
		// Join chains work as follows. Rule 23 starts a RowValues from two query objects and the
		// join token's index. Rule 24 extends an existing chain in place. Rule 25 nests a chain as
		// the left side of a new one. Rule 26 appends a chain to another in place. Rule 27 builds
		// a new RowValues from the chain five slots down and the one one slot down. In every case,
		// only the join token's index is read, not its value.
		case 23:{
				SelectColumns leftTable=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1);
				SelectColumns rightTable=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				RowValues outerJoin=new RowValues(leftTable,joinType.index,rightTable);
				head=new com.valsalia.parser.ParseNode(13,outerJoin);
			}
			break;
		case 24:{
				RowValues outerJoin=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1);
				SelectColumns multipleTable=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				outerJoin.addValue(joinType.index,multipleTable);
				head=new com.valsalia.parser.ParseNode(13,outerJoin);
			}
			break;
		case 25:{
				RowValues leftTable=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1);
				SelectColumns rightTable=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				RowValues all=new  RowValues(leftTable,joinType.index,rightTable);
				head=new com.valsalia.parser.ParseNode(13,all);
			}
			break;
		case 26:{
				RowValues outerJoin=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3);
				RowValues leftTable=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				outerJoin.addValue(joinType.index,leftTable);
				head=new com.valsalia.parser.ParseNode(13,outerJoin);
			}
			break;
		case 27:{
				RowValues outerJoin=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-5)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3);
				RowValues leftTable=(RowValues)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				RowValues all=new RowValues(outerJoin,joinType.index,leftTable);
				head=new com.valsalia.parser.ParseNode(13,all);
			}
			break;
		// Collects the seven parts of a full query from slots seven down to zero. Slot four is not
		// read. The SelectColumns constructor takes tables first, so the argument order differs
		// from the stack order.
		case 28:{
				Boolean distinct=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-7)).value;
				Object top=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-6)).value;
				com.valsalia.util.ArrayObjectList columns=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-5)).value;
				com.valsalia.util.ArrayObjectList tables=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object where=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.util.ArrayObjectList groupBy=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object having=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				SelectColumns condition=new SelectColumns(tables,distinct,top,columns,where,groupBy,having);
				head=new com.valsalia.parser.ParseNode(10,condition);
			}
			break;
		// Combines the field two slots down, the value list one slot down and the trailing
		// expressions on top into an InExpr tagged 7.
		case 29:{
				FileInfo fieldName=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.util.ArrayObjectList in=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object expressions=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.sql.InExpr inExpr=new  InExpr(fieldName,in,expressions);
				head=new com.valsalia.parser.ParseNode(7,inExpr);
			}
			break;
		// Optional part tagged 26: rule 30 yields null when it is absent, and rule 31 yields the
		// list found one slot below the top.
		case 30:{
				head=new com.valsalia.parser.ParseNode(26,null);
			}
			break;
		case 31:{
				com.valsalia.util.ArrayObjectList booleanExprs=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(26,booleanExprs);
			}
			break;
		// Rules 32 and 33 both produce 29. Rule 32 gives a bracketed list from one slot below the
		// top, and rule 33 gives a single query block. A consumer therefore receives either an
		// ArrayObjectList or an AbstractColumns and has to check which.
		case 32:{
				com.valsalia.util.ArrayObjectList booleanExprs=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(29,booleanExprs);
			}
			break;
		case 33:{
				AbstractColumns queryBlock=(AbstractColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(29,queryBlock);
			}
			break;
		// The negation flag is passed as found, including null, together with the field into a
		// TargetFlagNode.
		case 34:{
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FileInfo stringExpr=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				TargetFlagNode fieldName=new TargetFlagNode(stringExpr,B_NOT);
				head=new com.valsalia.parser.ParseNode(5,fieldName);
			}
			break;
		// Same field and flag as rule 34, read four and three slots down, plus the value list one
		// slot below the top, combined in a Binding tagged 4.
		case 35:{
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				FileInfo stringExpr=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.util.ArrayObjectList values=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.sql.Binding fieldName=new  Binding(stringExpr,B_NOT,values);
				head=new com.valsalia.parser.ParseNode(4,fieldName);
			}
			break;
		// Join-type rules 36 to 42 yield a ParseNode tagged 19 whose value is another ParseNode
		// carrying an index. Rule 36 copies the index of the node beneath. Rules 37 to 42
		// substitute fixed numbers instead, and rules 41 and 42 share 1. The token's own value is
		// carried along unchanged in each.
		case 36:{
				com.valsalia.parser.ParseNode outerJoinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new com.valsalia.parser.ParseNode(outerJoinType.index,outerJoinType.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		case 37:{
				com.valsalia.parser.ParseNode B_LEFT=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new com.valsalia.parser.ParseNode(91,B_LEFT.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		case 38:{
				com.valsalia.parser.ParseNode B_RIGHT=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new com.valsalia.parser.ParseNode(92,B_RIGHT.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		case 39:{
				com.valsalia.parser.ParseNode B_FULL=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new com.valsalia.parser.ParseNode(93,B_FULL.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		case 40:{
				com.valsalia.parser.ParseNode B_INNER=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new  com.valsalia.parser.ParseNode(2000,B_INNER.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		case 41:{
				com.valsalia.parser.ParseNode B_CROSS=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new  com.valsalia.parser.ParseNode(1,B_CROSS.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		case 42:{
				com.valsalia.parser.ParseNode B_EQUJOIN=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode joinType=new  com.valsalia.parser.ParseNode(1,B_EQUJOIN.value);
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		// Rule 43 forwards the ParseNode already stored as the value beneath instead of building a
		// new one; rule 50 does the same under tag 21.
		case 43:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(19,joinType);
			}
			break;
		// Outer-join variants under tag 20. Rule 44 copies the index beneath, while rules 45 and
		// 46 substitute 3 and 2. The token's value is kept in all three.
		case 44:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode outerJoinType=new com.valsalia.parser.ParseNode(joinType.index,joinType.value);
				head=new com.valsalia.parser.ParseNode(20,outerJoinType);
			}
			break;
		case 45:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode outerJoinType=new  com.valsalia.parser.ParseNode(3,joinType.value);
				head=new com.valsalia.parser.ParseNode(20,outerJoinType);
			}
			break;
		case 46:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode outerJoinType=new  com.valsalia.parser.ParseNode(2,joinType.value);
				head=new com.valsalia.parser.ParseNode(20,outerJoinType);
			}
			break;
		// Forms under tag 21: rules 47 and 48 both map to index 12, and rule 49 copies the index
		// of the node beneath.
		case 47:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode singleOuterJoinType=new com.valsalia.parser.ParseNode(12,joinType.value);
				head=new com.valsalia.parser.ParseNode(21,singleOuterJoinType);
			}
			break;
		case 48:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode singleOuterJoinType=new  com.valsalia.parser.ParseNode(12,joinType.value);
				head=new com.valsalia.parser.ParseNode(21,singleOuterJoinType);
			}
			break;
		case 49:{
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				com.valsalia.parser.ParseNode singleOuterJoinType=new  com.valsalia.parser.ParseNode(joinType.index,joinType.value);
				head=new com.valsalia.parser.ParseNode(21,singleOuterJoinType);
			}
			break;
		case 50:{
				com.valsalia.parser.ParseNode singleOuterJoinType=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(21,singleOuterJoinType);
			}
			break;
		// Rules 51 to 55 keep the whole token node rather than just its value, so its index stays
		// readable by whatever consumes tag 22.
		case 51:case 52:case 53:case 54:case 55:{
				com.valsalia.parser.ParseNode token=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				head=new com.valsalia.parser.ParseNode(22,token);
			}
			break;
		// Identifier text becomes the value under tag 23. Rule 57 reaches one level deeper because
		// its symbol's value is itself a ParseNode whose value is the string.
		case 56:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(23,IDENTIFIER);
			}
			break;
		case 57:{
				String IDENTIFIER2=(String)((com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value).value;
				head=new com.valsalia.parser.ParseNode(23,IDENTIFIER2);
			}
			break;
		// Tag 25 accepts a double-quoted name directly in rule 58. In rule 59 it accepts a simple
		// value, which must already be a ColumnRef; only that reference's column name is kept, and
		// any other type is rejected with an SQLException.
		case 58:{
				String DOUBLE_QUOTED=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(25,DOUBLE_QUOTED);
			}
			break;
		case 59:{
				Object simpleValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				if(simpleValue instanceof com.valsalia.expr.ColumnRef)
					head=new com.valsalia.parser.ParseNode(25,((com.valsalia.expr.ColumnRef)simpleValue).getColumnName());
				else throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name" ,270336);
			}
			break;
		// Rules 60 and 61 build an identifier list. Rule 60 starts it, and rule 61 appends the
		// name on top to the list two slots down; the symbol between them is not read.
		case 60:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList exprs=new com.valsalia.util.ArrayObjectList(10);
				exprs.add(IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(43,exprs);
			}
			break;
		case 61:{
				com.valsalia.util.ArrayObjectList stringExpr=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				stringExpr.add(IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(43,stringExpr);
			}
			break;
		// Rule 62 passes a value through unaliased. Rule 63 attaches the name on top through
		// withAlias, which either reuses the ColumnRef or returns a new wrapper.
		case 62:{
				Object groupBy=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(37,groupBy);
			}
			break;
		case 63:{
				Object groupBy=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object correlationName=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.expr.ColumnRef stringExpr=withAlias(groupBy,(String)correlationName);
				head=new com.valsalia.parser.ParseNode(37,stringExpr);
			}
			break;
		// Rule 64 yields an empty String array, and rule 65 yields a one-element array holding the
		// name two slots down. Tag 37 therefore carries a String[] from these rules but an
		// arbitrary value from rules 62 and 63.
		case 64:{
				String [] stringExpr=new String[0];
				head=new com.valsalia.parser.ParseNode(37,stringExpr);
			}
			break;
		case 65:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String [] stringExpr=new String[]{IDENTIFIER};
				head=new com.valsalia.parser.ParseNode(37,stringExpr);
			}
			break;
		// Optional flag under 50: null when absent, Boolean.TRUE when present. Neither rule
		// produces FALSE.
		case 66:{
				head=new com.valsalia.parser.ParseNode(50,null);
			}
			break;
		case 67:{
				Boolean B_AS=Boolean.TRUE;
				head=new com.valsalia.parser.ParseNode(50,B_AS);
			}
			break;
		// Tag 51 has three shapes: null from rule 68, a Number from parseNumber in rule 69, or a
		// one-element Object[] holding an Integer percent from rule 70. A consumer can tell the
		// percent form apart by its array type.
		case 68:{
				head=new com.valsalia.parser.ParseNode(51,null);
			}
			break;
		case 69:{
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				Object literal=parseNumber(OP_INTEGER);
				head=new com.valsalia.parser.ParseNode(51,literal);
			}
			break;
		case 70:{
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				// Integer.parseInt throws NumberFormatException, not SQLException, when the digits
				// exceed the int range. A value such as 150 parses and is then refused by the
				// range check, while 0 and 100 are both accepted.
				int percent=Integer.parseInt(OP_INTEGER);
				if(percent<0||percent>100)throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100." ,270336);
				head=new com.valsalia.parser.ParseNode(51,new Object[]{new Integer(percent)});
			}
			break;
		// Rules 71 and 72 build the value list under 44. Rule 72 appends to the list two slots
		// down and returns the same object.
		case 71:{
				Object simpleValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList values=new com.valsalia.util.ArrayObjectList(10);
				values.add(simpleValue);
				head=new com.valsalia.parser.ParseNode(44,values);
			}
			break;
		case 72:{
				com.valsalia.util.ArrayObjectList tableList=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object simpleValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				tableList.add(simpleValue);
				head=new com.valsalia.parser.ParseNode(44,tableList);
			}
			break;
		// Table names: rule 73 gives a bare name; rule 74 reads catalog, schema and name from
		// slots four, two and zero; rule 75 gives schema and name; rule 76 gives a catalog and
		// schema with a null table name. The last FileInfo argument is null in each.
		case 73:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				FileInfo table=new FileInfo(IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(39,table);
			}
			break;
		case 74:{
				String catalog=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				String schema=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				FileInfo table=new FileInfo(IDENTIFIER,catalog,schema,null);
				head=new com.valsalia.parser.ParseNode(39,table);
			}
			break;
		case 75:{
				String schema=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				FileInfo table=new FileInfo(IDENTIFIER,null,schema,null);
				head=new com.valsalia.parser.ParseNode(39,table);
			}
			break;
		case 76:{
				String catalog=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String schema=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				FileInfo table=new FileInfo(null,catalog,schema,null);
				head=new com.valsalia.parser.ParseNode(39,table);
			}
			break;
		// Rule 77 passes the FileInfo on under tag 40, the same tag used by rules 78 and 79 for
		// subquery and parenthesised join sources.
		case 77:{
				FileInfo table=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(40,table);
			}
			break;
		// The index is size()-1 of the list at the current depth. The nested block's own reduction
		// (case 230) must already have appended to that list, so the index is the position of that
		// block in the array later assigned to the enclosing SelectColumns's items.
		case 78:{
				//refers to the last sub query collected at the current depth
				SubqueryTable table=new SubqueryTable(((com.valsalia.util.ArrayObjectList)branchStack.get(depth)).size()-1);
				head=new com.valsalia.parser.ParseNode(40,table);
			}
			break;
		// A join in parentheses is marked root before being passed on. The JoinTable found one
		// slot below the top is modified in place.
		case 79:{
				JoinTable joined=(JoinTable)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				joined.root=true;
				head=new com.valsalia.parser.ParseNode(40,joined);
			}
			break;
		// Rule 80 passes a table on without an alias. Rule 81 names it in place through setAlias,
		// so aliased and table are the same reference.
		case 80:{
				Object table=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(41,table);
			}
			break;
		case 81:{
				Object table=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				String correlationName=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				Object aliased=table;
				setAlias(table,correlationName);
				head=new com.valsalia.parser.ParseNode(41,aliased);
			}
			break;
		// Rules 82 and 83 differ only in the declared type of the left side. Both pass the join
		// node's index as the join kind, whether that node's value is non-null as a boolean, and
		// the part on top as the condition. Rule 83 nests an existing JoinTable on the left, so A
		// JOIN B JOIN C is built left-deep.
		case 82:{
				Object leftTable=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2);
				Object rightTable=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object on=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				JoinTable joined=new JoinTable(leftTable,rightTable,joinType.index,joinType.value!=null,on);
				head=new com.valsalia.parser.ParseNode(33,joined);
			}
			break;
		case 83:{
				JoinTable leftTable=(JoinTable)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.parser.ParseNode joinType=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2);
				Object rightTable=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object on=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				JoinTable joined=new JoinTable(leftTable,rightTable,joinType.index,joinType.value!=null,on);
				head=new com.valsalia.parser.ParseNode(33,joined);
			}
			break;
		// Join condition under tag 32: rule 84 gives null, rule 85 gives a condition that
		// checkBoolean has simplified and verified, and rule 86 gives a column list read one slot
		// below the top.
		case 84:{
				head=new com.valsalia.parser.ParseNode(32,null);
			}
			break;
		case 85:{
				Object on=checkBoolean(((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value,this.defaultSchema);
				head=new com.valsalia.parser.ParseNode(32,on);
			}
			break;
		case 86:{
				com.valsalia.util.ArrayObjectList columns=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(32,columns);
			}
			break;
		// Tag 42 accepts either a plain table or a JoinTable, passed through unchanged.
		case 87:{
				Object table=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(42,table);
			}
			break;
		case 88:{
				JoinTable joined=(JoinTable)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(42,joined);
			}
			break;
		// Rules 89 and 90 collect table entries into one list. Rule 90 appends to the list two
		// slots down.
		case 89:{
				Object table=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList tables=new com.valsalia.util.ArrayObjectList(10);
				tables.add(table);
				head=new com.valsalia.parser.ParseNode(46,tables);
			}
			break;
		case 90:{
				com.valsalia.util.ArrayObjectList tables=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object table=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				tables.add(table);
				head=new com.valsalia.parser.ParseNode(46,tables);
			}
			break;
		// Rules 91 and 92 build the value list under 55. Rule 92 appends to the list two slots
		// down and returns the same object.
		case 91:{
				Object decimalValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList simpleValue=new  com.valsalia.util.ArrayObjectList(10);
				simpleValue.add(decimalValue);
				head=new com.valsalia.parser.ParseNode(55,simpleValue);
			}
			break;
		case 92:{
				com.valsalia.util.ArrayObjectList simpleValue=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object decimalValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				simpleValue.add(decimalValue);
				head=new com.valsalia.parser.ParseNode(55,simpleValue);
			}
			break;
		// Stores the result of ValueOps.simplify, computed with the default schema, rather than
		// the raw expression.
		case 93:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				Object decimalValue=com.valsalia.expr.ValueOps.simplify(scalarValue,this.defaultSchema);
				head=new com.valsalia.parser.ParseNode(54,decimalValue);
			}
			break;
		// Rules 94 and 95 gather FieldDefinition objects into a list. The cast throws
		// ClassCastException if another type arrives.
		case 94:{
				FieldDefinition functionCall=(FieldDefinition)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList joins=new com.valsalia.util.ArrayObjectList(10);
				joins.add(functionCall);
				head=new com.valsalia.parser.ParseNode(47,joins);
			}
			break;
		case 95:{
				com.valsalia.util.ArrayObjectList joins=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				FieldDefinition functionCall=(FieldDefinition)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				joins.add(functionCall);
				head=new com.valsalia.parser.ParseNode(47,joins);
			}
			break;
		// Applies optional settings to an already built FieldDefinition. Each setting is applied
		// only when its slot is non-null, so a missing part leaves the definition as constructed.
		// distinct is stored as 1 or 0, and only the first element of the notNull array is used as
		// the override.
		case 96:{
				FieldDefinition correlationName=(FieldDefinition)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object[] notNull=(Object[])((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Boolean distinct=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Boolean flagged=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				if(notNull!=null)correlationName.setOverride(notNull[0]);
				if(distinct!=null)correlationName.distinct=distinct.booleanValue()?1:0;
				if(flagged!=null)correlationName.flagged=flagged;
				head=new com.valsalia.parser.ParseNode(35,correlationName);
			}
			break;
		// Rule 97 takes the type from the state of the ParseNode stored as the value on top, with
		// zero length and scale and no extra text. Rule 98 adds a length parsed from the integer
		// one slot below the top.
		case 97:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.parser.ParseNode correlationName=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,correlationName.state,0,0,null);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		case 98:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				com.valsalia.parser.ParseNode correlationName=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,correlationName.state,Integer.parseInt(OP_INTEGER),0,null);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		// Rules 99 and 100 differ only in the fixed type code passed, 3 or 2. Precision and scale
		// are read from slots three and one below the top. Integer.parseInt throws
		// NumberFormatException for text beyond the int range.
		case 99:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-6)).value;
				String precision=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				String scale=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,3,Integer.parseInt(precision),Integer.parseInt(scale),null);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		case 100:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-6)).value;
				String precision=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				String scale=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,2,Integer.parseInt(precision),Integer.parseInt(scale),null);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		// Rules 101 to 103 store extra text as the fifth FieldDefinition argument, with a fixed
		// type code and zero precision and scale. For 101 and 102 that text is a type name; for
		// 103 it is a format string read one slot below the top.
		case 101:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				String typeName=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,1111,0,0,typeName);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		case 102:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				String typeName=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,2000,0,0,typeName);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		case 103:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				com.valsalia.parser.ParseNode LITERAL_LEFT_PAR=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3);
				String OP_DATE_FORMAT=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				FieldDefinition basicScalarValue2=new FieldDefinition(IDENTIFIER,91,0,0,OP_DATE_FORMAT);
				head=new com.valsalia.parser.ParseNode(36,basicScalarValue2);
			}
			break;
		// Several optional parts follow one pattern: the empty rule yields null and the filled
		// rule yields the value, here under tags 30, 27, 31 and 28. Rules 105 and 109 pass their
		// expression through checkBoolean, so a non-boolean expression fails the parse with an
		// SQLException.
		case 104:{
				head=new com.valsalia.parser.ParseNode(30,null);
			}
			break;
		case 105:{
				Object basicScalarValue=checkBoolean(((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value,this.defaultSchema);
				head=new com.valsalia.parser.ParseNode(30,basicScalarValue);
			}
			break;
		case 106:{
				head=new com.valsalia.parser.ParseNode(27,null);
			}
			break;
		case 107:{
				com.valsalia.util.ArrayObjectList relationExprList=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(27,relationExprList);
			}
			break;
		case 108:{
				head=new com.valsalia.parser.ParseNode(31,null);
			}
			break;
		case 109:{
				Object relationExprList=checkBoolean(((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value,this.defaultSchema);
				head=new com.valsalia.parser.ParseNode(31,relationExprList);
			}
			break;
		case 110:{
				head=new com.valsalia.parser.ParseNode(28,null);
			}
			break;
		case 111:{
				com.valsalia.util.ArrayObjectList outerJoin=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(28,outerJoin);
			}
			break;
		// Rules 112 and 113 build a list under 57. Rule 113 appends to the list two slots down.
		case 112:{
				Object groupByHaving=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList relationExpr=new com.valsalia.util.ArrayObjectList(10);
				relationExpr.add(groupByHaving);
				head=new com.valsalia.parser.ParseNode(57,relationExpr);
			}
			break;
		case 113:{
				com.valsalia.util.ArrayObjectList relationExpr=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object groupByHaving=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				relationExpr.add(groupByHaving);
				head=new com.valsalia.parser.ParseNode(57,relationExpr);
			}
			break;
		// Rule 114 passes a value as it is. Rule 115 takes the value one slot below the top. Rule
		// 116 wraps that value in a one-element Object[], so a consumer can distinguish it from
		// rule 115's bare value by type.
		case 114:{
				Object stringExpr=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(56,stringExpr);
			}
			break;
		case 115:{
				Object stringExpr=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(56,stringExpr);
			}
			break;
		case 116:{
				Object stringExpr=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object[] groupByHaving=new Object[]{stringExpr};
				head=new com.valsalia.parser.ParseNode(56,groupByHaving);
			}
			break;
		// Rules 117 to 120 keep the whole token ParseNode under tag 24, so the token's index
		// remains readable.
		case 117:case 118:case 119:case 120:{
				com.valsalia.parser.ParseNode relationExpr=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				head=new com.valsalia.parser.ParseNode(24,relationExpr);
			}
			break;
		// Tag 58 is the common scalar expression. Every rule from 121 to 165 returns its result
		// under it, whether a literal, column reference, function call, operator result, predicate
		// or subquery.
		case 121:{
				Object stringExpr=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,stringExpr);
			}
			break;
		case 122:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,IDENTIFIER);
			}
			break;
		// Rules 123 and 124 turn an identifier into a ColumnRef; 124 first unwraps a ParseNode
		// value. Rule 125 joins two identifiers with a dot, so a and b become the single column
		// name "a.b".
		case 123:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.expr.ColumnRef fieldValue=new com.valsalia.expr.ColumnRef(IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(58,fieldValue);
			}
			break;
		case 124:{
				com.valsalia.parser.ParseNode DOUBLE_QUOTED=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.expr.ColumnRef fieldValue=new com.valsalia.expr.ColumnRef((String)DOUBLE_QUOTED.value);
				head=new com.valsalia.parser.ParseNode(58,fieldValue);
			}
			break;
		case 125:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String IDENTIFIER2=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.expr.ColumnRef fieldValue=new com.valsalia.expr.ColumnRef(IDENTIFIER+"."+IDENTIFIER2);
				head=new com.valsalia.parser.ParseNode(58,fieldValue);
			}
			break;
		// Rules 126 to 129 pass a literal, a null (rule 127) or a placeholder straight through.
		case 126:{
				Object decimal=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,decimal);
			}
			break;
		case 127:{
				head=new com.valsalia.parser.ParseNode(58,null);
			}
			break;
		case 128:{
				Object m=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,m);
			}
			break;
		case 129:{
				com.valsalia.expr.PlaceholderRef decimal=(com.valsalia.expr.PlaceholderRef)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,decimal);
			}
			break;
		// A bracketed list collapses to its only element when it holds one item, so (x) is the
		// same as x. With two or more items it becomes an Object[]. Rule 158 rejects such an array
		// on the left of an IN list, while rule 159 accepts it before an IN subquery.
		case 130:{
				com.valsalia.util.ArrayObjectList m=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object decimal;
				if(m.size()==1)
					decimal=m.get(0);
				else
					decimal=m.toArray();
				head=new com.valsalia.parser.ParseNode(58,decimal);
			}
			break;
		case 131:{
				ResultReader subQuery=(ResultReader)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,subQuery);
			}
			break;
		// Function calls: rule 132 takes no arguments, and rule 133 turns its argument list into
		// an array. Rules 135 and 136 do the same when the name arrives wrapped in a ParseNode.
		case 132:{
				Object packageName=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.createFunction((String)packageName));
			}
			break;
		case 133:{
				Object packageName2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object LITERAL_LEFT_CURLY=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.createFunctionWithArgs((String)packageName2,((com.valsalia.util.ArrayObjectList)LITERAL_LEFT_CURLY).toArray()));
			}
			break;
		// Only COUNT, in any letter case, may take * as its argument. The star becomes a one-slot
		// argument array whose element is null. Any other name, such as SUM(*), raises an
		// SQLException.
		case 134:{
				String COUNT=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				if(COUNT.equalsIgnoreCase("COUNT")){
					head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.createFunctionWithArgs(COUNT,new Object[1]));
				}else throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter." ,270336);
			}
			break;
		case 135:{
				String packageName=(String)((com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.createFunction(packageName));
			}
			break;
		case 136:{
				com.valsalia.parser.ParseNode packageName=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.util.ArrayObjectList scalarValues=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.createFunctionWithArgs((String)packageName.value,scalarValues.toArray()));
			}
			break;
		// TRIM forms: a missing character set defaults to a single space and a missing side to
		// "BOTH", so rule 137 trims spaces from both ends. Rule 140 supplies both explicitly, with
		// the side four slots down and the characters three slots down.
		case 137:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.FunctionCall.create(scalarValue," ","BOTH"));
			}
			break;
		case 138:{
				String trimChars=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.FunctionCall.create(scalarValue,trimChars,"BOTH"));
			}
			break;
		case 139:{
				String trimSide=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.FunctionCall.create(scalarValue," ",trimSide));
			}
			break;
		case 140:{
				String trimSide=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				String trimChars=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.FunctionCall.create(scalarValue,trimChars,trimSide));
			}
			break;
		// Rule 141 builds a call from a name and one argument value. Rule 142 applies the
		// identifier one slot below the top to the value two slots down.
		case 141:{
				String packageName=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object scalarValues=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.FunctionCall.create(packageName,scalarValues));
			}
			break;
		case 142:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String OP_DOT_IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.expr.FunctionCall fn=com.valsalia.expr.FunctionCall.create(scalarValue,OP_DOT_IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(58,fn);
			}
			break;
		// A bare argument list becomes a FunctionCall with code -1 holding the listed values as an
		// array.
		case 143:{
				com.valsalia.util.ArrayObjectList scalarValue=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.expr.FunctionCall fn=new  com.valsalia.expr.FunctionCall(-1,scalarValue.toArray());
				head=new com.valsalia.parser.ParseNode(58,fn);
			}
			break;
		// Reads four parts at slots six, four, two and one below the top and passes them in that
		// order to FunctionCall.create. The symbols in between are not read.
		case 144:{
				String scalarValue2=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-6)).value;
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				Object type=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String correlation=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.expr.FunctionCall fn=com.valsalia.expr.FunctionCall.create(scalarValue2,scalarValue,type,correlation);
				head=new com.valsalia.parser.ParseNode(58,fn);
			}
			break;
		// Rules 145 to 154 combine the operand two slots down with the operand on top through
		// ValueOps.binaryOperation. Each rule fixes its own operator code, except rule 152, which
		// takes the code from the operator token's index. The default schema is passed in every
		// call.
		case 145:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(13,value1,value2,this.defaultSchema));
			}
			break;
		case 146:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(17,value1,value2,this.defaultSchema));
			}
			break;
		case 147:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(14,value1,value2,this.defaultSchema));
			}
			break;
		case 148:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(11,value1,value2,this.defaultSchema));
			}
			break;
		case 149:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(15,value1,value2,this.defaultSchema));
			}
			break;
		case 150:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(16,value1,value2,this.defaultSchema));
			}
			break;
		case 151:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(21,value1,value2,this.defaultSchema));
			}
			break;
		case 152:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.parser.ParseNode operator=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1);
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(operator.index,value1,value2,this.defaultSchema));
			}
			break;
		case 153:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(53,value1,value2,this.defaultSchema));
			}
			break;
		case 154:{
				Object value1=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object value2=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.binaryOperation(54,value1,value2,this.defaultSchema));
			}
			break;
		// Unary forms: rule 155 applies a fixed code, and rule 156 uses the prefix token's index.
		// When that index is 19, the operand is returned unchanged without calling unaryOperation.
		case 155:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.unaryOperation(55,scalarValue,this.defaultSchema));
			}
			break;
		case 156:{
				com.valsalia.parser.ParseNode B_PRIOR=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1);
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(58,B_PRIOR.index==19?scalarValue:com.valsalia.expr.ValueOps.unaryOperation(B_PRIOR.index,scalarValue,defaultSchema));
			}
			break;
		// A null B_NOT selects code 132 and any non-null value selects 133, so the Boolean's own
		// value is never read.
		case 157:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				int opt=B_NOT==null?132:133;
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.ValueOps.unaryOperation(opt,scalarValue,this.defaultSchema));
			}
			break;
		// The left side of an IN list may be an Object[] from rule 130. A one-element array is
		// unwrapped, while a longer one, for example (a, b) IN (1, 2), fails with an SQLException.
		case 158:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.util.ArrayObjectList scalarValues=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				if(scalarValue instanceof Object[]){
					if(((Object[])scalarValue).length!=1)throw SQLState.SQLException("Syntax Error on IN expression." ,270336);
					scalarValue=((Object[])scalarValue)[0];
				}
				head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.Predicate.createIn(scalarValue,B_NOT,scalarValues));
			}
			break;
		// With a subquery, the left side is always passed as an array: a single value x becomes
		// {x}, and a row such as (a, b) stays a two-element array. The flag and the subquery
		// travel together in a second array.
		case 159:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				ResultReader subQuery=(ResultReader)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				if(!(scalarValue instanceof Object[]))
					scalarValue=new Object[]{scalarValue};
				com.valsalia.expr.Predicate predicate=new com.valsalia.expr.Predicate(30,scalarValue,new Object[]{B_NOT,subQuery});
				head=new com.valsalia.parser.ParseNode(58,predicate);
			}
			break;
		// Rule 160 builds a predicate from the flag and the subquery alone, with no left operand.
		case 160:{
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				ResultReader subQuery=(ResultReader)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.expr.Predicate predicate=new com.valsalia.expr.Predicate(33,B_NOT,subQuery);
				head=new com.valsalia.parser.ParseNode(58,predicate);
			}
			break;
		// Rules 161 and 162 mark the subquery in place by setting its operatorCode to 117 or 118,
		// and return the same ResultReader.
		case 161:{
				ResultReader subQuery=(ResultReader)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				subQuery.operatorCode=117;
				head=new com.valsalia.parser.ParseNode(58,subQuery);
			}
			break;
		case 162:{
				ResultReader subQuery=(ResultReader)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				subQuery.operatorCode=118;
				head=new com.valsalia.parser.ParseNode(58,subQuery);
			}
			break;
		// LIKE without an escape part passes null as the escape character.
		case 163:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.expr.Predicate predicate=com.valsalia.expr.Predicate.createLike(scalarValue,((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value,null,B_NOT);
				head=new com.valsalia.parser.ParseNode(58,predicate);
			}
			break;
		// The escape part must have produced a Character. A value of any other type is rejected
		// with an SQLException before a predicate is built.
		case 164:{
				Object scalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Boolean B_NOT=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object booleanExpr=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object notNull=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				if(notNull instanceof Character){
					com.valsalia.expr.Predicate predicate=com.valsalia.expr.Predicate.createLike(scalarValue,booleanExpr,(Character)notNull,B_NOT);
					head=new com.valsalia.parser.ParseNode(58,predicate);
				}else throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause" ,270336);
			}
			break;
		// Passes the left operand, the flag, the value two slots down and the value on top to
		// Predicate.createCompare. The symbol one slot below the top is not read.
		case 165:{
				Object prefixScalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				Boolean currentOp=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object afterFromScalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object afterBin=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
		 		head=new com.valsalia.parser.ParseNode(58,com.valsalia.expr.Predicate.createCompare(prefixScalarValue,currentOp,afterFromScalarValue,afterBin));
			}
			break;
		// Rules 166 and 167 collect values under 75, appending to the same list.
		case 166:{
				Object notNull=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList scalarValues=new com.valsalia.util.ArrayObjectList(10);
				scalarValues.add(notNull);
				head=new com.valsalia.parser.ParseNode(75,scalarValues);
			}
			break;
		case 167:{
				com.valsalia.util.ArrayObjectList notNullValues=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object notNull=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				notNullValues.add(notNull);
				head=new com.valsalia.parser.ParseNode(75,notNullValues);
			}
			break;
		// Integer literal: rule 168 converts the token on top and rule 169 the one below the top.
		// In both, parseNumber picks a boxed type from the digit count.
		case 168:{
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				Object notNull=parseNumber(OP_INTEGER);
				head=new com.valsalia.parser.ParseNode(59,notNull);
			}
			break;
		case 169:{
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object notNull=parseNumber(OP_INTEGER);
				head=new com.valsalia.parser.ParseNode(59,notNull);
			}
			break;
		// Joins the integer and fraction parts with a dot and picks a type by total length: under
		// 8 characters a Float, under 18 a Double, otherwise a BigDecimal. The floating value is
		// kept only if its toString reproduces the text exactly. For example, "3.14" stays a
		// Float, but "0.10" prints as 0.1 and falls back to BigDecimal("0.10"), so the written
		// digits are preserved.
		case 170:{
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String OP_INTEGER2=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				OP_INTEGER=OP_INTEGER+"."+OP_INTEGER2;
				Number notNull;
				if(OP_INTEGER.length()<18){
					if(OP_INTEGER.length()<8)
						notNull=new Float(OP_INTEGER);
					else
						notNull=new Double(OP_INTEGER);
					if(!OP_INTEGER.equals(notNull.toString()))
						notNull=new BigDecimal(OP_INTEGER);
				}else notNull=new BigDecimal(OP_INTEGER);
				head=new com.valsalia.parser.ParseNode(59,notNull);
			}
			break;
		// Rule 171 builds a named value from the identifier two slots down and the value one slot
		// down. Rules 172 and 173 give a name or a placeholder under 61.
		case 171:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object right=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object packageName=com.valsalia.expr.FunctionCall.createNamed(IDENTIFIER,right);
				head=new com.valsalia.parser.ParseNode(60,packageName);
			}
			break;
		case 172:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(61,IDENTIFIER);
			}
			break;
		case 173:{
				com.valsalia.expr.PlaceholderRef packageName2=(com.valsalia.expr.PlaceholderRef)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(61,packageName2);
			}
			break;
		// The list under 77 reserves its first two slots, set to null here, and then holds
		// operands in pairs. Rule 175 appends another pair, so two pairs give a list of six
		// entries.
		case 174:{
				Object prefixScalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object afterFromScalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList scalarValues=new com.valsalia.util.ArrayObjectList(10);
				scalarValues.add(null);
				scalarValues.add(null);
				scalarValues.add(prefixScalarValue);
				scalarValues.add(afterFromScalarValue);
				head=new com.valsalia.parser.ParseNode(77,scalarValues);
			}
			break;
		case 175:{
				com.valsalia.util.ArrayObjectList scalarValues=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				Object prefixScalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Object afterFromScalarValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				scalarValues.add(prefixScalarValue);
				scalarValues.add(afterFromScalarValue);
				head=new com.valsalia.parser.ParseNode(77,scalarValues);
			}
			break;
		// Rules 176 to 179 fill the reserved slots in place. Rule 176 leaves both null, 177 sets
		// slot 1, 178 sets slot 0, and 179 sets both.
		case 176:{
				com.valsalia.util.ArrayObjectList scalarValues=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				head=new com.valsalia.parser.ParseNode(76,scalarValues);
			}
			break;
		case 177:{
				com.valsalia.util.ArrayObjectList scalarValues=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object OP_PLUS=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				scalarValues.set(1,OP_PLUS);
				head=new com.valsalia.parser.ParseNode(76,scalarValues);
			}
			break;
		case 178:{
				Object decimalValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.util.ArrayObjectList OP_PLUS=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				OP_PLUS.set(0,decimalValue);
				head=new com.valsalia.parser.ParseNode(76,OP_PLUS);
			}
			break;
		case 179:{
				Object decimalValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				com.valsalia.util.ArrayObjectList scalarQuery=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				Object OP_PLUS=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				scalarQuery.set(0,decimalValue);
				scalarQuery.set(1,OP_PLUS);
				head=new com.valsalia.parser.ParseNode(76,scalarQuery);
			}
			break;
		// Combines the table on top, the name two slots down, the list three slots down and the
		// unique flag four slots down into an ObjectRef tagged 15.
		case 180:{
				Boolean B_UNIQUE=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-4)).value;
				com.valsalia.util.ArrayObjectList B_ALL=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				String columnName=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				FileInfo scalarValues=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				ObjectRef scalarQuery2=new ObjectRef(scalarValues,columnName,B_ALL,B_UNIQUE);
				head=new com.valsalia.parser.ParseNode(15,scalarQuery2);
			}
			break;
		// Rule 181 leaves the optional list null, and rule 182 passes the list on.
		case 181:{
				head=new com.valsalia.parser.ParseNode(63,null);
			}
			break;
		case 182:{
				com.valsalia.util.ArrayObjectList scalarQuery=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(63,scalarQuery);
			}
			break;
		// Rules 183 to 186 collect names for tag 62. Rules 185 and 186 store a name with a number
		// as an Object[] pair, the number converted by parseNumber.
		case 183:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList exprs=new com.valsalia.util.ArrayObjectList(10);
				exprs.add(IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(62,exprs);
			}
			break;
		case 184:{
				com.valsalia.util.ArrayObjectList columnName=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				columnName.add(IDENTIFIER);
				head=new com.valsalia.parser.ParseNode(62,columnName);
			}
			break;
		case 185:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.util.ArrayObjectList exprs=new com.valsalia.util.ArrayObjectList(10);
				exprs.add(new Object[]{IDENTIFIER,parseNumber(OP_INTEGER)});
				head=new com.valsalia.parser.ParseNode(62,exprs);
			}
			break;
		case 186:{
				com.valsalia.util.ArrayObjectList columnName=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-5)).value;
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				String OP_INTEGER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				columnName.add(new Object[]{IDENTIFIER,parseNumber(OP_INTEGER)});
				head=new com.valsalia.parser.ParseNode(62,columnName);
			}
			break;
		// Pairs the name list two slots down with the table on top in a ColumnListNode.
		case 187:{
				com.valsalia.util.ArrayObjectList stringExpr=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				FileInfo fieldValue=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				ColumnListNode groupBy=new ColumnListNode(fieldValue,stringExpr);
				head=new com.valsalia.parser.ParseNode(16,groupBy);
			}
			break;
		case 188:{
				head=new com.valsalia.parser.ParseNode(64,null);
			}
			break;
		case 189:{
				com.valsalia.util.ArrayObjectList OP_STAR=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(64,OP_STAR);
			}
			break;
		// Rule 191 extends a dotted name by appending ".name", so x, y and z give "x.y.z" after
		// two reductions.
		case 190:{
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(38,IDENTIFIER);
			}
			break;
		case 191:{
				String relationExpr=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				relationExpr+="."+IDENTIFIER;
				head=new com.valsalia.parser.ParseNode(38,relationExpr);
			}
			break;
		// Rules 192 and 193 gather those dotted names into a list.
		case 192:{
				String relationExpr=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList relationExprList=new com.valsalia.util.ArrayObjectList(10);
				relationExprList.add(relationExpr);
				head=new com.valsalia.parser.ParseNode(45,relationExprList);
			}
			break;
		case 193:{
				com.valsalia.util.ArrayObjectList stringExprList=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String relationExpr=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				stringExprList.add(relationExpr);
				head=new com.valsalia.parser.ParseNode(45,stringExprList);
			}
			break;
		// More optional parts: rules 194 and 195 give null or an identifier, and rules 196 and 197
		// give null or TRUE.
		case 194:{
				head=new com.valsalia.parser.ParseNode(69,null);
			}
			break;
		case 195:{
				String OP_IDENTIFIER=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(69,OP_IDENTIFIER);
			}
			break;
		case 196:{
				head=new com.valsalia.parser.ParseNode(66,null);
			}
			break;
		case 197:{
				head=new com.valsalia.parser.ParseNode(66,Boolean.TRUE);
			}
			break;
		// Builds a ConstraintDef from the stack: condition nine slots down, unique seven, names
		// six, file five, table three and columns one. The name list and the expression list must
		// have equal length. The error reports the difference; for example, three names and two
		// expressions give "missed 1 index expression".
		case 198:{
				Object condition=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-9)).value;
				Boolean unique=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-7)).value;
				com.valsalia.util.ArrayObjectList indexNames=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-6)).value;
				String indexFile=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-5)).value;
				FileInfo table=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3)).value;
				com.valsalia.util.ArrayObjectList columnNames=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				if(indexNames.size()!=columnNames.size()){
					if(indexNames.size()>columnNames.size())
						throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(indexNames.size()-columnNames.size())+" index expression." ,139264);
					else if(indexNames.size()<columnNames.size())
							throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(columnNames.size()-indexNames.size())+" indexName." ,139264);
				}
				// The expressions are copied into a QueryState array so that each name can be
				// stored on the expression at the same position. Name text is converted with
				// String.getBytes, which uses the platform default charset.
				QueryState[] indexColumns=new QueryState[columnNames.size()];
				columnNames.toArray(indexColumns);
				for(int i=0;i<indexColumns.length;i++){
					Object name=indexNames.get(i);
					// A name written with a number comes from cases 185/186 as Object[]{name,
					// number}; the number becomes the key length. A plain name gets 0, and the length is taken from the key.
					if(name instanceof Object[]){
						indexColumns[i].dataBytes=((String)((Object[])name)[0]).getBytes();
						indexColumns[i].length=((Integer)((Object[])name)[1]).intValue();
					}else{
						indexColumns[i].dataBytes=((String)name).getBytes();
						indexColumns[i].length=0;
					}
				}
				head=new com.valsalia.parser.ParseNode(14,new ConstraintDef(table,indexFile,unique,condition,indexColumns));
			}
			break;
		// Rules 199 and 200 collect QueryState entries. Rule 200 appends to the list two slots
		// down.
		case 199:{
				QueryState indexDetail=(QueryState)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.ArrayObjectList columnNames=new com.valsalia.util.ArrayObjectList(10);
				columnNames.add(indexDetail);
				head=new com.valsalia.parser.ParseNode(65,columnNames);
			}
			break;
		case 200:{
				com.valsalia.util.ArrayObjectList columnNames=(com.valsalia.util.ArrayObjectList)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				QueryState indexDetail=(QueryState)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				columnNames.add(indexDetail);
				head=new com.valsalia.parser.ParseNode(65,columnNames);
			}
			break;
		// Stores both the toString text of the value and the value itself on the QueryState from
		// the top slot.
		case 201:{
				Object caseValue=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				QueryState indexStatement=(QueryState)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				indexStatement.sqlText=caseValue.toString();
				indexStatement.cachedValue=caseValue;
				head=new com.valsalia.parser.ParseNode(67,indexStatement);
			}
			break;
		// sqlType is 0 when the first flag is absent, 1 for TRUE and 4 for FALSE. flagged records
		// only whether the second flag is present, not its value. label and defaultValue are set
		// only when a condition is given.
		case 202:{
				Boolean B_DESC=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				Boolean notNull=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				Object caseCondition=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				QueryState caseValue=new QueryState();
				caseValue.sqlType=B_DESC==null?0:B_DESC.booleanValue()?1:4;
				caseValue.flagged=notNull!=null;
				if(caseCondition!=null){
					caseValue.label=caseCondition.toString();
					caseValue.defaultValue=caseCondition;
				}
				head=new com.valsalia.parser.ParseNode(68,caseValue);
			}
			break;
		// Optional flags: rules 203 and 204 both yield null and rule 205 yields TRUE. Rules 206 to
		// 208 yield null, TRUE or FALSE, a three-state value.
		case 203:case 204:{
				head=new com.valsalia.parser.ParseNode(70,null);
			}
			break;
		case 205:{
				head=new com.valsalia.parser.ParseNode(70,Boolean.TRUE);
			}
			break;
		case 206:{
				head=new com.valsalia.parser.ParseNode(71,null);
			}
			break;
		case 207:{
				head=new com.valsalia.parser.ParseNode(71,Boolean.TRUE);
			}
			break;
		case 208:{
				head=new com.valsalia.parser.ParseNode(71,Boolean.FALSE);
			}
			break;
		// Rules 209 to 215 follow the same null-or-value pattern. Rule 212 wraps its value in a
		// one-element Object[], and rules 213 and 215 both give null.
		case 209:{
				head=new com.valsalia.parser.ParseNode(72,null);
			}
			break;
		case 210:{
				Object PLACEHOLDER=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(72,PLACEHOLDER);
			}
			break;
		case 211:{
				head=new com.valsalia.parser.ParseNode(74,null);
			}
			break;
		case 212:{
				Object queryFromList=((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				head=new com.valsalia.parser.ParseNode(74,new Object[]{queryFromList});
			}
			break;
		case 213:{
				head=new com.valsalia.parser.ParseNode(73,null);
			}
			break;
		case 214:{
				head=new com.valsalia.parser.ParseNode(73,Boolean.TRUE);
			}
			break;
		case 215:{
				head=new com.valsalia.parser.ParseNode(73,null);
			}
			break;
		// Attaches a name to a flag in a NamedFlag; B_AS may be null.
		case 216:{
				Boolean B_AS=(Boolean)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				String correlationName=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				NamedFlag aliasedValue=new NamedFlag(correlationName,B_AS);
				head=new com.valsalia.parser.ParseNode(17,aliasedValue);
			}
			break;
		// Pairs the table one slot down with the integer-keyed map on top in a Projection.
		case 217:{
				FileInfo aliasedValue=(FileInfo)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				com.valsalia.util.IntObjectMap aliasedValueList=(com.valsalia.util.IntObjectMap)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				Projection aliasedValueList2=new Projection(aliasedValue,aliasedValueList);
				head=new com.valsalia.parser.ParseNode(6,aliasedValueList2);
			}
			break;
		// Starts a map from an integer key to a list of values. The key is the state of the
		// ParseNode stored as the value on top, and that node's value begins the list.
		case 218:{
				com.valsalia.parser.ParseNode target=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.IntObjectMap targetAlias=new com.valsalia.util.IntObjectMap(5);
				com.valsalia.util.ArrayObjectList list=new com.valsalia.util.ArrayObjectList(10);
				list.add(target.value);
				targetAlias.put(target.state,list);
				head=new com.valsalia.parser.ParseNode(48,targetAlias);
			}
			break;
		// Adds the next value under its key, creating the list on first use. Values with the same
		// key stay together in source order: two entries keyed 99 and one keyed 61 give a map with
		// lists of two and one items.
		case 219:{
				com.valsalia.util.IntObjectMap expr=(com.valsalia.util.IntObjectMap)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.parser.ParseNode exprList=(com.valsalia.parser.ParseNode)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.util.IntObjectMap catalogExpr2=expr;
				com.valsalia.util.ArrayObjectList list=(com.valsalia.util.ArrayObjectList)expr.get(exprList.state);
				if(list==null){
					list=new com.valsalia.util.ArrayObjectList(10);
					expr.put(exprList.state,list);
				}
				list.add(exprList.value);
				head=new com.valsalia.parser.ParseNode(48,catalogExpr2);
			}
			break;
		// Rules 220 to 224 wrap each item in a ParseNode with a fixed first argument (99, 103, 61,
		// 101, 63) that separates the item kinds. Rule 223 carries its two strings as a String[].
		case 220:{
				FieldDefinition java=(FieldDefinition)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.parser.ParseNode java2=new com.valsalia.parser.ParseNode(99,java);
				head=new com.valsalia.parser.ParseNode(49,java2);
			}
			break;
		case 221:{
				FieldDefinition java=(FieldDefinition)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.parser.ParseNode java2=new com.valsalia.parser.ParseNode(103,java);
				head=new com.valsalia.parser.ParseNode(49,java2);
			}
			break;
		case 222:{
				String WILDCARD=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.parser.ParseNode java=new com.valsalia.parser.ParseNode(61,WILDCARD);
				head=new com.valsalia.parser.ParseNode(49,java);
			}
			break;
		case 223:{
				String DOUBLE_QUOTED=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				String simpleValue=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.parser.ParseNode java=new com.valsalia.parser.ParseNode(101,new String[]{DOUBLE_QUOTED,simpleValue});
				head=new com.valsalia.parser.ParseNode(49,java);
			}
			break;
		case 224:{
				String WILDCARD=(String)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0)).value;
				com.valsalia.parser.ParseNode java=new com.valsalia.parser.ParseNode(63,WILDCARD);
				head=new com.valsalia.parser.ParseNode(49,java);
			}
			break;
		// Optional flags under 52 and 53: null when absent, otherwise TRUE for rule 226 and FALSE
		// for rule 228.
		case 225:{
				head=new com.valsalia.parser.ParseNode(52,null);
			}
			break;
		case 226:{
				Boolean javaClassName=Boolean.TRUE;
				head=new com.valsalia.parser.ParseNode(52,javaClassName);
			}
			break;
		case 227:{
				head=new com.valsalia.parser.ParseNode(53,null);
			}
			break;
		case 228:{
				Boolean javaClassName=Boolean.FALSE;
				head=new com.valsalia.parser.ParseNode(53,javaClassName);
			}
			break;
		// Opens a nested query block by raising depth, so the lists touched later by rules 230 and
		// 78 belong to the new level. The node carries no value.
		case 229:{
				com.valsalia.parser.ParseNode beginBlock=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-0);
				this.depth++;
				head=new com.valsalia.parser.ParseNode(78,(Object)null);
			}
			break;
		// Closes a nested block. The SelectColumns one slot below the top is wrapped in an
		// ExprNode and paired with a new ResultReader; the two are filed with the parent level and
		// the ResultReader is returned.
		case 230:{
				ResultReader queryPrefix=null;
				if(((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value!=null)
					queryPrefix=(ResultReader)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-2)).value;
				com.valsalia.parser.ParseNode queryProjection=(com.valsalia.parser.ParseNode)valueStack.get(stackOffset-3);
				SelectColumns catalog=(SelectColumns)((com.valsalia.parser.ParseNode)valueStack.get(stackOffset-1)).value;
				ExprNode queryCriterion=new ExprNode(catalog);
				ResultReader statement2=new ResultReader();
				//hand the nested queries collected at this depth over to the finished block
				if(branchStack.size()>this.depth){
					// The level's list is removed rather than read, so the next block closed at
					// this depth starts with no inner blocks. The same arrays become the children
					// of the ExprNode and ResultReader and the items and cursors of the block.
					queryCriterion.children=catalog.items=ExprNode.toArray((com.valsalia.util.ArrayObjectList)this.branchStack.removeAt(this.depth));
					statement2.children=catalog.cursors=ResultReader.createArray((com.valsalia.util.ArrayObjectList)this.aliasStack.removeAt(this.depth));
				}
				// Pads both stacks with empty lists until each has depth entries, so the parent
				// level's list exists once depth is lowered. For a first subquery at depth 1 with
				// empty stacks, one list is added to each.
				while(branchStack.size()<this.depth){
					branchStack.add(new com.valsalia.util.ArrayObjectList(5));
					aliasStack.add(new com.valsalia.util.ArrayObjectList(5));
				}
				// Lowering depth before the two appends files the block with its parent. Appending
				// to both stacks together keeps them aligned, so the block sits at size()-1 in
				// both lists.
				this.depth--;
				((com.valsalia.util.ArrayObjectList)this.branchStack.get(this.depth)).add(queryCriterion);
				((com.valsalia.util.ArrayObjectList)this.aliasStack.get(this.depth)).add(statement2);
				// The enclosing expression receives the ResultReader, while the ExprNode stays
				// only in branchStack.
				head=new com.valsalia.parser.ParseNode(18,(Object)statement2);
			}
			break;
		// Reached only for a rule number outside 0 to 230.
		default:
				throw new SQLException("Invalid action number found in internal parse table");
		}
		return head ;
	}
	/**
	 * Passed to every simplify, binaryOperation, unaryOperation and checkBoolean call. It is never
	 * assigned in this class.
	 */
	String defaultSchema=null;
	/**
	 * Read only by rule 0, which copies it into the ParseResult. This class never changes it.
	 */
	int fieldIndex;
	/**
	 * Nesting level of query blocks: 0 for the outer statement, raised by rule 229 and lowered by
	 * rule 230.
	 */
	int depth;
	/**
	 * One list per nesting level, holding the ExprNode objects of the blocks finished at that level.
	 * Its entries are kept index-aligned with aliasStack.
	 */
	com.valsalia.util.ArrayObjectList branchStack;
	/**
	 * Parallel to branchStack: at each level, the ResultReader objects in the same order as the
	 * branches.
	 */
	com.valsalia.util.ArrayObjectList aliasStack;	
	/**
	 * Chooses the boxed type by length so that every string of that length fits: up to 2
	 * characters a Byte (at most 99), up to 4 a Short (at most 9999), up to 9 an Integer, up to 18
	 * a Long, and BigInteger beyond. For example, "123" becomes a Short and "4294967296" a Long. A
	 * leading sign counts toward the length, and non-numeric text throws NumberFormatException.
	 */
	final private static Object parseNumber(String m){
		int len=m.length();
		if(len<3)
			return new Byte(m);
		if(len<5)
			return new Short(m);
		if(len<10)
			return new Integer(m);
		if(len<19)
			return new Long(m);
		return new BigInteger(m);
	}
	/**
	 * An unaliased ColumnRef receives the alias directly and is returned as is. Any other value,
	 * including a ColumnRef that already has an alias, is wrapped in a new ColumnRef named by its
	 * toString text, with the original value as owner, so an earlier alias stays on the inner
	 * reference.
	 */
	final private static com.valsalia.expr.ColumnRef withAlias(Object value,String alias){
			com.valsalia.expr.ColumnRef ref;
			if(value instanceof com.valsalia.expr.ColumnRef&&((com.valsalia.expr.ColumnRef)value).getAlias()==null)
				ref=(com.valsalia.expr.ColumnRef)value;
			else{
				ref=new com.valsalia.expr.ColumnRef(value.toString());
				ref.setOwner(value);
			}
			ref.setAlias(alias);
			return ref;
	}

	/**
	 * Returns the simplified value rather than the input, so callers store the simplified form.
	 * The error message shows the original expression.
	 */
	final private static Object checkBoolean(Object m,String schema)throws SQLException{
		Object value=com.valsalia.expr.ValueOps.simplify(m,schema);
		int type=com.valsalia.expr.ValueOps.getSqlType(value);
		//accepts java.sql.Types.BIT or the driver's own logical type
		if(type!=java.sql.Types.BIT&&type!=-19720829)
			throw SQLState.SQLException("Syntax Error: Can't confirm whether "+m
			+" is a boolean expression."
			,270336);
		return value;
	}
	/**
	 * Only Aliasable and FileInfo targets take an alias. A value of any other type is passed on
	 * with the alias silently dropped.
	 */
	final private static void setAlias(Object target,String alias) throws SQLException{
		if(target instanceof Aliasable)
			((Aliasable)target).setAlias(alias);
		else if(target instanceof FileInfo)
			((FileInfo)target).setAlias(alias);
	}
}

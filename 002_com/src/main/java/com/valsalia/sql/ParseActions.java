/*
 * Turns each reduced grammar production into the semantic value of its left-hand nonterminal. The
 * LR parser calls reduce with an action number and the parse stack; the matching case reads the
 * right-hand symbols' Holder values at fixed offsets below tos. It then builds a command,
 * expression, column type, option map or list and returns it in a new Holder tagged with the
 * nonterminal number. Shared state sits in parseContext: the SQL text, token count, error code and
 * text, and two per-nesting-level lists, pending and stack, indexed by position. Case 416 opens a
 * subquery level and case 417 closes it, registering the finished subquery one level up; statement
 * and query reductions later drain the current level. Static helpers attach aliases, verify
 * boolean conditions and unwrap one-element arrays before binary operators are built.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.IndexedValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.aggregate.ParameterValue;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.parser.Holder;
import com.valsalia.parser.LrParser;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Semantic actions of the SQL grammar: each case reduces one production and
 * returns the resulting nonterminal symbol.
 */
class ParseActions
{   
	/**
	 * Parse state shared with the driving parser. reduce dereferences it in many cases, for the
	 * SQL text, token count, error code and text, context object, and the pending/stack lists with
	 * their current position, so it is expected to be assigned before parsing starts.
	 */
	SelectExpressionParser parseContext;
	
	 /**
	  * Attaches aName as the alias of a NamedExpression and returns it. An unaliased
	  * NamedExpression is reused and its alias set in place. A null input becomes a new expression
	  * named "null" with target "null" and a null override value. Any other object, including a
	  * NamedExpression that already has an alias, becomes a new NamedExpression named by its
	  * toString() with the object as target. For example, aliasing an expression already aliased
	  * "x" as "y" wraps it, so "x" is kept on the inner object.
	  */
	 private static final NamedExpression wrapNamed(final Object aObj,final String aName)
	 {
		 NamedExpression bc=null;
		 if(aObj instanceof NamedExpression && ((NamedExpression)aObj).getAlias()==null){
			bc=(NamedExpression)aObj;
		 }else if(aObj==null){
			bc=new NamedExpression("null");
		    bc.setTarget("null");
		    bc.setOverrideValue(null);
		 }else{
			bc=new NamedExpression(aObj.toString());
		    bc.setTarget(aObj);
		 }
		 bc.setAlias(aName);
		 return bc;
	 }	 
	
	 /**
	  * Compiles the expression with ExprUtil.compile, passing the caller's error code and text,
	  * then asks SqlTypes for the compiled value's SQL type. Only Types.BIT or the type code
	  * -80298029 is accepted; any other type raises a syntax error with code 270336. The compiled
	  * value, not the raw parse value, is returned, so callers store what compile produced.
	  */
	 private static final Object checkBoolean(final Object aExpression,final int aErrorCode,final String aErrorString)throws SQLException{
		 final Object boolExpr=ExprUtil.compile(aExpression,aErrorCode,aErrorString);
		 final int sqlType=SqlTypes.getSqlType(boolExpr);
		 if(sqlType!=Types.BIT && sqlType!=-80298029){
			 throw ErrorFactory.create("Syntax Error: Can't confirm whether "+aExpression+" is a boolean expression.",270336);
		 }
		 return boolExpr;
	 }
	 
     /**
      * Sets the alias only on SqlStatement and ColumnDef instances; any other object, including
      * null, is left as it is without error. That is why table-source reductions can call it on
      * whatever the grammar delivered.
      */
     private static final void setAlias(final Object aObj,final String aAlias)throws SQLException{
    	if(aObj instanceof SqlStatement){
    	    SqlStatement scmd=(SqlStatement)aObj;
    	    scmd.setAlias(aAlias);
    	}else if(aObj instanceof ColumnDef){
    	    ColumnDef cd=(ColumnDef)aObj;
    	    cd.setAlias( aAlias);
    	}
     }
     
     /**
      * Builds a binary operator node through ExprUtil.binary using the current error code and text
      * from parseContext. Both operands go through unwrapSingle first, so a one-element array such
      * as the one case 273 builds is treated as its single element, while wider arrays reach
      * ExprUtil.binary unchanged.
      */
     private Object evalBinary(final int aOpName,final Object aLeft,final Object aRight)throws SQLException{
    	 return ExprUtil.binary(aOpName, unwrapSingle(aLeft), unwrapSingle(aRight),parseContext.getErrorCode(),parseContext.getErrorText());
     }
	  
	 /**
	  * Returns the sole element of a one-element Object[] and returns every other value unchanged.
	  * For example, {x} becomes x, while {a, b}, an empty array, null and non-array objects come
	  * back as they were.
	  */
	 private static final Object unwrapSingle(final Object aObj){
		 if(aObj instanceof Object[]){
			final Object[] arr=(Object[])aObj;
		    if(arr.length==1){
		    	return arr[0];
		    }
		 }
		 return aObj;
	 }	 
	 
 /**
  * Performs one semantic action. A production with n right-hand symbols has its first symbol at
  * tos-(n-1) and its last at tos-0, and only the offsets a case needs are read. Each case returns
  * a new Holder whose first argument is the nonterminal number the parser uses to continue, and
  * whose value is the built object. The casts throw ClassCastException if a stack slot holds a
  * different type than the production implies. An action number with no case throws an Exception.
  */
 public final Holder reduce(int action,LrParser parser,ObjectList parseStack,int tos) throws Exception
 {
   // Scratch variable shared by the list-building cases. Each one either assigns a fresh
   // ObjectList or the existing list from the stack before adding to it, so no value carries over
   // between reductions.
   ObjectList list=null;   
   switch (action)
   {
 // Accept action: the statement collection sits one below the top symbol. doneParsing is called
 // before the result is returned as symbol 0, so the parser stops after this reduction.
 case 0:
     {
         // Cast to CacheSlot because cases 1 and 2 build the statement collection as that type.
         CacheSlot cmd=(CacheSlot)((Holder)parseStack.elementAt(tos-1)).value;
         parser.doneParsing();
         return new Holder(0,cmd);
     }
 // First statement of the input: a new CacheSlot is created, its count is copied from
 // parseContext.tokenCount at the moment of this reduction, and the statement becomes the first
 // entry of values.
 case 1:
     {
    	 BaseSqlCommand cmd=(BaseSqlCommand)((Holder)parseStack.elementAt(tos-0)).value;
         CacheSlot stmt=new CacheSlot();
         stmt.count=parseContext.tokenCount;
         stmt.values.add(cmd);
         return new Holder(1,stmt);
     }
 // Each further statement is appended to the same CacheSlot and the same object is returned, so
 // values keeps source order. For example, "A; B; C" gives values [A, B, C].
 case 2:
     {   
    	 CacheSlot stmt=(CacheSlot)((Holder)parseStack.elementAt(tos-1)).value;
         BaseSqlCommand cmd=(BaseSqlCommand)((Holder)parseStack.elementAt(tos-0)).value;
    	 stmt.values.add(cmd);
         return new Holder(1,stmt);    
     }
 // A statement followed by its terminator token. The terminator's text is stored as endToken, and
 // sqlText is cut from parseContext.sql using the terminator Holder's left and right positions.
 case 3:
     {
         BaseSqlCommand cmd=(BaseSqlCommand)((Holder)parseStack.elementAt(tos-1)).value;
         Holder t=(Holder)parseStack.elementAt(tos-0);
         
         cmd.endToken=(String)t.value;
         // When the terminator has no positive right position, the whole SQL text with ";"
         // appended becomes the statement text.
         if(t.right<=0){
        	cmd.sqlText=(parseContext.sql)+";";
         }else{
        	// Otherwise the substring starts one before left, or at 0 when left is 0, and ends at
        	// right. For example, left 5 and right 20 give substring(4, 20), and left 0 and right
        	// 7 give substring(0, 7).
        	cmd.sqlText=(parseContext.sql).substring((t.left >0 ? t.left-1 : t.left),t.right);
         }
         // Only when pending holds exactly position+1 levels are the current level's subquery
         // commands and values removed and attached to the statement. The next statement then
         // starts with no leftover subqueries at this level.
         if(parseContext.pending.size()==(parseContext.position+1)){
	        cmd.subqueries=SubqueryCommand.collect((ObjectList)parseContext.pending.remove(parseContext.position));
	        cmd.subqueryValues=SubqueryValue.collect((ObjectList)parseContext.stack.remove(parseContext.position));
         }
         return new Holder(2,cmd);    
     }
 // Cases 4 through 37 lift one concrete command type to the generic statement symbol 3 unchanged.
 // The cast documents and checks which command class each production yields, and case 3 then
 // finishes the statement text.
 case 4:
     {
        SelectCommand cmd=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 5:
     {
      	AssignCommand cmd=(AssignCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 6:
     {
     	CreateTableCommand cmd=(CreateTableCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 7:
     {
     	DropTableCommand cmd=(DropTableCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 8:
     {
      	DeclareVariableStatement cmd=(DeclareVariableStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 9:
     {
      	SetValueCommand cmd=(SetValueCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 10:
     {
      	CreateIndexStatement cmd=(CreateIndexStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 11:
     {
      	CreateViewCommand cmd=(CreateViewCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 12:
     {
      	ViewCommand cmd=(ViewCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 13:
     {
      	CreateSchemaCommand cmd=(CreateSchemaCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 14:
     {
      	SchemaValueCommand cmd=(SchemaValueCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 15:
     {
      	DropDatabaseStatement cmd=(DropDatabaseStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 16:
     {
      	PackDatabaseStatement cmd=(PackDatabaseStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 17:
     {
      	TruncateDatabase cmd=(TruncateDatabase)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 18:
     {
     	AlterTableWriter cmd=(AlterTableWriter)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 19:
     {
      	DropViewCommand cmd=(DropViewCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 20:
     {
      	PackTableCommand cmd=(PackTableCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 21:
     {
      	LockTableCommand cmd=(LockTableCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 22:
     {
      	UnlockTableStatement cmd=(UnlockTableStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 23:
     {
     	CreateSequenceStatement cmd=(CreateSequenceStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 24:
     {
     	DropSequenceStatement cmd=(DropSequenceStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 25:
     {
        AlterSequence cmd=(AlterSequence)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);   
     }
 case 26:
     {
      	GrantCommand cmd=(GrantCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 27:
     {
      	RevokeCommand cmd=(RevokeCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 28:
     {
      	CommitStatement cmd=(CommitStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 29:
     {
     	NamedCommand cmd=(NamedCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 30:
     {
      	RollbackToSavepoint cmd=(RollbackToSavepoint)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 31:
     {
      	SavepointStatement cmd=(SavepointStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 32:
     {
      	// The EmptyCommand here comes from case 38, which creates it as symbol 14.
      	EmptyCommand cmd=(EmptyCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 33:
     {
      	SchemaListCommand cmd=(SchemaListCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 34:
     {
      	SetVariableStatement cmd=(SetVariableStatement)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 35:
     {
      	CreateFunctionCommand cmd=(CreateFunctionCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 36:
     {
      	InsertSelectCommand cmd=(InsertSelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 case 37:
     {
     	DescribeCommand cmd=(DescribeCommand)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(3,cmd);    
     }
 // A production with no command content yields a new EmptyCommand, so statement handling always
 // has a command object to work with.
 case 38:
     {
     	EmptyCommand cmd=new EmptyCommand();
        return new Holder(14,cmd);    
     }
 // Pairs the target column one below the top with the value on top to build a SetValueCommand.
 case 39:
     {
     	ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
     	Object defaultValue=((Holder)parseStack.elementAt(tos-0)).value; 
     	SetValueCommand cmd=new SetValueCommand(column,defaultValue);
     	
     	return new Holder(12,cmd); 
     }
 // The column is four symbols down, the enum value list two down and the default value on top. The
 // symbol at tos-2 between them is not read.
 case 40:
     {
     	ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList enumValues=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value; 
     	Object defaultValue=((Holder)parseStack.elementAt(tos-0)).value; 
     	DeclareVariableStatement cmd=new DeclareVariableStatement(enumValues,column,defaultValue);
     	
     	return new Holder(13,cmd); 
     }
 // A SetVariableStatement is built from the list of assignments accumulated by cases 51 and 52.
 case 41:
     {
     	ObjectList list2=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;     	 
     	SetVariableStatement cmd=new SetVariableStatement(list2);
     	
     	return new Holder(38,cmd);
     }
 // Function definition: the parameter list is two down, the return-type ColumnInfo one down and
 // the body on top, all handed to CreateFunctionCommand.
 case 42:
     {
     	ObjectList argListList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	ColumnInfo retType=(ColumnInfo)((Holder)parseStack.elementAt(tos-1)).value;
     	Object body=((Holder)parseStack.elementAt(tos-0)).value;
     	CreateFunctionCommand cmd=new CreateFunctionCommand(argListList,retType,body);
     	
     	return new Holder(39,cmd);   
     }
 // Optional value: the empty alternative yields null, and case 44 passes the present value
 // through, both under symbol 115.
 case 43:
     {
        return new Holder(115,null);
     }
 case 44:
     {
        Object val2=((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(115,val2);
     }
 // Unlike the other list starters, this creates a new list whose first entry is a two-element
 // array holding the ObjectList found two down and the expression on top. It does not add the
 // items of that ObjectList one by one.
 case 45:
     {
     	ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;     	 
     	Object argExpr=((Holder)parseStack.elementAt(tos-0)).value;
     	
     	list=new ObjectList(10);
     	list.add(new Object[]{oldList,argExpr});
        return new Holder(63,list);
     }
 // Appends another two-element array [list, default value] to the existing list four down. The
 // list therefore holds pairs, with the first pair built by case 45.
 case 46:
     {
     	ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-4)).value;
     	ObjectList arglistList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value; 
     	Object defaultValue=((Holder)parseStack.elementAt(tos-0)).value;     	
     	
     	list=oldList;
     	list.add(new Object[]{arglistList,defaultValue});
        return new Holder(63,list);
     }
 // A single name becomes a one-element list, while case 48 returns an already built parenthesized
 // list as it is. Both give symbol 65 an ObjectList.
 case 47:
     {
	     String arg=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
	     list=new ObjectList(1);
	     list.add(arg); 
         return new Holder(65,list);   
     }
 case 48:
     {
    	 ObjectList args=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value; 
         return new Holder(65,args);   
     }
 // Left-recursive string list: the first item starts a list with capacity 10, and case 50 appends
 // each later item to that same list and returns it, skipping the separator at tos-1.
 case 49:
     {
	    String str=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
	    list=new ObjectList(10);
	    list.add(str); 
        return new Holder(64,list);
     }
 case 50:
     {
    	ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;     	 
    	String str=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
    	
	    list=oldList;
	    list.add(str); 
        return new Holder(64,list);
     }
 // Each assignment is stored as a two-element array [field name, value], with the separator symbol
 // between them skipped.
 case 51:
     {
    	 String fieldName=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	 Object val=((Holder)parseStack.elementAt(tos-0)).value;
     	 list=new ObjectList(10);
     	 list.add(new Object[]{fieldName,val});
         return new Holder(62,list);   
     }
 // Appends one more [field name, value] pair to the list four symbols down. Mutating and returning
 // the same list keeps the assignments in source order.
 case 52:
     {
     	ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-4)).value;
     	String fieldName=(String)((Holder)parseStack.elementAt(tos-2)).value;     
     	Object val=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	list=oldList;
     	list.add(new Object[]{fieldName,val});
        return new Holder(62,list);   
     }
 // Completes a query: the SelectCommand prepared by case 62 is three down, followed by the order
 // list, the having array and the flag from cases 267/268.
 case 53:
     {
     	SelectCommand query=(SelectCommand)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList orderBy=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;     	
     	Object[] having=(Object[])((Holder)parseStack.elementAt(tos-1)).value;  
     	Boolean forUpdate=(Boolean)((Holder)parseStack.elementAt(tos-0)).value;     	
     	
     	// ORDER BY goes beside the GROUP BY list the query's own action set (prepareSelect)
     	query.orderKeys=orderBy;
     	query.having=having;
     	
     	// A non-null flag is allowed only on a query with no condition and at most one table; it
     	// switches commandType to 75. For example, a query over two tables, or one with a
     	// condition, throws code 270336 instead.
     	if(forUpdate!=null){
     		if(query.condition==null && query.tables.length<=1){
    		    query.commandType=75;
    		}else{
    			throw ErrorFactory.create("Syntax Error: FOR UPDATE can only be used for one table.",270336);
    		}
     	}

        // Case 62 may already have attached subqueries to this query, so the current level's
        // entries are merged with and appended to the existing ones rather than replacing them.
        if(parseContext.pending.size()==(parseContext.position+1)){
        	query.subqueries=SubqueryCommand.merge(query.subqueries,(ObjectList)parseContext.pending.remove(parseContext.position));
        	query.subqueryValues=SubqueryValue.appendAll(query.subqueryValues,(ObjectList)parseContext.stack.remove(parseContext.position));
        }     	
       
     	return   new Holder(17,query);
     }
 // Cases 54 and 55 give symbol 18 a SelectCommand either way: a plain query passes through, and a
 // union is wrapped in a new SelectCommand.
 case 54:
     {
     	SelectCommand query=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
     	return   new Holder(18,query);
     }
 case 55:
     {
        UnionQuery q9=(UnionQuery)((Holder)parseStack.elementAt(tos-0)).value;
        
     	SelectCommand query=new SelectCommand(q9);
     	return new Holder(18,query); 
     }
 // Two queries joined by a set operator start a new UnionQuery; the operator code is the token
 // Holder's intValue.
 case 56:
     {
     	SelectCommand query1=(SelectCommand)((Holder)parseStack.elementAt(tos-2)).value;
     	int setOperator=((Holder)parseStack.elementAt(tos-1)).intValue;
        SelectCommand query2=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
        
        UnionQuery q9=new UnionQuery(query1,setOperator,query2);
     	return new Holder(19,q9); 
     }
 // A further operator and query are appended to the existing UnionQuery in place, so "A op B op C"
 // stays one flat union.
 case 57:
     {
     	UnionQuery q9=(UnionQuery)((Holder)parseStack.elementAt(tos-2)).value;
     	int setOperator=((Holder)parseStack.elementAt(tos-1)).intValue;
        SelectCommand query2=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;

        q9.append(setOperator,query2);
     	return new Holder(19,q9); 
     }
 // Here the union is four symbols down and the operator one down, so the symbol between them is
 // skipped. A new UnionQuery is built with the earlier union as its left operand instead of being
 // appended to.
 case 58:
     {
        UnionQuery q91=(UnionQuery)((Holder)parseStack.elementAt(tos-3)).value;
     	int setOperator=((Holder)parseStack.elementAt(tos-1)).intValue;
        SelectCommand query2=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
        
        UnionQuery q92=new UnionQuery(q91,setOperator,query2);
     	return new Holder(19,q92); 
     }
 // The right side is itself a union found one below the top, between surrounding symbols; it is
 // appended as a whole to the left union.
 case 59:
     {
    	 UnionQuery q91=(UnionQuery)((Holder)parseStack.elementAt(tos-4)).value;
     	 int setOperator=((Holder)parseStack.elementAt(tos-3)).intValue;
         UnionQuery q92=(UnionQuery)((Holder)parseStack.elementAt(tos-1)).value;
         q91.append(setOperator, q92);
         
     	 return new Holder(19,q91); 
     }
 // Both operands are unions, read at tos-5 and tos-1 with the operator at tos-3, and combined into
 // a new UnionQuery rather than mutating either.
 case 60:
     {
    	UnionQuery q91=(UnionQuery)((Holder)parseStack.elementAt(tos-5)).value;
     	int setOperator=((Holder)parseStack.elementAt(tos-3)).intValue;
        UnionQuery q92=(UnionQuery)((Holder)parseStack.elementAt(tos-1)).value;
        UnionQuery combined=new UnionQuery(q91,setOperator,q92);
     	
     	return new Holder(19,combined); 
     }
 case 61:
     {
    	SelectCommand query=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
     	return new Holder(16,query); 
     }
 case 62:
     {
     	// The base query built by case 63 sits seven symbols down; the six slots above it are the
     	// clause values prepareSelect receives, in stack order.
     	SelectCommand query=(SelectCommand)((Holder)parseStack.elementAt(tos-7)).value;

     	// The query returned by prepareSelect is the one used from here on, so the subqueries below
     	// are attached to that object.
     	query=query.prepareSelect(
         (ObjectList)((Holder)parseStack.elementAt(tos-5)).value, 
          ((Holder)parseStack.elementAt(tos-4)).value,
         (Object[])((Holder)parseStack.elementAt(tos-3)).value, 
         ((ObjectList)((Holder)parseStack.elementAt(tos-2)).value),
         (Boolean)((Holder)parseStack.elementAt(tos-1)).value,
         ((Holder)parseStack.elementAt(tos-0)).value
        );
     	
        // Same level-drain test as case 3. Here the collected subqueries and values replace the
        // query's lists, and case 53 later merges any further ones.
        if(parseContext.pending.size()==(parseContext.position+1)){
        	query.subqueries=SubqueryCommand.collect((ObjectList)parseContext.pending.remove(parseContext.position));
        	query.subqueryValues=SubqueryValue.collect((ObjectList)parseContext.stack.remove(parseContext.position));
        }	     	
     	
     	return new Holder(16,query);  
     }
 // Builds the base query from the from-list, join clause, join argument list and limit, which
 // occupy the four top slots in that order.
 case 63:
     {    	 
    	Object    fromObj=((Holder)parseStack.elementAt(tos-3)).value;
    	Object joinClause=((Holder)parseStack.elementAt(tos-2)).value;
    	ObjectList joinOnArgs=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
    	Object limit=((Holder)parseStack.elementAt(tos-0)).value; 
    	
    	SelectCommand query=new SelectCommand(fromObj,joinClause,joinOnArgs,limit);

    	return new Holder(15,query); 
     }
 // AssignCommand without an argument list: the target column is one down and the value on top.
 case 64:
     {
         ColumnDef left=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
         Object  right=((Holder)parseStack.elementAt(tos-0)).value;
         AssignCommand cmd=new AssignCommand(left,null,right);
         
         return new Holder(11,cmd); 
     }
 // AssignCommand with an argument list: the column is four down, the list two down and the value
 // on top.
 case 65:
     {
         ColumnDef left=(ColumnDef)((Holder)parseStack.elementAt(tos-4)).value;
 	     ObjectList argsList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
         Object  right=((Holder)parseStack.elementAt(tos-0)).value;    	
         AssignCommand cmd=new AssignCommand(left,argsList,right);
         
         return new Holder(11,cmd); 
     }
 // Cases 66 to 68 let the assigned value be a list, a query or a single parameter, all under
 // symbol 54.
 case 66:
     {
 	     ObjectList parameters=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;     	 
         return new Holder(54,parameters); 
     }
 case 67:
     {
    	 SelectCommand selCmd=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;     	 
         return new Holder(54,selCmd); 
     }
 case 68:
     {
    	 ParameterValue arg0=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;     	 
         return new Holder(54,arg0); 
     }
 // The Boolean flag one down may be null when its optional keyword is absent; it is passed to
 // DropSequenceStatement unchanged.
 case 69:
     {
 	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
 	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;     	 
         DropSequenceStatement cmd=new DropSequenceStatement(columnName,forCreate);  
         
         return new Holder(29,cmd); 
     }
 // The option map may be null when no options were given, which the null check allows.
 case 70:
     {
 	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-2)).value;
 	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
 	     IntObjectMap parameters=(IntObjectMap)((Holder)parseStack.elementAt(tos-0)).value;     	 

 	     // Option key 164, which the error text names RESTART, is rejected for creation with code
 	     // 270336.
 	     if(parameters!=null && parameters.containsKey(164)){
 	          throw ErrorFactory.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",270336);                
 	     }
 	     
         CreateSequenceStatement cmd=new CreateSequenceStatement(columnName,forCreate,parameters);     
         
         return new Holder(28,cmd); 
     }
 case 71:
     {
 	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
 	     IntObjectMap parameters=(IntObjectMap)((Holder)parseStack.elementAt(tos-0)).value;     	 
 	     
 	     // Option key 162, which the error text names START, is rejected for alteration, mirroring
 	     // case 70.
 	     if(parameters!=null && parameters.containsKey(162)){
 	          throw ErrorFactory.create("Syntax Error: START properity can't be used in ALTER SEQUENCE.",270336);                
 	     }
 	     
         AlterSequence cmd=new AlterSequence(columnName,parameters);     
         
         return new Holder(30,cmd);    
     }
 // Optional option map: the empty alternative gives null, and case 73 passes the map built by
 // cases 74 and 75 through.
 case 72:
     {
         return new Holder(131,null);    
     }
 case 73:
     {
     	 IntObjectMap parameters=(IntObjectMap)((Holder)parseStack.elementAt(tos-0)).value;     	 
         return new Holder(131,parameters); 
     }
 case 74:
     {
 	     // The option arrives as a Holder whose sym is the option key and whose value is the
 	     // option value, as built by cases 85 to 95. The first option creates the map.
 	     Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
 	            
         IntObjectMap parameters=new IntObjectMap();
         SequenceOptions.setOption(parameters,val2.sym,val2.value);
         return new Holder(132,parameters); 
     }
 case 75:
     {
 	     // Each later option is stored in the same map through SequenceOptions.setOption. What a
 	     // repeated key does is decided there.
 	     IntObjectMap parameters=(IntObjectMap)((Holder)parseStack.elementAt(tos-1)).value;
 	     Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
 	     SequenceOptions.setOption(parameters,val2.sym,val2.value);
 	            
         return new Holder(132,parameters); 
     }
 // Cases 76 to 83 pass each option alternative's key/value Holder through unchanged as symbol 130.
 case 76:
     {
 	     Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
 	     
 	     return new Holder(130,val2);
     }
 case 77:
     {
        Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
   		  
        return new Holder(130,val2);
     }
 case 78:
     {
 	     Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
 	      
 	     return new Holder(130,val2);
     }
 case 79:
     {
        Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
   	           
        return new Holder(130,val2);
     }
 case 80:
     {
 	     Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
 	        
 	     return new Holder(130,val2);
     }
 case 81:
     {
         Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
    	            
         return new Holder(130,val2);
     }
 case 82:
     {
 	     Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
 	    
 	     return new Holder(130,val2);
     }
 case 83:
     {
         Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
        
        return new Holder(130,val2);
     }
 // The whole type token Holder is kept, not just its value, because its intValue carries the
 // java.sql.Types code. Only SMALLINT, TINYINT, INTEGER and BIGINT pass, so for example a DECIMAL
 // type throws code 270336.
 case 84:
     {
 	     Holder sequenceDataType=(Holder)parseStack.elementAt(tos-0);
 	     
 	     if(sequenceDataType.intValue!=Types.SMALLINT && sequenceDataType.intValue!=Types.TINYINT
 	    		 && sequenceDataType.intValue!=Types.INTEGER && sequenceDataType.intValue!=Types.BIGINT){
 	          throw ErrorFactory.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",270336); 
 	     }
 	     return new Holder(122,sequenceDataType);    
     }
 // Reuses the keyword token's Holder one below the top and overwrites its value with the number on
 // top. The keyword's sym then serves as the option key when cases 74 and 75 store it. The token
 // Holder on the parse stack itself is mutated.
 case 85:
     {
    	Holder val2=(Holder)parseStack.elementAt(tos-1);
    	val2.value=(Number)((Holder)parseStack.elementAt(tos-0)).value;
   	 
    	return new Holder(123,val2);
     }
 // Same in-place rewrite as case 85, returned under symbol 128.
 case 86:
     {
    	Holder val2=(Holder)parseStack.elementAt(tos-1);
    	        
   	    val2.value=(Number)((Holder)parseStack.elementAt(tos-0)).value;
   	    return new Holder(128,val2);
     }
 // Same in-place rewrite as case 85, returned under symbol 124.
 case 87:
     {
         Holder val2=(Holder)parseStack.elementAt(tos-1);
         val2.value=(Number)((Holder)parseStack.elementAt(tos-0)).value;
         return new Holder(124,val2);
     }
 // One-symbol form of this option: the keyword Holder's value is set to null, so the option is
 // stored with its key but no number.
 case 88:
     {
    	Holder val2=(Holder)parseStack.elementAt(tos-0);
   	    val2.value=(null);
   	 
   		return new Holder(125,val2);
     }
 // Two-symbol form of the same option: the keyword Holder's value becomes the number on top.
 case 89:
     {
    	Holder val2=(Holder)parseStack.elementAt(tos-1);
   	    val2.value=(Number)((Holder)parseStack.elementAt(tos-0)).value;
   	 
    	return new Holder(125,val2);
     }
 // Cases 90 to 94 follow the same pattern: a lone keyword sets value to null, and a keyword
 // followed by a number stores that number.
 case 90:
     {
         Holder val2=(Holder)parseStack.elementAt(tos-0);
        
         val2.value=(null);
         return new Holder(126,val2);
     }
 case 91:
     {
    	Holder val2=(Holder)parseStack.elementAt(tos-1);
    	        
    	val2.value=(Number)((Holder)parseStack.elementAt(tos-0)).value;
   	    return new Holder(126,val2);
     }
 case 92:
     {
         Holder val2=(Holder)parseStack.elementAt(tos-0);
         val2.value=(null);
         return new Holder(127,val2);
     }
 case 93:
     {
        Holder val2=(Holder)parseStack.elementAt(tos-1);
        val2.value=(Number)((Holder)parseStack.elementAt(tos-0)).value;
        return new Holder(127,val2);
     }
 case 94:
     {
        Holder val2=(Holder)parseStack.elementAt(tos-0);
        val2.value=(null);
        return new Holder(129,val2);
     }
 // The keyword Holder is passed on without touching its value, unlike the null-setting one-symbol
 // forms.
 case 95:
     {
        Holder val2=(Holder)parseStack.elementAt(tos-0);
        return new Holder(129,val2);
     }
 // Cases 96 to 101 build simple transaction-style commands; 98 and 99 make an optional string that
 // is null when absent.
 case 96:
     {
     	CommitStatement cmd=new CommitStatement();
        return new Holder(33,cmd); 
     }
 case 97:
     {
         String               typeName=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
         NamedCommand cmd=new NamedCommand(typeName); 
         
         return new Holder(34,cmd); 
     }
 case 98:
     {
        return new Holder(137,null);
     }
 case 99:
     {
         String               text=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
         return new Holder(137,text);
     }
 case 100:
     {
         String               indexName=(String)((Holder)parseStack.elementAt(tos-0)).value; 
         RollbackToSavepoint cmd=new RollbackToSavepoint(indexName);  
         
         return new Holder(35,cmd);
     }
 case 101:
     {
     	 String               subCmd=(String)((Holder)parseStack.elementAt(tos-0)).value; 
         SavepointStatement cmd=new SavepointStatement(subCmd);  
         
         return new Holder(36,cmd); 
     }
 // The option map is reduced to the entries read by TransactionOptions.readOptions under selector
 // 172 before the command is built.
 case 102:
     {
     	 IntObjectMap               parameters=(IntObjectMap)((Holder)parseStack.elementAt(tos-0)).value; 
         GrantCommand cmd=new GrantCommand(TransactionOptions.readOptions(172,parameters));  
         
         return new Holder(31,cmd);    
     }
 // Same as case 102 but with selector 173 and a RevokeCommand.
 case 103:
     {
     	 IntObjectMap               parameters=(IntObjectMap)((Holder)parseStack.elementAt(tos-0)).value; 
         RevokeCommand cmd=new RevokeCommand(TransactionOptions.readOptions(173,parameters));  
         
         return new Holder(32,cmd); 
     }
 // Without an option list the RevokeCommand receives null.
 case 104:
     {
         RevokeCommand cmd=new RevokeCommand(null);
         
         return new Holder(32,cmd);    
     }
 // Builds a transaction option map from key/value Holders, like cases 74 and 75. Each Holder's sym
 // is the key passed to TransactionOptions.setOption.
 case 105:
         {
     	 Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value; 
     	 
              IntObjectMap options=new IntObjectMap();
              TransactionOptions.setOption(options,val2.sym, val2.value);
              
     	 return new Holder(133,options);
         }
 // The existing map is two down, past a separator, and gets the next option in place.
 case 106:
         {
     	 IntObjectMap options=(IntObjectMap)((Holder)parseStack.elementAt(tos-2)).value; 
     	 Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value; 
     	 
              TransactionOptions.setOption(options,val2.sym, val2.value);
              
     	 return new Holder(133,options);
         }
 case 107:
         {
     	 Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value; 
     	 return new Holder(134,val2);
         }
 case 108:
         {
    	 Holder val2=(Holder)((Holder)parseStack.elementAt(tos-0)).value; 
    	 return new Holder(134,val2);
         }
 // Cases 109 to 112 tag key 174 with the values 1, 2, 4 and 8, each a different power of two.
 case 109:
     {
	     Holder res=new Holder(174,new Integer(1));    
	    
         return new Holder(135,res);
     }
 case 110:
     {
     	Holder res=new Holder(174,new Integer(2));      
	    
        return new Holder(135,res);
     }
 case 111:
     { 
    	Holder res=new Holder(174,new Integer(4));     
   	 
    	return new Holder(135,res);
     }
 case 112:
     { 
    	Holder res=new Holder(174,new Integer(8));     
   	 
    	return new Holder(135,res);
     }
 // Key 181 with TRUE or FALSE, chosen by which alternative matched.
 case 113:
     {
    	Holder res=new Holder(181,Boolean.TRUE);
    	
        return new Holder(136,res); 
     }
 case 114:
     {
    	Holder res=new Holder(181,Boolean.FALSE);
    	
        return new Holder(136,res); 
     }
 // The schema identifier is two down and the list one down; without the leading parameter the
 // command receives null for it.
 case 115:
     {
 	     String schemaId=(String)((Holder)parseStack.elementAt(tos-2)).value;
 	     ObjectList list2=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;     	 
 	     SchemaListCommand cmd=new SchemaListCommand(null,schemaId,list2);  
         
         return new Holder(37,cmd);    
     }
 // The quoted parameter sits five symbols down, ahead of the same schema and list slots as case
 // 115.
 case 116:
     {
 	     ParameterValue quoted=(ParameterValue)((Holder)parseStack.elementAt(tos-5)).value;
 	     String schemaId=(String)((Holder)parseStack.elementAt(tos-2)).value;
 	     ObjectList list2=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;     	 
 	     SchemaListCommand cmd=new SchemaListCommand(quoted,schemaId,list2);          
 	            
         return new Holder(37,cmd);    
     }
 // Cases 117 and 118 are two empty forms that both give null; case 119 returns the parenthesized
 // list found one down.
 case 117:
     { 
         return new Holder(119,null);
     }
 case 118:
     {
         return new Holder(119,null);
     }
 case 119:
     {
 	     ObjectList argList45=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
    	 	 
         return new Holder(119,argList45); 
     }
 // Starts a list of ParameterValue items with capacity 10; case 121 appends to it past the
 // separator.
 case 120:
     {
 	     ParameterValue argExpr=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;  
 	     
 	     list=new ObjectList(10);
 	     list.add(argExpr);  
         return new Holder(118,list); 
     }
 case 121:
     {
 	     ObjectList   oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;  
 	     ParameterValue argExpr=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;  
 	     
 	     list=oldList;
 	     list.add(argExpr);  
         return new Holder(118,list); 
     }
 // The optional Boolean flag one down and the table column on top go to DropTableCommand.
 case 122:
     {
         Boolean allow      =(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
 	     ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;     	 
 	     DropTableCommand cmd=new DropTableCommand(column,allow);
            
         return new Holder(5,cmd); 
     }
 // Form without a column list: both list arguments are null and the trailing value on top is
 // passed as the default.
 case 123:
         {
    	     Holder dbType=(Holder)((Holder)parseStack.elementAt(tos-4)).value;
    	     Boolean allow=(Boolean)((Holder)parseStack.elementAt(tos-2)).value;
    	     ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;  
    	     Object defaultValue=((Holder)parseStack.elementAt(tos-0)).value;
    	     
    	     CreateTableCommand cmd=new CreateTableCommand(dbType, column, allow,null,null,defaultValue);
                 
             return new Holder(4,cmd); 
         }
 // Form with a body: lists[0] holds the column definitions and lists[1] the constraints, which
 // stays null when none were given. No default value is passed.
 case 124:
         {
    	     Holder dbType=(Holder)((Holder)parseStack.elementAt(tos-6)).value;
    	     Boolean allow=(Boolean)((Holder)parseStack.elementAt(tos-4)).value;
    	     ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-3)).value;  
    	     ObjectList[] lists=(ObjectList[])((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     CreateTableCommand cmd=new CreateTableCommand(dbType, column, allow,lists[0], lists[1],null);
                 
             return new Holder(4,cmd); 
         }
 // Body plus trailing value: the same two-slot array with the value on top as the last argument.
 case 125:
         {
     	     Holder dbType=(Holder)((Holder)parseStack.elementAt(tos-7)).value;
     	     Boolean allow=(Boolean)((Holder)parseStack.elementAt(tos-5)).value;
     	     ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-4)).value;  
     	     ObjectList[] lists=(ObjectList[])((Holder)parseStack.elementAt(tos-2)).value;
     	     Object defaultValue=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     CreateTableCommand cmd=new CreateTableCommand(dbType, column, allow,lists[0], lists[1],defaultValue);
                 
             return new Holder(4,cmd); 
         }
 // Starts the two-slot body array: slot 0 is a column list seeded with the first ColumnInfo. Slot
 // 1 is left null until case 128 sees a constraint.
 case 126:
         {
     	     ColumnInfo cmd =  (ColumnInfo)((Holder)parseStack.elementAt(tos-0)).value;
     	     ObjectList[] lists=new ObjectList[ 2];
     	     lists[0]=new ObjectList(10);
     	     
     	     lists[0].add(cmd);
     	     return new Holder(80,lists); 
         }
 // Appends a column definition to slot 0 of the existing array, past the separator.
 case 127:
         {
     	     ObjectList[] lists=(ObjectList[])((Holder)parseStack.elementAt(tos-2)).value;
     	     ColumnInfo cmd =  (ColumnInfo)((Holder)parseStack.elementAt(tos-0)).value;
     	     lists[0].add(cmd);
     	     
     	     return new Holder(80,lists); 
         }
 // Creates the constraint list on the first constraint only, so the array keeps a null slot 1 for
 // bodies without constraints.
 case 128:
         {
     	     ObjectList[] lists=(ObjectList[])((Holder)parseStack.elementAt(tos-2)).value;
     	     ConstraintDef cmd =  (ConstraintDef)((Holder)parseStack.elementAt(tos-0)).value;
	         if(lists[1]==null){
	        	 lists[1]=new ObjectList();
	         }
	         lists[1].add(cmd);
	         return new Holder(80,lists); 
         }
 // Cases 129 and 130 allow either a query or a parameter as the source, both under symbol 68.
 case 129:
         {
    	     SelectCommand arg=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
     	     return new Holder(68,arg); 
         }
 case 130:
         {
    	     ParameterValue arg=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
    	     return new Holder(68,arg); 
         }
 // Cases 131 to 155 keep the whole token Holder, not just its value, under symbol 43. Cases 324
 // and 325 later read the function name from the value of this wrapped Holder.
 case 131:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(43,val2); 
         }
 case 132:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(43,val2); 
         }
 case 133:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(43,val2); 
         }
 case 134:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(43,val2); 
         }
 case 135:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(43,val2); 
         }
 case 136:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(43,val2); 
         }
 case 137:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 138:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 139:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 140:
         {
     	     Holder val2=(Holder)parseStack.elementAt(tos-0);
     	     
     	     return new Holder(43,val2);
         }
 case 141:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 142:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 143:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 144:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 145:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 146:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 147:
         {
   	         Holder val2=(Holder)parseStack.elementAt(tos-0);
   	     
   	         return new Holder(43,val2);
         }
 case 148:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 149:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 150:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 151:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 152:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 153:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(43,val2);
         }
 case 154:
         {
   	         Holder val2=(Holder)parseStack.elementAt(tos-0);
   	     
   	         return new Holder(43,val2);
         }
 case 155:
         {
     	     Holder val2=(Holder)parseStack.elementAt(tos-0);
     	     
     	     return new Holder(43,val2);
         }
 // Symbol 44 carries a plain String: case 156 takes a token value directly, and case 157 first
 // unwraps a Holder produced by cases 131 to 155.
 case 156:
         {
     	     String val2=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     return new Holder(44,val2);
         }
 case 157:
         {
     	     String val2=(String)((Holder)(((Holder)(parseStack.elementAt(tos-0))).value)).value;
     	     
     	     return new Holder(44,val2);
         }
 // Symbol 46 is a column name string, taken as is here.
 case 158:
         {
     	     String val2=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     return new Holder(46,val2);
         }
 // A quoted value becomes a name only when it is a NamedExpression, whose getName() is used. Any
 // other value throws code 270336.
 case 159:
         {
     	     Object quoted=((Holder)parseStack.elementAt(tos-0)).value;
     	     if(quoted instanceof NamedExpression){
     	          NamedExpression v=(NamedExpression)quoted;
     	          String val2=v.getName();
     	     
     	          return new Holder(46,val2);
     	     }else{
     	          throw ErrorFactory.create("Syntax Error: {v 'columnName'} should be used as column name",270336);  
     	     } 
         }
 // Dotted names are joined by string concatenation: "s" followed by "t" gives "s.t", and case 161
 // can repeat this for longer chains.
 case 160:
         {
     	     String val2=(String)((Holder)parseStack.elementAt(tos-0)).value;   	     
     	     return new Holder(47,val2); 
         }
 case 161:
         {
     	     String val2=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	     String field=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     val2=val2+"."+field;
     	     return new Holder(47,val2);
         }
 // Name list: the first name starts a list and case 163 appends each later one, skipping the
 // separator.
 case 162:
         {
     	     String field=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     list=new ObjectList(10);
     	     
     	     list.add(field); 
     	     return new Holder(76,list); 
         }
 case 163:
         {
     	     ObjectList parameters=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	     String field=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     list=parameters;
     	     
     	     list.add(field); 
     	     return new Holder(76,list); 
         }
 // A select item without an alias passes through unchanged.
 case 164:
         {
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	     return new Holder(69,val2);    
         }
 // Expression with an alias directly after it; wrapNamed reuses an unaliased NamedExpression and
 // wraps anything else.
 case 165:
         {
     	     Object val2=((Holder)parseStack.elementAt(tos-1)).value;
     	     String name=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     NamedExpression bc=wrapNamed(val2,name);
     	     return new Holder(69,bc);
         }
 // Same as case 165, but one symbol sits between the expression and the alias.
 case 166:
         {
             Object val2=(((Holder)parseStack.elementAt(tos-2)).value);
     	     String name=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     NamedExpression bc=wrapNamed(val2,name);
     	     
     	     return new Holder(69,bc);
         }
 // This alternative yields an empty String array rather than null.
 case 167:
         {
     	     String[] tableNames=new String[0];
     	     return new Holder(69,tableNames);
         }
 // The name two down becomes the only entry of a String array.
 case 168:
         {
     	     String tableName=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	     String[] tableNames=new String[]{tableName};
     	     return new Holder(69,tableNames);
         }
 // Select modifier: a Boolean from the flag rule, a list from one below the top, or FALSE when the
 // modifier is absent.
 case 169:
         {
     	     Boolean alldistinct=(Boolean)((Holder)parseStack.elementAt(tos-0)).value;
     	     return new Holder(83,alldistinct);    
         }
 case 170:
         {
     	     ObjectList     top=(ObjectList)    ((Holder)parseStack.elementAt(tos-1)).value;
     	     return new Holder(83,top);    
         }
 case 171:
         {
             Boolean alldistinct=Boolean.FALSE;
             return new Holder(83,alldistinct);    
         }
 // Optional flag: null when absent, TRUE when present.
 case 172:
         {
             return new Holder(48,null);    
         }
 case 173:
         {
     	     Boolean alldistinct=Boolean.TRUE;
     	     return new Holder(48,alldistinct);    
         }
 // Row-limit value: null when absent, the Number itself for a count, or case 176's one-element
 // array.
 case 174:
         {
     	     return new Holder(84,null);    
         }
 case 175:
         {
     	     Number topCount=(Number)((Holder)parseStack.elementAt(tos-0)).value;
     	     return new Holder(84,topCount);    
         }
 case 176:
         {
    	     // The count is one below the top, and its intValue() must be 0 to 100 inclusive. It
    	     // is then wrapped in a one-element Object[] so consumers can tell it apart from a
    	     // plain count by type. For example, 150 throws, while 100.7 passes because intValue()
    	     // truncates it to 100.
    	     Number topCount=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     if(topCount.intValue()>=0 &&topCount.intValue()<=100){
    	    	Object[] o=new Object[]{topCount};
    	    	return new Holder(84,o);
    	     }else{
    	    	throw ErrorFactory.create("Syntax Error: n of 'top n percent' should between 0~100.",270336);  
    	     }
         }
 // Selection list: the first item starts a list of capacity 10, and case 178 appends later ones to
 // the same list.
 case 177:
         {
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     list=new ObjectList(10);
     	     list.add(val2);  
     	     
     	     return new Holder(77,list);    
         }
 case 178:
         {
     	     ObjectList selectionList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     list=selectionList;
     	     list.add(val2);  
     	     
     	     return new Holder(77,list);    
         }
 // Cases 179 and 180 build a ColumnDef from a bare name.
 case 179:
         {    
     	     String s=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     ColumnDef col=new ColumnDef(s);
     	       
     	     return new Holder(71,col);
         }
 case 180:
         {      
     	     String s=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     ColumnDef col=new ColumnDef(s);
     	              
     	     return new Holder(71,col);
         }
 // A three-part name: database, table and field sit at tos-4, tos-2 and tos-0, with separators
 // between them; the fourth argument is null.
 case 181:
     {
     	 String databaseName=(String)((Holder)parseStack.elementAt(tos-4)).value;
         String tableName=(String)((Holder)parseStack.elementAt(tos-2)).value;
         String fieldName=(String)((Holder)parseStack.elementAt(tos-0)).value;
         
         ColumnDef col=new ColumnDef(databaseName,tableName,fieldName,null);       
         return new Holder(71,col);    
     }
 // A two-part name: database is null, table two down and field on top.
 case 182:
     {
         String tableName=(String)((Holder)parseStack.elementAt(tos-2)).value;
         String fieldName=(String)((Holder)parseStack.elementAt(tos-0)).value;
         
         ColumnDef col=new ColumnDef(null,tableName,fieldName,null);              
         return new Holder(71,col);    
     }
 case 183:
     {            
         ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;
         return new Holder(73,column);    
     }
 // Refers to the most recently registered subquery at the current level. Case 417 has just
 // appended it to pending, so size()-1 is its index; with one subquery registered the index is 0.
 case 184:
     {         
         IndexedResult result=new IndexedResult(((ObjectList)parseContext.pending.get(parseContext.position)).size()-1,parseContext.context);
         
         return new Holder(73,result);    
     }
 // Marks an existing join as lateral and passes the same object on.
 case 185:
     {            
         JoinedTable mps=(JoinedTable)((Holder)parseStack.elementAt(tos-1)).value;
         mps.lateral=true;
         return new Holder(73,mps);    
     }
 // The list six down, the table name three down and the filter list one down are combined with the
 // shared context and error text.
 case 186:
     {            
         ObjectList distinctValues=(ObjectList)((Holder)parseStack.elementAt(tos-6)).value;
     	String tableName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList filters=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value; 
     	InsertValuesResult source=new InsertValuesResult(tableName,filters,distinctValues,parseContext.context,parseContext.getErrorText());
     	
         return new Holder(73,source);    
     }
 case 187:
     {            
         ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;
         return new Holder(72,column);    
     }
 // Alias directly after the column; setAlias applies it because the value is a ColumnDef.
 case 188:
     {            
         ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
         String cap=(String)((Holder)parseStack.elementAt(tos-0)).value;
         
         setAlias(column,cap);
         return new Holder(72,column);    
     }
 // Same as case 188 with one symbol between the column and its alias.
 case 189:
     {            
         ColumnDef column=(ColumnDef)((Holder)parseStack.elementAt(tos-2)).value;
         String cap=(String)((Holder)parseStack.elementAt(tos-0)).value;
         
         setAlias(column,cap);
         return new Holder(72,column);    
     }
 case 190:
     {   
         Object result=((Holder)parseStack.elementAt(tos-0)).value;
         return new Holder(74,result); 
     }
 // Aliased table source: setAlias changes only SqlStatement or ColumnDef values, so an alias on
 // any other kind of source is dropped here.
 case 191:
     {   
         Object result=((Holder)parseStack.elementAt(tos-1)).value;
         
         String cap=(String)((Holder)parseStack.elementAt(tos-0)).value;
         setAlias(result,cap);
         return new Holder(74,result); 
     }
 case 192:
     {   
         Object result=((Holder)parseStack.elementAt(tos-2)).value;
         String cap=(String)((Holder)parseStack.elementAt(tos-0)).value;
         setAlias(result,cap);
         
         return new Holder(74,result); 
     }
 // Reads five values spread over twelve symbols, skipping keyword and punctuation slots, and
 // builds a PivotAggregate with the shared context.
 case 193:
      {
          Object exprOrF=((Holder)parseStack.elementAt(tos-11)).value;
          String distinctMode=(String)((Holder)parseStack.elementAt(tos-8)).value;
          Object distinctColumn=((Holder)parseStack.elementAt(tos-6)).value; 
          Object preferredSize=((Holder)parseStack.elementAt(tos-3)).value;
          String captionName=(String)((Holder)parseStack.elementAt(tos-0)).value;
              
          PivotAggregate dccf=new PivotAggregate(exprOrF,distinctMode,distinctColumn,preferredSize,captionName,parseContext.context);
          
          return new Holder(74,dccf);    
      }
 // One symbol shorter than case 193, so each offset is one smaller; the result is built the same
 // way.
 case 194:
      {
          Object exprOrF=((Holder)parseStack.elementAt(tos-10)).value;
          String distinctMode=(String)((Holder)parseStack.elementAt(tos-7)).value;
          Object distinctColumn=((Holder)parseStack.elementAt(tos-5)).value;
          Object preferredSize=((Holder)parseStack.elementAt(tos-2)).value;
          String captionName=(String)((Holder)parseStack.elementAt(tos-0)).value;
              
          PivotAggregate dccf=new PivotAggregate(exprOrF,distinctMode, distinctColumn,preferredSize,captionName,parseContext.context);
          
          return new Holder(74,dccf);    
      }
 // Builds an AutoKeyResult from the expression, mode string, two partition items and caption,
 // taken from thirteen symbols.
 case 195:
      {
          Object exprOrF=((Holder)parseStack.elementAt(tos-12)).value;
          String distinctMode=(String)((Holder)parseStack.elementAt(tos-9)).value;
          String partitionBy=(String)((Holder)parseStack.elementAt(tos-7)).value;
          ObjectList partitionColumns=(ObjectList)((Holder)parseStack.elementAt(tos-4)).value;
          String captionName=(String)((Holder)parseStack.elementAt(tos-0)).value;
              
          AutoKeyResult sr=new AutoKeyResult(exprOrF,distinctMode, partitionBy, partitionColumns, captionName,parseContext.context);
          return new Holder(74,sr);    
      }
 // One symbol shorter than case 195, with offsets shifted by one.
 case 196:
          {
              Object exprOrF=((Holder)parseStack.elementAt(tos-11)).value;
              String distinctMode=(String)((Holder)parseStack.elementAt(tos-8)).value;
              String partitionBy=(String)((Holder)parseStack.elementAt(tos-6)).value;
              ObjectList partitionColumns=(ObjectList)((Holder)parseStack.elementAt(tos-3)).value;
              String captionName=(String)((Holder)parseStack.elementAt(tos-0)).value;
                  
              AutoKeyResult sr=new AutoKeyResult(exprOrF,distinctMode, partitionBy, partitionColumns, captionName,parseContext.context);
              return new Holder(74,sr);    
          }
 // The mode token Holder supplies the join type through intValue, and a non-null value on it sets
 // the constructor's Boolean flag; the condition comes from the top slot.
 case 197:
     {
         Object left2=((Holder)parseStack.elementAt(tos-3)).value; 
         Holder mode=(Holder)parseStack.elementAt(tos-2);
         Object right2=((Holder)parseStack.elementAt(tos-1)).value;
         Object arg3  =((Holder)parseStack.elementAt(tos-0)).value;
         
         JoinedTable au=new JoinedTable(left2,right2,mode.intValue,mode.value!=null,arg3);
         return new Holder(61,au);    
     }
 // Joins chain left-deep: the existing join becomes the left operand of a new one. For example, A
 // join B join C builds ((A, B), C).
 case 198:
     {
         JoinedTable au=(JoinedTable)((Holder)parseStack.elementAt(tos-3)).value; 
         Holder mode=(Holder)parseStack.elementAt(tos-2);
         Object right2=((Holder)parseStack.elementAt(tos-1)).value;
         Object arg3  =((Holder)parseStack.elementAt(tos-0)).value;
         
         au=new JoinedTable(au,right2,mode.intValue,mode.value!=null,arg3);
         return new Holder(61,au);    
     }
 // Join condition: none gives null, a single expression must pass checkBoolean, and case 201 takes
 // a list from one below the top.
 case 199:
     {
         return new Holder(60,null);    
     }
 case 200:
     {
         Object arg45=checkBoolean(((Holder)parseStack.elementAt(tos-0)).value,parseContext.getErrorCode(),parseContext.getErrorText());
         return new Holder(60,arg45);    
     }
 case 201:
     {
         ObjectList    arg45=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
         return new Holder(60,arg45);    
     }
 // Cases 202 and 203 accept a single source or a join under symbol 75.
 case 202:
     {
         Object arg45=((Holder)parseStack.elementAt(tos-0)).value;
         return new Holder(75,arg45);    
     }
 case 203:
     {
         JoinedTable au=(JoinedTable)((Holder)parseStack.elementAt(tos-0)).value;
         return new Holder(75,au);    
     }
 // Comma list of sources: first item starts the list and case 205 appends each later one.
 case 204:
     {
         Object arg45=((Holder)parseStack.elementAt(tos-0)).value;         
         
         list=new ObjectList(10);
         list.add(arg45);  
         return new Holder(79,list);    
     }
 case 205:
     {
         ObjectList  oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
         Object arg45=((Holder)parseStack.elementAt(tos-0)).value; 
         
         list=oldList;
         list.add(arg45);  
         return new Holder(79,list);    
     }
 // Another comma list, under symbol 89, built the same way.
 case 206:
     {
    	 Object orDate=((Holder)parseStack.elementAt(tos-0)).value;         
         
         list=new ObjectList(10);
         list.add(orDate);  
         return new Holder(89,list);    
     }
 case 207:
     {
    	 ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
         Object orDate=((Holder)parseStack.elementAt(tos-0)).value; 
         
         list=oldList;
         list.add(orDate);  
         return new Holder(89,list);   
     }
 // Compiles the expression eagerly with the current error code and text; no boolean check is made
 // here.
 case 208:
     {
         Object arg45=ExprUtil.compile(((Holder)parseStack.elementAt(tos-0)).value,parseContext.getErrorCode(),parseContext.getErrorText());
         
         return new Holder(88,arg45);    
     }
 // Cases 209 to 216 modify the ColumnInfo in place and return it, so several column attributes can
 // follow one another in any order the grammar allows.
 case 209:
     {    
         String   captionName=(String)((Holder)parseStack.elementAt(tos-1)).value;
         ColumnInfo  column=(ColumnInfo)((Holder)parseStack.elementAt(tos-0)).value;
         
         column.setComment(captionName);
         return new Holder(66,column);    
     }
 case 210:
     {    
         ColumnInfo  column=(ColumnInfo)((Holder)parseStack.elementAt(tos-1)).value;
         
         column.setPrimaryKey(true);
         return new Holder(66,column);    
     }
 case 211:
     {    
         ColumnInfo  column=(ColumnInfo)((Holder)parseStack.elementAt(tos-1)).value;
         
         column.setUnique(true);
         return new Holder(66,column);    
     }
 case 212:
     {    
         ColumnInfo  col=(ColumnInfo)((Holder)parseStack.elementAt(tos-2)).value;
         Object defaultValueOrIdentity=((Holder)parseStack.elementAt(tos-0)).value;
         col.setDefaultValue(defaultValueOrIdentity);
         
         return new Holder(66,col);    
     }
 // The two-symbol form sets nullable to 1 and case 214's three-symbol form sets it to 0.
 case 213:
     {    
    	 ColumnInfo  col=(ColumnInfo)((Holder)parseStack.elementAt(tos-1)).value;
         col.setNullable(1);
         return new Holder(66,col);  
     }
 case 214:
     {    
    	 ColumnInfo  col=(ColumnInfo)((Holder)parseStack.elementAt(tos-2)).value;
    	 col.setNullable(0);
         return new Holder(66,col);  
     }
 case 215:
     {    
    	 ColumnInfo  col=(ColumnInfo)((Holder)parseStack.elementAt(tos-1)).value;
    	 col.setAutoIncrement(true);
         return new Holder(66,col); 
     }
 case 216:
     {    
         ColumnInfo  col=(ColumnInfo)((Holder)parseStack.elementAt(tos-2)).value;
         String onUpdateExpression=(String)((Holder)parseStack.elementAt(tos-0)).value;
         col.setOnUpdate(onUpdateExpression);
         
         return new Holder(66,col); 
     }
 // ColumnInfo arguments are type code, precision, scale and Java type name; the type code is the
 // type token's intValue.
 case 217:
     {   
     	 Holder typeHolder=(Holder)parseStack.elementAt(tos-0);
         ColumnInfo result=new ColumnInfo(typeHolder.intValue,0,0,null);
         
         return new Holder(67,result);    
     }
 // This type form defaults the precision to 255.
 case 218:
     {   
     	Holder typeHolder=(Holder)parseStack.elementAt(tos-0);
        ColumnInfo result=new ColumnInfo(typeHolder.intValue,255,0,null);

        return new Holder(67,result); 
     }
 // The precision is read from inside parentheses, one below the top, with the type token three
 // down.
 case 219:
         {   
        	 Holder typeHolder=(Holder)parseStack.elementAt(tos-3);
        	 Number precision=(Number)((Holder)parseStack.elementAt(tos-1)).value;
        	 
        	 ColumnInfo result=new ColumnInfo(typeHolder.intValue,precision.intValue(),0,null);
             return new Holder(67,result);    
         }
 case 220:
         {
     	     Holder typeHolder=(Holder)parseStack.elementAt(tos-0);
     	     
     	     ColumnInfo result=new ColumnInfo(typeHolder.intValue,0,0,null);
     	     
     	     return new Holder(67,result); 
         }
 case 221:
         {
    	     Holder typeHolder=(Holder)parseStack.elementAt(tos-3);
    	     Number precision=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     ColumnInfo result=new ColumnInfo(typeHolder.intValue,precision.intValue(),0,null);
    	     
    	     return new Holder(67,result); 
         }
 // Both precision and scale are set to -1 for this form.
 case 222:
         {
    	     Holder typeHolder=(Holder)parseStack.elementAt(tos-0);
    	     
    	     ColumnInfo result=new ColumnInfo(typeHolder.intValue,-1,-1,null);
    	     
    	     return new Holder(67,result); 
         }
 // Scale is set to minus the precision; for example precision 5 gives scale -5.
 case 223:
         {
    	     Holder typeHolder=(Holder)parseStack.elementAt(tos-3);
    	     Number precision=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     ColumnInfo result=new ColumnInfo(typeHolder.intValue,precision.intValue(),-precision.intValue(),null);
    	     
    	     return new Holder(67,result); 
         }
 // Precision and scale are both explicit, read from tos-3 and tos-1.
 case 224:
         {
    	     Holder typeHolder=(Holder)parseStack.elementAt(tos-5);
    	     Number precision=(Number)((Holder)parseStack.elementAt(tos-3)).value;
    	     Number scale=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     ColumnInfo result=new ColumnInfo(typeHolder.intValue,precision.intValue(),scale.intValue(),null);
    	     
    	     return new Holder(67,result); 
         }
 case 225:
         {
    	     ColumnInfo result=new ColumnInfo(Types.INTEGER,0,0,null); 
    	     
    	     return new Holder(67,result); 
         }
 // Worked numbers for this ladder: 2 or 4 digits give SMALLINT, 5 or 10 give INTEGER, and 11 gives
 // BIGINT. Precision and scale of the result are 0.
 case 226:
         {
    	     int precision=((Number)((Holder)parseStack.elementAt(tos-1)).value).intValue();
    	     int sqlType;
    	     // the integer type is chosen by the requested number of digits
    	     if(precision<3){
		     	 sqlType=Types.SMALLINT;
		    }else if(precision<5){
		     	 sqlType=Types.SMALLINT;
		    }else if(precision<=10){
		     	 sqlType=Types.INTEGER;
		    }else{
		     	 sqlType=Types.BIGINT;
		    }
    	     
    	     ColumnInfo result=new ColumnInfo(sqlType,0,0,null); 
    	     
    	     return new Holder(67,result); 
         }
 // With scale 0 the type is an integer chosen by digits and the precision is reset to 0. Here
 // exactly 10 digits gives BIGINT, unlike case 226. A nonzero scale gives DECIMAL with the given
 // precision and scale, so (10, 0) yields BIGINT(0, 0) and (10, 2) yields DECIMAL(10, 2).
 case 227:
         {
    	     int precision=((Number)((Holder)parseStack.elementAt(tos-3)).value).intValue();
    	     int scale=((Number)((Holder)parseStack.elementAt(tos-1)).value).intValue();
    	     int sqlType;
    	     
    	     if(scale==0){
    	    	 if(precision<3){
    		     	sqlType=Types.SMALLINT;
    		    }else if(precision<5){
    		     	sqlType=Types.SMALLINT;
    		    }else if(precision<10){
    		     	sqlType=Types.INTEGER;
    		    }else{
    		     	sqlType=Types.BIGINT;
    		    }
    	    	 precision=0;
    	     }else{
				sqlType=Types.DECIMAL;
    	     }
    	     ColumnInfo result=new ColumnInfo(sqlType,precision,scale,null); 
    	     
    	     return new Holder(67,result); 
         }
 case 228:
         {
    	     ColumnInfo result=new ColumnInfo(Types.INTEGER,0,0,null); 
    		    
    	     return new Holder(67,result);
         }
 // Type code 1115 with no precision; case 231 builds the same.
 case 229:
         {
    	     ColumnInfo result=new ColumnInfo(1115,0,0,null);
    	     
    	     return new Holder(67,result); 
         }
 // CHAR with the length read from inside parentheses.
 case 230:
         {
    	     Number precision=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     ColumnInfo result=new ColumnInfo(Types.CHAR,precision.intValue(),0,null);
    	     
    	     return new Holder(67,result); 
         }
 case 231:
         {
    	     ColumnInfo result=new ColumnInfo(1115,0,0,null);
    	 
    	     return new Holder(67,result); 
         }
 case 232:
         {
    	     Number precision=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     ColumnInfo result=new ColumnInfo(Types.CHAR,precision.intValue(),0,null);
    	 
    	     return new Holder(67,result); 
         }
 // Types.OTHER carrying a Java type name; case 234 adds a precision.
 case 233:
         {
     	     String javaType=(String)((Holder)parseStack.elementAt(tos-1)).value;
     	 
     	     ColumnInfo result=new ColumnInfo(Types.OTHER,0,0,javaType);
     	 
     	     return new Holder(67,result); 
         }
 case 234:
         {
     	     String javaType=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	     Number precision=(Number)((Holder)parseStack.elementAt(tos-1)).value;
     	 
     	     ColumnInfo result=new ColumnInfo(Types.OTHER,precision.intValue(),0,javaType);
     	 
     	     return new Holder(67,result); 
         }
 // Cases 235 to 240 build DATE, TIME and TIMESTAMP types, each optionally carrying a type name
 // string.
 case 235:
         {
    	     ColumnInfo result=new ColumnInfo(Types.DATE,0,0,null);
    	     
    	     return new Holder(67,result); 
         }
 case 236:
         {
    	     String javaType=(String)((Holder)parseStack.elementAt(tos-1)).value;
    	     ColumnInfo result=new ColumnInfo(Types.DATE,0,0,javaType);
    	     
    	     return new Holder(67,result); 
         }
 case 237:
         {
    	     ColumnInfo result=new ColumnInfo(Types.TIME,0,0,null);
    	     
    	     return new Holder(67,result); 
         }
 case 238:
         {
    	     String javaType=(String)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     ColumnInfo result=new ColumnInfo(Types.TIME,0,0,javaType);
    	     
    	     return new Holder(67,result); 
         }
 case 239:
         {
            ColumnInfo result=new ColumnInfo(Types.TIMESTAMP,0,0,null);
    	     
    	    return new Holder(67,result); 
         }
 case 240:
         {
    	     String javaType=(String)((Holder)parseStack.elementAt(tos-1)).value;
    	     ColumnInfo result=new ColumnInfo(Types.TIMESTAMP,0,0,javaType);
    	     
    	     return new Holder(67,result); 
         }
 // Optional condition: null when absent, otherwise compiled and verified as boolean by
 // checkBoolean.
 case 241:
         {    
    	     return new Holder(55,null);
         }
 case 242:
         {
    	     Object arg45=checkBoolean(((Holder)parseStack.elementAt(tos-0)).value,parseContext.getErrorCode(),parseContext.getErrorText());
    	     return new Holder(55,arg45);    
         }
 // Grouping: null when absent, a list, or a single String field.
 case 243:
         {
         	 return new Holder(51,null);    
         }
 case 244:
         {
     	     ObjectList list22=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;
     	 
     	     return new Holder(51,list22);    
         }
 case 245:
         {
     	     String field=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     return new Holder(51,field);
         }
 case 246:
         {
     	     String field=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     list=new ObjectList(10);
     	     
     	     list.add(field);
     	     return new Holder(52,list);    
         }
 case 247:
         {
     	     ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	     
     	     String field=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     list=oldList;
     	     list.add(field); 
     	     return new Holder(52,list);    
         }
 // Cases 248 and 249 give null or a list; 250 to 252 give null, TRUE or FALSE.
 case 248:
         {
         	return new Holder(49,null);    
         }
 case 249:
         {
     	     ObjectList list1=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value; 
     	     
     	     return new Holder(49,list1);    
         }
 case 250:
         {
     	     return new Holder(57,null);    
         }
 case 251:
         {
     	     Boolean dis=Boolean.TRUE;
     	     return new Holder(57,dis);    
         }
 case 252:
         {
     	     Boolean dis=Boolean.FALSE;
     	     return new Holder(57,dis);    
         }
 // Optional condition checked by checkBoolean, like case 242.
 case 253:
         {
     	     return new Holder(56,null);    
         }
 case 254:
         {
     	     Object arg3  =checkBoolean(((Holder)parseStack.elementAt(tos-0)).value,parseContext.getErrorCode(),parseContext.getErrorText());
     	     return new Holder(56,arg3);    
         }
 case 255:
         {
            return new Holder(53,null);    
         }
 // Produces a five-slot array: expression, TRUE when the token's intValue is non-zero (otherwise
 // null), TRUE for this alternative, column and size.
 case 256:
     {
         Object exprOrF=((Holder)parseStack.elementAt(tos-5)).value;
         Holder distinctPeke=(Holder)parseStack.elementAt(tos-4);
         Object distinctColumn=((Holder)parseStack.elementAt(tos-2)).value;
         Object preferredSize=((Holder)parseStack.elementAt(tos-0)).value;
         Object[] res=new Object[]{
         exprOrF,distinctPeke.intValue!=0 ? Boolean.TRUE:null,Boolean.TRUE,
         distinctColumn,preferredSize};
         
         return new Holder(53,res); 
     }
 // Same layout as case 256 but the third slot is FALSE and the column is read one slot higher.
 case 257:
     {
         Object exprOrF=((Holder)parseStack.elementAt(tos-5)).value;
         Holder distinctPeke=(Holder)parseStack.elementAt(tos-4);
         Object distinctColumn=((Holder)parseStack.elementAt(tos-3)).value;
         Object preferredSize=((Holder)parseStack.elementAt(tos-0)).value;
         Object[] res=new Object[]{exprOrF,distinctPeke.intValue!=0 ? Boolean.TRUE:null,Boolean.FALSE,
         distinctColumn,preferredSize};
         
         return new Holder(53,res); 
     }
 // Same as case 256 without a leading expression, so the first slot is null.
 case 258:
     {
         Holder distinctPeke=(Holder)parseStack.elementAt(tos-4);        
         Object distinctColumn=((Holder)parseStack.elementAt(tos-2)).value;
         Object preferredSize=((Holder)parseStack.elementAt(tos-0)).value;
         Object[] res=new Object[]{null,distinctPeke.intValue!=0 ? Boolean.TRUE:null,Boolean.TRUE,
         distinctColumn,preferredSize};
         
         return new Holder(53,res); 
     }
 // Same as case 257 without a leading expression.
 case 259:
     {
         Holder distinctPeke=(Holder)parseStack.elementAt(tos-4);
         
         Object distinctColumn=((Holder)parseStack.elementAt(tos-3)).value;
         Object preferredSize=((Holder)parseStack.elementAt(tos-0)).value;
         Object[] res=new Object[]{null,distinctPeke.intValue!=0 ? Boolean.TRUE:null,Boolean.FALSE,
         distinctColumn,preferredSize};
         
         return new Holder(53,res); 
     }
 // Optional ordering list: null when absent.
 case 260:
         {
            return new Holder(50,null);    
         }
 case 261:
         {
     	     ObjectList orderBy=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;
     	     return new Holder(50,orderBy);    
         }
 // Limit pair as {offset, count}, with offset null when only a count is given. For example, a
 // count of 10 gives {null, 10}, and offset 5 with count 10 gives {5, 10}.
 case 262:
     {
        return new Holder(58,null);    
     }
 case 263:
     {
    	 Number count=(Number)((Holder)parseStack.elementAt(tos-0)).value;
         Object[] res=new Object[]{null,count};
         return new Holder(58,res);    
     }
 case 264:
     {
    	 Number offset=(Number)((Holder)parseStack.elementAt(tos-2)).value;
    	 Number count=(Number)((Holder)parseStack.elementAt(tos-0)).value;
	     Object[] res=new Object[]{offset,count};
	     return new Holder(58,res);    
     }
 // Parameter forms keep the same {offset, count} layout with ParameterValue entries.
 case 265:
     {
    	 ParameterValue count=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
    	 Object[] res=new Object[]{null,count};
     	 return new Holder(58,res);    
     }
 case 266:
     {
    	 ParameterValue offset=(ParameterValue)((Holder)parseStack.elementAt(tos-2)).value;
    	 ParameterValue count=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
    	 Object[] res=new Object[]{offset,count};
	     return new Holder(58,res);    
     }
 // Optional flag consumed as the Boolean in case 53: null when absent, TRUE when present.
 case 267:
         {
        	return new Holder(59,null);    
         }
 case 268:
     {     	
     	return new Holder(59,Boolean.TRUE);    
     }
 // Value list: the first item starts the list and case 270 appends later ones.
 case 269:
         {
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     list=new ObjectList(10);
     	     list.add(val2);  
     	     
     	     return new Holder(91,list);    
         }
 case 270:
         {
     	     ObjectList fieldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     list=fieldList;
     	     list.add(val2);  
     	     
     	     return new Holder(91,list);    
         }
 case 271:
         {
     	     Object qfield=((Holder)parseStack.elementAt(tos-0)).value;
     	    
     	     return new Holder(90,qfield);    
         }
 // A parenthesized value is passed through, dropping the surrounding symbols.
 case 272:
         {
     	     Object qstring=((Holder)parseStack.elementAt(tos-1)).value;    	     
     	     return new Holder(90,qstring);
         }
 // Wraps the value in a one-element array; unwrapSingle later turns it back into the value itself
 // for binary operators and IN.
 case 273:
         {
     	     Object qstring=((Holder)parseStack.elementAt(tos-1)).value;
     	     Object[] qstringo=new Object[]{qstring};    	     
     	     return new Holder(90,qstringo);
         }
 // Cases 274 to 284 keep the token Holder itself, so later reductions can read its intValue and
 // value.
 case 274:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
   	         return new Holder(45,val2);
         }
 case 275:
         {
    	     Holder varField=(Holder)parseStack.elementAt(tos-0);
    	 
    	     return new Holder(45,varField);
         }
 case 276:
         {
    	     Holder varField=(Holder)parseStack.elementAt(tos-0);
  	 
  	         return new Holder(45,varField);
         }
 case 277:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
 	    	      
 	         return new Holder(45,val2);
         }
 case 278:
         {
    	     Holder varField=(Holder)parseStack.elementAt(tos-0);
    	       
    	     return new Holder(45,varField);
         }
 case 279:
         {
     	     Holder varField=(Holder)parseStack.elementAt(tos-0);
     	 
     	     return new Holder(45,varField);
         }
 case 280:
         {
    	     Holder varField=(Holder)parseStack.elementAt(tos-0);
   	 
   	         return new Holder(45,varField);
         }
 case 281:
         {
     	     Holder val2=(Holder)parseStack.elementAt(tos-0);
   	    
   	         return new Holder(45,val2);
         }      
 case 282:
         {
    	     Holder many=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(45,many);
         }
 case 283:
         {
 	     Holder val2=(Holder)parseStack.elementAt(tos-0);
 	     
 	     return new Holder(45,val2);
         }
 case 284:
         {
    	     Holder val2=(Holder)parseStack.elementAt(tos-0);
    	     
    	     return new Holder(45,val2);
         }
 // Cases 285 to 293 produce primary operands under symbol 92: numbers, strings, names as
 // NamedExpression, null, parameters and parenthesized lists.
 case 285:
         {
 	     Number i=(Number)((Holder)parseStack.elementAt(tos-0)).value;
 	         
 	     return new Holder(92,i);
         }
 case 286:
         {
     	     String s=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	
     	     return new Holder(92,s);
         }
 case 287:
         {
     	     String name=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	     NamedExpression bc=new NamedExpression(name);
     	
     	     return new Holder(92,bc);
         }
 case 288:
         {
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	
     	     return new Holder(92,val2);
         }
 case 289:
         {
     	     return new Holder(92,null);
         }
 case 290:
         {
     	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
     	     
     	     return new Holder(92,val2);
         }
 case 291:
         {
    	     ParameterValue arg0=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
    	     return new Holder(92,arg0); 
         }
 // A parenthesized list with one item becomes that item; two or more become an Object[] row. For
 // example, (a) gives a and (a, b) gives {a, b}.
 case 292:
         {
     	     ObjectList list5=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
     	     Object val=list5.size()==1? list5.get(0):list5.toArray();
     	
     	     return new Holder(92,val);
         }
 // The list becomes an IndexedValue with code -2 over the list's items as an array.
 case 293:
         {
     	     ObjectList list6=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;
     	     IndexedValue cat=new IndexedValue(-2,list6.toArray());
     	
     	     return new Holder(92,cat);
         }
 // Cases 294 to 301 build binary nodes with fixed operator codes through evalBinary; the operator
 // token itself is not read.
 case 294:
         {
     	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
     	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
     	     Object val=evalBinary(22,leftObj,rightObj);
     	
     	     return new Holder(92,val);
         }
 case 295:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(26,leftObj,rightObj);
    	     
    	     return new Holder(92,val);
         }
 case 296:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(27,leftObj,rightObj);
    	     
    	     return new Holder(92,val);
         }
 case 297:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(23,leftObj,rightObj);
    	     
    	     return new Holder(92,val);
         }
 case 298:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(20,leftObj,rightObj);
    	     
    	     return new Holder(92,val);
         }
 case 299:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(24,leftObj,rightObj);
    	     
    	     return new Holder(92,val);
         }
 case 300:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(25,leftObj,rightObj);
    	     return new Holder(92,val);
         }
 case 301:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(37,leftObj,rightObj);
    	     
    	     return new Holder(92,val);
         }
 // The operator code comes from the comparator token's intValue, so one production covers every
 // operator that token stands for.
 case 302:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Holder comparator=(Holder)parseStack.elementAt(tos-1);
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(comparator.intValue,leftObj,rightObj);
    	     return new Holder(92,val);
         }
 case 303:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Holder comparator=(Holder)parseStack.elementAt(tos-1);
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(comparator.intValue,leftObj,rightObj);
    	     return new Holder(92,val);
         }
 case 304:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(63,leftObj, rightObj);      
    	     return new Holder(92,val);
         }
 case 305:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(64,leftObj, rightObj);  
    	     
    	     return new Holder(92,val);
         }
 // Cases 306 to 309 apply ExprUtil.unary with fixed codes; case 308 passes the value through
 // unchanged.
 case 306:
         {
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=ExprUtil.unary(65,rightObj);      
    	     return new Holder(92,val);
         }
 case 307:
         {
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=ExprUtil.unary(72,rightObj);   
    	     return new Holder(92,val);
         }
 case 308:
         {            
    	     Object valObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     return new Holder(92,valObj);
         }
 case 309:
         {
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=ExprUtil.unary(29,rightObj);		     
    	     return new Holder(92,val);
         }
 // The operand is two down and the optional flag one down: a null flag selects code 154 and a
 // present one code 155.
 case 310:
         {
    	     Object valObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Boolean not=(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
    	     Object val=ExprUtil.unary(not==null ? 154:155,valObj);   
    	     return new Holder(92,val);
         }
 // The tested value must be a single value after unwrapSingle, so (a) is accepted while a row such
 // as (a, b) throws code 270336.
 case 311:
         {
    	     Object theVal=((Holder)parseStack.elementAt(tos-2)).value;
    	     Boolean not=(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
    	     Object inListA=((Holder)parseStack.elementAt(tos-0)).value;
    	     theVal=unwrapSingle(theVal);
    	     if(theVal instanceof Object[]){
    	    	 throw ErrorFactory.create("Syntax Error on IN expression.",270336);
    	     }
    	     Object condExpr=null;
    	     // The list side is unwrapped as well; when it turns out to be a subquery its
    	     // nullMarker is set to 40 before BinaryValue.createIn builds the node.
    	     inListA=unwrapSingle(inListA);
    	     if(inListA instanceof SubqueryValue){
		         SubqueryValue cq=(SubqueryValue)inListA;
		         cq.nullMarker=40;
    	     }
    	     condExpr= BinaryValue.createIn(theVal,not,inListA );
    
		     return new Holder(92,condExpr);
         }
 // No list is read: the result is a constant Boolean, FALSE when the flag is null and TRUE when it
 // is present. The tested value is only checked for not being a row.
 case 312:
     {
    	 Object theVal=((Holder)parseStack.elementAt(tos-3)).value;
    	 Boolean not=(Boolean)((Holder)parseStack.elementAt(tos-2)).value;
    	 if(unwrapSingle(theVal) instanceof Object[]){
    		 throw ErrorFactory.create("Syntax Error on IN expression.",270336);
    	 }
    	 Boolean condExpr=not==null?Boolean.FALSE:Boolean.TRUE;
    	 return new Holder(92,condExpr);    
     }
 // The mode token supplies the type code through intValue and a Boolean flag through value; the
 // escape Character comes from case 344 or 345.
 case 313:
     {
          Object left=((Holder)parseStack.elementAt(tos-3)).value;
      	  Holder aMode=(Holder)parseStack.elementAt(tos-2);
      	  Object condition=((Holder)parseStack.elementAt(tos-1)).value;
      	  Character escape=(Character)((Holder)parseStack.elementAt(tos-0)).value;
      	  
          final int typeCode=aMode.intValue;
          
          final Object  right=condition;
          BinaryValue like=BinaryValue.createLike(typeCode,left,right,escape,(Boolean)aMode.value);
          
          return new Holder(92,like);
     }
 case 314:
      {
     	 Object expr=((Holder)parseStack.elementAt(tos-0)).value;
     	 return new Holder(92,expr);   
      }
 // The flag is seven down and the three operands at tos-5, tos-3 and tos-1; the last argument to
 // createBetween is TRUE.
 case 315:
     {
     	Boolean aMode=(Boolean)((Holder)parseStack.elementAt(tos-7)).value;
      	Object condition=((Holder)parseStack.elementAt(tos-5)).value;
      	Object lower=((Holder)parseStack.elementAt(tos-3)).value;
      	Object upper=((Holder)parseStack.elementAt(tos-1)).value;

      	Object between=BinaryValue.createBetween(condition,aMode,lower,upper,Boolean.TRUE);
      	return new Holder(92,between);
     }
 // Five-symbol form: createBetween receives the operands at tos-4, tos-2 and tos-0 with the flag
 // at tos-3, and null as its last argument.
 case 316:
     {
    	 Object regex= BinaryValue.createBetween(((Holder)parseStack.elementAt(tos-4)).value,(Boolean)((Holder)parseStack.elementAt(tos-3)).value,((Holder)parseStack.elementAt(tos-2)).value,((Holder)parseStack.elementAt(tos-0)).value,null);
      	 return new Holder(92,regex);       
     }
 case 317:
     {
     	SubqueryValue cq=(SubqueryValue)((Holder)parseStack.elementAt(tos-0)).value;
     	return new Holder(92,cq);    
     }
 // The subquery is marked with nullMarker 43 and wrapped in a BinaryValue with the same code and
 // the flag one down.
 case 318:
     {
    	Boolean arg45=(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
     	SubqueryValue cq=(SubqueryValue)((Holder)parseStack.elementAt(tos-0)).value;
     	cq.nullMarker=43;
    	
     	BinaryValue q=new BinaryValue(43,arg45,cq);
     	
     	return new Holder(92,q);    
     }
 // Cases 319 and 320 only mark the subquery, with 140 and 141 respectively, and pass it on.
 case 319:
     {
     	SubqueryValue cq=(SubqueryValue)((Holder)parseStack.elementAt(tos-0)).value;
     	cq.nullMarker=140;
     	
     	return new Holder(92,cq);    
     }
 case 320:
     {
     	SubqueryValue cq=(SubqueryValue)((Holder)parseStack.elementAt(tos-0)).value;
     	cq.nullMarker=141;
     	
     	return new Holder(92,cq);    
     }
 case 321:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	Object val=ExprUtil.function(functionName);
 		return new Holder(100,val);
     }
 // The argument list is converted to an array before ExprUtil.function resolves the call.
 case 322:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList list2 =(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;       	
     	Object[] args=list2.toArray();
     	
     	Object val=ExprUtil.function(functionName,args);
 		return new Holder(100,val);
     }
 // Only COUNT, compared case-insensitively, may take the star argument; it is passed as a
 // one-element array holding null. Any other name throws code 270336.
 case 323:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	if(functionName.equalsIgnoreCase( "COUNT" )){
     		Object val=ExprUtil.function(functionName,new Object[1]);
     		return new Holder(100,val);     		
     	}else{
     		throw ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",270336);
     	}    	
     } 
 // The name comes from a wrapped token Holder (cases 131 to 155), so its value is unwrapped twice.
 case 324:
     {
 		 Holder functionNameO=(Holder)(((Holder)parseStack.elementAt(tos-2)).value);
 		 String functionName=(String)functionNameO.value;
 		 Object val=ExprUtil.function( functionName);
 		 return new Holder(100,val);
     }
 case 325:
     {
     	Holder functionName=(Holder)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList args=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;     	
    	
     	Object val=ExprUtil.function((String)(functionName.value),args.toArray());
 		return new Holder(100,val);
     }
 // Cases 326 to 332 build IndexedValue nodes through the create overloads, reading each argument
 // from its fixed slot between punctuation.
 case 326:
     {
     	Object     quoted  =((Holder)parseStack.elementAt(tos-6)).value  ;
     	Object     leftPos =((Holder)parseStack.elementAt(tos-4)).value  ;
        Object     rightPos=((Holder)parseStack.elementAt(tos-2)).value  ;
        String		 captain=(String)((Holder)parseStack.elementAt(tos-1)).value  ;
     	IndexedValue iv=IndexedValue.create((String)quoted,leftPos,rightPos,captain);
         
     	return new Holder(100,iv);
     }
 case 327:
     {
     	Object   quotedIdxF =((Holder)parseStack.elementAt(tos-7)).value  ;
     	Object   leftIdxF   =((Holder)parseStack.elementAt(tos-5)).value  ;
        Object   rightIdxPreFetchCount=((Holder)parseStack.elementAt(tos-3)).value  ;
        Object   preferredSize=((Holder)parseStack.elementAt(tos-1)).value  ;
     	 
     	IndexedValue iv=IndexedValue.create((String)quotedIdxF,leftIdxF,rightIdxPreFetchCount,preferredSize);
         
     	return new Holder(100,iv);
     }
 case 328:
     { 
     	Object     quoted   =((Holder)parseStack.elementAt(tos-5)).value  ;
     	Object   leftIdxF   =((Holder)parseStack.elementAt(tos-3)).value  ;
        Object   rightIdxPreFetchCount =((Holder)parseStack.elementAt(tos-1)).value  ;
     	
     	IndexedValue iv=IndexedValue.create((String)quoted,leftIdxF,rightIdxPreFetchCount);
         
     	return new Holder(100,iv);
     }
 case 329:
     {
     	Object   preferredSize   =((Holder)parseStack.elementAt(tos-3)).value  ;
     	String		     captain      =(String)((Holder)parseStack.elementAt(tos-1)).value  ;
     	IndexedValue iv=IndexedValue.create(preferredSize,captain,0,0);
         
     	return new Holder(100,iv);
     }
 case 330:
     { 
     	// The third value must be a Number, since intValue() is taken from it; the last argument
     	// is 0.
     	Object     quoted   =((Holder)parseStack.elementAt(tos-6)).value  ;
     	String     captain =(String)((Holder)parseStack.elementAt(tos-4)).value  ;
    	
    	Object   preferredSize   =((Holder)parseStack.elementAt(tos-2)).value  ;
     	
     	IndexedValue iv=IndexedValue.create(quoted,captain,((Number)preferredSize).intValue(),0);
         
     	return new Holder(100,iv); 
     }
 case 331:
     { 
     	Object     quoted   =((Holder)parseStack.elementAt(tos-8)).value  ;
     	String     captain =(String)((Holder)parseStack.elementAt(tos-6)).value  ;
   	    
   	    Number preferredSize=(Number)((Holder)parseStack.elementAt(tos-4)).value;
   	    Number intellisenseCount =(Number)((Holder)parseStack.elementAt(tos-2)).value; 
     	
     	IndexedValue iv=IndexedValue.create(quoted,captain,preferredSize.intValue(),intellisenseCount.intValue());
         
     	return new Holder(100,iv); 
     }
 // Wraps the single value one below the top in an IndexedValue with code 103.
 case 332:
     {
    	 Object     captain      =((Holder)parseStack.elementAt(tos-1)).value;  
    	 
    	 IndexedValue iv=new IndexedValue(103,new Object[]{captain});
          
      	 return new Holder(100,iv);
     }
 // The function name itself is passed as the second argument, with "BOTH" as the third.
 case 333:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	
     	IndexedValue cth=IndexedValue.create(((Holder)parseStack.elementAt(tos-1)).value,functionName,"BOTH");
     	return new Holder(100,cth);
     }
 // Without an explicit string the second argument is a single space " ".
 case 334:
     {    
     	String trimLeftOrRight=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	IndexedValue th=IndexedValue.create(((Holder)parseStack.elementAt(tos-1)).value," ",trimLeftOrRight);
     	return   new Holder(100,th);
     }
 // With an explicit string two symbols follow the mode, so the mode is four down and the string
 // three down.
 case 335:
     {
     	String trimLeftOrRight=(String)((Holder)parseStack.elementAt(tos-4)).value;
     	String omitString=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	 
     	IndexedValue th=IndexedValue.create(((Holder)parseStack.elementAt(tos-1)).value,omitString,trimLeftOrRight);
     	return   new Holder(100,th);
     }
 // GROUP_CONCAT receives one argument: an array {first list as array, second list as array or
 // null, separator string}. DISTINCT is set when the flag four down is non-null.
 case 336:
         {
     	    Boolean distinctOk=(Boolean)((Holder)parseStack.elementAt(tos-4)).value;
     	    ObjectList conditions=(ObjectList)((Holder)parseStack.elementAt(tos-3)).value;
     	    ObjectList conditions2=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	    String val=(String)((Holder)parseStack.elementAt(tos-1)).value;
         	AggregateFunction val0=AggregateFunction.create("GROUP_CONCAT",distinctOk!=null,new Object[]{
         	new Object[]{conditions.toArray(),conditions2==null? null:conditions2.toArray(),val}});
     	
     	    return new Holder(100,val0);
         }
 // DISTINCT is honoured only for COUNT, SUM and AVG, compared case-insensitively. A null from
 // AggregateFunction.create is reported as a syntax error with code 270336.
 case 337:
         {
     	    String functionName=(String)((Holder)parseStack.elementAt(tos-4)).value;
     	    Object argList4=((Holder)parseStack.elementAt(tos-1)).value;    
     	
     	    boolean distinctOk=functionName.equalsIgnoreCase("COUNT")||functionName.equalsIgnoreCase("SUM")||functionName.equalsIgnoreCase("AVG");
  	        AggregateFunction val=AggregateFunction.create(functionName,distinctOk,new Object[]{argList4});
  	        if(val==null){
  	        	throw ErrorFactory.create("Syntax Error: DISTINCT is only for aggregate function.",270336);
  	        }else{
  	            return new Holder(100,val);
  	        }
         }
 // The separator is optional and null when absent.
 case 338:
         {
             return new Holder(102,null);
         }
 // The keyword one down must equal "SEPARATOR" ignoring case; the string after it becomes the
 // separator, otherwise code 270336 is thrown.
 case 339:
         {
             String val=(String)((Holder)parseStack.elementAt(tos-1)).value;
             String val2=(String)((Holder)parseStack.elementAt(tos-0)).value;
             
             if(val.equalsIgnoreCase("SEPARATOR")){
            	return new Holder(102,val2);
             }else{
            	throw ErrorFactory.create("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.",270336);
             }
         }
 // Argument list: the first item starts the list and case 341 appends later ones.
 case 340:
         {
     	    Object initValue=((Holder)parseStack.elementAt(tos-0)).value;
     	
     	    list=new ObjectList(10);
     	    list.add( initValue);  
     	    
     	    return new Holder(116,list);
         }
 case 341:
         {
     	    ObjectList args=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	    Object initValue=((Holder)parseStack.elementAt(tos-0)).value;
     	    list=args;
     	    list.add(initValue);  
     	    
     	    return new Holder(116,list);
         }
 case 342:
         {
    	     Number i=(Number)((Holder)parseStack.elementAt(tos-0)).value;        
     	     return new Holder(87,i);
         }
 case 343:
         {
    	     Number i=(Number)((Holder)parseStack.elementAt(tos-0)).value;        
    	     return new Holder(87,i);
         }
 // Without an explicit escape clause the escape character defaults to a backslash.
 case 344:
         {            
    	     Character m=new Character('\\');   
     	
     	     return new Holder(98,m);
         }
 // The escape value must already be a Character, so a string literal of another type throws code
 // 270336.
 case 345:
         {
     	     Object  quoted=((Holder)parseStack.elementAt(tos-0)).value;
     	     if(quoted instanceof Character){
     	          Character m=(Character)quoted;   
     	     
     	          return new Holder(98,m);
     	     }else{
     	          throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause",270336);  
     	     }
         }
 // IndexedValue.create receives the name two down and the value one down.
 case 346:
     {
     	Object cth=IndexedValue.create((String)((Holder)parseStack.elementAt(tos-2)).value,((Holder)parseStack.elementAt(tos-1)).value);
     	return   new Holder(94,cth);
     }
 case 347:
     {
     	Object    quoted =((Holder)parseStack.elementAt(tos-0)).value;
     	 
     	return   new Holder(96,quoted);
     }
 case 348:
     {
     	ParameterValue    quoted =(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
      	 
     	return   new Holder(96,quoted);
     }
 // Cases 349 and 350 call a one-argument function with a String or a ParameterValue.
 case 349:
     {
     	String functionName2=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	String    quoted=(String)((Holder)parseStack.elementAt(tos-1)).value;
     	Object val=ExprUtil.function(functionName2,new Object[]{quoted});
 		return new Holder(96,val);
     }
 case 350:
     {
     	String functionName3=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	ParameterValue    quoted=(ParameterValue)((Holder)parseStack.elementAt(tos-1)).value;
      	 
     	Object val=ExprUtil.function(functionName3,new Object[]{quoted});
 		return new Holder(96,val);
     }    
 case 351:
     {
     	Object    quoted =((Holder)parseStack.elementAt(tos-1)).value;
      	 
     	return   new Holder(96,quoted);
     }
 case 352:
     {
     	String val2=(String)((Holder)parseStack.elementAt(tos-0)).value;
  	 
  	    return  new Holder(97,val2);
     }
 // Combines the value two down with the string on top using operator code 26, the same code as
 // case 295.
 case 353:
     {
    	 Object val=evalBinary(26, ((Holder)parseStack.elementAt(tos-2)).value , (String) ((Holder)parseStack.elementAt(tos-0)).value);
  	 
  	     return new Holder(97,val);
     }
 // This alternative yields a list holding a single null entry instead of an empty list.
 case 354:
     {
     	list=new ObjectList(10);
     	list.add(null);  
     
	    return new Holder(121,list);
     }
 case 355:
     {
     	Object singleArgExpr=((Holder)parseStack.elementAt(tos-0)).value;

     	list=new ObjectList(10);
     	list.add(singleArgExpr);  

     	return new Holder(121,list);
     }
 // Appends two items at once, read at tos-2 and tos-0 past separators, to the list four down.
 case 356:
     {
     	ObjectList  oldList=(ObjectList)((Holder)parseStack.elementAt(tos-4)).value;
     	Object singleArgExpr=((Holder)parseStack.elementAt(tos-2)).value;
     	Object singleArgExpr2=((Holder)parseStack.elementAt(tos-0)).value;

     	list=oldList;
     	list.add(singleArgExpr);  
     	list.add(singleArgExpr2);      
     	
     	return new Holder(121,list);
     }
 // Case 357 returns the list from inside the brackets; case 358 appends one more bracketed item to
 // the list three down.
 case 357:
     {
     	ObjectList  argList=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
    	
     	return new Holder(120,argList);
     }
 case 358:
     {
     	ObjectList  oldList=(ObjectList)((Holder)parseStack.elementAt(tos-3)).value;
     	Object singleArgExpr=((Holder)parseStack.elementAt(tos-1)).value;
         	
     	list=oldList;
     	list.add(singleArgExpr);  
         
     	return new Holder(120,list);
     }
 // View creation: the Boolean flag, the option list, the view name and the definition column are
 // read from tos-4, tos-3, tos-2 and tos-0.
 case 359:
         {
     	    Boolean replaceOrCreate=(Boolean)((Holder)parseStack.elementAt(tos-4)).value;
     	    ObjectList forceOrCustom=(ObjectList)((Holder)parseStack.elementAt(tos-3)).value;
     	    String tableName=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	    ColumnDef columns=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;
     	    
     	    CreateViewCommand cmdCreate=new CreateViewCommand(columns,tableName,forceOrCustom,replaceOrCreate);  
     	     
            return new Holder(21,cmdCreate);
         }
 case 360:
         {
             return new Holder(104,null);
         }
 // Optional view list: null when absent, otherwise the list from cases 362 to 365.
 case 361:
         {
             ObjectList views=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;
             return new Holder(104,views);    
         }
 case 362:
         {
     	    String viewName=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	
     	    list=new ObjectList(10);
     	    list.add(viewName);  
     	     
     	    return new Holder(103,list);    
         }
 case 363:
         {
     	    ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	    String viewName=(String)((Holder)parseStack.elementAt(tos-0)).value;
     	
     	    list=oldList;
     	    list.add(viewName);  
     	     
     	    return new Holder(103,list);    
         }
 // Named entries with a number are stored as two-element arrays {name, number}, so the list can
 // mix plain strings from case 362 with these pairs.
 case 364:
     {
    	    String viewName=(String)((Holder)parseStack.elementAt(tos-3)).value;
    	    Number isHumanReadable=(Number)((Holder)parseStack.elementAt(tos-1)).value;
    	
    	    list=new ObjectList(10);
    	    list.add(new Object[]{viewName,isHumanReadable});  
    	     
    	    return new Holder(103,list);    
     }
 case 365:
     {
    	    ObjectList oldList=(ObjectList)((Holder)parseStack.elementAt(tos-5)).value;
    	    String viewName=(String)((Holder)parseStack.elementAt(tos-3)).value;
    	    Number isHumanReadable=(Number)((Holder)parseStack.elementAt(tos-1)).value;
     	    
    	    list=oldList;
    	    list.add(new Object[]{viewName,isHumanReadable});  
    	     
    	    return new Holder(103,list);    
     }    	
 // The option list two down and the column on top make a ViewCommand.
 case 366:
     {
    	  ObjectList forceOrCustom=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	  ColumnDef columns=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;   	   	
     	
          ViewCommand cmdCreateView=new ViewCommand(columns,forceOrCustom);         
          
          return new Holder(22,cmdCreateView);
      }
 case 367:
         {
     	    return new Holder(105,null);
         }
 case 368:
         {
     	     ObjectList whereOrCondition=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;   
     	     return new Holder(105,whereOrCondition);
         }
 case 369:
         {
     	     String column=(String)((Holder)parseStack.elementAt(tos-0)).value;
    	    
     	     return new Holder(70,column);
         }
 // Joins a qualifier and a column with "." into one string, as in case 161.
 case 370:
         {
     	     String startTableName=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	     String endColumn=(String)((Holder)parseStack.elementAt(tos-0)).value;   
     	 
     	     String column3=startTableName+"."+endColumn;
     	     return new Holder(70,column3); 
         }
 // Column name list: the first name starts the list and case 372 appends later ones.
 case 371:
         {
     	     String colName=(String)((Holder)parseStack.elementAt(tos-0)).value;     	    
    	    
    	     list=new ObjectList(10);
    	     list.add(colName);
    	    
    	     return new Holder(78,list);
         }
 case 372:
         {
             ObjectList collist=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
             String colName=(String)((Holder)parseStack.elementAt(tos-0)).value;
             list=collist;
             list.add(colName);  
         	
             return new Holder(78,list);
         }
 // Cases 373 to 376 are optional values that give null when absent.
 case 373:
         {
             return new Holder(110,null);
         }
 case 374:
         {
     	    String colList=(String)((Holder)parseStack.elementAt(tos-0)).value;   
    	    
    	    return new Holder(110,colList);
         }         
 case 375:
         {
     	     return new Holder(107,null);
         }
 case 376:
         {
     	    return new Holder(107,Boolean.TRUE);
         }
 // Reads the index kind, unique flag, name list, table name, schema column and expression list
 // from six fixed slots spread over ten symbols.
 case 377:
         {
    	     Object viewOrIndex=((Holder)parseStack.elementAt(tos-9)).value;
    	     Boolean unique=(Boolean)((Holder)parseStack.elementAt(tos-7)).value;
    	     ObjectList indexNameList=(ObjectList)((Holder)parseStack.elementAt(tos-6)).value;
    	     String tableName=(String)((Holder)parseStack.elementAt(tos-5)).value;
    	     ColumnDef schemaIndexedColumns=(ColumnDef)((Holder)parseStack.elementAt(tos-3)).value;
    	     ObjectList indexedColumnExpressionList=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
    	     
    	     // Names and expressions are matched by position. More names than expressions always
    	     // throws code 270336, and the message reports how many expressions are missing.
    	     if(indexNameList.size()!=indexedColumnExpressionList.size()){
    	    	 if(indexNameList.size()>indexedColumnExpressionList.size()){
    	    		 throw ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(indexNameList.size()-indexedColumnExpressionList.size())+" index expression.",270336);         	          
    	    	 }else if(indexNameList.size()<indexedColumnExpressionList.size()){
    	    		 // Fewer names than expressions is accepted only through the single-name fold
    	    		 // below; every other shortfall throws.
    	    		 boolean shouldTrowException=true;  
    	    		 // one index name over several plain columns of the same index type becomes a single compound index column
    	    		 if(indexNameList.size()==1){ 
    	    			 IndexColumn tmp=new IndexColumn();
    	    			 
    	    			 NamedExpression[] subArr=new NamedExpression[indexedColumnExpressionList.size()];
    	    			 boolean[] branchIsDesc=new boolean[subArr.length];    	    			 
    	    			 int j;
    	    			 // Each expression must be a plain column: no computed expression and a
    	    			 // NamedExpression column. The first one seeds tmp through copyFrom, and
    	    			 // any later one whose flags differ from tmp's stops the loop early.
    	    			 for(j=0;j<subArr.length;j++){
    	    				 IndexColumn mq3=(IndexColumn)indexedColumnExpressionList.get(j);
    	    				 if(mq3.expression==null && mq3.column instanceof NamedExpression){
    	    					 if(j==0){
    	    						 mq3=(IndexColumn)indexedColumnExpressionList.get(j);
		    	    				 tmp.copyFrom(mq3);
    	    					 }else if(tmp.flags!=mq3.flags){
    	 		    	    		 break;
    	 		    	    	 }
		    	    			 
    	 		    	    	 subArr[j]=(NamedExpression)mq3.column;
    	 		    	    	 branchIsDesc[j]=mq3.nullable[0];
    	    				 }else{
    	    					 break;
    	    				 }
    	    			 }
    	    			 // The fold succeeds only when every expression was accepted. The list is
    	    			 // then replaced by the single tmp holding the column array, the
    	    			 // per-column flags and the joined names. For example, one name over plain
    	    			 // columns a and b with equal flags becomes one IndexColumn over {a, b}.
    	    			 if( j== indexedColumnExpressionList.size()){
		                    indexedColumnExpressionList.clear();
		                    indexedColumnExpressionList.add(tmp);
		                    
    				        tmp.column=subArr;
    				        tmp.nullable=branchIsDesc ;
    				        tmp.columnText=ExprUtil.joinNames(subArr);
    				        shouldTrowException=false;
    	    			 }
    	    		 }
     
    	    		 if(shouldTrowException ){
        	    		 throw ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(indexedColumnExpressionList.size()-indexNameList.size()) +" indexName.",270336);         	          
        	    	 }
    	    	 }
    	     }
    	     
    	     // Both lists now have the same length, so each index column takes the name at the
    	     // same position. A name entry given as an Object[] carries {key, length}; a plain
    	     // entry gets a key length of 0.
    	     IndexColumn[] indexedColumns=new IndexColumn[indexedColumnExpressionList.size()];
    	     indexedColumnExpressionList.toArray(indexedColumns);
    	     for(int i=0;i<indexedColumns.length;i++){
    	    	 Object singleIndexCol=indexNameList.get(i);
    	    	 if(singleIndexCol  instanceof Object[]){
	        		 Object[] oo=(Object[])singleIndexCol;
	        		 indexedColumns[i].setKey(oo[0]);
	        		 indexedColumns[i].keyLength=(((Number)oo[1]).intValue());
    	    	 }else{
	        		 indexedColumns[i].setKey(singleIndexCol );
	        		 indexedColumns[i].keyLength=(0);
    	    	 }
    	     }

     	    CreateIndexStatement cmd=new CreateIndexStatement(schemaIndexedColumns,tableName,unique,viewOrIndex,indexedColumns);
     		          
            return new Holder(20,cmd);
         }
 // Expression list: the first starts the list and case 379 appends later ones.
 case 378:
         {
     	    IndexColumn indexExpression=(IndexColumn)((Holder)parseStack.elementAt(tos-0)).value;
     	
     	    list=new ObjectList(10);
     	    list.add(indexExpression);     	     
     	    
     	    return new Holder(106,list);
         }
 case 379:
         {
      	    ObjectList indexExpressionList=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
      	    IndexColumn indexExpression=(IndexColumn)((Holder)parseStack.elementAt(tos-0)).value;
      	    
      	    list=indexExpressionList;
      	    list.add(indexExpression);     	     
      	    
      	    return new Holder(106,list);
         }
 // Completes an index column from case 381 by setting its column and the text of the column value
 // one down.
 case 380:
         {
     	    Object tableCol=((Holder)parseStack.elementAt(tos-1)).value;
     	    IndexColumn indexExpression=(IndexColumn)((Holder)parseStack.elementAt(tos-0)).value;
     	    indexExpression.columnText=(tableCol.toString());
     	    indexExpression.column=tableCol;
     	    
     	    return new Holder(108,indexExpression);
         }
 // Flags start at 1, become 2 when the first option is present and 4 when the second is. The later
 // assignment wins, so with both present the value is 4. nullable holds one entry, true when the
 // third option is present.
 case 381:
         {
     	    Boolean unique5=(Boolean)((Holder)parseStack.elementAt(tos-3)).value;
     	    Boolean hashPk1=(Boolean)((Holder)parseStack.elementAt(tos-2)).value;
     	    Boolean ascOrDesc=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
     	    Object colExpr=((Holder)parseStack.elementAt(tos-0)).value; 
     	    
     		IndexColumn idxExpr=new IndexColumn();
     		idxExpr.flags= 1;
         	if(unique5!=null){
         	     idxExpr.flags= 2;
         	}
         	if(hashPk1!=null){
         	    idxExpr.flags= 4;
         	}
         	idxExpr.nullable =(new boolean[]{ascOrDesc!=null});  
     		// A null expression leaves expression and sqlText unset, which is what the
     		// one-name fold in CREATE INDEX tests for.
     		if(colExpr!=null){
     	          idxExpr.sqlText= colExpr.toString();  
     	          idxExpr.expression = colExpr;
     		}
    	    
     	    return new Holder(109,idxExpr);
         }
 // Cases 382 to 390 are optional values that yield null when absent; 382 and 383 are two empty
 // forms of the same symbol.
 case 382:
         {
     	    return new Holder(111,null);
         }
 case 383:
         {
     	    return new Holder(111,null);
         }
 case 384:
         {
     	    return new Holder(111,Boolean.TRUE);
         }
 case 385:
         {
     	    return new Holder(112,null);
         }
 case 386:
         {
     	    return new Holder(112,Boolean.TRUE);
         }
 case 387:
         {
     	    return new Holder(113,null);
         }
 case 388:
         {
     	    return new Holder(113,Boolean.TRUE);
         }
 case 389:
         {
    	     return new Holder(114,null);
         }
 case 390:
         {
    	     Object imeD=((Holder)parseStack.elementAt(tos-0)).value;    	     
    	     return new Holder(114,imeD);
         }
 // Cases 391 to 400 pair an optional Boolean flag with a schema or table name to build one DDL
 // command each.
 case 391:
         {
      	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
      	     String schemaID=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
             CreateSchemaCommand cmd=new CreateSchemaCommand(schemaID,forCreate);  
                          
             return new Holder(23,cmd);     
         }
 case 392:
         {
    	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
     	     String schemaID=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
     	     SchemaValueCommand cmd=new SchemaValueCommand(schemaID,forCreate,null);  
                         
             return new Holder(24,cmd);     
         }
 case 393:
         {
        	 Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-2)).value; 
             String schemaID=(String)((Holder)parseStack.elementAt(tos-1)).value; 
             ParameterValue v=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
            	
        	 SchemaValueCommand cmd=new SchemaValueCommand(schemaID,forCreate,v);  
                    
             return new Holder(24,cmd);     
         }
 case 394:
         {
      	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
       	     String schemaID=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
      		 DropDatabaseStatement cmd=new DropDatabaseStatement(schemaID,forCreate);  
                           
             return new Holder(25,cmd);    
         }
 case 395:
         {
       	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
       	     String schemaID=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
       		 PackDatabaseStatement cmd=new PackDatabaseStatement(schemaID,forCreate);  
                               
             return new Holder(26,cmd);    
         }
 case 396:
         {
    	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
    	     String schemaID=(String)((Holder)parseStack.elementAt(tos-0)).value;     	 
    		 TruncateDatabase cmd=new TruncateDatabase(schemaID,forCreate);  
                               
             return new Holder(27,cmd);    
         }
 case 397:
         {
       	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
       	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;     	 
       		 DropViewCommand cmd=new DropViewCommand(columnName,forCreate);  
                              
             return new Holder(7,cmd);    
         }
 case 398:
         {
       	     Boolean forCreate=(Boolean)((Holder)parseStack.elementAt(tos-1)).value; 
       	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;     	 
       		 PackTableCommand cmd=new PackTableCommand(columnName,forCreate);   
                                    
             return new Holder(8,cmd);    
         }
 case 399:
         {
       	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;     	 
       		 LockTableCommand cmd=new LockTableCommand(columnName);  
                                 
             return new Holder(9,cmd);    
         }
 case 400:
         {
    	     ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;     	 
    		 UnlockTableStatement cmd=new UnlockTableStatement(columnName);  
                                 
             return new Holder(10,cmd);    
         }
 // The option map from cases 403 and 404 is passed whole to AlterTableWriter.
 case 401:
         {
          	 ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value; 
          	 IntObjectMap options=(IntObjectMap)((Holder)parseStack.elementAt(tos-0)).value;
          	 AlterTableWriter cmd=new AlterTableWriter(columnName,options);  
                                 
             return new Holder(6,cmd);    
         }
 // A single column is stored as a one-element list under key 83, the same key case 410 uses.
 case 402:
         {
          	 ColumnDef columnName=(ColumnDef)((Holder)parseStack.elementAt(tos-2)).value; 
          	 String  column=(String)((Holder)parseStack.elementAt(tos-0)).value;
          	
          	 IntObjectMap options=new IntObjectMap();
          	 
          	 list=new ObjectList(10);
          	 list.add(column);
          	 options.put(83,list);
          	 
          	 AlterTableWriter cmd=new AlterTableWriter(columnName,options);
          	 return new Holder(6,cmd);    
         }
 // Each alteration arrives as a Holder whose sym is the option key; the first one creates the map
 // with a one-item list under that key.
 case 403:
         {
    	     Holder keyValue=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
         	 IntObjectMap options=new IntObjectMap();
         	 
         	 list=new ObjectList(10);
         	 list.add(keyValue.value);
         	 options.put(keyValue.sym,list);
         	 
          	 return new Holder(81,options);    
         }
 // Values with the same key accumulate in one list in source order. For example, two items tagged
 // 83 give key 83 a list of two.
 case 404:
         {
          	IntObjectMap options=(IntObjectMap)((Holder)parseStack.elementAt(tos-2)).value; 
        	Holder keyValue=(Holder)((Holder)parseStack.elementAt(tos-0)).value;
          		
           	list=(ObjectList)options.get(keyValue.sym);
           	if(list==null){
        	     list=new ObjectList(10);
        	     options.put(keyValue.sym,list);
           	}
           	list.add(keyValue.value);
             	 
             return new Holder(81,options);    
         }
 // Cases 405 to 411 tag each alteration with the key that cases 403 and 404 group by: 122, 126,
 // 78, 124, 83 or 197. Cases 406 and 407 share key 126.
 case 405:
         {
        	 ColumnInfo references=(ColumnInfo)((Holder)parseStack.elementAt(tos-0)).value; 
           	
          	 Holder owner=new Holder(122,references);    
          	 return new Holder(82,owner);    
         }
 case 406:
         {
          	ColumnInfo references=(ColumnInfo)((Holder)parseStack.elementAt(tos-0)).value; 
          	 
          	Holder owner=new Holder(126,references);    
         	return new Holder(82,owner);    
         }
 case 407:
         {
            ColumnInfo references=(ColumnInfo)((Holder)parseStack.elementAt(tos-0)).value; 
         	 
         	Holder owner=new Holder(126,references);    
            return new Holder(82,owner);    
         }
 case 408:
         {
          	String references=(String)((Holder)parseStack.elementAt(tos-0)).value; 
          	 
          	Holder owner=new Holder(78,references);    
         	return new Holder(82,owner);    
         }
 // The two strings read at tos-2 and tos-0 are stored together as a String array under key 124.
 case 409:
         {
        	String references=(String)((Holder)parseStack.elementAt(tos-2)).value; 
        	String disable2=(String)((Holder)parseStack.elementAt(tos-0)).value;
         	 
         	Holder owner=new Holder(124,new String[]{references,disable2});    
          	return new Holder(82,owner); 
         }
 case 410:
         {
        	 String disable2=(String)((Holder)parseStack.elementAt(tos-0)).value;
          	 
          	 Holder owner=new Holder(83,disable2);    
           	 return new Holder(82,owner);
         }
 case 411:
         {
        	 ConstraintDef owner=(ConstraintDef)((Holder)parseStack.elementAt(tos-0)).value; 
           	 	
           	 Holder rr=new Holder(197,owner);   
           	 return new Holder(82,rr);
         }
 // Cases 412 to 415 are optional flags that give null when absent, or TRUE or FALSE when present.
 case 412:
         {
     	     return new Holder(85,null);    
         }
 case 413:
         {
      	     return new Holder(85,Boolean.TRUE);    
         }
 case 414:
         {
 	         return new Holder(86,null);    
         }
 case 415:
         {    
 	         return new Holder(86,Boolean.FALSE);    
         }
 case 416:
         {
    	     // entering a nested subquery level
    	     parseContext.position++;
    	     return new Holder(141,null);
         }
 case 417:
         {
	    	 if(((Holder)parseStack.elementAt(tos-2)).value!=null){
	    		 SubqueryValue previous=(SubqueryValue)((Holder)parseStack.elementAt(tos-2)).value;
	    	 }
    	 
    	     // The subquery's text runs from the left position of the symbol three down to the
    	     // right position of the top symbol, and is also used for the SubqueryValue.
    	     Holder exprPos=(Holder)parseStack.elementAt(tos-3);
    	     SelectCommand sql=(SelectCommand)((Holder)parseStack.elementAt(tos-1)).value;
    		 Holder endPos=(Holder)parseStack.elementAt(tos-0);
    		 sql.sqlText=parseContext.sql.substring(exprPos.left,endPos.right);
        	 SubqueryCommand cmd =new SubqueryCommand( sql);
        	 SubqueryValue astmp=new SubqueryValue(sql.sqlText);	        		 
        	 	
    		 // Subqueries nested inside this one were collected at the current level; they are
    		 // removed and attached both to the command and to the value, so they are not drained
    		 // again by an enclosing statement.
    		 if(parseContext.pending.size()>parseContext.position){
            	cmd.subqueries=sql.subqueries=SubqueryCommand.collect((ObjectList)parseContext.pending.remove(parseContext.position));
            	astmp.children=(sql.subqueryValues=SubqueryValue.collect((ObjectList)parseContext.stack.remove(parseContext.position)));            	
    		 }
    	     // Pads pending and stack so each has at least position entries. After the decrement
    	     // the enclosing level's index exists: for example, position 1 with both lists empty
    	     // gets one new list each, and index 0 is then used.
    	     while(parseContext.pending.size()<parseContext.position){
    	    	 parseContext.pending.add(new ObjectList(5));
    	    	 parseContext.stack.add(new ObjectList(5));
    	     }   

	   	     // leave the nested level and register the subquery with the enclosing one
	   	     parseContext.position--;
	    	
        	((ObjectList)parseContext.pending.get(parseContext.position)).add(cmd);
        	((ObjectList)parseContext.stack.get(parseContext.position)).add(astmp);
    
        	// The SubqueryValue is returned as the expression, while the SubqueryCommand stays
        	// registered at the enclosing level for later draining.
        	return new Holder(42,astmp);  	   
         }
 // Builds a constraint of type 142 with the name four down and the column list one down; case 419
 // is the same without a name.
 case 418:
         {
    	     String sequence=(String)((Holder)parseStack.elementAt(tos-4)).value;
    	     ObjectList operation=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
    	     ConstraintDef cmd=new ConstraintDef(142,sequence,operation);
    	
    	     return new Holder(138,cmd); 
         }
 case 419:
         {
         	 ObjectList operation=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
         	 ConstraintDef cmd=new ConstraintDef(142,null,operation);
         
         	 return new Holder(138,cmd); 
         }
 // Same as cases 418 and 419 with constraint type 116.
 case 420:
         {
        	 String sequence=(String)((Holder)parseStack.elementAt(tos-4)).value;
        	 ObjectList operation=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
        	 ConstraintDef cmd=new ConstraintDef(116,sequence,operation);
        		
        	 return new Holder(138,cmd);    
         }
 case 421:
         {
         	 ObjectList operation=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
         	 ConstraintDef cmd=new ConstraintDef(116,null,operation);
         	 return new Holder(138,cmd);
         }
 // Type 139 constraint: the name is five down, and the value one down is stored separately as
 // payload rather than passed to the constructor.
 case 422:
         {
           	 String sequence=(String)((Holder)parseStack.elementAt(tos-5)).value;
           	 String column=(String)((Holder)parseStack.elementAt(tos-2)).value;
           	 Object values=((Holder)parseStack.elementAt(tos-1)).value;
           	 
           	 ConstraintDef cmd=new ConstraintDef(139,sequence,null);
           	 cmd.payload =(values);
         	
           	 return new Holder(138,cmd);    
         }
 // Type 198 constraint: the local column list goes to the constructor, the referenced table
 // becomes label and the referenced columns become options. The trailing clause token's intValue
 // becomes flags.
 case 423:
         {
             String constraint=(String)((Holder)parseStack.elementAt(tos-10)).value;
             ObjectList fkInfo=(ObjectList)((Holder)parseStack.elementAt(tos-7)).value;
             String foreignTable=(String)((Holder)parseStack.elementAt(tos-4)).value;
             ObjectList foreignKeyColumns=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
             Holder foreignClause=(Holder)parseStack.elementAt(tos-0);
             
             ConstraintDef cmd=new ConstraintDef(198,constraint,fkInfo);
             cmd.label =(foreignTable);
             cmd.options =(foreignKeyColumns);
             cmd.flags =(foreignClause.intValue);
             return new Holder(138,cmd); 
         }
 // Same as case 423 without the trailing clause. The constraint's own columns list must have the
 // same size as the referenced column list, otherwise code 270337 is thrown.
 case 424:
         {
             String constraint=(String)((Holder)parseStack.elementAt(tos-9)).value;
             ObjectList fkInfo=(ObjectList)((Holder)parseStack.elementAt(tos-6)).value;
             String foreignTable=(String)((Holder)parseStack.elementAt(tos-3)).value;
             ObjectList foreignKeyColumns=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
          
             ConstraintDef cmd=new ConstraintDef(198,constraint,fkInfo);
             cmd.label =(foreignTable);
             cmd.options =(foreignKeyColumns);
          
             if(cmd.columns.size()!=cmd.options.size()){
                     throw ErrorFactory.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",270337);  
             }else{
                     return new Holder(138,cmd);    
             }
         }
 // The Boolean flag one down and the table column on top build a DescribeCommand.
 case 425:
         {
    	     Boolean asterisk=(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
   		     ColumnDef columns=(ColumnDef)((Holder)parseStack.elementAt(tos-0)).value;
    		
     		 DescribeCommand cmdMeta=new DescribeCommand(columns,asterisk);
     		 
     		 return new Holder(41,cmdMeta);
         }
 // The command-type Holder is unwrapped from a symbol value. Forms without a column list pass
 // null, and cases 427 and 429 pass the list two down.
 case 426:
         {
    	     Holder cmdType=(Holder)((Holder)parseStack.elementAt(tos-3)).value;
    	     ColumnDef tableColumn=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
     		 SelectCommand sql=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
   	
     		 InsertSelectCommand cmdMeta=new InsertSelectCommand(cmdType,tableColumn,null,sql);
    	     
    	     return new Holder(40,cmdMeta);
         }
 case 427:
         {
    	     Holder cmdType=(Holder)((Holder)parseStack.elementAt(tos-6)).value;
    	     ColumnDef tableColumn=(ColumnDef)((Holder)parseStack.elementAt(tos-4)).value;
    	     ObjectList replaceSetList =(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
    		 SelectCommand sql=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
  	
    		 InsertSelectCommand cmdMeta=new InsertSelectCommand(cmdType,tableColumn,replaceSetList,sql);
    	     
    	     return new Holder(40,cmdMeta);
         }
 case 428:
         {
    	     Holder cmdType=(Holder)((Holder)parseStack.elementAt(tos-3)).value;
    	     ColumnDef tableColumn=(ColumnDef)((Holder)parseStack.elementAt(tos-1)).value;
     		 SelectCommand sql=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
    	
    	     InsertSelectCommand cmdMeta=new InsertSelectCommand(cmdType,tableColumn,null,sql);
    	     return new Holder(40,cmdMeta);
         }
 case 429:
         {
    	     Holder cmdType=(Holder)((Holder)parseStack.elementAt(tos-6)).value;
    	     ColumnDef tableName=(ColumnDef)((Holder)parseStack.elementAt(tos-4)).value;
    	     ObjectList replaceSetList =(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
    		 SelectCommand sql=(SelectCommand)((Holder)parseStack.elementAt(tos-0)).value;
    	
    		 InsertSelectCommand cmdMeta=new InsertSelectCommand(cmdType,tableName,replaceSetList,sql);
    		     
    	     return new Holder(40,cmdMeta);
         }
 // Passes the modifier token Holder on as is.
 case 430:
         {
    	     Holder modifier=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(140,modifier);
         }
 // The two-symbol form marks the modifier Holder by setting intValue to 1 in place; case 433 does
 // the same for symbol 139.
 case 431:
         {
    	     Holder modifier=(Holder)parseStack.elementAt(tos-1);
   	         modifier.intValue=1;
   	     
   	         return new Holder(140,modifier);
         }
 case 432:
         {
    	     Holder modifier=(Holder)parseStack.elementAt(tos-0);
    	     return new Holder(139,modifier);
         }
 case 433:
         {
  	         Holder modifier=(Holder)parseStack.elementAt(tos-1);
  	         modifier.intValue=1;
  	
  	         return new Holder(139,modifier);
         }
 // Cases 434 to 465 repeat the operand and operator actions of cases 285 to 316 for symbol 93.
 case 434:
         {
    	     Number i=(Number)((Holder)parseStack.elementAt(tos-0)).value;
    	     return new Holder(93,i);
         }
 case 435:
         {
    	     String s=(String)((Holder)parseStack.elementAt(tos-0)).value;
    	
    	     return new Holder(93,s);
         }
 case 436:
         {
    	     String name=(String)((Holder)parseStack.elementAt(tos-0)).value;
    	     NamedExpression bc=new NamedExpression(name);
    	
    	     return new Holder(93,bc);
         }
 case 437:
         {
    	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
    	
    	     return new Holder(93,val2);
         }
 case 438:
         {
    	     return new Holder(93,null);
         }
 case 439:
         {
    	     Object val2=((Holder)parseStack.elementAt(tos-0)).value;
    	     
    	     return new Holder(93,val2);
         }
 case 440:
         {
    	     ParameterValue arg0=(ParameterValue)((Holder)parseStack.elementAt(tos-0)).value;
    	     return new Holder(93,arg0); 
         }
 case 441:
         {
    	     ObjectList list5=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;
   	         Object val=list5.size()==1? list5.get(0):list5.toArray();
   		
   	         return new Holder(93,val);
         }
 case 442:
         {
    	     ObjectList list6=(ObjectList)((Holder)parseStack.elementAt(tos-0)).value;
    	 
   	         IndexedValue cat=new IndexedValue(-2,list6.toArray());  
   		
   	         return new Holder(93,cat);
         }
 case 443:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(22,leftObj,rightObj);
   	
    	     return new Holder(93,val);
         }
 case 444:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(26,leftObj,rightObj);
    	     
    	     return new Holder(93,val);
         }
 case 445:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(27,leftObj,rightObj);
    	     
    	     return new Holder(93,val);
         }
 case 446:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(23,leftObj,rightObj);
    	     
    	     return new Holder(93,val);
         }
 case 447:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(20,leftObj,rightObj);
    	     
    	     return new Holder(93,val);
         }
 case 448:
         {
   	         Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
   	         Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
   	         Object val=evalBinary(24,leftObj,rightObj);
   	     
   	         return new Holder(93,val);
         }
 case 449:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
   	         Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
   	         Object val=evalBinary(25,leftObj,rightObj);
   	         return new Holder(93,val);
         }
 case 450:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(37,leftObj,rightObj);
    	     
    	     return new Holder(93,val);
         }
 case 451:
         {
   	         Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
   	         Holder comparator=(Holder)parseStack.elementAt(tos-1);
   	         Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
   	         Object val=evalBinary(comparator.intValue,leftObj,rightObj);
   	         return new Holder(93,val);
         }
 case 452:
         {
   	         Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
   	         Holder comparator=(Holder)parseStack.elementAt(tos-1);
   	         Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
   	         Object val=evalBinary(comparator.intValue,leftObj,rightObj);
   	         return new Holder(93,val);
         }
 case 453:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=evalBinary(63,leftObj, rightObj);      
    	     return new Holder(93,val);
         }
 case 454:
         {
    	     Object leftObj=((Holder)parseStack.elementAt(tos-2)).value;
   	         Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
   	         Object val=evalBinary(64,leftObj, rightObj);  
   	
   	         return new Holder(93,val);
         }
 case 455:
         {
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=ExprUtil.unary(65,rightObj);      
    	     return new Holder(93,val);
         }
 case 456:
         {
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=ExprUtil.unary(72,rightObj);   
    	     return new Holder(93,val);
         }
 case 457:
         {            
    	     Object valObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     return new Holder(93,valObj);
         }
 case 458:
         {
    	     Object rightObj=((Holder)parseStack.elementAt(tos-0)).value;
    	     Object val=ExprUtil.unary(29,rightObj);		     
    	     return new Holder(93,val);
         }
 case 459:
         {
    	     Object valObj=((Holder)parseStack.elementAt(tos-2)).value;
    	     Boolean not=(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
    	     Object val=ExprUtil.unary(not==null ? 154:155,valObj);   
    	     return new Holder(93,val);
         }
 // Same IN handling as case 311, except that a subquery on the list side keeps its nullMarker
 // unchanged here.
 case 460:
         {
    	     Object theVal=((Holder)parseStack.elementAt(tos-2)).value;
    	     Boolean not=(Boolean)((Holder)parseStack.elementAt(tos-1)).value;
    	     Object inListA=((Holder)parseStack.elementAt(tos-0)).value;
    	     theVal=unwrapSingle(theVal);
    	     if(theVal instanceof Object[]){
    	    	 throw ErrorFactory.create("Syntax Error on IN expression.",270336);
    	     }
    	     Object condExpr=null;   	     
    	     condExpr=BinaryValue.createIn(theVal,not,unwrapSingle(inListA) );
    
	         return new Holder(93,condExpr);
         }
 case 461:
     {
    	 Object theVal=((Holder)parseStack.elementAt(tos-3)).value;
    	 Boolean not=(Boolean)((Holder)parseStack.elementAt(tos-2)).value;
    	 if(unwrapSingle(theVal) instanceof Object[]){
    		 throw ErrorFactory.create("Syntax Error on IN expression.",270336);
    	 }
    	 Boolean condExpr=not==null?Boolean.FALSE:Boolean.TRUE;
    	 return new Holder(93,condExpr);    
     }
 case 462:
     {
          Object left=((Holder)parseStack.elementAt(tos-3)).value;
      	  Holder aMode=(Holder)parseStack.elementAt(tos-2);
      	  Object condition=((Holder)parseStack.elementAt(tos-1)).value;
      	  Character escape=(Character)((Holder)parseStack.elementAt(tos-0)).value;
      	  
          final int typeCode=aMode.intValue;
          
          final Object  right=condition;
          BinaryValue like=BinaryValue.createLike(typeCode,left,right,escape,(Boolean)aMode.value);
          
          return new Holder(93,like);
     }
 case 463:
      {
     	 Object expr=((Holder)parseStack.elementAt(tos-0)).value;
     	 return new Holder(93,expr);   
      }
 case 464:
     {
     	Boolean aMode=(Boolean)((Holder)parseStack.elementAt(tos-7)).value;
      	Object condition=((Holder)parseStack.elementAt(tos-5)).value;
      	Object lower=((Holder)parseStack.elementAt(tos-3)).value;
      	Object upper=((Holder)parseStack.elementAt(tos-1)).value;

      	Object between=BinaryValue.createBetween(condition,aMode,lower,upper,Boolean.TRUE);
      	return new Holder(93,between);
     }
 case 465:
     {
    	 Object regex= BinaryValue.createBetween(((Holder)parseStack.elementAt(tos-4)).value,(Boolean)((Holder)parseStack.elementAt(tos-3)).value,((Holder)parseStack.elementAt(tos-2)).value,((Holder)parseStack.elementAt(tos-0)).value,null);
      	 return new Holder(93,regex);       
     }
 // Argument list: the first item starts the list and case 467 appends later ones.
 case 466:
     {
	     Object arg0=((Holder)parseStack.elementAt(tos-0)).value;     
	    	 
	     list=new ObjectList(10);
	     list.add(arg0);  
    
	     return new Holder(117,list);   
     }
 case 467:
     {
     	ObjectList list4=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	Object arg0=((Holder)parseStack.elementAt(tos-0)).value;     
    	 
     	list=list4;
     	list.add(arg0);  
  
     	return new Holder(117,list);   
     }
 // Escape character for symbol 99: a backslash by default, otherwise a Character, as in cases 344
 // and 345.
 case 468:
         {            
    	     Character m=new Character('\\');
     	
     	     return new Holder(99,m);
         }
 case 469:
         {
     	     Object  quoted=((Holder)parseStack.elementAt(tos-0)).value;
     	     if(quoted instanceof Character){
     	    	 Character m=(Character)quoted;   
     		
     	    	 return new Holder(99,m);
     	     }else{
     	    	 throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause",270336);  
     	     }
         }
 // Symbol 95 counterpart of case 346.
 case 470:
     {        
     	Object cth=IndexedValue.create((String)((Holder)parseStack.elementAt(tos-2)).value,((Holder)parseStack.elementAt(tos-1)).value);
  	
     	return   new Holder(95,cth);
     }
 // Cases 471 to 487 repeat the function, indexed, trim and aggregate actions of cases 321 to 337
 // for symbol 101.
 case 471:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-2)).value;
     	Object val=ExprUtil.function(functionName);
 		return new Holder(101,val);
     }
 case 472:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList list2 =(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;       	
     	Object[] args=list2.toArray();
     	
     	Object val=ExprUtil.function(functionName,args);
 		return new Holder(101,val);
     }
 case 473:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	if(functionName.equalsIgnoreCase( "COUNT" )){
     		Object val=ExprUtil.function(functionName,new Object[1]);
     		return new Holder(101,val);     		
     	}else{
     		throw ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",270336);
     	}    	
     } 
 case 474:
     {
 		 Holder functionNameO=(Holder)(((Holder)parseStack.elementAt(tos-2)).value);
 		 String functionName=(String)functionNameO.value;
 		 Object val=ExprUtil.function( functionName);
 		 return new Holder(101,val);
     }
 case 475:
     {
     	Holder functionName=(Holder)((Holder)parseStack.elementAt(tos-3)).value;
     	ObjectList args=(ObjectList)((Holder)parseStack.elementAt(tos-1)).value;     	
    	
     	Object val=ExprUtil.function((String)(functionName.value),args.toArray());
 		return new Holder(101,val);
     }
 case 476:
     {
     	Object     quoted  =((Holder)parseStack.elementAt(tos-6)).value  ;
     	Object     leftPos =((Holder)parseStack.elementAt(tos-4)).value  ;
        Object     rightPos=((Holder)parseStack.elementAt(tos-2)).value  ;
        String		 captain=(String)((Holder)parseStack.elementAt(tos-1)).value  ;
     	IndexedValue iv=IndexedValue.create((String)quoted,leftPos,rightPos,captain);
         
     	return new Holder(101,iv);
     }
 case 477:
     {
     	Object   quotedIdxF =((Holder)parseStack.elementAt(tos-7)).value  ;
     	Object   leftIdxF   =((Holder)parseStack.elementAt(tos-5)).value  ;
        Object   rightIdxPreFetchCount=((Holder)parseStack.elementAt(tos-3)).value  ;
        Object   preferredSize=((Holder)parseStack.elementAt(tos-1)).value  ;
     	 
     	IndexedValue iv=IndexedValue.create((String)quotedIdxF,leftIdxF,rightIdxPreFetchCount,preferredSize);
         
     	return new Holder(101,iv);
     }
 case 478:
     { 
     	Object     quoted   =((Holder)parseStack.elementAt(tos-5)).value  ;
     	Object   leftIdxF   =((Holder)parseStack.elementAt(tos-3)).value  ;
        Object   rightIdxPreFetchCount =((Holder)parseStack.elementAt(tos-1)).value  ;
     	
     	IndexedValue iv=IndexedValue.create((String)quoted,leftIdxF,rightIdxPreFetchCount);
         
     	return new Holder(101,iv);
     }
 case 479:
     {
     	Object   preferredSize   =((Holder)parseStack.elementAt(tos-3)).value  ;
     	String		     captain      =(String)((Holder)parseStack.elementAt(tos-1)).value  ;
     	IndexedValue iv=IndexedValue.create(preferredSize,captain,0,0);
         
     	return new Holder(101,iv);
     }
 case 480:
     { 
     	Object     quoted   =((Holder)parseStack.elementAt(tos-6)).value  ;
     	String     captain =(String)((Holder)parseStack.elementAt(tos-4)).value  ;
    	
    	Object   preferredSize   =((Holder)parseStack.elementAt(tos-2)).value  ;
     	
     	IndexedValue iv=IndexedValue.create(quoted,captain,((Number)preferredSize).intValue(),0);
         
     	return new Holder(101,iv); 
     }
 case 481:
     { 
     	Object     quoted   =((Holder)parseStack.elementAt(tos-8)).value  ;
     	String     captain =(String)((Holder)parseStack.elementAt(tos-6)).value  ;
   	    
   	    Number preferredSize=(Number)((Holder)parseStack.elementAt(tos-4)).value;
   	    Number intellisenseCount =(Number)((Holder)parseStack.elementAt(tos-2)).value; 
     	
     	IndexedValue iv=IndexedValue.create(quoted,captain,preferredSize.intValue(),intellisenseCount.intValue());
         
     	return new Holder(101,iv); 
     } 
 case 482:
     {
    	 Object     captain      =((Holder)parseStack.elementAt(tos-1)).value;  
    	 
    	 IndexedValue iv=new IndexedValue(103,new Object[]{captain});
          
      	 return new Holder(101,iv);
     }
 case 483:
     {
     	String functionName=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	
     	IndexedValue cth=IndexedValue.create(((Holder)parseStack.elementAt(tos-1)).value,functionName,"BOTH");
     	return new Holder(101,cth);
     }
 case 484:
     {    
     	String trimLeftOrRight=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	IndexedValue th=IndexedValue.create(((Holder)parseStack.elementAt(tos-1)).value," ",trimLeftOrRight);
     	return   new Holder(101,th);
     }
 case 485:
     {
     	String trimLeftOrRight=(String)((Holder)parseStack.elementAt(tos-4)).value;
     	String omitString=(String)((Holder)parseStack.elementAt(tos-3)).value;
     	 
     	IndexedValue th=IndexedValue.create(((Holder)parseStack.elementAt(tos-1)).value,omitString,trimLeftOrRight);
     	return   new Holder(101,th);
     }
 case 486:
         {
     	    Boolean distinctOk=(Boolean)((Holder)parseStack.elementAt(tos-4)).value;
     	    ObjectList conditions=(ObjectList)((Holder)parseStack.elementAt(tos-3)).value;
     	    ObjectList conditions2=(ObjectList)((Holder)parseStack.elementAt(tos-2)).value;
     	    String val=(String)((Holder)parseStack.elementAt(tos-1)).value;
         	AggregateFunction val0=AggregateFunction.create("GROUP_CONCAT",distinctOk!=null,new Object[]{
         	new Object[]{conditions.toArray(),conditions2==null? null:conditions2.toArray(),val}});
     	
     	    return new Holder(101,val0);
         }
 case 487:
         {
     	    String functionName=(String)((Holder)parseStack.elementAt(tos-4)).value;
     	    Object argList4=((Holder)parseStack.elementAt(tos-1)).value;    
     	
     	    boolean distinctOk=functionName.equalsIgnoreCase("COUNT")||functionName.equalsIgnoreCase("SUM")||functionName.equalsIgnoreCase("AVG");
  	        AggregateFunction val=AggregateFunction.create(functionName,distinctOk,new Object[]{argList4});
  	        if(val==null){
  	        	throw ErrorFactory.create("Syntax Error: DISTINCT is only for aggregate function.",270336);
  	        }else{
  	            return new Holder(101,val);
  	        }
         }
 // Reached only for an action number the tables produce but this switch lacks; parsing stops with
 // a plain Exception.
 default:
     throw(new Exception("Invalid action number found in internal parse table"));
 }
 }

}

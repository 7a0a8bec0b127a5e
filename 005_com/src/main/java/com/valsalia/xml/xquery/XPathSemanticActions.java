/*
 * Builds values for the rules of an LR expression grammar as the parser reduces them. The parser
 * calls performAction once per reduction with the rule number and its stack of ParseNode items.
 * Each case reads right-hand-side values at offsets counted down from rhsItemCount (offset 0 is
 * the top) and returns a new ParseNode tagged with the left-hand symbol number. Operand lists
 * start in one reduction, are extended or rewritten in later ones, and are then turned into
 * expressions through UnaryExpr. Rule 0 takes the finished value and stops the parser.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.UnaryExpr;

class XPathSemanticActions {

	SchemaPathQuery parserState;
/**
 *  Semantic actions method
 *  It executes a semantic action based on the action number (specified by the parameter 'action')
 *
 *@param  action               			The parser action number
 *@param  parser               			The LRParser object, stopped when the final rule is reduced
 *@param  objectStack          			The stack of parse nodes
 *@param  rhsItemCount         			Index of the last right-hand-side item on the stack
 *@return                      			The node built for the reduced symbol
 *@exception  XmlException     			If the action number is unknown
 */

 	public final ParseNode performAction(int action, LRParser parser, ObjectStack objectStack, int rhsItemCount ) throws XmlException
	{
		int ruleNumber = action;

		// Allocate the objects to use for non-terminals we create
		Object result = null;
		ParseNode yyval = null;

		// Each case reduces one grammar rule and builds the node for its left-hand symbol
		switch ( ruleNumber ) {
			// Accept rule: the finished value sits one below the top of the right-hand side, and
			// stop() halts the parser at this reduction.
			case 0:
				result = null;
				
			result = ((ParseNode)objectStack.get(rhsItemCount - 1)).value;
	
			parser.stop();
	
			yyval = new ParseNode( 0, result );
	break;
	
			// Rules 1 to 4 give nodes with a null value, so any parent reading these symbols
			// receives null.
			case 1:
				result = null;
				
	
			yyval = new ParseNode( 1, null );
	break;
	
			case 2:
				result = null;
				
	
			yyval = new ParseNode( 1, null );
	break;
	
			case 3:
				result = null;
				
	
			yyval = new ParseNode( 2, null );
	break;
	
			case 4:
				result = null;
				
	
			yyval = new ParseNode( 3, null );
	break;
	
			case 5:
				result = null;
				
	
	
	
		ObjectList valElemseq1 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 4) ).value);
	
	String valString5_3= (String)( ( (ParseNode)objectStack.get(rhsItemCount - 2) ).value);
	
	String valString5_5= (String)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
		ObjectList ol = valElemseq1;
	
		// A null child value, as rules 1 to 4 give, is replaced by an empty list, so this rule's
		// node never carries null.
		if( ol == null ) {
			ol = new ObjectList();
		}
	
		result = ol;
				yyval = new ParseNode( 3, result );
	break;
	
			case 6:
				result = null;
				
	
	
	// No operand list here, so a fresh one-element list [31] is handed to UnaryExpr.fromArgs.
	ObjectList ol6_0 = new ObjectList();
	ol6_0.add( new Integer( 31 ) );
	
	result = UnaryExpr.fromArgs(ol6_0);
	
		yyval = new ParseNode( 4, result );
	break;
	
			case 7:
				result = null;
				
	
	
	// The child's list is reused in place, and setAt(0, ...) overwrites its first element, so the
	// list must already hold one; for example [a, 31, b] becomes [31, 31, b].
	ObjectList valOl7_2 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	valOl7_2.setAt(0,new Integer( 31 ) );
	
	result = UnaryExpr.fromArgs(valOl7_2);
	
		yyval = new ParseNode( 4, result );
	break;
	
			case 8:
				result = null;
				
	
	
	// Same as rule 7, but the first element becomes 32.
	ObjectList valOl8_2 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	valOl8_2.setAt(0,new Integer( 32 ) );
	
	result = UnaryExpr.fromArgs(valOl8_2);
	
		yyval = new ParseNode( 4, result );
	break;
	
			case 9:
				result = null;
				
	
	
	ExpressionEvaluator valLocationStep9_2 = (ExpressionEvaluator)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	// Fresh two-element list [32, step], built without reusing any child list.
	ObjectList ol9_0 = new ObjectList();
	ol9_0.add( new Integer( 32 ) );
	ol9_0.add( valLocationStep9_2 );
	
	result = UnaryExpr.fromArgs(ol9_0);
	
		yyval = new ParseNode( 4, result );
	break;
	
			case 10:
				result = null;
				
	
	
	// The list two below the top is changed in place: its first element is set to 31, then 31 and
	// the step are appended. For example, [a, 31, b] with step s becomes [31, 31, b, 31, s]. The
	// child's own list object is passed on.
	ObjectList valOl10_2 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 2) ).value);
	
	ExpressionEvaluator valLocationStep10_4 = (ExpressionEvaluator)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	valOl10_2.setAt(0,new Integer( 31 ) );
	
	valOl10_2.add( new Integer( 31 ) );
	valOl10_2.add( valLocationStep10_4 );
	
	result = UnaryExpr.fromArgs(valOl10_2);
	
		yyval = new ParseNode( 4, result );
	break;
	
			case 11:
				result = null;
				
	
	
	// Like rule 10, except the first element becomes 32; the separator appended before the step is
	// still 31.
	ObjectList valOl11_2 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 2) ).value);
	
	ExpressionEvaluator valLocationStep11_4 = (ExpressionEvaluator)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	valOl11_2.setAt(0,new Integer( 32 ) );
	
	valOl11_2.add( new Integer( 31 ) );
	valOl11_2.add( valLocationStep11_4 );
	
	result = UnaryExpr.fromArgs(valOl11_2);
	
		yyval = new ParseNode( 4, result );
	break;
	
			case 12:
				result = null;
				
	
	
	Object valString12_2 = ( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	// Starts a list holding just the top value, so a list built by this rule and extended by rules
	// 13 and 14 always has at least one element.
	ObjectList ol12_0 = new ObjectList();
	
	ol12_0.add( valString12_2 );
	
	result = ol12_0;	
	
		yyval = new ParseNode( 5, result );
	break;
	
			case 13:
				result = null;
				
	
	
	
	// Appends marker 31 and then the new value to the list two below the top, so values and
	// markers alternate: [a] plus b gives [a, 31, b].
	ObjectList valOl13_1 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 2) ).value);
	
	Object valString13_3 = ( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	valOl13_1.add( new Integer( 31 ) );
	
	valOl13_1.add( valString13_3 );
	
	result = valOl13_1;
	
		yyval = new ParseNode( 5, result );
	break;
	
			case 14:
				result = null;
				
	
	
	
	// Same as rule 13 with marker 32; chaining both gives for example [a, 31, b, 32, c].
	ObjectList valOl14_1 = (ObjectList)( ( (ParseNode)objectStack.get(rhsItemCount - 2) ).value);
	
	Object valString14_3 = ( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	valOl14_1.add( new Integer( 32 ) );
	
	valOl14_1.add( valString14_3 );
	
	result = valOl14_1;
	
		yyval = new ParseNode( 5, result );
	break;
	
			case 15:
				result = null;
				
	
	
	ParseNode valLit15_1 = (ParseNode)objectStack.get(rhsItemCount - 1);
	
	ExpressionEvaluator valLiteral15_2 = (ExpressionEvaluator)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
		yyval = new ParseNode( 7, result );
	break;
	
			case 16:
				result = null;
				
	
	
	ParseNode valLit16_1 = (ParseNode)objectStack.get(rhsItemCount - 2);
	
	ExpressionEvaluator valLiteral16_2 = (ExpressionEvaluator)( ( (ParseNode)objectStack.get(rhsItemCount - 1) ).value);
	
	Object valUnaryExpr16_3 = ( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
		yyval = new ParseNode( 7, result );
	break;
	
			case 17:
				result = null;
				
	
	
	// The top value becomes the single operand of an expression with code 8002. The cast throws
	// ClassCastException if that value is not an ExpressionEvaluator.
	ExpressionEvaluator ue17_0 = 
		UnaryExpr.make(8002,(ExpressionEvaluator)((ParseNode)objectStack.get(rhsItemCount - 0)).value);
	
	
	result = ue17_0;
	
		yyval = new ParseNode( 7, result );
	break;
	
			case 18:
				result = null;
				
	
	
	ExpressionEvaluator valUnaryExpr18_2 = (ExpressionEvaluator)( ( (ParseNode)objectStack.get(rhsItemCount - 1) ).value);
	
	Object valUnaryExpr18_4 = ( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
		yyval = new ParseNode( 7, result );
	break;
	
			case 19:
				result = null;
				
	
	
	// Builds an expression with code 8024 and no operand, reading nothing from the stack.
	ExpressionEvaluator ue19_0 = UnaryExpr.make( 8024,null);
	
	
	result = ue19_0;
	
		yyval = new ParseNode( 7, result );
	break;
	
			case 20:
				result = null;
				
	
	
	Object valString20_1 = ( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
		yyval = new ParseNode( 7, result );
	break;
	
			case 21:
				result = null;
				
	
	
	LocationStep valLocationStep21_1 = (LocationStep)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	// The step is passed on unchanged as symbol 8.
	result = valLocationStep21_1;
		yyval = new ParseNode( 8, result );
	break;
	
			case 22:
				result = null;
				
	
	
	String valString22_1 = (String)( ( (ParseNode)objectStack.get(rhsItemCount - 0) ).value);
	
	
	// The step is built from the literal "*".
	LocationStep ue22_0 = 
		new LocationStep("*");
	
	
	result = ue22_0;
	
		yyval = new ParseNode( 8, result );
	break;
	
			case 23:
				result = null;
				
	
	
	LocationStep valLocationStep23_1 = (LocationStep)( ( (ParseNode)objectStack.get(rhsItemCount - 1) ).value);
	
	
	// The step is taken from one below the top, and the top item is ignored.
	result = valLocationStep23_1;
	
		yyval = new ParseNode( 6, result );
	break;
	
			case 24:
				result = null;
				
	
	
	Integer valInteger24_2 = (Integer)( ( (ParseNode)objectStack.get(rhsItemCount - 1) ).value);
	
	
	// The Integer one below the top becomes the value of symbol 9, and the top item is ignored.
	result = valInteger24_2;
	
	
		yyval = new ParseNode( 9, result );
	break;
	
			default:
				// Rule numbers outside 0 to 24 mean the parse table and these actions disagree.
				throw new XmlException("Invalid action number found in internal parse table");
		}

		// yyval is never null here, because each case assigns it and the default throws.
		return yyval;
	}
}

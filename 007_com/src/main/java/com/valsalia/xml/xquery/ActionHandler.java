/*
 * Builds the value of each grammar rule as the parser reduces it, chosen by the rule's index in
 * XQueryParser.ruleTable. doAction reads right-hand values from parseStack at fixed offsets below
 * ruleStartIndex, combines them into ExprList, SingleOpExpr or LocationStep values, and wraps the
 * result in a ParseItem whose first argument always equals that rule's left-hand symbol in
 * ruleTable. Several cases extend the list they take from the stack instead of copying it, so one
 * ExprList grows over successive reductions before reaching SingleOpExpr.fromArgs.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.ExprList;
import com.valsalia.xml.Expression;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.SingleOpExpr;

class ActionHandler {

	XQueryParser owner;

	// Runs the semantic action of the reduced production.
	public final  com.dorlafen.parser.ParseItem doAction(int actionNumber, com.dorlafen.parser.ParseState parseEngine, com.dorlafen.global.ParseStack parseStack, int ruleStartIndex)
		throws XQueryException
	{
		// Rules whose case never assigns this yield a null value; case 5 depends on that, since
		// rule 4 gives symbol 3 a null list.
		Object lhsValue = null;

		// actionNumber is the rule index, so cases 0 to 24 match the 25 rows of ruleTable
		// one-to-one and any other number falls to default; an offset of k reads the stack entry k
		// places below ruleStartIndex.
		switch (actionNumber)
		{
			case 0:
			{
				// Rule 0 has two symbols; its value comes from one slot below ruleStartIndex, and
				// doneParsing is called on the engine before the result is returned.
				Object xscd = ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-1)).value;
				parseEngine.doneParsing();
				return new com.dorlafen.parser.ParseItem(0, xscd);
			}
			case 1:
			{
				return new com.dorlafen.parser.ParseItem(1, lhsValue);
			}
			case 2:
			{
				return new com.dorlafen.parser.ParseItem(1, lhsValue);
			}
			case 3:
			{
				return new com.dorlafen.parser.ParseItem(2, lhsValue);
			}
			case 4:
			{
				return new com.dorlafen.parser.ParseItem(3, lhsValue);
			}
			case 5:
			{
				// Five-symbol rule reading slots 4, 2 and 0; values are stored as flat alternating
				// pairs, so with xmlnsid p and namespace N a null list becomes [p, N], and a
				// second declaration q, M makes it [p, N, q, M].
				ExprList namespaces = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-4)).value;
				String xmlnsid = (String) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-2)).value;
				String xmlns = (String) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				if (namespaces == null) namespaces = new ExprList();
				namespaces.add(xmlnsid);
				namespaces.add(xmlns);
				return new com.dorlafen.parser.ParseItem(3, namespaces);
			}
			case 6:
			{
				// The argument list always begins with a 31 or 32 marker; here the marker is the
				// only element fromArgs receives.
				ExprList args = new ExprList();
				args.add(new Integer(31));
				Expression xscd = SingleOpExpr.fromArgs(args);
				return new com.dorlafen.parser.ParseItem(4, xscd);
			}
			case 7:
			{
				ExprList args = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				// The ExprList on the stack is changed in place, so inserting at index 0 shifts
				// its entries right: [A, 31, B] becomes [31, A, 31, B].
				args.insert(0, new Integer(31));
				Expression xscd = SingleOpExpr.fromArgs(args);
				return new com.dorlafen.parser.ParseItem(4, xscd);
			}
			case 8:
			{
				ExprList args = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				args.insert(0, new Integer(32));
				Expression xscd = SingleOpExpr.fromArgs(args);
				return new com.dorlafen.parser.ParseItem(4, xscd);
			}
			case 9:
			{
				Expression locationStep = (Expression) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				ExprList args = new ExprList();
				args.add(new Integer(32));
				args.add(locationStep);
				Expression xscd = SingleOpExpr.fromArgs(args);
				return new com.dorlafen.parser.ParseItem(4, xscd);
			}
			case 10:
			{
				ExprList args = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-2)).value;
				Expression locationStep = (Expression) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				// Slot 2 holds the step list and slot 0 one more step; with [A, 31, B] and step C
				// the result is [31, A, 31, B, 31, C], the new step joined by a 31 marker as in
				// case 13.
				args.insert(0, new Integer(31));
				args.add(new Integer(31));
				args.add(locationStep);
				Expression xscd = SingleOpExpr.fromArgs(args);
				return new com.dorlafen.parser.ParseItem(4, xscd);
			}
			case 11:
			{
				ExprList args = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-2)).value;
				Expression locationStep = (Expression) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				args.insert(0, new Integer(32));
				args.add(new Integer(31));
				args.add(locationStep);
				Expression xscd = SingleOpExpr.fromArgs(args);
				return new com.dorlafen.parser.ParseItem(4, xscd);
			}
			case 12:
			{
				Object locationStep = ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				// A single step starts a new list; cases 13 and 14 then append a 31 or 32
				// separator and the next step, so [A] grows to [A, 31, B] or [A, 32, B].
				ExprList steps = new ExprList();
				steps.add(locationStep);
				return new com.dorlafen.parser.ParseItem(5, steps);
			}
			case 13:
			{
				ExprList steps = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-2)).value;
				Object locationStep = ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				steps.add(new Integer(31));
				steps.add(locationStep);
				return new com.dorlafen.parser.ParseItem(5, steps);
			}
			case 14:
			{
				ExprList steps = (ExprList) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-2)).value;
				Object locationStep = ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				steps.add(new Integer(32));
				steps.add(locationStep);
				return new com.dorlafen.parser.ParseItem(5, steps);
			}
			case 15:
			{
				com.dorlafen.parser.ParseItem axis = (com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-1);
				Expression step = (Expression)((com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-0)).value;
				return new com.dorlafen.parser.ParseItem (7, lhsValue);
			}
			case 16:
			{
				com.dorlafen.parser.ParseItem axis1 = (com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-2);
				Expression axis2 = (Expression)((com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-1)).value;
				Object step = ((com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-0)).value;
				return new com.dorlafen.parser.ParseItem (7, lhsValue);
			}
			case 17:
			{
				// The one-symbol step is wrapped by SingleOpExpr.create with code 8002; case 19
				// instead passes 8024 and a null operand.
				Expression step = SingleOpExpr.create(8002, (Expression)((com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-0)).value);
				return new com.dorlafen.parser.ParseItem (7, step);
			}
			case 18:
			{
				Expression axis = (Expression)((com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-1)).value;
				Object step = ((com.dorlafen.parser.ParseItem)parseStack.elementAt(ruleStartIndex-0)).value;
				return new com.dorlafen.parser.ParseItem (7, lhsValue);
			}
			case 19:
			{
				Expression step = SingleOpExpr.create(8024, null);
				return new com.dorlafen.parser.ParseItem (7, step);
			}
			case 20:
			{
				Object step = ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				return new com.dorlafen.parser.ParseItem(7, lhsValue);
			}
			case 21:
			{
				LocationStep locationStep = (LocationStep) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				return new com.dorlafen.parser.ParseItem(8, locationStep);
			}
			case 22:
			{
				String tag = (String) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-0)).value;
				// A name token becomes a new LocationStep, while case 21 passes an already built
				// LocationStep through; both yield symbol 8.
				LocationStep locationStep = new LocationStep(tag);
				return new com.dorlafen.parser.ParseItem(8, locationStep);
			}
			case 23:
			{
				LocationStep locationStep = (LocationStep) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-1)).value;
				return new com.dorlafen.parser.ParseItem(6, locationStep);
			}
			case 24:
			{
				Integer off = (Integer) ((com.dorlafen.parser.ParseItem) parseStack.elementAt(ruleStartIndex-1)).value;
				return new com.dorlafen.parser.ParseItem(9, off);
			}
			default:
				throw new XQueryException("Invalid action number found in internal parse table");
		}
	}
}

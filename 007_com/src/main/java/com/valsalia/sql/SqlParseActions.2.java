package com.valsalia.sql;

import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ParseStack;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

/**
 	 * Code callback on SQL parsing
 	 */
class SqlParseActions {
    QueryParser parser;

     /**
      * Builds the semantic value for one grammar reduction. vsi indexes the rightmost symbol of
      * the rule, so vsi - k is the symbol k places to its left.
      */
     private ParseItem buildAction2(int action, ParseState as,
	      ParseStack vstack, int vsi) throws Exception {
		Object tmpo;
		Object tmps;
		SqlExpr e;
		ExprList list;
		switch (action) {
		case 30:
			return new ParseItem(3, ((NodeWrapper) ((ParseItem) vstack.get(vsi - 0)).value));
		case 31:
			return new ParseItem(3, ((NullType) ((ParseItem) vstack.get(vsi - 0)).value));
		case 32:
			return new ParseItem(3, ((StringToken) ((ParseItem) vstack.get(vsi - 0)).value));
		case 33:
			return new ParseItem(3, (new StringToken(
					154, ((String) ((ParseItem) vstack.get(vsi - 0)).value))));
		case 34:
			return new ParseItem(3, (new StringToken(
					155, ((String) ((ParseItem) vstack.get(vsi - 0)).value))));
		case 35:
			return new ParseItem(3, ((NullValueType) ((ParseItem) vstack.get(vsi - 0)).value));
		case 36:
			return new ParseItem(3, ((ColumnArrayHolder) ((ParseItem) vstack
					.get(vsi - 0)).value));
		case 37:
			return new ParseItem(3, ((TableRef) ((ParseItem) vstack.get(vsi - 0)).value));
		case 38:
			return new ParseItem(3, ((SqlCommand) ((ParseItem) vstack.get(vsi - 0)).value));
		case 39:
			tmpo=((ParseItem) vstack.get(vsi - 1)).value;
			ExprList filterList = (ExprList) tmpo;
			FilterNode filterNode = (FilterNode) ((ParseItem) vstack.get(vsi - 0)).value;
			// Mutates the filter node from the top of the stack and returns that same node.
			filterNode.setExpressionList(filterList);
				return new ParseItem(3, filterNode);
		case 40:
			return new ParseItem(3, new BooleanValue(25,
					((Boolean) ((ParseItem) vstack.get(vsi - 1)).value),
					((Expression) ((ParseItem) vstack.get(vsi - 0)).value)));
		case 41:
			return new ParseItem(3, new DestinationRecord(10,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 42:
			return new ParseItem(3, new SourceRowDescriptor(9,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 43:
			return new ParseItem(3, new DestinationRecord(12,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 44:
			return new ParseItem(3, new SourceRowDescriptor(11,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 45:
			return new ParseItem(9, new NullValueType());
		case 46:
			return new ParseItem(7, new Assignment(
					((Expression) ((ParseItem) vstack.get(vsi - 1)).value),
					 ((ParseItem) vstack.get(vsi - 0)).value
					));
		case 47:
			return new ParseItem(8, new UpdateQuery(
					((ExprList) ((ParseItem) vstack.get(vsi - 3)).value),
					((ExprList) ((ParseItem) vstack.get(vsi - 1)).value),
					 ((ParseItem) vstack.get(vsi - 0)).value
					));
		case 48:
			return new ParseItem(27, new TableRef(((ExprList) ((ParseItem) vstack
					.get(vsi - 0)).value)));
		case 49:
			return new ParseItem(28, new KeyedRowList(
					((ExprList) ((ParseItem) vstack.get(vsi - 1)).value),
					((ColumnSpec) ((ParseItem) vstack.get(vsi - 0)).value)));
		case 50:
			return new ParseItem(28, new KeyedRowList(
					((ExprList) ((ParseItem) vstack.get(vsi - 1)).value), com.dorlafen.json.parse.JsonTextParser.parse(
					((String) ((ParseItem) vstack.get(vsi - 0)).value),false,(parser.getMode() & 8) != 0)));
		case 51:
			// The name sits one slot further left than in action 52. Element 0 and element 1 of
			// the array at vsi - 1 become separate arguments.
			return new ParseItem(28, new DeclareTableNode(
					((String) ((ParseItem) vstack.get(vsi - 4)).value),
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[0],
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[1]));
		case 52:
			return new ParseItem(28, new DeclareTableNode(
					((String) ((ParseItem) vstack.get(vsi - 3)).value),
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[0],
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[1]));
		case 53:
			tmpo = ((ParseItem) vstack.get(vsi - 0)).value;
			list = new ExprList(10);
			list.add((Object[]) tmpo);
			return new ParseItem(55, list);
		case 54:
			// Appends in place and reuses the same list object as the new value.
			list = (ExprList) ((ParseItem) vstack.get(vsi - 2)).value;
			list.add((Object[]) ((ParseItem) vstack.get(vsi - 0)).value);
			return new ParseItem(55, list);
		case 55:
			Object[] def = (Object[]) ((ParseItem) vstack.get(vsi - 0)).value;
			// Wraps only the first element of the pair in a list and keeps the second element as
			// given.
			list = new ExprList(1);
			list.add(def[0]);
			return new ParseItem(58, new Object[] { list, def[1] });
		case 56:
			return new ParseItem(58, new Object[] { ((ExprList) ((ParseItem) vstack
					.get(vsi - 3)).value), ((ParseItem) vstack.get(vsi - 0)).value });
		case 57:
			tmpo=((ParseItem) vstack.get(vsi - 2)).value;
			tmps=((ParseItem) vstack.get(vsi - 0)).value;
			// a column given as an expression becomes its identifier plus an invocation plan
			if(tmpo instanceof SqlExpr){
				e=(SqlExpr) tmpo;
				switch(e.op){
					case 1101:
						tmps=new IndexPlan(244,new Object[]{e.left,
								new StringBuffer().append("{").append(e.right).append("}").toString(),
								 tmps});
						tmpo=((ValueRef)e.left).getIdentifier();
						break;
					case 1105:
						tmps=new IndexPlan(244,new Object[]{e.left,
								e.right,
								 tmps});
						tmpo=((ValueRef)e.left).getIdentifier();
						break;
					case 1201:
						// Unlike the other two ops, this keeps the whole expression in the plan,
						// not just its left side.
						tmps=new IndexPlan(246,new Object[]{tmpo,
								 tmps
						 });
						tmpo=((ValueRef)e.left).getIdentifier();
						break;
					// Any other op leaves the column expression and its value unchanged in the
					// pair.
					default:
						break;
				}
			}
			return new ParseItem(57, new Object[]{
				tmpo,
				tmps
			});
		case 58:
			return new ParseItem(59, (((ColumnRef) ((ParseItem) vstack.get(vsi - 0)).value)));
		case 59:
			Object tmpobjz =((ParseItem) vstack.get(vsi - 3)).value;
			Object[] mzo=null;
			Number len =((Number) ((ParseItem) vstack.get(vsi - 1)).value);
			// A column that already carries a 1201 suffix gets len merged into its existing
			// argument array, so repeated suffixes build on one base.
			if(tmpobjz instanceof SqlExpr && (((SqlExpr)tmpobjz).op==1201)) {
				e=(SqlExpr)tmpobjz;
				tmpobjz=e.left;
				mzo=ArgumentUtil.expand((Object[]) e.right,len);
			} else {
				tmpobjz= new ValueRef(((ColumnRef)tmpobjz));
				mzo=new Object[] {len};
			}
			return new ParseItem(59,new SqlExpr(1201,
				tmpobjz,mzo));
		// Reached by any action number this table does not handle.
		default:
			throw new Exception("Invalid action number found in internal parse table");
		}
	}
}

/*
 * Performs the reduction step of a table-driven LR parse. Each action number chooses how the
 * values of the symbols just matched on the stack become one ParseNode, whose first argument is
 * the symbol that rule produces. Values move upward from single items, through lists built in
 * place, to the accepting rule.
 */
package com.dorlafen.resultset;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

class ActionExecutor
{
	TableParser parser;

	/**
	 * top is the stack index of the rule's last symbol, so top - 1 and top - 2 reach earlier
	 * symbols of the same rule.
	 */
	public final ParseNode execute(int actionId, LRParser _parser, ObjectStack stack, int top) throws Exception
	{
		switch (actionId)
		{
			case 0:
			{
				String sql = null;
				ObjectList obj = (ObjectList) ((ParseNode) stack.get(top - 1)).value;
				// This is the accepting reduction, so it halts the parser before handing back the
				// finished list.
				_parser.stop();
				return new ParseNode(0, obj);
			}
			case 1:
			{
				String sql = null;
				ObjectList obj = (ObjectList) ((ParseNode) stack.get(top - 1)).value;
				return new ParseNode(2, obj);
			}

			case 2:
			{
				return new ParseNode(3, null);
			}

			case 3:
			{
				String sql = null;
				ObjectList obj = (ObjectList) ((ParseNode) stack.get(top - 0)).value;
				return new ParseNode(3, obj);
			}

			case 4:
			{
				String sql = null;
				Object obj = ((ParseNode) stack.get(top - 0)).value;
				ObjectList list = new ObjectList();
				list.add(obj);
				return new ParseNode(4, list);
			}

			case 5:
			{
				String sql = null;
				ObjectList obj = (ObjectList)((ParseNode) stack.get(top - 2)).value;
				// Appends to the list held by the earlier node rather than copying it, so a, b, c
				// builds [a] in case 4 and then grows it twice here.
				obj.add(((ParseNode) stack.get(top - 0)).value);
				return new ParseNode(4, obj);
			}

			case 6:
			{
				String sql = null;
				String obj = (String) ((ParseNode) stack.get(top - 0)).value;
				return new ParseNode(1, obj);
			}

			case 7:
			{
				String sql = null;
				Object obj = Boolean.TRUE;
				return new ParseNode(1, obj);
			}

			case 8:
			{
				String sql = null;
				Object obj = Boolean.FALSE;
				return new ParseNode(1, obj);
			}

			case 9:
			{
				String sql = null;
				Object obj = null;
				return new ParseNode(1, obj);
			}

			case 10:
			{
				String sql = null;
				Number obj = (Number) ((ParseNode) stack.get(top - 0)).value;
				return new ParseNode(1, obj);
			}

			case 11:
			{
				String sql = null;
				Number obj = (Number) ((ParseNode) stack.get(top - 0)).value;
				return new ParseNode(1, obj);
			}

			case 12:
			{
				String sql = null;
				ObjectList obj = (ObjectList) ((ParseNode) stack.get(top - 0)).value;
				return new ParseNode(1, obj);
			}
			default:
				// Reached when actionId falls outside 0 to 12.
				throw new Exception("Invalid action number found in internal parse table");
		}
	}
}

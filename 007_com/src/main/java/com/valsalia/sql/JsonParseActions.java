/*
 * Runs the reduction actions of a table-driven JSON parser and builds an XmlNode tree through
 * jsonBuilder. jsonBuilder.pool works as a stack of open containers: action 2 pushes the root,
 * action 3 pushes a nested container, and action 4 pops one. Each action reads the item on top of
 * state_stack (body) and the value of the item below it (lead). lead.kind decides whether body may
 * follow it. Every action except 0 wraps its result as a kind-1 ParseItem. Errors are raised
 * through ExceptionFactory with code 270336 and include body.position.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.ParseNode;

class JsonParseActions {
	/**
	 * Document handle kept with the builder. It is not read by executeAction.
	 */
	com.valsalia.xml.DelegatingSequence document;
	NodeTreeBuilder jsonBuilder;
	/**
	 * The yyTop argument indexes the top of state_stack. Number 0 selects the top item and number
	 * 1 the item directly below it.
	 */
	public final com.dorlafen.parser.ParseItem executeAction(int action_index, com.dorlafen.parser.ParseState yyLVals, com.dorlafen.global.ParseStack state_stack, int yyTop) throws Exception{
		com.dorlafen.parser.ParseItem yyLVal=null;
		switch (action_index) {
			// Unwraps the value held by the item below the top, marks the parse as accepted and
			// returns that value as a kind-0 item.
			case 0:
				yyLVal = (com.dorlafen.parser.ParseItem)((com.dorlafen.parser.ParseItem)state_stack.elementAt(yyTop-1)).value;
				yyLVals.accept();
				yyLVal = new com.dorlafen.parser.ParseItem(0,yyLVal);
				break;
			// Turns a standalone scalar into a value node whose node type is the quote character,
			// holding body.value.
			case 1:
			{
				Object propertyValue = null;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem)state_stack.elementAt(yyTop-0);
				XmlNode node = jsonBuilder.createNodeFor(body,false);
				node.setNodeType((byte)'"');
				node.appendValue(body.value);
				yyLVal = new com.dorlafen.parser.ParseItem(1,body);
			}
			break;
			// Creates a container for body and pushes it as the first open element. Action 3 later
			// needs a non-empty pool.
			case 2:
			{
				Object propertyValue = null;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem)state_stack.elementAt(yyTop-0);
				XmlNode node = jsonBuilder.createNode(body);
				jsonBuilder.pool.push(node);
				yyLVal = new com.dorlafen.parser.ParseItem(1,body);
			}
			break;
			// Opens a nested container inside the element on top of pool. The node is pushed only
			// after it has been appended to its parent.
			case 3:
			{
				Object propertyValue = null;
				com.dorlafen.parser.ParseItem lead = (com.dorlafen.parser.ParseItem) ((com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 1)).value;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 0);
				if (jsonBuilder.pool.size()==0)
					throw ExceptionFactory.create(body.value+" can not start another root json at position "+body.position+".", 270336);
				XmlNode begin = (XmlNode)jsonBuilder.pool.peek();
				XmlNode node = jsonBuilder.createNode(body);
				// A kind-4 lead must be a String, the name the child takes from the session's names before
				// it is appended.
				// Leads of kind 3 or 6 are rejected.
				switch (lead.kind) {
					// For example, a lead holding the String "a" gives the new container the name
					// "a" before it is attached.
					case 4:
						if (lead.value instanceof String){
							node.setName(jsonBuilder.getState().getOrCreate((String) lead.value));
							jsonBuilder.appendValue(begin,node);
						}else{
							throw ExceptionFactory.create(body.value+" can not follow "+lead.value+" : at position "+body.position+".", 270336);
						}
						break;
					case 2:
					case 5:
						jsonBuilder.appendValue(begin,node);
						break;
					case 3:
					case 6:
						throw ExceptionFactory.create(body.value+" can not follow directly a json value at at position "+body.position+".", 270336);
				}
				jsonBuilder.pool.push(node);
				yyLVal = new com.dorlafen.parser.ParseItem(1,body);
			}
			break;
			// Closes the innermost container. The error texts show that node type 33 pairs with [
			// ] and node type 31 with { }, so a mismatched bracket first closes the open elements
			// and then fails.
			case 4:
			{
				Object propertyValue = null;
				com.dorlafen.parser.ParseItem lead = (com.dorlafen.parser.ParseItem) ((com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 1)).value;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 0);
				if (jsonBuilder.pool.size()==0)
					throw ExceptionFactory.create(body.value+" is unwanted at position "+body.position+".", 270336);
				XmlNode node = (XmlNode)jsonBuilder.pool.pop();
				if (node.getNodeType()==33&&body.token!=33){
					jsonBuilder.closeOpenElements(node);
					throw ExceptionFactory.create("} can not close [ at position "+body.position+".", 270336);
				}else if (node.getNodeType()==31&&body.token==33) {
					jsonBuilder.closeOpenElements(node);
					throw ExceptionFactory.create("] can not close { at position "+body.position+".", 270336);
				}
				// A kind-3 lead sets the node type from the closing token. A kind-6 lead appends
				// its pending value before the close, and a kind-4 lead is rejected.
				switch (lead.kind) {
					case 3:
						node.setNodeType((byte)body.token);
						break;
					case 4:
						throw ExceptionFactory.create(body.value+" can not follow "+lead.value+".", 270336);
					case 6:
						jsonBuilder.appendValue(node,lead.value);
						break;
				}
				// An open ParseNode records its end from the closing item.
				if (node instanceof ParseNode&&((ParseNode)node).isOpen()){
					((ParseNode)node).finishLength(body);
				}
				yyLVal = new com.dorlafen.parser.ParseItem(1,body);
			}
			break;
			// Appends a pending kind-6 value to the innermost open container without popping it. A
			// kind-4 lead is rejected here.
			case 5:
			{
				Object propertyValue = null;
				com.dorlafen.parser.ParseItem lead = (com.dorlafen.parser.ParseItem) ((com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 1)).value;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 0);
				if (jsonBuilder.pool.size()==0)
					throw ExceptionFactory.create(body.value+" can not start a root json at position "+body.position+".", 270336);
				XmlNode node = (XmlNode)jsonBuilder.pool.peek();
				switch (lead.kind) {
					case 4:
						throw ExceptionFactory.create(body.value+" can not follow : at position "+body.position+".", 270336);
					case 6:
						jsonBuilder.appendValue(node,lead.value);
						break;
				}
				yyLVal = new com.dorlafen.parser.ParseItem(1,body);
			}
			break;
			// Only a kind-6 lead with token 14 is accepted. It is returned as a copy of body that
			// carries the string's value. Any other lead falls through to the error.
			case 6:
			{
				com.dorlafen.parser.ParseItem propertyValue = null;
				com.dorlafen.parser.ParseItem lead = (com.dorlafen.parser.ParseItem) ((com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 1)).value;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 0);
				if (jsonBuilder.pool.size()==0)
					throw ExceptionFactory.create(body.value+" can not start a root json at position "+body.position+".", 270336);
				switch (lead.kind) {
					case 6:
						if (lead.token==14){
							// json string
							propertyValue = new com.dorlafen.parser.ParseItem(body);
							propertyValue.value = lead.value;
							yyLVal = new com.dorlafen.parser.ParseItem(1,propertyValue);
							break;
						}
					default:
						throw ExceptionFactory.create(body.value+" can only follow string value at position "+body.position+".", 270336);

				}
			}
			break;
			// A String lead of kind 4 becomes a named node with node type '#' that holds
			// body.value. That node replaces the value in a copy of body and is handed to
			// attachPendingText. Leads of kind 3 or 6 are rejected.
			case 7:
			{
				Object propertyValue = null;
				com.dorlafen.parser.ParseItem lead = (com.dorlafen.parser.ParseItem) ((com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 1)).value;
				com.dorlafen.parser.ParseItem body = (com.dorlafen.parser.ParseItem) state_stack.elementAt(yyTop - 0);
				if (jsonBuilder.pool.size()==0)
					throw ExceptionFactory.create(body.value+" can not be a top json value at position "+body.position+".", 270336);
				XmlNode node;
				switch (lead.kind) {
					case 4:
						if (lead.value instanceof String){
							node = new XmlNode((String)lead.value,body.value);
							node.setNodeType((byte)'#'); // property access
							body = new com.dorlafen.parser.ParseItem(body);
							body.value = node;
							jsonBuilder.attachPendingText(node);
						}else{
							throw ExceptionFactory.create(body.value+" can not follow "+lead.value+" : at position "+body.position+".", 270336);
						}
						break;
					case 6:
						throw ExceptionFactory.create(body.value+" can not follow a json value at position "+body.position+".", 270336);
					case 3:
						throw ExceptionFactory.create(body.value+" can not follow "+lead.value+" at position "+body.position+".", 270336);
				}
				yyLVal = new com.dorlafen.parser.ParseItem(1,body);
			}
			break;
			// Only action numbers 0 to 7 exist. Any other number means the parse table and this
			// switch disagree.
			default:
				throw new Exception("Invalid action number found in internal parse table");
		}
		return yyLVal;
	}
}

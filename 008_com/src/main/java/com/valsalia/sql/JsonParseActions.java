/*
 * Semantic actions for an LR parser that builds a node tree from JSON text through an XmlParser
 * builder. For each reduction, applyAction reads the current token at r[len] and, through
 * r[len-1].value, the node left by the previous action, whose symbol decides what is legal next.
 * Opening containers are pushed on builder.nodePool, closing tokens pop them, and values go into
 * the container on top. Out-of-place input raises error 270336 with the token's position.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;

class JsonParseActions
{
	
	/**
	 * Dispatches on the action number; an unknown number raises a plain Exception. Case 0 returns
	 * a node tagged 0, while every other case tags it 1.
	 */
	public final com.dorlafen.parser.ParseNode applyAction(int action, com.dorlafen.parser.LRParser p, com.dorlafen.global.ObjectStack r, int len) throws Exception{switch(action) {
case 0 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_key = (com.dorlafen.parser.ParseNode)((com.dorlafen.parser.ParseNode)r.elementAt(len-1)).value;
p.skip(); return new com.dorlafen.parser.ParseNode(0, (json_key));
}
case 1 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_value = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
// A node built by builder is marked with type 34 and given the token's value. The returned node
// wraps the original token, not n.
com.valsalia.xml.XmlNode n = builder.createElement(json_value, false);
n.setNodeType((byte)34); n.addValue(json_value.value);
return new com.dorlafen.parser.ParseNode(1, (json_value));
}
case 2 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode start = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
// Opening a root container: the new node is pushed, so later values attach to it.
com.valsalia.xml.XmlNode n = builder.createNode(start); builder.nodePool.push(n);
return new com.dorlafen.parser.ParseNode(1, (start));
}
case 3 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_key = (com.dorlafen.parser.ParseNode)((com.dorlafen.parser.ParseNode)r.elementAt(len-1)).value;
com.dorlafen.parser.ParseNode json_value = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
// A nested container needs an open parent. Previous symbols 2 and 5 attach it directly and 3 and 6
// are rejected. Symbol 4 requires a String key, which becomes the node's name. In every accepted
// case the node is then pushed as the new top.
if (builder.nodePool.getSize()==0) throw SqlErrors.create(json_value.value+" can not start another root json at position "+json_value.left+".", 270336); com.valsalia.xml.XmlNode parent = (com.valsalia.xml.XmlNode)builder.nodePool.peek();
com.valsalia.xml.XmlNode n = builder.createNode(json_value);
switch(json_key.symbol){
case 2 : case 5: builder.writeValue(parent, n); break;
case 3 : case 6: throw SqlErrors.create(json_value.value+" can not follow directly a json value at at position "+json_value.left+".", 270336);
case 4: if(!(json_key.value instanceof String)) throw SqlErrors.create(json_value.value + " can not follow "+ json_key.value+" : at position " + json_value.left + ".", 270336); n.setName(builder.getState().getOrCreate((String) json_key.value)); builder.writeValue(parent, n); break;
}
builder.nodePool.push(n);
return new com.dorlafen.parser.ParseNode(1, (json_value));
}
case 4 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_key = (com.dorlafen.parser.ParseNode)((com.dorlafen.parser.ParseNode)r.elementAt(len-1)).value;
com.dorlafen.parser.ParseNode end = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
// Closing pops the innermost open container; an empty stack means the closer has no matching
// opener.
if (builder.nodePool.getSize()==0) throw SqlErrors.create(end.value + " is unwanted at position " + end.left + ".", 270336);
com.valsalia.xml.XmlNode n = (com.valsalia.xml.XmlNode)builder.nodePool.pop();
// Mismatched brackets are detected by comparing the popped node's nextByte with the closer's
// intValue. finishElements runs on the node before the error is thrown.
if (n.nextByte() == 33 && end.intValue != 33) { builder.finishElements(n); throw SqlErrors.create("} can not close [ at position "+end.left+".", 270336);}
if (n.nextByte() == 31 && end.intValue == 33) { builder.finishElements(n); throw SqlErrors.create("] can not close { at position "+end.left+".", 270336);}
// After symbol 3, the node takes its type from the closer. Symbol 4 is an error. After symbol 6,
// the pending value is written into the node being closed.
switch (json_key.symbol) {
case 3: n.setNodeType((byte)end.intValue); break; case 4: throw SqlErrors.create(end.value+" can not follow "+json_key.value+".", 270336); case 6: builder.writeValue(n, json_key.value);
 }
// A ChildNode still loading learns its extent from the closing token.
if(n instanceof com.valsalia.xml.parse.ChildNode && ((com.valsalia.xml.parse.ChildNode)n).isLoading()){
((com.valsalia.xml.parse.ChildNode)n).updateLength(end);
}
return new com.dorlafen.parser.ParseNode(1, (end));
}
case 5 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_key = (com.dorlafen.parser.ParseNode)((com.dorlafen.parser.ParseNode)r.elementAt(len-1)).value;
com.dorlafen.parser.ParseNode value = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
// A value is written into the top container only when the previous symbol is 6.
if (builder.nodePool.getSize()==0) throw SqlErrors.create(value.value+" can not start a root json at position "+value.left+".", 270336);
com.valsalia.xml.XmlNode n = (com.valsalia.xml.XmlNode)builder.nodePool.peek();
switch (json_key.symbol) {
case 4: throw SqlErrors.create(value.value+" can not follow : at position "+value.left+".", 270336); case 6: builder.writeValue(n, json_key.value);
}
return new com.dorlafen.parser.ParseNode(1, (value));
}
case 6 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_key = (com.dorlafen.parser.ParseNode)((com.dorlafen.parser.ParseNode)r.elementAt(len-1)).value;
com.dorlafen.parser.ParseNode value = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
if (builder.nodePool.getSize()==0) throw SqlErrors.create(value.value+" can not start a root json at position "+value.left+".", 270336);
switch(json_key.symbol){
// Accepted only after symbol 6 with intValue 14. The result is a copy of the current token
// carrying the previous node's value.
case 6: if(json_key.intValue == 14){
com.dorlafen.parser.ParseNode ret = new com.dorlafen.parser.ParseNode(value);
ret.value = json_key.value;
return new com.dorlafen.parser.ParseNode(1, (ret));
} } throw SqlErrors.create(value.value+" can only follow string value at position "+value.left+".", 270336);
}
case 7 : {
com.dorlafen.parser.ParseNode result=null;
com.dorlafen.parser.ParseNode json_key = (com.dorlafen.parser.ParseNode)((com.dorlafen.parser.ParseNode)r.elementAt(len-1)).value;
com.dorlafen.parser.ParseNode value = (com.dorlafen.parser.ParseNode)r.elementAt(len-0);
if (builder.nodePool.getSize()==0) throw SqlErrors.create(value.value+" can not be a top json value at position "+value.left+".", 270336);
switch(json_key.symbol){
case 3: throw SqlErrors.create(value.value+" can not follow "+json_key.value+" at position "+value.left+".", 270336);
// With a String key, this builds a named node of type 35, registers it through addTopNode, and
// returns it as the value of a copied token.
case 4: if(!(json_key.value instanceof String)) throw SqlErrors.create(value.value + " can not follow "+ json_key.value+" : at position " + value.left + ".", 270336); com.valsalia.xml.XmlNode n = new com.valsalia.xml.XmlNode((String) json_key.value, value.value); n.setNodeType((byte)35); value = new com.dorlafen.parser.ParseNode(value); value.value= n; builder.addTopNode(n); break;
case 6: throw SqlErrors.create(value.value+" can not follow a json value at position "+value.left+".", 270336);
}
return new com.dorlafen.parser.ParseNode(1, (value));
}
default: throw new Exception("Invalid action number found in internal parse table");
}}

	/**
	 * Used by every action; its nodePool is the stack of open containers shared across calls.
	 */
	XmlParser builder;
	com.valsalia.xml.ValueWrapper stack;
	
}

/*
 * Reduce actions of an LR parser that turn JSON tokens into an XmlElement tree through the
 * builder. The builder's stack holds the containers still open: actions 2 and 3 push, action 4
 * pops, and actions 3 and 5 attach to the top. Each action reads the current token at tos and the
 * node below it, whose value is the token the previous action wrapped in ParseNode(1, token); that
 * earlier token's ruleId decides whether the current one may follow. Grammar errors throw SQL
 * exceptions with code 270336 and the token's end position.
 */
package com.valsalia.sql;

import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.valsalia.xml.XmlElement;

/**
 * Reduce actions of the JSON grammar.
 */
class JsonParseActions {
	/**
	 * Its stack holds the containers still open across reduce calls.
	 */
	JsonBuilder builder;
	com.valsalia.xml.JsonParser parser;
	
    public final ParseNode reduce(int actionNo,
        LRParser parser, ObjectStack s, int tos)
        throws Exception {
        // Set to the innermost open container by the actions that attach to it.
        Object
                parent = null;
switch (actionNo) {
    case 0:
    {
			// Unwraps the token the last action returned and stops the parser, so no further input
			// is reduced.
			ParseNode rv = (ParseNode) s.get(tos - 1);
			rv = (ParseNode) rv.value;
			parser.stop();
			return new ParseNode(0, rv);

    }
    case 1:
    {
			// Builds a node flagged 34 holding the token's value, without pushing it on the stack.
			ParseNode token = (ParseNode) s.get(tos - 0);
			XmlElement child = builder.createNode(token, false);
			child.setFlags((byte) 34);
			child.addValue(token.value);
			return new ParseNode(1, token);

    }
    case 2:
    {
			// Builds a container without attaching it to a parent and pushes it as the first open
			// container.
			ParseNode token = (ParseNode) s.get(tos - 0);
			XmlElement child = builder.buildNode(token);
			builder.stack.push(child);
			return new ParseNode(1, token);

    }
    case 3:
    {
			ParseNode prev = (ParseNode) s.get(tos - 1);
			prev = (ParseNode) prev.value;
			ParseNode token = (ParseNode) s.get(tos - 0);
			// An empty stack means no container is open to take the new one, so it would start a
			// second root.
			if (builder.stack.getSize() == 0) {
				throw SqlErrors.createSqlException(token.value
						+ " can not start another root json at position " + token.end + ".",
						270336);
			}
			parent = builder.stack.peek();
			XmlElement child = builder.buildNode(token);
			// Previous ruleId 2 or 5 attaches the container directly, 4 attaches it with the key
			// string carried forward by action 6, and 3 or 6 are rejected.
			switch (prev.ruleId) {
			case 2:
			case 5:
				builder.attach((XmlElement) parent, child);
				break;
			case 3:
			case 6:
				throw SqlErrors.createSqlException(token.value
						+ " can not follow directly a json valueat"
						+ " at position " + token.end + ".", 270336);
			case 4:
				if (prev.value instanceof String) {
					child.addValue(builder.getStringFactory().createString((String) prev.value));
					builder.attach((XmlElement) parent, child);
				} else {
					throw SqlErrors.createSqlException(token.value
							+ " can not follow " + prev.value + " : at position "
							+ token.end + ".", 270336);
				}
				break;
			}
			// Pushed after attaching so later tokens nest inside it until action 4 pops it.
			builder.stack.push(child);
			return new ParseNode(1, token);

    }
    case 4:
    {
			ParseNode prev = (ParseNode) s.get(tos - 1);
			prev = (ParseNode) prev.value;
			ParseNode token = (ParseNode) s.get(tos - 0);
			if (builder.stack.getSize() == 0) {
				throw SqlErrors.createSqlException(token.value
						+ " is unwanted at position " + token.end + ".",
						270336);
			}
			// Pops the container being closed; on a bracket mismatch it is aborted before the
			// error is thrown.
			XmlElement child = (XmlElement) builder.stack.pop();
			// Going by the messages, get2 value 33 marks a container opened with [, 31 one opened
			// with {, and token flags 33 the ] token.
			if (child.get2() == 33
					&& token.flags != 33) {
				builder.abort(child);
				throw SqlErrors
						.createSqlException("} can not close [ at position "
								+ token.end + ".", 270336);
			}
			if (child.get2() == 31
					&& token.flags == 33) {
				builder.abort(child);
				throw SqlErrors
						.createSqlException("] can not close { at position "
								+ token.end + ".", 270336);
			}
			// A ruleId 6 token before the closer is a pending value attached now; ruleId 4 means a
			// key left without a value.
			switch (prev.ruleId) {
			case 3:
				child.setFlags((byte) token.flags);
				break;
			case 4:
				throw SqlErrors.createSqlException(token.value
						+ " can not follow " + prev.value + ".", 270336);
			case 6:
				builder.attach(child, prev.value);
				break;
			}
			// Tracking elements record their extent up to the closing token.
			if (child instanceof com.valsalia.xml.parse.TrackingElement) {
				if (((com.valsalia.xml.parse.TrackingElement)child).isTracking()) {
					((com.valsalia.xml.parse.TrackingElement)child).updateLength(token);
				}
			}
			return new ParseNode(1, token);

    }
    case 5:
    {
			ParseNode prev = (ParseNode) s.get(tos - 1);
			prev = (ParseNode) prev.value;
			ParseNode token = (ParseNode) s.get(tos - 0);
			if (builder.stack.getSize() == 0) {
				throw SqlErrors.createSqlException(token.value
						+ " can not start a root json at position " + token.end + ".",
						270336);
			}
			parent = builder.stack.peek();
			// A comma after a pending value attaches it to the open container; right after ruleId
			// 4 it is an error.
			switch (prev.ruleId) {
			case 4:
				throw SqlErrors.createSqlException(token.value
						+ " can not follow : at position "
						+ token.end + ".", 270336);
			case 6:
				builder.attach((XmlElement) parent, prev.value);
				break;
			}
			return new ParseNode(1, token);

    }
    case 6:
    {
			ParseNode prev = (ParseNode) s.get(tos - 1);
			prev = (ParseNode) prev.value;
			ParseNode token = (ParseNode) s.get(tos - 0);
			if (builder.stack.getSize() == 0) {
				throw SqlErrors.createSqlException(token.value
						+ " can not start a root json at position " + token.end + ".",
						270336);
			}
			// Only a string token (ruleId 6, flags 14) may precede; the returned copy of the
			// current token carries that string as its value, which actions 3 and 7 expect as a
			// String prev.value.
			switch (prev.ruleId) {
			case 6:
				if (prev.flags == 14) {
					ParseNode copy = new ParseNode(token);
					copy.value = prev.value;
					return new ParseNode(1, copy);
				}
				break;
			}
			throw SqlErrors.createSqlException(token.value
					+ " can only follow string value at position " + token.end + ".",
					270336);

    }
    case 7:
    {
			ParseNode prev = (ParseNode) s.get(tos - 1);
			prev = (ParseNode) prev.value;
			ParseNode token = (ParseNode) s.get(tos - 0);
			if (builder.stack.getSize() == 0) {
				throw SqlErrors.createSqlException(token.value
						+ " can not be a top json value at position " + token.end + ".",
						270336);
			}
			// After ruleId 4 with a String key, the value becomes an element named by the key,
			// flagged 35, registered, and passed on as the token's value; after ruleId 3 or 6 it
			// is rejected.
			switch (prev.ruleId) {
			case 3:
				throw SqlErrors.createSqlException(token.value
						+ " can not follow " + prev.value + " at position " + token.end + ".",
						270336);
			case 4:
				if (prev.value instanceof String) {
					XmlElement child = new XmlElement((String) prev.value,
							token.value);
					child.setFlags((byte) 35);
					token = new ParseNode(token);
					token.value = child;
					builder.register(child);
				} else {
					throw SqlErrors.createSqlException(token.value
							+ " can not follow " + prev.value + " : at position "
							+ token.end + ".", 270336);
				}
				break;
			case 6:
				throw SqlErrors.createSqlException(token.value
						+ " can not follow a json value at position " + token.end + ".",
						270336);
			}
			return new ParseNode(1, token);

    }
    // Any action number outside 0 to 7 lands here.
    default:
        throw new Exception("Invalid action number found in internal parse table");

}
}

}

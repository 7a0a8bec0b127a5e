/*
 * Compiles XPath query strings into arrays of expression nodes, renders and evaluates those nodes,
 * and reads, writes, renames and removes values in XmlNode trees along LocationStep paths.
 * collectMatches and walkMatches walk a node tree and register each distinct location step in a
 * container list and a map keyed by the step's joined path; the two must be passed together,
 * because registration adds to both. bindVariables fills one slot per step of a FunctionTable from
 * a root. bindChild, bindNode and setPath write such values back into a tree. Lookups dispatch on
 * the type byte from nextByte and read items with get2 until the JdbcTypes.LOCK end marker comes
 * back.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TypeUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.AttributeHolder;
import com.dorlafen.json.Cursor;
import com.dorlafen.json.Finder;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonObject2;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.AttributeDecl;
import com.valsalia.xml.AttributeSet;
import com.valsalia.xml.ExprNode;
import com.valsalia.xml.Formattable;
import com.valsalia.xml.NameTest;
import com.valsalia.xml.PathStepWalker;
import com.valsalia.xml.QName2;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

/**
 * Static helpers for compiling XPath expressions and applying them to XML nodes.
 */
public class XPathUtils {

	/**
	 * Returns true if the last step of the path addresses an attribute.
	 */
	public static boolean evaluateLast(ExprNode[] predications) {
		// Only the final element decides. An empty array throws ArrayIndexOutOfBoundsException,
		// because length - 1 is -1.
		return isTrue(predications[predications.length - 1]);
	}

	/**
	 * Returns true if the given step addresses an attribute.
	 */
	public static boolean isTrue(Object op) {
		boolean$: {
			// The answer depends on the type. LocationStep and NameNode report their attribute
			// flag, while OpExpr reports isConstant. A String counts when it starts with '@', so
			// "@id" gives true and "" gives false. A QName2 is tested through its qualified name.
			// Anything else, null included, falls through the break to false.
			if (op instanceof LocationStep)
				return ((LocationStep) op).isAttribute();
			else if (op instanceof OpExpr)
				return ((OpExpr) op).isConstant();
			else if (op instanceof NameNode)
				return ((NameNode) op).isAttribute();
			else if (op instanceof String) {
				String name = (String) op;
				return name.length() > 0 && name.charAt(0) == '@';
			} else if (op instanceof QName2)
				return isTrue(((QName2) op).getQualifiedName());
			break boolean$;
		}
		return false;
	}

	/**
	 * Builds the text through appendValue, so nested lists flatten into one comma-separated
	 * string. A null obj gives the empty string.
	 */
	public static String toText(Object obj, boolean trim) {
		StringBuffer sb = new StringBuffer();
		appendValue(sb, obj, trim);
		return sb.toString();
	}

	/**
	 * Recurses into ObjectArrayList and Object[] items and puts a comma before every item after
	 * the first. A null item appends nothing, so a list of "a", null, "b" becomes "a,,b".
	 * Formattable items format themselves with the trim flag; other objects use toString.
	 */
	public static void appendValue(StringBuffer sb, Object obj, boolean trim) {
		if (obj instanceof ObjectArrayList) {
			ObjectArrayList list = (ObjectArrayList) obj;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(',');
				appendValue(sb, list.get(i), trim);
			}
		} else if (obj instanceof Object[]) {
			Object arr[] = (Object[]) obj;
			for (int i = 0; i < arr.length; i++) {
				if (i > 0)
					sb.append(',');
				appendValue(sb, arr[i], trim);
			}

		} else if (obj instanceof Formattable) {
			sb.append(((Formattable) obj).format(trim));
		} else if (obj != null)
			sb.append(obj.toString());
	}

	/**
	 * The checks run in order, so the first matching type wins. A NameNode is unwrapped to its
	 * node, a CompoundName gives only component 0, and a NodeSetExpr gives "*". obj must not be
	 * null, since it would reach toString at the end.
	 */
	public static String stringValue(Object obj, boolean trim) {
		if (obj instanceof String)
			return (String) obj;
		if (obj instanceof QName2)
			return ((QName2) obj).getQualifiedName();
		if (obj instanceof NameNode)
			return stringValue(((NameNode) obj).getNode(), trim);
		if (obj instanceof CompoundName)
			return ((CompoundName) obj).toStringComponent(0);
		if (obj instanceof NodeSetExpr)
			return "*";
		// An operator expression takes the string value of its operand, recursing until a value
		// that is not an operator is reached.
		if (obj instanceof OpExpr) {
			OpExpr expr = (OpExpr) obj;
			ExprNode arg1 = null;
			switch (expr.op) {
			case 31: // '\037'
			case 32: // ' '
			case 101: // 'e'
				arg1 = expr.operand;
				break;

			default:
				arg1 = expr.operand;
				break;
			}
			if (expr.op == 76 && trim)
				return stringValue(expr.operand, trim);
			else
				return stringValue(arg1, trim);
		} else {
			return obj.toString();
		}
	}

	/**
	 * Trims the query first. A null or blank query becomes a single OpExpr with code 32 and no
	 * operand, which operatorSymbol renders as "//". The parser must produce exactly one
	 * expression. A GroupExpression whose content is an ExprNode[] is unwrapped into that array;
	 * any other expression is wrapped into a one-element array.
	 */
	public static ExprNode[] compile(String query) throws SQLException {
		try {
			if (query != null)
				query = query.trim();
			PredicateList list;
			if (query == null || query.length() == 0)
				list = new PredicateList(new OpExpr(32, null));
			else
				list = new XPathParser().parse(query);
			// A query that parses into two or more expressions is refused with code 270337.
			if (list.size() > 1)
				throw SqlErrors.create(
						"Met more than one xpath single expression in " + query,
						270337);
			ExprNode expr = list.itemAt(0);
			if (expr instanceof GroupExpression) {
				GroupExpression gexpr = (GroupExpression) expr;
				if (gexpr.content instanceof ExprNode[])
					return (ExprNode[]) gexpr.content;
			}
			return new ExprNode[] { expr };
		} catch (SQLException e) {
			// Codes 787201 to 787203 are rethrown unchanged. Every other code, including the
			// 270337 error thrown above, is rewrapped with the prefix "Invalid xpath: " and code
			// 270337. The multi-expression message therefore reaches callers as "Invalid xpath:
			// Met more than one ...".
			switch (e.getErrorCode()) {
			case 787201:
			case 787202:
			case 787203:
				break;

			default:
				e = SqlErrors.create((new StringBuilder()).append(
						"Invalid xpath: ").append(e.getMessage()).toString(),
						270337);
				break;
			}
			throw e;
		}
	}

	/**
	 * Translates this class's operator codes into the codes ExpressionUtil.compute takes. Each
	 * comparison pair (51 with 61, 52 with 62, and so on up to 56 with 66) shares one target; for
	 * example both 53 and 63 map to 1032. A code that is not listed comes back negated, so 2 gives
	 * -2.
	 */
	private static int mapOperatorCode(int code) {
		switch (code) {
		case 1: // '\001'
			return 1051;

		case 3: // '\003'
			return 1053;

		case 4: // '\004'
			return 1054;

		case 6: // '\006'
			return 1055;

		case 11: // '\013'
			return 1042;

		case 12: // '\f'
			return 1043;

		case 51: // '3'
		case 61: // '='
			return 1036;

		case 52: // '4'
		case 62: // '>'
			return 1035;

		case 53: // '5'
		case 63: // '?'
			return 1032;

		case 54: // '6'
		case 64: // '@'
			return 1034;

		case 55: // '7'
		case 65: // 'A'
			return 1031;

		case 56: // '8'
		case 66: // 'B'
			return 1033;

		case 21: // '\025'
			return 1011;

		case 22: // '\026'
			return 1013;
		}
		return -code;
	}

	/**
	 * Renders an operator code as text. Codes 3 and 101 both give "*", code 331 gives the empty
	 * string, and an unlisted code such as 7 gives "unknown 7".
	 */
	public static String operatorSymbol(int code) {
		switch (code) {
		case 1: // '\001'
			return "+";

		case 2: // '\002'
			return "=";

		case 3: // '\003'
			return "*";

		case 11: // '\013'
			return "AND";

		case 12: // '\f'
			return "OR";

		case 21: // '\025'
			return "UNION";

		case 22: // '\026'
			return "INTERSECT";

		case 31: // '\037'
			return "/";

		case 32: // ' '
			return "//";

		case 51: // '3'
		case 61: // '='
			return "==";

		case 52: // '4'
		case 62: // '>'
			return "!=";

		case 53: // '5'
		case 63: // '?'
			return "<";

		case 54: // '6'
		case 64: // '@'
			return "<=";

		case 55: // '7'
		case 65: // 'A'
			return ">";

		case 56: // '8'
		case 66: // 'B'
			return ">=";

		case 76: // 'L'
			return "@";

		case 101: // 'e'
			return "*";

		case 229: // 'å'
			return "attribute";

		case 201: // 'É'
			return "document-node";

		case 219: // 'Û'
			return "empty-sequence";

		case 331:
			return "";
		}
		return (new StringBuilder()).append("unknown ").append(code).toString();
	}

	public static Object evaluateOperator(int op, Object left, Object right,
			EvalContext ctx) {
		// Only the arithmetic, logical, set and comparison codes are passed to
		// ExpressionUtil.compute, after mapOperatorCode and with the context's operatorContext.
		// Other codes, such as 2, 4 or 31, return null. A SQLException from compute breaks out to
		// the same null, so a failed computation looks the same as an unsupported operator.
		switch (op) {
		case 1: // '\001'
		case 3: // '\003'
		case 11: // '\013'
		case 12: // '\f'
		case 21: // '\025'
		case 22: // '\026'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 61: // '='
		case 62: // '>'
		case 63: // '?'
		case 64: // '@'
		case 65: // 'A'
		case 66: // 'B'
			try {
				return ExpressionUtil.compute(mapOperatorCode(op), left, right, ctx.operatorContext, null);
			} catch (SQLException e) {
				break;
			}
		}
		return null;
	}

	public static LocationStep newNameStep(String component) {
		Object$: {
			// A name that FunctionTable.lookupFunction knows (a positive code) becomes a function
			// step and is never an attribute. Otherwise a leading '@' is stripped and marks an
			// attribute step, so "@id" gives step "id" with the flag set. component must not be
			// null.
			int code = FunctionTable.lookupFunction(component);
			LocationStep node;
			if (code > 0) {
				node = new LocationStep(component);
				node.setFunctionCode(code);
				node.setAttributeFlag(Boolean.FALSE);
			} else if (component.length() > 0 && component.charAt(0) == '@') {
				node = new LocationStep(component.substring(1));
				node.setAttributeFlag(Boolean.TRUE);
			} else {
				node = new LocationStep(component);
				node.setAttributeFlag(Boolean.FALSE);
			}
			return node;
		}
	}

	/**
	 * Builds the step for a named node, then returns the step already registered for the same
	 * joined path if one exists. Repeated element names therefore share one LocationStep instance.
	 */
	private static LocationStep resolveNode(TypeUtil target, int position,
			LocationStep current, ObjectArrayList container, ObjectHashMap cmap,
			EvalContext ctx) {
		LocationStep next = buildStep(target, position, current, container, ctx);
		return registerStep(container, cmap, next, ctx);
	}

	/**
	 * With no parent step the result is a root step that carries the child position. Otherwise it
	 * extends current and takes the container's size as its index, which is the index it gets if
	 * registerStep appends it. An empty name marks the step as having children.
	 */
	private static LocationStep buildStep(TypeUtil target, int position,
			LocationStep current, ObjectArrayList container, EvalContext ctx) {
		LocationStep next;
		if (current == null)
			next = new LocationStep(target.getName(), position);
		else
			next = new LocationStep(container.size(), current,
					target.getName(), ctx.stepOptions);
		if (target.getName().length() == 0)
			next.setHasChildren(true);
		return next;
	}

	private static LocationStep registerStep(ObjectArrayList container,
			ObjectHashMap cmap, LocationStep next, EvalContext ctx) {
		// joinAll gives the key. The map and the container gain the step together, so the
		// container holds each distinct path once and cmap finds it again.
		LocationStep old = (LocationStep) cmap.lookup(next.joinAll());
		if (old == null) {
			old = next;
			cmap.put(old.joinAll(), old);
			container.append(old);
		}
		return old;
	}

	/**
	 * Attribute keys get an '@' prefix, which keeps an attribute apart from an element with the
	 * same joined path in cmap. A duplicate attribute is ignored, so the first registration keeps
	 * its position.
	 */
	private static void registerAttribute(ObjectArrayList container,
			ObjectHashMap cmap, String name, int position, EvalContext ctx) {
		LocationStep next = new LocationStep(name, position);
		next.setAttributeFlag(Boolean.TRUE);
		String key = (new StringBuilder()).append('@').append(next.joinAll()).toString();
		LocationStep old = (LocationStep) cmap.lookup(key);
		if (old == null) {
			cmap.put(key, next);
			container.append(next);
		}
	}

	/**
	 * Registers the location steps found below the given node; returns true if
	 * the node holds other content than nested elements or is empty.
	 */
	protected static boolean collectMatches(FunctionTable table,
			ObjectArrayList container, ObjectHashMap cmap, IntList ovector,
			ObjectList parent, int total, EvalContext ctx,
			LocationStep current, int level) {
		// With expandNested on, a list whose type byte is 33 marks the current step as repeated
		// once and records the step's container index in ovector. This happens only while ovector
		// holds fewer than ctx.maxRepeated entries.
		if (table.context.expandNested && parent.nextByte() == 33 && !current.isRepeated()
				&& ovector.size() < ctx.maxRepeated) {
			ovector.addInt(container.indexOf(current));
			current.setRepeated(true);
		}
		// At level 0 a step that is not repeated is dropped, so the children found directly below
		// are registered as root steps rather than under current.
		if (level == 0 && !current.isRepeated())
			current = null;
		// Recursion stops at ctx.maxDepth and reports no other content.
		if (level >= ctx.maxDepth)
			return false;
		container.size();
		// Attributes are registered only at the top level: first those declared by the schema
		// type, then those on the node itself. getAttributes gives either one NameTest or a list
		// of them. Positions count from 0 within each group.
		if (level == 0 && (parent instanceof XmlNode)) {
			XmlNode xnode = (XmlNode) parent;
			AttributeSet types = xnode.getSchemaType();
			if (types instanceof AttributeSet) {
				AttributeDecl a_decls[] = types.attributes;
				for (int i = 0; i < a_decls.length; i++)
					registerAttribute(container, cmap, a_decls[i].getName(), i, ctx);

			}
			Object chs = xnode.getAttributes();
			if (chs != null)
				if (chs instanceof AbstractObjectList) {
					AbstractObjectList ao = (AbstractObjectList) chs;
					for (int i = 0; i < ao.size(); i++)
						registerAttribute(container, cmap, ((NameTest) ao.get(i))
								.getName(), i, ctx);

				} else {
					registerAttribute(container, cmap, ((NameTest) chs).getName(), 0,
							ctx);
				}
		}
		boolean found = false;
		Object obj;
		int i = 0;
		// Reads children until total items have been seen or get2 returns the LOCK end marker.
		do {
			if (i >= total
					|| (obj = parent.get2(i)) == JdbcTypes.LOCK)
				break;
			if (obj instanceof ObjectList) {
				ObjectList childList = (ObjectList) obj;
				// Child lists with type byte -94, 31, 32, 33 or 35 are structure. A named TypeUtil
				// child gets its own step; an unnamed one or a plain list reuses current. Any
				// other list type, like any non-null item that is not a list, counts as other
				// content.
				switch (childList.nextByte()) {
				case -94:
				case 31: // '\037'
				case 32: // ' '
				case 33: // '!'
				case 35: // '#'
					LocationStep latest_ = current;
					LocationStep s;
					if (obj instanceof TypeUtil) {
						TypeUtil t = (TypeUtil) obj;
						if (t.getName().length() > 0)
							s = resolveNode(t, i, level == 0 ? null : current,
									container, cmap, ctx);
						else
							s = latest_;
					} else {
						s = latest_;
					}
					// k records the container size before recursing; if the subtree adds steps
					// (for example size 5 grows to 7), s gets the children flag. A type-33 child
					// stays at the same level, so repeated groups do not count toward maxDepth.
					if (table.context.expandNested) {
						int k = container.size();
						int k1 = ((s != null && s.hasChildren()) ? 1 : 0);
						collectMatches(table, container, cmap, ovector, childList,
								total, ctx, s, childList.nextByte() != 33 ? level + 1
										: level);
						if (k1 == 0 && s != null && k < container.size())
							s.setHasChildren(true);
					}
					break;

				default:
					found = true;
					break;
				}
			} else if (obj != null) {
				found = true;
			}
			i++;
		} while (true);
		// A node with no items, where the first get2 already returns LOCK and i stays 0, also
		// returns true.
		return found || i == 0;
	}

	/**
	 * Top-level variant of collectMatches. Below level 0, a named TypeUtil parent becomes the
	 * current step, after its previous step has been flagged as having children. Named type-33
	 * children have each list item walked by collectMatches and the step is marked repeated. Other
	 * structural children are walked without the repeat marking.
	 */
	private static void walkMatches(FunctionTable table, ObjectArrayList container,
			ObjectHashMap cmap, IntList ovector, ObjectList parent,
			int total, EvalContext ctx, LocationStep current,
			int level) {
		LocationStep latest = current;
		if ((parent instanceof TypeUtil) && level != 0) {
			TypeUtil t = (TypeUtil) parent;
			if (t.getName().length() > 0) {
				if (current != null)
					current.setHasChildren(true);
				current = resolveNode(t, 0, current, container, cmap, ctx);
			} else {
				current = latest;
			}
		} else {
			current = latest;
		}
		// The depth check comes after the step is resolved, so a node at level 3 or deeper still
		// gets its own step but its children are not read.
		if (level >= 3)
			return;
		// old is compared at the end, so current is flagged as having children if anything was
		// registered below it.
		int old = container.size();
		if (level == 0 && (parent instanceof XmlNode)) {
			XmlNode xnode = (XmlNode) parent;
			AttributeSet types = xnode.getSchemaType();
			if (types instanceof AttributeSet) {
				AttributeDecl a_decls[] = types.attributes;
				for (int i = 0; i < a_decls.length; i++)
					registerAttribute(container, cmap, a_decls[i].getName(), i, ctx);

			}
			Object chs = xnode.getAttributes();
			if (chs != null)
				if (chs instanceof AbstractObjectList) {
					AbstractObjectList ao = (AbstractObjectList) chs;
					for (int i = 0; i < ao.size(); i++)
						registerAttribute(container, cmap, ((NameTest) ao.get(i))
								.getName(), i, ctx);

				} else {
					registerAttribute(container, cmap, ((NameTest) chs).getName(), 0,
							ctx);
				}
		}
		boolean found = false;
		int i = 0;
		Object obj;
		do {
			if (i >= total
					|| (obj = parent.get2(i)) == JdbcTypes.LOCK)
				break;
			if (obj instanceof ObjectList) {
				ObjectList childList = (ObjectList) obj;
				switch (childList.nextByte()) {
				case 33: // '!'
					if (obj instanceof TypeUtil) {
						TypeUtil t = (TypeUtil) obj;
						if (t.getName().length() > 0) {
							LocationStep s = resolveNode(t, i, current, container,
									cmap, ctx);
							int k = container.size();
							if (table.context.expandNested
									&& ovector.size() < ctx.maxRepeated) {
								// ovector receives k - 1, the last index in the container right
								// after resolveNode, and only once per step because of the
								// isRepeated check.
								int j = 0;
								do {
									Object obj1;
									if ((obj1 = childList.get2(j)) == JdbcTypes.LOCK)
										break;
									if (obj1 instanceof ObjectList) {
										if (!s.isRepeated()) {
											ovector.addInt(k - 1);
											s.setRepeated(true);
										}
										collectMatches(table, container, cmap,
												ovector, (ObjectList) obj1, total, ctx,
												s, level + 1);
									}
									j++;
								} while (true);
							}
						}
					} else {
						found = true;
					}
					break;

				case -94:
				case 31: // '\037'
				case 32: // ' '
				case 35: // '#'
					if (obj instanceof TypeUtil) {
						TypeUtil t = (TypeUtil) obj;
						if (t.getName().length() > 0) {
							LocationStep s = resolveNode(t, i, current, container,
									cmap, ctx);
							int k = container.size();
							if (table.context.expandNested) {
								int j = 0;
								do {
									Object obj1;
									if ((obj1 = childList.get2(j)) == JdbcTypes.LOCK)
										break;
									if (obj1 instanceof ObjectList)
										collectMatches(table, container, cmap,
												ovector, (ObjectList) obj1, total, ctx,
												s, level + 1);
									j++;
								} while (true);
							}
							// s is flagged only when the nested walk added steps to the container.
							if (k < container.size())
								s.setHasChildren(true);
						}
					} else {
						found = true;
					}
					break;

				default:
					found = true;
					break;
				}
			} else if (obj != null) {
				found = true;
			}
			// Once other content has been seen, the loop ends as soon as the index passes 10. For
			// example, content found at index 0 still lets items 1 to 11 be processed.
			if (found && i > 10)
				break;
			i++;
		} while (true);
		if (current != null && old < container.size())
			current.setHasChildren(true);
	}

	/**
	 * Builds one slot per step of the table, and slot 0 holds the root. The two function slots are
	 * evaluated against the root only when their steps carry codes 100002 and 100003. Attribute
	 * slots are filled from an XmlNode root, and child slots from TypeUtil children looked up by
	 * name. Slots that match nothing stay null.
	 */
	public static Object[] bindVariables(Object root,
			FunctionTable table) throws SQLException {
		Object array1[] = new Object[table.steps.length];
		array1[0] = root;
		if (table.firstFunctionSlot >= 0
				&& table.steps[table.firstFunctionSlot].getFunctionCode() == 100002)
			array1[table.firstFunctionSlot] = evaluateWithContext(root,
					table.steps[table.firstFunctionSlot], table.context);
		if (table.secondFunctionSlot >= 0
				&& table.steps[table.secondFunctionSlot].getFunctionCode() == 100003)
			array1[table.secondFunctionSlot] = evaluateWithContext(root,
					table.steps[table.secondFunctionSlot], table.context);
		if (table.attributeSlots.size() > 0 && (root instanceof XmlNode))
			bindFromNode(array1, (XmlNode) root, table.attributeSlots);
		if (root instanceof ObjectList) {
			ObjectList pList = (ObjectList) root;
			if (table.childSlots.size() > 0)
				switch (pList.nextByte()) {
				case 32: // ' '
					Object obj1;
					int i = 0;
					while ((obj1 = pList.get2(i)) != JdbcTypes.LOCK) {
						if (obj1 instanceof TypeUtil) {
							TypeUtil t = (TypeUtil) obj1;
							String key = t.getName();
							int k = table.childSlots.getWithHash(t.hashCode(), key);
							if (k >= 0)
								array1[k] = obj1;
						}
						i++;
					}
					break;

				default:
					Object obj;
					int j = 0;
					while ((obj = pList.get2(j)) != JdbcTypes.LOCK) {
						if (obj instanceof TypeUtil) {
							TypeUtil t = (TypeUtil) obj;
							String key = t.getName();
							if (key.length() == 0)
								key = (new StringBuilder()).append("__child__").append(
										j + 1).toString();
							int k = table.childSlots.getWithHash(t.hashCode(), key);
							if (k >= 0)
								array1[k] = obj;
						}
						j++;
					}
					break;
				}
		}
		return array1;
	}

	/**
	 * Declared defaults are written first and actual attribute content second. An attribute
	 * present on the node therefore overwrites its default in the same slot. Names missing from
	 * vmap, where getWithHash returns a value below 0, are skipped.
	 */
	private static void bindFromNode(Object result[], XmlNode xnode,
			ObjectIntHashMap vmap) {
		AttributeSet types = xnode.getSchemaType();
		if (types instanceof AttributeSet) {
			AttributeDecl a_decls[] = types.attributes;
			for (int i = 0; i < a_decls.length; i++)
				if (a_decls[i].defaultValue != null) {
					int k = vmap.getWithHash(a_decls[i].hashCode(), a_decls[i]
							.getName());
					if (k >= 0)
						result[k] = a_decls[i].defaultValue;
				}

		}
		// getAttributes gives either a single NameTest or a list of them.
		Object chs = xnode.getAttributes();
		if (chs != null)
			if (chs instanceof AbstractObjectList) {
				AbstractObjectList ao = (AbstractObjectList) chs;
				for (int i = 0; i < ao.size(); i++) {
					NameTest t = (NameTest) ao.get(i);
					int k = vmap.getWithHash(t.hashCode(), t.getName());
					if (k >= 0)
						result[k] = t.getContent();
				}

			} else {
				NameTest t = (NameTest) chs;
				int k = vmap.getWithHash(t.hashCode(), t.getName());
				if (k >= 0)
					result[k] = t.getContent();
			}
	}

	/**
	 * Same order as bindFromNode, but the map's values are slot indexes. Only Number values are
	 * used, so a missing name or a mapping that is not a number is skipped.
	 */
	private static void bindFromVariables(Object result[], XmlNode xnode,
			ObjectHashMap vmap) {
		AttributeSet types = xnode.getSchemaType();
		if (types instanceof AttributeSet) {
			AttributeDecl a_decls[] = types.attributes;
			for (int i = 0; i < a_decls.length; i++)
				if (a_decls[i].defaultValue != null) {
					Object rtn;
					if ((rtn = vmap.lookup(a_decls[i].getName())) instanceof Number)
						result[((Number) rtn).intValue()] = a_decls[i].defaultValue;
				}

		}
		Object chs = xnode.getAttributes();
		if (chs != null)
			if (chs instanceof AbstractObjectList) {
				AbstractObjectList ao = (AbstractObjectList) chs;
				for (int i = 0; i < ao.size(); i++) {
					NameTest t = (NameTest) ao.get(i);
					Object rtn;
					if ((rtn = vmap.lookup(t.getName())) instanceof Number)
						result[((Number) rtn).intValue()] = t.getContent();
				}

			} else {
				NameTest t = (NameTest) chs;
				Object rtn;
				if ((rtn = vmap.lookup(t.getName())) instanceof Number)
					result[((Number) rtn).intValue()] = t.getContent();
			}
	}

	public static void truncateChildren(ObjectList list, long start,
			boolean delete) {
		// A negative start or a list with no content does nothing.
		if (start < 0L || !Finder.hasContent(list))
			return;
		// A single XmlNode is cleared only when start is 0. For a list of children, start must be
		// below its size. The entry is removed when delete is set; otherwise it is set to null in
		// place.
		if ((list.getFirst() instanceof XmlNode) && start == 0L)
			list.clear();
		else if (list.getFirst() instanceof AbstractObjectList) {
			AbstractObjectList ao = (AbstractObjectList) list.getFirst();
			if (ao.size() > start)
				if (delete)
					ao.removeAt(start);
				else
					ao.put(start, null);
		}
	}

	/**
	 * Picks the child at start the same way truncateChildren does, then writes the values into it
	 * through bindNode. An entry that is not an XmlNode is left alone.
	 */
	public static void bindChild(ObjectList list, long start,
			FunctionTable table, Object varvals[]) throws SQLException {
		if (!Finder.hasContent(list))
			return;
		if ((list.getFirst() instanceof XmlNode) && start == 0L)
			bindNode((XmlNode) list.getFirst(), table, varvals);
		else if (list.getFirst() instanceof AbstractObjectList) {
			AbstractObjectList ao = (AbstractObjectList) list.getFirst();
			if (ao.getAt(start) instanceof XmlNode)
				bindNode((XmlNode) ao.getAt(start), table, varvals);
		}
	}

	/**
	 * A node whose name does not match table.nodeName is skipped. Otherwise value i is written
	 * along steps[i], so varvals must not be longer than steps.
	 */
	private static void bindNode(XmlNode xnode, FunctionTable table,
			Object varvals[]) throws SQLException {
		if (!xnode.hasName(table.nodeName, table.context))
			return;
		for (int i = 0; i < varvals.length; i++)
			setPath(xnode, table.steps[i], varvals[i], table.context, 0);

	}

	public static void setPath(XmlNode node, LocationStep location,
			Object value, EvalContext context, int position) throws SQLException {
		if (location.isAttribute()
				&& location.size() - 1 == position) {
			node.setAttribute(location.getStepName(location.size() - 1), ValueConverter.toStringValue(value, null),
					location.getPosition(), context);
		} else {
			XmlNode xnode = null;
			String name = stringValue(location.getRawComponent(position), false);
			// An empty node gets the new child as its whole content.
			if (!Finder.hasContent(node)) {
				xnode = node.createChild(name);
				node.setValue(xnode);
			} else if (node.getContent() instanceof XmlNode) {
				XmlNode temp = (XmlNode) node.getContent();
				if (Finder.matchesName(temp, name, context.ignoreCase)) {
					xnode = temp;
				} else {
					// A single child with another name is turned into a list with the old child
					// first and the new one after it, which keeps the order of children.
					ObjectArrayList list = new ObjectArrayList();
					list.append(temp);
					node.setValue(list);
					xnode = node.createChild(name);
					list.append(xnode);
				}
			} else if (node.getContent() instanceof AbstractObjectList) {
				AbstractObjectList ao = (AbstractObjectList) node.getContent();
				for (int i = 0; i < ao.size(); i++)
					if (ao.get(i) instanceof XmlNode) {
						XmlNode dtn = (XmlNode) ao.get(i);
						if (Finder.matchesName(dtn, name, context.ignoreCase)) {
							xnode = dtn;
							break;
						}
					}

				// A list that has no matching child gets a new child appended.
				if (xnode == null) {
					xnode = node.createChild(name);
					ao.append(xnode);
				}
			}
			// The last component of an element path receives the value itself; any other component
			// recurses with position + 1.
			if (!location.isAttribute()
					&& location.size() - 1 == position)
				xnode.setValue(value);
			else
				setPath(xnode, location, value, context, position + 1);
		}
	}

	/**
	 * For each entry, isSet chooses between two actions. If set, the target of
	 * table.steps[index[i]] is renamed to the last component name of array[i]. If not, the value
	 * is removed from the old path with getValue and, when something was there, written along
	 * array[i]. root must match table.nodeName.
	 */
	protected static void bindAll(XmlNode root, FunctionTable table, int index[],
			LocationStep array[], boolean isSet[]) throws SQLException {
		if (!root.hasName(table.nodeName, table.context))
			return;
		for (int i = 0; i < index.length; i++)
			if (isSet[i])
				setPathValue(root, table.steps[index[i]],
						array[i].getStepName(array[i].size() - 1), table.context, 0);
			else {
				Object value = getValue(root, table.steps[index[i]],
						table.context, 0);
				if (value != null)
					setPath(root, array[i], value, table.context, 0);
			}

	}

	/**
	 * Renames rather than writes: the attribute or element at the end of the path gets the trimmed
	 * text of value as its new name. Missing path elements are not created, so a path that does
	 * not match does nothing.
	 */
	private static void setPathValue(XmlNode anchor, LocationStep location,
			Object value, EvalContext context, int position) {
		if (location.isAttribute() && location.size() - 1 == position)
			anchor.renameAttribute(location.getStepName(location.size() - 1), stringValue(value,
					true), location.getPosition(), context);
		else if (Finder.hasContent(anchor)) {
			XmlNode xnode = null;
			String name = stringValue(location.getRawComponent(position), false);
			if (anchor.getContent() instanceof XmlNode) {
				XmlNode dtn = (XmlNode) anchor.getContent();
				if (Finder.matchesName(dtn, name, context.ignoreCase))
					xnode = dtn;
			} else if (anchor.getContent() instanceof AbstractObjectList) {
				AbstractObjectList ao = (AbstractObjectList) anchor.getContent();
				for (int i = 0; i < ao.size(); i++)
					if (ao.get(i) instanceof XmlNode) {
						XmlNode dtn = (XmlNode) ao.get(i);
						if (Finder.matchesName(dtn, name, context.ignoreCase)) {
							xnode = dtn;
							break;
						}
					}

			}
			if (xnode != null) {
				if (!location.isAttribute()
						&& location.size() - 1 == position)
					xnode.setName(new QName2(stringValue(value, true)));
				else
					setPathValue(xnode, location, value, context, position + 1);
			}
		}
	}

	/**
	 * Removes the value at location below root when root's name matches, and discards what
	 * getValue returns.
	 */
	protected static void setValue(XmlNode root, String name,
			LocationStep location, EvalContext context) {
		if (!root.hasName(name, context))
			return;
		getValue(root, location, context, 0);
	}

	/**
	 * Detaches and returns the value at the component at position. For an attribute it returns
	 * whatever removeAttribute gives. A matching sole child is returned as the node itself and the
	 * parent's content becomes null. A matching child in a list is removed and its content is
	 * returned. No recursion happens, so for a/b at position 0 the whole a child is removed.
	 */
	public static Object getValue(XmlNode root, LocationStep location,
			EvalContext context, int position) {
		if (location.isAttribute()
				&& location.size() - 1 == position) {
			return root.removeAttribute(location.getStepName(location.size() - 1), location
					.getPosition(), context);
		} else {
			if (root.getContent() != null) {
				String name = stringValue(location.getRawComponent(position), false);
				if (root.getContent() instanceof XmlNode) {
					if (Finder.matchesName((XmlNode) root.getContent(), name, context.ignoreCase)) {
						Object obj = root.getContent();
						root.setValue(null);
						return obj;
					}
				} else if (root.getContent() instanceof AbstractObjectList) {
					AbstractObjectList ao = (AbstractObjectList) root.getContent();
					for (int i = 0; i < ao.size(); i++)
						if (ao.get(i) instanceof XmlNode) {
							XmlNode dtn = (XmlNode) ao.get(i);
							if (Finder.matchesName(dtn, name, context.ignoreCase)) {
								ao.removeAt(i);
								return dtn.getContent();
							}
						}

				}
			}
			return null;
		}
	}

	/**
	 * Null when no child of that name exists.
	 */
	private static Object findChildValue(XmlNode node, String name,
			boolean ignoreCase) {
		XmlNode child = node.findChild(name, ignoreCase);
		return child != null ? child.getContent() : null;
	}

	/**
	 * Only String content is parsed, and parseInt throws NumberFormatException on text that is not
	 * a number. Missing content, or content that is not text, yields def.
	 */
	public static int getIntOrDefault(XmlNode node, String name, int def,
			EvalContext context) {
		Object val = findChildValue(node, name, context.ignoreCase);
		if (val instanceof String)
			return Integer.parseInt((String) val);
		else
			return def;
	}

	public static String getStringOrDefault(XmlNode node, String name,
			String def, EvalContext context) {
		Object val = findChildValue(node, name, context.ignoreCase);
		if (val instanceof String)
			return (String) val;
		else
			return def;
	}

	/**
	 * Reads the attribute name of the child called parent; null when that child is absent.
	 */
	public static String getString(XmlNode node, String parent, String name,
			EvalContext context) {
		XmlNode child = node.findChild(parent, context.ignoreCase);
		if (child != null)
			return getText(child, name, context);
		else
			return null;
	}

	/**
	 * 0 when the child or the attribute is absent.
	 */
	public static int getInt(XmlNode node, String child, String name,
			EvalContext context) {
		String result = getString(node, child, name, context);
		if (result != null)
			return Integer.parseInt(result);
		else
			return 0;
	}

	/**
	 * -1 when the child or the attribute is absent, so callers can tell a missing value from a
	 * stored 0.
	 */
	public static int getOptionalInt(XmlNode node, String child,
			String name, EvalContext context) {
		String result = getString(node, child, name, context);
		if (result != null)
			return Integer.parseInt(result);
		else
			return -1;
	}

	/**
	 * Only the exact lowercase "true" counts. "TRUE" or a missing value gives false.
	 */
	public static boolean getBoolean(XmlNode node, String child,
			String name, EvalContext context) {
		String result = getString(node, child, name, context);
		return "true".equals(result);
	}

	/**
	 * Reads attribute name at index 0; callers treat a null result as absent.
	 */
	public static String getText(XmlNode node, String name,
			EvalContext context) {
		return node.getStringAttribute(name, 0, context);
	}

	/**
	 * fallback is returned when the attribute is absent; text that is not a number throws
	 * NumberFormatException.
	 */
	public static int getIntWithFallback(XmlNode node, String name,
			EvalContext context, int fallback) {
		String text = getText(node, name, context);
		if (text != null)
			return Integer.parseInt(text);
		else
			return fallback;
	}

	public static int getIntOrZero(XmlNode node, String name,
			EvalContext context) {
		String text = getText(node, name, context);
		if (text != null)
			return Integer.parseInt(text);
		else
			return 0;
	}

	public static int getIntOrMinusOne(XmlNode node, String name,
			EvalContext context) {
		String text = getText(node, name, context);
		if (text != null)
			return Integer.parseInt(text);
		else
			return -1;
	}

	/**
	 * Only the exact text "true" gives true.
	 */
	public static boolean getFlag(XmlNode node, String name,
			EvalContext context) {
		String text = getText(node, name, context);
		return "true".equals(text);
	}

	/**
	 * NameNode wrappers are unwrapped first. The result is true only for an OpExpr with code 31,
	 * which operatorSymbol renders as "/".
	 */
	public static boolean isRootPath(Object op) {
		if ((op instanceof NameNode))
			return isRootPath(((NameNode) op).getNode());
		if (op instanceof OpExpr)
			return ((OpExpr) op).op == 31;
		else
			return false;
	}

	public static XmlNode evaluatePath(XmlNode root,
			ExprNode locations[], EvalContext context,
			XmlReaderPool pool, boolean firstLevel) {
		XmlNode resultNode = root;
		// A single operator expression with no operand, such as compile returns for a blank query,
		// hands back root itself. This happens when root's type code is 2009, or when its name is
		// reserved and nested expansion is off.
		if (locations.length == 1
				&& (locations[0] instanceof OpExpr)
				&& ((OpExpr) locations[0]).operand == null
				&& (Finder.typeToCode(root.nextByte()) == 2009 || FunctionTable
						.isReservedName(root.getName()) && !context.expandNested)) {
			return resultNode;
		}
		PathStepWalker walker = new PathStepWalker(root, locations, context, pool.getOptions(),
				firstLevel);
		// The walker is probed for its first item. If there is none and it has no children, the
		// walker's current node is returned: the node itself if it is an XmlNode, the walker if it
		// is not, and null if there is no current node.
		Object location = walker.fetch(0L);
		if (location == JdbcTypes.LOCK
				&& walker.getChildren() == null) {
			ObjectList t = walker.getCurrentNode();
			if (t == null)
				return null;
			if (t instanceof XmlNode)
				resultNode = (XmlNode) walker.getCurrentNode();
			else
				resultNode = walker;
		} else if (location instanceof XmlNode && walker.fetch(1L) == JdbcTypes.LOCK
				&& ((XmlNode) location).size() == 2
				&& Finder.findAttributeValue(((XmlNode) location).getContent(), "__columns__", true) instanceof ObjectList
				&& Finder.findAttributeValue(((XmlNode) location).getContent(), "__rows__", true) instanceof ObjectList) {
			resultNode = (XmlNode) location;
		} else if (location != root) {
			resultNode = walker;
		} else {
			// When the first result is root itself, root is returned, except for type bytes 31 and
			// 32 where an incomplete root is replaced by the walker.
			switch (root.nextByte()) {
			default:
				break;

			case 31: // '\037'
			case 32: // ' '
				if (!root.isComplete())
					resultNode = walker;
				break;
			}
		}
		return resultNode;
	}

	/**
	 * Finds and detaches the first child named component whose attributes name1 and name2 equal
	 * expected1 and expected2, with case handled by context.ignoreCase. A sole child leaves the
	 * parent's content null; a child in a list is removed from the list. Returns null when nothing
	 * matches.
	 */
	public static XmlNode takeChild(XmlNode parent, String component,
			String name1, String expected1, String name2, String expected2,
			EvalContext context) {
		if (parent.getContent() instanceof XmlNode) {
			XmlNode child = (XmlNode) parent.getContent();
			if (child.hasName(component, context)
					&& DateUtil.equalsMaybeIgnoreCase(expected1, getText(child,
							name1, context), context.ignoreCase)
					&& DateUtil.equalsMaybeIgnoreCase(expected2, getText(child,
							name2, context), context.ignoreCase)) {
				parent.setValue(null);
				return child;
			}
		} else if (parent.getContent() instanceof AbstractObjectList) {
			AbstractObjectList list = (AbstractObjectList) parent.getContent();
			for (int i = 0; i < list.size(); i++) {
				Object item = list.get(i);
				if (item instanceof XmlNode) {
					XmlNode child = (XmlNode) item;
					if (child.hasName(component, context)
							&& DateUtil.equalsMaybeIgnoreCase(expected1, getText(
									child, name1, context), context.ignoreCase)
							&& DateUtil.equalsMaybeIgnoreCase(expected2, getText(
									child, name2, context), context.ignoreCase)) {
						list.removeAt(i);
						return child;
					}
				}
			}

		}
		return null;
	}

	/**
	 * GroupExpressions are unwrapped to their content, repeatedly for nested groups; every other
	 * value is returned unchanged.
	 */
	public static Object resolveValue(Object value, EvalContext ctx) {
		if ((value instanceof String)
				|| (value instanceof Number)
				|| (value instanceof ObjectHashMap)
				|| (value instanceof ObjectList))
			return value;
		if (value instanceof GroupExpression)
			return resolveValue(((GroupExpression) value).content, ctx);
		return value;
	}

	/**
	 * Builds a fresh context for one call. Bit value 8 in flags turns on case-insensitive
	 * matching, so flags 9 ignores case and flags 1 does not.
	 */
	public static Object evaluate(Object base, ExprNode node, int flags) {
		EvalContext context = new EvalContext("", 100, true);
		context.ignoreCase = (flags & 8) != 0;
		return evaluateWithContext(base, node, context);
	}

	/**
	 * Function steps (code 100001 and above) go to FunctionTable.evaluateFunction. Attribute steps
	 * read the first component name from an AttributeHolder base and give null for any other base.
	 * Other location steps use findNamed, and any other node evaluates itself.
	 */
	public static Object evaluateWithContext(Object base, ExprNode node, EvalContext ctx) {
		Object result_ = null;
		if (node instanceof LocationStep) {
			LocationStep location = (LocationStep) node;
			if (location.getFunctionCode() >= 100001)
				return FunctionTable.evaluateFunction(base, location.getFunctionCode(),
						ctx.ignoreCase);
			if (location.isAttribute()) {
				if (base instanceof AttributeHolder)
					result_ = ((AttributeHolder) base).getAttribute(location.getStepName(0), location, ctx.ignoreCase);
			} else {
				return findNamed(base, location.getStepName(0), location, ctx.ignoreCase);
			}
			return result_;
		} else {
			return node.evaluate(base, ctx);
		}
	}

	/**
	 * A type-32 list is read as a JsonObject2 and looked up by key. Maps use getAndTouch, and a
	 * TypeUtil base matches only itself, at position 0. Any other base gives null.
	 */
	public static Object findNamed(Object base, String name, Cursor cursor,
			boolean ignoreCase) {
		Object result = null;
		ObjectArrayList matches = null;
		if (base instanceof ObjectList) {
			ObjectList list = (ObjectList) base;
			int type = list.nextByte();
			switch (type) {
			case 32: // ' '
				JsonObject2 obj = (JsonObject2) base;
				Object result2 = obj.getValue(name, ignoreCase);
				if (result2 != null)
					result = result2;
				break;

			default:
				int position = cursor.getPosition();
				// A type-31 list tries the cursor's position first; a hit there returns without
				// scanning.
				if (list.nextByte() == 31) {
					Object o = list.get2(position);
					if (Finder.matchesObjectName(o, name, ignoreCase)) {
						cursor.setPosition(position);
						result = o;
						break;
					}
				}
				Object temp;
				// Items are scanned in order and the first match sets the cursor position. Inside
				// a type-33 list each child list of type 31 or 32 adds its first matching item to
				// matches instead.
				for (int i = 0; (temp = list.get2(i)) != JdbcTypes.LOCK; i++) {
					if (list.nextByte() == 33) {
						if (temp instanceof ObjectList) {
							ObjectList childList = (ObjectList) temp;
							int childType = childList.nextByte();
							String n_ = name;
							switch (childType) {
							case 31:
							case 32:
								int i_ = 0;
								Object temp2;
								while ((temp2 = childList.get2(i_)) != JdbcTypes.LOCK) {
									if (Finder.matchesObjectName(temp2, n_, ignoreCase)) {
										if (matches == null)
											matches = new ObjectArrayList();
										matches.append(temp2);
										break;
									}
									i_++;
								}
								break;

							default:
								break;
							}
						}
						continue;
					}
					if (Finder.matchesObjectName(temp, name, ignoreCase)) {
						cursor.setPosition(i);
						result = temp;
						break;
					}
				}

				// matches is filled only for type-33 lists; when it is, the collected items
				// replace the result as a JsonArray.
				if (matches != null)
					result = new JsonArray(matches);
				break;
			}
		} else if (base instanceof ObjectHashMap) {
			result = ((ObjectHashMap) base).getAndTouch(name, ignoreCase);
		} else if (base instanceof TypeUtil) {
			if (Finder.matchesObjectName(base, name, ignoreCase)) {
				cursor.setPosition(0);
				result = base;
			}
		}
		return result;
	}

	/**
	 * An expression matches only when it evaluates to Boolean.TRUE; a result that is still an
	 * ExprNode counts as no match. A list matches when every element does, so an empty list
	 * matches. Any other expr, null included, gives false.
	 */
	public static boolean matchesPredicate(Object current, Object expr,
			EvalContext ctx) {
		if ((expr instanceof ExprNode)) {
			Object result = ((ExprNode) expr).evaluate(current, ctx);
			if ((result instanceof ExprNode))
				return false;
			else
				return Boolean.TRUE.equals(result);
		}
		if ((expr instanceof AbstractObjectList)) {
			AbstractObjectList list = (AbstractObjectList) expr;
			for (int i = 0; i < list.size(); i++) {
				boolean match = matchesPredicate(current, list.get(i), ctx);
				if (!match)
					return false;
			}

			return true;
		} else {
			return false;
		}
	}
}

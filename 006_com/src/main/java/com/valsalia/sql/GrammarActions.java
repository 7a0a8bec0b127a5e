/*
 * Builds the in-memory form of SQL text while a parser reduces grammar rules. reduce receives a
 * rule's action number and the parser's value stack, reads the rule's symbols as ParseNodes
 * counted back from nvalues, and returns a new ParseNode carrying the object made for that rule.
 * Lists, option maps, column types, expressions and statement objects grow bottom up, and many
 * rules append to the object an earlier reduction returned instead of copying it. Nested selects
 * share state through the context parser: rowCount is the current depth, and fieldBuffer and
 * rowBuffer keep one list per depth of subquery tree and info entries, which enclosing rules later
 * remove and attach. The static helpers label values, check conditions, set aliases and collapse
 * one-element arrays for the expression rules.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ParseContext;
import com.dorlafen.json.parse.TypeParser;
import com.dorlafen.parser.BaseParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.data.Context;
import com.valsalia.data.Parameter;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.LobConverter;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Actions for the SQL grammar: reduce builds the value of each reduced rule from the parser's
 * value stack. Nested selects are tracked through the parser's context.fieldBuffer,
 * context.rowBuffer and context.rowCount, which cases 3, 57, 66, 178, 391 and 392 must keep in
 * step.
 */
class GrammarActions {
	/**
	 * The parser whose state the actions read and change. Its getSourceCode and getSourceName feed
	 * expression building and condition checks, sqlText supplies statement and subquery text, and
	 * fieldBuffer, rowBuffer and rowCount form the per-depth subquery stacks. No case checks it
	 * for null before using it, so it must be assigned before reduce runs.
	 */
	SelectParser context;

	/**
	 * Returns a DbValue carrying the label. An unlabelled DbValue is reused and labelled in place,
	 * so the caller's object changes. null becomes a fresh DbValue whose value text is "null" and
	 * whose fixed value is set to null. Anything else, including a DbValue that already has a
	 * label, is wrapped in a new DbValue built from its toString, with the original object kept as
	 * the value. Labelling the same DbValue twice therefore yields a second, outer DbValue rather
	 * than a new label on the first.
	 */
	private static final DbValue wrapNode(final Object node2, final String label) {
		DbValue v;
		if (node2 instanceof DbValue && ((DbValue) node2).getLabel() == null) {
			v = (DbValue) node2;
		} else if (node2 == null) {
			v = new DbValue("null");
			v.setValue("null");
			v.setFixedValue(null);
		} else {
			v = new DbValue(node2.toString());
			v.setValue(node2);
		}
		v.setLabel(label);
		return v;
	}

	/**
	 * Converts the condition with RowUtil.convert, passing the source code and source name as line
	 * and column. The converted object is kept only when LobConverter.typeOf reports Types.BIT or
	 * -80298029, the same code that case 129 refuses as a column type. Anything else raises a
	 * syntax error with code 270336 that quotes the unconverted condition. Cases 194, 222 and 234
	 * use this check, so the condition they store is the converted object, not the raw one.
	 */
	private static final Object checkBooleanExpr(final Object condition, final int line, final String column)
			throws SQLException {
		Object evaluated = RowUtil.convert(condition, line, column);
		int type = LobConverter.typeOf(evaluated);
		if (type == Types.BIT || type == -80298029) {
			return evaluated;
		} else {
			throw ErrorFactory.create("Syntax Error: Can't confirm whether " + condition + " is a boolean expression.",
					270336);
		}
	}

	/**
	 * Sets an alias only on AbstractExpression and ConnectionProperties nodes. For any other
	 * object, null included, the label is dropped without an error. Cases 182, 183, 185, 186, 314
	 * and 315 rely on this, so an alias given to a value of another type is lost.
	 */
	private static final void setName(final Object node2, final String name) throws SQLException {
		if (node2 instanceof AbstractExpression) {
			((AbstractExpression) node2).setAlias(name);
		} else if (node2 instanceof ConnectionProperties) {
			((ConnectionProperties) node2).setAlias(name);
		}
	}

	/**
	 * Builds a binary node after collapsing one-element arrays on both sides, so a parenthesized
	 * single operand (see case 253) counts as the operand itself. The source code and name come
	 * from the parser context.
	 */
	private Object buildBinaryExpr(final int kind, Object left, Object right) throws SQLException {
		// Operands that are arrays of two or more items, such as a row value from case 261, pass
		// through as arrays; only the single-item wrapper is removed. So an operand grouped by
		// case 253 and the same operand ungrouped reach RowUtil.createBinary as the same object.
		return RowUtil.createBinary(kind, unwrapSingle(left), unwrapSingle(right), context.getSourceCode(), context.getSourceName());
	}

	/**
	 * Unwraps one level only: {x} becomes x and {{x}} becomes {x}. Empty arrays, longer arrays and
	 * non-array values come back unchanged, null included.
	 */
	private static final Object unwrapSingle(Object object) {
		if (object instanceof Object[]) {
			Object[] cast = (Object[]) object;
			if (cast.length == 1) {
				object = cast[0];
			}
		}
		return object;
	}

	/**
	 * Runs the action for actionNum and returns the node built for the reduced rule. The rule's
	 * symbols lie at the top of values: nvalues - 0 is the rightmost, and nvalues - k is k symbols
	 * further left, so a four-symbol rule reads nvalues - 3 through nvalues - 0. Symbols a case
	 * does not need are simply skipped by index. Each case casts what it reads to the type its
	 * feeding rule produced, so a mismatch shows up as a ClassCastException. Errors in the SQL
	 * itself are thrown through ErrorFactory with code 270336, or 270337 in case 399.
	 */
	public final ParseNode reduce(int actionNum, BaseParser pc, ParseContext values, int nvalues) throws Exception {
		Object head = null;
		ParseNode firstToken = null;
		switch (actionNum) {
		case 0: {
			head = null;
			// Top rule: the finished statement list sits one symbol below the top. pc.finish() is
			// called before returning, and the ParsedQuery built by cases 1 and 2 is handed back
			// as it is.
			ParsedQuery sqls = (((ParsedQuery) (((ParseNode) (values.get(nvalues - 1))).value)));
			pc.finish();
			return new ParseNode(0, sqls);
		}
		case 1: {
			head = null;
			// The first statement creates the ParsedQuery that case 2 then extends. The statement
			// is read from the top of the stack as a BaseDdl, the type case 3 produces.
			BaseDdl sql = (((BaseDdl) (((ParseNode) (values.get(nvalues - 0))).value)));
			ParsedQuery sqls = new ParsedQuery();
			// The new block takes its kind from context.columnCount at the moment of this
			// reduction.
			sqls.mode = context.columnCount;
			sqls.statements.add(sql);
			return new ParseNode(1, sqls);
		}
		case 2: {
			head = null;
			ParsedQuery sqls = (((ParsedQuery) (((ParseNode) (values.get(nvalues - 1))).value)));
			BaseDdl sql = (((BaseDdl) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Later statements are appended to the same ParsedQuery instance; the list is not
			// copied.
			sqls.statements.add(sql);
			return new ParseNode(1, sqls);
		}
		case 3: {
			head = null;
			// Completes one statement. The statement built below sits at nvalues - 1 and the
			// terminator node at the top. The terminator's value becomes the statement name, and
			// its start and end offsets pick the statement text.
			BaseDdl sql = (((BaseDdl) (((ParseNode) (values.get(nvalues - 1))).value)));
			ParseNode terminator = (((ParseNode) (values.get(nvalues - 0))));
			sql.name = (String) terminator.value;
			// With an end of 0 or less, the text is the whole of context.sqlText plus ";".
			// Otherwise the substring starts one character before start (or at 0 when start is 0)
			// and stops at end. Example: start 10 and end 25 give sqlText.substring(9, 25); start
			// 0 and end 8 give substring(0, 8).
			if (terminator.end <= 0) {
				sql.text = context.sqlText + ";";
			} else {
				sql.text = context.sqlText.substring((int) (terminator.start > 0 ? terminator.start - 1
						: terminator.start), (int) (terminator.end));
			}
			// Attaches collected subquery entries only when fieldBuffer holds exactly one list
			// beyond the current depth, the one at index rowCount. Removing that list and the
			// matching list from rowBuffer keeps the two stacks the same length. Example: at depth
			// 0 with one buffered list, list 0 becomes sql.tree and sql.nodeInfo. With no buffered
			// list, both fields stay as the statement had them.
			if (context.fieldBuffer.size() == context.rowCount + 1) {
				sql.tree = SelectTreeNode.readNodes((ObjectArrayList) context.fieldBuffer.remove(context.rowCount));
				sql.nodeInfo = SqlNodeInfo.fromList((ObjectArrayList) context.rowBuffer.remove(context.rowCount));
			}
			return new ParseNode(2, sql);
		}
		case 4: {
			head = null;
			// Cases 4 to 38 forward the statement built by a more specific rule unchanged, each
			// under the same kind 3, so later rules see one kind for every statement type.
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, select);
		}
		case 5: {
			head = null;
			InsertStatement insert = (((InsertStatement) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, insert);
		}
		case 6: {
			head = null;
			CreateTableDdl create = (((CreateTableDdl) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, create);
		}
		case 7: {
			head = null;
			TableOption option = (((TableOption) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, option);
		}
		case 8: {
			head = null;
			UpdateStatement update = (((UpdateStatement) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, update);
		}
		case 9: {
			head = null;
			DeleteStatement delete = (((DeleteStatement) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, delete);
		}
		case 10: {
			head = null;
			CreateIndexSql index = (((CreateIndexSql) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, index);
		}
		case 11: {
			head = null;
			DropIndexCommand index = (DropIndexCommand) ((((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(3, index);
		}
		case 12: {
			head = null;
			ReindexCommand index = (((ReindexCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, index);
		}
		case 13: {
			head = null;
			SchemaCreate sch = (SchemaCreate) ((((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(3, sch);
		}
		case 14: {
			head = null;
			DatabaseCommand db = (DatabaseCommand) ((((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(3, db);
		}
		case 15: {
			head = null;
			CheckpointCommand table = (((CheckpointCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 16: {
			head = null;
			TruncateDatabaseCommand table = (((TruncateDatabaseCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 17: {
			head = null;
			FlushDatabaseCommand table = (((FlushDatabaseCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 18: {
			head = null;
			VacuumCommand database = (((VacuumCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, database);
		}
		case 19: {
			head = null;
			AlterTableCommand table = (((AlterTableCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 20: {
			head = null;
			DropTableCommand table = (((DropTableCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 21: {
			head = null;
			PackTableCommand table = (((PackTableCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 22: {
			head = null;
			AnalyzeCommand table = (((AnalyzeCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 23: {
			head = null;
			UnlockTableStatement table = (((UnlockTableStatement) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, table);
		}
		case 24: {
			head = null;
			DropSequenceStatement sequence = (((DropSequenceStatement) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, sequence);
		}
		case 25: {
			head = null;
			DropSequenceCommand sequence = (((DropSequenceCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, sequence);
		}
		case 26: {
			head = null;
			AlterSequenceCommand sequence = (((AlterSequenceCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, sequence);
		}
		case 27: {
			head = null;
			SetTransactionCommand set = (((SetTransactionCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, set);
		}
		case 28: {
			head = null;
			StartTransaction tx = (((StartTransaction) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, tx);
		}
		case 29: {
			head = null;
			CommitRequest commit = (((CommitRequest) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, commit);
		}
		case 30: {
			head = null;
			RollbackCommand rollback = (((RollbackCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, rollback);
		}
		case 31: {
			head = null;
			SetSavepoint save = (((SetSavepoint) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, save);
		}
		case 32: {
			head = null;
			ReleaseSavepoint save = (((ReleaseSavepoint) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, save);
		}
		case 33: {
			head = null;
			EmptyStatement empty = (((EmptyStatement) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, empty);
		}
		case 34: {
			head = null;
			CallProcedure call = (((CallProcedure) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, call);
		}
		case 35: {
			head = null;
			SetVariableRequest set = (((SetVariableRequest) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, set);
		}
		case 36: {
			head = null;
			BaseDdl ddl = (((BaseDdl) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, ddl);
		}
		case 37: {
			head = null;
			CreateViewCommand view = (((CreateViewCommand) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(3, view);
		}
		case 38: {
			head = null;
			DropViewCommand view = (DropViewCommand) ((((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(3, view);
		}
		case 39: {
			head = null;
			// Builds its EmptyStatement without reading any symbol from the stack. Case 33
			// forwards an EmptyStatement the same way as the other statement types.
			EmptyStatement empty = new EmptyStatement();
			return new ParseNode(14, empty);
		}
		case 40: {
			head = null;
			ConnectionProperties db = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object cascade = ((((ParseNode) (values.get(nvalues - 0))).value));
			// The table sits at nvalues - 1, and the rightmost value is passed uncast, so whatever
			// that symbol produced, null included, reaches DeleteStatement.
			DeleteStatement option = new DeleteStatement(db, cascade);
			return new ParseNode(12, option);
		}
		case 41: {
			head = null;
			// Tables are read three symbols down, assignments one down and the restriction at the
			// top. The symbol at nvalues - 2 is not read.
			ObjectArrayList tables = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value)));
			ObjectArrayList assigns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object restriction = ((((ParseNode) (values.get(nvalues - 0))).value));
			UpdateStatement update = new UpdateStatement(tables, assigns, restriction);
			return new ParseNode(13, update);
		}
		case 42: {
			head = null;
			ObjectArrayList stx = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Wraps the declaration list from the top of the stack in a SetVariableRequest, using
			// the same list object.
			SetVariableRequest stxc = new SetVariableRequest(stx);
			return new ParseNode(39, stxc);
		}
		case 43: {
			head = null;
			ObjectArrayList schema2 = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			SqlType index = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			VariableDeclaration variable = new VariableDeclaration(schema2, index);
			return new ParseNode(40, variable);
		}
		case 44: {
			head = null;
			ObjectArrayList schema2 = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Case 44 takes the type as text and lets TypeParser.parseType build it. Bit
			// 0x00000008 of the source code sets its third argument, so a source code of 9 passes
			// true and 6 passes false. Case 43 receives an already built SqlType instead.
			String index = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			VariableDeclaration variable = new VariableDeclaration(schema2, TypeParser.parseType(index, false,
					(context.getSourceCode() & 0x00000008) != 0));
			return new ParseNode(40, variable);
		}
		case 45: {
			head = null;
			// Case 45 starts a list of capacity 10 with the first Object[] entry. Case 46 appends
			// the next entry to the list from nvalues - 2 in place, skipping the symbol at nvalues
			// - 1.
			Object[] v_list = (((Object[]) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList vs = new ObjectArrayList(10);
			vs.add(v_list);
			return new ParseNode(63, vs);
		}
		case 46: {
			head = null;
			ObjectArrayList vs = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object[] v_list = (((Object[]) (((ParseNode) (values.get(nvalues - 0))).value)));
			vs.add(v_list);
			return new ParseNode(63, vs);
		}
		case 47: {
			head = null;
			// Turns the first assignment pair {column, value} into {list holding just that column,
			// value}. Only the first two slots of the pair are read.
			Object[] assign = (((Object[]) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList list = new ObjectArrayList(1);
			list.add(assign[0]);
			Object[] v_list = {
					list,
					assign[1]
			};
			return new ParseNode(66, v_list);
		}
		case 48: {
			head = null;
			// Case 48 does not append. It pairs the ObjectArrayList found three symbols down with
			// the new assignment object, giving {list, assignment}, the same two-slot shape as
			// case 47.
			ObjectArrayList assigns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value)));
			Object assign = (((ParseNode) (values.get(nvalues - 0))).value);
			Object[] v_list = {
					assigns,
					assign
			};
			return new ParseNode(66, v_list);
		}
		case 49: {
			head = null;
			// Builds the pair {target, value} for one assignment, reading the target two symbols
			// below the value. A target produced by case 51 or 52 as a RowSource is rewritten
			// according to its operator: the value is wrapped in a Context, and the target is
			// replaced by the name string of the source column.
			Object column = (((ParseNode) (values.get(nvalues - 2))).value);
			Object value2 = (((ParseNode) (values.get(nvalues - 0))).value);
			// Targets that are not a RowSource, and RowSources with operators other than 1101,
			// 1105 and 1201, go into the pair unchanged.
			if (column instanceof RowSource) {
				RowSource source = (RowSource) column;
				switch (source.operator) {
				case 1101:
					value2 = new Context(244, new Object[] {
							source.column,
							"{" + source.operand + "}",
							value2
					});
					// For 1101 the operand is wrapped in braces before it goes into the Context
					// with code 244, so operand a becomes "{a}". The column object inside the
					// Context is the original DbValue; only afterwards does the target become its
					// source string. The cast expects source.column to be a DbValue, which is what
					// cases 51 and 52 build.
					column = ((DbValue) source.column).getSource().asString();
					break;
				case 1105:
					value2 = new Context(244, new Object[] {
							source.column,
							source.operand,
							value2
					});
					// For 1105 the operand goes into the Context as it is, without braces; the
					// rest matches 1101.
					column = ((DbValue) source.column).getSource().asString();
					break;
				case 1201:
					value2 = new Context(246, new Object[] {
							column,
							value2
					});
					// For 1201 the Context with code 246 receives the whole RowSource (column is
					// still the RowSource at this point) together with the value. The target is
					// then replaced by the name of the chain's base column.
					column = ((DbValue) source.column).getSource().asString();
					break;
				default:
					break;
				}
			}
			Object[] yyval_value = {
					column,
					value2
			};
			return new ParseNode(65, yyval_value);
		}
		case 50: {
			head = null;
			// A plain column name passes through as its KeyWrapper; cases 51 and 52 build the
			// other target forms.
			KeyWrapper cName = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(67, cName);
		}
		case 51: {
			head = null;
			// Builds or extends an index chain with operator 1201. If the left value is already
			// such a RowSource, its base column is kept and the new index is added to its operand
			// array through ByteArrayUtil.append. Otherwise the left value, cast to KeyWrapper,
			// becomes the base DbValue and the index starts a one-element array. Example: indexes
			// 1 then 2 on column c give RowSource(1201, c, {1}) and then RowSource(1201, c, {1,
			// 2}).
			Object tValue = (((ParseNode) (values.get(nvalues - 3))).value);
			Number index = (((Number) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object tName;
			Object[] source;
			if (tValue instanceof RowSource && ((RowSource) tValue).operator == 1201) {
				RowSource bit = (RowSource) tValue;
				tName = bit.column;
				source = (Object[]) bit.operand;
				source = ByteArrayUtil.append(source, index);
			} else {
				tName = new DbValue((KeyWrapper) tValue);
				source = new Object[] {
						index
				};
			}
			RowSource yyval_value = new RowSource(1201, tName, source);
			return new ParseNode(67, yyval_value);
		}
		case 52: {
			head = null;
			KeyWrapper tValue = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 2))).value)));
			ParseNode keyword = (((ParseNode) (values.get(nvalues - 1))));
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			RowSource result;
			// The keyword's kind decides the result. Kinds 1101 and 1105 both become the RowSource
			// operator, with the column wrapped in a DbValue and the string as operand; case 49
			// later tells the two apart. Any other kind throws with code 270336.
			if (keyword.kind == 1101) {
				result = new RowSource(keyword.kind, new DbValue(tValue), value);
			} else if (keyword.kind == 1105) {
				result = new RowSource(keyword.kind, new DbValue(tValue), value);
			} else {
				String error = "Syntax Error: Only #> can be used for set value for column in SQL.";
				throw ErrorFactory.create(error, 270336);
			}
			return new ParseNode(67, result);
		}
		case 53: {
			head = null;
			// Cases 53 and 54 gather column names into a list of capacity 10, appending later
			// names to the list from nvalues - 2 in place.
			String name_list = (((String) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList names = new ObjectArrayList(10);
			names.add(name_list);
			return new ParseNode(64, names);
		}
		case 54: {
			head = null;
			ObjectArrayList names = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			String column = (((String) (((ParseNode) (values.get(nvalues - 0))).value)));
			names.add(column);
			return new ParseNode(64, names);
		}
		case 55: {
			head = null;
			// Cases 55 and 56 collect Object[] rows the same way: the first row starts a new list,
			// and each later row is appended to the earlier list object.
			Object[] vlist = (((Object[]) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList values2 = new ObjectArrayList(10);
			values2.add(vlist);
			return new ParseNode(62, values2);
		}
		case 56: {
			head = null;
			ObjectArrayList values2 = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object[] value = (((Object[]) (((ParseNode) (values.get(nvalues - 0))).value)));
			values2.add(value);
			return new ParseNode(62, values2);
		}
		case 57: {
			head = null;
			// Finishes a select. The group list and the Object[] of extras are stored on the
			// SelectBuilder found four symbols down, which is modified in place.
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 3))).value)));
			ObjectArrayList groups = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object[] others = (((Object[]) (((ParseNode) (values.get(nvalues - 1))).value)));
			Boolean update = (((Boolean) (((ParseNode) (values.get(nvalues - 0))).value)));
			select.groupBy = groups;
			select.hints = others;
			// A non-null flag from the top symbol is refused when the select has options or more
			// than one table; otherwise it sets select.type to 66. A null flag leaves the type as
			// it was. Example: two tables with the flag set throw with code 270336.
			if (update != null) {
				if (select.options != null || select.tables.size() > 1) {
					String error2 = "Syntax Error: FOR UPDATE can only be used for one table.";
					throw ErrorFactory.create(error2, 270336);
				}
				select.type = 66;
			}
			// Unlike cases 3 and 66, which replace tree and nodeInfo, this appends the depth's
			// pending entries to what the select already holds, using SelectTreeNode.appendNodes
			// and SqlNodeInfo.appendList.
			if (context.fieldBuffer.size() == context.rowCount + 1) {
				select.tree = SelectTreeNode.appendNodes(select.tree,
						(ObjectArrayList) context.fieldBuffer.remove(context.rowCount));
				select.nodeInfo = SqlNodeInfo.appendList(select.nodeInfo,
						(ObjectArrayList) context.rowBuffer.remove(context.rowCount));
			}
			return new ParseNode(17, select);
		}
		case 58: {
			head = null;
			// Cases 58 and 59 give plain and compound selects the same kind 18. Case 59 wraps the
			// CompoundSelect in a new SelectBuilder, so later rules can treat both as a
			// SelectBuilder.
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(18, select);
		}
		case 59: {
			head = null;
			CompoundSelect compound = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 0))).value)));
			SelectBuilder select = new SelectBuilder(compound);
			return new ParseNode(18, select);
		}
		case 60: {
			head = null;
			SelectBuilder select1 = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 2))).value)));
			ParseNode op = (((ParseNode) (values.get(nvalues - 1))));
			SelectBuilder select2 = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			// The operator node's kind is the set operator. Case 60 starts a CompoundSelect from
			// two plain selects.
			CompoundSelect yyval_value = new CompoundSelect(select1, op.kind, select2);
			return new ParseNode(19, yyval_value);
		}
		case 61: {
			head = null;
			CompoundSelect compound = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 2))).value)));
			ParseNode op = (((ParseNode) (values.get(nvalues - 1))));
			SelectBuilder select2 = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Case 61 adds the operator and the next select to the existing CompoundSelect in
			// place and returns that same object.
			compound.addOperation(op.kind, select2);
			return new ParseNode(19, compound);
		}
		case 62: {
			head = null;
			CompoundSelect compound1 = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 3))).value)));
			ParseNode op = (((ParseNode) (values.get(nvalues - 1))));
			SelectBuilder select2 = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Case 62 reads the compound four symbols down and nests it as the left operand of a
			// new CompoundSelect rather than extending it. The symbol at nvalues - 2 is not read.
			CompoundSelect yyval_value = new CompoundSelect(compound1, op.kind, select2);
			return new ParseNode(19, yyval_value);
		}
		case 63: {
			head = null;
			CompoundSelect compound1 = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 4))).value)));
			ParseNode op = (((ParseNode) (values.get(nvalues - 3))));
			CompoundSelect compound2 = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Case 63 appends a whole second compound, read from between two symbols, to the first
			// compound in place.
			compound1.addOperation(op.kind, compound2);
			return new ParseNode(19, compound1);
		}
		case 64: {
			head = null;
			CompoundSelect compound1 = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 5))).value)));
			ParseNode op = (((ParseNode) (values.get(nvalues - 3))));
			CompoundSelect compound2 = (((CompoundSelect) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Case 64 nests both compounds under a new CompoundSelect, reading them at nvalues - 5
			// and nvalues - 1 with the operator at nvalues - 3.
			CompoundSelect yyval_value = new CompoundSelect(compound1, op.kind, compound2);
			return new ParseNode(19, yyval_value);
		}
		case 65: {
			head = null;
			SelectBuilder order = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(16, order);
		}
		case 66: {
			head = null;
			// The select eight symbols down is completed by setup with the six values from nvalues
			// - 5 to the top; nvalues - 6 is not read. The object that setup returns is the one
			// kept.
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 7))).value))).setup(
					(ObjectArrayList) ((((ParseNode) (values.get(nvalues - 5))).value)),
					(((ParseNode) (values.get(nvalues - 4))).value),
					(Object[]) (((ParseNode) (values.get(nvalues - 3))).value),
					(ObjectArrayList) ((((ParseNode) (values.get(nvalues - 2))).value)),
					(((Boolean) (((ParseNode) (values.get(nvalues - 1))).value))),
					(((ParseNode) (values.get(nvalues - 0))).value));
			// Same exact-size test as case 3: tree and nodeInfo are replaced by the pending lists
			// at the current depth, and both stacks shrink by one together.
			if (context.fieldBuffer.size() == context.rowCount + 1) {
				select.tree = SelectTreeNode.readNodes((ObjectArrayList) context.fieldBuffer.remove(context.rowCount));
				select.nodeInfo = SqlNodeInfo.fromList((ObjectArrayList) context.rowBuffer.remove(context.rowCount));
			}
			return new ParseNode(16, select);
		}
		case 67: {
			head = null;
			// Builds a SelectBuilder from four values read from nvalues - 3 up to the top:
			// columns, from part, join list and where part.
			firstToken = (((ParseNode) (values.get(nvalues - 4))));
			Object columns = (((ParseNode) (values.get(nvalues - 3))).value);
			Object from = (((ParseNode) (values.get(nvalues - 2))).value);
			ObjectArrayList joins = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object where = (((ParseNode) (values.get(nvalues - 0))).value);
			SelectBuilder select = new SelectBuilder(columns, from, joins, where);
			return new ParseNode(15, select);
		}
		case 68: {
			head = null;
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object cells = (((ParseNode) (values.get(nvalues - 0))).value);
			// Case 68 passes null for the column names. Case 69 reads the names two symbols down,
			// between the table and the values.
			InsertStatement insert = new InsertStatement(table, null, cells);
			return new ParseNode(11, insert);
		}
		case 69: {
			head = null;
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 4))).value)));
			ObjectArrayList names = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object cells = (((ParseNode) (values.get(nvalues - 0))).value);
			InsertStatement insert = new InsertStatement(table, names, cells);
			return new ParseNode(11, insert);
		}
		case 70: {
			head = null;
			// Cases 70 to 72 let the values part be a row list, a select or a Parameter, all under
			// kind 54, so InsertStatement receives it as a plain Object.
			ObjectArrayList rows = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(54, rows);
		}
		case 71: {
			head = null;
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(54, select);
		}
		case 72: {
			head = null;
			Parameter macro = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(54, macro);
		}
		case 73: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			ConnectionProperties properties = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Case 73 takes a Boolean flag and the name properties. Case 74 also reads an option
			// map at the top.
			DropSequenceCommand sequence = new DropSequenceCommand(exists, properties);
			return new ParseNode(30, sequence);
		}
		case 74: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 2))).value)));
			ConnectionProperties properties = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Case 74 refuses a map holding key 132. A null map passes the check.
			if (options != null && options.containsKey(132)) {
				String error2 = "Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.";
				throw ErrorFactory.create(error2, 270336);
			}
			DropSequenceStatement sequence = new DropSequenceStatement(exists, properties, options);
			return new ParseNode(29, sequence);
		}
		case 75: {
			head = null;
			ConnectionProperties properties = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Case 75 applies the same test with key 130 before building the AlterSequenceCommand.
			if (options != null && options.containsKey(130)) {
				String error2 = "Syntax Error: START properity can't be used in ALTER SEQUENCE.";
				throw ErrorFactory.create(error2, 270336);
			}
			AlterSequenceCommand sequence = new AlterSequenceCommand(properties, options);
			return new ParseNode(31, sequence);
		}
		case 76: {
			// Cases 76 and 77 make the option map optional: 76 yields null, and 77 forwards the
			// map it finds.
			return new ParseNode(135, null);
		}
		case 77: {
			head = null;
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(135, options);
		}
		case 78: {
			head = null;
			// The symbol's value is itself a ParseNode. The outer node is discarded and the inner
			// one supplies the kind and value. Case 79 adds to the map from nvalues - 1 in place,
			// so a repeated option goes through setOption on the same map again.
			ParseNode property = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			IntObjectMap options = new IntObjectMap();
			// Each option node carries its option code as its kind, and SequenceOptions.setOption stores
			// the value under it.
			SequenceOptions.setOption(options, property.kind, property.value);
			return new ParseNode(136, options);
		}
		case 79: {
			head = null;
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 1))).value)));
			ParseNode property = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			SequenceOptions.setOption(options, property.kind, property.value);
			return new ParseNode(136, options);
		}
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87: {
			head = null;
			// Cases 80 to 87 unwrap one level and forward the inner option node, not its value, so
			// cases 78 and 79 can still read both its kind and its value.
			ParseNode option = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(134, option);
		}
		case 88: {
			head = null;
			ParseNode type = (((ParseNode) (values.get(nvalues - 1))));
			// The type keyword is looked up with SqlType.lookupTypeInfo. Only a non-null result
			// whose first entry is 1 and whose second is SMALLINT, TINYINT, INTEGER or BIGINT is
			// accepted, and that JDBC code replaces the value of the keyword node one symbol down.
			// Example: {1, Types.INTEGER} stores Integer 4, while a null result or {1,
			// Types.VARCHAR} throws with code 270336.
			int[] code = SqlType.lookupTypeInfo((String) (((ParseNode) (values.get(nvalues - 0))).value));
			if (code != null
					&& code[0] == 1
					&& (code[1] == Types.SMALLINT || code[1] == Types.TINYINT || code[1] == Types.INTEGER || code[1] == Types.BIGINT)) {
				type.value = new Integer(code[1]);
			} else {
				throw ErrorFactory.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
						270336);
			}
			return new ParseNode(126, type);
		}
		case 89: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 1))));
			// Cases 89 to 99 reuse the keyword's own node as the option, overwriting its value
			// with the number read at the top. The node keeps the keyword's kind, which is what
			// setOption later keys on.
			option.value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(127, option);
		}
		case 90: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 1))));
			option.value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(132, option);
		}
		case 91: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 1))));
			option.value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(128, option);
		}
		case 92: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 0))));
			// The bare forms 92, 94, 96 and 98 set the value of the node at the top to null.
			option.value = null;
			return new ParseNode(129, option);
		}
		case 93: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 1))));
			option.value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(129, option);
		}
		case 94: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 0))));
			option.value = null;
			return new ParseNode(130, option);
		}
		case 95: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 1))));
			option.value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(130, option);
		}
		case 96: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 0))));
			option.value = null;
			return new ParseNode(131, option);
		}
		case 97: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 1))));
			option.value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(131, option);
		}
		case 98: {
			head = null;
			ParseNode option = (((ParseNode) (values.get(nvalues - 0))));
			option.value = null;
			return new ParseNode(133, option);
		}
		case 99: {
			head = null;
			// Case 99 leaves the node's value as it already was, unlike case 98, which clears it.
			ParseNode option = (((ParseNode) (values.get(nvalues - 0))));
			return new ParseNode(133, option);
		}
		case 100: {
			head = null;
			// Cases 100 to 104 build transaction-control statements from at most one savepoint
			// name. Case 101 passes null, so RollbackCommand receives no name.
			CommitRequest in = new CommitRequest();
			return new ParseNode(34, in);
		}
		case 101: {
			head = null;
			RollbackCommand rollback = new RollbackCommand(null);
			return new ParseNode(35, rollback);
		}
		case 102: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			RollbackCommand rollback = new RollbackCommand(name);
			return new ParseNode(35, rollback);
		}
		case 103: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			SetSavepoint save = new SetSavepoint(name);
			return new ParseNode(36, save);
		}
		case 104: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			ReleaseSavepoint releases = new ReleaseSavepoint(name);
			return new ParseNode(37, releases);
		}
		case 105: {
			head = null;
			IntObjectMap list = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Cases 105 and 106 hand the option map to TransactionOptions.parse, with 138 and 139
			// as the first argument. Case 107 starts a transaction with null options instead of
			// parsing an empty map.
			SetTransactionCommand commit = new SetTransactionCommand(TransactionOptions.parse(138, list));
			return new ParseNode(32, commit);
		}
		case 106: {
			head = null;
			IntObjectMap list = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 0))).value)));
			StartTransaction stxc = new StartTransaction(TransactionOptions.parse(139, list));
			return new ParseNode(33, stxc);
		}
		case 107: {
			head = null;
			StartTransaction stxc = new StartTransaction(null);
			return new ParseNode(33, stxc);
		}
		case 108: {
			head = null;
			// As in cases 78 and 79, the option node is two unwraps deep. Case 109 reads the map
			// two symbols down, skipping the symbol between, and adds to it in place.
			ParseNode property = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			IntObjectMap options = new IntObjectMap();
			TransactionOptions.setOption(options, property.kind, property.value);
			return new ParseNode(137, options);
		}
		case 109: {
			head = null;
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 2))).value)));
			ParseNode property = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			TransactionOptions.setOption(options, property.kind, property.value);
			return new ParseNode(137, options);
		}
		case 110:
		case 111: {
			head = null;
			// Cases 110 and 111 forward the inner option node one level up, keeping its kind and
			// value.
			ParseNode option = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(138, option);
		}
		case 112: {
			head = null;
			// Cases 112 to 115 create option nodes of kind 140 with the values 1, 2, 4 and 8,
			// distinct powers of two. Cases 116 and 117 create kind 147 nodes holding Boolean.TRUE
			// or Boolean.FALSE.
			ParseNode option = new ParseNode(140, new Integer(1));
			return new ParseNode(139, option);
		}
		case 113: {
			head = null;
			ParseNode option = new ParseNode(140, new Integer(2));
			return new ParseNode(139, option);
		}
		case 114: {
			head = null;
			ParseNode option = new ParseNode(140, new Integer(4));
			return new ParseNode(139, option);
		}
		case 115: {
			head = null;
			ParseNode option = new ParseNode(140, new Integer(8));
			return new ParseNode(139, option);
		}
		case 116: {
			head = null;
			ParseNode option = new ParseNode(147, Boolean.TRUE);
			return new ParseNode(140, option);
		}
		case 117: {
			head = null;
			ParseNode option = new ParseNode(147, Boolean.FALSE);
			return new ParseNode(140, option);
		}
		case 118: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			ObjectArrayList params = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Case 118 calls with no database parameter. Case 119 reads a Parameter five symbols
			// down and passes it as the first argument, with the name and parameter list at
			// nvalues - 2 and nvalues - 1 as in 118.
			CallProcedure call = new CallProcedure(null, name, params);
			return new ParseNode(38, call);
		}
		case 119: {
			head = null;
			Parameter dbName = (((Parameter) (((ParseNode) (values.get(nvalues - 5))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			ObjectArrayList params = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			CallProcedure call = new CallProcedure(dbName, name, params);
			return new ParseNode(38, call);
		}
		case 120:
		case 121: {
			// Cases 120 and 121 give a null parameter list, not an empty one. Case 122 takes the
			// list one symbol down, between two symbols.
			return new ParseNode(122, null);
		}
		case 122: {
			head = null;
			ObjectArrayList params = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			return new ParseNode(122, params);
		}
		case 123: {
			head = null;
			// Cases 123 and 124 build the parameter list with capacity 10 and append later
			// Parameters to the same list.
			Parameter param = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList params = new ObjectArrayList(10);
			params.add(param);
			return new ParseNode(121, params);
		}
		case 124: {
			head = null;
			ObjectArrayList params = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Parameter param = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			params.add(param);
			return new ParseNode(121, params);
		}
		case 125: {
			head = null;
			Boolean unique = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			ConnectionProperties exists = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			TableOption option = new TableOption(unique, exists);
			return new ParseNode(5, option);
		}
		case 126: {
			head = null;
			ParseNode type = (((ParseNode) (values.get(nvalues - 3))));
			Boolean temporary = (((Boolean) (((ParseNode) (values.get(nvalues - 2))).value)));
			ConnectionProperties exists = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object like = ((((ParseNode) (values.get(nvalues - 0))).value));
			// Case 126 passes null for both the column and constraint lists, with the top value as
			// the last argument. Cases 127 and 128 unpack the two-slot array built by cases 129 to
			// 131, whose slot 1 may be null. Case 128 passes the select at the top as that last
			// argument.
			CreateTableDdl create = new CreateTableDdl(type, temporary, exists, null, null, like);
			return new ParseNode(4, create);
		}
		case 127: {
			head = null;
			ParseNode type = (((ParseNode) (values.get(nvalues - 5))));
			Boolean temporary = (((Boolean) (((ParseNode) (values.get(nvalues - 4))).value)));
			ConnectionProperties exists = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 3))).value)));
			ObjectArrayList[] columns = (((ObjectArrayList[]) (((ParseNode) (values.get(nvalues - 1))).value)));
			CreateTableDdl create = new CreateTableDdl(type, temporary, exists, columns[0], columns[1], null);
			return new ParseNode(4, create);
		}
		case 128: {
			head = null;
			ParseNode type = (((ParseNode) (values.get(nvalues - 6))));
			Boolean temporary = (((Boolean) (((ParseNode) (values.get(nvalues - 5))).value)));
			ConnectionProperties exists = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 4))).value)));
			ObjectArrayList[] columns = (((ObjectArrayList[]) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object select = ((((ParseNode) (values.get(nvalues - 0))).value));
			CreateTableDdl create = new CreateTableDdl(type, temporary, exists, columns[0], columns[1], select);
			return new ParseNode(4, create);
		}
		case 129: {
			head = null;
			KeyWrapper column = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 1))).value)));
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Refuses a column type whose getType is -80298029. The message adds "need more
			// definition information" when lookupTypeInfo knows the type spec, and "is incorrect"
			// when the lookup returns null. Example: a spec unknown to the lookup throws "... is
			// incorrect" with code 270336.
			if (type.getType() == -80298029) {
				String msg = "Syntax Error: type " + type.getTypeSpec()
						+ (SqlType.lookupTypeInfo(type.getTypeSpec()) != null ? " need more definition information" : " is incorrect");
				throw ErrorFactory.create(msg, 270336);
			}
			// Starts the {columns, constraints} pair with an empty column list of capacity 10 and
			// no constraint list. The column name from the KeyWrapper is written into the SqlType
			// itself before it is added.
			ObjectArrayList[] yyval_value = {
					new ObjectArrayList(10),
					null
			};
			type.setName(column.asString());
			yyval_value[0].add(type);
			return new ParseNode(84, yyval_value);
		}
		case 130: {
			head = null;
			ObjectArrayList[] yyval_value = (((ObjectArrayList[]) (((ParseNode) (values.get(nvalues - 3))).value)));
			KeyWrapper column = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 1))).value)));
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			if (type.getType() == -80298029) {
				String msg = "Syntax Error: type " + type.getTypeSpec()
						+ (SqlType.lookupTypeInfo(type.getTypeSpec()) != null ? " need more definition information" : " is incorrect");
				throw ErrorFactory.create(msg, 270336);
			}
			type.setName(column.asString());
			yyval_value[0].add(type);
			return new ParseNode(84, yyval_value);
		}
		case 131: {
			head = null;
			ObjectArrayList[] yyval_value = (((ObjectArrayList[]) (((ParseNode) (values.get(nvalues - 2))).value)));
			TableConstraint indexColumn = (((TableConstraint) (((ParseNode) (values.get(nvalues - 0))).value)));
			// The constraint list is created on the first constraint only, so a table without
			// constraints keeps null in slot 1. Cases 130 and 131 extend the same array object in
			// place.
			if (yyval_value[1] == null) {
				yyval_value[1] = new ObjectArrayList();
			}
			yyval_value[1].add(indexColumn);
			return new ParseNode(84, yyval_value);
		}
		case 132: {
			head = null;
			// Cases 132 and 133 let a select or a Parameter stand in the same place under kind 71.
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(71, select);
		}
		case 133: {
			head = null;
			Parameter macro = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(71, macro);
		}
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 148:
		case 149: {
			head = null;
			// These sixteen cases forward the symbol's whole ParseNode as the value rather than
			// its value, so a later rule can read both the token's kind and its value.
			ParseNode node = (((ParseNode) (values.get(nvalues - 0))));
			return new ParseNode(44, node);
		}
		case 150: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(45, name);
		}
		case 151: {
			head = null;
			// Case 150 takes a name string directly. Case 151 finds it inside a nested ParseNode.
			String name = (String) (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)).value);
			return new ParseNode(45, name);
		}
		case 152: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(46, name);
		}
		case 153: {
			head = null;
			Object object2 = (((ParseNode) (values.get(nvalues - 0))).value);
			// Case 153 accepts only a DbValue and uses the asString of its source as the column
			// name. Any other value throws with code 270336.
			if (object2 instanceof DbValue) {
				String name = ((DbValue) object2).getSource().asString();
				return new ParseNode(46, name);
			} else {
				String error = "Syntax Error: {v 'columnName'} should be used as column name";
				throw ErrorFactory.create(error, 270336);
			}
		}
		case 154: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Case 154 starts a KeyWrapper from one name. Case 155 adds the next part to the
			// KeyWrapper two symbols down.
			KeyWrapper yyval_value = new KeyWrapper(name);
			return new ParseNode(47, yyval_value);
		}
		case 155: {
			head = null;
			KeyWrapper yyval_value = (KeyWrapper) (((ParseNode) (values.get(nvalues - 2))).value);
			String tName = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Mutates the KeyWrapper from the earlier symbol in place, appending the later
			// identifier as its next name part.
			yyval_value.setFromString(tName);
			return new ParseNode(47, yyval_value);
		}
		case 156: {
			head = null;
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList kList = new ObjectArrayList(10);
			kList.add(value);
			return new ParseNode(80, kList);
		}
		case 157: {
			head = null;
			ObjectArrayList kList = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			kList.add(value);
			return new ParseNode(80, kList);
		}
		case 158: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(72, value);
		}
		case 159: {
			head = null;
			Object node2 = (((ParseNode) (values.get(nvalues - 1))).value);
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 159 and 160 attach a label through wrapNode, reading the value one or two
			// symbols below the label. Case 158 forwards the value without a label.
			DbValue v = wrapNode(node2, label);
			return new ParseNode(72, v);
		}
		case 160: {
			head = null;
			Object node2 = (((ParseNode) (values.get(nvalues - 2))).value);
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			DbValue v = wrapNode(node2, label);
			return new ParseNode(72, v);
		}
		case 161: {
			head = null;
			// Case 161 yields an empty String array and case 162 a one-element array holding the
			// name one symbol down. Both share kind 72 with the labelled values above, so a reader
			// of that kind must accept both shapes.
			String names[] = {};
			return new ParseNode(72, names);
		}
		case 162: {
			head = null;
			String value = (String) (((ParseNode) (values.get(nvalues - 1))).value);
			String names[] = {
					value
			};
			return new ParseNode(72, names);
		}
		case 163: {
			head = null;
			// Kind 87 carries either a Boolean or an ObjectArrayList: case 163 forwards a Boolean,
			// 164 the list one symbol down, and 165 defaults to Boolean.FALSE.
			Boolean yyval_value = (((Boolean) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(87, yyval_value);
		}
		case 164: {
			head = null;
			ObjectArrayList yyval_value = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			return new ParseNode(87, yyval_value);
		}
		case 165: {
			head = null;
			Boolean yyval_value = Boolean.FALSE;
			return new ParseNode(87, yyval_value);
		}
		case 166: {
			// Kind 48 is null when absent and Boolean.TRUE when present. Case 166 reads no symbol.
			return new ParseNode(48, null);
		}
		case 167: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(48, yyval_value);
		}
		case 168: {
			return new ParseNode(88, null);
		}
		case 169: {
			head = null;
			// Case 168 yields null, case 169 a bare Number, and case 170 the same kind of Number
			// wrapped in a one-element array. A consumer can therefore tell the percent form from
			// the plain count by the array.
			Number value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(88, value);
		}
		case 170: {
			head = null;
			Number value = (((Number) (((ParseNode) (values.get(nvalues - 1))).value)));
			// The range test uses intValue, so fractions are truncated before the check: 100.7
			// passes as 100 and -0.5 as 0, while 101 and -1 throw. The stored value is the
			// original Number, not the truncated one.
			if (value.intValue() < 0 || value.intValue() > 100) {
				String error = "Syntax Error: n of 'top n percent' should between 0~100.";
				throw ErrorFactory.create(error, 270336);
			}
			Object[] yyval_value = {
					value
			};
			return new ParseNode(88, yyval_value);
		}
		case 171: {
			head = null;
			Object term = (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 171 and 172 build the group list; 172 appends to the list from nvalues - 2 in
			// place.
			ObjectArrayList group_by = new ObjectArrayList(10);
			group_by.add(term);
			return new ParseNode(81, group_by);
		}
		case 172: {
			head = null;
			ObjectArrayList group_by = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object term = (((ParseNode) (values.get(nvalues - 0))).value);
			group_by.add(term);
			return new ParseNode(81, group_by);
		}
		case 173:
		case 174: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 173 and 174 make ConnectionProperties from a bare name. Cases 175 and 176 add
			// schema and database parts.
			ConnectionProperties properties = new ConnectionProperties(name);
			return new ParseNode(74, properties);
		}
		case 175: {
			head = null;
			String database = (String) (((ParseNode) (values.get(nvalues - 4))).value);
			String schema2 = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			String table = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// The database part "_CURRENT_", compared without regard to case, becomes null, so
			// "_current_" also selects no explicit database.
			if (database.equalsIgnoreCase("_CURRENT_")) {
				database = null;
			}
			ConnectionProperties properties = new ConnectionProperties(database, schema2, table, null);
			return new ParseNode(74, properties);
		}
		case 176: {
			head = null;
			String schema2 = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			String table = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// The same marker in the schema position becomes a null schema.
			if (schema2.equalsIgnoreCase("_CURRENT_")) {
				schema2 = null;
			}
			ConnectionProperties properties = new ConnectionProperties(null, schema2, table, null);
			return new ParseNode(74, properties);
		}
		case 177: {
			head = null;
			// Kind 76 sources come in four forms: named tables (177), a position into the current
			// depth's subquery list (178), a join read one symbol down and marked correlated
			// (179), and a ColumnQuery (180).
			ConnectionProperties name__Table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(76, name__Table);
		}
		case 178: {
			head = null;
			// The index is the last position in the fieldBuffer list at index rowCount, so it
			// points at the subquery that case 392 most recently added at this depth. Example:
			// after two subqueries at depth 0 the list has two entries and the position is 1; an
			// empty list gives -1. fieldBuffer must already hold index rowCount.
			ColumnPosition position = new ColumnPosition(((ObjectArrayList) context.fieldBuffer.get(context.rowCount)).size() - 1,
					context.getSourceHandle());
			return new ParseNode(76, position);
		}
		case 179: {
			head = null;
			JoinTable joined = (JoinTable) (((ParseNode) (values.get(nvalues - 1))).value);
			// The join is marked correlated in place, and the same JoinTable object is returned.
			joined.correlated = true;
			return new ParseNode(76, joined);
		}
		case 180: {
			head = null;
			ObjectArrayList options = (ObjectArrayList) (((ParseNode) (values.get(nvalues - 6))).value);
			String name = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			ObjectArrayList params = (ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value);
			// The options list is read six symbols down, the name three down and the parameters
			// one down. The parser's source handle and name go into the ColumnQuery.
			ColumnQuery query = new ColumnQuery(name, params, options, context.getSourceHandle(), context.getSourceName());
			return new ParseNode(76, query);
		}
		case 181: {
			head = null;
			ConnectionProperties name__Table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(75, name__Table);
		}
		case 182: {
			head = null;
			ConnectionProperties name__Table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 182 and 183 alias a table through setName, which sets the alias for
			// ConnectionProperties. They differ only in whether one symbol sits between the table
			// and the label.
			setName(name__Table, label);
			return new ParseNode(75, name__Table);
		}
		case 183: {
			head = null;
			ConnectionProperties name__Table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 2))).value)));
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			setName(name__Table, label);
			return new ParseNode(75, name__Table);
		}
		case 184: {
			head = null;
			Object node1 = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(77, node1);
		}
		case 185: {
			head = null;
			Object column = (((ParseNode) (values.get(nvalues - 1))).value);
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 185 and 186 alias a select item the same way. setName ignores values that are
			// neither AbstractExpression nor ConnectionProperties, so such an item keeps no label.
			setName(column, label);
			return new ParseNode(77, column);
		}
		case 186: {
			head = null;
			Object column = (((ParseNode) (values.get(nvalues - 2))).value);
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			setName(column, label);
			return new ParseNode(77, column);
		}
		case 187: {
			head = null;
			Object node1 = (((ParseNode) (values.get(nvalues - 11))).value);
			String name = (String) (((ParseNode) (values.get(nvalues - 8))).value);
			Object start = (((ParseNode) (values.get(nvalues - 6))).value);
			Object step = (((ParseNode) (values.get(nvalues - 3))).value);
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 187 and 188 read the same five values and build a SequenceQuery with the
			// parser's source handle. Case 187 has one extra symbol between the step and the
			// label, so its other offsets are one higher.
			SequenceQuery sequence = new SequenceQuery(node1, name, start, step, label, context.getSourceHandle());
			return new ParseNode(77, sequence);
		}
		case 188: {
			head = null;
			Object node1 = (((ParseNode) (values.get(nvalues - 10))).value);
			String name = (String) (((ParseNode) (values.get(nvalues - 7))).value);
			Object start = (((ParseNode) (values.get(nvalues - 5))).value);
			Object step = (((ParseNode) (values.get(nvalues - 2))).value);
			String label = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			SequenceQuery sequence = new SequenceQuery(node1, name, start, step, label, context.getSourceHandle());
			return new ParseNode(77, sequence);
		}
		case 189: {
			head = null;
			Object name = (((ParseNode) (values.get(nvalues - 12))).value);
			KeyWrapper column = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 9))).value)));
			KeyWrapper curr = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 7))).value)));
			ObjectArrayList params = (ObjectArrayList) (((ParseNode) (values.get(nvalues - 4))).value);
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 189 and 190 likewise differ by one symbol between the parameter list and the
			// label. Both build a PseudoColumnQuery from name, column, current key, parameters and
			// label.
			PseudoColumnQuery query = new PseudoColumnQuery(name, column, curr, params, value, context.getSourceHandle());
			return new ParseNode(77, query);
		}
		case 190: {
			head = null;
			Object name = (((ParseNode) (values.get(nvalues - 11))).value);
			KeyWrapper column = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 8))).value)));
			KeyWrapper curr = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 6))).value)));
			ObjectArrayList params = (ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value);
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			PseudoColumnQuery query = new PseudoColumnQuery(name, column, curr, params, value, context.getSourceHandle());
			return new ParseNode(77, query);
		}
		case 191: {
			head = null;
			Object node1 = (((ParseNode) (values.get(nvalues - 3))).value);
			ParseNode kind = (((ParseNode) (values.get(nvalues - 2))));
			Object value = (((ParseNode) (values.get(nvalues - 1))).value);
			Object condition = (((ParseNode) (values.get(nvalues - 0))).value);
			// A join takes its left side three symbols down and its type from the kind of the node
			// two down. Its flag is true only when that node's value is the Boolean.TRUE constant,
			// compared by reference. The joined source and the condition follow.
			JoinTable join = new JoinTable(node1, value, kind.kind, kind.value == Boolean.TRUE, condition);
			return new ParseNode(61, join);
		}
		case 192: {
			head = null;
			JoinTable join = (JoinTable) (((ParseNode) (values.get(nvalues - 3))).value);
			ParseNode kind = (((ParseNode) (values.get(nvalues - 2))));
			Object value = (((ParseNode) (values.get(nvalues - 1))).value);
			Object condition = (((ParseNode) (values.get(nvalues - 0))).value);
			// Case 192 chains joins to the left: the earlier JoinTable becomes the left side of
			// the new one, so three sources joined in order give join(join(a, b), c).
			join = new JoinTable(join, value, kind.kind, kind.value == Boolean.TRUE, condition);
			return new ParseNode(61, join);
		}
		case 193: {
			// The join condition is null when absent (193), a condition accepted by
			// checkBooleanExpr (194), or the column list one symbol down (195), so a consumer has
			// to handle three shapes.
			return new ParseNode(60, null);
		}
		case 194: {
			head = null;
			Object condition = checkBooleanExpr((((ParseNode) (values.get(nvalues - 0))).value), context.getSourceCode(), context.getSourceName());
			return new ParseNode(60, condition);
		}
		case 195: {
			head = null;
			ObjectArrayList condition = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			return new ParseNode(60, condition);
		}
		case 196: {
			head = null;
			Object table3 = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(78, table3);
		}
		case 197: {
			head = null;
			JoinTable table3 = (JoinTable) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(78, table3);
		}
		case 198: {
			head = null;
			Object column = (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 198 to 201 build two separate lists, of kinds 83 and 93. Each starts with
			// capacity 10 and appends in place.
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(column);
			return new ParseNode(83, list);
		}
		case 199: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object column = (((ParseNode) (values.get(nvalues - 0))).value);
			list.add(column);
			return new ParseNode(83, list);
		}
		case 200: {
			head = null;
			Object column = (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(column);
			return new ParseNode(93, list);
		}
		case 201: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object column = (((ParseNode) (values.get(nvalues - 0))).value);
			list.add(column);
			return new ParseNode(93, list);
		}
		case 202: {
			head = null;
			// Case 202 converts the value with RowUtil.convert using the parser's source code and
			// name, without the type check that checkBooleanExpr adds.
			Object yyval_value = RowUtil.convert((((ParseNode) (values.get(nvalues - 0))).value), context.getSourceCode(),
					context.getSourceName());
			return new ParseNode(92, yyval_value);
		}
		case 203: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(68, type);
		}
		case 204: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Column attributes modify the SqlType in place and return the same object, so
			// attributes accumulate in the order they are written. The type is read one or two
			// symbols down depending on the rule's length.
			type.setNotNull(true);
			return new ParseNode(68, type);
		}
		case 205: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 1))).value)));
			type.setUnique(true);
			return new ParseNode(68, type);
		}
		case 206: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 1))).value)));
			type.setPrimaryKey(true);
			return new ParseNode(68, type);
		}
		case 207: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 2))).value)));
			type.setDefaultValue((((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(68, type);
		}
		case 208: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Case 208 sets signed to 1 and case 209 sets it to 0, reading the type one or two
			// symbols down.
			type.setSigned(1);
			return new ParseNode(68, type);
		}
		case 209: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 2))).value)));
			type.setSigned(0);
			return new ParseNode(68, type);
		}
		case 210: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 1))).value)));
			type.setAutoIncrement(true);
			return new ParseNode(68, type);
		}
		case 211: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 2))).value)));
			type.setCollation((((String) (((ParseNode) (values.get(nvalues - 0))).value))));
			return new ParseNode(68, type);
		}
		case 212: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(70, type);
		}
		case 213: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 2))).value)));
			// Case 213 adds a dimension of -1 when no size is given. Case 214 adds the given size
			// after refusing values of 0 or less, so 5 adds 5 while 0 or -3 throw with code
			// 270336.
			type.addTypeDimension(-1);
			return new ParseNode(70, type);
		}
		case 214: {
			head = null;
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 3))).value)));
			Number dimension = (((Number) (((ParseNode) (values.get(nvalues - 1))).value)));
			if (dimension.intValue() <= 0) {
				throw ErrorFactory.create("The dimension of array can not be " + dimension + ".",
						270336);
			} else {
				type.addTypeDimension(dimension.intValue());
			}
			return new ParseNode(70, type);
		}
		case 215: {
			head = null;
			// Cases 215 to 220 build the base type through the SqlType factory that matches the
			// parts present: name only, one number, precision and scale, a string with a false or
			// true flag, or a string plus length.
			SqlType type = SqlType.forType(((KeyWrapper) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(69, type);
		}
		case 216: {
			head = null;
			SqlType type = SqlType.forPrecision((((KeyWrapper) (((ParseNode) (values.get(nvalues - 3))).value))),
					(((Number) (((ParseNode) (values.get(nvalues - 1))).value))).intValue());
			return new ParseNode(69, type);
		}
		case 217: {
			head = null;
			KeyWrapper value = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 5))).value)));
			Number precision = (((Number) (((ParseNode) (values.get(nvalues - 3))).value)));
			Number scale = (((Number) (((ParseNode) (values.get(nvalues - 1))).value)));
			SqlType type = SqlType.forPrecisionScale(value, precision.intValue(), scale.intValue());
			return new ParseNode(69, type);
		}
		case 218: {
			head = null;
			SqlType type = SqlType.forStringFlagged((((KeyWrapper) (((ParseNode) (values.get(nvalues - 3))).value))),
					(((String) (((ParseNode) (values.get(nvalues - 1))).value))), false);
			return new ParseNode(69, type);
		}
		case 219: {
			head = null;
			SqlType type = SqlType.forStringFlagged((((KeyWrapper) (((ParseNode) (values.get(nvalues - 3))).value))),
					(((String) (((ParseNode) (values.get(nvalues - 1))).value))), true);
			return new ParseNode(69, type);
		}
		case 220: {
			head = null;
			SqlType type = SqlType.forStringLength((((KeyWrapper) (((ParseNode) (values.get(nvalues - 5))).value))),
					(((String) (((ParseNode) (values.get(nvalues - 3))).value))),
					(((Number) (((ParseNode) (values.get(nvalues - 1))).value))).intValue());
			return new ParseNode(69, type);
		}
		case 221: {
			// Cases 221 and 222 make the condition optional; when present, it must pass
			// checkBooleanExpr.
			return new ParseNode(55, null);
		}
		case 222: {
			head = null;
			Object limit = checkBooleanExpr((((ParseNode) (values.get(nvalues - 0))).value), context.getSourceCode(), context.getSourceName());
			return new ParseNode(55, limit);
		}
		case 223: {
			// Kind 51 is null, a name list or a single name string, so readers must accept three
			// shapes.
			return new ParseNode(51, null);
		}
		case 224: {
			head = null;
			ObjectArrayList yyval_value = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(51, yyval_value);
		}
		case 225: {
			head = null;
			String yyval_value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(51, yyval_value);
		}
		case 226: {
			head = null;
			// Cases 226 and 227 grow a name list of capacity 10 in place.
			String name_list = (((String) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList name_sequence = new ObjectArrayList(10);
			name_sequence.add(name_list);
			return new ParseNode(52, name_sequence);
		}
		case 227: {
			head = null;
			ObjectArrayList name_sequence = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			String name = (((String) (((ParseNode) (values.get(nvalues - 0))).value)));
			name_sequence.add(name);
			return new ParseNode(52, name_sequence);
		}
		case 228: {
			// Kinds 49 and 57 follow the optional pattern: 228 gives null and 229 a list; 230
			// gives null, 231 TRUE and 232 FALSE, so kind 57 is a three-state Boolean.
			return new ParseNode(49, null);
		}
		case 229: {
			head = null;
			ObjectArrayList yyval_value = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(49, yyval_value);
		}
		case 230: {
			return new ParseNode(57, null);
		}
		case 231: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(57, yyval_value);
		}
		case 232: {
			head = null;
			Boolean yyval_value = Boolean.FALSE;
			return new ParseNode(57, yyval_value);
		}
		case 233: {
			return new ParseNode(56, null);
		}
		case 234: {
			head = null;
			// Case 234 stores the condition only after checkBooleanExpr accepts it; case 233
			// stores null.
			Object duplicate = checkBooleanExpr((((ParseNode) (values.get(nvalues - 0))).value), context.getSourceCode(), context.getSourceName());
			return new ParseNode(56, duplicate);
		}
		case 235: {
			return new ParseNode(53, null);
		}
		case 236: {
			head = null;
			Object tName = (((ParseNode) (values.get(nvalues - 5))).value);
			ParseNode error = (((ParseNode) (values.get(nvalues - 4))));
			Object fun = (((ParseNode) (values.get(nvalues - 2))).value);
			Object cell = (((ParseNode) (values.get(nvalues - 0))).value);
			// Builds a five-slot array: a target value; TRUE when the node four symbols down has a
			// non-zero kind, null otherwise; a fixed Boolean; then two values. Cases 236 and 238
			// read the fourth slot's value two symbols down and store TRUE, while 237 and 239 read
			// it three down and store FALSE. Cases 238 and 239 have no target and put null in slot
			// 0.
			Object[] vlist = new Object[] {
					tName,
					error.kind != 0 ? Boolean.TRUE : null,
					Boolean.TRUE,
					fun,
					cell
			};
			return new ParseNode(53, vlist);
		}
		case 237: {
			head = null;
			Object tName = (((ParseNode) (values.get(nvalues - 5))).value);
			ParseNode error = (((ParseNode) (values.get(nvalues - 4))));
			Object fun = (((ParseNode) (values.get(nvalues - 3))).value);
			Object cell = (((ParseNode) (values.get(nvalues - 0))).value);
			Object[] vlist = new Object[] {
					tName,
					error.kind != 0 ? Boolean.TRUE : null,
					Boolean.FALSE,
					fun,
					cell
			};
			return new ParseNode(53, vlist);
		}
		case 238: {
			head = null;
			ParseNode error = (((ParseNode) (values.get(nvalues - 4))));
			Object fun = (((ParseNode) (values.get(nvalues - 2))).value);
			Object cell = (((ParseNode) (values.get(nvalues - 0))).value);
			Object[] vlist = new Object[] {
					null,
					error.kind != 0 ? Boolean.TRUE : null,
					Boolean.TRUE,
					fun,
					cell
			};
			return new ParseNode(53, vlist);
		}
		case 239: {
			head = null;
			ParseNode error = (((ParseNode) (values.get(nvalues - 4))));
			Object fun = (((ParseNode) (values.get(nvalues - 3))).value);
			Object cell = (((ParseNode) (values.get(nvalues - 0))).value);
			Object[] vlist = new Object[] {
					null,
					error.kind != 0 ? Boolean.TRUE : null,
					Boolean.FALSE,
					fun,
					cell
			};
			return new ParseNode(53, vlist);
		}
		case 240: {
			// Kind 50 is null, or a list forwarded unchanged.
			return new ParseNode(50, null);
		}
		case 241: {
			head = null;
			ObjectArrayList yyval_value = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(50, yyval_value);
		}
		case 242: {
			return new ParseNode(58, null);
		}
		case 243: {
			head = null;
			Number value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Kind 58 is null or a two-slot array {first, second}, where the first slot is null
			// when only one value is written. Example: 20 alone gives {null, 20}, and 10 and 20
			// give {10, 20}. Cases 245 and 246 do the same with Parameters instead of Numbers.
			Object[] yyval_value = {
					null,
					value
			};
			return new ParseNode(58, yyval_value);
		}
		case 244: {
			head = null;
			Number start = (((Number) (((ParseNode) (values.get(nvalues - 2))).value)));
			Number value = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			Object[] yyval_value = {
					start,
					value
			};
			return new ParseNode(58, yyval_value);
		}
		case 245: {
			head = null;
			Parameter value = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			Object[] yyval_value = {
					null,
					value
			};
			return new ParseNode(58, yyval_value);
		}
		case 246: {
			head = null;
			Parameter start = (((Parameter) (((ParseNode) (values.get(nvalues - 2))).value)));
			Parameter value = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			Object[] yyval_value = {
					start,
					value
			};
			return new ParseNode(58, yyval_value);
		}
		case 247: {
			// Kind 59 is null or Boolean.TRUE.
			return new ParseNode(59, null);
		}
		case 248: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(59, yyval_value);
		}
		case 249: {
			head = null;
			// Cases 249 and 250 collect expressions into a list; 250 appends to the list from
			// nvalues - 2.
			Object expr = (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList yyval_value = new ObjectArrayList(10);
			yyval_value.add(expr);
			return new ParseNode(95, yyval_value);
		}
		case 250: {
			head = null;
			ObjectArrayList yyval_value = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object expr = (((ParseNode) (values.get(nvalues - 0))).value);
			yyval_value.add(expr);
			return new ParseNode(95, yyval_value);
		}
		case 251: {
			head = null;
			Object yyval_value = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(94, yyval_value);
		}
		case 252: {
			head = null;
			// Case 251 forwards the value. Case 252 takes the value between two symbols, dropping
			// the enclosing pair.
			Object yyval_value = (((ParseNode) (values.get(nvalues - 1))).value);
			return new ParseNode(94, yyval_value);
		}
		case 253: {
			head = null;
			// Case 253 keeps the enclosed value inside a one-element array. unwrapSingle removes
			// that array in buildBinaryExpr and in the IN cases 282, 283 and 432, where a longer
			// array is refused.
			Object[] yyval_value = {
					(((ParseNode) (values.get(nvalues - 1))).value)
			};
			return new ParseNode(94, yyval_value);
		}
		case 254:
		case 405: {
			head = null;
			Number number = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			// From here many expression rules come in twins: a case below 405 and its partner from
			// 405 up share one body, and the kind is chosen from actionNum, 96 for the lower
			// number and 97 for the upper. Changing a shared body changes both twins.
			return new ParseNode(actionNum == 254 ? 96 : 97, number);
		}
		case 255:
		case 406: {
			head = null;
			String keyword = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(actionNum == 255 ? 96 : 97, keyword);
		}
		case 256:
		case 407: {
			head = null;
			KeyWrapper column = (((KeyWrapper) (((ParseNode) (values.get(nvalues - 0))).value)));
			// A column name becomes a DbValue built from its KeyWrapper.
			DbValue v = new DbValue(column);
			return new ParseNode(actionNum == 256 ? 96 : 97, v);
		}
		case 257:
		case 259:
		case 279:
		case 285:
		case 408:
		case 410:
		case 429:
		case 435: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			// These cases forward a value unchanged. The shared test actionNum < 405 picks kind 96
			// for 257, 259, 279 and 285, and 97 for their twins.
			return new ParseNode(actionNum < 405 ? 96 : 97, value);
		}
		case 258:
		case 409: {
			// A rule that reads no symbol yields a null value under kind 96 or 97.
			return new ParseNode(actionNum == 258 ? 96 : 97, null);
		}
		case 260:
		case 411: {
			head = null;
			Parameter macro = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(actionNum == 260 ? 96 : 97, macro);
		}
		case 261:
		case 412: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			// A one-element list yields the element itself; a longer list becomes an Object[] row
			// value, and an empty list becomes an empty array. Example: one item a gives a, while
			// two items a and b give {a, b}, which unwrapSingle leaves alone.
			Object expr = list.size() == 1 ? list.get(0) : list.toArray();
			return new ParseNode(actionNum == 261 ? 96 : 97, expr);
		}
		case 262:
		case 413: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			// The list becomes the argument array of a Context with code -2.
			Context function = new Context(-2, list.toArray());
			return new ParseNode(actionNum == 262 ? 96 : 97, function);
		}
		case 263:
		case 414: {
			head = null;
			// Binary operator cases pass their fixed code, such as 1051 here, to buildBinaryExpr
			// with the operands two symbols apart. The operator symbol between them is not read.
			Object expr = buildBinaryExpr(1051, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 263 ? 96 : 97, expr);
		}
		case 264:
		case 415: {
			head = null;
			Object expr = buildBinaryExpr(1061, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 264 ? 96 : 97, expr);
		}
		case 265:
		case 416: {
			head = null;
			Object expr = buildBinaryExpr(1062, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 265 ? 96 : 97, expr);
		}
		case 266:
		case 417: {
			head = null;
			Object expr = buildBinaryExpr(1052, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 266 ? 96 : 97, expr);
		}
		case 267:
		case 418: {
			head = null;
			Object expr = buildBinaryExpr(1053, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 267 ? 96 : 97, expr);
		}
		case 268:
		case 419: {
			head = null;
			Object expr = buildBinaryExpr(1054, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 268 ? 96 : 97, expr);
		}
		case 269:
		case 420: {
			head = null;
			Object expr = buildBinaryExpr(1055, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 269 ? 96 : 97, expr);
		}
		case 270: {
			head = null;
			Object start = (((ParseNode) (values.get(nvalues - 2))).value);
			Object end = (((ParseNode) (values.get(nvalues - 0))).value);
			// Case 270 has no twin. It builds a Context with code 17 from the two values directly,
			// without buildBinaryExpr, so one-element arrays are not collapsed.
			Context expr = new Context(17, new Object[] {
					start,
					end
			});
			return new ParseNode(96, expr);
		}
		case 271:
		case 421: {
			head = null;
			Object expr = buildBinaryExpr(1036, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 271 ? 96 : 97, expr);
		}
		case 272:
		case 273:
		case 274:
		case 422:
		case 423:
		case 424: {
			head = null;
			Object left = (((ParseNode) (values.get(nvalues - 2))).value);
			ParseNode op = (((ParseNode) (values.get(nvalues - 1))));
			Object right = (((ParseNode) (values.get(nvalues - 0))).value);
			// Here the operator code is not fixed but taken from the kind of the middle symbol, so
			// three rules with different operator tokens share one body.
			Object expr = buildBinaryExpr(op.kind, left, right);
			return new ParseNode(actionNum < 405 ? 96 : 97, expr);
		}
		case 275:
		case 425: {
			head = null;
			Object expr = buildBinaryExpr(1042, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 275 ? 96 : 97, expr);
		}
		case 276:
		case 426: {
			head = null;
			Object expr = buildBinaryExpr(1043, (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 276 ? 96 : 97, expr);
		}
		case 277:
		case 427: {
			head = null;
			// Unary cases hand a fixed code and the top value to RowUtil.makeUnary; cases 277, 278
			// and 280 use 1041, 1026 and 1058.
			Object expr = RowUtil.makeUnary(1041, (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 277 ? 96 : 97, expr);
		}
		case 278:
		case 428: {
			head = null;
			Object expr = RowUtil.makeUnary(1026, (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 278 ? 96 : 97, expr);
		}
		case 280:
		case 430: {
			head = null;
			Object expr = RowUtil.makeUnary(1058, (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(actionNum == 280 ? 96 : 97, expr);
		}
		case 281:
		case 431: {
			head = null;
			Object expr2 = (((ParseNode) (values.get(nvalues - 2))).value);
			// The optional Boolean one symbol down picks the code: null gives 1077, and any
			// Boolean, even FALSE, gives 1076. The operand is two symbols down.
			Object expr = RowUtil.makeUnary(((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)) == null ? 1077 : 1076, expr2);
			return new ParseNode(actionNum == 281 ? 96 : 97, expr);
		}
		case 282: {
			head = null;
			Object left = (((ParseNode) (values.get(nvalues - 2))).value);
			Boolean positive = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object right = (((ParseNode) (values.get(nvalues - 0))).value);
			// A left side that is still an array after unwrapSingle, meaning a row of two or more
			// values, is refused with code 270336.
			Object check = unwrapSingle(left);
			if (check instanceof Object[]) {
				String message = "Syntax Error on IN expression.";
				throw ErrorFactory.create(message, 270336);
			}
			Object cond = unwrapSingle(right);
			// When the right side is a subquery info from case 392, its tag is set to 1081 before
			// RowSource.createIn; twin case 432 skips this tagging.
			if (cond instanceof SqlNodeInfo) {
				((SqlNodeInfo) cond).tag = 1081;
			}
			RowSource rw = RowSource.createIn(check, positive, cond);
			return new ParseNode(96, rw);
		}
		case 283:
		case 433: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 3))).value);
			Boolean positive = (((Boolean) (((ParseNode) (values.get(nvalues - 2))).value)));
			// Checks the left value as case 282 does, but keeps only a Boolean: FALSE when the
			// flag two symbols down is null, TRUE otherwise.
			if (unwrapSingle(value) instanceof Object[]) {
				throw ErrorFactory.create("Syntax Error on IN expression.", 270336);
			}
			Boolean ib = positive == null ? Boolean.FALSE : Boolean.TRUE;
			return new ParseNode(actionNum == 283 ? 96 : 97, ib);
		}
		case 284:
		case 434: {
			head = null;
			Object left = (((ParseNode) (values.get(nvalues - 3))).value);
			ParseNode op = (((ParseNode) (values.get(nvalues - 2))));
			Object right = (((ParseNode) (values.get(nvalues - 1))).value);
			Character escape = (((Character) (((ParseNode) (values.get(nvalues - 0))).value)));
			// The operator node carries both the kind passed to RowSource.createLike and a Boolean
			// value. The escape Character from case 318 or 319 is at the top.
			RowSource rw = RowSource.createLike(op.kind, left, right, escape, (Boolean) op.value);
			return new ParseNode(actionNum == 284 ? 96 : 97, rw);
		}
		case 286:
		case 436: {
			head = null;
			Boolean positive = (((Boolean) (((ParseNode) (values.get(nvalues - 7))).value)));
			// Case 286 reads the flag seven symbols down and the three operands at nvalues - 5, -
			// 3 and - 1, passing TRUE last. Case 287 reads the operands at - 4, - 2 and - 0, with
			// the flag at - 3, and passes null last.
			Object rw = RowSource.createBetween((((ParseNode) (values.get(nvalues - 5))).value), positive, (((ParseNode) (values.get(nvalues - 3))).value), (((ParseNode) (values.get(nvalues - 1))).value), Boolean.TRUE);
			return new ParseNode(actionNum == 286 ? 96 : 97, rw);
		}
		case 287:
		case 437: {
			head = null;
			Object rw = RowSource.createBetween((((ParseNode) (values.get(nvalues - 4))).value), (Boolean) (((ParseNode) (values.get(nvalues - 3))).value), (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 0))).value), null);
			return new ParseNode(actionNum == 287 ? 96 : 97, rw);
		}
		case 288: {
			head = null;
			// Cases 288 to 291 take the subquery info from case 392. Case 288 forwards it
			// untagged; 289 tags it 1082 and wraps it in a RowSource with the flag; 290 and 291
			// tag it 1083 and 1084 and forward it. The tag is written on the shared SqlNodeInfo,
			// the same object case 392 added to rowBuffer.
			SqlNodeInfo info = (((SqlNodeInfo) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(96, info);
		}
		case 289: {
			head = null;
			Boolean positive = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			SqlNodeInfo info = (((SqlNodeInfo) (((ParseNode) (values.get(nvalues - 0))).value)));
			info.tag = 1082;
			RowSource rw = new RowSource(1082, positive, info);
			return new ParseNode(96, rw);
		}
		case 290: {
			head = null;
			SqlNodeInfo info = (((SqlNodeInfo) (((ParseNode) (values.get(nvalues - 0))).value)));
			info.tag = 1083;
			return new ParseNode(96, info);
		}
		case 291: {
			head = null;
			SqlNodeInfo info = (((SqlNodeInfo) (((ParseNode) (values.get(nvalues - 0))).value)));
			info.tag = 1084;
			return new ParseNode(96, info);
		}
		case 292: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 3))).value);
			Object chain = (((ParseNode) (values.get(nvalues - 1))).value);
			Object[] tName;
			// Case 292 extends an index chain as case 51 does, but the base is taken as it is
			// rather than cast to KeyWrapper, and the chain element can be any value. Example:
			// value v with element e gives RowSource(1201, v, {e}), and a further element f gives
			// {e, f} on the same base.
			if (value instanceof RowSource
					&& ((RowSource) value).operator == 1201) {
				RowSource bit = (RowSource) value;
				value = bit.column;
				tName = (Object[]) bit.operand;
				tName = ByteArrayUtil.append(tName, chain);
			} else {
				tName = new Object[] {
						chain
				};
			}
			RowSource rw = new RowSource(1201, value, tName);
			return new ParseNode(96, rw);
		}
		case 293:
		case 443: {
			head = null;
			// Function-like cases use kinds 104 and 105. Case 293 builds an identifier from the
			// name two symbols down.
			Object utn = RowUtil.makeIdentifier((String) (((ParseNode) (values.get(nvalues - 2))).value));
			return new ParseNode(actionNum == 293 ? 104 : 105, utn);
		}
		case 294:
		case 444: {
			head = null;
			// Case 294 passes null as the second argument of RowUtil.makeFunction and case 295
			// passes TRUE. Each reads the name, argument list, ordering list and separator from
			// fixed offsets.
			Object uo = RowUtil.makeFunction((String) (((ParseNode) (values.get(nvalues - 5))).value), null, (ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value), (ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value), (String) (((ParseNode) (values.get(nvalues - 1))).value));
			return new ParseNode(actionNum == 294 ? 104 : 105, uo);
		}
		case 295:
		case 445: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 6))).value);
			ObjectArrayList args = (ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value);
			ObjectArrayList order = (ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value);
			String separator = (String) (((ParseNode) (values.get(nvalues - 1))).value);
			Object uo2 = RowUtil.makeFunction(name, Boolean.TRUE, args, order, separator);
			return new ParseNode(actionNum == 295 ? 104 : 105, uo2);
		}
		case 296:
		case 446: {
			head = null;
			String tName = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			// The star form is accepted only for COUNT, compared without regard to case, and
			// becomes a call with a one-element array holding null. Any other name throws with
			// code 270336.
			if (tName.equalsIgnoreCase("COUNT")) {
				Object uo2 = RowUtil.makeCall(tName, new Object[1]);
				return new ParseNode(actionNum == 296 ? 104 : 105, uo2);
			} else {
				throw ErrorFactory
						.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
								270336);
			}
		}
		case 297:
		case 447: {
			head = null;
			// Cases 297 to 299 pass the name and the stacked values straight to the matching
			// Context factory.
			Context uo3 = Context.createFunctionWithMode((String) (((ParseNode) (values.get(nvalues - 6))).value), (((ParseNode) (values.get(nvalues - 4))).value), (((ParseNode) (values.get(nvalues - 2))).value), (String) (((ParseNode) (values.get(nvalues - 1))).value));
			return new ParseNode(actionNum == 297 ? 104 : 105, uo3);
		}
		case 298:
		case 448: {
			head = null;
			Context uo4 = Context.createFunctionWithExtra((String) (((ParseNode) (values.get(nvalues - 7))).value), (((ParseNode) (values.get(nvalues - 5))).value), (((ParseNode) (values.get(nvalues - 3))).value), (((ParseNode) (values.get(nvalues - 1))).value));
			return new ParseNode(actionNum == 298 ? 104 : 105, uo4);
		}
		case 299:
		case 449: {
			head = null;
			Context uo5 = Context.createFunction((String) (((ParseNode) (values.get(nvalues - 5))).value), (((ParseNode) (values.get(nvalues - 3))).value), (((ParseNode) (values.get(nvalues - 1))).value));
			return new ParseNode(actionNum == 299 ? 104 : 105, uo5);
		}
		case 300:
		case 450: {
			head = null;
			// Cast cases default the missing numbers to 0: case 300 passes 0 and 0, case 301 a
			// length and 0, and case 302 both numbers, each converted with intValue.
			Context uo6 = Context.createCast((((ParseNode) (values.get(nvalues - 3))).value), (String) (((ParseNode) (values.get(nvalues - 1))).value), 0, 0);
			return new ParseNode(actionNum == 300 ? 104 : 105, uo6);
		}
		case 301:
		case 451: {
			head = null;
			Context uo7 = Context.createCast((((ParseNode) (values.get(nvalues - 6))).value), (String) (((ParseNode) (values.get(nvalues - 4))).value), (((Number) (((ParseNode) (values.get(nvalues - 2))).value))).intValue(), 0);
			return new ParseNode(actionNum == 301 ? 104 : 105, uo7);
		}
		case 302:
		case 452: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 8))).value);
			String fun = (String) (((ParseNode) (values.get(nvalues - 6))).value);
			Number number = (((Number) (((ParseNode) (values.get(nvalues - 4))).value)));
			Number scale = (((Number) (((ParseNode) (values.get(nvalues - 2))).value)));
			Context uo8 = Context.createCast(value, fun, number.intValue(), scale.intValue());
			return new ParseNode(actionNum == 302 ? 104 : 105, uo8);
		}
		case 303:
		case 453: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 1))).value);
			// Case 303 builds a Context with code 103 holding one value.
			Context uo9 = new Context(103, new Object[] {
					value
			});
			return new ParseNode(actionNum == 303 ? 104 : 105, uo9);
		}
		case 304:
		case 454: {
			head = null;
			String trimChars = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			// Trim cases fill in the missing parts: case 304 uses "BOTH" with the given
			// characters, case 305 a single space with the given direction, and case 306 uses both
			// given parts.
			Context uoA = Context.createTrim((((ParseNode) (values.get(nvalues - 1))).value), trimChars, "BOTH");
			return new ParseNode(actionNum == 304 ? 104 : 105, uoA);
		}
		case 305:
		case 455: {
			head = null;
			String direction = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			Context uoB = Context.createTrim((((ParseNode) (values.get(nvalues - 1))).value), " ", direction);
			return new ParseNode(actionNum == 305 ? 104 : 105, uoB);
		}
		case 306:
		case 456: {
			head = null;
			String direction = (String) (((ParseNode) (values.get(nvalues - 4))).value);
			String trimChars = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			Context uoC = Context.createTrim((((ParseNode) (values.get(nvalues - 1))).value), trimChars, direction);
			return new ParseNode(actionNum == 306 ? 104 : 105, uoC);
		}
		case 307: {
			return new ParseNode(106, null);
		}
		case 308: {
			head = null;
			// Kind 106 is null or a string.
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(106, value);
		}
		case 309:
		case 311:
		case 438: {
			head = null;
			Object expr = (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(expr);
			// Three list kinds share one body: 309 gives 118, 311 gives 119 and 438 gives 120. The
			// appending cases 310, 312 and 439 map the same way and extend the list two symbols
			// down.
			return new ParseNode(actionNum == 309 ? 118 : actionNum == 311 ? 119 : 120, list);
		}
		case 310:
		case 312:
		case 439: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			Object expr = (((ParseNode) (values.get(nvalues - 0))).value);
			list.add(expr);
			return new ParseNode(actionNum == 310 ? 118 : actionNum == 312 ? 119 : 120, list);
		}
		case 313: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(123, value);
		}
		case 314: {
			head = null;
			Object expr = (((ParseNode) (values.get(nvalues - 1))).value);
			// Cases 314 and 315 alias the expression through setName and return the same object,
			// whether or not the label was applied.
			setName(expr, (String) (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(123, expr);
		}
		case 315: {
			head = null;
			Object expr = (((ParseNode) (values.get(nvalues - 2))).value);
			setName(expr, (String) (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(123, expr);
		}
		case 316:
		case 317: {
			head = null;
			// Cases 316 and 317 both forward a Number under kind 91.
			Number number = (((Number) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(91, number);
		}
		case 318:
		case 440: {
			head = null;
			// With no escape clause, the backslash is used as the escape character.
			Character character = new Character('\\');
			return new ParseNode(actionNum == 318 ? 102 : 103, character);
		}
		case 319:
		case 441: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			// An escape value that is not a Character is refused with code 270336.
			if (value instanceof Character) {
				Character character = (Character) value;
				return new ParseNode(actionNum == 319 ? 102 : 103, character);
			}
			throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause",
					270336);
		}
		case 320:
		case 442: {
			head = null;
			// Builds a named Context from the name two symbols down and the value one down.
			Object expr = Context.createNamed((String) (((ParseNode) (values.get(nvalues - 2))).value), (((ParseNode) (values.get(nvalues - 1))).value));
			return new ParseNode(actionNum == 320 ? 98 : 99, expr);
		}
		case 321: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(100, value);
		}
		case 322: {
			head = null;
			Parameter macro = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(100, macro);
		}
		case 323: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			String arg = (String) (((ParseNode) (values.get(nvalues - 1))).value);
			// Cases 323 and 324 wrap a single argument, a string or a Parameter, in a one-element
			// array for RowUtil.makeCall.
			Object call = RowUtil.makeCall(name, new Object[] {
					arg
			});
			return new ParseNode(100, call);
		}
		case 324: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			Parameter arg = (((Parameter) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object call = RowUtil.makeCall(name, new Object[] {
					arg
			});
			return new ParseNode(100, call);
		}
		case 325: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 1))).value);
			return new ParseNode(100, value);
		}
		case 326: {
			head = null;
			String value = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(101, value);
		}
		case 327: {
			head = null;
			// Case 327 applies code 1061 to the value two symbols down and the string at the top,
			// collapsing a one-element array on either side.
			Object expr = buildBinaryExpr(1061, (((ParseNode) (values.get(nvalues - 2))).value), (String) (((ParseNode) (values.get(nvalues - 0))).value));
			return new ParseNode(101, expr);
		}
		case 328: {
			head = null;
			ObjectArrayList list = new ObjectArrayList(10);
			// Case 328 starts the list with one null entry, 329 with a value, and 330 appends two
			// values in one step. A list grown only by 330 after 328 therefore has an odd length:
			// 1, 3, 5.
			list.add(null);
			return new ParseNode(125, list);
		}
		case 329: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(value);
			return new ParseNode(125, list);
		}
		case 330: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 4))).value)));
			Object first = (((ParseNode) (values.get(nvalues - 2))).value);
			Object second = (((ParseNode) (values.get(nvalues - 0))).value);
			list.add(first);
			list.add(second);
			return new ParseNode(125, list);
		}
		case 331: {
			head = null;
			// Cases 331 and 332 forward or extend a list read between enclosing symbols.
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			return new ParseNode(124, list);
		}
		case 332: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value)));
			Object value = (((ParseNode) (values.get(nvalues - 1))).value);
			list.add(value);
			return new ParseNode(124, list);
		}
		case 333: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 4))).value)));
			ObjectArrayList names = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 3))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Builds the DropIndexCommand from the flag, the table at the top, the index name and
			// a list of names.
			DropIndexCommand index = new DropIndexCommand(exists, table, name, names);
			return new ParseNode(21, index);
		}
		case 334: {
			return new ParseNode(108, null);
		}
		case 335: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(108, list);
		}
		case 336: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(name);
			return new ParseNode(107, list);
		}
		case 337: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			list.add(name);
			return new ParseNode(107, list);
		}
		case 338: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			Number length = (((Number) (((ParseNode) (values.get(nvalues - 1))).value)));
			ObjectArrayList list = new ObjectArrayList(10);
			// Cases 338 and 339 store a name with its length as a {name, length} array, which case
			// 349 later splits apart. Plain names from cases 336 and 337 get length 0 there.
			list.add(new Object[] {
					name,
					length
			});
			return new ParseNode(107, list);
		}
		case 339: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 5))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			Number length = (((Number) (((ParseNode) (values.get(nvalues - 1))).value)));
			list.add(new Object[] {
					name,
					length
			});
			return new ParseNode(107, list);
		}
		case 340: {
			head = null;
			ObjectArrayList names = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Builds the ReindexCommand from the table at the top and the name list two symbols
			// down.
			ReindexCommand index = new ReindexCommand(table, names);
			return new ParseNode(22, index);
		}
		case 341: {
			return new ParseNode(109, null);
		}
		case 342: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 0))).value)));
			return new ParseNode(109, list);
		}
		case 343: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(73, name);
		}
		case 344: {
			head = null;
			String prefix = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Joins two name parts with a dot: s and t give "s.t".
			String fullName = prefix + "." + name;
			return new ParseNode(73, fullName);
		}
		case 345: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(name);
			return new ParseNode(82, list);
		}
		case 346: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			list.add(name);
			return new ParseNode(82, list);
		}
		case 347: {
			return new ParseNode(113, null);
		}
		case 348: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(113, name);
		}
		case 349: {
			head = null;
			ParseNode uniqueNode = (((ParseNode) (values.get(nvalues - 8))));
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 7))).value)));
			ObjectArrayList indexNames = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 6))).value)));
			String indexMethod = (String) (((ParseNode) (values.get(nvalues - 5))).value);
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 3))).value)));
			ObjectArrayList keys = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Index names and key expressions must pair up. More names than keys throws with the
			// shortfall: three names and one key report "missed 2 index expression". Fewer names
			// is allowed only when one name can cover every key as a single compound key.
			if (indexNames.size() != keys.size()) {
				if (indexNames.size() > keys.size()) {
					throw ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
							+ (indexNames.size() - keys.size()) + " index expression.", 270336);
				}
				if (indexNames.size() < keys.size()) {
					int mismatch = 1;
					if (indexNames.size() == 1) {
						// a single index name over plain columns becomes one compound key
						KeyDescriptor combined = new KeyDescriptor();
						DbValue[] columns = new DbValue[keys.size()];
						boolean[] descending = new boolean[columns.length];
						int i = 0;
						for (; i < columns.length; i++) {
							KeyDescriptor key = (KeyDescriptor) keys.get(i);
							// Merging stops at the first key that carries an option from case 353,
							// or whose expression is not a plain DbValue column, leaving i below
							// keys.size().
							if (key.extra != null || !(key.partsBlock instanceof DbValue)) {
								break;
							}
							// The first key's settings are copied into the combined descriptor,
							// and later keys must match its flags.
							if (i == 0) {
								key = (KeyDescriptor) keys.get(i);
								combined.copyFrom(key);
							} else if (combined.flags != key.flags) {
								break;
							}
							columns[i] = (DbValue) key.partsBlock;
							// Each column's direction comes from slot 0 of that key's
							// booleanFlags, set by case 353.
							descending[i] = key.booleanFlags[0];
						}
						// Only when the loop reached the end does the key list collapse to the one
						// combined descriptor, holding the column array, the per-column flags and
						// a description from RowUtil.joinColumnNames. Example: one name over
						// columns a and b with equal flags leaves one key holding {a, b}.
						if (i == keys.size()) {
							keys.clear();
							keys.add(combined);
							combined.partsBlock = columns;
							combined.booleanFlags = descending;
							combined.description = RowUtil.joinColumnNames(columns);
							mismatch = 0;
						}
					}
					// Any other shortfall throws and reports how many names are missing; one name
					// over an expression key and a column key reports 1.
					if (mismatch != 0) {
						throw ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
								+ (keys.size() - indexNames.size()) + " indexName.", 270336);
					}
				}
			}
			// After the checks, names and keys have equal length. Each name is either a {name,
			// length} array, whose length is taken with intValue, or a plain name with length 0.
			for (int i = 0; i < keys.size(); i++) {
				Object name = indexNames.get(i);
				KeyDescriptor key = (KeyDescriptor) keys.get(i);
				if (name instanceof Object[]) {
					key.setIndexName(((Object[]) name)[0]);
					key.length = ((Number) ((Object[]) name)[1]).intValue();
				} else {
					key.setIndexName(name);
					key.length = 0;
				}
			}
			// The unique flag is TRUE when the first symbol's node has kind 1, and null otherwise.
			CreateIndexSql create = new CreateIndexSql(exists, table, indexMethod, uniqueNode.kind == 1 ? Boolean.TRUE : null, keys);
			return new ParseNode(20, create);
		}
		case 350: {
			head = null;
			KeyDescriptor key = (((KeyDescriptor) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(key);
			return new ParseNode(110, list);
		}
		case 351: {
			head = null;
			ObjectArrayList list = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			KeyDescriptor key = (((KeyDescriptor) (((ParseNode) (values.get(nvalues - 0))).value)));
			list.add(key);
			return new ParseNode(110, list);
		}
		case 352: {
			head = null;
			Object expr = (((ParseNode) (values.get(nvalues - 1))).value);
			KeyDescriptor key = (((KeyDescriptor) (((ParseNode) (values.get(nvalues - 0))).value)));
			// The key from case 353 receives the expression, with the expression's toString as
			// description.
			key.description = expr.toString();
			key.partsBlock = expr;
			return new ParseNode(111, key);
		}
		case 353: {
			head = null;
			Boolean typeTwo = (((Boolean) (((ParseNode) (values.get(nvalues - 3))).value)));
			Boolean typeFour = (((Boolean) (((ParseNode) (values.get(nvalues - 2))).value)));
			Boolean desc = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object option = (((ParseNode) (values.get(nvalues - 0))).value);
			KeyDescriptor key = new KeyDescriptor();
			// Flags start at 1; typeTwo sets 2 and typeFour sets 4, checked in that order, so with
			// both present the result is 4.
			key.flags = 1;
			if (typeTwo != null) {
				key.flags = 2;
			}
			if (typeFour != null) {
				key.flags = 4;
			}
			// Slot 0 of booleanFlags is true when the direction flag is present, whatever its
			// Boolean value.
			key.booleanFlags = new boolean[] {
					desc != null
			};
			// A non-null option is stored as extra, with its toString as name; this stops case 349
			// from merging the key.
			if (option != null) {
				key.name = option.toString();
				key.extra = option;
			}
			return new ParseNode(112, key);
		}
		case 354:
		case 355: {
			// Kinds 114 to 117 are optional markers: null when absent, Boolean.TRUE when present,
			// and for kind 117 the value itself.
			return new ParseNode(114, null);
		}
		case 356: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(114, yyval_value);
		}
		case 357: {
			return new ParseNode(115, null);
		}
		case 358: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(115, yyval_value);
		}
		case 359: {
			return new ParseNode(116, null);
		}
		case 360: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(116, yyval_value);
		}
		case 361: {
			return new ParseNode(117, null);
		}
		case 362: {
			head = null;
			Object value = (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(117, value);
		}
		case 363: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			SchemaCreate sch = new SchemaCreate(exists, name);
			return new ParseNode(23, sch);
		}
		case 364: {
			head = null;
			String path = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			return new ParseNode(79, path);
		}
		case 365: {
			head = null;
			String parent = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			String child = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			String path;
			// Adds a slash only when neither side has one at the join: "a" and "b" give "a/b",
			// "a/" and "b" give "a/b", and "a/" and "/b" give "a//b".
			if (!parent.endsWith("/") && !child.startsWith("/")) {
				path = parent + "/" + child;
			} else {
				path = parent + child;
			}
			return new ParseNode(79, path);
		}
		case 366: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Cases 366 to 371 build database-level commands from a Boolean flag and a name; case
			// 367 also passes a Parameter read at the top.
			DatabaseCommand db = new DatabaseCommand(exists, name, null);
			return new ParseNode(24, db);
		}
		case 367: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 2))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 1))).value);
			Parameter macro = (((Parameter) (((ParseNode) (values.get(nvalues - 0))).value)));
			DatabaseCommand db = new DatabaseCommand(exists, name, macro);
			return new ParseNode(24, db);
		}
		case 368: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			CheckpointCommand command = new CheckpointCommand(exists, name);
			return new ParseNode(25, command);
		}
		case 369: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			TruncateDatabaseCommand command = new TruncateDatabaseCommand(exists, name);
			return new ParseNode(26, command);
		}
		case 370: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			FlushDatabaseCommand command = new FlushDatabaseCommand(exists, name);
			return new ParseNode(27, command);
		}
		case 371: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			VacuumCommand command = new VacuumCommand(exists, name);
			return new ParseNode(28, command);
		}
		case 372: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Cases 372 to 375 build table commands; 372 and 373 also take a Boolean flag one
			// symbol down.
			DropTableCommand command = new DropTableCommand(exists, table);
			return new ParseNode(7, command);
		}
		case 373: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			PackTableCommand command = new PackTableCommand(exists, table);
			return new ParseNode(8, command);
		}
		case 374: {
			head = null;
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			AnalyzeCommand command = new AnalyzeCommand(table);
			return new ParseNode(9, command);
		}
		case 375: {
			head = null;
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			UnlockTableStatement command = new UnlockTableStatement(table);
			return new ParseNode(10, command);
		}
		case 376: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 2))).value)));
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Case 376 passes the flag, the table and the option map read at the top.
			AlterTableCommand command = new AlterTableCommand(exists, table, options);
			return new ParseNode(6, command);
		}
		case 377: {
			head = null;
			ConnectionProperties table = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 2))).value)));
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			IntObjectMap options = new IntObjectMap();
			ObjectArrayList list = new ObjectArrayList(10);
			list.add(name);
			// Case 377 builds the option map itself, storing the name in a one-element list under
			// key 11, the same kind case 385 gives its option, and passes Boolean.FALSE as the
			// flag.
			options.put(11, list);
			AlterTableCommand command = new AlterTableCommand(Boolean.FALSE, table, options);
			return new ParseNode(6, command);
		}
		case 378: {
			head = null;
			ParseNode property = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			IntObjectMap options = new IntObjectMap();
			ObjectArrayList list = new ObjectArrayList(10);
			// Builds a multimap in which each option kind maps to a list of values in order. Case
			// 379 reuses the list for a kind already present, so two options of kind 11 end up in
			// one list of two names.
			list.add(property.value);
			options.put(property.kind, list);
			return new ParseNode(85, options);
		}
		case 379: {
			head = null;
			IntObjectMap options = (((IntObjectMap) (((ParseNode) (values.get(nvalues - 2))).value)));
			ParseNode property = (((ParseNode) (((ParseNode) (values.get(nvalues - 0))).value)));
			ObjectArrayList list = (ObjectArrayList) options.get(property.kind);
			if (list == null) {
				list = new ObjectArrayList(10);
				options.put(property.kind, list);
			}
			list.add(property.value);
			return new ParseNode(85, options);
		}
		case 380: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 1))).value);
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Cases 380 to 382 name the SqlType in place and wrap it in an option node whose kind,
			// 95 or 98, becomes the map key in cases 378 and 379.
			type.setName(name);
			ParseNode option = new ParseNode(95, type);
			return new ParseNode(86, option);
		}
		case 381:
		case 382: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 1))).value);
			SqlType type = (((SqlType) (((ParseNode) (values.get(nvalues - 0))).value)));
			type.setName(name);
			ParseNode option = new ParseNode(98, type);
			return new ParseNode(86, option);
		}
		case 383: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			ParseNode option = new ParseNode(69, name);
			return new ParseNode(86, option);
		}
		case 384: {
			head = null;
			String oldName = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			String newName = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			// Case 384 stores the old and new names as a two-element String array under kind 96;
			// case 386 wraps a TableConstraint under kind 160.
			ParseNode option = new ParseNode(96, new String[] {
					oldName,
					newName
			});
			return new ParseNode(86, option);
		}
		case 385: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 0))).value);
			ParseNode option = new ParseNode(11, name);
			return new ParseNode(86, option);
		}
		case 386: {
			head = null;
			TableConstraint indexColumn = (((TableConstraint) (((ParseNode) (values.get(nvalues - 0))).value)));
			ParseNode option = new ParseNode(160, indexColumn);
			return new ParseNode(86, option);
		}
		case 387: {
			// Kind 89 is null or TRUE, and kind 90 is null or FALSE, so in kind 90 a present
			// marker reads as FALSE.
			return new ParseNode(89, null);
		}
		case 388: {
			head = null;
			Boolean yyval_value = Boolean.TRUE;
			return new ParseNode(89, yyval_value);
		}
		case 389: {
			return new ParseNode(90, null);
		}
		case 390: {
			head = null;
			Boolean yyval_value = Boolean.FALSE;
			return new ParseNode(90, yyval_value);
		}
		case 391: {
			firstToken = (((ParseNode) (values.get(nvalues - 0))));
			// Entering a nested select raises depth, and case 392 lowers it again. Every nested
			// select must reduce through both, or the stacks lose their alignment with
			// depth.
			context.rowCount++;
			return new ParseNode(142, null);
		}
		case 392: {
			head = null;
			if ((((ParseNode) (values.get(nvalues - 2))).value) != null) {
				// only checks the type of the value
				SqlNodeInfo checkedInfo = (((SqlNodeInfo) (((ParseNode) (values.get(nvalues - 2))).value)));
			}
			// Reads four symbols: the opening node at nvalues - 3, a value at nvalues - 2 that
			// must be null or a SqlNodeInfo, the select at nvalues - 1 and the closing node at the
			// top.
			ParseNode open = (((ParseNode) (values.get(nvalues - 3))));
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 1))).value)));
			ParseNode close = (((ParseNode) (values.get(nvalues - 0))));
			// The text runs from the opening symbol's start to the closing symbol's end, both
			// taken as offsets into context.sqlText.
			select.text = context.sqlText.substring((int) open.start, (int) close.end);
			// The tree and info objects are created first and filled next, then handed to the
			// enclosing depth, where this subquery counts as one entry.
			SelectTreeNode tree = new SelectTreeNode(select);
			SqlNodeInfo info = new SqlNodeInfo(select.text);
			// Any buffer longer than the depth hands over its list at index rowCount, the entries
			// of subqueries nested inside this one, as children; case 3 instead requires exactly
			// one extra list. Example: depth 2 with four lists removes list 2 and leaves three.
			if (context.fieldBuffer.size() > context.rowCount) {
				tree.children = select.tree = SelectTreeNode.readNodes((ObjectArrayList) context.fieldBuffer.remove(context.rowCount));
				info.nodeInfo = select.nodeInfo = SqlNodeInfo.fromList((ObjectArrayList) context.rowBuffer.remove(context.rowCount));
			}
			// Pads both stacks with empty lists until index depth - 1 exists, so the gets after
			// the decrement below never run past the end. fieldBuffer and rowBuffer are grown
			// together and stay the same length.
			while (context.fieldBuffer.size() < context.rowCount) {
				context.fieldBuffer.add(new ObjectArrayList(5));
				context.rowBuffer.add(new ObjectArrayList(5));
			}
			// Worked trace: with depth 0 before the subquery, case 391 makes it 1. Here an empty
			// fieldBuffer is padded to one list in each stack, depth returns to 0, and list 0
			// receives the tree and info, which case 3, 57 or 66 then collects.
			context.rowCount--;
			((ObjectArrayList) context.fieldBuffer.get(context.rowCount)).add(tree);
			((ObjectArrayList) context.rowBuffer.get(context.rowCount)).add(info);
			return new ParseNode(43, info);
		}
		case 393: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 4))).value);
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			// Cases 393 to 396 make constraints of type 113 or 90 over a column list, with or
			// without a name read four symbols down.
			TableConstraint constraint = new TableConstraint(113, name, columns);
			return new ParseNode(141, constraint);
		}
		case 394: {
			head = null;
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			TableConstraint constraint = new TableConstraint(113, null, columns);
			return new ParseNode(141, constraint);
		}
		case 395: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 4))).value);
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			TableConstraint constraint = new TableConstraint(90, name, columns);
			return new ParseNode(141, constraint);
		}
		case 396: {
			head = null;
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			TableConstraint constraint = new TableConstraint(90, null, columns);
			return new ParseNode(141, constraint);
		}
		case 397: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 5))).value);
			String keyword = (String) (((ParseNode) (values.get(nvalues - 2))).value);
			Object condition = (((ParseNode) (values.get(nvalues - 1))).value);
			// Case 397 keeps the condition in the constraint's value field and has no column list.
			TableConstraint constraint = new TableConstraint(110, name, null);
			constraint.value = condition;
			return new ParseNode(141, constraint);
		}
		case 398: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 10))).value);
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 7))).value)));
			String refTable = (String) (((ParseNode) (values.get(nvalues - 4))).value);
			ObjectArrayList refColumns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			ParseNode action = (((ParseNode) (values.get(nvalues - 0))));
			// Cases 398 and 399 store the referenced table in the comment field and its columns in
			// referenceColumns; case 398 also records the kind of the top node as flags.
			TableConstraint constraint = new TableConstraint(161, name, columns);
			constraint.comment = refTable;
			constraint.referenceColumns = refColumns;
			constraint.flags = action.kind;
			return new ParseNode(141, constraint);
		}
		case 399: {
			head = null;
			String name = (String) (((ParseNode) (values.get(nvalues - 9))).value);
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 6))).value)));
			String refTable = (String) (((ParseNode) (values.get(nvalues - 3))).value);
			ObjectArrayList refColumns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 1))).value)));
			TableConstraint constraint = new TableConstraint(161, name, columns);
			constraint.comment = refTable;
			constraint.referenceColumns = refColumns;
			// Case 399 requires equal list lengths, so two columns against one referenced column
			// throw, here with code 270337.
			if (constraint.columns.size() != constraint.referenceColumns.size()) {
				throw ErrorFactory.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
						270337);
			}
			return new ParseNode(141, constraint);
		}
		case 400: {
			head = null;
			Boolean exists = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			ConnectionProperties view = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Builds the DropViewCommand from the flag and the view name.
			DropViewCommand command = new DropViewCommand(exists, view);
			return new ParseNode(42, command);
		}
		case 401:
		case 403: {
			head = null;
			ParseNode replace = (((ParseNode) (values.get(nvalues - 2))));
			ConnectionProperties view = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 1))).value)));
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			// Cases 401 and 403 pass the replace node itself, not its value, and null columns;
			// cases 402 and 404 add a column list two symbols down.
			CreateViewCommand command = new CreateViewCommand(replace, view, null, select);
			return new ParseNode(41, command);
		}
		case 402:
		case 404: {
			head = null;
			ParseNode replace = (((ParseNode) (values.get(nvalues - 5))));
			ConnectionProperties view = (((ConnectionProperties) (((ParseNode) (values.get(nvalues - 4))).value)));
			ObjectArrayList columns = (((ObjectArrayList) (((ParseNode) (values.get(nvalues - 2))).value)));
			SelectBuilder select = (((SelectBuilder) (((ParseNode) (values.get(nvalues - 0))).value)));
			CreateViewCommand command = new CreateViewCommand(replace, view, columns, select);
			return new ParseNode(41, command);
		}
		case 432: {
			head = null;
			Object left = (((ParseNode) (values.get(nvalues - 2))).value);
			Boolean positive = (((Boolean) (((ParseNode) (values.get(nvalues - 1))).value)));
			Object right = (((ParseNode) (values.get(nvalues - 0))).value);
			Object check = unwrapSingle(left);
			// Twin of case 282 for kind 97: the same left-side check, but the right side goes to
			// createIn without a subquery tag being set.
			if (check instanceof Object[]) {
				String message = "Syntax Error on IN expression.";
				throw ErrorFactory.create(message, 270336);
			}
			RowSource rw = RowSource.createIn(check, positive, unwrapSingle(right));
			return new ParseNode(97, rw);
		}
		default:
			// Action numbers without a case throw a plain Exception rather than an ErrorFactory
			// syntax error.
			throw new Exception("Invalid action number found in internal parse table");
		}
	}
}

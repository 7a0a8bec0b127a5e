/*
 * Builds JDBC parameter metadata for a prepared statement by walking its node tree once, in the
 * constructor, and recording a name, an SQL type code and an optional column descriptor for each
 * placeholder. The collectParameters overloads descend through wrapper, call, array and query-plan
 * nodes, row filters and expression trees. Each placeholder they reach gets the type its context
 * expects, such as the target column, an operator or a function argument type, stored at the
 * placeholder's own zero-based index. The public getters check a 1-based index and read that slot.
 * When no descriptor was recorded, they fall back to generic name and class lookups keyed by the
 * type code.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.expression.AliasedExpression;
import com.valsalia.expression.Condition;
import com.valsalia.expression.Expression;
import com.valsalia.expression.MultiArgFunction;
import com.valsalia.expression.Parameter;
import com.valsalia.expression.UnaryExpression;
import com.valsalia.expression.ValueList;
import com.valsalia.expression.VarArgFunction;
import com.valsalia.global.ErrorFactory;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.sql.common.ValueConverter;

public class HxttParameterMetaData implements ParameterMetaData {

	/**
	 * One slot per placeholder, filled at the zero-based index reported by Parameter.getIndex;
	 * callers pass 1-based indexes, so every getter reads params[idx - 1].
	 */
	private ParameterInfo params[];

	/**
	 * Nodes are walked in array order and each placeholder visit adds one to found. For example,
	 * paramCount 3 with only two placeholders reached gives found 2, and the constructor throws
	 * code 393216. With paramCount 0 nothing is walked and the array stays empty.
	 */
	public HxttParameterMetaData(SqlNode nodes[], int paramCount) throws SQLException {
		ParameterInfo params[] = new ParameterInfo[paramCount];
		if (paramCount > 0) {
			int found = 0;
			for (int i = 0; i < nodes.length; i++)
				found += collectParameters(params, nodes[i]);
			if(found<paramCount)throw ErrorFactory.create("Inner error for getting ParameterMetaData",393216);
		}
		this.params = params;
	}

	/**
	 * The valid range is 1 to params.length inclusive. With zero parameters every index fails, and
	 * the message reports both the range and the index used.
	 */
	void checkParameterIndex(int idx) throws SQLException {
		if (idx <= 0 || idx > params.length)
			throw ErrorFactory.create("ParameterIndex is from 1 to " + params.length + ", but you have used " + idx, 139299);
	}

	public String getParameterName(int idx) throws SQLException {
		checkParameterIndex(idx);
		return params[idx - 1].name;
	}

	public int getParameterCount() throws SQLException {
		return params.length;
	}

	/**
	 * Nullability is not tracked per parameter, so every valid index reports parameterNullable.
	 */
	public int isNullable(int idx) throws SQLException {
		checkParameterIndex(idx);
		return ParameterMetaData.parameterNullable;
	}

	public boolean isSigned(int idx) throws SQLException {
		checkParameterIndex(idx);
		// Depends only on the type code recorded during collection; the descriptor is not
		// consulted here.
		return ValueConverter.isSigned(params[idx - 1].sqlType);
	}

	/**
	 * Precision and scale get both the type code and the descriptor, which may be null when no
	 * expected type was found for the placeholder.
	 */
	public int getPrecision(int idx) throws SQLException {
		checkParameterIndex(idx);
		return ValueConverter.precisionOf(params[idx - 1].sqlType, params[idx - 1].descriptor);
	}

	public int getScale(int idx) throws SQLException {
		checkParameterIndex(idx);
		return ValueConverter.scaleOf(params[idx - 1].sqlType, params[idx - 1].descriptor);
	}

	public int getParameterType(int idx) throws SQLException {
		checkParameterIndex(idx);
		// -80298029 marks a type that could not be determined
		return params[idx - 1].sqlType == -80298029 ? Types.JAVA_OBJECT : params[idx - 1].sqlType;
	}

	public String getParameterTypeName(int idx) throws SQLException {
		checkParameterIndex(idx);
		// Without a descriptor, the name comes from the resolved type code, so an undetermined
		// type is named as JAVA_OBJECT.
		if (params[idx - 1].descriptor == null)
			return TypeNames.nameOf(getParameterType(idx));
		return params[idx - 1].descriptor.getTypeName();
	}

	public String getParameterClassName(int idx) throws SQLException {
		checkParameterIndex(idx);
		// A call node's result parameter carries a descriptor whose class name is
		// java.sql.ResultSet, so that parameter reports it here.
		if (params[idx - 1].descriptor == null)
			return ValueConverter.classNameOf(getParameterType(idx));
		return params[idx - 1].descriptor.getClassName();
		
	}

	public int getParameterMode(int idx) throws SQLException {
		checkParameterIndex(idx);
		// None of the collectParameters overloads assigns mode, so this returns whatever a new
		// ParameterInfo holds.
		return params[idx - 1].mode;
	}

	/**
	 * Returns how many placeholders were reached under this node. node.info is read for every node
	 * kind after the branch-specific walk, so neither node nor its info may be null. Node kinds
	 * not listed here only contribute through their subqueries.
	 */
	protected final static int collectParameters(ParameterInfo params[], SqlNode node) {
		int counter = 0;

		if (node instanceof WrapperNode) {
			WrapperNode w_node = (WrapperNode) node;
			counter += collectParameters(params, w_node.inner);
		} else if (node instanceof CallNode) {
			CallNode call_node = (CallNode) node;
			// values[0][j] is typed by the first column clause's column at columnIndexes[j], so
			// the two arrays must line up position by position.
			for (int j = 0; j < call_node.values[0].length; j++) {
				counter += collectParameters(params, call_node.values[0][j], call_node.info.columnClauses[0].getColumn(call_node.columnIndexes[j]));
			}
			// A filter takes precedence; the result parameter is only visited when there is no
			// filter.
			if (call_node.filter != null)
				counter += collectParameters(params, call_node.filter);
			else if (call_node.resultParameter != null) {
				ColumnDescriptor descriptor = new ColumnDescriptor();
				descriptor.setSqlType(Types.JAVA_OBJECT);
				descriptor.setClassName("java.sql.ResultSet");
				counter += collectParameters(params, call_node.resultParameter, descriptor);
			}
		} else if (node instanceof ArrayNode) {
			ArrayNode array_node = (ArrayNode) node;
			// The key (cachedKey) is either int[] (one column per value) or int[][] (a group of columns per
			// value).
			if (array_node.cachedKey instanceof int[]) {
				int indexes[] = (int[]) array_node.cachedKey;
				for (int j = 0; j < array_node.cachedParams.length; j++)
					counter += collectParameters(params, array_node.cachedParams[j], array_node.info.columnClauses[0].getColumn(indexes[j]));
			} else {
				int indexes[][] = (int[][]) array_node.cachedKey;
				for (int j = 0; j < array_node.cachedParams.length; j++)
					for (int k = 0; k < indexes[j].length; k++) {
						// A value in grouped form is split across its columns only when the group
						// has more than one column and the value is an Object[] of exactly that
						// length. For example, indexes[j] = {4, 7} with a two-element array types
						// element 0 by column 4 and element 1 by column 7. A one-column group, or
						// a length mismatch, collects nothing from that value.
						ResultColumn column = array_node.info.columnClauses[0].getColumn(indexes[j][k]);
						Object value = array_node.cachedParams[j];
						if (indexes[j].length > 1 && (value instanceof Object[])) {
							Object values[] = (Object[]) value;
							if (values.length == indexes[j].length)
								counter += collectParameters(params, values[k], column);
						}
					}
			}
			// The cached row is visited after the cached parameters, whichever key form was used.
			counter += collectParameters(params, array_node.cachedRow);
		} else if (node instanceof QueryPlan) {
			QueryPlan qPlan = (QueryPlan) node;
			// The info of a query-plan node is cast to ProcedureInfo, so any other info type
			// throws ClassCastException.
			ProcedureInfo proc = (ProcedureInfo) node.info;
			// All procedure inputs share this single JAVA_OBJECT descriptor instance, and all
			// outputs share one BIT instance.
			ColumnDescriptor descriptor = new ColumnDescriptor();
			descriptor.setSqlType(Types.JAVA_OBJECT);
			for (int j = 0; j < proc.params.length; j++)
				counter += collectParameters(params, proc.params[j], descriptor);
			if (proc.outputs != null) {
				descriptor = new ColumnDescriptor();
				descriptor.setSqlType(Types.BIT);
				for (int j = 0; j < proc.outputs.length; j++)
					counter += collectParameters(params, proc.outputs[j], descriptor);
			}
			// Storage and child plans are walked after the procedure's own parameters, and each
			// child adds its own count.
			counter += collectParameters(params, qPlan.storage);
			if(qPlan.children!=null)for (int j = 0; j < qPlan.children.length; j++)counter += collectParameters(params, qPlan.children[j]);
		}

		ResourceHolder info = node.info;
		if (info.subQueries != null)
			for (int i = 0; i < info.subQueries.length; i++)
				counter += collectParameters(params, info.subQueries[i].expression);

		return counter;
	}

	/**
	 * Returns 0 for a null filter or a filter without row values. Otherwise every row value is
	 * typed BIT through one shared descriptor.
	 */
	protected final static int collectParameters(ParameterInfo params[], RowFilter rowfilter) {
		int counter = 0;
		if (rowfilter != null && rowfilter.rowValues != null) {
			ColumnDescriptor descriptor = new ColumnDescriptor();
			descriptor.setSqlType(Types.BIT);
			for (int j = 0; j < rowfilter.rowValues.length; j++)
				counter += collectParameters(params, rowfilter.rowValues[j], descriptor);
		}
		return counter;
	}

	/**
	 * Returns the number of placeholders found. The expected descriptor is handed down unchanged
	 * through aliases and Object[] arrays and replaced at conditions, operators and functions.
	 * Values that are neither expressions nor arrays, and expression kinds not listed, add 0.
	 */
	protected final static int collectParameters(ParameterInfo params[], Object expressions, ColumnDescriptor expectedTypeDescriptor) {
		int counter = 0;
		if (expressions instanceof Expression) {
			if (expressions instanceof Parameter) {
				Parameter p = (Parameter) expressions;
				ParameterInfo info = new ParameterInfo();
				// A placeholder bound to a column takes that column's name; otherwise its name is
				// "?".
				info.name = p.getColumn() == null ? "?" : p.getColumn().getName();
				// With no expected descriptor, the type and descriptor keep the defaults of a new
				// ParameterInfo.
				if (expectedTypeDescriptor != null) {
					info.sqlType = expectedTypeDescriptor.getType();
					info.descriptor = expectedTypeDescriptor;
				}
				// A later visit to the same index replaces the earlier info and still adds one to
				// the count.
				params[p.getIndex()] = info;
				counter++;
			} else if (expressions instanceof AliasedExpression) {
				counter += collectParameters(params, ((AliasedExpression) expressions).getExpression(), expectedTypeDescriptor);
			} else if (expressions instanceof Condition) {
				Condition c = (Condition) expressions;
				// Each side is typed from the operator and the opposite operand. For operator code
				// 1061 both sides become VARCHAR whatever the operands are. For code 1031 the left
				// side takes the SQL type that ValueConverter reports for the right operand, and
				// the right side takes the type of the left operand.
				counter += collectParameters(params, c.left, createDescriptorWithValue(c.operator, c.right));
				counter += collectParameters(params, c.right, createDescriptorWithValue(c.operator, c.left));
			} else if (expressions instanceof UnaryExpression) {
				UnaryExpression u = (UnaryExpression) expressions;
				// The operand's type depends only on the operator code; for codes that
				// createDescriptor does not map, the operand is visited with no descriptor.
				counter += collectParameters(params, u.operand, createDescriptor(u.typeInfo));
			} else if (expressions instanceof ValueList) {
				ValueList list = (ValueList) expressions;
				// Every item in the list shares one descriptor, which is null when typeSource is
				// not a mapped code.
				ColumnDescriptor descriptor = createDescriptor(list.typeSource);
				Object values[] = list.items;
				for (int i = 0; i < values.length; i++)
					counter += collectParameters(params, values[i], descriptor);
			} else if (expressions instanceof MultiArgFunction) {
				MultiArgFunction mf = (MultiArgFunction) expressions;
				Object args[] = mf.getArgs();
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						ColumnDescriptor descriptor = new ColumnDescriptor();
						// getTypes() must have at least as many entries as there are arguments.
						// Each argument gets its own fresh descriptor.
						descriptor.setSqlType(mf.getTypes()[i]);
						counter += collectParameters(params, args[i], descriptor);
					}
				}
			} else if (expressions instanceof AggregateFunction) {
				AggregateFunction f = (AggregateFunction) expressions;
				ColumnDescriptor descriptor = new ColumnDescriptor();
				// The argument is typed with the aggregate's own SQL type.
				descriptor.setSqlType(f.getSqlType());
				counter += collectParameters(params, f.getValue(), descriptor);
			} else if (expressions instanceof VarArgFunction) {
				VarArgFunction mf = (VarArgFunction) expressions;
				Object args[] = mf.getArgs();
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						ColumnDescriptor descriptor = new ColumnDescriptor();
						descriptor.setSqlType(mf.getTypes()[i]);
						counter += collectParameters(params, args[i], descriptor);
					}
				}
			}

		} else if (expressions instanceof Object[]) {
			Object values[] = (Object[]) expressions;
			for (int i = 0; i < values.length; i++)
				counter += collectParameters(params, values[i], expectedTypeDescriptor);
		}

		return counter;
	}

	/**
	 * The fixed operator mapping is tried first. Only when it gives nothing and the other operand
	 * is non-null do the listed codes fall back to the operand's own type. If that type is the
	 * undetermined marker, the result stays null. For example, 1031 with a null operand returns
	 * null, and 1044 returns null for any operand.
	 */
	private final static ColumnDescriptor createDescriptorWithValue(int typeInfo, Object value) {
		ColumnDescriptor descriptor = createDescriptor(typeInfo);
		if (descriptor == null && value != null) {
			switch (typeInfo) {
			case 1031:
			case 1032:
			case 1033:
			case 1034:
			case 1035:
			case 1036:
			case 1037:
			case 1051:
			case 1052:
			case 1078:
			case 1081:
			case 1082: {
				// derive the type from the other operand's value
				int sqlType = ValueConverter.getSqlType(value);
				if (sqlType != -80298029) {
					descriptor = new ColumnDescriptor();
					descriptor.setSqlType(sqlType);
				}
			}
			}
		}
		return descriptor;
	}

	/**
	 * Returns a new descriptor on each call, so callers never share one through this method. Codes
	 * outside the three groups return null, not an untyped descriptor.
	 */
	private final static ColumnDescriptor createDescriptor(int typeInfo) {
		ColumnDescriptor descriptor = new ColumnDescriptor();
		switch (typeInfo) {
		case 1041:
		case 1042:
		case 1043:
			descriptor.setSqlType(Types.BIT);
			break;
		case 1053:
		case 1057:
		case 1058:
			descriptor.setSqlType(Types.DOUBLE);
			break;
		case 1061:
		case 1062:
		case 1071:
		case 1072:
			descriptor.setSqlType(Types.VARCHAR);
			break;
		default:
			return null;
		}
		return descriptor;
	}

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * Only types this object is an instance of are accepted; any other type throws code 0x22018.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this))
            throw com.valsalia.global.ErrorFactory.create("Not a wrapper for " + iface.getName() + ".", 0x22018);
        return iface.cast(this);
    }
}

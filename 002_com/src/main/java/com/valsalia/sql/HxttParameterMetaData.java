/*
 * Reports JDBC parameter metadata for a parsed statement by walking its plan nodes. For each
 * parameter marker found, it records a name and a SQL type inferred from where the marker appears.
 * The constructor fills one ParamInfo per slot through bindNodeParameters, which recurses into
 * node options, children and nested queries. bindValueParameters recurses through expressions and
 * picks a type for each marker from the column it is matched with or the operator around it. The
 * public getters check the 1-based index and read the stored ParamInfo.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ArrayValue;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.CompositeValue;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.IndexedValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.aggregate.ParameterValue;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.SqlTypes;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class HxttParameterMetaData implements ParameterMetaData
{
	/**
	 * One entry per parameter; slot i holds parameter i + 1.
	 */
	private ParamInfo[] params;

	/**
	 * maxCount is the number of parameters; with 0 the nodes are not walked and the metadata is
	 * empty. The walk must bind at least maxCount markers, otherwise an error is thrown.
	 */
	public HxttParameterMetaData(PlanBase[] nodes, int maxCount) throws SQLException
	{
		ParamInfo[] params = new ParamInfo[maxCount];
		if (maxCount > 0)
		{
			int count = 0;
			for (int i = 0; i < nodes.length; i++)
			{
				count += bindNodeParameters(params, nodes[i]);
			}
			if (count < maxCount)
				throw ErrorFactory.create("Inner error for getting ParameterMetaData", 393216);
		}
		this.params = params;
	}

	/**
	 * Valid indexes run from 1 to the parameter count; anything else, including 0, throws.
	 */
	void checkIndex(int idx) throws SQLException
	{
		if (idx <= 0 || idx > params.length)
		{
			throw ErrorFactory.create("ParameterIndex is from 1 to " + params.length + ", but you have used " + idx, 139299);
		}
	}

	public String getParameterName(int param) throws SQLException
	{
		checkIndex(param); return params[param - 1].name;
	} // Caution! Index from 1 to length

	public int getParameterCount() throws SQLException
	{
		return params.length;
	}

	public int isNullable(int param) throws SQLException
	{
		// Every parameter is reported as nullable, whatever its type.
		checkIndex(param); return ParameterMetaData.parameterNullable;
	}

	public boolean isSigned(int param) throws SQLException
	{
		checkIndex(param); return SqlTypes.isNumericType(params[param - 1].sqlType);
	}

	public int getPrecision(int param) throws SQLException
	{
		checkIndex(param); return SqlTypes.getColumnPrecision(params[param - 1].sqlType, params[param - 1].typeInfo);
	}

	public int getScale(int param) throws SQLException
	{
		checkIndex(param); return SqlTypes.getDecimalDigits(params[param - 1].sqlType, params[param - 1].typeInfo);
	}

	public int getParameterType(int param) throws SQLException
	{
		// the unresolved type marker is reported as JAVA_OBJECT
		checkIndex(param); return params[param - 1].sqlType == -80298029 ? Types.JAVA_OBJECT : params[param - 1].sqlType;
	}

	public String getParameterTypeName(int param) throws SQLException
	{
		// With column info, the name comes from that column's own type and auto-increment flag;
		// otherwise it comes from the reported type with auto-increment off.
		checkIndex(param); return params[param - 1].typeInfo == null ? SqlTypes.getSqlTypeName(getParameterType(param), false) : SqlTypes.getSqlTypeName(params[param - 1].typeInfo.getSqlType(), params[param - 1].typeInfo.isAutoIncrement());
	}

	public String getParameterClassName(int param) throws SQLException
	{
		checkIndex(param); return params[param - 1].typeInfo == null ? SqlTypes.javaClassNameOf(getParameterType(param)) : params[param - 1].typeInfo.getJavaClassName();
	}

	public int getParameterMode(int param) throws SQLException
	{
		checkIndex(param); return params[param - 1].mode;
	}

	/**
	 * Returns the number of markers bound under node. Each node kind pairs its values with a
	 * column type: call arguments with the column at the matching index, an ArrayNode's items with
	 * their indexed columns, and a BlockNode's values as JAVA_OBJECT. Option and filter values are
	 * typed BIT. Every node then also recurses into its query's child contexts.
	 */
	protected final static int bindNodeParameters(ParamInfo[] params, PlanBase node)
	{
		int rt = 0;
		if (node instanceof WrapperNode)
		{
			rt += bindNodeParameters(params, ((WrapperNode) node).inner);
		}
		else if (node instanceof CallNode)
		{
			CallNode callNode = (CallNode) node;
			for (int i = 0; i < callNode.args[0].length; i++)
				rt += bindValueParameters(params, callNode.args[0][i], callNode.query.cells[0].getColumn(callNode.indexes[i]));
			if (callNode.options != null)
				rt += bindOptionParameters(params, callNode.options);
			else if (callNode.subquery != null)
			{
				// A subquery argument is typed as a java.sql.ResultSet object.
				ColumnInfo subqueryInfo = new ColumnInfo();
				subqueryInfo.setSqlType(Types.JAVA_OBJECT);
				subqueryInfo.setJavaClassName("java.sql.ResultSet");
				rt += bindValueParameters(params, callNode.subquery, subqueryInfo);
			}
		}
		else if (node instanceof ArrayNode)
		{
			ArrayNode arrayNode = (ArrayNode) node;
			// An int[] maps each item to one column; an int[][] lets an item cover several
			// columns.
			if (arrayNode.indexes instanceof int[])
			{
				int[] indexes = (int[]) arrayNode.indexes;
				for (int i = 0; i < arrayNode.items.length; i++)
					rt += bindValueParameters(params, arrayNode.items[i], arrayNode.query.cells[0].getColumn(indexes[i]));
			}
			else
			{
				int[][] indexes = (int[][]) arrayNode.indexes;
				for (int i = 0; i < arrayNode.items.length; i++)
					for (int j = 0; j < indexes[i].length; j++)
					{
						ResultValue type = arrayNode.query.cells[0].getColumn(indexes[i][j]);
						Object value = arrayNode.items[i];
						// A multi-column item must be an Object[] of exactly that many values,
						// each bound to its own column. An item that does not fit is skipped, and
						// its markers are not counted.
						if (indexes[i].length > 1 && value instanceof Object[])
						{
							Object[] values = (Object[]) value;
							if (values.length == indexes[i].length)
								rt += bindValueParameters(params, values[j], type);
						}
						else if (indexes[i].length == 1)
							rt += bindValueParameters(params, value, type);
					}
			}
			rt += bindOptionParameters(params, arrayNode.options);
		}
		else if (node instanceof BlockNode)
		{
			BlockNode blockNode = (BlockNode) node;
			QueryBase meta = node.query;
			ColumnInfo value = new ColumnInfo();
			value.setSqlType(Types.JAVA_OBJECT);
			for (int i = 0; i < meta.values.length; i++)
				rt += bindValueParameters(params, meta.values[i], value);
			if (meta.cachedValues != null)
			{
				ColumnInfo key = new ColumnInfo();
				key.setSqlType(Types.BIT);
				for (int i = 0; i < meta.cachedValues.length; i++)
					rt += bindValueParameters(params, meta.cachedValues[i], key);
			}
			rt += bindOptionParameters(params, blockNode.filter);
			if (blockNode.children != null)
				for (int i = 0; i < blockNode.children.length; i++)
					rt += bindNodeParameters(params, blockNode.children[i]);
		}
		QueryContext2 meta = node.query;
		if (meta.children != null)
			for (int i = 0; i < meta.children.length; i++)
				rt += bindNodeParameters(params, meta.children[i].context);
		return rt;
	}

	protected final static int bindOptionParameters(ParamInfo[] params, ColumnChecker options)
	{
		int rt = 0;
		if (options != null && options.values != null)
		{
			ColumnInfo key = new ColumnInfo();
			key.setSqlType(Types.BIT);
			for (int i = 0; i < options.values.length; i++)
				rt += bindValueParameters(params, options.values[i], key);
		}
		return rt;
	}

	/**
	 * Binds every parameter marker reachable from node and returns how many it bound. The type
	 * passed in flows down through named expressions and plain arrays, while operators and
	 * aggregate functions replace it with a type of their own.
	 */
	protected final static int bindValueParameters(ParamInfo[] params, Object node, ColumnInfo type)
	{
		int rt = 0;
		if (node instanceof Expression)
		{
			if (node instanceof ParameterValue)
			{
				ParameterValue parameter = (ParameterValue) node;
				ParamInfo param = new ParamInfo();
				// A marker without a name is reported as ?.
				param.name = parameter.getName() == null ? "?" : parameter.getName();
				if (type != null)
				{
					param.sqlType = type.getSqlType();
					param.typeInfo = type;
				}
				// The marker's index is its 0-based slot, so index 0 becomes parameter 1. A marker
				// met twice overwrites its slot but is counted twice.
				params[parameter.getIndex()] = param;
				rt++;
			}
			else if (node instanceof NamedExpression)
			{
				rt += bindValueParameters(params, ((NamedExpression) node).getTarget(), type);
			}
			else if (node instanceof BinaryValue)
			{
				BinaryValue binary = (BinaryValue) node;
				// Each side is typed from the operator, or from the other side when the operator
				// has no fixed type. Example: with operator 20 both sides get DOUBLE; with
				// operator 22 and a right side whose type resolves to INTEGER, a marker on the
				// left is typed INTEGER.
				rt += bindValueParameters(params, binary.left, typeInfoFor(binary.operator, binary.right));
				rt += bindValueParameters(params, binary.right, typeInfoFor(binary.operator, binary.left));
			}
			else if (node instanceof ArrayValue)
			{
				ArrayValue array = (ArrayValue) node;
				rt += bindValueParameters(params, array.operand, defaultTypeInfo(array.operator));
			}
			else if (node instanceof CompositeValue)
			{
				CompositeValue composite = (CompositeValue) node;
				ColumnInfo field = defaultTypeInfo(composite.operator);
				Object[] fields = composite.operands;
				for (int i = 0; i < fields.length; i++)
					rt += bindValueParameters(params, fields[i], field);
			}
			else if (node instanceof IndexedValue)
			{
				IndexedValue value = (IndexedValue) node;
				Object[] elements = value.getElements();
				if (elements != null)
					for (int i = 0; i < elements.length; i++)
					{
						ColumnInfo column = new ColumnInfo();
						// Each element is typed by the matching entry of getTypes, so that array
						// must be at least as long as the elements.
						column.setSqlType(value.getTypes()[i]);
						rt += bindValueParameters(params, elements[i], column);
					}
			}
			else if (node instanceof AggregateFunction)
			{
				AggregateFunction function = (AggregateFunction) node;
				ColumnInfo column = new ColumnInfo();
				column.setSqlType(function.getSqlType());
				rt += bindValueParameters(params, function.getValue(), column);
			}
			// A lookup's arguments are an IndexedValue's (ElementValue is in no file), which the
			// branch above binds already.
			else if (node instanceof IndexedValue)
			{
				IndexedValue lookup = (IndexedValue) node;
				Object[] elements = lookup.getElements();
				if (elements != null)
					for (int i = 0; i < elements.length; i++)
					{
						ColumnInfo column = new ColumnInfo();
						column.setSqlType(lookup.getTypes()[i]);
						rt += bindValueParameters(params, elements[i], column);
					}
			}
		}
		else if (node instanceof Object[])
		{
			Object[] values = (Object[]) node;
			for (int i = 0; i < values.length; i++)
				rt += bindValueParameters(params, values[i], type);
		}
		return rt;
	}

	/**
	 * Returns the operator's fixed type when it has one. Otherwise, for the operators listed, it
	 * returns the type of the other operand, or null when that operand is null or its type cannot
	 * be resolved.
	 */
	private final static ColumnInfo typeInfoFor(int operator, Object relative)
	{
		ColumnInfo type = defaultTypeInfo(operator);
		if (type == null && relative != null)
			switch (operator)
			{
				case 22:
				case 23:
				case 30:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 40:
				case 41:
				case 43:
				{
					// take the type of the other operand when it can be resolved
					int sqlType = SqlTypes.getSqlType(relative);
					if (sqlType != -80298029)
					{
						type = new ColumnInfo();
						type.setSqlType(sqlType);
					}
					break;
				}
				default:
					break;
			}
		return type;
	}

	/**
	 * Gives a fresh ColumnInfo for operators with a fixed result type, and null for all others.
	 */
	private final static ColumnInfo defaultTypeInfo(int operator)
	{
		ColumnInfo type = new ColumnInfo();
		switch (operator)
		{
			case 20:
			case 28:
			case 29:
				type.setSqlType(Types.DOUBLE);
				break;
			case 26:
			case 27:
			case 38:
			case 39:
				type.setSqlType(Types.VARCHAR);
				break;
			case 63:
			case 64:
			case 65:
				type.setSqlType(Types.BIT);
				break;
			default:
				return null;
		}
		return type;
	}

	/**
	 * Only this object itself can be unwrapped; there is no inner wrapped object.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new java.sql.SQLFeatureNotSupportedException("Not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}

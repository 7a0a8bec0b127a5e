package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.FunctionCall;
import com.valsalia.aggregate.Operation;
import com.valsalia.aggregate.Parameter;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ParameterHandler;
import com.valsalia.sql.common.ValueConverter;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The parameter metadata of a prepared statement: the statements it was prepared into are walked
 * and each parameter marker found fills the slot of its own index, typed by where it stands (the
 * operator or function it is an operand of, the other operand of a comparison, BIT in a
 * condition); one of unknown type is a JAVA_OBJECT.
 */
public class HxttParameterMetaData implements ParameterMetaData {
    private final ParameterMetaDataFactory[] parameters;

    public HxttParameterMetaData(StatementHolder[] statements, int parameterCount) throws SQLException {
        ParameterMetaDataFactory[] found = new ParameterMetaDataFactory[parameterCount];
        if (parameterCount > 0) {
            int count = 0;
            for (int i = 0; i < statements.length; i++) {
                count += collect(found, statements[i]);
            }
            if (count < parameterCount) {
                throw ErrorFactory.create("Inner error for getting ParameterMetaData", 393216);
            }
        }
        parameters = found;
    }

    /** The parameter of JDBC index PARAM (from 1); another index is error 139299. */
    private ParameterMetaDataFactory parameter(int param) throws SQLException {
        if (param > 0 && param <= parameters.length) {
            return parameters[param - 1];
        }
        throw ErrorFactory.create("ParameterIndex is from 1 to " + parameters.length + ", but you have used " + param, 139299);
    }

    public String getParameterName(int param) throws SQLException {
        return parameter(param).label;
    }

    public int getParameterCount() throws SQLException {
        return parameters.length;
    }

    public int isNullable(int param) throws SQLException {
        parameter(param);
        return parameterNullable;
    }

    public boolean isSigned(int param) throws SQLException {
        return ValueConverter.isNumericType(parameter(param).magic);
    }

    public int getPrecision(int param) throws SQLException {
        ParameterHandler type = parameter(param).handler;
        return type == null ? 0 : type.getPrecision();
    }

    public int getScale(int param) throws SQLException {
        ParameterHandler type = parameter(param).handler;
        return type == null ? 0 : type.getScale();
    }

    public int getParameterType(int param) throws SQLException {
        int type = parameter(param).magic;
        return type == -80298029 ? Types.JAVA_OBJECT : type;
    }

    public String getParameterTypeName(int param) throws SQLException {
        ParameterHandler type = parameter(param).handler;
        return type == null ? Column.typeName(getParameterType(param)) : type.getFullTypeName();
    }

    public String getParameterClassName(int param) throws SQLException {
        ParameterHandler type = parameter(param).handler;
        return type == null ? ValueConverter.getClassNameForType(getParameterType(param)) : type.getClassName();
    }

    public int getParameterMode(int param) throws SQLException {
        return parameter(param).version;
    }

    /** The markers of a prepared statement, and of the subqueries its holder keeps; how many were found. */
    static int collect(ParameterMetaDataFactory[] found, StatementHolder holder) {
        int count = 0;
        if (holder instanceof DeletePlan) {
            count += collectConditions(found, ((DeletePlan) holder).writer);
        } else if (holder instanceof ParamBatch) {
            ParamBatch batch = (ParamBatch) holder;
            if (batch.rows != null && batch.rows.length > 0) {
                for (int i = 0; i < batch.rows[0].length; i++) {
                    count += collectValue(found, batch.rows[0][i], i < batch.columns.length ? typeOf(batch.columns[i].getSqlType()) : null);
                }
            }
            if (batch.statement.parts != null) {
                count += collect(found, batch.statement.parts);
            } else if (batch.source != null) {
                ColumnInfo type = typeOf(Types.JAVA_OBJECT);
                type.setClassName("java.sql.ResultSet");
                count += collectValue(found, batch.source, type);
            }
        } else if (holder instanceof UpdatePlan) {
            UpdatePlan update = (UpdatePlan) holder;
            count += collectValue(found, update.values, null);
            count += collectConditions(found, update.plan);
        } else if (holder instanceof PreparedResult) {
            PreparedResult query = (PreparedResult) holder;
            if (query.statement instanceof WrappedTable) {
                count += collectValue(found, ((WrappedTable) query.statement).values, typeOf(Types.JAVA_OBJECT));
            }
            count += collectConditions(found, query.metadata);
            if (query.children != null) {
                for (int i = 0; i < query.children.length; i++) {
                    count += collect(found, query.children[i]);
                }
            }
        }
        ResourceHolder resources = holder.statement;
        if (resources != null && resources.entries != null) {
            for (int i = 0; i < resources.entries.length; i++) {
                if (resources.entries[i] != null && resources.entries[i].session != null) {
                    count += collect(found, resources.entries[i].session);
                }
            }
        }
        return count;
    }

    /** The markers in the conditions of FILTER, each typed BIT. */
    private static int collectConditions(ParameterMetaDataFactory[] found, ColumnFilter filter) {
        return filter == null ? 0 : collectValue(found, filter.values, typeOf(Types.BIT));
    }

    /** The markers in VALUE, a marker typed TYPE (none: unknown); an operand takes its operator's type. */
    private static int collectValue(ParameterMetaDataFactory[] found, Object value, ColumnInfo type) {
        int count = 0;
        if (value instanceof Parameter) {
            Parameter marker = (Parameter) value;
            ParameterMetaDataFactory p = new ParameterMetaDataFactory();
            p.label = marker.getLiteral() == null ? "?" : marker.getLiteral().getRawName();
            if (type != null) {
                p.magic = type.getSqlType();
                p.handler = type;
            }
            found[marker.getIndex()] = p;
            count++;
        } else if (value instanceof ColumnSet) {
            ColumnSet node = (ColumnSet) value;
            count += collectValue(found, node.operand, operandType(node.opType, node.value));
            count += collectValue(found, node.value, operandType(node.opType, node.operand));
        } else if (value instanceof Operation) {
            Operation op = (Operation) value;
            count += collectValue(found, op.operands, fixedType(op.opcode));
        } else if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            Object[] args = call.getArgs();
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    count += collectValue(found, args[i], typeOf(call.getParameterTypes()[i]));
                }
            }
        } else if (value instanceof AggregateFunction) {
            AggregateFunction aggregate = (AggregateFunction) value;
            count += collectValue(found, aggregate.getValue(), typeOf(aggregate.getSqlType()));
        } else if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++) {
                count += collectValue(found, values[i], type);
            }
        }
        return count;
    }

    private static ColumnInfo typeOf(int sqlType) {
        ColumnInfo type = new ColumnInfo();
        type.setSqlType(sqlType);
        return type;
    }

    /** The type an operator fixes for its operands (logical BIT, arithmetic DOUBLE, text VARCHAR), or null. */
    private static ColumnInfo fixedType(int opcode) {
        switch (opcode) {
            case 1041:
            case 1042:
            case 1043:
                return typeOf(Types.BIT);
            case 1053:
            case 1057:
            case 1058:
                return typeOf(Types.DOUBLE);
            case 1061:
            case 1062:
            case 1071:
            case 1072:
                return typeOf(Types.VARCHAR);
            default:
                return null;
        }
    }

    /** An operand's type: its operator's, else for a comparison the type of the OTHER operand when known. */
    private static ColumnInfo operandType(int opcode, Object other) {
        ColumnInfo type = fixedType(opcode);
        if (type == null && other != null) {
            switch (opcode) {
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
                case 1082:
                    int sqlType = ValueConverter.getTypeCode(other);
                    if (sqlType != -80298029) {
                        type = typeOf(sqlType);
                    }
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}

package com.valsalia.sql;

import com.valsalia.aggregate.ParameterValue;
import com.valsalia.sql.common.ColumnInfo;

/**
 * A statement parameter as the parameter metadata describes it (its name, SQL type and type, its
 * mode), and a stored procedure call's parameter as a callable statement runs it: the procedure's
 * name, the statement parameters its arguments take and the one its result goes to. Written from HxttParameterMetaData,
 * ParsedStatement and CallableStatementImpl (in no file).
 */
class ParamInfo {
    protected String name;
    /** The SQL type, -80298029 while none is known (reported as JAVA_OBJECT). */
    protected int sqlType = -80298029;
    protected ColumnInfo typeInfo;
    protected int mode;
    protected String procedureName;
    /** The statement parameters of a call's arguments, in order, or null. */
    protected ParameterValue[] arguments;
    /** The statement parameter a call's result goes to, or null. */
    protected ParameterValue returnValue;

    protected int getArgumentCount() {
        return arguments == null ? 0 : arguments.length;
    }
}

/*
 * Holds a call statement's SQL and, once describeColumns has run, the result and parameter
 * metadata obtained by preparing it. From that metadata it builds 13-slot rows for a
 * procedure-columns listing. The metadata is read from the given Connection on the first
 * describeColumns call and cached. Until then, or if the driver gave no parameter metadata,
 * getParameterCount returns the count passed to the constructor.
 */
package com.valsalia.sql;

import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 存储过程的结果列和参数描述
 */
public class ProcedureColumns
{
    public String sql;
    private ResultSetMetaData resultMeta;
    private ParameterMetaData paramMeta;
    private int paramCount;
    private boolean function;

    public int getParameterCount() throws SQLException
    {
        if (paramMeta != null)
        {
            return paramMeta.getParameterCount();
        }
        else
        {
            return paramCount;
        }
    }

    public boolean isFunction()
    {
        return function;
    }

    public ProcedureColumns(String sql, int paramCount, boolean function)
    {
        this.sql = sql;
        this.paramCount = paramCount;
        this.function = function;
    }

    /**
     * 把存储过程的结果列和参数描述加入 rowset。
     * @param con Connection
     * @param rowset rowset
     * @param cat catalog
     * @param schem schema
     * @param func 存储过程名
     * @param like BaseConnection.matchesPattern(String,String)
     * @throws SQLException
     */
    public void describeColumns(Connection con, ObjectArrayList rowset,
                                String cat, String schem, String func,
                                String like) throws SQLException
    {
        // Only a null resultMeta triggers preparation, so a statement whose driver returns no
        // result metadata is prepared again on every call.
        if (resultMeta == null)
        {
            CallableStatement call = con.prepareCall(sql);
            try
            {
                resultMeta = call.getMetaData();
                paramMeta = call.getParameterMetaData();
            }
            finally
            {
                // The statement is closed even when reading its metadata throws.
                call.close();
            }
        }
        if (resultMeta != null)
        {
            // JDBC columns are 1-based. Each label that matches adds a row with 3 in the fifth
            // slot, the display size in both size slots, radix 10, 1 in the nullability slot and
            // the column name last.
            for (int i = 1; i <= resultMeta.getColumnCount(); i++)
            {
                String colname = resultMeta.getColumnLabel(i);
                if (BaseConnection.matchesPattern(colname, like))
                {
                    rowset.add( (Object)new Object[]
                               {
                               cat, schem, func,
                               colname,
                               KeyEquality.valueOf(3),
                               KeyEquality.valueOf(resultMeta.
                                       getColumnType(i)),
                               resultMeta.getColumnTypeName(i),
                               KeyEquality.valueOf(resultMeta.
                        getColumnDisplaySize(i)),
                               KeyEquality.valueOf(resultMeta.
                        getColumnDisplaySize(i)),
                               KeyEquality.valueOf(resultMeta.getScale(i)),
                               KeyEquality.valueOf(10),
                               KeyEquality.valueOf(1),
                               resultMeta.getColumnName(i)
                    });
                }
            }
        }
        if (this.paramMeta != null)
        {
            for (int i = 1; i <= paramMeta.getParameterCount(); i++)
            {
                // The parameter metadata is cast to a specific class to read names, so another
                // ParameterMetaData implementation fails with ClassCastException.
                String parname = ( (HxttParameterMetaData) paramMeta).
                    getParameterName(i);
                if (BaseConnection.matchesPattern(parname, like))
                {
                    // Parameter rows carry 1 in the fifth slot, the precision in both size slots,
                    // 2 in the nullability slot and no column name.
                    rowset.add( (Object)new Object[]
                               {
                               cat, schem, func,
                               parname,
                               KeyEquality.valueOf(1),
                               KeyEquality.valueOf(paramMeta.getParameterType(i)),
                               paramMeta.getParameterTypeName(i),
                               KeyEquality.valueOf(paramMeta.getPrecision(i)),
                               KeyEquality.valueOf(paramMeta.getPrecision(i)),
                               KeyEquality.valueOf(paramMeta.getScale(i)),
                               KeyEquality.valueOf(10),
                               KeyEquality.valueOf(2),
                               null
                    });

                }
            }
        }
    }
}

/*
 * Parameter set that adds parameter ids and a per-parameter slot for encoded bytes, and renders
 * each parameter as text in the form &id&type& followed by its evaluated value.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Operation;
import java.sql.SQLException;

public class TypedParamsEncoder
    extends TypedParams
{
    /**
     * 参数 ID
     */
    public int[] columnIds = null;

    public byte[][][] encodedValues;

    public TypedParamsEncoder(int[] columnIds, int[] columnType,
                              Object[] columnValues)
    {
        this.columnIds = columnIds;
        this.columnTypes = columnType;
        this.columnValues = columnValues;
        // One slot per parameter type; the inner arrays start null.
        this.encodedValues = new byte[columnType.length][][];
    }

    public StringBuffer appendTo(StringBuffer sb)
    {
        for (int i = 0; i < columnTypes.length; i++)
        {
            // Id and type are appended as single chars cast from their int values, not as decimal
            // digits.
            sb.append('&').append( (char) columnIds[i]).append('&').append( (char)
                columnTypes[i])
                .append('&');
            try
            {
                // If evaluation throws, the raw value is appended instead.
                Converter.append(sb, Operation.evaluate(columnIds[i], columnValues[i], 1, null));
            }
            catch (SQLException ex)
            {
                Converter.append(sb, columnValues[i]);
            }
        }
        return sb;
    }
}

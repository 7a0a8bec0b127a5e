/*
 * Holds a record type with column slots and their key values, and writes them as key text: '&' and
 * the type as a char, then for each column '&', the column as a char, '&', and its value as SQL.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;

import java.sql.SQLException;

public class KeyedRecord extends ColumnKey{
    public int type;
    public byte encoded[][];
    
    public KeyedRecord(int ctype,int[] cins,Object[] kvals){
        columns = cins;
        type = ctype;
        values = kvals;
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb){
        sb.append('&');
        sb.append((char)type);
        for (int i=0;i < columns.length;i++){
            sb.append('&');
            sb.append((char)columns[i]);
            sb.append('&');
            try{
                // The value is resolved first; if resolving throws, the raw value is written
                // instead.
                ExpressionUtil.appendSql(sb,ExpressionUtil.resolveValue(values[i],1,null));
            }catch (SQLException ex){
                ExpressionUtil.appendSql(sb,values[i]);
            }
        }
        return sb;
    }
}

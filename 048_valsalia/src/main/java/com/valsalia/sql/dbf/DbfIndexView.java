/*
 * Column description for an index, built from an NtxNodeState. The superclass gets the state's
 * file offset, key type, slot count, count and unique flag, and the column name is decoded from
 * the state's bytes in the given charset. eval hands each read to the ColumnAccessor set through
 * setHandler. Static helpers map a DBF field-type letter to a blob flag and a numeric type code.
 */
package com.valsalia.sql.dbf;

import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.FileInfo;
import com.valsalia.util.CharArrays;

import java.sql.SQLException;

final class DbfIndexView extends ColumnInfo
{


    transient NtxNodeState source;
    transient int position;






    protected void setHandler(ColumnAccessor handler)
        throws SQLException
    {
        this.handler = handler;
    }

    protected DbfIndexView(FileInfo fileInfo, NtxNodeState source, int position , String charsetName)
    {
        // The name is nodeBuffer decoded in the table's charset. It is replaced below when
        // entries is present.
        super(fileInfo, source.fileOffset , CharArrays.bytesToString(source.nodeBuffer, charsetName), source.keyType, source.slotCount, source.count, source.unique, charsetName);

        this.source = source;
        this.position = position;

        if (source.entries != null)
            setName(CharArrays.bytesToString(source.entries, charsetName));
    }




    /**
     * column must be a DbfIndexView, or the cast throws ClassCastException; the copy shares the
     * same source and handler objects.
     */
    protected void copyFrom(ColumnInfo column)
    {
        super.copyFrom(column);
        DbfIndexView col = (DbfIndexView)column;
        source = col.source;
        handler = col.handler;
    }

    /**
     * 'M', 'G' and 'P' always count as blobs; 'B' counts only when binary2LogVarBin is set.
     */
    protected static final boolean isBlobType(char type, boolean binary2LogVarBin)
    {
        return type == 'M' || type == 'G' || type == 'P' || binary2LogVarBin && type == 'B';
    }

    /**
     * Case labels are character codes, so 66 is 'B', the letter whose result also depends on
     * binary2LogVarBin; any unlisted letter gets the default value.
     */
    protected static final int toJdbcType(char type, boolean binary2LogVarBin)
    {
        switch(type)
        {
        default:
            return -19720829;

        case 66:
            return binary2LogVarBin ? -4 : 8;

        case 67:
            return 12;

        case 48:
            return -4;

        case 64:
        case 84:
            return 93;

        case 68:
            return 91;

        case 70:
        case 78:
            return 2;

        case 73:
        case 43:
            return 4;

        case 79:
            return 8;

        case 71:
        case 80:
            return 2000;

        case 76:
            return -7;

        case 77:
            return -1;

        case 89:
            return 1112;
        }
    }

    public Object eval(int row, String rootPath)
        throws SQLException
    {
        return handler.readValue(this, row);
    }

    private transient ColumnAccessor handler = null;

}

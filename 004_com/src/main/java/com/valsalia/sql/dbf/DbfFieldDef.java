/*
 * Ties a field name and index to a DbfTableBase2 and turns values into key bytes through that
 * table's calcIndexValue.
 */
package com.valsalia.sql.dbf;

import java.sql.SQLException;

class DbfFieldDef
{
    DbfTableBase2 table;
    int index;
    public String getName()
    {
        return name;
    }

    private String name;

    protected DbfFieldDef(DbfTableBase2 tableBase2, int index, String name)
    {
        this.table = tableBase2;
        this.index = index;
        this.name = name;
    }

    protected byte[] toBytes(int index, Object value, int length, String format) throws SQLException
    {
        // An index of 0 falls back to the field's own index.
        if (index == 0)
            index = this.index;
        return table.calcIndexValue(index, value, length, format);
    }
}

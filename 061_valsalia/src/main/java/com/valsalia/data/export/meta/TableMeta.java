package com.valsalia.data.export.meta;

import java.util.List;

/**
 * Two TableMeta objects are equal when their schema and name match. The table/view flag is not
 * compared, so a table and a view with the same schema and name are equal.
 */
final class TableMeta extends AbstractNamed
        implements Table
{
    private QualifiedName schema;
    private boolean       table  = true;

    /**
     * Constructor TableMeta
     *
     * @param schema  schema the table belongs to
     * @param name    table name
     * @param isTable true for a table, false for a view
     */
    public TableMeta(QualifiedName schema, String name, boolean isTable)
    {
        super(name);

        this.schema = schema;
        this.table  = isTable;
    }

    public QualifiedName getSchema()
    {
        return this.schema;
    }


    /**
     * Table flag, false means the object is a view.
     *
     * @return table flag
     */
    public boolean isTable()
    {
        return table;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isSystem()
    {
        return false;
    }

    /**
     * Columns are not held on this object. Readers return them through listColumns instead.
     */
    public List getColumns()
    {
        throw new UnsupportedOperationException(
                "getColumnDefineList is not supported");
    }

    public boolean equals(Object o)
    {
        if (o instanceof TableMeta)
        {
            TableMeta obj = (TableMeta) o;

            return(obj.schema.equals(this.schema)
                   && obj.getName().equals(this.getName()));
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        // This builds the key "schema.table", for example "C.S.ORDERS". It stays consistent with
        // equals because QualifiedNameImpl objects that are equal always have equal names.
        String       schemaName = schema.getName();
        StringBuffer buf        = new StringBuffer();

        buf.append(schemaName).append(".").append(this.getName());

        return buf.toString().hashCode();
    }
}

;

package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.ColumnMeta;
import com.valsalia.data.export.meta.ObjectKind;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model.RowCallback;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row handler that builds schema, table and column metadata
 * from a column query and registers it with the owning loader.
 */
class ColumnRowHandler extends RowCallback
{
    /**
     * This qualifier is applied to every schema built from these rows. It may be null, as in
     * Db2ColumnReader.
     */
    private String catalog = null;

    /**
     * Last schema record
     */
    private String lastSchema = null;

    /**
     * Last table record
     */
    private String lastTable = null;

    /**
     * Current schema metadata holder
     */
    private QualifiedName currentSchema = null;

    /**
     * Current table metadata holder
     */
    private Table currentTable = null;

    private AbstractMetaLoader owner;
    private TypeRegistry dialect;

    private int count = 0;


    /**
     * Constructor ColumnRowHandler
     *
     * @param catalog catalog of the schemas read
     * @param owner   loader receiving the metadata
     * @param dialect type registry used to resolve column types
     */
    ColumnRowHandler(String catalog, AbstractMetaLoader owner,
                     TypeRegistry dialect)
    {
        this.catalog = catalog;
        this.owner   = owner;
        this.dialect = dialect;
    }

    /* Row columns:
    *     schema, table_name, col_name, col_type, col_len, col_prec,
    *     col_scale, nullable, position, ..., object_type
    */
    public void processRow(ResultSet rs) throws SQLException
    {
        String schema    = rs.getString(1);
        String table     = rs.getString(2);
        // The type is read by label, so the query must name this column object_type.
        String columnObjectType = rs.getString("object_type");

        boolean changeSchema   = false;

        if (schema.equals(this.lastSchema) == false)
        {
            this.currentSchema =
                ObjectKind.createQualifiedName(this.catalog, schema);
            this.owner.addSchema(this.currentSchema);
            this.lastSchema  = schema;
            changeSchema = true;
        }
        // A null table comes from a left join for a user without objects. The schema is still
        // registered.
        if (table == null) // Schema does exist but there are no tables 
        {
            return;
        }
        
        String column = rs.getString(3);
        // A table without columns stops here, before it is registered, so it never reaches the
        // owner.
        if (column == null)
        {
            return;
        }

        // A schema change forces a new table even when the table name repeats, so ORDERS in two
        // schemas gives two tables.
        if (  changeSchema || (table.equals(this.lastTable) == false))
        {
            this.currentTable = ObjectKind.createTable(
                this.currentSchema, table, columnObjectType.equals("TABLE"));
            this.owner.addTable(this.currentTable);
            this.lastTable   = table;
        }

        String typeName = rs.getString(4);
        DataType type     = this.dialect.getType(typeName);

        // Unknown type names fall back to the registry's varchar type.
        if (type == null)
        {
            type = this.dialect.getType("varchar");
        }

        int aLength = rs.getInt(5);  // Byte Length
        int dataPrecision = rs.getInt(6);
        int dataScale     = rs.getInt(7);
        // When precision is 0, the byte length is used. For example, a column with length 20 and
        // precision 0 gets precision 20.
        if(dataPrecision == 0) {
            dataPrecision = aLength; // char series
        }
        ColumnMeta columnMeta = ObjectKind.createColumn(
            column, type, "Y".equals(rs.getString(8)), dataPrecision, dataScale, rs.getInt(9));

        this.owner.addColumn(this.currentTable, columnMeta);
    }
}

;

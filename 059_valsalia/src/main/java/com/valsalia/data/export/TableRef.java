package com.valsalia.data.export;

import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.SchemaName;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents one target table shared by several mappings. The first mapping added becomes the
 * primary and fixes the table name and cached table.
 */
public class TableRef {

    private SchemaName cachedTable = null;

    private int status = 2;

    //////////////////////////////////////////////////////////////////////////
    //same with the table's struct
    ///////////////////////////////////////////////////////////////////

    /**
     * 表所属的schema。
     */
    private Namespace schema;

    /**
     * 存储的提供者！可以是多个mapping提供者，这一个
     */
    private TableMapping primaryItem = null;

    /**
     * the mappings sharing this table.
     */
    private List items = new ArrayList();

    /**
     * The table Name.表示真实的表的名字。
     */
    private String tableName = null;

    /**
     * The actual hosting storage!说明这个TableRef的主人
     */
    private TableExporter parent = null;

    private Object cachedValue = null;

    /**
     * 构造方法，至少要提供构造参数为TableExport提供者对象，还有表格映射提供者，注意并没有说明这个关系的类型，只是说明参数而已。
     *
     * @param parent TableExport
     * @param mapping TableMapping
     */
    TableRef(TableExporter parent, TableMapping mapping) {

        ////////////////////////////////////////////////////////////
        //initialize
        /////////////////////////////////////////////////////////////////
        this.parent = parent;

        // The schema is taken from the first mapping and later compared by identity in matches and
        // equals.
        this.schema = mapping.getTargetCatalog();

        this.addItem(mapping);
    }

    /**
     * 增加表的映射除了增加列表之外，还要判断这个对象是否是主要对象，如果是主要的话，表的名字由它决定。
     *
     *
     * @param item TableMapping
     */
    public void addItem(TableMapping item) {

        //first append the item, second alter the mapping!
        if (this.primaryItem == null) {

            //set the table Name for primary
            this.primaryItem = item;

            // The name comes from the primary's source table, and it is not updated when
            // removeItem promotes another mapping.
            this.tableName = this.primaryItem.getSourceTable()
                    .getName();

            // The lookup needs parent and schema, which is why the constructor assigns both before
            // calling addItem.
            this.cachedTable = this.parent.getTargetDatabase().findTable(
                    this.schema,
                    this.primaryItem.getSourceTable().getName());
        }

        //append the ref!
        this.items.add(item);
        // Each mapping is pointed back at this ref after it is stored.
        item.setFilter(this);
    }

    /**
     *
     * @param item TableMapping
     * @return boolean
     */
    public boolean removeItem(TableMapping item) {

        // The item is removed before the primary check, so items.get(0) below is always another
        // mapping.
        this.items.remove(item);

        if (this.primaryItem != item) {
            return false;
        } else {

            if (this.items.size() > 0) {
                // A new primary is chosen, but tableName and cachedTable still describe the first
                // primary.
                this.primaryItem = (TableMapping) this.items.get(
                        0);

                return false;
            }

            //////////////////////////////////////////////////
            //remove the ref!
            /////////////////////////////////////////////////////////
            this.parent.removeTable(this);

            // This returns true only when the last mapping was removed and the ref was dropped
            // from its parent.
            return true;
        }
    }

    protected SchemaName getTable() {
        return this.cachedTable;
    }

    /**
     *
     * @return boolean
     */
    public boolean isPrimaryValid() {

        // primaryItem is non-null for as long as this ref holds at least one mapping.
        return this.primaryItem.isMatched();
    }

    protected Object getCachedValue() {

        return this.cachedValue;
    }

    public void setStatus(int status) {

        this.status = status;
    }

    public int getStatus() {

        return this.status;
    }

    /**
     * 判断这个映射关系和this关系，是不是一致？
     * @param item TableMapping
     * @return boolean
     */
    public boolean matches(TableMapping item) {

        //compare the Catalog and schema
        if (item.getTargetCatalog() != this.schema) {
            // This is an identity comparison: two equal but distinct Namespace objects do not
            // match.
            return false;
        }

        //compare the tables!
        String tableName = item.getSourceTable().getName();

        if (!this.tableName.equals(tableName)) {
            return false;
        }

        return true;
    }

    public boolean equals(Object obj) {

        if (obj instanceof TableRef) {

            TableRef ref = (TableRef) obj;
            // Equal refs share the same schema object and table name, so their toString values,
            // and therefore their hashCode values, are equal too.
            return this.tableName.equals(ref.tableName) &&
                    (this.schema == ref.schema);
        }

        return false;
    }

    /**
     *
     * @return int
     */
    public int hashCode() {

        return this.toString().hashCode();
    }

    public boolean isVirtual() {

        return false;
    }

    /**
     *
     * @return String
     */
    public String toString() {

        // A dot is added only if the schema string lacks one: schema "S" and table "T" give "S.T",
        // and schema "S." also gives "S.T".
        String qualifiedName = this.schema.toString();
        if (!qualifiedName.endsWith(".")) {
            qualifiedName += ".";
        }

        qualifiedName += this.tableName;

        return qualifiedName;
    }

    public String getQualifiedName() {

        String qualifiedName = this.schema.toString();
        if (!qualifiedName.endsWith(".")) {
            qualifiedName += ".";
        }

        qualifiedName += this.tableName;

        return qualifiedName;
    }

    /**
     *
     * @param schemaReferencable boolean
     * @param catalogReferencable boolean
     * @return String
     */
    protected String buildQualifiedName(
            boolean schemaReferencable,
            boolean catalogReferencable) {

        ///////////////////////////////////////////////////////////////////////////
        //find the related schema name and catalog name
        ////////////////////////////////////////////////////////////////////////////
        String prefix = null;
        // For schema s and catalog c, the prefix becomes "c"."s" and the result is "c"."s".T, with
        // the catalog first. With only a catalog, the result is "c".T. With neither, it is the bare
        // table name. The table name itself is never quoted.
        if (catalogReferencable) {
            prefix = this.getCatalogName();
        }

        if (prefix != null) {
            prefix = "\"" + prefix + "\".";
        }

        if (schemaReferencable) {
            String schemaName = this.getSchemaName();
            if (schemaName != null) {

                if (prefix != null) {
                    prefix += "\"" + schemaName + "\"";
                }
                else {
                    prefix = "\"" + schemaName + "\"";
                }
            }
        }

        if (prefix == null) {
            return this.getTableName();
        } else {

            if (!prefix.endsWith(".")) {
                prefix += ".";
            }

            return prefix + this.getTableName();
        }
    }

    /**
     *
     * @return String
     */
    protected String getSchemaName() {

        return this.schema.getSchemaName();
    }

    /**
     *
     * @return String
     */
    private String getCatalogName() {

        return this.schema.getCatalogName();
    }

    /**
     *
     * @return String
     */
    private String getTableName() {
        return this.tableName;
    }

    int getParent() {
        return 0;
    }

    /**
     *
     * @return List
     */
    final List getItems() {
        // This returns the internal list itself, so changes made by callers change this ref's
        // mappings.
        return this.items;
    }

}

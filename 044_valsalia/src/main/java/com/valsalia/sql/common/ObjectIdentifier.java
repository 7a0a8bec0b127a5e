/*
 * Describes one result column by schema, position, name, alias and a qualified flag, plus the type
 * settings it inherits from ColumnBase. Both filling constructors start the alias equal to the
 * name. buildLookup maps names, aliases and their table- or label-prefixed forms to array indices.
 * While doing so it sets the qualified flag on columns whose names or aliases clash, so their
 * toString adds the schema's display name. writeObject and readObject stream the fields in a fixed
 * order that both must keep in step.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Named;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Describes a result column of a query.
 */
public class ObjectIdentifier extends ColumnBase implements Named, Serializable {
    /**
     * -1 until a constructor sets it; isIncomplete treats any negative position as incomplete.
     */
    private int position = -1;

    /**
     * May be null; getSchema then returns the shared EMPTY_SCHEMA, while toString and getKeyName
     * test the field itself.
     */
    private QualifiedName schema;

    private static final QualifiedName EMPTY_SCHEMA = new QualifiedName("");

    /**
     * The alias starts equal to the name and changes only through setAlias or copyFrom.
     */
    private String name = null, alias = null;

    /**
     * When true and a schema is set, toString prefixes the schema's display name.
     */
    private boolean qualified = false;

    /**
     * @param schema
     *            table information of this column
     *
     * @param position
     *            indicates the column index of this column
     *
     * @param name
     *            name of the column, also used as its alias
     *
     * @param type
     *            column type
     *
     * @param nullable
     *            nullability of the column
     *
     * @param scale
     *            scale of the column
     *
     * @param precision
     *            precision of the column
     *
     * @param label
     *            column label
     */
    public ObjectIdentifier(QualifiedName schema, int position, String name,
                            int type, int nullable, int scale, int precision,
                            String label) {

        this.schema = schema;
        this.position = position;
        this.name = name;
        this.alias = name;
        this.setType(type);
        this.setNullable(nullable);
        this.setScale(scale);
        this.setPrecision(precision);
        this.setLabel(label);
    }

    /**
     * @param schema
     *            table information of this column
     *
     * @param position
     *            indicates the column index of this column
     *
     * @param name
     *            name of the column, also used as its alias
     *
     * @param def
     *            column whose type settings are copied
     */
    public ObjectIdentifier(QualifiedName schema, int position, String name,
                            ColumnBase def) {
        this.schema = schema;
        this.position = position;
        this.name = name;
        this.alias = name;
        this.copyFrom(def);
    }

    public ObjectIdentifier() {
    }

    /**
     * Builds a blank instance and fills it with copyFrom, so every field is carried over without
     * Object.clone, and the schema object is shared rather than duplicated.
     */
    protected Object clone()
    {
           ObjectIdentifier i = new ObjectIdentifier();
           i.copyFrom(this);

           return i;
    }

    /**
     * Copies the ColumnBase settings first and then this class's fields; the schema reference is
     * shared, not cloned.
     */
    public void copyFrom(ObjectIdentifier idfcf) {
           super.copyFrom(idfcf);
           this.schema = idfcf.schema;
           this.position = idfcf.position;
           this.name = idfcf.name;
           this.alias = idfcf.alias;
           this.qualified = idfcf.qualified;
    }

    public int getPosition() {
        return this.position;
    }

    public QualifiedName getSchema() {
        if (this.schema == null) {
            return EMPTY_SCHEMA;
        }
        return this.schema;
    }

    /**
     * Returns the column name, which buildLookup uses as each column's plain lookup key.
     */
    public String getTypeDeclaration() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String a) {
        this.alias = a;
    }

    public void setQualified(boolean f) {
        this.qualified = f;
    }

    /**
     * For example, an instance from the no-argument constructor has an empty table name and
     * position -1, so it is incomplete.
     */
    public boolean isIncomplete() {
        QualifiedName s = this.getSchema();
        return s.getTableName() == null || s.getTableName().length() == 0
                || this.position < 0;
    }

    private String key;

    public void setKey(String k) {
        this.key = k;
    }

    /**
     * Computed lazily from SqlTypes.getTypeName(size()) and cached; setKey(null) makes the next
     * call compute it again.
     */
    public String getKey() {
        if (this.key == null) {
            this.key = SqlTypes.getTypeName(this.size());
        }

        return this.key;
    }

    /**
     * Writes position, schema, name, alias, qualified, nullable, size, scale, precision and label
     * in that order; readObject must read back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(this.position);
        if (this.schema == null) {
            out.writeObject(null);
        } else {
            out.writeObject(this.schema.clone());
        }

        out.writeObject(this.name);
        out.writeObject(this.alias);
        out.writeBoolean(this.qualified);
        out.writeInt(this.getNullable());
        out.writeInt(this.size());
        out.writeInt(this.getScale());
        out.writeInt(this.getPrecision());
        out.writeObject(this.getLabel());
    }

    /**
     * Reads in the order writeObject wrote, passing the int written from size() to setType.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        this.position = in.readInt();
        this.schema = (QualifiedName) in.readObject();
        this.name = (String) in.readObject();
        this.alias = (String) in.readObject();
        this.qualified = in.readBoolean();
        this.setNullable(in.readInt());
        this.setType(in.readInt());
        this.setScale(in.readInt());
        this.setPrecision(in.readInt());
        this.setLabel((String)in.readObject());
    }

    /**
     * An unqualified column, or one without a schema, prints only its alias, which may be null.
     */
    public String toString() {
        if (this.schema != null && this.qualified) {
            return new StringBuffer().append(this.schema.getDisplayName()).append(".").append(
                    this.alias).toString();
        }
        return this.alias;
    }

    public int hashCode() {
        return this.getKeyName().hashCode();
    }

    /**
     * For example, position 3 with a schema whose display name is "t" gives "T.3". Without a
     * schema it gives just "3".
     */
    public String getKeyName() {
        String name = new StringBuffer().append(
                this.getPosition()).append("").toString();
        if (this.schema != null) {
            name = new StringBuffer().append(this.schema.getDisplayName()).append(".").append(
                    name).toString();
        }

        return name.toUpperCase();
    }

    /**
     * Builds a lookup table from column names, aliases and their qualified
     * forms to column indices, marking columns whose names clash as qualified.
     */
    public static final com.valsalia.global.ObjectIntHashtable buildLookup(
            ObjectIdentifier[] di) {
        // Sized at three slots per column. A put result of 0 or more is treated as the index
        // already stored under that key, and a negative result as a new key.
        com.valsalia.global.ObjectIntHashtable h = new com.valsalia.global.ObjectIntHashtable(
                di.length * 3, true);
        for (int i = 0; i < di.length; i++)
            if (di[i] != null) {
                // When two different columns share a name, both are marked qualified; if the
                // earlier one was already qualified, old becomes null so the alias step below
                // leaves it marked.
                int j = h.put(di[i].getTypeDeclaration(), i);
                ObjectIdentifier old = null;
                if (j >= 0) {
                    old = di[j];
                    if (old != null && di[i] != old) {
                        if (old.qualified)
                            old = null;
                        else
                            old.setQualified(true);
                        di[i].setQualified(true);
                    }
                }
                // Table- and label-prefixed name keys are put unconditionally, so a later column
                // with the same prefixed form takes the key over.
                QualifiedName s = di[i].getSchema();
                h.put(new StringBuffer().append(s.getTableName()).append(".").append(
                        di[i].getTypeDeclaration()).toString(), i);
                if (s.getLabel() != null) {
                    h.put(new StringBuffer().append(s.getLabel()).append(".").append(
                            di[i].getTypeDeclaration()).toString(), i);
                }
                // Aliases equal to the name add nothing new, so only distinct aliases get keys of
                // their own.
                if (!di[i].getAlias().equals(di[i].getTypeDeclaration())) {
                    int k = h.put(di[i].getAlias(), i);
                    // The alias collides with another column that is not the name-clash partner,
                    // so both are marked qualified.
                    if (k >= 0) {
                        ObjectIdentifier id = di[k];
                        if (id != null && di[i] != id && id != old) {
                            id.setQualified(true);
                            di[i].setQualified(true);
                        }
                    } else {
                        di[i].setQualified(false);
                        if (old != null) {
                            old.setQualified(false);
                            h.put(old.getTypeDeclaration(), j);
                        }
                    }
                    h.put(new StringBuffer().append(s.getTableName()).append(".").append(
                            di[i].getAlias()).toString(), i);
                    if (s.getLabel() != null) {
                        h.put(new StringBuffer().append(s.getLabel()).append(".").append(
                                di[i].getAlias()).toString(), i);
                    }
                }
            }

        // Runs after all flags are final, so each column is also found by its printed form,
        // qualified or not.
        for (int i = 0; i < di.length; i++)
            if (di[i] != null)
                h.put(di[i].toString(), i);
        // Aliases are put last so an alias key wins over any name or printed form with the same
        // text.
        for (int i = 0; i < di.length; i++)
            if (di[i] != null && !di[i].getAlias().equals(di[i].getTypeDeclaration()))
                h.put(di[i].getAlias(), i);
        return h;
    }
}

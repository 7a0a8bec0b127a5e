/*
 * Caches database metadata in three layers (owners, tables per owner, columns per table), filling
 * each lazily through abstract load hooks that subclasses implement. The hooks report results by
 * calling addTable and addColumn, which append to the cache lists that listTables and listColumns
 * stored before calling them. Table-name comparison is left to subclasses through namesMatch.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.util.ObjectArrayList;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.meta.ColumnMeta;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

abstract class AbstractMetaLoader extends BaseMetaLoader {

  // owner -> list of its tables
  protected HashMap tablesByOwner = new HashMap();

  // table -> list of its columns
  protected HashMap columnsByTable = new HashMap();

  /**
   * Null until listSchemas or addSchema first creates it; loadOwners implementations add to this
   * list directly, so it must exist before they run.
   */
  protected List owners = null;

  AbstractMetaLoader(Connection connection, TypeRegistry typeMap) {
    super(connection, typeMap);
  }

  public List listSchemas() throws SQLException {
    // loaded lazily; an empty list triggers another load attempt
    if (owners == null || owners.size() == 0) {
      if (owners == null) {
        owners = new ObjectArrayList();
      }
      loadOwners();
    }
    return Collections.unmodifiableList(owners);
  }

  /**
   * Compares names case-sensitively with equals and returns null when no owner matches; the first
   * call may trigger loadOwners.
   */
  public QualifiedName getSchema(String name) throws SQLException {
    for (Iterator i = listSchemas().iterator(); i.hasNext(); ) {
      QualifiedName o = (QualifiedName) i.next();
      if (o.getName().equals(name)) {
        return o;
      }
    }
    return null;
  }

  /**
   * Adds without a duplicate check. Calling this before listSchemas leaves the list non-empty, so
   * loadOwners is then never run.
   */
  public boolean addSchema(QualifiedName owner) {
    if (owners == null) {
      owners = new ObjectArrayList();
    }
    return owners.add(owner);
  }

  public List listTables(QualifiedName owner) throws SQLException {
    List t = (List) tablesByOwner.get(owner);
    if (t == null) {
      t = new ObjectArrayList();
      // The empty list is cached before loading so that addTable, called from loadTables, appends
      // into the same list returned below.
      tablesByOwner.put(owner, t);
      try {
        loadTables(owner);
      } catch (SQLException e) {
        // Dropping the partial entry lets the next call retry the load instead of returning a
        // half-filled list.
        tablesByOwner.remove(owner);
        throw e;
      }
    }
    return new ArrayList(t);
  }

  public List listColumns(Table table) throws SQLException {
    List c = (List) columnsByTable.get(table);
    if (c == null) {
      c = new ObjectArrayList();
      // Cached first for the same reason as in listTables; unlike there, the entry stays if
      // loadColumns throws.
      columnsByTable.put(table, c);
      loadColumns(table, typeMap);
    }
    return Collections.unmodifiableList(c);
  }

  public List listForeignKeys(Table table) {
    throw new UnsupportedOperationException();
  }

  public boolean hasTable(QualifiedName owner, String name) throws SQLException {
    for (Iterator i = listTables(owner).iterator(); i.hasNext(); ) {
      Table t = (Table) i.next();
      if (namesMatch(t.getName(), name)) {
        return true;
      }
    }
    return false;
  }

  public Table findTable(QualifiedName owner, String name) throws SQLException {
    for (Iterator i = listTables(owner).iterator(); i.hasNext(); ) {
      Table t = (Table) i.next();
      if (namesMatch(t.getName(), name)) {
        return t;
      }
    }
    return null;
  }

  protected abstract void loadOwners() throws SQLException;

  protected abstract void loadTables(QualifiedName owner) throws SQLException;

  protected abstract void loadColumns(Table table, TypeRegistry typeMap)
      throws SQLException;

  protected void addColumn(Table owner, ColumnMeta column) {
    List c = (List) columnsByTable.get(owner);
    if (c == null) {
      c = new ObjectArrayList();
      columnsByTable.put(owner, c);
    }
    c.add(column);
  }

  protected void addTable(Table table) {
    // Tables are grouped by table.getSchema(), so this must equal the owner key later passed to
    // listTables for the table to be found.
    QualifiedName owner = table.getSchema();
    List t = (List) tablesByOwner.get(owner);
    if (t == null) {
      t = new ObjectArrayList();
      tablesByOwner.put(owner, t);
    }
    t.add(table);
  }

  protected abstract boolean namesMatch(String n1, String n2);
}

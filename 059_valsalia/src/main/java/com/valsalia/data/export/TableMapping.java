/*
 * Pairs one source table with a target namespace and holds the column-level ExportItems needed to
 * copy it. On construction it looks for a same-named table in the target. If one is found, columns
 * are paired by position; otherwise a new target column is derived for each source column through
 * the type mapping. equals, hashCode, getKey and toString are built from the target namespace and
 * the source table, and updateLevel folds the items' statuses into a single level.
 */
package com.valsalia.data.export;

import com.valsalia.sql.Dialect;
import com.valsalia.sql.metadata.ColumnInfo;
import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.SchemaName;
import com.valsalia.sql.signature.SignatureTable;
import com.valsalia.sql.types.SqlType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableMapping {
  /**
   * Status levels are compared numerically by updateLevel. FAILED and SKIPPED share the value 2.
   */
  public static final int UNCHANGED = 0;
  public static final int ADDED = 1;
  public static final int FAILED = 2;
  public static final int SKIPPED = 2;
  private Namespace targetCatalog;
  private SchemaName sourceTable;
  private TableExporter context = null;
  /**
   * Set only when buildMappings finds a same-named table in the target namespace.
   */
  private boolean matched = false;
  private List mappings = new ArrayList();

  /**
   * Highest status seen so far; updateLevel only ever raises it.
   */
  private int level = UNCHANGED;
  private TableRef filter = null;

  protected final void setFilter(TableRef filter) {
    this.filter = filter;
  }

  public final TableRef getFilter() {
    return this.filter;
  }

  public final boolean isMatched() {
    return this.matched;
  }

  public final SchemaName getSourceTable() {
    return this.sourceTable;
  }

  public final Namespace getTargetCatalog() {
    return this.targetCatalog;
  }

  /**
   * Compares by reference, so an equal but distinct SchemaName does not match.
   */
  public boolean matchesSourceTable(SchemaName table) {
    return this.sourceTable == table;
  }

  /**
   * Builds the column items at once, so context must already supply the source and target
   * databases and the type mapping.
   */
  public TableMapping(SchemaName fromTable, Namespace toNamespace, TableExporter context) {
    this.context = context;
    this.sourceTable = fromTable;
    this.targetCatalog = toNamespace;
    buildMappings();
  }

  /**
   * Example: a source with 3 columns and a target table with 5 gives 5 pairs, the last two with a
   * null source column. With no target table there is one new target column per source column, and
   * matched stays false.
   */
  private void buildMappings() {
    List sourceColumns = this.context.getSourceDatabase().getColumns(this.sourceTable);
    int columnCount = sourceColumns.size();
    ColumnInfo currentSourceColumn = null;
    Dialect targetDialect = this.context.getTargetDatabase();
    SchemaName targetTable = targetDialect.findTable(this.targetCatalog, this.sourceTable.getName());
    if (targetTable != null) {
      this.matched = true;
      List targetColumns = targetDialect.getColumns(targetTable);
      if (targetColumns.size() > columnCount) {
        columnCount = targetColumns.size();
      }
      // Pair columns by position; the shorter side is padded with null
      for (int counter = 0; counter < columnCount; counter++) {
        ColumnInfo currentTargetColumn = null;
        currentSourceColumn = counter >= sourceColumns.size() ? null : (ColumnInfo) sourceColumns.get(counter);
        currentTargetColumn = counter >= targetColumns.size() ? null : (ColumnInfo) targetColumns.get(counter);
        addColumnPair(currentSourceColumn, currentTargetColumn);
      }
    } else {
      // Here columnCount equals the source column count, so every index is in range.
      for (int counter = 0; counter < columnCount; counter++) {
        currentSourceColumn = counter > sourceColumns.size() ? null : (ColumnInfo) sourceColumns.get(counter);
        addColumnMapping(currentSourceColumn);
      }
    }
  }

  private void addColumnPair(ColumnInfo sourceSide, ColumnInfo targetSide) {
    ExportItem item = new ExportItem(this, this.context.getTypeMapping());
    item.setSourceTable(sourceSide);
    item.setTargetTable(targetSide);
    this.mappings.add(item);
  }

  protected List getMappings() {
    return this.mappings;
  }

  /**
   * The new target column keeps the source column name, takes its data type from the signature
   * table, and carries the source scale.
   */
  private void addColumnMapping(ColumnInfo sourceColumnInfo) {
    ExportItem item = new ExportItem(this, this.context.getTypeMapping());
    item.setSourceTable(sourceColumnInfo);
    SignatureTable signatureTable = this.context.getTypeMapping();
    SqlType resolvedType = signatureTable.getReturnType(sourceColumnInfo.getDataType());
    ColumnInfo newColumnInfo = new ColumnInfo(sourceColumnInfo.getName());
    newColumnInfo.setDataType(resolvedType);
    item.setTargetTable(newColumnInfo);
    // The signature table's index for the type replaces the source size when it is non-negative.
    // Example: a source size of 50 with index 10 gives 10, while with -1 the size stays 50.
    int size = sourceColumnInfo.getSize();
    int mappedSize = signatureTable.getTypeIndex(sourceColumnInfo.getDataType());
    if (mappedSize >= 0) {
      size = mappedSize;
    }
    // If the size and scale are rejected, the item gets status 2, the level that updateLevel will
    // raise the mapping to.
    if (!newColumnInfo.setSizeAndScale(size, sourceColumnInfo.getScale())) {
      item.applyStatus(2);
    } else {
      item.applyStatus(UNCHANGED);
    }
    this.mappings.add(item);
  }

  /**
   * Compares the source table's catalog with the given namespace by reference.
   */
  public boolean usesCatalog(Namespace catalog) {
    return this.sourceTable.getCatalog() == catalog;
  }

  /**
   * Equal when the target namespace and the source table are each equal by equals, unlike the
   * reference checks in matchesSourceTable and usesCatalog.
   */
  public boolean equals(Object other) {
    if ((other instanceof TableMapping)) {
      TableMapping otherMapping = (TableMapping) other;
      return (otherMapping.targetCatalog.equals(this.targetCatalog)) && (otherMapping.sourceTable.equals(this.sourceTable));
    }

    return false;
  }

  /**
   * Hashes the concatenated string forms of the target namespace and the source table.
   */
  public int hashCode() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.targetCatalog.toString()).append(this.sourceTable.toString());
    return buffer.toString().hashCode();
  }

  /**
   * Example: a qualified source name "cat.T" and target namespace text "dst." give "cat.T-->dst".
   */
  public String toString() {
    String text = getQualifiedSourceName() + "-->";
    String catalogText = this.targetCatalog.toString();
    if (catalogText.endsWith(".")) {
      catalogText = catalogText.substring(0, catalogText.length() - 1);
    }
    text = text + catalogText;
    return text;
  }

  public boolean hasSameKey(TableMapping other) {
    return getKey().equals(other.getKey());
  }

  /**
   * Example: target text "dst" or "dst." both give "dst.T" for table T, so hasSameKey ignores the
   * source catalog.
   */
  public String getKey() {
    String key = this.targetCatalog.toString();
    if (!key.endsWith(".")) {
      key = key + ".";
    }
    key = key + this.sourceTable.getName();
    return key;
  }

  public String getQualifiedSourceName() {
    String suffix = "";
    Namespace sourceCatalog = this.sourceTable.getCatalog();
    suffix = sourceCatalog.toString();
    if (!suffix.endsWith(".")) {
      suffix = suffix + ".";
    }
    return suffix + this.sourceTable.toString();
  }

  /**
   * Example with catalog name "c", schema "s" and table "t": both flags give "c.s.t", schema only
   * gives "s.t", and neither gives "t". A null catalog or schema name is skipped.
   */
  protected String buildName(boolean withCatalog, boolean withSchema) {
    String prefix = null;
    Namespace sourceNamespace = this.sourceTable.getCatalog();
    String part;
    if (withCatalog) {
      prefix = sourceNamespace.getCatalogName();
    }
    if (prefix != null) {
      prefix = prefix + ".";
    }
    if (withSchema) {
      part = sourceNamespace.getName();
      if (part != null) {
        if (prefix != null)
          prefix = prefix + part;
        else
          prefix = part;
      }
    }
    if (prefix == null) {
      return this.sourceTable.getName();
    }
    if (!prefix.endsWith(".")) {
      prefix = prefix + ".";
    }
    part = this.sourceTable.getName();
    prefix = prefix + part;
    return prefix;
  }

  public String getCatalogName() {
    return this.sourceTable.getCatalog().getCatalogName();
  }

  /**
   * Joins the SQL definitions of all mapped target columns with commas and cuts off the trailing
   * comma. Example: "A INT" and "B CHAR(5)" give "A INT,B CHAR(5)".
   */
  public String joinColumnNames(List columns)
    throws UnsupportedOperationException {
    String joined = "";
    for (Iterator iterator = this.mappings.iterator(); iterator.hasNext(); ) {
      ExportItem item = (ExportItem) iterator.next();
      String definition = item.getTargetTable().toSqlDefinition();
      joined = joined + definition + ",";
    }

    joined = joined.substring(0, joined.length() - 1);
    return joined;
  }

  int getLevel() {
    return this.level;
  }

  /**
   * Raises level to the highest item status and returns true only if it changed. Example: level 0
   * with statuses 0 and 2 becomes 2 and returns true, and a second call returns false.
   */
  public boolean updateLevel() {
    int i = this.level;
    for (Iterator iterator = this.mappings.iterator(); iterator.hasNext(); ) {
      ExportItem item = (ExportItem) iterator.next();
      if (item.getStatus() > i) {
        i = item.getStatus();
      }

    }

    if (i != this.level) {
      this.level = i;
      return true;
    }
    return false;
  }
}

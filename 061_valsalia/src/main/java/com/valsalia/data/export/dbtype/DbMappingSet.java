/*
 * Builds, for one source and target type, a mapping for each pair of a required source property
 * and a hidden target property, keeping them in a list and registering each in the shared static
 * table.
 */
package com.valsalia.data.export.dbtype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一个固定的  DbType 对的列表
 */
public final class DbMappingSet extends DbMappingRegistry {
  private DbType source=null;
  private DbType target=null;
  private List mappings = new ArrayList();

  /***
   *
   * @param source DbType
   * @param target DbType
   */
  DbMappingSet(DbType source, DbType target) {
    super(null);
    this.source = source;
    this.target = target;
    List sourceProp = source.getProperties();
    List targetProp = target.getProperties();
    Iterator soutIter = sourceProp.iterator();

    DbProperty soutProp;
    DbProperty targetProp2;
    DbMappingImpl mapping;
    while (soutIter.hasNext()) {
      soutProp = (DbProperty) soutIter.next();
      // Only required source properties qualify; for the text source only "TEXT(CSV)" passes,
      // because its CSV, PSV and TSV entries are not required.
      if (!soutProp.isRequired()) {
        continue;
      }

      Iterator targetIter = targetProp.iterator();
      while (targetIter.hasNext()) {
        targetProp2 = (DbProperty) targetIter.next();
        // Only hidden target properties qualify; DB2's single property is hidden, so the default
        // set ends up with exactly one mapping.
        if (!targetProp2.isHidden()) {
          continue;
        }

        mapping = new DbMappingImpl(this, this.source, this.target, soutProp,
                                    targetProp2);
        // A later mapping with the same text replaces the earlier table entry, while the list
        // keeps both.
        registry.put(mapping.toString(), mapping);
        mappings.add(mapping);
      }
    }
  }

  /**
   * @return List
   */
  public List getMappings() {

    return mappings;
  }

  /**
   * @return DbType
   */
  public DbType getSource() {

    return source;
  }

  /**
   * @return DbType
   */
  public DbType getTarget() {

    return target;
  }

  /**
   * @return String
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();

    sb.append(source.toString()).append("-示例企业-").append(target.toString());
    return sb.toString();
  }

  public int hashCode() {
    // Derived from the text form, so two sets whose source and target render the same text hash
    // the same.
    return this.toString().hashCode();
  }
}

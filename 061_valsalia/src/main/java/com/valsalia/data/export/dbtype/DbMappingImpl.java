/*
 * Fixed pairing of a source and target type with one property of each, created by DbMappingSet.
 * Its text form becomes the registry key, and its model is built on first request.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.plan.DbModel;
import com.valsalia.data.export.plan.ModelFactory;

class DbMappingImpl implements DbMapping{

  private DbType sourceType;
  private DbType targetType;
  private DbProperty sourceProperty;
  private DbProperty targetProperty;
  private   DbModel plan=null;
  private DbMappingSet group;
  /**
   *
   * @param group DbMappingSet
   * @param sourceType DbType
   * @param targetType DbType
   * @param sourceProperty DbProperty
   * @param targetProperty DbProperty
   */
  public DbMappingImpl(DbMappingSet group,DbType sourceType, DbType targetType, DbProperty
                   sourceProperty, DbProperty targetProperty) {

    this.group = group;
    this.sourceType = sourceType;
    this.targetType = targetType;
    this.sourceProperty = sourceProperty;
    this.targetProperty = targetProperty;
  }

  public DbMappingSet getGroup(){
    return group;
  }

  public DbProperty getSourceProperty() {
    return sourceProperty;
  }

  public DbProperty getTargetProperty() {
    return targetProperty;
  }

  public DbType getSourceType() {
    return sourceType;
  }

  public DbType getTargetType() {
    return targetType;
  }


  public String toString(){
    StringBuffer sb = new StringBuffer();

    // Yields text such as "TEXT(CSV) to DB2"; DbMappingSet stores the mapping under this string,
    // so property names decide lookups.
    sb.append(sourceProperty.getName()).append(" to ").append(targetProperty.getName());
    return sb.toString();
  }

  public String getSourceName(){
    // Returns the type's qualifier label: "Catalog" for the text type and "Schema" for the DB2,
    // Oracle and Sybase types.
    return sourceType.getQualifierLabel();
  }

  public String getTargetName() {
        return targetType.getQualifierLabel();
    }

    public DbModel getPlan() {
        // The first call builds the model with ModelFactory.create(this), and later calls return
        // that same object.
        if(plan==null){
            plan = ModelFactory.create(this);
        }
        return plan;
    }
}

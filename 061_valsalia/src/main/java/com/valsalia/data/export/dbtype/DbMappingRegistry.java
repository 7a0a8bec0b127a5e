/*
 * Holds a static table from mapping text to mapping, filled by mapping sets as they are built, and
 * the default text-to-DB2 set.
 */
package com.valsalia.data.export.dbtype;

import java.util.HashMap;
import java.util.List;

/**
 * 数据导入导出引擎对象描述符号
 */
public abstract class DbMappingRegistry {
  static HashMap registry;
  public static DbMappingRegistry defaultSet;

  /**
   * @return List
   */
  public abstract List getMappings();

  /**
   * @return DbType
   */
  public abstract DbType getSource();

  /**
   * @return DbType
   */
  public abstract DbType getTarget();

  static
  {
    // The table must exist before the default set is created, because that set's constructor puts
    // its mappings into it.
    registry = new HashMap();
   defaultSet = new DbMappingSet(TextDbType.getInstance(), Db2DbType.getInstance());
  }

  public static DbMapping findMapping(String string){
    if (string == null) {
      return null;
    }
    else {
      return (DbMapping) registry.get(string);
    }
  }
  /**
   * 仅供本包内的子类使用
   * @param registry DbMappingSet
   */
  DbMappingRegistry(DbMappingSet registry) {
  }


}

/*
 * Base node holding a qualified table name and a name list; its constructor always sets the node
 * type to 6.
 */
package com.valsalia.sql;

import com.valsalia.global.NameList;
import com.valsalia.sql.common.QualifiedName;

class TableHandleBase extends BaseNode {
   protected QualifiedName table;
   protected NameList keyList;

   protected TableHandleBase(QualifiedName table, NameList keyList) {
      this.table = table;
      this.keyList = keyList;
      this.nodeType = 6;
   }
}

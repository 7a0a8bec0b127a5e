/*
 * Named export target with ready and created state, two flags and the link it exports through.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.dialect.LinkInfo;

public interface ExportTarget {
   boolean isReady();

   boolean isCreated();

   String getName();

   LinkInfo getDialect();

   void setName(String name);

   void setFlags(boolean first, boolean second);

   void setDialect(LinkInfo dialect);
}

/*
 * Read-only view of a source-to-target link: both dialects, both tables, their schema level names,
 * the owning entry and the mapping data.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.mapping.TableData;

public interface LinkInfo {
   TableData getData();

   DialectEntry getTask();

   String getSourceName();

   DialectDescriptor getSourceInfo();

   TableInfo getSourceTable();

   String getTargetName();

   DialectDescriptor getTargetInfo();

   TableInfo getTargetTable();
}

/*
 * Read access to a table type: its name, flags, type provider, property names and values, and
 * display name.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.mapping3.TypeProvider;

public interface TableInfo {
   boolean isReadOnly();

   boolean isHidden();

   TypeProvider getType();

   String getName();

   String[] getPropNames();

   String[] getPropValues();

   String getDisplayName();
}

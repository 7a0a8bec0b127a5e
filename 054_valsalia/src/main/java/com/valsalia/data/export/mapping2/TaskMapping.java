/*
 * One column pair within a table mapping: the source and target columns, their compatibility
 * level, and setters that change the target column.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.column.Column;
import com.valsalia.data.export.mapping3.DataType;

public interface TaskMapping {
   CompatibilityLevel state();

   Column source();

   Column target();

   boolean isSourceMissing();

   boolean isTargetMissing();

   void setTargetEnabled(boolean enabled) throws IllegalArgumentException, UnsupportedOperationException;

   void setColumnMapping(DataType type, int precision, int scale);
}

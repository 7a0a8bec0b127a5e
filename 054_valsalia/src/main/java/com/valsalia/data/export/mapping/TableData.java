package com.valsalia.data.export.mapping;

import com.valsalia.data.export.mapping3.DataType;

/**
 * The type mapping of an export link: the target types a source column type may take.
 */
public interface TableData {
   DataType mapType(DataType source);

   DataType[] compatibleTypes(DataType source);
}

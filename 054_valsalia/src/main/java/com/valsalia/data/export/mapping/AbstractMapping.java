package com.valsalia.data.export.mapping;

import com.valsalia.data.export.mapping3.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Source types mapped to the target types each accepts; the first listed is the one a new
 * target column takes.
 */
public abstract class AbstractMapping implements TableData {
   private Map mappings = new HashMap();

   protected void addMapping(DataType source, DataType[] targets) {
      this.mappings.put(source, targets);
   }

   public DataType mapType(DataType source) {
      DataType[] types = this.compatibleTypes(source);
      return types.length == 0 ? DataType.UNKNOWN : types[0];
   }

   public DataType[] compatibleTypes(DataType source) {
      DataType[] types = (DataType[])this.mappings.get(source);
      return types == null ? new DataType[0] : types;
   }
}

/*
 * Tracks one source-to-target column pairing in an export and keeps a status code describing how
 * well they fit. The two setters record each side; status becomes 3 when only a target is known, 4
 * when only a source is known, and otherwise comes from refreshStatus. That method compares the
 * target type against the types the SignatureTable lists for the source type, and then compares
 * sizes.
 */
package com.valsalia.data.export;

import com.valsalia.sql.metadata.ColumnInfo;
import com.valsalia.sql.signature.SignatureTable;
import com.valsalia.sql.types.SqlType;

public class ExportItem
{

   /**
    * Status starts at 0 until one of the setters or applyStatus changes it.
    */
   public ExportItem(TableMapping tablemapping, SignatureTable signaturetable)
   {
      config = null;
      sourceTable = null;
      targetTable = null;
      status = 0;
      database = null;
      config = tablemapping;
      database = signaturetable;
   }

   /**
    * A null target with a source already present leaves the status unchanged. With both sides
    * present, the type and size check runs.
    */
   public void setTargetTable(ColumnInfo columninfo)
   {
      targetTable = columninfo;
      if (sourceTable == null)
         status = 3;
      else
      if (columninfo != null)
         refreshStatus();
   }

   /**
    * Setting a source when a target already exists does not rerun the check, so the old status
    * remains until setTargetTable is called again.
    */
   public void setSourceTable(ColumnInfo columninfo)
   {
      sourceTable = columninfo;
      if (targetTable == null)
         status = 4;
   }

   public ColumnInfo getSourceTable()
   {
      return sourceTable;
   }

   ColumnInfo getTargetTable()
   {
      return targetTable;
   }

   /**
    * The status is stored before the mapping is asked to update its level; the result is whatever
    * updateLevel reports.
    */
   public boolean applyStatus(int i)
   {
      status = i;
      return config.updateLevel();
   }

   public int getStatus()
   {
      return status;
   }

   public String toString()
   {
      return sourceTable != null ? sourceTable.getName() : targetTable.getName();
   }

   // status 1: target type not compatible with source, 2: source larger than target;
   // returns whether the status changed
   boolean refreshStatus()
   {
      int i = status;
      // The match below uses reference equality, so the target type must be the same SqlType
      // instance as one in this array.
      SqlType[] compatibleTypes = database.getParameterTypes(sourceTable
          .getDataType());
      SqlType sqltype = targetTable.getDataType();
      boolean found = false;
      for (int j = 0; j < compatibleTypes.length; j++)
      {
         if (compatibleTypes[j] != sqltype)
            continue;
         found = true;
         break;
      }

      // If the type matches and the source fits, the status is reset to 0. For
      // example, source size 50 and target size 30 give status 2.
      if (!found)
         status = 1;
      else
      if (sourceTable.getSize() > targetTable.getSize())
         status = 2;
      else
         status = 0;
      return i != status;
   }

   final TableMapping getConfig()
   {
      return config;
   }

   TableMapping config;
   ColumnInfo sourceTable;
   ColumnInfo targetTable;
   private int status;
   private SignatureTable database;
}

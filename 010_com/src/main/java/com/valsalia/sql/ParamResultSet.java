/*
 * Row cursor over either a live result set, with optional new column labels, or a clone of a
 * cached table's in-memory result set. openResultSet just returns the held result set.
 * releaseIndex frees the cached table, the result set and the statement, nulling each so a
 * repeated release skips it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Result set for parameter query.
 */
public class ParamResultSet extends RowCursor {

   //cached table
   private CachedTableOpener source;

   //cursor result set
   private ResultSet resultSet;

   //statement closed together with this result set
   private HxttStatement statement;

   //construct result set from ResultSet
   public ParamResultSet(StatementInfo tab, ObjectArrayList alt, BaseResultSet rs, HxttStatement st, StorageConfig config, String encoding)
   {
      super(tab.getSql(), config);
      this.setOptions(tab.getOptions());

      Object[] av = rs.getRowValues();

      //find label for each column
      if (alt != null)
      {
         // av must have at least alt.getSize() entries; column i gets the label at alt entry i,
         // and columns past the end of alt keep their original form.
         for (int i = 0; i < alt.getSize(); i++)
         {
            ColumnInfo newColumn = ColumnValue.toColumn(av[i], encoding);
            newColumn.setColumnName((String)alt.get(i));
            av[i] = newColumn;
         }
      }
      super.setColumns(av, true, encoding);

      this.resultSet = rs;
      this.statement = st;
   }

   //construct result set from cached table
   protected ParamResultSet(StatementInfo tab, CachedTableOpener source, StorageConfig config, String encoding)
       throws SQLException
   {
      super(tab.getSql(), config);
      this.setOptions(tab.getOptions());

      this.source = source;

      //clone from saved old result set
      MemoryResultSet sub = (MemoryResultSet)
          ( (MemoryResultSet)source.getOwner()).clone();
      // Columns come from the clone, which also becomes the result set returned by openResultSet.
      super.setColumns(sub.getRowValues(), true, encoding);
      this.resultSet = sub;
   }

   /**
    * Implement base class abstract method.
    */
   @Override
   protected ResultSet openResultSet() throws SQLException
   {
      return resultSet;
   }

   /**
    * This method close this result set.
    */
   @Override
   protected void releaseIndex(int flag) throws SQLException
   {
      super.releaseIndex(flag);

      if (source != null)
      {
         try
         {
            // An exception from release still clears source, but it propagates and skips closing
            // the result set and statement below.
            source.release(6, 0);
         }
         finally
         {
            source = null;
         }
      }
      if (resultSet != null)
      {
         try
         {
            // Close failures are ignored so the statement is still closed.
            resultSet.close();
         }
         catch (SQLException ex)
         {}
         finally
         { resultSet = null; }
      }
      if (statement != null)
      {
         try
         {
            statement.close();
         }
         catch (SQLException ex)
         {}
         finally
         {
            statement = null;
         }
      }
   }
}

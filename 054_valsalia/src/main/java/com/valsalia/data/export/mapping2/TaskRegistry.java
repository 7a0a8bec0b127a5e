package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import java.sql.SQLException;
import java.util.List;

/**
 * A null schema passed to findTasks or findTargets matches any schema. addTask can refuse a source
 * table with SQLException.
 */
public interface TaskRegistry {
   TableMapping addTask(Table sourceTable, QualifiedName schema) throws SQLException;

   List findTasks(QualifiedName from, QualifiedName to);

   List findTargets(QualifiedName from, QualifiedName to);

   boolean hasUnfinished();

   void clear();

   void removeTask(TableMapping task);

   int count();

   /**
    * Whether a source column of the tasks is an Oracle BFILE, whose data the export can write to files.
    */
   boolean supportsBfile();
}

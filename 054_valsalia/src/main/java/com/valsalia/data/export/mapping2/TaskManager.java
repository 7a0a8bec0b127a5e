/*
 * Keeps the list of table mappings for one link, together with the source and target metadata and
 * a TableData. Adding a task checks view targets, appends the task, and flags every task that
 * shares its source table or its target schema and name. Removing a task clears those flags on a
 * task left without a partner. Lookups filter by source and target schema, with null meaning any,
 * and return new lists. Further scans report LOB presence and BFILE source columns.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.dialect.LinkInfo;
import com.valsalia.data.export.mapping.TableData;
import com.valsalia.data.export.mapping3.OracleTypes;
import com.valsalia.data.export.meta.MetadataSource;
import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import java.util.ArrayList;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

class TaskManager implements TaskRegistry {
   /**
    * Held in insertion order, and findTasks returns matches in this order.
    */
   private List tasks = new ArrayList();
   MetadataSource targetDb = null;
   MetadataSource sourceDb = null;
   TableData owner = null;
   LinkInfo dialect;

   TaskManager(LinkInfo dl, MetadataSource source, MetadataSource target, TableData d) {
      this.sourceDb = source;
      this.targetDb = target;
      this.owner = d;
      this.dialect = dl;
   }

   // Flags every other task that shares the source table or the target name.
   protected void markConflicts(TableMapping nt) {
      Table st = nt.getSourceTable();
      String tn = nt.getTargetTableName();
      QualifiedName schema = nt.getTargetSchema();
      MutableTask ns = (MutableTask)nt.getTableStatus();
      Iterator it = this.tasks.iterator();

      while(it.hasNext()) {
         TableMapping n;
         if ((n = (TableMapping)it.next()) != nt) {
            MutableTask s = (MutableTask)n.getTableStatus();
            // Source tables and schemas are compared by identity, target names by equals.
            if (n.getSourceTable() == st) {
               ns.setFlagD(true);
               s.setFlagD(true);
            }

            if (n.getTargetSchema() == schema && n.getTargetTableName().equals(tn)) {
               ns.setFlagC(true);
               s.setFlagC(true);
            }
         }
      }

   }

   // Clears the conflict flag of a task that is no longer shared with the removed one.
   private void unmarkConflicts(TableMapping nt) {
      Table st = nt.getSourceTable();
      String tn = nt.getTargetTableName();
      QualifiedName schema = nt.getTargetSchema();
      TableMapping sm = null;
      TableMapping im = null;
      // sc and ic count the other tasks that still share the source table or the target name, and
      // sm and im keep the last such task seen.
      int sc = 0;
      int ic = 0;
      Iterator it = this.tasks.iterator();

      while(it.hasNext()) {
         TableMapping n;
         if ((n = (TableMapping)it.next()) != nt) {
            if (n.getSourceTable() == st) {
               sm = n;
               ++sc;
            }

            if (n.getTargetSchema() == schema && n.getTargetTableName().equals(tn)) {
               im = n;
               ++ic;
            }

            // With two or more partners on both counts no flag can change, so the scan stops
            // early.
            if (sc > 1 && ic > 1) {
               return;
            }
         }
      }

      // Example: if two other tasks share the source, sc is 2 and both keep flag D; if only one
      // does, sc is 1 and that task clears flag D.
      if (sc == 1 && sm != null) {
         MutableTask s = (MutableTask)sm.getTableStatus();
         s.setFlagD(false);
      }

      if (ic == 1 && im != null) {
         MutableTask s = (MutableTask)im.getTableStatus();
         s.setFlagC(false);
      }

   }

   public TableMapping addTask(Table st, QualifiedName schema) throws SQLException {
      TableMappingImpl nt = new TableMappingImpl(this.dialect, this, st, schema);
      // A view target that is not enabled is refused before the task is stored.
      if (nt.getTableStatus().isView()) {
         Table tt = nt.getTargetTable();
         if (!tt.isEnabled()) {
            throw new SQLException("Target object has existed and is a view, can export data to a view");
         }
      }

      this.tasks.add(nt);
      // Flags both the new task and each of its partners.
      this.markConflicts(nt);
      return nt;
   }

   public List findTasks(QualifiedName from, QualifiedName to) {
      List ret = new ArrayList();
      boolean fromAny = from == null;
      boolean toAny = to == null;
      // With both filters null, every task is copied.
      if (!fromAny || !toAny) {
         Iterator it = this.tasks.iterator();

         while(it.hasNext()) {
            TableMapping nt = (TableMapping)it.next();
            // A task is dropped when a given filter does not equal its schema; for example,
            // from=null and to=S keeps only tasks whose target schema equals S.
            if (!fromAny && !from.equals(nt.getSourceSchema()) || !toAny && !to.equals(nt.getTargetSchema())) {
               nt = null;
            }

            if (nt != null) {
               ret.add(nt);
            }
         }

         return ret;
      } else {
         ret.addAll(this.tasks);
         return ret;
      }
   }

   public List findTargets(QualifiedName from, QualifiedName to) {
      List tasks = this.findTasks(from, to);
      List ret = new ArrayList();

      TableMapping nt;
      Table tt;
      // Collects the source table of each matching task.
      for(Iterator it = tasks.iterator(); it.hasNext(); ret.add(tt)) {
         tt = (nt = (TableMapping)it.next()).getSourceTable();
      }

      return ret;
   }

   /**
    * Returns true as soon as any task reports isLobPresent; an empty list gives false.
    */
   public boolean hasUnfinished() {
      Iterator it = this.tasks.iterator();

      TableMapping n;
      do {
         if (!it.hasNext()) {
            return false;
         }
      } while(!(n = (TableMapping)it.next()).isLobPresent());

      return true;
   }

   public void clear() {
      this.tasks.clear();
   }

   public void removeTask(TableMapping nt) {
      // Removing a task that is not in the list leaves the list unchanged.
      this.tasks.remove(nt);
      if (nt instanceof MutableTask) {
         this.unmarkConflicts(nt);
      }

   }

   public int count() {
      return this.tasks.size();
   }

   public boolean supportsBfile() {
      for (Iterator it = this.tasks.iterator(); it.hasNext(); ) {
         for (Iterator c = ((TableMapping)it.next()).getColumns().iterator(); c.hasNext(); ) {
            TaskMapping m = (TaskMapping)c.next();
            // Columns without a source are skipped, and the first BFILE source column ends the
            // scan.
            if (!m.isSourceMissing() && m.source().getType() == OracleTypes.BFILE) {
               return true;
            }
         }
      }

      return false;
   }
}

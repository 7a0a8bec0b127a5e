/*
 * Tracks the table mappings opened during a copy and keeps their conflict flags in step.
 * createSession rejects an active target that is not a table, then registers the mapping and flags
 * overlaps; closeSession unregisters it and clears flags left without a partner. The remaining
 * methods query or summarise the registered mappings.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.plan.DbModel;
import com.valsalia.data.export.dbtype.DbMapping;
import com.valsalia.data.export.util.ObjectArrayList;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.metadata.MetaReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TableCopyPlan
  implements SessionManager
{
  /**
   * Mappings currently open, in creation order; lookups and conflict checks scan this list
   * linearly.
   */
  private List mappings = new ObjectArrayList();

  DbMapping dbMapping = null;
  MetaReader sourceReader = null;
  MetaReader targetReader = null;
  DbModel dbModel = null;


  TableCopyPlan(DbMapping dbMapping,
                MetaReader targetReader, MetaReader sourceReader, DbModel dbModel) {
    this.targetReader = targetReader;
    this.sourceReader = sourceReader;
    this.dbModel = dbModel;
    this.dbMapping = dbMapping;
  }


  public TableMapping createSession(Table source, QualifiedName target) throws SQLException
  {
    DefaultTableMapping mapping = new DefaultTableMapping(this.dbMapping, this, source, target);

    // The check runs before registration, so a rejected mapping never enters the list or marks
    // others.
    if (mapping.getColumnState().isActive() && !mapping.getTargetTableObject().isTable())
    {

      throw new SQLException("Target object has existed and is a view, can export data to a view");
    }

    this.mappings.add(mapping);


    markConflicts(mapping);

    return mapping;
  }


  public void closeSession(TableMapping link)
  {
    // Removal comes first so the counts in clearConflicts reflect only mappings that stay open.
    this.mappings.remove(link);

    // Flags are cleared only when the closed mapping is itself an MutableSessionStatus.
    if (link instanceof MutableSessionStatus)
    {
      clearConflicts(link);
    }
  }


  public void flush()
  {
    // Drops every mapping without touching flags already set on them.
    this.mappings.clear();
  }


  /**
   * A null argument acts as a wildcard and matching uses equals; findLinks(null, t) returns each
   * mapping whose target schema equals t.
   */
  public List findLinks(QualifiedName source, QualifiedName target)
  {
    List links = new ArrayList();

    boolean sourceNull = source == null;
    boolean targetNull = target == null;

    if (sourceNull && targetNull)
    {
      links.addAll(this.mappings);
    }
    else
    {
      Iterator iterator = this.mappings.iterator();
      while (iterator.hasNext())
      {
        TableMapping link = (TableMapping)iterator.next();

        if ((sourceNull) ||
          (source.equals(link.getSourceSchema())))
        {



          if ((!targetNull) && (
            (!target.equals(link.getTargetSchema()))))
          {
            continue;
          }




          links.add(link);
        }
      }
    }

    return links;
  }


  /**
   * Yields one source table per matching link, so a table shared by two mappings appears twice.
   */
  public List findRoutes(QualifiedName source, QualifiedName target)
  {
    List links = findLinks(source, target);


    List routes = new ArrayList();

    Iterator iterator = links.iterator();
    while (iterator.hasNext())
    {
      TableMapping link = (TableMapping)iterator.next();
      routes.add(link.getSourceTable());
    }

    return routes;
  }


  // Flags every pair of mappings that share a source table or a target name.
  protected void markConflicts(TableMapping link)
  {
    // Source table and target schema are compared by reference below, so equal but distinct
    // objects are not a conflict.
    Table sourceTable = link.getSourceTable();
    String description = link.getDescription();
    QualifiedName targetSchema = link.getTargetSchema();

    // Every mapping's column state must be a MutableSessionStatus, or these casts throw
    // ClassCastException.
    MutableSessionStatus setting1 = (MutableSessionStatus)link.getColumnState();
    Iterator iterator = this.mappings.iterator();
    while (iterator.hasNext())
    {
      TableMapping link2 = (TableMapping)iterator.next();

      if (link2 == link)
      {
        continue;
      }




      MutableSessionStatus setting2 = (MutableSessionStatus)link2.getColumnState();

      // A shared source table sets exportData on both; the same target schema with an equal
      // description sets ignoreErrors.
      if (link2.getSourceTable() == sourceTable)
      {
        setting1.setExportData(true);
        setting2.setExportData(true);
      }

      if ((link2.getTargetSchema() == targetSchema) &&
        (link2.getDescription().equals(description)))
      {
        setting1.setIgnoreErrors(true);
        setting2.setIgnoreErrors(true);
      }
    }
  }



  // Clears the flags on a remaining mapping once it is the only one left sharing them.
  private void clearConflicts(TableMapping link)
  {
    Table sourceTable = link.getSourceTable();
    String description = link.getDescription();
    QualifiedName targetSchema = link.getTargetSchema();

    TableMapping conflictRoute = null;
    TableMapping conflictRoute2 = null;

    // Counts of other mappings still sharing the source table or the target, keeping the last one
    // found of each.
    int hitTble = 0;
    int hitSchm = 0;






    Iterator iterator = this.mappings.iterator();
    while (iterator.hasNext())
    {
      TableMapping link2 = (TableMapping)iterator.next();
      if (link2 == link)
      {
        continue;
      }

      if (link2.getSourceTable() == sourceTable)
      {



        conflictRoute = link2;
        hitTble++;
      }

      if ((link2.getTargetSchema() == targetSchema) &&
        (link2.getDescription().equals(description)))
      {



        conflictRoute2 = link2;
        hitSchm++;
      }

      // Once both counts exceed one no flag can be cleared, so the scan stops early.
      if ((hitTble > 1) && (hitSchm > 1)) {
        return;
      }
    }





    // A flag clears only when exactly one partner remains: with A, B, C sharing a table, closing C
    // gives 2 and changes nothing, then closing B gives 1 and clears A.
    if ((hitTble == 1) && (conflictRoute != null))
    {
      ((MutableSessionStatus)conflictRoute.getColumnState()).setExportData(false);
    }


    if ((hitSchm == 1) && (conflictRoute2 != null))
    {
      ((MutableSessionStatus)conflictRoute2.getColumnState()).setIgnoreErrors(false);
    }
  }


  /**
   * Reports the number of open mappings, not a status code.
   */
  public int getState()
  {
    return this.mappings.size();
  }



  /**
   * True as soon as any open mapping reports extra records; false for an empty list.
   */
  public boolean isOpen()
  {
    Iterator iterator = this.mappings.iterator();

    while (iterator.hasNext())
    {
      TableMapping route = (TableMapping)iterator.next();

      if (route.getExtraRecords())
      {
        return true;
      }
    }

    return false;
  }
}

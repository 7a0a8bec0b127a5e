/*
 * Keeps the list of table exports for one link and keeps their shared-use flags in step. findItem
 * builds a TableExport, which reads this manager's metadata and type mapping while it is
 * constructed, then registers and marks it. markRelated sets the commit flag on items that share a
 * source table and the truncate flag on items that share a target schema and name. add removes an
 * item and, for ExportOptions items, unmarkRelated clears flags left without a partner.
 */
package com.valsalia.data.export.exporter;

import com.valsalia.data.export.util2.FastList;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.metadata.Metadata;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.typemapping.TypeMapping;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TableExportManager implements TableLister
{
    /**
     * Metadata that a TableExport asks whether its target table exists and from which it reads
     * that table; it is set from the constructor's sourceDb.
     */
    Metadata sourceTable = null;

    /**
     * Metadata used to read the source tables' columns
     */
    Metadata targetTable = null;

    /**
     * The type mapping passed to each table export
     */
    TypeMapping options = null;

    private List mappings = new FastList( );
    Link connection;

    TableExportManager( Link connection, Metadata targetDb, Metadata sourceDb, TypeMapping generator )
    {
        this.targetTable = targetDb;
        this.sourceTable = sourceDb;
        this.options = generator;
        this.connection = connection;
    }

    /**
     * Marks the options of every other item that shares the source table, or the target schema and name, with the
     * given holder.
     */
    protected void markRelated( TableDescriptor holder )
    {
        Table sourceTableNode = holder.getSourceQuery( );
        String targetName = holder.getDescription( );
        Qualifier targetDatabase = holder.getSourceTable( );

        // Each match sets the flag on both sides, so the given item and its partner are marked
        // alike.
        ExportOptions current = (ExportOptions) holder.getCreateOptions( );
        ExportOptions statu;

        TableDescriptor mapping;
        for ( Iterator iter = mappings.iterator( ); iter.hasNext( ); )
        {
            mapping = (TableDescriptor) iter.next( );
            if ( mapping == holder )
                continue;
            statu = (ExportOptions) mapping.getCreateOptions( );
            if ( mapping.getSourceQuery( ) == sourceTableNode )
            {
                current.setCommit( true );
                statu.setCommit( true );
            }
            // Schemas compare by identity and names by equals, so two items match only when they
            // hold the same Qualifier object.
            if ( ( mapping.getSourceTable( ) == targetDatabase ) && mapping.getDescription( ).equals( targetName ) )
            {
                current.setTruncate( true );
                statu.setTruncate( true );
            }
        }
    }

    private void unmarkRelated( TableDescriptor holder )
    {
        // Clears the commit flag of the only other item sharing the source table, and the
        // truncate flag of the only other sharing target schema and name.
        Table sourceTableNode = holder.getSourceQuery( );
        String targetName = holder.getDescription( );
        Qualifier targetDatabase = holder.getSourceTable( );

        // A flag is cleared only when exactly one other item shared it. With A and B sharing a
        // source, removing A clears B's commit flag. With A, B and C sharing it, B and C still
        // share a source and keep their flags.
        int commitOfSource = 0, truncateCountOfTarget = 0;
        TableDescriptor lastCommit, lastTruncate;
        lastCommit = lastTruncate = null;
        TableDescriptor mapping;
        for ( Iterator iter = mappings.iterator( ); iter.hasNext( ); )
        {
            mapping = (TableDescriptor) iter.next( );
            if ( mapping == holder )
                continue;
            if ( mapping.getSourceQuery( ) == sourceTableNode )
            {
                lastCommit = mapping;
                commitOfSource += 1;
            }
            if ( ( mapping.getSourceTable( ) == targetDatabase )
                            && mapping.getDescription( ).equals( targetName ) )
            {
                lastTruncate = mapping;
                truncateCountOfTarget += 1;
            }
            // Once both counts pass one, no flag can be cleared, so the scan stops early.
            if ( commitOfSource > 1 && truncateCountOfTarget > 1 )
            {
                return;
            }
        }
        if ( commitOfSource == 1 && lastCommit != null )
        {
            ExportOptions statu = ( (ExportOptions) lastCommit.getCreateOptions( ) );
            statu.setCommit( false );
        }
        if ( truncateCountOfTarget == 1 && lastTruncate != null )
        {
            ExportOptions statu = ( (ExportOptions) lastTruncate.getCreateOptions( ) );
            statu.setTruncate( false );
        }
    }

    /**
     * Creates a table export for the given source table and target schema and registers it.
     */
    public TableDescriptor findItem( Table sourceTable, Qualifier targetTable ) throws SQLException
    {
        TableExport descItem = new TableExport( connection, this, sourceTable, targetTable );
        // An existing target that is not enabled (a view) rejects the request before the item is
        // registered.
        if ( descItem.getCreateOptions( ).isPending( ) )
        {
            Table targetTable2 = descItem.getExistingTable( );
            if ( !targetTable2.isEnabled( ) )
                throw new SQLException( "Target object has existed and is a view, can export data to a view" );
        }
        mappings.add( descItem );
        // The TableExport constructor already called markRelated before the item was in the list;
        // this call marks the same pairs again.
        markRelated( descItem );
        return descItem;
    }

    /**
     * 
     * Returns all descItems , which whose source-table and target-table are same to the given parameters.
     */
    public List listTables( Qualifier sourceSchema, Qualifier targetSchema )
    {
        List result = new ArrayList( );

        boolean newSchema = sourceSchema == null;
        boolean oldSchema = targetSchema == null;

        // With either schema null, no filtering happens and a copy of every registered item is
        // returned.
        if ( newSchema || oldSchema )
        {
            result.addAll( mappings );
            return result;
        }

        Qualifier targetSchema2;
        TableDescriptor desc;
        for ( Iterator iter = mappings.iterator( ); iter.hasNext( ); )
        {
            desc = (TableDescriptor) iter.next( );
            if ( !newSchema )
            {
                // For a TableExport, getTargetTable returns its source schema and getSourceTable
                // returns its target schema, so this check matches the source side first.
                targetSchema2 = desc.getTargetTable( );
                if ( !sourceSchema.equals( targetSchema2 ) )
                    continue;
            }
            if ( !oldSchema )
            {
                targetSchema2 = desc.getSourceTable( );
                if ( !targetSchema.equals( targetSchema2 ) )
                    continue;
            }
            result.add( desc );
        }
        return result;
    }

    public List listViews( Qualifier sourceSchema, Qualifier targetSchema )
    {
        List source = listTables( sourceSchema, targetSchema );
        List dst = new ArrayList( );
        for ( Iterator iter = source.iterator( ); iter.hasNext( ); )
        {
            // Collects each matching item's source table in list order; items that share a source
            // table contribute it more than once.
            dst.add( ( (TableDescriptor) iter.next( ) ).getSourceQuery( ) );
        }
        return dst;
    }

    public boolean hasNext( )
    {
        TableDescriptor desc;
        for ( Iterator iter = mappings.iterator( ); iter.hasNext( ); )
        {
            desc = (TableDescriptor) iter.next( );
            // Returns true as soon as any registered item reports isEnabled, which for a
            // TableExport means a precision-adjustable source column was mapped.
            if ( desc.isEnabled( ) )
                return true;
        }
        return false;
    }

    public void reset( )
    {
        // Drops all items without clearing the commit or truncate flags they carry.
        mappings.clear( );
    }

    public void add( TableDescriptor desc )
    {
        mappings.remove( desc );

        // Partners' flags are cleared only for descriptors that are also ExportOptions; otherwise
        // the removal leaves them set.
        if ( desc instanceof ExportOptions )
            unmarkRelated( desc );
    }

    public int size( )
    {
        return mappings.size( );
    }
}

package com.valsalia.data.export.exporter;

import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.util.DbType;
import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.l.model.DataObject;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.metadata.Metadata;
import com.valsalia.data.export.reader.ResultSetReader;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.typemapping.TypeMapping;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A data has been selected to be exported, or it may be a query's result
 * 
 */
class TableExport implements TableDescriptor
{
    // describes the source object

    /**
     * Schema that owns the source object
     */
    private Qualifier sourceSchema;

    /**
     * Source object selected in the instance, which will exported to the target schema
     */
    private Table sourceTable;

    // describes the target schema
    private Qualifier targetSchema;

    /**
     * The target table found in the target schema, or null if it doesn't exist
     */
    private Table existingTable = null;

    // the following 3 variable describe the target-side information of this exporting

    /*
     * contains target-side object's name who will receive the exported data
     */
    private String targetName = null;

    /*
     * A summary information about this exporting
     */
    private String description = null;

    /**
     * Per-export flags. The manager casts getCreateOptions() back to ExportOptions, so this field
     * must stay an ExportOptions.
     */
    ExportOptions statusListener = new ExportSettings();

    private TableExportManager owner;

    /**
     * The link that owns this table export
     */
    Link connection = null;

    /*
     * The source table's columns
     */
    private List sourceColumns = null;

    /*
     * Contains information about how to convert data from sourceTable to the target table
     */
    private List columnMappings = null;

    /**
     * Set by updateStatus when a mapped source column has a precision-adjustable type, and read by
     * isEnabled.
     */
    private boolean warned = false;

    /**
     * The source table and target schema are required. The owner must be set because setStatus
     * ends in refresh and owner.markRelated.
     */
    public TableExport( Link link, TableExportManager owner, Table sourceTable, Qualifier targetNode ) throws SQLException
    {
        Preconditions.check( sourceTable != null, "Error " );
        Preconditions.check( targetNode != null, "Error " );
        this.connection = link;
        this.owner = owner;

        this.owner = owner;
        this.sourceTable = sourceTable;
        this.sourceSchema = this.sourceTable.getOwner( );
        this.targetSchema = targetNode;

        // The target name starts as the source table's name, so construction already looks up the
        // target and builds the mappings.
        setStatus( this.sourceTable.getName( ) );
    }

    /**
     * Recomputes the dry-run flag, the target table, the label, the cached source columns and,
     * when needed, the column mappings for the current targetName.
     */
    private void refresh( ) throws SQLException
    {
        // Compared by identity below, so mappings are rebuilt only when the lookup returns a
        // different object.
        Table oldTargetTable = existingTable; // existingTable before this refresh
        Metadata sourceMetadata = owner.sourceTable;
        Metadata targetMetadata = owner.targetTable;
        if ( sourceMetadata.hasTable( targetSchema, targetName ) )
        {
            statusListener.setDryRun( true );
        }
        else
        {
            statusListener.setDryRun( false );
        }

        // Null when the target schema has no object with this name.
        existingTable = sourceMetadata.findTable( targetSchema, targetName );

        // When pending, a target must have been found and must be enabled. Otherwise no target may
        // exist.
        if ( statusListener.isPending( ) )
        {
            Preconditions.check( existingTable != null, "Error state" ); // the target table must exist
            if ( !existingTable.isEnabled( ) ) // can't export data to a view
                throw new UnsupportedOperationException( "Cannot export data to a view" );
        }
        else
            Preconditions.check( existingTable == null, "Error state" );

        // ----- update a label for displaying
        if ( this.sourceTable instanceof ResultSetReader )
        {
            // A query result has no schema or table name of its own, so the label uses fixed text,
            // e.g. "dynamic query --> SALES".
            description = new StringBuffer( ).append( "dynamic query" ).append( " --> " )
                            .append( targetSchema.getName( ) ).toString( );
        }
        else
        {
            // For example "HR.EMP --> SALES". The target name is appended below, giving "HR.EMP
            // --> SALES.EMP".
            description = new StringBuffer( ).append( sourceSchema.getName( ) ).append( "." )
                            .append( this.sourceTable.getName( ) ).append( " --> " ).append( targetSchema.getName( ) )
                            .toString( );
        }
        if ( targetName != null )
        {
            description = new StringBuffer( ).append( description ).append( "." ).append( targetName ).toString( );
        }

        // ---- cache source side columns info
        if ( sourceColumns == null )
        {
            // Source columns are read once and reused by later refreshes. They come from the table
            // itself when available, otherwise from the owner's targetTable metadata.
            if ( sourceTable.isColumn( ) )
                sourceColumns = sourceTable.getColumns( );
            else
                sourceColumns = targetMetadata.getColumns( sourceTable );
        }

        // rebuild the mappings when they are missing or the target table has changed
        if ( columnMappings == null || oldTargetTable != this.existingTable )
        {
            buildMappings( sourceMetadata, owner.options );
        }
    }

    /**
     * Builds a select over the given table. Owner HR and table EMP give ` select * from
     * "HR"."EMP"`. A null owner name leaves just the quoted table name.
     */
    private String selectSql( Table table )
    {
        Qualifier n = table.getOwner( );
        DataObject dataObject = table;
        String catalog = n.getName( ), tableName = dataObject.getName( );
        if ( catalog != null )
            catalog = new StringBuffer( ).append( quoteName( catalog ) ).append( "." ).toString( );
        // Runs after the quoting step, so only a null owner name reaches it.
        if ( catalog == null )
            catalog = "";

        tableName = quoteName( tableName );

        return new StringBuffer( ).append( " select * from " ).append( catalog ).append( tableName ).toString( );
    }

    /**
     * Description:: table mapping between the sourceTable and the target table
     * 
     * @param sourceMetadata
     *            metadata used to read the existing target table's columns
     * @param generator
     *            options of coerce
     * @throws SQLException
     */
    private void buildMappings( Metadata sourceMetadata, TypeMapping generator ) throws SQLException
    {
        // Cleared in place rather than replaced, so lists handed out by getTables, which are views
        // of this list, see the rebuilt mappings.
        if ( columnMappings != null )
            columnMappings.clear( );
        else
            columnMappings = new ArrayList( );
        statusListener.setDropFirst( false );
        statusListener.setCreateTable( false );
        // A missing target gets one mapping per source column. An existing target is matched
        // column by column.
        if ( existingTable == null ) // export to a new empty table
            buildColumns( generator );
        else
            // match source-columns & target-columns
            matchColumns( sourceMetadata, generator );
        // Status is recomputed after every rebuild so the flags match the new mappings.
        updateStatus( );
    }

    private void buildColumns( TypeMapping generator )
    {
        int len = sourceColumns.size( );
        ColumnDefinition src;
        for ( int i = 0; i < len; i++ )
        {
            src = (ColumnDefinition) sourceColumns.get( i );
            src.getType( );
            columnMappings.add( ColumnMapping.create( this, src, generator ) );
        }
    }

    /**
     * Wraps a name in double quotes unless it already starts and ends with one. EMP becomes "EMP",
     * while "EMP" stays as is. Null passes through.
     */
    private String quoteName( String s )
    {
        if ( s == null )
            return null;
        if ( !( s.startsWith( "\"" ) && s.endsWith( "\"" ) ) ) // not exists quotes
            s = new StringBuffer( ).append( "\"" ).append( s ).append( "\"" ).toString( );
        return s;
    }

    /*
     * update result of validation
     */
    void updateStatus( )
    {
        // Reset first so a warning from a previous mapping set does not persist.
        this.warned = false;
        // Greater levels count as worse. With no mappings the result stays FULL_COMPATIBLE.
        CompatibilityLevel worst = CompatibilityLevel.FULL_COMPATIBLE;
        CompatibilityLevel current;
        ColumnDefinition target;
        for ( ExportSource mapping : (List<ExportSource>) columnMappings )
        {
            // May be null, and such mappings never set the warning.
            target = mapping.getSourceTable( );
            if ( !warned && ( target != null ) && target.getType( ).isPrecisionAdjustable( ) )
            {
                this.warned = true;
            }
            current = mapping.getFormat( );
            if ( current.compareTo( worst ) > 0 )
            {
                worst = current;
            }
        }
        this.statusListener.setFormat( worst );
    }

    /**
     * Pairs columns by position, not by name. With 3 source and 5 target columns there are 5
     * mappings, and the last two have no source and set the drop-first flag. Extra source columns
     * have no target and set the create-table flag.
     */
    private void matchColumns( Metadata metadata, TypeMapping generator ) throws SQLException
    {
        ColumnDefinition src = null;
        ColumnDefinition target = null;
        List targetColumns = null;
        if ( existingTable.isColumn( ) )
            targetColumns = existingTable.getColumns( );
        else
            targetColumns = metadata.getColumns( existingTable );

        int srcCount = sourceColumns.size( ), targetCount = targetColumns.size( );
        int max = ( targetCount > srcCount ) ? targetCount : srcCount;
        for ( int i = 0; i < max; i++ )
        {
            src = null;
            target = null;
            if ( i < srcCount )
                src = (ColumnDefinition) sourceColumns.get( i );
            if ( i < targetCount )
                target = (ColumnDefinition) targetColumns.get( i );
            this.columnMappings.add( ColumnMapping.create( this, src, target, generator ) );

            if ( src == null )
            {
                this.statusListener.setDropFirst( true );
            }
            else if ( target == null )
            {
                this.statusListener.setCreateTable( true );
            }
        }
    }

    /**
     * Checks whether SQL column-types has conflict, for example, Oracle only allow one LONG or LONG RAW column for
     * each table.
     * 
     * It returns error message if has conflict; otherwise, returns null;
     */
    public String buildSql( ExportSource columnMap, ColumnType columnType )
    {
        if ( columnType == ColumnType.UNKNOWN_TYPE )
        {
            return "This data type is not a real data type, can act as a column data type";
        }
        // On Oracle, a scale-adjustable type conflicts with any other mapping whose target type is
        // also scale-adjustable. The given mapping itself is skipped by identity.
        DbType dstType = connection.getTarget( ).getType( );
        if ( dstType == DbType.ORACLE && columnType.isScaleAdjustable( ) )
        {
            // now check all mapping's target type
            for ( ExportSource mapping : (List<ExportSource>) columnMappings )
            {
                if ( mapping == columnMap || mapping.getTargetTable( ) == null
                                || !mapping.getTargetTable( ).getType( ).isScaleAdjustable( ) )
                {
                    // the given mapping itself, one with no target column, or a column of another type
                    continue;
                }
                else
                {
                    return "Cannot assigned two LONG/LONG RAW type columns, which is not allowed in Oracle database";
                }
            }
        }
        return null;
    }

    /**
     * Two items are equal if source table, target schema and target name are equal
     */
    public boolean equals( Object anObject )
    {
        // The source table and target schema are compared by identity, and the target name with
        // equals.
        if ( anObject instanceof TableDescriptor )
        {
            TableDescriptor another = (TableExport) anObject;
            if ( ( another.getSourceQuery( ) == sourceTable ) && ( another.getSourceTable( ) == targetSchema )
                            && ( another.getDescription( ).equals( targetName ) ) )
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public List getTables( )
    {
        // Read-only view of the live mapping list, so it follows later rebuilds.
        return Collections.unmodifiableList( columnMappings );
    }

    public MappingFlags getCreateOptions( )
    {
        return this.statusListener;
    }

    public Qualifier getTargetTable( )
    {
        // Returns the schema that owns the source table.
        return sourceSchema;
    }

    public Table getSourceQuery( )
    {
        return sourceTable;
    }

    public String getSourceSql( )
    {
        return selectSql( this.sourceTable );
    }

    public Qualifier getSourceTable( )
    {
        // Returns the target schema.
        return targetSchema;
    }

    public Table getExistingTable( )
    {
        return existingTable;
    }

    public String getDdl( ) throws UnsupportedOperationException
    {
        // Only new tables get DDL. With an existing target the options report pending and this
        // throws.
        if ( getCreateOptions( ).isPending( ) )
        {
            throw new UnsupportedOperationException( "Target table has existed, cannot create" );
        }
        String ddl = "";
        ExportSource mapping;
        ColumnDefinition col;
        for ( Iterator iter = columnMappings.iterator( ); iter.hasNext( ); )
        {
            mapping = (ExportSource) iter.next( );
            col = mapping.getTargetTable( );
            ddl = new StringBuffer( ).append( ddl ).append( col.describe( ) ).append( "," ).toString( );
        }
        // Drops the trailing comma. With no mappings the string is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        ddl = ddl.substring( 0, ddl.length( ) - 1 );
        // E.g. `create table "SALES"."EMP" (a,b ) `, where a and b are each column's describe()
        // text.
        ddl = new StringBuffer( ).append( "create table " ).append( getTargetTableName( ) ).append( " (" ).append( ddl )
                        .append( " ) " ).toString( );
        return ddl;
    }

    public String getTargetTableName( )
    {
        // Schema and target name are quoted separately: SALES and EMP give "SALES"."EMP". A null
        // schema name leaves only the quoted target name.
        String tableName = quoteName( targetSchema.getName( ) );
        String catalog = null;
        if ( tableName == null )
            catalog = "";
        else
            catalog = new StringBuffer( ).append( tableName ).append( "." ).toString( );

        tableName = new StringBuffer( ).append( catalog ).append( quoteName( getDescription( ) ) ).toString( );
        return tableName;
    }

    public String getDescription( )
    {
        // Returns the target name, not the display label. toString returns the label.
        return this.targetName;
    }

    public String getSourceTableName( )
    {
        // Selects from the target table, with the same leading space as selectSql.
        return new StringBuffer( ).append( " select * from " ).append( getTargetTableName( ) ).toString( );
    }

    /**
     * @return true if any mapped source column has a precision-adjustable type; otherwise false
     */
    public boolean isEnabled( )
    {
        // Only current as of the last updateStatus call.
        return warned;
    }

    /**
     * Description:: sets the target name and refreshes this export
     * 
     * @param tableName
     *            the target-side object's name
     * @throws SQLException
     */
    public void setStatus( String tableName ) throws SQLException
    {
        // A null or unchanged name is a no-op, with no refresh and no re-marking of related items.
        if ( tableName == null )
            return;
        if ( tableName.equals( this.targetName ) )
            return;
        // Assigned before refresh, which looks up the target by this name.
        this.targetName = tableName;
        refresh( );
        // Called after refresh so related items are matched on the new target name.
        owner.markRelated( this );
    }

    public String toString( )
    {
        // The label built by refresh, or null if refresh has not run.
        return description;
    }
}

/*
 * Exposes Word document files as a SQL connection: each matching file is listed as a table along
 * with fixed object-type names, and DDL-style requests are turned into document-wide actions. Most
 * write paths follow the same order: resolve the file for the qualified name, derive a
 * CellPosition from the file and name, open a WordDocumentHandle in mode 3, run the action, then
 * pass the session to releaseSession in a finally block. The table-level helpers also open a table
 * handle in access mode 1 around the action and then pass it back. Table opening and variable
 * handling share one lazily built SqlContext, and alterTable clones it before changing settings.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BaseOpenFile;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.msg.MessageListener;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.LockManager;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.TypedValue;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** 
 * Connection to Word document files. 
 */
public final class WordDatabase extends BaseConnection {
	/**
	 * Default extensions, used when no otherExtension property is given. The array is shared by
	 * all instances, so the constructor builds a new array instead of writing into this one.
	 */
	private static final String[] defaultExtensions={"doc","docx"};
	/**
	 * Returned by getSchemaFilter and passed to initialize. It is replaced in the constructor when
	 * otherExtension is set.
	 */
	private String[] extensions=defaultExtensions;

    @Override
    protected String[] getSchemaFilter() {
        return extensions;
    }
	/**
	 * Created by getSqlContext from the connection properties on first use and reused afterwards.
	 * alterTable may work on a clone of it.
	 */
	private com.valsalia.sql.word.SqlContext catalog;

    /**
     * Creates the context only on the first call. The constructor therefore gets a context for
     * maxScanRows even before initialize runs.
     */
    protected com.valsalia.sql.word.SqlContext getSqlContext() {
        if (this.catalog == null) {
            this.catalog = new com.valsalia.sql.word.SqlContext(getConnectionProperties());
        }
        return this.catalog;
    }

	@Override
	protected void onVariableChanged(final TypedValue src)throws SQLException{
		// Pushes the changed variable into the shared context, together with the page cache size
		// and charset name from the connection properties.
		NumberUtil.applyCurrentSetting(getSqlContext(),src,getConnectionProperties().pageCacheSize,getConnectionProperties().charsetName);
	}
	
	/**
	 * initialize database connection
	 * 
	 * @param settings
	 *            connection settings
	 * @param mgr
	 *            message listener
	 * @throws SQLException
	 *             when failed to initialize
	 */
	public WordDatabase(final ConnectionSettings settings,final MessageListener mgr) throws SQLException {
		super(settings, mgr);
    	if (settings.properties!=null){
			// A comma-separated list of extra extensions that are placed ahead of the defaults.
			// For example, "txt,rtf" becomes {"txt","rtf","doc","docx"}.
			final String otherExtension=settings.properties.getProperty("otherExtension");
			if (otherExtension!=null){
				final ObjectArrayList list=DateUtil.splitToList(otherExtension,',');
				list.addArray(extensions);
				// Sized from the merged list so that fillArray copies every entry, while the
				// static defaults stay as they are.
				extensions=new String[list.size()];
				list.fillArray(extensions);
			}
			// Parsed with Integer.parseInt, so a non-numeric value raises NumberFormatException
			// out of the constructor.
			final String ste=settings.properties.getProperty("maxScanRows");
			if (ste!=null) getSqlContext().maxScanRows = Integer.parseInt(ste);
		}
        
		// Runs after the extension list has been merged, so the extra extensions are included.
		initialize(getResource(), settings,extensions);
		
		// Taking the clock reading modulo 4096 keeps the stored value between 0 and 4095 for a
		// non-negative clock.
		settings.cacheMode=(int)(DateTimeUtil.currentMillis()%4096L);
		final ObjectArrayList sys_vars=NumberUtil.currentVariables(getSqlContext());
		// Each entry is cast to TypedValue and registered with the session state in list order.
		for(int i=0;i<sys_vars.size();i++){
			final TypedValue variable=(TypedValue)sys_vars.get(i);
			sessionState.register(variable);
		}		
	}

	@Override
	protected String getProductName(){
		// The text is built from getMaxPrecision and getMaxScale. For example, values 5 and 2 give
		// "Version 5.2 For Evaluation Purpose".
		return "Version "+getMaxPrecision()+"."+getMaxScale()+" For Evaluation Purpose";
	}

	@Override
	protected void collectMetaChildren(final ObjectArrayList dstTables,final ArchiveNode file, final String tablePattern, final String[] types) throws SQLException {
		// A null types array means no filter. Otherwise "TABLE" must appear, compared ignoring
		// case, or nothing is listed for this file.
		if (types == null || ArrayUtil.indexOfStringIgnoreCase(types, "TABLE") >= 0) {
			com.valsalia.sql.word.WordDocumentHandle session=null;
			// The same mode value is used to open the file and to release it.
			final int mode=6;
			try {
				// The file is opened before any name is appended. If opening fails, the catch
				// below returns with dstTables unchanged.
				session=(com.valsalia.sql.word.WordDocumentHandle)openDatabaseFile(file,mode);
				// The document's base name is the first candidate, added only when it matches
				// tablePattern.
				if (matchesPattern(file.getBaseName(), tablePattern)) dstTables.append(file.getBaseName());
				// This name is checked against tablePattern, like the file name and the
				// pluralised names below.
				if (matchesPattern(CellPosition.OBJECT_TYPE_NAMES[12], tablePattern)) dstTables.append(CellPosition.OBJECT_TYPE_NAMES[12]);
				// Indexes 0 to 7 of OBJECT_TYPE_NAMES are offered with an "s" suffix. Each is
				// added only on a pattern match, so at most eight such names are appended.
				for(int i=0;i<=7;i++)
					if (matchesPattern(CellPosition.OBJECT_TYPE_NAMES[i]+"s", tablePattern)) dstTables.append(CellPosition.OBJECT_TYPE_NAMES[i]+"s");
			} catch (SQLException ex){
                // A SQLException from opening or matching ends the listing for this file without
                // propagating, and names appended before it stay in dstTables.
                return;
			} finally {
				// Runs on both the normal and the exception path. releaseSession skips the null
				// session left by a failed open.
				releaseSession(session,mode,getConnectionProperties().delayedCloseMillis);
			}
			
		}
	}

	/**
	 * Get Data-Type mapping table.
	 *
	 * @return one row per supported data type
	 * @throws SQLException
	 *             when failed to build the table
	 */
	@Override
	protected ObjectArrayList getTypeInfo() throws SQLException {
		// Every row has 18 entries in the column order JDBC defines for getTypeInfo: type name,
		// data type, precision, literal prefix, literal suffix, create params, nullable, case
		// sensitive, searchable, unsigned, fixed precision scale, auto increment, local type name,
		// minimum scale and maximum scale. The last three entries, SQL_DATA_TYPE, SQL_DATETIME_SUB
		// and NUM_PREC_RADIX, are null in every row; 22 rows are appended in all.
		final ObjectArrayList ret = new ObjectArrayList(14);
		ret
				.append(new Object[] { "BIT", new Short((short) Types.BIT), ValueConverter.boxInt(1), null, null, null,
						ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
						new Short((short) DatabaseMetaData.typePredBasic), null, Boolean.FALSE, null, "Bit",
						new Short((short)0), new Short((short)0),null, null, null});
		ret
				.append(new Object[] { "BOOLEAN", new Short((short) Types.BOOLEAN), ValueConverter.boxInt(1), null, null,
						null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
						new Short((short) DatabaseMetaData.typePredBasic), null, Boolean.FALSE, null, "Boolean",
						new Short((short)0), new Short((short)0),null, null, null});				
		// Large-object rows report Integer.MAX_VALUE as precision, are marked case sensitive and
		// use typePredNone, so no WHERE-clause search is advertised for them.
		ret
				.append(new Object[] { "BLOB", new Short((short) Types.BLOB), ValueConverter.boxInt(Integer.MAX_VALUE), null,
						null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null, "Blob", null, null,
						null, null, null });
        ret
				.append(new Object[] { "JAVA_OBJECT", new Short((short) Types.JAVA_OBJECT), ValueConverter.boxInt(Integer.MAX_VALUE), null,
						null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null, "JAVA_OBJECT", null, null,
						null, null, null });		
		// CLOB is the only Integer.MAX_VALUE-precision row marked typeSearchable, and it is quoted
		// with single quotes.
		ret
				.append(new Object[] { "CLOB", new Short((short) Types.CLOB), ValueConverter.boxInt(Integer.MAX_VALUE), "'",
						"'", null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typeSearchable), null, Boolean.FALSE, null, "Clob", null, null,
						null, null, null });
        // CHAR and VARCHAR share a maximum width of 254 and take the length as their create
        // parameter.
        ret
				.append(new Object[] { "CHAR", new Short((short) Types.CHAR), ValueConverter.boxInt(254), "'", "'",
						"max length", ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typeSearchable), null, Boolean.FALSE, null,
						"Character column with width n", null, null, null, null, null });
		ret
				.append(new Object[] { "VARCHAR", new Short((short) Types.VARCHAR), ValueConverter.boxInt(254), "'", "'",
						"max length", ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typeSearchable), null, Boolean.FALSE, null,
						"Character column with width n", null, null, null, null, null });
		// The FLOAT name is reported with Types.DOUBLE and a precision of 15.
		ret.append(new Object[] { "FLOAT", new Short((short) Types.DOUBLE), ValueConverter.boxInt(15), null, null, null,
				ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
				"Double", null, null, null, null, null });
		// NUMERIC and DECIMAL both allow scales from 0 to 18 and take precision and scale as
		// create parameters.
		ret.append(new Object[] { "NUMERIC", new Short((short) Types.NUMERIC), ValueConverter.boxInt(18), null, null,
				"precision,scale", ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
				"Numeric column of width n with d decimal places", new Short((short) 0), new Short((short) 18), null,
				null, null });
		ret.append(new Object[] { "DECIMAL", new Short((short) Types.DECIMAL), ValueConverter.boxInt(18), null, null,
				"precision,scale", ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
				"Floating numeric column of  width n with d decimal places", new Short((short) 0), new Short(
						(short) 18), null, null, null });
		// The Currency and OLE rows set the fixed-precision-scale flag and fix both minimum and
		// maximum scale at 4.
		ret.append(new Object[] { "OTHER (Currency)", new Short((short) 1112), ValueConverter.boxInt(15), null, null,
				null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), Boolean.FALSE, Boolean.TRUE, Boolean.FALSE,
				"Currency", new Short((short) 4), new Short((short) 4), null, null, null });
		ret.append(new Object[] { "INTEGER", new Short((short) Types.INTEGER), ValueConverter.boxInt(10), null, null, null,
				ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
				"Integer", new Short((short) 0), new Short((short) 0), null, null, null });
		// DATE and TIMESTAMP use braces as literal prefix and suffix, with precisions of 10 and
		// 19.
		ret.append(new Object[] { "DATE", new Short((short) Types.DATE), ValueConverter.boxInt(10), "{", "}", null,
				ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), null, Boolean.FALSE, null, "Date", null, null, null,
				null, null });
		ret.append(new Object[] { "TIMESTAMP", new Short((short) Types.TIMESTAMP), ValueConverter.boxInt(19), "{", "}", null,
				ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), null, Boolean.FALSE, null, "Timestamp",
				new Short((short) 0), new Short((short) 0), null, null, null });
		ret.append(new Object[] { "LONGVARBINARY", new Short((short) Types.LONGVARBINARY), ValueConverter.boxInt(Integer.MAX_VALUE), null,
				null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
				new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null, "Binary Large Object", null, null, null,
				null,  null });
		// VARBINARY and BINARY share the character types' width of 254, with "prefer length" as
		// their create parameter.
		ret
				.append(new Object[] { "VARBINARY", new Short((short) Types.VARBINARY), ValueConverter.boxInt(254), "'",
						"'", "prefer length", ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typeSearchable), null, Boolean.FALSE, null,
						"Binary column of width n", null, null, null, null, null });
		ret
				.append(new Object[] { "BINARY", new Short((short) Types.BINARY), ValueConverter.boxInt(254), "'", "'",
						"prefer length", ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
						new Short((short) DatabaseMetaData.typeSearchable), null, Boolean.FALSE, null,
						"Binary column of width n", null, null, null, null, null });
		ret.append(new Object[] { "OTHER (OLE,n)", new Short((short) 1114), ValueConverter.boxInt(15), null, null,
				null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.FALSE,
				new Short((short) DatabaseMetaData.typePredBasic), Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, "OLE",
				new Short((short) 4), new Short((short) 4), null, null, null });
		ret.append(new Object[] { "JSON", new Short((short) 1132), ValueConverter.boxInt(Integer.MAX_VALUE), null,
				null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
				new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null,
				"Java Script Object Notation", null, null, null, null, null });
		ret.append(new Object[] { "JSONB", new Short((short) 1133), ValueConverter.boxInt(Integer.MAX_VALUE), null,
				null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
				new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null,
				"Binary Java Script Object Notation", null, null, null, null, null });
		ret.append(new Object[] { "ARRAY", new Short((short) Types.ARRAY), ValueConverter.boxInt(Integer.MAX_VALUE), null,
				null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
				new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null,
				"ARRAY", null, null, null, null, null });				
		ret.append(new Object[] { "XML", new Short((short) Types.SQLXML), ValueConverter.boxInt(Integer.MAX_VALUE), null,
				null, null, ValueConverter.boxInt(DatabaseMetaData.typeNullable), Boolean.TRUE,
				new Short((short) DatabaseMetaData.typePredNone), null, Boolean.FALSE, null,
				"XML", null, null, null, null, null });
		return ret;
	}

	@Override
	protected BaseOpenFile openDatabaseFile(ArchiveNode zip, int mode) throws SQLException {
		return openWordDatabase(zip, null, mode);
	}

	/**
	 * openDatabaseFile passes a null cursor, while updateWithResults may pass a node built by
	 * createFile. Both reach WordDocumentHandle.open with the connection's flags and properties.
	 */
	private final WordDocumentHandle openWordDatabase(ArchiveNode zip, AbstractDocumentNode cursor,int mode)throws SQLException {
		com.valsalia.sql.word.WordDocumentHandle session=null;
		return(com.valsalia.sql.word.WordDocumentHandle.open(getFlags(),zip, cursor, this, mode, getConnectionProperties()));
	}

	/**
	 * A null session is skipped, so every finally block can call this whether or not opening
	 * succeeded. A non-null session receives the mode it was opened with plus the configured
	 * delay.
	 */
	private final static void releaseSession(com.valsalia.sql.word.WordDocumentHandle session,int mode,int delay)throws SQLException{
		if (session!=null) session.acquireRange(mode,delay);
	}
	
	@Override
	protected AbstractTable openTableHandle(final ArchiveNode file, final QualifiedName tableName, final int mode)throws SQLException{
		// Tables are opened against the shared context, not a clone.
		return WordTable.openTable(getFlags(),file,tableName,getSqlContext(),this,mode,getConnectionProperties());
	}	
	
	@Override
	protected BaseTable openCursorFor(final LockManager filter,final ArchiveNode dbf,final QualifiedName tableName, final int mode, final int filterOrder,final boolean extendedMeta)throws SQLException{
		// The handle is opened first with the same mode, then wrapped by openAsyncTable together
		// with the filter, order and metadata flag.
		return openAsyncTable(filter,openTableHandle(dbf,tableName,mode),tableName,mode,filterOrder,extendedMeta);
	}

	@Override
	protected int updateWithResults(final boolean ifNotExists, final QualifiedName tname, final ObjectArrayList insElements, final ObjectArrayList[] returnValues)throws SQLException{
		com.valsalia.sql.word.WordDocumentHandle session=null;
		final int mode=3;
		try{
			final ArchiveNode zip=resolveFile(tname, false);
            AbstractDocumentNode cursor=null;
			// The position is derived from the file and the bare table name before anything is
			// opened.
			final CellPosition dbp=CellPosition.fromFileAndName(zip, tname.getName());
			// A non-writable file gets a new document node from createFile. Only a position index
			// of 0 or less is accepted, so index 2, for example, fails with error code 212992.
			if (!zip.isWritable()) {
				if (dbp.index>0) throw SqlErrors.create("Failed to create "+dbp+" because the word document is blank.",212992);
                cursor=createFile(zip);
			}
			session=openWordDatabase(zip,cursor,mode);

			// The count from createElement becomes the method's result, and returnValues is passed
			// through unchanged.
			return(session.createElement(ifNotExists, dbp, tname, insElements, returnValues,getConnectionProperties(), this));
		} finally {
			// Runs even when resolving, the blank-document check or createElement throws.
			releaseSession(session,mode,getConnectionProperties().delayedCloseMillis);
		}		
	}	

    @Override
    protected int createTableFromStream(final boolean ifNotExists,final QualifiedName tname,final InputStream fromStream)throws SQLException{
		// Every call fails with error code 40960, and the stream is not read.
		throw SqlErrors.create("Now HXTT Word doesn't support creat table from inputstream.",40960);
	}

    @Override
    protected int alterTableColumns(final boolean ifExists, final QualifiedName tname,final String method, final boolean withZipOrChecksum, final ColumnDef[] clauses) throws SQLException {
	    return 0;
    }

	@Override
	protected int updateRows(final boolean caseSensitive, final QualifiedName tname,final String method, final ObjectArrayList rows) throws SQLException {
        return 0;
    }

	@Override
	protected int deleteRows(final QualifiedName tname, final ObjectArrayList excludeRows) throws SQLException {
        return 0;
    }

	@Override
	protected int dropTable(final boolean ifExists, final QualifiedName tname)throws SQLException{
		com.valsalia.sql.word.WordDocumentHandle session=null;
		ArchiveNode zip=null;
		final int mode=3;
		try{
			// The second argument is true exactly when ifExists is false. Under ifExists, the
			// file-like check below returns 0 before anything is opened.
			zip=resolveFile(tname, !ifExists);
			if (ifExists && !zip.isFileLike()) return 0;
			final CellPosition dbp=CellPosition.fromFileAndName(zip, tname.getName());
			// Opened through openDatabaseFile, so no cursor is supplied.
			session=(com.valsalia.sql.word.WordDocumentHandle)openDatabaseFile(zip,mode);
			return dropTable(session,ifExists,dbp,tname,getSqlContext());			
		} finally {
			releaseSession(session,mode,getConnectionProperties().delayedCloseMillis);
		}			
	}

    private int dropTable(final WordDocumentHandle session,final boolean ifExists,final CellPosition pos,final QualifiedName tname,final com.valsalia.sql.word.SqlContext catalog)throws SQLException{
    	
		// An index at or beyond the extent that NumberUtil reports for the document counts as
		// absent. For example, index 3 with an extent of 3 returns 0 under ifExists and throws
		// otherwise.
		if (pos.index>=NumberUtil.extent(session.document,pos)){
			if (ifExists) return 0;
			throw  SqlErrors.create("Failed to drop "+pos+" because it doesn't exists.",212992);
		}
		
		final int accessMode=1;
		// The table is opened in access mode 1 and passed straight to acquireRange with -1 before
		// the document changes. A null handle skips that step.
		AbstractTable dbt=openTableHandle(session.getFile(),tname,accessMode);
		if (dbt!=null) {dbt.acquireRange(accessMode,-1);dbt=null;}
		
        // Action 27 is applied across the document at this position, and its count becomes the
        // result.
        return session.document.applyToAll(27,pos,catalog,getCharset());
    }	

    @Override
    protected int executeCatalogUpdate(final boolean ifExists, final QualifiedName tname, final IntKeyHashMap clauses) throws SQLException {
		com.valsalia.sql.word.WordDocumentHandle session=null;
		final int mode=3;
		try{
			final ArchiveNode zip=resolveFile(tname, !ifExists);
			// Same early exit as dropTable: under ifExists, a node that is not file-like returns 0
			// without opening anything.
			if (ifExists && !zip.isFileLike()) return 0;
			final CellPosition dbp=CellPosition.fromFileAndName(zip, tname.getName());
			// A negative index is allowed only for types 8, 12, 13 and 14. For example, index -1
			// with type 5 returns 0 under ifExists, or else throws with that type's name followed
			// by "N".
			if (dbp.index<0 && dbp.type!=8 && dbp.type!=13 && dbp.type!=14 && dbp.type!=12) {
				if (ifExists) return 0;
				throw SqlErrors.create("Failed to alter "+dbp+" because the word document should be "+CellPosition.OBJECT_TYPE_NAMES[dbp.type]+"N",212992);
			}
			// The file is resolved again with true for opening, whatever ifExists is.
			session=(com.valsalia.sql.word.WordDocumentHandle)openDatabaseFile(resolveFile(tname, true),mode);
			return alterTable(session,ifExists,dbp,tname,clauses,getSqlContext());
		} finally {
			releaseSession(session,mode,getConnectionProperties().delayedCloseMillis);
		}			
    }

    private int alterTable(final WordDocumentHandle session,final boolean ifExists,final CellPosition pos,final QualifiedName tname,final IntKeyHashMap clauses,com.valsalia.sql.word.SqlContext catalog)throws SQLException {
		int actOnRows=0;
		WordTable dbt=null;
		final int accessMode=1;
		try{
			dbt = (WordTable) openTableHandle(session.getFile(), tname, accessMode);
			if (dbt==null) {
				if (ifExists) return 0;
				throw SqlErrors.create("Failed to alter table "+tname+" because it doesn't exist.",212992);
			}
			
			// Key 102 holds the list of SqlType entries. A missing key leaves the result at 0.
			final AbstractObjectList cont=(AbstractObjectList)clauses.get(102);
			if (cont!=null) {
				boolean anyModified=false;
				for(int i=0;i<cont.size();i++){
					final SqlType dbc = (SqlType) cont.get(i);						
					final String name=dbc.getName();
					final Object value=dbc.getDefaultValue();
					// Entries without a default value are skipped. The clone below happens at most
					// once per call, because afterwards catalog no longer equals getSqlContext().
					if (value!=null) {
						// work on a private copy so the shared catalog stays unchanged
						if (catalog==getSqlContext()) catalog=(com.valsalia.sql.word.SqlContext)catalog.clone();
						// The boolean results of applySetting are OR-ed, so a single change is
						// enough to trigger the document action below.
						anyModified|=catalog.applySetting(pos,name,value,getCharset());
					}	
				}
				// Action 14 runs with the modified copy. When no setting changed, the document is
				// not touched and 0 is returned.
				if (anyModified) actOnRows=session.document.applyToAll(14,pos,catalog,getCharset());
			}	   
		}finally{
			// In the finally block, so the handle is passed back even when applySetting or
			// applyToAll throws.
			if (dbt!=null) {dbt.acquireRange(accessMode,-1);dbt=null;}
		}			

		return actOnRows;
	}

    @Override
    protected void rejectCreateDatabase(final ArchiveNode zip)throws SQLException{
    	try {
			// Any Exception from createFile, checked or runtime, becomes one SQLException with
			// code 249856 that names the base name.
			createFile(zip);
		} catch (Exception ex) {
			throw SqlErrors.create("Failed to create database "+zip.getBaseName()+".",249856);
		}
	}
    
    /**
     * Builds a new document node for zip through NumberUtil, prepares it, marks it dirty and binds
     * it to zip with the flag true. updateWithResults hands the returned node to openWordDatabase
     * as its cursor.
     */
    private AbstractDocumentNode createFile(final ArchiveNode zip) throws SQLException{
    	final AbstractDocumentNode cursor=NumberUtil.createDocxNode(zip,getSqlContext());		
        cursor.onPrepare();
		cursor.setDirty(true);
		cursor.setFile(zip,true);
		return cursor;
    }

    @Override
    protected void onFileOpened(final BaseOpenFile session){
    	// Only WordDocumentHandle sessions have their document cleared; other file types are left as
    	// they are.
    	if (session instanceof com.valsalia.sql.word.WordDocumentHandle){
		    final com.valsalia.sql.word.WordDocumentHandle database=(com.valsalia.sql.word.WordDocumentHandle)session;
    		database.document=null;
    	}
    }	

    @Override
    protected long getRowCount(final boolean ifExists, final QualifiedName tname) throws SQLException {
		WordDocumentHandle session=null;
		final int mode=3;
		try{
			// Same resolve-then-check pattern as dropTable. The second resolve below always passes
			// true.
			final ArchiveNode file=resolveFile(tname, !ifExists);
			if (ifExists && !file.isFileLike()) return 0;
			final CellPosition pos=CellPosition.fromFileAndName(file, tname.getName());
			session=(WordDocumentHandle)openDatabaseFile(resolveFile(tname,true),mode);
			// Returns the count reported by action 21 in truncateTable, widened from int to long.
			return truncateTable(session,ifExists,pos,tname,getSqlContext());
		} finally {
			releaseSession(session,mode,getConnectionProperties().delayedCloseMillis);
		}	
    }

	private int truncateTable(final WordDocumentHandle session,final boolean ifExists,final CellPosition pos,final QualifiedName tname,final com.valsalia.sql.word.SqlContext catalog)throws SQLException{
		int actOnRows=0;
		AbstractTable dbt=null;
		final int accessMode=1;
		try{
			dbt = openTableHandle(session.getFile(), tname, accessMode);
			if (dbt==null) {
				if (ifExists) return 0;
				throw SqlErrors.create("Failed to truncate table "+tname+" because it doesn't exists.",212992);
			}
			
			// Action 21 is applied at this position while the table handle is held. Its count is
			// the result.
			actOnRows=session.document.applyToAll(21,pos,catalog,getCharset());		
		}finally{
			if (dbt!=null) {dbt.acquireRange(accessMode,-1);dbt=null;}
		}			

		return actOnRows;
	}

	@Override
	protected long getFileSize(final boolean ifExists, final QualifiedName tname) throws SQLException{
		WordDocumentHandle session=null;
		final int mode=3;
		try{
			final ArchiveNode file=resolveFile(tname, !ifExists);
			if (ifExists && !file.isFileLike()) return 0;
			final CellPosition pos=CellPosition.fromFileAndName(file, tname.getName());
			session=(WordDocumentHandle)openDatabaseFile(resolveFile(tname, true),mode);
			// Returns the int count from packTable, widened to long.
			return packTable(session,ifExists,pos,tname,getSqlContext());
		} finally {
			releaseSession(session,mode,getConnectionProperties().delayedCloseMillis);
		}
	}

	private int packTable(final WordDocumentHandle session,final boolean ifExists,final CellPosition pos,final QualifiedName tname,final com.valsalia.sql.word.SqlContext catalog)throws SQLException{
		int actOnRows=0;
		AbstractTable dbt=null;
		final int accessMode=1;
		try{
			dbt = openTableHandle(session.getFile(), tname, accessMode);
			if (dbt==null) {
				if (ifExists) return 0;
				throw SqlErrors.create("Failed to pack table "+tname+" because it doesn't exists.",212992);
			}
			
			// Action 19 is applied at this position while the table handle is held. Its count is
			// the result.
			actOnRows=session.document.applyToAll(19,pos,catalog,getCharset());		
		}finally{
			if (dbt!=null) {dbt.acquireRange(accessMode,-1);dbt=null;}
		}			

		return actOnRows;
	}

    @Override
    protected void unsupportedOperation(final int operation, final BaseOpenFile session, final ArchiveNode src, final ArchiveNode dst) throws SQLException {   
        // The cast throws ClassCastException if session is not a WordDocumentHandle.
        final WordDocumentHandle workbookSession=(WordDocumentHandle)session;
        // Rebinds the session's document to dst with the flag false, whereas createFile binds with
        // true.
        workbookSession.document.setFile(dst,false);
    }

}

package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.SQLState;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.AlterTableClause;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectMap;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.RecordSet;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ConnectionMetaData;
import com.valsalia.sql.TableDefinitionCache;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.FileSheet;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.SqlBuilder;
import com.valsalia.sql.Sheet;
import com.valsalia.sql.ResourceUtil;
import com.valsalia.sql.Session;
import com.valsalia.sql.TableDefinition;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.TableName;
import com.valsalia.global.TextUtil;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

/**
 * A connection for COBOL data/description text files.
 */
public final class CobolConnection extends BaseConnection {
    protected static final String defaultExtension="dat";
    
    private String extension=defaultExtension;

    private static final String[] sourceExtensions = new String[]{"cpy", "fd", "sel", "cbl", "cob"};
 
    /** Cobol source extensions */
    protected String[] descriptionExtensions = sourceExtensions;

    /** Cobol dialect */
    protected int dialect;

    private TableDefinition parserOptions=new TableDefinition();

    /**
     * Width of the sequence number area at the start of each source line.
     */ 
    private int sequenceAreaWidth=6;

    /**
     * Column at which the text area of a source line ends.
     */
    private int boundary=72;
	private boolean ignoreDirtyData;
    

    protected TableDefinitionCache dataFiles=new TableDefinitionCache();

    private ObjectStack parserPool=new ObjectStack();

    /*
     * Get extension of data file.
     */
    private String getExtension() {
    	return extension;
    }

	protected TableDefinition getParserOptions() {
		return parserOptions;
	}

	/** 
	 * Create a Cobol connection to local Cobol files.
	 * @throws SQLException
	 */
	public CobolConnection(ConnectionInfo info,Properties p,ConnectionContext wc)throws SQLException {
		super(info,p,wc);
		// Cobol data files pad strings with spaces.
		info.spacePadded=true; // IN COBOL FILE, STRING IS SPACE PADDED!
		// The charset name is matched without regard to case: EBCDIC gets one fixed spelling, and
		// ASCII is treated as ISO8859_1. Other names are left unchanged.
		if(info.charSet!=null){
			if(info.charSet.equalsIgnoreCase("EBCDIC"))
				info.charSet = "EBCDIC";
			else if(info.charSet.equalsIgnoreCase("ISO8859_1")||info.charSet.equalsIgnoreCase("ASCII"))
				info.charSet = "ISO8859_1";
		}
		
		if(p!=null){
		  String fileExtension = p.getProperty("fileExtension");			  
		  // "." keeps the current extension. An empty value or the text "null" sets it to null,
		  // which makes table names resolve without an added extension.
		  if(fileExtension!=null&&!fileExtension.equalsIgnoreCase(".")){
			  if(fileExtension.length()==0||fileExtension.equals("null"))
				  fileExtension = null;
			  this.extension = fileExtension;
		  }
		  
		  String ext=p.getProperty("fileDescriptionExtension");
		  if(ext!=null){
			  ObjectList list=TextUtil.split(ext,',');
			  // A new array is assigned so the shared static default array is never modified. The
			  // configured extensions are combined with the defaults.
			  list.addAll(this.descriptionExtensions,0);
			  this.descriptionExtensions = new String[list.size()];
			  list.toArray(this.descriptionExtensions);
		  }
		  
		  this.parserOptions.load(p);
		  
		  // Unknown dialect names leave dialect at 0, just as if no dialect were given.
		  String dialect=p.getProperty("dialect");
		  if(dialect!=null&&!dialect.equalsIgnoreCase(".")){
			  if(dialect.length()!=0&&!dialect.equals("null")){
				  if(dialect.equalsIgnoreCase("Fujitsu"))
					  this.dialect=8;
				  else if(dialect.equalsIgnoreCase("IBM"))
					  this.dialect=4;
				  else if(dialect.equalsIgnoreCase("MF"))
					  this.dialect=160;
				  else if(dialect.equalsIgnoreCase("RM"))
					  this.dialect=2;
				  else if(dialect.equalsIgnoreCase("MVS"))
					  this.dialect=16;
				  else if(dialect.equalsIgnoreCase("CA"))
					  this.dialect=64;
				  else if(dialect.equalsIgnoreCase("ACU"))
					  this.dialect=256;
			  }
		  }
		  
		  String width=p.getProperty("width4SequenceNumberArea");
		  if(width!=null){
			  // A non-numeric value throws NumberFormatException from the constructor. Values
			  // outside 0..80 are ignored silently.
			  int swidth=Integer.parseInt(width);
			  if(swidth>=0&&swidth<=80)
				  this.sequenceAreaWidth = swidth;
		  }
		  
		  width=p.getProperty("boundary4source");
		  if(width!=null){
			  // Boundaries below 20 are ignored; there is no upper limit.
			  int swidth=Integer.parseInt(width);
			  if(swidth>=20)
				  this.boundary = swidth;
		  }
		  
		  // Defaults to false when the property is absent.
		  this.ignoreDirtyData=ConnectionInfo.getBoolean(p,"ignoreDirtyData",false);
		}

		Object[] result=new Object[1];
		super.readConnectionDefaults(info,result);
		// This is a reference comparison. A stored default extension applies only while the field
		// still holds the defaultExtension constant itself, i.e. no fileExtension property
		// replaced it.
		if(result[0]!=null&&extension==defaultExtension)
			extension=(String)result[0];
		this.metaData=new ConnectionMetaData(this);
	}
	
	@Override
	protected String getDriverName(){
		return CobolDriver.getTrialBanner();
	}
	
	/**
	 * Add the column entries of each data file in dir whose name matches the table name mask.
	 * @param connection Current connection. Mustn't be null.
	 * @param stateTables Receives the rows. Mustn't be null.
	 * @param dir Directory. Mustn't be null.
	 * @param catalog Current catalog canonical path. Null means current default catalog.
	 * @param schemaPrefix Current schema prefix. Null means current default schema. Files under schema begin with schema prefix. 
	 * Could be null.
	 * @param tableNamePattern Table name mask. When caller needs all entries, this parameter should be null.
	 * @param columnNamePattern Column name mask.
	 */
	private static final void addFileEntries(CobolConnection connection,ObjectList stateTables,StorageFile dir,
		String catalog,String schemaPrefix,String tableNamePattern,String columnNamePattern,int optionFlags,ConnectionInfo info) throws SQLException {
		String[] list=listFileNames(dir);
		if(list==null)
			return;
		// When an extension is set, the mask ends with it: null or empty becomes "%.dat", and "CUST"
		// becomes "CUST.dat". Only names matching the mask are listed; without an extension, only
		// files that have none.
		String tableMask=tableNamePattern;
		if(tableNamePattern==null||tableNamePattern.length()==0)
			tableMask=connection.getExtension()==null?"%":"%."+connection.getExtension();
		else{
			if(connection.getExtension()!=null&&!tableNamePattern.toLowerCase().endsWith("."+connection.getExtension()))
				tableMask=tableNamePattern+"."+connection.getExtension();
		}
		for(int i=0;i<list.length;i++){
			StorageFile file=dir.getChild(list[i]);
			if(!file.isFile())
				continue;
			if(!matchesPattern(file.getName(),tableMask)||connection.getExtension()==null&&file.getExtension()!=null)
				file = null;
			if(file!=null)
				BaseConnection.addTableInfoRows(1,stateTables,connection,file,catalog,schemaPrefix,file.getBaseName(),columnNamePattern);
		}
	}
	
	/*****************************************************************************
	 * information schema columns(Simulation)
	 */
	private static final ObjectList listColumns(CobolConnection connection,
		String catalog,String schemaPattern,String tableNamePattern,String columnNameMask,int optionFlags,ConnectionInfo info,String collation) throws SQLException {
	  StorageFile f=connection.getDirectory(catalog,null);
	  if(!f.isDirectory())
		  return new ObjectList(0);
	  // Files directly in the catalog directory form the empty schema. They and the virtual tables
	  // are listed only if the schema pattern accepts an empty name.
	  ObjectList stateRows=new ObjectList(40);
	  // ordinary file
	  if(matchesPattern("",schemaPattern)){
		  addFileEntries(connection,stateRows,f,catalog,null,tableNamePattern,columnNameMask,optionFlags,info);
	      connection.addVirtualTableRows(1,stateRows,catalog,null,tableNamePattern,columnNameMask);
	  }
	  // subdirectory
	  if(schemaPattern!=null&&schemaPattern.length()>0){
		  // Subdirectories are searched only for a non-empty schema pattern. The two lists stay
		  // index-aligned: directory i has schema name i.
		  ObjectList foundDirs=new ObjectList(10); // File objects
		  ObjectList catalogNames=new ObjectList(10); // String objects
		  collectSubFiles(foundDirs,catalogNames,null,f,schemaPattern,collation);
		  for(int i=0;i<foundDirs.size();i++)
		    addFileEntries(connection,stateRows,(StorageFile)foundDirs.get(i),catalog,
		    	(String)catalogNames.get(i), // schemaPrefix
		    	tableNamePattern,columnNameMask,optionFlags,info); // tableNamePattern
	  }
	  return stateRows;
	}
	
	/**
	 * Add one table entry for each matching data file in dir to stateColumns.
	 * @param connection Current connection. Mustn't be null.
	 * @param stateColumns Receives the rows. 
	 * @param dir Directory. Mustn't be null.
	 * @param catalog Current catalog canonical path. Null means current default catalog.
	 * @param schemaPrefix Current schema prefix. Null means current default schema. Files under schema begin with schema prefix. 
	 * @param tableNamePattern Table name mask. When caller needs all entries, this parameter should be null.
	 * @param tableType Table type of the entries.
	 * @throws SQLException
	 */
	private static final void addColumnRows(CobolConnection connection,ObjectList stateColumns,StorageFile dir,
			String catalog,String schemaPrefix,String tableNamePattern,String tableType,String collation) throws SQLException {
		String t=null;
		ObjectList list=listFiles(connection,dir,tableNamePattern);
		for(int i=0;i<list.size();i++){
			StorageFile file=(StorageFile)list.get(i);
			t=file.getBaseName();
			
			// 1.TABLE_CAT String - catalog name or null
			// 2.TABLE_SCHEM String - schema name or null: schemaPrefix
	   		// 3.TABLE_NAME String - table name 
			// 4.TABLE_TYPE String - table type. Typical types are "TABLE","VIEW","SYSTEM TABLE","GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM"
			// 5.REMARKS String - comment
	  		// 6.TYPE_CAT String
	  		
	  		// 7.TYPE_SCHEM String
	  		// 8.TYPE_NAME String
	  		// 9.SELF_REFERENCING_COL_NAME String
	  		// 10.REF_GENERATION String
			Object[] row=new Object[10];
			// REMARKS repeats the table name.
			row[0]=catalog;
			row[1]=schemaPrefix;
			row[2]=t;
			row[3]=tableType;
			row[4]=t;
			row[5]=null;
			row[6]=null;
			row[7]=null;
			row[8]=null;
			row[9]=null;
			stateColumns.add(row);
		}
	}
	
	/**
	 * Get files under connected dir whose name matches mask.
	 * @param dir Specify the connected path. Mustn't be null.
	 * @param mask Table name mask. When caller needs all file list, this parameter should be null.
	 * @return The matching file list.
	 */
	private static ObjectList listFiles(CobolConnection connection,StorageFile dir,String mask) throws SQLException {
		ObjectList fileList=new ObjectList();
		String[] list=listFileNames(dir);
		if(list!=null) {
			// When the storage is not a directory, listed names are resolved against its parent.
			// Only regular files are kept; subdirectories are skipped.
			if(!dir.isDirectory())
				dir=dir.getParent(); // storage is not a directory! take its upstream
			String tableMask=mask;
			if(mask==null||mask.length()==0)
				tableMask=connection.getExtension()==null?"%":"%."+connection.getExtension();
			else{
				if(connection.getExtension()!=null&&!mask.toLowerCase().endsWith("."+connection.getExtension()))
					tableMask=mask+"."+connection.getExtension();
			}
			for(int i=0;i<list.length;i++){
				StorageFile file=dir.getChild(list[i]);
				if(file.isFile()){
					if(!matchesPattern(file.getName(),tableMask)||connection.getExtension()==null&&file.getExtension()!=null)
						continue;
					fileList.add(file);
				}
				else if(file.isDirectory())
					continue;
			}
		}
		return fileList;
	}
	
	/**
	 * Resolve table name to a file.
	 * @param connection Current connection. Mustn't be null.
	 * @param catalog Current catalog canonical path. Null means current default catalog.
	 * @param schema Current schema prefix. Null means current default schema. Files under schema begin with schema prefix. 
	 * @param table Table name.
	 * @return Resolved data file, which may not exist.
	 * @throws SQLException
	 */
	private static StorageFile resolveFile(CobolConnection connection,
		String catalog,String schema,String table) throws SQLException {
		StorageFile f=connection.getDirectory(catalog,schema);
		if(f.isDirectory()){
			
		}
		return f.getTableFile(table,connection.getExtension());
	}

	/**
	 * Collect the subdirectories of dir, recursively, whose schema prefix matches the schema pattern.
	 */
	private static final void collectSubFiles(ObjectList foundDirs,ObjectList catalogNames,String parentPrefix,
			StorageFile dir,String schemaPattern,String collation) throws SQLException {
		String[] list=listDirectoryNames(dir);
		if(list==null)
			return;
		for(int i=0;i<list.length;i++){
			StorageFile sub=dir.getChild(list[i]);
			if(sub.isDirectory()){
				// Schema names are upper-cased relative paths joined with '/', e.g. "A/B" for a/b.
				String prefix=sub.getName().toUpperCase();
				if(parentPrefix!=null)
					prefix=parentPrefix+'/'+prefix;
				if(matchesPattern(prefix,schemaPattern)){
					foundDirs.add(sub);
					catalogNames.add(prefix);
				}
				// The recursion enters every subdirectory, matched or not, so a matching child of
				// a non-matching parent is still found.
				collectSubFiles(foundDirs,catalogNames,prefix,sub,schemaPattern,collation);
			}
		}
	}
	
	/*****************************************************************************
	 * information schema tables(Simulation)
	 */
	private static final ObjectList listTables(CobolConnection connection,String catalog,String schemaPattern,
			String tableNamePattern,String[] types,String collation) throws SQLException {
		  // A type filter without "TABLE" yields no rows, since data files are only reported as
		  // TABLE.
		  if(types!=null&&ArrayUtil.indexOf(types,"TABLE")<0)
			  return new ObjectList(0);
		  StorageFile f=connection.getDirectory(catalog,null);
		  if(!f.isDirectory())
			  return new ObjectList(0);
		  ObjectList stateRows=new ObjectList(40);
		  if(matchesPattern("",schemaPattern)){
			  addColumnRows(connection,stateRows,f,catalog,null,tableNamePattern,"TABLE",collation);
		  }
		  if(schemaPattern!=null&&schemaPattern.length()>0){
			  ObjectList foundDirs=new ObjectList(10); // File objects
			  ObjectList catalogNames=new ObjectList(10); // String objects
			  collectSubFiles(foundDirs,catalogNames,null,f,schemaPattern,collation);
			  for(int i=0;i<foundDirs.size();i++){
				String sb=(String)catalogNames.get(i);
			    addColumnRows(connection,stateRows,(StorageFile)foundDirs.get(i),catalog,
			    	sb, // schemaPrefix
			    	tableNamePattern,"TABLE",collation); // tableNamePattern
			  }
		  }
		  return stateRows;
	}

	@Override
	protected ObjectList getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types, String collation) throws SQLException {
		ObjectList v=listTables(this,normalizeName(catalog),normalizeName(schemaPattern),normalizeName(tableNamePattern),types,collation);
		v.sort(new int[]{3, 1, 2}, getCollation());
		return v;
	}

	@Override
	protected ObjectList getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		catalog=normalizeName(catalog);
		schemaPattern=normalizeName(schemaPattern);
		tableNamePattern=normalizeName(tableNamePattern);
		ObjectList v=listColumns(this,catalog,schemaPattern,tableNamePattern,columnNamePattern,getOptionFlags(),getConnectionInfo(),getCollation());
		v.sort(new int[]{1, 2, 16}, getCollation());
		return v;
	}

	@Override
	protected ObjectList getPrimaryKeys(String catalog, String schema, String table,
			String columnNamePattern) throws SQLException {
		catalog=normalizeName(catalog);
		schema=normalizeName(schema);
		table=normalizeName(table);

		ObjectList keys=new ObjectList(40);
		StorageFile f=resolveFile(this,catalog,schema,table);
		// File rows are added only for an existing data file. Virtual table rows are added only
		// when the schema accepts an empty name.
		if(f.isFile())
			BaseConnection.addTableInfoRows(2,keys,this,f,catalog,schema,f.getBaseName(),columnNamePattern);
		if(matchesPattern("",schema))
			addVirtualTableRows(2,keys,catalog,schema,table,columnNamePattern);
		keys.sort(new int[]{2, 6}, getCollation());
		return keys;
	}

	@Override
	protected ObjectList getTypeInfo() throws SQLException {
		  ObjectList t=new ObjectList(14);
		  // 1.TYPE_NAME String => Type name
		  // 2.DATA_TYPE int => SQL data type from java.sql.Types
		  // 3.PRECISION int => maximum precision
		  // 4.LITERAL_PREFIX String => prefix used to quote a literal (may be null)
		  // 5.LITERAL_SUFFIX String => suffix used to quote a literal (may be null)
		  // 6.CREATE_PARAMS String => parameters used in creating the type (may be null)
		  // 7.NULLABLE short => can you use NULL for this type?
		  // 8.CASE_SENSITIVE boolean=> is it case sensitive?
		  // 9.SEARCHABLE short => can you use "WHERE" based on this type:
		  // 10.UNSIGNED_ATTRIBUTE boolean => is it unsigned?
		  // 11.FIXED_PREC_SCALE boolean => can it be a money value?
		  // 12.AUTO_INCREMENT boolean => can it be used for an auto-increment value?
		  // 13.LOCAL_TYPE_NAME String => localized version of type name (may be null)
		  // 14.MINIMUM_SCALE short => minimum scale supported
		  // 15.MAXIMUM_SCALE short => maximum scale supported
		  // 16.SQL_DATA_TYPE int => unused
		  // 17.SQL_DATETIME_SUB int => unused
		  // 18.NUM_PREC_RADIX int => usually 2 or 10
		  Object[] info1=new Object[18];
		  t.add(info1);
		  info1[0]="BIT";
		  info1[1]=new Short((short)-7);
		  info1[2]=IntegerCache.valueOf(1);
		  info1[3]=null;
		  info1[4]=null;
		  info1[5]=null;
		  info1[6]=IntegerCache.valueOf(1);
		  info1[7]=Boolean.FALSE;
		  info1[8]=new Short((short)2);
		  info1[9]=null;
		  info1[10]=Boolean.FALSE;
		  info1[11]=null;
		  info1[12]="Bit";
		  info1[13]=new Short((short)0);
		  info1[14]=new Short((short)0);
		  info1[15]=null;
		  info1[16]=null;
		  info1[17]=null;
		  Object[] info2=new Object[18];
		  t.add(info2);
		  info2[0]="BOOLEAN";
		  info2[1]=new Short((short)16);
		  info2[2]=IntegerCache.valueOf(1);
		  info2[3]=null;
		  info2[4]=null;
		  info2[5]=null;
		  info2[6]=IntegerCache.valueOf(1);
		  info2[7]=Boolean.FALSE;
		  info2[8]=new Short((short)2);
		  info2[9]=null;
		  info2[10]=Boolean.FALSE;
		  info2[11]=null;
		  info2[12]="Boolean";
		  info2[13]=new Short((short)0);
		  info2[14]=new Short((short)0);
		  info2[15]=null;
		  info2[16]=null;
		  info2[17]=null;
		  Object[] info3=new Object[18];
		  t.add(info3);
		  info3[0]="BLOB";
		  info3[1]=new Short((short)2004);
		  info3[2]=IntegerCache.valueOf(Integer.MAX_VALUE);
		  info3[3]=null;
		  info3[4]=null;
		  info3[5]=null;
		  info3[6]=IntegerCache.valueOf(1);
		  info3[7]=Boolean.TRUE;
		  info3[8]=new Short((short)0);
		  info3[9]=null;
		  info3[10]=Boolean.FALSE;
		  info3[11]=null;
		  info3[12]="Binary Large Object";
		  info3[13]=null;
		  info3[14]=null;
		  info3[15]=null;
		  info3[16]=null;
		  info3[17]=null;
		  Object[] info4=new Object[18];
		  t.add(info4);
		  info4[0]="JAVA_OBJECT";
		  info4[1]=new Short((short)2000);
		  info4[2]=IntegerCache.valueOf(Integer.MAX_VALUE);
		  info4[3]=null;
		  info4[4]=null;
		  info4[5]=null;
		  info4[6]=IntegerCache.valueOf(1);
		  info4[7]=Boolean.TRUE;
		  info4[8]=new Short((short)0);
		  info4[9]=null;
		  info4[10]=Boolean.FALSE;
		  info4[11]=null;
		  info4[12]="Java Serializable Object";
		  info4[13]=null;
		  info4[14]=null;
		  info4[15]=null;
		  info4[16]=null;
		  info4[17]=null;
		  Object[] info5=new Object[18];
		  t.add(info5);
		  info5[0]="CLOB";
		  info5[1]=new Short((short)2005);
		  info5[2]=IntegerCache.valueOf(Integer.MAX_VALUE);
		  info5[3]="'";
		  info5[4]="'";
		  info5[5]=null;
		  info5[6]=IntegerCache.valueOf(1);
		  info5[7]=Boolean.TRUE;
		  info5[8]=new Short((short)3);
		  info5[9]=null;
		  info5[10]=Boolean.FALSE;
		  info5[11]=null;
		  info5[12]="Character Large Object";
		  info5[13]=null;
		  info5[14]=null;
		  info5[15]=null;
		  info5[16]=null;
		  info5[17]=null;
		  Object[] info6=new Object[18];
		  t.add(info6);
		  info6[0]="CHAR";
		  info6[1]=new Short((short)1);
		  info6[2]=IntegerCache.valueOf(254);
		  info6[3]="'";
		  info6[4]="'";
		  info6[5]="max length";
		  info6[6]=IntegerCache.valueOf(1);
		  info6[7]=Boolean.TRUE;
		  info6[8]=new Short((short)3);
		  info6[9]=null;
		  info6[10]=Boolean.FALSE;
		  info6[11]=null;
		  info6[12]="Character column with fixed width n";
		  info6[13]=null;
		  info6[14]=null;
		  info6[15]=null;
		  info6[16]=null;
		  info6[17]=null;
		  Object[] info7=new Object[18];
		  t.add(info7);
		  info7[0]="VARCHAR";
		  info7[1]=new Short((short)12);
		  info7[2]=IntegerCache.valueOf(254);
		  info7[3]="'";
		  info7[4]="'";
		  info7[5]="prefer length";
		  info7[6]=IntegerCache.valueOf(1);
		  info7[7]=Boolean.TRUE;
		  info7[8]=new Short((short)3);
		  info7[9]=null;
		  info7[10]=Boolean.FALSE;
		  info7[11]=null;
		  info7[12]="Character column of width n";
		  info7[13]=null;
		  info7[14]=null;
		  info7[15]=null;
		  info7[16]=null;
		  info7[17]=null;
		  Object[] info8=new Object[18];
		  t.add(info8);
		  info8[0]="REAL";
		  // REAL and FLOAT both report DATA_TYPE 8, java.sql.Types.DOUBLE.
		  info8[1]=new Short((short)8);
		  info8[2]=IntegerCache.valueOf(15);
		  info8[3]=null;
		  info8[4]=null;
		  info8[5]=null;
		  info8[6]=IntegerCache.valueOf(1);
		  info8[7]=Boolean.FALSE;
		  info8[8]=new Short((short)2);
		  info8[9]=Boolean.FALSE;
		  info8[10]=Boolean.FALSE;
		  info8[11]=Boolean.FALSE;
		  info8[12]="Real";
		  info8[13]=null;
		  info8[14]=null;
		  info8[15]=null;
		  info8[16]=null;
		  info8[17]=null;
		  Object[] info9=new Object[18];
		  t.add(info9);
		  info9[0]="FLOAT";
		  info9[1]=new Short((short)8);
		  info9[2]=IntegerCache.valueOf(15);
		  info9[3]=null;
		  info9[4]=null;
		  info9[5]=null;
		  info9[6]=IntegerCache.valueOf(1);
		  info9[7]=Boolean.FALSE;
		  info9[8]=new Short((short)2);
		  info9[9]=Boolean.FALSE;
		  info9[10]=Boolean.FALSE;
		  info9[11]=Boolean.FALSE;
		  info9[12]="Float";
		  info9[13]=null;
		  info9[14]=null;
		  info9[15]=null;
		  info9[16]=null;
		  info9[17]=null;
		  Object[] info10=new Object[18];
		  t.add(info10);
		  info10[0]="NUMERIC";
		  info10[1]=new Short((short)2);
		  info10[2]=IntegerCache.valueOf(18);
		  info10[3]=null;
		  info10[4]=null;
		  info10[5]="precision,scale";
		  info10[6]=IntegerCache.valueOf(1);
		  info10[7]=Boolean.FALSE;
		  info10[8]=new Short((short)2);
		  info10[9]=Boolean.FALSE;
		  info10[10]=Boolean.FALSE;
		  info10[11]=Boolean.FALSE;
		  info10[12]="Numeric column of width n with d decimal places";
		  info10[13]=new Short((short)0);
		  info10[14]=new Short((short)18);
		  info10[15]=null;
		  info10[16]=null;
		  info10[17]=null;
		  Object[] info11=new Object[18];
		  t.add(info11);
		  info11[0]="DECIMAL";
		  info11[1]=new Short((short)3);
		  info11[2]=IntegerCache.valueOf(18);
		  info11[3]=null;
		  info11[4]=null;
		  info11[5]="precision,scale";
		  info11[6]=IntegerCache.valueOf(1);
		  info11[7]=Boolean.FALSE;
		  info11[8]=new Short((short)2);
		  info11[9]=Boolean.FALSE;
		  info11[10]=Boolean.FALSE;
		  info11[11]=Boolean.FALSE;
		  info11[12]="Floating numeric column of  width n with d decimal places";
		  info11[13]=new Short((short)0);
		  info11[14]=new Short((short)18);
		  info11[15]=null;
		  info11[16]=null;
		  info11[17]=null;
		  Object[] info12=new Object[18];
		  t.add(info12);
		  info12[0]="INTEGER";
		  info12[1]=new Short((short)4);
		  info12[2]=IntegerCache.valueOf(10);
		  info12[3]=null;
		  info12[4]=null;
		  info12[5]=null;
		  info12[6]=IntegerCache.valueOf(1);
		  info12[7]=Boolean.FALSE;
		  info12[8]=new Short((short)2);
		  info12[9]=Boolean.FALSE;
		  info12[10]=Boolean.FALSE;
		  info12[11]=Boolean.FALSE;
		  info12[12]="Integer";
		  info12[13]=new Short((short)0);
		  info12[14]=new Short((short)0);
		  info12[15]=null;
		  info12[16]=null;
		  info12[17]=null;
		  Object[] info13=new Object[18];
		  t.add(info13);
		  info13[0]="DATE";
		  info13[1]=new Short((short)91);
		  info13[2]=IntegerCache.valueOf(10);
		  info13[3]="{";
		  info13[4]="}";
		  info13[5]=null;
		  info13[6]=IntegerCache.valueOf(1);
		  info13[7]=Boolean.FALSE;
		  info13[8]=new Short((short)2);
		  info13[9]=null;
		  info13[10]=Boolean.FALSE;
		  info13[11]=null;
		  info13[12]="Date";
		  info13[13]=null;
		  info13[14]=null;
		  info13[15]=null;
		  info13[16]=null;
		  info13[17]=null;
		  Object[] info14=new Object[18];
		  t.add(info14);
		  info14[0]="TIME";
		  info14[1]=new Short((short)92);
		  info14[2]=IntegerCache.valueOf(10);
		  info14[3]="{";
		  info14[4]="}";
		  info14[5]=null;
		  info14[6]=IntegerCache.valueOf(1);
		  info14[7]=Boolean.FALSE;
		  info14[8]=new Short((short)2);
		  info14[9]=null;
		  info14[10]=Boolean.FALSE;
		  info14[11]=null;
		  info14[12]="Time";
		  info14[13]=null;
		  info14[14]=null;
		  info14[15]=null;
		  info14[16]=null;
		  info14[17]=null;
		  Object[] info15=new Object[18];
		  t.add(info15);
		  info15[0]="TIMESTAMP";
		  info15[1]=new Short((short)93);
		  info15[2]=IntegerCache.valueOf(19);
		  info15[3]="{";
		  info15[4]="}";
		  info15[5]=null;
		  info15[6]=IntegerCache.valueOf(1);
		  info15[7]=Boolean.FALSE;
		  info15[8]=new Short((short)2);
		  info15[9]=null;
		  info15[10]=Boolean.FALSE;
		  info15[11]=null;
		  info15[12]="Timestamp";
		  info15[13]=new Short((short)0);
		  info15[14]=new Short((short)0);
		  info15[15]=null;
		  info15[16]=null;
		  info15[17]=null;
		  Object[] info16=new Object[18];
		  t.add(info16);
		  info16[0]="LONGVARBINARY";
		  info16[1]=new Short((short)-4);
		  info16[2]=IntegerCache.valueOf(Integer.MAX_VALUE);
		  info16[3]=null;
		  info16[4]=null;
		  info16[5]=null;
		  info16[6]=IntegerCache.valueOf(1);
		  info16[7]=Boolean.TRUE;
		  info16[8]=new Short((short)0);
		  info16[9]=null;
		  info16[10]=Boolean.FALSE;
		  info16[11]=null;
		  info16[12]="Binary Large Object";
		  info16[13]=null;
		  info16[14]=null;
		  info16[15]=null;
		  info16[16]=null;
		  info16[17]=null;
		  Object[] info17=new Object[18];
		  t.add(info17);
		  info17[0]="VARBINARY";
		  info17[1]=new Short((short)-3);
		  info17[2]=IntegerCache.valueOf(254);
		  info17[3]="'";
		  info17[4]="'";
		  info17[5]="prefer length";
		  info17[6]=IntegerCache.valueOf(1);
		  info17[7]=Boolean.TRUE;
		  info17[8]=new Short((short)3);
		  info17[9]=null;
		  info17[10]=Boolean.FALSE;
		  info17[11]=null;
		  info17[12]="Binary column of width n";
		  info17[13]=null;
		  info17[14]=null;
		  info17[15]=null;
		  info17[16]=null;
		  info17[17]=null;
		  Object[] info18=new Object[18];
		  t.add(info18);
		  info18[0]="BINARY";
		  info18[1]=new Short((short)-2);
		  info18[2]=IntegerCache.valueOf(254);
		  info18[3]="'";
		  info18[4]="'";
		  info18[5]="prefer length";
		  info18[6]=IntegerCache.valueOf(1);
		  info18[7]=Boolean.TRUE;
		  info18[8]=new Short((short)3);
		  info18[9]=null;
		  info18[10]=Boolean.FALSE;
		  info18[11]=null;
		  info18[12]="Binary column of width n";
		  info18[13]=null;
		  info18[14]=null;
		  info18[15]=null;
		  info18[16]=null;
		  info18[17]=null;
	  return t;
	}

	@Override
	protected ObjectList getIndexInfo(String catalog, String schema, String table,
			boolean unique, boolean approximate) throws SQLException {
		catalog=normalizeName(catalog);
		schema=normalizeName(schema);
		table=normalizeName(table);
		StorageFile f=resolveFile(this,catalog,schema,table);
		ObjectList indexes=BaseConnection.buildTableInfoRows(3,false,this,f,catalog,schema,table);
		Object[] row;
		for(int i=0;i<indexes.size();i++){
			row=(Object[])indexes.get(i);
			// The first three columns are overwritten with the normalized names the caller passed
			// in.
			row[0]=catalog; // TABLE_CAT
			row[1]=schema; // TABLE_SCHEM
			row[2]=table; // TABLE_NAME
		}
		indexes.sort(new int[]{3, 6, 5, 7}, getCollation());
		return indexes;
	}

	@Override
	protected ObjectList getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		return new ObjectList(0);
	}

	@Override
	protected ObjectList getBestRowIdentifier(String catalog, String schema,
			String table, int scope, boolean nullable) throws SQLException {
	    ObjectList columns=getTableNames(catalog,schema,table);
	    ObjectList t=new ObjectList();
	    // A table with no reported columns can only offer a pseudo row identifier, or nothing at
	    // all.
	    if(columns.size()==0){
	    	Object[] pesudo=getPseudoRowIdentifier(catalog, schema, table);
	    	if(pesudo!=null)
	    		t.add(pesudo);
	    	return t;
	    }
	    for(int i=0;i<columns.size();i++){
	    	Object[] row1=(Object[])columns.get(i);
	    	// Columns are reported only for tables with at most two columns, or for the _rowid_
	    	// column.
	    	if(columns.size()<=2||"_rowid_".equals(row1[3])){
		    	Object[] row2=new Object[8];
		    	// Column 1 SCOPE short => actual scope of result
		    	// Column 2 COLUMN_NAME String => column name
		    	row2[1]=row1[3];
		    	// Column 3 DATA_TYPE int => SQL data type from java.sql.Types
		    	// Column 4 TYPE_NAME String => Data source dependent type name
		    	// Column 5 COLUMN_SIZE int => precision
		    	// Column 6 BUFFER_LENGTH int => not used
		    	// Column 7 DECIMAL_DIGITS short => scale
		    	// Column 8 PSEUDO_COLUMN short => is this a pseudo column like an Oracle ROWID
		    	if("_rowid_".equals(row2[1])){
		    		// _rowid_ gets scope 0 (bestRowTemporary) and pseudo 2 (bestRowPseudo). Other
		    		// columns get scope 1 (bestRowTransaction) and pseudo 1 (bestRowNotPseudo).
		    		row2[0]=new Short((short)0);
		    		row2[7]=new Short((short)2);
		    	} else {
		    		row2[0]=new Short((short)1);
		    		row2[7]=new Short((short)1);
		    	}
		    	ObjectList column=getColumns(catalog,schema,table,(String)row2[1]);
		    	// The row is kept only when the column lookup returns exactly one match. Types,
		    	// size and scale are copied from that match.
		    	if(column.size()==1){
		    		Object[] detail=(Object[])column.get(0);
		    		row2[2]=detail[4];
		    		row2[3]=detail[5];
		    		row2[4]=detail[6];
		    		row2[5]=detail[7];
		    		row2[6]=detail[8];
			    	t.add(row2);
		    	}
	    	}
	    }
		return t;
	}

	@Override
	protected ObjectList getExportedKeys(String catalog, String schema,
			String table) throws SQLException {
		return new ObjectList(0);
	}

	@Override
	protected ObjectList getTableNames(String catalog, String schema, String table) throws SQLException {
		catalog=normalizeName(catalog);
		schema=normalizeName(schema);
		table=normalizeName(table);
		StorageFile f=resolveFile(this,catalog,schema,table);
		ObjectList t=BaseConnection.buildTableInfoRows(4,true,this,f,catalog,schema,table);
		Object[] row;
		for(int i=0;i<t.size();i++){
			row=(Object[])t.get(i);
			row[0]=catalog; // TABLE_CAT
			row[1]=schema; // TABLE_SCHEM
			row[2]=table; // TABLE_NAME
		}
		t.sort(new int[]{3}, getCollation());
		return t;
	}

	@Override
	protected ObjectList getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		return new ObjectList(0);
	}

	@Override
	protected ObjectList getSuperTables(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		return new ObjectList(0);
	}

	@Override
	protected ObjectList getSuperTypes(String catalog, String schema,
			String table, String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException {
		return new ObjectList(0);
	}

	@Override
	protected ObjectList getVersionColumns(String catalog, String schema,
			String table, int[] types) throws SQLException {
		return new ObjectList(0);
	}

	@Override
	protected int alterTable(TableName table, AlterTableClause alterTable)
			throws SQLException {
		throw SQLState.SQLException("HXTT Cobol doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
			393216);
	}

	@Override
	protected StorageFile findTable(TableName tableName) throws SQLException {
		// "CUST.dat" may arrive as qualifier CUST and name dat. When the name equals the
		// extension, ignoring case, both parts are joined back into one file name.
		if(tableName.getQualifier()!=null&&
			tableName.getName().equalsIgnoreCase(getExtension())){
			tableName.setName(tableName.getQualifier()+'.'+tableName.getName()); // maybe fully qualified name
			tableName.setQualifier(null);
		}
		StorageFile f=lookupTable(tableName);
		// A missing data file may still be described by Cobol source. The definition is built with
		// width 6 and boundary 4096, and as a side effect it fills the definition cache even when
		// no file is returned below.
		if(!f.exists()){
			// not found. maybe there are COBOL source files. so just try that
			StorageFile cb=findCopybookFile(this,f);
			if(cb!=null){
				CobolTableMeta info=buildTableDefinition(this,f,6,4096,getConnectionInfo());
				if(info!=null){
					// The ASSIGN target is tried first, then the table name from the definition.
					// In both, a name with a dot after its first character is used as written;
					// otherwise the extension is added. Only an existing file is returned.
					if(info.connection!=null){
						String anotherTableName=info.connection.assignTarget;
						StorageFile anotherFile=null;
						if(anotherTableName.indexOf('.')>0){
							anotherFile=f.resolve(anotherTableName);
						} else {
							anotherFile=f.siblingWithExtension(anotherTableName,getExtension());
						}
						if(anotherFile.exists())
							return anotherFile;
					}
					if(info.tableName!=null){
						String anotherTableName=info.tableName;
						StorageFile anotherFile=null;
						if(anotherTableName.indexOf('.')>0){
							anotherFile=f.resolve(anotherTableName);
						} else {
							anotherFile=f.siblingWithExtension(anotherTableName,getExtension());
						}
						if(anotherFile.exists())
							return anotherFile;
					}
				}
			}
			throw SQLState.SQLException("Table "+f+" doesn't exist.",
				212992); 
		}
		return f;
	}

	@Override
	protected TableCursor openTableCursor(Session session,StorageFile f,TableName table,
			int dataset,int datasetKind,boolean closeable) throws SQLException {
		return CobolTableHandle.create(session,f,this,table,dataset,getOptionFlags(),getConnectionInfo(),datasetKind,closeable);
	}

	@Override
	protected RecordSet newRecordSet(Sheet sheet,String table,
			int dataset,int datasetKind,boolean closeable) throws SQLException { 
		return new CobolTableHandle((FileSheet)sheet,table,dataset,getOptionFlags(),getConnectionInfo(),datasetKind,closeable);
	}

	private StorageFile lookupTable(TableName tableName) throws SQLException {
		return BaseConnection.resolveTableFile(this,getConnectionInfo().rootDirectory,tableName,getExtension(),true);
	}

	@Override
	protected int applyRowChanges(boolean willUpdateSchema,TableName tableName,
			ObjectList resultSetColumns,ObjectList[] rows) throws SQLException {
		// A qualifier that is not an existing subdirectory of the root is treated as part of the
		// file name, e.g. "CUST.dat" when there is no CUST directory.
		if(tableName.getQualifier()!=null&&
			!getConnectionInfo().rootDirectory.getChild(tableName.getQualifier()).isDirectory()){
			tableName.setName(tableName.getQualifier()+'.'+tableName.getName()); // maybe fully qualified name
			tableName.setQualifier(null);
		}
		int rc=CobolTableHandle.createTable(willUpdateSchema,lookupTable(tableName),resultSetColumns,getOptionFlags(),getConnectionInfo(),this);
		// Rows are inserted only after the table was created with a positive count. The returned
		// count is the create count plus the insert count.
		if(rc>0&&rows!=null){
			for(ObjectList row:rows){
				PreparedStatement stmt=prepareStatement(SqlBuilder.buildInsert(tableName,row.size()));
				try {
					for(int i=0;i<row.size();i++)
						stmt.setObject(i+1,row.get(i));
					rc+=stmt.executeUpdate();
				} finally {
					stmt.close();
				}
			}
		}
		return rc;
	}

	@Override
	protected int loadFromStream(boolean willUpdateSchema,TableName tableName, InputStream in)
		throws SQLException {
		if(tableName.getQualifier()!=null&&
			!getConnectionInfo().rootDirectory.getChild(tableName.getQualifier()).isDirectory()){
			tableName.setName(tableName.getQualifier()+'.'+tableName.getName()); // maybe fully qualified name
			tableName.setQualifier(null);
		}
		return CobolTableHandle.createTableFromStream(willUpdateSchema,lookupTable(tableName),in,getOptionFlags(),getConnectionInfo(),this);
	}

	@Override
	protected int deleteRows(boolean willUpdateSchema,TableName tableName) throws SQLException {
		StorageFile f=lookupTable(tableName);
		int rc;
		// A name known to the definition cache only loses its cache entry; otherwise the table
		// file itself is dropped.
		if(TableDefinitionCache.contains(f.getName())){
	    	rc=dataFiles.remove(willUpdateSchema,f.getName());
		} else {
			rc=CobolTableHandle.dropTable(willUpdateSchema,f,this,getOptionFlags(),getConnectionInfo());
		}
		return rc;
	}

	@Override
	protected int updateRecords(boolean willUpdateSchema,TableName tableName)
			throws SQLException {
		return CobolSharedTable.truncateTable(willUpdateSchema,lookupTable(tableName),this,getOptionFlags(),getConnectionInfo(),getCollation());
	}

	@Override
	protected int rebuildIndex(boolean willUpdateSchema,TableName tableName,
		String indexName,boolean duplicateEntryAllowed,IndexDefinition[] indexColumns)
		throws SQLException {
		RecordSet table = null;
		try {
			table = openRecordSet(3,tableName,3,0,false);
			return CobolIndexTable.createIndex(willUpdateSchema,(CobolTableHandle)table,indexName,duplicateEntryAllowed,indexColumns,getOptionFlags(),getConnectionInfo());
		} finally {
			// The record set is released even when opening or index creation fails.
			ResourceUtil.release(table,-1);
		}
	}

	@Override
	protected int insertRecords(boolean willUpdateSchema,TableName tableName,
		String tableBase,ObjectList resultSetColumns) throws SQLException {
		return CobolSharedTable.dropIndex(lookupTable(tableName),this,willUpdateSchema,tableBase,resultSetColumns,getOptionFlags(),getConnectionInfo(),getCollation());
	}

	@Override
	protected int reindexFile(TableName tableName,
		ObjectList rowDelta) throws SQLException {
		RecordSet table = null;
		try {
			table = openRecordSet(142,tableName,3,0,false);
			return CobolIndexTable.reindex(((CobolTableHandle)table).getCobolState(),table.getTableName(),rowDelta,3,getOptionFlags(),getConnectionInfo());
		} catch(SQLException e){
			// The original failure is chained behind the wrapping exception so the root cause
			// remains reachable.
			SQLException e2 = SQLState.SQLException("Failed to reindex file for "+e.getMessage(),393216);
			e2.setNextException(e);
			throw e2;
		} finally {
			ResourceUtil.release(table,-1);
		}
	}

	@Override
	protected int deleteRecords(boolean willUpdateSchema,TableName tableName)
			throws SQLException {
		return CobolTableHandle.packTable(willUpdateSchema,lookupTable(tableName),this,getOptionFlags(),getConnectionInfo(),getCollation());
	}
	
	/**
	 * The pool keeps at most 30 idle parsers; any further ones are left for garbage collection.
	 * Pool access is synchronized because parsers may be borrowed and returned from several
	 * threads.
	 */
	private void returnParser(CobolTable parser){
		synchronized(parserPool){
			if(parserPool.size()<30)
				parserPool.push(parser);
		}
	}
	
	/**
	 * When the pool is empty, a new parser is built outside the lock, so concurrent callers never
	 * wait on construction.
	 */
	private CobolTable borrowParser(){
		synchronized(parserPool){
			if(parserPool.size()>0)
				return (CobolTable)parserPool.pop();
		}
		return new CobolTable(getConnectionInfo());
	}

	/**
	 * Parses a Cobol source file into record definitions, trying several line layouts until one
	 * yields records.
	 */
	protected ObjectList readTableRecords(StorageFile parser)
			throws SQLException {
		SQLException caught=null;
		ObjectList table=null;
		try {
			table=readRecords(parser,sequenceAreaWidth,boundary);
			if(table!=null)
				return table;
		} catch(SQLException e){
			caught = e;
		}
		// The configured layout failed or found no records, so fall back to other layouts in
		// order: 6/72, free format 0/999, then 0/80. A step is skipped when it is the same as the
		// configured layout. A match is kept only if it parses without error and returns a
		// non-null list.
		if(sequenceAreaWidth!=6||boundary!=72){
			try {
				table=readRecords(parser,6,72);
				if(table!=null)
					return table;
			} catch(SQLException ignore){
			}
		}
		if(sequenceAreaWidth!=0||boundary!=999){
			try {
				// try free format: no sequence number, 999 chars length
				table=readRecords(parser,0,999);
				if(table!=null)
					return table;
			} catch(SQLException ignore){
			}
		}
		if(sequenceAreaWidth!=0||boundary!=80){
			try {
				// try free format: no sequence number, 80 chars length
				table=readRecords(parser,0,80);
				if(table!=null)
					return table;
			} catch(SQLException ignore){
			}
		}
		if(sequenceAreaWidth!=6||boundary!=72){
			try {
				table=readRecords(parser,6,72);
				if(table!=null)
					return table;
			} catch(SQLException ignore){
			}
		}
		// Only the exception from the configured layout is rethrown, and only after every fallback
		// has failed. Fallback exceptions are dropped. If nothing threw and nothing matched, the
		// result is null.
		if(caught!=null)
			throw caught;
		return null;
	}

	/**
	 * The parsed list mixes AssignClause and RecordBuilder elements. On return it holds only
	 * RecordBuilders: each ASSIGN is removed, and every record is linked to the ASSIGN with the
	 * same data name.
	 */
	private ObjectList readRecords(StorageFile parser,int width,
			int boundary) throws SQLException {
		CobolTable cobol=null;
		try {
			// The parser comes from a shared pool. The finally block returns it even when parsing
			// throws.
			cobol=borrowParser();
			ObjectList table=cobol.parseFile(parser,width,boundary);
			if(table!=null){		
				ObjectMap assigns=new ObjectMap(16,true);
				ObjectMap records=new ObjectMap(16,true);
				for(int i=0;i<table.size();i++){
					Object element=table.get(i);
					if(element instanceof AssignClause){
					    AssignClause assign=(AssignClause)element;
					    // Step back after the removal so the element shifted into slot i is not
					    // skipped.
					    table.remove(i);
						i--;
					    String path=assign.assignTarget;
					    StorageFile f=null;
					    // A target with no dot, or only a leading dot, gets the connection
					    // extension, e.g. "CUST" becomes "CUST.dat" by default. Anything else, or
					    // a null extension, is resolved exactly as written next to the source
					    // file.
					    if(getExtension()!=null&&
					    	path.indexOf('.')<=0){
							f=parser.siblingWithExtension(path,getExtension());
					    } else {
							f=parser.resolve(path);
					    }
					    if(!f.exists()){
					    	// file not found!
							int ss1=path.lastIndexOf('/');
							// If the target path is missing, retry with only its last segment
							// after '/' or '\'. For example "/home/x/a.sel" becomes "a.sel". A
							// trailing separator leaves nothing to try. assignTarget is rewritten
							// only when the shortened name exists.
							if(ss1<0)
								ss1=path.lastIndexOf('\\');
							if(ss1>=0&&ss1<assign.assignTarget.length()-1){
								// /home/.../a.sel => a.sel, or c:\home\...\a.sel => a.sel
								// So we just try this one more time
								path=path.substring(ss1+1);
								if(getExtension()!=null&&
									path.indexOf('.')<=0){
									f=parser.siblingWithExtension(path,getExtension());
								} else {
									f=parser.resolve(path);
								}
								if(f.exists()){
									assign.assignTarget=path;
								}
							}
					    }
						assigns.put(assign.dataName,assign);
						records.put(assign.dataName,assign);
					} else {
					    RecordBuilder column=(RecordBuilder)element;
					    // Linking only works when the ASSIGN comes before the record in the parse
					    // order. A record with no earlier ASSIGN gets a null context.
					    column.context = (AssignClause)assigns.get(column.recordName); // may be null
					    records.remove(column.recordName);
					}
				}
				// An ASSIGN whose name never matched a later record still produces an empty,
				// unnamed RecordBuilder. This lets its target file be described by its own source.
				if(records.size()>0){
					Object[] leftovers=records.values();
					for(int i=0;i<leftovers.length;i++){
						RecordBuilder record=new RecordBuilder();
						record.context=(AssignClause)leftovers[i];
						table.add(record);
					}
				}
			}
			return table;
		} finally {
			if(cobol!=null)
			    returnParser(cobol);
		}
	}

	/**
	 * @param connection MUST NOT BE NULL.
	 * @param f
	 * @return Null if none of Cobol source files found.
	 * @throws SQLException
	 */
	protected static StorageFile findCopybookFile(CobolConnection connection,StorageFile f) throws SQLException {
		// 1.try Copybook file
		for(int i=0;i<connection.descriptionExtensions.length;i++){
			StorageFile cb=f.withExtension(connection.descriptionExtensions[i]);
			if(cb.exists())
				return cb;
		}
		// 2.strip trailing digits from the file name and try again
	    String fn=f.getBaseName();
	    // Strip trailing digits from the base name and retry, so "CUST01.dat" also looks for
	    // "CUST.cpy" and the other extensions. pos>0 requires at least two leading non-digits:
	    // "A1" and all-digit names are not stripped. The retry always ends because the shortened
	    // name has no trailing digits left.
	    int pos=fn.length()-1;
	    for(;pos>=0&&fn.charAt(pos)>='0'&&fn.charAt(pos)<='9';)
	    	pos--;
	    if(pos!=fn.length()-1&&pos>0){
	    	f=f.siblingWithExtension(fn.substring(0,pos+1),f.getExtension());
	    	return findCopybookFile(connection,f);
	    }
		return null;
	}
	
	/**
	 * Build the table definition of a data file from its Cobol source files.
	 * @param connection2
	 * @param table Data file.
	 * @param sequenceAreaWidth
	 * @param boundary
	 * @param info
	 * @return null if failed
	 * @throws SQLException
	 */
	protected static final CobolTableMeta buildTableDefinition(CobolConnection connection2,StorageFile table,
			int sequenceAreaWidth,int boundary,ConnectionInfo info) throws SQLException {
		CobolTableMeta tableMeta=null;
		StorageFile f=findCopybookFile(connection2,table);
		// A missing source file is an error here. Null is returned only when sources exist but no
		// record applies to this file.
		if(f==null)
			throw SQLState.SQLException("Need Cobol source code file, Copybook file, FD file, SEL file, or CREATE TABLE sql to define the table structure of "+table,212992);
        ObjectList records=connection2.readTableRecords(f);
        if(records!=null){
        	for(int i=0;i<records.size();i++){
        		RecordBuilder columns=(RecordBuilder)records.get(i);
        		CobolTableMeta column=new CobolTableMeta(connection2.getParserOptions(),connection2.dialect);
        		// An unnamed record with an ASSIGN takes its definition from the assign target's
        		// own source files, unless the target is this file. The first such record returns at
        		// once and skips the remaining records. The ASSIGN is attached as the result's
        		// connection unless one is already set.
        		if(columns.recordName==null&&columns.context!=null){
        			// try data file name
        			StorageFile dataFile=table.resolve(columns.context.assignTarget);
        			StorageFile descriptionFile=findCopybookFile(connection2,dataFile);
        			if(descriptionFile!=null&&!dataFile.equals(table)){
        				CobolTableMeta meta=buildTableDefinition(connection2,dataFile,sequenceAreaWidth,boundary,info);
        				if(meta!=null&&meta.connection==null)
        					meta.connection=columns.context;
        				return meta;
        			}
        		}
        		CobolTableHandle.buildRecordLayout(column,columns,info);
        	    // Every unnamed record is stored under this file's cache key, but only the first
        	    // becomes the returned definition.
        	    if(columns.recordName==null){
        	    	if(tableMeta==null){
        	    		tableMeta = column;
        	    	}
        	    	connection2.dataFiles.put(true,CobolSharedTable.getCacheKey(table,boundary),column);
        	    } else if(table.getName().equalsIgnoreCase(columns.recordName)||
        	    	((columns.context!=null)&&table.getName().equalsIgnoreCase(columns.context.assignTarget))){
        	    	// A named record applies when its name or its ASSIGN target equals the file
        	    	// name, ignoring case. A later match replaces an earlier one, both in the
        	    	// result and in the cache.
        	    	tableMeta=column;
        	    	connection2.dataFiles.put(true,CobolSharedTable.getCacheKey(table,boundary),column);
        	    } else if(records.size()==1){
        	    	// single record in the source file, defined for another data file
        	    	StorageFile f2 = null;
        		    // A lone record named for a different data file is still returned for this
        		    // table. It is cached under that other file's key only when that file has no
        		    // source files of its own, so its own sources keep priority.
        		    if(connection2.getExtension()!=null&&
        		    	columns.recordName.indexOf('.')<=0){
        		    	f2=table.siblingWithExtension(columns.recordName,connection2.getExtension());
        		    } else {
        		    	f2=table.resolve(columns.recordName);
        		    }
        			if(findCopybookFile(connection2,f2)==null){
		    	    	connection2.dataFiles.put(true,CobolSharedTable.getCacheKey(f2,boundary),column);
        			}
        			tableMeta=column;
        	    }
        	}
        }
        return tableMeta;
	}

}

package com.a;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * In-memory SQL engine database. It keeps the user tables, hash indexes and registered
 * functions, and compiles and executes SQL queries against them.
 */
public class MemoryDatabase{

	private static final int QUERY_SELECT = 0;
	private static final int QUERY_UPDATE = 1;
	private static int mode = QUERY_SELECT;

	static boolean flag = false;

	private Hashtable tables = new Hashtable();
	private Hashtable hashIndexes = new Hashtable();
	private Hashtable attributes = new Hashtable();

	private static Hashtable functionClasses = new Hashtable();
	private v vHandler = null;
	private d dHandler = null;
	private au auHandler = null;
	private a8 a8Handler = null;
	private az azHandler = null;
	private at atHandler = null;
	private c cHandler = null;
	private bi biHandler = null;

	static MemoryDatabase instance;

	static {
		instance = new MemoryDatabase(); 
		// load classes which implements such functions as TO_CHAR, AVG, etc
		functionClasses.put("STDDEV", "com.sqlEngineAPI.StdSampFunc");
		functionClasses.put("STDDEV_SAMP", "com.sqlEngineAPI.StdSampFunc");
		functionClasses.put("STDDEV_POP", "com.sqlEngineAPI.StdPopFunc");
		functionClasses.put("VAR_SAMP", "com.sqlEngineAPI.VarSampFunc");
		functionClasses.put("VAR_POP", "com.sqlEngineAPI.VarPopFunc");

		// load system analytical functions

		functionClasses.put("SUM", "com.sqlEngineAPI.SumFunc");
		functionClasses.put("MAX", "com.sqlEngineAPI.MaxFunc");
		functionClasses.put("MIN", "com.sqlEngineAPI.MinFunc");
		functionClasses.put("AVG", "com.sqlEngineAPI.AvgFunc");
		functionClasses.put("COUNT", "com.sqlEngineAPI.CountFunc");
		functionClasses.put("ROW_NUMBER", "com.sqlEngineAPI.RowNumberFunc");


		// load system simple functions
		functionClasses.put("TO_CHAR","com.sqlEngineAPI.SimpleFuncs.to_char");
		functionClasses.put("TO_INT","com.sqlEngineAPI.SimpleFuncs.to_int");
		functionClasses.put("TO_FLOAT","com.sqlEngineAPI.SimpleFuncs.to_float");
		functionClasses.put("TO_LONG","com.sqlEngineAPI.SimpleFuncs.to_long");
		functionClasses.put("TO_DOUBLE","com.sqlEngineAPI.SimpleFuncs.to_double");
		functionClasses.put("TO_BIG_DECIMAL","com.sqlEngineAPI.SimpleFuncs.to_big_decimal");
		functionClasses.put("TO_STRING","com.sqlEngineAPI.SimpleFuncs.to_string");
		functionClasses.put("TO_DATE","com.sqlEngineAPI.SimpleFuncs.to_date");
		functionClasses.put("TO_MEMO","com.sqlEngineAPI.SimpleFuncs.to_memo");
		functionClasses.put("TO_LOGICAL","com.sqlEngineAPI.SimpleFuncs.to_logical");
		functionClasses.put("TO_BOOLEAN","com.sqlEngineAPI.SimpleFuncs.to_logical");

		functionClasses.put("ROWNUM", "com.sqlEngineAPI.RowNumFunc");
		functionClasses.put("ABS","com.sqlEngineAPI.SimpleFuncs.abs");
		functionClasses.put("COS","com.sqlEngineAPI.SimpleFuncs.cos");
		functionClasses.put("SIN","com.sqlEngineAPI.SimpleFuncs.sin");
		functionClasses.put("TAN","com.sqlEngineAPI.SimpleFuncs.tan");
		functionClasses.put("ROUND","com.sqlEngineAPI.SimpleFuncs.round");
		functionClasses.put("SGN","com.sqlEngineAPI.SimpleFuncs.sgn");
		functionClasses.put("CURRENT_DATE","com.sqlEngineAPI.SimpleFuncs.current_date");
		functionClasses.put("NVL","com.sqlEngineAPI.SimpleFuncs.nvl");
		functionClasses.put("TRIM","com.sqlEngineAPI.SimpleFuncs.trim");
		functionClasses.put("SUB_STRING","com.sqlEngineAPI.SimpleFuncs.sub_string");
		functionClasses.put("REPLACE_STRING", "com.sqlEngineAPI.SimpleFuncs.replace_string");
		functionClasses.put("UPPER","com.sqlEngineAPI.SimpleFuncs.upper");
		functionClasses.put("LOWER","com.sqlEngineAPI.SimpleFuncs.lower");
		functionClasses.put("LENGTH","com.sqlEngineAPI.SimpleFuncs.length");
		functionClasses.put("INDEX_OF","com.sqlEngineAPI.SimpleFuncs.index_of");
		functionClasses.put("MATCHES","com.sqlEngineAPI.SimpleFuncs.matches");
		functionClasses.put("LAST_INDEX_OF","com.sqlEngineAPI.SimpleFuncs.last_index_of");

		functionClasses.put("SHELL","com.sqlEngineAPI.SimpleFuncs.shell");
		functionClasses.put("SWAP","com.sqlEngineAPI.SimpleFuncs.swap");

		//create table_stat to hold all available statistical information about tables
		try{
			instance = new MemoryDatabase();
			instance.executeUpdate("create table table_stat(stat string,name string,temp string)");

			b stat = instance.getTable("table_stat");
			n stat_no = new n();
			stat_no.if__2(new s("stat"));
			stat_no.if__2(new s("name"));
			stat_no.if__2(new s("temp"));
			Object[] stats = new Object[3];
			stats[0] = "1";
			stats[1] = "examplecorp";
			stats[2] = "enterprise";
			stat.a(stat_no, stats);
		}catch(Exception e){
		}
	}//end of static


	void setAttribute(String name, Object value){
		//put new property into a dictionary
		attributes.put(name,value);
	}

	Object getAttribute(String name){
		//retrieve value corresponding to a property
		return attributes.get(name);
	}

	/**
	 * Returns the content of the table table_stat with statistical information.
	 *
	 * @throws Exception
	 */
	public p getTableStat() throws Exception{
		return instance.getTable("table_stat").do__2(0);
	}

	/**
	 * Creates an adapter for custom functions and procedures that can be used within SQL queries.
	 * @return instance of ad
	 */
	public static ad createFunctionAdapter(int mode) {
		return new ab(mode);
	}

	/**
	 * Closes the database object by removing all kept tables, hash indexes and attributes.
	 */
	public void close(){
		// Removing all tables
		Enumeration tablesEnum = tables.elements();
		while ( tablesEnum.hasMoreElements() ){
			((b)tablesEnum.nextElement()).do__3();
		}
		tables.clear();

		// Removing all hash indexes data
		Enumeration indexEnum = hashIndexes.elements();
		while ( indexEnum.hasMoreElements() ){
			((aw)indexEnum.nextElement()).do__2();
		}
		hashIndexes.clear();

		// Removing all attributes
		attributes.clear();
	}

	// ---------------------- METHODS FOR INDICATING/RETRIEVING NUMBER OF PROCESSED ROWS IN DATA MANIPULATIONS ----------------------

	/**
	 * Stores the number of rows processed by the last data manipulation.
	 */
	public void setProcessedRows(int numberOfRows){
		setAttribute("row_processed", new Integer(numberOfRows));
	}

	/**
	 * Returns the number of processed rows, or -1 if none was stored.
	 */
	public int getProcessedRows(){
		Object value = getAttribute("row_processed");
		return (value==null) ?(-1) :((Integer)value).intValue();
	}

	// ---------------------- ADD DATA TO THE DATABASE ----------------------

	/**
	 * Returns b instance by its name, or null if there is no such table.
	 */
	public b getTable(String name){
		Object table = tables.get(name.toUpperCase());
		if( table != null )
			return (b)table;
		else
			return null;
	}

	/**
	 * @return all table names in the database.
	 */
	public Vector getTableNames(){
		Vector names = new Vector();
		Enumeration tablesEnum = tables.keys();
		while ( tablesEnum.hasMoreElements() ){
			names.add(tablesEnum.nextElement());
		}
		return names;
	}

	/**
	 * Adds a table with the given name to the database.
	 */
	public void addTable(b table, String tableName){
		tables.put(tableName.toUpperCase(), table);
		table.a(tableName);
		table.a(this);
	}

	/**
	 * Adds a hash index with the given name to the database.
	 *
	 * @throws Exception if the hash index with the given name already exists.
	 */
	public void addHashIndex(aw index, String indexName) throws Exception{
		if ( getHashIndex(indexName) != null ){
			throw new Exception("Hash index '" + indexName + "' already exists");
		}
		hashIndexes.put(indexName.toUpperCase(), index);
	}

	public aw getHashIndex(String indexName){
		Object obj = hashIndexes.get(indexName.toUpperCase());
		if ( obj != null ){
			return (aw)obj;
		}
		return null;
	}

	/**
	 * Registers a new user-defined function in the database
	 * to call it from any SQL query like standard functions.<br>
	 * Keep in mind that user-defined function must be public and static.
	 *
	 * @param method Method name to call it from SQL queries.
	 *               If this function already exists, the exception will be thrown.
	 * @param className Fully qualified name of the method. For example:
	 *                  &nbsp;&nbsp;&nbsp;&nbsp;method = 'COS'<br>
	 *                  &nbsp;&nbsp;&nbsp;&nbsp;className = 'java.lang.Math.cos'
	 *
	 * @throws Exception If function with given name already exists or the class name is absent.
	 */
	public static void registerFunction(String method, String className) throws Exception{
		if ( functionClasses.containsKey(method.toUpperCase()) ){
			throw new Exception("Function '" + method + "' is already defined");
		}
		int lastDot = className.lastIndexOf(".");
		if ( lastDot < 0 ){
			throw new Exception("Incorrect full name of the method: '" + className + "'");
		}
		String classPath = className.substring(0, lastDot);
		try{
			Class.forName(classPath);
		} catch ( ClassNotFoundException e ){
			throw new Exception("Can't register method '" + className + "'. Class '" + classPath + "' not found");
		}

		functionClasses.put(method.toUpperCase(), className);
	}

	/**
	 * Adds a table listener to the table given by its name.
	 */
	public void addTableListener(String tableName, TableListener tl) throws Exception{
		b table = getTable(tableName);
		if ( table == null ){
			throw new Exception("Table '" + tableName + "' does not exist!");
		}
		table.a(tl);
	}

	/**
	 * Sets the table listener of the table given by its name.
	 */
	public void setTableListener(String tableName, TableListener tl) throws Exception{
		b table = getTable(tableName);
		if ( table == null ){
			throw new Exception("Table '" + tableName + "' does not exist!");
		}
		table.if_(tl);
	}

	// ----------------------DROP DATA FROM THE DATABASE----------------------

	/**
	 * Drops (deletes) existed table in the database.
	 */
	public void dropTable(String tableName) throws Exception{
		try{
			b toDrop = (b)tables.get(tableName.toUpperCase());
			if ( toDrop != null ){
				toDrop.do__3();
			}
			tables.remove(tableName.toUpperCase());
		} catch ( Exception e ){
			throw new a("Can't drop table '" + tableName + "'");
		}
	}

	public void dropHashIndex(String indexName) throws Exception{
		try{
			hashIndexes.remove(indexName.toUpperCase());
		} catch ( Exception e ){
			throw new a("Can't drop hash index '" + indexName + "'");
		}
	}


	public void dropHashIndexes(String tableName) throws Exception{
		try{
			Vector toDrop = new Vector();

			Enumeration keys = hashIndexes.keys();
			while ( keys.hasMoreElements() ){
				String name = (String)keys.nextElement();
				aw value = (aw)hashIndexes.get(name);

				if ( value.a().equalsIgnoreCase(tableName) ){
					toDrop.add(name);
				}
			}

			for (int i=0;i<toDrop.size();i++){
				hashIndexes.remove((String) toDrop.get(i));
			}
		} catch ( Exception e ){
			throw new a("Can't drop hash index related with the table '" + tableName + "'");
		}
	}

	// ----------------------QUERYING DATA FROM THE DATABASE----------------------

	/**
	 * Executes the given compiled query and returns the resulting table.
	 */
	public b executeQuery(g query) throws Exception{
		return query.a(this);
	}

	public b executeQuery(String query) throws Exception{
		return executeQuery(query, (Hashtable)null);
	}



	public b executeQuery(String query, Hashtable meta) throws Exception{		 
		b toReturn = compileQuery(query, meta).a(this);

		return toReturn;
	}

	public int executeUpdate(l statement) throws Exception{
		statement.a(this);
		return getProcessedRows();
	}


	public int executeUpdate(String statement) throws Exception{
		return executeUpdate(statement, null);
	}

	public int executeUpdate(String statement, Hashtable meta) throws Exception{
		executeUpdate(compileUpdate(statement, meta));
		return getProcessedRows();
	}

	/**
	 * Executes the ';'-separated statements one by one and returns the result
	 * of the last SELECT statement, or null if there was none.
	 */
	public b executeScript(String statement) throws Exception{		
		StringTokenizer st = new StringTokenizer(statement,";");
		b res = null;
		if(st.countTokens()==0){ 
			throw new a("SQL query is empty"); 
		}
		
		while( st.hasMoreTokens() ){
			
			String statement_i = st.nextToken();
			
			//ignore "null" instructions
			if(statement_i.trim().length()==0) continue;
			
			//ignore comments
			if(statement_i.trim().startsWith("//")) continue;
			
			r compiler = new r(statement_i);
			compiler.new__2();

			int type = compiler.try_();

			if (type==QUERY_SELECT) { 						
				res = executeQuery(compiler.else_());
			}
			else if (type==QUERY_UPDATE) { 
				executeUpdate(compiler.byte_());
			}
			else{ 
				throw new a("SQL query is invalid"); 
			}
				
		}
		return res;
	}
	
	
	// ----------------------UTILITIES----------------------

	public static g compileQuery(String query) throws Exception{
		return compileQuery(query, null);
	}

	public static g compileQuery(String query, Hashtable meta) throws Exception{
		r compiler = new r(query, meta);
		compiler.new__2();
		if ( compiler.try_() != QUERY_SELECT ){
			throw new a("Incorrect query. The executeQuery() method should be" +
					" used for SELECT statements only.");
		}
		return compiler.else_();
	}

	public static l compileUpdate(String query) throws Exception{
		return compileUpdate(query, null);
	}

	public static l compileUpdate(String query, Hashtable meta) throws Exception{
		r compiler = new r(query, meta);
		compiler.new__2();
		if ( compiler.try_() != QUERY_UPDATE ){
			throw new a("Incorrect query. The executeUpdate() method" +
					" should not be used for SELECT statements.");
		}
		return compiler.byte_();
	}

	static Class getFunctionClass(String function) throws Exception{
		Object handler = functionClasses.get(function.toUpperCase());
		if ( handler == null ){
			throw new Exception("Function handler "+function+" not registered");
		}
		else{
			return Class.forName((String)handler);
		}
	}

	/**
	 * Returns the class of the registered function, or its registered name
	 * if the class can't be loaded.
	 */
	static Object getFunctionHandler(String function) throws Exception
	{
		Object handler = functionClasses.get(function.toUpperCase());
		if ( handler == null )
		{
			throw new Exception("Function handler "+function+" is not registered");
		}
		else{
			Object handlerObj=null;
			try{
				handlerObj = Class.forName((String)handler);
			}catch(Exception e){
				handlerObj = (String)handler;
			}
			return handlerObj;
		}

	}

	static String[] getFunctionNames(){
		String[] names = new String[functionClasses.size()];
		Enumeration keys = functionClasses.keys();
		int i = 0;
		while ( keys.hasMoreElements() ){
			names[i] = (String)keys.nextElement();
			i++;
		}

		return names;
	}

	/**
	 * Fills a row of the table given by its name with the values.
	 *
	 * @throws Exception If can't access the table by the table name
	 */
	public void fillRow(String tableName, Object[] values) throws Exception{
		b table = getTable(tableName);

		if ( table == null ){
			throw new Exception("Table '" + tableName + "' does not exist!");
		}

		fillRow(table, values);
	}

	/**
	 * @see #fillRow(String, Object[])
	 */
	public void fillRow(b table, Object[] values) throws Exception{
		table.if__8(values);
	}

	/**
	 * Inserts a new row into the table given by its name.
	 * @throws Exception If can't access the table by the table name.
	 */
	public void insertRow(String tableName, Object[] values) throws Exception{
		b table = getTable(tableName);

		if ( table == null ){
			throw new Exception("Table '" + tableName + "' does not exist!");
		}

		insertRow(table, values);
	}

	/**
	 * Inserts a new row into the table.
	 *
	 * @throws Exception If can't insert a row into this table
	 */
	public void insertRow(b table, Object[] values) throws Exception{
		table.a(values);
		table.b().case_();
	}

	/**
	 * Compiles and runs the given SQL statement.
	 *
	 * @param sql SQL command to execute
	 */
	public void compile(String sql) throws Exception{
		r compiler = new r(sql);
		compiler.new__2();
	}

	public static boolean isSelectMode(){
		return mode == QUERY_SELECT;
	}

	public static boolean isUpdateMode(){
		return mode == QUERY_UPDATE;
	}

	public static void setSelectMode(){
		mode = QUERY_SELECT;
	}

	public static void setUpdateMode(){
		mode = QUERY_UPDATE;
	}
}

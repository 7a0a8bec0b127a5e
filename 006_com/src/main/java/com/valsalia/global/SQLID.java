/*
 * Holds shared constants for the SQL layer: pseudo-column names and field numbers, parameter
 * direction flags, metadata request codes, date/time field codes, syntax and calculation flags,
 * and numeric codes for joins, set operations and operators. getKeyword turns many of the operator
 * codes back into the symbol or keyword used to print them.
 */
package com.valsalia.global;

final public class SQLID {

    //========================== pseudo objects stored in table ====================
    public final static String rowid = "_rowid_";
    /**
     * The pseudo field numbers are negative and distinct: -0x01000001 for the row id, -0x01000002
     * for the lock flag and -0x01000003 for the values column.
     */
    public final static int rowid_FieldNumber = -0x01000001;     

    public final static String lockFlag = "_LockFlag_";
    public final static int lockFlag_FieldNumber = -0x01000002;

    public final static String LobNoSql_ColumnName = "_LobNoSQL_";
    public final static String Values_ColumnName = "_values_";
    //=====================================================================================

    public final static int Values_FieldNumber = -0x01000003;

    public final static String DeletedFlag_ColumnName = "_DeletedFlag";

    public final static String memory = "_memory_";

    /**
     * Object.equals compares by identity, so only a reference to this exact instance matches the
     * timeout marker.
     */
    final public static Object TimeoutFlag = new Object();

    /**
     * The direction flags are distinct powers of two, so they can be OR-ed into one byte, for
     * example IN_Parameter|OUT_Parameter gives 3.
     */
    public final static byte IN_Parameter  = (byte)1;
    public final static byte OUT_Parameter = (byte)2;
    public final static byte SET_Parameter = (byte)4;

    /**
     * Each of these codes ORs a small low part into Integer.MIN_VALUE, so all are negative ints,
     * for example Integer.MIN_VALUE|0x64 is -2147483548.
     */
    public final static int AGGREGATE_EXPRESSION   = Integer.MIN_VALUE|0x64;
    public final static int PREPAREDVALUE_OFFSET   = Integer.MIN_VALUE|0x66;
    public final static int CONSTANT_OFFSET        = Integer.MIN_VALUE|0x67;
    public final static int INDEPENDENT_OFFSET     = Integer.MIN_VALUE|0x68;
    public final static int INNERMOST_OFFSET       = Integer.MIN_VALUE|0x69;
    public final static int Span_Tables            = Integer.MIN_VALUE|0x6a;
    public final static int Single_Table_with_Parameter = Integer.MIN_VALUE|0x6b;

    //////////////////////////// Connection & DatabaseMetaData /////////////////////////////

    public final static int DatabaseMetaData_getSchemas  		    = 1;
    public final static int DatabaseMetaData_getCatalogs 		    = 11;
	public final static int DatabaseMetaData_getTables 			    = 21;
	public final static int DatabaseMetaData_getTablePrivileges 	= 22;
	public final static int DatabaseMetaData_getColumns 			= 31;
	public final static int DatabaseMetaData_getColumnPrivileges 	= 32;
	public final static int DatabaseMetaData_getBestRowIdentifier 	= 41;
	public final static int DatabaseMetaData_getIndexInfo 			= 51;
    public final static int DatabaseMetaData_getPrimaryKeys         = 52;
	public final static int DatabaseMetaData_getProcedures 			= 61;
	public final static int DatabaseMetaData_getProcedureColumns 	= 62;
	public final static int DatabaseMetaData_getProcedureInfo 		= 63;
	public final static int DatabaseMetaData_getViews 				= 71;
	public final static int DatabaseMetaData_getDatabases           = 81;

	/**
     * Fields that can be extracted from date/time values.
     */
    final public static int MICROSECOND = 301;
    final public static int DECADE = 303;
    final public static int CENTURY = 304;
    final public static int MILLENNIUM = 305;

    final public static int SQL_MONTH = 307;

    /**
     * Date/time codes are not declared in numeric order; SQL_QUARTER takes 302, between
     * MICROSECOND 301 and DECADE 303.
     */
    final public static int SQL_QUARTER   = 302;

    final public static int EPOCH          = 308;
    final public static int SQL_DAY_NAME  = 309;
    final public static int SQL_MONTH_NAME = 310;

    /**
     *  Syntax flags.
     */
    public final static int Syntax_SQL		   = 1;	 
    /**
     * Syntax flags are powers of two, so several dialects combine into one int, for example
     * Syntax_XBASE|Syntax_ACCESS gives 6.
     */
    public final static int Syntax_XBASE         = 2;
    public final static int Syntax_ACCESS    = 4;
    public final static int Syntax_Excel          = 8;

    //Index kinds for common, join and subquery SQL commands.
    public final static int Index4CommonSQL = 0;
    public final static int Index4JoinSQL=1;
    public final static int Index4SubquerySQL=2;

    final public static int Get_Key_Bytes=1;
    
    /**
     * DEFAULT_CALCULATE (0x60) and EXCEL_FORMULA_CALCULATE (0xe0) differ only in bit 0x80.
     */
    final public static int DEFAULT_CALCULATE = 0x60;
    final public static int ACCESS_COMPATIBLE = 7;
    final public static int EXCEL_FORMULA_CALCULATE = 0xe0;
    
    /**
     * Each code family has its own block of numbers: joins 1001 to 1005, set operations 1011 to
     * 1016, bitwise 1021 to 1026 and comparisons 1031 to 1037. This keeps codes unique across
     * families.
     */
    public final static int LEFT_JOIN         = 1001;
    public final static int RIGHT_JOIN        = 1002;
    public final static int INNER_JOIN        = 1003;
    public final static int FULL_JOIN         = 1004;
    public final static int CROSS_JOIN        = 1005;
    
    public final static int UNION         = 1011;
    public final static int UNION_ALL     = 1012;
    public final static int INTERSECT     = 1013;
    public final static int INTERSECT_ALL = 1014;
    public final static int EXCEPT        = 1015;
    public final static int EXCEPT_ALL    = 1016;

    public final static int BITWISE_AND        = 1021;
    public final static int BITWISE_OR        = 1022;
    public final static int BITWISE_XOR        = 1023;
    public final static int BITWISE_LEFT_SHIFT = 1024;
    public final static int BITWISE_RIGHT_SHIFT = 1025;
    public final static int BITWISE_NOT = 1026;

    public final static int GREATER_THAN = 1031;     //Comparison
    public final static int LESS_THAN = 1032;
    public final static int GREATER_THAN_OR_EQUAL = 1033;
    public final static int LESS_THAN_OR_EQUAL = 1034;
    public final static int NOT_EQUAL          = 1035;
    /**
     * EXACT_EQUAL and EQUAL are separate codes, and getKeyword prints them as "==" and "=".
     */
    public final static int EXACT_EQUAL = 1036; // ==
    public final static int EQUAL       = 1037;  // =

    public final static int NOT        = 1041;     //Logic
    public final static int AND        = 1042;
    public final static int OR         = 1043;

    /**
     * The unary codes come after the binary ones in number, yet getKeyword gives them the same
     * symbol as PLUS and MINUS. The printed text alone therefore does not tell unary from binary.
     */
    public final static int UPLUS      = 1057;
    public final static int UMINUS     = 1058;

    public final static int PLUS       = 1051;
    public final static int MINUS      = 1052;
    public final static int ASTERISK   = 1053;
    public final static int DIVIDE     = 1054;
    public final static int MOD        = 1055;

    public final static int STRINGCONCAT = 1061; //operate string
    public final static int STRINGSERACH  = 1062;

    public final static int LIKE       = 1071;
    public final static int ILIKE      = 1072;

	public final static int IS_NOT_NULL = 1076;
	public final static int IS_NULL     = 1077;
	public final static int BETWEEN = 1078;

    public final static int IN               = 1081;
    public final static int EXISTS           = 1082;
    public final static int ALL              = 1083;
    public final static int ANY              = 1084;

    public final static int DISTINCT         = 1091;
    public final static int GROUP_BY         = 1092;
    public final static int ORDER_BY         = 1093;

    /**
     * getKeyword prints these four codes as "->", "->>", "#>" and "#>>".
     */
    public final static int JSON_GET        = 1101;
    public final static int JSON_TOSTRING   = 1103;
    public final static int JSON_GET_BY_PATH        = 1105;
    public final static int JSON_TOSTRING_BY_PATH   = 1106;

    public final static int GET_ELEMENT     = 1201;

    

    //----------------------------------------------------------------------------------
    //                                             //////////////
    //----------------------------------------------------------------------------------
    public final static String getKeyword(int ip)
    {
    	// Every path through the switch assigns s, so the result is never null.
    	String s=null;
    	switch (ip)
    	{
    		case BITWISE_AND: s="&";break;
    		case BITWISE_OR: s="|";break;
    		case BITWISE_XOR: s="^";break;
    		case BITWISE_LEFT_SHIFT: s="<<";break;
    		case BITWISE_RIGHT_SHIFT: s=">>";break;
    		case BITWISE_NOT: s="~";break;
            
            case GREATER_THAN : s = ">";break;
            case LESS_THAN : s = "<";break;
            case GREATER_THAN_OR_EQUAL : s = ">=";break;
            case LESS_THAN_OR_EQUAL : s = "<=";break;
            case NOT_EQUAL : s = "!=";break;      
              
          	case NOT : s = "NOT";break;       
            case AND : s = "AND";break;
            case OR  : s = "OR";break;
            
            // Fall-through lets a unary sign and its binary operator share one symbol.
            case PLUS :
            case UPLUS : s="+";break;
            case MINUS :
            case UMINUS: s="-";break;
            case MOD    : s="%";break;
            case ASTERISK: s="*";break;
            case JSON_TOSTRING_BY_PATH : s="#>>";break;
            case JSON_GET_BY_PATH : s="#>";break;
            case JSON_TOSTRING : s="->>";break;
            case JSON_GET : s="->";break;
            case DIVIDE : s="/";break;
            case STRINGCONCAT : s="||";break;
            case EXACT_EQUAL  : s = "==";break;
            case IS_NULL: s = "IS NULL";break;
            case IS_NOT_NULL: s = "IS NOT NULL";break;
            case ALL : s = "ALL";break;
            case ANY : s = "ANY";break;
            case EQUAL : s = "=";break;
    		case STRINGSERACH : s="$";break;
    		// Codes without a case, such as LIKE, IN, BETWEEN, the joins and the set operations,
    		// end here. For example, 1071 yields " (Unkown operation token 1071) ".
    		default: s=" (Unkown operation token "+ip+") ";
    	}
    	return s;
    }
}

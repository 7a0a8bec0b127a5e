package com.valsalia.sql;

/**
 * All SQL tokens will be associated to an internal ID
 */
public class SymbolID
{

	/**
	 * IDs run from 0 to 201, each used once with no gap, so a new symbol takes the next free
	 * value, 202. EOF and error hold the two lowest values.
	 */
	public final static int EOF = 0;
	public final static int error = 1;
	/**
	 * Whole two-word commands get their own IDs, apart from the single-word IDs such as CREATE
	 * (79), DROP (78), INDEX (141) and DATABASE (117).
	 */
	public final static int CREATE_CATALOG = 2;
	public final static int CREATE_INDEX = 3;
	public final static int DROP_INDEX = 4;
	public final static int CREATE_DATABASE = 5;  // operation CREATE DATABASE
	public final static int DROP_DATABASE = 6;
	public final static int PACK_DATABASE = 7;
	public final static int TRUNCATE_DATABASE = 8;
	public final static int ALTER_SEQUENCE = 9;
	public final static int CREATE_SEQUENCE = 10;
	public final static int DROP_SEQUENCE = 11;
	public final static int CREATE_VIEW = 12;
	public final static int DROP_VIEW = 13;
	
	public final static int SEMICOLON = 14;         // the ";" symbol
	public final static int COMMA = 15;
	public final static int LPAREN = 16;
	public final static int RPAREN = 17;
	public final static int LCURLY_BRACE = 18;
	public final static int RCURLY_BRACE = 19;
	public final static int ASTERISK = 20;
	public final static int PERIOD = 21;
	
	public final static int PLUS = 22;              // the "+" symbol
	public final static int MINUS = 23;             // the "-" symbol
	public final static int DIVIDE = 24;            // the "/" symbol
	public final static int MOD = 25;               // the "%" symbol
	public final static int STRINGCONCAT = 26;
	public final static int STRINGSERACH = 27;
    /**
     * These are the same characters as PLUS and MINUS. A separate ID keeps the unary use apart
     * from the binary one.
     */
    public final static int UPLUS = 28;		  		// the SQL unary plus
    public final static int UMINUS = 29;            // the SQL unary minus
    
    	
	public final static int EQUAL = 30;             // the "=" symbol
	/**
	 * This is a category ID. The specific comparison operators follow it at 32 to 37.
	 */
	public final static int COMPARISON_OPOERATOR = 31; // ">", "<", ">=", "<=", "!=", "=="
	public final static int GREATER_THAN = 32; 		    // the ">" symbol
	public final static int LESS_THAN = 33; 		    // the "<" symbol
	public final static int GREATER_THAN_OR_EQUAL = 34; //the ">=" symbol
	public final static int LESS_THAN_OR_EQUAL = 35; //the "<=" symbol
	public final static int NOT_EQUAL = 36; 		    // the "<>" or "!=" symbol
	public final static int EXACT_EQUAL = 37; 		    // the "==" symbol
	public final static int LIKE = 38; 		    	// the "like" symbol
	public final static int ILIKE = 39; 		    	// the "ilike" symbol
	public final static int IN = 40; 		        // the "in" symbol
	public final static int BETWEEN = 41; 		    // the "between" symbol
	public final static int IS = 42; 		    	 // the "is" symbol
	
	public final static int  EXISTS=43; 	    //the "exists()" symbol
  	public final static int  IF_EXISTS=44;   //the "if exists" symbol
  	public final static int  IF_NOT_EXISTS=45;   //the "if not exists" symbol
	/**
	 * This is a category ID for the join keywords that follow it at 47 to 55.
	 */
	public final static int JOIN_Type = 46;
	public final static int JOIN = 47;		 // the "JOIN" symbol
	public final static int INNER = 48;  	 //the "INNER [JOIN]" symbol
	public final static int FULL = 49;  	 //the "FULL [JOIN]" symbol
	public final static int NATURAL = 50;  	 //the "NATURAL [JOIN]" symbol
	public final static int CROSS = 51;  	 //the "CROSS [JOIN]" symbol
	public final static int OUTER = 52;  	 //the "OUTER [JOIN]" symbol
	public final static int LEFT = 53;  	 //the "LEFT OUTER [JOIN]" symbol
	public final static int RIGHT = 54;      //the "RIGHT OUTER [JOIN]" symbol
	public final static int USING = 55;		   //the "[INNER join] USING" symbol
		
	public final static int UNION_Type= 56; //the "UNION","INTERSECT " and "EXCEPT" symbol

	/**
	 * The specific set operators follow their category at 57 to 62. The ALL forms get IDs of their
	 * own, apart from ALL (138).
	 */
	public final static int UNION = 57; //the "UNION" symbol
	public final static int INTERSECT = 58; //the "INTERSECT" symbol
	public final static int EXCEPT = 59; //the "EXCEPT" symbol
	public final static int UNION_ALL = 60; //the "UNION ALL" symbol
	public final static int INTERSECT_ALL = 61; //the "INTERSECT ALL" symbol
	public final static int EXCEPT_ALL = 62; //the "EXCEPT ALL" symbol
	
	public final static int AND = 63; //the "AND" symbol
	public final static int OR = 64; //the "OR" symbol
	public final static int NOT = 65; //the "NOT" symbol
	
	public final static int BITWISE_OPOERATOR= 66; //the "&", "|", "^", "<<", ">>" and "~" bitwise operators
	/**
	 * The specific bitwise IDs follow their category at 67 to 72.
	 */
	public final static int BITWISE_AND = 67; //the "&" symbol
	public final static int BITWISE_OR = 68; //the "|" symbol
	public final static int BITWISE_XOR = 69; //the "^" symbol
	public final static int BITWISE_LEFT_SHIFT = 70; //the "<<" symbol
	public final static int BITWISE_RIGHT_SHIFT = 71; //the ">>" symbol
	public final static int BITWISE_NOT = 72;  //the "~" symbol
		
	public final static int INSERT = 73; 
	public final static int SELECT = 74; 
	/**
	 * The FOR UPDATE form of SELECT has its own ID, apart from SELECT (74), FOR (144) and UPDATE
	 * (76).
	 */
	public final static int SELECT_FOR_UPDATE = 75; 
	public final static int UPDATE = 76; 
	public final static int DELETE = 77;  
	public final static int DROP = 78;
	public final static int CREATE = 79;
	public final static int TRUNCATE = 80;
	public final static int PACK = 81;
	public final static int VALUES = 82;
	public final static int TABLE = 83;
	public final static int INTO = 84;          // the symbol INTO, which may appear before a table name
	/**
	 * The INTO OUTFILE form is distinct from plain INTO (84).
	 */
	public final static int INTO_OUTFILE = 85;
	public final static int FROM = 86;          // the symbol FROM
	public final static int WHERE = 87;
	public final static int SET = 88;
	public final static int ROLLUP = 89;
	public final static int CUBE = 90;
	public final static int HAVING = 91;
	public final static int AS = 92;
	public final static int BY = 93;
	public final static int ASC = 94;
	public final static int DESC = 95;          // the "desc" symbol
	public final static int DISTINCT = 96;      // the "distinct" symbol
	public final static int DISTINCTROW = 97;   // the "distinctRow" symbol
	public final static int GROUP_BY = 98;      // the "group by" symbol
	public final static int ORDER_BY = 99;      // the "order by" symbol
	public final static int TOP = 100;          // the TOP symbol
	public final static int PERCENT = 101;         // the PERCENT symbol
	public final static int SQL_Type_1 = 102;
	public final static int SQL_Type_2 = 103;
	public final static int SQL_Type_3 = 104;
	public final static int SQL_Type_4 = 105;
	
	public final static int AND_4_BETWEEN = 106;   // the specific AND symbol in a Between expression
	public final static int CHAR = 107;
	public final static int CHARACTER = 108;
	public final static int INT = 109;
	public final static int DATE = 110;
	public final static int TIME = 111;
	public final static int TIMESTAMP = 112;
	public final static int OTHER = 113;
	public final static int NO = 114;
	public final static int UNIQUE = 115;
	public final static int CATALOG = 116;
	public final static int DATABASE = 117;
	public final static int TRIM = 118;
	public final static int CAST = 119;
	
	public final static int ALTER = 120;
	public final static int ADD = 121;
	public final static int COLUMN= 122;
	public final static int RENAME = 123;
	public final static int TO = 124;
	public final static int MODIFY = 125;
	/**
	 * IF alone, apart from the combined IF_EXISTS (44) and IF_NOT_EXISTS (45).
	 */
	public final static int IF = 126;
	
	/**
	 * NULL here is the bare word. IS_NULL (152) and IS_NOT_NULL (153) cover the whole test as one
	 * ID.
	 */
	public final static int CONSTANT = 127;              // the symbol CONSTANT
	public final static int NULL = 128;
	public final static int STRING = 129;    	 // the symbol STRING
	public final static int INTEGER_VALUE = 130;    // the symbol SQL_INTEGER value
	public final static int FLOAT_VALUE= 131;    // the symbol SQL_FLOAT value
	public final static int NAME = 132;          // the symbol NAME
	public final static int UNCPath = 133;       //for the UNC SQL 

  	public final static int QUESTION_MARK = 134;  //the "?" symbol
  	public final static int DEFAULT = 135;   //the "default" symbol
  	public final static int REFERENCES = 136;   //the "references" symbol
  	public final static int CHECK = 137;   //the "check" symbol
   
	public final static int ALL = 138;   //the "all" symbol
	public final static int ANY = 139;   //the "any" symbol
	/**
	 * The two-word PRIMARY KEY is one ID, like FOREIGN_KEY (196).
	 */
	public final static int PRIMARY_KEY = 140;   //the "PRIMARY KEY" symbol
	public final static int INDEX = 141;   //the "INDEX" symbol
	public final static int OF = 142;   //the "OF" symbol
	public final static int ON = 143;   //the "ON" symbol
	public final static int FOR = 144;   //the "FOR" symbol
	public final static int REINDEX = 145;   //the "REINDEX" symbol
	public final static int BACKSLASH = 146; //the "\" symbol

    public final static int CASE = 147; //the "CASE" symbol
	public final static int WHEN = 148;
	public final static int THEN = 149;
	public final static int ELSE = 150;
	public final static int END = 151;
	public final static int IS_NULL = 152;
	public final static int IS_NOT_NULL = 153;
	
	public final static int INTERVAL = 154;
	/**
	 * This is a separate ID from both COMMA (15) and INTERVAL (154).
	 */
	public final static int COMMA_INTERVAL = 155;
	
    public final static int SEQUENCE = 156;
	public final static int INCREMENT = 157;
	public final static int MINVALUE = 158;
	public final static int MAXVALUE = 159;
	public final static int START = 160;
	public final static int CACHE = 161;
	public final static int RESTART = 162;
	public final static int CYCLE = 163;
	
    /**
     * CONNECT BY is one ID, apart from BY (93).
     */
    public final static int CONNECT_BY = 164;
	public final static int PRIOR = 165;
	public final static int WITH = 166;

	
	public final static int PREVIOUS = 167;
	public final static int NEXT = 168;
    
	public final static int VALUE = 169;  
    public final static int TRANSACTION = 170;  
    public final static int ISOLATION = 171;  
	public final static int LEVEL = 172;  
	public final static int READ = 173;  
	public final static int UNCOMMITTED = 174;  
	public final static int COMMITTED = 175;  
	public final static int REPEATABLE = 176;  
	public final static int SERIALIZABLE = 177;  
	public final static int WRITE = 178;  
	public final static int ONLY = 179;  
	public final static int COMMIT = 180;
	public final static int ROLLBACK = 181;
	public final static int WORK = 182;
	public final static int SAVEPOINT = 183;
	public final static int RELEASE = 184;
	public final static int LOCK = 185;
	public final static int UNLOCK = 186;
	public final static int CALL = 187;
	public final static int PIVOT = 188;
	public final static int UNPIVOT = 189;
	public final static int AUTO_INCREMENT = 190;
	public final static int COMMENT = 191;
	public final static int DECLARE = 192;
	public final static int GROUP_CONCAT = 193;
    public final static int COMMENT4SQL = 194;
    public final static int CONSTRAINT =195;
    public final static int FOREIGN_KEY =196;

    public final static int Type_CASCADE =197;
    /**
     * CREATE OR REPLACE is one ID, apart from CREATE (79) and OR (64).
     */
    public final static int CREATE_OR_REPLACE =198;
    public final static int TEMPORARY =199;
    public final static int VIEW = 200;
    public final static int LIMIT = 201;
}

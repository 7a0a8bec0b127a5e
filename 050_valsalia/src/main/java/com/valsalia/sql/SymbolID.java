/*
 * Defines the integer codes the SQL layer uses for tokens and for statement and operator kinds. A
 * Command subclass stores one in its inherited type field, as with UPDATE and ALTER, and
 * ExpressionUtil.flattenOperands takes AND as the operator that splits a where clause. The codes
 * run from 0 to 197 in declaration order with no gaps or repeats. The comments group them into
 * DDL, single-character symbols, value and relational operators, join and set operators, DML,
 * keywords and further groups. Because each is a compile-time constant, code can switch on them
 * directly.
 */
package com.valsalia.sql;

/**
 * Holds only static constants and needs no instance. Each value must stay unique, since two names
 * sharing a number could not both be case labels in one switch and could not be told apart
 * wherever a type is compared.
 */
public class SymbolID {
	/**
	 * SQL ID definitions; From tokens and statement
	 */
	//System statement.
   	public final static int EOF				= 	0;
   	/**
   	 * EOF and error take the two lowest codes, ahead of every statement or token kind.
   	 */
   	public final static int error           = 	1;
   	//DDL
   	public final static int CREATE_CATALOG   	=  2;
   	/**
   	 * CREATE_INDEX and DROP_INDEX are whole-statement codes of their own, separate from the
   	 * generic CREATE (77), DROP (76) and INDEX (138) codes further down.
   	 */
   	public final static int CREATE_INDEX   	=  3;
   	public final static int DROP_INDEX		=  4;
   	public final static int CREATE_DATABASE = 5; 
   	public final static int DROP_DATABASE 	=  6;
   	public final static int ALTER_SEQUENCE	=  7;
   	public final static int CREATE_SEQUENCE	=  8;
   	public final static int DROP_SEQUENCE	=  9;
   	public final static int CREATE_VIEW		=  10;
   	public final static int DROP_VIEW		=  11;
   	
   	// Symbols which are single chars
   	public final static int SEMICOLON   	=  12;
   	
   	/**
   	 * Codes 12 to 19 cover the single-character punctuation. Each value is written out, so adding
   	 * a symbol means choosing a free number rather than inserting one.
   	 */
   	public final static int COMMA 		 	=  13;
	public final static int LPAREN 	 	   	=  14;
	public final static int RPAREN 	 	   	=  15;
	public final static int LCURLY_BRACE 	=  16;
	public final static int RCURLY_BRACE 	=  17;
	
	public final static int ASTERISK        =  18;   // *
	public final static int PERIOD 		 	=  19;   // .
	
	//Value Expression
	public final static int PLUS			=  20;   // +
	public final static int MINUS			=  21;   // -
	public final static int DIVIDE			=  22;   // /
	public final static int MOD				=  23;   // %
	public final static int STRINGCONCAT	=  24;   // ||
	public final static int STRINGSERACH	=  25;
	/**
	 * Unary plus and minus carry codes apart from binary PLUS (20) and MINUS (21), so a test for
	 * one never matches the other.
	 */
	public final static int UPLUS			= 26;   // +(unary)
	public final static int UMINUS			= 27;   // -(unary)
	
	//Relational Operators
	public final static int EQUAL			=  28;   // =
	/**
	 * COMPARISON_OPOERATOR has its own code, 29, inside the 28 to 35 run of comparison codes, so
	 * it equals no specific operator such as GREATER_THAN (30).
	 */
	public final static int COMPARISON_OPOERATOR= 29;
	public final static int GREATER_THAN	=  30;	//	>
	public final static int LESS_THAN		=  31;	//	<
	public final static int GREATER_THAN_OR_EQUAL= 32;	//	>=
	public final static int LESS_THAN_OR_EQUAL = 33;	//	<=
	public final static int NOT_EQUAL		= 34;	//	!=
	public final static int EXACT_EQUAL		= 35;
	
	public final static int LIKE 			=  36;
	public final static int ILIKE 			=  37;
	public final static int IN	 			=  38;
	public final static int BETWEEN 	 	=  39;
	public final static int IS 	 			=  40;
	public final static int EXISTS 	 	   	=  41;
	/**
	 * IF_EXISTS and IF_NOT_EXISTS are single codes, distinct from IF (123), NOT (63) and EXISTS
	 * (41).
	 */
	public final static int IF_EXISTS		=  42;
	public final static int IF_NOT_EXISTS	=  43;
	
	//FROM CLUASE Elements
	public final static int JOIN_Type		=  44;
	/**
	 * JOIN_Type (44) and UNION_Type (54) head the join and set-operator codes as values separate
	 * from JOIN (45) and UNION (55).
	 */
	public final static int JOIN	 		=  45;
	public final static int INNER  			=  46;
	public final static int FULL  			=  47;
	public final static int NATURAL  		=  48;
	public final static int CROSS  			=  49;
	public final static int OUTER			=  50;
	public final static int LEFT	 		=  51;
	public final static int RIGHT   		=  52;
	public final static int USING  			=  53;
	public final static int UNION_Type  	=  54;
	public final static int UNION  			=  55;
	public final static int INTERSECT  		=  56;
	public final static int EXCEPT  		=  57;
	/**
	 * The ALL forms of UNION, INTERSECT and EXCEPT have codes of their own (58 to 60), distinct
	 * from the quantifier ALL (135).
	 */
	public final static int UNION_ALL  		=  58;
	public final static int INTERSECT_ALL	=  59;
	public final static int EXCEPT_ALL  	=  60;
	
	//ConditionExpression
	public final static int AND	 		 	=  61;
	public final static int OR	 		 	=  62;
	public final static int NOT	 		 	=  63;
	public final static int BITWISE_OPOERATOR = 64;
	
	//Bitwise Operator(MS SQL):
	public final static int BITWISE_AND   	= 65;   // &
	public final static int BITWISE_OR   	= 66;   // |
	public final static int BITWISE_XOR   	= 67;   // ^
	public final static int BITWISE_LEFT_SHIFT   	= 68;   // <<
	public final static int BITWISE_RIGHT_SHIFT   	= 69;   // >>
	public final static int BITWISE_NOT   	= 70;   // ~
	
	//DML
  	public final static int INSERT			=  71;
  	/**
  	 * SELECT_FOR_UPDATE is a statement code of its own, distinct from SELECT (72), FOR (141) and
  	 * UPDATE (74).
  	 */
  	public final static int SELECT			=  72;
  	public final static int SELECT_FOR_UPDATE			=  73;
  	/**
  	 * UpdateCommand stores this value in its type, and RequestBase stores ALTER (117) the same
  	 * way.
  	 */
  	public final static int UPDATE			=  74;
  	public final static int DELETE			=  75;
  	public final static int DROP			=  76;
  	public final static int CREATE			=  77;
  	public final static int TRUNCATE		=  78;
  	public final static int PACK			=  79;
  	
  	//Keywords
  	public final static int VALUES			=  80;
  	public final static int TABLE			=  81;
  	public final static int INTO			=  82;
  	public final static int FROM			=  83;
  	public final static int WHERE			=  84;
  	public final static int SET				=  85;
  	public final static int ROLLUP			=  86;
  	public final static int CUBE			=  87;
  	public final static int HAVING			=  88;
  	public final static int AS				=  89;
  	public final static int BY				=  90;
  	public final static int ASC				=  91;
  	public final static int DESC			=  92;
  	public final static int DISTINCT		=  93;
  	public final static int DISTINCTROW		=  94;
  	/**
  	 * GROUP_BY and ORDER_BY are single codes, separate from the standalone BY (90).
  	 */
  	public final static int GROUP_BY		=  95;
  	public final static int ORDER_BY		=  96;
  	//MS SQL
  	public final static int			TOP			=  97;
  	public final static int 		PERCENT		=  98;
  	
  	//Subquery	IN... EXISTS
  
  	public final static int SQL_Type_1 			=  99;
  	/**
  	 * SQL_Type_1 to SQL_Type_4 and AND_4_BETWEEN take codes 99 to 103. AND_4_BETWEEN is a
  	 * different value from AND (61), the operator UpdateCommand passes to flattenOperands.
  	 */
  	public final static int SQL_Type_2 			=  100;
  	public final static int SQL_Type_3  			=  101;
  	public final static int SQL_Type_4  			=  102;
  	public final static int AND_4_BETWEEN  			=  103;
  	
  	public final static int CHAR  			=  104;  	
  	public final static int CHARACTER  		=  105;
  	public final static int INT  			=  106;
  	public final static int DATE			=  107;
  	public final static int TIME			=  108; 
  	public final static int TIMESTAMP		=  109;
  	public final static int OTHER  	 		=  110;
  	
  	public final static int NO  			=  111;
  	public final static int UNIQUE  		=  112;
  	
	public static final int CATALOG = 113;
	public static final int DATABASE = 114;
	public static final int TRIM = 115;
	public static final int CAST = 116;
	
	//Alter statements
	public static final int ALTER = 117;
	public static final int ADD = 118;
	public static final int COLUMN = 119;
	public static final int RENAME = 120;
	public static final int TO = 121;
	public static final int MODIFY = 122;
	public static final int IF = 123;
	
	//Value Expression
  	public final static int CONSTANT	 			=  124;
  	/**
  	 * Literal and operand kinds take codes 124 to 131, and NULL here is the int 125, not a Java
  	 * null.
  	 */
  	public final static int NULL 	  				=  125;
  	public final static int STRING  				=  126;
  	public final static int INTEGER_VALUE  			=  127;
  	public final static int FLOAT_VALUE	  			=  128;
  	public final static int NAME  					=  129;
  	public final static int UNCPath   				=  130;
  	public final static int QUESTION_MARK			=  131;
  	
  	//CREATE TABLE
  	public static final int DEFAULT = 132;
	public static final int REFERENCES = 133;
	public static final int CHECK = 134;
	
	//quantifiers
	public static final int ALL = 135;
	public static final int ANY = 136;
//Key constrains	
	public static final int PRIMARY_KEY = 137;
	public static final int INDEX = 138;
	
	public static final int OF = 139;
	public static final int ON = 140;
	public static final int FOR = 141;
	public static final int REINDEX = 142;
	public static final int BACKSLASH = 143;
	
	//CASE Statement
	public final static int CASE	 	=  144;
	public final static int WHEN	 	=  145;
	public final static int THEN	 	=  146;
	public final static int ELSE	 	=  147;
	public final static int END	 		=  148;
	
	/**
	 * IS_NULL and IS_NOT_NULL are codes apart from IS (40) and NULL (125).
	 */
	public final static int IS_NULL = 149;
	public final static int IS_NOT_NULL = 150;
	
	//Interval
	public final static int INTERVAL = 151;
	public final static int COMMA_INTERVAL = 152;
  	
	//sequence
	public static final int SEQUENCE = 153;
	/**
	 * The sequence options take codes 153 to 160. The sequence statement codes are ALTER_SEQUENCE
	 * (7), CREATE_SEQUENCE (8) and DROP_SEQUENCE (9).
	 */
	public static final int INCREMENT = 154;
	public static final int MINVALUE = 155;
	public static final int MAXVALUE = 156;
	public static final int START = 157;
	public static final int CACHE = 158;
	public static final int RESTART = 159;
	public static final int CYCLE = 160;
	
	//Hierarchical query
	public static final int CONNECT_BY = 161;
	public static final int PRIOR = 162;
	public static final int WITH = 163;
	
	//Sequence
	public static final int PREVIOUS = 164;
	public static final int NEXT = 165;
	
	/**
	 * VALUE (166) and VALUES (80) are different codes despite the shared stem.
	 */
	public static final int VALUE = 166;
	
	//Transaction
	public static final int TRANSACTION = 167;
	/**
	 * The transaction and isolation words take a single unbroken run from 167 to 181.
	 */
	public static final int ISOLATION = 168;
	public static final int LEVEL = 169;
	public static final int READ = 170;
	public static final int UNCOMMITTED = 171;
	public static final int COMMITTED = 172;
	public static final int REPEATABLE = 173;
	public static final int SERIALIZABLE = 174;
	public static final int WRITE = 175;
	public static final int ONLY = 176;
	public static final int COMMIT = 177;
	public static final int ROLLBACK = 178;
	public static final int WORK = 179;
	public static final int SAVEPOINT = 180;
	public static final int RELEASE = 181;
	//SQL statements..
	public static final int LOCK = 182;
	public static final int UNLOCK = 183;
	public static final int CALL = 184;
	public static final int PIVOT = 185;
	public static final int UNPIVOT = 186;
	
	public static final int AUTO_INCREMENT = 187;
	public static final int COMMENT = 188;
	public static final int DECLARE = 189;
	public static final int GROUP_CONCAT = 190;
	public static final int COMMENT4SQL = 191;
	
	//KEYS
	public static final int CONSTRAINT = 192;
	public static final int FOREIGN_KEY = 193;
	
	public static final int Type_CASCADE = 194;
	
	public static final int CREATE_OR_REPLACE = 195;
	public static final int TEMPORARY = 196;
	/**
	 * VIEW (197) is the highest code in use, so a new constant needs a value outside 0 to 197,
	 * such as 198.
	 */
	public static final int VIEW = 197;
}

/*
 * Shared constants for SQL handling: pseudo-column names with their field numbers, parameter
 * flags, marker values near Integer.MIN_VALUE, metadata request codes, date-part codes, syntax and
 * index-context selectors, value-handling bit flags, and operator and join tokens. getKeyword
 * turns the operator tokens back into their SQL text.
 */
package com.valsalia.global;

public final class SQLID
{
   public static final String rowid = "_rowid_";
   /**
    * Paired with rowid; both pseudo-columns use negative field numbers.
    */
   public static final int rowid_FieldNumber = -1;
   public static final String lockFlag = "_LockFlag_";
   public static final int lockFlag_FieldNumber = -2;
   public static final String memory = "_memory_";
   /**
    * Only this object's identity matters, so it can be compared with == as a sentinel.
    */
   public static final Object TimeoutFlag = new Object();
   /**
    * The parameter flags are powers of two, so they combine: IN_Parameter | OUT_Parameter = 3.
    */
   public static final byte IN_Parameter = 1;
   public static final byte OUT_Parameter = 2;
   public static final byte SET_Parameter = 4;
   /**
    * These markers lie just above Integer.MIN_VALUE (-2147483648); for example,
    * AGGREGATE_EXPRESSION is MIN_VALUE + 100.
    */
   public static final int AGGREGATE_EXPRESSION = -2147483548;
   public static final int PREPAREDVALUE_OFFSET = -2147483546;
   public static final int CONSTANT_OFFSET = -2147483545;
   public static final int INDEPENDENT_OFFSET = -2147483544;
   public static final int INNERMOST_OFFSET = -2147483543;
   public static final int Span_Tables = -2147483542;
   public static final int Single_Table_with_Parameter = -2147483541;
   /**
    * Metadata codes are grouped by tens, with related calls sharing a group, such as getTables 21
    * and getTablePrivileges 22.
    */
   public static final int DatabaseMetaData_getSchemas = 1;
   public static final int DatabaseMetaData_getCatalogs = 11;
   public static final int DatabaseMetaData_getTables = 21;
   public static final int DatabaseMetaData_getTablePrivileges = 22;
   public static final int DatabaseMetaData_getColumns = 31;
   public static final int DatabaseMetaData_getColumnPrivileges = 32;
   public static final int DatabaseMetaData_getBestRowIdentifier = 41;
   public static final int DatabaseMetaData_getIndexInfo = 51;
   public static final int DatabaseMetaData_getPrimaryKeys = 52;
   public static final int DatabaseMetaData_getProcedures = 61;
   public static final int DatabaseMetaData_getProcedureColumns = 62;
   public static final int DatabaseMetaData_getProcedureInfo = 63;
   public static final int DatabaseMetaData_getViews = 71;
   public static final int DatabaseMetaData_getDatabases = 81;
   /**
    * Date-part codes run from 301 to 311; SQL_QUARTER is 302 even though it is declared later.
    */
   public static final int MICROSECOND = 301;
   public static final int DECADE = 303;
   public static final int CENTURY = 304;
   public static final int MILLENNIUM = 305;
   public static final int SQL_MONTH = 307;
   public static final int SQL_QUARTER = 302;
   public static final int EPOCH = 308;
   public static final int SQL_DAY_NAME = 309;
   public static final int SQL_MONTH_NAME = 310;
   public static final int ANY_DATE_TYPE = 311;
   /**
    * Syntax selectors are powers of two, so several can be set in one int.
    */
   public static final int Syntax_SQL = 1;
   public static final int Syntax_XBASE = 2;
   public static final int Syntax_ACCESS = 4;
   /**
    * Index contexts are plain ordinals 0 to 2, not flags.
    */
   public static final int Index4CommonSQL = 0;
   public static final int Index4JoinSQL = 1;
   public static final int Index4SubquerySQL = 2;
   /**
    * Value-handling options are single bits that combine into one int mask.
    */
   public static final int NORTRIM_CHAR = 1;
   public static final int IGNORE_TAIL_SPACECHAR = 2;
   public static final int NULL_NOTEQUAL_EMPTY_CHAR = 4;
   public static final int CASE_INSENSITIVE = 8;
   public static final int EMPTY_DECIMAL_AS_ZERO = 16;
   public static final int EMPTY_STRING_AS_NULL = 32;
   public static final int EMPTY_DATE_AS_NULL = 64;
   public static final int Get_Key_Bytes = 1;
   /**
    * 96 = 32 | 64, that is, EMPTY_STRING_AS_NULL | EMPTY_DATE_AS_NULL.
    */
   public static final int DEFAULT_CALCULATE = 96;
   /**
    * 7 = 1 | 2 | 4, that is, NORTRIM_CHAR | IGNORE_TAIL_SPACECHAR | NULL_NOTEQUAL_EMPTY_CHAR.
    */
   public static final int ACCESS_COMPATIBLE = 7;
   /**
    * Join kinds use 1001 to 1005, set operations 1011 to 1016, and operator tokens continue in
    * groups of ten.
    */
   public static final int LEFT_JOIN = 1001;
   public static final int RIGHT_JOIN = 1002;
   public static final int INNER_JOIN = 1003;
   public static final int FULL_JOIN = 1004;
   public static final int CROSS_JOIN = 1005;
   public static final int UNION = 1011;
   public static final int UNION_ALL = 1012;
   public static final int INTERSECT = 1013;
   public static final int INTERSECT_ALL = 1014;
   public static final int EXCEPT = 1015;
   public static final int EXCEPT_ALL = 1016;
   public static final int BITWISE_AND = 1021;
   public static final int BITWISE_OR = 1022;
   public static final int BITWISE_XOR = 1023;
   public static final int BITWISE_LEFT_SHIFT = 1024;
   public static final int BITWISE_RIGHT_SHIFT = 1025;
   public static final int BITWISE_NOT = 1026;
   public static final int GREATER_THAN = 1031;
   public static final int LESS_THAN = 1032;
   public static final int GREATER_THAN_OR_EQUAL = 1033;
   public static final int LESS_THAN_OR_EQUAL = 1034;
   public static final int NOT_EQUAL = 1035;
   public static final int EXACT_EQUAL = 1036;
   public static final int EQUAL = 1037;
   public static final int NOT = 1041;
   public static final int AND = 1042;
   public static final int OR = 1043;
   /**
    * Unary plus and minus have their own tokens but share the symbols of binary PLUS and MINUS in
    * getKeyword.
    */
   public static final int UPLUS = 1057;
   public static final int UMINUS = 1058;
   public static final int PLUS = 1051;
   public static final int MINUS = 1052;
   public static final int ASTERISK = 1053;
   public static final int DIVIDE = 1054;
   public static final int MOD = 1055;
   public static final int STRINGCONCAT = 1061;
   public static final int STRINGSERACH = 1062;
   public static final int LIKE = 1071;
   public static final int ILIKE = 1072;
   public static final int IS_NOT_NULL = 1076;
   public static final int IS_NULL = 1077;
   public static final int BETWEEN = 1078;
   public static final int IN = 1081;
   public static final int EXISTS = 1082;
   public static final int ALL = 1083;
   public static final int ANY = 1084;
   public static final int DISTINCT = 1091;
   public static final int GROUP_BY = 1092;
   public static final int ORDER_BY = 1093;
   public static final int JSON_GET = 1101;
   public static final int JSON_TOSTRING = 1103;
   public static final int JSON_GET_BY_PATH = 1105;
   public static final int JSON_TOSTRING_BY_PATH = 1106;
   public static final int GET_ELEMENT = 1201;

   /**
    * Maps an operator token to its symbol or keyword, for example 1033 to ">=". Tokens with no
    * case, such as LIKE (1071), IN, BETWEEN, the joins and the set operations, fall through to a
    * text that embeds the token number.
    */
   public static final String getKeyword(int token)
   {
      switch(token)
      {
      case 1021:
         return "&";
      case 1022:
         return "|";
      case 1023:
         return "^";
      case 1024:
         return "<<";
      case 1025:
         return ">>";
      case 1026:
         return "~";
      case 1031:
         return ">";
      case 1032:
         return "<";
      case 1033:
         return ">=";
      case 1034:
         return "<=";
      case 1035:
         return "!=";
      case 1036:
         return "==";
      case 1037:
         return "=";
      case 1041:
         return "NOT";
      case 1042:
         return "AND";
      case 1043:
         return "OR";
      // Binary PLUS (1051) and unary UPLUS (1057) print the same "+".
      case 1051:
      case 1057:
         return "+";
      case 1052:
      case 1058:
         return "-";
      case 1053:
         return "*";
      case 1054:
         return "/";
      case 1055:
         return "%";
      case 1061:
         return "||";
      case 1062:
         return "$";
      case 1076:
         return "IS NOT NULL";
      case 1077:
         return "IS NULL";
      case 1083:
         return "ALL";
      case 1084:
         return "ANY";
      case 1101:
         return "->";
      case 1103:
         return "->>";
      case 1105:
         return "#>";
      case 1106:
         return "#>>";
      }

      return " (Unkown operation token " + token + ") ";
   }
}

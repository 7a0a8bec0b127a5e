package com.valsalia.sql;

/**
 * Token identifiers for the SQL lexical analyser.
 *
 * 此类描述了 SQL parser 的 Token。
 * 有下列符号 Token:
 *
 * int		     Special tokens
 * EOF          = 0
 * error        = 1
 *
 * int		     Descr_P_Build
 * CREATE_TABLE
 * CREATE_VIEW
 * CREATE_INDEX
 * CREATE_SEQUENCE
 * CREATE_CATALOG
 * CREATE_DATABASE
 * ALTER_SEQUENCE
 * ALTER_TABLE
 * RENAME_TABLE
 * LOCK_TABLE
 * UNLOCK_TABLE
 * PACK_DATABASE
 * PACK_TABLE
 * TRUNCATE_DATABASE
 * TRUNCATE_TABLE
 * FLUSH_DATABASE
 * DROP_DATABASE
 * DROP_INDEX
 * DROP_VIEW
 * DROP_SEQUENCE
 * DROP_TABLE
 *
 * int		     Operators
 * SEMICOLON
 * COMMA
 * LPAREN
 * RPAREN
 * LCURLY_BRACE
 * RCURLY_BRACE
 * LSQUARE_BRACE
 * RSQUARE_BRACE
 * ASTERISK
 * PERIOD
 * PERIOD_ASTERISK
 * PLUS
 * MINUS
 * DIVIDE
 * MOD
 * STRINGCONCAT
 * STRINGSERACH
 * UPLUS
 * UMINUS
 *
 * int		     Comparisons
 * EQUAL
 * COMPARISON_OPOERATOR
 * LIKE
 * IN
 * BETWEEN
 * IS
 * EXISTS
 * IF_EXISTS
 * IF_NOT_EXISTS
 *
 * int		     Join types
 * JOIN_Type
 * NATURAL
 * USING
 * UNION_Type
 *
 * int		     Logical operators
 * AND
 * OR
 * NOT
 *
 * int		     Bitwise operators
 * BITWISE_OPOERATOR
 * BITWISE_NOT
 *
 * int		     JSON Query operator
 * JSON_OPOERATOR
 *
 * int		     DML
 * INSERT
 * SELECT
 * SELECT_FOR_UPDATE
 * UPDATE
 * DELETE
 * DROP
 *
 * int		     Keywords
 * VALUES
 * INTO
 * INTO_OUTFILE
 * FROM
 * WHERE
 * SET
 * ROLLUP
 * CUBE
 * HAVING
 * AS
 * ASC
 * DESC
 * DISTINCT
 * GROUP_BY
 * ORDER_BY
 * TOP
 * PERCENT
 * AND_4_BETWEEN
 * NO
 * UNIQUE
 * NoSQL （类 Get/Find）
 *
 * int		     Function
 * TRIM
 * CAST
 *
 * int		     ALTER_TABLE的子句
 * ALTER
 * ADD
 * RENAME
 * TO
 * MODIFY
 *
 * int		     Variables
 * CONSTANT
 * NULL
 * STRING
 * INTEGER_VALUE
 * FLOAT_VALUE
 * NAME
 * QUOTE_NAME
 * UNCPath
 * QUESTION_MARK
 *
 * int		     其他
 * DEFAULT
 * REFERENCES
 * CHECK
 * ALL
 * ANY
 * PRIMARY_KEY
 * OF
 * ON
 * FOR
 * REINDEX
 * BACKSLASH
 * CASE
 * WHEN
 * THEN
 * ELSE
 * END
 * INTERVAL
 * COMMA_INTERVAL
 * SEPARATOR
 * INCREMENT
 * MINVALUE
 * MAXVALUE
 * START
 * CACHE
 * RESTART
 * CYCLE
 * CONNECT_BY
 * PRIOR
 * WITH
 * VALUE
 * SET_TRANSACTION
 * START_TRANSACTION
 * ISOLATION_LEVEL
 * READ
 * UNCOMMITTED
 * COMMITTED
 * REPEATABLE
 * SERIALIZABLE
 * WRITE
 * ONLY
 * COMMIT
 * ROLLBACK
 * ROLLBACK_TO
 * SAVEPOINT
 * RELEASE
 *
 * int		     PL/SQL
 * CALL
 *
 * int		     反透视 和 反透视 (unPivot)
 * PIVOT
 * UNPIVOT
 *
 * int		     Additional Column
 * AUTO_INCREMENT
 * COMMENT
 *
 * int		     过程
 * DECLARE
 */
public class SymbolID {
  /* Special tokens */
  public final static int EOF               = 0;
  /**
   * These are compile-time constants, inlined into every class that uses them, so changing a value
   * requires recompiling all users. Values run from 0 in declaration order, with no gaps, up to
   * 161, each used once.
   */
  public final static int error             = 1;

  /* Descr_P_Build */
  public final static int CREATE_TABLE      = 2;
  /**
   * The statement-building block spans 2 through 23 inclusive: 22 tokens from CREATE_TABLE to
   * DROP_TABLE.
   */
  public final static int CREATE_VIEW       = 3;
  public final static int CREATE_OR_REPLACE_VIEW = 4;
  public final static int CREATE_INDEX      = 5;
  public final static int CREATE_SEQUENCE   = 6;
  public final static int CREATE_CATALOG    = 7;
  public final static int CREATE_DATABASE   = 8;
  public final static int ALTER_SEQUENCE    = 9;
  public final static int ALTER_TABLE       = 10;
  public final static int RENAME_TABLE      = 11;
  public final static int LOCK_TABLE        = 12;
  public final static int UNLOCK_TABLE      = 13; // $DELIMITER$
  public final static int PACK_DATABASE     = 14;
  public final static int PACK_TABLE        = 15;
  public final static int TRUNCATE_DATABASE = 16;
  public final static int TRUNCATE_TABLE    = 17;
  public final static int FLUSH_DATABASE    = 18;
  public final static int DROP_DATABASE     = 19;
  public final static int DROP_INDEX        = 20;
  public final static int DROP_VIEW         = 21;
  public final static int DROP_SEQUENCE     = 22;
  public final static int DROP_TABLE        = 23; // $DELIMITER$

  /* Operators */
  public final static int SEMICOLON     = 24;
  /**
   * Operators occupy 24 through 42.
   */
  public final static int COMMA         = 25;
  public final static int LPAREN        = 26;
  public final static int RPAREN        = 27;
  public final static int LCURLY_BRACE  = 28;
  public final static int RCURLY_BRACE  = 29;
  public final static int LSQUARE_BRACE = 30;
  public final static int RSQUARE_BRACE = 31;
  public final static int ASTERISK      = 32;
  public final static int PERIOD        = 33;
  public final static int PERIOD_ASTERISK= 34; // i.e. field.* and table.*

  public final static int PLUS          = 35;
  public final static int MINUS         = 36;
  public final static int DIVIDE        = 37; // /
  public final static int MOD           = 38; // %

  public final static int STRINGCONCAT  = 39; // ||
  public final static int STRINGSERACH  = 40;
  /**
   * The unary signs have their own values, separate from PLUS (35) and MINUS (36).
   */
  public final static int UPLUS         = 41;  // unary plus
  public final static int UMINUS        = 42;  // unary minus

  /* Comparisons */
  public final static int EQUAL          = 43; // $DELIMITER$
  /**
   * Comparisons occupy 43 through 51.
   */
  public final static int COMPARISON_OPOERATOR= 44; // $DELIMITER$ ? < <= > >= <>
  public final static int LIKE          = 45; // $DELIMITER$
  public final static int IN            = 46; // $DELIMITER$
  public final static int BETWEEN       = 47; // $DELIMITER$
  public final static int IS            = 48; // $DELIMITER$
  public final static int EXISTS        = 49; // $DELIMITER$ i.e. Exists
  public final static int IF_EXISTS     = 50; // $DELIMITER$ i.e. if exists
  public final static int IF_NOT_EXISTS = 51; // $DELIMITER$ i.e. if not exists

  /* Join types */
  public final static int JOIN_Type   = 52;
  /**
   * Join tokens occupy 52 through 55.
   */
  public final static int NATURAL       = 53; // <table> inner join <table> on <column> natural
  public final static int USING         = 54; // <table> inner join <table> using(<joined_column>, ...)
  public final static int UNION_Type    = 55;

  /* Logical operators */
  public final static int AND           = 56; // $DELIMITER$
  /**
   * Logical operators occupy 56 through 58, and bitwise operators follow at 59 and 60.
   */
  public final static int OR            = 57; // $DELIMITER$
  public final static int NOT           = 58; // $DELIMITER$

  /* Bitwise operators */
  public final static int BITWISE_OPOERATOR = 59;
  public final static int BITWISE_NOT   = 60;

  /**
   * JSON_OPOERATOR stands alone at 61, between the bitwise block and DML, which runs from 62 to
   * 67.
   */
  public final static int JSON_OPOERATOR = 61;

  /* DML */
  public final static int INSERT        = 62;
  public final static int SELECT        = 63;
  public final static int SELECT_FOR_UPDATE= 64;
  public final static int UPDATE        = 65;
  public final static int DELETE        = 66;
  public final static int DROP          = 67;

  /* Keywords */
  public final static int VALUES        = 68;
  /**
   * Keywords run from 68 to 89, NoSQL included.
   */
  public final static int INTO          = 69;
  public final static int INTO_OUTFILE  = 70;
  public final static int FROM          = 71;
  public final static int WHERE         = 72;
  public final static int SET           = 73;

  public final static int ROLLUP        = 74;
  public final static int CUBE          = 75;
  public final static int HAVING        = 76;
  public final static int AS            = 77;
  public final static int ASC           = 78;
  public final static int DESC          = 79;
  public final static int DISTINCT      = 80; // i.e. SELECT DISTINCT
  public final static int DISTINCTROW   = 81; // i.e. GROUP BY, ORDER BY Qualifier
  public final static int GROUP_BY      = 82; // $DELIMITER$
  public final static int ORDER_BY      = 83; // $DELIMITER$
  public final static int TOP           = 84; // SqlServer SELECT TOP Qualifier
  public final static int PERCENT       = 85;  // SqlServer SELECT TOP PERCENT Qualifier

  /**
   * i.e. Between <uint> and <uint>
   * The name differs from AND because "AND" has already
   * been defined in this java file for the logical AND operation.
   */
  public final static int AND_4_BETWEEN = 86; // $DELIMITER$
  public final static int NO            = 87; // no <join_clause> while a join_clause optional
  public final static int UNIQUE        = 88; // unique index
  public final static int NoSQL         = 89; // 类似get/find

  /* function */
  // 辅助函数如 comparing, constant, connective(+ * Mod And Or ...)
  public final static int TRIM          = 90;
  /**
   * Function tokens are 90 and 91. The ALTER_TABLE clauses follow at 92 to 96, and the variable
   * tokens at 97 to 105.
   */
  public final static int CAST          = 91;

  /* ALTER_TABLE的子句 */
  public final static int ALTER         = 92;
  public final static int ADD           = 93;
  public final static int RENAME        = 94;
  public final static int TO            = 95;
  public final static int MODIFY        = 96;

  /* Variables */
  public final static int CONSTANT      = 97;
  public final static int NULL          = 98;
  public final static int STRING        = 99;
  public final static int INTEGER_VALUE = 100;
  public final static int FLOAT_VALUE   = 101;
  public final static int NAME          = 102;
  public final static int QUOTE_NAME    = 103;
  public final static int UNCPath       = 104;
  public final static int QUESTION_MARK = 105;

  /**
   * Miscellaneous keywords start at 106. The sequence options take 125 to 131.
   */
  public final static int DEFAULT       = 106;
  public final static int REFERENCES    = 107;
  public final static int CHECK         = 108;
  public final static int ALL           = 109; // i.e. SELECT one.* , two.* FROM one INNER JOIN two ON one.Key=two.key
  public final static int ANY           = 110; // i.e. SELECT one.* FROM one INNER JOIN two ON one.Key=two.key WHERE two.key = ANY()
  public final static int PRIMARY_KEY   = 111;
  public final static int OF            = 112; // $DELIMITER$  WITH RS
  public final static int ON            = 113;
  public final static int FOR           = 114;
  public final static int REINDEX       = 115;
  public final static int BACKSLASH     = 116;
  public final static int CASE          = 117;
  public final static int WHEN          = 118;
  public final static int THEN          = 119;
  public final static int ELSE          = 120;
  public final static int END           = 121;
  public final static int INTERVAL      = 122;
  public final static int COMMA_INTERVAL= 123; // 西文 , 后的空格

  public final static int SEPARATOR     = 124;// ;\r \n
  // CREATE SEQUENCE
  public final static int INCREMENT     = 125;
  public final static int MINVALUE      = 126;
  public final static int MAXVALUE      = 127;
  public final static int START         = 128;
  public final static int CACHE         = 129;
  public final static int RESTART       = 130; // SQL2008
  public final static int CYCLE         = 131;
  public final static int CONNECT_BY    = 132;
  public final static int PRIOR         = 133;
  public final static int WITH          = 134;
  /* SET OPTION || SET TRANSACTION */
  public final static int VALUE         = 135;
  /**
   * Transaction tokens run from 135 (VALUE) to 150 (RELEASE), with CALL next at 151.
   */
  public final static int SET_TRANSACTION  = 136;
  public final static int START_TRANSACTION= 137;
  public final static int ISOLATION_LEVEL= 138;
  public final static int READ          = 139;
  public final static int UNCOMMITTED   = 140;
  public final static int COMMITTED     = 141;
  public final static int REPEATABLE    = 142;
  public final static int SERIALIZABLE  = 143;
  public final static int WRITE         = 144;
  public final static int ONLY          = 145; // FETCH FIRST 只用于读

  public final static int COMMIT        = 146;
  public final static int ROLLBACK      = 147;
  public final static int ROLLBACK_TO   = 148;
  public final static int SAVEPOINT     = 149;
  public final static int RELEASE       = 150;
  public final static int CALL          = 151;

  public final static int PIVOT         = 152;
  public final static int UNPIVOT       = 153;

  /* 附加列 */
  public final static int AUTO_INCREMENT= 154;
  public final static int COMMENT       = 155;
  public final static int DECLARE       = 156;

  /* NoSQL关键词 */
  public final static int COMMENT4SQL   = 157;

  public final static int CONSTRAINT    = 158;
  public final static int FOREIGN_KEY   = 159; // ReferenceConstraint
  public final static int Type_CASCADE      = 160;

  /**
   * LIMIT, at 161, is the highest value. A new token should take 162 to keep the values unique and
   * unbroken.
   */
  public final static int LIMIT         = 161;

  // 无下列符号Token:
  // 无 DESCRIBE
  // 无 ALTER DATABASE
  // 无 CREATE SCHEMA, ALTER SCHEMA, DROP SCHEMA
  // 无 gragrant
  // 无 create assertion
}

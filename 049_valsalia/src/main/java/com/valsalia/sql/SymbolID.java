/*
 * Defines one public int id for each symbol name, numbered consecutively from 0 through 190 with
 * no gaps or repeats, so two ids are equal only when they name the same symbol. The class has no
 * state and no methods. Other code reads and stores these ids, as AlterStatement does when it sets
 * its inherited opCode to ALTER. Each field is a static final int with a constant initializer, so
 * Java copies its value into every class that references it at compile time, and changing a number
 * means recompiling all users.
 */
package com.valsalia.sql;

/**
 * Every field is public static final, so the ids are read-only and can be read without an
 * instance.
 */
public class SymbolID {
    /**
     * EOF is 0, which is also the default value of an int field that was never assigned, so such a
     * field compares equal to EOF.
     */
    public static final int EOF                          = 0;
    public static final int error                        = 1;
    /**
     * The compound ids CREATE_CATALOG through DROP_SEQUENCE (2–9) are separate from CREATE (73),
     * DROP (74), INDEX (139) and SEQUENCE (154), so a check against CREATE alone does not match
     * CREATE_INDEX (3).
     */
    public static final int CREATE_CATALOG               = 2;
    public static final int CREATE_INDEX                 = 3;
    public static final int DROP_INDEX                   = 4;
    public static final int CREATE_DATABASE              = 5;
    public static final int DROP_DATABASE                = 6;
    public static final int ALTER_SEQUENCE               = 7;
    public static final int CREATE_SEQUENCE              = 8;
    public static final int DROP_SEQUENCE                = 9;
    /**
     * The run 10–17 gives LCURLY_BRACE and RCURLY_BRACE values of their own (14, 15), distinct
     * from LPAREN and RPAREN (12, 13).
     */
    public static final int SEMICOLON                    = 10;
    public static final int COMMA                        = 11;
    public static final int LPAREN                       = 12;
    public static final int RPAREN                       = 13;
    public static final int LCURLY_BRACE                 = 14;
    public static final int RCURLY_BRACE                 = 15;
    public static final int ASTERISK                     = 16;
    public static final int PERIOD                       = 17;
    /**
     * PLUS through MOD take 18–21, and STRINGCONCAT and STRINGSERACH follow directly at 22 and 23.
     */
    public static final int PLUS                         = 18;
    public static final int MINUS                        = 19;
    public static final int DIVIDE                       = 20;
    public static final int MOD                          = 21;
    public static final int STRINGCONCAT                 = 22;
    public static final int STRINGSERACH                 = 23;
    /**
     * UPLUS and UMINUS (24, 25) are separate values from PLUS and MINUS (18, 19), so an opCode
     * holding UMINUS never equals MINUS.
     */
    public static final int UPLUS                        = 24;
    public static final int UMINUS                       = 25;
    /**
     * EQUAL (26) and EXACT_EQUAL (33) are different ids. COMPARISON_OPOERATOR (27) sits between
     * EQUAL and the specific comparisons GREATER_THAN through NOT_EQUAL (28–32).
     */
    public static final int EQUAL                        = 26;
    public static final int COMPARISON_OPOERATOR         = 27;
    public static final int GREATER_THAN                 = 28;
    public static final int LESS_THAN                    = 29;
    public static final int GREATER_THAN_OR_EQUAL        = 30;
    public static final int LESS_THAN_OR_EQUAL           = 31;
    public static final int NOT_EQUAL                    = 32;
    public static final int EXACT_EQUAL                  = 33;
    public static final int LIKE                         = 34;
    public static final int ILIKE                        = 35;
    public static final int IN                           = 36;
    public static final int BETWEEN                      = 37;
    public static final int IS                           = 38;
    /**
     * EXISTS, IF_EXISTS and IF_NOT_EXISTS take three separate values (39–41), apart again from IF
     * (122) and NOT (61), so a combined form is one id rather than a pair.
     */
    public static final int EXISTS                       = 39;
    public static final int IF_EXISTS                    = 40;
    public static final int IF_NOT_EXISTS                = 41;
    /**
     * JOIN_Type (42) comes just before the run JOIN through USING (43–51), so all of these fall in
     * the range 42–51.
     */
    public static final int JOIN_Type                    = 42;
    public static final int JOIN                         = 43;
    public static final int INNER                        = 44;
    public static final int FULL                         = 45;
    public static final int NATURAL                      = 46;
    public static final int CROSS                        = 47;
    public static final int OUTER                        = 48;
    public static final int LEFT                         = 49;
    public static final int RIGHT                        = 50;
    public static final int USING                        = 51;
    /**
     * UNION_Type (52) leads 53–58, and each ALL form such as UNION_ALL (56) has its own id rather
     * than being UNION (53) paired with ALL (136).
     */
    public static final int UNION_Type                   = 52;
    public static final int UNION                        = 53;
    public static final int INTERSECT                    = 54;
    public static final int EXCEPT                       = 55;
    public static final int UNION_ALL                    = 56;
    public static final int INTERSECT_ALL                = 57;
    public static final int EXCEPT_ALL                   = 58;
    /**
     * AND here is 59, while AND_4_BETWEEN is 102. Code that compares against AND does not match
     * AND_4_BETWEEN.
     */
    public static final int AND                          = 59;
    public static final int OR                           = 60;
    public static final int NOT                          = 61;
    /**
     * BITWISE_OPOERATOR (62) comes just before BITWISE_AND through BITWISE_NOT (63–68), mirroring
     * how COMPARISON_OPOERATOR (27) precedes 28–32.
     */
    public static final int BITWISE_OPOERATOR            = 62;
    public static final int BITWISE_AND                  = 63;
    public static final int BITWISE_OR                   = 64;
    public static final int BITWISE_XOR                  = 65;
    public static final int BITWISE_LEFT_SHIFT           = 66;
    public static final int BITWISE_RIGHT_SHIFT          = 67;
    public static final int BITWISE_NOT                  = 68;
    /**
     * INSERT through PACK take 69–76. ALTER is not in this run; it sits at 116.
     */
    public static final int INSERT                       = 69;
    public static final int SELECT                       = 70;
    public static final int UPDATE                       = 71;
    public static final int DELETE                       = 72;
    public static final int CREATE                       = 73;
    public static final int DROP                         = 74;
    public static final int TRUNCATE                     = 75;
    public static final int PACK                         = 76;
    public static final int VALUES                       = 77;
    public static final int TABLE                        = 78;
    public static final int INTO                         = 79;
    public static final int FROM                         = 80;
    public static final int WHERE                        = 81;
    public static final int SET                          = 82;
    public static final int GROUP                        = 83;
    public static final int ORDER                        = 84;
    public static final int ROLLUP                       = 85;
    public static final int CUBE                         = 86;
    public static final int HAVING                       = 87;
    public static final int AS                           = 88;
    public static final int BY                           = 89;
    public static final int ASC                          = 90;
    public static final int DESC                         = 91;
    public static final int DISTINCT                     = 92;
    public static final int DISTINCTROW                  = 93;
    /**
     * GROUP_BY (94) and ORDER_BY (95) are single ids, separate from GROUP (83), ORDER (84) and BY
     * (89).
     */
    public static final int GROUP_BY                     = 94;
    public static final int ORDER_BY                     = 95;
    public static final int TOP                          = 96;
    public static final int PERCENT                      = 97;
    /**
     * SQL_Type_1 through SQL_Type_4 take 98–101.
     */
    public static final int SQL_Type_1                   = 98;
    public static final int SQL_Type_2                   = 99;
    public static final int SQL_Type_3                   = 100;
    public static final int SQL_Type_4                   = 101;
    public static final int AND_4_BETWEEN                = 102;
    /**
     * CHAR through OTHER (103–109) are one id per name, so CHAR (103) and CHARACTER (104) do not
     * compare equal.
     */
    public static final int CHAR                         = 103;
    public static final int CHARACTER                    = 104;
    public static final int INT                          = 105;
    public static final int DATE                         = 106;
    public static final int TIME                         = 107;
    public static final int TIMESTAMP                    = 108;
    public static final int OTHER                        = 109;
    public static final int NO                           = 110;
    public static final int UNIQUE                       = 111;
    public static final int CATALOG                      = 112;
    public static final int DATABASE                     = 113;
    public static final int TRIM                         = 114;
    public static final int CAST                         = 115;
    /**
     * ALTER (116) is the value AlterStatement's constructor writes into opCode. ADD, COLUMN,
     * RENAME, TO and MODIFY follow at 117–121.
     */
    public static final int ALTER                        = 116;
    public static final int ADD                          = 117;
    public static final int COLUMN                       = 118;
    public static final int RENAME                       = 119;
    public static final int TO                           = 120;
    public static final int MODIFY                       = 121;
    public static final int IF                           = 122;
    /**
     * CONSTANT through QUESTION_MARK take 123–130. NULL (124) is a plain int id here, not a Java
     * null.
     */
    public static final int CONSTANT                     = 123;
    public static final int NULL                         = 124;
    public static final int STRING                       = 125;
    public static final int INTEGER_VALUE                = 126;
    public static final int FLOAT_VALUE                  = 127;
    public static final int NAME                         = 128;
    public static final int UNCPath                      = 129;
    public static final int QUESTION_MARK                = 130;
    public static final int DEFAULT                      = 131;
    public static final int KEY                          = 132;
    public static final int REFERENCES                   = 133;
    public static final int PRIMARY                      = 134;
    public static final int CHECK                        = 135;
    public static final int ALL                          = 136;
    public static final int ANY                          = 137;
    /**
     * PRIMARY_KEY (138) is a single id, distinct from PRIMARY (134) and KEY (132).
     */
    public static final int PRIMARY_KEY                  = 138;
    public static final int INDEX                        = 139;
    public static final int OF                           = 140;
    public static final int ON                           = 141;
    public static final int FOR                          = 142;
    public static final int REINDEX                      = 143;
    public static final int BACKSLASH                    = 144;
    public static final int CASE                         = 145;
    public static final int WHEN                         = 146;
    public static final int THEN                         = 147;
    public static final int ELSE                         = 148;
    public static final int END                          = 149;
    /**
     * IS_NULL and IS_NOT_NULL (150, 151) are single ids, distinct from IS (38), NULL (124) and NOT
     * (61).
     */
    public static final int IS_NULL                      = 150;
    public static final int IS_NOT_NULL                  = 151;
    public static final int INTERVAL                     = 152;
    public static final int COMMA_INTERVAL               = 153;
    /**
     * SEQUENCE through CYCLE take 154–161, after INTERVAL and COMMA_INTERVAL (152, 153).
     */
    public static final int SEQUENCE                     = 154;
    public static final int INCREMENT                    = 155;
    public static final int MINVALUE                     = 156;
    public static final int MAXVALUE                     = 157;
    public static final int START                        = 158;
    public static final int CACHE                        = 159;
    public static final int RESTART                      = 160;
    public static final int CYCLE                        = 161;
    public static final int CONNECT                      = 162;
    public static final int WITH                         = 163;
    public static final int PREVIOUS                     = 164;
    public static final int NEXT                         = 165;
    public static final int VALUE                        = 166;
    /**
     * TRANSACTION through UNLOCK take 167–183, for example READ 170, COMMITTED 172 and ROLLBACK
     * 178.
     */
    public static final int TRANSACTION                  = 167;
    public static final int ISOLATION                    = 168;
    public static final int LEVEL                        = 169;
    public static final int READ                         = 170;
    public static final int UNCOMMITTED                  = 171;
    public static final int COMMITTED                    = 172;
    public static final int REPEATABLE                   = 173;
    public static final int SERIALIZABLE                 = 174;
    public static final int WRITE                        = 175;
    public static final int ONLY                         = 176;
    public static final int COMMIT                       = 177;
    public static final int ROLLBACK                     = 178;
    public static final int WORK                         = 179;
    public static final int SAVEPOINT                    = 180;
    public static final int RELEASE                      = 181;
    public static final int LOCK                         = 182;
    public static final int UNLOCK                       = 183;
    public static final int CALL                         = 184;
    public static final int PIVOT                        = 185;
    public static final int UNPIVOT                      = 186;
    public static final int AUTO_INCREMENT               = 187;
    public static final int DECLARE                      = 188;
    public static final int GROUP_CONCAT                 = 189;
    /**
     * COMMENT4SQL is the highest id at 190. A new name added as 191 leaves every existing value
     * unchanged, while inserting one in the middle would shift all later numbers.
     */
    public static final int COMMENT4SQL                  = 190;
}

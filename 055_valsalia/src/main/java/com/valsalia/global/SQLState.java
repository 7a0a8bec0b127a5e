/*
 * Holds a table of integer error codes and the SQLState strings they report, and the factories
 * that turn a code into a SQLException or SQLWarning through lookupState. It also maps server-type
 * names and database subprotocol names to small integer indices. getDriverOffsset, loadDriver and
 * getConnection work together over the Driver_Infos table and a per-row driverCache of Driver
 * instances: a name becomes a row index, the row's class name is loaded once, and later
 * connections reuse the cached driver. A crypt-method name lookup and a Java version probe, run
 * once during class initialization into currentVMVersion, complete the shared static state.
 */
package com.valsalia.global;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Declared final and holding only static members, so every caller shares the same constants, the
 * same driverCache array and the same detected VM version.
 */
public final class SQLState {

  /**
   * Joined after a single space to the caller's prefix by limitedFunction; the combined reason is
   * raised with C_Feature_Not_Supported, so the resulting exception carries SQLState 0A000.
   */
  private static final String limitedFunctionSuffix = "allows executing not more than 50 queries once. For more information about registration, please read price.html or order directly from http://www.valsalia.com.";

  /**
   * Each public int code below is paired with a private string; the string that becomes the
   * SQLState is chosen only by the switch in lookupState, not derived from the hex digits, and any
   * code the switch does not list yields an empty state.
   */
  public static final int C00000                                 = 0x00000000; // Success
  private static final String successState                        = "00000";
  // Warnings
  public static final int C01000                                 = 0x00001000;
  private static final String warningState                        = "01000";
  public static final int  C_Cursor_Confict                      = 0x00001001; // cursor operation conflict.
  private static final String cursorConflictState                 = "01001";
  public static final int C01002                                 = 0x00001002;
  private static final String disconnectMessage                   = "Disconnect error";
  public static final int C01003                                 = 0x00001003;
  private static final String nullEliminatedMessage               = "NULL value eliminated in set function";
  public static final int C01004                                 = 0x00001004;
  private static final String truncatedMessage                    = "String data, right truncated";
  public static final int C01005                                 = 0x00001005;
  private static final String insufficientDescriptorMessage       = "Insufficient item descriptor areas";
  public static final int C01006                                 = 0x00001006;
  private static final String revokedPrivilegeMessage             = "Privilege not revoked";
  public static final int C01007                                 = 0x00001007;
  private static final String grantedPrivilegeMessage             = "Privilege not granted";
  public static final int C01008                                 = 0x00001008;
  private static final String paddingMessage                      = "Implicit zero-bit padding";
  public static final int C01009                                 = 0x00001009;
  private static final String searchConditionMessage              = "Search condition too long for info schema";
  public static final int C0100A                                 = 0x0000100A;
  private static final String queryExpressionMessage              = "Query expression too long for info schema";
  /**
   * These subquery codes sit in the 0x1427 range, inside the warning block, and lookupState
   * returns their paired state strings for three of the four of them.
   */
  public static final int C_Subquery_More_Than_One_Row           = 0x00001427;
  private static final String subqueryMoreThanOneRowState         = "01427";
  public static final int C_Subquery_More_Than_One_Column        = 0x00001428;
  private static final String subqueryMoreThanOneColumnState      = "01428";
  public static final int C_Subquery_Mismatch_Column             = 0x00001429;
  private static final String subqueryMismatchColumnState         = "01429";
  public static final int C_Subquery_None_Row                    = 0x00001430;
  private static final String subqueryNoneRowState                = "01429";
  public static final int C_Restricted_Data_Type_Attribute_Violation = 0x00007006;
  private static final String restrictedDataTypeState             = "07006";
  public static final int C07007                                 = 0x00007007;
  private static final String usingClauseMessage                  = "Using clause required for result fields";
  public static final int C07008                                 = 0x00007008;
  private static final String invalidDescriptorCountMessage       = "Invalid descriptor count";
  public static final int C07009                                 = 0x00007009;
  private static final String invalidDescriptorIndexMessage       = "Invalid descriptor index";
  // Connection exception
  public static final int C_Connection_Exception                 = 0x00008000;
  private static final String connectionExceptionState            = "08000";
  public static final int C08001                                 = 0x00008001;
  private static final String establishConnectionMessage          = "Client unable to establish connection";
  public static final int C08002                                 = 0x00008002;
  private static final String connectionNameInUseMessage          = "Connection name in use";
  public static final int C_Connection_Does_Not_Exist            = 0x00008003;
  private static final String connectionNotExistState             = "08003";
  public static final int C08004                                 = 0x00008004;
  private static final String serverRejectedMessage               = "Server rejected the connection";
  public static final int C08006                                 = 0x00008006;
  private static final String connectionFailureMessage            = "Connection failure";
  public static final int C_Connection_Failure_During_Transaction = 0x00008007;
  private static final String transactionConnectionFailureState   = "08007";
  // Feature not supported
  public static final int C_Feature_Not_Supported                = 0x0000A000;
  private static final String featureNotSupportedState            = "0A000";
  public static final int C_Multiple_Server_Transactions         = 0x0000A001;
  private static final String multipleServerTransactionsState     = "0A001";
  // Cardinality violation
  public static final int C21000                                 = 0x00021000;
  private static final String cardinalityViolationMessage         = "Cardinality violation";
  public static final int  C_Insert_Unmatched                    = 0x00021001;
  /**
   * The state reported for this code does not follow the code's hex digits (0x21001 reports
   * 21S01), which is why every mapping must be read from lookupState rather than computed.
   */
  private static final String insertUnmatchedState                = "21S01";
  // Data exception
  public static final int  C_Data_Exception                      = 0x00022000; // data exception
  private static final String dataExceptionState                  = "22000";
  public static final int C22001                                 = 0x00022001;
  private static final String stringTruncatedMessage              = "String data, right truncated";
  public static final int C22002                                 = 0x00022002;
  private static final String indicatorRequiredMessage            = "Indicator variable required but not supplied";
  public static final int C22003                                 = 0x00022003;
  private static final String numericOutOfRangeMessage            = "Numeric value out of range";
  public static final int C22005                                 = 0x00022005;
  private static final String assignmentErrorMessage              = "Error in assignment";
  public static final int C22007                                 = 0x00022007;
  private static final String invalidDatetimeMessage              = "Invalid datetime format ";
  public static final int C22008                                 = 0x00022008;
  private static final String datetimeOverflowMessage             = "Datetime field overflow";
  public static final int C22009                                 = 0x00022009;
  private static final String invalidTimeZoneMessage              = "Invalid time zone displacement value";
  public static final int C22011                                 = 0x00022011;
  private static final String substringErrorMessage               = "Substring error";
  public static final int C22012                                 = 0x00022012;
  private static final String divisionByZeroMessage               = "Division by zero";
  public static final int C22015                                 = 0x00022015;
  private static final String intervalFieldOverflowMessage        = "Interval field overflow";
  public static final int C22018                                 = 0x00022018;
  private static final String invalidCastCharMessage              = "Invalid character value for cast specification";
  public static final int  C_Invalid_Escape_Character            = 0x00022019;
  private static final String invalidEscapeCharState              = "22019";
  public static final int C22021                                 = 0x00022021;
  private static final String repertoireMessage                   = "Character not in repertoire";
  public static final int C22022                                 = 0x00022022;
  private static final String indicatorOverflowMessage            = "Indicator overflow";
  public static final int  C_Invalid_Parameter_Value             = 0x00022023;
  private static final String invalidParameterValueState          = "22023";
  public static final int C22024                                 = 0x00022024;
  private static final String unterminatedStringMessage           = "Unterminated C string";
  public static final int C22025                                 = 0x00022025;
  private static final String invalidEscapeMessage                = "Invalid escape sequence";
  public static final int C22026                                 = 0x00022026;
  private static final String lengthMismatchMessage               = "String data, length mismatch ";
  public static final int C22027                                 = 0x00022027;
  private static final String trimErrorMessage                    = "Trim error";
  public static final int  C_Integrity_Constraint_Violation      = 0x00023000; // integrity constraint violation
  private static final String integrityConstraintState             = "23000";
  public static final int  C_Invalid_Cursor_State                = 0x00024000; // Invalid cursor state
  private static final String cursorStateState                    = "24000";
  public static final int  C_Invalid_Transaction_State           = 0x00025000; // invalid transaction state
  private static final String transactionStateState               = "25000";
  public static final int  C_Invalid_SQL_Statement_Name          = 0x00026000; // Invalid SQL statement name
  private static final String statementNameState                  = "26000";
  public static final int C27000                                 = 0x00027000;
  private static final String triggeredChangeMessage              = "Triggered data change violation";
  public static final int C28000                                 = 0x00028000;
  private static final String authorizationMessage                = "Invalid authorization specification";
  public static final int  C_Direct_SQL_Syntax_Error             = 0x0002A000; // direct SQL syntax
  private static final String directSqlSyntaxState                = "2A000";
  public static final int C2B000                                 = 0x0002B000;
  private static final String dependentPrivilegeMessage           = "Dependent privilege descriptors still exist";
  public static final int C2C000                                 = 0x0002C000;
  private static final String charsetNameMessage                  = "Invalid character set name";
  public static final int  C_Invalid_Transaction_Termination     = 0x0002D000; // invalid transaction termination
  private static final String terminationState                    = "2D000";
  public static final int  C_Invalid_Connection_Name             = 0x0002E000; // Invalid connection name
  private static final String connectionNameState                 = "2E000";
  public static final int  C_Invalid_Cursor_Name                 = 0x00034000; // invalid cursor name,0x34000
  private static final String cursorNameState                     = "34000";
  public static final int  C_DuplicateCursor_Name                = 0x0003C000; // duplicate cursor name,0x3C000
  private static final String duplicateCursorState                = "3C000";

  /**
   * These codes map to states such as S0022 and S1002 that share no digits with the hex value, so
   * adding a new code here also needs a matching case in lookupState or its exceptions will carry
   * an empty state.
   */
  public static final int  C_Invalid_Column_Name                 = 0x00034101; // invalid column name S0022
  private static final String columnNameState                     = "S0022";
  public static final int  C_Invalid_Variable_Name               = 0x00034102; // invalid variable name 34102
  private static final String variableNameState                   = "34102";
  public static final int  C_Invalid_Function_Name               = 0x00034103; // invalid function name 34103
  private static final String functionNameState                   = "34103";
  public static final int  C_Invalid_IndexFile_Name              = 0x00034104; // invalid Index file name 34104
  private static final String indexFileNameState                  = "34104";
  public static final int  C_Invalid_Column_Number               = 0x00035102; // invalid column number
  private static final String columnNumberState                   = "S1002";
  // illegal argument
  public static final int C_Invalid_Agrument_Value               = 0x00035109; // invalid argument value
  private static final String argumentValueState                  = "S1009";
  // Catalog name
  public static final int C_Invalid_Catalog_Name                 = 0x0003D000;
  private static final String catalogNameState                    = "3D000";
  // schema name
  public static final int C_Invalid_Schema_Name                  = 0x0003F000;
  private static final String schemaNameState                     = "3F000";
   // rollback (transaction resolution)
  public static final int C_Transaction_Rollback                 = 0x00040000;
  private static final String rollbackState                       = "40000";
   //syntax error or access error
  public static final int C_Syntax_Error_or_Access_Violation     = 0x00042000;
  private static final String syntaxErrorOrAccessState            = "42000";
  public static final int C_Syntax_Error                         = 0x00042001;
  /**
   * Public, unlike its siblings, and returned directly by lookupState for C_Syntax_Error, so
   * callers can compare a caught exception's SQLState against it.
   */
  public static final String S_Syntax_Error                      = "42001";
  public static final int C_Access_Violation                     = 0x00042002; // access violation
  private static final String accessViolationState                = "42002";
  public static final int C_Statement_Is_Closed                  = 0x00042003; // The Statement is closed.
  private static final String closedStatementState                = "42003";
  public static final int C_Index_Already_Exists                 = 0x00042F11; // Index already exists
  private static final String indexExistsState                    = "S0021";
   // system errors
  public static final int  C_System_Errors                       = 0x00060000; // system errors
  private static final String systemErrorState                    = "60000";
  public static final int C61000                                 = 0x00061000;
  private static final String multiThreadErrorState               = "61000";
  public static final int C62000                                 = 0x00062000;
  private static final String multiThreadMessage                  = "Multi-threaded server and detached process errors";
  public static final int  C64000                                = 0x00064000;
  private static final String controlFileMessage                  = "Control file, database file, and redo file errors; archival and media recovery errors";
  public static final int C67000                                 = 0x00067000;
  private static final String licensingMessage                    = "Licensing errors";
  public static final int C82100                                 = 0x00082100;
  private static final String outOfMemoryMessage                  = "Out of memory (could not allocate)";
  public static final int C82101                                 = 0x00082101;
  private static final String cursorCacheMismatchMessage          = "Inconsistent cursor cache: unit cursor/global cursor mismatch";
  public static final int C82102                                 = 0x00082102;
  private static final String cursorCacheNoGlobalMessage          = "Inconsistent cursor cache: no global cursor entry";
  public static final int C82103                                 = 0x00082103;
  private static final String cursorCacheRangeMessage             = "Inconsistent cursor cache: out of range cursor cache reference";
  public static final int C82104                                 = 0x00082104;
  private static final String hostCacheNoCursorMessage            = "Inconsistent host cache: no cursor cache available";
  public static final int C82105                                 = 0x00082105;
  private static final String globalCursorNotFoundMessage         = "Inconsistent cursor cache: global cursor not found";
  public static final int C82106                                 = 0x00082106;
  private static final String oracleCursorNumberMessage           = "Inconsistent cursor cache: invalid Oracle cursor number";
  public static final int C82107                                 = 0x00082107;
  private static final String programTooOldMessage                = "Program too old for runtime library";
  public static final int C82108                                 = 0x00082108;
  private static final String runtimeDescriptorMessage            = "Invalid descriptor passed to runtime library";
  public static final int C82109                                 = 0x00082109;
  private static final String hostReferenceRangeMessage           = "Inconsistent host cache: host reference is out of range";
  public static final int C82110                                 = 0x00082110;
  private static final String hostCacheEntryTypeMessage           = "Inconsistent host cache: invalid host cache entry type";
  // remote error
  public static final int  C_Remote_Database_Access              = 0x000A0100; // remote database access
  private static final String remoteAccessState                   = "08S01";
  public static final int C_Timeout_Expired                      = 0x000B0100;
  private static final String timeoutState                        = "S1T00";
  public static final int  C_Unkown_CodePageID                   = 0x000C0100; // unknown code page id
  private static final String unknownCodePageState                = "C0100";
  public static final int  C_Unkown_File_Format                  = 0x000C0101; // unknown file format
  private static final String unknownFileFormatState              = "C0101";
  public static final int  C_Unkown_Table_Version                = 0x000C0102; // unknown table version
  private static final String unknownTableVersionState            = "C0102";
  public static final int  C_Unknown_Index_Version               = 0x000C0103; // unknown index version
  private static final String unknownIndexVersionState            = "C0103";
  public static final int  C_Corrupt_Index_File                  = 0x000C0104; // corrupt index file
  private static final String corruptIndexState                   = "C0104";


  public static final int  C_Invalid_Record_Number               = 0x000C0105; // Invalid record number
  private static final String invalidRecordNumberState            = "C0105";
  
  public static final int  C_Table_or_View_Already_Exists        = 0x000C0106; // table or view exists already.
  private static final String tableExistsState                    = "S0001";

  /**
   * lookupState lists this code but returns an empty state for it, so exceptions built from it
   * carry only the vendor code.
   */
  public static final int C_OTHER_ERRORS                         = 0x00099999; // driver specified errors
  private static final String otherErrorsState                    = "99999";

  /**
   * The array index of each name equals the matching server-type constant below (TCPServer at 1
   * equals TCP_SERVER), and getServerType returns that index directly, so the order here and the
   * constants must stay in step.
   */
  public static final String[] Server_Type_Names = {
    "",
    "TCPServer",
    "UDPServer",
    "RMIServer",
    "HTTPServer",
    "FileProxy"
  };
  public static final int EMBEDDED = 0; // local
  public static final int TCP_SERVER = 1; // TCP Server
  public static final int UDP_SERVER = 2; // UDP Server
  public static final int RMI_SERVER = 3; // RMI Server
  public static final int HTTP_SERVER = 4; // HTTP Server
  public static final int FILE_PROXY = 5; // File Proxy
  /**
   * Has no slot in Server_Type_Names; getServerType returns it only through a separate
   * case-insensitive comparison with TCPCLIENT after the array search fails.
   */
  public static final int TCP_CLIENT = -1; // TCP_CLIENT


  /**
   * Lock mode compatible with Java I/O.
   */
  public static final int JAVA_COMPATIBLE_LOCK = 0x00001000;
  public static final String REMOTE_JDBC_REQUEST = "hxtt.jdbc.remote";
  public static final String OLD_JDBC_URL = "hxtt.jdbc.url";
  public static final String OLD_JDBC_Subprotocol = "hxtt.jdbc.subprotocol";
  public static final String OLD_JDBC_Database = "hxtt.jdbc.databse";
  /**
   * Column indices into each Driver_Infos row; only the four-element rows have a column at
   * SupportedDatabases_Offset, so reading that column from a three-element row throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int
      Subprotocol_Offset = 0,
      URL_Offset = 1,
      Class_Offset = 2,
      SupportedDatabases_Offset = 3;

  /**
   * Each row holds a subprotocol name, a URL prefix, a driver class name and, in some rows, a
   * description. The row index is the driver offset used by getDriverOffsset, loadDriver,
   * getConnection and driverCache, so reordering rows shifts every offset constant below.
   */
  public static final String[][]
      Driver_Infos = {
      {"hxtt:remote", "jdbc:hxtt:remote:",
       "com.valsalia.sql.remote.RemoteDriver", "Remote Access"
      },
      {
      "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver",
      "dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP"
      },
      {
      "hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver"},
      {
      "Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver",
      "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
      {
      "hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver"},
      {"CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver",
      "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"
      },
      {"hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver"},
      {"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver",
      "Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x"},
      {"hxtt:paradox", "jdbc:hxtt:paradox:",
       "com.valsalia.sql.paradox.EmbeddedDriver"},
      {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver",
      "MS Access 95/97/2000/XP/2002/2003"},
      {
      "hxtt:access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver"
      },
      {"Excel", "jdbc:excel:", "com.valsalia.sql.excel.ExcelDriver",
      "MS Excel 95/97/98/2000/2001/XP/2002/2003/2004"},
      {
      "hxtt:excel", "jdbc:hxtt:excel:", "com.valsalia.sql.excel.EmbeddedDriver"
      },
  };
  // JDBC Information
  public static final int
      REMOTE_Offset = 0,
      DBF_Offset = REMOTE_Offset + 1,
      DBF_Embedded_Offset = DBF_Offset + 1,
      Text_Offset = DBF_Embedded_Offset + 1,
      Text_Embedded_Offset = Text_Offset + 1,
      CSV_Offset = Text_Embedded_Offset + 1,
      CSV_Embedded_Offset = CSV_Offset + 1,
      Paradox_Offset = CSV_Embedded_Offset + 1,
      Paradox_Embedded_Offset = Paradox_Offset + 1,
      Access_Offset = Paradox_Embedded_Offset + 1,
      Access_Embedded_Offset = Access_Offset + 1,
      Excel_Offset = Access_Embedded_Offset + 1,
      Excel_Embedded_Offset = Excel_Offset + 1,
      Xml_Offset = Excel_Embedded_Offset + 1,
      Xml_Embedded_Offset = Xml_Offset + 1,
      ODB_Offset = Xml_Embedded_Offset + 1,
      ODB_Embedded_Offset = ODB_Offset + 1;

  /**
   * One cached Driver per Driver_Infos row, filled lazily by loadDriver or getConnection; it is
   * sized from Driver_Infos, which has to be declared above it for static initialization to see
   * the array.
   */
  private static Driver[] driverCache = new Driver[SQLState.
      Driver_Infos.length];

  /**
   * Builds a data-exception SQLException (state 22000) naming the expected type, the value's
   * runtime class and the value itself; value must be non-null because getClass is called on it.
   */
  public static final SQLException transferValueException(Object value, String expType) {
    return SQLException("Failed to get " + expType + " from " + value.getClass().getName() + ": " + value,
                        C_Data_Exception);
  } 
  /**
   * Resolves a code to its SQLState through one switch; each case returns at once, so there is no
   * fall-through except where two labels share a branch, and codes with no case reach the
   * empty-string return at the end. For example C_Syntax_Error (0x42001) returns S_Syntax_Error
   * and C_Data_Exception returns 22000.
   */
  private final static String lookupState(int code) {
    switch (code) {

    // Many of the following cases, including success and most warnings, return an empty state, the
    // same result as an unlisted code.
    case C00000:
      return "";
    case C01000:
      return "";
    case C_Cursor_Confict:
      return cursorConflictState;
    case C01002:
      return "";
    case C01003:
      return "";
    case C01004:
      return "";
    case C01005:
      return "";
    case C01006:
      return "";
    case C01007:
      return "";
    case C01008:
      return "";
    case C01009:
      return "";
    case C0100A:
      return "";

    case C_Subquery_More_Than_One_Row:
      return subqueryMoreThanOneRowState;
    case C_Subquery_More_Than_One_Column:
      return subqueryMoreThanOneColumnState;

    // Two labels share this branch, so C_Subquery_None_Row reports the same state as
    // C_Subquery_Mismatch_Column.
    case C_Subquery_Mismatch_Column:
    case C_Subquery_None_Row:
      return subqueryMismatchColumnState;

    case C_Restricted_Data_Type_Attribute_Violation:
      return restrictedDataTypeState;

    case C07007:
      return "";
    case C07008:
      return "";
    case C07009:
      return "";

    case C_Multiple_Server_Transactions:
      return multipleServerTransactionsState;
    case C_Feature_Not_Supported:
      return featureNotSupportedState;

    case C_Connection_Failure_During_Transaction:
      return transactionConnectionFailureState;
    case C08006:
      return "";
    case C_Connection_Does_Not_Exist:
      return connectionNotExistState;
    case C08004:
      return "";
    case C08002:
      return "";
    case C08001:
      return "";
    case C_Connection_Exception:
      return connectionExceptionState;

    case C21000:
      return "";

    case C_Insert_Unmatched:
      return insertUnmatchedState;

    case C_Data_Exception:
      return dataExceptionState;

    case C22021:
      return "";
    case C22018:
      return "";
    case C22015:
      return "";
    case C22012:
      return "";
    case C22011:
      return "";
    case C22009:
      return "";
    case C22008:
      return "";
    case C22007:
      return "";
    case C22005:
      return "";
    case C22003:
      return "";
    case C22002:
      return "";

    case C22022:
      return "";

    case C22001:
      return "";

    case C_Invalid_Escape_Character:
      return invalidEscapeCharState;

    case C22024:
      return "";
    case C22025:
      return "";
    case C22026:
      return "";
    case C22027:
      return "";
    case C_Integrity_Constraint_Violation:
      return integrityConstraintState;
    case C_Invalid_Parameter_Value:
      return "";
    case C_Invalid_Column_Name:
      return columnNameState;
    case C_Invalid_Column_Number:
      return columnNumberState;
    case C_Invalid_Variable_Name:
      return "";
    case C_Invalid_Function_Name:
      return functionNameState;

    case C_Invalid_IndexFile_Name:
      return indexFileNameState;

    case C_Invalid_SQL_Statement_Name:
      return statementNameState;
    case C_Invalid_Cursor_Name:
      return cursorNameState;
    case C_DuplicateCursor_Name:
      return duplicateCursorState;
    case C_Invalid_Cursor_State:
      return cursorStateState;
    case C_Invalid_Transaction_State:
      return transactionStateState;
    case C2B000:
      return "";
    case C2C000:
      return "";
    case C_Invalid_Transaction_Termination:
      return terminationState;
    case C_Invalid_Connection_Name:
      return connectionNameState;
    case C27000:
      return "";
    case C28000:
      return "";

    case C_Syntax_Error_or_Access_Violation:
      return syntaxErrorOrAccessState;
    case C_Direct_SQL_Syntax_Error:
      return directSqlSyntaxState;

    case C_Statement_Is_Closed:
      return closedStatementState;
    case C_Access_Violation:
      return accessViolationState;
    case C_Syntax_Error:
      return S_Syntax_Error;
    case C_Remote_Database_Access:
      return remoteAccessState;
    case C_Unkown_CodePageID:
      return unknownCodePageState;
    case C_Unkown_File_Format:
      return unknownFileFormatState;
    case C_Unkown_Table_Version:
      return unknownTableVersionState;
    case C_Unknown_Index_Version:
      return unknownIndexVersionState;
    case C_Corrupt_Index_File:
      return corruptIndexState;
    case C_Invalid_Record_Number:
      return invalidRecordNumberState;

    case C_Table_or_View_Already_Exists:
      return tableExistsState;
    case C_Index_Already_Exists:
      return indexExistsState;
    case C_Invalid_Catalog_Name:
      return catalogNameState;
    case C_Invalid_Schema_Name:
      return schemaNameState;
    case C_Invalid_Agrument_Value:
      return argumentValueState;

    case C_Transaction_Rollback:
      return rollbackState;

    case C_System_Errors:
      return systemErrorState;
    case C61000:
      return "";

    case C67000:
      return "";
    case C64000:
      return "";
    case C62000:
      return "";
    case C82100:
      return "";
    case C82101:
      return "";
    case C82102:
      return "";
    case C82103:
      return "";
    case C82104:
      return "";
    case C82105:
      return "";
    case C82106:
      return "";
    case C82107:
      return "";
    case C82108:
      return "";
    case C82109:
      return "";
    case C82110:
      return "";
    case C_Timeout_Expired:
      return timeoutState;
    case C_OTHER_ERRORS:
      return "";

    }
    // Reached only by codes that match no case above.
    return "";
  }

  /**
   * Uses the caller's text as the reason and the code both as vendor code and, through
   * lookupState, as the SQLState; for example C_Feature_Not_Supported yields state 0A000.
   */
  public static final SQLException SQLException(String reason, int errorCode) {
    return new SQLException(reason, lookupState(errorCode), errorCode);
  }

  /**
   * Folds a causing Throwable into the reason text: the optional message and a colon on the first
   * line, then the full stack trace of th, because the exception is built with the three-argument
   * constructor and not chained to th.
   */
  public static final SQLException SQLException(String message, Throwable th,
                                               int vendorCode) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // A null message is skipped so the reason starts directly with the stack trace instead of a
    // line reading null.
    if (message != null) {
      pw.println(message + ":");
    }
    th.printStackTrace(pw);
    return new SQLException(sw.getBuffer().toString(),
                            lookupState(vendorCode), vendorCode);
  }

  /**
   * The looked-up state doubles as the reason text, so a code whose state is empty produces an
   * exception with an empty reason and empty state.
   */
  public static final SQLException SQLException(int vendorCode) {
    String state = lookupState(vendorCode);
    return new SQLException(state, state, vendorCode);
  }

  /**
   * Example: prefix "Query" becomes "Query " followed by limitedFunctionSuffix, raised with
   * C_Feature_Not_Supported.
   */
  public static final SQLException limitedFunction(String prefix) {
    return SQLException(prefix + " " + SQLState.limitedFunctionSuffix, C_Feature_Not_Supported);
  }

  /**
   * Same mapping as the two-argument SQLException factory but builds a SQLWarning, which callers
   * can chain instead of throwing.
   */
  public static final SQLWarning SQLWarning(String reason, int errorCode) {
    return new SQLWarning(reason, lookupState(errorCode), errorCode);
  }

  /**
   * As with SQLException(int), the state is used as both reason and state, so unmapped codes give
   * an empty reason.
   */
  public static final SQLWarning SQLWarning(int vendorCode) {
    String state = lookupState(vendorCode);
    return new SQLWarning(state, state, vendorCode);
  }

  /**
   * Returns the index of the first Server_Type_Names entry equal to the trimmed name ignoring
   * case, for example " httpserver " gives HTTP_SERVER (4); otherwise TCP_CLIENT for TCPCLIENT,
   * and EMBEDDED for null or any other text.
   */
  public static final int getServerType(String serverName) {
    if (serverName != null) {
      // Trimming happens before both the array search and the TCPCLIENT check, so surrounding
      // spaces never stop a match.
      serverName = serverName.trim();
      for (int i = 0; i < Server_Type_Names.length; i++) {
        if (Server_Type_Names[i].equalsIgnoreCase(serverName)) {
          return i;
        }
      }
    }
    // Safe on null because the literal is the receiver; a null name skips the loop and ends here,
    // then falls through to EMBEDDED.
    if ("TCPCLIENT".equalsIgnoreCase(serverName)) {
      return TCP_CLIENT;
    }
    return EMBEDDED;
  }

  /**
   * Searches the subprotocol column of Driver_Infos ignoring case and returns the first matching
   * row, for example "csv" gives 5 (CSV_Offset). A non-null name that matches no row returns
   * Driver_Infos.length, and null returns -1; both lie outside the valid range that loadDriver and
   * getConnection check.
   */
  public static int getDriverOffsset(String databaseName) {
    if (databaseName != null) {
      int offset = 0;
      while (offset < Driver_Infos.length) {
        if (databaseName.equalsIgnoreCase(Driver_Infos[offset][
                                          Subprotocol_Offset])
        ) {
          return offset;
        }
        offset++;
      }
      // At this point offset equals Driver_Infos.length, not -1, so callers tell unknown from null
      // only by the returned value.
      return offset;
    }
    return -1;
  }

  /**
   * Instantiates and caches the driver for a row once; an out-of-range offset or an already filled
   * slot makes the call a no-op.
   */
  public static void loadDriver(int driverOffset) {
    if (driverOffset >= 0 && driverOffset < Driver_Infos.length &&
        driverCache[driverOffset] == null) {
      try {
        // Loads the row's class by name and calls its no-argument constructor, so the class must
        // be on the classpath and public with such a constructor.
        Driver dri = (Driver)Class.forName(Driver_Infos[
            driverOffset][Class_Offset]).newInstance();
        driverCache[driverOffset] = dri;
        // The CSV rows and the Text rows name the same driver classes and sit two rows apart
        // (Text_Offset 3 and CSV_Offset 5, Text_Embedded_Offset 4 and CSV_Embedded_Offset 6), so
        // one instance is stored in both slots and neither row loads its class a second time.
        switch (driverOffset) {
        case CSV_Offset:
        case CSV_Embedded_Offset:
          driverCache[driverOffset - 2] = dri;
          break;
        case Text_Offset:
        case Text_Embedded_Offset:
          driverCache[driverOffset + 2] = dri;
          break;
        default: ;
        }
      }
      catch (Exception ex) {}
    }
  }

  /**
   * For a valid row offset, uses the cached Driver or loads it as loadDriver does, then connects
   * through it; any other offset, including -1 and Driver_Infos.length from getDriverOffsset, goes
   * to DriverManager with the same URL and properties.
   */
  public static Connection getConnection(int driverOffset, String url,
                                         Properties info) throws SQLException {
    if (driverOffset >= 0 && driverOffset < Driver_Infos.length) {
      // The cache read and fill are not inside a lock, so two threads arriving together may each
      // create a driver and the later store overwrites the earlier.
      Driver dri = driverCache[driverOffset];
      if (dri == null) {
        try {
          dri = (Driver)Class.forName(Driver_Infos[driverOffset][
              Class_Offset]).newInstance();
          driverCache[driverOffset] = dri;
          // Same paired fill as in loadDriver: CSV and Text rows share one instance two slots
          // apart.
          switch (driverOffset) {
          case CSV_Offset:
          case CSV_Embedded_Offset:
            driverCache[driverOffset - 2] = dri;
            break;
          case Text_Offset:
          case Text_Embedded_Offset:
            driverCache[driverOffset + 2] = dri;
            break;
          default: ;
          }
        }
        catch (Exception ex) {
          // Unlike loadDriver, a load failure here is reported: the class name, a colon and the
          // full stack trace become the reason, with state 08000 from C_Connection_Exception.
          throw SQLState.SQLException("Failed to load Driver class: " +
                                      Driver_Infos[driverOffset][Class_Offset],
                                      ex,
                                      C_Connection_Exception);
        }
      }
      // Under the JDBC Driver contract, connect returns null when the driver does not accept the
      // URL, and that null is passed back to the caller unchanged.
      return dri.connect(url, info);
    }
    else {
      return DriverManager.getConnection(url, info);
    }
  }

  /**
   * Values returned by getCryptMethod; 0, returned for a missing name, is not one of these
   * constants.
   */
  public static final int Type_DES_ECB = 1;
  public static final int Type_TRIDES_ECB = 2;
  public static final int Type_BLOWFISH_ECB = 3;

  /**
   * Matches the name ignoring case, for example "blowfish" gives Type_BLOWFISH_ECB (3); null or an
   * empty name gives 0, and any other name throws a data exception with state 22000.
   */
  public static int getCryptMethod(String name) throws SQLException {
    if (name == null || name.length() == 0) {
      return 0;
    }
    else if (name.equalsIgnoreCase("DES")) {
      return Type_DES_ECB;
    }
    else if (name.equalsIgnoreCase("TRIDES")) {
      return Type_TRIDES_ECB;
    }
    else if (name.equalsIgnoreCase("BLOWFISH")) {
      return Type_BLOWFISH_ECB;
    }
    throw SQLException("Hasn't support " + name + " crypt method.",
                       C_Data_Exception);
  }

  /**
   * JAVA_1_0 and JAVA_1_1 share the value 0x0b, so the two versions cannot be told apart by
   * comparing against these constants.
   */
  public final static int JAVA_1_0 = 0x0b;
  public final static int JAVA_1_1 = 0x0b;

  public final static int JAVA_1_2 = 0x0c;
  public final static int JAVA_1_3 = 0x0d;
  public final static int JAVA_1_4 = 0x0e;
  public final static int JAVA_1_5 = 0x0f; //called 1.5.0
  public final static int JAVA_1_6 = 0x10; //called 1.6.0

  /**
   * Computed once when the class initializes; the version constants it returns are compile-time
   * constants, so their position after this field does not matter.
   */
  public final static int currentVMVersion = detectJavaVersion();

  /**
   * Returns the java version.
   */
  private static int detectJavaVersion() {
    // Reads the java.version property and maps it by prefix; the security-manager fallback below
    // guesses the version from which classes can be loaded instead.
    try {
      String javaVersion = System.getProperty("java.version");
      // Prefixes are tried from newest to oldest, and any version string without a 1.x prefix from
      // 1.0 to 1.6, such as one starting with 1.7 or 9, gets JAVA_1_5.
      if (javaVersion.startsWith("1.6")) {
        return JAVA_1_6;
      }
      else if (javaVersion.startsWith("1.5")) {
        return JAVA_1_5;
      }
      else if (javaVersion.startsWith("1.4")) {
        return JAVA_1_4;
      }
      else if (javaVersion.startsWith("1.3")) {
        return JAVA_1_3;
      }
      else if (javaVersion.startsWith("1.2")) {
        return JAVA_1_2;
      }
      else if (javaVersion.startsWith("1.1")) {
        return JAVA_1_1;
      }
      else if (javaVersion.startsWith("1.0")) {
        return JAVA_1_0;
      }
      else {
        return JAVA_1_5; //default Java 5
      }
    }
    catch (AccessControlException ex) {
      //check the class, guess the version.
      int version = JAVA_1_1; // default
      // Each class is tried in release order and version is raised only after a load succeeds, so
      // the first ClassNotFoundException stops the chain and keeps the last version reached; for
      // example, a VM that has StrictMath but not CharSequence ends at JAVA_1_3.
      try {
        Class.forName("java.lang.Void");
        version = JAVA_1_1;
        Class.forName("java.lang.ThreadLocal");
        version = JAVA_1_2;
        Class.forName("java.lang.StrictMath");
        version = JAVA_1_3;
        Class.forName("java.lang.CharSequence");
        version = JAVA_1_4;
        Class.forName("java.lang.Readable");
        version = JAVA_1_5;
        Class.forName("java.util.ServiceLoader");
        version = JAVA_1_6;
      }
      catch (ClassNotFoundException ex2) {}
      // If java.lang.Void itself cannot be loaded, the default JAVA_1_1 set before the probe is
      // returned.
      return version;
    }
  }

}

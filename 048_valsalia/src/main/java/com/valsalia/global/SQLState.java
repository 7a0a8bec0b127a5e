/*
 * Turns the driver's integer error codes into java.sql.SQLException objects. Each public int code
 * is declared beside a private String that holds either a five-character SQL state or a message
 * text. lookupSqlState switches on the code to pick one of these strings, and the two SQLException
 * factories and transferValueException put that string into the exception as its SQL state. The
 * one-argument factory also uses it as the message. The class also carries JDBC URL prefixes,
 * their precomputed lengths and driver class names. Every field is a static final String or int,
 * so no state is shared and calls may come in any order.
 */
package com.valsalia.global;

import java.sql.SQLException;

/**
 * All members are static, so callers reach everything through the class name.
 */
public final class SQLState {

  /**
   * Hex values are written so their digits echo the state string beside them, as 0x22000 beside
   * "22000". The int itself is stored in the exception as the vendor code, so 0x22000 shows up
   * there as 139264.
   */
  public static final int C00000 = 0;

  private static final String SUCCESS_CODE = "00000";
  // Warning
  public static final int C01000 = 0x1000;

  private static final String WARNING_CODE = "01000";

  /**
   * One of the codes lookupSqlState maps: 0x1001 yields CURSOR_CONFLICT_CODE, "01001", as the SQL
   * state.
   */
  public static final int C_Cursor_Confict = 0x1001;

  private static final String CURSOR_CONFLICT_CODE = "01001";

  /**
   * Codes 0x1002 through 0x100a have no case in lookupSqlState, so an exception built from any of
   * them takes its state from the default branch, not from the text declared beside it.
   */
  public static final int C01002 = 0x1002;

  private static final String DISCONNECT_ERROR_TEXT = "Disconnect error";

  public static final int C01003 = 0x1003;

  private static final String NULL_ELIMINATED_TEXT = "NULL value eliminated in set function";

  public static final int C01004 = 0x1004;

  private static final String STRING_TRUNCATED_WARNING_TEXT = "String data, right truncated";

  public static final int C01005 = 0x1005;

  private static final String INSUFFICIENT_DESCRIPTOR_TEXT = "Insufficient item descriptor areas";

  public static final int C01006 = 0x1006;

  private static final String PRIVILEGE_NOT_REVOKED_TEXT = "Privilege not revoked";

  public static final int C01007 = 0x1007;

  private static final String PRIVILEGE_NOT_GRANTED_TEXT = "Privilege not granted";

  public static final int C01008 = 0x1008;

  private static final String ZERO_BIT_PADDING_TEXT = "Implicit zero-bit padding";

  public static final int C01009 = 0x1009;

  private static final String SEARCH_CONDITION_TOO_LONG_TEXT = "Search condition too long for info schema";

  public static final int C0100A = 0x100a;

  private static final String QUERY_TOO_LONG_TEXT = "Query expression too long for info schema";

  // Subquery Error
  public static final int C_Subquery_More_Than_One_Row = 0x1427;

  /**
   * For the three subquery codes the switch returns these sentences rather than a state, so
   * SQLException(C_Subquery_More_Than_One_Row) carries this sentence as both its message and its
   * SQL state.
   */
  private static final String SUBQUERY_MULTI_ROW_TEXT = "single-row subquery returns more than one row";

  public static final int C_Subquery_More_Than_One_Column = 0x1428;

  private static final String SUBQUERY_MULTI_COLUMN_TEXT = "single-column subquery returns more than one column";

  public static final int C_Subquery_Mismatch_Column = 0x1429;

  private static final String SUBQUERY_COLUMN_MISMATCH_TEXT = "subquery returns mismatch column number";

  /**
   * 0x7001 sits beside "07001" but has no switch case, so it also ends in the default branch.
   */
  public static final int C_Unmatched_Parameter = 0x7001;

  private static final String USING_CLAUSE_MISMATCH_CODE = "07001";

  public static final int C07002 = 0x7002;

  private static final String USING_CLAUSE_MISMATCH_TEXT = "Using clause does not match target specs";

  public static final int C07003 = 0x7003;

  private static final String CURSOR_NOT_EXECUTABLE_TEXT = "Cursor specification cannot be executed";

  public static final int C07004 = 0x7004;

  private static final String USING_REQUIRED_DYNAMIC_TEXT = "Using clause required for dynamic parameters";

  public static final int C07005 = 0x7005;

  private static final String NOT_CURSOR_STATEMENT_TEXT = "Prepared statement not a cursor-specification";

  /**
   * Mapped in the switch: 0x7006 returns RESTRICTED_TYPE_CODE, "07006".
   */
  public static final int C_Restricted_Data_Type_Attribute_Violation = 0x7006;

  private static final String RESTRICTED_TYPE_CODE = "07006";

  public static final int C07007 = 0x7007;

  private static final String USING_REQUIRED_RESULT_TEXT = "Using clause required for result fields";

  public static final int C07008 = 0x7008;

  private static final String INVALID_DESCRIPTOR_COUNT_TEXT = "Invalid descriptor count";

  public static final int C07009 = 0x7009;

  private static final String INVALID_DESCRIPTOR_INDEX_TEXT = "Invalid descriptor index";

  // Connection
  public static final int C_Connection_Exception = 0x8000;

  private static final String CONNECTION_EXCEPTION_CODE = "08000";

  public static final int C08001 = 0x8001;

  private static final String CLIENT_CONNECT_FAILED_TEXT = "Client unable to establish connection";

  public static final int C08002 = 0x8002;

  private static final String CONNECTION_NAME_IN_USE_TEXT = "Connection name in use";

  /**
   * 0x8003 maps to "08003". C_Statement_Is_Closed, further down, maps to the same state through
   * its own constant. Both therefore report one SQL state with different vendor codes: 0x8003 =
   * 32771 and 0x42003 = 270339.
   */
  public static final int C_Connection_Does_Not_Exist = 0x8003;

  private static final String CONNECTION_NOT_EXIST_CODE = "08003";

  public static final int C08004 = 0x8004;

  private static final String SERVER_REJECTED_TEXT = "Server rejected the connection";

  public static final int C08006 = 0x8006;

  private static final String CONNECTION_FAILURE_TEXT = "Connection failure";

  public static final int C08007 = 0x8007;

  private static final String CONNECTION_FAILURE_TRANSACTION_TEXT = "Connection failure during transaction";

  /**
   * 0xa000 maps to "0A000"; the hex letter lines up with the letter in the state string.
   */
  public static final int C_Feature_Not_Supported = 0xa000;

  private static final String FEATURE_NOT_SUPPORTED_CODE = "0A000";

  public static final int C0A001 = 0xa001;

  private static final String MULTIPLE_TRANSACTIONS_TEXT = "Multiple server transactions";

  // CARDINALIYY
  public static final int C21000 = 0x21000;

  private static final String CARDINALITY_VIOLATION_TEXT = "Cardinality violation";

  /**
   * 0x21001 maps to "21S01". The S in that state does not follow the hex digits, so the state must
   * be read from this constant and cannot be derived from the code.
   */
  public static final int C_Insert_Unmatched = 0x21001;

  private static final String INSERT_UNMATCHED_CODE = "21S01";

  // Data Exception
  public static final int C_Data_Exception = 0x22000;

  /**
   * C_Data_Exception is the code transferValueException passes, so conversion failures carry the
   * state "22000".
   */
  private static final String DATA_EXCEPTION_CODE = "22000";

  /**
   * Of the codes in the 0x22001 to 0x22027 run, only C_Invalid_Escape_Character has a switch case.
   * The others, including C_Invalid_Parameter_Value, end in the default branch.
   */
  public static final int C22001 = 0x22001;

  private static final String STRING_TRUNCATED_TEXT = "String data, right truncated";

  public static final int C22002 = 0x22002;

  private static final String INDICATOR_REQUIRED_TEXT = "Indicator variable required but not supplied";

  public static final int C22003 = 0x22003;

  private static final String NUMERIC_OUT_OF_RANGE_TEXT = "Numeric value out of range";

  public final static int C22005 = 0x22005;

  private final static String ASSIGNMENT_ERROR_TEXT = "Error in assignment";

  public final static int C22007 = 0x22007;

  private final static String INVALID_DATETIME_FORMAT_TEXT = "Invalid datetime format ";

  public final static int C22008 = 0x22008;

  private final static String DATETIME_OVERFLOW_TEXT = "Datetime field overflow";

  public final static int C22009 = 0x22009;

  private final static String INVALID_TIMEZONE_TEXT = "Invalid time zone displacement value";

  public static final int C22011 = 0x22011;

  private static final String SUBSTRING_ERROR_TEXT = "Substring error";

  public static final int C22012 = 0x22012;

  private static final String DIVISION_BY_ZERO_TEXT = "Division by zero";

  public static final int C22015 = 0x22015;

  private static final String INTERVAL_OVERFLOW_TEXT = "Interval field overflow";

  public static final int C22018 = 0x22018;

  private static final String INVALID_CAST_CHAR_TEXT = "Invalid character value for cast specification";

  /**
   * 0x22019 maps to "22019", the one state in this run that lookupSqlState returns.
   */
  public static final int C_Invalid_Escape_Character = 0x22019;

  private static final String INVALID_ESCAPE_CHAR_CODE = "22019";

  public static final int C22021 = 0x22021;

  private static final String CHAR_NOT_IN_REPERTOIRE_TEXT = "Character not in repertoire";

  public static final int C22022 = 0x22022;

  private static final String INDICATOR_OVERFLOW_TEXT = "Indicator overflow";

  public static final int C_Invalid_Parameter_Value = 0x22023;

  private static final String INVALID_PARAMETER_CODE = "22023";

  public static final int C22024 = 0x22024;

  private static final String UNTERMINATED_STRING_TEXT = "Unterminated C string";

  public static final int C22025 = 0x22025;
  
  private static final String INVALID_ESCAPE_TEXT = "Invalid escape sequence";

  public static final int C22026 = 0x22026;

  private static final String LENGTH_MISMATCH_TEXT = "String data, length mismatch ";

  public static final int C22027 = 0x22027;

  private static final String TRIM_ERROR_TEXT = "Trim error";
  
  // CONSTRAINT
  public static final int C_Integrity_Constraint_Violation = 0x23000;

  private static final String INTEGRITY_VIOLATION_CODE = "23000";

  // Cursor
  public static final int C_Invalid_Cursor_State = 0x24000;

  private final static String INVALID_CURSOR_STATE_CODE = "24000";

  // TRANSACTION
  public static final int C25000 = 0x25000;

  private final static String INVALID_TRANSACTION_STATE_TEXT = "Invalid transaction state";

  // Statement name
  public static final int C_Invalid_SQL_Statement_Name = 0x26000;

  private final static String INVALID_STATEMENT_NAME_CODE = "26000";

  // Trigger changed
  public static final int C27000 = 0x27000;

  private final static String TRIGGERED_CHANGE_TEXT = "Triggered data change violation";

  public static final int C28000 = 0x28000;

  private final static String INVALID_AUTHORIZATION_TEXT = "Invalid authorization specification";
  
  /**
   * 0x2a000 maps to "2A000". None of the codes named only by digits, such as C25000, C27000,
   * C28000 or C2B000, has a case in the switch.
   */
  public static final int C_Direct_SQL_Syntax_Error = 0x2a000;

  private final static String DIRECT_SQL_SYNTAX_CODE = "2A000";

  
  public static final int C2B000 = 0x2b000;

  private final static String DEPENDENT_PRIVILEGE_TEXT = "Dependent privilege descriptors still exist";

  
  public static final int C2C000 = 0x2c000;

  private final static String INVALID_CHARSET_TEXT = "Invalid character set name";

  
  public static final int C2D000 = 0x2d000;

  private final static String INVALID_TRANSACTION_END_TEXT = "Invalid transaction termination";

  
  public static final int C_Invalid_Connection_Name = 0x2e000;

  private final static String INVALID_CONNECTION_NAME_CODE = "2E000";

  
  public final static int C_Invalid_Cursor_Name = 0x34000;
  
  private final static String INVALID_CURSOR_NAME_CODE = "34000";

  
  // duplicate cursor
  public static final int C_DuplicateCursor_Name = 0x3c000;

  private final static String DUPLICATE_CURSOR_CODE = "3C000";

  
  // invalid comumn name
  public static final int C_Invalid_Column_Name = 0x34101; 
  
  /**
   * 0x34101 maps to "S0022", a state that does not echo the code's digits. The name-related codes
   * that follow use 0x341xx values.
   */
  private final static String INVALID_COLUMN_NAME_CODE = "S0022";
  

  // invalid variable
  public static final int C_Invalid_Variable_Name = 0x34102;
  
  private static final String INVALID_VARIABLE_NAME_TEXT = "Invalid variable name";
  
  
  // invalid function name
  public static final int C_Invalid_Function_Name = 0x34103;
  
  /**
   * For C_Invalid_Function_Name the switch returns this text itself as the state string, and
   * C_Invalid_IndexFile_Name likewise returns the text below.
   */
  private static final String INVALID_FUNCTION_NAME_TEXT = "Invalid funciton name";

  
  // invalid index file name
  public static final int C_Invalid_IndexFile_Name = 0x34104;
  
  private static final String INVALID_INDEX_FILE_NAME_TEXT = "Invalid index file name";
  
  
  public static final int C_Invalid_Column_Number = 0x35102;
  
  /**
   * 0x35102 maps to "S1002", and 0x35109 below maps to "S1009". Neither S-prefixed state can be
   * rebuilt from its hex code.
   */
  private static final String INVALID_COLUMN_NUMBER_CODE = "S1002";
  
  
  public static final int C_Invalid_Agrument_Value = 0x35109;
 
  private static final String INVALID_ARGUMENT_CODE = "S1009";

  
  public static final int C_Invalid_Schema_Name = 0x3f000;

  private final static String INVALID_SCHEMA_CODE = "3F000";

  
  public static final int C_Transaction_Rollback = 0x40000;

  private final static String TRANSACTION_ROLLBACK_CODE = "40000";

  
  public static final int C_Syntax_Error_or_Access_Violation = 0x42000;

  private final static String SYNTAX_ERROR_CODE = "42000";

  public final static int C_Syntax_Error = 0x42001;
  /**
   * Public alias of SYNTAX_ERROR_CODE, so callers can compare getSQLState() against the "42000"
   * that both syntax codes produce.
   */
  public final static String S_Syntax_Error = SYNTAX_ERROR_CODE;

  
  public static final int C_Access_Violation = 0x42002;

  /**
   * C_Access_Violation maps to this text, not to a five-character state.
   */
  private final static String ACCESS_VIOLATION_TEXT = "Access violation";

  
  public static final int C_Statement_Is_Closed = 0x42003;
  
  /**
   * Same "08003" value as CONNECTION_NOT_EXIST_CODE, used only by the C_Statement_Is_Closed case.
   */
  private final static String CONNECTION_NOT_EXIST_ALT_CODE = "08003";

  
  public static final int C_Index_Already_Exists = 0x42f11;
  
  /**
   * 0x42f11 maps to "S0021", and C_Table_or_View_Already_Exists below maps to "S0001".
   */
  private final static String INDEX_EXISTS_CODE = "S0021";
  
  
  /**
   * 0x60000 maps to "60000". C61000 through C82110, which follow it, have no switch case.
   */
  public static final int C_System_Errors = 0x60000;

  private final static String SYSTEM_ERROR_CODE = "60000";

  public static final int C61000 = 0x61000;

  private final static String RESOURCE_ERROR_TEXT = "Resource error";

  public static final int C62000 = 0x62000;

  private final static String MULTI_THREADED_ERROR_TEXT = "Multi-threaded server and detached process errors";

  public static final int C64000 = 0x64000;

  private final static String CONTROL_FILE_ERROR_TEXT = "Control file, database file, and redo file errors; archival and media recovery errors";

  public static final int C67000 = 0x67000;

  private final static String LICENSING_ERROR_TEXT = "Licensing errors";

  public static final int C82100 = 0x82100;

  private final static String OUT_OF_MEMORY_TEXT = "Out of memory (could not allocate)";

  
  public static final int C82101 = 0x82101;

  private final static String CURSOR_CACHE_MISMATCH_TEXT = "Inconsistent cursor cache: unit cursor/global cursor mismatch";

  
  public static final int C82102 = 0x82102;

  private final static String CURSOR_CACHE_NO_ENTRY_TEXT = "Inconsistent cursor cache: no global cursor entry";

  
  public static final int C82103 = 0x82103;

  private final static String CURSOR_CACHE_OUT_OF_RANGE_TEXT = "Inconsistent cursor cache: out of range cursor cache reference";

  
  public static final int C82104 = 0x82104;

  private final static String HOST_CACHE_NO_CURSOR_TEXT = "Inconsistent host cache: no cursor cache available";

  
  public static final int C82105 = 0x82105;

  private final static String CURSOR_CACHE_NOT_FOUND_TEXT = "Inconsistent cursor cache: global cursor not found";

  
  public static final int C82106 = 0x82106;

  private final static String CURSOR_CACHE_INVALID_NUMBER_TEXT = "Inconsistent cursor cache: invalid Oracle cursor number";

  
  public static final int C82107 = 0x82107;

  private final static String PROGRAM_TOO_OLD_TEXT = "Program too old for runtime library";

  
  public static final int C82108 = 0x82108;

  private final static String INVALID_DESCRIPTOR_TEXT = "Invalid descriptor passed to runtime library";

  
  public static final int C82109 = 0x82109;

  private final static String HOST_REFERENCE_RANGE_TEXT = "Inconsistent host cache: host reference is out of range";
  
  
  public static final int C82110 = 0x82110;
  
  private final static String HOST_CACHE_ENTRY_TYPE_TEXT = "Inconsistent host cache: invalid host cache entry type";
  
  /**
   * 0xa0100 maps to "08S01", and 0xb0100 below maps to "S1T00"; neither state follows its code's
   * digits.
   */
  public static final int C_Remote_Database_Access = 0xa0100;

  private final static String REMOTE_DATABASE_ACCESS_CODE = "08S01";

  public static final int C_Timeout_Expired = 0xb0100;

  private final static String TIMEOUT_EXPIRED_CODE = "S1T00";

  
  // Undefined Unkown Codepage ID
  public static final int C_Unkown_CodePageID = 0xc0100;
  
  /**
   * The four C_Unkown_* codes, C_Corrupt_CSVIndexFile and C_Invalid_Record_Number map to these
   * texts. So SQLException(C_Unkown_CodePageID) gives an exception whose message and SQL state are
   * both "Unknown CodePageID".
   */
  private final static String UNKNOWN_CODEPAGE_TEXT = "Unknown CodePageID";

  
  // Undefined Unknown FlexFileHeader
  public static final int C_Unkown_FlexFile = 0xc0101;
  
  private final static String UNKNOWN_FLEXFILE_TEXT = "Unknown FlexFile Format";

  
  // Undefined Unkown LOB File header
  public static final int C_Unkown_LOBFile = 0xc0102;
  
  private final static String UNKNOWN_LOB_FILE_TEXT = "Unknown Large Object File Format";

  
  // Undefined Unknown CSV Index File header
  public static final int C_Unkown_CSVIndexFile = 0xc0103;
  
  private final static String UNKNOWN_CSV_INDEX_TEXT = "Unknown CSV Index File Format";
  
  // Undefined Corrupt CSV Index File header
  public static final int C_Corrupt_CSVIndexFile = 0xc0104;
  
  private final static String CORRUPT_CSV_INDEX_TEXT = "Corrupt CSV Index File";
  
  // Undefined Invalid Record Number
  public static final int C_Invalid_Record_Number = 0xc0105;
  
  private final static String INVALID_RECORD_NUMBER_TEXT = "Invalid Record Number";

  
  public final static int C_Table_or_View_Already_Exists = 0xc0106;
  
  /**
   * Returned for C_Table_or_View_Already_Exists.
   */
  private final static String TABLE_EXISTS_CODE = "S0001";
  
  
  // Undefined error code
  public static final int C_OTHER_ERRORS = 0x99999;
  
  private final static String OTHER_ERRORS_CODE = "99999";




  
  public static final String OLD_JDBC_URL = "hxtt.jdbc.url";

  public static final String REMOTE_JDBC_REQUEST = "hxtt.jdbc.remote";
  
  
  /**
   * The class name is held only as text, so this class has no compile-time link to the named
   * driver class.
   */
  public static final String REMOTE_ACCESS_DRIVER_NAME = "com.valsalia.sql.rmi.RemoteAccessDriver";// remote access
                                                                                         // driver

  public static final String REMOTE_ACCESS_URL = "jdbc:hxtt:rmi:";

  /**
   * Length of the prefix, 14 characters, computed once when the class loads. In a URL that begins
   * with the prefix, this is the index where the text after the prefix starts.
   */
  public static final int REMOTE_ACCESS_URL_Offset = REMOTE_ACCESS_URL.length();


  public static final String REMOTE_OBJECT_NAME = "HxttDriverServer30";

  
  public static final String DIRECT_ACCESS_DBF_DRIVER_NAME = "com.valsalia.sql.dbf.DirectAccessDriver";// direct dbf
  public static final String DIRECT_ACCESS_DBF_URL = "jdbc:hxtt:dbf:";
  /**
   * 14, the length of the 14-character direct DBF prefix.
   */
  public static final int DIRECT_ACCESS_DBF_URL_Offset = DIRECT_ACCESS_DBF_URL.length();
  public static final String DBF_DRIVER_NAME = "com.valsalia.sql.dbf.DBFDriver"; // generic dbf access driver
  public static final String DBF_URL = "jdbc:dbf:";
  /**
   * 9, the length of "jdbc:dbf:". The two DBF prefixes differ at their sixth character, h against
   * d, so a URL never begins with both.
   */
  public static final int DBF_URL_Offset = DBF_URL.length();
  

  public static final String DIRECT_ACCESS_Text_DRIVER_NAME = "com.valsalia.sql.text.DirectAccessDriver";// direct ASCII
                                                                                                 // access
  public static final String DIRECT_ACCESS_Text_URL = "jdbc:hxtt:text:";
  /**
   * 15, the length of "jdbc:hxtt:text:".
   */
  public static final int DIRECT_ACCESS_Text_URL_Offset = DIRECT_ACCESS_Text_URL.length();
  
  public static final String Text_DRIVER_NAME = "com.valsalia.sql.text.TextDriver"; // generic ASCII access driver
  public static final String Text_URL = "jdbc:text:";
  /**
   * 10, the length of "jdbc:text:".
   */
  public static final int Text_URL_Offset = Text_URL.length();
  
  
  
  public static final int JAVA_COMPATIBLE_LOCK = 0x100;
  
  
  /**
   * Builds the message from the target type name, the runtime class of v and v's string form. For
   * example, v = Integer 5 and fromType "Date" give "Failed to get Date from java.lang.Integer:
   * 5", with state "22000". v must be non-null, since v.getClass() throws NullPointerException on
   * null.
   */
  public static final SQLException transferValueException(Object v, String fromType ) {
      return SQLException(
              "Failed to get " + fromType
                      + " from " + v.getClass().getName() + ": " + v,
                      C_Data_Exception);
  }
  
  
  // Maps an error code to its SQL state; some codes map to a message text instead
  private static final String lookupSqlState(int code) {
    // Each case assigns s and then breaks. The only shared body is the stacked pair of
    // syntax-error labels, so no case falls into another.
    String s;

    // Case labels must be distinct compile-time constants. Adding a code whose value equals one
    // already listed stops this switch from compiling.
    switch (code) {
    case C_Cursor_Confict:
      s = CURSOR_CONFLICT_CODE;
      break;

    case C_Restricted_Data_Type_Attribute_Violation:
      s = RESTRICTED_TYPE_CODE;
      break;

    case C_Connection_Exception:
      s = CONNECTION_EXCEPTION_CODE;
      break;

    case C_Connection_Does_Not_Exist:
      s = CONNECTION_NOT_EXIST_CODE;
      break;

    case C_Feature_Not_Supported:
      s = FEATURE_NOT_SUPPORTED_CODE;
      break;

    case C_Insert_Unmatched:
      s = INSERT_UNMATCHED_CODE;
      break;

    case C_Data_Exception:
      s = DATA_EXCEPTION_CODE;
      break;

    case C_Invalid_Escape_Character:
      s = INVALID_ESCAPE_CHAR_CODE;
      break;
      
    case C_Integrity_Constraint_Violation:
      s = INTEGRITY_VIOLATION_CODE;
      break;

    case C_Invalid_Cursor_Name:
      s = INVALID_CURSOR_NAME_CODE;
      break;
      
    case C_Invalid_Cursor_State:
      s = INVALID_CURSOR_STATE_CODE;
      break;      
      
    case C_Invalid_SQL_Statement_Name:
      s = INVALID_STATEMENT_NAME_CODE;
      break;
    
    case C_Direct_SQL_Syntax_Error:
      s = DIRECT_SQL_SYNTAX_CODE;
      break;
      
    case C_Invalid_Connection_Name:
      s = INVALID_CONNECTION_NAME_CODE;
      break;
     
    case C_Invalid_Column_Name:
      s = INVALID_COLUMN_NAME_CODE;
      break;

    // Returns message text rather than a state. So do the index-file, unknown-file, corrupt-index,
    // record-number, subquery and access-violation cases.
    case C_Invalid_Function_Name:
      s = INVALID_FUNCTION_NAME_TEXT;
      break;
      
    case C_Invalid_IndexFile_Name:
      s = INVALID_INDEX_FILE_NAME_TEXT;
      break;

    case C_Invalid_Column_Number:
      s = INVALID_COLUMN_NUMBER_CODE;
      break;

    case C_Invalid_Agrument_Value:
      s = INVALID_ARGUMENT_CODE;
      break;
      
    case C_DuplicateCursor_Name:
      s = DUPLICATE_CURSOR_CODE;
      break;
      
    case C_Unkown_CodePageID:
      s = UNKNOWN_CODEPAGE_TEXT;
      break;

    case C_Unkown_FlexFile:
      s = UNKNOWN_FLEXFILE_TEXT;
      break;

    case C_Unkown_LOBFile:
      s = UNKNOWN_LOB_FILE_TEXT;
      break;
    
    case C_Unkown_CSVIndexFile:
      s = UNKNOWN_CSV_INDEX_TEXT;
      break;
      
    case C_Corrupt_CSVIndexFile: 
      s = CORRUPT_CSV_INDEX_TEXT;
      break;
      
    case C_Invalid_Record_Number:
      s = INVALID_RECORD_NUMBER_TEXT;
      break;

    case C_Invalid_Schema_Name:
      s = INVALID_SCHEMA_CODE;
      break;

    case  C_Subquery_More_Than_One_Row:
        s = SUBQUERY_MULTI_ROW_TEXT;
        break;

    case  C_Subquery_More_Than_One_Column:
        s = SUBQUERY_MULTI_COLUMN_TEXT;
        break;

    case  C_Subquery_Mismatch_Column:
        s = SUBQUERY_COLUMN_MISMATCH_TEXT;
        break;
      
    // Stacked labels: 0x42000 and 0x42001 both give "42000", while keeping their own vendor codes
    // in the exception.
    case C_Syntax_Error_or_Access_Violation:
    case C_Syntax_Error:
      s = SYNTAX_ERROR_CODE;
      break;

    case C_Access_Violation:
      s = ACCESS_VIOLATION_TEXT;
      break;

    // A closed statement is reported with the same state as a missing connection, "08003".
    case C_Statement_Is_Closed:
      s = CONNECTION_NOT_EXIST_ALT_CODE;
      break;
      
    case C_Index_Already_Exists:
        s = INDEX_EXISTS_CODE;
        break;

    case C_Table_or_View_Already_Exists:
        s = TABLE_EXISTS_CODE;
        break;

    case C_System_Errors:
      s = SYSTEM_ERROR_CODE;
      break;

    case C_Remote_Database_Access:
      s = REMOTE_DATABASE_ACCESS_CODE;
      break;

    case C_Timeout_Expired:
        s = TIMEOUT_EXPIRED_CODE;
        break;

    // Reached for every code not listed, such as C22003, C_Invalid_Variable_Name,
    // C_Transaction_Rollback and C_OTHER_ERRORS, and for any int that is not a declared code.
    default:
      s = "";
      break;
    }        
    
    return s;
  }

  /**
   * The message is e as given, the state is whatever lookupSqlState returns for errorCode, and the
   * vendor code is errorCode. For example, ("bad", C_Data_Exception) gives state "22000" and
   * vendor code 139264.
   */
  public static final SQLException SQLException(String e, int errorCode) {
    // Method names and type names live in separate namespaces in Java, so new SQLException here
    // builds java.sql.SQLException and does not call this factory.
    return new SQLException(e, lookupSqlState(errorCode), errorCode);
  }
  
  /**
   * With no caller message, the looked-up string serves as both message and state.
   */
  public static final SQLException SQLException(int errorCode) {
      String sqlState = lookupSqlState(errorCode);
      // For text-mapped codes the message and state are the same sentence. For state-mapped codes
      // such as C_Data_Exception, the message is just "22000".
      return new SQLException(sqlState, sqlState, errorCode);
  }
}

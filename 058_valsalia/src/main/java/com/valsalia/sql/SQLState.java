/*
 * Holds fixed status codes and messages plus driver names, URL prefixes and key strings, all as
 * public static final fields with no methods. Each status is a pair: an int C-constant and a
 * String S-constant with the same suffix, so reporting code takes the number from one and the text
 * from the other. Where the suffix is five characters, the int's hexadecimal digits repeat it,
 * e.g. C22012 is 0x22012. The second part groups each driver class name with its URL prefix and
 * that prefix's length.
 */
package com.valsalia.sql;

/**
 * This class is SQLCODE/SQLSTATE define.
 */
public final class SQLState
{
  /**
   * Zero means success and every other code here is nonzero, so a test against C00000 separates
   * success from all warnings and errors.
   */
  public final static int    C00000 = 0x0000 ;
  public final static String S00000 = "Successful completion" ;
  /**
   * Class 01 codes lose their leading zero in hex: the name 01000 becomes 0x1000, which is 4096 in
   * decimal, and its subcodes run consecutively from 0x1001 to 0x100A.
   */
  public final static int    C01000 = 0x1000 ;
  public final static String S01000 = "Warning" ;
  /**
   * Named by meaning rather than digits, yet it still sits at 0x1001 between C01000 and C01002, so
   * a numeric range check over class 01 includes it.
   */
  public final static int    C_Cursor_Confict = 0x1001 ;
  public final static String S_Cursor_Confict = "Cursor operation conflict" ;
  public final static int    C01002 = 0x1002 ;
  public final static String S01002 = "Disconnect error" ;
  public final static int    C01003 = 0x1003 ;
  public final static String S01003 = "NULL value eliminated in set function" ;
  /**
   * S01004 has the same text as S22001 but the codes differ (0x1004 versus 0x22001), so the
   * message alone cannot tell this warning from the data exception.
   */
  public final static int    C01004 = 0x1004 ;
  public final static String S01004 = "String data, right truncated" ;
  public final static int    C01005 = 0x1005 ;
  public final static String S01005 = "Insufficient item descriptor areas" ;
  public final static int    C01006 = 0x1006 ;
  public final static String S01006 = "Privilege not revoked" ;
  public final static int    C01007 = 0x1007 ;
  public final static String S01007 = "Privilege not granted" ;
  public final static int    C01008 = 0x1008 ;
  public final static String S01008 = "Implicit zero-bit padding" ;
  public final static int    C01009 = 0x1009 ;
  public final static String S01009 = "Search condition too long for info schema" ;
  public final static int    C0100A = 0x100A ;
  public final static String S0100A = "Query expression too long for info schema" ;
  /**
   * 0x2000 is where the digits 02000 would fall, which keeps the no-data status numerically
   * between the warnings and the dynamic SQL errors.
   */
  public final static int    C_No_Data = 0x2000 ;
  public final static String S_No_Data = "No data" ;
  /**
   * Class 07 spans 0x7000 to 0x7009; C_Unmatched_Parameter fills the 0x7001 slot, so there is no
   * C07001.
   */
  public final static int    C07000 = 0x7000 ;
  public final static String S07000 = "Dynamic SQL error" ;
  public final static int    C_Unmatched_Parameter = 0x7001 ;
  public final static String S_Unmatched_Parameter = "Using clause does not match parameter specs" ;
  public final static int    C07002 = 0x7002 ;
  public final static String S07002 = "Using clause does not match target specs" ;
  public final static int    C07003 = 0x7003 ;
  public final static String S07003 = "Cursor specification cannot be executed" ;
  public final static int    C07004 = 0x7004 ;
  public final static String S07004 = "Using clause required for dynamic parameters" ;
  public final static int    C07005 = 0x7005 ;
  public final static String S07005 = "Prepared statement not a cursor-specification" ;
  public final static int    C07006 = 0x7006 ;
  public final static String S07006 = "Restricted data type attribute violation" ;
  public final static int    C07007 = 0x7007 ;
  public final static String S07007 = "Using clause required for result fields" ;
  public final static int    C07008 = 0x7008 ;
  public final static String S07008 = "Invalid descriptor count" ;
  public final static int    C07009 = 0x7009 ;
  public final static String S07009 = "Invalid descriptor index" ;
  /**
   * Class 08 spans 0x8000 to 0x8007, with the class base and slot 0x8005 given descriptive names
   * instead of digits.
   */
  public final static int    C_Connection_Exception = 0x8000 ;
  public final static String S_Connection_Exception = "Connection exception" ;
  public final static int    C08001 = 0x8001 ;
  public final static String S08001 = "Client unable to establish connection" ;
  public final static int    C08002 = 0x8002 ;
  public final static String S08002 = "Connection name in use" ;
  public final static int    C08003 = 0x8003 ;
  public final static String S08003 = "Connection does not exist" ;
  public final static int    C08004 = 0x8004 ;
  public final static String S08004 = "Server rejected the connection" ;
  public final static int    C_Connection_IS_CLOSED = 0x8005 ;
  public final static String S_Connection_IS_CLOSED = "Connection has been closed" ;
  public final static int    C08006 = 0x8006 ;
  public final static String S08006 = "Connection failure" ;
  public final static int    C08007 = 0x8007 ;
  public final static String S08007 = "Connection failure during transaction" ;
  /**
   * The leading zero of 0A drops as well, so 0A000 becomes 0xA000 (40960); it stays distinct from
   * C_Remote_Database_Access at 0xA0100, which has one more hex digit.
   */
  public final static int    C0A000 = 0xA000 ;
  public final static String S0A000 = "Feature not supported" ;
  public final static int    C0A001 = 0xA001 ;
  public final static String S0A001 = "Multiple server transactions" ;
  /**
   * From class 21 on, codes have five hex digits and read directly as the name, e.g. 0x21000 is
   * 135168 in decimal.
   */
  public final static int    C21000 = 0x21000 ;
  public final static String S21000 = "Cardinality violation" ;
  /**
   * Class 22 bases at 0x22000; its subcodes skip some digits (none is defined for 22004, 22006 or
   * 22010), and slots 0x22019 and 0x22023 carry descriptive names.
   */
  public final static int    C_Data_Exception = 0x22000 ;
  public final static String S_Data_Exception = "Data exception" ;
  public final static int    C22001 = 0x22001 ;
  public final static String S22001 = "String data, right truncated" ;
  public final static int    C22002 = 0x22002 ;
  public final static String S22002 = "Indicator variable required but not supplied" ;
  public final static int    C22003 = 0x22003 ;
  public final static String S22003 = "Numeric value out of range" ;
  public final static int    C22005 = 0x22005 ;
  public final static String S22005 = "Error in assignment" ;
  public final static int    C22007 = 0x22007 ;
  public final static String S22007 = "Invalid datetime format " ;
  public final static int    C22008 = 0x22008 ;
  public final static String S22008 = "Datetime field overflow" ;
  public final static int    C22009 = 0x22009 ;
  public final static String S22009 = "Invalid time zone displacement value" ;
  public final static int    C22011 = 0x22011 ;
  public final static String S22011 = "Substring error" ;
  public final static int    C22012 = 0x22012 ;
  public final static String S22012 = "Division by zero" ;
  public final static int    C22015 = 0x22015 ;
  public final static String S22015 = "Interval field overflow" ;
  public final static int    C22018 = 0x22018 ;
  public final static String S22018 = "Invalid character value for cast specification" ;
  public final static int    C_Invalid_Escape_Character = 0x22019 ;
  public final static String S_Invalid_Escape_Character = "Invalid escape character" ;
  public final static int    C22021 = 0x22021 ;
  public final static String S22021 = "Character not in repertoire" ;
  public final static int    C22022 = 0x22022 ;
  public final static String S22022 = "Indicator overflow" ;
  public final static int    C_Invalid_Parameter_Value = 0x22023 ;
  public final static String S_Invalid_Parameter_Value = "Invalid parameter value" ;
  public final static int    C22024 = 0x22024 ;
  public final static String S22024 = "Unterminated C string" ;
  public final static int    C22025 = 0x22025 ;
  public final static String S22025 = "Invalid escape sequence" ;
  public final static int    C22026 = 0x22026 ;
  public final static String S22026 = "String data, length mismatch " ;
  public final static int    C22027 = 0x22027 ;
  public final static String S22027 = "Trim error" ;
  /**
   * Classes 23 through 2E each define only a base code ending in 000, with no subcodes.
   */
  public final static int    C_Integrity_Constraint_Violation = 0x23000 ;
  public final static String S_Integrity_Constraint_Violation = "Integrity constraint violation" ;
  public final static int    C_Invalid_Cursor_State = 0x24000 ;
  public final static String S_Invalid_Cursor_State = "Invalid cursor state" ;
  public final static int    C25000 = 0x25000 ;
  public final static String S25000 = "Invalid transaction state" ;
  public final static int    C_Invalid_SQL_Statement_Name = 0x26000 ;
  public final static String S_Invalid_SQL_Statement_Name = "Invalid SQL statement name" ;
  public final static int    C27000 = 0x27000 ;
  public final static String S27000 = "Triggered data change violation" ;
  public final static int    C28000 = 0x28000 ;
  public final static String S28000 = "Invalid authorization specification" ;
  public final static int    C_Direct_SQL_Syntax_Error = 0x2A000 ;
  public final static String S_Direct_SQL_Syntax_Error = "Direct SQL syntax error or access rule violation" ;
  public final static int    C2B000 = 0x2B000 ;
  public final static String S2B000 = "Dependent privilege descriptors still exist" ;
  public final static int    C2C000 = 0x2C000 ;
  public final static String S2C000 = "Invalid character set name" ;
  public final static int    C2D000 = 0x2D000 ;
  public final static String S2D000 = "Invalid transaction termination" ;
  public final static int    C_Invalid_Connection_Name = 0x2E000 ;
  public final static String S_Invalid_Connection_Name = "Invalid connection name" ;
  public final static int    C_Invalid_Cursor_Name = 0x34000 ;
  public final static String S_Invalid_Cursor_Name = "Invalid cursor name" ;
  /**
   * 0x3C000 puts the duplicate-cursor status in class 3C, apart from the invalid-cursor code
   * 0x34000 in class 34.
   */
  public final static int    C_DuplicateCursor_Name = 0x3C000 ;
  public final static String S_DuplicateCursor_Name = "Duplicate cursor name" ;
  /**
   * 0x34101 to 0x34104 extend class 34 below its base 0x34000, so telling the class by number
   * takes a range test such as 0x34000 to 0x34FFF, not equality with the base.
   */
  public final static int    C_Invalid_Column_Name = 0x34101 ;
  public final static String S_Invalid_Column_Name = "Invalid column name" ;
  public final static int    C_Invalid_Variable_Name = 0x34102 ;
  public final static String S_Invalid_Variable_Name = "Invalid variable name" ;
  public final static int    C_Invalid_Function_Name = 0x34103 ;
  public final static String S_Invalid_Function_Name = "Invalid funciton name" ;
  public final static int    C_Invalid_IndexFile_Name = 0x34104 ;
  public final static String S_Invalid_IndexFile_Name = "Invalid index file name" ;
  public final static int    C3D000 = 0x3D000 ;
  public final static String S3D000 = "Invalid catalog name" ;
  public final static int    C_Invalid_Schema_Name = 0x3F000 ;
  public final static String S_Invalid_Schema_Name = "Invalid schema name" ;
  /**
   * Class 40 has base 0x40000 and subcodes 0x40001 to 0x40003; S40002 repeats the text of
   * S_Integrity_Constraint_Violation while its code differs from 0x23000.
   */
  public final static int    C_Transaction_Rollback = 0x40000 ;
  public final static String S_Transaction_Rollback = "Transaction rollback" ;
  public final static int    C40001 = 0x40001 ;
  public final static String S40001 = "Serialization failure" ;
  public final static int    C40002 = 0x40002 ;
  public final static String S40002 = "Integrity constraint violation" ;
  public final static int    C40003 = 0x40003 ;
  public final static String S40003 = "Statement completion unknown" ;
  public final static int    C_Syntax_Error_or_Access_Violation = 0x42000 ;
  public final static String S_Syntax_Error_or_Access_Violation = "Syntax error or access violation" ;
  /**
   * This and C_Syntax_Error_or_Access_Violation share the same message with codes 0x42001 and
   * 0x42000, so only the int tells them apart.
   */
  public final static int    C_Syntax_Error = 0x42001 ;
  public final static String S_Syntax_Error = "Syntax error or access violation" ;
  public final static int    C_Access_Violation = 0x42002 ;
  public final static String S_Access_Violation = "Access violation" ;
  /**
   * 0x42003 reports a closed statement under class 42, whereas a closed connection uses 0x8005 in
   * class 08.
   */
  public final static int    C_Statement_IS_CLOSED = 0x42003 ;
  public final static String S_Statement_IS_CLOSED = "Statement has been closed" ;
  public final static int    C44000 = 0x44000 ;
  public final static String S44000 = "With check option violation" ;
  /**
   * 0x42F11 contains the hex digit F, so it is not a digits-only name; although listed after
   * C44000 it is numerically lower, inside class 42.
   */
  public final static int    C_Index_Already_Exists = 0x42F11 ;
  public final static String S_Index_Already_Exists = "Index already exists" ;
  /**
   * Codes 0x60000 to 0x67000 cover system-level classes, each with only a base code.
   */
  public final static int    C_System_Errors = 0x60000 ;
  public final static String S_System_Errors = "System errors" ;
  public final static int    C61000 = 0x61000 ;
  public final static String S61000 = "Resource error" ;
  public final static int    C62000 = 0x62000 ;
  public final static String S62000 = "Multi-threaded server and detached process errors" ;
  public final static int    C64000 = 0x64000 ;
  public final static String S64000 = "Control file, database file, and redo file errors; archival and media recovery errors" ;
  public final static int    C67000 = 0x67000 ;
  public final static String S67000 = "Licensing errors" ;
  /**
   * Class 82 subcodes run from 0x82100 to 0x82122 with decimal-looking suffixes, so 0x82110
   * follows 0x82109 by name but is 7 above it numerically.
   */
  public final static int    C82100 = 0x82100 ;
  public final static String S82100 = "Out of memory (could not allocate)" ;
  public final static int    C82101 = 0x82101 ;
  public final static String S82101 = "Inconsistent cursor cache: unit cursor/global cursor mismatch" ;
  public final static int    C82102 = 0x82102 ;
  public final static String S82102 = "Inconsistent cursor cache: no global cursor entry" ;
  public final static int    C82103 = 0x82103 ;
  public final static String S82103 = "Inconsistent cursor cache: out of range cursor cache reference" ;
  public final static int    C82104 = 0x82104 ;
  public final static String S82104 = "Inconsistent host cache: no cursor cache available" ;
  public final static int    C82105 = 0x82105 ;
  public final static String S82105 = "Inconsistent cursor cache: global cursor not found" ;
  public final static int    C82106 = 0x82106 ;
  public final static String S82106 = "Inconsistent cursor cache: invalid Oracle cursor number" ;
  public final static int    C82107 = 0x82107 ;
  public final static String S82107 = "Program too old for runtime library" ;
  public final static int    C82108 = 0x82108 ;
  public final static String S82108 = "Invalid descriptor passed to runtime library" ;
  public final static int    C82109 = 0x82109 ;
  public final static String S82109 = "Inconsistent host cache: host reference is out of range" ;
  public final static int    C82110 = 0x82110 ;
  public final static String S82110 = "Inconsistent host cache: invalid host cache entry type" ;
  public final static int    C82111 = 0x82111 ;
  public final static String S82111 = "Heap consistency error " ;
  public final static int    C82112 = 0x82112 ;
  public final static String S82112 = "Unable to open message file" ;
  public final static int    C82113 = 0x82113 ;
  public final static String S82113 = "Code generation internal consistency failed" ;
  public final static int    C82114 = 0x82114 ;
  public final static String S82114 = "Reentrant code generator gave invalid context" ;
  public final static int    C82115 = 0x82115 ;
  public final static String S82115 = "Invalid hstdef argument" ;
  public final static int    C82116 = 0x82116 ;
  public final static String S82116 = "First and second arguments to sqlrcn both null" ;
  public final static int    C82117 = 0x82117 ;
  public final static String S82117 = "Invalid OPEN or PREPARE for this connection" ;
  public final static int    C82118 = 0x82118 ;
  public final static String S82118 = "Application context not found" ;
  public final static int    C82119 = 0x82119 ;
  public final static String S82119 = "Connect error; can't get error text" ;
  public final static int    C82120 = 0x82120 ;
  public final static String S82120 = "Precompiler/SQLLIB version mismatch" ;
  public final static int    C82121 = 0x82121 ;
  public final static String S82121 = "Fetched number of bytes is odd" ;
  public final static int    C82122 = 0x82122 ;
  public final static String S82122 = "EXEC TOOLS interface is not available" ;
  public final static int    C90000 = 0x90000 ;
  public final static String S90000 = "Debug events" ;
  /**
   * The remaining codes lead with the hex letters A, B and C and a 0100 tail, e.g. 0xA0100 is
   * 655616.
   */
  public final static int    C_Remote_Database_Access = 0xA0100 ;
  public final static String S_Remote_Database_Access = "Remote database access" ;
  public final static int    C_Timeout_Expired = 0xB0100 ;
  public final static String S_Timeout_Expired = "Timeout expired" ;
  /**
   * 0xC0100 to 0xC0105 form one consecutive run of file-format and record-number statuses.
   */
  public final static int    C_Unkown_CodePageID = 0xC0100 ;
  public final static String S_Unkown_CodePageID = "Unknown CodePageID" ;
  public final static int    C_Unkown_FlexFile = 0xC0101 ;
  public final static String S_Unkown_FlexFile = "Unknown FlexFile Format" ;
  public final static int    C_Unkown_LOBFile = 0xC0102 ;
  public final static String S_Unkown_LOBFile = "Unknown Large Object File Format" ;
  public final static int    C_Unkown_CSVIndexFile = 0xC0103 ;
  public final static String S_Unkown_CSVIndexFile = "Unknown CSV Index File Format" ;
  public final static int    C_Corrupt_CSVIndexFile = 0xC0104 ;
  public final static String S_Corrupt_CSVIndexFile = "Corrupt CSV Index File" ;
  public final static int    C_Invalid_Record_Number = 0xC0105 ;
  public final static String S_Invalid_Record_Number = "Invalid Record Number" ;
  /**
   * 0x99999 (629145) is the catch-all code; only the codes from 0xA0100 upward are numerically
   * larger.
   */
  public final static int    C_OTHER_ERRORS = 0x99999 ;
  public final static String S_OTHER_ERRORS = "Catch all others" ;

  public final static String OLD_JDBC_URL = "hxtt.jdbc.url" ;

  // com.valsalia.sql.rmi.*
  public final static String REMOTE_ACCESS_DRIVER_NAME = "com.valsalia.sql.rmi.RemoteAccessDriver" ;
  /**
   * Prefix for remote-access URLs, paired with REMOTE_ACCESS_DRIVER_NAME just above.
   */
  public final static String REMOTE_ACCESS_URL         = "jdbc:hxtt:rmi:" ;
  /**
   * length() is a method call, so this is not a compile-time constant: other classes read it at
   * run time, and referencing it initializes SQLState. It equals the prefix length, 14, the index
   * where text after the prefix begins, so substring(14) of such a URL drops the prefix.
   */
  public final static int    REMOTE_ACCESS_URL_Offset  = REMOTE_ACCESS_URL.length() ; // 14
  /**
   * Key strings for the remote host name and port; they name the settings, not their values.
   */
  public final static String REMOTE_ACCESS_HOST_NAME   = "hxtt.rmi.hostname" ;
  public final static String REMOTE_ACCESS_HOST_PORT   = "hxtt.rmi.hostport" ;
  public final static String REMOTE_OBJECT_NAME        = "HxttDriverServer20" ;

  // com.valsalia.sql.dbf.DirectAccessDriver
  public final static String DIRECT_ACCESS_DBF_DRIVER_NAME = "com.valsalia.sql.dbf.DirectAccessDriver" ;
  public final static String DIRECT_ACCESS_DBF_URL         = "jdbc:hxtt:dbf:" ;
  /**
   * Also 14, since this prefix has the same length as REMOTE_ACCESS_URL; each offset is computed
   * from its own prefix, so editing one prefix changes only its own offset.
   */
  public final static int    DIRECT_ACCESS_DBF_URL_Offset  = DIRECT_ACCESS_DBF_URL.length() ; // 14

  // com.valsalia.sql.dbf.DBFDriver
  public final static String DBF_DRIVER_NAME = "com.valsalia.sql.dbf.DBFDriver" ;
  /**
   * This prefix is not a leading part of DIRECT_ACCESS_DBF_URL nor it of this, so startsWith
   * checks against the two never both match.
   */
  public final static String DBF_URL         = "jdbc:dbf:" ;
  /**
   * 9 characters, so the URL remainder starts at index 9.
   */
  public final static int    DBF_URL_Offset  = DBF_URL.length() ; // 9

  // com.valsalia.sql.text.DirectAccessDriver
  public final static String DIRECT_ACCESS_Text_DRIVER_NAME     = "com.valsalia.sql.text.DirectAccessDriver" ;
  public final static String DIRECT_ACCESS_Text_URL             = "jdbc:hxtt:text:" ;
  /**
   * 15, one more than the dbf offset because the prefix has one more letter.
   */
  public final static int    DIRECT_ACCESS_Text_URL_Offset      = DIRECT_ACCESS_Text_URL.length() ; // 15

  // com.valsalia.sql.text.TextDriver
  public final static String Text_DRIVER_NAME           = "com.valsalia.sql.text.TextDriver" ;
  public final static String Text_URL                   = "jdbc:text:" ;
  /**
   * 10 characters; as with the dbf pair, neither text prefix starts with the other.
   */
  public final static int    Text_URL_Offset            = Text_URL.length() ; // 10

  /**
   * 0x0100 is 256, a single bit (bit 8), so it can be combined with other flags by bitwise OR and
   * tested with AND.
   */
  public final static int JAVA_COMPATIBLE_LOCK            = 0x0100 ;
}

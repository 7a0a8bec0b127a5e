/*
 * Builds JDBC SQLException and SQLWarning objects from integer error codes, and holds static
 * helpers for choosing a server type, finding and loading JDBC drivers, naming a crypt method, and
 * detecting the host OS and JVM version. Every exception and warning factory gets its SQL state
 * from lookupSqlState, so a new code yields a state only if it also gets a switch case there.
 * Driver_Infos rows, the *_Offset row indices and the lazily filled loadedDrivers cache are
 * matched by position and must stay in step. OS_TYPE and currentVMVersion are each computed once,
 * when the class is initialized.
 */
package com.valsalia.global;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Locale;
import java.util.Properties;

/**
 * SQL state codes, factories for SQL exceptions and warnings,
 * and driver and platform helpers.
 */
 public final class SQLState {
/**
 * Success code; lookupSqlState has no case for 0, so it falls to the default branch and gets no
 * state.
 */
public static final int C00000 = 0;
private static final String SUCCESS_STATE = "00000";

// Warning
public static final int C01000 = 0x1000;
private static final String WARNING_STATE = "01000";
/**
 * Each public int code is paired with a private string below it; only the *_STATE strings are
 * returned by lookupSqlState, and among the 0x1xxx warning codes only this one and the four
 * subquery codes have switch cases.
 */
public static final int C_Cursor_Confict = 0x1001;
private static final String CURSOR_CONFLICT_STATE                = "01001";
public static final int C01002 = 0x1002;
private static final String DISCONNECT_ERROR_MESSAGE             = "Disconnect error";
public static final int C01003 = 0x1003;
private static final String NULL_ELIMINATED_MESSAGE              = "NULL value eliminated in set function";
public static final int C01004 = 0x1004;
private static final String STRING_TRUNCATED_WARNING_MESSAGE     = "String data, right truncated";
public static final int C01005 = 0x1005;
private static final String INSUFFICIENT_DESCRIPTOR_AREAS_MESSAGE = "Insufficient item descriptor areas";
public static final int C01006 = 0x1006;
private static final String PRIVILEGE_NOT_REVOKED_MESSAGE         = "Privilege not revoked";
public static final int C01007 = 0x1007;
private static final String PRIVILEGE_NOT_GRANTED_MESSAGE         = "Privilege not granted";
public static final int C01008 = 0x1008;
private static final String ZERO_BIT_PADDING_MESSAGE              = "Implicit zero-bit padding";
public static final int C01009 = 0x1009;
private static final String SEARCH_CONDITION_TOO_LONG_MESSAGE    = "Search condition too long for info schema";
public static final int C0100A = 0x100A;
private static final String QUERY_EXPRESSION_TOO_LONG_MESSAGE    = "Query expression too long for info schema";
/**
 * The four subquery codes map to the states "01427", "01428", "01429" and SUBQUERY_NONE_ROW_STATE
 * through the cases in lookupSqlState.
 */
public static final int C_Subquery_More_Than_One_Row    = 0x1427;
private static final String    SUBQUERY_MORE_THAN_ONE_ROW_STATE ="01427";
public static final int C_Subquery_More_Than_One_Column = 0x1428;
private static final String    SUBQUERY_MORE_THAN_ONE_COLUMN_STATE ="01428";
public static final int C_Subquery_Mismatch_Column      = 0x1429;
private static final String   SUBQUERY_MISMATCH_COLUMN_STATE = "01429";
public static final int C_Subquery_None_Row             = 0x1430;
private static final String   SUBQUERY_NONE_ROW_STATE = "01429";

// Dynamic SQL error
public static final int C_Restricted_Data_Type_Attribute_Violation = 0x7006;
/**
 * Returned for C_Restricted_Data_Type_Attribute_Violation (0x7006); the C07007 to C07009 codes
 * have no switch case.
 */
private static final String RESTRICTED_DATA_TYPE_STATE = "07006";
public static final int C07007    = 0x7007;
private static final String USING_CLAUSE_REQUIRED_MESSAGE = "Using clause required for result fields";
public static final int C07008    = 0x7008;
private static final String INVALID_DESCRIPTOR_COUNT_MESSAGE     = "Invalid descriptor count";
public static final int C07009    = 0x7009;
private static final String INVALID_DESCRIPTOR_INDEX_MESSAGE     = "Invalid descriptor index";

// Connection exception
public static final int C_Connection_Exception = 0x8000;
/**
 * Returned by lookupSqlState for 0x8000; getConnection uses this code when a driver class cannot
 * be loaded.
 */
private static final String CONNECTION_EXCEPTION_STATE      = "08000";
public static final int C08001   = 0x8001;
private static final String CLIENT_CONNECT_FAILED_MESSAGE    = "Client unable to establish connection";
public static final int C08002   = 0x8002;
private static final String CONNECTION_NAME_IN_USE_MESSAGE   = "Connection name in use";
public static final int C_Connection_Does_Not_Exist   = 0x8003;
/**
 * Among the 0x8xxx codes only 0x8000, 0x8003 and 0x8007 have switch cases; the others give no
 * state.
 */
private static final String CONNECTION_DOES_NOT_EXIST_STATE = "08003";
public static final int C08004   = 0x8004;
private static final String SERVER_REJECTED_CONNECTION_MESSAGE = "Server rejected the connection";
public static final int C08006   = 0x8006;            
private static final String CONNECTION_FAILURE_MESSAGE = "Connection failure";
public static final int C_Connection_Failure_During_Transaction = 0x8007;
private static final String    CONNECTION_FAILURE_DURING_TRANSACTION_STATE ="08007";

/**
 * Feature not supported (SQL state 0A000).
 */
public static final int C_Feature_Not_Supported                 = 0xa000;
/**
 * The state given to every exception built by limitedFunction.
 */
private static final String FEATURE_NOT_SUPPORTED_STATE             = "0A000";

/**
 * Multiple server transactions (SQL state 0A001).
 */
public static final int C_Multiple_Server_Transactions          = 0xa001;
private static final String MULTIPLE_SERVER_TRANSACTIONS_STATE = "0A001";

// Cardinality violation
public static final int C21000                  = 0x21000;
/**
 * C21000 has no switch case, so it gets no state.
 */
private static final String CARDINALITY_VIOLATION_MESSAGE                 = "Cardinality violation";

// Insert value list does not match column list
public static final int C_Insert_Unmatched                      = 0x21001;
/**
 * The state "21S01" does not repeat the hex digits of its code 0x21001, unlike pairs such as
 * 0x24000 and "24000".
 */
private static final String    INSERT_UNMATCHED_STATE = "21S01";

// Data exception
public static final int C_Data_Exception                   = 0x22000;
/**
 * Returned for C_Data_Exception, which transferValueException and getCryptMethod both use; among
 * the 0x22xxx codes only this one and C_Invalid_Escape_Character have switch cases.
 */
private static final String DATA_EXCEPTION_STATE               = "22000";
public static final int C22001                     = 0x22001;
private static final String STRING_TRUNCATED_MESSAGE                     = "String data, right truncated";
public static final int C22002                     = 0x22002;
private static final String INDICATOR_REQUIRED_MESSAGE                   = "Indicator variable required but not supplied";
public static final int C22003                     = 0x22003;
private static final String NUMERIC_OUT_OF_RANGE_MESSAGE                 = "Numeric value out of range";
public static final int C22005	                 = 0x22005;
private static final String ASSIGNMENT_ERROR_MESSAGE                     = "Error in assignment";
public static final int C22007                     = 0x22007;
private static final String INVALID_DATETIME_FORMAT_MESSAGE              = "Invalid datetime format ";
public static final int C22008                     = 0x22008;
private static final String DATETIME_OVERFLOW_MESSAGE                    = "Datetime field overflow";
public static final int C22009                     = 0x22009;
private static final String INVALID_TIME_ZONE_MESSAGE                    = "Invalid time zone displacement value";
public static final int C22011                     = 0x22011;
private static final String SUBSTRING_ERROR_MESSAGE                      = "Substring error";
public static final int C22012                     = 0x22012;

private static final String DIVISION_BY_ZERO_MESSAGE                     = "Division by zero";
public static final int C22015	                 = 0x22015;
private static final String INTERVAL_OVERFLOW_MESSAGE                    = "Interval field overflow";
public static final int C22018	                 = 0x22018;
private static final String INVALID_CAST_CHARACTER_MESSAGE               = "Invalid character value for cast specification";
public static final int C_Invalid_Escape_Character                = 0x22019;
private static final String INVALID_ESCAPE_CHARACTER_STATE           = "22019";
public static final int C22021                     = 0x22021;
private static final String CHARACTER_NOT_IN_REPERTOIRE_MESSAGE          = "Character not in repertoire";
public static final int C22022                     = 0x22022;

private static final String INDICATOR_OVERFLOW_MESSAGE                   = "Indicator overflow";
public static final int C_Invalid_Parameter_Value = 0x22023;
private static final String    INVALID_PARAMETER_VALUE_STATE ="22023";
public static final int C22024                     = 0x22024;
private static final String UNTERMINATED_STRING_MESSAGE                  = "Unterminated C string";
public static final int C22025                     = 0x22025;
private static final String INVALID_ESCAPE_SEQUENCE_MESSAGE              = "Invalid escape sequence";
public static final int C22026                     = 0x22026;
private static final String LENGTH_MISMATCH_MESSAGE                      = "String data, length mismatch ";
public static final int C22027                     = 0x22027;
private static final String TRIM_ERROR_MESSAGE                           = "Trim error";

// constraint violation
public static final int C_Integrity_Constraint_Violation = 0x23000;
/**
 * Returned for 0x23000 by lookupSqlState.
 */
private static final String    INTEGRITY_VIOLATION_STATE ="23000";

// Invalid cursor state
public static final int C_Invalid_Cursor_State     = 0x24000;
private static final String INVALID_CURSOR_STATE                         = "24000";

// invalid transaction state
public static final int C_Invalid_Transaction_State = 0x25000;
private static final String    INVALID_TRANSACTION_STATE ="25000";

// invalid SQL statement name
public static final int C_Invalid_SQL_Statement_Name = 0x26000;
private static final String INVALID_STATEMENT_NAME_STATE                 = "26000";             

// triggered data change violation
public static final int C27000                     = 0x27000;
private static final String TRIGGERED_CHANGE_VIOLATION_MESSAGE           = "Triggered data change violation";
public static final int C28000                     = 0x28000;
private static final String INVALID_AUTHORIZATION_MESSAGE                = "Invalid authorization specification";
public static final int C_Direct_SQL_Syntax_Error = 0x2a000;
private static final String    DIRECT_SQL_SYNTAX_ERROR_STATE         = "2A000";
public static final int C2B000                     = 0x2b000;
private static final String DEPENDENT_PRIVILEGE_MESSAGE                  = "Dependent privilege descriptors still exist";
public static final int C2C000                     = 0x2c000;
private static final String INVALID_CHARSET_NAME_MESSAGE                 = "Invalid character set name";
public static final int C_Invalid_Transaction_Termination        = 0x2d000;
private static final String    INVALID_TRANSACTION_TERMINATION_STATE  = "2D000";
public static final int C_Invalid_Connection_Name = 0x2e000;
private static final String    INVALID_CONNECTION_NAME_STATE ="2E000";
public static final int C_Invalid_Cursor_Name      = 0x34000;
private static final String INVALID_CURSOR_NAME_STATE                    = "34000";
public static final int C_DuplicateCursor_Name     = 0x3c000;
private static final String DUPLICATE_CURSOR_NAME_STATE                  = "3C000";

// cli_specific_condition
public static final int C_Invalid_Column_Name = 0x34101;
/**
 * Maps the code 0x34101 to "S0022", so the hex value of a code need not echo the digits of its
 * state.
 */
private static final String INVALID_COLUMN_NAME_STATE                    = "S0022";
public static final int C_Invalid_Variable_Name = 0x34102;
private static final String INVALID_VARIABLE_NAME_STATE                    = "34102";
public static final int C_Invalid_Function_Name = 0x34103;
private static final String   INVALID_FUNCTION_NAME_STATE         = "34103";
public static final int C_Invalid_IndexFile_Name = 0x34104;
private static final String   INVALID_INDEXFILE_NAME_STATE        = "34104";
public static final int C_Invalid_Column_Number    = 0x35102;
/**
 * Likewise 0x35102 maps to "S1002" and 0x35109 maps to "S1009".
 */
private static final String INVALID_COLUMN_NUMBER_STATE                  = "S1002";
public static final int C_Invalid_Agrument_Value      = 0x35109;
private static final String   INVALID_ARGUMENT_VALUE_STATE                = "S1009";

// invalid catalog name
public static final int C_Invalid_Catalog_Name     = 0x3d000;
private static final String INVALID_CATALOG_NAME_STATE                   = "3D000";             

// invalid schema name
public static final int C_Invalid_Schema_Name      = 0x3f000;
private static final String INVALID_SCHEMA_NAME_STATE                    = "3F000";             

// transaction rollback
public static final int C_Transaction_Rollback = 0x40000;
private static final String    TRANSACTION_ROLLBACK_STATE ="40000";
public static final int C_Syntax_Error_or_Access_Violation = 0x42000;
private static final String    SYNTAX_ERROR_STATE ="42000";
/**
 * Derived from the base code: 0x42000 + 1 = 0x42001, which lookupSqlState maps to S_Syntax_Error
 * "42001"; the next two codes are 0x42002 and 0x42003.
 */
public static final int C_Syntax_Error = C_Syntax_Error_or_Access_Violation+1;
/**
 * The only state string declared public, so other classes can compare against "42001" directly.
 */
public static final String    S_Syntax_Error ="42001";
public static final int C_Access_Violation = C_Syntax_Error_or_Access_Violation+2;
private static final String    ACCESS_VIOLATION_STATE ="42002";
public static final int C_Statement_Is_Closed = C_Syntax_Error_or_Access_Violation+3;
private static final String    STATEMENT_CLOSED_STATE ="42003";
/**
 * Breaks the 0x42000 + n pattern; lookupSqlState maps 0x42f11 to "S0021".
 */
public static final int C_Index_Already_Exists = 0x42f11;
private static final String    INDEX_ALREADY_EXISTS_STATE = "S0021";

//--------------------- System Errors ----------------------
public static final int C_System_Errors            = 0x60000;
/**
 * Returned for 0x60000; C61000 maps to "61000", while the other codes from 0x62000 to 0x82110 have
 * no switch case.
 */
private static final String SYSTEM_ERROR_STATE = "60000";

public static final int C61000 = 0x61000;
private static final String MEMORY_ERROR_STATE = "61000";

// Multi-threaded Server
public static final int C62000 = 0x62000;
private static final String MULTITHREAD_ERROR_MESSAGE = "Multi-threaded server and detached process errors";

public static final int C64000 = 0x64000;
private static final String RECOVERY_ERROR_MESSAGE = "Control file, database file, and redo file errors; archival and media recovery errors";

public static final int C67000 = 0x67000;
private static final String LICENSING_ERROR_MESSAGE = "Licensing errors";

public static final int C82100 = 0x82100;
private static final String OUT_OF_MEMORY_MESSAGE = "Out of memory (could not allocate)";
public static final int C82101 = 0x82101;
private static final String CURSOR_CACHE_MISMATCH_MESSAGE = "Inconsistent cursor cache: unit cursor/global cursor mismatch";
public static final int C82102 = 0x82102;
private static final String CURSOR_CACHE_NO_GLOBAL_MESSAGE = "Inconsistent cursor cache: no global cursor entry";
public static final int C82103 = 0x82103;
private static final String CURSOR_CACHE_OUT_OF_RANGE_MESSAGE = "Inconsistent cursor cache: out of range cursor cache reference";
public static final int C82104 = 0x82104;
private static final String HOST_CACHE_NO_CURSOR_MESSAGE = "Inconsistent host cache: no cursor cache available";
public static final int C82105 = 0x82105;
private static final String CURSOR_CACHE_GLOBAL_NOT_FOUND_MESSAGE = "Inconsistent cursor cache: global cursor not found";
public static final int C82106 = 0x82106;
private static final String CURSOR_CACHE_INVALID_NUMBER_MESSAGE = "Inconsistent cursor cache: invalid Oracle cursor number";
public static final int C82107 = 0x82107;
private static final String PROGRAM_TOO_OLD_MESSAGE = "Program too old for runtime library";
public static final int C82108 = 0x82108;
public static final int C82109 = 0x82109;
private static final String HOST_REFERENCE_OUT_OF_RANGE_MESSAGE = "Inconsistent host cache: host reference is out of range";
public static final int C82110 = 0x82110;
private static final String HOST_CACHE_INVALID_ENTRY_MESSAGE = "Inconsistent host cache: invalid host cache entry type";
private static final String INVALID_DESCRIPTOR_RUNTIME_MESSAGE = "Invalid descriptor passed to runtime library";  
/**
 * Maps 0xa0100 to "08S01".
 */
public static final int C_Remote_Database_Access = 0xa0100;
private static final String REMOTE_ACCESS_STATE                      = "08S01";
     // remote database access  

// Time out  
public static final int C_Timeout_Expired         = 0xb0100;
/**
 * Returned for C_Timeout_Expired (0xb0100).
 */
private static final String    TIMEOUT_EXPIRED_STATE                = "S1T00";    

/**
 * These C010x states belong to the consecutive codes starting at C_Unkown_CodePageID further down.
 */
private static final String    UNKNOWN_CODEPAGE_STATE               = "C0100";
private static final String    UNKNOWN_FILE_FORMAT_STATE                 = "C0101";
private static final String    UNKNOWN_TABLE_VERSION_STATE               = "C0102";
private static final String    UNKNOWN_INDEX_VERSION_STATE               = "C0103";
private static final String    CORRUPT_INDEX_FILE_STATE             = "C0104";
private static final String    INVALID_RECORD_NUMBER_STATE         = "C0105";
/**
 * Sits outside the run 0xc0100 to 0xc0106 and maps to "S0001".
 */
public static final int C_Table_or_View_Already_Exists = 0xc0116;
private static final String    TABLE_ALREADY_EXISTS_STATE           = "S0001";

private static final String    DIRTY_DATA_STATE                     = "C0106";
/**
 * Base of seven consecutive codes, 0xc0100 to 0xc0106; each one maps to the state ending in the
 * same digit, e.g. C_Corrupt_Index_File = 0xc0100 + 4 = 0xc0104 gives "C0104".
 */
public static final int C_Unkown_CodePageID = 0xc0100;
public static final int C_Unkown_File_Format = C_Unkown_CodePageID+1;
public static final int C_Unkown_Table_Version = C_Unkown_CodePageID+2;
public static final int C_Unknown_Index_Version = C_Unkown_CodePageID+3;
public static final int C_Corrupt_Index_File    = C_Unkown_CodePageID+4;
public static final int C_Invalid_Record_Number  = C_Unkown_CodePageID+5;
public static final int C_Dirty_Data_As_Null  = C_Unkown_CodePageID+6;
// Other Errors
public static final int C_OTHER_ERRORS              = 0x99999;
private static final String    OTHER_ERRORS_STATE                   = "99999";            


/**
 * Maps an error code to its SQL state; codes without a state give an empty string.
 */
private final static String lookupSqlState(int errorCode)
{
    // Putting default first is legal Java; a code that matches a case still jumps straight to that
    // case, and only unmatched codes reach the default branch.
    switch (errorCode)
    {
    	default:	return "";
    	
        case C_Cursor_Confict:
        	return CURSOR_CONFLICT_STATE;
        	
        case C_Subquery_More_Than_One_Row:
        	return SUBQUERY_MORE_THAN_ONE_ROW_STATE;
        case C_Subquery_More_Than_One_Column:
        	return SUBQUERY_MORE_THAN_ONE_COLUMN_STATE;
        case C_Subquery_Mismatch_Column:
        	return SUBQUERY_MISMATCH_COLUMN_STATE;
        case C_Subquery_None_Row:
        	return SUBQUERY_NONE_ROW_STATE;
        case C_Feature_Not_Supported:
        	return FEATURE_NOT_SUPPORTED_STATE;
        case C_Multiple_Server_Transactions:
        	return MULTIPLE_SERVER_TRANSACTIONS_STATE;
        case C_Invalid_Escape_Character:
        	return INVALID_ESCAPE_CHARACTER_STATE;
        case C_Invalid_Cursor_State:
        	return INVALID_CURSOR_STATE;
        case C_Invalid_Transaction_State:
        	return INVALID_TRANSACTION_STATE;
        case C_Invalid_SQL_Statement_Name:
        	return INVALID_STATEMENT_NAME_STATE;
        case C_Direct_SQL_Syntax_Error:
        	return DIRECT_SQL_SYNTAX_ERROR_STATE;
        case C_Invalid_Transaction_Termination:
        	return INVALID_TRANSACTION_TERMINATION_STATE;
        case C_Invalid_Connection_Name:
        	return INVALID_CONNECTION_NAME_STATE;
        case C_Invalid_Cursor_Name:
        	return INVALID_CURSOR_NAME_STATE;
        case C_DuplicateCursor_Name:
        	return DUPLICATE_CURSOR_NAME_STATE;
        case C_Invalid_Column_Name:
        	return INVALID_COLUMN_NAME_STATE;
        case C_Invalid_Function_Name:
        	return INVALID_FUNCTION_NAME_STATE;
        case C_Invalid_IndexFile_Name:
        	return INVALID_INDEXFILE_NAME_STATE;
        case C_Invalid_Column_Number:
        	return INVALID_COLUMN_NUMBER_STATE;
        case C_Invalid_Agrument_Value:
        	return INVALID_ARGUMENT_VALUE_STATE;
        case C_Invalid_Catalog_Name:
        	return INVALID_CATALOG_NAME_STATE;
        case C_Invalid_Schema_Name:
        	return INVALID_SCHEMA_NAME_STATE;
        case C_Transaction_Rollback:
        	return TRANSACTION_ROLLBACK_STATE;
        case C_Syntax_Error_or_Access_Violation:
        	return SYNTAX_ERROR_STATE;
        // C_Syntax_Error is computed rather than written out, yet it is a compile-time constant,
        // which a case label requires.
        case C_Syntax_Error:
        	return S_Syntax_Error;
        case C_Access_Violation:
        	return ACCESS_VIOLATION_STATE;
        case C_Statement_Is_Closed:
        	return STATEMENT_CLOSED_STATE;
        case C_Insert_Unmatched:
        	return INSERT_UNMATCHED_STATE;
        case C_Data_Exception:
        	return DATA_EXCEPTION_STATE;
        case C_Integrity_Constraint_Violation:
        	return INTEGRITY_VIOLATION_STATE;
        case C_Restricted_Data_Type_Attribute_Violation:
        	return RESTRICTED_DATA_TYPE_STATE;
        case C_Connection_Exception:
        	return CONNECTION_EXCEPTION_STATE;
        case C_Connection_Does_Not_Exist:
        	return CONNECTION_DOES_NOT_EXIST_STATE;
        case C_Connection_Failure_During_Transaction:
        	return CONNECTION_FAILURE_DURING_TRANSACTION_STATE;
        case C_Remote_Database_Access:
        	return REMOTE_ACCESS_STATE;
        case C_Timeout_Expired:
        	return TIMEOUT_EXPIRED_STATE;
        case C_System_Errors:
        	return SYSTEM_ERROR_STATE;
        case C61000:
        	return MEMORY_ERROR_STATE;
        case C_Unkown_CodePageID:
        	return UNKNOWN_CODEPAGE_STATE;
        case C_Unkown_File_Format:
        	return UNKNOWN_FILE_FORMAT_STATE;
        case C_Unkown_Table_Version:
        	return UNKNOWN_TABLE_VERSION_STATE;
        case C_Unknown_Index_Version:
        	return UNKNOWN_INDEX_VERSION_STATE;
        case C_Corrupt_Index_File:
        	return CORRUPT_INDEX_FILE_STATE;
        case C_Invalid_Record_Number:
        	return INVALID_RECORD_NUMBER_STATE;
        case C_Dirty_Data_As_Null:
        	return DIRTY_DATA_STATE;
        case C_Index_Already_Exists:
        	return INDEX_ALREADY_EXISTS_STATE;
        case C_Table_or_View_Already_Exists:
        	return TABLE_ALREADY_EXISTS_STATE;
    }
}

/**
 * Builds the exception reported when a value cannot be converted to the requested type; the value
 * must not be null because its class name is read, and the result always carries the data
 * exception code.
 */
public static final SQLException transferValueException(Object value, String type)
{
    // For example, type "Date" and the Integer 5 give "Failed to get Date from java.lang.Integer:
    // 5".
    StringBuilder buffer = new StringBuilder("Failed to get ");

    buffer.append(type);
    buffer.append(" from ");
    buffer.append(value.getClass().getName());
    buffer.append(": ");
    buffer.append(value);
    // Goes through the two-argument factory, so the state comes from lookupSqlState, here "22000".
    return SQLException(buffer.toString(), C_Data_Exception); // 22000
}

/**
 * Core factory: the caller's message, the state looked up for the code, and the code itself as the
 * vendor code of the SQLException.
 */
public static final SQLException SQLException(String message, int errorCode) {
  return new SQLException(message, lookupSqlState(errorCode), errorCode);
}

/**
 * Puts the message and the full stack trace of the cause into a single message string; the cause
 * must not be null because its stack trace is printed.
 */
public static final SQLException SQLException(String message, Throwable e, int errorCode){
    StringWriter byteStrWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(byteStrWriter);

    // When the message is null the heading line is left out and the text is just the stack trace.
    if (message != null){
      printWriter.println(new StringBuilder().append(message).append(":").toString());
    }
    e.printStackTrace(printWriter);
    // The PrintWriter writes straight into the StringWriter, so its buffer already holds the whole
    // text here without a flush.
    return new SQLException(byteStrWriter.getBuffer().toString(), lookupSqlState(errorCode), errorCode);
}

/**
 * With no message supplied, the looked-up state also serves as the message text.
 */
public static final SQLException SQLException(int errorCode){
     String errorMsg = lookupSqlState(errorCode);
     return new SQLException(errorMsg,errorMsg, errorCode);
}

/**
 * Reports that the named function is limited to 50 queries, as a feature-not-supported exception
 * with state "0A000".
 */
public final static SQLException limitedFunction(String functionName)
{
    return SQLException(new StringBuilder().append(functionName).append(" ").append("allows executing not more than 50 queries once. You can order it from http://www.vendor.example .").toString(),C_Feature_Not_Supported);
}

/**
 * Same as the SQLException factory, but returns a SQLWarning, which can be chained onto a
 * statement or connection instead of being thrown.
 */
public static final SQLWarning SQLWarning(String message, int errorCode) {
  return new SQLWarning(message, lookupSqlState(errorCode), errorCode);
}

/**
 * The state doubles as the warning message, as in the one-argument SQLException factory.
 */
public static final SQLWarning SQLWarning(int errorCode){
  String errorMsg = lookupSqlState(errorCode);
  return new SQLWarning(errorMsg, errorMsg, errorCode);
}

/**
 * The array index of each name equals the matching server constant below (TCPServer is 1,
 * FileProxy is 5); index 0 holds the empty string, for EMBEDDED.
 */
public final static String[] Server_Type_Names = new String[] { 
	"",
	"TCPServer",
	"UDPServer",
	"RMIServer",
	"HTTPServer",
	"FileProxy"
};

/**
 * The values 0 to 5 index Server_Type_Names; TCP_CLIENT is -1 because it has no entry in that
 * array.
 */
public final static int EMBEDDED = 0;
public final static int TCP_SERVER = 1;
public final static int UDP_SERVER = 2;
public final static int RMI_SERVER = 3;
public final static int HTTP_SERVER = 4;
public final static int FILE_PROXY = 5;
public final static int TCP_CLIENT = -1;
public final static int JAVA_COMPATIBLE_LOCK = 0x1000;

/**
 * Maps a server type name to its constant without regard to case; e.g. " tcpserver " trims to
 * index 1, TCP_SERVER, and "TCPClient" gives TCP_CLIENT.
 */
public final static int getServerType(String type)
{
	if( type != null ) {
		// Trimming lets a blank name match the empty entry at index 0, so it returns EMBEDDED.
		type = type.trim();
		for( int i = 0; i < Server_Type_Names.length; i++ )
			if(Server_Type_Names[i].equalsIgnoreCase(type) )
				return i;
	}
	// Reached for null or for a name not in the array; equalsIgnoreCase returns false for null, so
	// null falls through to EMBEDDED.
	if("TCPCLIENT".equalsIgnoreCase(type) )
		return TCP_CLIENT;
	// Any unrecognized name also defaults to EMBEDDED instead of raising an error.
	return EMBEDDED;
}

public final static String REMOTE_JDBC_REQUEST = "hxtt.jdbc.remote";
public final static String OLD_JDBC_URL = "hxtt.jdbc.url";
public final static String OLD_JDBC_Subprotocol = "hxtt.jdbc.subprotocol";
public final static String OLD_JDBC_Database = "hxtt.jdbc.databse";


/**
 * Column indices inside each Driver_Infos row: 0 is the subprotocol, 1 the URL prefix, 2 the
 * driver class name and 3 a description of supported formats.
 */
public final static int Subprotocol_Offset = 0;
public final static int URL_Offset = Subprotocol_Offset+1;
public final static int Class_Offset = URL_Offset+1;
public final static int  SupportedDatabases_Offset= Class_Offset+1;

/**
 * One row per subprotocol, in the order set by the *_Offset row constants below; the embedded rows
 * have only three columns, so column 3 can be read only from four-column rows.
 */
public final static String [][] Driver_Infos = new String[][] {
  { "hxtt:remote",  "jdbc:hxtt:remote:" , "com.valsalia.sql.remote.RemoteDriver",
	  "Remote Access" },
  { "DBF",          "jdbc:dbf:" ,    "com.valsalia.sql.dbf.DBFDriver",
  	"dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP" },
  { "hxtt:dbf",     "jdbc:hxtt:dbf:",     "com.valsalia.sql.dbf.EmbeddedDriver" },
  { "Text",         "jdbc:text:" ,   "com.valsalia.sql.text.TextDriver" ,
	"raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },
  { "hxtt:text",    "jdbc:hxtt:text:"  ,  "com.valsalia.sql.text.EmbeddedDriver" },
  { "CSV",           "jdbc:csv:" ,    "com.valsalia.sql.text.TextDriver" ,
	"raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
  { "hxtt:csv",      "jdbc:hxtt:csv:" ,  "com.valsalia.sql.text.EmbeddedDriver" } , 

  { "Paradox",       "jdbc:paradox:" ,  "com.valsalia.sql.paradox.ParadoxDriver" ,
  	"Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x" },
  { "hxtt:paradox",  "jdbc:hxtt:paradox:"  ,  "com.valsalia.sql.paradox.EmbeddedDriver" } , 
  { "Access",        "jdbc:access:" ,  "com.valsalia.sql.access.AccessDriver" ,
	"MS Access 95/97/2000/XP/2002/2003" },
  { "hxtt:access",   "jdbc:hxtt:access:" ,"com.valsalia.sql.access.EmbeddedDriver" } , 
  { "Excel",          "jdbc:excel:",  "com.valsalia.sql.excel.ExcelDriver" ,
	"MS Excel 95/97/98/2000/2001/XP/2002/2003/2004"},
  { "hxtt:excel",     "jdbc:hxtt:excel:",  "com.valsalia.sql.excel.EmbeddedDriver" }
 
	
};


/**
 * Row indices into Driver_Infos, numbered from 0 to 12 in array order; e.g. Text_Offset is 3 and
 * CSV_Offset is 5.
 */
public final static int REMOTE_Offset = 0;
public final static int DBF_Offset = REMOTE_Offset+1;
public final static int DBF_Embedded_Offset = DBF_Offset+1;
public final static int Text_Offset = DBF_Embedded_Offset+1;
public final static int Text_Embedded_Offset = Text_Offset+1;
public final static int CSV_Offset = Text_Embedded_Offset+1;

public final static int CSV_Embedded_Offset = CSV_Offset+1;  //6
public final static int Paradox_Offset = CSV_Embedded_Offset+1;
public final static int Paradox_Embedded_Offset = Paradox_Offset+1;
public final static int Access_Offset = Paradox_Embedded_Offset+1;      
public final static int Access_Embedded_Offset = Access_Offset+1;     

public final static int Excel_Offset = Access_Embedded_Offset+1;      
public final static int Excel_Embedded_Offset = Excel_Offset+1;        
/**
 * Xml_Offset through ODB_Embedded_Offset come to 13 to 16, past the 13 rows, so loadDriver ignores
 * them and getConnection hands them to DriverManager.
 */
public final static int Xml_Offset = Excel_Embedded_Offset+1;         
public final static int Xml_Embedded_Offset = Xml_Offset+1;          
public final static int ODB_Offset = Xml_Embedded_Offset+1;         
public final static int ODB_Embedded_Offset = ODB_Offset+1;  

/**
 * Cache of driver instances, indexed like Driver_Infos and filled on first use by loadDriver or
 * getConnection; a null slot means not loaded yet.
 */
private static Driver[] loadedDrivers = new Driver[Driver_Infos.length];

/**
 * Returns the offset of the subprotocol in Driver_Infos, -1 for null,
 * or Driver_Infos.length when no entry matches.
 */
public static int getDriverOffsset(String subprotocol)
{
	// Starts at -1 so that a null subprotocol returns -1 without entering the loop.
	int offsset = -1;
	// Matching ignores case, so "csv" and "CSV" both give 5; if nothing matches, the loop runs to
	// the end and returns Driver_Infos.length, which loadDriver and getConnection treat as out of
	// range.
	if( subprotocol != null )
		for( offsset = 0; offsset < Driver_Infos.length; offsset++ )
			if( subprotocol.equalsIgnoreCase(Driver_Infos[offsset][Subprotocol_Offset]) )
				break;
	return offsset;
}

/**
 * Creates and caches the driver for a row; ids out of range or already loaded are ignored.
 */
public static void loadDriver(int driverId)
{
	// The null check makes repeated calls cheap, since each class is instantiated at most once
	// while its slot stays filled.
	if( driverId>=0 && driverId < Driver_Infos.length && loadedDrivers[driverId] == null ) 
	try{
		// Loads the class by the name in column 2 and casts the new instance to Driver; any
		// failure, including a failed cast, leaves the slot null.
		loadedDrivers[driverId] = (Driver) Class.forName(Driver_Infos[driverId][Class_Offset]).newInstance();
		// Text and CSV entries share the same driver classes
		switch(driverId) {
			// Rows 3 and 5 name the same class, and so do rows 4 and 6, so loading one row also
			// fills its partner: 3 + 2 = 5 and 4 + 2 = 6.
			case Text_Offset:
			case Text_Embedded_Offset:
				loadedDrivers[driverId+2] = loadedDrivers[driverId];
				break;
			case CSV_Offset:
			case CSV_Embedded_Offset:
				// The reverse direction: 5 - 2 = 3 and 6 - 2 = 4.
				loadedDrivers[driverId-2] = loadedDrivers[driverId];
				break;
		}
	}
	catch(Exception e) {}
}

/**
 * Opens a connection through a row's driver, loading it first if needed; an id outside the rows,
 * such as -1 or Driver_Infos.length from getDriverOffsset, goes to DriverManager.
 */
public static Connection getConnection(int driverId, String url, Properties prop)
			throws SQLException
{
	if( driverId>=0 && driverId < Driver_Infos.length ) {
		// Same lazy loading and Text/CSV pairing as loadDriver, but a failure here is reported
		// instead of ignored.
		if( loadedDrivers[driverId] == null ) 
		try{
			loadedDrivers[driverId] = (Driver) Class.forName(Driver_Infos[driverId][Class_Offset]).newInstance();
			switch(driverId) {
				case Text_Offset:
				case Text_Embedded_Offset:
					loadedDrivers[driverId+2] = loadedDrivers[driverId];
					break;
				case CSV_Offset:
				case CSV_Embedded_Offset:
					loadedDrivers[driverId-2] = loadedDrivers[driverId];
					break;
			}
		}
		catch(Exception e) {	
			// Wraps the cause with its stack trace under the connection exception code, so the
			// state is "08000".
			throw SQLException("Failed to load Driver class: " + Driver_Infos[driverId][Class_Offset], e,
							   C_Connection_Exception );
		}
		// Under the JDBC Driver contract, connect returns null when the driver does not accept the
		// URL, so this method can return null.
		return loadedDrivers[driverId].connect(url, prop);
	}
	// DriverManager tries the registered drivers and throws SQLException if none accepts the URL.
	return DriverManager.getConnection(url, prop);
}

/**
 * Values returned by getCryptMethod; 0 means no encryption.
 */
public final static int Type_DES_ECB = 1;
public final static int Type_TRIDES_ECB = 2;
public final static int Type_BLOWFISH_ECB = 3;

/**
 * Turns a crypt method name into its type code without regard to case; e.g. "blowfish" gives 3.
 */
public static int getCryptMethod(String method) throws SQLException
{
	// Null and the empty string both mean no encryption and give 0 rather than an error.
	if( method == null || method.length()==0 )
		return 0;
	if( method.equalsIgnoreCase("DES")  )
		return Type_DES_ECB;
	if( method.equalsIgnoreCase("TRIDES")  )
		return Type_TRIDES_ECB;
	if( method.equalsIgnoreCase("BLOWFISH")  )
		return Type_BLOWFISH_ECB;
	// Any other name is rejected with the data exception code, state "22000".
	throw SQLException(new StringBuilder().append("Hasn't support ").append(method).append(" crypt method.").toString(), C_Data_Exception );
}

/**
 * Version codes ordered so they can be compared numerically; JAVA_1_1 has the same value as
 * JAVA_1_0, so the two cannot be told apart.
 */
public final static int JAVA_1_0  = 11;
public final static int JAVA_1_1  = JAVA_1_0;
public final static int JAVA_1_2  = 12;
public final static int JAVA_1_3  = 13;
public final static int JAVA_1_4  = 14;
public final static int JAVA_1_5  = 15;
public final static int JAVA_1_6  = 16;
/**
 * Evaluated during class initialization; this is safe because the JAVA_* values it reads are
 * compile-time constants.
 */
public final static int currentVMVersion = detectVMVersion();


/**
 * True only when OS_TYPE equals OTHER_OS, because 11 is the largest OS code, so it is true for any
 * OS that detectOsType does not recognize.
 */
public final static boolean hasLameNIO4Samba(){
	return OS_TYPE >= OTHER_OS;
}
private final static int WINDOWS_OS = 1;
private final static int OS2_OS = 2;
private final static int OS400_OS = 3;
private final static int OS390_OS = 4;
private final static int NETWARE_OS = 5;
private final static int MAC_OS = 6;
private final static int LINUX_OS = 7;
private final static int SOLARIS_OS = 8;

private final static int OPENVMS_OS = 9;
private final static int NONSTOP_KERNEL_OS = 10;

private final static int OTHER_OS = 11;

/**
 * Computed once at class load, before hasLameNIO4Samba can be called.
 */
private final static int OS_TYPE = detectOsType();

/**
 * Matches substrings of the lower-cased os.name property in a fixed order, so the first test that
 * hits wins; e.g. "Mac OS X" becomes "mac os x" and returns MAC_OS.
 */
private final static int detectOsType() {
	try{
		// Locale.US keeps lower-casing independent of the default locale, and the "" default
		// avoids a null name.
		String osName = System.getProperty("os.name", "").toLowerCase(Locale.US);
		if( osName.indexOf("windows") >=0 ) return WINDOWS_OS;
		if( osName.indexOf("linux") >=0 ) return LINUX_OS;
		if( osName.indexOf("sunos") >=0 || osName.indexOf("solaris") >=0) return SOLARIS_OS;
		if( osName.indexOf("mac")   >=0 ) return   MAC_OS;
		if( osName.indexOf("netware")>=0 ) return NETWARE_OS;
		if( osName.indexOf("os/2")  >=0 ) return    OS2_OS;
		if( osName.indexOf("os/400")>=0 ) return  OS400_OS;
		if( osName.indexOf("os/390")>=0 || osName.indexOf("z/os")>=0  )
			return  OS390_OS;
		if( osName.indexOf("openvms")>=0 )
			return OPENVMS_OS; 
		if( osName.indexOf("nonstop_kernel")>=0 )
			return NONSTOP_KERNEL_OS;
	}
	catch(AccessControlException ace) { }
	// Fall back to the path separator when the OS name is unknown or unreadable
	switch(File.pathSeparatorChar){
		// When the property cannot be read or names no known OS, a ';' path separator is taken to
		// mean Windows.
		case ';':
			return WINDOWS_OS;
	}
	// Every other case, e.g. "FreeBSD" with ':' as separator, gives OTHER_OS.
	return OTHER_OS;
}

/**
 * Reads the java.version property first; if a security manager blocks that, it probes for classes
 * that first appeared in each release.
 */
private final static int detectVMVersion(){
	int vmVer = JAVA_1_1;
	try{
		String verStr = System.getProperty("java.version");
		// The prefixes are tested from newest to oldest, e.g. "1.6.0_45" gives JAVA_1_6.
		if( verStr.startsWith("1.6") ) return JAVA_1_6;
		if( verStr.startsWith("1.5") ) return JAVA_1_5;
		if( verStr.startsWith("1.4") ) return JAVA_1_4;
		if( verStr.startsWith("1.3") ) return JAVA_1_3;
		if( verStr.startsWith("1.2") ) return JAVA_1_2;
		if( verStr.startsWith("1.1") ) return JAVA_1_1;
		if( verStr.startsWith("1.0") ) return JAVA_1_0;
		// A version string with none of these prefixes, e.g. "17.0.2", is treated as JAVA_1_5.
		return JAVA_1_5;
	}
	catch( AccessControlException ace ) {
		// Probe for classes introduced in each version
		try{
			// The probes run from oldest to newest; each class that is found raises vmVer, and the
			// first ClassNotFoundException stops the sequence.
			Class.forName("java.lang.Void");               vmVer = JAVA_1_1;
			Class.forName("java.lang.ThreadLocal");        vmVer = JAVA_1_2;
			Class.forName("java.lang.StrictMath");         vmVer = JAVA_1_3;
			Class.forName("java.lang.CharSequence");       vmVer = JAVA_1_4;
			Class.forName("java.lang.Readable");           vmVer = JAVA_1_5;
			Class.forName("java.util.ServiceLoader");    vmVer = JAVA_1_6;
		}
	    catch(ClassNotFoundException cnfe) { }
	    // If the probes stop at ServiceLoader, for example, vmVer remains at the JAVA_1_5 set by
	    // the Readable probe.
	    return vmVer;
	}
}
}

/*
 * Turns numeric error codes into java.sql exceptions and warnings that carry a five-character
 * SQLSTATE, and also holds driver-routing and configuration constants. getSqlState is the one
 * lookup shared by the SQLException and SQLWarning factories, which pass the int code on as the
 * vendor code. The Driver_Infos table, indexed by the *_Offset constants, drives getDriverOffsset,
 * loadDriver and getConnection. All three share the static loadDrivers cache: a subprotocol lookup
 * gives a row offset, and that offset picks the class to instantiate and connect through.
 * getServerType and getCryptMethod parse configuration text into int constants.
 */
package com.valsalia.global;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

public final class SQLState
{
    /**
     * limitedFunction appends this text after a caller-supplied head and a space, and reports it
     * under C_Feature_Not_Supported, so the resulting SQL state is "0A000".
     */
    private static final String LIMITED_FUNCTION_MESSAGE = "allows executing not more than 25 queries once. For more information about registration, please read price.html or order directly from http://www.vendor.example.";

    /**
     * Each public int is a vendor code handed to the factories below, and the private string
     * beside it is either the SQLSTATE getSqlState returns for it or a message text. C00000 and
     * C01000 have no case in getSqlState, so exceptions built from them get an empty SQL state.
     */
    public static final int C00000=0x0000;
    private static final String SQLSTATE_SUCCESS="00000";

    public static final int C01000=0x1000;
    private static final String SQLSTATE_WARNING="01000";

    public static final int C_Cursor_Confict=0x1001;
    private static final String SQLSTATE_CURSOR_CONFLICT="01001";

    /**
     * None of the codes paired with a *_MESSAGE string, here or further down, has a case in
     * getSqlState. So SQLException(C01002) yields an empty SQL state, and the one-argument form
     * also gives it an empty message; the message texts are not attached by any factory.
     */
    public static final int C01002=0x1002;
    private static final String DISCONNECT_ERROR_MESSAGE="Disconnect error";
    public static final int C01003=0x1003;
    private static final String NULL_ELIMINATED_MESSAGE="NULL value eliminated in set function";
    public static final int C01004=0x1004;
    private static final String STRING_TRUNCATED_MESSAGE="String data, right truncated";
    public static final int C01005=0x1005;
    private static final String INSUFFICIENT_DESCRIPTOR_MESSAGE="Insufficient item descriptor areas";
    public static final int C01006=0x1006;
    private static final String PRIVILEGE_NOT_REVOKED_MESSAGE="Privilege not revoked";
    public static final int C01007=0x1007;
    private static final String PRIVILEGE_NOT_GRANTED_MESSAGE="Privilege not granted";
    public static final int C01008=0x1008;
    private static final String IMPLICIT_PADDING_MESSAGE="Implicit zero-bit padding";
    public static final int C01009=0x1009;
    private static final String SEARCH_CONDITION_TOO_LONG_MESSAGE="Search condition too long for info schema";
    public static final int C0100A=0x100A;
    private static final String QUERY_EXPRESSION_TOO_LONG_MESSAGE="Query expression too long for info schema";


    /**
     * These three subquery codes each have a case in getSqlState, e.g.
     * C_Subquery_More_Than_One_Row gives "01427".
     */
    public static final int C_Subquery_More_Than_One_Row=0x1427;
    private static final String SQLSTATE_SUBQUERY_MORE_THAN_ONE_ROW="01427";
    public static final int C_Subquery_More_Than_One_Column=0x1428;
    private static final String SQLSTATE_SUBQUERY_MORE_THAN_ONE_COLUMN="01428";
    public static final int C_Subquery_Mismatch_Column=0x1429;
    private static final String SQLSTATE_SUBQUERY_MISMATCH_COLUMN="01429";

    ///////////////////////////////////////////////Errors 07 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Restricted_Data_Type_Attribute_Violation=0x7006;
    private static final String SQLSTATE_RESTRICTED_DATA_TYPE="07006";

    public static final int C07007=0x7007;
    private static final String USING_CLAUSE_MESSAGE="Using clause required for result fields";
    public static final int C07008=0x7008;
    private static final String INVALID_DESCRIPTOR_COUNT_MESSAGE="Invalid descriptor count";
    public static final int C07009=0x7009;
    private static final String INVALID_DESCRIPTOR_INDEX_MESSAGE="Invalid descriptor index";

    ///////////////////////////////////////////////Errors 08 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Connection_Exception=0x8000;
    private static final String SQLSTATE_CONNECTION_EXCEPTION="08000";
    public static final int C08001=0x8001;
    private static final String CLIENT_CONNECT_FAILED_MESSAGE="Client unable to establish connection";
    public static final int C08002=0x8002;
    private static final String CONNECTION_NAME_IN_USE_MESSAGE="Connection name in use";
    public static final int C_Connection_Does_Not_Exist=0x8003;
    private static final String SQLSTATE_CONNECTION_DOES_NOT_EXIST="08003";

    public static final int C08004=0x8004;
    private static final String SERVER_REJECTED_MESSAGE="Server rejected the connection";
    public static final int C08006=0x8006;
    private static final String CONNECTION_FAILURE_MESSAGE="Connection failure";
    public static final int C_Connection_Failure_During_Transaction=0x8007;
    private static final String SQLSTATE_CONNECTION_FAILURE_DURING_TRANSACTION="08007";


    ///////////////////////////////////////////////Errors 0A ///////////////////////////////////////////////////////////////////////////
    public static final int C_Feature_Not_Supported=0xA000;
    private static final String SQLSTATE_FEATURE_NOT_SUPPORTED="0A000";
    public static final int C_Multiple_Server_Transactions=0xA001;
    private static final String SQLSTATE_MULTIPLE_SERVER_TRANSACTIONS="0A001";

    ///////////////////////////////////////////////Errors 21 ///////////////////////////////////////////////////////////////////////////
    public static final int C21000=0x21000;
    private static final String CARDINALITY_VIOLATION_MESSAGE="Cardinality violation";
    /**
     * The state string is not always the hex digits of the code: 0x21001 maps to "21S01", so the
     * mapping must be read from getSqlState and not derived from the value.
     */
    public static final int C_Insert_Unmatched=0x21001;
    private static final String SQLSTATE_INSERT_UNMATCHED="21S01";
    ///////////////////////////////////////////////Errors 22 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Data_Exception=0x22000;
    private static final String SQLSTATE_DATA_EXCEPTION="22000";
    public static final int C22001=0x22001;
    private static final String DATA_TRUNCATED_MESSAGE="String data, right truncated";
    public static final int C22002=0x22002;
    private static final String INDICATOR_REQUIRED_MESSAGE="Indicator variable required but not supplied";
    public static final int C22003=0x22003;
    private static final String NUMERIC_OUT_OF_RANGE_MESSAGE="Numeric value out of range";
    public static final int C22005=0x22005;
    private static final String ASSIGNMENT_ERROR_MESSAGE="Error in assignment";
    public static final int C22007=0x22007;
    private static final String INVALID_DATETIME_FORMAT_MESSAGE="Invalid datetime format ";
    public static final int C22008=0x22008;
    private static final String DATETIME_OVERFLOW_MESSAGE="Datetime field overflow";
    public static final int C22009=0x22009;
    private static final String INVALID_TIME_ZONE_MESSAGE="Invalid time zone displacement value";
    public static final int C22011=0x22011;
    private static final String SUBSTRING_ERROR_MESSAGE="Substring error";
    public static final int C22012=0x22012;
    private static final String DIVISION_BY_ZERO_MESSAGE="Division by zero";
    public static final int C22015=0x22015;
    private static final String INTERVAL_OVERFLOW_MESSAGE="Interval field overflow";
    public static final int C22018=0x22018;
    private static final String INVALID_CAST_CHARACTER_MESSAGE="Invalid character value for cast specification";
    public static final int C_Invalid_Escape_Character=0x22019;
    private static final String SQLSTATE_INVALID_ESCAPE_CHARACTER="22019";
    public static final int C22021=0x22021;
    private static final String CHARACTER_NOT_IN_REPERTOIRE_MESSAGE="Character not in repertoire";
    public static final int C22022=0x22022;
    private static final String INDICATOR_OVERFLOW_MESSAGE="Indicator overflow";
    public static final int C_Invalid_Parameter_Value=0x22023;
    private static final String SQLSTATE_INVALID_PARAMETER_VALUE="22023";
    public static final int C22024=0x22024;
    private static final String UNTERMINATED_C_STRING_MESSAGE="Unterminated C string";
    public static final int C22025=0x22025;
    private static final String INVALID_ESCAPE_SEQUENCE_MESSAGE="Invalid escape sequence";
    public static final int C22026=0x22026;
    private static final String LENGTH_MISMATCH_MESSAGE="String data, length mismatch ";
    public static final int C22027=0x22027;
    private static final String TRIM_ERROR_MESSAGE="Trim error";
    ///////////////////////////////////////////////Errors 23 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Integrity_Constraint_Violation=0x23000;
    private static final String SQLSTATE_INTEGRITY_CONSTRAINT="23000";

    ///////////////////////////////////////////////Errors 24 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_Cursor_State=0x24000;
    private static final String SQLSTATE_INVALID_CURSOR_STATE="24000";
    ///////////////////////////////////////////////Errors 25 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_Transaction_State=0x25000;
    private static final String SQLSTATE_INVALID_TRANSACTION_STATE="25000";
    /////////////////////////////////////////////// Errors 26 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_SQL_Statement_Name=0x26000;
    private static final String SQLSTATE_INVALID_SQL_STATEMENT_NAME="26000";

    public static final int C27000=0x27000;
    private static final String TRIGGERED_CHANGE_MESSAGE="Triggered data change violation";
    public static final int C28000=0x28000;
    private static final String INVALID_AUTHORIZATION_MESSAGE="Invalid authorization specification";
    ////////////////////////////////////////////// Errors 2A ///////////////////////////////////////////////////////////////////////////
    public static final int C_Direct_SQL_Syntax_Error=0x2A000;
    private static final String SQLSTATE_DIRECT_SQL_SYNTAX_ERROR="2A000";
    ////////////////////////////////////////////// Errors 2B ///////////////////////////////////////////////////////////////////////////
    public static final int C2B000=0x2B000;
    private static final String DEPENDENT_PRIVILEGE_MESSAGE="Dependent privilege descriptors still exist";
    public static final int C2C000=0x2C000;
    private static final String INVALID_CHARSET_NAME_MESSAGE="Invalid character set name";
    public static final int C_Invalid_Transaction_Termination=0x2D000;
    private static final String SQLSTATE_INVALID_TRANSACTION_TERMINATION="2D000";
    ////////////////////////////////////////////// Errors 2E ///////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_Connection_Name=0x2E000;
    private static final String SQLSTATE_INVALID_CONNECTION_NAME="2E000";
    ///////////////////////////////////////////// Errors 34 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_Cursor_Name=0x34000;
    private static final String SQLSTATE_INVALID_CURSOR_NAME="34000";
    public static final int C_Invalid_Variable_Name=0x34102;
    private static final String SQLSTATE_INVALID_VARIABLE_NAME="34102";
    public static final int C_Invalid_Function_Name=0x34103;
    private static final String SQLSTATE_INVALID_FUNCTION_NAME="34103";
    public static final int C_Invalid_IndexFile_Name=0x34104;
    private static final String SQLSTATE_INVALID_INDEXFILE_NAME="34104";
    public static final int C_DuplicateCursor_Name=0x3C000;
    private static final String SQLSTATE_DUPLICATE_CURSOR_NAME="3C000";
    ////////////////////////////////////////////// Errors 3F ///////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_Schema_Name=0x3F000;
    private static final String SQLSTATE_INVALID_SCHEMA_NAME="3F000";
    ////////////////////////////////////////////// Errors 40 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Transaction_Rollback=0x40000;
    private static final String SQLSTATE_TRANSACTION_ROLLBACK="40000";
    /** SQL syntax error */
    public static final int C_Syntax_Error_or_Access_Violation=0x42000;
    private static final String SQLSTATE_SYNTAX_ERROR_OR_ACCESS="42000";
    /**
     * S_Syntax_Error is the only public state string; getSqlState returns it for C_Syntax_Error,
     * so code outside this class can compare against it directly.
     */
    public static final int C_Syntax_Error=0x42001;
    public static final String S_Syntax_Error="42001";
    public static final int C_Access_Violation=0x42002;
    private static final String SQLSTATE_ACCESS_VIOLATION="42002";
    public static final int C_Statement_Is_Closed=0x42003;
    private static final String SQLSTATE_STATEMENT_CLOSED="42003";
    ///////////////////////////////////////////// Errors S0 ///////////////////////////////////////////////////////////////////////////
    public static final int C_Index_Already_Exists=0x42F11;
    private static final String SQLSTATE_INDEX_ALREADY_EXISTS="S0021";
    public static final int C_Invalid_Column_Name=0x34101;
    private static final String SQLSTATE_INVALID_COLUMN_NAME="S0022";
    public static final int C_Table_or_View_Already_Exists=0xC0106;
    private static final String SQLSTATE_TABLE_ALREADY_EXISTS="S0001";

    ///////////////////////////////////////////// Errors 99 ///////////////////////////////////////////////////////////////////////////
    public static final int C_OTHER_ERRORS=0x99999;
    private static final String SQLSTATE_OTHER_ERRORS="99999";
    //////////////////////////////////////////////////////////////////Other Errors///////////////////////////////////////////////////
    public static final int C_System_Errors=0x60000;
    private static final String SQLSTATE_SYSTEM_ERRORS="60000";
    public static final int C61000=0x61000;
    private static final String SQLSTATE_61000="61000";
    public static final int C62000=0x62000;
    private static final String MULTI_THREADED_MESSAGE="Multi-threaded server and detached process errors";
    public static final int C64000=0x64000;
    private static final String CONTROL_FILE_MESSAGE="Control file, database file, and redo file errors; archival and media recovery errors";
    public static final int C67000=0x67000;
    private static final String LICENSING_MESSAGE="Licensing errors";

    /////////////////////////////////////////////////Special Errors///////////////////////////////////////////////////////////////////
    public static final int C82100=0x82100;
    private static final String OUT_OF_MEMORY_MESSAGE="Out of memory (could not allocate)";
    public static final int C82101=0x82101;
    private static final String CURSOR_CACHE_MISMATCH_MESSAGE="Inconsistent cursor cache: unit cursor/global cursor mismatch";
    public static final int C82102=0x82102;
    private static final String CURSOR_CACHE_NO_GLOBAL_MESSAGE="Inconsistent cursor cache: no global cursor entry";
    public static final int C82103=0x82103;
    private static final String CURSOR_CACHE_OUT_OF_RANGE_MESSAGE="Inconsistent cursor cache: out of range cursor cache reference";
    public static final int C82104=0x82104;
    private static final String HOST_CACHE_NO_CURSOR_MESSAGE="Inconsistent host cache: no cursor cache available";
    public static final int C82105=0x82105;
    private static final String CURSOR_CACHE_GLOBAL_NOT_FOUND_MESSAGE="Inconsistent cursor cache: global cursor not found";
    public static final int C82106=0x82106;
    private static final String CURSOR_CACHE_INVALID_ORACLE_MESSAGE="Inconsistent cursor cache: invalid Oracle cursor number";
    public static final int C82107=0x82107;
    private static final String PROGRAM_TOO_OLD_MESSAGE="Program too old for runtime library";
    public static final int C82108=0x82108;
    private static final String INVALID_DESCRIPTOR_RUNTIME_MESSAGE="Invalid descriptor passed to runtime library";
    public static final int C82109=0x82109;
    private static final String HOST_REFERENCE_OUT_OF_RANGE_MESSAGE="Inconsistent host cache: host reference is out of range";
    public static final int C82110=0x82110;
    private static final String HOST_CACHE_INVALID_ENTRY_MESSAGE="Inconsistent host cache: invalid host cache entry type";

    ///////////////////////////////////////////// Remote SQLState ///////////////////////////////////////////////////////////////////
    public static final int C_Remote_Database_Access=0xA0100;
    private static final String SQLSTATE_REMOTE_DATABASE_ACCESS="08S01";
    public static final int C_Timeout_Expired=0xB0100;
    private static final String SQLSTATE_TIMEOUT_EXPIRED="S1T00";

    /**
     * The C0100 to C0105 codes map to state strings equal to their hex digits, e.g.
     * C_Corrupt_Index_File gives "C0104"; C_Table_or_View_Already_Exists, 0xC0106, belongs to the
     * S0 group and gives "S0001".
     */
    public static final int C_Unkown_CodePageID=0xC0100;
    private static final String SQLSTATE_UNKNOWN_CODEPAGE="C0100";
    public static final int C_Unkown_File_Format=0xC0101;
    private static final String SQLSTATE_UNKNOWN_FILE_FORMAT="C0101";
    public static final int C_Unkown_Table_Version=0xC0102;
    private static final String SQLSTATE_UNKNOWN_TABLE_VERSION="C0102";
    public static final int C_Unknown_Index_Version=0xC0103;
    private static final String SQLSTATE_UNKNOWN_INDEX_VERSION="C0103";
    public static final int C_Corrupt_Index_File=0xC0104;
    private static final String SQLSTATE_CORRUPT_INDEX_FILE="C0104";
    public static final int C_Invalid_Record_Number=0xC0105;
    private static final String SQLSTATE_INVALID_RECORD_NUMBER="C0105";

    ///////////////////////////////////////////////JDBC/////////////////////////////////////////////////////////////////////////////
    public static final int C_Invalid_Column_Number=0x35102;
    private static final String SQLSTATE_INVALID_COLUMN_NUMBER="S1002";
    public static final int C_Invalid_Agrument_Value=0x35109;
    private static final String SQLSTATE_INVALID_ARGUMENT_VALUE="S1009";

    //String (SERVER_TYPE)
    public static final String[] Server_Type_Names=new String[]{"","TCPServer","UDPServer","RMIServer","HTTPServer","FileProxy"};
    /**
     * Server_Type_Names is indexed by these constants, from EMBEDDED 0 to FILE_PROXY 5, so the
     * array order must match them. TCP_CLIENT, -1, lies outside the array, and only
     * getServerType's separate check can return it.
     */
    public static final int EMBEDDED=0;
    public static final int TCP_SERVER=1;
    public static final int UDP_SERVER=2;
    public static final int RMI_SERVER=3;
    public static final int HTTP_SERVER=4;
    public static final int FILE_PROXY=5;
    public static final int TCP_CLIENT=-1;

    public static final int JAVA_COMPATIBLE_LOCK=1024;
    public static final String REMOTE_JDBC_REQUEST="hxtt.jdbc.remote";
    public static final String OLD_JDBC_URL="hxtt.jdbc.url";
    public static final String OLD_JDBC_Subprotocol="hxtt.jdbc.subprotocol";
    public static final String OLD_JDBC_Database="hxtt.jdbc.databse";

    //driver information
    public static final int Subprotocol_Offset=0;
    /**
     * Column indexes into each Driver_Infos row: Subprotocol_Offset is the key getDriverOffsset
     * matches, and Class_Offset names the class that loadDriver and getConnection instantiate. The
     * embedded rows hold only three entries, so SupportedDatabases_Offset can be read only on the
     * other rows.
     */
    public static final int URL_Offset=1;
    public static final int Class_Offset=2;
    public static final int SupportedDatabases_Offset=3;
    /**
     * Row order must match the *_Offset constants below, e.g. Text_Offset 3 selects the "Text" row
     * and Access_Offset 7 the "Access" row. The length of this table also sets the size of
     * loadDrivers and the range that loadDriver and getConnection accept.
     */
    public static final String[][] Driver_Infos={
    //[0] Subprotocol, [1] URL, [2]Driver class, [3] Databases that this driver can support

    {"hxtt:remote","jdbc:hxtt:remote:","com.valsalia.sql.remote.RemoteDriver","Remote Access"},

    {"DBF","jdbc:dbf:","com.valsalia.sql.dbf.DBFDriver","dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP"},
    {"hxtt:dbf","jdbc:hxtt:dbf:","com.valsalia.sql.dbf.EmbeddedDriver"},

    {"Text","jdbc:text:","com.valsalia.sql.text.TextDriver","raw data, flat text , CSV file, TSV file, fixed-length, and variable-length binary file"},
    {"hxtt:text","jdbc:hxtt:text:","com.valsalia.sql.text.EmbeddedDriver"},

    {"Paradox","jdbc:paradox:","com.valsalia.sql.paradox.ParadoxDriver","Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x"},
    {"hxtt:paradox","jdbc:hxtt:paradox:","com.valsalia.sql.paradox.EmbeddedDriver"},

    {"Access","jdbc:access:","com.valsalia.sql.access.AccessDriver","MS Access 2/95/97/2000/XP/2002/2003"},
    {"hxtt:access","jdbc:hxtt:access:","com.valsalia.sql.access.EmbeddedDriver"},

    };

    public static final int REMOTE_Offset=0;

    public static final int DBF_Offset=1;
    public static final int DBF_Embedded_Offset=2;

    public static final int Text_Offset=3;
    public static final int Text_Embedded_Offset=4;

    public static final int Paradox_Offset=5;
    public static final int Paradox_Embedded_Offset=6;

    public static final int Access_Offset=7;
    public static final int Access_Embedded_Offset=8;

    /**
     * Offsets 9 through 14 lie past the nine rows of Driver_Infos, so loadDriver does nothing for
     * them, and getConnection hands such an offset to DriverManager.
     */
    public static final int Excel_Offset=9;
    public static final int Excel_Embedded_Offset=10;

    public static final int Xml_Offset=11;
    public static final int Xml_Embedded_Offset=12;

    public static final int ODB_Offset=13;
    public static final int ODB_Embedded_Offset=14;


    /**
     * Builds the exception without throwing it, so the caller must throw it. obj must be non-null
     * because its class name goes into the message, and the code C_Data_Exception gives SQL state
     * "22000" with vendor code 0x22000.
     */
    public static final SQLException transferValueException(Object obj,String to)
    {
        return SQLException("Failed to get "+to+" from "+obj.getClass().getName()+": "+obj,SQLState.C_Data_Exception);
    }

    /**
     * Returns the SQLSTATE for codes listed as cases and an empty string for any other code,
     * including every code paired with a message text.
     */
    private static final String getSqlState(int code)
    {
        switch(code)
        {
        case SQLState.C_Cursor_Confict:return SQLSTATE_CURSOR_CONFLICT;
        case SQLState.C_Subquery_More_Than_One_Row:return SQLSTATE_SUBQUERY_MORE_THAN_ONE_ROW;
        case SQLState.C_Subquery_More_Than_One_Column:return SQLSTATE_SUBQUERY_MORE_THAN_ONE_COLUMN;
        case SQLState.C_Subquery_Mismatch_Column:return SQLSTATE_SUBQUERY_MISMATCH_COLUMN;
        case SQLState.C_Restricted_Data_Type_Attribute_Violation:return SQLSTATE_RESTRICTED_DATA_TYPE;
        case SQLState.C_Connection_Exception:return SQLSTATE_CONNECTION_EXCEPTION;
        case SQLState.C_Connection_Does_Not_Exist:return SQLSTATE_CONNECTION_DOES_NOT_EXIST;
        case SQLState.C_Connection_Failure_During_Transaction:return SQLSTATE_CONNECTION_FAILURE_DURING_TRANSACTION;
        case SQLState.C_Feature_Not_Supported:return SQLSTATE_FEATURE_NOT_SUPPORTED;
        case SQLState.C_Multiple_Server_Transactions:return SQLSTATE_MULTIPLE_SERVER_TRANSACTIONS;
        case SQLState.C_Insert_Unmatched:return SQLSTATE_INSERT_UNMATCHED;
        case SQLState.C_Data_Exception:return SQLSTATE_DATA_EXCEPTION;
        case SQLState.C_Invalid_Escape_Character:return SQLSTATE_INVALID_ESCAPE_CHARACTER;
        case SQLState.C_Integrity_Constraint_Violation:return SQLSTATE_INTEGRITY_CONSTRAINT;
        case SQLState.C_Invalid_Cursor_State:return SQLSTATE_INVALID_CURSOR_STATE;
        case SQLState.C_Invalid_Transaction_State:return SQLSTATE_INVALID_TRANSACTION_STATE;
        case SQLState.C_Invalid_SQL_Statement_Name:return SQLSTATE_INVALID_SQL_STATEMENT_NAME;
        case SQLState.C_Direct_SQL_Syntax_Error:return SQLSTATE_DIRECT_SQL_SYNTAX_ERROR;
        case SQLState.C_Invalid_Transaction_Termination:return SQLSTATE_INVALID_TRANSACTION_TERMINATION;
        case SQLState.C_Invalid_Connection_Name:return SQLSTATE_INVALID_CONNECTION_NAME;
        case SQLState.C_Invalid_Cursor_Name:return SQLSTATE_INVALID_CURSOR_NAME;
        case SQLState.C_DuplicateCursor_Name:return SQLSTATE_DUPLICATE_CURSOR_NAME;
        case SQLState.C_Invalid_Schema_Name:return SQLSTATE_INVALID_SCHEMA_NAME;
        case SQLState.C_Transaction_Rollback:return SQLSTATE_TRANSACTION_ROLLBACK;
        case SQLState.C_Syntax_Error_or_Access_Violation:return SQLSTATE_SYNTAX_ERROR_OR_ACCESS;
        case SQLState.C_Syntax_Error:return S_Syntax_Error;
        case SQLState.C_Access_Violation:return SQLSTATE_ACCESS_VIOLATION;
        case SQLState.C_Statement_Is_Closed:return SQLSTATE_STATEMENT_CLOSED;
        case SQLState.C_Invalid_Column_Name:return SQLSTATE_INVALID_COLUMN_NAME;
        case SQLState.C_Table_or_View_Already_Exists:return SQLSTATE_TABLE_ALREADY_EXISTS;
        case SQLState.C_Index_Already_Exists:return SQLSTATE_INDEX_ALREADY_EXISTS;
        case SQLState.C_System_Errors:return SQLSTATE_SYSTEM_ERRORS;
        case SQLState.C61000:return SQLSTATE_61000;
        case SQLState.C_Remote_Database_Access:return SQLSTATE_REMOTE_DATABASE_ACCESS;
        case SQLState.C_Timeout_Expired:return SQLSTATE_TIMEOUT_EXPIRED;
        case SQLState.C_Unkown_CodePageID:return SQLSTATE_UNKNOWN_CODEPAGE;
        case SQLState.C_Unkown_File_Format:return SQLSTATE_UNKNOWN_FILE_FORMAT;
        case SQLState.C_Unkown_Table_Version:return SQLSTATE_UNKNOWN_TABLE_VERSION;
        case SQLState.C_Unknown_Index_Version:return SQLSTATE_UNKNOWN_INDEX_VERSION;
        case SQLState.C_Corrupt_Index_File:return SQLSTATE_CORRUPT_INDEX_FILE;
        case SQLState.C_Invalid_Record_Number:return SQLSTATE_INVALID_RECORD_NUMBER;
        case SQLState.C_Invalid_Column_Number:return SQLSTATE_INVALID_COLUMN_NUMBER;
        case SQLState.C_Invalid_Agrument_Value:return SQLSTATE_INVALID_ARGUMENT_VALUE;
        case SQLState.C_Invalid_Function_Name:return SQLSTATE_INVALID_FUNCTION_NAME;
        case SQLState.C_Invalid_IndexFile_Name:return SQLSTATE_INVALID_INDEXFILE_NAME;
        }
        return "";
    }

    /**
     * Inside this class an unqualified SQLException(...) call resolves to this factory, while new
     * SQLException builds the java.sql class with reason, SQL state and vendor code in that order.
     */
    public static final SQLException SQLException(String msg,int code)
    {
        return new SQLException(msg,getSqlState(code),code);
    }

    /**
     * Uses the state string as the message too: SQLException(C_Statement_Is_Closed) gives reason
     * "42003", SQL state "42003" and vendor code 0x42003.
     */
    public static final SQLException SQLException(int code)
    {
        String sqlState=getSqlState(code);
        return new SQLException(sqlState,sqlState,code);
    }

    public static final SQLException limitedFunction(String head)
    {
        return SQLException(head+" "+LIMITED_FUNCTION_MESSAGE,C_Feature_Not_Supported);
    }

    /**
     * Builds a java.sql.SQLWarning with the same state lookup as the exception factories.
     */
    public static final SQLWarning SQLWarning(String msg,int code)
    {
        return new SQLWarning(msg,getSqlState(code),code);
    }

    /**
     * Like the one-argument SQLException, the warning's message equals its state string, which is
     * empty for codes getSqlState does not list.
     */
    public static final SQLWarning SQLWarning(int code)
    {
        String sqlState=getSqlState(code);
        return new SQLWarning(sqlState,sqlState,code);
    }

    /**
     * Case-insensitive lookup after trimming: " httpserver " becomes "httpserver" and matches
     * index 4, HTTP_SERVER. An empty or blank string matches the empty first name and returns 0,
     * EMBEDDED, and unknown text also falls through to EMBEDDED.
     */
    public static final int getServerType(String text)
    {
        if(text!=null)
        {
            text=text.trim();
            for(int i=0;i<SQLState.Server_Type_Names.length;i++)
            {
                if(SQLState.Server_Type_Names[i].equalsIgnoreCase(text))
                    return i;
            }
        }
        // A null text skips the loop above, and this comparison is then false, so null also yields
        // EMBEDDED.
        if("TCPCLIENT".equalsIgnoreCase(text))
            return SQLState.TCP_CLIENT;
        return SQLState.EMBEDDED;
    }

    /**
     * Matches the name against each row's subprotocol, ignoring case, so "dbf" gives 1. It returns
     * -1 only for a null name; when no row matches, the loop runs out with offset equal to
     * Driver_Infos.length, which loadDriver and getConnection treat as out of range.
     */
    public static int getDriverOffsset(String driverName)
    {
        int offset=-1;
        if(driverName!=null)
        {
            for(offset=0;offset<Driver_Infos.length;offset++)
            {
                if(driverName.equalsIgnoreCase(Driver_Infos[offset][Subprotocol_Offset]))
                    break;
            }
        }
        return offset;
    }

    /**
     * One slot per Driver_Infos row, filled lazily and shared by loadDriver and getConnection, so
     * each driver class is instantiated at most once per successful load.
     */
    public static Driver[] loadDrivers=new Driver[Driver_Infos.length];
    public static void loadDriver(int offset)
    {
        if(offset>=0&&offset<Driver_Infos.length)
        {
            if(loadDrivers[offset]==null)
            {
                try
                {
                    // newInstance runs the driver's no-argument constructor. Any failure is caught
                    // and ignored, and the slot stays null, so a later getConnection retries the
                    // load and reports the error.
                    loadDrivers[offset]=(Driver)Class.forName(Driver_Infos[offset][Class_Offset]).newInstance();
                }
                catch(Exception e)
                {}
            }
        }
    }

    /**
     * An offset inside the table connects through the cached driver instance and bypasses
     * DriverManager registration; any other offset, including -1 from a null name, goes through
     * DriverManager with the same url and properties. Under the JDBC Driver contract, connect
     * returns null when the driver does not accept the URL.
     */
    public static Connection getConnection(int offset,String url,Properties properties)throws SQLException
    {
        if(offset>=0&&offset<Driver_Infos.length)
        {
            if(loadDrivers[offset]==null)
            {
                try
                {
                    loadDrivers[offset]=(Driver)Class.forName(Driver_Infos[offset][Class_Offset]).newInstance();
                }
                catch(Exception e)
                {
                    // Load failures are wrapped under C_Connection_Exception, giving SQL state
                    // "08000", and the original exception's message is appended.
                    throw SQLException("Failed to load Driver class: "+Driver_Infos[offset][Class_Offset]+": "+e.getMessage(),C_Connection_Exception);
                }
            }
            return loadDrivers[offset].connect(url,properties);
        }
        else
            return DriverManager.getConnection(url,properties);
    }

    /**
     * Values returned by getCryptMethod; 0, returned for a missing name, stands for no encryption.
     */
    public static final int Type_DES_ECB=1;
    public static final int Type_TRIDES_ECB=2;
    public static final int Type_BLOWFISH_ECB=3;

    /**
     * Names are matched case-insensitively, so "blowfish" returns Type_BLOWFISH_ECB (3). Null or
     * empty returns 0, and any other name throws with C_Data_Exception, SQL state "22000".
     */
    public static int getCryptMethod(String name)throws SQLException
    {
        if(name==null||name.length()==0)return 0;//Treat it as disable
        if(name.equalsIgnoreCase("DES"))
            return Type_DES_ECB;
        if(name.equalsIgnoreCase("TRIDES"))
            return Type_TRIDES_ECB;
        if(name.equalsIgnoreCase("BLOWFISH"))
            return Type_BLOWFISH_ECB;
        throw SQLException("Hasn't support "+name+" crypt method.",C_Data_Exception);
    }
}

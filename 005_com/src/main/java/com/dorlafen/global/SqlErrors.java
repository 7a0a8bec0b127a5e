/*
 * Maps numeric error codes to SQLSTATE strings and builds JDBC SQLException and SQLWarning objects
 * from them. Each public code constant sits beside a private string that is either its state or a
 * message text. sqlStateOf is the lookup that chainSqlException and every create method pass the
 * code through, so the state of each built exception or warning depends only on its code.
 * describeError turns any Throwable into message text for the factories that take a cause.
 * toSqlWarnings copies an existing exception chain into warnings without any lookup.
 */
package com.dorlafen.global;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class SqlErrors {
	/**
	 * SUCCESS_CODE and WARNING_CODE have no case in sqlStateOf, so both map to an empty state.
	 */
	public static final int SUCCESS_CODE = 0;

	private static final String SUCCESS_STATE = "00000";

	public static final int WARNING_CODE = 4096;

	private static final String WARNING_STATE = "01000";

	/**
	 * sqlStateOf returns 01001 for this code, the same text as the string declared beside it.
	 */
	public static final int CURSOR_CONFLICT_CODE = 4097;

	private static final String CURSOR_CONFLICT_STATE = "01001";

	/**
	 * Codes paired with a message string, such as this one, have no case in sqlStateOf;
	 * createSqlException gives them an empty state, and the description must come from the caller.
	 */
	public static final int DISCONNECT_CODE = 4098;

	private static final String DISCONNECT_MESSAGE = "Disconnect error";

	public static final int NULL_ELIMINATED_CODE = 4099;

	private static final String NULL_ELIMINATED_MESSAGE = "NULL value eliminated in set function";

	/**
	 * TRUNCATION_MESSAGE and STRING_TRUNCATION_MESSAGE hold the same text under two different
	 * codes.
	 */
	public static final int TRUNCATION_CODE = 4100;

	private static final String TRUNCATION_MESSAGE = "String data, right truncated";

	public static final int DESCRIPTOR_AREA_CODE = 4101;

	private static final String DESCRIPTOR_AREA_MESSAGE = "Insufficient item descriptor areas";

	public static final int PRIVILEGE_REVOKED_CODE = 4102;

	private static final String PRIVILEGE_REVOKED_MESSAGE = "Privilege not revoked";

	public static final int PRIVILEGE_GRANTED_CODE = 4103;

	private static final String PRIVILEGE_GRANTED_MESSAGE = "Privilege not granted";

	public static final int PADDING_CODE = 4104;

	private static final String PADDING_MESSAGE = "Implicit zero-bit padding";

	public static final int SEARCH_CONDITION_CODE = 4105;

	private static final String SEARCH_CONDITION_MESSAGE = "Search condition too long for info schema";

	public static final int QUERY_EXPRESSION_CODE = 4106;

	private static final String QUERY_EXPRESSION_MESSAGE = "Query expression too long for info schema";

	/**
	 * Each STATE_ name repeats its state text, and sqlStateOf returns that text for the code, e.g.
	 * 5159 gives 01427.
	 */
	public static final int STATE_01427_CODE = 5159;

	private static final String STATE_01427 = "01427";

	public static final int STATE_01428_CODE = 5160;

	private static final String STATE_01428 = "01428";

	/**
	 * STATE_01429_CODE and STATE_01429_ALT_CODE both map to 01429, so the state alone cannot tell
	 * them apart; the error code still can.
	 */
	public static final int STATE_01429_CODE = 5161;

	private static final String STATE_01429 = "01429";

	public static final int STATE_01429_ALT_CODE = 5168;

	private static final String STATE_01429_ALT = "01429";

	public static final int STATE_01436_CODE = 5174;

	private static final String STATE_01436 = "01436";

	public static final int STATE_07006_CODE = 28678;

	private static final String STATE_07006 = "07006";

	public static final int USING_CLAUSE_CODE = 28679;

	private static final String USING_CLAUSE_MESSAGE = "Using clause required for result fields";

	public static final int DESCRIPTOR_COUNT_CODE = 28680;

	private static final String DESCRIPTOR_COUNT_MESSAGE = "Invalid descriptor count";

	public static final int DESCRIPTOR_INDEX_CODE = 28681;

	private static final String DESCRIPTOR_INDEX_MESSAGE = "Invalid descriptor index";

	/**
	 * CONNECTION_CODE maps to 08000, while the connection message codes after it have no state.
	 */
	public static final int CONNECTION_CODE = 32768;

	private static final String STATE_08000 = "08000";

	public static final int CLIENT_CONNECT_CODE = 32769;

	private static final String CLIENT_CONNECT_MESSAGE = "Client unable to establish connection";

	public static final int CONNECTION_NAME_IN_USE_CODE = 32770;

	private static final String CONNECTION_NAME_IN_USE_MESSAGE = "Connection name in use";

	public static final int STATE_08003_CODE = 32771;

	private static final String STATE_08003 = "08003";

	public static final int SERVER_REJECTED_CODE = 32772;

	private static final String SERVER_REJECTED_MESSAGE = "Server rejected the connection";

	public static final int CONNECTION_FAILURE_CODE = 32774;

	private static final String CONNECTION_FAILURE_MESSAGE = "Connection failure";

	public static final int STATE_08007_CODE = 32775;

	private static final String STATE_08007 = "08007";

	public static final int STATE_0A000_CODE = 40960;

	private static final String STATE_0A000 = "0A000";

	public static final int STATE_0A001_CODE = 40961;

	private static final String STATE_0A001 = "0A001";

	public static final int CARDINALITY_CODE = 135168;

	private static final String CARDINALITY_MESSAGE = "Cardinality violation";

	public static final int STATE_21S01_CODE = 135169;

	private static final String STATE_21S01 = "21S01";

	public static final int STATE_22000_CODE = 139264;

	private static final String STATE_22000 = "22000";

	public static final int STRING_TRUNCATION_CODE = 139265;

	private static final String STRING_TRUNCATION_MESSAGE = "String data, right truncated";

	public static final int INDICATOR_REQUIRED_CODE = 139266;

	private static final String INDICATOR_REQUIRED_MESSAGE = "Indicator variable required but not supplied";

	public static final int NUMERIC_OUT_OF_RANGE_CODE = 139267;

	private static final String NUMERIC_OUT_OF_RANGE_MESSAGE = "Numeric value out of range";

	public static final int ASSIGNMENT_ERROR_CODE = 139269;

	private static final String ASSIGNMENT_ERROR_MESSAGE = "Error in assignment";

	public static final int DATETIME_FORMAT_CODE = 139271;

	private static final String DATETIME_FORMAT_MESSAGE = "Invalid datetime format ";

	public static final int DATETIME_OVERFLOW_CODE = 139272;

	private static final String DATETIME_OVERFLOW_MESSAGE = "Datetime field overflow";

	public static final int TIME_ZONE_CODE = 139273;

	private static final String TIME_ZONE_MESSAGE = "Invalid time zone displacement value";

	public static final int SUBSTRING_ERROR_CODE = 139281;

	private static final String SUBSTRING_ERROR_MESSAGE = "Substring error";

	public static final int DIVISION_BY_ZERO_CODE = 139282;

	private static final String DIVISION_BY_ZERO_MESSAGE = "Division by zero";

	public static final int INTERVAL_OVERFLOW_CODE = 139285;

	private static final String INTERVAL_OVERFLOW_MESSAGE = "Interval field overflow";

	public static final int INVALID_CAST_CODE = 139288;

	private static final String INVALID_CAST_MESSAGE = "Invalid character value for cast specification";

	public static final int STATE_22019_CODE = 139289;

	private static final String STATE_22019 = "22019";

	public static final int CHARACTER_REPERTOIRE_CODE = 139297;

	private static final String CHARACTER_REPERTOIRE_MESSAGE = "Character not in repertoire";

	public static final int INDICATOR_OVERFLOW_CODE = 139298;

	private static final String INDICATOR_OVERFLOW_MESSAGE = "Indicator overflow";

	public static final int STATE_22023_CODE = 139299;

	private static final String STATE_22023 = "22023";

	public static final int UNTERMINATED_C_STRING_CODE = 139300;

	private static final String UNTERMINATED_C_STRING_MESSAGE = "Unterminated C string";

	public static final int ESCAPE_SEQUENCE_CODE = 139301;

	private static final String ESCAPE_SEQUENCE_MESSAGE = "Invalid escape sequence";

	public static final int LENGTH_MISMATCH_CODE = 139302;

	private static final String LENGTH_MISMATCH_MESSAGE = "String data, length mismatch ";

	public static final int TRIM_ERROR_CODE = 139303;

	private static final String TRIM_ERROR_MESSAGE = "Trim error";

	/**
	 * STATE_23000_CODE through STATE_2E000_CODE map to their own states; the triggered-change,
	 * dependent-privilege and charset-name codes between them carry message text only.
	 */
	public static final int STATE_23000_CODE = 143360;

	private static final String STATE_23000 = "23000";

	public static final int STATE_24000_CODE = 147456;

	private static final String STATE_24000 = "24000";

	public static final int STATE_25000_CODE = 151552;

	private static final String STATE_25000 = "25000";

	public static final int STATE_26000_CODE = 155648;

	private static final String STATE_26000 = "26000";

	public static final int TRIGGERED_CHANGE_CODE = 159744;

	private static final String TRIGGERED_CHANGE_MESSAGE = "Triggered data change violation";

	public static final int STATE_28000_CODE = 163840;

	private static final String STATE_28000 = "28000";

	public static final int STATE_2A000_CODE = 172032;

	private static final String STATE_2A000 = "2A000";

	public static final int DEPENDENT_PRIVILEGE_CODE = 176128;

	private static final String DEPENDENT_PRIVILEGE_MESSAGE = "Dependent privilege descriptors still exist";

	public static final int CHARSET_NAME_CODE = 180224;

	private static final String CHARSET_NAME_MESSAGE = "Invalid character set name";

	public static final int STATE_2D000_CODE = 184320;

	private static final String STATE_2D000 = "2D000";

	public static final int STATE_2E000_CODE = 188416;

	private static final String STATE_2E000 = "2E000";

	public static final int STATE_34000_CODE = 212992;

	private static final String STATE_34000 = "34000";

	/**
	 * Declared out of numeric order, between 34000 and S0022; sqlStateOf matches on value, so
	 * declaration order does not matter.
	 */
	public static final int STATE_3C000_CODE = 245760;

	private static final String STATE_3C000 = "3C000";

	public static final int STATE_S0022_CODE = 213249;

	private static final String STATE_S0022 = "S0022";

	public static final int STATE_34102_CODE = 213250;

	private static final String STATE_34102 = "34102";

	public static final int STATE_34103_CODE = 213251;

	private static final String STATE_34103 = "34103";

	public static final int STATE_34104_CODE = 213252;

	private static final String STATE_34104 = "34104";

	public static final int STATE_S1002_CODE = 217346;

	private static final String STATE_S1002 = "S1002";

	public static final int STATE_S1009_CODE = 217353;

	private static final String STATE_S1009 = "S1009";

	public static final int STATE_3D000_CODE = 249856;

	private static final String STATE_3D000 = "3D000";

	public static final int STATE_3F000_CODE = 258048;

	private static final String STATE_3F000 = "3F000";

	public static final int STATE_40000_CODE = 262144;

	private static final String STATE_40000 = "40000";

	public static final int STATE_42000_CODE = 270336;

	private static final String STATE_42000 = "42000";

	public static final int STATE_42001_CODE = 270337;

	/**
	 * The only public state string, so other classes can compare a state against it; sqlStateOf
	 * returns the same text for 270337.
	 */
	public static final String STATE_42001 = "42001";

	public static final int STATE_42002_CODE = 270338;

	private static final String STATE_42002 = "42002";

	public static final int STATE_42003_CODE = 270339;

	private static final String STATE_42003 = "42003";

	public static final int STATE_S0021_CODE = 274193;

	private static final String STATE_S0021 = "S0021";

	/**
	 * STATE_60000 and STATE_61000 map to states; the three codes after them carry only messages.
	 */
	public static final int STATE_60000_CODE = 393216;

	private static final String STATE_60000 = "60000";

	public static final int STATE_61000_CODE = 397312;

	private static final String STATE_61000 = "61000";

	public static final int MULTI_THREADED_CODE = 401408;

	private static final String MULTI_THREADED_MESSAGE = "Multi-threaded server and detached process errors";

	public static final int CONTROL_FILE_CODE = 409600;

	private static final String CONTROL_FILE_MESSAGE = "Control file, database file, and redo file errors; archival and media recovery errors";

	public static final int LICENSING_CODE = 421888;

	private static final String LICENSING_MESSAGE = "Licensing errors";

	/**
	 * OUT_OF_MEMORY_CODE through HOST_CACHE_ENTRY_TYPE_CODE are all message codes, and none has a
	 * case in sqlStateOf.
	 */
	public static final int OUT_OF_MEMORY_CODE = 532736;

	private static final String OUT_OF_MEMORY_MESSAGE = "Out of memory (could not allocate)";

	public static final int CURSOR_CACHE_MISMATCH_CODE = 532737;

	private static final String CURSOR_CACHE_MISMATCH_MESSAGE = "Inconsistent cursor cache: unit cursor/global cursor mismatch";

	public static final int CURSOR_CACHE_NO_GLOBAL_CODE = 532738;

	private static final String CURSOR_CACHE_NO_GLOBAL_MESSAGE = "Inconsistent cursor cache: no global cursor entry";

	public static final int CURSOR_CACHE_RANGE_CODE = 532739;

	private static final String CURSOR_CACHE_RANGE_MESSAGE = "Inconsistent cursor cache: out of range cursor cache reference";

	public static final int HOST_CACHE_NO_CURSOR_CODE = 532740;

	private static final String HOST_CACHE_NO_CURSOR_MESSAGE = "Inconsistent host cache: no cursor cache available";

	public static final int CURSOR_CACHE_GLOBAL_NOT_FOUND_CODE = 532741;

	private static final String CURSOR_CACHE_GLOBAL_NOT_FOUND_MESSAGE = "Inconsistent cursor cache: global cursor not found";

	public static final int CURSOR_CACHE_INVALID_ORACLE_CODE = 532742;

	private static final String CURSOR_CACHE_INVALID_ORACLE_MESSAGE = "Inconsistent cursor cache: invalid Oracle cursor number";

	public static final int PROGRAM_TOO_OLD_CODE = 532743;

	private static final String PROGRAM_TOO_OLD_MESSAGE = "Program too old for runtime library";

	public static final int INVALID_DESCRIPTOR_RUNTIME_CODE = 532744;

	private static final String INVALID_DESCRIPTOR_RUNTIME_MESSAGE = "Invalid descriptor passed to runtime library";

	public static final int HOST_REFERENCE_RANGE_CODE = 532745;

	private static final String HOST_REFERENCE_RANGE_MESSAGE = "Inconsistent host cache: host reference is out of range";

	public static final int HOST_CACHE_ENTRY_TYPE_CODE = 532752;

	private static final String HOST_CACHE_ENTRY_TYPE_MESSAGE = "Inconsistent host cache: invalid host cache entry type";

	public static final int STATE_08S01_CODE = 655616;

	private static final String STATE_08S01 = "08S01";

	public static final int STATE_S1T00_CODE = 721152;

	private static final String STATE_S1T00 = "S1T00";

	public static final int STATE_HY008_CODE = 721408;

	private static final String STATE_HY008 = "HY008";

	/**
	 * The C01xx, S0001, C0206 and C03xx codes each map to their own state.
	 */
	public static final int STATE_C0100_CODE = 786688;

	private static final String STATE_C0100 = "C0100";

	public static final int STATE_C0101_CODE = 786689;

	private static final String STATE_C0101 = "C0101";

	public static final int STATE_C0102_CODE = 786690;

	private static final String STATE_C0102 = "C0102";

	public static final int STATE_C0103_CODE = 786691;

	private static final String STATE_C0103 = "C0103";

	public static final int STATE_C0104_CODE = 786692;

	private static final String STATE_C0104 = "C0104";

	public static final int STATE_C0105_CODE = 786693;

	private static final String STATE_C0105 = "C0105";

	public static final int STATE_C0106_CODE = 786694;

	private static final String STATE_C0106 = "C0106";

	public static final int STATE_S0001_CODE = 786710;

	private static final String STATE_S0001 = "S0001";

	public static final int STATE_C0206_CODE = 786950;

	private static final String STATE_C0206 = "C0206";

	public static final int STATE_C0301_CODE = 787201;

	private static final String STATE_C0301 = "C0301";

	public static final int STATE_C0302_CODE = 787202;

	private static final String STATE_C0302 = "C0302";

	public static final int STATE_C0303_CODE = 787203;

	private static final String STATE_C0303 = "C0303";

	/**
	 * The switch has no default branch, so any code without a case, including every message code
	 * and any negative value, yields an empty string. Example: 270337 gives 42001, and 4098 gives
	 * an empty string.
	 */
	public static final String sqlStateOf(int code) {
		String result = "";
		switch (code) {
		case 4097:
			result = "01001";
			break;
		case 5159:
			result = "01427";
			break;
		case 5160:
			result = "01428";
			break;
		case 5161:
			result = "01429";
			break;
		case 5168:
			result = "01429";
			break;
		case 5174:
			result = "01436";
			break;
		case 28678:
			result = "07006";
			break;
		case 32768:
			result = "08000";
			break;
		case 32771:
			result = "08003";
			break;
		case 32775:
			result = "08007";
			break;
		case 40960:
			result = "0A000";
			break;
		case 40961:
			result = "0A001";
			break;
		case 135169:
			result = "21S01";
			break;
		case 139264:
			result = "22000";
			break;
		case 139289:
			result = "22019";
			break;
		case 143360:
			result = "23000";
			break;
		case 147456:
			result = "24000";
			break;
		case 151552:
			result = "25000";
			break;
		case 155648:
			result = "26000";
			break;
		case 163840:
			result = "28000";
			break;
		case 172032:
			result = "2A000";
			break;
		case 184320:
			result = "2D000";
			break;
		case 188416:
			result = "2E000";
			break;
		case 212992:
			result = "34000";
			break;
		case 213249:
			result = "S0022";
			break;
		case 213250:
			result = "34102";
			break;
		case 213251:
			result = "34103";
			break;
		case 213252:
			result = "34104";
			break;
		case 217346:
			result = "S1002";
			break;
		case 217353:
			result = "S1009";
			break;
		case 245760:
			result = "3C000";
			break;
		case 249856:
			result = "3D000";
			break;
		case 258048:
			result = "3F000";
			break;
		case 262144:
			result = "40000";
			break;
		case 270336:
			result = "42000";
			break;
		case 270337:
			result = "42001";
			break;
		case 270338:
			result = "42002";
			break;
		case 270339:
			result = "42003";
			break;
		case 274193:
			result = "S0021";
			break;
		case 393216:
			result = "60000";
			break;
		case 397312:
			result = "61000";
			break;
		case 655616:
			result = "08S01";
			break;
		case 721152:
			result = "S1T00";
			break;
		case 721408:
			result = "HY008";
			break;
		case 786688:
			result = "C0100";
			break;
		case 786689:
			result = "C0101";
			break;
		case 786690:
			result = "C0102";
			break;
		case 786691:
			result = "C0103";
			break;
		case 786692:
			result = "C0104";
			break;
		case 786693:
			result = "C0105";
			break;
		case 786694:
			result = "C0106";
			break;
		case 786710:
			result = "S0001";
			break;
		case 786950:
			result = "C0206";
			break;
		case 787201:
			result = "C0301";
			break;
		case 787202:
			result = "C0302";
			break;
		case 787203:
			result = "C0303";
		}

		return result;
	}

	/**
	 * The new exception takes its error code and state from the cause, which must be non-null
	 * because its code is read first. The cause is linked with setNextException, so it is reached
	 * through getNextException, not getCause. Example: a cause with code 40960 gives state 0A000,
	 * code 40960, and the cause as next.
	 */
	public static final SQLException chainSqlException(String description, SQLException cause) {
		int code = cause.getErrorCode();
		SQLException result = new SQLException(description, sqlStateOf(code), code);
		result.setNextException(cause);
		return result;
	}

	/**
	 * message_number is both the vendor error code and the key for the state lookup.
	 */
	public static final SQLException createSqlException(String description, int message_number) {
		return new SQLException(description, sqlStateOf(message_number), message_number);
	}

	/**
	 * The null qualifier makes describeError always append the stack trace of a non-null cause.
	 */
	public static final SQLException createSqlExceptionFromCause(Throwable cause, int message_number) {
		return createSqlExceptionWithCause(null, cause, message_number);
	}

	/**
	 * The throwable contributes only text through describeError; it is not attached as cause or
	 * next exception.
	 */
	public static final SQLException createSqlExceptionWithCause(String params, Throwable cause, int message_number) {
		return new SQLException(describeError(params, cause), sqlStateOf(message_number), message_number);
	}

	/**
	 * The state serves as both reason and state; e.g. 40960 gives reason and state 0A000, and an
	 * unmapped code gives two empty strings.
	 */
	public static final SQLException createSqlExceptionFromCode(int code) {
		String state = sqlStateOf(code);
		return new SQLException(state, state, code);
	}

	/**
	 * Warning counterpart of createSqlException, with the same code-to-state lookup.
	 */
	public static final SQLWarning createSqlWarning(String description, int message_number) {
		return new SQLWarning(description, sqlStateOf(message_number), message_number);
	}

	/**
	 * Builds a parallel warning chain with the same message, state and code as each exception, in
	 * order; e.g. A then B becomes warning A then warning B. sqlex must be non-null, and causes
	 * and stack traces are not carried over.
	 */
	public static final SQLWarning toSqlWarnings(SQLException sqlex) {
		SQLWarning first = new SQLWarning(sqlex.getMessage(), sqlex.getSQLState(), sqlex.getErrorCode());
		SQLWarning last = first;
		// Reassigning sqlex steps along the chain, while last stays at the tail so each new
		// warning is appended, not prepended.
		while ((sqlex = sqlex.getNextException()) != null) {
			last.setNextWarning(new SQLWarning(sqlex.getMessage(), sqlex.getSQLState(), sqlex.getErrorCode()));
			last = last.getNextWarning();
		}
		return first;
	}

	/**
	 * Warning counterpart of createSqlExceptionFromCode.
	 */
	public static final SQLWarning createSqlWarningFromCode(int code) {
		String state = sqlStateOf(code);
		return new SQLWarning(state, state, code);
	}

	/**
	 * With no throwable, qualifier is returned unchanged, possibly null. Otherwise the output is
	 * the qualifier, a colon and a line break, then the message if non-empty, then the stack trace
	 * when the qualifier is null, the message is null, or the message has under six characters.
	 * Example: qualifier open with message Timeout reached gives open:, a line break and Timeout
	 * reached, with no trace.
	 */
	public static final String describeError(String qualifier, Throwable source_ex) {
		if (source_ex == null) {
			return qualifier;
		}
		StringWriter buffer = new StringWriter();
		PrintWriter writer = new PrintWriter(buffer);
		if (qualifier != null)
			writer.println(qualifier + ":");
		if (source_ex != null) {
			String source_message = source_ex.getMessage();
			// An empty message is not printed but still counts as shorter than six, so the trace
			// follows it.
			if ((source_message != null) && (source_message.length() > 0))
				writer.print(source_message);
			// print leaves no line break, so the trace starts on the message's line, and since the
			// trace begins with the throwable's toString, a short message appears twice.
			if ((qualifier == null) || (source_message == null) || (source_message.length() < 6)) {
				source_ex.printStackTrace(writer);
			}
			if ((source_message != null) && (source_message.length() < 12));
		}
		// No flush is needed first, because a PrintWriter built on a StringWriter writes straight
		// through to it.
		StringBuffer sbuffer = buffer.getBuffer();
		return sbuffer.toString();
	}
}

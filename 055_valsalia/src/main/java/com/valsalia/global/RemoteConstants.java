/*
 * Constants shared by the remote connection code: protocol header, version and magic number,
 * private column and table names, access flag bits, result codes, modes, command codes, option
 * groups, shared empty values and error numbers.
 */
package com.valsalia.global;

/** contains all remote connection related constants.
 */
public final class RemoteConstants
{
		/**
		 * Both byte arrays use the platform default charset, since getBytes is called without one.
		 */
		public static final byte[] PROTOCOL_HEADER = "HXTT Remote Connection".getBytes();
		public static final byte[] PROTOCOL_VERSION = "v1.2".getBytes();

		public static final int MAGIC_NUMBER = -80298029;

		/** constants used by remote connection.
		 */
	    // fields and their types, for remote recordset
		public static final String ROWID_COLUMN = "_rowid_";
		public static final int MISSING_INDEX = -1;

		public static final String LOCK_FLAG_COLUMN = "_LockFlag_"; // private column used to indicate row was locked.
		/**
		 * Works out to -2, so a locked index never equals the missing index or any non-negative
		 * index.
		 */
		public static final int LOCKED_INDEX = MISSING_INDEX - 1;

		public static final String MEMORY_TABLE_NAME = "_memory_";

		/**
		 * Each flag is its own bit, so flags can be combined with bitwise OR: read plus write
		 * gives 3.
		 */
		public static final byte FLAG_READ = 1;
		public static final byte FLAG_WRITE = 2;
		public static final byte FLAG_APPEND = 4;

		/**
		 * Each code has the high bit set, so each is negative when read as an int.
		 */
		public static final int RESULT_CODE_1 = 0x80000064;
		public static final int RESULT_CODE_2 = 0x80000066;
		public static final int RESULT_CODE_3 = 0x80000067;
		public static final int RESULT_CODE_4 = 0x80000068;
		public static final int RESULT_CODE_5 = 0x80000069;

		public static final int MODE_1 = 1;
		public static final int MODE_2 = 2;
		public static final int MODE_3 = 3;
		public static final int MODE_4 = 4;

		public static final int COMMAND_GET_INT = 301;
		public static final int COMMAND_GET_LONG = 303;
		public static final int COMMAND_GET_STRING = 304;
		public static final int COMMAND_GET_BYTES = 305;
		public static final int COMMAND_NEW = 307;
		public static final int COMMAND_GET_FLOAT = 302;
		public static final int COMMAND_DELETE = 308;
		public static final int COMMAND_UPDATE = 309;
		public static final int COMMAND_COMMIT = 310;
		public static final int COMMAND_ROLLBACK = 311;

		/**
		 * Option groups reuse the same small values, so a value only has meaning together with its
		 * group.
		 */
		public static final int OPTION_NONE_A = 0;
		public static final int OPTION_ONE_A = 1;

		public static final int OPTION_NONE_B = 0;
		public static final int OPTION_ONE_B = 1;
		public static final int OPTION_TWO_B = 2;

		public static final int OPTION_NONE_C = 0;
		public static final int OPTION_ONE_C = 1;
		public static final int OPTION_TWO_C = 2;
		public static final int OPTION_FOUR_C = 4;

		public static final int OPTION_SEVEN = 7;

		public static final int OPTION_ONE_D = 1;

        /**
         * A zero-length array has no elements to change, so one shared instance can stand in for
         * every empty result.
         */
        public static final char[] EMPTY_CHARS = new char[0];
        public static final byte[] EMPTY_BYTES = new byte[0];
        public static final int[] EMPTY_INTS = new int[0];
		public static final String EMPTY_STRING = "";

		public static final int ERROR_1112 = 1112;
		public static final int ERROR_1113 = 1113;
		public static final int ERROR_1114 = 1114;
		public static final int ERROR_1115 = 1115;
		public static final int ERROR_1116 = 1116;
		public static final int ERROR_1117 = 1117;

		public static final int ERROR_2000 = 2000;
		public static final int ERROR_2004 = 2004;
		public static final int ERROR_2005 = 2005;

		public static final int DEFAULT_BUFFER_SIZE = 16;
}

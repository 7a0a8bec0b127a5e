/*
 * Gathers constants shared across the package: a banner, version and magic number, reserved names,
 * flag bits, error, mode and option values, shared empty and boxed values, extended type codes
 * with toSqlType mapping them onto java.sql.Types, and command codes.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Shared constants.
 *
 */
public final class ProtocolConstants {

   /**
    * getBytes() with no argument encodes with the platform default charset.
    */
   public final static byte[] PROTOCOL_BANNER = "Sample Remote Connection".getBytes();
   public final static byte[] VERSION_BYTES = "v4.0".getBytes();
   public final static int MAGIC_NUMBER = -80298029;
   public static final String ROWID_NAME = "_rowid_";
   public static final int NO_INDEX = -1;
   public static final String LOCK_FLAG_NAME = "_LockFlag_";
   public static final int NO_ID = -2;
   public static final String MEMORY_NAME = "_memory_";

   /**
    * Distinct single bits, so they can be OR-ed together and tested with &.
    */
   public static final byte FLAG_LONG = 1;
   public static final byte FLAG_EXTENDED = 2;
   public static final byte FLAG_NULLABLE = 4;

   public static final int ERR_A = -2147483548;
   public static final int ERR_B = -2147483546;
   public static final int ERR_C = -2147483545;
   public static final int ERR_D = -2147483544;
   public static final int ERR_E = -2147483543;

   /**
    * MODE_1 to MODE_4 and MODE_NONE to MODE_TWO reuse the values 1 and 2, so a bare int does not
    * show which group it came from.
    */
   public static final int MODE_1 = 1;
   public static final int MODE_2 = 2;
   public static final int MODE_3 = 3;
   public static final int MODE_4 = 4;

   public static final int OPTION_1 = 1;
   public static final int OPTION_2 = 2;

   public static final int OPTION_4 = 4;

   public static final int MODE_NONE = 0;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;

   public static final int BIT_NONE = 0x0000;
   public static final int BIT_1 = 0x0001;
   public static final int BIT_2 = 0x0002;
   public static final int BIT_4 = 0x0004;
   public static final int BIT_8 = 0x0008;
   public static final int BIT_16 = 0x0010;

   /**
    * Equals 7, the low three bits; masking 0x0D with it gives 5, dropping BIT_8.
    */
   public static final int BIT_MASK = BIT_1 | BIT_2 | BIT_4;

   /**
    * Zero-length arrays have no elements to change, so one instance each can be shared.
    */
   public static final char[] EMPTY_CHARS = new char[0];
   public static final byte[] EMPTY_BYTES = new byte[0];
   public static final int[] EMPTY_INTS = new int[0];
   public static final String EMPTY_STRING = "";
   /** 1, as an Integer object */
   public static final Integer ONE = new Integer(1);
   /** 0, as an Integer object */
   public static final Integer ZERO = new Integer(0);
   /**
    * new BigDecimal(0.0D) is zero with scale 0, and BigDecimal.equals compares scale too.
    */
   public static final BigDecimal ZERO_DECIMAL = new BigDecimal(0.0D);

   /**
    * Maps an extended type code to a java.sql.Types value; other codes
    * are returned unchanged.
    */
   public static final int toSqlType(int typeCode) {
      // Example: 1113 gives Types.LONGVARBINARY, while a standard code such as Types.VARCHAR
      // passes through unchanged. The case labels may name constants declared below because they
      // are compile-time constants.
      switch (typeCode) {
         case TYPE_CODE_1112: return Types.NUMERIC;
         case TYPE_CODE_1113:
         case TYPE_CODE_1114:
         case TYPE_CODE_1118: return Types.LONGVARBINARY;
         case TYPE_CODE_1115: return Types.INTEGER;
         case TYPE_CODE_1116: return Types.SMALLINT;
         case TYPE_CODE_1117: return Types.BINARY;
         default: return typeCode;
      }
   }

   /**
    * The codes 1112 to 1118 each have a case in toSqlType; 1113, 1114 and 1118 all map to
    * LONGVARBINARY.
    */
   public static final int TYPE_CODE_1118 = 1118;

   public static final int TYPE_CODE_1113 = 1113;

   public static final int TYPE_CODE_1114 = 1114;

   public static final int TYPE_CODE_1115 = 1115;

   public static final int TYPE_CODE_1116 = 1116;

   public static final int TYPE_CODE_1117 = 1117;

   public static final int TYPE_CODE_1112 = 1112;

   /**
    * Same value as java.sql.Types.JAVA_OBJECT
    */
   public static final int TYPE_JAVA_OBJECT = 2000;

   /**
    * Same value as java.sql.Types.BLOB
    */
   public static final int TYPE_BLOB = 2004;

   /**
    * Same value as java.sql.Types.CLOB
    */
   public static final int TYPE_CLOB = 2005;

   /**
    * Same value as java.sql.Types.ARRAY
    */
   public static final int TYPE_ARRAY = 2003;



   public static final int DEFAULT_SIZE = 16;

   public static final int CMD_QUERY = 301;
   public static final int CMD_EXECUTE = 303;
   public static final int CMD_FETCH = 304;
   public static final int CMD_CLOSE = 305;
   public static final int CMD_COMMIT = 307;
   public static final int CMD_PREPARE = 302;
   public static final int CMD_ROLLBACK = 308;
   public static final int CMD_BATCH = 309;
   public static final int CMD_SCHEMA = 310;
   public static final int CMD_META = 311;
}

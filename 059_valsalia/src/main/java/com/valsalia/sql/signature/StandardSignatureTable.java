/*
 * Builds one shared SignatureTable whose constructor registers, for each standard function
 * identifier, the array of type constants it accepts. The first element of each array is what
 * getReturnType reports, so order matters: UPPER reports VARCHAR2 while TRIM reports CHAR. No
 * indexes are registered, so getTypeIndex returns -1 for every function here. getInstance creates
 * the table on its first call and returns that same instance afterwards.
 */
package com.valsalia.sql.signature;

import com.valsalia.sql.types.OracleTypes;
import com.valsalia.sql.types.SqlType;
import com.valsalia.sql.types.StandardTypes;

/**
 * Standard signature table, created lazily as a single instance.
 */
public class StandardSignatureTable extends SignatureTable {
  private static SignatureTable          instance = null;
  /**
   * Each registerTypes call replaces any earlier array under the same key, so a repeated
   * identifier keeps only its last list.
   */
  private StandardSignatureTable() {
    registerTypes(StandardTypes.UPPER,
                  new SqlType[] {OracleTypes.VARCHAR2,    OracleTypes.CHAR });

    registerTypes(StandardTypes.ABS,
                  new SqlType[] { OracleTypes.NUMBER,  OracleTypes.INTEGER                   });

    registerTypes(StandardTypes.LOWER,
            new SqlType[] { OracleTypes.VARCHAR2,        OracleTypes.CHAR });

    registerTypes(StandardTypes.SIGN,
            new SqlType[] { OracleTypes.NUMBER,  OracleTypes.INTEGER                   });

    // getReturnType gives BINARY_FLOAT here, while getParameterTypes returns all three entries.
    registerTypes(StandardTypes.POWER,
                  new SqlType[] { OracleTypes.BINARY_FLOAT,        OracleTypes.INTEGER,
                                    OracleTypes.BINARY_DOUBLE});

    registerTypes(StandardTypes.ADD_MONTHS,
                  new SqlType[] { OracleTypes.DATE, OracleTypes.TIMESTAMP,
                                    OracleTypes.TIMESTAMP_WITH_TZ});

    registerTypes(StandardTypes.LENGTH,
                  new SqlType[] { OracleTypes.NVARCHAR2,
                                   OracleTypes.NCHAR,
                OracleTypes.CLOB,        OracleTypes.NCLOB });

    registerTypes(StandardTypes.ROWIDTOCHAR,
                  new SqlType[] { OracleTypes.ROWID });

    registerTypes(StandardTypes.RAWTOHEX,
                  new SqlType[] {
                  OracleTypes.RAW});

    registerTypes(StandardTypes.RAW_LENGTH,
                new SqlType[] { OracleTypes.LONG_RAW,
                  OracleTypes.RAW });

    registerTypes(StandardTypes.ROUND,
                  new SqlType[] { OracleTypes.NUMBER });

    registerTypes(StandardTypes.INITCAP,
                  new SqlType[] { OracleTypes.VARCHAR2 });

    registerTypes(StandardTypes.TRIM,
                  new SqlType[] { OracleTypes.CHAR, OracleTypes.VARCHAR2 });

    // Timestamp with time zone comes first, so it, not DATE, is the reported return type, unlike
    // ADD_MONTHS where DATE leads.
    registerTypes(StandardTypes.LAST_DAY,
                  new SqlType[] { OracleTypes.TIMESTAMP_WITH_TZ, OracleTypes.DATE,
                                    OracleTypes.TIMESTAMP});

    registerTypes(StandardTypes.ROWID_OBJECT,
            new SqlType[] {OracleTypes.ROWID });

    registerTypes(StandardTypes.ROWID_TO_RAW,
                  new SqlType[] { OracleTypes.ROWID, OracleTypes.RAW});

    registerTypes(StandardTypes.LTRIM,
                  new SqlType[] { OracleTypes.VARCHAR2, OracleTypes.CHAR});

    registerTypes(StandardTypes.RTRIM,
            new SqlType[] { OracleTypes.VARCHAR2, OracleTypes.CHAR});

    registerTypes(StandardTypes.LOB_LENGTH,
            new SqlType[] { OracleTypes.BLOB,OracleTypes.LONG_RAW,
              OracleTypes.RAW});

    registerTypes(StandardTypes.TRUNC,
            new SqlType[] { OracleTypes.NUMBER });

    registerTypes(StandardTypes.NLS_UPPER,
            new SqlType[] { OracleTypes.NCHAR, OracleTypes.NVARCHAR2});

    registerTypes(StandardTypes.NLS_LOWER,
            new SqlType[] { OracleTypes.NVARCHAR2, OracleTypes.NCHAR });

    registerTypes(StandardTypes.SOUNDEX,
            new SqlType[] { OracleTypes.VARCHAR2, OracleTypes.CHAR  });

    // Interval types only; the year-month interval is the reported return type.
    registerTypes(StandardTypes.EXTRACT,
            new SqlType[] { OracleTypes.INTERVAL_YEAR_MONTH, OracleTypes.INTERVAL_DAY_SECOND });

  }

  /**
   * Protected, so only this package and subclasses reach it directly; other callers obtain the
   * table through forVendor.
   */
  protected static SignatureTable getInstance() {
	    if (instance == null) {
	      instance = new StandardSignatureTable();
	    }
	    return instance;
	  }


}

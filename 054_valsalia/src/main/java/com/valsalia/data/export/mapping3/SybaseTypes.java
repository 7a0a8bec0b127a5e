/*
 * Defines one SqlType per Sybase column type in a static block, with lower-case names, '?' slots
 * for lengths and limits taken from varcharLength, and registers all 27 in each new registry that
 * create builds. loadTypes then queries the server's systypes table and drops date, time and
 * sysname when the server lacks them. The SqlType objects are static, so every registry shares
 * them.
 */
package com.valsalia.data.export.mapping3;

import com.valsalia.data.export.dialect2.JdbcUtils;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * 
 * <p>Title: SybaseTypes</p>
 */
public class SybaseTypes extends TypeRegistry {
    
    /**
     * Read by the static block as the upper bound for the binary and character lengths; loadTypes
     * overwrites it with the server's value.
     */
    private static int varcharLength = 255;
    private static TypeRegistry registry = null;
    
    private static String SYBASE_NAME = "SYBASE";

    //binary
    public static SqlType BINARY_FIXED = new SqlType("binary(?)", java.sql.Types.BINARY);
    public static SqlType VARBINARY;
    
    // numbers
    public static SqlType BIT;
    public static SqlType TINYINT;
    public static SqlType INTEGER;
    public static SqlType SMALLINT;
    public static SqlType REAL;
    public static SqlType DOUBLE;
    public static SqlType FLOAT;
    public static SqlType DECIMAL;
    public static SqlType NUMERIC;
    public static SqlType MONEY;
    public static SqlType SMALLMONEY;

    // chars
    public static SqlType CHAR;
    public static SqlType UNICHAR;
    public static SqlType NCHAR;
    public static SqlType VARCHAR;
    public static SqlType SYSNAME;
    public static SqlType UNIVARCHAR;
    public static SqlType NVARCHAR;

    // timestamps
    public static SqlType DATETIME;
    public static SqlType SMALLDATETIME;
    public static SqlType TIMESTAMP;
    public static SqlType DATE;
    public static SqlType TIME;

    // blob
    public static SqlType IMAGE;
    public static SqlType TEXT;

    static {
        // Precision 16 gives "binary(16)"; a missing length is rejected because the flag is LENGTH
        // alone.
        BINARY_FIXED.setPrecisionRange(1, varcharLength);
        BINARY_FIXED.setRuleFlag(TypeFlag.FLAG_LENGTH);

        VARBINARY = new SqlType("varbinary(?)", java.sql.Types.VARBINARY);
        VARBINARY.setPrecisionRange(1, varcharLength);
        VARBINARY.setRuleFlag(TypeFlag.FLAG_LENGTH);

        BIT = new SqlType("bit", java.sql.Types.BIT);
        // The only type here whose displayWidth is changed from 1.
        BIT.displayWidth = 0;

        TINYINT = new SqlType("tinyint", java.sql.Types.TINYINT);

        INTEGER = new SqlType("int", java.sql.Types.INTEGER);

        SMALLINT = new SqlType("smallint", java.sql.Types.SMALLINT);

        REAL = new SqlType("real", java.sql.Types.REAL);

        DOUBLE = new SqlType("double precision", java.sql.Types.DOUBLE);

        FLOAT = new SqlType("float", java.sql.Types.FLOAT);
        FLOAT.setPrecisionRange(1, 48);
        // 3 is FLAG_BARE | FLAG_LENGTH: plain "float" when both values are UNSET, or "float(20)"
        // for precision 20 within 1 to 48.
        FLOAT.setRuleFlag(3);

        DECIMAL = new SqlType("decimal", java.sql.Types.DECIMAL);
        DECIMAL.setPrecisionRange(1, 38);
        DECIMAL.setScaleRange(0, 38);
        DECIMAL.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_SCALE);
        // This extra PrecisionChecker runs only after the range checks pass, and a non-null
        // message from it makes checkPrecision throw.
        DECIMAL.addValidator(new DecimalRuleSetAlt());

        // Same rules as DECIMAL and also reported as java.sql.Types.DECIMAL; (10, 2) gives
        // "numeric(10,2)".
        NUMERIC = new SqlType("numeric", java.sql.Types.DECIMAL);
        NUMERIC.setPrecisionRange(1, 38);
        NUMERIC.setScaleRange(0, 38);
        NUMERIC.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_SCALE);
        NUMERIC.addValidator(new DecimalRuleSetAlt());

        // No rule flag, so "money" is returned without checking any values.
        MONEY = new SqlType("money", java.sql.Types.NUMERIC);

        SMALLMONEY = new SqlType("smallmoney", java.sql.Types.NUMERIC);

        CHAR = new SqlType("char(?)", java.sql.Types.CHAR);
        CHAR.setPrecisionRange(1, varcharLength);
        CHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);
        
        UNICHAR = new SqlType("unichar(?)", java.sql.Types.CHAR);
        UNICHAR.setPrecisionRange(1, varcharLength);
        UNICHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        NCHAR = new SqlType("nchar(?)", java.sql.Types.CHAR);
        NCHAR.setPrecisionRange(1, varcharLength);
        NCHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        VARCHAR = new SqlType("varchar(?)", java.sql.Types.VARCHAR);
        VARCHAR.setPrecisionRange(1, varcharLength);
        VARCHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        // Capped at 30 rather than varcharLength, e.g. "sysname(30)".
        SYSNAME = new SqlType("sysname(?)", java.sql.Types.VARCHAR);
        SYSNAME.setPrecisionRange(1, 30);
        SYSNAME.setRuleFlag(TypeFlag.FLAG_LENGTH);

        UNIVARCHAR = new SqlType("univarchar(?)", java.sql.Types.VARCHAR);
        UNIVARCHAR.setPrecisionRange(1, varcharLength);
        UNIVARCHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        NVARCHAR = new SqlType("nvarchar(?)", java.sql.Types.VARCHAR);
        NVARCHAR.setPrecisionRange(1, varcharLength);
        NVARCHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        DATETIME = new SqlType("datetime", java.sql.Types.DATE);

        SMALLDATETIME = new SqlType("smalldatetime", java.sql.Types.DATE);

        TIMESTAMP = new SqlType("timestamp", java.sql.Types.TIMESTAMP);

        DATE = new SqlType("date", java.sql.Types.DATE);

        TIME = new SqlType("time", java.sql.Types.TIME);

        IMAGE = new SqlType("image", java.sql.Types.BLOB);

        TEXT = new SqlType("text", java.sql.Types.BLOB);

    }

    private SybaseTypes() {
        registerTypes();
    }

    /**
     * Unlike the DB2 and Oracle registries, this builds a new registry on every call rather than
     * caching one.
     */
    protected static final TypeRegistry create() {
        return new SybaseTypes();
    }

    public void registerTypes() {
        // The empty-map guard keeps repeat calls from registering twice.
        if (typeMap.size() == 0) {
            register(BINARY_FIXED);
            register(VARBINARY);

            register(BIT);
            register(TINYINT);
            register(INTEGER);
            register(SMALLINT);
            register(REAL);
            register(FLOAT);
            register(DOUBLE);
            register(DECIMAL);
            register(NUMERIC);

            register(DATETIME);
            register(SMALLDATETIME);
            register(DATE);
            register(TIMESTAMP);
            register(TIME);

            register(CHAR);
            register(UNICHAR);
            register(NCHAR);
            register(VARCHAR);
            register(UNIVARCHAR);
            register(NVARCHAR);
            register(SYSNAME);

            register(MONEY);
            register(SMALLMONEY);

            register(IMAGE);
            register(TEXT);
        }
    }
    
    /**
     * Refines the registry from a live connection: reads the varchar length and which of date,
     * time and sysname the server defines, then removes the ones it lacks from both typeList and
     * typeMap.
     */
    public void loadTypes(Connection connection) {
        ResultSet rs = null;
        try {
            boolean hasDate = false;
            boolean hasTime = false;
            boolean hasSysname = false;
            rs = JdbcUtils.executeQuery(connection, "select name,length from systypes where name in ('varchar','date','time','sysname')");

            // Only the four names in the query can come back, and each sets one flag or, for
            // varchar, the length.
            while (rs.next()) {
                String typeName = rs.getString(1);

                if (typeName.equals("date")) {
                    hasDate = true;
                }
                else if (typeName.equals("time")) {
                    hasTime = true;
                }
                else if (typeName.equals("sysname")) {
                    hasSysname = true;
                }
                else if (typeName.equals("varchar")) {
                    // Taken from the length column of the varchar row.
                    varcharLength = rs.getInt(2);
                }
            }

            // drop the types this server does not define
            if (!hasDate) {
                // typeMap entries are removed by resolved name, e.g. "date"; for SYSNAME that is
                // "sysname", stripped from "sysname(?)".
                typeList.remove(DATE);
                typeMap.remove(DATE.getTypeName());
            }
            if (!hasTime) {
                typeList.remove(TIME);
                typeMap.remove(TIME.getTypeName());
            }
            if (!hasSysname) {
                typeList.remove(SYSNAME);
                typeMap.remove(SYSNAME.getTypeName());
            }
        }
        catch (Exception e) {
        }
        finally {
            // Runs whether or not the query failed; any exception is caught and dropped, and one
            // raised before the removals leaves every type registered.
            JdbcUtils.close(rs, true);
        }
    }

}

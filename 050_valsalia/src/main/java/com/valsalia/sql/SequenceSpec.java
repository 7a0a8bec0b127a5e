/*
 * Builds and alters the settings of a SQL sequence from an IntHashMap keyed by the option codes
 * optionName lists. fromOptions reads the type and increment first and lets applyTypeDefaults set
 * the range and start for that type and direction. It then applies explicit MINVALUE, MAXVALUE and
 * START and checks minValue < maxValue and minValue <= start <= maxValue. alterOptions applies the
 * same checks to an existing spec and resets the range only when the increment's sign changes.
 * setOption is for collecting options, so that no code is given twice.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SequenceSpec {

    /**
     * Defaults before any option: INTEGER type, increment 1, cache 1 and no cycling. fromOptions
     * sets start, minValue and maxValue through applyTypeDefaults.
     */
    int sqlType = java.sql.Types.INTEGER;
    long increment = 1;
    long start;
    long minValue;
    long maxValue;
    int cache = 1;
    boolean cycle = false;

    protected static void setOption(com.valsalia.global.IntHashMap option,int key,Object value) throws SQLException{
        // A repeated option code throws at once, before the first value is overwritten.
        if(option.containsKey(key)){
            throw com.valsalia.global.SQLState.SQLException("Syntax Error: Set sequence "+optionName(key)+"properity more than one time.",270336);
        }
        option.put(key,value);
    }

    private static String optionName(int optionCode) {
        switch (optionCode) {
            case 99:
                return "AS sqltype";
            case 154:
                return "INCREMENT";
            case 155:
                return "MINVALUE";
            case 156:
                return "MAXVALUE";
            case 157:
                return "START";
            case 158:
                return "CACHE";
            case 159:
                return "RESTART";
            case 160:
                return "CYCLE";
        }
        // Codes outside the list still give a readable name for the error message.
        return "UNKNOWN OPTION "+optionCode;
    }


    
    private static final void applyTypeDefaults(SequenceSpec seqSpec) throws SQLException {
        // Zero is refused for every type, before the type is checked.
        if(seqSpec.increment == 0)
            throw com.valsalia.global.SQLState.SQLException("SEQUENCE's increment can't be zero.", 139264);


        // The cases are the java.sql.Types codes for TINYINT, SMALLINT, INTEGER and BIGINT. A
        // rising sequence covers 1 up to the type's maximum and starts at 1. A falling one covers
        // the type's minimum up to -1 and starts at -1. For example, SMALLINT with increment -2
        // gets minValue -32768, maxValue -1 and start -1.
        switch(seqSpec.sqlType) {
        case -6:
            // sqlType="tinyint"
            if(seqSpec.increment > 0) {
                seqSpec.minValue = 1;
                seqSpec.maxValue = 127;
                seqSpec.start = seqSpec.minValue;
            } else {
                seqSpec.minValue = -128;
                seqSpec.maxValue = -1;
                seqSpec.start = seqSpec.maxValue;
            }
            break;
        case 5:
            // sqlType="smallint"
            if(seqSpec.increment > 0) {
                seqSpec.minValue = 1;
                seqSpec.maxValue = 32767;
                seqSpec.start = seqSpec.minValue;
            } else {
                seqSpec.minValue = -32768;
                seqSpec.maxValue = -1;
                seqSpec.start = seqSpec.maxValue;
            }
            break;
        case 4:
            // sqlType="integer"
            if(seqSpec.increment > 0) {
                seqSpec.minValue = 1;
                seqSpec.maxValue = Integer.MAX_VALUE;
                seqSpec.start = seqSpec.minValue;
            } else {
                seqSpec.minValue = Integer.MIN_VALUE;
                seqSpec.maxValue = -1;
                seqSpec.start = seqSpec.maxValue;
            }
            break;
        case -5:
            // sqlType="bigint"
            if(seqSpec.increment > 0) {
                seqSpec.minValue = 1;
                seqSpec.maxValue = Long.MAX_VALUE;
                seqSpec.start = seqSpec.minValue;
            } else {
                seqSpec.minValue = Long.MIN_VALUE;
                seqSpec.maxValue = -1;
                seqSpec.start = seqSpec.maxValue;
            }
            break;
        // Any other type code is refused with an SQLException.
        default:
            throw com.valsalia.global.SQLState.SQLException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
        }

    }

    protected static SequenceSpec fromOptions(com.valsalia.global.IntHashMap option) throws SQLException {
        
        SequenceSpec seqSpec = new SequenceSpec();
        // A null map counts as no options, giving an INTEGER sequence from 1 to Integer.MAX_VALUE
        // that starts at 1.
        if(option == null) {
            option = new com.valsalia.global.IntHashMap();
        }


        if(option.containsKey(99)){
            seqSpec.sqlType   =((Number)option.get(99)).intValue();
        }
        if(option.containsKey(154)){
            seqSpec.increment =((Number)option.get(154)).longValue();
        }
        // Type defaults must be set after the type and increment are read and before the explicit
        // bounds, so that MINVALUE and MAXVALUE override them.
        applyTypeDefaults(seqSpec);

        if(option.containsKey(155)){
            seqSpec.minValue  = ((Number)option.get(155)).longValue();
        }
        if(option.containsKey(156)){
            seqSpec.maxValue  = ((Number)option.get(156)).longValue();
        }
        // Equal bounds also fail, for example MINVALUE 5 with MAXVALUE 5.
        if(seqSpec.minValue >= seqSpec.maxValue)
            throw com.valsalia.global.SQLState.SQLException(seqSpec.minValue+"(minValue)>="
                    +seqSpec.maxValue+"(maxValue)."
                    , 139264);

        if(option.containsKey(157)){
            seqSpec.start     = ((Number)option.get(157)).longValue();
        }else{
            // Start is worked out again here because an explicit bound may have moved the value
            // the default start sat on. For example, INCREMENT 1 with MINVALUE 10 starts at 10,
            // not 1.
            seqSpec.start     = seqSpec.increment > 0 ? seqSpec.minValue : seqSpec.maxValue;
        }
        if(seqSpec.minValue > seqSpec.start)
            throw com.valsalia.global.SQLState.SQLException(seqSpec.minValue+"(minValue)>"
                    +seqSpec.start+"(start)."
                    , 139264);
        if(seqSpec.maxValue < seqSpec.start)
            throw com.valsalia.global.SQLState.SQLException(seqSpec.maxValue+"(maxValue)<"
                    +seqSpec.start+"(start)."
                    , 139264);
        if(option.containsKey(158)){
            seqSpec.cache     = ((Number)option.get(158)).intValue();
        }
        // A zero or negative cache becomes 1.
        if(seqSpec.cache<=0) seqSpec.cache = 1;
        if(option.containsKey(160)){
            // The code being present is not enough: a null value stored under it gives false.
            seqSpec.cycle     = (option.get(160) != null);
        }

        return seqSpec;
    }


    protected static void alterOptions(SequenceSpec seqSpec, com.valsalia.global.IntHashMap option) throws SQLException {

        if(option == null) {
            option = new com.valsalia.global.IntHashMap();
        }

        // A new type alone does not reset the range; it takes effect only when the increment's
        // sign also changes.
        if(option.containsKey(99))
            seqSpec.sqlType       = ((Number)option.get(99)).intValue();

        if(option.containsKey(154)) {
            long tmpLong = ((Number)option.get(154)).longValue();
            // A new increment of zero makes the product zero, so applyTypeDefaults runs and
            // throws. Fields already set before the throw stay changed. For example, altering
            // increment 1 to -1 resets the range to the type's negative defaults, with start -1.
            boolean diffdir = (tmpLong*seqSpec.increment <= 0);
            seqSpec.increment    = tmpLong;
            if(diffdir) applyTypeDefaults(seqSpec); // direction changed: reset the range to the type's defaults

        }

        if(option.containsKey(155))
            seqSpec.minValue      = ((Number)option.get(155)).longValue();
        if(option.containsKey(156))
            seqSpec.maxValue      = ((Number)option.get(156)).longValue();
        if(seqSpec.minValue >= seqSpec.maxValue)
            throw com.valsalia.global.SQLState.SQLException(seqSpec.minValue+"(minValue)>="+seqSpec.maxValue+"(maxValue).", 139264);

        // Only RESTART sets start here; START is not read when altering. Start is then checked
        // against the possibly new bounds.
        if(option.containsKey(159))
            seqSpec.start         = ((Number)option.get(159)).longValue();
        if(seqSpec.minValue > seqSpec.start)
            throw com.valsalia.global.SQLState.SQLException(seqSpec.minValue+"(minValue)>"+seqSpec.start+"(start).", 139264);
        if(seqSpec.maxValue < seqSpec.start)
            throw com.valsalia.global.SQLState.SQLException(seqSpec.maxValue+"(maxValue)<"+seqSpec.start+"(start).", 139264);
        if(option.containsKey(158))
            seqSpec.cache         = ((Number)option.get(158)).intValue();
        // A zero or negative cache becomes 1, as in fromOptions.
        if(seqSpec.cache<=0) seqSpec.cache = 1;

        if(option.containsKey(160))
            seqSpec.cycle     = (option.get(160) != null);

    }

}

/*
 * Wraps a value and builds a byte sort key for ordering: one type tag byte, then an encoding of
 * the value, so keys group by kind first and by content second. Numbers, dates and ResourcePath
 * values are encoded with ByteConverter. Strings that pass a numeric check are encoded like
 * numbers, and other strings use the Collator's collation key. The key is computed on the first
 * call and returned on later calls, so the tzId and collator of that first call fix it.
 */
package com.valsalia.value;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.StringUtil;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Date;

/**
 * CollationSortKey 用作order by 的规整子句
 *
 *
 */
@SuppressWarnings(
        {"deprecation", "MismatchedReadAndWriteOfArray",
        "UseOfObsoleteCollectionType", "InstanceofIncompatibleInterface",
        "CollectionDeclaredAsConcreteClass"})
public class CollationSortKey
        extends ValueWrapper implements CollationKeyProvider {

    // Filled by toSortKey; transient, so it is null again after deserialisation and is rebuilt on
    // the next call.
    private transient byte[] sortKey;
    
    public CollationSortKey(Object value) {
        super(value);
    }

    public int resolve(int localeId, int collationId) throws SQLException {
        return super.resolve(localeId, collationId) + 1; // To have the first byte, the data type tag.
    }
    //这个方法继承自CollationKeyProvider。
    public byte[] toSortKey(String tzId, Collator collator) throws SQLException {
        //对数据库的值用JAVA的collator去排列。

        if (sortKey != null) {
            return sortKey;
        }

        Object v = this.getWrappedValue();

        final byte[] data;
        byte type;

        // The first byte is a type tag ranking kinds in ascending order: numbers 10, dates 20,
        // strings 50, false 60, true 65, ResourcePath 70, null 80.
        if (v == null) {
            type = 80; //    P
            data = null;
        }
        else if (v instanceof com.valsalia.concurrent.ResourcePath) {
            type = 70; //    F
            data = ByteConverter.encodeToBytes(12, v.toString(), tzId);
        }
        else if (v instanceof Boolean) {
            type = ( (Boolean) v).booleanValue() ? (byte) 65 : (byte) 60;
            data = null;
        }
        else if (v instanceof Number) {
            type = 10;
            data = ByteConverter.encodeToBytes(8, v, tzId);
        }
        else if (v instanceof Date) {
            type = 20;
            data = ByteConverter.encodeToBytes(93, v, tzId);
        }
        else {
                    // string是最后的选择！
                    String s = com.dorlafen.global.ValueConverter.toString2(v, tzId);
                    type = (byte)50;
                    // decide if string is a number
                    boolean isn = true;
                    // The scan lets a string through only if every character is a digit, '.', 'e',
                    // '+' or '-': "-3.5" passes, "12a" stops at 'a', and an empty string passes
                    // with no loop steps.
                    for (int i = 0; i < s.length(); i++) {
                        char ch = s.charAt(i);
                        // all characters should be digits, '.', 'e', '+' or '-':
                        if (Character.isDigit(ch) || ch == '.' || ch == 'e' || ch == '+' || ch == '-') {
                            // still a possible number
                        }
                        else {
                            isn = false;
                            break;
                        }
                    }
                    byte[] x = null;
                    if(isn){
                        // toBigDecimal serves only as a parse check: its result is discarded, and
                        // an exception leaves x null so the collation path runs.
                        try {
                            com.dorlafen.global.ValueConverter.toBigDecimal(v, tzId);
                            type = 10;
                            x = ByteConverter.encodeToBytes(8, v, tzId);
                        } catch (Exception ex2) {
                        }
                    }
                    if(x==null){
                    ByteBuilder bb = new ByteBuilder();
                    boolean minus = false;
                    // '-' and '\'' are removed before collation and replaced by one trailing space
                    // byte, so "a-b" gets the key of "ab" plus a space, sharing it as a prefix yet
                    // staying distinct.
                    if (s.indexOf('-') >= 0) {
                        minus = true;
                        s = StringUtil.replace(s,"-","");
                    }
                    if (s.indexOf('\'') >= 0) {
                        minus = true;
                        s = StringUtil.replace(s,"'","");
                    }
                    bb.write(collator.getCollationKey(s).toByteArray());
                    // 去掉了'-'或'\''的字符串在末尾加一个空格
                    if (minus) {
                        bb.writeRawByte( (byte) ' ');
                    }
                        x = bb.toByteArray();
                    }
                 data = x;
        }

        // Layout is [type][data...]; null and Boolean values carry no data, so true becomes the
        // single byte 65.
        sortKey = new byte[1 + (data == null ? 0 : data.length)];
        sortKey[0] = type;

        if (data != null) {
            System.arraycopy(data, 0, sortKey, 1, data.length);
        }
        return sortKey;
    }

}

/*
 * Produces batches of sequence values. fillValues advances the options' start by the increment,
 * cache times, and appends each value, wrapping or failing at the bounds. toNumber boxes the
 * current value in the type that matches the sequence's SQL type.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

//一个序列申请类
class SequenceGenerator
{

    // 已生成的序列值
    com.valsalia.global.ObjectList values = new com.valsalia.global.ObjectList();

    int cacheSize;

    Number lastValue;

    // 按步长生成 cache 个后续值，越界时循环到另一端或报错
    protected void fillValues(SequenceOptions seq) throws SQLException
    {
        // The bound test subtracts the step from the limit instead of adding it to start. For
        // example, with start 8, increment 2 and maxValue 10, 8 <= 8 gives 10. Next, 10 <= 8
        // fails, so a cycling sequence jumps to minValue and a non-cycling one throws.
        if (seq.increment > 0)
        {
            for (int i = 0; i < seq.cache; i++)
            {
                if (seq.start <= seq.maxValue - seq.increment)
                    seq.start += seq.increment;
                else if (seq.cycle)
                    seq.start = seq.minValue;
                else
                    throw SQLState.SQLException(
                            seq.start + "'s next value is bigger than "
                                    + seq.maxValue + "(maxValue).",
                            139264);
                // seq.start is updated in place, so the options object carries the last generated
                // value into the next batch.
                values.add(toNumber(seq));
            }
        } else
        {
            // Here the increment is zero or negative, so minValue - increment is at or above
            // minValue. Values descend and wrap to maxValue.
            for (int i = 0; i < seq.cache; i++)
            {
                if (seq.start >= seq.minValue - seq.increment)
                    seq.start += seq.increment;
                else if (seq.cycle)
                    seq.start = seq.maxValue;
                else
                    throw SQLState.SQLException(
                            seq.start + "'s next value is less than "
                                    + seq.minValue + "(minValue).",
                            139264);
                values.add(toNumber(seq));
            }
        }
    }

    // 按序列的 SQL 类型包装当前值
    protected static Number toNumber(SequenceOptions seq)
    {
        // Narrowing casts keep only the low bits. For example, 300 stored as TINYINT becomes 44.
        switch(seq.sqlType)
        {
        case java.sql.Types.TINYINT:
            return new Byte((byte)seq.start);
        case java.sql.Types.SMALLINT:
            return new Short((short)seq.start);
        case java.sql.Types.INTEGER:
            return new Integer((int)seq.start);
        default:
            return new Long(seq.start);
        }
    }
}

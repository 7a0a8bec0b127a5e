/*
 * Fills values with the next cache numbers of a sequence: sco.start is advanced by the increment
 * in place, wraps or fails at the bounds, and each new value is boxed to the sequence's SQL type,
 * so after a call start holds the last value added.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator
{
  int index;
  Number current;
  ObjectArrayList values = new ObjectArrayList();

  protected void generateValues(SequenceOptions sco) throws SQLException
  {
    if (sco.increment > 0)
    {
      for (int n = 0; n < sco.cache; ++n)
      {
        // Testing start <= maxValue - increment keeps the addition from passing maxValue: start 8,
        // increment 5, maxValue 10 fails the test, so without cycle it throws and with cycle start
        // becomes minValue.
        if (sco.start <= sco.maxValue - sco.increment)
        {
          sco.start += sco.increment;
        }
        else
        {
          if (!sco.cycle)
          {
            throw SQLState.SQLException(sco.start + "'s next value is bigger than " + sco.maxValue + "(maxValue).",139264);
          }
          else
          {
            sco.start = sco.minValue;

          }
        }
        values.add(nextNumber(sco));
      }
    }
    else
    {
      for (int n = 0; n < sco.cache; ++n)
      {
        // Mirror test for a non-positive increment: start 3, increment -5, minValue 0 gives 3 >=
        // 5, false, so start wraps to maxValue or it throws; an increment of 0 also lands here and
        // repeats start.
        if (sco.start >= sco.minValue - sco.increment)
        {
          sco.start += sco.increment;
        }
        else
        {
          if (!sco.cycle)
          {
            throw SQLState.SQLException(sco.start + "'s next value is less than " + sco.minValue + "(minValue).",139264);
          }
          else
          {
            sco.start = sco.maxValue;

          }
        }
        values.add(nextNumber(sco));
      }
    }
  }

  protected static Number nextNumber(SequenceOptions sco)
  {
    // TINYINT, SMALLINT and INTEGER narrow start by a cast, e.g. 300 as TINYINT becomes 44; every
    // other type gives a Long.
    switch (sco.dataType)
    {
      case Types.TINYINT:
        return new Byte( (byte) sco.start);
      case Types.SMALLINT:
        return new Short( (short) sco.start);
      case Types.INTEGER:
        return new Integer( (int) sco.start);
      default:
        return new Long(sco.start);
    }
  }

}

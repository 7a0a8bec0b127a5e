/*
 * Pre-computes a batch of sequence values into buffer. It advances the spec's current value and
 * boxes each result to match the sequence's SQL type.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator{
  int batchCount;
  Number lastValue;

  /* 缓冲的序列号，Number */
  ObjectList buffer=new ObjectList();


  protected void fillSequence(SequenceSpec spec0) throws SQLException{
    // Each call adds cache values, the first being start+increment. The bound is tested before
    // adding, so the sum never exceeds maxValue. Example: start 8, increment 1, max 10, cache 3
    // gives 9, 10, then minValue when cycling or an error otherwise.
    if(spec0.increment>0){
      for(int i=0;i<spec0.cache;i++){
        if(spec0.start<=spec0.maxValue-spec0.increment){
          spec0.start+=spec0.increment;
        }else{
          if(!spec0.cycle){
            throw SQLState.SQLException(spec0.start+"'s next value is bigger than "+spec0.maxValue+"(maxValue).",139264);
          }
          spec0.start=spec0.minValue;
        }
        buffer.add(toTypedNumber(spec0));
      }
    }else{
      for(int i=0;i<spec0.cache;i++){
        // The mirror case for non-positive increments: the test keeps start from dropping below
        // minValue, and cycling restarts at maxValue.
        if(spec0.start>=spec0.minValue-spec0.increment){
          spec0.start+=spec0.increment;
        }else{
          if(!spec0.cycle){
            throw SQLState.SQLException(spec0.start+"'s next value is less than "+spec0.minValue+"(minValue).",139264);
          }
          spec0.start=spec0.maxValue;
        }
        buffer.add(toTypedNumber(spec0));
      }
    }
  }

  protected static Number toTypedNumber(SequenceSpec spec0){
    switch(spec0.sqlType){
    case Types.TINYINT:
      return new Byte((byte)spec0.start);
    case Types.SMALLINT:
      return new Short((short)spec0.start);
    case Types.INTEGER:
      return new Integer((int)spec0.start);
    default:
      return new Long(spec0.start);
    }
  }

}

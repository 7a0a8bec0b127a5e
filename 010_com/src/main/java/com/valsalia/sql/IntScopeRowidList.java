/*
 * Builds and combines rowid results held as intervals rather than single values. fromRanges merges
 * a RangeList and counts the rowids it covers, giving a plain BitStringValue list under five and
 * an IntervalSet-backed result otherwise. calculateScope turns a comparison code and its operands
 * into the RangeList that narrows a bound pair, with calculateSingle and calculatePair filling
 * static buffers under their locks. combine intersects two interval results and keeps whichever
 * form IntervalSet.intersect returns, and combineWithBitmap keeps only the rowids set in a bitmap.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.valsalia.paradox.RangeList;
import java.sql.SQLException;

/**
 * A result whose rowids are kept as a set of intervals.
 */
public class IntScopeRowidList extends BaseResult {
    protected IntervalSet source;
    /**
     * Static scratch arrays shared by all callers; each is written and read only while its own
     * monitor is held, so concurrent calculateSingle or calculatePair calls run one at a time.
     */
    private static final long[] singleValueBuf=new long[1];
    private static final long[] pairValueBuf=new long[2];

    public static final BaseResult fromRanges(String attribute, RangeList scRange) {
        scRange.sortAndMerge(new int[] {0}, new boolean[] {false});
        int size = 0;
        for (int i = 0; i < scRange.size(); i++) {
            // Ranges whose start is above their end are skipped; any other range adds end-start+1,
            // so [3,5] and [9,9] give 4.
            if (scRange.getRange( i)[0] <= scRange.getRange( i)[1]) {
                size += (int)(scRange.getRange( i)[1] - scRange.getRange( i)[0] +
                              1);
            }
        }
        // Under five rowids each one is listed, e.g. [3,5] and [9,9] yield 3, 4, 5, 9; no ranges
        // give an empty BitStringValue.
        if (size < 5) {
            LongList bits = new LongList(size);
            if (size > 0) {
                for (int i = 0; i < scRange.size(); i++) {
                    for (long j = scRange.getRange( i)[0]; j <= scRange.getRange( i)[1];
                            j++) {
                        bits.add(j);
                    }
                }
            }
        return new BitStringValue(attribute, bits, 0);
        } else {
        // Larger sets keep the merged ranges in an IntervalSet sized by the counted total.
        return new IntScopeRowidList(attribute, new IntervalSet(scRange, size),
                                    80);
        }
    }

    /**
     * ints and first become calculateScope's lower and upper bounds and col its method code, with
     * firstValue as the only operand.
     */
    protected static final RangeList calculateSingle(int ints,
                                         long first, int col,
                                         long firstValue)
                                             throws SQLException {
        synchronized (singleValueBuf) {
            singleValueBuf[0] = firstValue;
            return calculateScope(ints, first, col, singleValueBuf);
        }
    }
    protected static final RangeList calculatePair(int ints,
                                         long first, int col,
                                         long firstValue,
                                         long secondValue)
                                             throws SQLException {
        synchronized (pairValueBuf) {
            pairValueBuf[0] = firstValue;
            pairValueBuf[1] = secondValue;
            return calculateScope(ints, first, col, pairValueBuf);
        }
    }
    // Narrows [minValue, maxValue] by the given comparison method.
    protected static final RangeList calculateScope(long minValue,
                                             long maxValue, int method,
                                             long[] values) throws
            SQLException {
        // Most cases only adjust minValue and maxValue and share the single addRange at the end;
        // 1081 and a split by 1035 return early with their own ranges.
        RangeList range = new RangeList(5L);
        switch(method){
          // 1031 raises the lower bound to values[0]+1 where that is above it. For example, [1,10]
          // and 7 give [8,10].
          case 1031:
        	  minValue=Math.max(minValue,values[0]+1);
        	  break;
          // 1032 gives [min, values[0]-1], 1033 gives [values[0], max] and 1034 gives [min,
          // values[0]]. Each only narrows that bound.
          case 1032:
        	  maxValue=Math.min(maxValue,values[0]-1);
        	  break;
          case 1033:
        	  minValue=Math.max(minValue,values[0]);
        	  break;
          case 1034:
        	  maxValue=Math.min(maxValue,values[0]);
        	  break;
          // 1035 removes values[0] from [min,max]: at an edge it moves that edge inward, strictly
          // inside it splits the range, outside it leaves the range whole. For example [1,10] with
          // 5 gives [1,4] and [6,10], and with 1 gives [2,10].
          case 1035:{
        	  long less=values[0]-1;
        	  long more=values[0]+1;
        	  if(more>minValue&&less<maxValue){
        		  if(less<minValue){
        			 if(more>minValue) minValue=more;
        		  }else if(more>maxValue){
        			  if(maxValue>less) maxValue=less;
        		  }else{
        	          range.addRange(minValue,less);
        	          range.addRange(more,maxValue);
        			  return range;
        		  }
        	  }
          }
        	  break;
          // 1036 and 1037 both collapse the range to values[0], without comparing it to the
          // starting bounds.
          case 1036:
          case 1037:
        	  minValue=maxValue=values[0];
        	  break;
          // 1078 reads two operands and intersects with [values[0], values[1]], e.g. [1,10] and
          // [4,20] give [4,10], so it needs the pair form.
          case 1078:
        	  if(values[0]>minValue) minValue=values[0];
        	  if(values[1]<maxValue) maxValue=values[1];
        	  break;
          // 1081 ignores the bounds and adds one single-point range per operand.
          case 1081:
        	  for(int i=0;i<values.length;i++){
        		  range.addRange(values[i],values[i]);
        	  }
        	  return range;
          // Any other code is rejected with an error from ErrorFactory.
          default:
        	  throw ErrorFactory.create("IntScopeRowidList can't support calculate type "+method,270337);
        }
        range.addRange(minValue,maxValue);
        return range;
    }

    public IntScopeRowidList(String column, IntervalSet source,
                             final int dataType) {
        // The interval set's byteSize is passed up as the result size and is also what getMaxValue
        // reports.
        super(column, dataType, source.byteSize());
        this.source = source;
    }

    public long getCount() {
        return this.source.getCount();
    }

    public long getMaxValue() {
        return source.byteSize();
    }

    protected long currentValue() {
        return source.get(this.cursor);
    }

    public ValueCursor getItem(
                             int bufferWindow) {
        // Each call builds a new CowRangeSet over the same IntervalSet, with a result type picked
        // by resultType for this bufferWindow.
        return new CowRangeSet(source, true,resultType(this,bufferWindow));
    }

    protected static final BaseResult combine(String column,
                                           IntScopeRowidList one,
                                           IntScopeRowidList other) {
        // intersect may return a LongList or an IntervalSet; the result class follows it, and both
        // take one's type.
        Object source = IntervalSet.intersect(one.source,
                                                other.source);
        if (source instanceof LongList) {
            return new BitStringValue(column, (LongList) source,
                                      one.type);
        } else {
            return new IntScopeRowidList(column, (IntervalSet)source,
                                      one.type);
        }

    }

    protected static final BaseResult combineWithBitmap(String column,
            IntScopeRowidList one,
            BitmapScope other) {
        // Only rowids of one that are also set in the bitmap survive, and the result is always a
        // flat BitStringValue.
        return new BitStringValue(column, IntervalSet.filterByValues(
                one.source, other.bitset.toLongList()), one.type);

    }

}

/*
 * Holds a set of row numbers as inclusive start-end ranges and walks them with a record cursor.
 * computeScope turns a comparison code and a value into ranges within the given bounds, and
 * intersect overlaps two range sets. Both pass their ranges to fromRanges, which lists the rows in
 * an IntList when there are fewer than five and builds an IntScopeList otherwise. valueAt maps a
 * zero-based position to the row number found there.
 */
package com.valsalia.util;

import java.sql.SQLException;

// Referenced classes of package com.valsalia.util:
//            IntSequence, IntList, ObjectList

public class IntScopeList
    implements IntSequence
{

    /**
     * Each entry is {start, end}, both inclusive; an entry whose start is past its end holds no
     * rows.
     */
    private transient int ranges[][];
    private transient int total;
    /**
     * Zero-based position; -1 means before the first row and total means past the last row.
     */
    private transient int cursor;

    private IntScopeList(int ranges[][], int total)
    {
        cursor = -1;
        this.ranges = ranges;
        this.total = total;
    }

    public int RECNO()
    {
        return cursor + 1;
    }

    public boolean contains(int rn)
    {
        for(int i = 0; i < ranges.length; i++)
            if(rn >= ranges[i][0] && rn <= ranges[i][1])
                return true;

        return false;
    }

    public synchronized int valueAt(int pos)
    {
        int currItemIdx = 0;
        int scopeRowTotal = 0;
        for(currItemIdx = 0; currItemIdx < ranges.length; currItemIdx++)
        {
            // Empty ranges are skipped while positions are counted through the rest, e.g. for
            // {3,5},{10,12} position 4 passes the first range of 3 rows and yields 10 + 4 - 3 =
            // 11.
            int itemSize = ranges[currItemIdx][1] - ranges[currItemIdx][0] + 1;
            if(itemSize > 0)
            {
                if(scopeRowTotal + itemSize > pos)
                    break;
                scopeRowTotal += itemSize;
            }
        }

        return ranges[currItemIdx][0] + pos - scopeRowTotal;
    }

    public int current()
    {
        return valueAt(cursor);
    }

    protected static final IntSequence intersect(IntScopeList scope1, IntScopeList scope2)
    {
        if(scope1 == null || scope2 == null)
            return new IntList(0);
        ObjectList intersections = ObjectList.createList(scope1.ranges.length);
        for(int i = 0; i < scope1.ranges.length; i++)
        {
            for(int k = 0; k < scope2.ranges.length; k++)
            {
                int a = scope1.ranges[i][0];
                int b = scope2.ranges[k][0];
                // The overlap runs from the larger start to the smaller end and is kept only when
                // it is non-empty, e.g. {1,10} with {5,20} gives {5,10}.
                int c = a < b ? b : a;
                a = scope1.ranges[i][1];
                b = scope2.ranges[k][1];
                int d = a <= b ? a : b;
                if(c <= d)
                    intersections.append(new int[] {
                        c, d
                    });
            }

        }

        if(intersections.size() == 0)
            return new IntList(0);
        int xranges[][] = new int[intersections.size()][];
        intersections.copyTo(xranges);
        return fromRanges(xranges);
    }

    public static final IntSequence computeScope(int inBeginOffset, int inEndOffset, int calcType, int value)
        throws SQLException
    {
        int ranges[][] = null;
        switch(calcType)
        {
        case 16: // '\020'
        case 23: // '\027'
        case 201: // 'É'
            // These codes narrow the range to the single value; the cases that follow move one
            // bound to value, value + 1 or value - 1 and keep the other bound.
            inBeginOffset = inEndOffset = value;
            break;

        case 18: // '\022'
            inBeginOffset = value + 1;
            break;

        case 20: // '\024'
            inBeginOffset = value;
            break;

        case 19: // '\023'
            inEndOffset = value - 1;
            break;

        case 21: // '\025'
            inEndOffset = value;
            break;

        case 22: // '\026'
            // the scope without the given value
            int post = value - 1;
            int last = value + 1;
            // Removes value from the range: at the lower edge the start moves past it, at the
            // upper edge the end moves before it, and inside the range it splits, e.g. 1..10
            // without 4 gives {1,3} and {5,10}; a value outside the range leaves it whole.
            if(last > inBeginOffset && post < inEndOffset)
            {
                if(post < inBeginOffset)
                {
                    inBeginOffset = last;
                } else
                if(last > inEndOffset)
                {
                    inEndOffset = post;
                } else
                {
                    ranges = new int[][] {
                        new int[] {
                            inBeginOffset, post
                        }, new int[] {
                            last, inEndOffset
                        }
                    };
                }
            }
            break;

        default:
            // Any other code fails with an SQLException that carries a syntax-error SQLState.
            throw new SQLException((new StringBuffer()).append("IntScopeList can't support calculate type ").append(calcType).toString(), "Syntax error or access violation", 270337);
        }
        if(ranges == null)
            ranges = (new int[][] {
                new int[] {
                    inBeginOffset, inEndOffset
                }
            });
        return fromRanges(ranges);
    }

    private static final IntSequence fromRanges(int ranges[][])
    {
        int total = 0;
        for(int i = 0; i < ranges.length; i++)
            if(ranges[i][0] <= ranges[i][1])
                total += ranges[i][1] - ranges[i][0] + 1;

        // The total counts only non-empty ranges; below five rows the values are listed out, e.g.
        // {7,9} becomes the IntList 7, 8, 9.
        if(total < 5)
        {
            IntList ls = new IntList(total);
            if(total > 0)
            {
                for(int i = 0; i < ranges.length; i++)
                {
                    for(int k = ranges[i][0]; k <= ranges[i][1]; k++)
                        ls.append(k);

                }

            }
            return ls;
        } else
        {
            return new IntScopeList(ranges, total);
        }
    }

    public boolean go(int recno)
    {
        // recno is one-based; a value past either end parks the cursor at that end and returns
        // false.
        if(recno < 1)
        {
            goTop();
            return false;
        }
        if(recno > size())
        {
            goBottom();
            return false;
        } else
        {
            cursor = recno - 1;
            return true;
        }
    }

    public void goBottom()
    {
        cursor = size();
    }

    public void goTop()
    {
        cursor = -1;
    }

    public int size()
    {
        return total;
    }

    public boolean skip(int offset)
    {
        cursor += offset;
        if(cursor >= 0 && cursor < size())
            return true;
        // An offset that leaves the rows clamps the cursor to -1 or size() and returns false.
        if(cursor < 0)
            cursor = -1;
        else
            cursor = size();
        return false;
    }
}

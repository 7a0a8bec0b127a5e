/*
 * Static helpers for copying, resizing, inserting into, searching, comparing, sorting and
 * reversing arrays of primitives, byte rows and mixed values. Copy and resize methods funnel into
 * a few System.arraycopy calls that fill fresh arrays, and search methods either scan linearly or
 * bisect a sorted range. compareValues orders mixed values such as numbers, text, dates, booleans
 * and nested arrays. compareByteRanges orders bytes as unsigned values, and these two comparisons
 * drive the object and byte-row sorts and the binary searches over packed fixed-length or
 * offset-indexed records. Every sort uses the same quicksort scheme with a three-way partition and
 * differs only in its compare and swap helpers. The only shared state is the constant hex digit
 * table.
 */
package com.valsalia.global;

import java.lang.reflect.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;

public class ArrayUtils
{
    /**
     * Indexed by a 4-bit value from 0 to 15. toHexStringRange looks up each half of a byte here,
     * so its output uses uppercase letters.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private ArrayUtils()
    {
    }

    public static final byte[] copyBytes(final byte[] source)
    {
        // A null source returns null here. copyInts, copyChars and copyElements read source.length
        // directly and so throw on null.
        if (source == null) return null;
        // Copying source.length bytes into a new array of the same length gives an independent
        // array with equal contents.
        return resizeBytes(source, source.length, source.length);
    }

    public static final byte[] truncateBytes(final byte[] source, final int length)
    {
        // Passes length as both counts, so the result holds exactly the first length bytes; for
        // example, {5,6,7} with length 2 gives {5,6}.
        return resizeBytes(source, length, length);
    }

    public static final byte[] resizeBytes(final byte[] source, final int copyLength, final int newLength)
    {
        // The first copyLength bytes are copied and the rest stay zero. copyLength above newLength or
        // source.length makes arraycopy throw IndexOutOfBoundsException.
        final byte[] copy = new byte[newLength];
        System.arraycopy(source, 0, copy, 0, copyLength);
        return copy;
    }

    /**
    *   copys array for given length inclusive
    */
    public static final byte[][] copyByteRows(final byte[][] source)
    {
        // Builds a new outer array of the same length whose slots reference the same row arrays as
        // source. A null source throws, because its length is read first.
        return resizeByteRows(source, source.length, source.length);
    }

    /**
    *   truncates last part.
    */
    public static final byte[][] truncateByteRows(final byte[][] source, final int length)
    {
        // Keeps the first length row references; the rows themselves are not copied.
        return resizeByteRows(source, length, length);
    }

    private static final byte[][] resizeByteRows(final byte[][] source, final int copyLength, final int newLength)
    {
        // Shallow: the new array shares the same row arrays, and slots past copyLength are null.
        final byte[][] copy = new byte[newLength][];
        System.arraycopy(source, 0, copy, 0, copyLength);
        return copy;
    }

    public static final int[] copyInts(final int[] source)
    {
        // Full-length copy through resizeInts; unlike copyBytes, there is no null check.
        return resizeInts(source, source.length, source.length);
    }

    public static final int[] truncateInts(final int[] source, final int length)
    {
        return resizeInts(source, length, length);
    }

    public static final int[] resizeInts(final int[] source, final int copyLength, final int newLength)
    {
        // Same layout as resizeBytes: the first copyLength ints are copied and slots up to
        // newLength stay zero, so source {1,2} with copyLength 2 and newLength 4 gives {1,2,0,0}.
        final int[] copy = new int[newLength];
        System.arraycopy(source, 0, copy, 0, copyLength);
        return copy;
    }

    /**
    *   append element to last
    */
    public static final Object[] appendElement(final Object[] array, final Object ret)
    {
        // A null array is treated as empty and gives a one-element array; otherwise insertElement
        // places ret at index array.length, the end.
        if (array == null) return new Object[]{ ret };
        return insertElement(array, array.length, ret);
    }

    public static final int[] appendInt(final int[] ints, final int i)
    {
        // Same null handling as appendElement: a null ints array yields {i}.
        if (ints == null) return new int[]{ i };
        return insertInt(ints, ints.length, i);
    }

    /**
    *   inserting a element into array
    *   @return a new array with the element placed at start
    */
    public static final Object[] insertElement(final Object[] array, final int start, final Object e)
    {
        // The result is always one longer than the input. start may range from 0 to array.length
        // inclusive, and array.length means append.
        final Object[] ret = new Object[array.length + 1];
        // Copies the elements before start, puts e at start, then shifts the remainder one slot to
        // the right. Example: {a,b,c} with start 1 and e x gives {a,x,b,c}.
        System.arraycopy(array, 0, ret, 0, start);
        ret[start] = e;
        System.arraycopy(array, start, ret, start + 1, array.length - start);
        return ret;
    }

    public static final int[] insertInt(final int[] array, final int start, final int e)
    {
        // int counterpart of insertElement: {4,6} with start 1 and e 5 gives {4,5,6}.
        final int[] ret = new int[array.length + 1];
        System.arraycopy(array, 0, ret, 0, start);
        ret[start] = e;
        System.arraycopy(array, start, ret, start + 1, array.length - start);
        return ret;
    }

    /**
    *   remove a element in array
    *   @return a new array without the element at start
    */
    public static final Object[] removeElement(final Object[] array, final int start)
    {
        // The result is one shorter, so start must be a valid index; an empty input gives a new
        // length of -1 and throws NegativeArraySizeException.
        final Object[] ret = new Object[array.length - 1];
        System.arraycopy(array, 0, ret, 0, start);
        // Elements after start shift one slot left to close the gap: {a,b,c} with start 1 gives
        // {a,c}.
        System.arraycopy(array, start + 1, ret, start, array.length - 1 - start);
        return ret;
    }

    public static final int[] removeInt(final int[] array, final int start)
    {
        // int counterpart of removeElement: the int at start is dropped and later ints move down
        // by one.
        final int[] ret = new int[array.length - 1];
        System.arraycopy(array, 0, ret, 0, start);
        System.arraycopy(array, start + 1, ret, start, array.length - 1 - start);
        return ret;
    }

    public static final Object[] copyElements(final Object[] array)
    {
        // Same-length shallow copy; the new array refers to the same element objects.
        return truncateElements(array, array.length);
    }

    /**
    *   copys array for given length inclusive
    */
    public static final Object[] truncateElements(final Object[] array, final int length)
    {
        // Keeps the first length elements by delegating with start 0 and total equal to count.
        return copyElementRange(array, 0, length, length);
    }

    public static final Object[] copyElementRange(final Object[] array, final int start, final int count, final int total)
    {
        // The result has total slots. The count elements from array[start] fill its front and any
        // remaining slots stay null. Example: {a,b,c,d} with start 2, count 2 and total 3 gives
        // {c,d,null}.
        final Object[] holders = new Object[total];
        System.arraycopy(array, start, holders, 0, count);
        return holders;
    }

    public static final Object copyArrayRange(final Object array, final int length, final int total)
    {
        // Starts at index 0 and works for any array type, including primitive arrays, through
        // resizeArrayRange.
        return resizeArrayRange(array, 0, length, total);
    }

    public static final Object resizeArrayRange(final Object array, final int start, final int count, final int total)
    {
        // Array.newInstance with the source's component type keeps the element type, so an int[]
        // input gives an int[] result. A non-array argument has a null component type, and
        // newInstance then throws.
        final Object holders = Array.newInstance(array.getClass().getComponentType(), total);
        System.arraycopy(array, start, holders, 0, count);
        return holders;
    }

    /**
    *   Count the number in (maybe nested) arrays
    */
    public static final int countLeafElements(final Object[] m)
    {
        // Each nested Object[] element is counted by its own contents, recursively, and every
        // other element counts as one. Example: {1, {2, 3}, null} gives 4.
        int v = 0;
        // A null m skips the loop and yields 0. A null nested element is not an Object[], so it
        // counts once.
        if (m != null)
        for (int i = 0; i < m.length; i++)
        {
            if (m[i] instanceof Object[])
            {
                v += countLeafElements((Object[]) m[i]);
            }
            else v++;
        }
        return v;
    }

    public static final int indexOfObject(final Object[] m, final Object e)
    {
        // Searches the whole array from index 0; a null m throws at m.length.
        return indexOfObjectInRange(m, 0, m.length, e);
    }

    public static final int indexOfObjectInRange(final Object[] m, final int start, final int count, final Object e)
    {
        for (int i = start, end = start + count; i < end; i++)
        {
            // Equality goes through ObjectUtils.isEqual rather than ==, and the first matching
            // index in [start, start+count) is returned.
            if (ObjectUtils.isEqual(m[i], e)) return i;
        }
        return -1;
    }

    public static final int indexOfInt(final int[] m, final int e)
    {
        return indexOfIntInRange(m, 0, m.length, e);
    }

    public static final int indexOfIntInRange(final int[] m, final int start, final int count, final int e)
    {
        // Linear scan of count slots from start; the caller must keep start+count within m.length.
        for (int i = start, end = start + count; i < end; i++)
        {
            if (m[i] == e) return i;
        }
        return -1;
    }

    public static int lastIndexOfInt(final int[] m, final int e)
    {
        // Scans from the end, so with duplicates the highest matching index wins: {3,1,3} with 3
        // gives 2.
        for (int i = m.length - 1; i >= 0; i--)
        {
            if (m[i] == e) return i;
        }
        return -1;
    }

    public static int lastIndexOfByte(final byte[] m, final byte e)
    {
        // Same backward scan as lastIndexOfInt, over bytes.
        for (int i = m.length - 1; i >= 0; i--)
        {
            if (m[i] == e) return i;
        }
        return -1;
    }

    public static final int indexOfIntArray(final int[][] m, final int[] e)
    {
        // Searches every row for one equal to e in both length and content.
        return indexOfIntArrayInRange(m, 0, m.length, e);
    }

    public static final int indexOfIntArrayInRange(final int[][] m, final int start, final int count, final int[] e)
    {
        LOOP:
        for (int i = start, end = start + count; i < end; i++)
        {
            // A row of a different length can never match, so it is skipped before its contents
            // are read. A null row or a null e throws here.
            if (m[i].length != e.length) continue LOOP;
            int j = 0;
            for (; j < e.length; j++)
            {
                // The first differing value sends the search on to the next row through the
                // labelled continue.
                if (m[i][j] != e[j]) continue LOOP;
            }
            // Reaching here means all e.length values matched, so i is the first equal row.
            if (j == e.length) return i;
        }
        return -1;
    }

    public static final int indexOfByteInRange(final byte[] m, final int start, final int count, final byte e)
    {
        for (int i = start, end = start + count; i < end; i++)
        {
            // Returns the first index in [start, start+count) holding e, or -1 if none does.
            if (m[i] == e) return i;
        }
        return -1;
    }

    public static final int indexOfBytes(final byte[] m, int start0, final int end0, final byte[] e)
    {
        // A negative start0 is clamped to 0. end0 is used as the length of the window starting at
        // start0, not as an end index.
        if (start0 < 0) start0 = 0;
        // A window reaching past m.length returns -1 before any scan.
        if (start0 + end0 > m.length){
            if (end0==0 && start0== 0 && e.length ==0) return 0;
            return -1;
        }
        // An empty pattern matches at once at the start of the window.
        if (e.length == 0) return start0;

        int i = start0;
        // end is the last index at which a full copy of e still fits inside the window. Example:
        // start0 0, end0 5 and e of length 2 give end 3.
        final int end = start0 + end0 - e.length;
        LOOP:
        while (true){
            while (i <= end && m[i] != e[0]) i++;
            // The scan for the first byte of e ran past end, so no match can fit.
            if (i > end) return -1;
            int k = 1;
            // Checks the remaining e.length - 1 bytes after i, with k walking e from index 1.
            // Example: m {1,2,3,2,3} and e {2,3}: i stops at 1, j covers only index 2, m[2] equals
            // e[1], so 1 is returned.
            for (int j = i+1, stop = j + e.length -1; j < stop; j++){
                if (m[j] != e[k++]) {
                    // On a mismatch the candidate moves one past i and the first-byte scan
                    // resumes, so overlapping candidates are still tried.
                    i++;
                    continue LOOP;
                }
            }
            return i;
        }
    }

    /**
     * used for sort algorithm.
     */
    public static int compareValues(Object v1, Object v2, String encoding) throws SQLException
    {

        // Identical references, two nulls included, compare equal before any type checks.
        if (v1 == v2) return 0;

        // Implements comparator used by sort algorithms.
        if (v1 != null && v2 != null) {
            // fast check first
            if (v1 instanceof Integer && v2 instanceof Integer) {
                // Two Integers compare as ints and give -1, 0 or 1, skipping the double conversion
                // of the general Number branch below.
                int v1i = ((Number) v1).intValue();
                int v2i = ((Number) v2).intValue();
                if (v1i == v2i)
                    return 0;
                else if (v1i > v2i)
                    return 1;
                else return -1;
            } else if ( v1 instanceof byte[] || v2 instanceof byte[] ){
                // If either side is a byte[], both sides are converted by ObjectUtils.toByteArray
                // with encoding and ordered as unsigned bytes by compareBytes. The result can then
                // be any int, not just -1, 0 or 1.
                final byte[] e1 = ObjectUtils.toByteArray(v1, encoding);
                final byte[] e2 = ObjectUtils.toByteArray(v2, encoding);
                return compareBytes(e1, e2);
            } else if ( v1 instanceof char[] || v2 instanceof char[]
                || v1 instanceof String || v2 instanceof String
                || v1 instanceof StringBuffer || v2 instanceof StringBuffer
                || v1 instanceof Blob || v2 instanceof Blob
                || v1 instanceof Clob || v2 instanceof Clob
                ){
                // If either side is text-like (char[], String, StringBuffer, Blob or Clob) and
                // neither is a byte[], both are turned into char arrays with encoding and compared
                // char by char.
                final char[] e1 = ObjectUtils.toCharArray(v1, encoding);
                final char[] e2 = ObjectUtils.toCharArray(v2, encoding);
                return compareChars(e1, e2);
            }
            
            // Characters compare by their UTF-16 code unit values.
            if (v1 instanceof Character && v2 instanceof Character) {
                char v1c = ((Character) v1).charValue();
                char v2c = ((Character) v2).charValue();
                if (v1c == v2c)
                    return 0;
                else if (v1c > v2c)
                    return 1;
                else return -1;
            }
            
            
            
            // Dates order by their millisecond time values.
            if (v1 instanceof Date && v2 instanceof Date) {
                long v1l = ((Date) v1).getTime();
                long v2l = ((Date) v2).getTime();
                if (v1l == v2l)
                    return 0;
                else if (v1l > v2l)
                    return 1;
                else return -1;
            }

            // Mixed numeric types such as an Integer against a Long reach this branch and are
            // compared as doubles, so Integer 3 and Long 3 compare equal.
            if (v1 instanceof Number && v2 instanceof Number) {
                double v1d = ((Number) v1).doubleValue();
                double v2d = ((Number) v2).doubleValue();

                if (v1d == v2d)
                    return 0;
                else if (v1d > v2d)
                    return 1;
                else return -1;
            }

            // Orders false before true.
            if (v1 instanceof Boolean && v2 instanceof Boolean) {
                boolean b1 = ((Boolean) v1).booleanValue();
                boolean b2 = ((Boolean) v2).booleanValue();

                if (b1 == b2)
                    return 0;
                else if (b1)
                    return 1;
                return -1;
            }

            // Arrays of different lengths order by length alone, shorter first. Equal-length
            // arrays compare element by element with this method, and the first nonzero result
            // wins. Example: {1,2} against {1,3} gives -1, and {9} against {1,2} also gives -1.
            if (v1 instanceof Object[] && v2 instanceof Object[]) {
                Object[] v1a = (Object[]) v1;
                Object[] v2a = (Object[]) v2;
                if (v1a.length == v2a.length) {
                    int c = 0;
                    for (int i = 0; i < v1a.length; i++) {
                        c = compareValues(v1a[i], v2a[i], encoding);
                        if (c != 0) break;
                    }
                    return c;
                }
                return v1a.length < v2a.length ? -1 : 1;
            }

            // Any other pairing, such as a Boolean against a Date, has no ordering here and raises
            // an SQLException built by SQLState.
            throw SQLState
                .SQLException(v1.getClass().getName() + " isn't comparable.", 139264);

        }
        // Exactly one side is null at this point, and null orders before any non-null value.
        return v1 == null ? -1 : 1;
    }

    /**
     * abcdefg
     *   ^ > ^
     *   a < b
     *  return 2 - 1 == 1
     */
    public static final int compareChars(final char[] m, final char[] e)
    {
        // Reading m.length or e.length throws NullPointerException when either array is null. The
        // catch turns that into an ordering that puts null first.
        try{
            return compareCharRanges(m, 0, m.length, e, 0, e.length);
        }
        catch(NullPointerException x)
        {
            return m == e ? 0 : m == null ? -1 : 1;// null < non-null
        }
    }
    
    /**
     * abcdefg
     *   ^ > ^
     *   a < b
     *  return 2 - 1 == 1
     */
    public static final int compareCharsFrom(final char[] m, final int start, final int count, final char[] e)
    {
        try{
            // Compares m[start, start+count) with all of e. A null e throws at e.length and is
            // handled by the catch below.
            return compareCharRanges(m, start, count, e, 0, e.length);
        }
        catch(NullPointerException x)
        {
            return m == e ? 0 : m == null ? -1 : 1;// null < non-null
        }
    }
    
    public static final int compareCharRanges(
        final char[] m, final int start0, final int count0, 
        final char[] e, final int start1, final int count1)
    {

        // Walks the shorter of the two counts. At the first differing pair the result is the
        // difference of the two chars, so 'c' against 'd' gives -1.
        for (int i0 = start0, i1 = start1, count = count0 < count1 ? count0 : count1; count-- > 0;){
            char m0 = m[i0++]; char e0 = e[i1++];
            if (m0 != e0) return m0 - e0;
        }
        // Equal counts with no differing char mean the ranges are equal.
        if (count0 == count1) return 0;
        // When one range is a prefix of the other, the longer one is greater, and an extreme int
        // is returned rather than a length difference. Example: "ab" against "abc" gives
        // Integer.MIN_VALUE.
        return count0 > count1 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }


    /**
     * abcdefg 
     *   ^ > ^
     *   a < b
     *  return 2 - 1 == 1
     */
    public static final int compareBytes(final byte[] m, final byte[] e)
    {
        // The same array, or two nulls, compare equal. A null array orders below any non-null one,
        // using the extreme int values.
        if (m==e) return 0;
        if (m==null) return Integer.MIN_VALUE;
        if (e==null) return Integer.MAX_VALUE;
        return compareByteRanges(m, 0, m.length, e, 0, e.length);
    }

    /**
     * abcdefg 
     *   ^ > ^
     *   a < b
     *  return 2 - 1 == 1
     */
    public static final int compareBytesFrom(final byte[] m, final int start, final int count, final byte[] e)
    {
        // Only e is null-checked. m is read as m[start, start+count) and compared with all of e.
        if (e==null) return Integer.MAX_VALUE;
        return compareByteRanges(m, start, count, e, 0, e.length);
    }

    /**
     * abcdefg 
     *   ^ > ^
     *   a < b
     *  return 2 - 1 == 1
     */
    public static final int compareBytesAt(final byte[] m, final byte[] e, final int start1, final int count1)
    {
        // Only m is null-checked. All of m is compared with e[start1, start1+count1).
        if (m==null) return Integer.MIN_VALUE;
        return compareByteRanges(m, 0, m.length, e, start1, count1);
    }

    /**
     * abcdefg 
     *   ^ > ^
     *   a < b
     *  return 2 - 1 == 1
     */
    public static final int compareByteRanges(
        final byte[] b0, final int start0, final int count0, 
        final byte[] b1, final int start1, final int count1)
    {

        int i0 = start0;
        for (int i1 = start1, count = count0 < count1 ? count0 : count1; count-- > 0;){
            // Masking with 0xFF treats bytes as unsigned, so 0x80 (signed -128) becomes 128 and
            // orders above 0x7F (127). The result is the difference of the first differing pair.
            int num = (b0[i0++] & 0xFF) - (b1[i1++] & 0xFF);
            if (num != 0) return num;
        }
        if (count0 == count1) return 0;
        // If one range is a prefix of the other, the longer one is greater.
        return count0 > count1 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
       
    }
    
     /**
     * abcdefg 
     *   ^ .. ^
     *   a .. a
     *  return 0
     */
    public static final int comparePrefixBytes(
        final byte[] m, int start, final byte[] e)
    {
        // Compares exactly e.length bytes of m, starting at start, against e as unsigned values.
        // There is no length check, so m must hold start + e.length bytes. A zero result means m
        // has e as a prefix at start.
        for (int i1 = 0, count = e.length; count-- > 0; )
        {
            int num = (m[start++] & 0xFF) - (e[i1++] & 0xFF);
            if (num != 0) return num;
        }
        return 0;
       
    }

    public static final int compareByteRows(
        final byte[][] m, final byte[][] e)
    {
        // Same null ordering as compareBytes.
        if (m==e) return 0;
        if (m==null) return Integer.MIN_VALUE;
        if (e==null) return Integer.MAX_VALUE;
        
        // Equal row counts compare row by row with compareBytes and stop at the first nonzero
        // result. Otherwise the table with fewer rows is smaller, and -1 or 1 is returned.
        if (m.length == e.length){
            int c = 0;
            for (int i = 0; i < m.length; i++){
                c = compareBytes(m[i], e[i]);
                if (c != 0) break;
            }
            return c;
        }
        return m.length < e.length ? -1 : 1;
    }

    public static final boolean containsInt(final int[] m, final int e)
    {
        return containsIntRange(m, 0, m.length, e);
    }

    public static final boolean containsIntRange(final int[] m, final int start, final int count, final int e)
    {
        // k stays fixed at start while i counts up to count, so slots start through start+count-1
        // are checked.
        for (int k = start, i = 0; i < count; i++ ){
            if (m[k+i] == e) return true;
        }
        return false;
    }
    
    /**
    *   sort array in array
    */
    public static void sortEachIntArray(final int[][] a ){
        // Sorts each inner array in place on its own. sortInts skips null inner arrays, and a null
        // outer array does nothing.
        if (a != null){
            for (int i = 0; i < a.length; i++){
                sortInts(a[i]);
            }
        }
    }

    public static void sortInts(final int[] a ){
        // A null array is ignored.
        if (a != null) sortIntRange(a, 0, a.length);
    }


    public static void sortIntRange(final int[] a, final int start, final int length){
        // Ranges shorter than 7 use insertion sort by adjacent swaps, which skips the partitioning
        // overhead on tiny inputs.
        if (length < 7) {
            for (int i=start; i<length+start; i++)
            for (int j=i; j>start && (a[j-1]>a[j]); j--)
                swapInts(a, j, j-1);
            return;
        }

        // Choose a partition element, v
        int m = start + (length/2);       // Small arrays, middle element
        // Exactly 7 elements keep the middle index as pivot. Longer ranges take the median of the
        // first, middle and last values, and ranges over 40 first replace each of those three with
        // a median of three spaced len/8 apart. Example: length 48 gives s 6, so l becomes the
        // median of indexes 0, 6 and 12 from start.
        if (length > 7) {
            int l = start;
            int n = start + length - 1;
            if (length > 40) {        // Big arrays, pseudomedian of 9
                int s = length/8;
                l = medianIndexInt(a, l, l+s, l+2*s);
                m = medianIndexInt(a, m-s,  m, m+s);
                n = medianIndexInt(a, n-2*s, n-s, n);
                }
            m = medianIndexInt(a, l, m, n); // Mid-size, med of 3
        }
        // The pivot value is copied out because its slot moves during partitioning.
        int v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = start, bi = ai;
        // While partitioning, [start, ai) and (d, end] hold values equal to v, [ai, bi) holds
        // values below v and (c, d] holds values above v. bi and c close in from the two sides.
        int c = ai + length - 1, d=c;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && a[bi] <= v) {
                // Equal values met on the way up are parked at the left end, advancing ai.
                if (a[bi] == v) swapInts(a, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && a[c] >= v) {
                // Equal values met on the way down are parked at the right end, moving d down.
                if (a[c] == v) swapInts(a, c, d--);
                c--;
            }
            // The scans have crossed, so every element is now classified.
            if (bi > c) break;
            // a[bi] is greater than v and a[c] is less than v, so one swap places both before the
            // scans resume.
            swapInts(a, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = start + length;
        // Moves the left block of equal values next to the greater-than region by swapping the
        // shorter of the two spans. Example: start 0, ai 2 and bi 5 give s 2, and [0,2) is swapped
        // with [3,5), leaving the equal values at 3 and 4.
        s = Math.min(ai-start, bi-ai); swapIntRange(a, start, bi-s, s);
        // Mirrors the previous step at the right end: the equal values parked after d are brought
        // next to the less-than region by swapping min(d-c, n-d-1) slots.
        s = Math.min(d-c,   n-d-1); swapIntRange(a, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortIntRange(a, start, s);
        // Only the strictly-less block of size bi-ai, now at the front, and the strictly-greater
        // block of size d-c, now at the back, are sorted recursively. Values equal to the pivot
        // are already final, so many duplicates shrink the work.
        if ((s = d-c) > 1) sortIntRange(a, n-s, s);
    }

    /**
    *   Swaps a[i] with a[j].
    */
    private static void swapInts(final int[] x, final int i, final int j){
	int t = x[i];
	x[i] = x[j];
	x[j] = t;
    }

    /**
     * Swaps n consecutive pairs, a[b+i] with a[c+i] for i from 0 to n-1, to move whole blocks.
     */
    private static void swapIntRange(final int[] a, int b, int c, int n){
        while (n-- > 0){
            swapInts(a, b++, c++);
        }
    }

    /**
    *   Returns the index of the median of the three indexed values.
    */
    private static int medianIndexInt(final int[] x, final int a, final int b, final int c){
	// Returns which of a, b and c holds the middle value, using at most three comparisons; when
	// values tie, either equal index may be returned.
	return (x[a] < x[b] ?
		(x[b] < x[c] ? b : x[a] < x[c] ? c : a) :
		(x[b] > x[c] ? b : x[a] > x[c] ? c : a));
    }

    public static int binarySearchInt(final int[] array, final int key){
        // Searches the whole array, which must already be sorted ascending, for example by
        // sortInts.
        return binarySearchIntRange(array, 0, array.length, key);
    }

    protected static int binarySearchIntRange(final int[] a, final int off, final int len, final int key) {
        int low = off;
        int high = off + len - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            int midVal = a[mid];

            if (midVal < key)
            low = mid + 1;
            else if (midVal > key)
            high = mid - 1;
            else
            return mid; // key found
        }
        // A miss returns -(insertion point + 1), which is always negative. Example: {1,3,5} with
        // key 4 ends with low 2, so -3 is returned.
        return -(low + 1);  // key not found.
    }

    public static void sortByteRows(final byte[][] a )
    {
        // Sorts byte rows into the unsigned lexicographic order of compareBytes, with null rows
        // first. Rows move by reference and their bytes are not changed.
        sortByteRowsRange(a, 0, a.length);
    }


    public static void sortByteRowsRange(final byte[][] a, final int off, final int len)
    {
        // Uses the same insertion sort, pivot choice and three-way partition as sortIntRange, with
        // compareBytes in place of < and ==.
        if (len < 7) {
            for (int i=off; i<len+off; i++)
            for (int j=i; j>off && (compareBytes(a[j-1], a[j]) > 0); j--)
                swapByteRows(a, j, j-1);
            return;
        }

        // Choose a partition element, v
        int m = off + (len/2);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                l = medianIndexByteRows(a, l, l+s, l+2*s);
                m = medianIndexByteRows(a, m-s,  m, m+s);
                n = medianIndexByteRows(a, n-2*s, n-s, n);
                }
            m = medianIndexByteRows(a, l, m, n); // Mid-size, med of 3
        }
        // v keeps a reference to the pivot row, which stays valid while slots are swapped.
        byte[] v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = off, bi = ai;
        int c = ai + len - 1, d=c;
        int comp;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && (comp = compareBytes(a[bi], v)) <= 0) {
                // comp holds the compareBytes result from the loop condition, so each row is
                // compared with the pivot once per step.
                if (comp == 0) swapByteRows(a, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && (comp = compareBytes(a[c], v)) >= 0) {
                if (comp == 0) swapByteRows(a, c, d--);
                c--;
            }
            if (bi > c) break;
            swapByteRows(a, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = off + len;
        s = Math.min(ai-off, bi-ai); swapByteRowRange(a, off, bi-s, s);
        s = Math.min(d-c,   n-d-1); swapByteRowRange(a, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortByteRowsRange(a, off, s);
        if ((s = d-c) > 1) sortByteRowsRange(a, n-s, s);
    }

    /**
    *   Swaps a[i] with a[j].
    */
    private static void swapByteRows(final byte[][] x, final int i, final int j){
	byte[] t = x[i];
	x[i] = x[j];
	x[j] = t;
    }

    private static void swapByteRowRange(final byte[][] a, int b, int c, int n){
        while (n-- > 0){
            swapByteRows(a, b++, c++);
        }
    }

    /**
    *   Returns the index of the median of the three indexed bytes.
    */
    private static int medianIndexByteRows(final byte[][] x, final int a, final int b, final int c){
	return (compareBytes(x[a], x[b]) < 0 ?
		(compareBytes(x[b], x[c]) < 0 ? b : compareBytes(x[a], x[c]) < 0 ? c : a) :
		(compareBytes(x[b], x[c]) > 0 ? b : compareBytes(x[a], x[c]) > 0 ? c : a));
    }

    public static void sortByteTables(final byte[][][] a )
    {
        // Sorts tables of rows by compareByteRows: tables with fewer rows come first, and
        // equal-sized tables are ordered by their first differing row.
        sortByteTablesRange(a, 0, a.length);
    }


    public static void sortByteTablesRange(final byte[][][] a, final int off, final int len)
    {
        // Same structure as sortIntRange, with compareByteRows as the ordering.
        if (len < 7) {
            for (int i=off; i<len+off; i++)
            for (int j=i; j>off && (compareByteRows(a[j-1], a[j]) > 0); j--)
                swapByteTables(a, j, j-1);
            return;
        }

        // Choose a partition element, v

        int m = off + (len/2);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                l = medianIndexByteTables(a, l, l+s, l+2*s);
                m = medianIndexByteTables(a, m-s,  m, m+s);
                n = medianIndexByteTables(a, n-2*s, n-s, n);
                }
            m = medianIndexByteTables(a, l, m, n); // Mid-size, med of 3
        }

        byte[][] v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = off, bi = ai;
        int c = ai + len - 1, d=c;
        int comp;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && (comp = compareByteRows(a[bi], v)) <= 0) {
                // Tables that compareByteRows finds equal to the pivot go to the left end.
                if (comp == 0) swapByteTables(a, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && (comp = compareByteRows(a[c], v)) >= 0) {
                if (comp == 0) swapByteTables(a, c, d--);
                c--;
            }
            if (bi > c) break;
            swapByteTables(a, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = off + len;
        s = Math.min(ai-off, bi-ai); swapByteTableRange(a, off, bi-s, s);
        s = Math.min(d-c,   n-d-1); swapByteTableRange(a, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortByteTablesRange(a, off, s);
        if ((s = d-c) > 1) sortByteTablesRange(a, n-s, s);
    }

    /**
    *   Swaps a[i] with a[j].
    */
    private static void swapByteTables(final byte[][][] x, final int i, final int j){
	byte[][] t = x[i];
	x[i] = x[j];
	x[j] = t;
    }

    private static void swapByteTableRange(final byte[][][] a, int b, int c, int n){
        while (n-- > 0){
            swapByteTables(a, b++, c++);
        }
    }

    /**
    *   Returns the index of the median of the three indexed bytes.
    */
    private static int medianIndexByteTables(final byte[][][] x, final int a, final int b, final int c){
	// Median of three under compareByteRows, used to choose the pivot.
	return (compareByteRows(x[a], x[b]) < 0 ?
		(compareByteRows(x[b], x[c]) < 0 ? b : compareByteRows(x[a], x[c]) < 0 ? c : a) :
		(compareByteRows(x[b], x[c]) > 0 ? b : compareByteRows(x[a], x[c]) > 0 ? c : a));
    }

    /**
     * Sorts a[off, off+len) ascending and applies every swap to payload at the same indexes, so
     * payload entries stay paired with their keys. Example: keys {3,1} with payload {x,y} become
     * {1,3} and {y,x}.
     */
    public static void sortIntsWithPayload(final int[] a, final Object payload, final int off, final int len)
    {
        // payload must be at least as long as the sorted range, since it is indexed by the same
        // positions.
        if (len < 7) {
            for (int i=off; i<len+off; i++)
            for (int j=i; j>off && (a[j-1]>a[j]); j--)
                swapIntsWithPayload(a, payload, j, j-1);
            return;
        }

        // Choose a partition element, v
        int m = off + (len/2);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                l = medianIndexInt(a, l, l+s, l+2*s);
                m = medianIndexInt(a, m-s,  m, m+s);
                n = medianIndexInt(a, n-2*s, n-s, n);
            }
            m = medianIndexInt(a, l, m, n); // Mid-size, med of 3
        }
        int v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = off, bi = ai;
        int c = ai + len - 1, d=c;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && a[bi] <= v) {
                if (a[bi] == v) swapIntsWithPayload(a, payload, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && a[c] >= v) {
                if (a[c] == v) swapIntsWithPayload(a, payload, c, d--);
                c--;
            }
            if (bi > c) break;
            swapIntsWithPayload(a, payload, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = off + len;
        s = Math.min(ai-off, bi-ai); swapIntRangeWithPayload(a, payload, off, bi-s, s);
        s = Math.min(d-c,   n-d-1); swapIntRangeWithPayload(a, payload, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortIntsWithPayload(a, payload, off, s);
        if ((s = d-c) > 1) sortIntsWithPayload(a, payload, n-s, s);
    }

    /**
    *   Swaps a[i] with a[j].
    */
    private static void swapIntsWithPayload(final int[] x, final Object payload, final int i, final int j)
    {
        {
            int t = x[i];
            x[i] = x[j];
            x[j] = t;
        }
        // The payload is swapped only when it is an int[], an int[][] or an Object[]. Any other
        // object, null included, leaves only the keys moving.
        if (payload instanceof int[] ){
            int[] thePayload = (int[])payload;
            int t = thePayload[i];
            thePayload[i] = thePayload[j];
            thePayload[j] = t;
        }
        else if (payload instanceof int[][] ){
            // Rows of an int[][] payload are swapped by reference.
            int[][] thePayload = (int[][])payload;
            int[] t = thePayload[i];
            thePayload[i] = thePayload[j];
            thePayload[j] = t;
        }
        else if (payload instanceof Object[] ){
            Object[] thePayload = (Object[])payload;
            Object t = thePayload[i];
            thePayload[i] = thePayload[j];
            thePayload[j] = t;
        }
    }

    /**
     * Block swap of n pairs that keeps the payload in step, as swapIntRange does for keys alone.
     */
    private static void swapIntRangeWithPayload(final int[] a, final Object payload, int b, int c, int n){
        while (n-- > 0){
            swapIntsWithPayload(a, payload, b++, c++);
        }
    }

    public static void sortObjects(final Object[] a, final String encoding ) throws SQLException
    {
        // Sorts the whole array by compareValues, passing encoding through for byte and text
        // conversions. An incomparable pair stops the sort with an SQLException, and the array may
        // be left partly reordered.
        sortObjectsRange(a, 0, a.length, encoding);
    }

    public static void sortObjectsRange(final Object[] a, final int off, final int len, final String encoding ) throws SQLException
    {
        // Same scheme as sortIntRange. Nulls sort first because compareValues orders null below
        // any value.
        if (len < 7) {
            for (int i=off; i<len+off; i++)
            for (int j=i; j>off && (compareValues(a[j-1], a[j], encoding) > 0); j--)
                swapObjects(a, j, j-1);
            return;
        }

        // Choose a partition element, v
        int m = off + (len/2);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                l = medianIndexObjects(a, l, l+s, l+2*s, encoding);
                m = medianIndexObjects(a, m-s,  m, m+s, encoding);
                n = medianIndexObjects(a, n-2*s, n-s, n, encoding);
                }
            m = medianIndexObjects(a, l, m, n, encoding); // Mid-size, med of 3
        }
        Object v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = off, bi = ai;
        int c = ai + len - 1, d=c;
        int comp;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && (comp = compareValues(a[bi], v, encoding)) <= 0) {
                // Values that compareValues treats as equal, such as Integer 2 and Long 2, are
                // grouped with the pivot.
                if (comp == 0) swapObjects(a, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && (comp = compareValues(a[c], v, encoding)) >= 0) {
                if (comp == 0) swapObjects(a, c, d--);
                c--;
            }
            if (bi > c) break;
            swapObjects(a, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = off + len;
        s = Math.min(ai-off, bi-ai); swapObjectRange(a, off, bi-s, s);
        s = Math.min(d-c,   n-d-1); swapObjectRange(a, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortObjectsRange(a, off, s, encoding);
        if ((s = d-c) > 1) sortObjectsRange(a, n-s, s, encoding);
    }

    /**
    *   Swaps a[i] with a[j].
    */
    private static void swapObjects(final Object[] x, final int i, final int j){
	Object t = x[i];
	x[i] = x[j];
	x[j] = t;
    }

    private static void swapObjectRange(final Object[] a, int b, int c, int n){
        while (n-- > 0){
            swapObjects(a, b++, c++);
        }
    }

    /**
    *   Returns the index of the median of the three indexed values.
    */
    private static int medianIndexObjects(final Object[] x, final int a, final int b, final int c, final String encoding ) throws SQLException
    {
	// Median of three by compareValues; it can throw the same SQLException as the comparisons.
	return (compareValues(x[a], x[b], encoding) < 0 ?
		(compareValues(x[b], x[c], encoding) < 0 ? b : compareValues(x[a], x[c], encoding) < 0 ? c : a) :
		(compareValues(x[b], x[c], encoding) > 0 ? b : compareValues(x[a], x[c], encoding) > 0 ? c : a));
    }

    public static int binarySearchObjects(final Object[] array, final Object key, final String encoding) throws SQLException
    {
        // The array must be sorted in compareValues order, as sortObjects leaves it.
        return binarySearchObjectsRange(array, 0, array.length, key, encoding);
    }

    protected static int binarySearchObjectsRange(final Object[] a, final int off, final int len, final Object key, final String encoding ) throws SQLException
    {
        int low = off;
        int high = off + len - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            // c compares the middle element against key, so c < 0 means the answer lies to the
            // right.
            int c = compareValues(a[mid], key, encoding);

            if (c < 0)
            low = mid + 1;
            else if (c > 0)
            high = mid - 1;
            else
            return mid; // key found
        }
        // Same negative insertion-point encoding as binarySearchIntRange.
        return -(low + 1);  // key not found.
    }

    public static int binarySearchByteRows(final byte[][] array, final byte[] key)
    {
        // Rows must be sorted by compareBytes, for example by sortByteRows.
        return binarySearchByteRowsRange(array, 0, array.length, key);
    }

    public static int binarySearchByteRowsRange(final byte[][] a, final int off, final int len, final byte[] key)
    {
        int low = off;
        int high = off + len - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            // A null row compares below any non-null key.
            int c = compareBytes(a[mid], key);

            if (c < 0)
            low = mid + 1;
            else if (c > 0)
            high = mid - 1;
            else
            return mid; // key found
        }
        return -(low + 1);  // key not found.
    }

    /**
    *   binary search for fixed-length records. The rows have been sorted,
    *   but may have duplicates.
    */
    public static int binarySearchRecords(
        final byte[] a, final int off, final int count, final int rowLength, final byte[] key) throws SQLException
    {
        // Works on record indexes 0 to count-1. Record r starts at byte r*rowLength + off, and
        // only the first key.length bytes of each record are compared, so key acts as a prefix.
        int low = 0;
        int high = count - 1;
        
        // safeCounter caps the number of passes: the check below throws an SQLException once the
        // loop has run more than count + 1 times.
        int safeCounter = count;
        while (low <= high) {
            int mid = (low + high) / 2;
            // Example: off 4, rowLength 10 and mid 3 compare the bytes starting at index 34 with
            // key.
            int c = compareByteRanges(a, mid * rowLength + off, key.length,
                                      key, 0, key.length);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else {
                // With duplicates, any one matching record may be returned, not necessarily the
                // first or the last.
                return mid; // key found
            }

            // for corrupted data.
            if (safeCounter-- < 0) throw SQLState.SQLException("Faind to use binary search for corrputed indexed data", 139264);
        }
        // A miss returns -(index of the first record greater than key + 1).
        return -(low + 1); // key not found.
    }

    /**
    *   binary search for fixed-length records. The rows have been sorted,
    *   but may have duplicates. Returns the position after the last match.
    */
    public static int binarySearchRecordsUpper(
        final byte[] a, final int off, final int count, final int rowLength, final byte[] key) throws SQLException
    {
        int low = 0;
        int high = count - 1;
        
        int safeCounter = count;
        while (low <= high) {
            int mid = (low + high) / 2;
            int c = compareByteRanges(a, mid * rowLength + off, key.length,
                                      key, 0, key.length);
            // Records equal to key also push low right, so the loop never ends early and low stops
            // at the first record whose prefix is greater than key. Example: prefixes {1,2,2,3}
            // with key 2 end with low 3, one past the last match.
            if (c <= 0)
                low = mid + 1;
            else high = mid - 1;

            // for corrupted data.
            if (safeCounter-- < 0) throw SQLState.SQLException("Faind to use binary search for corrputed indexed data", 139264);
        }
        // The result is always negative, -(low + 1). A caller recovers the position as -result -
        // 1, so -4 gives 3.
        return -(low + 1); // key not found.
    }

    
    /**
    *   binary search for fixed-length records. The rows have been sorted,
    *   but may have duplicates. Returns the position of the first match.
    */
    public static int binarySearchRecordsLast(
        final byte[] a, final int off, final int count, final int rowLength, final byte[] key) throws SQLException
    {
        int low = 0;
        int high = count - 1;
        
        int safeCounter = count;
        while (low <= high) {
            int mid = (low + high) / 2;
            int c = compareByteRanges(a, mid * rowLength + off, key.length,
                                      key, 0, key.length);
            // Equal records pull high left, so low ends at the first record whose prefix is not
            // below key. Example: prefixes {1,2,2,3} with key 2 end with low 1, the first match.
            if (c < 0)
                low = mid + 1;
            else if (c >= 0)
                high = mid - 1;

            // for corrupted data.
            if (safeCounter-- < 0) throw SQLState.SQLException("Faind to use binary search for corrputed indexed data", 139264);
        }
        // Always negative, -(low + 1), so -2 in that example stands for position 1 whether or not
        // the key is present.
        return -(low + 1); // key not found.
    }

    /**
    *   binary search for records which can be arbitrary length.
    *   The rows have been sorted, but may have duplicates.
    */
    public static int binarySearchIndexed(
        final byte[] a, final int off, final int count, final RowOffsets rowOffsets, final byte[] key) throws SQLException
    {
    
        // Same search as binarySearchRecords, except each record starts at
        // rowOffsets.getOffset(mid) plus off, so records may differ in length. Only key.length
        // bytes from that start are compared.
        int low = 0;
        int high = count - 1;
        
        int safeCounter = count;
        while (low <= high) {
            int mid = (low + high) / 2;
            int c = compareByteRanges(a, rowOffsets.getOffset(mid) + off, key.length, key,
                                      0, key.length);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else {
                // When several records match, any one of them may be returned.
                return mid; // key found
            }

            // for corrupted data.
            if (safeCounter-- < 0) throw SQLState.SQLException("Faind to use binary search for corrputed indexed data", 139264);
        }
        return -(low + 1); // key not found.
    }

    /**
    *   binary search for records which can be arbitrary length.
    *   The rows have been sorted, but may have duplicates.
    */
    public static int binarySearchIndexedUpper(
        final byte[] a, final int off, final int count, final RowOffsets rowOffsets, final byte[] key) throws SQLException
    {
    
        int low = 0;
        int high = count - 1;
        
        int safeCounter = count;
        while (low <= high) {
            int mid = (low + high) / 2;
            int c = compareByteRanges(a, rowOffsets.getOffset(mid) + off, key.length, key,
                                      0, key.length);
            // Equal keys move low right, giving the position after the last match, encoded as
            // -(low + 1) like binarySearchRecordsUpper.
            if (c <= 0)
                low = mid + 1;
            else high = mid - 1;
            // for corrupted data.
            if (safeCounter-- < 0) throw SQLState.SQLException("Faind to use binary search for corrputed indexed data", 139264);
        }
        return -(low + 1); // key not found.
    }

    /**
    *   binary search for records which can be arbitrary length.
    *   The rows have been sorted, but may have duplicates.
    */
    public static int binarySearchIndexedLast(
        final byte[] a, final int off, final int count, final RowOffsets rowOffsets, final byte[] key) throws SQLException
    {
    
        int low = 0;
        int high = count - 1;
        
        int safeCounter = count;
        while (low <= high) {
            int mid = (low + high) / 2;
            int c = compareByteRanges(a, rowOffsets.getOffset(mid) + off, key.length, key,
                                      0, key.length);
            // Equal keys move high left, giving the first record not below key, encoded as -(low +
            // 1) like binarySearchRecordsLast.
            if (c < 0)
                low = mid + 1;
            else if (c >= 0)
                high = mid - 1;
            // for corrupted data.
            if (safeCounter-- < 0) throw SQLState.SQLException("Faind to use binary search for corrputed indexed data", 139264);
        }
        return -(low + 1); // key not found.
    }
    public static void sortObjectsByKeys(final Object[] a, final int[] ks, final boolean[] ds, final String encoding ) throws SQLException
    {
        // Each element of a must be an Object[] row. ks lists the column indexes to compare in
        // priority order, and ds[i] marks key i as descending.
        sortObjectsByKeysRange(a, 0, a.length, ks, ds, encoding);
    }

    public static void sortObjectsByKeysRange(final Object[] a, final int off, final int len, final int[] ks, final boolean[] ds, final String encoding ) throws SQLException
    {
        
        // Same scheme as sortObjectsRange, with whole rows compared through compareObjectsByKeys.
        if (len < 7) {
            for (int i=off; i<len+off; i++)
            for (int j=i; j>off && (compareObjectsByKeys(a[j-1], a[j], ks, ds, encoding) > 0); j--)
                swapObjects(a, j, j-1);
            return;
        }

        // Choose a partition element, v
        int m = off + (len/2);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                l = medianIndexObjectsByKeys(a, l, l+s, l+2*s, ks, ds, encoding);
                m = medianIndexObjectsByKeys(a, m-s,  m, m+s, ks, ds, encoding);
                n = medianIndexObjectsByKeys(a, n-2*s, n-s, n, ks, ds, encoding);
                }
            m = medianIndexObjectsByKeys(a, l, m, n, ks, ds, encoding); // Mid-size, med of 3
        }
        Object v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = off, bi = ai;
        int c = ai + len - 1, d=c;
        int comp;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && (comp = compareObjectsByKeys(a[bi], v, ks, ds, encoding)) <= 0) {
                if (comp == 0) swapObjects(a, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && (comp = compareObjectsByKeys(a[c], v, ks, ds, encoding)) >= 0) {
                if (comp == 0) swapObjects(a, c, d--);
                c--;
            }
            if (bi > c) break;
            swapObjects(a, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = off + len;
        s = Math.min(ai-off, bi-ai); swapObjectRange(a, off, bi-s, s);
        s = Math.min(d-c,   n-d-1); swapObjectRange(a, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortObjectsByKeysRange(a, off, s, ks, ds, encoding);
        if ((s = d-c) > 1) sortObjectsByKeysRange(a, n-s, s, ks, ds, encoding);
    }

    /**
     * Median of three rows under the multi-key order, used to choose the pivot.
     */
    private static int medianIndexObjectsByKeys(final Object[] x, final int a, final int b, final int c, final int[] ks, final boolean[] ds, final String encoding ) throws SQLException
    {
	return (compareObjectsByKeys(x[a], x[b], ks, ds, encoding) < 0 ?
		(compareObjectsByKeys(x[b], x[c], ks, ds, encoding) < 0 ? b : compareObjectsByKeys(x[a], x[c], ks, ds, encoding) < 0 ? c : a) :
		(compareObjectsByKeys(x[b], x[c], ks, ds, encoding) > 0 ? b : compareObjectsByKeys(x[a], x[c], ks, ds, encoding) > 0 ? c : a));
    }

    private static int compareObjectsByKeys(final Object a1, final Object a2, final int[] ks, final boolean[] ds, final String encoding) throws SQLException
    {
        // Both casts throw ClassCastException for elements that are not Object[].
        return compareRowsByKeys((Object[])a1, (Object[])a2, ks, ds, encoding);
    }
    
    private static int compareRowsByKeys(final Object[] r1, final Object[] r2, final int[] ks, final boolean[] ds, final String encoding ) throws SQLException
    {

        int c = 0;
        for (int i = 0; i < ks.length; i++)
        {
            // Columns are compared with compareValues in the order ks gives them, and the first
            // column that differs decides.
            c = compareValues(r1[ks[i]], r2[ks[i]], encoding);
            if (c != 0){
                // A descending key flips the sign and reduces it to 1 or -1. Example:
                // Integer.MIN_VALUE from a shorter byte array becomes 1.
                if (ds[i]) c = c < 0 ? 1 : -1;
                break;
            }
        }
        // Equal values in all keys, or an empty ks, give 0.
        return c;
    }

    /**
    *   Notes:
    *   it doesn't compareValues with encoding. 
    */
    public static void sortIntRowsByKeys(final int[][] a, final int off, final int len, final int[] ks, final boolean[] ds)
    {
        
        // Int rows are compared only at the key columns, as plain ints. swapObjects works here
        // because an int[][] is also an Object[].
        if (len < 7) {
            for (int i=off; i<len+off; i++)
            for (int j=i; j>off && (compareIntRowsByKeys(a[j-1], a[j], ks, ds) > 0); j--)
                swapObjects(a, j, j-1);
            return;
        }

        // Choose a partition element, v
        int m = off + (len/2);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                l = medianIndexIntRowsByKeys(a, l, l+s, l+2*s, ks, ds);
                m = medianIndexIntRowsByKeys(a, m-s,  m, m+s, ks, ds);
                n = medianIndexIntRowsByKeys(a, n-2*s, n-s, n, ks, ds);
                }
            m = medianIndexIntRowsByKeys(a, l, m, n, ks, ds); // Mid-size, med of 3
        }
        int[] v = a[m];

        // ai, bi equal to v; all in ai < v < bi
        int ai = off, bi = ai;
        int c = ai + len - 1, d=c;
        int comp;
        while(true) {
            // Scan up to find element > v
            while (bi <= c && (comp = compareIntRowsByKeys(a[bi], v, ks, ds)) <= 0) {
                if (comp == 0) swapObjects(a, ai++, bi);
                bi++;
            }
            // Scan down to find element < v
            while (c >= bi && (comp = compareIntRowsByKeys(a[c], v, ks, ds)) >= 0) {
                if (comp == 0) swapObjects(a, c, d--);
                c--;
            }
            if (bi > c) break;
            swapObjects(a, bi++, c--);
        }

        // Swap partition elements back to middle
        int s, n;
        n = off + len;
        s = Math.min(ai-off, bi-ai); swapObjectRange(a, off, bi-s, s);
        s = Math.min(d-c,   n-d-1); swapObjectRange(a, bi,   n-s, s);

        // Recursively sort non-partition-elements
        if ((s = bi-ai) > 1) sortIntRowsByKeys(a, off, s, ks, ds);
        if ((s = d-c) > 1) sortIntRowsByKeys(a, n-s, s, ks, ds);

    }

    private static int medianIndexIntRowsByKeys(final int[][] x, final int a, final int b, final int c, final int[] ks, final boolean[] ds)
    {
	
        return (compareIntRowsByKeys(x[a], x[b], ks, ds) < 0 ?
		(compareIntRowsByKeys(x[b], x[c], ks, ds) < 0 ? b : compareIntRowsByKeys(x[a], x[c], ks, ds) < 0 ? c : a) :
		(compareIntRowsByKeys(x[b], x[c], ks, ds) > 0 ? b : compareIntRowsByKeys(x[a], x[c], ks, ds) > 0 ? c : a));
    }

    private static int compareIntRowsByKeys(final int[] r1, final int[] r2, final int[] ks, final boolean[] ds )
    {

        int c = 0;
        for (int i = 0; i < ks.length; i++)
        {
            // Three-way compare of one key column giving -1, 0 or 1, so negating it for a
            // descending key is exact.
            c = r1[ks[i]] == r2[ks[i]] ? 0 : r1[ks[i]] > r2[ks[i]] ? 1 : -1;
            if (c != 0){
                if (ds[i]) c = -c;
                break;
            }
        }
        return c;
    }
    public static final char[] copyChars(final char[] array0)
    {
        // No null check; copies all chars through resizeChars.
        return resizeChars(array0, array0.length, array0.length);
    }

    public static final char[] truncateChars(final char[] array0, final int length)
    {
        return resizeChars(array0, length, length);
    }

    private static final char[] resizeChars(final char[] array0, final int length0, final int length1)
    {
        // As in resizeBytes, slots beyond length0 stay zero, and length0 may not exceed the length
        // of either array.
        final char[] array1 = new char[length1];
        System.arraycopy(array0, 0, array1, 0, length0);
        return array1;
    }
    public static final void copyBytesInto(final byte[] m, final int start0, final byte[] e, final int start1, final int count)
    {
        // Plain System.arraycopy, so overlapping ranges in the same array are copied as if through
        // a temporary buffer.
        System.arraycopy(m, start0, e, start1, count);
    }

    public static final void copyBytesReversed(final byte[] m, final int start0, final byte[] e, final int start1, final int count)
    {
        for (int i = 0; i < count; i++){
            // Reads the source forwards and writes the target backwards: with count 3, m[start0]
            // lands at e[start1+2] and m[start0+2] at e[start1].
            e[start1 + count - 1 - i] =  m[start0 + i];
        }
    }

    public static final void copyBytesAt(final byte[] m, final byte[] e, final int start)
    {
        // All of m is written into e from index start, so e needs room for m.length bytes there.
        copyBytesInto(m, 0, e, start, m.length);
    }

    public static final void copyBytesLimited(final byte[] m, final byte[] e, final int start, final int count)
    {
        // Copies min(m.length, count) bytes, so a short m is copied whole and a long m is cut at
        // count.
        copyBytesInto(m, 0, e, start, m.length > count ? count : m.length);
    }

    public static final byte[] copyByteRange(final byte[] array0, final int start, final int count)
    {
        final byte[] array1 = new byte[count]; 
        System.arraycopy(array0, start, array1, 0, count);
        return array1;
    }

    /**
    *   copy the part until we meet b in range 
    *   @return src[start, start+resultLength)
    */
    public static final byte[] copyBytesUntil(final byte[] array0, final int start, final int count, final byte b)
    {
        int i = 0;
        // i stops at the first b or at count. Example: {7,8,0,9} with start 0, count 4 and b 0
        // gives {7,8}; when b is absent, all count bytes are copied.
        for (; i < count && array0[start + i] != b; i++);
        return copyByteRange(array0, start, i);
    }

    public static final char[] copyCharRange(final char[] array0, final int start, final int count)
    {
        final char[] array1 = new char[count];
        System.arraycopy(array0, start, array1, 0, count);
        return array1;
    }

    public static final int[] copyIntRange(final int[] array0, final int start, final int count)
    {
        final int[] array1 = new int[count];
        System.arraycopy(array0, start, array1, 0, count);
        return array1;
    }
    

    /**
    *	Swaps a[i] with a[j]
    */
    private static final void swapBytes(byte aux, final byte[] x, final int i, final int j){
    	// aux is a parameter used as scratch space; assigning it does not change the caller's
    	// variable.
    	aux = x[i];
    	x[i] = x[j];
    	x[j] = aux;
    }

    public final static void swapByteRanges(final byte[] b, final int start0, final int start1, final int count)
    {
        byte aux = 0;
        for (int i = 0; i < count; i++){
            // Exchanges b[start0+i] with b[start1+i] for each i below count, so each range keeps
            // its own order.
            swapBytes(aux, b, start0+i, start1+i);
        }
    }
    
    /**
    *   Swaps b[start0 + i] with b[start1 + count - 1 - i] for each i
    */
    public final static void reverseByteRange(final byte[] b, final int start0, final int start1, final int count)
    {
        byte aux = 0;
        // end is the last index of the second range, which is walked backwards while the first is
        // walked forwards across all count positions.
        final int end = start1 + count -1;
        for (int i = 0; i < count; i++){
            swapBytes(aux, b, start0+i, end - i);
        }
    }
    
    /**
    *   Reverses b[start0, start0 + count)
    */
    public final static void reverseBytes(final byte[] b, final int start0, final int count)
    {
        byte aux = 0;
        final int end = start0 + count -1;
        // Only count/2 swaps are made, pairing the ends inward. With count 5 the pairs are (0,4)
        // and (1,3) from start0, and the middle byte stays put.
        for (int i = 0; i < count/2; i++){
            swapBytes(aux, b, start0+i, end - i);
        }
    }
    
    public final static void reverseInts(final int[] b, final int start0, final int count)
    {
        int aux = 0;
        final int end = start0 + count -1;
        for (int i = 0; i < count / 2; i++){
            // Same inward pairing as reverseBytes, for ints.
            swapInt(aux, b, start0+i, end - i);
        }
    }
    /**
    *	Swaps a[i] with a[j]
    */
    private static final void swapInt(int aux, final int[] x, final int i, final int j){
    	aux = x[i];
    	x[i] = x[j];
    	x[j] = aux;
    }
    public final static void reverseLongs(final long[] b, final int start0, final int count)
    {
        long aux = 0L;
        final int end = start0 + count -1;
        // Same inward pairing, for longs.
        for (int i = 0; i < count / 2; i++){
            swapLong(aux, b, start0+i, end - i);
        }
    }
    /**
    *	Swaps a[i] with a[j]
    */
    private static final void swapLong(long aux, final long[] x, final int i, final int j){
    	aux = x[i];
    	x[i] = x[j];
    	x[j] = aux;
    }
    public final static void reverseByteRows(final byte[][] b, final int start0, final int count)
    {
        byte[] aux = null;
        final int end = start0 + count -1;
        // Reverses the order of row references; row contents are not changed.
        for (int i = 0; i < count/2; i++){
            swapByteRow(aux, b, start0+i, end - i);
        }
    }
    /**
    *	Swaps a[i] with a[j]
    */
    private static final void swapByteRow(byte[] aux, final byte[][] x, final int i, final int j){
    	aux = x[i];
    	x[i] = x[j];
    	x[j] = aux;
    }


    public static final void clearBooleans(final boolean[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            array[i] = false;
        }
    }

    public static final void clearBytes(final byte[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            array[i] = 0;
        }
    }

    public static final void clearByteRange(final byte[] array, final int start, final int count)
    {
        // A non-positive count, or a range outside the array, returns without clearing anything
        // rather than throwing.
        if (count <= 0 || start < 0 || start + count > array.length){
            return;
        }
        for (int i = 0; i < count; i++)
        {
            array[start+i] = 0;
        }
    }

    public static final byte[] trimTrailingBytes(final byte[] src, final byte b){
        if (src == null) return null;
        int i = src.length -1;
        while (i >= 0 && src[i] == b) i--;
        // i is now the length after trailing b values are removed. Example: {1,0,0} with b 0 gives
        // 1.
        i++;
        // Every byte was b, so the shared empty constant from ProtocolConstants is returned
        // instead of a new array.
        if (i == 0) return ProtocolConstants.emptyBytes;
        // When nothing was trimmed, the same src array is returned rather than a copy, so callers
        // must not assume a fresh array.
        return i == src.length ? src : copyByteRange(src, 0, i);
    }

    public static final char[] trimTrailingChars(final char[] src, final char b){
        if (src == null) return null;
        int i = src.length -1;
        while (i >= 0 && src[i] == b) i--;
        i++;
        // Same trimming rules as trimTrailingBytes, for chars.
        if (i == 0) return ProtocolConstants.emptyChars;
        return i == src.length ? src : copyCharRange(src, 0, i);
    }

    public static final String toHexString(final byte[] b){
        // Hex string of the whole array; a null b throws at b.length.
        return toHexStringRange(b, 0, b.length);
    }

    public static final String toHexStringRange(final byte[] b, final int start, final int count){
        // The count*4 capacity is only a size hint; each byte adds exactly two characters.
        StringBuffer buffer = new StringBuffer(count*4);
        char[] xchars = new char[2];
        for (int i = 0; i< count; i++){
            xchars[1] = HEX_DIGITS[b[start+i]&0x0f];
            // The byte is promoted to int before >>> 4, so the 0x0f mask is needed to drop the
            // sign bits. -1 becomes "FF" and 0x3C becomes "3C".
            xchars[0] = HEX_DIGITS[(b[start+i]>>>4)&0x0f];
            buffer.append(xchars);
        }
        return buffer.toString();
    }

}

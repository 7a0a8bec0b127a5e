/*
 * Builds a column index from a block of header text regions and resolves column names to positions
 * in it. layoutRows reads regions row by row from a KeyedFactory, adds each to the flat column
 * list and links it under the region of the row above that spans it. Regions that gain children
 * are also kept in a second list, whose positions are reported offset by 100500. Name lookups
 * search both lists, follow slash-separated paths down the child links, and cache successful
 * plain-name results.
 */
package com.dorlafen.resultset;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringUtil;

import java.sql.SQLException;

public class ColumnIndex {

    public int getCount() {
        return this.columns.size();
    }
    
    /**
     * Removes null-valued columns from the end only, stopping at the last column that has a value;
     * with values [a, null, b, null, null] the result is [a, null, b].
     */
    public void trimTrailing() {
        for (int i = this.columns.size() - 1; i >= 0; --i) {
            if (((TextRegion)this.columns.get(i)).value == null) {
                this.columns.remove(i);
            }
            else {
                break;
            }
        }
    }
    /**
     * Indices of 100500 and above address the parent-region list (100500 is its slot 0) and are
     * not range-checked; smaller indices must fall inside the column list, otherwise null is
     * returned.
     */
    public TextRegion getItem(int index) {
        if (index >= 100500) {
            return (TextRegion)this.extraItems.get(index - 100500);
        }
        if (index < 0 || index >= this.columns.size()) {
            return null;
        }
        return (TextRegion)this.columns.get(index);
    }

    
    /**
     * lookupIndex reports a failed lookup as Integer.MIN_VALUE, which getItem turns into null.
     */
    public TextRegion getItemByName(String s) {
        return this.getItem(this.lookupIndex(s, null));
    }
    
    
   
    /**
     * For a name that resolves to a plain column this returns that column's left edge as an int;
     * any other result, either the Integer.MIN_VALUE miss or an index of 100500 and above, is
     * passed back unchanged.
     */
    public int getValue(String s, String s2) {
        final int index = this.lookupIndex(s, s2);
        if (index < 0 || index >= this.columns.size()) {
            return index;
        }
        return ((TextRegion)this.columns.get(index)).getLeftInt();
    }

    /**
     * Resolves a name to an index and normalises every failure to Integer.MIN_VALUE.
     */
    public int lookupIndex(String s, String s2) {
        // A result of Integer.MIN_VALUE from the cache is treated as a miss.
        int index = this.cache.get(s);
        if (index == Integer.MIN_VALUE) {
            index = this.resolveIndex(s, null);
            if (index >= 0) {
                this.cache.put(s, index);
            }
            else if (s2 != null) {
                index = this.resolveIndex(s, s2);
            }
        }
        if (index < 0) {
            index = Integer.MIN_VALUE;
        }
        return index;
    }
    /**
     * Looks first for an exact name among the columns and then among the parent regions. Failing
     * that, it reads the name as a path such as "Sales/Q1" or "Sales/Q1/Units". The first segment
     * must name a parent region, and each later segment is a child of the previous one, so at most
     * three segments are followed.
     */
    private int resolveIndex(String ca, String seg) {
        int indexOfName = indexOfName(this.columns, ca, seg);
        if (indexOfName < 0) {
            indexOfName = indexOfName(this.extraItems, ca, seg);
            if (indexOfName >= 0) {
                return indexOfName + 100500;
            }
            // Character code 47 is '/'; a slash at the first or last position does not count as a
            // separator.
            int index = ca.indexOf(47);
            if (index > 0 && index < ca.length() - 1) {
                final String substring = ca.substring(0, index);
                final String substring2 = ca.substring(index + 1);
                indexOfName = indexOfName(this.extraItems, substring, seg);
                if (indexOfName >= 0) {
                    final TextRegion textRegion = (TextRegion)this.extraItems.get(indexOfName);
                    final int indexOfName2 = indexOfName(textRegion.children, substring2, seg);
                    if (indexOfName2 >= 0) {
                        final TextRegion textRegion2 = (TextRegion)textRegion.children.get(indexOfName2);
                        // A child without children of its own is a plain column and is returned by
                        // its column position, which is -1 if the column list does not hold it.
                        if (textRegion2.children == null) {
                            return this.columns.indexOf(textRegion2);
                        }
                        indexOfName = this.extraItems.indexOf(textRegion2);
                        if (indexOfName >= 0) {
                            return indexOfName + 100500;
                        }
                    }
                    else {
                        // The second segment did not match a child as a whole, so it is split at
                        // its own first slash to reach one level deeper.
                        index = substring2.indexOf(47);
                        if (index > 0 && index < substring2.length() - 1) {
                            final String substring3 = substring2.substring(0, index);
                            final String substring4 = substring2.substring(index + 1);
                            indexOfName = indexOfName(textRegion.children, substring3, seg);
                            if (indexOfName >= 0) {
                                final TextRegion textRegion3 = (TextRegion)textRegion.children.get(indexOfName);
                                if (textRegion3.children != null) {
                                    indexOfName = indexOfName(textRegion3.children, substring4, seg);
                                    if (indexOfName >= 0) {
                                        final TextRegion textRegion4 = (TextRegion)textRegion3.children.get(indexOfName);
                                        if (textRegion4.children == null) {
                                            return this.columns.indexOf(textRegion4);
                                        }
                                        indexOfName = this.extraItems.indexOf(textRegion4);
                                        if (indexOfName >= 0) {
                                            return indexOfName + 100500;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return -1;
        }
        return indexOfName;
    }
    
    /**
     * Flat list of header regions in layout order. Both leaf regions and the parents added by
     * layoutRows appear here.
     */
    private ObjectList columns;
    /**
     * Regions that received children during layoutRows; null until a layout produces at least one.
     */
    private ObjectList extraItems;
    
    /**
     * Maps a requested name to its resolved index; filled only by lookupIndex.
     */
    private ColumnMap cache = new ColumnMap(12, true);
    
    /**
     * Returns the first position whose trimmed text equals the name, ignoring case. When a
     * separator is given, it also accepts a region whose spaces, underscores and hyphens,
     * rewritten to that separator, match the name. For example, with "_" the text "Order Date"
     * matches "order_date".
     */
    private static int indexOfName(final ObjectList list, final String s, final String s2) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                final TextRegion obj = (TextRegion)list.get(i);
                if (s.equalsIgnoreCase(obj.getText())) {
                    return i;
                }
                if (s2 != null) {
                    final String s3 = obj.getText().toString();
                    final String replaceSeparators = replaceSeparators(s3, s2);
                    // The identity check skips text that replaceSeparators returned untouched
                    // because it held none of the three separators, since that text already failed
                    // the plain comparison.
                    if (s3 != replaceSeparators && replaceSeparators.equalsIgnoreCase(s)) {
                        return i;
                    }
                    // Also tries the text with its spaces removed, so with separator "_" the text
                    // "Order Date" also matches "OrderDate".
                    if (!s2.equals(" ") && s3.indexOf(' ') >= 0 && replaceSeparators(StringUtil.replace(s3, " ", ""), s2).equalsIgnoreCase(s)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Scans header rows from i up to n, starting each row at startColumn. Each row is read until
     * createEntry returns null, and consecutive entries with the same box are collapsed into one.
     * The first row whose region count equals the previous row's count ends the scan. Every region
     * of an accepted row is linked under the first valued region of the row above that
     * horizontally contains it.
     */
    public static int layoutRows(final ColumnIndex columnIndex, final KeyedFactory keyedFactory, int i, final int n, int startColumn, Object key, final boolean flag) throws SQLException {
        final ObjectList list = new ObjectList();
        final ObjectList columnList = new ObjectList();
        ObjectList objectList = null;
        TextRegion textRegion;
        while (i < n) {
            textRegion = null;
            final ObjectList list2 = new ObjectList();
            TextRegion obj = null;
            // A merged cell is repeated across several column positions; sameBox drops the repeats
            // so each distinct span is added once.
            for (int j = startColumn; (obj = keyedFactory.createEntry(i, j, key, flag)) != null; ++j) {
                if (obj.sameBox(textRegion)) {
                    continue;
                }
                list2.add(obj);
                textRegion = obj;
            }
            // stop at the first row with as many regions as the previous one
            if (objectList != null && objectList.size() == list2.size()) {
                // Trace: with rows 0 and 1 accepted and row 2 rejected, i is 2 at the check and
                // drops to 1, so the method returns 2, the index of the rejected row.
                --i;
                break;
            }
            for (int k = 0; k < list2.size(); ++k) {
                final TextRegion containing = (TextRegion)list2.get(k);
                final TextRegion enclosing = findContaining(objectList, containing);
                // A region whose box matches its container's is the same cell continued downward,
                // so it is neither added again nor linked as a child.
                if (enclosing == null || !enclosing.sameBox(containing)) {
                    columnList.add(containing);
                    if (enclosing != null) {
                        // The first child turns the container into a parent: it gets a child list,
                        // is added to the column list if not already there, and is recorded once
                        // among the parent regions.
                        if (enclosing.children == null) {
                            enclosing.children = new ObjectList();
                            if (!columnList.contains(enclosing)) columnList.add(enclosing);
                            list.add(enclosing);
                        }
                        enclosing.children.add(containing);
                        containing.parent = enclosing;
                    }
                }
            }
            objectList = list2;
            ++i;
        }
        // The parent-region list is replaced only when this layout found parents; otherwise the
        // earlier value is kept.
        if (list.size() > 0) {
            columnIndex.extraItems = list;
        }
        columnList.trimToSize();
        columnIndex.columns = columnList;
        // When the loop runs out at n without a rejected row, the result is n + 1.
        return i + 1;
    }
    
    /**
     * Returns the first region in the list that has a value and spans the given region within a
     * 0.0001 tolerance, or null if the list is null or nothing matches.
     */
    public static TextRegion findContaining(final ObjectList list, final TextRegion textRegion) {
        TextRegion textRegion2 = null;
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                final TextRegion textRegion3 = (TextRegion)list.get(i);
                if (textRegion3.hasValue && textRegion3.contains(textRegion)) {
                    textRegion2 = textRegion3;
                    break;
                }
            }
        }
        return textRegion2;
    }
    
    /**
     * Replaces each space (32), underscore (95) and hyphen (45) with the given separator, leaving
     * that separator itself alone. For example, "a b-c" with "_" becomes "a_b_c". A null separator
     * returns the input unchanged.
     */
    public static String replaceSeparators(String s, final String o) {
        if (o != null) {
            if (!o.equals(" ") && s.indexOf(32) >= 0) {
                s = StringUtil.replace(s, " ", o);
            }
            if (!o.equals("_") && s.indexOf(95) >= 0) {
                s = StringUtil.replace(s, "_", o);
            }
            if (!o.equals("-") && s.indexOf(45) >= 0) {
                s = StringUtil.replace(s, "-", o);
            }
        }
        return s;
    }
}

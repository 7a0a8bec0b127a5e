/*
 * Finds a table's header among rows of positioned text segments, then splits the page into column
 * spans. The second constructor matches segment texts against the header names row by row through
 * assignRows and picks the header row. It then uses placeRow to fill the MapperCache's parallel
 * keys and cells lists, which hold one span and its per-slot cells for each entry. mapColumns
 * places a mapper's own blocks into those shared spans. MapperCache.findOrAdd builds one mapper
 * per distinct row layout through the first constructor, and cache.rowIndexes links each row to
 * its mapper.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonObject;

import java.sql.SQLException;

public class HeaderMapper {
    /**
     * Wraps each item of segs in a TextBlock, keeping list order. A JSON object brings its own
     * position data; any other object becomes a block at x equal to its list index with width 1,
     * and the object becomes its text.
     */
    HeaderMapper(int index, ObjectArrayList segs) {
        this.index = index;
        this.rows = new ObjectArrayList(segs.size());

        for (int i = 0; i < segs.size(); ++i) {
            Object obj = segs.get(i);
            TextBlock seg;
            if (obj instanceof JsonObject) {
                seg = new TextBlock((JsonObject) obj);
            } else {
                seg = new TextBlock(i, 1.0F);
                seg.text = obj;
            }

            this.rows.append(seg);
        }

    }

    /**
     * Groups values only under a run of equal keys at the end of the list. For example, adding
     * (3,5) then (3,7) gives row [3,5,7], and adding (4,1) then (3,9) after that gives two more
     * rows, [4,1] and [3,9], instead of extending the first one.
     */
    public static void addIndex(IntRowList indexes, int key, int value) {
        if (indexes.size() > 0) {
            int[] array = indexes.getRow(indexes.size() - 1);
            if (array[0] == key) {
                indexes.set(indexes.size() - 1, ArrayUtil.appendInt(array, value));
                return;
            }
        }

        indexes.addPair(key, value);
    }

    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * Sorts this mapper's blocks, then places each one into the first cache span, searching from
     * the last matched span on. findInsertIndex on that span's cells gives the column, and
     * addIndex groups the block's index under that column. The search never moves back, so a block
     * that fits no later span is left out of columns without an error. template.columns needs at
     * least as many entries as cache.keys, because span indexes address the new arrays.
     */
    void mapColumns(MapperCache cache, HeaderMapper template, String[] names, boolean collectUnmapped, boolean collectSingle) throws SQLException {
        this.columns = new IntRowList[template.columns.length];
        this.columnValues = new int[template.columns.length][];
        this.cellIndexes = new int[template.columns.length][];
        this.rows.sort();
        int start = 0;

        for (int i = 0; i < this.rows.size(); ++i) {
            TextBlock seg = (TextBlock) this.rows.get(i);
            int k = start;
            while (k < cache.keys.size()) {
                TextBlock key = (TextBlock) cache.keys.get(k);
                // a segment belongs to a column if it overlaps it, or shares its header and is centred inside it
                if (!key.overlaps(seg) && (!key.sameAs(seg) || !(seg.x + seg.width / 2.0F > key.x)
                        || !(seg.x + seg.width / 2.0F < key.x + key.width))) {
                    ++k;
                    continue;
                }

                TextBlock[] cells = (TextBlock[]) cache.cells.get(k);
                int column = seg.findInsertIndex(cells);
                // A negative index means the block fits none of the matched span's cells, and this
                // aborts the whole mapping.
                if (column < 0) {
                    seg.findInsertIndex(cells);
                    throw SqlErrors.create("Failed to locate column " + seg, 139264);
                }

                // The next sorted block starts its span search here instead of at zero.
                start = k;
                if (this.columns[start] == null) {
                    this.columns[start] = new IntRowList(3);
                }

                addIndex(this.columns[start], column, i);
                break;
            }
        }

        if (collectUnmapped) {
            for (int i = 0; i < this.columns.length; ++i) {
                // Lists the name positions that no row of this column uses as a key. With 4 names
                // and keys {0, 2}, cellIndexes[i] becomes [1, 3]. Columns with no entries keep a
                // null slot.
                if (this.columns[i] != null && this.columns[i].size() < names.length) {
                    this.cellIndexes[i] = new int[names.length - this.columns[i].size()];
                    int n = 0;

                    for (int k = 0; k < names.length; ++k) {
                        if (indexOf(this.columns[i], k) < 0) {
                            this.cellIndexes[i][n] = k;
                            ++n;
                        }
                    }
                }
            }
        }

        if (collectSingle) {
            for (int i = 0; i < this.columns.length; ++i) {
                // For a column that holds a single row, the stored value is that row's key, not
                // the block index.
                if (this.columns[i] != null && this.columns[i].size() == 1) {
                    this.columnValues[i] = new int[]{this.columns[i].getRow(0)[0]};
                }
            }
        }
    }

    /**
     * Compares only the first entry of each row and returns the row's position, or -1 when no row
     * starts with key.
     */
    public static int indexOf(IntRowList keys, int key) {
        for (int i = 0; i < keys.size(); ++i) {
            if (keys.getRow(i)[0] == key) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Counts segments whose text matches some name; a segment that matches several names still
     * adds one. Every item in segment must be a JsonObject, or the cast fails.
     */
    protected static int countMatches(int timestampStyle, String[] rows, ObjectArrayList segment) {
        int ret = 0;

        for (int i = 0; i < segment.size(); ++i) {
            if (countMatchesIn(timestampStyle, rows, (JsonObject) segment.get(i)) >= 0) {
                ++ret;
            }
        }

        return ret;
    }

    protected static int countMatchesIn(int dataType, String[] toks, JsonObject seg) {
        return countMatchesText(dataType, toks, seg.getString("text"));
    }

    /**
     * Starts the search at position row, so a caller can step through every name that matches by
     * passing the last hit plus one.
     */
    protected static int countMatchesFrom(int timestampStyle, String[] rows, int row, JsonObject segment) {
        return matchIndex(timestampStyle, rows, row, segment.getString("text"));
    }

    protected static int countMatchesText(int timestampStyle, String[] rows, String text) {
        return matchIndex(timestampStyle, rows, 0, text);
    }

    /**
     * Returns the first name position at or after start that matches, or -1 for null or empty
     * text. Example: the text "Net Amount" becomes "net amount"; against ["id", "net amount due"]
     * the substring mode returns 1, while 1037 returns -1.
     */
    protected static int matchIndex(int timestampStyle, String[] rows, int start, String text) {
        if (text != null && text.length() > 0) {
            // Only the segment text is lowercased, so in the substring mode the names must already
            // be lowercase to match; the equality modes ignore case on both sides.
            text = ByteFormatter.replace(text.toLowerCase(), "\u00ae", "");

            for (int i = start; i < rows.length; ++i) {
                // modes 1036 and 1037 need the whole name, all others accept a substring
                switch (timestampStyle) {
                    case 1036:
                    case 1037:
                        if (rows[i].equalsIgnoreCase(text)) {
                            return i;
                        }
                        break;
                    default:
                        if (rows[i].indexOf(text) >= 0) {
                            return i;
                        }
                }
            }
        }

        return -1;
    }

    public TextBlock getRow(int i) {
        return (TextBlock) this.rows.get(i);
    }

    public TextBlock findRow(JsonObject segment) {
        return findRowFor(this.rows, segment);
    }

    /**
     * Returns the first block that isWithin reports for the segment, or null when rows is null or
     * nothing matches.
     */
    public static TextBlock findRowFor(ObjectArrayList rows, JsonObject segment) {
        if (rows != null) {
            for (int i = 0; i < rows.size(); ++i) {
                TextBlock row = (TextBlock) rows.get(i);
                if (row.isWithin(segment)) {
                    return row;
                }
            }
        }

        return null;
    }

    /**
     * segs holds one list of segments per row, and cache.rowIndexes gives each row's mapper index.
     * allowedDirty is the first row searched and headerStartHint the row limit. Words in
     * mappingHeader are matched against segment texts; when it is null, each row's segments are
     * taken by position. The chosen row goes into cache.headerRow, and the resulting spans into
     * cache.keys and cache.cells.
     */
    HeaderMapper(ObjectArrayList segs, MapperCache cache, String[] header, String[] mappingHeader, int allowedDirty, int headerStartHint, boolean refineHeader, boolean historyLength) throws SQLException {
        // A hint of zero or less widens the header search to every row.
        if (headerStartHint <= 0) {
            headerStartHint = segs.size();
        }

        int i;
        if (mappingHeader != null && refineHeader) {
            // skip to the first row that contains any of the header names
            for (; allowedDirty < headerStartHint && countMatches(1081, mappingHeader, (ObjectArrayList) segs.get(allowedDirty)) <= 0; ++allowedDirty) {
            }

            if (allowedDirty == headerStartHint) {
                throw SqlErrors.create("Failed to find table header " + ValueConverter.toStringValue(mappingHeader, null), 139264);
            }

            // Rows before the first match are only dropped when historyLength allows it. The
            // message reports the match as a one-based row number.
            if (allowedDirty > 0) {
                if (!historyLength) {
                    throw SqlErrors.create("The dirty data rows has to be ignore before row " + (allowedDirty + 1), 139264);
                }

                segs.removeRange(0, allowedDirty);
                // Shifting rowIndexes keeps each row's mapper index aligned with segs after the
                // removal.
                System.arraycopy(cache.rowIndexes, allowedDirty, cache.rowIndexes, 0, cache.rowIndexes.length - allowedDirty);
                headerStartHint -= allowedDirty;
                allowedDirty = 0;
            }
        }

        // map collects the segments assigned to each matched name position. r collects the
        // segments for positions that are still ambiguous.
        IntKeyHashMap map = new IntKeyHashMap();
        ObjectArrayList list = new ObjectArrayList();
        IntKeyHashMap r = new IntKeyHashMap();
        int bestMatchedRow = headerStartHint;
        int maxColumnMatchRow = 0;

        int rowDirty;
        int currentMatchedRows;
        for (i = allowedDirty; i < headerStartHint; ++i) {
            currentMatchedRows = assignRows(map, list, r, (ObjectArrayList) segs.get(i), cache.getMapper(cache.rowIndexes[i]), mappingHeader);
            // A row can end the search when it matched nothing, or when it is the last row, or,
            // without names, when the collected columns reach the best count so far. In every case
            // something must be mapped, and mapped plus pending columns must be a multiple of
            // header.length. With header.length 3, 2 mapped and 1 pending passes, while 2 and 0
            // does not.
            if ((currentMatchedRows == 0 || mappingHeader == null && map.size() >= maxColumnMatchRow || i == headerStartHint - 1) && map.size() > 0 && (map.size() + r.size()) % header.length == 0) {
                if (mappingHeader != null || currentMatchedRows >= maxColumnMatchRow) {
                    bestMatchedRow = i;
                    break;
                }

                // rescan from the row with the most matches
                i = bestMatchedRow - 1;
                // Setting the limit one past bestMatchedRow makes the next pass run only that row,
                // which then meets the last-row condition.
                headerStartHint = i + 2;
            } else if (mappingHeader == null) {
                // Without names each row is judged alone, so its positional matches are dropped
                // and only the best count and its row are kept.
                map.clear();
                r.clear();
                if (maxColumnMatchRow < currentMatchedRows) {
                    maxColumnMatchRow = currentMatchedRows;
                    bestMatchedRow = i;
                }
            }
        }

        if (mappingHeader == null) {
            // Without names the header is always the first searched row, whatever the loop chose.
            bestMatchedRow = allowedDirty;
        }

        cache.headerRow = bestMatchedRow;
        int[] keys;
        if (map.size() > 0) {
            keys = map.keys();

            for (i = 0; i < keys.length; ++i) {
                ObjectArrayList toks = (ObjectArrayList) map.get(keys[i]);
                toks.sort();
                // Each mapped column goes into slot key mod header.length; with 3 names, key 4
                // lands in slot 1.
                rowDirty = keys[i] % header.length;
                placeRow(cache.keys, cache.cells, rowDirty, toks, header.length, false);
            }
        }

        // r can only be filled when mappingHeader is set, because a null header maps every segment
        // by position.
        if (r.size() > 0) {
            keys = r.keys();
            rowDirty = 0;

            // Passes repeat while more than one column stays ambiguous and the previous pass
            // mapped further columns; rowDirty holds the map size from the start of the last pass.
            while (r.size() > 1 && map.size() > rowDirty) {
                rowDirty = map.size();
                r.clear();
                String[] xHeader = (String[]) ArrayUtil.copyArrayObject(mappingHeader);
                int[] origMapped = map.keys();

                // hide header names that are already mapped
                for (i = 0; i < origMapped.length; ++i) {
                    xHeader[origMapped[i]] = "__X_";
                }

                // Rows above the chosen header row are searched from bottom to top against the
                // names that are still free.
                for (i = bestMatchedRow - 1; i >= allowedDirty; --i) {
                    assignRows(map, list, r, (ObjectArrayList) segs.get(i), cache.getMapper(cache.rowIndexes[i]), xHeader);
                }
            }

            // keys still lists the columns that were ambiguous before the passes. Each takes its
            // now-mapped segments if it has any, otherwise its pending ones. Its slot is its own
            // name position, not a modulo.
            for (i = 0; i < keys.length; ++i) {
                list = (ObjectArrayList) map.get(keys[i]);
                if (list == null) {
                    list = (ObjectArrayList) r.get(keys[i]);
                }

                list.sort();
                placeRow(cache.keys, cache.cells, keys[i], list, mappingHeader.length, map.size() - keys.length > 0 || i == 0);
            }
        }

        this.rows = new ObjectArrayList();
        this.rows = new ObjectArrayList(cache.keys.size() * header.length);
        this.columns = new IntRowList[cache.keys.size()];

        // Flattens the spans: rows lists every filled cell span by span, and columns[i] holds, for
        // span i, pairs of a position in rows and that cell's slot.
        for (i = 0; i < cache.keys.size(); ++i) {
            this.columns[i] = new IntRowList(header.length);
            TextBlock[] row = (TextBlock[]) cache.cells.get(i);

            for (int j = 0; j < row.length; ++j) {
                if (row[j] != null) {
                    this.columns[i].addPair(this.rows.size(), j);
                    this.rows.append(row[j]);
                }
            }
        }

    }

    /**
     * keys and cells are parallel lists of column spans and their TextBlock[rowCount] cells, kept in
     * step by every insert. segs must be sorted, because each segment's search resumes at the span
     * where the previous one was placed.
     */
    public void placeRow(ObjectArrayList keys, ObjectArrayList cells, int row, ObjectArrayList segs, int rowCount, boolean isX) {
        int s = 0;

        for (int i = 0; i < segs.size(); ++i) {
            TextBlock seg = (TextBlock) segs.get(i);
            if (keys.size() == 0) {
                // The first segment creates one span starting at the smaller of its x and 0, with
                // a very large width, so the span covers everything to its right.
                keys.append(new TextBlock(seg.x < 0.0F ? seg.x : 0.0F, 3.2767E8F));
                cells.append(new TextBlock[rowCount]);
            }

            for (int k = s; k < keys.size(); ++k) {
                TextBlock col = (TextBlock) keys.get(k);
                if (col.overlaps(seg)) {
                    TextBlock[] cols = (TextBlock[]) cells.get(k);
                    if (cols[row] != null) {
                        if (isX) {
                            // keep the existing cell unless the new one fits between its neighbours and the old one does not, or is wider
                            if (row > 0 && seg.x < cols[row - 1].x + cols[row - 1].width - 1.0E-4F
                                    || row < rowCount - 1 && seg.x + seg.width >= cols[row + 1].x + 1.0E-4F
                                    || (row <= 0 || !(cols[row].x < cols[row - 1].x + cols[row - 1].width - 1.0E-4F))
                                    && (row >= rowCount - 1 || !(cols[row].x + cols[row].width >= cols[row + 1].x + 1.0E-4F))
                                    && seg.width < cols[row].width) {
                                // continue moves on to later spans, so the segment is dropped only
                                // when no later span overlaps it.
                                continue;
                            }
                        } else if (cols[row].sameAs(seg)) {
                            // Under the same header the wider segment takes the cell; an equally
                            // wide one replaces the old segment.
                            if (seg.width < cols[row].width) {
                                continue;
                            }
                        } else {
                            // split the column at the start of the new segment
                            ++k;
                            // Example: for a span at x 0 with width 100 and a segment at x 40, the
                            // new span starts at 40 with width 60.
                            keys.insert(k, new TextBlock(seg.x, col.x + col.width - seg.x));
                            cols = new TextBlock[rowCount];
                            cells.insert(k, cols);
                            // Shrinking comes after the insert, because the new span's width is
                            // computed from the old span's end.
                            col.width = seg.x - col.x;
                        }
                    }

                    cols[row] = seg;
                    // The next segment resumes its span search here.
                    s = k;
                    break;
                }
            }
        }

    }

    /**
     * Assigns each segment of one row to a name position in matchedRow2Columns, or to every
     * position it could belong to in unAssignedColumnsRows. Returns how many segments matched at
     * least one name. Segments that share a matched position are merged through addRowValue.
     */
    public int assignRows(IntKeyHashMap matchedRow2Columns, ObjectArrayList exceedRows, IntKeyHashMap unAssignedColumnsRows, ObjectArrayList segs, HeaderMapper mapper, String[] header) {
        int ret = 0;

        for (int i = 0; i < segs.size(); ++i) {
            Object obj = segs.get(i);
            // A null header maps each segment to its own list position. Otherwise a segment is
            // first looked up by whole-name equality.
            int mapped = header == null ? i : countMatchesIn(1037, header, (JsonObject) obj);
            if (mapped < 0) {
                JsonObject seg = (JsonObject) obj;
                int matchCount = 0;
                int nOx = -1;
                int k = 0;

                // Example: with names ["date", "amount", "net amount"], "net" hits only position 2
                // and is assigned to it. "amoun" hits 1 and 2, stays pending under both, and
                // increases ret only once.
                while ((k = countMatchesFrom(1081, header, k, seg)) >= 0) {
                    if (++matchCount == 1) {
                        ++ret;
                        nOx = k;
                    }

                    // A position that already has matched segments takes no further pending
                    // candidates.
                    if ((ObjectArrayList) matchedRow2Columns.get(k) == null) {
                        ObjectArrayList pending = (ObjectArrayList) unAssignedColumnsRows.get(k);
                        if (pending == null) {
                            pending = new ObjectArrayList();
                            unAssignedColumnsRows.put(k, pending);
                        }

                        addRowValue(pending, seg, false);
                    }

                    ++k;
                }

                // a segment matching exactly one header name is assigned to it
                if (matchCount == 1) {
                    // The single candidate stops being ambiguous, so its pending list is discarded
                    // before the segment moves into the matched list.
                    unAssignedColumnsRows.remove(nOx);
                    ObjectArrayList matched = (ObjectArrayList) matchedRow2Columns.get(nOx);
                    if (matched == null) {
                        matched = new ObjectArrayList();
                        matchedRow2Columns.put(nOx, matched);
                    }

                    addRowValue(matched, seg, false);
                    indexRow(unAssignedColumnsRows, seg);
                }
            } else {
                ++ret;
                ObjectArrayList mappedSegs = (ObjectArrayList) matchedRow2Columns.get(mapped);
                if (mappedSegs == null) {
                    mappedSegs = new ObjectArrayList();
                    matchedRow2Columns.put(mapped, mappedSegs);
                }

                if (obj instanceof JsonObject) {
                    addRowValue(mappedSegs, (JsonObject) obj, false);
                    indexRow(unAssignedColumnsRows, (JsonObject) obj);
                } else {
                    // A non-JSON item can only get here with a null header, since name matching
                    // casts to JsonObject. It is stored as a width-1 block at its position,
                    // without merging.
                    TextBlock mapSeg = new TextBlock(mapped, 1.0F);
                    mapSeg.text = obj;
                    mappedSegs.append(mapSeg);
                }
            }
        }

        return ret;
    }

    private static void indexRow(IntKeyHashMap unAssignedColumnsRows, JsonObject seg) {
        int[] unAssignedColumns = unAssignedColumnsRows.keys();

        for (int i = 0; i < unAssignedColumns.length; ++i) {
            ObjectArrayList columnSegs = (ObjectArrayList) unAssignedColumnsRows.get(unAssignedColumns[i]);
            addRowValue(columnSegs, seg, true);
        }

    }

    /**
     * With the flag unset, a segment that TextBlock.find returns collects the texts in a list: value
     * "A", then text "B", gives [A, B]. Otherwise a new segment is appended.
     */
    private static void addRowValue(ObjectArrayList rows, JsonObject seg, boolean headerIndexFlag) {
        // The flag chooses the match type passed to findFirstMatch.
        int tokenType = headerIndexFlag ? 16 : 2;
        TextBlock row = TextBlock.findFirstMatch(tokenType, rows, seg);
        if (row != null) {
            if (headerIndexFlag) {
                rows.indexOf(row);
            } else {
                ObjectArrayList arr;
                // The first merge swaps the plain text for a list that holds it, so later merges
                // only append.
                if (row.text instanceof ObjectArrayList) {
                    arr = (ObjectArrayList) row.text;
                } else {
                    arr = new ObjectArrayList();
                    arr.append(row.text);
                    row.text = arr;
                }

                arr.append(seg.getString("text"));
            }
        } else if (!headerIndexFlag) {
            rows.append(new TextBlock(seg));
        }

    }

    /**
     * A row fits this mapper when its segment count is the same and each JSON segment snaps to the
     * block at the same position using rowIndex. Non-JSON items fit by position alone.
     */
    public boolean matchesAll(int rowIndex, ObjectArrayList segs) {
        if (this.getRowCount() != segs.size()) {
            return false;
        } else {
            int mc = 0;

            for (int i = 0; i < segs.size(); ++i) {
                Object obj = segs.get(i);
                if (obj instanceof JsonObject) {
                    if (!this.getRow(i).snapTo(rowIndex, (JsonObject) obj)) {
                        return false;
                    }

                    ++mc;
                } else {
                    ++mc;
                }
            }

            return mc == segs.size();
        }
    }

    /**
     * This mapper's position in MapperCache.mappers, returned by findOrAdd.
     */
    int index;
    private ObjectArrayList rows;
    /**
     * One entry per span; the layout of each entry depends on whether the header constructor or
     * mapColumns filled it.
     */
    IntRowList[] columns;
    int[][] columnValues;
    int[][] cellIndexes;
}

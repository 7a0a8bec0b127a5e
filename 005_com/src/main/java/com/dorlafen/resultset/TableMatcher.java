package com.dorlafen.resultset;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonNode;

import java.sql.SQLException;

/**
 * Row layout as a list of Segments. Rows of the same layout share one matcher through
 * TableRegistry.
 */
public class TableMatcher
{
	/**
	 * Position in TableRegistry.tables, as returned by findOrAddTable.
	 */
	int index;

	private ObjectList cells;

	/**
	 * The index pairs of the cells for each column segment.
	 */
	IntRowList[] cellsByColumn;

	/**
	 * For each column segment with a single entry, the first value of that
	 * entry.
	 */
	int[][] singleColumns;

	/**
	 * For each column segment, the desired column indexes that none of its
	 * entries maps to.
	 */
	int[][] unmappedColumns;

	public int getCellCount()
	{
		return cells.size();
	}

	void mapColumns(TableRegistry _reg, TableMatcher tempTable, String[] dn, boolean analyzeUnmapped, boolean analyzeSingle) throws SQLException
	{
		cellsByColumn = new IntRowList[tempTable.cellsByColumn.length];
		singleColumns = new int[tempTable.cellsByColumn.length][];
		unmappedColumns = new int[tempTable.cellsByColumn.length][];
		
		int firstColIndex = 0, colIndex = 0;
		for(int i = 0; i < cells.size(); i++)
		{
			TextRegion f = (TextRegion)cells.get(i);
			
			// The search resumes at the last matched column, so cells are expected left to right.
			// A cell matching no column is not recorded.
			for(colIndex = firstColIndex; colIndex < _reg.columns.size(); colIndex++)
			{
				TextRegion f2 = (TextRegion) _reg.columns.get(colIndex);
				// && binds tighter than ||. A cell matches when it overlaps the column, or shares
				// its column with its midpoint strictly inside: start 10, length 4 gives midpoint
				// 12, inside a column at 8 of length 6.
				if (f2.overlaps(f) || f2.sameBox(f) &&
                    f.left + f.width / 2f > f2.left &&
                    f.left + f.width / 2f < f2.left + f2.width )
				{
					TextRegion[] group = (TextRegion[]) _reg.cellGroups.get(colIndex);
					int n = f.findInsertIndex(group);
					if (n < 0)
					{
						n = f.findInsertIndex(group);
						throw SqlErrors.createSqlException("Failed to locate column " + f, 139264);
					}
					firstColIndex = colIndex;
					if (cellsByColumn[firstColIndex] == null) 
					{
						cellsByColumn[firstColIndex] = new IntRowList(3);
					}
					// Consecutive cells with the same group index n share one row.
					addColumnIndex(cellsByColumn[firstColIndex], n, i);
					break;
				}
			}
		}

		// For each segment with fewer entries than dn.length, lists the desired indexes no entry
		// uses: dn length 4 with entries for 0 and 2 gives [1, 3]. Segments without entries stay
		// null.
		if (analyzeUnmapped)
		{
			for (int i = 0; i < cellsByColumn.length; i++)
			{
				if (cellsByColumn[i] != null
					&& cellsByColumn[i].getSize() < dn.length)
				{
					unmappedColumns[i] =
						new int[dn.length - cellsByColumn[i].getSize()];
					int ui = 0;
					for (int i2 = 0; i2 < dn.length; i2++)
					{
						if (findColumnIndex(cellsByColumn[i], i2) < 0)
						{
							unmappedColumns[i][ui] = i2;
							ui++;
						}
					}
				}
			}
		}
		if (analyzeSingle)
		{
			for (int i = 0; i < cellsByColumn.length; i++)
			{
				if(cellsByColumn[i] != null && cellsByColumn[i].getSize() == 1)
				{
					singleColumns[i] = new int[]{cellsByColumn[i].getRow(0)[0]};
				}
			}
		}
	}

	/**
	 * Only the last row is checked: adding (1,5), (1,6), (2,7), (1,8) gives [1,5,6], [2,7], [1,8].
	 */
	public static void addColumnIndex(IntRowList al, int n, int cellRef)
	{
		if (al.getSize() > 0)
		{
			int[] prevPos = al.getRow(al.getSize() - 1);
			if (prevPos[0] == n)
			{
				al.setRow(al.getSize() - 1,
						ArrayUtil.append(prevPos, cellRef));
				return;
			}
		}
		al.addPair(n, cellRef);
	}

	/**
	 * Returns the row position, not n, or -1 when no row starts with n.
	 */
	public static int findColumnIndex(IntRowList al, int n)
	{
		for (int i = 0; i < al.getSize(); i++)
		{
			if (al.getRow(i)[0] == n) return i;
		}
		return -1;
	}

	protected static int countMatchingCells(
		int score,
		String[] headerText,
		ObjectList data)
	{
		int count = 0;
		for (int i = 0; i < data.size(); i++)
		{
			if (findCellMatch(score, headerText, (JsonNode) data.get(i)) >= 0)
				count++;
		}
		return count;
	}

	protected static int findCellMatch(
		int score,
		String[] headerText,
		JsonNode node)
	{
		return findTextMatch(score, headerText, node.getText("text"));
	}

	protected static int findCellMatchFrom(
		int score,
		String[] headerText,
		int start,
		JsonNode node)
	{
		return findTextMatchFrom(
			score,
			headerText,
			start,
			node.getText("text"));
	}

	protected static int findTextMatch(
		int score,
		String[] headerText,
		String text)
	{
		return findTextMatchFrom(score, headerText, 0, text);
	}

	protected static int findTextMatchFrom(
		int score,
		String[] headerText,
		int start,
		String text)
	{
		// Null or empty text never matches.
		if (text == null || text.length() <= 0) return -1;
		text = StringUtil.replace(text.toLowerCase(), "\u00ae", "");
		// headerText is not lower-cased, so in substring mode only its lowercase text can match
		// the lowered cell text.
		for (int i2 = start; i2 < headerText.length; i2++)
		{
			switch (score)
			{
				// Scores 1036 and 1037 need whole equality ignoring case; any other score accepts
				// a header containing the cell text. The first index from start wins.
				case 1036 :
				case 1037 :
					if (headerText[i2].equalsIgnoreCase(text)) return i2;
					break;
				default :
					if (headerText[i2].indexOf(text) >= 0) return i2;
					break;
			}
		}
		return -1;
	}

	public TextRegion getCell(int n)
	{
		return (TextRegion) cells.get(n);
	}

	public TextRegion findCell(JsonNode node)
	{
		return findCellInList(cells, node);
	}

	public static TextRegion findCellInList(ObjectList cl, JsonNode node)
	{
		// A null list yields null; the first matching segment wins.
		if (cl != null)
		{
			for (int i = 0; i < cl.size(); i++)
			{
				TextRegion f = (TextRegion) cl.get(i);
				if (f.isInside(node)) return f;
			}
		}
		return null;
	}

	/**
	 * @param index the index of this matcher
	 * @param row the array of object elements as row
	 */
	TableMatcher(int index, ObjectList row)
	{
		this.index = index;
		cells = new ObjectList(row.size());
		TextRegion f;
		for (int i = 0; i < row.size(); i++)
		{
			// JSON nodes keep their own position. Other values become a unit segment at their row
			// position holding the value.
			Object obj = row.get(i);
			if (obj instanceof JsonNode)
			{
				f = new TextRegion((JsonNode) obj);
			}
			else
			{
				f = new TextRegion(i, 1.0F);
				f.value = obj;
			}
			cells.add(f);
		}
	}

	/**
	 * Builds the column layout of a table from its rows, locating the header
	 * row that matches the desired column names.
	 */
	TableMatcher(ObjectList tableData, TableRegistry columnRegistry, String[] headers, String[] header2, int start, int end, boolean trim, boolean dirty) throws SQLException
	{
		// end <= 0 means through the last row.
		int dataEnd = end <= 0 ? tableData.size() : end;
		// Skips leading rows until one has a cell found in header2. Earlier rows are removed only
		// when dirty; otherwise the message names the header row 1-based, so start 2 reports row
		// 3.
		if (header2 != null && trim)
		{
			while (start < dataEnd)
			{
				if (countMatchingCells(
					1081,
					header2,
					(ObjectList) tableData.get(start))
					> 0)
					break;
				start++;
			}
			if (start == dataEnd)
				throw SqlErrors.createSqlException(
					"Failed to find table header " + ValueConverter.toString2(header2, null),
					139264);
			if (start > 0) {
				if (!dirty)
				throw SqlErrors.createSqlException(
					"The dirty data rows has to be ignore before row " + (start + 1),
					139264);
				tableData.removeRange(0, start);
				System.arraycopy(columnRegistry.rowKeys, start, columnRegistry.rowKeys, 0, columnRegistry.rowKeys.length - start);
				dataEnd -= start;
				start = 0;
			}
		}
		IntHashMap goodCellsByColumn = new IntHashMap();
		ObjectList goodCells = new ObjectList();
		IntHashMap suspectCellsByColumn = new IntHashMap();
		int endDataIndex = dataEnd;
		int bestMatchCount = 0;
		int bestMatchRow = start;
		for (int i = start; i < dataEnd; i++)
		{
			int matchCount =
				matchRows(
					goodCellsByColumn,
					goodCells,
					suspectCellsByColumn,
					(ObjectList) tableData.get(i),
					columnRegistry.getTable(columnRegistry.rowKeys[i]),
					header2);
			// A row closes the header area only when some column matched well and good plus
			// suspect columns are a multiple of headers.length: with 3 headers, 2 good and 1
			// suspect pass.
			if ((matchCount == 0
				|| (header2 == null
					&& goodCellsByColumn.size() >= bestMatchCount)
				|| i == dataEnd - 1)
				&& goodCellsByColumn.size() > 0
				&& (goodCellsByColumn.size() + suspectCellsByColumn.size())
					% headers.length
					== 0)
			{
				if (header2 != null || matchCount >= bestMatchCount)
				{
					endDataIndex = i;
					break;
				}
				// Header was in a previous row - go back to it
				i = bestMatchRow - 1;
				dataEnd = i + 2;
			}
			else if (header2 == null)
			{
				// Without header2 each row is judged alone. The strict < keeps the first of
				// equally good rows.
				goodCellsByColumn.clear();
				suspectCellsByColumn.clear();
				if (bestMatchCount < matchCount)
				{
					bestMatchCount = matchCount;
					bestMatchRow = i;
				}
			}
		}
		if (header2 == null) endDataIndex = start;
		columnRegistry.dataStart = endDataIndex;
		int[] colIndexes;
		if (goodCellsByColumn.size() > 0)
		{
			// Now add just the good cells - one column at a time
			colIndexes = goodCellsByColumn.keys();
			for (int i = 0; i < colIndexes.length; i++)
			{
				ObjectList l = (ObjectList) goodCellsByColumn.get(colIndexes[i]);
				placeCells(
					columnRegistry.columns,
					columnRegistry.cellGroups,
					colIndexes[i] % headers.length,
					l,
					headers.length,
					false);
			}
		}
		if (suspectCellsByColumn.size() > 0)
		{
			// Add more columns if at all possible
			int prevSize = 0;
			colIndexes = suspectCellsByColumn.keys();
			// Repeats while more than one column is in doubt and the last pass added good columns.
			// Each pass masks header entries already matched and rescans header rows bottom up.
			while (true)
			{
				if (suspectCellsByColumn.size() <= 1
					|| goodCellsByColumn.size() <= prevSize) break;
				prevSize = goodCellsByColumn.size();
				suspectCellsByColumn.clear();
				String[] hdd2 = (String[]) ArrayUtil.copyOf(header2, header2.length);
				int[] cc = goodCellsByColumn.keys();
				for (int i3 = 0; i3 < cc.length; i3++)
					hdd2[cc[i3]] = "__X_";
				for (int i2 = endDataIndex - 1; i2 >= start; i2--)
				{
					matchRows(
						goodCellsByColumn,
						goodCells,
						suspectCellsByColumn,
						(ObjectList) tableData.get(i2),
						columnRegistry.getTable(columnRegistry.rowKeys[i2]),
						hdd2);
				}
			}
			for (int i = 0; i < colIndexes.length; i++)
			{
				ObjectList l =
					(ObjectList) goodCellsByColumn.get(colIndexes[i]);
				if (l == null)
					l =
						(ObjectList) suspectCellsByColumn.get(
							colIndexes[i]);
				placeCells(
					columnRegistry.columns,
					columnRegistry.cellGroups,
					colIndexes[i],
					l,
					header2.length,
					goodCellsByColumn.size() - colIndexes.length > 0
						|| i == 0);
			}
		}
		cells = new ObjectList();

		cells =
			new ObjectList(columnRegistry.columns.size() * headers.length);
		// Rebuilds cells from the registry groups column by column, skipping empty slots. Each
		// pair holds the index into cells, then the slot index in the group.
		cellsByColumn =
			new IntRowList[columnRegistry.columns.size()];
		for (int j = 0; j < columnRegistry.columns.size(); j++)
		{
			cellsByColumn[j] = new IntRowList(headers.length);
			TextRegion[] cg =
				(TextRegion[]) columnRegistry.cellGroups.get(j);
			for (int i = 0; i < cg.length; i++)
			{
				if (cg[i] == null) continue;
				cellsByColumn[j].addPair(
					cells.size(),
					i);
				cells.add(cg[i]);
			}
		}
	}

	/**
	 * Aligns a column of cells
	 * 
	 * @param colSegements
	 *            The current vertically separate column segments
	 * @param cellGroups
	 *            Each group consists of cells matching the vertical column
	 *            segment
	 * @param col
	 *            The index of the column
	 * @param cellsToAdd
	 *            The cells to be added to the segment grid
	 * @param colCount
	 *            The number of desired columns
	 * @param keepOld
	 *            If true, an existing cell is kept when the new one collides
	 *            with its neighbours or is shorter; otherwise the column
	 *            segment may be split
	 */
	public void placeCells(
		ObjectList colSegements,
		ObjectList cellGroups,
		int col,
		ObjectList cellsToAdd,
		int colCount,
		boolean keepOld)
	{
		int cellGroupIndex = 0;
		TextRegion f, f2;
		TextRegion[] cg;
		// cellGroupIndex only moves forward, so cells must come in ascending position. A cell
		// overlapping no remaining segment is dropped.
		for (int i = 0; i < cellsToAdd.size(); i++)
		{
            f = (TextRegion)cellsToAdd.get(i);
			// The first segment starts at the cell when that is below zero, otherwise at 0.
			if (colSegements.size() == 0)
			{
				colSegements.add(
					new TextRegion(
                            f.left < 0 ? f.left : 0,
						3.2767E08F));
				cellGroups.add(new TextRegion[colCount]);
			}
			for (int i2 = cellGroupIndex; i2 < colSegements.size(); i2++)
			{
				f2 = (TextRegion) colSegements.get(i2);
				if (f2.overlaps(f))
				{
					cg = (TextRegion[]) cellGroups.get(i2);
					if (cg[col] != null)
					{
						if (keepOld)
						{
							// Try the next segment if the new cell collides with a
							// neighbour, or if the existing cell fits and is longer
							if (col > 0
								&& cg[col - 1] != null
								&& f.left
									< cg[col - 1].left
										+ cg[col - 1].width
										- 0.0001f
								|| col < colCount - 1
									&& cg[col + 1] != null
									&& f.left + f.width >= cg[col + 1].left + 0.0001f
								|| (col <= 0
									|| cg[col - 1] == null
									|| !(cg[col].left < cg[col - 1].left + cg[col - 1].width - 0.0001f))
									&& (col >= colCount - 1
										|| cg[col + 1] == null
										|| !(cg[col].left + cg[col].width >= cg[col + 1].left + 0.0001f))
									&& f.width < cg[col].width)
								continue;
						}
						else if (cg[col].sameBox(f))
						{
							// A shorter cell in the same column leaves the existing cell in place;
							// otherwise it replaces it.
							if (f.width < cg[col].width) continue;
						}
						else
						{
							// Split the column segment where the new cell starts
							i2++;
							colSegements.insert(
								i2,
								new TextRegion(
									f.left,
									f2.left + f2.width - f.left));
							cg = new TextRegion[colCount];
							cellGroups.insert(i2, cg);
							// Example: a segment at 0 of length 100 split by a cell at 40 becomes
							// 0 of length 40 plus a new segment at 40 of length 60, which takes
							// the cell.
							f2.width = f.left - f2.left;
						}
					}
					cg[col] = f;
					cellGroupIndex = i2;
					break;
				}
			}
		}
	}

	/**
	 * Matches all the cells in a row of data to the desired columns and
	 * collects them by column.
	 * 
	 * @param goodCellsByColumn
	 *            Hash of row lists for every column with a good match
	 * @param goodCells
	 *            An empty list to use for temporary storage
	 * @param suspectCellsByColumn
	 *            Hash of row lists for every column with a possible match - it
	 *            understands that sometimes a row will match two columns in a
	 *            table
	 * @param rowData
	 *            A row of data to match to this table
	 * @param dataTable
	 *            The table configuration for the row
	 * @param headerText
	 *            Cell values to match with desired columns, or null if it's a
	 *            data table
	 * @return The number of cells that matched at least 1 desired column
	 */
	public int matchRows(
		IntHashMap goodCellsByColumn,
		ObjectList goodCells,
		IntHashMap suspectCellsByColumn,
		ObjectList rowData,
		TableMatcher dataTable,
		String[] headerText)
	{
		int matchedCellCount = 0;
		int r, r2;
		JsonNode node;
		for (int i = 0; i < rowData.size(); i++)
		{
			Object data = rowData.get(i);
			// Without header text every cell maps to its own position, so each cell counts as
			// matched.
			if (headerText == null)
				r = i;
			else
				r = findCellMatch(
					1037,
					headerText,
					(JsonNode) data);
			ObjectList goodCellInRow;
			if (r >= 0)
			{
				matchedCellCount++;
				goodCellInRow =
					(ObjectList) goodCellsByColumn.get(r);
				if (goodCellInRow == null)
				{
					goodCellInRow = new ObjectList();
					goodCellsByColumn.put(r, goodCellInRow);
				}
				if (data instanceof JsonNode)
				{
					node = (JsonNode) data;
					addCellToRow(goodCellInRow, node, false);
					// An exact match removes the cell from every suspect column.
					addCellToAll(suspectCellsByColumn, node);
				}
				else
				{
					TextRegion f = new TextRegion(r, 1.0F);
					f.value = data;
					goodCellInRow.add(f);
				}
				continue;
			}
			// Otherwise every header containing the cell text is tried. The cell is suspect in
			// each such column not already good, but counted once.
			int r3, r2Start;
			node = (JsonNode) data;
			r2Start = 0;
			r2 = -1;
			int goodMatchCount = 0;
			while (true)
			{
				if ((r3 =
					findCellMatchFrom(
						1081,
						headerText,
						r2Start,
						node))
					< 0) break;
				r2 = r3;
				if ((goodCellInRow =
					(ObjectList) goodCellsByColumn.get(r2))
					== null)
				{
					goodCellInRow =
						(ObjectList) suspectCellsByColumn.get(r2);
					if (goodCellInRow == null)
					{
						goodCellInRow = new ObjectList();
						suspectCellsByColumn.put(r2, goodCellInRow);
					}
					addCellToRow(goodCellInRow, node, false);
				}
				goodMatchCount++;
				if (goodMatchCount == 1)
				{
					matchedCellCount++;
				}
				r2Start = r2 + 1;
			}
			// Add cell to row if only 1 match was found
			if (goodMatchCount == 1)
			{
				// This drops the whole suspect list for that column, not just this cell, before
				// promoting it to good.
				suspectCellsByColumn.remove(r2);
				goodCellInRow =
					(ObjectList) goodCellsByColumn.get(r2);
				if (goodCellInRow == null)
				{
					goodCellInRow = new ObjectList();
					goodCellsByColumn.put(r2, goodCellInRow);
				}
				addCellToRow(goodCellInRow, (JsonNode) data, false);
				addCellToAll(suspectCellsByColumn, node);
			}
		}
		return matchedCellCount;
	}

	private static void addCellToAll(IntHashMap col, JsonNode data)
	{
		// Removes the cell from every list in the map.
		int[] cc = col.keys();
		for (int i = 0; i < cc.length; i++)
		{
			addCellToRow((ObjectList) col.get(cc[i]), data, true);
		}
	}

	/**
	 * Adds a cell to the segment list, unless a matching segment is found, and
	 * in that case the cell's text is added to that segment's values instead.
	 * 
	 * @param goodCellInRow
	 *            The segment list for the row to add to, or remove from
	 * @param data
	 *            A cell to add to the row
	 * @param forceRemove
	 *            Removes the cell if it exists, otherwise does nothing.
	 */
	private static void addCellToRow(
		ObjectList goodCellInRow,
		JsonNode data,
		boolean forceRemove)
	{
		// Kind 16 is used to find a segment to remove, kind 2 to find one to extend.
		TextRegion f =
			TextRegion.findMatch(
				forceRemove ? 16 : 2,
				goodCellInRow,
				data);
		if (f != null)
		{
			if (forceRemove)
				goodCellInRow.remove(f);
			else
			{
				ObjectList vals;
				if (f.value instanceof ObjectList)
				{
					vals = (ObjectList) f.value;
				}
				else
				{
					// A single value becomes a list first: value "A" plus text "B" gives ["A",
					// "B"].
					vals = new ObjectList();
					vals.add(f.value);
					f.value = vals;
				}
				vals.add(data.getText("text"));
			}
		}
		else if (!forceRemove)
		{
			goodCellInRow.add(new TextRegion(data));
		}
	}

	/**
	 * Tests whether a row of objects matches the cells in this table. Cells
	 * that are not JSON nodes always count as matching.
	 * 
	 * @param type
	 *            The kind of match to apply to each cell
	 * @param dd
	 *            The row of values to compare
	 * @return Whether they match
	 */
	public boolean matchesRow(int type, ObjectList dd)
	{
		// Sizes must be equal. The first JSON cell that fails to match returns false.
		if (getCellCount() == dd.size())
		{
			int matchCount = 0;
            for (int i = 0; i < dd.size(); i++)
            {
                Object obj = dd.get(i);
                if(obj instanceof JsonNode) {
                if (getCell(i).matchAlignment(type, (JsonNode)obj)) matchCount++;
                else return false;
                } else {
                    matchCount++;
                }
            }
			if (matchCount == dd.size()) return true;
		}
		return false;
	}
}

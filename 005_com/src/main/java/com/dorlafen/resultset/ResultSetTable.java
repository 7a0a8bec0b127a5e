/*
 * Rebuilds a table from a result set whose first column holds rows of cells, either positioned
 * JSON nodes or plain text, and turns it into a JSON array of records. The constructor collects
 * each row's cells into rows. analyze assigns every row to a table shape in a TableRegistry, takes
 * header names from the first row when none were given, and has each distinct shape map its cells
 * to columns. toJson calls analyze and emits one object per data row per column group, carrying
 * values over from the previous record where a shape lacks them.
 */
package com.dorlafen.resultset;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.ListJsonObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetTable {
	/**
	 * Header names used for matching; without separate column names this is the same array as
	 * columnNames, and analyze fills both from the first row when both are null.
	 */
	String[] headerNames;
	String[] columnNames;
	boolean autoHeader;
	boolean caseInsensitive;
	boolean skipEmpty;
	boolean ignoreDirtyRows;
	int startColumn;

	/**
	 * Holds one ObjectList of cells per kept source row, in result-set order: either positioned
	 * JsonNode cells, or for text rows a StringBuffer head followed by String tokens.
	 */
	ObjectList rows;

	/**
	 * 从结果集的行数据中还原表格
	 * 
	 * @param rs             表格的原始数据
	 * @param headers        表头的名字
	 * @param columnNames    表头映射到的JSON属性名
	 * @param autoHeader     是否从表格自动读取表头
	 * @param caseInsensitive 字段名字是否大小写敏感
	 * @param skipEmpty   是否略过空的行
	 * @param ignoreDirtyRows 是否忽略脏数据行
	 */
	public ResultSetTable(ResultSet rs, String[] headers, String[] columnNames,
			boolean autoHeader, boolean caseInsensitive, boolean skipEmpty,
			boolean ignoreDirtyRows) throws SQLException {
		this(rs, headers, columnNames, autoHeader, caseInsensitive,
				skipEmpty, ignoreDirtyRows, 0, Integer.MAX_VALUE);
	}

	/**
	 * 读取指定区域的表格
	 * 
	 * @param rs             表格的原始数据
	 * @param headers        表头的名字
	 * @param columnNames    表头映射到的JSON属性名
	 * @param autoHeader     是否从表格自动读取表头
	 * @param caseInsensitive 字段名字是否大小写敏感
	 * @param skipEmpty   是否略过空的行
	 * @param ignoreDirtyRows 是否忽略脏数据行
	 * @param startColumn     起始列
	 * @param endColumn       结束列
	 */
	public ResultSetTable(ResultSet rs, String[] headers, final String[] columnNames,
			boolean autoHeader, boolean caseInsensitive,
			boolean skipEmpty, boolean ignoreDirtyRows, int startColumn, int endColumn)
			throws SQLException {
		if (columnNames == null) {
			// Without separate property names, the headers double as the JSON property names.
			this.headerNames = this.columnNames = headers;
		} else {
			this.headerNames = headers;
			this.columnNames = columnNames;
		}
		this.autoHeader = autoHeader;
		// Names must be known up front unless they will be read from the table itself.
		if (this.columnNames == null && !autoHeader) {
			throw SqlErrors.createSqlException(
					"You shoud define column names", 139264);
		}
		this.caseInsensitive = caseInsensitive;
		this.skipEmpty = skipEmpty;
		this.ignoreDirtyRows = ignoreDirtyRows;
		// Rewinds the cursor so the table is always built from the first row, which requires a
		// result set that supports beforeFirst.
		rs.beforeFirst();
		this.rows = new ObjectList();

		while (rs.next()) {
			Indexable row = (Indexable) rs.getObject(1);
			if (row != null) {
				ObjectList r = null;
				StringBuffer sb = null;
				int i = 0;
				Object v;
				// Reads cells until the SENTINEL value, so the row length is never queried.
				while ((v = row.getAt(i)) != SqlTypes.SENTINEL) {
					if (v instanceof JsonNode) {
						JsonNode node = (JsonNode) v;
						float x = node.getFloat("x", 0f);
						float width = node.getFloat("width", 0f);
						// A node is kept only when its whole span, x to x + width, lies inside the
						// column range; nodes lacking x or width read them as 0.
						if (x >= startColumn && x + width <= endColumn) {
							if (r == null) {
								r = new ObjectList();
							}
							r.add(v);
						}
					} else if (v instanceof String || v instanceof StringBuffer) {
						// Text cells are joined with single spaces into one string.
						if (sb == null) {
							sb = new StringBuffer();
						} else {
							sb.append(' ');
						}
						sb.append(v);
					} else {
						throw SqlErrors.createSqlException("Don't know how to process "
								+ v, 139264);
					}
					i++;
				}
				// Text is split only when the row kept no positioned nodes: a row with such nodes
				// ignores its text, and a row with neither is dropped.
				if (sb != null && r == null && sb.length()>0) {
					String[] rawValues = TextUtils.splitToArray(
							StringUtil.replace(sb.toString(), "  ",
									" "), ' ');
					r = new ObjectList();
					sb = new StringBuffer();
					int endIndex = rawValues.length;
					// The last columnNames.length - 1 tokens become their own cells and all
					// leading tokens are joined into the first cell, so with three column names
					// "New York 10 20" gives "New York", "10" and "20"; with fewer tokens than
					// names the whole text stays one cell.
					if (this.columnNames != null && rawValues.length >= this.columnNames.length) {
						endIndex = rawValues.length - this.columnNames.length
								+ 1;
					}
					for (int j = 0; j < endIndex; j++) {
						if (j > 0) {
							sb.append(' ');
						}
						sb.append(rawValues[j]);
					}
					r.add(sb);
					if (this.columnNames != null && rawValues.length >= this.columnNames.length) {
						for (int j = rawValues.length - this.columnNames.length
								+ 1; j < rawValues.length; j++) {
							r.add(rawValues[j]);
						}
					}
				}
				if (r != null) {
					this.rows.add(r);
				}
			}
		}
	}
	
	/**
	 * 把表格数据转换成JSON数组
	 */
	public JsonArray toJson() throws SQLException {
		TableRegistry tableRegistry = this.analyze();
		JsonArray result = new JsonArray(new ObjectList(rows.size()));
		JsonNode lastLine = null;
		int[] lastSingleColumns = null;
		//我们按列分析JSON数据格式
		for (int col = 0; col < tableRegistry.columns.size(); col++) {
			// Results are ordered by column group first and then by row, so one source row can
			// yield several records.
			for (int r = tableRegistry.dataStart; r < rows.size(); r++) {
				int tableIndex = tableRegistry.rowKeys[r];
				TableMatcher table = tableRegistry.getTable(tableIndex);
				//如果这一行有本列的数据，我们就把它生成JSON格式
				if (table.cellsByColumn[col] != null) {
					ObjectList rowCells = (ObjectList) rows.get(r);
					JsonNode obj;
					// A ListJsonObject is used only when nothing will be copied from the previous
					// record; otherwise a JsonObject2 is built.
					if (table.unmappedColumns[col] == null && lastSingleColumns == null) {
						obj = new ListJsonObject();
					} else {
						obj = new JsonObject2();
					}
					for (int i = 0; i < table.cellsByColumn[col].getSize(); i++) {
						//cellIndex: [columnIndex, cellIndex, ...]
						int[] cellIndex = table.cellsByColumn[col].getRow(i);
						Object columnValue;
						// A two-element entry names one cell, while longer entries join several
						// cells with spaces, so [1, 3, 4] sets columnNames[1] to the text of cell
						// 3, a space, and the text of cell 4.
						if (cellIndex.length == 2) {
							columnValue = rowCells.get(cellIndex[1]);
							if (columnValue instanceof JsonNode) {
								//取单元格的文本
								columnValue = ((JsonNode) columnValue).getText("text");
							}
						} else {
							StringBuffer sb = new StringBuffer();
							//多个单元格对应一个属性
							for (int j = 1; j < cellIndex.length; j++) {
								if (j > 1) {
									sb.append(' ');
								}
								columnValue = rowCells.get(cellIndex[j]);
								if (columnValue instanceof JsonNode) {
									columnValue = ((JsonNode) columnValue)
											.getText("text");
								}
								sb.append(columnValue);
							}
							columnValue = sb;
						}
						obj.putValue(columnNames[cellIndex[0]], columnValue);
					}
					//从上一条记录复制这些列的值
					if (table.unmappedColumns[col] != null && lastLine != null) {
						// lastLine is carried across both loops, so the copied values may come
						// from a record of another shape or column group; the very first record
						// has nothing to copy.
						for (int i = 0; i < table.unmappedColumns[col].length; i++) {
							obj.putValue(columnNames[table.unmappedColumns[col][i]],
									lastLine.getObject(columnNames[table.unmappedColumns[col][i]]));
						}
					}
					//把上一条记录的值拼接在当前值之前
					if (lastSingleColumns != null) {
						// The previous record's value is put in front of this record's value with
						// a space, and only the previous value is kept when this record has none.
						for (int i = 0; i < lastSingleColumns.length; i++) {
							StringBuffer sb = new StringBuffer();
							sb.append(lastLine.getObject(columnNames[lastSingleColumns[i]]));
							Object v = obj.getObject(columnNames[lastSingleColumns[i]]);
							if (v != null) {
								sb.append(' ');
								sb.append(v);
							}
							obj.putValue(columnNames[lastSingleColumns[i]], sb);
						}
					}
					result.add(obj);
					lastLine = obj;
					// Remembered for the next record and never reset between column groups.
					lastSingleColumns = table.singleColumns[col];
				}
			}
		}
		return result;
	}

	/**
	 * 分析表格，识别一个个的表和属性
	 */
	public TableRegistry analyze() throws SQLException {
		String[] lowercaseHeaders = null;
		if (headerNames != null) {
			lowercaseHeaders = new String[headerNames.length];
			for (int i = 0; i < headerNames.length; i++) {
				if (headerNames[i] != null) {
					lowercaseHeaders[i] = headerNames[i].toLowerCase();
				}
			}
		}
		TableRegistry tableRegistry = new TableRegistry();
		// Every row, including a header row, gets the key of the table shape it matches.
		tableRegistry.rowKeys = new int[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			tableRegistry.rowKeys[i] = tableRegistry.findOrAddTable((ObjectList) rows.get(i));
		}
		int dataStart = 0;
		// When neither header names nor column names exist, which the constructor allows only with
		// autoHeader, the first row becomes the header.
		if (lowercaseHeaders == null && columnNames == null) {
			if (rows.size() <= dataStart) {
				throw SqlErrors.createSqlException("Met an empty table with table header "
						+ ValueConverter.toString2(headerNames, null),  139264);
			}
			ObjectList firstLine = (ObjectList) rows.get(dataStart);
			if (rows.size() > dataStart + 1) {
				ObjectList secondLine = (ObjectList) rows.get(dataStart + 1);
				//第一行的列数比第二行少时，第一行视为脏数据行
				if (firstLine.size() < secondLine.size()) {
					// A first row with fewer cells than the second is treated as dirty: it is
					// skipped when ignoreDirtyRows is set, otherwise an error is thrown.
					if (ignoreDirtyRows) {
						firstLine = secondLine;
						dataStart++;
					} else {
						throw SqlErrors.createSqlException("The dirty data rows has to be ignore before row " + secondLine,
								139264);
					}
				}
			}
			// Column names come from each header cell's "text", and headerNames becomes the same
			// array, so the lowercase copy built below matches it.
			this.columnNames = new String[firstLine.size()];
			this.headerNames = this.columnNames;
			lowercaseHeaders = new String[this.headerNames.length];
			firstLine = (ObjectList) rows.get(dataStart);
			for (int i = 0; i < firstLine.size(); i++) {
				JsonNode proto = (JsonNode) firstLine.get(i);
				this.columnNames[i] = proto.getText("text");
				if (headerNames[i] != null) {
					lowercaseHeaders[i] = headerNames[i].toLowerCase();
				}
			}
		}
		
		TableMatcher tableMatcher = new TableMatcher(rows, tableRegistry,
				this.columnNames, lowercaseHeaders, dataStart, startColumn, autoHeader, this.ignoreDirtyRows);
		// Nothing left after tableRegistry.dataStart means there are no data rows.
		if (rows.size() - tableRegistry.dataStart < 1) {
			throw SqlErrors.createSqlException("Met an empty table with table header "
					+ ValueConverter.toString2(headerNames, null),  139264);
		}
		
		IntHashMap finishedFlags = new IntHashMap();
		// Each distinct shape is mapped once, by the first data row that uses it, and the loop
		// stops once every registered shape is done.
		for (int r = tableRegistry.dataStart; r <  rows.size(); r++) {
			TableMatcher rowTable = tableRegistry.getTable(tableRegistry.rowKeys[r]);
			if (!finishedFlags.containsKey(rowTable.index)) {
				rowTable.mapColumns(tableRegistry, tableMatcher, lowercaseHeaders,
						this.caseInsensitive, skipEmpty);
				finishedFlags.put(rowTable.index, rowTable);
				if (finishedFlags.size() == tableRegistry.tables.size()) {
					break;
				}
			}

		}
		return tableRegistry;
	}

}

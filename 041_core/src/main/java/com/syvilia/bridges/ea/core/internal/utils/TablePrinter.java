/*
 * Renders a JDBC ResultSet, or given column names and rows, as a fixed-width text table on an
 * output stream. Rows are first copied into an Object array, with binary columns turned into hex
 * text, then put in a Swing table model that can be wrapped in a row sorter. A private instance
 * measures each column once from all rows and builds one printf format per column. It then prints
 * a top rule, the header, a separator, the rows and a bottom rule. Rows can be numbered, have long
 * cells truncated, and be kept only when a regex finds a match in their rendered text.
 */
package com.syvilia.bridges.ea.core.internal.utils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/*
 * A simple utility class to pretty print DB ResultSets
 */
@SuppressWarnings("serial")
public class TablePrinter {

	/**
	 * The same one-character string draws the top and bottom rules and the header separator, so
	 * rule lengths are counted in characters.
	 */
	private static final String SEPARATOR_CHAR = "—";

	/**
	 * Reads from the cursor's current position to its end, so the ResultSet is consumed
	 * afterwards. JDBC column i (1-based) is stored in array slot i-1.
	 */
	public static Object[][] convertToArray(ResultSet resultSet) throws SQLException {
		int colCount = resultSet.getMetaData().getColumnCount();
		List<Object[]> rows = new ArrayList<Object[]>();

		while (resultSet.next()) {
			Object[] row = new Object[colCount];
			for (int i = 1; i <= colCount; i++) {
				Object value = resultSet.getObject(i);
				if (value instanceof byte[]) {
					row[i - 1] = bytesToHex((byte[]) value);
				} else {
					row[i - 1] = value;
				}

			}
			rows.add(row);
		}
		return rows.toArray(new Object[rows.size()][]);
	}

	/**
	 * Lookup table mapping a nibble value from 0 to 15 to its uppercase hex digit.
	 */
	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two characters, high nibble first, so {0x0A, -1} gives "0AFF" and an empty
	 * array gives "". The & 0xFF stops negative bytes from sign-extending into an out-of-range
	 * index.
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Uses getColumnName rather than the column label.
	 */
	public static String[] getColumnNames(ResultSet resultSet) throws SQLException {
		int colCount = resultSet.getMetaData().getColumnCount();
		String[] columns = new String[colCount];
		for (int i = 1; i <= colCount; i++) {
			columns[i - 1] = resultSet.getMetaData().getColumnName(i);
		}
		return columns;
	}

	public static void printTable(ResultSet resultSet, boolean numbering, Integer cellLengthLimit,
			OutputStream outStream, Pattern filter, int... sortByColumns) throws SQLException {
		// Names are read before the rows, because convertToArray moves the cursor to the end.
		String[] columns = getColumnNames(resultSet);
		Object[][] data = convertToArray(resultSet);
		printTable(columns, data, numbering, cellLengthLimit, outStream, filter, sortByColumns);
	}

	public static void printTable(String[] columnNames, Object[][] data, boolean numbering, Integer cellLengthLimit,
			OutputStream outStream, Pattern filter, int... sortByColumns) {

		TableModel tableModel = new DefaultTableModel(data, columnNames);
		RowSorter<?> sorter = null;
		if (sortByColumns != null && sortByColumns.length > 0) {

			// Indices are 0-based model columns; the first one is the primary ascending key and
			// later ones break ties.
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			for (int column : sortByColumns) {
				sortKeys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
			}

			TableRowSorter<TableModel> tableSorter = new TableRowSorter<>(tableModel);
			// Uses the default locale's collation for text ordering.
			final Collator collator = Collator.getInstance();
			// Numbers of the same type compare by value; everything else compares by text.
			Comparator<Object> cellComparator = new Comparator<Object>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public int compare(Object a, Object b) {
					// Only numbers of the exact same class compare by value: Integer 9 vs Integer
					// 10 gives 9 first. Integer 10 vs Long 9 falls through to text, where "10"
					// sorts before "9".
					if (a instanceof Number && a instanceof Comparable && a.getClass() == b.getClass()) {
						return ((Comparable) a).compareTo(b);
					}
					return collator.compare(a.toString(), b.toString());
				}
			};
			// The comparator is set only on sorted columns; other columns keep the sorter's
			// default.
			for (int column : sortByColumns) {
				tableSorter.setComparator(column, cellComparator);
			}
			tableSorter.setSortKeys(sortKeys);
			sorter = tableSorter;
		}

		// printNull is passed as false, so null cells print as empty.
		new TablePrinter(tableModel, sorter, numbering, false, cellLengthLimit).print(outStream, filter);
	}

	private final TableModel tableModel;
	private final RowSorter<?> sorter;
	private final boolean rowNumbering;
	private final boolean printNull;
	private final Integer cellLengthLimit;
	/**
	 * Content width of each column, excluding the bar characters, sized to the widest of its
	 * header and its formatted cells.
	 */
	private final int[] lengths;
	/**
	 * Sum of (width - 1) over all columns; print adds 2 per column minus 1 to get the rule length.
	 */
	private final int totalLength;
	private final String[] formats;

	private TablePrinter(TableModel tableModel, RowSorter<?> sorter, boolean rowNumbering, boolean printNull,
			Integer cellLengthLimit) {
		this.tableModel = tableModel;
		this.sorter = sorter;
		this.rowNumbering = rowNumbering;
		this.printNull = printNull;
		this.cellLengthLimit = cellLengthLimit;
		// Widths come from every model row, before any filter, so filtered output keeps the full
		// table's column widths.
		this.lengths = getColumnLengths(tableModel, printNull, cellLengthLimit);
		this.formats = getFormats(lengths);
		this.totalLength = getTotalLength(lengths);
	}

	private void print(OutputStream outStream, Pattern filter) {
		// Reuses a PrintStream as given; any other stream is wrapped.
		final PrintStream out = outStream instanceof PrintStream ? (PrintStream) outStream : new PrintStream(outStream);
		// Width of the row-number column is the digit count of the total row count, e.g. 120 rows
		// gives 3.
		int numberPrefixLength = String.valueOf(tableModel.getRowCount()).length();
		String indentFormatWithoutNumber = new StringBuilder("%1$-").append(numberPrefixLength).append("s ").toString();
		String indentFormatWithNumber = new StringBuilder("%1$").append(numberPrefixLength).append("s ").toString();

		out.print(" ");
		indent(out, indentFormatWithoutNumber);
		// Example: widths [3,5] give totalLength 6, so 6+4-1 = 9 characters. This spans exactly
		// between the outer bars of an 11-character row "|xxx|yyyyy|", and the leading space
		// shifts it past the first bar.
		out.println(repeat(SEPARATOR_CHAR, totalLength + tableModel.getColumnCount() * 2 - 1));
		if (rowNumbering) {
			out.printf(indentFormatWithNumber, "#");
		}
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			out.printf(formats[i], tableModel.getColumnName(i));
		}
		indent(out, indentFormatWithoutNumber);
		out.print(getSeparator(SEPARATOR_CHAR, lengths));
		int count = 1;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// The pattern is tested against the whole rendered line, including the row number, the
			// bars and the trailing newline. Numbers count only printed rows, so they stay
			// consecutive.
			if (filter != null) {
				StringBuffer row = new StringBuffer(totalLength + numberPrefixLength);
				if (rowNumbering) {
					row.append(String.format(indentFormatWithNumber, count));
				}
				for (int j = 0; j < tableModel.getColumnCount(); j++) {
					row.append(String.format(formats[j], getValue(i, j)));
				}

				String rowString = row.toString();
				if (filter.matcher(rowString).find()) {
					out.print(rowString);
					count++;
				}
			} else {
				if (rowNumbering) {
					out.printf(indentFormatWithNumber, count);
				}
				for (int j = 0; j < tableModel.getColumnCount(); j++) {
					out.printf(formats[j], getValue(i, j));
				}
				count++;
			}

		}
		String footerSep = repeat(SEPARATOR_CHAR, totalLength + tableModel.getColumnCount() * 2 - 1);

		out.print(" ");
		indent(out, indentFormatWithoutNumber);
		out.println(footerSep);
	}

	/**
	 * row is a view index; when sorting, it is mapped to the model row holding the data.
	 */
	private Object getValue(int row, int col) {
		int rowIndex = row;
		if (sorter != null) {
			rowIndex = sorter.convertRowIndexToModel(row);
		}
		Object value = tableModel.getValueAt(rowIndex, col);
		if (value == null && !printNull) {
			return "";
		}
		return formatValue(value, cellLengthLimit);
	}

	/**
	 * Pads lines that carry no row number so they line up with numbered rows.
	 */
	private void indent(PrintStream printStream, String indexFormat1) {
		if (rowNumbering) {
			printStream.printf(indexFormat1, "");
		}
	}

	/**
	 * Example: widths [3,5] give "|———+—————|" followed by a newline.
	 */
	private static String getSeparator(String character, int[] lengths) {
		StringBuilder sb = new StringBuilder("|");
		for (int i = 0; i < lengths.length; i++) {
			sb.append(repeat(character, lengths[i]));
			sb.append(i + 1 == lengths.length ? "|" : "+");
		}
		sb.append("\n");
		return sb.toString();
	}

	private static String repeat(final String string, final int count) {
		final StringBuilder sb = new StringBuilder(count * string.length());
		for (int i = 0; i < count; i++) {
			sb.append(string);
		}
		return sb.toString();
	}

	private static int[] getColumnLengths(TableModel tableModel, boolean printNull, Integer cellLengthLimit) {
		int[] lengths = new int[tableModel.getColumnCount()];
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			lengths[i] = tableModel.getColumnName(i).length();
			for (int j = 0; j < tableModel.getRowCount(); j++) {
				Object value = tableModel.getValueAt(j, i);
				// Cells are measured through the same formatValue used for printing, so a
				// truncated or newline-flattened value sets the width.
				String valueAsString = !printNull && value == null ? "" : String.valueOf(formatValue(value, cellLengthLimit));
				lengths[i] = Math.max(valueAsString.length(), lengths[i]);
			}
		}
		return lengths;
	}

	/**
	 * Each cell is left-aligned and padded to its width, then closed by "|". The first format also
	 * gets a leading "|" and the last a newline. This needs at least one column, since formats[0]
	 * is always indexed.
	 */
	private static String[] getFormats(int[] lengths) {
		String[] formats = new String[lengths.length];
		for (int i = 0; i < lengths.length; i++) {
			formats[i] = new StringBuilder("%1$-").append(lengths[i]).append("s|").toString();
		}
		formats[0] = new StringBuilder("|").append(formats[0]).toString();
		formats[formats.length - 1] = new StringBuilder(formats[formats.length - 1]).append("\n").toString();
		return formats;
	}

	private static int getTotalLength(int[] lengths) {
		int totLength = 0;
		for (int columnLength : lengths) {
			totLength += columnLength - 1;
		}
		return totLength;
	}

	private static Object formatValue(Object object, Integer cellLengthLimit) {
		if (object instanceof Clob) {
			Clob clob = (Clob) object;
			try {
				// Reads the whole Clob as text and formats it like a String. If reading fails, the
				// Clob object itself is returned unchanged.
				String rawStr = clob.getSubString(1, (int)clob.length());
				return formatValue(rawStr, cellLengthLimit);
			} catch(SQLException e) {
				// Clob could not be read
			}
		}
		
		if (!(object instanceof String)) {
			return object;
		}
		String str = (String) object;

		if (str == null || str.isEmpty()) {
			return str;
		}

		// CRLF, CR, LF and tab each become one space, so a cell never breaks the line.
		String normalized = str.replaceAll("\\r\\n|\\r|\\n|\\t", " ");

		if (cellLengthLimit != null && cellLengthLimit > 0) {
			// The result is cut to exactly cellLengthLimit characters, ending in an ellipsis:
			// limit 5 turns "abcdefg" into "abcd…". A null or non-positive limit disables
			// truncation.
			return normalized.length() > cellLengthLimit ? new StringBuilder(normalized.substring(0, cellLengthLimit - 1)).append("…").toString() : normalized;
		}

		return normalized;
	}
}

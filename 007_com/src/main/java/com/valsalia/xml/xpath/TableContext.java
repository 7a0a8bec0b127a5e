/*
 * Builds and maintains a table view over an XmlNode row. initialize() derives the column steps
 * from a __columns__/__rows__ pair, from attribute values of the form "type,displaySize,scale", or
 * by scanning the node's children. In every case it puts a __self__ step first, then calls
 * configure(), which numbers ordinals and has rebuildIndex() fill the two name indexes. Special
 * names such as __value__ map to integer codes that resolveSpecial() applies to a node. Row
 * changes go to the row itself in single-row mode, and otherwise to rowsTable or the row,
 * whichever getRowsTable() returns. renameColumns() and renameColumn() adjust the column metadata
 * and the content nodes for selected steps.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.codec.TextCodec;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.NameIndex;
import com.dorlafen.global.SymbolTable;
import com.dorlafen.global.PathList;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.TreeNode;
import com.dorlafen.json.JsonUtils;
import com.valsalia.xml.AttributeNameTest;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.Expression;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;
import java.util.Arrays;

public class TableContext {
	public static final String VALUE = "__value__";
    public static final String TYPE = "__type__";
    public static final String CHILDREN = "__children__";
    public static final String CHILD = "__child__";
	public static final String COLUMNS = "__columns__";
	public static final String ROWS = "__rows__";
	public String tableName;
	public LocationStep[] steps;
	public Expression[] expressions;

	public XPathOptions context;
	protected int rowIndex = -1;
	protected int colIndex = -1;
	protected int cursor;
	protected NameIndex nameIndex;
	protected NameIndex indexMap;

	/**
	 * Positions in steps chosen by the caller, kept together with the StepTree built from them in
	 * configure or passed to the copy constructor.
	 */
	public int[] selectedIndexes;
	public StepTree predicate;
    public PathList pending;
	public long rowPosition = -1;
    public Object[] values;
    public int rowCount;

	/**
	 * The node the table reads from; when initialize finds a single matching child, it becomes the
	 * only child of rowsTable.
	 */
	private XmlNode row;
	private TreeNode columnsTable;
	private TreeNode rowsTable;

	public boolean singleRow;

	/**
	 * Returns -1 when type lacks the prefix or the rest is not an integer, returns 0 for a rest of
	 * "s", and returns the parsed number otherwise: "__child__2" gives 2, "__child__s" gives 0 and
	 * "__child__x" gives -1.
	 */
	public static int parseIndexSuffix(String type, String prefix)
	{
	    int result = -1;
	    if (type.startsWith(prefix))
	    {
	        String suffix = type.substring(prefix.length());
	        if (suffix.equalsIgnoreCase("s"))
	        {
	            result = 0;
	        }
	        else
	        {
	            try
	            {
	                result = Integer.parseInt(suffix);
                }
                catch (NumberFormatException ex)
                {
                }
	        }
	    }
	    return result;
	}

	/**
	 * Matching ignores case; names that are not special give -1. "__child__1" gives 200000 and
	 * "__child__3" gives 200002, while "__child__s" or "__child__0" share code 100004 with
	 * __children__.
	 */
	public static int specialNameCode(String name)
	{
        String typename = name.toLowerCase();
        int specialCode = -1;
        int index = parseIndexSuffix(typename, CHILD);
        if (index >= 0)
        {
            if (index > 0)
            {
                // __child<N>__ addresses the N-th child, counted from 200000
                specialCode = 200000 + (index - 1);
            }
            else
            {
                specialCode = 100004;
            }
        }
        else if (typename.equalsIgnoreCase("__self__"))
        {
            specialCode = 100001;
        }
        else if (typename.equalsIgnoreCase(CHILDREN))
        {
            specialCode = 100004;
        }
        else if (typename.equalsIgnoreCase(TYPE))
        {
            specialCode = 100002;
        }
        else if (typename.equalsIgnoreCase(VALUE))
        {
            specialCode = 100003;
        }
        return specialCode;
    }

	/**
	 * Applies a code from specialNameCode: 100001 (__self__) keeps current, 100002 gives a
	 * NamedNode's name, 100003 gives a TreeNode's value, 100004 gives a list of children, and
	 * 200000 and above pick one child. Codes below 200000 that match no case, such as -1, return
	 * current unchanged.
	 */
	public static Object resolveSpecial(Object current, int typecode, boolean copy)
	{
		switch (typecode)
		{
			case 100001: {
				break;
			}
			case 100002: {
				if (current instanceof com.dorlafen.global.NamedNode)
				{
					current = ((com.dorlafen.global.NamedNode)current).getNameText();
				}
				break;
			}
			case 100003:
			{
				if (current instanceof TreeNode)
				{
					current = ((TreeNode)current).getValue();
					if (current instanceof CDataSection)
					{
						CDataSection v = (CDataSection)current;
						// base64 content marked 'b' yields bytes, marked 's' yields a UTF-8 string
						if(v.text.startsWith("base64") && v.text.length() > 7)
						{
							if (v.text.charAt(7) == 'b' || v.text.charAt(7) == 's')
							{
								current = TextCodec.decode(v.text, 7);
								if (v.text.charAt(7) == 's')
								{
									current = ValueUtil.decode((byte[])current, "UTF-8");
								}
							}
						}
					}
				}
				break;
			}
			case 100004:
			{
				Object value = current;
				if (value instanceof TreeNode)
				{
					value = ((TreeNode)value).getValue();
				}
				// A scalar value is wrapped in a one-element ExprList carrying the XmlNode's node
				// type, so this case yields either an ExprList or an Object[].
				if (!(value instanceof ExprList) && !(value instanceof Object[]))
				{
					ExprList children = new ExprList(1);
					children.add(value);
					if (current instanceof XmlNode)
					{
						children.setType(((XmlNode)current).getNodeType());
					}
					value = children;
				}
				current = value;
				break;
			}
			default: {
				if (typecode >= 200000)
				{
					if (current instanceof TreeNode)
					{
						current = ((TreeNode)current).getChild(typecode - 200000);
					}
					else
					{
						current = JsonUtils.getElement(current, typecode - 200000);
					}
					// A missing child comes back as null rather than the NOT_FOUND sentinel.
					if (current == Sentinels.NOT_FOUND)
					{
						current = null;
					}
				}
				break;
			}
		}
		return current;
	}

	public static boolean isSelfName(String name)
	{
		return name.length() == 0 || name.equalsIgnoreCase("__self__");
	}

	/**
	 * Leaves steps and both indexes unset; configure, normally through initialize, must run before
	 * findIndex, findStep or rebuildIndex.
	 */
	public TableContext(Expression[] expressions, XmlNode currentRow, XPathOptions context2) {
		this.expressions = expressions;
		row = currentRow;
		context = context2;
	}

	public int findIndex(int cursor, String path) {
		return indexMap.find(cursor, path);
	}

	public LocationStep findStep(int cursor, String path) {
		int index = findIndex(cursor, path);
		// A negative index from the name map means no step has that name, and the result is null.
		return index >= 0 ? steps[index] : null;
	}

	/**
	 * Shares the steps array, the row and the column and row tables with base, takes a new
	 * selection and predicate, and builds its own name indexes because this instance starts with
	 * none.
	 */
	public TableContext(TableContext base, int[] selected, StepTree predicate) {
		expressions = base.expressions;
		row = base.row;
		columnsTable = base.columnsTable;
		rowsTable = base.rowsTable;
		context = base.context;
		tableName = base.tableName;
		steps = base.steps;
		selectedIndexes = selected;
		this.predicate = predicate;
		pending = new PathList(32);
		singleRow = base.singleRow;
		rebuildIndex();
	}

	/**
	 * Each step's ordinal is set to its array position, so the __self__ step that initialize adds
	 * first gets ordinal 0. The predicate and the pending list are built only when something is
	 * selected.
	 */
	public void configure(String tableName2, ExprList parts, SymbolTable offsetMap, IntList selected, XPathOptions context2) {
		tableName = tableName2;
		steps = new LocationStep[parts.size()];
		parts.copyInto(steps);
		for(int i=0;i<steps.length;i++)
		{
			steps[i].setOrdinal(i);
		}
		if (selected.size() > 0) {
			selectedIndexes = selected.toArray();
			predicate = StepTree.build(steps, selected);
			pending = new PathList(32);
		}
		context = context2;
		rebuildIndex();
	}

	/**
	 * Existing maps are cleared rather than replaced, so names from an earlier steps array do not
	 * remain.
	 */
	public void rebuildIndex() {
		if (indexMap == null) {
			indexMap = new NameIndex(steps.length * 2, context.ignoreCase);
		} else {
			indexMap.clear();
		}
		if (nameIndex == null) {
			nameIndex = new NameIndex(steps.length * 2, context.ignoreCase);
		} else {
			nameIndex.clear();
		}
		for(int i=0;i<steps.length;i++)
		{
			registerStep(i, steps[i]);
		}
	}

	public XmlNode newRowBuffer()
	{
		if (rowsTable != null)
		{
			// With a separate rows table, a fresh detached node of type 31 is returned; otherwise
			// a sibling of row named after the table is created.
			return new XmlNode((byte) 31);
		}
		return row.createSibling(tableName);
	}

	public XmlNode getRow() {
		return row;
	}

	public void setRow(XmlNode e) {
		row = e;
	}

	public TreeNode getColumnsTable() {
		return columnsTable;
	}

	public TreeNode getRowsTable()
	{
		return rowsTable != null ? rowsTable : (TreeNode)row;
	}

	/**
	 * In single-row mode every step whose kind is below the special codes (100001 and up) gets
	 * null written on the row, and offset and clear are not used; otherwise the child at offset is
	 * removed from the rows table.
	 */
	public void updateValues(long offset, boolean clear)
			throws SQLException {
		if (singleRow) {
			for(int i=0;i<steps.length;i++)
			{
				if (steps[i].getKind() < 100001) {
					XPathUtils.setNodeValue(row, steps[i], null, context,
							0);
				}
			}
		} else {
			XPathUtils.removeChildAt(getRowsTable(), offset, clear);
		}
	}

	public void flush() throws SQLException {
		if (singleRow) {
			updateValues(0,  true);
		} else {
			getRowsTable().clear();
		}
	}

    /**
     * Returns the rows table's child count after the add; a single-row table rejects inserts with
     * an exception.
     */
    public int insertRow(XmlNode data_row) throws SQLException
    {
        if (singleRow) {
            throw ExceptionFactory.create("Can't insert a new row for one-row table", 147456);
        } else {
            getRowsTable().addChild(data_row);
        }
        return getRowsTable().getChildCount();
    }

	/**
	 * The same object always matches; a path with more parts than the column cannot match.
	 * Otherwise the test is a text prefix check on the paths, optionally lower-cased, so "a"
	 * matches "a/b".
	 */
	public static boolean matchesPath(LocationStep pathPart, LocationStep colPart, boolean ignoreCase) {
		if (pathPart == colPart) {
			return true;
		} else if (pathPart.getPartCount() > colPart.getPartCount()) {
			return false;
		} else {
			if(ignoreCase)
			{
				return colPart.getPath().toLowerCase()
						.startsWith(pathPart.getPath().toLowerCase());
			}
			else
			{
				return colPart.getPath().startsWith(pathPart.getPath());
			}
		}
	}



	public LocationStep addStep(int index, String type) throws SQLException {
		LocationStep step = new LocationStep(type);
		// Only attribute steps are appended to steps; a non-attribute step is returned without
		// being stored.
		if (step.isAttribute()) {
			steps = (LocationStep[]) ArgumentUtil.append(steps, step);
		}
		return step;
	}

	private void registerStep(int index, LocationStep step) {
		steps[index] = step;
		String name = step.getPath();
		// An attribute step at index 3 named "@id" puts both "@id" and "id" into nameIndex and
		// "@id" into indexMap through putAttribute; one named "id" puts "id" and "@id" into
		// nameIndex and "id" into indexMap through put.
		if (step.isAttribute()) {
			// attributes are reachable both with and without the leading '@'
			nameIndex.put(name, index);
			if (name.charAt(0) == '@') {
				nameIndex.put(name.substring(1), index);
				indexMap.putAttribute(name, index);
			} else {
				nameIndex.put('@' + name, index);
				indexMap.put(name, index);
			}
		} else {
			indexMap.put(name, index);
		}
	}

	/**
	 * With count 1 the single string is returned as it is, even null; otherwise the parts are
	 * joined with '/', and a null part leaves an empty segment, so "a", null, "c" gives "a//c".
	 */
	public static String buildPath(Expression[] parts, int count) {
		if(count==1)
		{
			return XPathUtils.toStringValue(parts[0], true);
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				result.append('/');
			}
			String part = XPathUtils.toStringValue(parts[i], true);
			if (part != null) {
				result.append(part);
			}
		}
		return result.toString();
	}

	/**
	 * Drops one leading slash unless it starts "//": "/a/b" gives "a/b", while "//a" and "/" stay
	 * as they are.
	 */
	public static String toPath(Expression expression) {
		String path = XPathUtils.toStringValue(expression, true);
		if (path.length() > 1 && path.charAt(0) == '/' && path.charAt(1) != '/') {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * With fromField the attribute cache is preset to true, so isAttribute() does not consult the
	 * last part.
	 */
	public static LocationStep createStep(Object nodeName, boolean   fromField) {
		String name = XPathUtils.stringValue(nodeName, fromField);
		LocationStep result = new LocationStep(name);
		if (fromField) {
			result.setAttributeCache(Boolean.TRUE);
		}
		return result;
	}

	public static void initialize(TableContext table,
			String rowType, int colCount, XPathOptions context) {
		// A colCount of 0 means no limit and a negative one means one column.
		if (colCount <= 0) {
			if (colCount == 0) {
				colCount = Integer.MAX_VALUE;
			} else {
				colCount = 1;
			}
		}
		ExprList   allParts = new ExprList();
		SymbolTable nameMap = new SymbolTable(32, context.ignoreCase);
		IntList selected = new IntList();
		LocationStep self = new LocationStep("__self__");
		self.setKind(100001);
		self.columnType = com.dorlafen.sql.TypeUtil.typeCodeOf(table.row.getNodeType());
		allParts.add(self);
		table.rowIndex = -1;
		table.colIndex = -1;
		Object columnMeta = null;
		switch (table.row.getNodeType()) {
		case -94:
			columnMeta = table.row.getChildren();
			break;
		default:
			// a node holding exactly __columns__ and __rows__ describes its own columns
			if (table.row.getChildCount() == 2
					&& JsonUtils.getMember(table.row.getValue(), COLUMNS, true) instanceof TreeNode
					&& JsonUtils.getMember(table.row.getValue(), ROWS, true) instanceof TreeNode) {
				table.columnsTable = (TreeNode)JsonUtils.getMember(table.row.getValue(),
						COLUMNS, true);
				// j counts only column rows whose "name" is a String, so column indexes stay dense
				// when unnamed rows are skipped; a missing "type" falls back to the same default
				// code that LocationStep uses.
				int j = 0;
				for(int i=0;i<table.columnsTable.getChildCount();i++)
				{
					TreeNode col = (TreeNode)table.columnsTable.getChild(i);
					Object name = JsonUtils
							.getMember(col.getValue(), "name", true);
					if (name instanceof String) {
						LocationStep   newStep = new LocationStep((String) name,
								j++);
						newStep.columnType = JsonUtils.getInt(col.getValue(),
								"type", true, -80298029);
						newStep.setDisplaySize(JsonUtils.getInt(col.getValue(), "display_size", true, -1));
						newStep.scale = JsonUtils
								.getInt(col.getValue(), "scale", true, 0);
						nameMap.put(newStep.getPath(), newStep);
						allParts.add(newStep);
					}
				}
				table.rowsTable = (TreeNode)JsonUtils.getMember(table.row.getValue(), ROWS, true);
			}
			break;
		}
		// attribute values of the form "type,displaySize,scale" describe a column
		if (columnMeta != null) {
			if (columnMeta instanceof ExprList) {
				ExprList cols = (ExprList)columnMeta;
				for(int i=0;i<cols.size();i++)
				{
                    AttributeNameTest col = (AttributeNameTest)cols.get(i);
					// For example "12,10,2" gives type 12, display size 10 and scale 2; any other
					// number of fields, or a field that fails to parse, drops that column, because
					// the add comes after the parsing.
					String meta = String.valueOf(col.getTrueValue());
					if (col instanceof com.dorlafen.global.NamedNode && meta != null
							&& meta.indexOf(',') > 0) {
						String[] subParts = StringUtil.split(meta, ',');
						if (subParts.length == 3) {
							LocationStep   newStep = new LocationStep(col.getName(), i);
							try {
								newStep.columnType = Integer
										.parseInt(subParts[0]);
								newStep.setDisplaySize(Integer.parseInt(subParts[1]));
								newStep.scale = Integer
										.parseInt(subParts[2]);
								nameMap.put(newStep.getPath(), newStep);
								allParts.add(newStep);
							} catch (Exception ex) {
							}
						}
					}
				}
			} else {
                AttributeNameTest col = (AttributeNameTest) columnMeta;
				String meta = String.valueOf(col.getTrueValue());
				if (meta.indexOf(',') > 0) {
					String[] subParts = StringUtil.split(meta, ',');
					if (subParts.length == 3) {
						LocationStep   newStep = new LocationStep(col.getName());
						try {
							newStep.columnType = Integer.parseInt(subParts[0]);
							newStep.setDisplaySize(Integer.parseInt(subParts[1]));
							newStep.scale = Integer.parseInt(subParts[2]);
							nameMap.put(newStep.getPath(), newStep);
							allParts.add(newStep);
						} catch (Exception ex) {
						}
					}
				}
			}
		}
		// No column came from metadata (only __self__ is present), so columns are collected from
		// up to colCount TreeNode children. The first named child fixes rowType when none was
		// given; later children with another name are skipped and not counted.
		if (allParts.size() <= 1) {
			boolean useTypes = true;
			int cols = 0;
			int i = 0;
			Object value;
			while (cols < colCount
					&& (value = table.row.getChild(i++)) != Sentinels.NOT_FOUND) {
				if (value instanceof TreeNode) {
					TreeNode child = (TreeNode)value;
					if (child instanceof com.dorlafen.global.NamedNode) {
						if (rowType == null) {
							rowType = ((com.dorlafen.global.NamedNode)child).getNameText();
						}
						else if (!JsonUtils.namesEqual(((com.dorlafen.global.NamedNode)child).getNameText(),
								rowType, context.ignoreCase)) {
							continue;
						}
					}
					useTypes &= XPathUtils.collectMatches(
							table, allParts, nameMap, selected, child, colCount,
							context, self, 0);
					cols++;
				}
			}
			// a single matching child: the node itself is treated as a one-row table
			if (useTypes && cols == 1) {
				XPathUtils.collectMatches(table, allParts, nameMap,
						selected, table.row, colCount, context,
						self, 0);
				table.singleRow = true;
				// The wrapper gets type 33 when the row has type 31 and the row's own type
				// otherwise; adding the row as its only child makes getRowsTable() see a one-row
				// table.
				XmlNode fallbackColumns = new XmlNode((String) null);
				switch (table.row.getNodeType()) {
				case 31:
					fallbackColumns.setNodeType((byte) 33);
					break;
				default:
					fallbackColumns.setNodeType(table.row.getNodeType());
					break;
				}
				table.rowsTable = fallbackColumns;
				table.rowsTable.addChild(table.row);
				rowType = table.row.getNameText();
			}
		}
		// Scanning from the end, the first non-self step that is not referenced marks __self__ as
		// referenced: with a and b both referenced self is unchanged, and with an unreferenced a
		// self becomes referenced.
		for(int i=allParts.size()-1;i>=0;i--)
		{
			LocationStep col = (LocationStep)allParts.get(i);
			if (!col.isReferenced() && col != self) {
				self.setReferenced(true);
				break;
			}
		}
		// When __self__ is the only column but the row has children, its type code is reset to the
		// default that LocationStep starts with.
		if (allParts.size() == 1 && table.row.getChild(0L) != Sentinels.NOT_FOUND) {
			self.columnType = -80298029;
		}
		table.configure(rowType, allParts, nameMap, selected,
				context);
	}

	public static void renameColumns(TreeNode columnsTable,
			TableContext table, int[] selected, String[] newNames) throws SQLException {
		// The selection is cut to at most one entry per new name, pairing selected[i] with
		// newNames[i].
		selected = Arrays.copyOf(selected, Math.min(selected.length, newNames.length));
		if (table.columnsTable != null) {
			for(int i=0;i<selected.length;i++)
			{
				LocationStep col = table.steps[selected[i]];
				TreeNode colRow = JsonUtils
						.findRow(false,   table.columnsTable, "name", col.getPath(),
								table.context.ignoreCase);
				// The matching metadata row, found by its "name" member, gets the new name as its
				// first child value.
				if (colRow != null) {
					colRow.setChildValue(0, newNames[i]);
				}
			}
		}
		if (JsonUtils.hasContent(columnsTable)) {
			LocationStep[] newColumnNameSteps = new LocationStep[selected.length];
			boolean[] notSameColumns = new boolean[newColumnNameSteps.length];

			for(int i=0;i<newNames.length;i++)
			{
				newColumnNameSteps[i] = new LocationStep(newNames[i]);
				if (table.steps[selected[i]].getPartCount() == newColumnNameSteps[i]
						.getPartCount()
						&& table.steps[selected[i]].isAttribute() == newColumnNameSteps[i]
								.isAttribute()) {
					// The flag is true when the old and new steps have the same part count and
					// attribute state and every part but the last is equal under the table's case
					// rule: "a/b" to "a/c" gives true, and "a/b" to "x/c" gives false.
					notSameColumns[i] = true;
					for(int j=0;j<newColumnNameSteps[i].getPartCount()-1;j++)
					{
						if (!StringUtil.sameText(table.steps[selected[i]].getPartName(j),newColumnNameSteps[i].getPartName(j),table.context.ignoreCase)) {
							notSameColumns[i] = false;
							break;
						}
					}
				}
			}
			if (columnsTable.getValue() instanceof XmlNode) {
				XPathUtils.setNodeValues((XmlNode)columnsTable.getValue(),
						table, selected, newColumnNameSteps,
						notSameColumns);
			} else if (columnsTable.getValue() instanceof ExprList) {
				ExprList rows = (ExprList)columnsTable.getValue();
				for(int i=0;i<rows.size();i++)
				{
					Object v = rows.get(i);
					if(v instanceof XmlNode)
					{
						XPathUtils.setNodeValues((XmlNode)v,
								table, selected, newColumnNameSteps,
								notSameColumns);
					}
				}
			}
		}
	}

	/**
	 * Removes the selected column's row from the metadata table if one exists, then applies
	 * setNodeByPath for that step to the content node or to each XmlNode in a content list.
	 */
	public static void renameColumn(TreeNode columns,TableContext table, int selected) {
		if (table.columnsTable != null) {
			LocationStep col = table.steps[selected];
			TreeNode colRow = JsonUtils
					.findRow(true,   table.columnsTable, "name", col.getPath(),
							table.context.ignoreCase);
			if (colRow != null) {
				table.columnsTable.removeChild(colRow);
			}
		}
		if (columns.getValue() != null) {
			if (columns.getValue() instanceof XmlNode) {
				XPathUtils.setNodeByPath((XmlNode)columns.getValue(),
						table.tableName, table.steps[selected], table.context);
			} else if (columns.getValue() instanceof ExprList) {
				ExprList rows = (ExprList)columns.getValue();
				for(int i=0;i<rows.size();i++)
				{
					Object v = rows.get(i);
					if(v instanceof XmlNode)
					{
						XPathUtils.setNodeByPath((XmlNode)v,
								table.tableName, table.steps[selected], table.context);
					}
				}
			}
		}
	}
}

/*
 * Presents an XML or JSON document as a table. build inspects the data, gathers column PathSteps
 * and chooses between multi-row, row-mode and single-row layouts, then initialize stores the
 * columns together with name and value lookup maps. Static helpers map special keys such as
 * __self__, __child__N, __type__ and __value__ to integer codes and extract the matching part of a
 * parent object. refresh, refreshAll and insertRow act on either the rows object or the data
 * itself, while renameColumns and updateColumn rewrite column metadata and existing rows. The copy
 * constructor makes a filtered view that shares columns and data with its base.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteSource;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.Labeled;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.XItem;
import com.dorlafen.codec.XCodec;
import com.dorlafen.json.JsonUtil;
import com.valsalia.xml.EncodedText;
import com.valsalia.xml.XPathCall;
import com.valsalia.xml.XPathExpr;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

public class TableContext{
	public static final String VALUE_KEY = "__value__";
	public static final String TYPE_KEY = "__type__";
	public static final String CHILDREN_KEY = "__children__";
	public static final String CHILD_KEY = "__child__";
	public static final String COLUMNS_KEY = "__columns__";
	public static final String ROWS_KEY = "__rows__";
	public static final String DATABASE_NAME = "database";
	public static final String ROW_NAME = "row";
	
    /**
     * 判断key是否以指定前缀开头，并返回前缀之后的数字，后缀为"s"时返回0。
     * @param key 需要判断的关键字
     * @param childNameStub 前缀
     * @return 小于0表示不匹配，0或者大于0表示末尾数字
     */
    public static int parseIndex(String key, String childNameStub){
		// Examples with stub "__child__": "__child__3" gives 3, "__child__S" gives 0, "__child__x"
		// gives -1, and a negative tail such as "-2" also reads as no match.
		int result = -1;
		if(key.startsWith(childNameStub)){
			String tail = key.substring(childNameStub.length());
			if(tail.equalsIgnoreCase("s")){
				result = 0;
			}
			else{
				try{
					result = Integer.parseInt(tail);
				}catch(NumberFormatException a) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 将字符串转为扩展xpath编码
	 * @param key 扩展key字符串
	 * @return 扩展xpath编码
	 */
	public static int keyToCode(String key){
		// Lower-casing first lets the case-sensitive startsWith in parseIndex match keys like
		// "__CHILD__2".
		key = key.toLowerCase();
		int code = -1;
		int index = parseIndex(key, CHILD_KEY);
		if(index >= 0){
			// __child__N with N of 1 or more gives a zero-based child code, 200000 + N - 1:
			// "__child__1" gives 200000 and "__child__3" gives 200002. "__child__s" and
			// "__child__0" both yield 100004, the same code as __children__.
			if(index > 0){
				code = 200000 + index - 1;
			}
			else{
				code = 100004;
			}
		}
		else if(key.equalsIgnoreCase("__self__")){
			code = 100001;
		}
		else if(key.equalsIgnoreCase(CHILDREN_KEY)){
			code = 100004;
		}
		else if(key.equalsIgnoreCase(TYPE_KEY)){
			code = 100002;
		}
		else if(key.equalsIgnoreCase(VALUE_KEY)){
			code = 100003;
		}
		// Unknown keys give -1, which getValueByCode's default branch answers with the parent
		// itself because -1 is below 200000.
		return code;
	}
	
	
	/**
	 * 根据一个xpath编码，从父对象中分离一个值，结果的类型可能是标准的object也可能是JSON的XItem
	 * @param parent 父对象
	 * @param code xpath编码
	 * @return 结果的类型可能是标准的object也可能是JSON的XItem
	 */
	public static Object getValueByCode(Object parent, int code, boolean useAltMonthDay){
		switch(code){
		case 100001:
			return parent;
		case 100002:
			// __type__ yields the label of a Labeled parent; any other parent is returned
			// unchanged.
			if(parent instanceof Labeled)
			{
				return ((Labeled)parent).getLabel();
			}
			return parent;

		case 100003:
			if(parent instanceof XItem){
				Object value = ((XItem)parent).getValue();
				// Base64 text is decoded from offset 7 when char 6 is 'b' (bytes) or 's' (then
				// decoded as UTF-8 text).
				if(value instanceof EncodedText && ((EncodedText)value).text.startsWith("base64")){
					char blobType = ((EncodedText)value).text.charAt(6);
					if(blobType == 'b' || blobType == 's'){
						EncodedText b64 = (EncodedText)value;
						value = XCodec.decode(b64.text, 7);
						if(b64.text.charAt(6) == 's'){
							value = StringCodec.decode((byte[])value, "UTF-8");
						}
					}
				}
				return value;
			}
			// A parent that is not an XItem is returned as its own value.
			return parent;

		case 100004:{
			// Always returns a list or an Object[]: an XItem is unwrapped to its value, and a
			// single non-list value is wrapped in a one-element list typed from the parent's
			// nextByte when the parent is a ByteSource.
			Object children = parent;
			if(children instanceof XItem){
				children = ((XItem)parent).getValue();
			}
			if( !(children instanceof AbstractObjectList) && ! (children instanceof Object[])){
				AbstractObjectList list = new ObjectArrayList(1);
				list.add(children);
				if(parent instanceof ByteSource){
					list.setType(((ByteSource)parent).nextByte());
				}
				
				children = list;
			}
			return children;
			}
		default:
			// Codes of 200000 and above pick a child by position, code - 200000, so 200002 reads
			// index 2. The end marker SqlConstants.LOCK becomes null, and other unlisted codes
			// return the parent.
			if(code >= 200000){
				if(parent instanceof XItem){
					parent=((XItem)parent).get(code - 200000);
				}
				else{
					parent=JsonUtil.getElement(parent, code - 200000);
				}
				if(parent == SqlConstants.LOCK){
					parent = null;
				}
			}
			
			return parent;
		}
	}
	
	public static boolean isSelfName(String name){
		// An empty name also counts as self, as does __self__ in any letter case.
		return(name.length() == 0 || name.equalsIgnoreCase("__self__"));
	}
	
    public String getName(){
		return tableName;
	}
	public void setName(String name){
		this.tableName = name;
	}

	private String tableName;
	public boolean rowMode;
	public PathStep[] columns;
	public Object[] columnValues;
	public XPathExpr[] nodes;
	public XPathContext context;
	/**
	 * build resets cursor and markIndex to -1.
	 */
	protected int cursor = -1;
	protected int markIndex = -1;
	protected int rowCount;
	/**
	 * Both maps go from column path to column position; their case sensitivity follows
	 * context.ignoreCase.
	 */
	protected ObjectIntHashMap valueIndex;
	protected ObjectIntHashMap nameIndex;
	public int[] selectedIndexes;
	public FileSource filter;
	public IntRowList buffer;
	public long rowId = -1;
	public Object[] rowData;
	public int counter;
	private XmlElement data;
	private XItem columnsObject;
	private XItem rowsObject;
	public boolean singleRow;
	
	public TableContext(XPathExpr[] nodes, XmlElement data, XPathContext context){
		this.nodes = nodes;
		this.data = data;
		this.context = context;
	}
	/**
	 * Needs nameIndex, which exists only after initialize or the copy constructor has called
	 * rebuildIndexes.
	 */
	public int indexOfName(int hash, String name){
		return nameIndex.getByHash(hash, name);
	}
	public PathStep getColumn(int hash, String name){
		int idx = indexOfName(hash, name);
		return (idx >= 0 ? columns[idx] : null);
	}
	/**
	 * Shares nodes, data, column arrays and JSON metadata with base by reference, but gets a fresh
	 * 32-row buffer and its own name and value indexes.
	 */
	public TableContext(TableContext base, int[] selectedIndexes, FileSource filter){
		this.nodes = base.nodes;
		this.data = base.data;
		this.columnsObject = base.columnsObject;
		this.rowsObject = base.rowsObject;
		this.context = base.context;
		this.tableName = base.tableName;
		this.columns = base.columns;
		this.columnValues = base.columnValues;
		this.selectedIndexes = selectedIndexes;
		this.filter = filter;
		this.buffer = new IntRowList(32);
		this.singleRow = base.singleRow;
		rebuildIndexes();
	}
	public void initialize(String name, ObjectArrayList columns, ObjectHashMap dict, IntList selectedIndexes, XPathContext ctx){
		this.tableName = name;
		// Each column receives its ordinal through setPosition, and columnValues records each
		// column's value field as it stands now.
		this.columns = new PathStep[columns.size()];
		columns.fillArray(this.columns);
		this.columnValues = new Object[this.columns.length];
		for(int i = 0; i < this.columns.length; ++i){
			(this.columns[i]).setPosition(i);
			this.columnValues[i] = this.columns[i].value;
		}
		// Only a non-empty selection sets selectedIndexes, the FileSource filter and the row
		// buffer; otherwise they keep their previous values.
		if(selectedIndexes.size() > 0){
			this.selectedIndexes = selectedIndexes.toIntArray();
			this.filter = FileSource.create(this.columns, selectedIndexes);
			this.buffer = new IntRowList(32);
		}
		this.context = ctx;
		// context must be set before this call because rebuildIndexes reads context.ignoreCase.
		rebuildIndexes();
	}
	public void rebuildIndexes(){
		// Maps are created once, sized at twice the column count, and only cleared afterwards;
		// this lets a later call re-index columns added by addColumn.
		if(nameIndex == null){
			nameIndex = new ObjectIntHashMap(columns.length * 2, context.ignoreCase);
		}
		else{
			nameIndex.clear();
		}
		if(valueIndex == null){
			valueIndex = new ObjectIntHashMap(columns.length * 2, context.ignoreCase);
		}
		else{
			valueIndex.clear();
		}
		for(int i = 0; i < columns.length; ++i){
			indexColumn(i, columns[i]);
		}
	}
	public XmlElement selectData(){
		// For input with a separate rows object, an empty element of type 31 is returned instead
		// of a lookup by table name.
		if(rowsObject != null){
			return new XmlElement((byte)31);
		}
		return data.findByName(this.tableName);
	}
	public XmlElement getData(){
		return data;
	}
	public void setData(XmlElement root){
		this.data = root;
	}
	public XItem getColumnsObject(){
		return columnsObject;
	}
	public XItem getRowsObject(){
		// Falls back to the whole data element when build found no separate rows object.
		return (rowsObject == null ? data : rowsObject);
	}
	public void refresh(long rowId, boolean isRow) throws SQLException{
		// A single-row table clears the row by setting every column below the self depth to null
		// in data; a multi-row table removes the row from the rows object.
		if(singleRow){
			for(int i = 0; i < columns.length; ++i){
				if(this.columns[i].getDepth() < 100001){
					XPathEvaluator.setNodeValue(data, this.columns[i], null, context, 0);
				}
			}
		}
		else{
			XPathEvaluator.removeItem(getRowsObject(), rowId, isRow);
		}
	}
	public void refreshAll() throws SQLException{
		if(singleRow){
			refresh(0, true);
		}
		else{
			getRowsObject().clear();
		}
	}
	public int insertRow(XmlElement row) throws SQLException{
		if(singleRow){
			// One-row tables reject inserts with error code 147456.
			throw ErrorFactory.createException("Can't insert a new row for one-row table", 147456);
		}
		getRowsObject().add(row);
		// The new size is also the 1-based position of the appended row.
		return getRowsObject().size();
	}
	public static boolean matchesPath(PathStep prefix, PathStep target, boolean ignoreCase){
		// Identity short-circuits, and a prefix with more components than target never matches;
		// otherwise this is a string prefix test on joined paths, so "a" matches "a/b".
		if(prefix == target){
			return true;
		}
		if(prefix.size() > target.size()){
			return false;
		}
		if(ignoreCase){
			return target.getJoined().toLowerCase().startsWith(prefix.getJoined().toLowerCase());
		}
		return target.getJoined().startsWith(prefix.getJoined());
	}
	public PathStep addColumn(int level, String path) throws SQLException{
		// The new column is appended to columns only; it is not indexed until rebuildIndexes runs,
		// and columnValues is not extended.
		PathStep column = new PathStep(path);
		this.columns = (PathStep[])ArrayUtil.append(this.columns, column);
		return column;
	}
	private void indexColumn(int i, PathStep column){
		columns[i] = column;
		String key = column.getJoined();
		// Predicate columns can be found by value with or without a leading '@'. By name, an '@'
		// key only fills a free slot via putIfAbsent, while a plain key overwrites. Example: "@id"
		// puts "@id" and "id" into valueIndex and "@id" into nameIndex.
		if(column.isPredicate()){
			valueIndex.put(key, i);
			if(key.charAt(0) == '@'){
				valueIndex.put(key.substring(1), i);
				nameIndex.putIfAbsent(key, i);
			}
			else{
				valueIndex.put('@' + key, i);
				nameIndex.put(key, i);
			}
		}
		else{
			nameIndex.put(key, i);
		}
	}
	public static String joinPaths(XPathExpr[] components, int count){
		// A single component comes back as its own string with no separator; a component whose
		// string form is null leaves an empty segment between slashes.
		if(count == 1){
			return XPathEvaluator.toStringValue(components[0], true);
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < count; ++i){
			if(i > 0){
				sb.append('/');
			}
			String component = XPathEvaluator.toStringValue(components[i], true);
			if(component != null){
				sb.append(component);
			}
		}
		return sb.toString();
	}
	public static String pathOf(XPathExpr step){
		String joined = XPathEvaluator.toStringValue(step, true);
		// Drops one leading '/' but keeps a leading '//': "/a/b" becomes "a/b", while "//a" and
		// "/" stay as they are.
		if(joined.length() > 1 && joined.charAt(0) == '/' && joined.charAt(1) != '/'){
			joined=joined.substring(1);
		}
		return joined;
	}
	public static PathStep newStep(Object value, boolean fromFilter){
		String path = XPathEvaluator.stringValue(value, fromFilter);
		PathStep step = new PathStep(path);
		// Filter steps are marked as predicates up front, so isPredicate never evaluates their
		// last component.
		if(fromFilter){
			step.setPredicateResult(Boolean.TRUE);
		}
		return step;
	}
	public static void build(TableContext table, String rowName, int maxCount, XPathContext ctx){
		// A maxCount of 0 means no limit and a negative value means one row; positive values below
		// 255 are raised to 512, so 10 becomes 512 while 300 stays 300.
		if(maxCount <= 0){
			maxCount = (maxCount == 0 ? Integer.MAX_VALUE : 1);
		}
		else if(maxCount < 255){
			maxCount = 512;
		}
		ObjectArrayList patterns = new ObjectArrayList();
		ObjectHashMap dict = new ObjectHashMap(32, ctx.ignoreCase);
		IntList matchedAttrIndices = new IntList();
		// Depth 100001 makes PathStep.appendJoined leave this root out of the paths of columns
		// under it.
		PathStep root = new PathStep("__self__");
		root.setDepth(100001);
		root.type = JsonUtil.toSqlType(table.data.getType());
		patterns.add(root);
		table.cursor = -1;
		table.markIndex = -1;
		Object index = null;
		switch(table.data.getType()){
		// Type -94 data supplies index specs, which parseIndexSpecs turns into columns below.
		case -94:
			index = table.data.getIndexSpecs();
			break;
		default:
			// A two-field object whose __columns__ and __rows__ are both items is read as a
			// described table. Each column entry with a string name becomes a PathStep whose axis
			// is its ordinal among named entries, with type, display_size (stored as index) and
			// scale copied in.
			if(table.data.size() == 2 && JsonUtil.getField(table.data.getValue(), COLUMNS_KEY, true) instanceof XItem && JsonUtil.getField(table.data.getValue(), ROWS_KEY, true) instanceof XItem){
				table.columnsObject = (XItem) JsonUtil.getField(table.data.getValue(), COLUMNS_KEY, true);
				int idx = 0;
				int cnt = 0;
				for(int i = 0; i < table.columnsObject.size(); i++){
					XItem columnObj = (XItem) table.columnsObject.get(i);
					Object indexValue = JsonUtil.getField(columnObj.getValue(), "name", true);
					if(indexValue instanceof String){
						PathStep step = new PathStep((String)indexValue, idx++);
						step.type = JsonUtil.getInt(columnObj.getValue(), "type",true, -80298029);
						step.setIndex(JsonUtil.getInt(columnObj.getValue(), "display_size", true, -1));
						step.scale = JsonUtil.getInt(columnObj.getValue(), "scale", true, 0);
						dict.put(step.getJoined(), step);
						patterns.add(step);
						if(step.type != -80298029 && step.getIndex() >= 0){
							++cnt;
						}
					}
				}
				// Row mode needs at least one column with both a type and a display size, and
				// fewer than three entries without them: 3 of 5 gives 3 + 3 > 5 and row mode, 3 of
				// 6 gives 6 > 6, false.
				if(cnt > 0 && cnt + 3 > table.columnsObject.size()){
					table.rowMode = true;
				}
				table.rowsObject = (XItem) JsonUtil.getField(table.data.getValue(), ROWS_KEY, true);
			}
			break;
		}
		if(index != null){
			// When the specs parse and no row name was given, rows are named "row", and a call
			// wrapping exactly one element is replaced by that element.
			if(XPathEvaluator.parseIndexSpecs(patterns, dict, index) && rowName == null){
				rowName = "row";
				table.rowMode = true;
				if(table.data instanceof XPathCall && table.data.size() == 1 && table.data.get(0L) instanceof XmlElement){
					table.data = (XmlElement)table.data.get(0L);
				}
			}
		}
		// Only the root pattern means no columns were declared, so columns are inferred by
		// scanning child items until the end marker or maxCount.
		if(patterns.size() <= 1){
			boolean ok = true;
			Object child = null;
			int idx = 0;
			// 遍历直到取到结束标记SqlConstants.LOCK
			for(int i = 0; idx < maxCount && (child = table.data.get(i )) != SqlConstants.LOCK; ++i ){
				if(child instanceof XItem){
					XItem item = (XItem)child;
					if(item instanceof Labeled){
						// The first labeled item fixes the row name; later items with another
						// label are skipped and do not count toward maxCount.
						if(rowName == null){
							rowName = ((Labeled)item).getLabel();
						}
						else if( !JsonUtil.nameEquals( ((Labeled)item).getLabel(), rowName, ctx.ignoreCase)){
							continue;
						}
					}
					// ok stays true only if every collectMatches call returns true.
					ok &= XPathEvaluator.collectMatches(table, patterns, dict, matchedAttrIndices, item, maxCount, ctx, root, 0);
					++idx;
				}
			}
			// Exactly one matching child outside row mode turns the data itself into the single
			// row. A new rows object, typed 33 for type-31 data and otherwise with the data's own
			// type, holds data as its only entry.
			if(ok && idx == 1 && !table.rowMode){
				XPathEvaluator.collectMatches(table, patterns, dict, matchedAttrIndices, table.data, maxCount, ctx, root, 0);
				table.singleRow = true;
				XmlElement rows = new XmlElement((String)null);
				switch(table.data.getType()){
				case 31:
					rows.setType((byte)33);
					break;
				default:
					rows.setType(table.data.getType());
					break;
				}
				table.rowsObject = rows;
				table.rowsObject.add(table.data);
				rowName = table.data.getLabel();
			}
		}
		// Scans from the last pattern, and the first non-root pattern that was never matched marks
		// the root as matched.
		for(int i = patterns.size() - 1; i >= 0; --i){
			PathStep step = (PathStep)patterns.get(i);
			if(!step.isMatched() && step != root){
				root.setMatched(true);
				break;
			}
		}
		// With no columns beyond the root and non-empty data, the root's type goes back to the
		// default value.
		if(patterns.size() == 1 && table.data.get(0L) != SqlConstants.LOCK){
			root.type = -80298029;
		}
		table.initialize(rowName, patterns, dict, matchedAttrIndices, ctx);
	}
	public static void renameColumns(XItem tableItem, TableContext table, int[] columnIndices, String[] newPaths)
			throws SQLException{
		// Renames matching __columns__ entries by setting slot 0 of each found item to the new
		// path.
		if(table.columnsObject != null){
			for(int i = 0; i < columnIndices.length; ++i){
				PathStep old = table.columns[columnIndices[i]];
				XItem item = JsonUtil.findItem(false, table.columnsObject, "name", old.getJoined(), table.context.ignoreCase);
				if(item != null){
					item.set(0, newPaths[i]);
				}
			}
		}
		if(JsonUtil.hasValue(tableItem)){
			PathStep[] newSteps = new PathStep[columnIndices.length];
			boolean[] full = new boolean[newSteps.length];
			for(int i = 0; i < newPaths.length; ++i){
				newSteps[i] = new PathStep(newPaths[i]);
				// full[i] is true when the old and new paths have the same length and predicate
				// kind and every component but the last is equal under the context's case rule.
				// For example, "a/b" to "a/c" is full, but "a/b" to "x/c" is not.
				if(table.columns[columnIndices[i]].size() == newSteps[i].size() && table.columns[columnIndices[i]].isPredicate() == newSteps[i].isPredicate()){
					full[i] = true;
					for(int j = 0; j < newSteps[i].size() - 1; ++j){
						if( !TextUtils.equalsCaseOption(table.columns[columnIndices[i]].getComponent(j), newSteps[i].getComponent(j), table.context.ignoreCase)){
							full[i] = false;
							break;
						}
					}
				}
			}
			// Rows are rewritten either from a single element value or from each element in a list
			// value; other list entries are skipped.
			if(tableItem.getValue() instanceof XmlElement){
				XPathEvaluator.fillByIndex((XmlElement)tableItem.getValue(), table, columnIndices, newSteps, full);
			}
			else if(tableItem.getValue() instanceof AbstractObjectList){
				AbstractObjectList list = (AbstractObjectList)tableItem.getValue();
				for(int i = 0; i < list.size(); ++i){
					Object row = list.get(i);
					if(row instanceof XmlElement){
						XPathEvaluator.fillByIndex((XmlElement)row, table, columnIndices, newSteps, full);
					}
				}
			}
		}
	}
	public static void updateColumn(XItem tableItem, TableContext table, int columnIndex){
		// Removes the column's entry from __columns__ when present, or, for row-mode data of type
		// -94, removes the field from the data. setByStep is then applied to the item's element
		// value or to each element row.
		if(table.columnsObject != null){
			PathStep column = table.columns[columnIndex];
			XItem columnMetadata = JsonUtil.findItem(true, table.columnsObject, "name", column.getJoined(), table.context.ignoreCase);
			if(columnMetadata != null){
				table.columnsObject.remove(columnMetadata);
			}
		}
		else if(table.rowMode && table.getData().getType() == -94){
			PathStep column = table.columns[columnIndex];
			table.getData().removeField(column.getJoined(), 0, table.context);
		}
		if(tableItem.getValue() != null){
			if(tableItem.getValue() instanceof XmlElement){
				XPathEvaluator.setByStep((XmlElement)tableItem.getValue(), table.tableName, table.columns[columnIndex], table.context);
			}
			else if(tableItem.getValue() instanceof AbstractObjectList){
				AbstractObjectList list = (AbstractObjectList)tableItem.getValue();
				for(int j = 0; j < list.size(); ++j){
					Object row = list.get(j);
					if(row instanceof XmlElement){
						XPathEvaluator.setByStep((XmlElement)row, table.tableName, table.columns[columnIndex],  table.context);
					}
				}
			}
		}
	}
}

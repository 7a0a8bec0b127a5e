/*
 * Holds the state of one path query over an XmlElement root: its location steps, two name indexes
 * over them and, for tabular roots, the column metadata and rows. buildSteps inspects the root and
 * collects steps in three ways. A value with __columns__ and __rows__ gives one step per named
 * column. A root of kind -94 supplies "type,displaySize,scale" descriptors. Otherwise, when no
 * columns were found, steps are collected from the root's values. buildSteps then hands the steps
 * to init, which numbers the steps, builds the predicate filter and fills the indexes. Static
 * helpers map reserved keys to numeric step codes and apply a code to a context value.
 * renameFields and updateField edit the column metadata and the row elements in place.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteSupplier;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.JsonHelper;
import com.dorlafen.codec.Base64;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.NameTest;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.ExpressionEvaluator;

import java.sql.SQLException;

public class XPathContext {

    public static final String VALUE_KEY = "__value__";
    public static final String TYPE_KEY = "__type__";
    public static final String CHILDREN_KEY = "__children__";
    public static final String CHILD_KEY = "__child__";
    public static final String COLUMNS_KEY = "__columns__";
    public static final String ROWS_KEY = "__rows__";

    /**
     * Returns -1 unless key starts with prefix. The rest of the key then decides the result: "s"
     * gives 0, an integer gives that integer, and anything else, including an empty rest, gives
     * -1. For example, "__child__3" gives 3 and "__child__x" gives -1.
     */
    public static int parseSuffixIndex(String key, String prefix) {
        int index = -1;
        if (key.startsWith(prefix)) {
            String subName = key.substring(prefix.length());
            if (subName.equalsIgnoreCase("s")) {
                index = 0;
            } else {
                try {
                    index = Integer.parseInt(subName);
                } catch (NumberFormatException e) {
                }
            }
        }
        return index;
    }
    
    // Codes: 100001 self, 100002 type, 100003 value, 100004 children, 200000 + n the n-th child
    public static int keyToCode(String key) {
        key = key.toLowerCase();
        int code = -1;
        int childIndex = parseSuffixIndex(key, CHILD_KEY);
        if (childIndex >= 0) {
            if (childIndex > 0) {
                code = 200000 + childIndex - 1;
            } else {
                code = 100004;
            }
        } else if (key.equalsIgnoreCase("__self__")) {
            code = 100001;
        } else if (key.equalsIgnoreCase(CHILDREN_KEY)) {
            code = 100004;
        } else if (key.equalsIgnoreCase(TYPE_KEY)) {
            code = 100002;
        } else if (key.equalsIgnoreCase(VALUE_KEY)) {
            code = 100003;
        }
        return code;
    }

    public static Object resolveStep(Object context, int code, boolean body) {
        switch (code) {
        // A context that is not a TextSource2 leaves the switch and is returned unchanged. This
        // also holds for the value code with a non-Indexable context.
        case 100002:
            if (context instanceof TextSource2) {
                return ((TextSource2) context).asText();
            }
            break;
        case 100003:
            if (context instanceof Indexable) {
                Object value = ((Indexable) context).getValue2();
                // Only CDATA text that starts with "base64" and is longer than 6 chars, with 'b'
                // or 's' at index 6, is decoded; 's' turns the bytes into a UTF-8 string.
                if (value instanceof CDataSection && ((CDataSection) value).text.startsWith("base64") && ((CDataSection) value).text.length() > 6 && (((CDataSection) value).text.charAt(6) == 'b' || ((CDataSection) value).text.charAt(6) == 's')) {
                    CDataSection section = (CDataSection) value;
                    // Decoding starts at index 7, just after the one-character marker checked
                    // above.
                    value = Base64.decodeFrom(section.text, 7);
                    if (section.text.charAt(6) == 's') {
                        value = StringUtil.newString((byte[]) value, "UTF-8");
                    }
                }
                return value;
            }
            break;
        case 100004:
            // An Indexable context is unwrapped to its value. A list or array value is returned as
            // it is. Any other value is wrapped in a one-element ObjectList, and that list takes
            // its format from the original context when that context is a ByteSupplier.
            Object source = context;
            if (context instanceof Indexable) {
                context = ((Indexable) context).getValue2();
            }
            if (context instanceof ValueList || context instanceof Object[]) {
            	break;
            }
            ValueList list = new ObjectList(1);
            list.add(context);
            if (source instanceof ByteSupplier) {
                list.setFormat(((ByteSupplier) source).get2());
            }
        	context = list;
        	break;
        case 100001:
            break;
        default:
            // Code 200000 + n reads element n, through getAt for an Indexable and through
            // JsonHelper.getElement otherwise. The SENTINEL returned for a missing element becomes
            // null. Other codes below 200000, including -1 from an unknown key, leave the context
            // unchanged.
            if (code >= 200000) {
                if (context instanceof Indexable) {
                    context = ((Indexable) context).getAt(code - 200000);
                } else {
                    context = JsonHelper.getElement(context, code - 200000);
                }
                if (context == SqlTypes.SENTINEL) {
                    context = null;
                }
            }
            break;
        }
        return context;
    }

    public static boolean isSelf(String key) {
        return key.length() == 0 || key.equalsIgnoreCase("__self__");
    }

    /**
     * The options are kept in the field named context, and no steps exist yet. init must run
     * before the name lookups are used, because rebuildIndexes reads both steps and context.
     */
    public XPathContext(ExpressionEvaluator[] expressions, XmlElement extraOrSchema, XPathOptions options) {
        this.expressions = expressions;
        root = extraOrSchema;
        context = options;
    }

    public int indexOfName(String aliasOrName) {
        return plainIndex.get(aliasOrName);
    }

    public LocationStep getStepByName(String aliasOrName) {
        int index = indexOfName(aliasOrName);
        // A negative index from plainIndex yields null instead of a step.
        return index >= 0 ? steps[index] : null;
    }

    public XPathContext(XPathContext origin, int[] indexes, PathNode path) {
        // The origin's root, columns, rows, options, path and steps array are shared by reference,
        // not copied. Only indexes, filter and the new buffer belong to this copy, and its two
        // indexes are rebuilt from the shared steps.
        this.expressions = origin.expressions;
        root = origin.root;
        columns = origin.columns;
        rows = origin.rows;
        context = origin.context;
        this.path = origin.path;
        steps = origin.steps;
        this.indexes = indexes;
        this.filter = path;
        buffer = new IntRowList(32);
        rebuildIndexes();
    }

    public void init(String path, ObjectList parts, ObjectHashMap fields, IntList predicate, XPathOptions options) {
        this.path = path;
        steps = new LocationStep[parts.length()];
        parts.setElements(steps);
        // Each step records its own index in the array, which the filter and the name indexes rely
        // on.
        for (int i = 0; i < steps.length; ++i) {
            steps[i].setPosition(i);
        }
        // indexes, filter and buffer are set only when a predicate exists. Without one they keep
        // their earlier values, which are null on a fresh instance.
        if (predicate.getSize() > 0) {
            indexes = predicate.toArray();
            filter = PathNode.buildTree(steps, predicate);
            buffer = new IntRowList(32);
        }
        // The options must be stored before rebuildIndexes, which sizes and configures both maps
        // from context.trimText.
        context = options;
        rebuildIndexes();
    }

    public void rebuildIndexes() {
        // Each map is sized at twice the step count on first use and simply cleared on later
        // rebuilds.
        if (plainIndex == null) {
            plainIndex = new ColumnMap(steps.length * 2, context.trimText);
        } else {
            plainIndex.clear();
        }
        if (nameIndex == null) {
            nameIndex = new ColumnMap(steps.length * 2, context.trimText);
        } else {
            nameIndex.clear();
        }
        for (int i = 0; i < steps.length; ++i) {
            indexStep(i, steps[i]);
        }
    }
    
    public XmlElement getSourceNode() {
        // A tabular query gets a fresh element with flag 31. Otherwise a child of the root is
        // created for the query's path.
        if (rows != null) {
            return new XmlElement((byte) 31);
        }
        return root.createChild(path);
    }

    public XmlElement getRoot() {
        return root;
    }

    public void setRoot(XmlElement root) {
        this.root = root;
    }

    public Indexable getColumns() {
        return columns;
    }

    public Indexable getNodeSource() {
        return rows == null ? root : rows;
    }

    public static boolean matchesStep(LocationStep requested, LocationStep current, boolean trimText) {
        if (requested == current)
            return true;
        // A requested step with more parts than the current one cannot match. Otherwise the joined
        // names are compared as a prefix, lowercased when trimText is set. For example, "a"
        // matches "a/b".
        if (requested.getPartCount() > current.getPartCount())
            return false;
        if (trimText)
            return current.getJoined().toLowerCase().startsWith(requested.getJoined().toLowerCase());
        return current.getJoined().startsWith(requested.getJoined());
    }

    public LocationStep addStep(int offset, String afterSlash) throws SQLException {
        // The new step is added to steps only when it is an attribute test, and the name indexes
        // are not updated here. A non-attribute step is returned without being stored.
        LocationStep part = new LocationStep(afterSlash);
        if (part.isTruthy()) {
            steps = (LocationStep[]) ArrayUtil.append(steps, part);
        }
        return part;
    }

    private void indexStep(int index, LocationStep step) {
        steps[index] = step;
        String name = step.getJoined();
        // An attribute-test step is indexed in nameIndex under its name both with and without '@'.
        // For example, "@id" at index 3 puts "@id" and "id" in nameIndex, and "@id" in plainIndex
        // through getOrPut. Other steps go only to plainIndex under their plain name.
        if (step.isTruthy()) {
            nameIndex.put(name, index);
            if (name.charAt(0) == '@') {
                nameIndex.put(name.substring(1), index);
                plainIndex.getOrPut(name, index);
            } else {
                nameIndex.put(new StringBuffer().append('@').append(name).toString(), index);
                plainIndex.put(name, index);
            }
        } else {
            plainIndex.put(name, index);
        }
    }

    public static String joinPath(ExpressionEvaluator[] args, int count) {
        // A single argument gives its string value directly, which may be null. Otherwise the
        // parts are joined with '/', and a null part leaves an empty segment: "a", null, "c" gives
        // "a//c".
        if (count == 1) {
            return XPathUtils.toStringValue(args[0], true);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; ++i) {
            if (i > 0) {
                sb.append('/');
            }
            String part = XPathUtils.toStringValue(args[i], true);
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String toPath(ExpressionEvaluator context) {
        String path = XPathUtils.toStringValue(context, true);
        // One leading slash is removed, but "//" and a lone "/" are kept. For example, "/a/b"
        // gives "a/b" and "//a" stays as it is.
        if (path.length() > 1 && path.charAt(0) == '/' && path.charAt(1) != '/') {
            path = path.substring(1);
        }
        return path;
    }

    public static LocationStep toStep(Object context, boolean body) {
        String name = XPathUtils.stringValue(context, body);
        LocationStep part = new LocationStep(name);
        if (body)
            part.setTruthValue(Boolean.TRUE);
        return part;
    }

    public static void buildSteps(XPathContext query, String pattern, int limit, XPathOptions options) {
        // A limit of 0 means no limit, and any negative limit means a single match.
        if (limit <= 0) {
            limit = limit == 0 ? Integer.MAX_VALUE : 1;
        }
        ObjectList parts = new ObjectList();
        ObjectHashMap fields = new ObjectHashMap(32, options.trimText);
        IntList predicate = new IntList();
        String commonName = null;
        // The first step is named after the root's text, or __self__ when that text is missing or
        // empty. Its kind of 100001 keeps it out of the names of its children in getJoined.
        if (query.root instanceof TextSource2) {
            commonName = query.root.asText();
            if (commonName != null && commonName.length() == 0)
                commonName = null;
        }
        if (commonName == null)
            commonName = "__self__";
        LocationStep firstPart = new LocationStep(commonName);
        firstPart.setKind(100001);
        firstPart.type = JsonHelper.errorCodeFor(query.root.get2());
        parts.add(firstPart);
        query.currentPosition = -1;
        query.fieldPosition = -1;
        Object columns = null;
        switch (query.root.get2()) {
        default:
            // The root is treated as tabular only when it holds exactly two entries and both
            // __columns__ and __rows__ are Indexable.
            if (query.root.getSize() == 2) {
                if (JsonHelper.getMatchedValue(query.root.getValue(), COLUMNS_KEY, true) instanceof Indexable) {
                    if (JsonHelper.getMatchedValue(query.root.getValue(), ROWS_KEY, true) instanceof Indexable) {
                        query.columns = (Indexable) JsonHelper.getMatchedValue(query.root.getValue(), COLUMNS_KEY, true);
                        // keyCount counts only columns with a string name, so ordinals stay dense.
                        // For example, for columns named a, (none) and b, the step a gets 0 and b
                        // gets 1. A missing type, display_size or scale falls back to -80298029,
                        // -1 or 0.
                        int keyCount = 0;
                        for (int i = 0; i < query.columns.length(); ++i) {
                            Indexable column = (Indexable) query.columns.getAt(i);
                            Object name = JsonHelper.getMatchedValue(column.getValue2(), "name", true);
                            if (name instanceof String) {
                                LocationStep part = new LocationStep((String) name, keyCount++);
                                part.type = JsonHelper.getIntValue(column.getValue2(), "type", true, -80298029);
                                part.displaySize = JsonHelper.getIntValue(column.getValue2(), "display_size", true, -1);
                                part.scale = JsonHelper.getIntValue(column.getValue2(), "scale", true, 0);
                                fields.put(part.getJoined(), part);
                                parts.add(part);
                            }
                        }
                        query.rows = (Indexable) JsonHelper.getMatchedValue(query.root.getValue(), ROWS_KEY, true);
                    }
                }
            }
            break;
        case -94:
            columns = query.root.provide();
            break;
        }
        if (columns != null) {
            if(columns instanceof ValueList) {
                ValueList arr = (ValueList) columns;
                for (int i = 0; i < arr.length(); ++i) {
                    NameTest column = (NameTest) arr.get3(i);
                    
                    // A descriptor must split on ',' into exactly three integers, for example
                    // "12,20,0" gives type 12, displaySize 20 and scale 0. A non-integer field
                    // drops that column without an error. In the list form the ordinal is the list
                    // position i, counting skipped entries as well.
                    String name = String.valueOf(column.getValue());
                    if (column instanceof TextSource2 && name != null && name.indexOf(',') > 0) {
                        String[] types = TextUtils.splitToArray(name, ',');
                        if (types.length == 3) {
                            LocationStep part = new LocationStep(column.asText(), i);
                            try {
                                part.type = Integer.parseInt(types[0]);
                                part.displaySize = Integer.parseInt(types[1]);
                                part.scale = Integer.parseInt(types[2]);
                                fields.put(part.getJoined(), part);
                                parts.add(part);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                NameTest column = (NameTest) columns;
                String name = String.valueOf(column.getValue());
                if (name.indexOf(',') > 0) {
                    String[] types = TextUtils.splitToArray(name, ',');
                    if (types.length == 3) {
                        LocationStep part = new LocationStep(column.asText());
                        try {
                            part.type = Integer.parseInt(types[0]);
                            part.displaySize = Integer.parseInt(types[1]);
                            part.scale = Integer.parseInt(types[2]);
                            fields.put(part.getJoined(), part);
                            parts.add(part);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // This runs only when no column step was added. It walks the root's values by index until
        // the SENTINEL is reached or limit matches have been collected. Non-Indexable values are
        // skipped without counting, and a TextSource2 value must match the pattern unless the
        // pattern is null.
        if (parts.length() <= 1) {
            int matchCount = 0;
            int valueIndex = 0;
            Object value = null;
            while (matchCount < limit && (value = query.root.fetch(valueIndex)) != SqlTypes.SENTINEL) {
                if (value instanceof Indexable) {
                    Indexable sibling = (Indexable) value;
                    if (pattern == null || !(sibling instanceof TextSource2) || JsonHelper.matches((TextSource2) sibling, pattern, options.trimText)) {
                        XPathUtils.collectMatches(query, parts, fields, predicate, sibling, limit, options, firstPart, 0);
                        ++matchCount;
                    }
                }
                ++valueIndex;
            }
        }
        // Scanning back from the last part, the first part that is neither marked nor the root
        // step is enough to mark the root step.
        for (int i = parts.length() - 1; i >= 0; --i) {
            LocationStep part = (LocationStep) parts.get3(i);
            if (! part.isMarked() && part != firstPart) {
                firstPart.setMarked(true); // Has children
                break;
            }
        }
        // With only the root step there is no column data, so the type taken from the root kind is
        // reset to the default.
        if (parts.length() == 1) {
            firstPart.type = -80298029;
        }
        query.init(query.root.asText(), parts, fields, predicate, options);
    }
    
    public static void renameFields(Indexable row, XPathContext query, int[] columnIndexes, String[] newColumns) throws SQLException {
        if (query.columns != null) {
            // Each renamed step's entry in the column metadata, found by its current joined name,
            // gets the new name in slot 0. columnIndexes and newColumns must have the same length.
            for (int i = 0; i < columnIndexes.length; ++i) {
                LocationStep column = query.steps[columnIndexes[i]];
                Indexable field = JsonHelper.findChild(false, query.columns, "name", column.getJoined(), query.context.trimText);
                if (field != null) {
                    field.replaceAt(0, newColumns[i]);
                }
            }
        }
    	if (JsonHelper.hasElements(row)) {
    		// Rename fields.
            LocationStep[] newFields = new LocationStep[columnIndexes.length];
            // allChanged[i] is true when the old and new names have the same part count and the
            // same attribute-test flag, and differ at most in their last part. For example, "a/b"
            // to "a/c" gives true, and "a/b" to "x/c" gives false.
            boolean[] allChanged = new boolean[newFields.length];
            for (int i = 0; i < newColumns.length; ++i) {
                newFields[i] = new LocationStep(newColumns[i]);
                if (query.steps[columnIndexes[i]].getPartCount() == newFields[i].getPartCount() && query.steps[columnIndexes[i]].isTruthy() == newFields[i].isTruthy()) {
                    allChanged[i] = true;
                    for (int j = 0; j < newFields[i].getPartCount() - 1; ++j) {
                        if (! TextUtils.equalsOptionalCase(query.steps[columnIndexes[i]].getPartString(j), newFields[i].getPartString(j), query.context.trimText)) {
                            allChanged[i] = false;
                            break;
                        }
                    }
                }
            }
            // The row's value may be a single element or a list. In a list only XmlElement entries
            // are rebound, and other entries are left untouched.
            if (row.getValue2() instanceof XmlElement) {
    	        XPathUtils.bindSlots((XmlElement) row.getValue2(), query, columnIndexes, newFields, allChanged);
            } else if (row.getValue2() instanceof ValueList) {
            	ValueList list = (ValueList) row.getValue2();
            	for (int i = 0; i < list.length(); ++i) {
            		Object element = list.get3(i);
            		if (element instanceof XmlElement) {
            			XPathUtils.bindSlots((XmlElement) element, query, columnIndexes, newFields, allChanged);
            		}
            	}
            }
    	}
    }

    public static void updateField(Indexable row, XPathContext query, int fieldIndex) {
        // The column metadata entry for the step is removed first. Then each XmlElement in the
        // row's value is updated through updateMatchingChild with the query path and that step.
        if (query.columns != null) {
            LocationStep oldColumn = query.steps[fieldIndex];
            Indexable column = JsonHelper.findChild(true, query.columns, "name", oldColumn.getJoined(), query.context.trimText);
            if (column != null) {
                query.columns.remove(column);
            }
        }
        if (row.getValue2() != null) {
            if (row.getValue2() instanceof XmlElement) {
    	        XPathUtils.updateMatchingChild((XmlElement) row.getValue2(), query.path, query.steps[fieldIndex], query.context);
            } else if (row.getValue2() instanceof ValueList) {
            	ValueList list = (ValueList) row.getValue2(); 
            	for (int i = 0; i < list.length(); ++i) {
            		Object element = list.get3(i);
            		if (element instanceof XmlElement) {
            			XPathUtils.updateMatchingChild((XmlElement) element, query.path, query.steps[fieldIndex], query.context);
            		}
            	}
            }
        }
    }

    private XmlElement root;
    /**
     * Holds the query options, not a context node. Its trimText flag controls how names are
     * compared and indexed throughout.
     */
    public XPathOptions context;
    public String path;
    public LocationStep[] steps;
    public ExpressionEvaluator[] expressions;
    private Indexable columns;
    private Indexable rows;
    /**
     * Both positions are reset to -1 by buildSteps before steps are collected.
     */
    protected int currentPosition = -1;
    protected int fieldPosition = -1;
    /**
     * nameIndex holds only attribute-test names, with and without '@'. plainIndex holds every step
     * under its plain name.
     */
    protected ColumnMap nameIndex;
    protected ColumnMap plainIndex;
    public int[] indexes;
    public PathNode filter;
    public IntRowList buffer;
    public Object[] rowValues;
    public int size;
    public long maxRows = -1;
    protected int depth;
}

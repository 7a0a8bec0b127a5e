/*
 * Accumulates SQL aggregate values row by row and produces a final result for numeric, list-based,
 * XML and grouping aggregates. A caller builds an instance through create or the constructor and
 * feeds each row through accept, or through getResult with flag bit 0x80 set. It then reads the
 * answer from getResult. Running state lives in count, value and aux, and for DISTINCT and list
 * aggregates aux holds an ObjectArrayList of collected inputs. The static encode and the instance
 * methods flush, merge, restore and flushState move partial state into and out of a byte array at
 * caller-given offsets, through the lazily created StateStore or NamedGzipStream.
 */
package com.valsalia.aggregate;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.table.ParseHandler;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.sql.XPathName;
import com.valsalia.xml.AttributeMap;
import com.valsalia.xml.XmlElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public final class AggregateFunction implements ParseHandler, Serializable {
	/**
	 * The position of each name is its type code, so the TYPE_ constants from 0 to 17 depend on
	 * this order.
	 */
	private static final String[] functionNames = new String[]{
		"MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV",
		"FIRST", "LAST", "GROUP_CONCAT", "GROUPING", "XMLAGG", "ARRAY_AGG", "STRING_AGG",
		"PRODUCT", "STDEV", "VAR", "VARP"
	};

	protected final static int TYPE_MAX          = 0;
	protected final static int TYPE_MIN          = 1;
	protected final static int TYPE_AVG          = 2;
	public  final static int TYPE_COUNT          = 3;
	public  final static int TYPE_SUM            = 4;
	protected final static int TYPE_STD		     = 5;
	protected final static int TYPE_STDDEV	     = 6;
	protected final static int TYPE_FIRST        = 7;
	protected final static int TYPE_LAST         = 8;
	protected final static int TYPE_GROUP_CONCAT = 9;
	public final static  int TYPE_GROUPING       = 10;
	protected final static int TYPE_XMLAGG       = 11;
	protected final static int TYPE_ARRAY_AGG    = 12;
	protected final static int TYPE_STRING_AGG   = 13;
	

	
	public final static int TYPE_PRODUCT = 14;
	public final static int TYPE_STDEV   = 15;
	public final static int TYPE_VAR     = 16;
	public final static int TYPE_VARP    = 17;
	
	
	protected final static int TYPE_NONE    = -1;

	public  final static int TYPE_COUNTA    = -2;
	public  final static int TYPE_SUMIF     = -3;


	/**
	 * Built from functionNames so that each name maps to its array index; the static block then
	 * adds AVERAGE as a second name for AVG.
	 */
	private static ObjectIntHashMap functionLookup = ObjectIntHashMap.of(functionNames, true);
	
	static {
		functionLookup.put("AVERAGE", TYPE_AVG);
	}

	protected static int functionCode(String name) {
		return functionLookup.get(name);
	}

	/**
	 * Codes 0 to 17 index functionNames directly; the two negative codes COUNTA and SUMIF have no
	 * entry there and are answered before the array lookup.
	 */
	protected static String functionName(int type) {
		switch(type) {
		case TYPE_SUMIF:
			return "SUMIF";
		case TYPE_COUNTA:
			return "COUNTA";
		}
		return functionNames[type];
	}

	/**
	 * Create a aggregate function
	 * @param name aggregate function name
	 * @param distinct eliminate duplicate parameter values
	 * @param arguments the argument values
	 * @return AggregateFunction instance, or null.
	 * @throws SQLException when invalid parameters are passed to
	 */
	public static AggregateFunction create(String name, boolean distinct, Object[] arguments) throws SQLException {
		return create(functionCode(name), distinct, arguments);
	}

	/**
	 * Create a aggregate function
	 * @param type aggregate function type
	 * @param distinct eliminate duplicate parameter values
	 * @param arguments the argument values
	 * @return AggregateFunction instance, or null.
	 * @throws SQLException when invalid parameters are passed to
	 */
	public static AggregateFunction create(int type, boolean distinct, Object[] arguments) throws SQLException {
		// A negative type code makes create return null without reading the arguments.
		if(type>= 0) {
			switch(type) {
			case TYPE_STRING_AGG:
				// STRING_AGG keeps the whole argument array, with the value in element 0 and an
				// optional separator in element 1; any other count falls through to the general
				// checks below and raises an error.
				if(arguments.length == 1 || arguments.length == 2) {
					return new AggregateFunction(type, distinct, arguments);
				}
				break;
			}

			// With one argument, that argument itself becomes the function argument. With any
			// other count, including zero, MAX, MIN, FIRST and LAST return null and every other
			// type raises an error; SUM(a, b) throws while MAX(a, b) yields null.
			switch(arguments.length) {
			case 1:
				return new AggregateFunction(type, distinct, arguments[0]);
			default:
				switch(type) {
				case TYPE_MAX:
				case TYPE_MIN:
				case TYPE_FIRST:
				case TYPE_LAST:
					break;
				default:
					throw ErrorFactory.create("aggregate function "+ functionName(type)+"("+ Operators.appendArrayRaw(new StringBuffer(), arguments, 0, arguments.length)+") has an error parameters list", 139299);
				}
				break;
			}
		}
		return null;
	}

	

	public int getType() {
		return type;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public Object getArgument() {
		return argument;
	}

	
	/**
	 * Set function argument.
	 * @param arg function argument.
	 */
	public void setArgument(Object arg) {
		argument = arg;
	}

	/**
	 * Clears only the accumulated result and the collected inputs; type, distinct, argument and
	 * the StateStore are kept, so the same instance can start a new group.
	 */
	public void reset() {
		valueSet = false;
		count = 0;
		value = aux = null;
	}

	/**
	 * Construct a aggregate function
	 * @param type aggregate functions
	 * @param distinct eliminate duplicate parameter values.
	 * @param argument the argument values
	 */
	public AggregateFunction(int type, boolean distinct, Object argument) {
		this.type     = type;
		this.distinct = distinct;
		this.argument = argument;
	}

	@Override
	public Object clone() {
		// The copy starts with no accumulated count, value or list, because only type, distinct
		// and the copied argument are passed on.
		return new AggregateFunction(type, distinct, Equality.copyValue(argument));
	}

	/**
	 * Return a string representation of the whole function.
	 * @return generate string in SQL format.
	 */
	@Override
	public String toString() {
		// Uses the raw rendering (expand false); hashCode and appendTo use the expanded rendering
		// instead.
		return appendSql(new StringBuffer(), type, distinct, argument, false).toString();
	}

	/**
	 * Returns a hash code value for the object. This method is
	 * supported for the benefit of hashtables such as those provided by
	 * <code>java.util.Hashtable</code>.
	 *
	 * @return  a hash code value for this object.
	 * @see     Object#equals(Object)
	 * @see     java.util.Hashtable
	 */
	@Override
	public int hashCode() {
		// The hash comes from the text that appendTo builds, which covers the same type, distinct
		// flag and argument that equals compares.
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	/**
	 * Append the string representation of the aggregate function
	 * @param buffer appending StringBuffer.
	 */
	@Override
	public StringBuffer appendTo(StringBuffer buffer) {
		return appendSql(buffer, type, distinct, argument, true);
	}

	private final static StringBuffer appendSql(StringBuffer buffer, int type, boolean distinct, Object argument, boolean expand) {
		buffer.append(functionName(type)).append('(');
		// An absent argument for COUNT stands for COUNT(*), which takes no DISTINCT and no
		// argument text.
		if(type == TYPE_COUNT && argument == null) {
			buffer.append("*)");
			return buffer;
		}

		if(distinct) {
			buffer.append("DISTINCT ");
		}
		switch(type) {
		case TYPE_GROUP_CONCAT:
			// For GROUP_CONCAT the argument is an array of three slots: the field list, the ORDER
			// BY keys or null, and the separator or null.
			Object[] arguments = (Object[])argument;
			Object[] fields = (Object[])arguments[0];
			if(expand)
				Operators.appendArray(buffer, fields, 0, fields.length);
			else
				Operators.appendArrayRaw(buffer, fields, 0, fields.length);

			if(arguments[1] != null) {
				buffer.append(" ORDER BY ");
				Object[] sorts = (Object[])arguments[1];
				if(sorts != null) {
					for(int i=0; i< sorts.length; i++) {
						Object sort = sorts[i];
						boolean desc = false;
						// A sort key wrapped in a one-element Object[] marks descending order, and
						// a bare key is ascending; keys {a, {b}} render as ORDER BY a,b DESC.
						if(sort instanceof Object[]) {
							sort = ((Object[])sort)[0];
							desc = true;
						}
						if(i> 0) {
							buffer.append(',');
						}
						if(expand)
							Operators.appendValue(buffer, sort);
						else
							Operators.appendValue(buffer, sort, true);
						if(desc) {
							buffer.append(" DESC");
						}
					}
				}
			}

			// The separator is written through the same appender as the fields, expanded or raw
			// according to expand.
			if(arguments[2] != null) {
				buffer.append(" SEPARATOR ");
				if(expand)
					Operators.appendValue(buffer, arguments[2]);
				else
					Operators.appendValue(buffer, arguments[2], true);
			}
			break;
		case TYPE_XMLAGG:
			arguments = (Object[])argument;
			// For XMLAGG, slot 0 holds the single value expression and slot 1 holds the ORDER BY
			// keys in the same wrapped-for-DESC form; no separator is rendered.
			Object path2 = arguments[0];
			if (expand)
				Operators.appendValue(buffer, path2);
			else
				Operators.appendValue(buffer, path2, true);
			if(arguments[1] != null) {
				buffer.append(" ORDER BY ");
				Object[] sorts = (Object[])arguments[1];
				if(sorts != null) {
					for(int i=0; i< sorts.length; i++) {
						Object sort = sorts[i];
						boolean desc = false;
						if(sort instanceof Object[]) {
							sort = ((Object[])sort)[0];
							desc = true;
						}
						if(i> 0) {
							buffer.append(',');
						}
						if(expand)
							Operators.appendValue(buffer, sort);
						else
							Operators.appendValue(buffer, sort, true);
						if(desc) {
							buffer.append(" DESC");
						}
					}
				}
			}
			break;
		case TYPE_STRING_AGG:
			// STRING_AGG renders its whole argument array, the value and the optional separator,
			// as one comma-separated list.
			arguments = (Object[])argument;
			if(expand)
				Operators.appendArray(buffer, arguments, 0, arguments.length);
			else
				Operators.appendArrayRaw(buffer, arguments, 0, arguments.length);
			break;
		
		default:
			if(expand)
				Operators.appendValue(buffer, argument);
			else
				Operators.appendValue(buffer, argument, true);
		}
		buffer.append(')');
		return buffer;
	}

	/**
	 * Checks the type and content of the specified object
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if the objects are same, <code>false</code> otherwise
	 * @see    #hashCode
	 * @see    java.util.Hashtable
	 */
	@Override
	public boolean equals(Object obj) {
		// Wrappers are peeled off, however many layers deep, so a wrapped function compares like
		// the function inside it.
		while(obj instanceof Wrapper) {
			obj = ((Wrapper)obj).unwrap();
		}
		if (obj instanceof AggregateFunction) {
			AggregateFunction f = (AggregateFunction)obj;
			if(getType() != f.getType() || distinct != f.distinct) {
				return false;
			}
			// Type and distinct flag must already match; the arguments are then compared with
			// Equality.equal, passing false as its third flag.
			return Equality.equal(argument, f.argument, false);
		}
		return false;
	}

	/**
	 * Set the function result, which is then returned as it is by getResult.
	 * @param v the function result.
	 */
	public void setValue(Object v) {
		// Once set, getResult returns v before any type-specific computation; merge uses this to
		// load a finished result for non-numeric types.
		this.value = v;
		this.valueSet = true;
	}

	/**
	 * COUNTA counts any non-null input as one. COUNT counts numbers, booleans and strings that
	 * parse as decimals as one, and feeds any other value as null. Other types pass v on unchanged.
	 */
	private void normalizeAndAdd(Object v, int mode, String charset) throws SQLException {
		switch(type) {
		case TYPE_COUNTA:
			if (v != null) {
				v = SqlConstants.ONE;
			}
			break;
		case TYPE_COUNT:
			if(v instanceof Number || v instanceof Boolean || v instanceof String && Equality.toDecimal(v, null)!= null) {
				v = SqlConstants.ONE;
			} else {
				v = null;
			}
			break;
		}

		accumulate(v, mode, charset);
	}

	/**
	 * A two-dimensional input, such as a cell range, is walked row by row and each cell is added
	 * separately; anything else is added as one value.
	 */
	private void addValues(Object v, int mode, String charset) throws SQLException {
		if (v instanceof Object[][]) {
			Object y[][] = (Object[][])v;
			for(int i=0; i<y.length; i++) {
				for(int j=0;j<y[i].length; j++) {
					normalizeAndAdd(y[i][j], mode, charset);
				}
			}
		} else {
			normalizeAndAdd(v, mode, charset);
		}
	}

	/**
	 * Calculates the function result and return it, the input value are added before.
	 * @return the function result.
	 */
	@Override
	public Object getResult(int flag, String charset) throws SQLException {
		// Bit 0x80 asks getResult to resolve the argument and add the current input before
		// computing, so a single call both accumulates and answers.
		if ((flag & 0x80) != 0) {
			Object obj;
			switch(type) {
				default:
					obj = argument;
					break;
				case TYPE_SUMIF:
					{
						// SUMIF argument layout: slot 0 is the key range, slot 1 the criterion,
						// and an optional slot 2 the range whose values are summed; with fewer
						// than three slots the key range itself is summed.
						Object[] arr = (Object[]) argument;
						if (arr.length < 3) {
							obj = arr[0];
						} else {
							obj = arr[2];
						}
						// Both ranges are resolved, and a single value is wrapped in a one-element
						// array so the loop below can pair keys and values by index.
						Object keys = Operators.resolve(arr[0], flag, charset);
						Object[] arr1;
						if(keys instanceof Object[]) {
							arr1 = (Object[])keys;
						} else {
							arr1 = new Object[]{keys};
						}
						Object values = Operators.resolve(obj, flag, charset);
						Object[] arr2;
						if(values instanceof Object[]) {
							arr2 = (Object[])values;
						} else {
							arr2 = new Object[]{values};
						}
						// Ranges of different lengths are cut to the shorter one; five keys and
						// three values leave three pairs, and keys 4 and 5 are ignored.
						if(arr2.length != arr1.length) {
							if(arr2.length > arr1.length) {
								arr2 = ArrayUtil.copyOf(arr2, arr1.length);
							} else {
								arr1 = ArrayUtil.copyOf(arr1, arr2.length);
							}
						}
						// The criterion is evaluated once per key after its input field is set;
						// only values whose key tests true are added.
						Copyable copyable = (Copyable)arr[1];
						for (int i = 0; i < arr1.length; i++) {
							copyable.input = arr1[i];
							if(Equality.isTrue(copyable.evaluate(flag, charset), charset)) {
								addValues(arr2[i], flag, charset);
							}
						}
						break;
					}
			}
			// SUMIF has already added its matching values above.
			if(type != TYPE_SUMIF) {
				// When the unresolved argument is an array, the resolved result is treated as an
				// array too, and each element is added on its own.
				Object resolved = Operators.resolve(obj, flag, charset);
				if(obj instanceof Object[]) {
					Object[] arr = (Object[])resolved;
					for (int i = 0; i < arr.length; i++) {
						addValues(arr[i], flag, charset);
					}
				} else {
					addValues(resolved, flag, charset);
				}
			}
		}
		// A result stored through setValue ends the computation, so later calls return that same
		// object without rebuilding it.
		if (valueSet) {
			return value;
		}

		switch(type) {
		case TYPE_GROUP_CONCAT:
			// Slot 0 holds the field list, so each collected entry is a row with one value per
			// field.
			Object[] arguments = (Object[])argument;
			Object[] args = (Object[])arguments[0];
			ObjectArrayList list = (ObjectArrayList)aux;
			if(list != null) {
				list.setArray(new Object[args.length]);
			}
			// No collected rows gives null rather than an empty string.
			if(list == null || list.size() == 0) {
				return null;
			}

			// Each ORDER BY key is looked up among the fields with ArrayUtil.indexOf. Keys that
			// are not fields are dropped, and idx and desc record the field position and direction
			// of the rest.
			args = (Object[])arguments[1];
			if(args != null) {
				int[] idx = new int[args.length];
				boolean[] desc = new boolean[args.length];
				int len = 0;
				for(int j=0;j< args.length; j++) {
					Object key = args[j];
					boolean isDesc = false;
					if(key instanceof Object[]) {
						key = ((Object[])key)[0];
						isDesc = true;
					}
					int k = ArrayUtil.indexOf((Object[])arguments[0], key, true);
					if(k>=0) {
						idx[len] = k;
						desc[len] = isDesc;
						len++;
					}
				}

				// Under DISTINCT the rows were inserted with insertSorted. When the keys are
				// exactly fields 0, 1, ... in ascending order, such as ORDER BY a, b over fields
				// (a, b), len is set to 0 and no sort is done. ORDER BY b or ORDER BY a DESC still
				// sorts.
				if(distinct) {
					int j;
					for(j=0;j<len; j++) {
						if(idx[j]!=j || desc[j])
							break;
					}
					if(j==len) {
						len = 0;
					}
				}

				if(len> 0) {
					if(len != idx.length) {
						idx = ArrayUtil.copyRange(idx, 0, len);
						desc = ArrayUtil.copyRange(desc, 0, len);
					}
					list.indexesOf(idx, desc, charset);
				}
			}

			// Only the first character of the separator is used, with a comma when it is null or
			// empty; a separator of "; " therefore joins with ';' alone.
			String diviver = (String)arguments[2];
			char divide = (diviver != null && diviver.length() != 0) ? diviver.charAt(0) : ',';
			StringBuffer sb = new StringBuffer(2048);
			for(int j = 0; j< list.size(); j++) {
				args = (Object[])list.get(j);

				if(j> 0) {
					sb.append(divide);
				}
				// A single field prints its value bare, while several fields print each row in
				// braces; rows (1, x) and (2, y) with the default separator give {1,x},{2,y}.
				if(((Object[])arguments[0]).length == 1) {
					sb.append(Equality.toText(args[0], charset));
				} else {
					sb.append('{');
					for(int k=0; k< args.length; k++) {
						if(k> 0) {
							sb.append(',');
						}
						sb.append(Equality.toText(args[k], charset));
					}
					sb.append('}');
				}
			}
			setValue(sb.toString());
			break;

		case TYPE_STRING_AGG:
			arguments = (Object[])argument;
			list = (ObjectArrayList)aux;
			if(list == null || list.size() == 0) {
				return null;
			}
			String splitter;
			// A second argument is converted to a string each time the result is built. If it
			// converts to null, the values are joined with nothing between them. Unlike
			// GROUP_CONCAT, the full separator string is used.
			if(arguments.length == 2) {
				splitter = (String)BinarySource.convert(12, arguments[1], flag, charset);
			} else {
				splitter = ",";
			}
			sb = new StringBuffer(2048);
			for(int j = 0; j< list.size(); j++) {
				Object v = list.get(j);
				if(j> 0 && splitter != null) {
					sb.append(splitter);
				}
				sb.append(Equality.toText(v, charset));
			}
			setValue(sb.toString());
			break;
		case TYPE_XMLAGG:
			arguments = (Object[])argument;
			args = (Object[])arguments[0];
			list = (ObjectArrayList)aux;
			if(list != null) {
				list.setArray(new Object[args.length]);
			}
			if(list == null || list.size() == 0) {
				return null;
			}

			// The ORDER BY handling matches GROUP_CONCAT: keys are mapped to field positions,
			// unknown keys are dropped, and a DISTINCT list ordered by its leading fields
			// ascending is left unsorted.
			args = (Object[])arguments[1];
			if(args != null) {
				int[] idx = new int[args.length];
				boolean[] desc = new boolean[args.length];
				int len = 0;
				for(int j=0;j< args.length; j++) {
					Object key = args[j];
					boolean isDesc = false;
					if(key instanceof Object[]) {
						key = ((Object[])key)[0];
						isDesc = true;
					}
					int k = ArrayUtil.indexOf((Object[])arguments[0], key, true);
					if(k>=0) {
						idx[len] = k;
						desc[len] = isDesc;
						len++;
					}
				}

				if(distinct) {
					int j;
					for(j=0;j<len; j++) {
						if(idx[j]!=j || desc[j])
							break;
					}
					if(j==len) {
						len = 0;
					}
				}

				if(len> 0) {
					if(len != idx.length) {
						idx = ArrayUtil.copyRange(idx, 0, len);
						desc = ArrayUtil.copyRange(desc, 0, len);
					}
					list.indexesOf(idx, desc, charset);
				}
			}

			// Each collected value is appended to one shared child list; XmlBuilder.append returns
			// the attribute map it carries, which is passed back in with the next value.
			ObjectArrayList children = new ObjectArrayList();
			children.setKind((byte)-92);
			AttributeMap attrs = null;
			for(int j = 0; j< list.size(); j++) {
				args = (Object[])list.get(j);
				for(int k=0; k< args.length; k++) {
					attrs = XmlBuilder.append(children, attrs, args[k], charset);
				}
			}
			// When the result carries a named declaration but no version, the version is set to
			// "1.0".
			if(attrs != null && attrs.name!= null && attrs.version == null) {
				attrs.version = "1.0";
			}
			setValue(new XmlElement(children));
			break;

		case TYPE_ARRAY_AGG:
			list = (ObjectArrayList)aux;
			if(list== null || list.size() == 0) {
				return null;
			}

			// The result is an array of the collected values, in input order, or in sorted order
			// when DISTINCT used insertSorted.
			setValue(list.toArray());
			break;
		
		default:
			break;
		case TYPE_SUM:
			// Non-distinct SUM was already totalled in value by accumulate; DISTINCT SUM totals
			// the collected list here with the same operator code that accumulate uses.
			if (distinct) {
				list = (ObjectArrayList)aux;
				if(list == null || list.size() == 0) {
					return null;
				}
				value = null;
				for (int i = 0; i < list.size(); i++) {
					value = (Number)Operators.apply(1051, (Number)value, (Number)list.get(i));
				}
			}
			break;

		// Under DISTINCT, values were added with insertSorted, so the first is the least and the
		// last the greatest.
		case TYPE_MAX:
		case TYPE_MIN:
			if(distinct) {
				list = (ObjectArrayList)aux;
				if(list == null || list.size() == 0) {
					return null;
				}
				return list.get(type == TYPE_MIN ? 0 : list.size() - 1);
			}
			break;

		case TYPE_AVG:
			if(distinct) {
				list = (ObjectArrayList)aux;
				if(list == null || list.size() == 0) {
					return null;
				}
				// For DISTINCT, the sum and the count come from the collected list, so duplicate
				// inputs count once; inputs 2, 2, 4 give sum 6 and count 2.
				value = null;
				for (int i = 0; i < list.size(); i++) {
					value = (Number)Operators.apply(1051, (Number)value, (Number)list.get(i));
				}
				count = list.size();
			}

			// With no non-null input, count stays 0, and the method returns value, which is then
			// null.
			if (count > 0) {
				return (Number)Operators.apply(1054, (Number)value, Equality.ofInt(count));
			}
			break;

		case TYPE_GROUPING:
			// aux holds a pair supplied through setAux: a bit mask and another AggregateFunction
			// whose value is read. The result is 1 when the two share any bit; mask 2 with value 3
			// gives 1, and mask 4 with value 3 gives 0.
			if (aux == null) {
				return SqlConstants.ZERO;
			} else {
				return (Equality.toLong( ((Object[])aux)[0], charset) & Equality.toLong(((AggregateFunction)((Object[])aux)[1]).value, charset)) == 0 ? SqlConstants.ZERO : SqlConstants.ONE;
			}

		case TYPE_COUNT:
		case TYPE_COUNTA:
			// DISTINCT COUNT is the size of the collected list, and an empty list gives null here
			// rather than 0. Non-distinct COUNT returns the running count, which is 0 when nothing
			// was counted.
			if(distinct) {
				list = (ObjectArrayList)aux;
				if(list == null || list.size() == 0) {
					return null;
				}
				count = list.size();
			}
			return Equality.ofInt(count);
		case TYPE_STD:
		case TYPE_STDDEV:
		case TYPE_STDEV:
	        // value holds the sum S of the inputs and aux the sum Q of their squares; at least two
	        // inputs are needed.
	        if(count<= 1 || value== null) {
				return null;
			}
	        BigDecimal aux1 = Equality.toDecimal(value, charset);
	        int scale = aux1.scale();
			// Divisions use ten extra decimal digits unless the scale is already above 32767.
			if ( scale <= 32767 ) {
				scale +=10;
			}
	        // Computes (Q - S*S/n) / d, where d is n-1 for STDEV and n for STD and STDDEV. For
	        // inputs 1, 2, 3: S = 6, Q = 14 and S*S/3 = 12, so STD gives sqrt(2/3), about 0.816,
	        // and STDEV gives sqrt(2/2) = 1.0.
	        aux1 = aux1.multiply(aux1).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);
	        aux1 = Equality.toDecimal(aux, charset).subtract(aux1);
	        aux1 = aux1.divide(BigDecimal.valueOf(type != TYPE_STDEV? count: count -1), scale, BigDecimal.ROUND_HALF_UP);

	        // Rounding can leave the difference slightly negative, so a negative variance is
	        // reported as 0 before the square root.
	        double d = aux1.doubleValue();
	        if(d<0) {
	            return new Double(0);
			} else {
				return new Double(Math.sqrt(d));
			}

		case TYPE_VAR:
		case TYPE_VARP:
	        if(count<= 1 || value== null) {
				return null;
			}
	        aux1 = Equality.toDecimal(value, charset);
	        scale = aux1.scale();
			if ( scale <= 32767 ) {
				scale +=10;
			}
	        // Same sums as above, but the divisor is n-1 for VAR and n for VARP and no root is
	        // taken; inputs 1, 2, 3 give 1 for VAR and about 0.667 for VARP, returned as
	        // BigDecimal.
	        aux1 = aux1.multiply(aux1).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);
	        aux1 = Equality.toDecimal(aux, charset).subtract(aux1).divide(BigDecimal.valueOf(type != TYPE_VAR? count: count-1), scale, BigDecimal.ROUND_HALF_UP);

	        // A negative variance from rounding is returned as a Double 0, not as a BigDecimal.
	        if(aux1.doubleValue() < 0) {
	            return new Double(0);
	        }
	        return aux1;
		}

		return value;
	}

	protected void setAux(Object v) {
		this.aux = v;
	}

	// values are collected into a list and the result is computed from it
	private boolean usesState() {
		return distinct || type == TYPE_GROUP_CONCAT || type == TYPE_XMLAGG || type == TYPE_ARRAY_AGG || type == TYPE_STRING_AGG;
	}

	private synchronized void storeState(Object object, byte[] dest,  int offset, CacheConfig config) throws SQLException {
		// The store is created on first use with the configuration of that first call and reused
		// afterwards; synchronized, so concurrent first calls create only one store.
		if (state == null) {
			state = new StateStore(true, config);
		}
		state.store(object, dest, offset);
	}

	/**
	 * Add and calculate the input value for next result
	 * @param flag     execution flag.
	 * @param charset  character set.
	 * @throws SQLException when invalid value is returned.
	 */
	public void accept(int flag, String charset) throws SQLException {
		Object obj;
		switch(type) {
		case TYPE_XMLAGG:
		case TYPE_GROUP_CONCAT:
		case TYPE_STRING_AGG:
			// List aggregates keep their value expression in slot 0 of the argument array; the
			// other slots (order keys, separator) are read only when the result is built.
			obj = ((Object[])argument)[0];
			break;
		default:
			obj = argument;
			break;
		}
		obj = Operators.resolve(obj, flag, charset);
		// COUNT(*) counts every row. Non-distinct COUNT turns any non-null input into 1 and leaves
		// null as null, so it is skipped. DISTINCT COUNT keeps the actual value so that
		// insertSorted can tell duplicates apart.
		if(type == TYPE_COUNT) {
			if(argument == null) {
				obj = SqlConstants.ONE;
			} else if(obj != null && !distinct) {
				obj = SqlConstants.ONE;
			}
		}
		accumulate(obj, flag, charset);
	}

	/**
	 * Encode the aggregate function content
	 * @param config parse configuration
	 * @throws SQLException arithmetic overflow occurred
	 */
	protected static void encode(AggregateFunction func, int offset, byte[] data, int offset1, int offset2, CacheConfig config) throws SQLException {
		// Encodes one row's contribution at offset1. List types store a one-element list. COUNT
		// stores 0 for a null value and 1 otherwise. AVG and SUM store {1, x}, or {0, null} for a
		// null x.
		if(func.usesState()) {
			// Each row becomes a one-element list, so restore can feed every stored element back
			// through accumulate however many rows were later combined.
			ObjectArrayList list = new ObjectArrayList();
			switch(func.type) {
			case TYPE_XMLAGG:
			case TYPE_GROUP_CONCAT:
			case TYPE_STRING_AGG:
				list.add(Operators.resolve(((Object[])func.argument)[0], config.mode, config.charset));
				break;
			default:
				list.add(Operators.resolve(func.argument, config.mode, config.charset));
				break;
			}
			func.storeState(list, data, offset1, config);
		} else {
			switch(func.getType()) {
			case TYPE_NONE:
				// TYPE_NONE writes the function's current value instead of resolving the argument.
				NamedGzipStream.write(offset, func.value, data, offset1, offset2, config.charset);
				break;
			case TYPE_GROUPING:
				break;
			case TYPE_COUNT:
				Integer i;
				// COUNT(*) always stores 1; a counted expression stores 0 when it resolves to
				// null.
				if (func.getArgument() != null && (Operators.resolve(func.getArgument(), config.mode, config.charset)) == null) {
					i = SqlConstants.ZERO;
				} else {
					i = SqlConstants.ONE;
				}
				NamedGzipStream.write(offset, i, data, offset1, offset2, config.charset);
				break;
			
			case TYPE_AVG:
			case TYPE_SUM:
				Object obj = Operators.resolve(func.getArgument(), config.mode, config.charset);
				// The leading 1 or 0 is the row count that restore adds to count, so null inputs
				// do not shift an average.
				func.storeState(new Object[]{obj == null ? SqlConstants.ZERO : SqlConstants.ONE, obj}, data, offset1, config);
				break;
			case TYPE_STD:
		    case TYPE_STDDEV:
		    case TYPE_STDEV:
		    case TYPE_VAR:
		    case TYPE_VARP:
		        // Stores {1, x, x²} so partial sums can later be added, with 0 for a null x. x² is
		        // null when x is not decimal.
		        obj = Operators.resolve(func.getArgument(), config.mode, config.charset);
		        BigDecimal aux1 = Equality.toDecimal(obj, config.charset);
		        if(aux1!= null) {
		        	aux1 = aux1.multiply(aux1);
		        }
		        func.storeState(new Object[]{obj == null ? SqlConstants.ZERO : SqlConstants.ONE, obj, aux1}, data, offset1, config);
				break;
			default:
				obj = Operators.resolve(func.getArgument(), config.mode, config.charset);
				NamedGzipStream.write(offset, obj, data, offset1, offset2, config.charset);
			}
		}
	}

	/**
	 * Decode function value from encoded data and add it to the current content.
	 * @param charset character set used in serialization.
	 * @throws SQLException arithmetic overflow occurred
	 */
	protected void restore(int offset, byte[] data, int offset1, int offset2, int offset3, String charset) throws SQLException {
		if(usesState()) {
			// Every collected element is replayed through accumulate with offset3 as the flag, so
			// DISTINCT lists are rebuilt with insertSorted.
			ObjectArrayList list = (ObjectArrayList)state.load(data, offset1);
			for(int i=0; i< list.size(); i++) {
				accumulate(list.get(i), offset3, charset);
			}
		} else {
			switch(type) {
			case TYPE_SUM:
			case TYPE_AVG:
				Object[] arr = (Object[])state.load(data, offset1);
				// An empty accumulator takes the stored pair as it is, and later pairs are added
				// only when their count is positive; {2, 10} followed by {3, 5} leaves count 5 and
				// value 15.
				if (count == 0) {
					count = ((Number)arr[0]).intValue();
					value = arr[1];
				} else if(((Number)arr[0]).intValue()> 0) {
					count += ((Number)arr[0]).intValue();
					if (value == null) {
						value = arr[1];
					} else if (arr[1] == null) {
						break;
					} else {
						value = Equality.toDecimal(value, charset).add(Equality.toDecimal(arr[1], charset));
					}
				}
				break;

			case TYPE_STD:
		    case TYPE_STDDEV:
		    case TYPE_STDEV:
		    case TYPE_VAR:
		    case TYPE_VARP:
		    	arr = (Object[])state.load(data, offset1);
				if (count == 0) {
					count = ((Number)arr[0]).intValue();
					value = arr[1];
					aux   = arr[2];
				} else if(((Number)arr[0]).intValue()> 0) {
					count += ((Number)arr[0]).intValue();
					if (value == null) {
						value = arr[1];
						aux   = arr[2];
					} else if (arr[1] == null) {
						break;
					} else {
						value = Equality.toDecimal(value, charset).add(Equality.toDecimal(arr[1], charset));
						aux   = Equality.toDecimal(aux, charset).add(Equality.toDecimal(arr[2], charset));
					}
				}
				break;

			default:
				Object obj = NamedGzipStream.read(offset, data, offset1, offset2, charset);
				accumulate(obj, offset3, charset);
				break;
			}
		}
	}

	/**
	 * Reserve the aggregate function content
	 * @throws SQLException arithmetic overflow occurred
	 */
	protected void flushState(int offset, byte[] data, int offset1, int offset2, int offset3) throws SQLException {
		if(usesState()) {
			// Reads the state at offset1 and stores it back at the same position, only for types
			// that keep their state in the StateStore.
			state.store(state.fetch(data, offset1), data, offset1);
		} else {
			switch(type) {
			default:
				break;

			case TYPE_AVG:
			case TYPE_SUM:
			
			case TYPE_STD:
		    case TYPE_STDDEV:
		    case TYPE_STDEV:
		    case TYPE_VAR:
		    case TYPE_VARP:
				state.store(state.fetch(data, offset1), data, offset1);
				break;
			}
		}
	}

	/**
	 * Read in current content.
	 * @param data   the saved byte array data.
	 * @param charset character set used in serialization.
	 * @throws SQLException arithmetic overflow occurred
	 */
	protected void merge(int offset, byte[] data, int offset1, int offset2, String charset) throws SQLException {
		if(usesState()) {
			// For list types, the state loaded from data replaces any collected list, and a null
			// data leaves the function empty.
			reset();
			if (data != null) {
				aux = state.fetch(data, offset1);
			}
		} else {
			switch(type) {
			case TYPE_AVG:
			case TYPE_SUM:

				// Unlike restore, the loaded count and sum overwrite the running values instead of
				// being added to them.
				Object[] arr = (Object[])state.fetch(data, offset1);
				count = ((Number)arr[0]).intValue();
				value = arr[1];
				break;

			case TYPE_STD:
		    case TYPE_STDDEV:
		    case TYPE_STDEV:
		    case TYPE_VAR:
		    case TYPE_VARP:
				arr = (Object[])state.fetch(data, offset1);
				count = ((Number)arr[0]).intValue();
				value = arr[1];
				aux   = arr[2];
				break;

			default:
				// Other types load a finished result, which getResult then returns directly
				// because setValue marks it as set.
				setValue(NamedGzipStream.read(offset, data, offset1, offset2, charset));
				break;
			}
		}
	}

	/**
	 * Write out state content.
	 * @param data   the saved byte array data.
	 * @param charset character set used in serialization.
	 * @param config the parse configuraton.
	 * @throws SQLException arithmetic overfow occurred
	 */
	protected void flush(int offset, byte[] data, int offset1, int offset2, int obj_offset, String charset, CacheConfig config) throws SQLException {
		if(usesState()) {
			// The collected list is handed to the StateStore and dropped locally, so the next rows
			// start a new list.
			storeState(aux, data, offset1, config);
			aux = null;
		} else {
			switch(type) {
			case TYPE_SUM:
			case TYPE_AVG:

				// The running count and sum are written as a pair and then cleared, matching the
				// layout that merge and restore read back.
				state.store(new Object[]{Equality.ofInt(count), value}, data, offset1);
				count = 0;
				value = null;
				break;

			case TYPE_STD:
		    case TYPE_STDDEV:
		    case TYPE_STDEV:
		    case TYPE_VAR:
		    case TYPE_VARP:
				state.store(new Object[]{Equality.ofInt(count), value, aux}, data, offset1);
				count = 0;
				value = null;
				aux   = null;
				break;

			default:
				// Other types write their computed result, with obj_offset passed to getResult as
				// its flag.
				NamedGzipStream.write(offset, getResult(obj_offset, charset), data, offset1, offset2, charset);
				break;
			}
		}
	}


	private void accumulate(Object v, int flag, String charset) throws SQLException {
		switch(type) {
		default:
			// The default case covers SUM, AVG, the deviation and variance types, PRODUCT, COUNTA
			// and SUMIF: a non-null, non-Number input is converted to a decimal. The listed cases
			// keep values as they come.
			if(v != null && !(v instanceof Number)) {
				v = Equality.toDecimal(v, charset);
			}
		case TYPE_FIRST:
		case TYPE_LAST:
		case TYPE_MAX:
		case TYPE_MIN:
		case TYPE_COUNT:
		case TYPE_NONE:
		case TYPE_ARRAY_AGG:
		case TYPE_STRING_AGG:
		case TYPE_GROUP_CONCAT:
		case TYPE_XMLAGG:
		case TYPE_GROUPING:
			break;
		}


		// Under DISTINCT or for a list aggregate, inputs are only collected into aux, and
		// getResult computes the result later.
		if(usesState()) {
			if(aux == null) {
				aux = new ObjectArrayList();
			}
			ObjectArrayList list = (ObjectArrayList)aux;
			switch(type) {
			case TYPE_ARRAY_AGG:
				// ARRAY_AGG keeps null inputs, and so do DISTINCT SUM and AVG.
				if (distinct) {
					list.insertSorted(v, charset);
				} else {
					list.add(v);
				}
				break;
			case TYPE_SUM:
			case TYPE_AVG:
				if(distinct) {
					list.insertSorted(v, charset);
				} else {
					list.add(v);
				}
				break;
			// COUNT skips a null and otherwise falls through to add the value like the types
			// below.
			case TYPE_COUNT:
				if(v == null) {
					break;
				}
			case TYPE_MAX:
			case TYPE_MIN:
			case TYPE_STRING_AGG:
			case TYPE_GROUP_CONCAT:
			case TYPE_XMLAGG:
				// These types skip nulls; under DISTINCT, insertSorted keeps the list ordered,
				// which getResult relies on for MIN and MAX.
				if(v != null) {
					if(distinct) {
						list.insertSorted(v, charset);
					} else {
						list.add(v);
					}
				}
				break;

			default:
				return;
			}
		} else {
			switch(type) {
			case TYPE_COUNTA:
			case TYPE_COUNT:
				if(v!= null) {
					// Each contribution is an Integer: 1 per counted row from accept or
					// normalizeAndAdd, or a stored 0 or 1 read back by restore.
					count += ((Integer)v).intValue();
				}
				break;

			case TYPE_FIRST:
				// FIRST keeps the earliest non-null value seen; LAST keeps the most recent input,
				// null included.
				if(value== null)
					value = v;
				break;
			case TYPE_LAST:
				value = v;
				break;
			case TYPE_MAX:
				count++;
				// The first input is taken as it is; later inputs replace value when operator code
				// 1032 returns true, or 1031 for MIN.
				if(count == 1 || (Boolean)Operators.apply(1032, value, v, flag, charset))
					value = v;
				break;
			case TYPE_MIN:
				count++;
				if(count == 1 || (Boolean)Operators.apply(1031, value, v, flag, charset))
					value = v;
				break;

			case TYPE_GROUPING:
				value = v;
				break;

			case TYPE_NONE:
				value = v;
				break;
			case TYPE_AVG:
			case TYPE_SUM:
				// Null inputs are skipped and not counted. value stays null until the first
				// non-null input.
				Number v2 = (Number)v;
				if (v2 == null) {
					break;
				}
				count++;
				if (count == 1) {
					value = v2;
					// The first value is converted to a decimal when Operators.isNumber rejects
					// it, so later additions work on a numeric value.
					if (!Operators.isNumber(value)) {
						value = Equality.toDecimal(value, charset);
					}
					break;
				}
				if (value == null) {
					value = v2;
				} else {
					value = (Number)Operators.apply(1051, (Number)value, v2);
				}
				break;

			case TYPE_STD:
		    case TYPE_STDDEV:
		    case TYPE_STDEV:
		    case TYPE_VAR:
		    case TYPE_VARP:
				v2 = (Number)v;
				if(v2 == null) {
					break;
				}
		    	count++;
				if (count == 1) {
			        // The first input starts the sum S at x and the square sum Q at x*x; an input
			        // of 3 gives S = 3 and Q = 9.
			        value = aux = Equality.toDecimal(v2, charset);
			        aux = ((BigDecimal)aux).multiply((BigDecimal)aux);
			        break;
			    }

		        // Later inputs add x to S and x*x to Q as decimals; after 3 and 4 the sums are S =
		        // 7 and Q = 25.
		        BigDecimal decimal = Equality.toDecimal(v2, charset);
		        value = Equality.toDecimal(value, charset).add(decimal);
		        aux   = Equality.toDecimal(aux, charset).add(decimal.multiply(decimal));
			    break;
			case TYPE_PRODUCT:
				v2 = (Number)v;
				if (v2 == null) {
					break;
				}
				// Nulls are skipped; the first non-null input becomes value, and each further
				// input is combined with it through operator code 1053.
				if (value == null) {
					value = v2;
				} else {
					value = (Number)Operators.apply(1053, (Number)value, v2);
				}
				break;
			}
		}
	}

	@Override
	public int handle(int columnIndex, int lastPosition, String charset) throws SQLException {
		switch(type) {
		case TYPE_NONE:
			// For TYPE_NONE the argument holds the answer itself as an Integer.
			return (Integer)argument;
		case TYPE_SUM:
		case TYPE_AVG:
		case TYPE_STD:
	    case TYPE_STDDEV:
	    case TYPE_STDEV:
	    case TYPE_VAR:
	    case TYPE_VARP:
		case TYPE_GROUP_CONCAT:
		case TYPE_XMLAGG:
		case TYPE_ARRAY_AGG:
		case TYPE_STRING_AGG:
			// Sum, deviation, variance and list types, and DISTINCT COUNT, return the fixed code
			// 4; other types derive the code from getSqlType and the argument.
			return 4;
		case TYPE_COUNT:
			if(distinct) {
				return 4;
			}
			break;
		default:
			break;
		}

		return Operators.resolveSqlType(getSqlType(), argument, lastPosition, charset);
	}

	@Override
	public int getSqlType() {
		switch(type) {
		case TYPE_SUMIF:
		case TYPE_STD:
	    case TYPE_STDDEV:
	    case TYPE_STDEV:
	    case TYPE_VAR:
	    case TYPE_VARP:
			return Types.DECIMAL;
		case TYPE_PRODUCT:
		case TYPE_AVG:
			return Types.DECIMAL;
		case TYPE_COUNTA:
		case TYPE_NONE:
		case TYPE_COUNT:
		case TYPE_GROUPING:
			return Types.INTEGER;
		case TYPE_GROUP_CONCAT:
		case TYPE_STRING_AGG:
			return Types.VARCHAR;
		case TYPE_ARRAY_AGG:
			return Types.ARRAY;
		case TYPE_XMLAGG:
			return Types.SQLXML;
		default:
			// Types not handled above take their SQL type from the argument's type.
			int oldType = XPathName.sqlTypeOf(argument);

			switch(type) {
			case TYPE_FIRST:
			case TYPE_LAST:
			case TYPE_MAX:
			case TYPE_MIN:
				return oldType;
			default:
				// Whole-number argument types and the code 1116 widen to BIGINT, and any other
				// argument type gives DECIMAL; SUM over a SMALLINT column is BIGINT, and over a
				// DOUBLE column it is DECIMAL.
				switch(oldType) {
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
				case 1116:
					return Types.BIGINT;
				default:
					return Types.DECIMAL;
				}
			}
		}
	}


	/**
	 * Default serialization skips transient fields; writeState writes type, distinct and argument
	 * instead, while value, aux and count are not written at all.
	 */
	private transient int type   = TYPE_NONE;
	private transient boolean distinct;
	/**
	 * aux depends on the type: the collected-input list for DISTINCT and list aggregates, the sum
	 * of squares for the deviation and variance types, and the mask/function pair for GROUPING.
	 */
	private transient Object argument, value, aux;
	/**
	 * Not transient, so a deserialized function keeps this flag even though value itself is not
	 * written.
	 */
	private boolean valueSet;
	private transient int count;
	/**
	 * Serialized by default and created only in storeState, so storeState must have run before
	 * merge, restore, flushState or flush use the store.
	 */
	private StateStore state;
	
	/**
	 * Writes the three transient fields after the default fields; readState reads them in the same
	 * order, so the two methods must change together.
	 */
	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeBoolean(distinct);
		out.writeObject(argument);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		type = in.readInt();
		distinct = in.readBoolean();
		argument = in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	/**
	 * Mirrors writeObject: default fields first, then type, distinct and argument, while the
	 * accumulation fields start empty.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}

}

/*
 * Models one COBOL data item as an SQL column and converts Java values to and from its bytes in a
 * record. An item is built either from a parsed data description or from JDBC column metadata, and
 * each path settles the usage, byte length, SQL type and a linked picture; a third constructor
 * makes a view of one child or OCCURS element chosen by subscripts. encodeValue writes a value at
 * an offset, recursing into child items and repeated elements and falling back to encodeItem for
 * null. decodeItem reads binary, floating, packed or picture-formatted bytes back through
 * unpackToText and toJavaValue. writeClause prints the item tree as COBOL data description
 * entries. Each item's charBuffer and byteBuffer are scratch space shared by all calls on that
 * item and are locked while in use.
 */
package com.valsalia.sql.cobol;

import com.valsalia.b.ByteMover;
import com.valsalia.b.CharTrimmer;
import com.valsalia.d.ParseNode;
import com.valsalia.d.ValueSupport;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.CobolTables;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.SqlColumn;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Length, SQL type, scale, precision and value are kept by SqlColumn; getLength is overridden to
 * count group members and OCCURS, so the code below derives one element's size as
 * getLength()/occurs.
 */
class CobolItem extends SqlColumn {

	// usage codes, indexes into CobolTables.USAGE_NAMES
	protected static final int USAGE_NONE = 0;
	protected static final int USAGE_BINARY = 1;
	protected static final int USAGE_BINARY_BIG_ENDIAN = 2;
	protected static final int USAGE_FLOAT32 = 3;
	protected static final int USAGE_FLOAT64 = 4;
	protected static final int USAGE_PACKED_DECIMAL = 5;
	protected static final int USAGE_BINARY_LONG = 6;
	protected static final int USAGE_BINARY_NATIVE = 7;
	protected static final int USAGE_BINARY_RAW = 8;
	protected static final int USAGE_FLOAT32_REVERSED = 9;
	protected static final int USAGE_FLOAT64_REVERSED = 10;
	protected static final int USAGE_DISPLAY = 11;
	protected static final int USAGE_DISPLAY_1 = 12;
	protected static final int USAGE_DISPLAY_ALT = 13;
	protected static final int USAGE_DBCS = 14;
	protected static final int USAGE_PACKED_DECIMAL_ALT = 15;
	/**
	 * Codes 17, 21, 22 and 23 appear below as bare numbers; the definition constructor turns
	 * USAGE_BINARY_BIG_ENDIAN into 22 when option bit 0x2 is set and USAGE_BINARY_RAW into 23 when
	 * 0x2 or 0x200 is set, and maps them back when those bits are missing.
	 */
	protected static final int USAGE_DBCS_ALT = 16;

	protected transient int dataOffset = 0;

	protected transient int savedLength;
	String name2 = null;
	/**
	 * Bit set read throughout the codecs: 0x1 makes USAGE_BINARY_NATIVE and usage 17
	 * little-endian, while 0x2, 0x4 and 0x200 choose the packed-decimal sign codes written and
	 * accepted (0x0B, 0x0C and 0x0F as the positive code respectively, with 0x0D for negative).
	 */
	int options;
	int level;
	CobolItem parent;
	/**
	 * Child items of a group in record order; a non-null array makes this a group, whose encoding
	 * and decoding recurse into the children and whose length can be the sum of theirs.
	 */
	CobolItem[] children;

	/**
	 * Upper element count of OCCURS; together with minOccurs it is 1 for an item that does not
	 * repeat. It must stay at least 1, because element sizes are computed by dividing getLength()
	 * by it.
	 */
	int occurs = 1;
	int minOccurs = 1;
	/**
	 * Name of the item holding the actual count; here it is only printed by writeClause and tested
	 * by hasDependingOn.
	 */
	String dependingOn;

	ParseNode valueHolder;
	String redefines;

	/**
	 * Index into CobolTables.USAGE_NAMES when printed; the constructors do not leave it at
	 * USAGE_NONE, because an unset usage defaults to a display form.
	 */
	int usage;

	/**
	 * Bits as printed by writeClause: 0x1 is leading and 0x4 is separate; the definition
	 * constructor adds 0x8 or 0x2 for display items when option 0x2 is set and the separate or
	 * leading bit is missing.
	 */
	protected int signFlags;

	/**
	 * Head of a chain of PictureNode elements linked by next; its kind values steer sign handling
	 * and the choice between text and byte decoding.
	 */
	PictureNode picture = null;
	/**
	 * Scratch buffers reused by every encode and decode of this item; callers synchronize on the
	 * buffer object itself, and copyFrom gives each copy its own pair.
	 */
	CharBuilder charBuffer = null;
	ByteWriter byteBuffer = null;

	/**
	 * Copy of getSqlType() taken at the end of each constructor; the codecs switch on this copy,
	 * so a subscripted view whose reported type is JAVA_OBJECT still encodes as its element type.
	 */
	protected transient int sqlType2;

	/**
	 * Non-null only on views made by the subscript constructor; encodeItem and encodeValue then
	 * write a single element and skip copying it into the other OCCURS slots.
	 */
	protected transient int[] subscripts;

	protected transient int fieldOffset;

	int precision2;
	int scale2;

	/**
	 * Low 12 bits (mask 0xFFF) hold the digit count of a kind-4 picture node, read by
	 * getDecimalScale; the FLAG_BIT_* bits record which picture node kinds the definition
	 * constructor saw and decide how decimals are scaled in encodeValue.
	 */
	private int typeFlags;
	protected static final int FLAG_BIT_12 = 0x1000;
	protected static final int FLAG_BIT_13 = 0x2000;
	protected static final int FLAG_BIT_14 = 0x4000;
	protected static final int FLAG_BIT_15 = 0x8000;

	// default value as encoded bytes, may be null
	protected byte[] encodedValue;

	/**
	 * Set only when the description carries exactly one DefaultValue; while it is set, writeClause
	 * prints the VALUE keyword without a literal.
	 */
	protected DefaultValue defaultValue;
	protected transient boolean blankWhenZero; // BLANK WHEN ZERO
	protected transient boolean justifiedRight; // JUSTIFIED RIGHT
	protected transient int levelNumber;
	transient CobolDataItem definition;

	// 256^n, used to sign-extend values narrower than their full width
	private static final int[] BYTE_MULTIPLIERS_INT = {0, 256, 65536, 16777216};
	/**
	 * Example: a 2-byte field whose picture head has kind 5, holding 0xFF 0xFE and read back as
	 * 65534, becomes 65534 - BYTE_MULTIPLIERS_LONG[2] = 65534 - 65536 = -2.
	 */
	private static final long[] BYTE_MULTIPLIERS_LONG = {0L, 256L, 65536L, 16777216L, 4294967296L, 1099511627776L, 281474976710656L,
			72057594037927936L};

	/**
	 * Appends this item as a data description entry, then its children: seven spaces, six more per
	 * depth, a two-digit level number, the name, any PIC, USAGE, JUSTIFIED, BLANK WHEN ZERO, SIGN,
	 * VALUE, OCCURS and REDEFINES clauses, and a period.
	 */
	protected void writeClause(TextBuffer out,int depth) throws SQLException{

		// Position where this entry begins, so the wrapping loop measures and splits only the text
		// just added and does not touch earlier entries.
		int start = out.length();
		out.appendRepeated(' ',7);
		out.appendRepeated(' ',depth * 6);
		// Keeps level numbers two digits wide, so level 5 prints as "05 ".
		if(levelNumber < 10){
			out.appendChar('0');
		}
		out.appendString(levelNumber +" ");
		out.appendString(name2);

		if(picture != null){
			out.appendString(" PIC ");
			picture.render(out);
		}

		if(usage != 0){
			out.appendString(" USAGE IS ");
			out.appendString(CobolTables.USAGE_NAMES[usage]);
		}

		if(justifiedRight){
			out.appendString(" JUSTIFIED RIGHT");
		}
		if(blankWhenZero){
			out.appendString(" BLANK WHEN ZERO");
		}
		// Mask 5 tests bits 0x1 and 0x4 together; the clause appears if either is set, e.g. only
		// 0x4 yields " SIGN IS SEPARATE".
		if((signFlags & 5) != 0){
			out.appendString(" SIGN IS");
			if((signFlags & 1) != 0){
				out.appendString(" LEADING");
			}
			if((signFlags & 4) != 0){
				out.appendString(" SEPARATE");
			}
		}

		// The literal follows VALUE only when no DefaultValue object is attached; numbers print
		// with toString, and anything else is converted to ISO8859_1 text and quoted.
		Object value = getValue();
		if(value != null){
			out.appendString(" VALUE ");
			if(defaultValue == null){
				if(value instanceof Number){
					out.appendString(value.toString());
				} else{
					out.appendChar('"');
					out.appendString(ValueUtil.toText(value,"ISO8859_1"));
					out.appendChar('"');
				}
			}
		}

		// Example: occurs 5, minOccurs 1 and dependingOn "N" give " OCCURS 1 to 5 TIMES  DEPENDING
		// ON N"; the "to" range is printed only when the two counts differ.
		if(occurs != 1 || minOccurs != 1 || dependingOn != null){
			out.appendString(" OCCURS ");

			if(minOccurs != occurs){
				out.appendString(minOccurs +" to ");
			}
			if(1 != occurs){
				out.appendString(occurs +" TIMES ");
			}

			if(dependingOn != null){
				out.appendString(" DEPENDING ON ");
				out.appendString(dependingOn);
			}
		}

		if(redefines != null){
			out.appendString(" REDEFINES ");
			out.appendString(redefines);
		}
		out.appendLine(".");

		// wrap lines longer than 72 columns into continuation lines
		while(out.length() - start > 72){
			// Each pass scans back from offset 70 of the remaining text for a space, tab or line
			// break, stopping at 2 if none is found, and splits there: CR LF, six spaces and a '-'
			// are inserted before that character, and measuring resumes just after the '-'.
			int wrapAt = 70;
			int searching = 1;
			while(searching != 0 && wrapAt > 2){
				switch (out.charAt(start + wrapAt)){
					case '\t':
					case '\n':
					case '\r':
					case ' ':
						searching = 0;
						break;
					default:
						wrapAt--;
						break;
				}
			}
			start += wrapAt;
			out.insert(start++,'\r');
			out.insert(start++,'\n');
			out.insertRepeated(start,' ',6);
			start += 6;
			out.insert(start++,'-');
		}

		// Children are written after this entry's period and wrapping, each indented one depth
		// further.
		if(children != null){
			for(int k = 0;k < children.length;k++){
				children[k].writeClause(out,depth + 1);
			}
		}
	}

	/**
	 * Gives the item name; it is used in error messages when a value cannot be formatted.
	 */
	public String toLiteral(){
		return name2;
	}

	/**
	 * Uses the stored length, or for a group without one the sum of its children's lengths, which
	 * already include their own OCCURS, and then multiplies by occurs; e.g. children of 4 and 6
	 * bytes with occurs 3 give 30.
	 */
	public int getLength(){
		int length = super.getLength();
		if(length <= 0 && children != null){
			length = 0;
			for(int k = 0;k < children.length;k++){
				length += children[k].getLength();
			}
		}
		if(occurs > 1){
			length *= occurs;
		}
		return length;
	}

	/**
	 * Looks only at descendants, depth first, and returns true at the first one with a DEPENDING
	 * ON name; the item's own dependingOn is not tested.
	 */
	protected boolean hasDependingOn(){
		if(children != null){
			for(int k = 0;k < children.length;k++){
				if(children[k].dependingOn != null || children[k].hasDependingOn()){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Minimum size when each OCCURS takes its lower bound: a leaf's stored length, or the sum of
	 * the children's minima, times minOccurs. E.g. a 4-byte leaf with OCCURS 1 to 5 gives 4, and a
	 * group holding it with minOccurs 2 gives 8; minOccurs of 0 or less gives 0.
	 */
	protected int getOccursLength(){
		int length = 0;
		if(minOccurs > 0){
			if(children == null){
				length = super.getLength();
			} else{
				for(int k = 0;k < children.length;k++){
					length += children[k].getOccursLength();
				}
			}
			length *= minOccurs;
		}

		return length;
	}

	/**
	 * Returns the digit count that the definition constructor OR-ed into the low bits from a
	 * kind-4 picture node; encodeValue moves the decimal point left by this many places.
	 */
	private int getDecimalScale(){
		return typeFlags & 0xFFF;
	}

	/**
	 * Copies the base column, then, for another CobolItem, each COBOL field by assignment, so
	 * children, picture, parent and encodedValue are shared with the source. subscripts is not
	 * copied, and fresh buffers are made whenever a picture is present, so copies lock separately.
	 */
	public void copyFrom(SqlColumn other){
		super.copyFrom(other);
		if(other instanceof CobolItem){
			CobolItem src = (CobolItem)other;
			level = src.level;
			parent = src.parent;
			children = src.children;
			precision2 = src.precision2;
			scale2 = src.scale2;
			occurs = src.occurs;
			minOccurs = src.minOccurs;
			dependingOn = src.dependingOn;
			valueHolder = src.valueHolder;
			redefines = src.redefines;
			definition = src.definition;
			name2 = src.name2;
			sqlType2 = src.sqlType2;
			dataOffset = src.dataOffset;
			savedLength = src.savedLength;
			options = src.options;
			usage = src.usage;
			signFlags = src.signFlags;
			picture = src.picture;
			if(picture != null){
				charBuffer = new CharBuilder();
				byteBuffer = new ByteWriter();
			}
			typeFlags = src.typeFlags;
			encodedValue = src.encodedValue;
			defaultValue = src.defaultValue;
			blankWhenZero = src.blankWhenZero;
			justifiedRight = src.justifiedRight;
			levelNumber = src.levelNumber;
		}
	}

	/**
	 * Walks down from parent, which must not be null. When the current node repeats, one subscript
	 * is taken as its element index and only checked for being negative, and the next subscript
	 * picks a child. The walk stops at a leaf, at an invalid child index, or when subscripts run
	 * out; reaching a repeating node with none left marks the view out of range. E.g. parent
	 * OCCURS 3 with {1, 0} descends into child 0, and a leaf with OCCURS 5 and {2} stays on the
	 * leaf as one element.
	 */
	protected CobolItem(CobolItem parent,int[] subscripts){
		CobolItem node = parent;
		int outOfRange = 0;

		if(subscripts != null){
			int k = 0;
			while(k < subscripts.length){
				if(node.occurs != 1){
					if(subscripts[k] < 0){
						outOfRange = 1;
					}
					k++;
				}
				if(k >= subscripts.length || node.children == null || subscripts[k] < 0|| subscripts[k] >= node.children.length){
					break;
				}
				node = node.children[subscripts[k]];
				k++;
				if(k >= subscripts.length && node.occurs != 1){
					outOfRange = 1;
				}
			}
		}

		// The view takes every field of the selected node, then its SQL type: JAVA_OBJECT when out
		// of range, the node's own type for a leaf, and for a group whatever copyFrom brought.
		// parent and level are then reset to those of the given parent.
		copyFrom(node);
		sqlType2 = node.sqlType2;
		if(outOfRange != 0){
			setSqlType(Types.JAVA_OBJECT);
		} else{
			if(node.children == null){
				setSqlType(node.sqlType2);
			}
		}
		level = parent.level;
		this.parent = parent;
		this.subscripts = subscripts;
	}

	/**
	 * Builds an item from a parsed description in a fixed order: copy the description's fields,
	 * size and type the item from the picture, settle the usage, adjust it for the option bits,
	 * check the usage against the picture and set scale and typeFlags, apply and pre-encode any
	 * default value, and finally record sqlType2.
	 */
	protected CobolItem(int options,CobolDataItem definition,String charset) throws SQLException{
		this.definition = definition;
		this.options = options;
		name2 = definition.name;
		usage = definition.usage;
		redefines = definition.redefines;
		signFlags = definition.signKind;

		blankWhenZero = definition.isSynchronized;
		justifiedRight = definition.isJustified;
		this.levelNumber = definition.level;

		this.picture = definition.picture;
		if(this.picture != null){
			// Both calls receive this item; storageSize is called again below each time the usage
			// or the options change.
			setLength(this.picture.storageSize(this));
			setSqlType(this.picture.nextState(this));

			charBuffer = new CharBuilder();
			byteBuffer = new ByteWriter();
		}

		// Without an explicit usage an item becomes DISPLAY, except that a VARCHAR picture
		// containing a node of kind 18 or 19 makes it USAGE_DISPLAY_1.
		if(this.usage == USAGE_NONE){
			if(this.picture == null || getSqlType() != Types.VARCHAR){
				this.usage = USAGE_DISPLAY;
			} else{
				for(PictureNode pic = this.picture;pic != null;pic = pic.next){
					if(pic.kind == 18 || pic.kind == 19){
						this.usage = USAGE_DISPLAY_1;
						break;
					}
				}
				if(this.usage == USAGE_NONE){
					this.usage = USAGE_DISPLAY;
				}
			}
		}

		// Reconciles usage with the option bits. 0x2 selects usage 22 for big-endian binary, and
		// 0x2 or 0x200 selects 23 for raw binary; 22 reverts without 0x2, and 23 reverts unless
		// both bits are set. For packed decimal, 0x2 clears 0x4 and its absence sets 0x4, and
		// DISPLAY with 0x2 gains sign bits 0x8 and 0x2 unless separate or leading is already set.
		// Each change re-sizes the item from the picture.
		switch (this.usage){
			case USAGE_BINARY_BIG_ENDIAN:
				if((options & 2) != 0){
					this.usage = 22;
					if(this.picture != null){
						setLength(this.picture.storageSize(this));
					}
				}
				break;
			case USAGE_PACKED_DECIMAL:
			case USAGE_PACKED_DECIMAL_ALT:
				if((this.options & 2) != 0){
					if((this.options & 4) != 0){
						this.options ^= 4;
						if(this.picture != null){
							setLength(this.picture.storageSize(this));
						}
					}
				} else{
					this.options |= 4;
					if(this.picture != null){
						setLength(this.picture.storageSize(this));
					}
				}
				break;
			case USAGE_BINARY_RAW:
				if((options & 2) != 0 || (options & 0x200) != 0){
					this.usage = 23;
					if(this.picture != null){
						setLength(this.picture.storageSize(this));
					}
				}
				break;
			case USAGE_DISPLAY:
				if((options & 2) != 0){
					if((signFlags & 4) == 0){
						signFlags |= 8;
					}
					if((signFlags & 1) == 0){
						signFlags |= 2;
					}
					if(this.picture != null){
						setLength(this.picture.storageSize(this));
					}
				}
				break;
			case 22:
				if((options & 2) == 0){
					this.usage = USAGE_BINARY_BIG_ENDIAN;
					if(this.picture != null){
						setLength(this.picture.storageSize(this));
					}
				}
				break;
			case 23:
				if((options & 2) == 0 || (options & 0x200) == 0){
					this.usage = USAGE_BINARY_RAW;
					if(this.picture != null){
						setLength(this.picture.storageSize(this));
					}
				}
				break;
			default:
				break;
		}

		// Binary and packed usages need a picture; for a DECIMAL item the scale is what
		// countDigits returns, and a kind-6 node sets FLAG_BIT_15. Float usages must have no
		// picture and get REAL or DOUBLE with 4 or 8 bytes, and DBCS usages are rejected.
		switch (this.usage){
			case USAGE_BINARY:
			case USAGE_BINARY_BIG_ENDIAN:
			case USAGE_PACKED_DECIMAL:
			case USAGE_BINARY_LONG:
			case USAGE_BINARY_NATIVE:
			case USAGE_BINARY_RAW:
			case USAGE_PACKED_DECIMAL_ALT:
			case 17:
			case 21:
			case 22:
			case 23:
				if(this.picture == null){
					throw ErrorFactory.create(CobolTables.USAGE_NAMES[this.usage] + "' need a pictrue string" + this.name2,139264);
				}
				if(getSqlType() == Types.DECIMAL){
					setScale(this.picture.countDigits(this));
					for(PictureNode pic = this.picture;pic != null;pic = pic.next){
						switch (pic.kind){
							case 6:
								typeFlags |= FLAG_BIT_15;
								break;
							default:
								break;
						}
					}
				}
				break;

			case USAGE_FLOAT32:
			case USAGE_FLOAT32_REVERSED:
				setSqlType(Types.REAL);
				if(this.picture != null){
					throw ErrorFactory.create(CobolTables.USAGE_NAMES[this.usage] + " needn't " + this.picture,139264);
				}
				setLength(4);
				break;

			case USAGE_FLOAT64:
			case USAGE_FLOAT64_REVERSED:
				setSqlType(Types.DOUBLE);
				if(this.picture != null){
					throw ErrorFactory.create(CobolTables.USAGE_NAMES[this.usage] + " needn't " + this.picture,139264);
				}
				setLength(8);
				break;

			case USAGE_DBCS:
			case USAGE_DBCS_ALT:
				throw ErrorFactory.create(CobolTables.USAGE_NAMES[this.usage] + " doesn't supported now. Please email support@vendor.example .",40960);

			// Display items: without a picture the item is VARCHAR. A DECIMAL picture sets the
			// scale and rebuilds typeFlags: a kind-4 node sets FLAG_BIT_14 if it ends the chain
			// and FLAG_BIT_13 otherwise and adds its count to the low bits, and a kind-17 node
			// sets FLAG_BIT_12.
			default:
				if(this.picture == null){
					setSqlType(Types.VARCHAR);
				} else if(getSqlType() == Types.DECIMAL){
					setScale(this.picture.countDigits(this));
					typeFlags = 0;
					for(PictureNode pic = this.picture;pic != null;pic = pic.next){
						switch (pic.kind){
							case 4:
								if(pic.next == null){
									typeFlags |= FLAG_BIT_14;
								} else{
									typeFlags |= FLAG_BIT_13;
								}
								typeFlags |= pic.count;
								break;
							case 17:
								typeFlags |= FLAG_BIT_12;
								break;
							default:
								break;
						}
					}
				}
				break;
		}

		// A default must be a one-element DefaultValue array that resolveDefault turns into a
		// non-null value; any other form throws.
		if(definition.value != null){
			Object value = null;
			if(definition.value instanceof DefaultValue[] && ((DefaultValue [])definition.value).length == 1){
				this.defaultValue = ((DefaultValue [])definition.value)[0];
				value = DefaultValue.resolveDefault(this.defaultValue,this);
			}
			if(value == null){
				throw ErrorFactory.create(this.name2+" has an unsupported default value. Please email support@vendor.example .", 40960);
			}
			setValue(value);
		}

		// Values that ValueSupport.isDynamic does not flag are encoded once here over the whole
		// length, including every OCCURS element, so encodeDefault can copy the bytes instead of
		// reformatting them.
		if(getValue() != null&& ! ValueSupport.isDynamic(getValue())){
			encodedValue = new byte[getLength()];
			encodeValue(encodedValue, 0, encodedValue.length, this, getValue(),charset);
		}

		// Taken last so that it reflects every type change made above.
		sqlType2 = getSqlType();
	}

	/**
	 * Builds an item from JDBC column metadata.
	 */
	protected CobolItem(ColumnInfo meta,String charset) throws SQLException{

		// For an ARRAY column, arrayDimensions supplies the element type and two more ColumnInfo
		// arguments in slots 0 to 2, and sizes from slot 3 on, whose positive entries are
		// multiplied into occurs and minOccurs; e.g. {INTEGER, a, b, 3, 4} gives 12 elements.
		// Without dimensions the element is typed JAVA_OBJECT.
		if(meta.getType() == Types.ARRAY){
			ColumnInfo elementMeta;
			int[] arrayDimensions = meta.getArrayDimensions();
			if(arrayDimensions == null){
				elementMeta = new ColumnInfo(Types.JAVA_OBJECT,0,0,null);
			} else{
				int product = 1;
				for(int k = 3;k < arrayDimensions.length;k++){
					if(arrayDimensions[k] > 0){
						product *= arrayDimensions[k];
					}
				}
				this.minOccurs = product;
				this.occurs = product;
				elementMeta = new ColumnInfo(arrayDimensions[0], arrayDimensions[1], arrayDimensions[2], null);
			}
			elementMeta.setName(meta.getName());
			meta = elementMeta;
		}

		// Decimal columns that report no precision are treated as having 8 digits.
		if((meta.getType() == Types.NUMERIC || meta.getType() == Types.DECIMAL) && meta.getPrecision()<=0){
			meta.setPrecision(8);
		}

		// meta is not a CobolItem, so only the base column fields are taken, and the occurs and
		// minOccurs set above survive.
		copyFrom(meta);

		levelNumber = 1;
		name2 = meta.getName();
		if("FILLER".equalsIgnoreCase(name2)){
			name2 = "FILLER";
		}

		// Each SQL type picks a usage, a byte length and a picture. getLength multiplies the base
		// length set here by occurs, so getLength()/occurs in the pictures recovers that base
		// length.
		switch (getSqlType()){

			// Booleans become a one-digit DISPLAY integer.
			case Types.BIT:
			case Types.BOOLEAN:
				this.usage = USAGE_DISPLAY;
				setSqlType(Types.INTEGER);
				setLength(1);
				this.picture = new PictureNode(10, getLength() / occurs);
				break;

			// TINYINT is stored as 2-byte binary with a three-digit picture, BIGINT as 8 bytes
			// with 18 digits, and INTEGER below as 4 bytes with 9 digits.
			case Types.TINYINT:
				this.usage = USAGE_BINARY;
				setSqlType(Types.INTEGER);
				setLength(2);
				this.picture = new PictureNode(5, 1);
				this.picture.append2(new PictureNode(10, 3));
				break;

			case Types.BIGINT:
				this.usage = USAGE_BINARY;
				setLength(8);
				this.picture = new PictureNode(5, 1);
				this.picture.append2(new PictureNode(10, 18));
				break;

			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.OTHER:
			case 1113:
			case 1114:
			case 1117:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				// Large and unrecognized object types become text fields of their reported length,
				// or 256 bytes when none is reported.
				if(getLength() <= 0){
					setLength(256);
				}
				setSqlType(Types.VARCHAR);
				this.usage = USAGE_DISPLAY;
				this.picture = new PictureNode(7, getLength() / occurs);
				break;

			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				setSqlType(Types.VARCHAR);
				this.usage = USAGE_DISPLAY;
				this.picture = new PictureNode(7, getLength() / occurs);
				break;

			// With no scale the field is precision+1 characters, one extra for the leading kind-13
			// node; with a scale, capped at the precision, it is precision+2, adding the kind-23
			// node. E.g. precision 7 and scale 2 give length 9 = 1 + 5 integer digits + 1 + 2
			// fraction digits.
			case Types.NUMERIC:
			case Types.DECIMAL:
				if(getScale() <= 0){
					setScale(0);
					setLength(getPrecision() + 1);
				} else{
					if(getScale() > getPrecision()){
						setScale(getPrecision());
					}
					setLength(getPrecision() + 2);
				}
				this.usage = USAGE_DISPLAY;
				setSqlType(Types.DECIMAL);

				this.picture = new PictureNode(13, 1);
				if(getScale() <= 0){
					this.picture.append2(new PictureNode(10, getLength() / occurs - 1));
				} else{
					this.picture.append2(new PictureNode(10, getLength() / occurs - getScale() - 2));
					this.picture.append2(new PictureNode(23, 1));
					this.picture.append2(new PictureNode(10, getScale()));
				}
				break;

			case Types.INTEGER:
				this.usage = USAGE_BINARY;
				setLength(4);
				this.picture = new PictureNode(5, 1);
				this.picture.append2(new PictureNode(10, 9));
				break;

			// SMALLINT becomes a 3-byte packed integer with five digits; packing two digits per
			// byte leaves one nibble for the sign. Option 0x4 is set unless 0x2 is.
			case Types.SMALLINT:
				this.usage = USAGE_PACKED_DECIMAL_ALT;
				if((options & 2) == 0){
					options |= 4;
				}
				setSqlType(Types.INTEGER);
				setLength(3);
				this.picture = new PictureNode(5, 1);
				this.picture.append2(new PictureNode(10, 5));
				break;

			// FLOAT and 1112 become DOUBLE and then share the 8-byte float usage.
			case Types.FLOAT:
			case 1112:
				setSqlType(Types.DOUBLE);
				// falls through
			case Types.DOUBLE:
				this.usage = USAGE_FLOAT64;
				setLength(8);
				break;

			case Types.REAL:
				this.usage = USAGE_FLOAT32;
				setLength(4);
				break;

			// Dates, times and timestamps are carried as text of 10, 8 and 19 characters.
			case Types.DATE:
				setSqlType(Types.VARCHAR);
				setLength(10);
				this.usage = USAGE_DISPLAY;
				this.picture = new PictureNode(7, getLength() / occurs);
				break;
			case Types.TIME:
				setSqlType(Types.VARCHAR);
				setLength(8);
				this.usage = USAGE_DISPLAY;
				this.picture = new PictureNode(7, getLength() / occurs);
				break;
			case Types.TIMESTAMP:
				setSqlType(Types.VARCHAR);
				setLength(19);
				this.usage = USAGE_DISPLAY;
				this.picture = new PictureNode(7, getLength() / occurs);
				break;

			// Same 3-byte packed layout as SMALLINT, but the digit node's count is the element
			// size, 3.
			case 1115:
				this.usage = USAGE_PACKED_DECIMAL_ALT;
				if((options & 2) == 0){
					options |= 4;
				}
				setSqlType(Types.INTEGER);
				setLength(3);
				this.picture = new PictureNode(5, 1);
				this.picture.append2(new PictureNode(10, getLength() / occurs));
				break;

			// Packed like 1115, but with a single digit node and no kind-5 head node.
			case 1116:
				this.usage = USAGE_PACKED_DECIMAL_ALT;
				if((options & 2) == 0){
					options |= 4;
				}
				setSqlType(Types.INTEGER);
				setLength(3);
				this.picture = new PictureNode(10, getLength() / occurs);
				break;

			// 1132, 1133 and SQLXML become text fields, 1024 bytes long when no length is
			// reported.
			case 1132:
			case 1133:
			case Types.SQLXML:
				if(getLength() <= 0){
					setLength(1024);
				}
				setSqlType(Types.VARCHAR);
				this.usage = USAGE_DISPLAY;
				this.picture = new PictureNode(7, getLength() / occurs);
				break;
			default:
				throw ErrorFactory.create(name2 + " has an unsupported SQL type:"
								+ getTypeDeclaration(),40960);
		}

		// Float types keep a null picture and get no buffers; their encode and decode paths do not
		// use them.
		if(this.picture != null){
			charBuffer = new CharBuilder();
			byteBuffer = new ByteWriter();
		}

		if(getValue() != null&& ! ValueSupport.isDynamic(getValue())){
			encodedValue = new byte[getLength()];
			encodeValue(encodedValue, 0, encodedValue.length, this, getValue(),charset);
		}

		sqlType2 = getSqlType();
	}

	/**
	 * Writes the bytes for a null value and returns how many were written. A group writes each
	 * child in turn; a leaf zero-fills one element and then sets a usage-specific marker. Unless
	 * the item is a subscripted view, the element just written is then copied into the remaining
	 * OCCURS slots.
	 */
	protected static final int encodeItem(byte[] bytes, int offset,
			int length, CobolItem item,String charset) throws SQLException{
		int written = 0;
		if(item.children != null){
			for(int childIndex = 0;childIndex < item.children.length;childIndex++){
				int n = encodeItem(bytes, offset, length, item.children[childIndex],charset);
				offset += n;
				length -= n;
				written += n;
			}
			if(item.occurs > 1 && item.subscripts == null){
				int elementSize = written;
				for(int copy=1;copy<item.occurs;copy++){
					System.arraycopy(bytes, offset - elementSize, bytes, offset, elementSize);
					offset += elementSize;
					written += elementSize;
				}
			}
			return written;
		}

		final int size = item.getLength() / item.occurs;

		ByteArrays.fill(bytes,offset,size,(byte)0);

		switch (item.usage){

			// Little-endian native binary (option 0x1) puts 0x80 in its last byte; other binary
			// usages and the big-endian floats put it in the first byte. Over 4 or 8 bytes that
			// pattern reads back as Integer.MIN_VALUE or Long.MIN_VALUE, which decodeItem returns
			// as null.
			case USAGE_BINARY_NATIVE:
			case 17:
				if((item.options & 1) != 0){
					bytes[offset + size - 1] = ( byte ) 0x80;
					break;
				}
				// falls through
			case USAGE_BINARY:
			case USAGE_BINARY_BIG_ENDIAN:
			case USAGE_FLOAT32:
			case USAGE_FLOAT64:
			case USAGE_BINARY_LONG:
			case USAGE_BINARY_RAW:
			case 21:
				bytes[offset] = ( byte ) 0x80;
				break;

			// Packed null marker: nothing with option 0x200; with a separate sign, 0x80 (neither
			// 0x2 nor 0x4 set) or 0x0D in the leading or trailing sign byte; otherwise a kind-5
			// picture gets that code in the last byte.
			case USAGE_PACKED_DECIMAL:
			case USAGE_PACKED_DECIMAL_ALT:
				if((item.options & 0x200) != 0){
					break;
				}
				if((item.signFlags & 4) != 0){
					if((item.options & 2) == 0
									&& (item.options & 4) == 0){
						if((item.signFlags & 1) != 0){
							bytes[offset] = ( byte ) 0x80;
						} else{
							bytes[offset + size - 1] = ( byte ) 0x80;
						}
					} else{
						if((item.signFlags & 1) != 0){
							bytes[offset] = 0x0D;
						} else{
							bytes[offset + size - 1] = 0x0D;
						}
					}
				} else{
					if(item.picture.kind == 5){
						if((item.options & 2) == 0
										&& (item.options & 4) == 0){
							bytes[offset + size - 1] = ( byte ) 0x80;
						} else{
							bytes[offset + size - 1] = 0x0D;
						}
					}
				}
				break;
			// Little-endian floats mark their last byte, usage 22 ends in 0x0D, and usage 23 stays
			// all zero.
			case USAGE_FLOAT32_REVERSED:
			case USAGE_FLOAT64_REVERSED:
				bytes[offset + size - 1] = ( byte ) 0x80;
				break;
			case 22:
				bytes[offset + size - 1] = 0x0D;
				break;
			case 23:
				break;
			// Display items let the picture write its own null form.
			default:
				if(item.picture != null){
					item.picture.encodeInto(bytes, offset, item,charset);
				}
				break;
		}

		int result = size;
		// Example: a 4-byte element with occurs 3 is copied forward twice and 12 is returned.
		if(item.occurs > 1 && item.subscripts == null){
			int elementSize = result;
			for(int copy=1;copy<item.occurs;copy++) { // duplicate occurs times
				System.arraycopy(bytes, offset, bytes, offset + elementSize,elementSize);
				offset += elementSize;
				result += elementSize;
			}
		}

		return result;
	}

	/**
	 * Writes a column's default: a value that is set and is not the cached encodedValue array is
	 * evaluated by ValueSupport.evaluate with flags and then encoded; otherwise length bytes are
	 * copied from encodedValue.
	 */
	protected static final void encodeDefault(byte[] bytes, int offset,int length, CobolItem item,int flags,String charset)
			throws SQLException{
		
		if(item.getValue() != null&& item.getValue() != item.encodedValue){
			encodeValue(bytes, offset, length, item, ValueSupport.evaluate(item.getValue(), flags,charset),charset);
		} else{
			System.arraycopy(item.encodedValue, 0, bytes, offset, length);
		}
	}

	/**
	 * Writes the low width bytes of value big-endian; the shifted remainder must then be 0 or -1,
	 * meaning the value fits in width bytes as a signed number. E.g. -2 in one byte writes 0xFE
	 * and leaves -1, while 300 leaves 1 and throws.
	 */
	private static final void writeLong(long value, byte[] bytes, int offset,int width) throws SQLException{
		final long original = value;
		for(int k = width - 1; k >= 0; k--){
			bytes[offset + k] = ( byte ) (value & 0xFF);
			value = value >> 8;
		}
		if(value != 0L && value != -1L){
			throw ErrorFactory.create(original+" beyong "+width +" byte",139264);
		}
	}

	/**
	 * Same check for an int; with a width over 4 the extra high bytes become 0 or 0xFF.
	 */
	private static final void writeInt(int value, byte[] bytes, int offset,int width) throws SQLException{
		final int original = value;
		for(int k = width - 1; k >= 0; k--){
			bytes[offset + k] = ( byte ) (value & 0xFF);
			value = value >> 8;
		}
		if(value != 0 && value != -1){
			throw ErrorFactory.create(original+" beyong "+width +" byte",139264);
		}
	}

	/**
	 * Encodes value into one item's slot and returns the number of bytes it accounts for. Groups
	 * take a record image or an Object[] per child or per element row; repeating leaves take an
	 * array, or a String split into one; null goes to encodeItem; otherwise the usage picks
	 * binary, float or picture-formatted output.
	 */
	protected static final int encodeValue(byte[] bytes, int offset, int length, CobolItem item, Object value,String charset)
			throws SQLException{

		if(item.children != null){

			// A non-array value for a group is read as a raw record image: its bytes are cut into
			// child-sized slices, and each slice is decoded with decodeItem (flags 96), so the
			// children below receive typed values. A value shorter than the group shortens the
			// last slices.
			if( ! (value instanceof Object[])){
				byte[] raw = ValueUtil.toBytes(value,charset);
				if(raw != null){
					// split the raw bytes into one value per child
					Object[] parts = new Object[item.children.length];
					int consumed = 0;
					for(int idx=0;idx<item.children.length;idx++){
						int partLength = item.children[idx].getLength();
						if(consumed + partLength > raw.length){
							partLength = raw.length - consumed;
						}
						parts[idx] = decodeItem(raw, consumed, partLength, item.children[idx],96,charset);
						consumed += partLength;
					}
					value = parts;
				}
			}
			if(value instanceof Object []){
				int written = 0;
				Object[] parts = (Object [])value;
				// For a repeating group each part is one element: a null part writes each child's
				// null bytes, and any other part must be an Object[] with one entry per child.
				// Rows are written one after another.
				if(item.occurs != 1 || item.minOccurs != 1){
					for(int idx=0;idx<parts.length;idx++){
						if(parts[idx] == null){
							for(int child=0;child<item.children.length;child++){
								int n = encodeValue(bytes, offset, length, item.children[child], null,charset);
								offset += n;
								length -= n;
								written += n;
							}
						} else{
							if( ! (parts[idx] instanceof Object[])
										|| ((Object [])parts[idx]).length!=item.children.length){
								throw ErrorFactory.create(parts[idx]+" can't be formatted into virtual column "+item.toLiteral(), 40960);
							}
							Object[] row = ((Object [])parts[idx]);
							for(int child=0;child<item.children.length;child++){
								int n = encodeValue(bytes, offset, length, item.children[child],row[child],charset);
								offset += n;
								length -= n;
								written += n;
							}
						}
					}
					return written;
				} else if(parts.length==item.children.length){
					for(int idx=0;idx<item.children.length;idx++){
						int n = encodeValue(bytes, offset, length, item.children[idx],parts[idx],charset);
						offset += n;
						length -= n;
						written += n;
					}
					return written;
				}
			}
		}

		// A repeating leaf takes the first min(parts, occurs) entries and encodes each through a
		// one-element view at its slot, then returns the whole length, leaving unfilled slots as
		// they were. E.g. occurs 5, 4-byte elements and 3 parts write bytes 0 to 11 and return 20.
		if((item.occurs != 1 || item.minOccurs != 1) && item.subscripts == null){
			if(value instanceof String){
				value = ValueSupport.splitElements((String)value);
			}
			if(value instanceof Object[]){
				Object[] parts = (Object[])value;
				int count = parts.length < item.occurs ? parts.length : item.occurs;
				for(int idx=0;idx<count;idx++){
					CobolItem element = new CobolItem(item, new int[]{idx});
					encodeValue(bytes, offset+idx*item.getLength()/item.occurs, item.getLength()/item.occurs, element, parts[idx],charset);
				}
				return item.getLength();
			}
		}

		if(value == null){
			return encodeItem(bytes, offset, length, item,charset);
		}

		switch (item.usage){
			case USAGE_BINARY:
			case USAGE_BINARY_BIG_ENDIAN:
			case USAGE_BINARY_LONG:
			case USAGE_BINARY_NATIVE:
			case USAGE_BINARY_RAW:
			case 17:
			case 21:
				// Binary numbers are converted per sqlType2 and written big-endian; exact 8-byte
				// or 4-byte fields use ByteUtil.putLong or putInt, and other widths go through
				// writeLong or writeInt with their range check.
				switch (item.sqlType2){
					case Types.NUMERIC:
					case Types.DECIMAL:
						// scaled stays Long.MIN_VALUE unless the value converts and the typeFlags
						// condition holds. With a positive scale and FLAG_BIT_13 or FLAG_BIT_15
						// the point moves right, so 12.34 at scale 2 is stored as 1234; with no
						// scale and FLAG_BIT_14 it moves left by getDecimalScale, so 1200 with 2
						// becomes 12.
						long scaled = Long.MIN_VALUE;
						BigDecimal decimal = ValueUtil.toBigDecimal(value, item.getScale(),charset);
						if(decimal != null){
							if(item.getScale() > 0){
								if((item.typeFlags&FLAG_BIT_13)!=0 || (item.typeFlags&FLAG_BIT_15)!=0){
									scaled = decimal.movePointRight(item.getScale()).longValue();
								}
							} else{
								if((item.typeFlags&FLAG_BIT_14)!=0){
									scaled = decimal.movePointLeft(item.getDecimalScale()).longValue();
								}
							}
						}
						switch(item.getLength()/item.occurs){
						case 8:
							ByteUtil.putLong(scaled, bytes, offset, 8);
							break;
						default:
							writeLong(scaled, bytes, offset, item.getLength() / item.occurs);
						}
						break;
					case Types.BIGINT:
						final long numeric = ValueUtil.toLong(value,charset);
						switch(item.getLength()/item.occurs){
						case 8:
							ByteUtil.putLong(numeric, bytes, offset, 8);
							break;
						default:
							writeLong(numeric, bytes, offset, item.getLength() / item.occurs);
						}
						break;
					case Types.INTEGER:
						final int i = ValueUtil.toInt(value,charset);
						switch(item.getLength()/item.occurs){
						case 4:
							ByteUtil.putInt(i, bytes, offset, 4);
							break;
						default:
							writeInt(i, bytes, offset, item.getLength() / item.occurs);
						}
						break;
					default:
						break;
				}
				// little-endian layout
				if((item.options & 1) != 0){
					switch (item.usage){
						case USAGE_BINARY_NATIVE:
						case 17:
							ByteArrays.reverse(bytes, offset, item.getLength() / item.occurs);
							break;
						default:
							break;
					}
				}
				break;
			case USAGE_FLOAT32:
			case USAGE_FLOAT32_REVERSED:
				// Float bits are written big-endian for USAGE_FLOAT32 and little-endian for the
				// reversed form; doubles below follow the same rule.
				int floatBits = Float.floatToIntBits(ValueUtil.toFloat(value,charset));
				switch (item.usage){
					case USAGE_FLOAT32:
						ByteUtil.putInt(floatBits, bytes, offset, 4);
						break;
					case USAGE_FLOAT32_REVERSED:
						ByteUtil.putIntLittleEndian(floatBits, bytes, offset, 4);
						break;
				}
				break;

			case USAGE_FLOAT64:
			case USAGE_FLOAT64_REVERSED:
				long doubleBits = ValueUtil.toDoubleBits(value,charset,null);
				switch (item.usage){
					case USAGE_FLOAT64:
						ByteUtil.putLong(doubleBits, bytes, offset, 8);
						break;
					case USAGE_FLOAT64_REVERSED:
						ByteUtil.putLongLittleEndian(doubleBits, bytes, offset, 8);
						break;
				}
				break;

			default:

				if(item.picture == null){
					throw ErrorFactory.create(value+" can't be formatted into virtual column "+item.toLiteral(), 40960);
				}

				// Numbers are formatted as magnitudes: truncated is set when the value is negative
				// or does not convert, and it tells formatNumericField or the picture to write the
				// negative sign, such as the 0x0D packed sign nibble.
				boolean truncated = false;
				format:
				switch (item.sqlType2){
					case Types.BIGINT:
						value = ValueUtil.toLongObject(value,charset);
						if(value == null){
							truncated = true;
						} else if(((Number)value).longValue() < 0){
							truncated = true;
							value = ValueUtil.boxLong( -((Number)value).longValue());
						}
						break;

					case Types.INTEGER:
						value = ValueUtil.toIntegerObject(value,charset);
						if(value == null){
							truncated = true;
						} else if(((Number)value).intValue() < 0){
							truncated = true;
							value = ValueUtil.boxInt( -((Number)value).intValue());
						}
						break;

					case Types.NUMERIC:
					case Types.DECIMAL:
						value = ValueUtil.toBigDecimal(value, item.getScale(), charset);
						if(value == null){
							truncated = true;
						} else if(((BigDecimal)value).signum() < 0){
							truncated = true;
							value = ((BigDecimal)value).negate();
						}
						if(value != null){
							switch (item.usage){
								case USAGE_DISPLAY:
								case USAGE_DISPLAY_1:
								case USAGE_DISPLAY_ALT:
									// Display decimals with FLAG_BIT_12 are formatted entirely by
									// PictureNode.formatFloat and leave the switch through the
									// label, skipping the point shifting below.
									if((item.typeFlags & FLAG_BIT_12) != 0){
										synchronized (item.charBuffer){
											value = PictureNode.formatFloat(item.charBuffer,item.picture.countLength(item), item.getScale(),value.toString());
											break format;
										}
									}
									break;
								default:
									break;
							}
							// Other decimals become an unscaled digit string under the same
							// typeFlags rules as binary, so 12.34 at scale 2 with FLAG_BIT_13
							// becomes "1234".
							if(item.getScale() > 0){
								if((item.typeFlags&FLAG_BIT_13)!=0 || (item.typeFlags&FLAG_BIT_15)!=0){
									value = ((BigDecimal)value).movePointRight(item.getScale()).longValue()+"";
								}
							} else if((item.typeFlags&FLAG_BIT_14)!=0){
								value = ((BigDecimal)value).movePointLeft(item.getDecimalScale()).longValue()+"";
							}
						}
						break;
					default:
						break;
				}

				// The shared byteBuffer is refilled under its lock: formatNumericField turns the
				// value's ISO8859_1 text into field bytes, which must be exactly one element long,
				// except that VARCHAR text that is too long is cut to fit. Only
				// byteBuffer.length() bytes are copied, so shorter VARCHAR text leaves the rest of
				// the slot untouched.
				synchronized (item.byteBuffer){
					item.byteBuffer.setLength(0);
					item.byteBuffer.write(ValueUtil.toBytes(ValueUtil.toText(value,charset),"ISO8859_1"));

					formatNumericField(item, item.byteBuffer, truncated);

					if(item.byteBuffer.length() != item.getLength() / item.occurs){

						if(item.sqlType2 == Types.VARCHAR){
							if(item.byteBuffer.length() > item.getLength() / item.occurs){
								item.byteBuffer.setLength(item.getLength() / item.occurs);
							}
						} else{
							throw ErrorFactory.create(value+" can't format to "+item.picture, 139264);
						}
					}

					System.arraycopy(item.byteBuffer.array(), 0, bytes,offset, item.byteBuffer.length());
				}
				
				// USAGE_PACKED_DECIMAL, USAGE_PACKED_DECIMAL_ALT, 22 and 23 hold binary nibbles
				// and are kept as written; text usages are mapped byte by byte through
				// ASCII_TO_EBCDIC when charset is the "EBCDIC" string, compared with ==.
				switch (item.usage){
					case USAGE_PACKED_DECIMAL:
					case USAGE_PACKED_DECIMAL_ALT:
					case 22:
					case 23:
						return item.getLength() / item.occurs;
					default:
						if(charset=="EBCDIC"){
							for(int idx=0;idx<item.getLength() / item.occurs;idx++){
								bytes[offset+idx] = CobolTables.ASCII_TO_EBCDIC[bytes[offset+idx]&0xFF];
							}
						}
						return item.getLength() / item.occurs;
				}
		}

		return item.getLength() / item.occurs;
	}

	/**
	 * Turns the ASCII digits in out into the item's stored form. For the packed usages and 22 and
	 * 23, the encoded bytes are built after the digits, the digits are then removed, and zero
	 * bytes pad the front to one element; other usages hand the buffer to the picture's
	 * fillBuffer.
	 */
	private static void formatNumericField(CobolItem item, ByteWriter out,
			boolean truncated) throws SQLException{

		switch (item.usage){
			case USAGE_PACKED_DECIMAL:
			case USAGE_PACKED_DECIMAL_ALT: {
				// The digit count may be at most twice the item's full length, since two digits go
				// in each byte.
				if(out.length() > item.getLength() * 2){
					throw ErrorFactory.create(ValueUtil.toText(out,"ISO8859_1") + " can't format to " + item.picture, 139264);
				}

				int end = out.length();
				int pos = end;
				int originalEnd = end;
				// A separate sign adds one whole sign byte, 0x0D or 0x80 when negative; with a
				// leading sign, pos moves past it so the digits are inserted after it.
				if((item.signFlags & 4) != 0){
					if((item.options & 2) != 0){
						out.insert(pos, truncated ? ( byte ) 0x0D : ( byte ) 0x0B);
					} else if((item.options & 4) != 0){
						out.insert(pos, truncated ? ( byte ) 0x0D : ( byte ) 0x0C);
					} else{
						out.insert(pos, truncated ? ( byte ) 0x80 : ( byte ) 0);
					}
					if((item.signFlags & 1) != 0){
						pos++;
					}
				} else if(item.picture.kind == 5
								|| (item.options & 4) != 0){
					// An embedded sign shares the last byte with the last digit, the digit in the
					// high nibble and the sign code in the low one, and end is reduced so that
					// digit is not packed again. With no digits, only the sign code is written.
					if(end > 0){
						if((item.options & 2) != 0){
							out.insert(pos, ( byte ) ((truncated ? 0x0D : 0x0B) | ( (out.byteAt(end - 1)) - '0') << 4));
							end--;
						} else if((item.options & 0x200) != 0){
							out.insert(pos, ( byte ) ((truncated ? 0x0D : 0x0F) | ( (out.byteAt(end - 1)) - '0') << 4));
							end--;
						} else{
							out.insert(pos, ( byte ) ((truncated ? 0x0D : 0x0C) | ( (out.byteAt(end - 1)) - '0') << 4));
							end--;
						}
					} else{
						if((item.options & 2) != 0){
							out.insert(pos, truncated ? ( byte ) 0x0D : ( byte ) 0x0B);
						} else{
							out.insert(pos, truncated ? ( byte ) 0x0D : ( byte ) 0x0C);
						}
					}
				}
				// pack two digits per byte
				for(int k = end - 1; k >= 0; k--){
					if(k == 0){
						out.insert(pos,( byte ) (out.byteAt(k) - '0'));
					} else{
						out.insert(pos,( byte ) (( (out.byteAt(k - 1)) - '0') << 4 | (out.byteAt(k)) - '0'));
						k--;
					}
				}
				// Drops the original ASCII digits, which still sit in front of the packed bytes,
				// then left-pads with zero bytes to the length of one element.
				out.remove(0, originalEnd);
				out.insertRepeated(0, item.getLength() / item.occurs - out.length(), ( byte ) 0);
				break;
			}

			// Usage 22 stores one digit per byte in the low nibble, with a sign byte (0x0B, or
			// 0x0D when negative) only for a kind-5 picture, placed first when the sign is
			// leading. E.g. "45" with a trailing positive sign becomes 04 05 0B.
			case 22: {
				if(out.length() > item.getLength()){
					throw ErrorFactory.create(ValueUtil.toText(out,"ISO8859_1") + " can't format to " + item.picture, 139264);
				}

				int end = out.length();
				int pos = end;
				int originalEnd = end;
				if(item.picture.kind == 5){
					out.insert(pos,truncated ? ( byte ) 0x0D : ( byte ) 0x0B);
					if((item.signFlags & 1) != 0){
						pos++;
					}
				}
				for(int k = end - 1; k >= 0; k--){
					out.insert(pos,( byte ) (out.byteAt(k) - '0'));
				}
				out.remove(0, originalEnd);
				out.insertRepeated(0, item.getLength() / item.occurs - out.length(), ( byte ) 0);
				break;
			}

			// Usage 23 packs two digits per byte with no sign, so "123" becomes 01 23.
			case 23: {
				if(out.length() > item.getLength() * 2){
					throw ErrorFactory.create(ValueUtil.toText(out,"ISO8859_1") + " can't format to " + item.picture, 139264);
				}

				int end = out.length();
				int pos = end;
				for(int k = end - 1; k >= 0; k--){
					if(k == 0){
						out.insert(pos,( byte ) (out.byteAt(k) - '0'));
					} else{
						out.insert(pos,( byte ) (( (out.byteAt(k - 1)) - '0') << 4 | (out.byteAt(k)) - '0'));
						k--;
					}
				}
				out.remove(0, end);
				out.insertRepeated(0, item.getLength() / item.occurs - out.length(), ( byte ) 0);
				break;
			}

			default:
				( item.picture).fillBuffer(item, out, 0, truncated);
				return;
		}

	}

	/**
	 * Reads one item's bytes back to a Java value, or null. Binary and float usages are read
	 * directly; the rest are copied into charBuffer as characters, decoded by unpackToText and
	 * typed by toJavaValue, except for single-node text pictures, which are returned as byte data
	 * without text decoding.
	 */
	protected static final Object decodeItem(byte[] bytes, int offset,int length, CobolItem item, int flags,String charset)
			throws SQLException{
		long value;
		switch (item.usage){
			case USAGE_BINARY_NATIVE:
			case 17:
				// With option 0x1 these usages are read little-endian, so the sign test looks at
				// the last byte; without the option they fall through to the big-endian reading
				// below.
				if((item.options & 1) != 0){
					// little-endian layout
					switch (item.sqlType2){
						case Types.BIGINT:
							value = ByteUtil.getLongLittleEndian(bytes, offset, length);
							// The null marker written by encodeItem reads back as Long.MIN_VALUE.
							if(value == Long.MIN_VALUE){
								return null;
							}
							// A field shorter than full width, with a kind-5 picture and the top
							// bit set, is moved into the negative range by subtracting 256 to the
							// power of its length.
							if((bytes[offset + length - 1] & 0x80) != 0 && length < 8
											&& item.picture != null
											&& item.picture.kind == 5){
								value -= BYTE_MULTIPLIERS_LONG[length];
							}
							return ValueUtil.boxLong(value);

						case Types.DECIMAL:
						case Types.NUMERIC:
							value = ByteUtil.getLongLittleEndian(bytes, offset, length);
							if(value == Long.MIN_VALUE){
								return null;
							}
							if((bytes[offset + length - 1] & 0x80) != 0 && length < 8
											&& item.picture != null
											&& item.picture.kind == 5){
								value -= BYTE_MULTIPLIERS_LONG[length];
							}
							// The unscaled integer gets its decimal point: it is padded with zeros
							// until it has more digits than the scale, then '.' goes scale places
							// from the end. E.g. at scale 2, 1234 gives "12.34", 5 gives "0.05"
							// and -5 gives "-0.05".
							StringBuffer vb = new StringBuffer();
							vb.append(Long.toString(value));
							if(value >= 0){
								while(vb.length() <= item.getScale()){
									vb.insert(0,'0');
								}
							} else{
								while(vb.length() - 1 <= item.getScale()){
									vb.insert(1,'0');
								}
							}
							vb.insert(vb.length() - item.getScale(),'.');
							return ValueUtil.toBigDecimal(vb, item.getScale(), charset);

						case Types.INTEGER:
							int i = ByteUtil.getIntLittleEndian(bytes, offset, length);

							if(i == Integer.MIN_VALUE){
								return null;
							}
							if((bytes[offset + length - 1] & 0x80) != 0 && length < 4
											&& item.picture != null
											&& item.picture.kind == 5){
								i -= BYTE_MULTIPLIERS_INT[length];
							}
							return ValueUtil.boxInt(i);

						default:
							break;
					}
					break;
				}
				// falls through
			case USAGE_BINARY:
			case USAGE_BINARY_BIG_ENDIAN:
			case USAGE_BINARY_LONG:
			case USAGE_BINARY_RAW:
			case 21:

				// Big-endian reading with the same null and sign rules, the sign being tested in
				// the first byte.
				switch (item.sqlType2){
					case Types.BIGINT:
						value = ByteUtil.getLong(bytes, offset, length);
						if(value == Long.MIN_VALUE){
							return null;
						}
						if((bytes[offset] & 0x80) != 0 && length < 8
										&& item.picture != null
										&& item.picture.kind == 5){
							value -= BYTE_MULTIPLIERS_LONG[length];
						}
						return ValueUtil.boxLong(value);

					case Types.DECIMAL:
					case Types.NUMERIC:
						value = ByteUtil.getLong(bytes, offset, length);
						if(value == Long.MIN_VALUE){
							return null;
						}
						if((bytes[offset] & 0x80) != 0 && length < 8
										&& item.picture != null
										&& item.picture.kind == 5){
							value -= BYTE_MULTIPLIERS_LONG[length];
						}
						StringBuffer vb = new StringBuffer();
						vb.append(Long.toString(value));
						if(value >= 0){
							while(vb.length() <= item.getScale()){
								vb.insert(0,'0');
							}
						} else{
							while(vb.length() - 1 <= item.getScale()){
								vb.insert(1,'0');
							}
						}
						vb.insert(vb.length() - item.getScale(),'.');
						return ValueUtil.toBigDecimal(vb, item.getScale(), charset);

					case Types.INTEGER:
						int i = ByteUtil.getInt(bytes, offset, length);

						if(i == Integer.MIN_VALUE){
							return null;
						}
						if((bytes[offset] & 0x80) != 0 && length < 4
										&& item.picture != null
										&& item.picture.kind == 5){
							i -= BYTE_MULTIPLIERS_INT[length];
						}
						return ValueUtil.boxInt(i);

					default:
						break;
				}
				break;

			// A float field holding the 0x80 00 00 00 marker reads back as Integer.MIN_VALUE bits
			// and decodes as null.
			case USAGE_FLOAT32: {
				int bits = ByteUtil.getInt(bytes, offset, length);
				if(bits == Integer.MIN_VALUE){
					return null;
				}
				return new Float(Float.intBitsToFloat(bits));
			}

			case USAGE_FLOAT64:
				value = ByteUtil.getLong(bytes, offset, length);
				if(value == Long.MIN_VALUE){
					return null;
				}
				return ValueUtil.doubleFromBits(value);

			case USAGE_FLOAT32_REVERSED: {
				int bits = ByteUtil.getIntLittleEndian(bytes, offset, length);
				if(bits == Integer.MIN_VALUE){
					return null;
				}
				return new Float(Float.intBitsToFloat(bits));
			}

			case USAGE_FLOAT64_REVERSED:
				value = ByteUtil.getLongLittleEndian(bytes, offset, length);
				if(value == Long.MIN_VALUE){
					return null;
				}
				return ValueUtil.doubleFromBits(value);

			default:
				break;
		}

		// Text decoding is used unless the picture is a single node of kind 7 or 2 on a VARCHAR
		// item.
		if(item.picture != null && (item.picture.next != null || 
					item.sqlType2 != Types.VARCHAR
						|| item.picture.kind != 7 && item.picture.kind != 2)){
			synchronized (item.charBuffer){
				item.charBuffer.setLength(length);
				char[] chars = item.charBuffer.charArray(length);

				// Packed usages copy each byte into a char; a negative byte gives a char with high
				// bits set, which the nibble masks in unpackToText ignore. Text usages are
				// translated through EBCDIC_TO_ASCII when charset is the "EBCDIC" string.
				switch (item.usage){
					case USAGE_PACKED_DECIMAL:
					case USAGE_PACKED_DECIMAL_ALT:
					case 22:
					case 23:
						for(int k = 0;k < length;k++){
							chars[k] = ( char ) bytes[offset + k];
						}
						break;
					default:
						if(charset=="EBCDIC"){
							for(int k = 0;k < length;k++){
								chars[k] = CobolTables.EBCDIC_TO_ASCII[bytes[offset+k]&0xFF];
							}
						} else{
							for(int k = 0;k < length;k++){
								chars[k] = ( char ) bytes[offset + k];
							}
						}
				}
				unpackToText(item, item.charBuffer, 0, length);
				// An empty result, such as a blank packed field, decodes as null.
				if(item.charBuffer.length() == 0){
					return null;
				}
				return toJavaValue(item.charBuffer,item);
			}

		} else if(item.picture!=null && item.picture.kind==7 && (item.options & 0x200) != 0){
			// Single kind-7 pictures with option 0x200 return the field bytes: converted by
			// ByteMover.convert when flags bit 0x2 is set, otherwise copied unchanged.
			if((flags & 2) != 0){
				return ByteMover.convert(bytes, offset, length, charset=="EBCDIC" ? (byte)64 : (byte)32,flags);
			} else{
				return ByteArrays.copyRange(bytes, offset, length);
			}
		} else{
			// pad byte is the space of the charset
			byte[] raw = ByteMover.trimPadding(bytes, offset, length, charset=="EBCDIC" ? (byte)64 : (byte)32);
			// With flags bit 0x2 the trimmed bytes also go through ByteMover.convert; a null
			// result from trimming is returned as it is.
			if((flags&2)!=0 && raw!=null){
				raw = ByteMover.convert(raw, 0, raw.length, charset=="EBCDIC" ? (byte)64 : (byte)32, flags);
			}
			return raw;
		}

	}

	/**
	 * Decodes raw field bytes, held as chars at pos to pos + length in text, into digits and an
	 * optional '-'. Decoded characters are inserted after the raw ones, starting at pos + length,
	 * and the raw ones are removed at the end, leaving only the text; usages other than the packed
	 * forms go to the picture's matchPattern.
	 */
	private static final void unpackToText(CobolItem item,
			CharBuilder text, int pos, int length) throws SQLException{
		switch (item.usage){
			case USAGE_PACKED_DECIMAL:
			case USAGE_PACKED_DECIMAL_ALT: {
				int outPos = pos + length;
				int inPos = pos;
				int inEnd = pos + length;
				// A separate sign byte is read first or last according to the leading bit. Option
				// 0x2 treats only 0x0D as negative; otherwise a low nibble of A, C, E or F is
				// positive and B or D negative, and anything else throws; a leading sign with
				// neither 0x2 nor 0x4 uses the byte's top bit 0x80.
				if((item.signFlags & 4) != 0){
					if((item.signFlags & 1) != 0){
						if((item.options & 2) != 0){
							switch (text.charAt(inPos++) & 0x0F){
								case 0x0D:
									text.insert(outPos++,'-');
									break;
								default:
							}
						} else if((item.options & 4) != 0){
							switch (text.charAt(inPos++) & 0x0F){
								case 0x0A:
								case 0x0C:
								case 0x0E:
								case 0x0F:
									break;
								case 0x0B:
								case 0x0D:
									text.insert(outPos++,'-');
									break;
								default:
									throw ErrorFactory.create("IBM style packed decimal sign met unexpected " + text.charAt(inPos++) + " for " + item.name2,139264);
							}
						} else{
							if((0x80 & text.charAt(inPos++)) != 0){
								text.insert(outPos++,'-');
							}
						}
					} else{
						if((item.options & 2) != 0){
							switch (text.charAt(--inEnd) & 0x0F){
								case 0x0D:
									text.insert(outPos++,'-');
									break;
								default:
							}
						} else{
							switch (text.charAt(--inEnd) & 0x0F){
								case 0x0A:
								case 0x0C:
								case 0x0E:
								case 0x0F:
									break;
								case 0x0B:
								case 0x0D:
									text.insert(outPos++,'-');
									break;
								default:
									throw ErrorFactory.create("IBM style packed decimal sign met unexpected " + text.charAt(inPos++) + " for " + item.name2,139264);
							}
						}
					}
				} else{
					// Embedded sign: the last byte holds the final digit in its high nibble and
					// the sign in its low one. That digit is inserted at outPos without advancing
					// it, so the digits inserted later land before it and it stays last. Under 0x2
					// or 0x200, 0x0D is negative and 0x0F positive, and a last byte equal to a
					// space empties the text so the field decodes as null.
					if(item.picture.kind == 5
									|| (item.options & 4) != 0){
						char last = text.charAt(--inEnd);
						if((item.options & 2) == 0
										&& (item.options & 0x200) == 0){
							switch (last & 0x0F){
								case 0x0A:
								case 0x0C:
								case 0x0E:
								case 0x0F:
									text.insert(outPos, ( char ) ('0' + (((last & 0xF0) >>> 4))));
									break;
								case 0x0B:
								case 0x0D:
									text.insert(outPos++,'-');
									text.insert(outPos, ( char ) ('0' + (((last & 0xF0) >>> 4))));
									break;
								case 0x00:
									if((item.options & 0x200) != 0){
										text.insert(outPos, ( char ) ('0' + (((last & 0xF0) >>> 4))));
										break;
									}
								default:
									throw ErrorFactory.create("IBM style packed decimal sign met unexpected " + text.charAt(inPos++) + " for " + item.name2,139264);
							}
						} else{
							switch (last & 0x0F){
								case 0x0D:
									text.insert(outPos++,'-');
									break;
								case 0x0F:
									break;
								default:
									if(last == ' '){
										text.setLength(0);
										return;
									}
							}
							text.insert(outPos, ( char ) ('0' + (((last & 0xF0) >>> 4))));
						}
					}
				}
				// two digits per byte
				while(inPos < inEnd){
					char digit = text.charAt(inPos++);
					text.insert(outPos++, ( char ) ('0' + (((digit & 0xF0) >>> 4))));
					text.insert(outPos++, ( char ) ('0' + (( char ) (byte)(digit & 0x0F))));
				}
				text.remove(pos,length); // drop the raw bytes, keep the decoded text
				break;
			}

			// Usage 22 takes one digit per byte from the low nibble; the sign byte is located by
			// the separate and leading bits, or, for a kind-5 picture, at the end chosen by the
			// leading bit, and only 0x0D yields '-'.
			case 22: {
				int outPos = pos + length;
				int inPos = pos;
				int inEnd = pos + length;
				if((item.signFlags & 4) != 0){
					if((item.signFlags & 1) != 0){
						switch (text.charAt(inPos++) & 0x0F){
							case 0x0D:
								text.insert(outPos++,'-');
								break;
							default:
						}
					} else{
						switch (text.charAt(--inEnd) & 0x0F){
							case 0x0D:
								text.insert(outPos++,'-');
								break;
							default:
						}
					}
				} else{
					if(item.picture.kind == 5){
						switch (text.charAt((item.signFlags & 1) != 0 ? inPos++ : --inEnd) & 0x0F){
							case 0x0D:
								text.insert(outPos++,'-');
								break;
							default:
						}
					}
				}
				// one digit per byte
				while(inPos < inEnd){
					char digit = text.charAt(inPos++);
					text.insert(outPos++, ( char ) ('0' + (( char ) (byte)(digit & 0x0F))));
				}
				text.remove(pos,length); // drop the raw bytes, keep the decoded text
				break;
			}

			// Usage 23 is unsigned, with two digits per byte.
			case 23: {
				int outPos = pos + length;
				int inPos = pos;
				int inEnd = pos + length;
				while(inPos < inEnd){
					char digit = text.charAt(inPos++);
					text.insert(outPos++, ( char ) ('0' + (((digit & 0xF0) >>> 4))));
					text.insert(outPos++, ( char ) ('0' + (( char ) (byte)(digit & 0x0F))));
				}
				text.remove(pos,length); // drop the raw bytes, keep the decoded text
				break;
			}

			default:
				item.picture.matchPattern(item, text, 0);
				break;
		}
	}

	/**
	 * Parses decoded text per sqlType2. Packed decimals carry no point, so the digit string is
	 * read as a long and the point is inserted scale places from the end, e.g. "00123" at scale 2
	 * becomes 1.23; a Long.MIN_VALUE result gives null.
	 */
	private static final Object toJavaValue(CharBuilder text, CobolItem item)
				throws SQLException{
		long numeric;
		switch (item.usage){
			case USAGE_PACKED_DECIMAL:
			case USAGE_PACKED_DECIMAL_ALT:
			case 22:
			case 23:
				switch (item.sqlType2){
					case Types.BIGINT:
						return ValueUtil.toLongObject(text.toString(),null);
					case Types.NUMERIC:
					case Types.DECIMAL:
						numeric = ValueUtil.toLong(text.toString(),null);
						if(numeric == Long.MIN_VALUE){
							return null;
						}
						text.setLength(0);
						text.appendString(Long.toString(numeric));
						if(numeric >= 0){
							while(text.length() <= item.getScale()){
								text.insert(0,'0');
							}
						} else{
							while(text.length() - 1 <= item.getScale()){
								text.insert(1,'0');
							}
						}
						text.insert(text.length() - item.getScale(),'.');
						return ValueUtil.toBigDecimal(text.toString(), item.getScale(), null);
					case Types.INTEGER:
						return ValueUtil.toIntegerObject(text.toString(),null);
					default:
						break;
				}
				break;
			default:
		}
		// Display text is parsed according to its type; non-numeric types return the text trimmed
		// of spaces by CharTrimmer.
		switch (item.sqlType2){
			case Types.BIGINT:
				return ValueUtil.toLongObject(text.toString(),null);
			case Types.NUMERIC:
			case Types.DECIMAL:
				return ValueUtil.toDecimalObject(text.toString(),null);
			case Types.INTEGER:
				return ValueUtil.toIntegerObject(text.toString(),null);
			default:
				return CharTrimmer.trim(text.array(), 0, text.length(), ' ');
		}
	}
}

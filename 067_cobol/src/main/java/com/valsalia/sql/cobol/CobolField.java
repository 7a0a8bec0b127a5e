/*
 * Maps one COBOL data item, built from a parsed definition or from a JDBC column, to a fixed-width
 * slice of record bytes. The constructors fix the usage code, picture chain, SQL type, byte
 * length, scale and format flags. They also pre-encode a constant value into data, which
 * encodeFromSource copies. encodeValue picks a path by usage and then by SQL type: binary and
 * float usages are written directly, while text and packed forms pass through scratchBuffer and
 * formatNumericBuffer. decodeValue reverses this through formatBuffer, decodeToBuffer and
 * bufferToValue. A null value goes to encodeEmpty, which writes minimum-value marker bytes that
 * decodeValue reads back as null. Groups recurse over their children, with repeated occurrences
 * laid out one after another.
 */
package com.valsalia.sql.cobol;

import com.valsalia.eval.DeferredValue;
import com.valsalia.global.BinaryCodec;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.BaseField;
import com.valsalia.sql.common.SqlTypeNames;
import com.valsalia.text.ByteText;
import com.valsalia.text.CharText;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Cobol field: a COBOL data item mapped to a JDBC column. Encodes values into
 * record bytes and decodes record bytes into values.
 */
class CobolField extends BaseField {
	/**
	 * Data Types
	 */
	protected final static int KIND_GROUP = 0;
	protected final static int KIND_DISPLAY = 1;
	protected final static int KIND_ALPHANUMERIC = 2;
	protected final static int KIND_NUMERIC_EDITED = 3;
	protected final static int KIND_ALPHANUMERIC_EDITED = 4;
	protected final static int KIND_PACKED = 5;
	protected final static int KIND_BINARY = 6;
	protected final static int KIND_FLOAT = 7;
	protected final static int KIND_DOUBLE = 8;
	protected final static int KIND_SIGNED_BINARY = 9;
	protected final static int KIND_UNSIGNED_BINARY = 10;
	protected final static int KIND_INDEX = 11;
	protected final static int KIND_POINTER = 12;
	protected final static int KIND_NATIONAL = 13;
	protected final static int KIND_OBJECT = 14;
	protected final static int KIND_ZONED = 15;
	protected final static int KIND_BOOLEAN = 16;

	/**
	 * Copied unchanged by the reference constructor from the field it starts from, not from the
	 * child reached through subscripts.
	 */
	protected transient int offset = 0;
	protected transient int extent;
	/**
	 * Alternating occurrence and child indexes that the reference constructor walks to pick the
	 * element it describes.
	 */
	protected transient int[] subscripts;

	String name = null;
	int flags;
	int level;
	CobolField parent;
	CobolField[] children;
	/**
	 * occursTimes is the upper count, used by getByteLength and for replication in encodeEmpty.
	 * occursFrom is the lower count, used by computeOccursLength; both print as OCCURS from TO
	 * times.
	 */
	int occursTimes = 1;
	int occursFrom = 1;
	String dependingOn;
	String redefines;

	int usage;
	/**
	 * Bit 1 prints LEADING and bit 4 prints SEPARATE in writeDeclaration. Bits 2 and 8 are also
	 * set or tested by the item constructor.
	 */
	protected int signFlags;

	/**
	 * Head of the picture element chain, walked through next. The two buffers below exist only
	 * when there is a picture, and encode and decode lock them while in use.
	 */
	PictureElement picture = null;
	CharBuilder formatBuffer = null;
	ByteBuilder scratchBuffer = null;
	int scale;
	int precision;
	/**
	 * The low 12 bits hold the digit count read by getDigitCount. FLAG_TEXT_VALUE,
	 * FLAG_POINT_RIGHT and FLAG_POINT_LEFT sit above them in the same int.
	 */
	private int formatFlags;

	/**
	 * 4096, 8192 and 16384 are the first bits above the 12-bit digit count, so they can be ORed
	 * with it without overlap.
	 */
	protected final static int FLAG_TEXT_VALUE = 4096;
	protected final static int FLAG_POINT_RIGHT = 8192;
	protected final static int FLAG_POINT_LEFT = 16384;

	/**
	 * Bytes of a constant value, pre-encoded to getByteLength() by a constructor. encodeFromSource
	 * copies them into each record.
	 */
	protected byte[] data;
	protected CobolDefaultValue defaultValue;
	protected transient boolean blankWhenZero;
	protected transient boolean justifiedRight;
	protected transient int levelNumber;

	/**
	 * Entry n is 256 to the power n for n of 1 or more. decodeValue subtracts it to give a
	 * negative value to a signed field narrower than the full int or long width.
	 */
	private final static int[] BYTE_SHIFTS_32 = { 0, 256, 65536, 16777216 };
	private final static long[] BYTE_SHIFTS_64 = { 0L, 256L, 65536L,
			16777216L, 4294967296L, 1099511627776L, 281474976710656L,
			72057594037927936L };

	/**
	 * Writes the COBOL declaration of this field and its children.
	 */
	protected void writeDeclaration(CharBuilder buf, int indent) throws SQLException {
		// Marks where this field's own line begins, so the wrap check below measures only this
		// declaration and not its parent's.
		int start = buf.length();
		buf.appendRepeat(' ', 7);
		buf.appendRepeat(' ', indent * 6);

		// Pads level numbers below 10 to two digits, so 5 prints as "05".
		if (levelNumber < 10)
			buf.append('0');
		buf.append(levelNumber + " ");
		buf.append(name);
		if (picture != null) {
			buf.append(" PIC ");
			picture.writePicture(buf);
		}
		if (usage != 0) {
			buf.append(" USAGE IS ");
			buf.append(CobolSyntax.USAGE_NAMES[usage]);
		}
		if (justifiedRight) {
			buf.append(" JUSTIFIED RIGHT");
		}
		if (blankWhenZero) {
			buf.append(" BLANK WHEN ZERO");
		}
		// Mask 5 tests bits 1 and 4 together, so SIGN IS appears only when LEADING or SEPARATE
		// will follow.
		if ((signFlags & 5) != 0) {
			buf.append(" SIGN IS");
			if ((signFlags & 1) != 0)
				buf.append(" LEADING");
			if ((signFlags & 4) != 0)
				buf.append(" SEPARATE");
		}
		Object value = getValue();
		if (value != null) {
			buf.append(" VALUE ");
			if (defaultValue == null) {
				// Numbers print bare; any other value is quoted as ISO8859_1 text.
				if (value instanceof Number)
					buf.append(value.toString());
				else {
					buf.append('\"');
					buf.append(ValueConverter
							.asString(value, "ISO8859_1"));
					buf.append('\"');
				}
			}

		}

		// From 1 to 10 prints " OCCURS 1 to 10 TIMES ". From 5 and times 5 prints only " OCCURS 5
		// TIMES ".
		if (occursTimes != 1 || occursFrom != 1 || dependingOn != null) {
			buf.append(" OCCURS ");
			if (occursFrom != occursTimes)
				buf.append(occursFrom + " to ");
			if (1 != occursTimes)
				buf.append(occursTimes + " TIMES ");
			if (dependingOn != null) {
				buf.append(" DEPENDING ON ");
				buf.append(dependingOn);
			}
		}
		if (redefines != null) {
			buf.append(" REDEFINES ");
			buf.append(redefines);
		}
		buf.appendLine(".");
		// wrap lines longer than 72 columns with a continuation mark
		if (buf.length() - start > 72) {
			// For a 150-character line, start first points 70 characters in, and the loop runs for
			// i = 70 and 140. Each pass inserts 9 characters (CR, LF, six spaces and '_') and then
			// steps 70 characters further. Breaks land before the original characters 70 and 140.
			int length = buf.length() - start;
			start += 70;
			for (int i = 70; i < length; i += 70) {
				buf.insert(start++, '\r');
				buf.insert(start++, '\n');
				buf.insert(start, ' ', 6);
				start += 6;
				buf.insert(start++, '_');
				start += 70;
			}
		}

		// Children are written after their parent's line with indent + 1, so each nesting level
		// moves 6 columns further right after the 7-column margin.
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				children[i].writeDeclaration(buf, indent + 1);
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getByteLength() {
		int total = 0;
		if (children == null) {
			total = super.getByteLength();
		} else {
			for (int i = 0; i < children.length; ++i)
				total += children[i].getByteLength();
		}
		if (occursTimes > 1) {
			total *= occursTimes;
		}
		return total;
	}

	/**
	 * Checks only descendants, not this field. It returns true as soon as any child at any depth
	 * has DEPENDING ON.
	 */
	protected boolean hasVariableOccurs() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].dependingOn != null
						|| children[i].hasVariableOccurs())
					return true;
			}
		}

		return false;
	}

	/**
	 * Gives the minimum length, multiplying by occursFrom at each level instead of occursTimes. A
	 * 4-byte leaf with OCCURS 1 TO 10 gives 4, and occursFrom of 0 gives 0.
	 */
	protected int computeOccursLength() {
		int total = 0;
		if (occursFrom > 0) {
			if (children == null) {
				total = super.getByteLength();
			} else {
				for (int i = 0; i < children.length; i++)
					total += children[i].computeOccursLength();
			}
			total *= occursFrom;
		}
		return total;
	}

	/**
	 * Range 0 to 4095. It is nonzero only when the item constructor found a point element and ORed
	 * its length in.
	 */
	private int getDigitCount() {
		return formatFlags & 0xFFF;
	}

	/**
	 * Constructor to reference original field.
	 */
	protected CobolField(CobolField source, String name, int[] subscripts) {
		// Structural settings (level, parent, children, occurs, redefines) come from the starting
		// field, before the subscripts move source to a child.
		level = source.level;
		parent = source.parent;
		children = source.children;
		scale = source.scale;
		precision = source.precision;
		occursTimes = source.occursTimes;
		occursFrom = source.occursFrom;
		dependingOn = source.dependingOn;
		redefines = source.redefines;

		this.name = name;
		this.subscripts = subscripts;
		offset = source.offset;
		extent = source.extent;
		boolean intfield = false;
		// When the current field occurs, subscripts[i] is an occurrence index and the next entry
		// picks a child. For a group occurring 5 times, {2, 1} reads occurrence 2 and then moves
		// to children[1]. A negative occurrence index means the whole array.
		if (subscripts != null) {
			for (int i = 0; i < subscripts.length; ++i) {
				if (source.occursTimes != 1 || source.occursFrom != 1) {
					if (subscripts[i] < 0)
						intfield = true;
					++i;
				}

				// A child index that is negative or out of range stops the walk, leaving source at
				// the deepest level reached so far.
				if (i < subscripts.length && source.children != null
						&& subscripts[i] >= 0
						&& subscripts[i] < source.children.length)
					source = source.children[subscripts[i]];
				else
					break;
			}
		}
		// Column metadata is taken from the resolved element, so the SQL type and length describe
		// that element rather than the starting group.
		copyFrom(source);
		// A whole-array reference cannot be one scalar, so it is typed as a Java object.
		if (intfield)
			setSqlType(Types.JAVA_OBJECT);

		flags = source.flags;
		usage = source.usage;
		signFlags = source.signFlags;
		picture = source.picture;
		// New buffers give this field its own locks instead of sharing the source's buffers.
		if (picture != null) {
			formatBuffer = new CharBuilder();
			scratchBuffer = new ByteBuilder();
		}
		formatFlags = source.formatFlags;
		// Shares the source's pre-encoded array, not a copy.
		data = source.data;
		defaultValue = source.defaultValue;
		// keep these same to provide proper value decoding
		blankWhenZero = source.blankWhenZero;
		justifiedRight = source.justifiedRight;
		levelNumber = source.levelNumber;
	}

	/**
	 * Builds a field from a data item parsed from a COBOL definition.
	 */
	protected CobolField(int flags, DataItem item, CobolTableMeta table,
			String encoding) throws SQLException {
		super();
		this.flags = flags;
		name = item.name;
		usage = item.usageCode;
		redefines = item.rawText;
		signFlags = item.length;
		// With flag bit 2, usage 2 becomes 22 and usage 8 becomes 23. Usages 5 and 15 get flag bit
		// 4 only when bit 2 is clear. Packing later uses bit 2 to pick 0xB as the positive sign
		// nibble, and bit 4 to pick 0xC.
		switch (usage) {
		case 2:
			if ((flags & 2) != 0)
				usage = 22;
			break;
		case 5:
		case 15:
			if ((this.flags & 2) != 0) {
				break;
			}
			this.flags |= 4;
			break;
		case 8:
			if ((flags & 2) != 0)
				usage = 23;
			break;
		case 11:
			// With flag bit 2, usage 11 gets SEPARATE unless signFlags bit 8 is set, and bit 2
			// unless LEADING is set.
			if ((flags & 2) != 0) {
				if ((signFlags & 8) == 0)
					signFlags |= 4;
				if ((signFlags & 1) == 0)
					signFlags |= 2;
			}
			break;
		default:
			break;
		}

		blankWhenZero = item.blankWhenZero;
		justifiedRight = item.signed;
		levelNumber = item.level;

		picture = item.dataType;

		// The picture sets length and SQL type first, so the usage checks below see the type
		// derived from the picture.
		if (picture != null) {
			setByteLength(picture.storageSize(this));
			setSqlType(picture.resolveType(this));
			formatBuffer = new CharBuilder();
			scratchBuffer = new ByteBuilder();
		}

		// When no usage is given, usage 12 is chosen for a VARCHAR picture holding an element of
		// kind 18 or 19; otherwise usage 11 is used.
		if (usage == 0) {
			if (picture != null && getSqlType() == Types.VARCHAR) {
				for (PictureElement chars = picture; chars != null; chars = chars.next) {
					if (chars.kind == 18 || chars.kind == 19) {
						usage = 12;
						break;
					}
				}
			}
			if (usage == 0)
				usage = 11;
		}
		// These usages require a picture. A DECIMAL result takes its scale from the picture's
		// fraction lengths.
		switch (usage) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 15:
		case 17:
		case 21:
		case 22:
		case 23:
			if (picture == null) {
				throw SQLState.SQLException(CobolSyntax.USAGE_NAMES[usage] + "' need a pictrue string" + name, 139264);
			}
			if (getSqlType() == Types.DECIMAL) {
				setScale(picture.sumFractionLength(this));
			}
			break;
		// Usages 3 and 9 are 4-byte REAL values and usages 4 and 10 are 8-byte DOUBLE values.
		// Giving any of them a picture throws.
		case 3:
		case 9:
			setSqlType(Types.REAL);
			if (picture == null) {
				setByteLength(4);
				break;
			}
			throw SQLState.SQLException(CobolSyntax.USAGE_NAMES[usage] + " needn't " + picture, 139264);
		case 4:
		case 10:
			setSqlType(Types.DOUBLE);
			if (picture == null) {
				setByteLength(8);
				break;
			}
			throw SQLState.SQLException(CobolSyntax.USAGE_NAMES[usage] + " needn't " + picture, 139264);
		case 14:
		case 16:
			throw SQLState.SQLException(CobolSyntax.USAGE_NAMES[usage]
					+ " doesn't supported now. Please email support@vendor.example .",
					40960);
		default:
			if (picture == null) {
				setSqlType(Types.VARCHAR);
				break;
			}

			// Scans the picture for a kind-4 element and ORs its length into the digit count.
			// POINT_LEFT is chosen when that element is last. A last element of length 3 gives
			// 16384 | 3 = 16387.
			if (getSqlType() == Types.DECIMAL) {
				setScale(picture.sumFractionLength(this));
				formatFlags = 0;
				for (PictureElement chars = picture; chars != null; chars = chars.next) {
					switch (chars.kind) {
					case 4:
						if (chars.next == null) {
							formatFlags |= FLAG_POINT_LEFT;
						} else {
							formatFlags |= FLAG_POINT_RIGHT;
						}
						formatFlags |= chars.length;
						break;
					case 17:
						formatFlags |= FLAG_TEXT_VALUE;
						break;
					default:
						break;
					}
				}
			}
			break;
		}

		// Only a one-element CobolDefaultValue array that resolves to a non-null value is
		// accepted. Anything else throws.
		if (item.value != null) {
			Object value = null;
			if (item.value instanceof CobolDefaultValue[]
					&& ((CobolDefaultValue[]) item.value).length == 1) {
				defaultValue = ((CobolDefaultValue[]) item.value)[0];
				value = CobolDefaultValue.resolveDefault(defaultValue, this);
			}
			if (value == null) {
				throw SQLState.SQLException(name + " has an unsupported default value. Please email support@vendor.example .", 40960);
			}
			setValue(value);
		}

		// Deferred values are resolved per record in encodeFromSource. All other values are
		// encoded once here.
		if (getValue() != null && !DeferredValue.isDeferred(getValue())) {
			data = new byte[getByteLength()];
			encodeValue(data, 0, data.length, this, getValue(), encoding);
		}
	}

	/**
	 * Builds a field from a JDBC column definition.
	 */
	protected CobolField(ColumnInfo column, CobolTableMeta table,
			String encoding) throws SQLException {
		super();
		// Changes the passed column itself, so a decimal without precision is DOUBLE in the
		// caller's ColumnInfo too.
		if ((column.getSqlType() == Types.NUMERIC || column.getSqlType() == Types.DECIMAL)
				&& column.getPrecision() <= 0) {
			column.setSqlType(Types.DOUBLE);
		}
		copyFrom(column);
		levelNumber = 1;
		name = column.getName();
		// Normalizes any case of FILLER to upper case.
		if ("FILLER".equalsIgnoreCase(name))
			name = "FILLER";
		switch (getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			usage = 11;
			setSqlType(Types.INTEGER);
			setByteLength(1);
			picture = new PictureElement(10, getByteLength());
			break;
		// Becomes a 2-byte usage 1 integer whose picture is one element of length 1 followed by 3
		// digits.
		case Types.TINYINT:
			usage = 1;
			setSqlType(Types.INTEGER);
			setByteLength(2);
			picture = new PictureElement(5, 1);
			picture.append(new PictureElement(10, 3));
			break;
		case Types.BIGINT:
			usage = 1;
			setByteLength(8);
			picture = new PictureElement(5, 1);
			picture.append(new PictureElement(10, 18));
			break;
		// Large and object types with no length get 256 bytes, then fall through into the
		// fixed-width text layout below.
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.OTHER:
		case 1113:
		case 1114:
		case 1117:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			if (getByteLength() <= 0) {
				setByteLength(256);
			}
			// fall through
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.CHAR:
		case Types.VARCHAR:
			setSqlType(Types.VARCHAR);
			usage = 11;
			picture = new PictureElement(7, getByteLength());
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Precision 7 with scale 2 gives 9 bytes: 1, then 9 - 2 - 2 = 5 digits, then 1, then 2
			// digits. Scale 0 with precision 5 gives 6 bytes: 1, then 5 digits, then a zero-length
			// element.
			if (getScale() <= 0) {
				setScale(0);
				setByteLength(getPrecision() + 1);
			} else {
				if (getScale() > getPrecision())
					setScale(getPrecision());
				setByteLength(getPrecision() + 2);
			}
			usage = 11;
			setSqlType(Types.DECIMAL);
			picture = new PictureElement(13, 1);
			picture.append(new PictureElement(10,
					getByteLength() - getScale() - (getScale() > 0 ? 2 : 1)));
			if (getScale() > 0)
				picture.append(new PictureElement(23, 1));
			picture.append(new PictureElement(10, getScale()));
			break;
		case Types.INTEGER:
			usage = 1;
			setByteLength(4);
			picture = new PictureElement(5, 1);
			picture.append(new PictureElement(10, 9));
			break;
		// Becomes a 3-byte usage 15 field with a picture of one element of length 1 followed by 5
		// digits. Flag bit 4 is added unless bit 2 is set, as in the item constructor.
		case Types.SMALLINT:
			usage = 15;
			if ((flags & 2) == 0)
				flags |= 4;
			setSqlType(Types.INTEGER);
			setByteLength(3);
			picture = new PictureElement(5, 1);
			picture.append(new PictureElement(10, 5));
			break;
		case Types.FLOAT:
		case 1112:
			setSqlType(Types.DOUBLE);
			// fall through
		case Types.DOUBLE:
			// Float types get 8-byte usage 4 and REAL gets 4-byte usage 3, both with no picture.
			usage = 4;
			setByteLength(8);
			break;
		case Types.REAL:
			usage = 3;
			setByteLength(4);
			break;
		case Types.DATE:
			// Dates, times and timestamps are stored as fixed text of 10, 8 and 19 bytes.
			setSqlType(Types.VARCHAR);
			setByteLength(10);
			usage = 11;
			picture = new PictureElement(7, getByteLength());
			break;
		case Types.TIME:
			setSqlType(Types.VARCHAR);
			setByteLength(8);
			usage = 11;
			picture = new PictureElement(7, getByteLength());
			break;
		case Types.TIMESTAMP:
			setSqlType(Types.VARCHAR);
			setByteLength(19);
			usage = 11;
			picture = new PictureElement(7, getByteLength());
			break;
		case 1115:
			// Same 3-byte usage 15 layout as SMALLINT, with a digit element sized to the byte
			// length.
			usage = 15;
			if ((flags & 2) == 0)
				flags |= 4;
			setSqlType(Types.INTEGER);
			setByteLength(3);
			picture = new PictureElement(5, 1);
			picture.append(new PictureElement(10,
					getByteLength()));
			break;
		case 1116:
			// Also a 3-byte usage 15 field, but its picture has only the digit element.
			usage = 15;
			if ((flags & 2) == 0)
				flags |= 4;
			setSqlType(Types.INTEGER);
			setByteLength(3);
			picture = new PictureElement(10, getByteLength());
			break;
		default:
			throw SQLState.SQLException(name + " has an unsupported SQL type:" + SqlTypeNames.getName(getSqlType(), false), 40960);
		}
		if (picture != null) {
			formatBuffer = new CharBuilder();
			scratchBuffer = new ByteBuilder();
		}

		// Pre-encodes a non-deferred constant, as the item constructor does.
		if (getValue() != null && !DeferredValue.isDeferred(getValue())) {
			data = new byte[getByteLength()];
			encodeValue(data, 0, data.length, this, getValue(), encoding);
		}

	}

	/**
	 * Encodes the empty value of a field (and its children) into a byte array.
	 */
	protected static final int encodeEmpty(byte[] buf, int off, int len,
			CobolField field, String encoding) throws SQLException {
		// Returns the bytes written. A group lays its children out one after another and then
		// copies that block for each further occurrence.
		int total = 0;
		if (field.children != null) {
			for (int i = 0; i < field.children.length; i++) {
				int n = encodeEmpty(buf, off, len, field.children[i], encoding);
				off += n;
				len -= n;
				total += n;
			}
			// Replicates the first occurrence of the group into the others.
			int size = total;
			for (int i = 1; i < field.occursTimes; ++i) {
				System.arraycopy(buf, off - size, buf, off, size);
				off += size;
				total += size;
			}
		} else {
			// getByteLength already includes occursTimes, so dividing gives the size of one
			// occurrence.
			int size = field.getByteLength() / field.occursTimes;
			ByteArrays.fill(buf, off, (byte) 0, size);
			// Writes a zeroed occurrence with a 0x80 marker byte. For 4- and 8-byte fields this
			// forms the minimum int or long value that decodeValue returns as null. The marker
			// goes in the first byte for big-endian layouts and in the last byte for little-endian
			// ones.
			switch (field.usage) {
			case 7:
			case 17:
				// With flag bit 1, usages 7 and 17 are stored little-endian, so the marker goes in
				// the last byte.
				if ((field.flags & 1) != 0) {
					buf[off + size - 1] = (byte) 128;
					break;
				}
				// fall through
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 8:
			case 21:
				buf[off] = (byte) 128;
				break;
			case 5:
			case 15:
				// Usages 5 and 15 get a sign byte or nibble of 13 (0xD) at the leading or trailing
				// end, depending on signFlags. 0x80 is used only when flag bits 2 and 4 are both
				// clear.
				if ((field.signFlags & 4) != 0) {
					if ((field.flags & 2) == 0
							&& (field.flags & 4) == 0) {
						if ((field.signFlags & 1) != 0)
							buf[off] = (byte) 128;
						else
							buf[off + size - 1] = (byte) 128;
					} else if ((field.signFlags & 1) != 0) {
						buf[off] = (byte) 13;
					} else {
						buf[off + size - 1] = (byte) 13;
					}
				} else if (field.picture.kind == 5) {
					if ((field.flags & 2) == 0 && (field.flags & 4) == 0) {
						buf[off + size - 1] = (byte) 128;
					} else {
						buf[off + size - 1] = (byte) 13;
					}
				}
				break;

			case 9:
			case 10:
				buf[off + size - 1] = (byte) 128;
				break;
			case 22:
				buf[off + size - 1] = (byte) 13;
				break;
			case 23:
				break;
			default:
				// Any other usage lets the picture write its own empty form.
				if (field.picture != null)
					field.picture.fillBytes(buf, off, field, encoding);
				break;
			}

			total = size;
			// Copies the first occurrence into each later one.
			if (field.occursTimes > 1) {
				for (int i = 1; i < field.occursTimes; ++i) {
					System.arraycopy(buf, off, buf, off + size, size);
					off += size;
					total += size;
				}
			}
		}

		return total;
	}

	protected static final void encodeFromSource(byte[] buf, int off, int len,
			CobolField field, int sourceOffset, String encoding)
			throws SQLException {
		// A deferred value is resolved against sourceOffset and then encoded.
		// Otherwise len pre-encoded bytes are copied.
		if (field.getValue() != null
				&& DeferredValue.isDeferred(field.getValue())) {
			encodeValue(buf, off, len, field, DeferredValue.resolve(field
					.getValue(), sourceOffset, encoding), encoding);
		} else {
			System.arraycopy(field.data, 0, buf, off, len);
		}
	}

	/**
	 * Writes a long value big-endian into len bytes; throws if the value does
	 * not fit.
	 */
	private static final void writeLongBigEndian(long value, byte[] buf,
			int off, int len) throws SQLException {
		long orig = value;
		// Writes the low byte last. The signed shift leaves bits behind when the value needs
		// more than len bytes, and that throws; for example, 300 in 1 byte leaves 1. A negative
		// value that fits leaves only its sign, -1.
		for (int i = len - 1; i >= 0; --i) {
			buf[off + i] = (byte) (value & 0xFFL);
			value >>= 8;
		}
		if (value != 0 && value != -1) {
			throw SQLState.SQLException(orig + " beyong " + len + " byte",
					139264);
		}
	}

	/**
	 * Writes an int value big-endian into len bytes; throws if the value does
	 * not fit.
	 */
	private static final void writeIntBigEndian(int value, byte[] buf,
			int off, int len) throws SQLException {
		// Follows the same fit rule as writeLongBigEndian: 70000 in 2 bytes leaves 1 and throws.
		int orig = value;
		for (int i = len - 1; i >= 0; --i) {
			buf[off + i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		if (value != 0 && value != -1) {
			throw SQLState.SQLException(orig + " beyong " + len + " byte",
					139264);
		}
	}

	/**
	 * Returns the byte count written. A group with an Object[] value is encoded child by child,
	 * null goes to encodeEmpty, and everything else takes a binary path or a picture text path.
	 */
	protected static final int encodeValue(byte[] buf, int off, int len,
			CobolField field, Object value, String encoding)
			throws SQLException {
		if (field.children != null && (value instanceof Object[])) {
			int total = 0;
			Object[] array = (Object[]) value;
			// A group without OCCURS needs exactly one value per child. Any other length falls
			// through to the scalar handling below.
			if (field.occursTimes == 1 && field.occursFrom == 1) {
				if (array.length == field.children.length) {
					for (int i = 0; i < field.children.length; i++) {
						int n = encodeValue(buf, off, len, field.children[i],
								array[i], encoding);
						off += n;
						len -= n;
						total += n;
					}
					return total;
				}
			} else {
				// An occurring group takes one row per array element. A null row encodes every
				// child as empty, and a row must have one value per child. Only as many
				// occurrences as array elements are written.
				for (int i = 0; i < array.length; i++) {
					if (array[i] == null) {
						for (int j = 0; j < field.children.length; j++) {
							int n = encodeValue(buf, off, len,
									field.children[j], null, encoding);
							off += n;
							len -= n;
							total += n;
						}
					} else if (array[i] instanceof Object[]
							&& ((Object[]) array[i]).length == field.children.length) {
						Object[] row = (Object[]) array[i];
						for (int j = 0; j < field.children.length; j++) {
							int n = encodeValue(buf, off, len,
									field.children[j], row[j], encoding);
							off += n;
							len -= n;
							total += n;
						}
					} else {
						throw SQLState.SQLException(array[i]
								+ " can't be formatted into virtual column "
								+ field.getName(),
								40960);
					}
				}
				return total;
			}
		}
		if (value == null)
			return encodeEmpty(buf, off, len, field, encoding);
		switch (field.usage) {
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 17:
		case 21:
			// Binary usages are chosen by SQL type. Exactly 8 or 4 bytes go through BinaryCodec;
			// other widths use the range-checked writers.
			switch (field.getSqlType()) {
			case Types.BIGINT: {
				long lv = ValueConverter.toLong(value, encoding);
				switch (field.getByteLength()) {
				case 8:
					BinaryCodec.putLong(lv, buf, off, 8);
					break;
				default:
					writeLongBigEndian(lv, buf, off, field.getByteLength());
					break;
				}
				break;
			}
			case Types.NUMERIC:
			case Types.DECIMAL: {
				// Without point flags the value is scaled up by the field's scale, as decodeValue
				// expects. FLAG_POINT_RIGHT scales up, so 12.34 at scale 2 becomes 1234. FLAG_POINT_LEFT
				// divides by 10^digitCount and truncates, so 12345 with 3 digits becomes 12.
				long lv = Long.MIN_VALUE;
				BigDecimal bd = ValueConverter.toBigDecimal(value, field.getScale(), encoding);
				if (bd != null) {
					if (field.getScale() > 0) {
						if ((field.formatFlags & FLAG_POINT_RIGHT) != 0)
							lv = bd.movePointRight(field.getScale()).longValue();
					} else if ((field.formatFlags & FLAG_POINT_LEFT) != 0)
						lv = bd.movePointLeft(field.getDigitCount())
								.longValue();
					if ((field.formatFlags & (FLAG_POINT_RIGHT | FLAG_POINT_LEFT)) == 0)
						lv = bd.movePointRight(field.getScale()).longValue();
				}
				switch (field.getByteLength()) {
				case 8:
					BinaryCodec.putLong(lv, buf, off, 8);
					break;
				default:
					writeLongBigEndian(lv, buf, off, field.getByteLength());
					break;
				}
				break;
			}
			case Types.INTEGER: {
				int iv = ValueConverter.toInt(value, encoding);
				switch (field.getByteLength()) {
				case 4:
					BinaryCodec.putInt(iv, buf, off, 4);
					break;
				default:
					writeIntBigEndian(iv, buf, off, field.getByteLength());
					break;
				}
				break;
			}
			default:
				break;
			}
			// With flag bit 1, usages 7 and 17 reverse the big-endian bytes just written into
			// little-endian order.
			if ((field.flags & 1) != 0) {
				switch (field.usage) {
				case 7:
				case 17:
					ByteArrays.reverse(buf, off, field
							.getByteLength());
					break;
				default:
					break;
				}
			}

			return field.getByteLength();
		// Usages 3 and 4 write big-endian float and double bits; usages 9 and 10 write the same
		// values little-endian.
		case 3:
			BinaryCodec.putInt(Float.floatToIntBits(ValueConverter.toFloat(value, encoding)), buf, off, 4);
			return field.getByteLength();
		case 4:
			BinaryCodec.putDouble(ValueConverter.toDouble(value, encoding, null), buf, off, 8);
			return field.getByteLength();
		case 9:
			BinaryCodec.putIntLE(Float.floatToIntBits(ValueConverter.toFloat(value, encoding)), buf, off, 4);
			return field.getByteLength();
		case 10:
			BinaryCodec.putDoubleLE(ValueConverter.toDouble(value, encoding, null), buf, off, 8);
			return field.getByteLength();
		default:
			break;
		}
		if (field.picture == null)
			throw SQLState.SQLException(value
					+ " can't be formatted into virtual column "
					+ field.getName(), 40960);
		// Splits the sign off, so the picture formatting below sees only a magnitude; isNegative
		// carries the sign.
		boolean isNegative = false;
		typeSwitch: switch (field.getSqlType()) {
		case Types.BIGINT:
			value = ValueConverter.toLongObject(value, encoding);
			if (value == null)
				isNegative = true;
			else if (((Number) value).longValue() < 0) {
				isNegative = true;
				value = ValueConverter.valueOf(-((Number) value).longValue());
			}
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			value = ValueConverter.toBigDecimal(value, field.getScale(),
					encoding);
			if (value == null)
				isNegative = true;
			else if (((BigDecimal) value).signum() < 0) {
				isNegative = true;
				value = ((BigDecimal) value).negate();
			}
			if (value != null) {
				switch (field.usage) {
				case 11:
				case 12:
				case 13:
					// A picture with FLAG_TEXT_VALUE formats an exponent form and skips the
					// decimal-point handling below.
					if ((field.formatFlags & FLAG_TEXT_VALUE) != 0) {
						synchronized (field.formatBuffer) {
							value = PictureElement.formatExponent(field.formatBuffer,
											field.picture.sumLength(field),
											field.getScale(),
											value.toString());
							break typeSwitch;
						}
					}
					break;
				default:
					break;
				}
				// FLAG_POINT_RIGHT turns 12.34 at scale 2 into the text "1234". FLAG_POINT_LEFT
				// with 3 digits turns 12345 into "12".
				if (field.getScale() > 0) {
					if ((field.formatFlags & FLAG_POINT_RIGHT) != 0)
						value = String.valueOf(((BigDecimal) value)
								.movePointRight(field.getScale()).longValue());
				} else if ((field.formatFlags & FLAG_POINT_LEFT) != 0)
					value = String.valueOf(((BigDecimal) value).movePointLeft(
							field.getDigitCount()).longValue());
			}
			break;
		case Types.INTEGER:
			value = ValueConverter.toInteger(value, encoding);
			if (value == null)
				isNegative = true;
			else if (((Number) value).intValue() < 0) {
				isNegative = true;
				value = ValueConverter.valueOf(-((Number) value).intValue());
			}
			break;
		default:
			break;
		}
		// The per-field scratch buffer is locked so that concurrent encodes on the same field do
		// not mix their bytes.
		synchronized (field.scratchBuffer) {
			field.scratchBuffer.setLength(0);
			field.scratchBuffer.write(ValueConverter.getBytes(ValueConverter
					.asString(value, encoding),
					"ISO8859_1"));
			formatNumericBuffer(field, field.scratchBuffer, isNegative);
			// The formatted bytes must fill the field exactly. Both too few and too many throw.
			if (field.scratchBuffer.length() != field.getByteLength()) {
				throw SQLState.SQLException(value + " can't format to "	+ field.picture, 139264);
			}
			System.arraycopy(field.scratchBuffer.getBytes(), 0, buf, off, 
					field.scratchBuffer.length());
		}
		// Usages 5, 15, 22 and 23 produce binary nibbles, so only the text usages are mapped to
		// EBCDIC.
		switch (field.usage) {
		case 5:
		case 15:
		case 22:
		case 23:
			return field.getByteLength();
		default:
			if (encoding == "EBCDIC") {
				for (int i = 0; i < field.getByteLength(); i++) {
					buf[off + i] = CobolSyntax.ASCII_TO_EBCDIC[buf[off + i] & 0xFF];
				}
			}
			return field.getByteLength();
		}
	}

	/**
	 * Converts the digit text in buf into the field's packed or numeric
	 * storage form, in place.
	 */
	private static void formatNumericBuffer(CobolField field, ByteBuilder buf,
			boolean isNegative) throws SQLException {
		// Input is the ASCII digit text of a magnitude. The packed bytes are inserted after it,
		// the text is deleted, and zeros are added on the left up to the byte length.
		switch (field.usage) {
		case 5:
		case 15:
			// Two digits fit per byte, so more than twice the byte length in digits cannot fit.
			if (buf.length() > field.getByteLength() * 2) {
				throw SQLState.SQLException(ValueConverter.asString(
						buf, "ISO8859_1")
						+ " can't format to " + field.picture, 139264);
			}
			int end, last, first;
			end = first = last = buf.length();
			// A separate sign takes a whole byte. With LEADING, first moves past it so the digits
			// go after the sign; otherwise the digits go before it.
			if ((field.signFlags & 4) != 0) {
				if ((field.flags & 2) != 0) {
					buf.insert(first, isNegative ? (byte) 13 : (byte) 11);
				} else if ((field.flags & 4) != 0) {
					buf.insert(first, isNegative ? (byte) 13 : (byte) 12);
				} else {
					buf.insert(first, isNegative ? (byte) 0x80 : (byte) 0);
				}
				if ((field.signFlags & 1) != 0)
					++first;
			} else if (field.picture.kind == 5
					|| (field.flags & 4) != 0) {
				// "123" with flag bit 4 first becomes 0x3C (last digit with sign nibble C, or D if
				// negative). The loop then adds 0x12 ahead of it, giving 12 3C. With flag bit 2
				// the positive nibble is B instead.
				if (last > 0) {
					if ((field.flags & 2) != 0) {
						buf
								.insert(
										first,
										(byte) (((buf.byteAt(last - 1) - '0') << 4) | (isNegative ? 0xD
												: 0xB)));
						--last;
					} else {
						buf
								.insert(
										first,
										(byte) (((buf.byteAt(last - 1) - '0') << 4) | (isNegative ? 0xD
												: 0xC)));
						--last;
					}
				} else {
					if ((field.flags & 2) != 0) {
						buf.insert(first, isNegative ? (byte) 0xD : (byte) 0xB);
					} else {
						buf.insert(first, isNegative ? (byte) 0xD : (byte) 0xC);
					}
				}
			}
			// Digits are taken in pairs from the right. Each new byte is inserted at first, in
			// front of those already written, and an odd leading digit becomes a single low
			// nibble.
			for (int i = last - 1; i >= 0; i--) {
				if (i == 0) {
					buf.insert(first,
							(byte) (buf.byteAt(i) - '0'));
				} else {
					buf.insert(first, (byte) (((buf.byteAt(i - 1) - '0') << 4) | (buf
							.byteAt(i) - '0')));
					i--;
				}
			}
			buf.delete(0, end); // drop the source digits
			buf
					.insert(0, (byte) 0, field.getByteLength()
							- buf.length());
			break;
		// One digit per byte in the low nibble. When picture kind is 5 a sign byte is added,
		// placed leading or trailing as for separate signs.
		case 22:
			if (buf.length() > field.getByteLength()) {
				throw SQLState.SQLException(ValueConverter.asString(buf,
						"ISO8859_1")
						+ " can't format to " + field.picture, 139264);
			}
			end = first = last = buf.length();
			if (field.picture.kind == 5) {
				buf.insert(first, isNegative ? (byte) 0xD : (byte) 0xB);
				if ((field.signFlags & 1) != 0)
					++first;
			}
			for (int i = last - 1; i >= 0; i--) {
				buf.insert(first, (byte) (buf.byteAt(i) - '0'));
			}
			buf.delete(0, end);
			buf.insert(0, (byte) 0, field.getByteLength() - buf.length());
			break;
		// No sign: "1234" packs to 12 34, and "123" packs to 01 23.
		case 23:
			if (buf.length() > field.getByteLength() * 2) {
				throw SQLState.SQLException(ValueConverter.asString(
						buf, "ISO8859_1")
						+ " can't format to " + field.picture, 139264);
			}
			first = last = buf.length();
			for (int i = last - 1; i >= 0; i--) {
				if (i == 0) {
					buf.insert(first,
							(byte) (buf.byteAt(i) - '0'));
				} else {
					buf
							.insert(
									first,
									(byte) (((buf.byteAt(i - 1) - '0') << 4) | (buf
											.byteAt(i) - '0')));
					--i;
				}
			}
			buf.delete(0, last); // drop the source digits
			buf
					.insert(0, (byte) 0, field.getByteLength()
							- buf.length());
			break;
		// Other usages let the picture rewrite the digit text into its edited form.
		default:
			field.picture.formatOutput(field, buf, 0, isNegative);
			break;
		}
	}

	/**
	 * Reverses encodeValue. A minimum int or long value (the encodeEmpty marker) decodes to null.
	 */
	protected static final Object decodeValue(byte[] buf, int off, int len,
			CobolField field, String encoding) throws SQLException {
		switch (field.usage) {
		case 7:
		case 17:
			if ((field.flags & 1) != 0) {
				switch (field.getSqlType()) {
				case Types.BIGINT: {
					long iv = BinaryCodec.getLongLE(buf, off, len);
					if (iv == Long.MIN_VALUE)
						return null;
					// Applies when the high bit is set in a field narrower than 8 bytes with
					// picture kind 5. If the read gives the unsigned value of the bytes,
					// subtracting 256^len yields the negative value, so FF FE read as 65534
					// becomes -2.
					if ((buf[off + len - 1] & 0x80) != 0
							&& len < 8
							&& (field.picture != null)
							&& (field.picture.kind == 5)) {
						iv -= BYTE_SHIFTS_64[len];
					}
					return ValueConverter.valueOf(iv);
				}
				case Types.NUMERIC:
				case Types.DECIMAL: {
					long iv = BinaryCodec.getLongLE(buf, off, len);
					if (iv == Long.MIN_VALUE)
						return null;
					if ((buf[off + len - 1] & 0x80) != 0
							&& len < 8
							&& (field.picture != null)
							&& (field.picture.kind == 5)) {
						iv -= BYTE_SHIFTS_64[len];
					}
					// The stored integer is unscaled. At scale 2, 5 pads to "005" and becomes
					// "0.05", and -123 becomes "-1.23".
					StringBuffer sb = new StringBuffer();
					sb.append(Long.toString(iv));
					if (iv >= 0) {
						while (sb.length() <= field.getScale())
							sb.insert(0, '0');
					} else {
						while (sb.length() - 1 <= field.getScale())
							sb.insert(1, '0');
					}
					sb.insert(sb.length() - field.getScale(), '.');
					return ValueConverter
							.toBigDecimal(sb, field.getScale(), encoding);
				}
				case Types.INTEGER: {
					int iv = BinaryCodec.getIntLE(buf, off, len);
					if (iv == Integer.MIN_VALUE)
						return null;
					if ((buf[off + len - 1] & 0x80) != 0
							&& len < 4
							&& (field.picture != null)
							&& field.picture.kind == 5) {
						iv -= BYTE_SHIFTS_32[len];
					}
					return ValueConverter.valueOf(iv);
				}
				default:
					break;
				}
				break;
			}
			// fall through
		case 1:
		case 2:
		case 6:
		case 8:
		case 21:
			// Same handling as the little-endian path above, but big-endian, so the sign bit is in
			// the first byte.
			switch (field.getSqlType()) {
			case Types.BIGINT: {
				long iv = BinaryCodec.getLong(buf, off, len);
				if (iv == Long.MIN_VALUE)
					return null;
				if ((buf[off] & 0x80) != 0 && len < 8
						&& (field.picture != null)
						&& (field.picture.kind == 5)) {
					iv -= BYTE_SHIFTS_64[len];
				}
				return ValueConverter.valueOf(iv);
			}
			case Types.NUMERIC:
			case Types.DECIMAL: {
				long iv = BinaryCodec.getLong(buf, off, len);
				if (iv == Long.MIN_VALUE)
					return null;
				if ((buf[off] & 0x80) != 0 && len < 8
						&& (field.picture != null)
						&& (field.picture.kind == 5)) {
					iv -= BYTE_SHIFTS_64[len];
				}
				StringBuffer sb = new StringBuffer();
				sb.append(Long.toString(iv));
				if (iv >= 0) {
					while (sb.length() <= field.getScale())
						sb.insert(0, '0');
				} else {
					while (sb.length() - 1 <= field.getScale())
						sb.insert(1, '0');
				}
				sb.insert(sb.length() - field.getScale(), '.');
				return ValueConverter.toBigDecimal(sb, field.getScale(),
						encoding);
			}
			case Types.INTEGER: {
				int iv = BinaryCodec.getInt(buf, off, len);
				if (iv == Integer.MIN_VALUE)
					return null;
				if ((buf[off] & 0x80) != 0 && len < 4
						&& (field.picture != null)
						&& field.picture.kind == 5) {
					iv -= BYTE_SHIFTS_32[len];
				}
				return ValueConverter.valueOf(iv);
			}
			default:
				break;
			}
			break;
		// Float usages have no picture. The minimum-int or minimum-long bit pattern means null,
		// otherwise the bits become a Float or a Double.
		case 3: {
			int iv = BinaryCodec.getInt(buf, off, len);
			if (iv == Integer.MIN_VALUE)
				return null;
			else
				return new Float(Float.intBitsToFloat(iv));
		}
		case 4: {
			long iv = BinaryCodec.getLong(buf, off, len);
			if (iv == Long.MIN_VALUE)
				return null;
			else
				return ValueConverter.doubleFromBits(iv);
		}
		case 9: {
			int iv = BinaryCodec.getIntLE(buf, off, len);
			if (iv == Integer.MIN_VALUE)
				return null;
			else
				return new Float(Float.intBitsToFloat(iv));
		}
		case 10: {
			long iv = BinaryCodec.getLongLE(buf, off, len);
			if (iv == Long.MIN_VALUE)
				return null;
			else
				return ValueConverter.doubleFromBits(iv);
		}
		default:
			break;
		}
		// A field with no picture, or plain VARCHAR text with a single kind-7 or kind-2 element,
		// is returned as a string trimmed of the pad byte (0x40 under EBCDIC, 0x20 otherwise).
		if (field.picture == null
				|| (field.picture.next == null
						&& field.getSqlType() == Types.VARCHAR && (field.picture.kind == 7 || field.picture.kind == 2))) {
			return ByteText.toTrimmedString(buf, off, len, encoding == "EBCDIC" ? (byte) 0x40
					: (byte) 0x20);
		}
		// Locks the per-field buffer. The raw bytes are copied into it one char per byte,
		// converted from EBCDIC only for text usages.
		synchronized (field.formatBuffer) {
			field.formatBuffer.setLength(len);
			char[] chars = field.formatBuffer.getBuffer(len);
			switch (field.usage) {
			case 5:
			case 15:
			case 22:
			case 23:
				for (int i = 0; i < len; i++) {
					chars[i] = (char) buf[off + i];
				}
				break;
			default:
				if (encoding == "EBCDIC") {
					for (int i = 0; i < len; i++) {
						chars[i] = CobolSyntax.EBCDIC_TO_ASCII[buf[off + i] & 0xFF];
					}
				} else {
					for (int i = 0; i < len; i++) {
						chars[i] = (char) buf[off + i];
					}
				}
				break;
			}
			decodeToBuffer(field, field.formatBuffer, 0);
			return bufferToValue(field.formatBuffer, field);
		}
	}

	/**
	 * Expands the raw stored characters in buf into digit text, in place.
	 */
	private static final void decodeToBuffer(CobolField field, CharBuilder buf,
			int off) throws SQLException {
		int source;
		int target;
		int last;
		// The raw bytes occupy buf from off. Digit text is inserted after them at target, and the
		// raw bytes are then deleted, leaving only text.
		switch (field.usage) {
		case 5:
		case 15:
			source = off;
			target = last = off + field.getByteLength();
			// The sign is read from the first byte when LEADING is set and from the last byte
			// otherwise. Nibble 13 means negative; under flag bit 4, 11 also means negative, 10,
			// 12, 14 and 15 mean positive, and any other nibble throws.
			if ((field.signFlags & 4) != 0) {
				if ((field.signFlags & 1) != 0) {
					if ((field.flags & 2) != 0) {
						switch (buf.charAt(source++) & 0xF) {
						case 13:
							buf.insert(target++, '-');
							break;
						default:
							break;
						}
					} else if ((field.flags & 4) != 0) {
						switch (buf.charAt(source++) & 0xF) {
						case 10:
						case 12:
						case 14:
						case 15:
							break;
						case 11:
						case 13:
							buf.insert(target++, '-');
							break;
						default:
							throw SQLState
									.SQLException(
											"IBM style packed decimal sign met unexpected "
													+ buf
															.charAt(source++),
											139264);
						}
					} else {
						if ((buf.charAt(source++) & 0x80) != 0)
							buf.insert(target++, '-');
					}
				} else {
					if ((field.flags & 2) != 0) {
						switch (buf.charAt(--last) & 0xF) {
						case 13:
							buf.insert(target++, '-');
							break;
						default:
							break;
						}
					} else {
						switch (buf.charAt(--last) & 0xF) {
						case 10:
						case 12:
						case 14:
						case 15:
							break;
						case 11:
						case 13:
							buf.insert(target++, '-');
							break;
						default:
							throw SQLState
									.SQLException(
											"IBM style packed decimal sign met unexpected "
													+ buf
															.charAt(source++),
											139264);
						}
					}
				}
			} else if (field.picture.kind == 5
					|| (field.flags & 4) != 0) {
				// Bytes 12 3D at length 2: the last byte gives '-' and '3' (inserted without
				// advancing target). Then '1' and '2' go in ahead of the '3', giving "-123".
				char ch = buf.charAt(--last);
				if ((field.flags & 2) != 0) {
					switch (ch & 0xF) {
					case 13:
						buf.insert(target++, '-');
						break;
					default:
						break;
					}
					buf.insert(target, (char) (((ch & 0xF0) >>> 4) + '0'));
				} else {
					switch (ch & 0xF) {
					case 10:
					case 12:
					case 14:
					case 15:
						break;
					case 11:
					case 13:
						buf.insert(target++, '-');
						break;
					default:
						throw SQLState.SQLException(
								"IBM style packed decimal sign met unexpected "
										+ buf.charAt(source++),
								139264);
					}
					buf.insert(target, (char) (((ch & 0xF0) >>> 4) + '0'));
				}
			}
			// Each remaining byte expands to two digits, high nibble first.
			while (source < last) {
				char ch = buf.charAt(source++);
				buf.insert(target++, (char) (((ch & 0xF0) >>> 4) + '0'));
				buf.insert(target++, (char) ((ch & 0xF) + '0'));
			}
			buf.delete(off, field.getByteLength());
			break;
		// Only the low nibble of each byte is a digit. A sign byte may be read from the first or
		// last position.
		case 22:
			source = off;
			target = last = off + field.getByteLength();
			if ((field.signFlags & 4) != 0) {
				if ((field.signFlags & 1) != 0) {
					switch (buf.charAt(source++) & 0xF) {
					case 13:
						buf.insert(target++, '-');
						break;
					default:
						break;
					}
				} else {
					switch (buf.charAt(--last) & 0xF) {
					case 13:
						buf.insert(target++, '-');
						break;
					default:
						break;
					}
				}
			} else if (field.picture.kind == 5) {
				switch (buf.charAt(--last) & 0xF) {
				case 13:
					buf.insert(target++, '-');
					break;
				default:
					break;
				}
			}
			while (source < last) {
				char ch = buf.charAt(source++);
				buf.insert(target++, (char) ((ch & 0xF) + '0'));
			}
			buf.delete(off, field.getByteLength());
			break;
		// Every nibble is a digit, with no sign.
		case 23:
			source = off;
			target = last = off + field.getByteLength();
			while (source < last) {
				char ch = buf.charAt(source++);
				buf.insert(target++, (char) (((ch & 0xF0) >>> 4) + '0'));
				buf.insert(target++, (char) ((ch & 0xF) + '0'));
			}
			buf.delete(off, field.getByteLength());
			break;
		// Text usages let the picture turn its edited form back into plain value text.
		default:
			field.picture.validateInput(field, buf, 0);
			break;
		}
	}

	private static final Object bufferToValue(CharBuilder buf ,
			CobolField field) throws SQLException {
		// Nibble-coded usages yield unscaled digits, so DECIMAL puts the point back: "-123" at
		// scale 2 becomes -1.23. Other usages are parsed directly by SQL type.
		switch (field.usage) {
		case 5:
		case 15:
		case 22:
		case 23:
			switch (field.getSqlType()) {
			case Types.BIGINT:
				return ValueConverter.toLongObject(buf.toString(), null);
			case Types.NUMERIC:
			case Types.DECIMAL:
				long iv = ValueConverter.toLong(buf.toString(), null);
				// Unparsable text arrives here as the minimum long and is returned as null.
				if (iv == Long.MIN_VALUE) {
					return null;
				} else {
					buf.setLength(0);
					buf.append(Long.toString(iv));
					if (iv >= 0) {
						while (buf.length() <= field.getScale())
							buf.insert(0, '0');
					} else {
						while (buf.length() - 1 <= field.getScale())
							buf.insert(1, '0');
					}
					buf.insert(buf.length() - field.getScale(), '.');
					return ValueConverter.toBigDecimal(buf.toString(), field.getScale(), null);
				}
			case Types.INTEGER:
				return ValueConverter.toInteger(buf.toString(), null);
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Text already holds any decimal point, so it is parsed as it stands. Non-numeric types
		// are returned trimmed of spaces.
		switch (field.getSqlType()) {
		case Types.BIGINT:
			return ValueConverter.toLongObject(buf.toString(), null);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return ValueConverter.parseBigDecimal(buf.toString(), null);
		case Types.INTEGER:
			return ValueConverter.toInteger(buf.toString(), null);
		default:
			return CharText.toTrimmedString(buf.getChars() , 0, buf
					.length(), ' ');
		}
	}
}

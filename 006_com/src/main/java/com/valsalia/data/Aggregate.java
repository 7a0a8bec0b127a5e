package com.valsalia.data;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.concurrent.ConnectionConfig;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;

/**
 * An aggregate of a select: the node ColumnKeys collects into a query state's cursor list (its
 * kind, DISTINCT and argument), the running state each matching row feeds (run) and finish
 * completes, the fixed-length cell a row batch keeps that state in for a grouped row (getLength,
 * writeTo, decode), and its value (readValue). Kinds as the family numbers them: MAX 0, MIN 1,
 * AVG 2, COUNT 3, SUM 4, GROUPING 10; -1 is a row batch's null-indicator cell, whose argument is
 * its byte count and whose value the bits of the rolled-up columns, and a GROUPING column reads
 * its bit there (setBitMask).
 */
public class Aggregate implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	public static final int MAX = 0, MIN = 1, AVG = 2, COUNT = 3, SUM = 4, GROUPING = 10;

	private final int kind;
	private final boolean distinct;
	private final Object argument;
	private Object value;
	private long count;
	private HashSet seen;
	/** {Integer mask, the null-indicator Aggregate}. */
	private Object[] bitMask;

	public Aggregate(int kind, boolean distinct, Object argument) {
		this.kind = kind;
		this.distinct = distinct;
		this.argument = argument;
	}

	public int getKind() {
		return kind;
	}

	public Object getArgument() {
		return argument;
	}

	public void setBitMask(Object[] bitMask) {
		this.bitMask = bitMask;
	}

	/** Feeds the current row's argument; a null argument counts every row (COUNT(*)). */
	public void run(int flags, String charset) throws SQLException {
		Object v = argument == null ? Boolean.TRUE : RowUtil.convert(argument, flags, charset);
		if (v == null)
			return;
		if (distinct) {
			if (seen == null)
				seen = new HashSet();
			if (!seen.add(v))
				return;
		}
		count++;
		switch (kind) {
		case MAX:
		case MIN:
			if (value == null || Boolean.TRUE.equals(RowUtil.compare(kind == MAX ? 1031 : 1032, v, value, flags, charset)))
				value = v;
			break;
		case AVG:
		case SUM:
			BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
			value = value == null ? d : ((BigDecimal) value).add(d);
			break;
		default:
			break;
		}
	}

	/** Completes the state once every row is fed: an average divides its sum by the count. */
	public void finish(int flags, String charset) {
		if (kind == AVG && value != null)
			value = ((BigDecimal) value).divide(BigDecimal.valueOf(count), java.math.MathContext.DECIMAL64);
	}

	public Object readValue(int flags, String charset) throws SQLException {
		switch (kind) {
		case COUNT:
			return Long.valueOf(count);
		case GROUPING:
			if (bitMask == null)
				return Integer.valueOf(0);
			Object bits = ((Aggregate) bitMask[1]).value;
			return Integer.valueOf(bits instanceof Number && (((Number) bits).intValue() & ((Integer) bitMask[0]).intValue()) != 0 ? 1 : 0);
		default:
			return value;
		}
	}

	public Object evaluate(int flags, String charset) throws SQLException {
		return readValue(flags, charset);
	}

	public void reset() {
		value = null;
		count = 0;
		seen = null;
	}

	public void close() {
		reset();
	}

	public int getDataType() {
		return kind == -1 ? Types.BINARY : kind == COUNT ? Types.BIGINT : Types.VARCHAR;
	}

	/** The bytes of the state cell: the null indicator's own count, 8 for a count, else defaultSize. */
	public int getLength(int defaultSize) {
		return kind == -1 ? ((Integer) argument).intValue() : kind == COUNT ? 8 : kind == GROUPING ? 0 : defaultSize;
	}

	/** Reads the state that writeTo put in the cell at offset. */
	public static void decode(Aggregate d, int type, byte[] buf, int offset, int length, ConnectionConfig props) {
		d.reset();
		if (d.kind == -1) {
			int bits = 0;
			for (int i = 0; i < length; i++)
				bits = bits << 8 | buf[offset + i] & 0xff;
			d.value = Integer.valueOf(bits);
			return;
		}
		d.count = readLong(buf, offset);
		if (d.kind == COUNT || length <= 8 || buf[offset + 8] == 0)
			return;
		int n = (buf[offset + 9] & 0xff) << 8 | buf[offset + 10] & 0xff;
		String text = new String(buf, offset + 11, n, StandardCharsets.UTF_8);
		switch (buf[offset + 8]) {
		case 'N':
			d.value = new BigDecimal(text);
			break;
		case 'T':
			d.value = new java.sql.Timestamp(Long.parseLong(text));
			break;
		default:
			d.value = text;
			break;
		}
	}

	public void writeTo(int type, byte[] buf, int offset, int length, int limit, String charset) throws SQLException {
		encode(buf, offset, length);
	}

	public void writeTo(int type, byte[] buf, int offset, int length, int binary) throws SQLException {
		encode(buf, offset, length);
	}

	public void writeTo(int type, byte[] buf, int offset, int length, int limit, String charset, ConnectionConfig props)
			throws SQLException {
		encode(buf, offset, length);
	}

	public void writeTo(int type, byte[] buf, int offset, int length, String charset) throws SQLException {
		encode(buf, offset, length);
	}

	/** The cell: the count (8 bytes), then a tag, the text's length (2 bytes) and the value's text. */
	private void encode(byte[] buf, int offset, int length) throws SQLException {
		java.util.Arrays.fill(buf, offset, offset + length, (byte) 0);
		if (kind == -1) {
			int bits = value instanceof Number ? ((Number) value).intValue() : 0;
			for (int i = length - 1; i >= 0; i--, bits >>>= 8)
				buf[offset + i] = (byte) bits;
			return;
		}
		for (int i = 7; i >= 0 && length >= 8; i--)
			buf[offset + 7 - i] = (byte) (count >>> (i * 8));
		if (kind == COUNT || value == null || length <= 8)
			return;
		byte tag = (byte) (value instanceof Number ? 'N' : value instanceof java.util.Date ? 'T' : 'S');
		String text = tag == 'T' ? String.valueOf(((java.util.Date) value).getTime()) : value.toString();
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		if (11 + b.length > length)
			throw ErrorFactory.create("The value of " + this + " is longer than its cell of " + length + " bytes.", 139264);
		buf[offset + 8] = tag;
		buf[offset + 9] = (byte) (b.length >> 8);
		buf[offset + 10] = (byte) b.length;
		System.arraycopy(b, 0, buf, offset + 11, b.length);
	}

	private static long readLong(byte[] buf, int offset) {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = v << 8 | buf[offset + i] & 0xff;
		return v;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Aggregate))
			return false;
		Aggregate a = (Aggregate) o;
		return a.kind == kind && a.distinct == distinct && (argument == null ? a.argument == null : argument.equals(a.argument));
	}

	public int hashCode() {
		return kind * 31 + (argument == null ? 0 : argument.hashCode());
	}

	public String toString() {
		return "aggregate " + kind + "(" + (distinct ? "DISTINCT " : "") + (argument == null ? "*" : argument) + ")";
	}
}

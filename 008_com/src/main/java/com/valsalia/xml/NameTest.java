/*
 * A name test keyed by a qualified name, carrying a content string (the uri argument of the
 * constructors) and a separate localName. It has two serialized forms. writeTo emits a tag byte,
 * then the name, localName and content through ValueCodec, and the byte-array constructor reads
 * these three back in the same order. Java serialization goes through writeState and readState,
 * because localName is transient. matchesName drops a leading '@' and compares the rest with the
 * stored name.
 */
package com.valsalia.xml;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.Describable;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.json.KeyedValue;
import com.valsalia.xml.xpath.EvalContext;

import java.sql.SQLException;

/**
 * 属性测试
 */
public class NameTest extends KeyedValue implements Describable, SqlCallback {
	/**
	 * 类型标记
	 */
	@Override
	public byte nextByte() {
		// writeTo puts the same tag byte first, so the two values must stay in step.
		return (byte) 0xA3;
	}

	@Override
	public String describe() {
		return localName;
	}

	/**
	 * 与NCName是一个map关系
	 */
	public void setLocalName(String localName) {
		this.localName = localName;
	}

	/**
	 * localName stays null here, so describe returns null until setLocalName is called.
	 */
	public NameTest(QName2 name, String uri) {
		super(name.getQualifiedName(), uri);
	}

	protected NameTest(String namespaceUri, String name, String prefix, String localName, String uri) {
		super(new QName2(namespaceUri, name, prefix).getQualifiedName(), uri);
		this.localName = localName;
	}

	protected NameTest(NameTest name) {
		super(name.getName(), name.getContent());
		localName = name.localName;
	}

	/**
	 * Reads three values in sequence, advancing m, in the order writeTo writes them: the key,
	 * localName, then the value.
	 */
	protected NameTest(byte[] b, MutableInt m) throws SQLException {
		// Java evaluates arguments left to right, so the first readValue yields the name and the
		// second the localName before the private constructor reads the content. Swapping the
		// arguments would swap the fields.
		this((String) ValueCodec.readValue(b, m), (String) ValueCodec.readValue(b, m), b, m);
	}

	private NameTest(String name, String localName, byte[] b, MutableInt m) throws SQLException {
		super(name, (String) ValueCodec.readValue(b, m));
		this.localName = localName;
	}

	@Override
	public void writeTo(BinaryBuffer buffer) throws SQLException {
		buffer.putByte((byte) 0xA3);
		ValueCodec.writeValue(buffer, getName());
		ValueCodec.writeValue(buffer, localName); // NCName
		ValueCodec.writeValue(buffer, getContent());
	}

	private transient String localName;
	private synchronized void writeState(java.io.ObjectOutputStream out) throws java.io.IOException {
		// Default fields are written first and localName after them; readState must read in that
		// same order.
		out.defaultWriteObject();
		SerialUtil.writeString(out, localName);
	}

	private synchronized void readState(java.io.ObjectInputStream in) throws java.io.IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		localName = SerialUtil.readString(in);
	}

	/**
	 * 匹配一个属性
	 *
	 * @param localName 带不带@都行
	 */
	public boolean matchesAttribute(String localName, EvalContext ec) {
		return matchesName(localName, ec.ignoreCase);
	}

	/**
	 *
	 * @param s 带不带@都行
	 */
	public boolean matchesName(String s, boolean isCaseSensitive) {
		// Example: "@id" and "id" both compare as "id". Null or empty input skips the strip and is
		// passed on unchanged. The comparison is against getName(), the qualified name, not
		// localName.
		if (s != null && s.length() > 0 && s.charAt(0) == '@')
			s = s.substring(1);
		return com.dorlafen.global.DateUtil.equalsMaybeIgnoreCase(getName(), s,isCaseSensitive);
	}
};

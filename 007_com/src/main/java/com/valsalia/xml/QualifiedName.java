package com.valsalia.xml;

import com.dorlafen.global.BinaryCodec;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.Nameable;
import com.dorlafen.global.ValueItem;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * @task This class represents a qualified name
 * @description Namespace uris and local parts are represented by Strings, an
 *              empty namespace is represented by an empty namespace uri.
 */
public class QualifiedName implements Nameable, ValueItem, Serializable, BinaryWritable {
	/**
	 * @task byte identifier for this class
	 */
	public byte typeCode() {
		return (byte) 0xa1;
	}

	/**
	 * The constructors turn a null namespace into "", so an empty namespace is represented by ""
	 * rather than null.
	 */
	private transient String namespaceUri = "";

	private transient String prefix;

	private transient String localName;

	/**
	 * A value of -1 means the hash is not yet computed. The hash depends on localName only, which
	 * keeps it consistent with equals. A negative string hash is simply recomputed on each call.
	 */
	private transient int cachedHash = -1;

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public boolean hasPrefix() {
		return prefix != null && prefix.length() != 0;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLocalName() {
		return localName;
	}

	/**
	 * A null prefix gives the wildcard form "*:a", an empty prefix gives "a", and any other prefix
	 * gives "p:a".
	 */
	public String getQualifiedName() {
		if (prefix == null)
			return "*:" + localName;
		if (prefix.length() == 0)
			return localName;
		return prefix + ":" + localName;
	}

	public final int hashCode() {
		if (cachedHash < 0)
			cachedHash = localName.hashCode();
		return cachedHash;
	}

	public boolean equals(Object o) {
		// Against a String, the lexical form including the prefix is compared. Against a
		// QualifiedName, only the local name and namespace are compared, so prefixes are ignored.
		if (o instanceof String)
			return getQualifiedName().equals(o);
		if (o instanceof QualifiedName) {
			QualifiedName qName = (QualifiedName) o;
			return getLocalName().equals(qName.getLocalName())
					&& getNamespaceUri().equals(qName.getNamespaceUri());
		}
		return false;
	}

	public String toString() {
		// For example, namespace "urn:x", prefix "p" and local name "a" give "{urn:x}p:a".
		return namespaceUri.length() == 0 ? getQualifiedName()
				: "{" + namespaceUri + "}" + getQualifiedName();
	}

	/**
	 * Constructor
	 * 
	 * @param namespaceUri
	 *            namespace uri for the QName
	 * @param localName
	 *            local part of the QName
	 */
	public QualifiedName(String namespaceUri, String localName) {
		this(namespaceUri, localName, "");
	}

	/**
	 * Constructor
	 * 
	 * @param localName
	 *            local part of QName in the default namespace
	 */
	public QualifiedName(String localName) {
		this(null, localName, "");
	}

	/**
	 * Constructor
	 * 
	 * @param namespaceUri
	 *            namespace uri for the QName
	 * @param localName
	 *            local part of the QName
	 * @param prefix
	 *            namespace tag for the QName
	 */
	public QualifiedName(String namespaceUri, String localName, String prefix) {
		if (namespaceUri != null)
			this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.localName = localName;
	}

	/**
	 * Constructor: copy constructor
	 */
	public QualifiedName(QualifiedName qName) {
		namespaceUri = qName.getNamespaceUri();
		prefix = qName.getPrefix();
		localName = qName.getLocalName();
	}

	protected QualifiedName(byte[] source, ReadPosition pos) throws SQLException {
		namespaceUri = (String) BinaryCodec.read(source, pos);
		prefix = (String) BinaryCodec.read(source, pos);
		localName = (String) BinaryCodec.read(source, pos);
	}

	public void writeTo(ByteBuilder buf) throws SQLException {
		buf.writeByte(typeCode());
		BinaryCodec.write(buf, namespaceUri);
		BinaryCodec.write(buf, prefix);
		BinaryCodec.write(buf, localName);
	}

	/**
	 * @task create a QualifiedName from QName lexical representation on the
	 *       form \{nsPrefix\}:\{localPart\}, return instance of QualifiedName
	 *       the default element namespace has not been supported here
	 */
	protected static QualifiedName parseQName(String qName)
			throws XQueryException {
		if (qName == null)
			throw new XQueryException(787203 ,
					"err:FOCA0002", "QName cannot be a null value");
		String prefix = "", localPart = qName;
		// Only the first colon splits the name: "p:a" gives prefix "p" and local name "a", while
		// "a" gives prefix "" and local name "a". The namespace is left empty for StaticContext to
		// resolve.
		int i = qName.indexOf(':');
		if (i > 0) {
			prefix = qName.substring(0, i).intern();
			localPart = qName.substring(i + 1);
		} else if (i == 0)
			throw new XQueryException(787203 ,
					"err:FOCA0002", "QName" + qName + "has an empty string as prefix");

		return new QualifiedName(null, localPart, prefix);
	}

	private void writeState(java.io.ObjectOutputStream out)
			throws java.io.IOException {
		// All fields are transient, so they are written explicitly; readState must read them in
		// this same order.
		XmlUtils.writeNullableString(out, this.namespaceUri);
		XmlUtils.writeNullableString(out, this.prefix);
		XmlUtils.writeNullableString(out, this.localName);
	}

	private void readState(java.io.ObjectInputStream in)
			throws java.io.IOException, ClassNotFoundException {
		this.namespaceUri = XmlUtils.readNullableString(in);
		this.prefix = XmlUtils.readNullableString(in);
		this.localName = XmlUtils.readNullableString(in);
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		writeState(out);
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		readState(in);
		this.cachedHash = -1;
	}

	private static final long STREAM_VERSION = 1L;
}

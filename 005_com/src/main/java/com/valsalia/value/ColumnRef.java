/*
 * Column reference expression: holds a column index and, once setSource binds a ValueBuffer, reads
 * that column from it. Unbound, it is a placeholder: getValue returns the reference itself,
 * toString gives "?", appendTo writes the meta name or "?" plus the index, and count returns a
 * fixed marker. equals and hashCode compare the appendTo text. Only index and meta are serialised
 * or cloned, so the source has to be set again afterwards.
 */
package com.valsalia.value;

import com.dorlafen.global.CompoundName;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.SqlValues;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * ColumnRef 列引用表达式，记录列序号和名称，表示从数据源中取值的引用表达式。
 * 所有引用其他数据源的表达式都用此类来表示。
 *
 */
public final class ColumnRef implements TableSource, Serializable {
	private int index;

	public int getIndex() {
		return this.index;
	}

	public ColumnRef(int index) {
		this.index = index;
	}

	// this column's meta data, used by appendTo() when there is no source.
	private CompoundName meta = null;

	public CompoundName getMeta() {
		return this.meta;
	}

	public void setMeta(CompoundName meta) {
		this.meta = meta;
	}

	public void setSource(ValueBuffer source){
		this.source = source;
	}

	/**
	 * Bound row buffer; null until setSource, and not kept by clone or serialisation.
	 */
	private ValueBuffer source = null;

	/**
	 * getValue
	 *
	 * @param localeId int
	 * @param tzId String
	 * @return Object
	 * @throws SQLException
	 */
	@Override
	public Object getValue(int localeId, String tzId) throws SQLException {
		// Any NullPointerException, such as from an unbound source, makes the reference return
		// itself as an unresolved value.
		try {
			return source.getValue(index);//..取出值
		} catch (NullPointerException e) {
			return this;
		}
	}

	/**
	 * resolve
	 *
	 * @param localeId int
	 * @param collationId int
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int resolve(int localeId, int collationId) throws SQLException {
		// Unlike getValue this needs a bound source.
		return ExpressionOps.valueLength(source.getValue(index), localeId, collationId);
	}

	/**
	 * clone
	 *
	 * @return Object
	 */
	@Override
	public Object clone() {
		// The copy keeps index and meta but not source, so it must be bound before it yields
		// values.
		final ColumnRef i = new ColumnRef(this.index);
		i.meta = this.meta;
		return i;
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		if (source == null) {
			return "?";
		} else {
			// A null column value gives a null string here, whereas appendTo writes "null".
			if(source.getValue(index) == null){
				return null;
			}
			return (source.getValue(index)).toString();
		}
	}

	/**
	 * appendTo
	 *
	 * @param xbuf StringBuffer
	 * @return StringBuffer
	 */
	@Override
	public StringBuffer appendTo(StringBuffer xbuf) {
		if (source == null) {
			if (meta == null)
				return xbuf.append("?"+index);
			else
				return ExpressionOps.appendValue(xbuf, meta);
		}
		else {
			if(source.getValue(index) == null){
				return xbuf.append("null");
			}

			return ExpressionOps.appendValue(xbuf, source.getValue(index));
		}
	}

	/**
	 * hashCode
	 *
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Built from the rendered text so it agrees with equals; for a bound reference it follows
		// the current column value.
		return this.appendTo(new StringBuffer()).toString().hashCode();
	}

	/**
	 * equals
	 *
	 * @param expr Object
	 * @return boolean
	 */
	public boolean equals(Object expr) {
		if (this == expr)
			return true;
		else if (!(expr instanceof TableSource))
			return false;
		// Any TableSource that renders the same text is equal; two unbound references with index 3
		// and no meta both render "?3".
		return this.appendTo(new StringBuffer()).toString().equals(((TableSource) expr).appendTo(new StringBuffer()).toString());
	}

	/**
	 * count
	 *
	 * @return int
	 */
	@Override
	public int count() {
		// Gives the SQL type of the bound value, or the fixed code -80298029 when a
		// NullPointerException occurs, for example with no source.
		try {
			return SqlValues.getSqlType(source.getValue(index));
		} catch (NullPointerException e) {
			return -80298029;
		}
	}

	private static final long STREAM_VERSION = 2L;

	private void writeFields(ObjectOutputStream out) throws IOException {
		out.writeInt(this.index);
		out.writeObject(this.meta);
	}

	private void readFields(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		this.index = in.readInt();
		this.meta = (CompoundName) in.readObject();
	}

	/**
	 * Writes index then meta; readFields reads them back in that same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		writeFields(out);
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		readFields(in);
	}
}

/*
 * Abstract base for per-column value holders that encode values into key bytes. A subclass
 * supplies the sample value whose SQL type drives encoding and the typed set, update, size and
 * byte conversion steps; the base caches the type code and offers the shared encoding step.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Constants;
import com.valsalia.collect.IntList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

public abstract class ResultSetBase {

  protected boolean dirty = false;
  /** Kept up to date until reset releases it (the index sets test it before each change). */
  protected boolean active = true;
  // sentinel value until the type code has been computed
  private int typeCode = -80298029;

  protected Object getDefaultValue() {
    return null;
  }

  protected abstract Object getValue();

  protected int getTypeCode() {
    // Computed from getValue on the first call and then kept, so a later change of the value
    // leaves the type code as it was.
    if (typeCode == -80298029) {
      typeCode = SqlTypes.getSqlType(getValue());
    }
    return typeCode;
  }

  public abstract int getType();

  protected abstract IntList createRef(BinaryValue proj,
                                       Object[] params,
                                       int captureCount) throws SQLException;

  protected static byte[] encodeValue(ResultSetBase rs, Object obj, int options,
                                      String encoding) throws SQLException {
    Object v = rs.getValue();
    byte[] valueByte;
    // For a composite value obj must be an array with at least as many parts; each part is encoded
    // with the SQL type of the matching value part and the bytes are joined in order. If obj is
    // not an array, the result is the empty builder's bytes.
    if (v instanceof Object[]) {
      Object[] values = (Object[]) v;
      Object[] objects = (Object[]) null;
      ByteBuilder bb = new ByteBuilder();
      // composite value: encode each part with its own type
      if (obj instanceof Object[]) {
        objects = (Object[]) obj;
        for (int i = 0; i < values.length; i++) {
          bb.write(TypeConverter.objectToBytes(SqlTypes.
              getSqlType(values[i]),
              objects[i], encoding));
        }
      }
      valueByte = bb.toBytes();
    } else {
      // A null for a VARCHAR whose value is a named expression becomes Constants.NULL_BYTES only
      // when option bit 0x20 is set; otherwise the null goes to objectToBytes.
      if (obj == null && rs.getTypeCode() == Types.VARCHAR &&
          (options & 0x20) != 0
          && v instanceof NamedExpression) {
        valueByte = Constants.NULL_BYTES;
      } else {
        valueByte = TypeConverter.objectToBytes(rs.
            getTypeCode(), obj, encoding);
      }
    }
    return valueByte;
  }

  protected abstract void setValue(Object obj,
                                   int from, int to, String encoding) throws SQLException;

  protected abstract void updateValue(Object obj,
                                      int from, int to, String encoding) throws SQLException;

  protected abstract void reset();

  protected abstract int sizeOf(Object value,
                                int times, String encoding) throws SQLException;

  public abstract byte[] toBytes(Object value, int times, String encoding) throws
      SQLException;

}

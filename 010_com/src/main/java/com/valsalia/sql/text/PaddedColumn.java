/*
 * Describes one fixed-width column of a text table and converts its values to and from the bytes
 * stored in each record. The constructor normalizes the SQL type, sets the byte width held in
 * precision, and prepares value as either a blank field or the encoded default. copyValueBytes
 * later writes that buffer, or a freshly evaluated default, into a record. Type detection runs in
 * three steps: convertStringCandidates and updateWidthAndScale narrow the candidate types and
 * track width and decimal digits per sampled string, detectSqlType picks one type, and
 * applyTypedValue reshapes the column for it. toBytes, copyBytesPadded, isBlankValue and
 * parseObject share one byte layout per type: spaces for character-like fields, -128 then zeros
 * for a null number, and 'T' or 'F' for booleans.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.binary.FieldCodec;
import com.dorlafen.expression.Expression;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.Column;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.ValueFormatter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Column of a text table whose values are kept as fixed-width byte fields.
 */
class PaddedColumn extends ValueFormatter {
    /**
     * Copied by copyFrom and compared by equals; nothing else here reads it.
     */
    int precision2;
    /**
     * Stays -1 until applyTypedValue stores the longest sampled length in it.
     */
    protected int displaySize = -1;
    /**
     * Set to true by toBytes when it encodes a LONGVARBINARY or LONGVARCHAR value, and compared by
     * equals.
     */
    boolean lob;

    /**
     * copyValueBytes writes these precision bytes straight into a record when the default is null
     * or is this same array. For date and time columns, isBlankValue also treats a field equal to
     * these bytes as blank.
     */
    byte[] value;//default value or value buffer

    /**
     * True when the column's text matches _StuffedColumn, ignoring case.
     */
    @Override
    public boolean isPlaceholder() {
      return "_StuffedColumn".equalsIgnoreCase(getText());
    }

    /**
     * Order matters here. The NUMERIC-to-DOUBLE change is made on spec before copyFrom, so the
     * copied type is already DOUBLE. value is built only after the switch has settled type and
     * precision, because createBlankBuffer sizes by precision and toBytes encodes by type.
     */
    protected PaddedColumn(SqlType spec, TableDescriptor desc,
                           String charset) throws SQLException {
      // A NUMERIC or DECIMAL spec whose scale is zero or negative is stored as DOUBLE, so it is
      // handled by the DOUBLE case below.
      if (spec.getSqlType() == Types.NUMERIC ||
          spec.getSqlType() == Types.DECIMAL) {
          if (spec.getScale() <= 0) spec.setSqlType(Types.DOUBLE);
      }

      copyFrom(spec);
      setRawValue(spec.getRawValue());

      // Each case sets the byte width in precision. Cases that change the type fall through to the
      // case of the new type; for example, SMALLINT becomes INTEGER and takes the 4-byte width.
      switch (getSqlType()) {
          default:
              throw ErrorFactory.create(getText() + " has an unsupported SQL type:" +
                              getFullTypeName(), 139264);

          case Types.BIT:
          case Types.BOOLEAN:
              setPrecision(1);
              break;

              /* numbers **************************************************/
          case Types.TINYINT:
          case Types.SMALLINT:
          case 1115:
          case 1116:
              setSqlType(Types.INTEGER);
          case Types.INTEGER:
              setPrecision(4);
              break;
          case Types.BIGINT:
              setPrecision(8);
              break;

              /* objects *********************************************************/
          case Types.OTHER:
          case 1113:
          case 1114:
          case 1117:
              // Falls through, so these types become BLOB with the 20-byte LOB width.
              setSqlType(Types.BLOB);
          case Types.LONGVARBINARY:
          case Types.LONGVARCHAR:
          case 1132:
          case 1133:
          case Types.JAVA_OBJECT:
          case Types.ARRAY:
          case Types.BLOB:
          case Types.CLOB:
          case Types.SQLXML:
             setPrecision(20);
              break;

              /* string *****************************************************/
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.CHAR:
          case Types.VARCHAR:
              // Character and binary columns keep the precision copied from spec as their width.
              break;

          case Types.NUMERIC:
          case Types.DECIMAL:
              // Without a decimal format and with a negative aux, the precision is left as copied. Value
              // then gets a blank buffer below if there is no default.
              if ( (desc.decimalFormat!=null) || getAuxValue()>=0) {

                    // With a decimal format, an aux of 0 or less is set to 0 and precision becomes
                    // getScale()+1, so scale 8 gives 9. Without a decimal format, precision is
                    // left as copied.
                    if (getAuxValue() <= 0) {
                        setAuxValue(0);
                        if (desc.decimalFormat != null) {
                            setPrecision(getScale()+1);
                        }
                    }else{
                        // Aux is capped at getScale(): aux 12 with scale 8 becomes 8, and with a
                        // decimal format precision becomes 10.
                        if (getAuxValue() > getScale()) {
                            setAuxValue(getScale());
                        }
                        // one more byte for the decimal point
                        if (desc.decimalFormat != null) {
                            setPrecision(getScale()+2);
                        }
                    }
                    String str=null;
                    if (getDefaultValue() instanceof String){
                        // the default is formatted again by setFormat
                        str=(String) getDefaultValue();
                        setDefaultValue(null);
                    }

                    setFormat(this, getSqlType(), str,desc);
                    // Built here so the column still has a buffer when the default is an
                    // Expression, since the block below skips Expression defaults.
                    value = createBlankBuffer(this);
              }
              break;

          case Types.FLOAT:
          case 1112:
              // FLOAT and 1112 fall through to DOUBLE and its 8-byte width.
              setSqlType(Types.DOUBLE);
          case Types.DOUBLE:
              setPrecision(8);
              break;
          case Types.REAL:
              setPrecision(4);
              break;

              /* dates, etc *****************************************************/
          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP:
              // setFormat receives spec's type name here. The buffer is built after that call so
              // it uses the precision then in force.
              setFormat(this, getSqlType(), spec.getTypeName(), desc);
              value = createBlankBuffer(this);
              break;
      }

      // A null default leaves value as a blank field of precision bytes, replacing any buffer
      // built above. An Expression default is kept unencoded, for copyValueBytes to evaluate on
      // each record.
      if (getDefaultValue() == null) {
          value = createBlankBuffer(this);
      }
      else if (!(getDefaultValue() instanceof Expression)) {
          // A non-Expression default is encoded once here. For non-LOB types the default object
          // itself stays set, so copyValueBytes evaluates and encodes it again instead of using
          // value.
          value = toBytes(this, getDefaultValue(), charset);
          // A byte[] default comes back from toBytes as the very same array, so it is passed
          // through ArrayUtil.copy before value is cut or padded.
          if (getDefaultValue() == value)
              value = ArrayUtil.copy(value);

          switch (getSqlType()) {
              default:
                  break;
              case Types.BIT:
              case Types.CHAR:
              case Types.NUMERIC:
              case Types.DECIMAL:
              case Types.VARCHAR:
              case Types.BOOLEAN:
              case Types.DATE:
              case Types.TIME:
                  // The empty statement makes an exact fit a no-op. Longer values are cut to
                  // precision and shorter ones are padded with spaces; for example, a default "ab"
                  // in a CHAR(5) column becomes "ab   ".
                  if (value.length == getPrecision());
                  else
                      if (value.length > getPrecision()) { /* truncation */
                      value = ArrayUtil.copyRange(value,0,getPrecision());
                  }
                  else { /* automatic padding */
                      int i = value.length;
                      value = ArrayUtil.resize(value, 0, value.length, getPrecision());
                      for (; i < value.length; i++)
                          value[i] = ' ';
                  }
                  break;

              case Types.BIGINT:
              case Types.VARBINARY:
              case Types.BINARY:
              case Types.INTEGER:
              case Types.REAL:
              case Types.DOUBLE:
              case Types.TIMESTAMP:
                  // Numeric, binary and timestamp bytes are cut or resized to precision without
                  // space fill. An 8-byte long placed in a 4-byte field keeps only its first 4
                  // bytes.
                  if (value.length == getPrecision());
                  else
                      if (value.length > getPrecision()) { /* truncation */
                      value = ArrayUtil.copyRange(value, 0, getPrecision());
                  }
                  else {
                      value = ArrayUtil.resize(value, 0, value.length, getPrecision());
                  }
                  break;

              case Types.LONGVARBINARY:
              case Types.LONGVARCHAR:
              case 1132:
              case 1133:
              case Types.JAVA_OBJECT:
              case Types.ARRAY:
              case Types.BLOB:
              case Types.CLOB:
              case Types.SQLXML:
                  // The sentinel is compared by identity and leaves the original default in place.
                  // Other LOB bytes replace the default, so copyValueBytes sees default == value
                  // and copies value directly.
                  if (value == sentinelBytes) {
                      break;
                  }
                  setDefaultValue(value);
                  break;
          }
      }
    }

    @Override
    public void copyFrom(Column other) {
        super.copyFrom(other);
        // Besides the base copy, a PaddedColumn source passes on its four fields. value is
        // assigned by reference, so both columns refer to the same array.
        if (other instanceof PaddedColumn) {
            PaddedColumn that = (PaddedColumn) other;
            this.precision2 = that.precision2;
            this.lob = that.lob;
            this.value = that.value;
            this.displaySize = that.displaySize;
        }
    }

  /**
   * Changes the column to a type that was detected from the stored values.
   *
   * @param valueType the detected SQL type.
   * @param valueSize int[] ==> length and scale; may be null.
   */
  protected static final void applyTypedValue(PaddedColumn aField,
                                              int valueType, int[] valueSize,
                                              TableDescriptor context) throws SQLException {
    // Each recognized type resets the column's type, width and blank buffer. Unknown types leave
    // the column as it is, apart from displaySize.
    switch (valueType) {
        case Types.BIT:
        case Types.BOOLEAN:
            aField.setSqlType(valueType);
            aField.setPrecision(1);
            aField.value = createBlankBuffer(aField);
            break;
        case Types.DOUBLE:
            // DOUBLE becomes NUMERIC when the samples showed decimals and a width beyond the
            // digits plus the point. For example, [7, 2] sets scale to 7 and then 6, aux to 2 and
            // precision to 7. Otherwise it falls through and is stored as an 8-byte DOUBLE.
            if (valueSize != null && valueSize[1] > 0 &&
                valueSize[0] > valueSize[1] + 1) {
                /* fixed precision and scale */
                aField.setSqlType(Types.NUMERIC);
                aField.setScale(valueSize[0]);
                aField.setAuxValue(valueSize[1]);
                aField.setPrecision(valueSize[0]);
                if (aField.getAuxValue() > 0) {
                    aField.setScale(aField.getScale() - 1);
                }
                aField.value = createBlankBuffer(aField);
                break;
            }
        // Reached by BIGINT, INTEGER, and DOUBLE without fixed decimals; only INTEGER gets 4
        // bytes, the others get 8.
        case Types.BIGINT:
        case Types.INTEGER:
            aField.setSqlType(valueType);
            aField.setPrecision( (valueType == Types.INTEGER) ? 4 : 8);
            aField.value = createBlankBuffer(aField);
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // Without a decimal format, a NUMERIC or DECIMAL result changes nothing here.
            if (context.decimalFormat!=null){
                setFormat(aField, valueType, null, context);
                aField.value = createBlankBuffer(aField);
            }
            break;
        case Types.VARCHAR:
            aField.setSqlType(valueType);
            // VARCHAR takes its width from valueSize[0], so valueSize must be non-null for this
            // type.
            aField.setPrecision(valueSize[0]);
            aField.value = createBlankBuffer(aField);
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            aField.setSqlType(valueType);
            setFormat(aField, valueType, null, context);
            aField.value = createBlankBuffer(aField);
            break;
        default:
            break;
    }
    if (valueSize != null)
        aField.displaySize=valueSize[0];
  }

  /**
   * Picks the SQL type that fits the collected values.
   *
   * @param stats IntList - holds the candidate types.
   * @return  The chosen SQL type, or -1 if none fits.
   */
  protected static int detectSqlType(IntList stats) {
    // A single candidate wins whatever its type. With several candidates, the first type present
    // in the order below is chosen, so {TIMESTAMP, DOUBLE, BIGINT} gives BIGINT. If none of the
    // seven listed types is present, the result is -1.
    if (stats.size() == 1)
      return stats.typeAt(0);

    /* Preferred order: INTEGER -> BIGINT -> DOUBLE -> DATE -> TIME -> TIMESTAMP -> BIT */

    return    stats.containsType(Types.INTEGER) ? Types.INTEGER :
                (stats.containsType(Types.BIGINT) ? Types.BIGINT :
                 (stats.containsType(Types.DOUBLE) ? Types.DOUBLE :
                  (stats.containsType(Types.DATE) ? Types.DATE :
                (stats.containsType(Types.TIME) ? Types.TIME :
                 (stats.containsType(Types.TIMESTAMP) ? Types.TIMESTAMP :
                  (stats.containsType(Types.BIT) ?   Types.BIT :
                  -1) )))));
  }

  /**
   * Updates the best length and scale of the column and drops the candidate
   * types that cannot hold the string.
   *
   * @param stats IntList - holds the candidate types.
   * @param valueSize  [length, scale]
   * @param len the length of the value.
   * @param str the value as text; may be null.
   */
  protected static  void updateWidthAndScale(IntList stats, int[] valueSize, int len,String str, String charset, TableDescriptor context) {
      // Across calls, valueSize[0] keeps the longest length seen and valueSize[1] keeps the most
      // digits seen after a point.
      if (valueSize[0] < len)
          valueSize[0] = len;

      // Candidates are pruned first, so the decimal tracking below runs only while DOUBLE is still
      // possible.
      convertStringCandidates(stats, str,charset, context);

      // str is used untrimmed here. charAt is read only when valueSize[1] is inside the string,
      // and the update is skipped when the character at that index is a point.
      if (str != null && stats.indexOfType(Types.DOUBLE) >= 0 &&

          valueSize[1] < str.length() && str.charAt(valueSize[1]) !='.' ) {
          // For "12.345" the last point is at index 2, giving 6 - 2 - 1 = 3 decimal digits. With
          // no point, or a point only at index 0, valueSize[0] widens to scale plus length
          // instead; for example, scale 2 and "1234" give a width of 6.
          int i = str.lastIndexOf('.');
          if (i > 0) {
              if (str.length() - i - 1 > valueSize[1]) {
                  valueSize[1] = str.length() - i - 1;
              }
          }
          else {
              if (valueSize[1] > 0 && valueSize[1] + str.length() > valueSize[0])
                  valueSize[0] = valueSize[1] + str.length();
          }
      }
  }

  /**
   * Removes the candidate types that cannot hold the given string.
   * A null or blank string is ignored. */
   protected static void convertStringCandidates(IntList stats,String str,String charset, TableDescriptor context) {
       // The trimmed copy is local to this method; callers keep their own string.
       if (str==null) return ;
       str = str.trim();
       if (str.length() == 0) return; /* ignore it */

       // Walks backwards so that removeCandidate(i) does not shift entries not yet visited. The
       // conversion results are discarded: they serve only as checks, and any SQLException they
       // throw removes the candidate.
       for (int i = stats.size() - 1; i >= 0; i--) {
           try {
               switch (stats.typeAt(i)) {
                   case Types.BIT : ObjectUtil.toBoolean(str , charset); break;
                   case Types.DOUBLE :
                       // Text that is not numeric under the table's decimal symbols is dropped
                       // without parsing.
                       if (!ObjectUtil.isNumeric(str,context.decimalSymbols) ){
                           stats.removeCandidate(i);
                       }else{
                             ObjectUtil.toDouble(str, charset,context.decimalSymbols   );
                       }
                     break;
                   case Types.INTEGER:
                   case Types.BIGINT :
                       // Any '.', 'e' or 'E' rules out both whole-number types, so "1e3" can
                       // remain only a DOUBLE candidate.
                       if (   str.indexOf(".") >= 0   || str.indexOf("e")>=0 || str.indexOf("E")>=0  || !ObjectUtil.isNumeric(str,context.decimalSymbols ) ){
                           stats.removeCandidate(i);
                       }else{
                           if (stats.typeAt(i)==Types.INTEGER)
                             ObjectUtil.toInteger(str, charset);
                           else
                             ObjectUtil.toLong(str, charset);
                       }
                       break;
                   case Types.TIME: {
                       SimpleDateFormat formatter=context.getTimeFormatter();
                       // Without a formatter, text containing '-', '/' or a space is not a TIME;
                       // with a formatter, toTime decides.
                       if (  formatter==null && (  str.indexOf("-") >= 0 || str.indexOf("/") >= 0  || str.indexOf(" ") >= 0)){
                           stats.removeCandidate(i);
                       }else{
                           ObjectUtil.toTime(str, charset, formatter);
                       }
                       break;
                   }
                   case Types.DATE: {
                       SimpleDateFormat formatter=context.getDateFormatter();
                       // Without a formatter, a ':' or a space rules out DATE.
                       if (  formatter==null && (  str.indexOf(":") >= 0   || str.indexOf(" ") >= 0 )){
                           stats.removeCandidate(i);
                       }else{
                           ObjectUtil.toDate(str, charset, formatter);
                       }
                       break;
                   }
                   case Types.TIMESTAMP: {
                       SimpleDateFormat formatter=context.getTimestampFormatter();
                       // Without a formatter, TIMESTAMP needs both a ':' and a space in the text.
                       if (  formatter==null &&(str.indexOf(":") < 0   || str.indexOf(" ") < 0)){
                           stats.removeCandidate(i);
                       }else{
                           ObjectUtil.toTimestamp(str, charset, formatter);
                       }
                       break;
                   }
                   default:
                       break;
               }
           }catch(SQLException e){
               stats.removeCandidate(i);
           }
       }
   }

    // stands for a LOB default given as "pascalstring"
    static final byte[] sentinelBytes = new byte[1];

    /**
     * Returns precision bytes: spaces for character-like and date types, and all zeros for binary,
     * VARCHAR and LOB types. isBlankValue tests for these same layouts, and any unsupported type
     * throws.
     */
    protected static final byte[] createBlankBuffer(PaddedColumn aField) throws SQLException {
        byte[] str = new byte[aField.getPrecision()];
        switch (aField.getSqlType()) {
            default:
                throw ErrorFactory.create(aField.getText() + " has an unsupported SQL type:" +
                                aField.getFullTypeName(), 139264);

            case Types.BIT:
            case Types.CHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {
                for (int i = 0; i < str.length; i++)
                    str[i] = ' ';
                break;
            }

            case Types.BIGINT:
            case Types.INTEGER:
            case Types.REAL:
            case Types.DOUBLE: {
                /* -128 followed by zeros marks a null number */
                str[0] = -128;
                break;
            }

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case 1132:
            case 1133:
            case Types.JAVA_OBJECT:
            case Types.ARRAY:
            case Types.BLOB:
            case Types.CLOB:
            case Types.SQLXML:
                break;
        }
        return str;
    }

  /**
   * Converts a value to the column's bytes and copies them into a record buffer.
   */
  protected static final void copyObjectBytes(byte[] data, int offset, int len, PaddedColumn field,Object val,String charset) throws SQLException {
      // A null val becomes a blank buffer before padding.
      byte[] bnv= toBytes(field,val,charset);
      copyBytesPadded(data, offset, len, field, bnv, 0, bnv.length);
  }

  /**
   * Copies bytes into a record buffer; a shorter value is padded with spaces
   * for character-like types and with zeros otherwise.
   */
  protected static final void copyBytesPadded(byte[] data, int offset, int len, PaddedColumn field,byte[] bytes, int startIndex, int charLen) throws SQLException {
      // When the value is at least len long, exactly len bytes are copied, so longer values are
      // cut; bytes must then hold startIndex + len entries.
      if (charLen >= len) { /* prevent buffer overrun */
          System.arraycopy(bytes, startIndex, data, offset, len);
      }
      else {
          System.arraycopy(bytes, startIndex, data, offset, charLen);
          int padding = 0;
          // The pad byte is a space for character-like and date types and 0 for numeric and binary
          // types; for example, a 3-byte BINARY value in an 8-byte field gets five zero bytes. LOB
          // types may not be padded and throw instead.
          switch (field.getSqlType()) {
              case Types.BIT:
              case Types.CHAR:
              case Types.NUMERIC:
              case Types.DECIMAL:
              case Types.VARCHAR:
              case Types.BOOLEAN:
              case Types.DATE:
              case Types.TIME:
              case Types.TIMESTAMP: {
                  padding = ' ';
                  break;
              }
              case Types.LONGVARBINARY:
              case Types.LONGVARCHAR:
              case 1132:
              case 1133:
              case Types.JAVA_OBJECT:
              case Types.ARRAY:
              case Types.BLOB:
              case Types.CLOB:
              case Types.SQLXML: {
                  throw ErrorFactory.create("Inner error for lob column", 139264);
              }
              default:
                  break;
          }

          for (int i = charLen; i < len; i++)
              data[offset + i] = (byte) padding;
      }
  }

  protected static final void copyValueBytes(byte[] data, int pointer, int dataLen, PaddedColumn orig, int origType, String charset) throws SQLException {
      // value is copied as is when there is no default or the default is the value buffer itself,
      // which is the LOB case set up by the constructor; dataLen must not exceed value's length.
      // Any other default is evaluated for origType on every call, then encoded and padded.
      if (orig.getDefaultValue()==null || orig.getDefaultValue()==orig.value ){
          System.arraycopy(orig.value,0,data,pointer,dataLen);
      }else {
          Object val=Operators.evaluate(orig.getDefaultValue(),origType,charset);
          copyObjectBytes(data, pointer, dataLen, orig, val, charset);
      }
  }

  /**
   * Converts a value to the column's byte form.
   *
   * @param val Object - the value; null gives a blank field.
   * @return  the bytes of the value.
   */
  private static final byte[] toBytes(PaddedColumn field, Object val,
                                      String charset) throws SQLException {

      byte[] bytes;

      // A byte[] is returned unchanged for every column type.
      if (val == null) {
          bytes= createBlankBuffer(field);
      }else if (val instanceof byte[]){
          bytes = (byte[]) val;
      }else {
          switch (field.getSqlType()) {
              default: throw ErrorFactory.create(field.getText() + " has an unsupported SQL type.", 139264);

              case Types.BIT:
              case Types.BOOLEAN:
                  // parseObject reads 'T', 'Y', 't' and 'y' as true.
                  bytes = new byte[ 1 ];
                  if ( ObjectUtil.toBoolean(val, charset) )
                          bytes[ 0 ] = 'T';
                  else
                      bytes[ 0 ] = 'F';
                  break;

              case Types.BIGINT:
                  bytes = ByteUtil.longToBytes(ObjectUtil.toLong(val, charset));
                  break;

              case Types.LONGVARBINARY:
              case Types.LONGVARCHAR: {
                  // Encoding marks the column as a LOB as a side effect.
                  field.lob = true;
                  if (val instanceof String && "pascalstring".equalsIgnoreCase( (String) val)) {
                    bytes=sentinelBytes;
                  }else{
                    bytes = ObjectUtil.toByteArray(val, charset);
                  }
                  break;
               }

              case Types.VARBINARY:
              case Types.BINARY:
              case Types.CHAR:
              case Types.VARCHAR:
                  bytes = ObjectUtil.toByteArray(val, charset);
                  break;

              case Types.NUMERIC:
              case Types.DECIMAL: {
                  BigDecimal num;
                  // A non-negative aux first scales the number to aux decimals. encodeDecimal
                  // returns null when the number does not fit in precision bytes.
                  if ( field.getAuxValue()>=0 ){
                    num= ObjectUtil.toScaledDecimal(val, field.getAuxValue(),charset);
                  }else{
                    num= ObjectUtil.toDecimal(val,charset);
                  }
                  bytes =FieldCodec.encodeDecimal(num,field.getPrecision(),false);
                  if (bytes==null){
                      throw ErrorFactory.create("Overflow Error: Can't set " + field.getText() +
                                        " with " + val + "!",
                                        139264);
                  }
                  break;
              }

              case Types.INTEGER:
                  bytes = ByteUtil.intToBytes(ObjectUtil.toInteger(val, charset));
                  break;

              case Types.REAL: {
                  bytes = ByteUtil.intToBytes(Float.floatToIntBits(ObjectUtil.toFloat(val, charset)));
                  break;
              }

              case Types.DOUBLE:
                  // formatValue must return a Number here; its double is stored as 8 bytes of
                  // bits.
                  bytes = ByteUtil.longToBytes(ObjectUtil.doubleBits( ((Number) ValueFormatter.formatValue(val, field, charset)
                                                    ).doubleValue() ));
                  break;

              case Types.DATE:
              case Types.TIME:
              case Types.TIMESTAMP: {
                  // getBytes() uses the platform default charset, not the charset argument.
                  bytes = (  (String) ValueFormatter.formatValue(val, field, charset) ).getBytes();
                  break;
              }
          }
      }
      return bytes;
  }

  protected static final boolean isBlankValue(byte[] data, int start, int len,
                                              PaddedColumn field) {

      // padChar starts at 0, so numbers are checked for zeros after the -128 marker and BINARY is
      // checked for all zeros.
      int padChar = 0;
      switch (field.getSqlType()) {
          default:
              return false;

          case Types.BIT:
          case Types.CHAR:
          case Types.NUMERIC:
          case Types.DECIMAL:
          case Types.BOOLEAN:
              padChar = ' ';
              break;

          case Types.BIGINT:
          case Types.INTEGER:
          case Types.REAL:
          case Types.DOUBLE:
              if (data[ start ] != -128)
                  return false;
              for (int i = 1; i < len ; i++)
                  if (data[ start + i ] != padChar)
                          return false;
              return true;

          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.LONGVARCHAR:
          case Types.VARCHAR:
          case 1132:
          case 1133:
          case Types.JAVA_OBJECT:
          case Types.ARRAY:
          case Types.BLOB:
          case Types.CLOB:
          case Types.SQLXML:
              // A LOB or variable-length field is blank when its first byte is 0 and its second
              // byte is not a space, so len must be at least 2.
              return (data[  start  ] == 0) && (data[ start + 1 ] != 32);

          case Types.BINARY:
              break;

          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP:
              // Date fields are compared with value. value holds spaces unless the constructor
              // stored encoded default bytes there, in which case a field equal to the default
              // counts as blank.
              return ArrayUtil.compare(field.value, data, start, len) == 0;
    }
    // Reached by the space-padded character types and by BINARY with padChar 0.
    for (int i = 0; i < len ; i++)
        if (data[ start + i ] != padChar)
                return false;
    return true;
  }

  /**
   * Reads the column's value from a record buffer.
   *
   * @return the value, or null for a blank field.
   */
  protected static final Object parseObject(byte[] data, int start, int dataLen, PaddedColumn field, int encType,
                                            String charset) throws SQLException
  {
      // BINARY and CHAR return a copy of the raw bytes before the blank test, so they never come
      // back as null.
      switch (field.getSqlType()) {
          case Types.BINARY :
          case Types.CHAR : return ArrayUtil.copyRange( data, start, dataLen);
          default: break;
      }

    if (isBlankValue(data, start, dataLen, field)) {
      return null;
    }

    // Any type not listed below, including the LOB types, throws at the default case.
    switch (field.getSqlType()) {
      default:
        throw ErrorFactory.create(field.getText() + " has an unsupported SQL type:" + field.getFullTypeName(),
                                          139264);
      case Types.BIT:
      case Types.BOOLEAN:
        // A space in the first byte means null.
        if (data[ start ] == 32) {
          return null;
        }
        return (data[ start ] == 'T') || (data[ start ] == 'Y') || (data[ start ] == 't') || (data[ start ] == 'y')
                ? Boolean.TRUE : Boolean.FALSE;

      /* numbers **************************************************/
      case Types.BIGINT: {
        long longValue=ByteUtil.readLong(data,start,dataLen);
        // A stored Long.MIN_VALUE is also returned as null, as are Integer.MIN_VALUE for INTEGER
        // and REAL and Long.MIN_VALUE for DOUBLE below.
        if (longValue == Long.MIN_VALUE) {
          return null;
        }
        return ObjectUtil.longToObject(longValue);
      }

      case Types.VARBINARY:
        // copyTrimmed is called with 0 as the byte to trim.
        return ArrayUtil.copyTrimmed(data,start,dataLen,(byte)0);

      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.DATE:
      case Types.TIME:
      // These types are stored as text, which is decoded with charset and passed through
      // formatValue.
      case Types.TIMESTAMP:return ValueFormatter.formatValue(StringCodec.decode(data, start, dataLen,charset),field,charset);

      case Types.INTEGER: {
        int intValue = ByteUtil.readInt(data,start,dataLen);
        if (intValue == Integer.MIN_VALUE) {
          return null;
        }
        return ObjectUtil.intToObject(intValue);
      }

      case Types.REAL:   {
          int intValue = ByteUtil.readInt(data,start,dataLen);
          if (intValue == Integer.MIN_VALUE) {
          return null;
        }
        return new Float(Float.intBitsToFloat(intValue));
      }

      case Types.DOUBLE: {
        long longBits=ByteUtil.readLong(data,start,dataLen);
        if (longBits == Long.MIN_VALUE) {
          return null;
        }
        return ObjectUtil.bitsToDouble(longBits);
      }

      case Types.VARCHAR:
        // Bit 0 of encType keeps the raw bytes, padding included; otherwise spaces are trimmed.
        if ((encType & 1) != 0) {
          return ArrayUtil.copyRange(data,start,dataLen);
        }
        return ArrayUtil.copyTrimmed(data,start,dataLen,(byte)' ');
    }
  }

  @Override
  public final boolean equals(Object o){
      // Compares the name ignoring case, plus lob, isSpecialKind, precision2, ordinal and the
      // value bytes; the SQL type and precision are not compared.
      if (o instanceof PaddedColumn){
        PaddedColumn col = (PaddedColumn) o;
        return (getText().equalsIgnoreCase(col.getText())
                  && this.lob==col.lob
                  && this.isSpecialKind() == col.isSpecialKind()
                  && this.precision2 == col.precision2
                  && this.getOrdinal() == col.getOrdinal()
                  && ObjectUtil.equalBytes(this.value, col.value, false)
        );
      }
      return false;
  }

	}

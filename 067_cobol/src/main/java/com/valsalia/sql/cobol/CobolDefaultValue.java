/*
 * Holds one default value as a type code plus a raw value and an ALL flag. resolveDefault turns it
 * into the stored content for a given field, sized to the field's byte length, while
 * appendFigurative writes it back as COBOL clause text. Type codes are single bits, and each
 * figurative pair, such as 64 and 128, shares one result and differs only in the word written.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.CharBuilder;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class CobolDefaultValue
{

  /**
   * Leaves allFlag false.
   */
  CobolDefaultValue(int _type, Object _value)
  {
    type = _type;
    value = _value;
  }

  CobolDefaultValue(boolean _allFlag, int _type, Object _value)
  {
    allFlag = _allFlag;
    type = _type;
    value = _value;
  }

  /**
   * Codes 0 and any code not listed fall through to the check after the switch, which passes
   * Numbers and Strings through unchanged and rejects anything else.
   */
  protected static Object resolveDefault(CobolDefaultValue _value, CobolField _field)
    throws SQLException
  {
    switch(_value.type)
    {
    case 0: // '\0'
      break;

    case 1: // '\001'
      // Repeats the literal until it fills the field's byte length, cutting the last copy.
      // Example: AB into 5 bytes gives AB, ABAB, then A, so ABABA. An empty literal yields an
      // empty string.
      String s = null;
      if(_value.value instanceof Number)
        s = _value.value.toString();
      else
      if(_value.value instanceof String)
        s = (String)_value.value;
      else
        throw SQLState.SQLException(_field.getName() + " has an unsupported default value. Please email support@driver.example .", 40960);
      CharBuilder filled = new CharBuilder();
      while(s.length() > 0 && filled.length() < _field.getByteLength())
      {
        int i = _field.getByteLength() - filled.length();
        if(i <= s.length())
        {
          filled.append(s.substring(0, i));
          break;
        }
        filled.append(s);
      }

      return filled.toString();

    case 2: // '\002'
    case 8: // '\b'
      return _value.value;

    case 4: // '\004'
      // Decodes hex digit pairs from the right, one char per pair, so 4142 gives chars 0x41 and
      // 0x42; an odd length is rejected because one pair would be incomplete.
      String hex = (String)_value.value;
      if(hex.length() % 2 != 0)
        throw SQLState.SQLException(hex + " has an odd length", 139264);
      char chars[] = new char[hex.length() / 2];
      for(int k = hex.length() - 1, l = chars.length - 1; k >= 0; k -= 2)
        chars[l--] = (char)(Character.digit(hex.charAt(k), 16) | Character.digit(hex.charAt(k - 1), 16) << 4);

      return chars;

    case 16: // '\020'
    case 32: // ' '
      // Zero fills depend on usage: the listed usage codes get NUL characters, any other usage
      // gets the digit 0 repeated over the byte length.
      switch(_field.usage)
      {
      default:
        CharBuilder zeros = new CharBuilder();
        zeros.appendRepeat('0', _field.getByteLength());
        return zeros.toString();

      case 1: // '\001'
      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 6: // '\006'
      case 7: // '\007'
      case 9: // '\t'
      case 10: // '\n'
      case 17: // '\021'
      case 21: // '\025'
        CharBuilder binaryZeros = new CharBuilder();
        binaryZeros.appendRepeat('\0', _field.getByteLength());
        return binaryZeros.toString();
      }

    case 64: // '@'
    case 128: // '\200'
      CharBuilder spaces = new CharBuilder();
      spaces.appendRepeat(' ', _field.getByteLength());
      return spaces.toString();

    case 256: 
    case 512: 
      CharBuilder highValues = new CharBuilder();
      // Each char is 0xFF, the highest single-byte value.
      highValues.appendRepeat('\377', _field.getByteLength());
      return highValues.toString();

    case 1024: 
    case 2048: 
      CharBuilder lowValues = new CharBuilder();
      lowValues.appendRepeat('\0', _field.getByteLength());
      return lowValues.toString();

    case 4096: 
    case 8192: 
      CharBuilder quotes = new CharBuilder();
      quotes.appendRepeat('"', _field.getByteLength());
      return quotes.toString();

    case 16384: 
    case 32768: 
      // Null figuratives resolve to no value at all.
      return null;
    }
    if((_value.value instanceof Number) || (_value.value instanceof String))
      return _value.value;
    else
      throw SQLState.SQLException(_field.getName() + " has an unsupported default value. Please email support@driver.example .", 40960);
  }

  /**
   * Writes the value as COBOL text, prefixed by all when allFlag is set. Type 1 and unknown codes
   * write nothing beyond that prefix.
   */
  protected void appendFigurative(CharBuilder _buffer, int _level)
    throws SQLException
  {
    if(allFlag)
      _buffer.append("all ");
    switch(type)
    {
    default:
      break;

    case 1: // '\001'
      break;

    case 2: // '\002'
      // A literal containing a double quote is wrapped in single quotes, otherwise in double
      // quotes; the text inside is not escaped.
      if(value.toString().indexOf('"') >= 0)
      {
        _buffer.append('\'');
        _buffer.append(value.toString());
        _buffer.append('\'');
      } else
      {
        _buffer.append('"');
        _buffer.append(value.toString());
        _buffer.append('"');
      }
      break;

    case 4: // '\004'
      _buffer.append('X');
      _buffer.append('"');
      _buffer.append(value.toString());
      _buffer.append('"');
      break;

    case 8: // '\b'
      _buffer.append('X');
      _buffer.append('"');
      _buffer.append(value.toString());
      _buffer.append('"');
      break;

    case 16: // '\020'
      _buffer.append("zero");
      break;

    case 32: // ' '
      _buffer.append("zeros");
      break;

    case 64: // '@'
      _buffer.append("space");
      break;

    case 128: // '\200'
      _buffer.append("spaces");
      break;

    case 256: 
      _buffer.append("high-value");
      break;

    case 512: 
      _buffer.append("high-values");
      break;

    case 1024: 
      _buffer.append("low-value");
      break;

    case 2048: 
      _buffer.append("low-values");
      break;

    case 4096: 
      _buffer.append("quote");
      break;

    case 8192: 
      _buffer.append("quotes");
      break;

    case 16384: 
      _buffer.append("null");
      break;

    case 32768: 
      _buffer.append("nulls");
      break;
    }
  }

  /**
   * Set only by the three-argument constructor.
   */
  boolean allFlag;
  /**
   * One bit per kind of default; resolveDefault and appendFigurative both switch on it.
   */
  int type;
  Object value;
}

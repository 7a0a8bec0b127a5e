/*
 * Preprocesses a COBOL source file into one text buffer and then serves that text as a character
 * stream. The constructor runs loadCopybook, which reads the file line by line, keeps only the
 * text between the given columns, drops comment lines, splices in COPY members recursively and
 * records REPLACE pairs that later lines are rewritten with. tokenize and tokenLength split a line
 * into words, literals and single-character delimiters for those statements. After construction,
 * encodeKey reads forward from a shared position and getKeyLength moves that position back, so a
 * caller can read ahead and hand characters back.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.global.ArraySearch;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextUtil;
import com.valsalia.global.ObjectMap;

import java.sql.SQLException;

final class CobolCopybookReader implements CobolKeyCodec
{

  /**
   * Copies up to j characters from the buffer at the current position into chars starting at i,
   * and advances the position by the number copied. At the end of the buffer it returns 0 when j
   * is 0 or less and -1 otherwise, so a zero-length request is not reported as end of input.
   * Example: with 10 characters left, j = 4 returns 4 and leaves 6.
   */
  @Override
  public int encodeKey(char chars[], int i, int j)
    throws SQLException
  {
    int k = buffer.length() - position;
    if(k <= 0)
      return j <= 0 ? 0 : -1;
    if(k > j)
      k = j;
    System.arraycopy(buffer.getChars(), position, chars, i, k);
    position += k;
    return k;
  }

  /**
   * Moves the read position back by i characters, but not before the start, and returns how many
   * it actually stepped back. Example: position 3 and i = 5 return 3 and set the position to 0, so
   * the next encodeKey rereads those characters.
   */
  @Override
  public int getKeyLength(int i)
  {
    if(position < i)
      i = position;
    position -= i;
    return i;
  }

  /**
   * The whole source is loaded and preprocessed here, so read and syntax errors surface from the
   * constructor and not while reading; _col1 is the zero-based indicator column and _col2 the
   * exclusive end of the text area.
   */
  protected CobolCopybookReader(StorageFile _conn, ConnectionInfo _sourceInfo, int _col1, int _col2)
    throws SQLException
  {
    buffer = loadCopybook(_conn, _sourceInfo, _col1, _col2);
  }

  private static final CharBuilder loadCopybook(StorageFile _conn, ConnectionInfo _sourceInfo, int _col1, int _col2)
    throws SQLException
  {
    // Each top-level load starts with an empty replacement map, and that same map object is then
    // handed down through every nested COPY.
    return loadCopybook(_conn, _sourceInfo, _col1, _col2, new ObjectMap(10, true));
  }

  /**
   * Recursive worker. Because _replaceMap is shared with nested calls, a REPLACE found inside a
   * copied member stays in force for the rest of the including file as well.
   */
  private static final CharBuilder loadCopybook(StorageFile _conn, ConnectionInfo _sourceInfo, int _col1, int _col2, ObjectMap _replaceMap)
    throws SQLException
  {
    RandomFile file = null;
    // A single-byte encoding, so each byte decodes to exactly one character and column positions
    // counted in bytes still hold after decoding.
    String enc = "ISO8859_1";
    try
    {
      file = FileFactory.open(_conn, 6, 4096, _sourceInfo);
      int i = (int)file.length();
      CharBuilder _result = new CharBuilder(i / 3);
      ByteBuilder buf = new ByteBuilder(512);
      byte readBuffer[] = new byte[512];
      long l = 0L;
      // l is the byte offset of the next line; the loop ends when readLine reports no bytes, and
      // buf is reused for every line and cleared right after decoding.
      for(int read; (read = file.readLine(l, buf, readBuffer)) > 0;)
      {
        l += read;
        // expand a tab found before the indicator column into blanks
        if(buf.length() > _col1)
        {
          // Only the first tab within the first _col1 + 1 bytes is handled; it becomes a blank and
          // further blanks are inserted at the same spot, shifting the rest of the line right so
          // the indicator and text areas land in their fixed columns.
          int tab = ArraySearch.indexOf(buf.getBytes(), 0, _col1 + 1, (byte)9);
          if(tab >= 0)
          {
            buf.set(tab, (byte)32);
            buf.insert(tab, (byte)32, 7);
          }
        }
        char line[] = Charsets.decode(buf.getBytes(), 0, buf.length(), enc);
        buf.setLength(0);
        // start begins at the indicator column; the switch below steps past recognised indicators,
        // and any other character there is kept as the first character of the text.
        int start = _col1;
        // indicator area: skip comment lines, step over continuation and debugging marks
        if(start < line.length)
          switch(line[start])
          {
          case 42: // '*'
          case 47: // '/'
          case 36: // '$'
            // The whole line is skipped, so it produces no output and no newline.
            continue;

          case 32: // ' '
            // With the indicator at index 6, a '*' directly after a blank indicator also marks the
            // line as a comment.
            if(start == 6 && start < line.length - 1 && line[start + 1] == '*')
              continue;
            start++;
            break;

          // A continuation line is only stepped past its indicator; its text is emitted as a
          // separate line, not joined to the previous one.
          case 45: // '-'
            start++;
            break;

          case 68: // 'D'
          case 100: // 'd'
            // A debugging line is kept as ordinary source: a trailing 'D', or one followed by a
            // blank, is skipped, while a 'D' followed by other text stays in place as part of the
            // text.
            if(start == line.length - 1)
              start++;
            else
            if(line[start + 1] == ' ')
              start += 2;
            break;
          }
        if(start < line.length)
        {
          // count is the length of the text area, clipped to the line. Example: _col1 6, _col2 72
          // and an 80-character line with a blank indicator give start 7 and count 65 before
          // trimming.
          int count = (line.length < _col2 ? line.length : _col2) - start;
          // trim leading blanks
          for(boolean flag = count > 0; flag;)
          {
            switch(line[start])
            {
            case 32: // ' '
            case 9: // '\t'
              start++;
              flag = --count > 0;
              break;

            default:
              flag = false;
              break;
            }
          }

          // trim trailing blanks
          for(boolean flag1 = count > 0; flag1;)
          {
            switch(line[(start + count) - 1])
            {
            case 32: // ' '
            case 9: // '\t'
              flag1 = --count > 0;
              break;

            default:
              flag1 = false;
              break;
            }
          }

          // A line that is empty after trimming adds nothing, not even a newline.
          if(count > 0)
          {
            // COPY must be followed by a blank or tab and at least one more character; each letter
            // is matched case-insensitively.
            if(count > 5 && (line[start] == 'C' || line[start] == 'c') && (line[start + 1] == 'O' || line[start + 1] == 'o') && (line[start + 2] == 'P' || line[start + 2] == 'p') && (line[start + 3] == 'Y' || line[start + 3] == 'y') && (line[start + 4] == ' ' || line[start + 4] == '\t'))
            {
              // Options 10 drop blank tokens and strip quotes, so the first token is the member
              // name whether written bare or quoted; any further tokens, such as a closing period,
              // are ignored.
              ObjectList _tokens = tokenize(10, line, start + 5, count - 5, null);
              if(_tokens.size() == 0)
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              StorageFile _child = _conn.resolve((String)_tokens.get(0));
              // A missing member with no extension is retried with the cob extension, unless the
              // name resolves to the file being read. A member that still does not exist
              // contributes nothing and raises no error.
              if(!_child.exists() && _child.getExtension() == null && !_child.getPath().equalsIgnoreCase(_conn.getPath()))
                _child = _child.withExtension("cob");
              if(_child.exists())
              {
                // The member is preprocessed with the same columns and map, and its text, newlines
                // included, takes the place of the COPY line.
                CharBuilder _copybook = loadCopybook(_child, _sourceInfo, _col1, _col2, _replaceMap);
                _result.append(_copybook.getChars(), 0, _copybook.length());
              }
            } else
            if(count > 8 && (line[start] == 'R' || line[start] == 'r') && (line[start + 1] == 'E' || line[start + 1] == 'e') && (line[start + 2] == 'P' || line[start + 2] == 'p') && (line[start + 3] == 'L' || line[start + 3] == 'l') && (line[start + 4] == 'A' || line[start + 4] == 'a') && (line[start + 5] == 'C' || line[start + 5] == 'c') && (line[start + 6] == 'E' || line[start + 6] == 'e') && (line[start + 7] == ' ' || line[start + 7] == '\t'))
            {
              // Options 5 drop leading blanks and collapse blank runs to one token. The expected
              // shape is word, blank, BY, blank, two '=' tokens, replacement, two '=' tokens,
              // period; REPLACE A BY ==B==. gives ten tokens and maps A to B.
              ObjectList tokens = tokenize(5, line, start + 8, count - 8, null);
              // Nine is the token count with an empty replacement, as in REPLACE A BY ====.
              if(tokens.size() < 9)
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              String last = (String)tokens.get(tokens.size() - 1);
              if(last.length() != 1 || last.charAt(0) != '.')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(tokens.size() - 1);
              // word is the word to replace. It is matched later only as a whole token.
              String word = (String)tokens.remove(0);
              String token = (String)tokens.get(0);
              if(token.length() != 1 || token.charAt(0) != ' ' && token.charAt(0) != '\t')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(0);
              token = (String)tokens.get(0);
              if(!token.equalsIgnoreCase("by"))
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(0);
              token = (String)tokens.get(0);
              if(token.length() != 1 || token.charAt(0) != ' ' && token.charAt(0) != '\t')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(0);
              token = (String)tokens.get(0);
              if(token.length() != 1 || token.charAt(0) != '=')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(0);
              token = (String)tokens.get(0);
              if(token.length() != 1 || token.charAt(0) != '=')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(0);
              // The closing '=' pair is checked from the end, so the replacement between the
              // delimiters may span several tokens, blanks included, which joinTokens glues back
              // together.
              token = (String)tokens.get(tokens.size() - 1);
              if(token.length() != 1 || token.charAt(0) != '=')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(tokens.size() - 1);
              token = (String)tokens.get(tokens.size() - 1);
              if(token.length() != 1 || token.charAt(0) != '=')
                throw SQLState.SQLException("Syntax error" + TextUtil.describe(line, start, count), 270337);
              tokens.remove(tokens.size() - 1);
              // Stores the pair for the following lines; the REPLACE line itself emits only the
              // newline added below.
              _replaceMap.put(word, joinTokens(tokens));
            } else
            if(_replaceMap.size() > 0)
            {
              // Options 17 collapse blank runs and look up each word in the map, so joining the
              // tokens rebuilds the line with single blanks and replacements applied. Example:
              // with A mapped to X, MOVE  A TO B becomes MOVE X TO B.
              ObjectList _tokens = tokenize(17, line, start, count, _replaceMap);
              String joined = joinTokens(_tokens);
              _result.append(joined);
            } else
            {
              // Without any REPLACE pairs the trimmed text is copied unchanged, internal blanks
              // included.
              _result.append(line, start, count);
            }
            // Each non-empty line, COPY and REPLACE lines included, ends with one newline.
            _result.append('\n');
          }
        }
      }

      CharBuilder text = _result;
      return text;
    }
    finally
    {
      // Closes this level's file even when parsing throws; each nested COPY closes its own file in
      // its own call.
      if(file != null)
        file.close();
    }
  }

  /**
   * Concatenates with no separators, since blanks are kept as their own tokens.
   */
  private static final String joinTokens(ObjectList _tokens)
  {
    CharBuilder _buffer = new CharBuilder();
    for(int z = 0; z < _tokens.size(); z++)
      _buffer.append((String)_tokens.get(z));

    return _buffer.toString();
  }

  // option bits: 1 collapses blanks, 2 drops blanks, 4 drops leading blanks,
  // 8 strips quotes from literals, 16 applies the replacement map
  private static final ObjectList tokenize(int _options, char _cs[], int _offset, int _length, ObjectMap _replaceMap)
  {
    ObjectList _row = new ObjectList();
    int pos = _offset;
    for(int end = _offset + _length; pos < end;)
    {
      int k = tokenLength(_cs, pos, end - pos);
      try
      {
        if((_options & 2) != 0 && k == 1)
          switch(_cs[pos])
          {
          case 32: // ' '
          case 9: // '\t'
            continue;
          }
        if((_options & 1) != 0 && k == 1)
          switch(_cs[pos])
          {
          case 32: // ' '
          case 9: // '\t'
            // A blank is dropped when the last kept token is a single blank or tab; three blanks
            // in a row leave one.
            if(_row.size() > 0)
            {
              String s = (String)_row.get(_row.size() - 1);
              if(s.length() == 1 && (s.charAt(0) == ' ' || s.charAt(0) == '\t'))
                continue;
            }
            // fall through

          default:
            break;
          }
        if((_options & 4) != 0 && k == 1)
          switch(_cs[pos])
          {
          case 32: // ' '
          case 9: // '\t'
            if(_row.size() == 0)
              continue;
            // fall through

          default:
            break;
          }
        // Needs k > 2, so an empty literal of two quotes keeps its quotes; a stripped literal is
        // added directly and never looked up in the map.
        if((_options & 8) != 0 && k > 2 && (_cs[pos] == '"' && _cs[(pos + k) - 1] == '"' || _cs[pos] == '\'' && _cs[(pos + k) - 1] == '\''))
        {
          _row.add(new String(_cs, pos + 1, k - 2));
          continue;
        }
        String token = new String(_cs, pos, k);
        if((_options & 0x10) != 0)
        {
          boolean flag = true;
          // Single delimiter and quote characters are never replaced; words and quoted literals of
          // any length are looked up by their exact text.
          if(k == 1)
            switch(_cs[pos])
            {
            case 32: // ' '
            case 34: // '"'
            case 39: // '\''
            case 44: // ','
            case 46: // '.'
            case 61: // '='
            case 59: // ';'
            case 9: // '\t'
              flag = false;
              break;
            }
          if(flag)
          {
            String replacement = (String)_replaceMap.get(token);
            if(replacement != null)
              token = replacement;
          }
        }
        _row.add(token);
        continue;
      }
      finally
      {
        pos += k;
      }

    }

    return _row;
  }

  /**
   * Returns 1 for a delimiter at the start, the run up to the next delimiter for a word, or the
   * whole range when no delimiter follows. A quote at the start with a match found takes the
   * literal up to and including that match; at offset 10 on 'AB',X the closing quote is at 13,
   * giving 13 - 10 + 1 = 4. An unmatched quote, or one inside a word, is an ordinary character.
   */
  private static final int tokenLength(char _cs[], int _offset, int _length)
  {
    int pos = _offset;
    for(int end = _offset + _length; pos < end; pos++)
      switch(_cs[pos])
      {
      case 32: // ' '
      case 44: // ','
      case 46: // '.'
      case 61: // '='
      case 59: // ';'
      case 9: // '\t'
        return pos != _offset ? pos - _offset : 1;

      case 34: // '"'
      case 39: // '\''
        if(pos == _offset)
        {
          int i = ArraySearch.indexOf(_cs, pos + 1, _length - 1, _cs[pos]);
          if(i > 0)
            return (i - _offset) + 1;
        }
        break;
      }

    return pos - _offset;
  }

  /**
   * Index of the next character to hand out; moved forward by encodeKey and back by getKeyLength,
   * starting at 0.
   */
  private int position;
  /**
   * The whole preprocessed text, built once by the constructor.
   */
  private CharBuilder buffer;
  private static final int FLAG_SKIP_SPACES = 1;
  private static final int FLAG_SKIP_INDICATOR = 2;
  private static final int FLAG_QUOTED_STRINGS = 4;
  private static final int FLAG_KEEP_SPACES = 8;
  private static final int FLAG_LOOKUP_NAMES = 16;
}

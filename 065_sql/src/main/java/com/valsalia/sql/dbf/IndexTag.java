/*
 * Base for one index tag over an array of data files. It holds the header bytes, the root node,
 * the key length, the charset and an optional cache of tree nodes keyed by page offset, which the
 * nodes use when they load, split or relink pages. searchBelow and searchAbove first refresh the
 * root, then build a raw and a transformed key via computeKeyPair, and pass both to the root's
 * insertKey or removeKey. flushPending always runs afterwards, even when that step throws. Key
 * padding, parsing of expressions with retry rewrites, aligned page allocation and lock setup are
 * shared here; header reading, key evaluation and page allocation come from subclasses.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.BinaryCodec;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.SQLState;
import com.valsalia.query.KeySource;
import com.valsalia.file.DataFile;
import com.valsalia.file.FileLock;
import com.valsalia.sql.ExpressionParser;
import com.valsalia.sql.IndexBase;
import com.valsalia.util.CharArrays;

import java.sql.SQLException;

abstract class IndexTag extends IndexBase
{

  public byte headerBytes[];
  public int pageNumber;
  public int pointerWidth;
  public int bitFlags;
  private static final int CACHE_CAPACITY = 400;
  private ObjectCache nodeCache;
  protected DataFile tables[];
  protected int tableIndex;
  protected boolean autoRefresh;
  protected String charset;
  protected KeyNode rootNode;

  /**
   * Copies or truncates to i bytes and pads the tail. It then scans back from the last copied
   * byte, turning trimByte into padByte until it meets a byte that is neither. For example, "AB "
   * to 5 bytes with trim ' ' and pad 0 gives A, B, 0, 0, 0.
   */
  protected static final byte[] padTrimmed(byte source[], int i, byte trimByte, byte padByte)
  {
    byte result[] = new byte[i];
    int j = source.length > i ? i : source.length;
    System.arraycopy(source, 0, result, 0, j);
    for (int l = j; l < i; l++)
    {
      result[l] = padByte;
    }

    for (int i1 = j - 1; i1 >= 0; i1--)
    {
      if (result[i1] == trimByte)
      {
        result[i1] = padByte;
        continue;
      }
      if (result[i1] != padByte)
        break;
    }

    return result;
  }

  /**
   * Right-aligns source in i bytes, so "12" to 5 with '0' gives "00012"; a longer source keeps
   * only its first i bytes.
   */
  protected static final byte[] leftPad(byte source[], int i, byte padByte)
  {
    byte result[] = new byte[i];
    int j = source.length > i ? i : source.length;
    int l = i - j;
    System.arraycopy(source, 0, result, l, j);
    for (int i1 = 0; i1 < l; i1++)
    {
      result[i1] = padByte;
    }

    return result;
  }

  /**
   * Left-aligns source and fills the rest with padByte; a longer source is cut to i bytes.
   */
  protected static final byte[] rightPad(byte source[], int i, byte padByte)
  {
    byte result[] = new byte[i];
    int j = source.length > i ? i : source.length;
    System.arraycopy(source, 0, result, 0, j);
    int l = i - j;
    for (int i1 = 0; i1 < l; i1++)
    {
      result[j + i1] = padByte;
    }

    return result;
  }

  /**
   * Each failed parse rewrites the text produced by the previous attempt and tries again. If every
   * attempt fails, the error from the first attempt is thrown.
   */
  protected static Object parseExpression(String s, String s1)
    throws SQLException
  {
    try
    {
      return ExpressionParser.parse(1, s, s1);
    } catch (SQLException firstError)
    {
      StringBuffer buffer = new StringBuffer(s.length());
      char keywords[][] = new char[0][];
      for (int i = 0; i < s.length(); i++)
      {
        if (s.charAt(i) == '.' && i < s.length() - 2)
        {
          int k;
          for (k = 0; k < keywords.length; k++)
          {
            if (i < s.length() + 1 - keywords[k].length)
            {
              int m;
              for (m = 1; m < keywords[k].length; m++)
              {
                char c = s.charAt(i + m);
                if (c >= 'a' && c <= 'z')
                  c -= 32;
                if (c != keywords[k][m])
                  break;
              }
              if (m == keywords[k].length)
                break;
            }
          }
          if (k < keywords.length)
          {
            if (keywords[k].length == 3)
              if (keywords[k][1] == 'T')
                buffer.append("true");
              else
                buffer.append("false");
            else
              buffer.append(' ').append(keywords[k], 1, keywords[k].length - 2).append(' ');
            i += keywords[k].length - 1;
            continue;
          }
        }
        buffer.append(s.charAt(i));
      }

      s = buffer.toString();
      try
      {
        return ExpressionParser.parse(1, s, s1);
      } catch (SQLException secondError)
      {
        // A '!' that is not followed by '=' becomes " NOT ", and '#' becomes " != ", so
        // "!DELETED()" gives " NOT DELETED()" and "A#B" gives "A != B". A character in the last
        // position is left as it is.
        buffer = new StringBuffer(s.length());
        for (int j = 0; j < s.length(); j++)
        {
          if (s.charAt(j) == '!')
          {
            if (j < s.length() - 1 && s.charAt(j + 1) != '=')
            {
              buffer.append(" NOT ");
              continue;
            }
          } else
          if (s.charAt(j) == '#' && j < s.length() - 1)
          {
            buffer.append(" != ");
            continue;
          }
          buffer.append(s.charAt(j));
        }

        s = buffer.toString();
        try
        {
          return ExpressionParser.parse(1, s, s1);
        } catch (SQLException thirdError)
        {
          try
          {
            int l = 0;
            char chars[] = s.toCharArray();
            do
            {
              int j1 = CharArrays.indexOf(chars, l, new char[]{});
              int k1 = CharArrays.indexOf(chars, l, new char[]{});
              if (j1 >= k1 || k1 < 0)
                break;
              chars[k1] = '"';
              chars[j1] = '"';
              l = k1 + 1;
            } while (l < chars.length);
            return ExpressionParser.parse(1, new String(chars), s1);
          } catch (SQLException lastError)
          {
            throw firstError;
          }
        }
      }
    }
  }

  /**
   * initHeader runs before autoRefresh is tested. When autoRefresh is still false a node cache is
   * made; otherwise every cache method below does nothing, and nodes are rebuilt on each load.
   */
  protected IndexTag(DataFile files[], int i, int j, byte header[], int k, String s, short keyLength)
    throws SQLException
  {
    pageNumber = 0;
    pointerWidth = 0;
    bitFlags = 0;
    tables = null;
    charset = null;
    rootNode = null;
    tables = files;
    tableIndex = i;
    pageNumber = j;
    initHeader(header);
    bitFlags = k;
    charset = s;
    this.keyLength = keyLength;
    if (!autoRefresh)
      nodeCache = new ObjectCache(553);
  }

  protected KeyNode getCachedNode(int i)
  {
    if (nodeCache != null)
      return(KeyNode)nodeCache.get(new Integer(i));
    else
      return null;
  }

  /**
   * Once 400 nodes are held, one is evicted before the new node is stored.
   */
  protected void addCachedNode(KeyNode keyNode)
  {
    if (nodeCache != null)
    {
      if (nodeCache.size() >= 400)
        nodeCache.evict();
      nodeCache.put(keyNode);
    }
  }

  protected void removeCachedNode(KeyNode keyNode)
  {
    if (nodeCache != null)
      nodeCache.remove(keyNode);
  }

  protected void removeCachedOffset(int i)
  {
    if (nodeCache != null)
      nodeCache.remove(new Integer(i));
  }

  protected void clearCache()
  {
    if (nodeCache != null)
      nodeCache.flush();
  }

  protected abstract void reloadHeader()
    throws SQLException;

  protected DataFile getFile()
  {
    return tables[tableIndex];
  }

  /**
   * Only works when autoRefresh is set. The first 16 header bytes are re-read, and a change is
   * detected from the int at offset 8 for a CdxKeyComparator root or from byte 2 for an
   * IndexTable; any other kind always reloads. The related tag's header is reloaded before this
   * one, and the parsed expression and filter objects are put back after reloadHeader.
   */
  protected KeyNode refreshRoot()
    throws SQLException
  {
    if (autoRefresh)
    {
      boolean flag = true;
      if (rootNode instanceof CdxKeyComparator)
      {
        int i = BinaryCodec.readInt(headerBytes, 8, 4);
        getFile().readAt(0L, headerBytes, 0, 16);
        flag = i != BinaryCodec.readInt(headerBytes, 8, 4);
      } else
      if (this instanceof IndexTable)
      {
        byte oldFlag = headerBytes[2];
        getFile().readAt(0L, headerBytes, 0, 16);
        flag = oldFlag != headerBytes[2];
      }
      if (flag)
      {
        Object savedExpression = expression;
        Object savedLinkedExpression = filter;
        synchronized (this)
        {
          if (this instanceof DBFTable ||
              this instanceof DbfLinkedIndex)
          {
            IndexTag dbfTable = this instanceof DBFTable ? ((DBFTable)this).parent : ((DbfLinkedIndex)this).linkedIndex;
            if (dbfTable != null)
              dbfTable.reloadHeader();
          }
          reloadHeader();
          expression = savedExpression;
          filter = savedLinkedExpression;
        }
      }
    }
    return rootNode;
  }

  protected abstract void applyFilter(KeySource h)
    throws SQLException;

  protected abstract boolean seekIndex(boolean flag)
    throws SQLException;

  protected abstract int countNodes();

  protected abstract int allocatePage()
    throws SQLException;

  protected abstract void setRecordCount(int page)
    throws SQLException;

  /**
   * Rounds the file length up to a multiple of i and writes a zero into the block's last byte so
   * that the block exists. A length of 1000 with i = 512 returns 1024 and writes byte 1535.
   */
  protected synchronized int allocateAligned(int i)
    throws SQLException
  {
    int j = (int)getFile().length();
    if (j % i != 0)
      j += i - j % i;
    getFile().writeByteAt(j + i - 1, 0);
    return j;
  }

  /**
   * Each of the ten single-bit mode values 1 through 512 gets one of the limits below; any other
   * value gets 0.
   */
  protected long maxKeyValue(int i)
  {
    switch (i)
    {
    case 8: // '\b'
    case 256: // '\u0100'
      return 1000000000L;

    case 1: // '\001'
    case 2: // '\002'
    case 4: // '\004'
    case 32: // ' '
    case 64: // '@'
    case 128: // '\200'
    case 512: // '\u0200'
      return 2147483646L;

    case 16: // '\020'
      return 4294901759L;
    }
    return 0L;
  }

  /**
   * Those same mode values get a buffer size of 1, and any other value gets 512.
   */
  protected int bufferSizeFor(int i)
  {
    switch (i)
    {
    case 1: // '\001'
    case 2: // '\002'
    case 4: // '\004'
    case 8: // '\b'
    case 16: // '\020'
    case 32: // ' '
    case 64: // '@'
    case 128: // '\200'
    case 256: // '\u0100'
    case 512: // '\u0200'
      return 1;
    }
    return 512;
  }

  /**
   * A lock failure is rethrown as SQLException 721152 with a new message in place of the original
   * exception.
   */
  protected FileLock openIndex(int i, boolean flag, int j)
    throws SQLException
  {
    try
    {
      return getFile().lock(null, maxKeyValue(i), bufferSizeFor(i), flag, j);
    } catch (SQLException e)
    {
      throw SQLState.SQLException("Index file " + getFile() + " has been locked by another process", 721152);
    }
  }

  /**
   * With flag set and "FIELD->" present in the text, CharArrays.replace is applied with a null
   * replacement before parsing. A failure names expressionText unless expression was already
   * parsed, in which case it names filterText, and the parser error is chained.
   */
  protected void parseIndexExpressions(String s, boolean flag)
    throws SQLException
  {
    try
    {
      if (expressionText != null)
      {
        if (flag && expressionText.indexOf("FIELD->") >= 0)
          expression = parseExpression(
            new String(
              CharArrays.replace(expressionText.toCharArray(), "FIELD->".toCharArray(), null)), s);
        else
          expression = parseExpression(expressionText, s);
      }
      if (filterText != null)
      {
        if (flag && filterText.indexOf("FIELD->") >= 0)
          filter = parseExpression(
            new String(
              CharArrays.replace(filterText.toCharArray(), "FIELD->".toCharArray(), null)), s);
        else
          filter = parseExpression(filterText, s);
      }
    } catch (SQLException e)
    {
      SQLException wrapped = SQLState.SQLException("Can't parse index expression " +
        (expression == null ? expressionText : filterText), 270336);
      wrapped.setNextException(e);
      throw wrapped;
    }
  }

  protected synchronized boolean searchBelow(Object obj, int i, String s)
    throws SQLException
  {
    KeyNode keyNode = refreshRoot();
    boolean flag;
    try
    {
      byte keys[][] = computeKeyPair(keyLength, obj, s);
      flag = keyNode.insertKey(keys, i);
    }
    finally
    {
      keyNode.flushPending();
    }
    return flag;
  }

  protected synchronized boolean searchAbove(Object obj, int i, String s)
    throws SQLException
  {
    KeyNode keyNode = refreshRoot();
    boolean flag;
    try
    {
      byte keys[][] = computeKeyPair(keyLength, obj, s);
      flag = keyNode.removeKey(keys, i);
    }
    finally
    {
      keyNode.flushPending();
    }
    return flag;
  }

  /**
   * keys[0] is the raw evaluated key, whose first byte DbfIndexNode uses as the bit value. keys[1]
   * is the transformed key, which decides whether a new bitmap page gets its bit set. Evaluation
   * errors are wrapped as code 393216.
   */
  protected byte[][] computeKeyPair(int i, Object obj, String s)
    throws SQLException
  {
    try
    {
      byte keys[][] = new byte[2][];
      keys[0] = evaluateKey(i, obj, s);
      keys[1] = transformKey(keys[0]);
      return keys;
    } catch (SQLException e)
    {
      SQLException wrapped = SQLState.SQLException(
        "Failed to calculate index value for index expression " + expressionText, 393216);
      wrapped.setNextException(e);
      throw wrapped;
    }
  }

  public byte[] computeKey(Object obj, String s)
    throws SQLException
  {
    return evaluateKey(keyLength, obj, s);
  }

  protected abstract byte[] evaluateKey(int i, Object obj, String s)
    throws SQLException;

  /**
   * With no override, the transformed key is the same array as the raw key.
   */
  protected byte[] transformKey(byte key[])
    throws SQLException
  {
    return key;
  }

}

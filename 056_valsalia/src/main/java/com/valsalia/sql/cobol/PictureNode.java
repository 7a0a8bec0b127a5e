/*
 * Models a COBOL-style PICTURE string as a doubly linked chain of nodes. Each node holds a symbol
 * kind and a repeat count, and the chain is built by appending at the tail, so runs of one kind
 * merge and comma nodes fold in the digits that follow them. Almost every operation starts at a
 * node and recurses or loops down the chain through next. These walks size the stored field, count
 * digit positions, choose a token code, check and normalize a text value in place, guess whether
 * raw bytes are ASCII or EBCDIC, write a byte template and pad a byte buffer to the picture.
 * Static helpers convert digits to and from overpunched sign characters under several option bits.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ByteWriter;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TokenSet;
import com.valsalia.global.ValueUtil;

import java.sql.SQLException;

class PictureNode {

  /**
   * Kind codes for picture symbols; every switch in this class dispatches on them.
   */
  protected static final int KIND_LITERAL = 1;

  protected static final int KIND_ALPHANUMERIC = 2;

  protected static final int KIND_BLANK = 3;

  protected static final int KIND_PIC_DIGIT = 4;

  protected static final int KIND_SIGN = 5;

  protected static final int KIND_IMPLIED_POINT = 6;

  protected static final int KIND_X = 7;

  protected static final int KIND_ZERO_SUPPRESS = 8;

  protected static final int KIND_ZERO = 9;

  protected static final int KIND_NINE = 10;

  protected static final int KIND_ASTERISK = 11;

  protected static final int KIND_PLUS = 12;

  protected static final int KIND_MINUS = 13;

  protected static final int KIND_DOLLAR = 14;

  protected static final int KIND_CR = 15;

  protected static final int KIND_DB = 16;

  protected static final int KIND_E = 17;

  protected static final int KIND_G = 18;

  protected static final int KIND_N = 19;

  protected static final int KIND_SLASH = 21;

  protected static final int KIND_COMMA = 22;

  protected static final int KIND_PERIOD = 23;

  protected static final int KIND_COLON = 24;

  /**
   * One of the KIND_ codes; it selects the branch every chain walk below takes for this node.
   */
  int kind;

  /**
   * How many times the symbol repeats; linkNodes adds counts when the appended node has the tail's
   * kind, so appending two more NINE nodes of count 1 to a NINE head leaves one node of count 3.
   */
  int count = 1;

  /**
   * Used by COMMA nodes that mergeSeparator folded: the number of digit positions absorbed after
   * the commas, which render, encodeInto and fillBuffer divide by count to get the spacing between
   * commas (separator 6 with count 2 gives a comma every 3 characters).
   */
  char separator;

  /**
   * Following node, or null at the tail; most methods finish by handing the same item to next.
   */
  PictureNode next;

  /**
   * Preceding node, null at the head; a DOLLAR node acts as a digit position when prev is null and
   * as a floating currency sign otherwise.
   */
  PictureNode prev;

  /**
   * Tokens seeded into every set nextState builds, before the chain adds the tokens its own kinds
   * allow.
   */
  private static final int[] FIRST_TOKENS = new int[] {
      4, -5, 3, 12,
  };

  protected PictureNode(int kind) {
    this.kind = kind;
  }

  protected PictureNode(int kind, char separator) {
    this.kind = kind;
    this.separator = separator;
  }

  /**
   * Node that starts with the given repeat count instead of 1.
   */
  protected PictureNode(int kind, int count) {
    this.kind = kind;
    this.count = count;
  }

  /**
   * Picks a token code for this chain by collecting the tokens every node allows and testing them
   * in a fixed priority: 4, then -5, then 3, then -2, falling back to 12.
   */
  protected int nextState(CobolItem item) {
    TokenSet ts = new TokenSet();
    ts.addAll(FIRST_TOKENS);
    addExpected(ts);
    if (ts.size() == 1) {
      return ts.get(0);
    }
    if (ts.contains(4)) {
      // getWidth breaks the tie between the two top choices: a total width above 9, such as 10,
      // gives -5 instead of 4.
      if (getWidth() > 9) {
        return -5;
      }
      return 4;
    }
    if (ts.contains(-5)) {
      return -5;
    }
    if (ts.contains(3)) {
      return 3;
    }
    if (ts.contains(-2)) {
      return -2;
    }
    return 12;
  }

  /**
   * Adds the token codes allowed by this node's kind, then recurses into next with the same set,
   * so tokens from the whole chain accumulate; LITERAL, BLANK, CR and DB add nothing.
   */
  private void addExpected(TokenSet ts) {
    switch (kind) {
      case KIND_LITERAL:
        break;
      case KIND_ALPHANUMERIC:
        ts.add(4);
        ts.add(-5);
        ts.add(3);
        ts.add(-2);
        break;
      case KIND_BLANK:
        break;
      case KIND_PIC_DIGIT:
      case KIND_IMPLIED_POINT:
      case KIND_E:
      case KIND_PERIOD:
        ts.add(4);
        ts.add(-5);
        ts.add(12);
        ts.add(-2);
        break;
      case KIND_SIGN:
      case KIND_ZERO_SUPPRESS:
      case KIND_ZERO:
      case KIND_NINE:
      case KIND_ASTERISK:
      case KIND_PLUS:
      case KIND_MINUS:
        ts.add(12);
        ts.add(-2);
        break;
      case KIND_DOLLAR:
        // Only a head DOLLAR, which the other methods treat as a digit position, contributes
        // tokens.
        if (prev != null) {
          break;
        }
        ts.add(12);
        ts.add(-2);
        break;
      case KIND_X:
        ts.add(4);
        ts.add(-5);
        ts.add(3);
        ts.add(12);
        break;
      case KIND_G:
        ts.add(4);
        ts.add(-5);
        ts.add(3);
        ts.add(12);
        break;
      case KIND_N:
        ts.add(4);
        ts.add(-5);
        ts.add(3);
        ts.add(12);
        break;
      case KIND_SLASH:
        ts.add(-2);
        break;
      case KIND_COMMA:
        ts.add(-2);
        break;
      case KIND_COLON:
        ts.add(-2);
        break;
    }
    // The walk continues to the tail whenever the set is non-empty, whether or not this node added
    // anything.
    if (ts.size() > 0 && next != null) {
      next.addExpected(ts);
    }
  }

  /**
   * Returns the byte size of the stored field. Usages listed in the first switch size the whole
   * field from the digit count of countLength; any other usage falls to the per-node sum below,
   * where each node adds its own width and recurses into next.
   */
  protected int storageSize(CobolItem item) throws SQLException {
    switch (item.usage) {
      case 1:
      case 2:
      case 6:
      case 7:
      case 8:
      case 17:
      case 21: {
        // Binary-style sizing by digit count: 1–4 digits take 2 bytes (1 byte for usage 1 with at
        // most 2 digits), 5–9 take 4, and 10–18 take 8; for example, 7 digits give 4 bytes.
        int numDigits = countLength(item);
        int n;
        if (1 <= numDigits && numDigits <= 4) {
          if (item.usage == 1 && numDigits <= 2) {
            n = 1;
          }
          else {
            n = 2;
          }
        }
        else if (5 <= numDigits && numDigits <= 9) {
          n = 4;
        }
        else if (10 <= numDigits && numDigits <= 18) {
          n = 8;
        }
        else {
          // Zero digits, or more than 18, cannot be held in these usages and raise an error naming
          // the rendered picture.
          throw ErrorFactory.create(this
              + " has an invalid length of " + numDigits,
              139264);
        }
        return n;
      }
      // These usages have a fixed size whatever the picture says: 4 bytes here and 8 for the next
      // pair.
      case 3:
      case 9:
        return 4;
      case 4:
      case 10:
        return 8;
      case 5:
      case 15: {
        // Two digits per byte, plus room for the sign. With option bit 4 the size is always n/2+1.
        // With a separate sign and neither option 2 nor 0x200, odd counts get an extra byte (5
        // digits give 4 bytes, 4 give 3). Otherwise an even count with a non-SIGN head packs
        // exactly (4 digits give 2), and every remaining case gives n/2+1 (5 digits give 3).
        int numDigits = countLength(item);
        int n;
        if ((item.options & 4) != 0) {
          n = numDigits / 2 + 1;
        }
        else if ((item.options & 2) == 0 && (item.options & 0x200) == 0
            && (item.signFlags & 4) != 0) {
          if (numDigits % 2 != 0) {
            n = numDigits / 2 + 2;
          }
          else {
            n = numDigits / 2 + 1;
          }
        }
        else if (kind != KIND_SIGN && numDigits % 2 == 0) {
          n = numDigits / 2;
        }
        else {
          n = numDigits / 2 + 1;
        }
        return n;
      }
      case 22: {
        // One byte per digit, plus one when the chain starts with a SIGN node.
        int numDigits = countLength(item);
        if (kind == KIND_SIGN) {
          numDigits++;
        }
        return numDigits;
      }
      case 23: {
        // Two digits per byte rounded up: 5 digits give 3 bytes and 4 give 2.
        int numDigits = countLength(item);
        int n;
        if (numDigits % 2 != 0) {
          n = numDigits / 2 + 1;
        }
        else {
          n = numDigits / 2;
        }
        return n;
      }
    }
    // Display-style usages: P and V occupy no bytes, a SIGN takes one byte only when the sign is
    // stored separately, CR and DB take two bytes per repeat, and any other symbol takes one byte
    // per repeat.
    int n;
    switch (kind) {
      case KIND_PIC_DIGIT:
      case KIND_IMPLIED_POINT:
        n = 0;
        break;
      case KIND_SIGN:
        if ((item.signFlags & 4) != 0) {
          n = 1;
        }
        else {
          n = 0;
        }
        break;
      case KIND_CR:
      case KIND_DB:
        n = count << 1;
        break;
      default:
        n = count;
    }
    if (next != null) {
      // The recursive call re-enters the usage switch, which again falls through for this usage,
      // so the total is the sum over the chain; for NINE(3), V, NINE(2) with no separate sign it
      // is 3 + 0 + 2 = 5.
      n += next.storageSize(item);
    }
    return n;
  }

  /**
   * Counts digit positions from this node to the end or to the first E node, whichever comes
   * first, so exponent digits are never counted. NINE, ZERO, Z and * positions count, and SIGN
   * positions count only with the separate-sign flag; for NINE(3), V, NINE(2) the result is 5.
   */
  protected int countLength(CobolItem item) {
    int n = 0;
    for (PictureNode p = this; p != null; p = p.next) {
      switch (p.kind) {
        case KIND_SIGN:
          if ((item.signFlags & 4) != 0) {
            n += p.count;
          }
          break;
        // The prev test reads the node the count started from, not p, so a DOLLAR counts only when
        // the walk starts at the head; the case then falls through to the digit kinds.
        case KIND_DOLLAR:
          if (prev != null) {
            break;
          }
        case KIND_ZERO_SUPPRESS:
        case KIND_ZERO:
        case KIND_NINE:
        case KIND_ASTERISK:
          n += p.count;
          break;
        case KIND_E:
          return n;
      }
    }
    return n;
  }

  /**
   * Returns the number of digit positions after the decimal point, that is the scale: 2 for
   * NINE(3), V, NINE(2), and 0 when the chain has no P, V or period node.
   */
  protected int countDigits(CobolItem item) {
    return countDigitsAfter(item, false);
  }

  /**
   * A P node also switches counting on, so digits after a P count toward the scale; the walk stops
   * at E just as countLength does.
   */
  private int countDigitsAfter(CobolItem item, boolean afterPoint) {
    int n = 0;
    for (PictureNode p = this; p != null; p = p.next) {
      switch (p.kind) {
        case KIND_PIC_DIGIT:
          afterPoint = true;
          break;
        case KIND_SIGN:
          if (afterPoint && (item.signFlags & 4) != 0) {
            n += p.count;
          }
          break;
        case KIND_IMPLIED_POINT:
        case KIND_PERIOD:
          afterPoint = true;
          break;
        // Same head-only DOLLAR rule as countLength, read from the starting node's prev.
        case KIND_DOLLAR:
          if (prev != null) {
            break;
          }
        case KIND_ZERO_SUPPRESS:
        case KIND_ZERO:
        case KIND_NINE:
        case KIND_ASTERISK:
          if (afterPoint) {
            n += p.count;
          }
          break;
        case KIND_E:
          return n;
      }
    }
    return n;
  }

  /**
   * Sums the display width of the chain: SIGN, CR and DB add nothing, and a trailing P or V adds
   * two beyond its count, so NINE(5) followed by a trailing V of count 1 is 5 + 3 = 8 wide.
   * nextState compares this total with 9.
   */
  protected int getWidth() {
    int w;
    switch (kind) {
      case KIND_SIGN:
        w = 0;
        break;
      case KIND_PIC_DIGIT:
      case KIND_IMPLIED_POINT:
        if (next == null) {
          w = count + 2;
        }
        else {
          w = count;
        }
        break;
      case KIND_CR:
      case KIND_DB:
        w = 0;
        break;
      default:
        w = count;
        break;
    }
    if (next != null) {
      w += next.getWidth();
    }
    return w;
  }

  /**
   * Appends newNode at the tail of the chain reached from this node; callers keep using the head,
   * since the new node may merge into the tail rather than be linked.
   */
  protected void append2(PictureNode newNode) {
    linkNodes(this, newNode);
  }

  /**
   * Walks to the tail. If newNode has the tail's kind, only its count is added and newNode stays
   * unlinked; otherwise it is linked, and both the old tail and newNode are offered to
   * mergeSeparator.
   */
  private static void linkNodes(PictureNode p, PictureNode newNode) {
    while (p.next != null) {
      p = p.next;
    }
    if (p.kind == newNode.kind) {
      p.count += newNode.count;
    }
    else {
      p.next = newNode;
      newNode.prev = p;
      mergeSeparator(p);
      mergeSeparator(newNode);
    }
  }

  /**
   * Folds a comma that sits between two nodes of the same kind: the digits after it join the node
   * before it and are remembered in separator. Appending NINE, COMMA, NINE(3) leaves NINE(4) and
   * COMMA(count 1, separator 3), which render prints as 9,999. Adding a second comma and NINE(3)
   * gives NINE(7) and COMMA(count 2, separator 6), printed as 9,999,999.
   */
  private static void mergeSeparator(PictureNode p) {
    if (p.kind == KIND_COMMA && p.prev != null && p.next != null
        && p.prev.kind == p.next.kind) {
      p.separator += p.next.count;
      p.prev.count += p.next.count;
      p.next = p.next.next;
      // If the node after the absorbed one is another comma, its count replaces this comma's
      // count, its separator is added, and it is unlinked as well.
      if (p.next != null && p.kind == p.next.kind) {
        p.count = p.next.count;
        p.separator += p.next.separator;
        p.next = p.next.next;
      }
    }
  }

  /**
   * Number of characters the chain from p occupies in a text value, skipping P and V, which take
   * no place; matchPattern uses it to find a trailing separate sign just past the rest of the
   * picture.
   */
  private static int sumValueLengths(PictureNode p) {
    int len = 0;
    for (; p != null; p = p.next) {
      switch (p.kind) {
        case KIND_PIC_DIGIT:
        case KIND_IMPLIED_POINT:
          break;
        default:
          len += p.count;
          break;
      }
    }
    return len;
  }

  /**
   * Checks the text in str from index against this node's symbol and normalizes it in place: edit
   * characters such as $, CR, DB, + and - are removed, a negative sign moves to the front as '-',
   * and V and P become real '.' and '0' characters. A mismatch raises an error showing the rest of
   * the text. nextIndex starts as count and is adjusted for each character deleted or inserted, so
   * the recursive call at the end begins where the next node's text now starts.
   */
  protected void matchPattern(CobolItem item, CharBuilder str, int index) throws SQLException {
    int nextIndex = count;
    int i, c;
    switch (kind) {
      case KIND_LITERAL:
        break;
      case KIND_ALPHANUMERIC:
        // Letters, spaces and NUL are accepted; digits and punctuation fail.
        for (i = 0; i < count; ++i) {
          c = str.charAt(index + i);
          if (c == ' ' || c == 0) {
          }
          else if (c >= 'a' && c <= 'z') {
          }
          else if (c >= 'A' && c <= 'Z') {
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      case KIND_BLANK:
      case KIND_ZERO:
      case KIND_SLASH:
      case KIND_PERIOD:
      case KIND_COLON:
        // Insertion symbols must appear literally, once per repeat: B as a space, and 0, /, . and
        // : as themselves.
        c = ' ';
        switch (kind) {
          case KIND_ZERO:
            c = '0';
            break;
          case KIND_SLASH:
            c = '/';
            break;
          case KIND_PERIOD:
            c = '.';
            break;
          case KIND_COLON:
            c = ':';
            break;
        }
        for (i = 0; i < count; ++i) {
          if (str.charAt(index + i) != c) {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      case KIND_PIC_DIGIT:
        // A trailing P appends count zeros and takes no place itself. A leading P turns the value
        // into a fraction: '5' at index 0 with a P of count 2 becomes 0.005, and the next node
        // starts at index 4, on the 5.
        if (next == null) {
          for (i = 0; i < count; ++i) {
            str.append('0');
          }
          nextIndex = 0;
        }
        else {
          for (i = 0; i < count; ++i) {
            str.insert(0, '0');
          }
          str.insert(0, '.');
          str.insert(0, '0');
          nextIndex += 2;
          // A '-' now at nextIndex was the value's leading sign; it is moved back to the front,
          // ahead of the inserted 0, so -5 becomes -0.005.
          if (str.charAt(nextIndex) == '-') {
            str.delete(nextIndex, 1);
            str.insert(0, '-');
          }
        }
        break;
      case KIND_SIGN:
        // The sign itself takes no place in the normalized text, so the next node starts at the
        // same index unless a '-' is inserted at the front.
        nextIndex = 0;
        if (next == null) {
          break;
        }
        // Separate sign (flag 4), trailing when flag 1 is clear: it is found just past the
        // characters of the rest of the picture. A '-' marks negative and a '+' or NUL positive,
        // and the character is deleted either way.
        if ((item.signFlags & 4) != 0) {
          if ((item.signFlags & 1) == 0) {
            int j = index + sumValueLengths(next);
            boolean negative;
            if (str.charAt(j) == '-') {
              negative = true;
              str.delete(j, 1);
            }
            else if (str.charAt(j) == '+') {
              negative = false;
              str.delete(j, 1);
            }
            else if (str.charAt(j) == 0) {
              negative = false;
              str.delete(j, 1);
            }
            else {
              throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                  + " does not match pattern " + this
                  + " for " + item.name2, 139264);
            }
            // The front '-' shifts the text right by one, so nextIndex grows to keep pointing at
            // the first digit.
            if (negative) {
              if (str.charAt(0) != '-') {
                str.insert(0, '-');
                ++nextIndex;
              }
            }
          }
          else {
            // Leading separate sign at index: a '-' already at index 0 is left for the digit node,
            // which accepts '-' in its first position; a '-' further in is moved to the front, and
            // a '+' is deleted.
            if (str.charAt(index) == '-') {
              if (index > 0) {
                str.delete(index, 1);
                if (str.charAt(0) != '-') {
                  str.insert(0, '-');
                  ++nextIndex;
                }
              }
            }
            else if (str.charAt(index) == '+') {
              str.delete(index, 1);
            }
            else {
              throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                  + " does not match pattern " + this
                  + " for " + item.name2, 139264);
            }
          }
        }
        else {
          // Embedded sign, handled only when the next node is NINE: the overpunched character is
          // first in the text when flag 1 is set and last otherwise, and it is replaced by its
          // plain digit once isPositiveDigit has decided the sign.
          switch (next.kind) {
            case KIND_NINE: {
              int j = (item.signFlags & 1) != 0
                  ? index : str.length() - 1;
              char c2 = str.charAt(j);
              if (isPositiveDigit(str, j, item.options)) {
                str.setCharAt(j, toPlainDigit(c2, item.options));
              }
              else {
                if (str.charAt(0) != '-') {
                  str.insert(0, '-');
                  ++nextIndex;
                }
                // The write uses j + 1, the character's position after a '-' has been inserted at
                // the front.
                str.setCharAt(j + 1, toPlainDigit(c2, item.options));
              }
              break;
            }
          }
        }
        break;
      case KIND_IMPLIED_POINT:
        // Each V becomes a real '.' at index unless it ends the picture; nextIndex stays count,
        // stepping over the inserted points.
        for (i = 0; i < count; ++i) {
          if (next != null) {
            str.insert(index, '.');
          }
        }
        break;
      // Fill characters (space for Z, * for *) become '0' and digits stay. A comma is dropped when
      // the next node is a folded comma and more text follows, and i-- re-examines the position
      // the deletion shifted into place.
      case KIND_ZERO_SUPPRESS:
      case KIND_ASTERISK:
        c = ' ';
        switch (kind) {
          case KIND_ASTERISK:
            c = '*';
            break;
        }
        for (i = 0; i < count; ++i) {
          char c2 = str.charAt(index + i);
          if (c2 == c) {
            str.setCharAt(index + i, '0');
          }
          else if (c2 >= '0' && c2 <= '9') {
          }
          else if (c2 == ','
              && next != null && next.kind == KIND_COMMA && next.separator > 0
              && index + i + 1 < str.length()) {
            str.delete(index + i, 1);
            i--;
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      // Sign symbols: a '-' is deleted and, in the first position, moved to the front; the
      // positive character ('+' for PLUS, a space for MINUS) is deleted. Each removal slides the
      // following character to index, and nextIndex drops by one for each removed character that
      // is not put back at the front.
      case KIND_PLUS:
      case KIND_MINUS:
        c = '+';
        switch (kind) {
          case KIND_MINUS:
            c = ' ';
            break;
        }
        for (i = 0; i < count; ++i) {
          if (str.charAt(index + i) == '-') {
            str.delete(index, 1);
            if (i == 0 && str.charAt(0) != '-') {
              str.insert(0, '-');
            }
            else {
              --nextIndex;
            }
          }
          else if (str.charAt(index) == c) {
            str.delete(index, 1);
            --nextIndex;
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      case KIND_DOLLAR:
        // A floating $ (not at the head) strips up to count leading '$' characters; fewer are
        // allowed, and nextIndex shrinks by the number removed.
        if (prev != null) {
          c = '$';
          for (i = 0; i < count && str.charAt(index + i) == c; ++i) {
          }
          str.delete(index, i);
          nextIndex -= i;
          break;
        }
      // Digit positions, with a head $ falling through to here. Digits pass, '-' is allowed in the
      // first position, and a '$' under a head DOLLAR becomes '0'. NUL passes with option 0x200, a
      // space passes for usages 11, 12 and 13, and a comma before a folded comma node is deleted
      // as in the Z case.
      case KIND_NINE:
        for (i = 0; i < count; ++i) {
          char c2 = str.charAt(index + i);
          if (c2 >= '0' && c2 <= '9') {
          }
          else if (c2 == '-' && i == 0) {
          }
          else if (c2 == '$' && kind == KIND_DOLLAR) {
            str.setCharAt(index + i, '0');
          }
          else if (c2 == '\0' && (item.options & 0x200) != 0) {
          }
          else if (c2 == ' '
              && (item.usage == 11
              || item.usage == 12
              || item.usage == 13)) {
          }
          else if (c2 == ','
              && next != null && next.kind == KIND_COMMA && next.separator > 0
              && index + i + 1 < str.length()
              ) {
            str.delete(index + i, 1);
            i--;
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      // X, G and N accept any characters and just advance by count.
      case KIND_X:
        break;
      case KIND_G:
        break;
      case KIND_N:
        break;
      case KIND_CR:
        // CR takes two characters per repeat. Each 'CR' pair or pair of spaces is deleted, and
        // nextIndex loses 2 per deleted pair; a 'CR' in the first pair also puts '-' at the front.
        nextIndex = count * 2;
        for (i = 0; i < count; ++i) {
          if (str.charAt(index + i * 2) == 'C'
              && str.charAt(index + i * 2 + 1) == 'R'
              ) {
            str.delete(index, 2);
            nextIndex -= 2;
            if (i == 0 && str.charAt(0) != '-') {
              str.insert(0, '-');
              ++nextIndex;
            }
          }
          else if (str.charAt(index + i * 2) == ' '
              && str.charAt(index + i * 2 + 1) == ' '
              ) {
            str.delete(index, 2);
            nextIndex -= 2;
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      case KIND_DB:
        // Same pairing as CR, with the letters D and B.
        nextIndex = count * 2;
        for (i = 0; i < count; ++i) {
          if (str.charAt(index + i * 2) == 'D'
              && str.charAt(index + i * 2 + 1) == 'B'
              ) {
            str.delete(index, 2);
            nextIndex -= 2;
            if (i == 0 && str.charAt(0) != '-') {
              str.insert(0, '-');
              ++nextIndex;
            }
          }
          else if (str.charAt(index + i * 2) == ' '
              && str.charAt(index + i * 2 + 1) == ' '
              ) {
            str.delete(index, 2);
            nextIndex -= 2;
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      case KIND_E:
        // The exponent marker may be upper or lower case.
        for (i = 0; i < count; ++i) {
          c = str.charAt(index + i);
          if (c == 'E' || c == 'e') {
          }
          else {
            throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                + " does not match pattern " + this
                + " for " + item.name2, 139264);
          }
        }
        break;
      case KIND_COMMA:
        // A missing comma is accepted only for a folded comma, whose commas the preceding Z, * or
        // 9 node deletes from the text; nextIndex then steps back over the absent character.
        c = ',';
        for (i = 0; i < count; ++i) {
          if (str.charAt(index + i) != c) {
            if (separator > 0) {
              --nextIndex;
            }
            else {
              throw ErrorFactory.create(new String(str.chars(), index, str.length() - index)
                  + " does not match pattern " + this
                  + " for " + item.name2, 139264);
            }
          }
        }
        break;
      default:
        break;
    }
    // Every case that does not throw reaches this point, so the whole chain is checked from left
    // to right.
    if (next != null) {
      next.matchPattern(item, str, index + nextIndex);
    }
  }

  /**
   * Renders the chain back into picture notation, such as 999V99 or 9(5).
   */
  public String toString() {
    CharBuilder str = new CharBuilder();
    render(str);
    return str.toString();
  }

  /**
   * Printed symbol for a kind; kinds without a case, including LITERAL, print as ?.
   */
  private static final String typeSymbol(int kind) {
    String s;
    switch (kind) {
      case KIND_BLANK:
        s = "B";
        break;
      case KIND_ALPHANUMERIC:
        s = "A";
        break;
      case KIND_PIC_DIGIT:
        s = "P";
        break;
      case KIND_SIGN:
        s = "S";
        break;
      case KIND_IMPLIED_POINT:
        s = "V";
        break;
      case KIND_X:
        s = "X";
        break;
      case KIND_ZERO_SUPPRESS:
        s = "Z";
        break;
      case KIND_ZERO:
        s = "0";
        break;
      case KIND_NINE:
        s = "9";
        break;
      case KIND_ASTERISK:
        s = "*";
        break;
      case KIND_PLUS:
        s = "+";
        break;
      case KIND_MINUS:
        s = "-";
        break;
      case KIND_DOLLAR:
        s = "$";
        break;
      case KIND_CR:
        s = "CR";
        break;
      case KIND_DB:
        s = "DB";
        break;
      case KIND_E:
        s = "E";
        break;
      case KIND_G:
        s = "G";
        break;
      case KIND_N:
        s = "N";
        break;
      case KIND_SLASH:
        s = "/";
        break;
      case KIND_COMMA:
        s = ",";
        break;
      case KIND_PERIOD:
        s = ".";
        break;
      case KIND_COLON:
        s = ":";
        break;
      default:
        s = "?";
    }
    return s;
  }

  /**
   * Appends this node's symbol to dest and recurses. Runs shorter than 4 are spelled out and
   * longer ones use the repeat form 9(5). A node followed by a folded comma is always spelled out,
   * because the comma then inserts ',' into the characters already written, every separator/count
   * characters counting back from the end.
   */
  protected void render(CharBuilder dest) {
    String s = typeSymbol(kind);
    if (kind == KIND_COMMA && separator > 0) {
      int chunk = separator / count;
      int i = dest.length() - chunk;
      for (int j = 0; j < count; ++j) {
        dest.insert(i, ',');
        i -= chunk;
      }
    }
    else if (count < 4 || next != null && next.separator > 0
        && next.kind == KIND_COMMA) {
      for (int i = 0; i < count; ++i) {
        dest.append(s);
      }
    }
    else {
      dest.append(s + "(" + count + ")");
    }
    if (next != null) {
      next.render(dest);
    }
  }

  /**
   * Reports whether a byte is an overpunched sign character: under option bit 8 or 0x80, any byte
   * from 0x40 up to 0x5F; otherwise only the brace and letter codes listed.
   */
  protected static final boolean isSignChar(byte ch, int collation) {
    if ((collation & 8) != 0) {
      return (ch >= 0x40 && ch < (byte) 0x60);
    }
    if ((collation & 0x80) != 0) {
      return (ch >= 0x40 && ch < (byte) 0x60);
    }
    switch (ch) {
      case '{':
      case 'A':
      case 'B':
      case 'C':
      case 'D':
      case 'E':
      case 'F':
      case 'G':
      case 'H':
      case 'I':
      case '}':
      case 'J':
      case 'K':
      case 'L':
      case 'M':
      case 'N':
      case 'O':
      case 'P':
      case 'Q':
      case 'R':
        return true;
    }
    return false;
  }

  /**
   * Decides the sign of the overpunched character at pos from a table chosen by option bits, with
   * bit 8 taking precedence over 0x80 and the default table used when neither is set. It returns
   * true for positive, and any character outside the chosen table raises a 'does not match pattern
   * S' error.
   */
  protected static final boolean isPositiveDigit(CharBuilder str, int pos,
      int collation) throws SQLException {
    char c = str.charAt(pos);
    if ((collation & 8) != 0) {
      switch (c) {
        case '@':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'G':
        case 'H':
        case 'I':
          return true;
        case 'P':
        case 'Q':
        case 'R':
        case 'S':
        case 'T':
        case 'U':
        case 'V':
        case 'W':
        case 'X':
        case 'Y':
          return false;
      }
      throw ErrorFactory.create(new String(str.chars(), pos, str.length() - pos)
          + " does not match pattern S",
          139264);
    }
    if ((collation & 0x80) != 0) {
      switch (c) {
        case '{':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case '@':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'G':
        case 'H':
        case 'I':
          return true;
        case '}':
        case 'J':
        case 'K':
        case 'L':
        case 'M':
        case 'N':
        case 'O':
        case 'P':
        case 'Q':
        case 'R':
          return false;
      }
      throw ErrorFactory.create(new String(str.chars(), pos, str.length() - pos)
          + " does not match pattern S",
          139264);
    }
    switch (c) {
      case '{':
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      case 'A':
      case 'B':
      case 'C':
      case 'D':
      case 'E':
      case 'F':
      case 'G':
      case 'H':
      case 'I':
      case '\u00c0':
      case '\u00c1':
      case '\u00c2':
      case '\u00c3':
      case '\u00c4':
      case '\u00c5':
      case '\u00c6':
      case '\u00c7':
      case '\u00c8':
      case '\u00c9':
        return true;
      case '!':
      case '"':
      case '#':
      case '$':
      case '%':
      case '&':
      case '\'':
      case '(':
      case ')':
      case ' ':
      case '}':
      case 'J':
      case 'K':
      case 'L':
      case 'M':
      case 'N':
      case 'O':
      case 'P':
      case 'Q':
      case 'R':
      case 'p':
      case 'q':
      case 'r':
      case 's':
      case 't':
      case 'u':
      case 'v':
      case 'w':
      case 'x':
      case 'y':
      case '\u00d0':
      case '\u00d1':
      case '\u00d2':
      case '\u00d3':
      case '\u00d4':
      case '\u00d5':
      case '\u00d6':
      case '\u00d7':
      case '\u00d8':
      case '\u00d9':
        return false;
    }
    throw ErrorFactory.create(new String(str.chars(), pos, str.length() - pos)
        + " does not match pattern S", 139264);
  }

  /**
   * Reverse lookup to toSignedDigit: returns the plain digit for an overpunched character, or the
   * character unchanged when the selected table does not list it.
   */
  protected static final char toPlainDigit(char c, int collation) {
    if ((collation & 8) != 0) {
      // Under bit 8 the low four bits carry the digit: 'C' (0x43) and 'S' (0x53) both give '3'.
      if (c >= 0x40 && c < 0x60) {
        return (char) ('0' + (c & 0x0F));
      }
    }
    else if ((collation & 0x80) != 0) {
      // Under bit 0x80, '@' and 'A'–'I' use their low bits too, the braces mean 0, and 'J'–'R'
      // count up from 1, so 'M' gives '4'.
      switch (c) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case '@':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'G':
        case 'H':
        case 'I':
          return (char) ('0' + (c & 0x0F));
        case '{':
        case '}':
          return '0';
        case 'J':
        case 'K':
        case 'L':
        case 'M':
        case 'N':
        case 'O':
        case 'P':
        case 'Q':
        case 'R':
          return (char) ('1' + (c - 'J'));
      }
    }
    else {
      switch (c) {
        case ' ':
        case '0':
        case '{':
        case '}':
        case '\u00c0':
        case '\u00d0':
        case 'p':
          return '0';
        case '!':
        case '1':
        case 'A':
        case 'J':
        case 'q':
        case '\u00c1':
        case '\u00d1':
          return '1';
        case '"':
        case '2':
        case 'B':
        case 'K':
        case 'r':
        case '\u00c2':
        case '\u00d2':
          return '2';
        case '#':
        case '3':
        case 'C':
        case 'L':
        case 's':
        case '\u00c3':
        case '\u00d3':
          return '3';
        case '$':
        case '4':
        case 'D':
        case 'M':
        case 't':
        case '\u00c4':
        case '\u00d4':
          return '4';
        case '%':
        case '5':
        case 'E':
        case 'N':
        case 'u':
        case '\u00c5':
        case '\u00d5':
          return '5';
        case '&':
        case '6':
        case 'F':
        case 'O':
        case 'v':
        case '\u00c6':
        case '\u00d6':
          return '6';
        case '\'':
        case '7':
        case 'G':
        case 'P':
        case 'w':
        case '\u00c7':
        case '\u00d7':
          return '7';
        case '(':
        case '8':
        case 'H':
        case 'Q':
        case 'x':
        case '\u00c8':
        case '\u00d8':
          return '8';
        case ')':
        case '9':
        case 'I':
        case 'R':
        case 'y':
        case '\u00c9':
        case '\u00d9':
          return '9';
      }
    }
    return c;
  }

  /**
   * Turns the plain digit byte d into its overpunched form for the given sign. The table is chosen
   * by the first option bit set, in the order 8, 0x80, 0x10, 0x20, 0x40, with a default table when
   * none is set; a byte the table does not list is returned unchanged.
   */
  protected static final byte toSignedDigit(byte d, boolean negative, int collation) {
    if ((collation & 8) != 0) {
      // Bit 8 adds the digit value to 0x40 for positive or 0x50 for negative, so a negative '7'
      // becomes 0x57.
      return (byte) ((negative ? 0x50 : 0x40) + (d - '0'));
    }
    else if ((collation & 0x80) != 0) {
      // In each negative table a space or '*' counts as zero, so a blank or asterisk-filled last
      // position still receives a sign; the positive tables leave those bytes unchanged.
      if (negative) {
        switch (d) {
          case '0':
          case ' ':
          case '*':
            return (byte) '}';
          case '1':
            return (byte) 'J';
          case '2':
            return (byte) 'K';
          case '3':
            return (byte) 'L';
          case '4':
            return (byte) 'M';
          case '5':
            return (byte) 'N';
          case '6':
            return (byte) 'O';
          case '7':
            return (byte) 'P';
          case '8':
            return (byte) 'Q';
          case '9':
            return (byte) 'R';
        }
      }
      else {
        switch (d) {
          case '0':
            return (byte) '{';
          case '1':
            return (byte) 'A';
          case '2':
            return (byte) 'B';
          case '3':
            return (byte) 'C';
          case '4':
            return (byte) 'D';
          case '5':
            return (byte) 'E';
          case '6':
            return (byte) 'F';
          case '7':
            return (byte) 'G';
          case '8':
            return (byte) 'H';
          case '9':
            return (byte) 'I';
        }
      }
    }
    else if ((collation & 0x10) != 0) {
      if (negative) {
        switch (d) {
          case '0':
          case ' ':
          case '*':
            return (byte) '\u00d0';
          case '1':
            return (byte) '\u00d1';
          case '2':
            return (byte) '\u00d2';
          case '3':
            return (byte) '\u00d3';
          case '4':
            return (byte) '\u00d4';
          case '5':
            return (byte) '\u00d5';
          case '6':
            return (byte) '\u00d6';
          case '7':
            return (byte) '\u00d7';
          case '8':
            return (byte) '\u00d8';
          case '9':
            return (byte) '\u00d9';
        }
      }
      else {
        switch (d) {
          case '0':
            return (byte) '\u00c0';
          case '1':
            return (byte) '\u00c1';
          case '2':
            return (byte) '\u00c2';
          case '3':
            return (byte) '\u00c3';
          case '4':
            return (byte) '\u00c4';
          case '5':
            return (byte) '\u00c5';
          case '6':
            return (byte) '\u00c6';
          case '7':
            return (byte) '\u00c7';
          case '8':
            return (byte) '\u00c8';
          case '9':
            return (byte) '\u00c9';
        }
      }
    }
    else if ((collation & 0x20) != 0) {
      if (negative) {
        switch (d) {
          case '0':
          case ' ':
          case '*':
            return (byte) 'p';
          case '1':
            return (byte) 'q';
          case '2':
            return (byte) 'r';
          case '3':
            return (byte) 's';
          case '4':
            return (byte) 't';
          case '5':
            return (byte) 'u';
          case '6':
            return (byte) 'v';
          case '7':
            return (byte) 'w';
          case '8':
            return (byte) 'x';
          case '9':
            return (byte) 'y';
        }
      }
      else {
        switch (d) {
          case '0':
            return (byte) '{';
          case '1':
            return (byte) 'A';
          case '2':
            return (byte) 'B';
          case '3':
            return (byte) 'C';
          case '4':
            return (byte) 'D';
          case '5':
            return (byte) 'E';
          case '6':
            return (byte) 'F';
          case '7':
            return (byte) 'G';
          case '8':
            return (byte) 'H';
          case '9':
            return (byte) 'I';
        }
      }
    }
    else if ((collation & 0x40) != 0) {
      if (negative) {
        switch (d) {
          case '0':
          case ' ':
          case '*':
            return (byte) ' ';
          case '1':
            return (byte) '!';
          case '2':
            return (byte) '"';
          case '3':
            return (byte) '#';
          case '4':
            return (byte) '$';
          case '5':
            return (byte) '%';
          case '6':
            return (byte) '&';
          case '7':
            return (byte) '\'';
          case '8':
            return (byte) '(';
          case '9':
            return (byte) ')';
        }
      }
      else {
        switch (d) {
          case '0':
            return (byte) '{';
          case '1':
            return (byte) 'A';
          case '2':
            return (byte) 'B';
          case '3':
            return (byte) 'C';
          case '4':
            return (byte) 'D';
          case '5':
            return (byte) 'E';
          case '6':
            return (byte) 'F';
          case '7':
            return (byte) 'G';
          case '8':
            return (byte) 'H';
          case '9':
            return (byte) 'I';
        }
      }
    }
    else {
      if (negative) {
        switch (d) {
          case '0':
          case ' ':
          case '*':
            return (byte) '}';
          case '1':
            return (byte) 'J';
          case '2':
            return (byte) 'K';
          case '3':
            return (byte) 'L';
          case '4':
            return (byte) 'M';
          case '5':
            return (byte) 'N';
          case '6':
            return (byte) 'O';
          case '7':
            return (byte) 'P';
          case '8':
            return (byte) 'Q';
          case '9':
            return (byte) 'R';
        }
      }
      else {
        switch (d) {
          case '0':
            return (byte) '{';
          case '1':
            return (byte) 'A';
          case '2':
            return (byte) 'B';
          case '3':
            return (byte) 'C';
          case '4':
            return (byte) 'D';
          case '5':
            return (byte) 'E';
          case '6':
            return (byte) 'F';
          case '7':
            return (byte) 'G';
          case '8':
            return (byte) 'H';
          case '9':
            return (byte) 'I';
        }
      }
    }
    return d;
  }

  /**
   * Rewrites a numeric literal as digits with a point and an exponent. All digits are collected
   * (an E suffix only adds its value to the integer-digit count), the string is cut to scale
   * digits, it is left-padded with zeros to precision, and the point goes before the last
   * precision digits, with the exponent shifted to match. For '123.456' with scale 4 and precision
   * 2, 123456 becomes 1234, intShift is 3 - (4 - 2) = 1, and the result is 12.34E1.
   */
  protected static final String formatFloat(CharBuilder tmp,
      int scale, int precision, String literal) throws SQLException {
    int intDigits = 0;
    boolean flagDec = false;
    tmp.setLength(0);
    for (int i = 0; i < literal.length(); i++) {
      char c = literal.charAt(i);
      if (c >= '0' && c <= '9') {
        if (!flagDec) {
          intDigits++;
        }
        tmp.append(c);
      }
      else if (c == 'E' || c == 'e') {
        if (i < literal.length() - 1) {
          // An exponent after E moves the decimal point, so its value is added to the count of
          // integer digits; a bare trailing E adds nothing, and the break keeps exponent digits
          // out of tmp.
          intDigits += ValueUtil.toInt((Object) literal.substring(i + 1), (String) null);
        }
        break;
      }
      else if (c == '.') {
        flagDec = true;
      }
    }
    // Keeps only the first scale digits; with scale 4, 123456 loses its last two digits, 5 and 6.
    int n = tmp.length() - scale;
    if (n > 0) {
      tmp.delete(tmp.length() - n, n);
    }
    // Pads on the left to precision digits; each added zero counts as another integer digit.
    n = precision - tmp.length();
    if (n > 0) {
      tmp.insertRepeated(0, '0', n);
      intDigits += n;
    }
    int intShift = intDigits - (scale - precision);
    // When exactly precision digits remain, a leading 0 is added so the point never comes first:
    // 15 with precision 2 is written 0.15.
    if (tmp.length() == precision) {
      tmp.insert(0, '0');
    }
    tmp.insert(tmp.length() - precision, '.');
    tmp.append("E");
    tmp.append(String.valueOf(intShift));
    return tmp.toString();
  }

  /**
   * Guesses the character set of raw bytes b by walking the chain from pos. Each node inspects the
   * bytes its symbol occupies for a character only one set would hold and returns "ISO8859_1" or
   * "EBCDIC", and the first decisive node wins. nextPos advances by the node's byte width; null
   * means no node could tell.
   */
  protected String detectCharset(byte[] b, int pos, CobolItem item) {
    String charset = null;
    int nextPos = count;
    switch (kind) {
      case KIND_LITERAL:
        break;
      case KIND_ALPHANUMERIC:
        charset = detectAlphaCharset(b, pos, count);
        break;
      case KIND_BLANK:
        charset = detectSpaceCharset(b, pos, count);
        break;
      case KIND_PIC_DIGIT:
      case KIND_IMPLIED_POINT:
        // P and V take no bytes, so the next node reads the same position.
        nextPos = 0;
        break;
      case KIND_SIGN:
        // A separate sign occupies one byte and is inspected only when it is leading; an embedded
        // sign shares the digit's byte and adds no width.
        if ((item.signFlags & 4) != 0) {
          if ((item.signFlags & 1) != 0) {
            charset = detectSignCharset(b, pos, count);
          }
          nextPos = 1;
        }
        else {
          nextPos = 0;
        }
        break;
      case KIND_ZERO_SUPPRESS:
        // Z, * and a head $ pass a size of 1, so only their first byte is examined.
        charset = detectSpaceCharset(b, pos, 1);
        break;
      case KIND_ZERO:
        charset = detectLeadingCharset(b, pos, count);
        break;
      case KIND_NINE:
        charset = detectMixedCharset(b, pos, count);
        break;
      case KIND_ASTERISK:
        charset = detectAsteriskCharset(b, pos, 1);
        break;
      case KIND_X:
        charset = detectCommaCharset(b, pos, count);
        break;
      case KIND_G:
        break;
      case KIND_N:
        break;
      case KIND_PLUS:
        charset = detectSignCharset(b, pos, count);
        break;
      case KIND_MINUS:
        if (b[pos] == '-' || b[pos] == ' ') {
          charset = "ISO8859_1";
        }
        else if (b[pos] == '`' || b[pos] == '@') {
          charset = "EBCDIC";
        }
        break;
      case KIND_DOLLAR:
        if (prev != null) {
          if (b[pos] == '$') {
            charset = "ISO8859_1";
          }
          else if (b[pos] == '[') {
            charset = "EBCDIC";
          }
          break;
        }
        charset = detectDollarCharset(b, pos, 1);
        break;
      // CR and DB compare a two-byte pair, either the letters or two spaces, against the listed
      // ASCII and EBCDIC forms, and skip two bytes per repeat.
      case KIND_CR:
        if (b[pos] == 'C' && b[pos + 1] == 'R'
            || b[pos] == ' ' && b[pos + 1] == ' '
            ) {
          charset = "ISO8859_1";
        }
        else if (b[pos] == -61 && b[pos + 1] == -39
            || b[pos] == '@' && b[pos + 1] == '@'
            ) {
          charset = "EBCDIC";
        }
        nextPos = count << 1;
        break;
      case KIND_DB:
        if (b[pos] == 'D' && b[pos + 1] == 'B'
            || b[pos] == ' ' && b[pos + 1] == ' '
            ) {
          charset = "ISO8859_1";
        }
        else if (b[pos] == -60 && b[pos + 1] == -62
            || b[pos] == '@' && b[pos + 1] == '@'
            ) {
          charset = "EBCDIC";
        }
        nextPos = count << 1;
        break;
      case KIND_E:
        charset = detectECharset(b, pos, 1);
        break;
      case KIND_SLASH:
        if (b[pos] == '/') {
          charset = "ISO8859_1";
        }
        else if (b[pos] == 'a') {
          charset = "EBCDIC";
        }
        break;
      case KIND_COMMA:
        // encodeInto gives a folded comma no bytes of its own at this position, so nothing is read
        // and the next node starts here.
        if (kind == KIND_COMMA && separator > 0) {
          nextPos = 0;
        }
        else {
          if (b[pos] == ',') {
            charset = "ISO8859_1";
          }
          else if (b[pos] == 'k') {
            charset = "EBCDIC";
          }
        }
        break;
      case KIND_PERIOD:
        charset = detectDotCharset(b, pos, count);
        break;
      case KIND_COLON:
        if (b[pos] == ':') {
          charset = "ISO8859_1";
        }
        else if (b[pos] == 'z') {
          charset = "EBCDIC";
        }
        break;
    }
    // Only an undecided node passes control on; a decisive one ends the walk.
    if (charset == null && next != null) {
      charset = next.detectCharset(b, pos + nextPos, item);
    }
    return charset;
  }

  /**
   * Looks at up to size bytes. Any byte in 0xF0–0xF9 returns EBCDIC at once, and an ASCII digit,
   * space, '+' or ',' returns ISO8859_1 at once. '-' and '.' only count toward ASCII, and '@',
   * 'K', 'N', '`' and 'k' only toward EBCDIC.
   */
  private static String detectMixedCharset(byte[] b, int offset, int size) {
    int asciiCounter = 0;
    int ebcdicCounter = 0;
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case (byte) 0xf0:
        case (byte) 0xf1:
        case (byte) 0xf2:
        case (byte) 0xf3:
        case (byte) 0xf4:
        case (byte) 0xf5:
        case (byte) 0xf6:
        case (byte) 0xf7:
        case (byte) 0xf8:
        case (byte) 0xf9:
          return "EBCDIC";
        case ' ':
        case '+':
        case ',':
        case 0x30:
        case 0x31:
        case 0x32:
        case 0x33:
        case 0x34:
        case 0x35:
        case 0x36:
        case 0x37:
        case 0x38:
        case 0x39:
          return "ISO8859_1";
        case '-':
        case '.':
          ++asciiCounter;
          break;
        case '@':
        case 'K':
        case 'N':
        case '`':
        case 'k':
          ++ebcdicCounter;
          break;
      }
    }
    // The counts decide only for runs longer than 4 with no conflicting hits. With size 5, four
    // ASCII hits suffice (4 + 1 >= 5) and so do three EBCDIC hits (3 + 2 >= 5); shorter runs
    // return null.
    if (size > 4 && asciiCounter + 1 >= size && ebcdicCounter == 0) {
      return "ISO8859_1";
    }
    if (size > 4 && ebcdicCounter + 2 >= size && asciiCounter == 0) {
      return "EBCDIC";
    }
    return null;
  }

  /**
   * Decides on the first sign-like byte found; bytes outside the listed set are skipped.
   */
  private static String detectSignCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case ' ':
        case '+':
        case '-':
          return "ISO8859_1";
        case '@':
        case 'N':
        case '`':
          return "EBCDIC";
      }
    }
    return null;
  }

  /**
   * The first space or '@' decides; null when neither occurs.
   */
  private static String detectSpaceCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case ' ':
          return "ISO8859_1";
        case '@':
          return "EBCDIC";
      }
    }
    return null;
  }

  private static String detectDotCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case '.':
          return "ISO8859_1";
        case 'K':
          return "EBCDIC";
      }
    }
    return null;
  }

  /**
   * The loop body always returns on its first pass, so only the first byte is compared, and an
   * undecided byte hands the whole range to detectMixedCharset; a size of 0 returns null.
   */
  private static String detectLeadingCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case 0x30:
          return "ISO8859_1";
        case (byte) 0xf0:
          return "EBCDIC";
      }
      return detectMixedCharset(b, offset + i, size - i);
    }
    return null;
  }

  /**
   * Same first-byte-then-delegate shape as detectLeadingCharset, with '*' and a backslash as the
   * markers.
   */
  private static String detectAsteriskCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case '*':
          return "ISO8859_1";
        case '\\':
          return "EBCDIC";
      }
      return detectMixedCharset(b, offset + i, size - i);
    }
    return null;
  }

  /**
   * Same first-byte-then-delegate shape, with '$' and '[' as the markers.
   */
  private static String detectDollarCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case '$':
          return "ISO8859_1";
        case '[':
          return "EBCDIC";
      }
      return detectMixedCharset(b, offset + i, size - i);
    }
    return null;
  }

  private static String detectECharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      switch (b[offset + i]) {
        case 'E':
          return "ISO8859_1";
        case (byte) 0xc5:
          return "EBCDIC";
      }
    }
    return null;
  }

  /**
   * Decides on the first byte that is a space, a lowercase ASCII letter, '@', or in 0x81–0xA9 or
   * 0xC1–0xE9. The (byte) casts keep those bounds in Java's signed byte range, where both ends are
   * negative, so the comparisons select exactly those bytes.
   */
  private static String detectAlphaCharset(byte[] b, int offset, int size) {
    for (int i = 0; i < size; ++i) {
      if (b[offset + i] == ' ') {
        return "ISO8859_1";
      }
      else if (b[offset + i] >= 'a' && b[offset + i] <= 'z') {
        return "ISO8859_1";
      }
      else if (b[offset + i] >= 'a' && b[offset + i] <= 'z') {
        return "ISO8859_1";
      }
      else if (b[offset + i] == '@') {
        return "EBCDIC";
      }
      else if (b[offset + i] >= (byte) 0x81 && b[offset + i] <= (byte) 0xa9) {
        return "EBCDIC";
      }
      else if (b[offset + i] >= (byte) 0xc1 && b[offset + i] <= (byte) 0xe9) {
        return "EBCDIC";
      }
    }
    return null;
  }

  /**
   * Scores every byte: spaces, lowercase letters and ASCII digits count as ASCII, while '@' and
   * the ranges 0x81–0xA9, 0xC1–0xE9 and 0xF0–0xF9 count as EBCDIC. Fewer than 3 bytes never
   * decide.
   */
  private static String detectCommaCharset(byte[] b, int offset, int size) {
    if (size < 3) {
      return null;
    }
    int asciiCounter = 0;
    int ebcdicCounter = 0;
    for (int i = 0; i < size; ++i) {
      if (b[offset + i] == ' ') {
        ++asciiCounter;
      }
      else if (b[offset + i] >= 'a' && b[offset + i] <= 'z') {
        ++asciiCounter;
      }
      else if (b[offset + i] >= 'a' && b[offset + i] <= 'z') {
        ++asciiCounter;
      }
      else if (b[offset + i] >= 0x30 && b[offset + i] <= 0x39) {
        ++asciiCounter;
      }
      else if (b[offset + i] == '@') {
        ++ebcdicCounter;
      }
      else if (b[offset + i] >= (byte) 0x81 && b[offset + i] <= (byte) 0xa9) {
        ++ebcdicCounter;
      }
      else if (b[offset + i] >= (byte) 0xc1 && b[offset + i] <= (byte) 0xe9) {
        ++ebcdicCounter;
      }
      else if (b[offset + i] >= (byte) 0xf0 && b[offset + i] <= (byte) 0xf9) {
        ++ebcdicCounter;
      }
    }
    // ASCII needs about four fifths of the bytes with no EBCDIC hit (8 of 10, since 8 * 5 / 4 =
    // 10), and EBCDIC only a fifth with no ASCII hit (2 of 10).
    if (asciiCounter * 5 / 4 >= size && ebcdicCounter == 0) {
      return "ISO8859_1";
    }
    else if (ebcdicCounter * 5 >= size && asciiCounter == 0) {
      return "EBCDIC";
    }
    else {
      return null;
    }
  }

  /**
   * Writes the picture's template into b from pos in the given character set. Each node fills
   * count bytes with its fill character (space, '0', '$', '*', ',' and so on, or the EBCDIC
   * counterpart), and P and V write nothing. LITERAL, G and N write NUL bytes, as X does unless
   * option 0x200 makes it spaces. A PLUS position is written as '-', and sign positions in their
   * negative form.
   */
  protected void encodeInto(byte[] b, int pos, CobolItem item, String charset) {
    int nextPos = count;
    char c = 0;
    switch (kind) {
      case KIND_LITERAL:
        break;
      case KIND_ALPHANUMERIC:
        c = ' ';
        if ("EBCDIC".equals(charset)) {
          c = '@';
        }
        break;
      case KIND_BLANK:
        c = ' ';
        if ("EBCDIC".equals(charset)) {
          c = '@';
        }
        break;
      case KIND_PIC_DIGIT:
      case KIND_IMPLIED_POINT:
        nextPos = 0;
        break;
      case KIND_SIGN:
        // The rest of the chain is written first at the same pos, then the sign is laid over it. A
        // separate sign goes into the last byte of b when trailing or at pos when leading, and an
        // embedded sign turns the first or last digit into its negative overpunched form. The
        // return keeps the chain from being written twice.
        if (next != null) {
          next.encodeInto(b, pos, item, charset);
          if ((item.signFlags & 4) != 0) {
            int c2;
            if ("EBCDIC".equals(charset)) {
              c2 = '`';
            }
            else {
              c2 = '-';
            }
            if ((item.signFlags & 1) == 0) {
              b[b.length - 1] = (byte) c2;
            }
            else {
              b[pos] = (byte) c2;
            }
          }
          else {
            switch (next.kind) {
              case KIND_NINE:
                int p2 = (item.signFlags & 1) != 0
                    ? pos : b.length - 1;
                b[p2] = toSignedDigit(b[p2], true, item.options);
                break;
            }
          }
        }
        return;
      case KIND_ZERO_SUPPRESS:
        c = ' ';
        if ("EBCDIC".equals(charset)) {
          c = '@';
        }
        break;
      case KIND_ASTERISK:
        c = '*';
        if ("EBCDIC".equals(charset)) {
          c = '\\';
        }
        break;
      case KIND_X:
        if ((item.options & 0x200) != 0) {
          c = ' ';
        }
        break;
      case KIND_G:
        break;
      case KIND_N:
        break;
      case KIND_PLUS:
        c = '-';
        if ("EBCDIC".equals(charset)) {
          c = '`';
        }
        break;
      case KIND_MINUS:
        c = ' ';
        if ("EBCDIC".equals(charset)) {
          c = '@';
        }
        break;
      case KIND_DOLLAR:
        c = '$';
        if ("EBCDIC".equals(charset)) {
          c = '[';
        }
        break;
      case KIND_ZERO:
      case KIND_NINE:
        c = '0';
        if ("EBCDIC".equals(charset)) {
          // The EBCDIC fill is 0xF0; with option 0x200 the ASCII form leaves NUL instead of '0'.
          c = (char) 0xf0;
        }
        else if ((item.options & 0x200) != 0) {
          c = 0;
        }
        break;
      case KIND_CR:
        c = ' ';
        if ("EBCDIC".equals(charset)) {
          c = '@';
        }
        // CR and DB reserve two blank bytes here, whatever their count.
        nextPos = 2;
        break;
      case KIND_DB:
        c = ' ';
        if ("EBCDIC".equals(charset)) {
          c = '@';
        }
        nextPos = 2;
        break;
      case KIND_E:
        c = 'E';
        if ("EBCDIC".equals(charset)) {
          c = (char) 0xc5;
        }
        break;
      case KIND_COMMA:
        c = ',';
        if ("EBCDIC".equals(charset)) {
          c = 'k';
        }
        // A folded comma places its commas inside bytes already written. Walking back from pos in
        // steps of separator/count, each displaced byte is copied out to pos + j and replaced by
        // ','; nextPos 0 stops the fill loop from writing more.
        if (kind == KIND_COMMA && separator > 0) {
          int chunk = separator / count;
          int i = pos - chunk;
          for (int j = 0; j < count; ++j) {
            b[pos + j] = b[i];
            b[i] = (byte) ',';
            i -= chunk;
          }
          nextPos = 0;
        }
        break;
      case KIND_PERIOD:
        c = '.';
        if ("EBCDIC".equals(charset)) {
          c = 'K';
        }
        break;
      case KIND_SLASH:
        c = '/';
        if ("EBCDIC".equals(charset)) {
          c = 'a';
        }
        break;
      case KIND_COLON:
        c = ':';
        if ("EBCDIC".equals(charset)) {
          c = 'z';
        }
        break;
    }
    // Fills nextPos bytes, so a node that set it to 0 writes nothing and the next node starts at
    // the same pos.
    for (int i = 0; i < nextPos; ++i) {
      b[pos++] = (byte) c;
    }
    if (next != null) {
      next.encodeInto(b, pos, item, charset);
    }
  }

  /**
   * Reshapes the value bytes in b so that, from pos, they fit this node's symbol, inserting fill
   * or edit characters where the buffer is short or a byte does not fit. It then recurses with pos
   * advanced by skip, the node's width. negative selects the form of +, -, CR, DB and sign
   * positions.
   */
  protected void fillBuffer(CobolItem item, ByteWriter b, int pos,
      boolean negative) throws SQLException {
    int skip = count;
    int i, size, c;
    switch (kind) {
      case KIND_LITERAL:
        break;
      case KIND_ALPHANUMERIC:
        // Short buffers are padded with spaces at pos; a byte that is not a letter, space or NUL
        // makes a space be inserted at pos, pushing the value right.
        size = pos + count - b.length();
        if (size > 0) {
          b.insertRepeated(pos, size, (byte) ' ');
        }
        else {
          size = 0;
        }
        for (i = size; i < count; ++i) {
          c = b.byteAt(pos + i);
          if (c == ' ' || c == 0) {
          }
          else if (c >= 'a' && c <= 'z') {
          }
          else if (c >= 'A' && c <= 'Z') {
          }
          else {
            b.insertAt(pos, (byte) ' ');
          }
        }
        break;
      case KIND_BLANK:
      case KIND_ZERO:
      case KIND_PLUS:
      case KIND_MINUS:
      case KIND_SLASH:
      case KIND_PERIOD:
      case KIND_COLON:
        // Insertion and sign symbols: + writes '-' or '+', - writes '-' or a space, and the others
        // their literal character, all placed with the same pad-then-insert pattern.
        c = ' ';
        switch (kind) {
          case KIND_ZERO:
            c = '0';
            break;
          case KIND_PLUS:
            c = negative ? '-' : '+';
            break;
          case KIND_MINUS:
            c = negative ? '-' : ' ';
            break;
          case KIND_SLASH:
            c = '/';
            break;
          case KIND_PERIOD:
            c = '.';
            break;
          case KIND_COLON:
            c = ':';
            break;
        }
        size = pos + count - b.length();
        if (size > 0) {
          b.insertRepeated(pos, size, (byte) c);
        }
        else {
          size = 0;
        }
        for (i = size; i < count; ++i) {
          if (b.byteAt(pos + i) != c) {
            b.insertAt(pos, (byte) c);
          }
        }
        break;
      case KIND_PIC_DIGIT:
        // P takes no bytes in the value.
        skip = 0;
        break;
      case KIND_SIGN:
        // As in encodeInto, the rest of the chain is filled first at the same pos and the sign
        // applied afterwards. A separate sign is appended at the end or inserted at pos, and an
        // embedded one rewrites the first or last digit with toSignedDigit; the return avoids a
        // second recursion.
        if (next != null) {
          next.fillBuffer(item, b, pos, negative);
          if ((item.signFlags & 4) != 0) {
            if ((item.signFlags & 1) == 0) {
              b.append(negative ? (byte) '-' : (byte) '+');
            }
            else {
              b.insertAt(pos, negative ? (byte) '-' : (byte) '+');
            }
          }
          else {
            switch (next.kind) {
              case KIND_NINE:
                int p2 = (item.signFlags & 1) != 0
                    ? pos : b.length() - 1;
                b.setByte(p2, toSignedDigit(b.byteAt(p2),
                    negative, item.options));
                break;
            }
          }
        }
        return;
      case KIND_IMPLIED_POINT:
        skip = 0;
        // V removes up to count '.' bytes at pos, so the stored value carries no decimal point,
        // and it takes no width.
        for (i = 0; i < count && b.byteAt(pos + i) == '.'; ++i) {
          b.deleteBytes(pos, 1);
        }
        break;
      case KIND_ZERO_SUPPRESS:
      case KIND_ASTERISK:
        c = ' ';
        switch (kind) {
          case KIND_ASTERISK:
            c = '*';
            break;
        }
        size = pos + count - b.length();
        if (size > 0) {
          b.insertRepeated(pos, size, (byte) c);
        }
        else {
          size = 0;
        }
        // Leading zeros become the fill character until the first non-zero digit: with Z(4), 0012
        // becomes two spaces then 12, and with * it becomes **12. A byte that is not a digit gets
        // a fill character inserted before it and ends the leading run.
        boolean flagLeading = true;
        for (i = size; i < count; ++i) {
          int c2 = b.byteAt(pos + i);
          if (c2 >= '0' && c2 <= '9') {
            if (c2 == '0') {
              if (flagLeading) {
                b.setByte(pos + i, (byte) c);
              }
            }
            else {
              flagLeading = false;
            }
          }
          else if (c2 == ','
              && pos + i + 1 < b.length()
              && next != null && next.kind == KIND_COMMA && next.separator > 0
              ) {
            b.deleteBytes(pos + i, 1);
            i--;
          }
          else {
            b.insertAt(pos, (byte) c);
            flagLeading = false;
          }
        }
        break;
      case KIND_X:
        // X, G and N only pad a short buffer with spaces at its end; existing bytes are not
        // checked.
        size = pos + count - b.length();
        if (size > 0) {
          c = ' ';
          b.insertRepeated(b.length(), size, (byte) c);
        }
        else {
          size = 0;
        }
        break;
      case KIND_G:
        size = pos + count - b.length();
        if (size > 0) {
          c = ' ';
          b.insertRepeated(b.length(), size, (byte) c);
        }
        else {
          size = 0;
        }
        break;
      case KIND_N:
        size = pos + count - b.length();
        if (size > 0) {
          c = ' ';
          b.insertRepeated(b.length(), size, (byte) c);
        }
        else {
          size = 0;
        }
        break;
      case KIND_DOLLAR:
        // A floating $ makes sure count '$' bytes stand at pos, inserting any that are missing.
        if (prev != null) {
          c = '$';
          size = pos + count - b.length();
          if (size > 0) {
            b.insertRepeated(pos, size, (byte) c);
          }
          else {
            size = 0;
          }
          for (i = size; i < count; ++i) {
            if (b.byteAt(pos + i) != c) {
              b.insertAt(pos, (byte) c);
            }
          }
          break;
        }
      case KIND_NINE:
        // Digit positions pad with '0' (or '$' for a head DOLLAR) at pos, so NINE(5) at pos 0 with
        // 123 inserts 2 bytes to give 00123. Digits and the fill character fit, a comma before a
        // folded comma node is deleted, and anything else gets a fill inserted at pos.
        switch (kind) {
          case KIND_DOLLAR:
            c = '$';
            break;
          default:
            c = '0';
        }
        size = pos + count - b.length();
        if (size > 0) {
          b.insertRepeated(pos, size, (byte) c);
        }
        else {
          size = 0;
        }
        for (i = size; i < count; ++i) {
          int c2 = b.byteAt(pos + i);
          if (c2 >= '0' && c2 <= '9') {
          }
          else if (c2 == c) {
          }
          else if (pos + i + 1 < b.length()
              && c2 == ','
              && next != null && next.kind == KIND_COMMA && next.separator > 0
              ) {
            b.deleteBytes(pos + i, 1);
            i--;
          }
          else {
            b.insertAt(pos, (byte) c);
          }
        }
        break;
      case KIND_CR:
        // Missing pairs are counted rounding up: with pos 3, count 1 and a 3-byte buffer, size is
        // (3 + 2 - 3 + 1) / 2 = 1, so one 'CR' (negative) or two spaces is inserted. skip is
        // doubled afterwards to step over two bytes per repeat.
        size = (pos + count * 2 - b.length() + 1) / 2;
        if (size > 0) {
          for (i = 0; i < size; ++i) {
            if (negative) {
              b.insertAt(pos, (byte) 'R');
              b.insertAt(pos, (byte) 'C');
            }
            else {
              b.insertRepeated(pos, 2, (byte) ' ');
            }
          }
        }
        else {
          i = 0;
        }
        for (; i < count; ++i) {
          if (negative) {
            if (b.byteAt(pos + i * 2) != 'C'
                && b.byteAt(pos + i * 2 + 1) != 'R'
                ) {
              b.insertAt(pos, (byte) 'R');
              b.insertAt(pos, (byte) 'C');
            }
          }
          else {
            if (b.byteAt(pos + i * 2) != ' '
                && b.byteAt(pos + i * 2 + 1) != ' '
                ) {
              b.insertRepeated(pos, 2, (byte) ' ');
            }
          }
        }
        skip <<= 1;
        break;
      case KIND_DB:
        // Same as CR, with the letters D and B.
        size = (pos + count * 2 - b.length() + 1) / 2;
        if (size > 0) {
          for (i = 0; i < size; ++i) {
            if (negative) {
              b.insertAt(pos, (byte) 'B');
              b.insertAt(pos, (byte) 'D');
            }
            else {
              b.insertRepeated(pos, 2, (byte) ' ');
            }
          }
        }
        else {
          i = 0;
        }
        for (; i < count; ++i) {
          if (negative) {
            if (b.byteAt(pos + i * 2) != 'D'
                && b.byteAt(pos + i * 2 + 1) != 'B'
                ) {
              b.insertAt(pos, (byte) 'B');
              b.insertAt(pos, (byte) 'D');
            }
          }
          else {
            if (b.byteAt(pos + i * 2) != ' '
                && b.byteAt(pos + i * 2 + 1) != ' '
                ) {
              b.insertRepeated(pos, 2, (byte) ' ');
            }
          }
        }
        skip <<= 1;
        break;
      case KIND_E:
        // Makes sure count 'E' or 'e' bytes stand at pos, inserting 'E' where one is missing.
        size = pos + count - b.length();
        if (size > 0) {
          b.insertRepeated(pos, size, (byte) 'E');
        }
        else {
          size = 0;
        }
        for (i = size; i < count; ++i) {
          c = b.byteAt(pos + i);
          if (c == 'E' || c == 'e') {
          }
          else {
            b.insertAt(pos, (byte) 'E');
          }
        }
        break;
      case KIND_COMMA:
        c = ',';
        // A folded comma inserts count commas into the digits already placed, every
        // separator/count bytes counting back from pos: 1234567 at pos 7 with count 2 and
        // separator 6 becomes 1,234,567. skip stays count because the inserted commas push the
        // rest of the buffer right by exactly count.
        if (kind == KIND_COMMA && separator > 0) {
          int chunk = separator / count;
          int i2 = pos - chunk;
          for (int j = 0; j < count; ++j) {
            b.insertAt(i2, (byte) ',');
            i2 -= chunk;
          }
          break;
        }
        size = pos + count - b.length();
        if (size > 0) {
          b.insertRepeated(pos, size, (byte) c);
        }
        else {
          size = 0;
        }
        for (i = size; i < count; ++i) {
          if (b.byteAt(pos + i) != c) {
            b.insertAt(pos, (byte) c);
          }
        }
        break;
      default:
        break;
    }
    // Apart from the SIGN case, which returns early, every node hands on to next at pos + skip.
    if (next != null) {
      next.fillBuffer(item, b, pos + skip, negative);
    }
  }

}

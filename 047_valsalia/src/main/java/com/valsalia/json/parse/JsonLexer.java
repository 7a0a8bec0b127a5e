/*
 * Tokenizes JSON text from a Reader with a table-driven longest-match scanner. Some numeric
 * matches become Integer, Long or BigInteger tokens of type 11, others Double or BigDecimal tokens
 * of type 12; remaining matches return their text as types 2 to 10. Quoted strings are built in a
 * separate string state, escapes decoded, and returned as type 13. scan drives the tables,
 * readChar supplies characters from a buffer it compacts and grows, and countLines tracks the line
 * nextToken reports on failure. Call setReader before asking for tokens.
 */
package com.valsalia.json.parse;

import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ConversionErrors;
import com.valsalia.lexer.Token;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public class JsonLexer {
   private static final int BUFFER_SIZE = 2048;
   private final int NONE = -1;
   private final int NO_STATE = -1;
   private final int FLAG_NONE = 0;
   private final int FLAG_MARK = 1;
   private final int FLAG_TRIM = 2;
   private final int FLAG_ACCEPT = 4;
   // Pseudo characters fed to the tables at a line start and at the end of input.
   private final int LINE_START = 65536;
   private final int EOF = 65537;
   /**
    * Accumulates a quoted string's decoded characters over several rule matches; emptied when the
    * string opens.
    */
   private StringBuffer text = new StringBuffer();
   private Reader reader;
   /**
    * cursor marks the next unread character and limit the end of data read so far; tokenStart and
    * tokenEnd bound the current match inside the buffer.
    */
   private int cursor;
   private int limit;
   private int tokenStart;
   private int tokenEnd;
   private char[] chars;
   private int lineNumber;
   /**
    * Set when the last match ended a line, making the next scan begin with the LINE_START pseudo
    * character.
    */
   private boolean atLineStart;
   private int state;
   private boolean unusedFlag = false;
   static final int ONE = 1;
   static final int ZERO = 0;
   /**
    * Start states per mode: index 0 for ordinary text, index 1 while inside a string.
    */
   private final int[] startStates = new int[]{0, 18};
   private long offset;
   /**
    * Lets a line feed that directly follows a carriage return be skipped even when the pair is
    * split between two countLines calls.
    */
   private boolean lastWasCr = false;
   private final int ZERO_INDEX = 0;
   private final int ONE_INDEX = 1;
   private String[] errorMessages = new String[]{"Error: Internal error.\n", "Error: Unmatched input.\n"};
   private int[] acceptFlags = new int[]{};
   private static final short[] charClasses;
   private static final short[] stateClasses;
   private static final short[][] transitions;

   /**
    * Picks the narrowest integer type by length: fewer than 10 characters always fit an int, fewer
    * than 19 a long, else BigInteger; e.g. "9876543210" has 10 characters and gives a Long.
    */
   private static final Number parseNumber(String text) {
      int length = text.length();
      if (length < 10) {
         return new Integer(text);
      } else {
         return length < 19 ? new Long(text) : new BigInteger(text);
      }
   }

   /**
    * Text under 18 characters becomes a Double; longer text becomes a BigDecimal to keep every
    * digit, e.g. "3.14" gives a Double.
    */
   private static final Number parseDouble(String text) {
      Number number;
      if (text.length() < 18) {
         number = new Double(text);
      } else {
         number = new BigDecimal(text);
      }

      return number;
   }

   /**
    * Always a BigDecimal, so no digit of the written value is lost.
    */
   private static final Number parseDecimal(String text) {
      return new BigDecimal(text);
   }

   private void appendToken(StringBuffer buffer) {
      buffer.append(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
   }

   /**
    * Positions add offset to buffer indices, keeping them absolute across buffer compaction.
    */
   private Token makeTextToken(int type) {
      return new Token(type, this.offset + this.tokenStart, this.offset + this.tokenEnd, this.getTokenText());
   }

   private Token makeToken(int type, Object value) {
      return new Token(type, this.offset + this.tokenStart, this.offset + this.tokenEnd, value);
   }

   /**
    * Builds one character code from count digits; e.g. digits "0", "4", "1" in radix 16 give 0x41,
    * appending 'A'.
    */
   private static void appendDigits(StringBuffer buffer, char[] source, int start, int count, int radix) {
      int code = 0;

      for(int i = 0; i < count; ++i) {
         code = code * radix + Character.digit(source[start + i], radix);
      }

      buffer.append((char)code);
   }

   /**
    * Scan failures surface as an Error and are rethrown as SQLException carrying the unread
    * buffered text and a line number counted from one; I/O errors are wrapped likewise.
    */
   public Token nextToken() throws SQLException {
      try {
         return this.scan();
      } catch (Error e) {
         throw ConversionErrors.createException("Lexical error: " + new String(this.chars, this.tokenEnd, this.limit - this.tokenEnd) + " at line " + (this.lineNumber + 1), 270336);
      } catch (IOException e) {
         throw ConversionErrors.createException("Lexical error: " + e + " at line " + (this.lineNumber + 1), 270336);
      }
   }

   protected JsonLexer() {
      this.chars = new char[2048];
   }

   /**
    * Puts position, line and mode back to their initial values for a new input; the character
    * array is kept.
    */
   public void setReader(Reader reader) {
      this.reader = reader;
      this.offset = 0L;
      this.limit = 0;
      this.cursor = 0;
      this.tokenStart = 0;
      this.tokenEnd = 0;
      this.lineNumber = 0;
      this.atLineStart = true;
      this.state = 0;
   }

   private void setState(int state) {
      this.state = state;
   }

   /**
    * Hands out buffered characters and refills from the reader when they run out, returning EOF
    * (65537) once the reader is exhausted.
    */
   private int readChar() throws IOException {
      if (this.cursor < this.limit) {
         return this.chars[this.cursor++];
      } else {
         // Move the pending text to the front of the buffer before reading more.
         if (0 != this.tokenStart) {
            // Everything before tokenStart belongs to finished tokens: offset absorbs that count,
            // the rest shifts to index 0, and tokenEnd, limit and cursor drop by tokenStart.
            this.offset += this.tokenStart;
            int from = this.tokenStart;

            int to;
            for(to = 0; from < this.limit; ++to) {
               this.chars[to] = this.chars[from];
               ++from;
            }

            this.tokenEnd -= this.tokenStart;
            this.tokenStart = 0;
            this.limit = to;
            this.cursor = to;
            int read = this.reader.read(this.chars, this.limit, this.chars.length - this.limit);
            if (-1 == read) {
               return 65537;
            }

            this.limit += read;
         }

         // Repeats while a read returns nothing; the array doubles only when the pending token
         // fills it, e.g. 2048 to 4096.
         while(this.cursor >= this.limit) {
            if (this.cursor >= this.chars.length) {
               this.chars = this.growBuffer(this.chars);
            }

            int read = this.reader.read(this.chars, this.limit, this.chars.length - this.limit);
            if (-1 == read) {
               return 65537;
            }

            this.limit += read;
         }

         return this.chars[this.cursor++];
      }
   }

   /**
    * Cuts one trailing line feed, then one carriage return, so "\r\n" at the end is removed
    * entirely.
    */
   private void trimTrailingNewline() {
      if (this.tokenEnd > this.tokenStart && '\n' == this.chars[this.tokenEnd - 1]) {
         --this.tokenEnd;
      }

      if (this.tokenEnd > this.tokenStart && '\r' == this.chars[this.tokenEnd - 1]) {
         --this.tokenEnd;
      }

   }

   /**
    * Advances the line count over text consumed since the previous token, counting "\r\n" once,
    * then starts the next token at the cursor; e.g. "x\ny\r\n" adds two lines.
    */
   private void countLines() {
      int index = this.tokenStart;

      while(index < this.cursor) {
         if ('\n' == this.chars[index] && !this.lastWasCr) {
            ++this.lineNumber;
         }

         if ('\r' == this.chars[index]) {
            ++this.lineNumber;
            this.lastWasCr = true;
         } else {
            this.lastWasCr = false;
         }

         ++index;
      }

      this.tokenStart = this.cursor;
   }

   private void markTokenEnd() {
      this.tokenEnd = this.cursor;
   }

   /**
    * Returns the cursor to the end of the longest match, dropping any lookahead, and records
    * whether that match ended on a line break or on one of the two other characters checked.
    */
   private void rewindToTokenEnd() {
      this.cursor = this.tokenEnd;
      if (this.tokenEnd > this.tokenStart && ('\r' == this.chars[this.tokenEnd - 1] || '\n' == this.chars[this.tokenEnd - 1] || '\u07ec' == this.chars[this.tokenEnd - 1] || '\u07ed' == this.chars[this.tokenEnd - 1])) {
         this.atLineStart = true;
      } else {
         this.atLineStart = false;
      }

   }

   private String getTokenText() {
      return new String(this.chars, this.tokenStart, this.getTokenLength());
   }

   private String getTextAt(int from, int length) {
      return new String(this.chars, this.tokenStart + from, length);
   }

   private int getTokenLength() {
      return this.tokenEnd - this.tokenStart;
   }

   private char[] growBuffer(char[] source) {
      char[] grown = new char[2 * source.length];

      for(int i = 0; i < source.length; ++i) {
         grown[i] = source[i];
      }

      return grown;
   }

   private void fail(int messageIndex, boolean ignored) {
      throw new Error(this.errorMessages[messageIndex]);
   }

   // Table-driven scan: follows transitions until none applies, then acts on the last accepting state.
   public Token scan() throws IOException {
      int unusedCount = 4;
      // Scanning begins in the start state of the current mode; an accepting start state records
      // an empty match at once.
      int current = this.startStates[this.state];
      int unusedState = -1;
      int acceptState = -1;
      int atStart = 1;
      // Counts lines through the previous token's text and moves tokenStart up to the cursor.
      this.countLines();
      if (0 != this.acceptFlags[current]) {
         acceptState = current;
         this.markTokenEnd();
      }

      while(true) {
         while(true) {
            while(true) {
               int ch;
               // At a line start the LINE_START pseudo character goes in first, so rules anchored
               // at line starts can match.
               if (atStart != 0 && this.atLineStart) {
                  ch = 65536;
               } else {
                  ch = this.readChar();
               }

               // Next state is the entry for the character's class in the current state's row; -1
               // marks a dead end.
               short next = transitions[stateClasses[current]][charClasses[ch]];
               // Hitting end of input before the token consumes any character returns a type 0
               // token.
               if (65537 == ch && 1 == atStart) {
                  return this.makeTextToken(0);
               }

               // While transitions continue the match is extended, and each accepting state moves
               // tokenEnd forward, giving the longest match.
               if (-1 != next) {
                  current = next;
                  atStart = 0;
                  if (0 != this.acceptFlags[current]) {
                     acceptState = current;
                     this.markTokenEnd();
                  }
                  break;
               }

               // No accepting state was reached since the token started, so the text matches no
               // rule.
               if (-1 == acceptState) {
                  throw new Error("Lexical Error: Unmatched Input.");
               }

               // When the accepted state's flags carry bit 2, a trailing line break is cut from
               // the match before rewinding.
               if (0 != (2 & this.acceptFlags[acceptState])) {
                  this.trimTrailingNewline();
               }

               this.rewindToTokenEnd();
               // Cases that break drop the matched text and keep scanning; cases that return end
               // this call with a token.
               switch(acceptState) {
               case -36:
               case -35:
               case -34:
               case -33:
               case -32:
               case -31:
               case -30:
               case -29:
               case -28:
               case -27:
               case -26:
               case -25:
               case -24:
               case -23:
               case -22:
               case -21:
               case -20:
               case -19:
               case -18:
               case -17:
               case -16:
               case -15:
               case -14:
               case -13:
               case -12:
               case -11:
               case -10:
               case -9:
               case -8:
               case -7:
               case -6:
               case -5:
               case -4:
               case -3:
               case -2:
               case -1:
               case 1:
               case 9:
                  break;
               case 2:
                  return this.makeTextToken(2);
               case 3:
                  return this.makeTextToken(3);
               case 4:
                  return this.makeTextToken(4);
               case 5:
                  return this.makeTextToken(5);
               case 6:
                  return this.makeTextToken(6);
               case 7:
                  return this.makeTextToken(7);
               case 8:
                  throw new Error();
               case 10:
                  return this.makeToken(11, parseNumber(this.getTokenText()));
               case 11:
                  // Opens a string: scanning now starts from state 18 and pieces collect in text
                  // until case 19 emits it.
                  this.setState(1);
                  this.text.setLength(0);
                  break;
               case 12:
                  return this.makeToken(12, parseDecimal(this.getTokenText()));
               case 13:
                  return this.makeToken(12, parseDouble(this.getTokenText()));
               case 14:
                  return this.makeTextToken(8);
               case 15:
                  return this.makeTextToken(10);
               case 16:
                  return this.makeTextToken(9);
               case 17:
                  return this.makeToken(12, parseDecimal(this.getTokenText()));
               case 18:
                  this.appendToken(this.text);
                  break;
               case 19:
                  this.setState(0);
                  // The start position is worked back from the end: offset plus tokenEnd minus the
                  // decoded length minus one for the opening quote; e.g. end 30 with text "hi"
                  // gives start 27.
                  return new Token(13, this.offset + this.tokenEnd - this.text.length() - 1L, this.offset + this.tokenEnd, this.text.toString());
               case 20:
                  this.text.append('\\');
                  break;
               case 21:
                  this.text.append('"');
                  break;
               case 22:
                  this.text.append('\t');
                  break;
               case 23:
                  this.text.append('\r');
                  break;
               case 24:
                  this.text.append('\n');
                  break;
               case 25:
                  this.text.append('/');
                  break;
               case 26:
                  this.text.append('\b');
                  break;
               case 27:
                  // Reads the match's characters after its first two and before its last two as
                  // hexadecimal digits.
                  appendDigits(this.text, this.chars, this.tokenStart + 2, this.getTokenLength() - 4, 16);
                  break;
               case 28:
                  this.text.append('\f');
                  break;
               case 30:
               case 34:
               case 36:
               case 38:
               case 40:
                  throw new Error();
               case 31:
                  return this.makeToken(11, parseNumber(this.getTokenText()));
               case 32:
                  this.appendToken(this.text);
                  break;
               default:
                  this.fail(0, false);
               }

               // Reached only after a match that produced no token; resets state and counts lines
               // before matching again.
               atStart = 1;
               current = this.startStates[this.state];
               unusedState = -1;
               acceptState = -1;
               this.countLines();
               if (0 != this.acceptFlags[current]) {
                  acceptState = current;
                  this.markTokenEnd();
               }
            }
         }
      }
   }

   static {
      // The tables are set once when the class loads and shared by all instances, which keep only
      // per-input positions.
      charClasses = ParseTables.parseTable;
      stateClasses = BigEndianWriter.unpackFromStrings("")[0];
      transitions = ParseTables.transitionTable;
   }
}

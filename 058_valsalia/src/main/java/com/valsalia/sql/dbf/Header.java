/*
 * Base for index tag headers in an xBase index store: it holds the owning DBFIndex, the slot of
 * the store that contains this header, the header's byte position, and an optional parent header.
 * Subclasses such as IDXHeader read the raw key and FOR expression text and then call
 * compileExpressions, which passes each one to parseExpression. That method tries the SQL parser
 * first and, on failure, retries up to three times after rewriting more xBase syntax into SQL each
 * time. Node allocation, free-pointer updates and saving are left to subclasses, which reach their
 * backing store through getBlock.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.sql.HeaderInfo;
import com.valsalia.sql.Parser;
import com.valsalia.util.CharBuilder;
import com.valsalia.util.TextUtil;

import java.sql.SQLException;

/**
 * @exclude
 */
abstract class Header extends HeaderInfo {

    /**
     * Owning index; getBlock uses slotIndex to pick this header's store from its indexStores
     * array.
     */
    protected DBFIndex dbfIndex = null;

    // index of this header's store within dbfIndex
    protected int slotIndex;

    protected int mode = 0;

    // depth relative root header , root header is 0
    protected int depth = 0;

    // parent header instance (for only multi-head only)
    protected Header parent = null;

    // header belong node
    protected Node node = null;

    /**
     * position, indexName and ordinalPosition are inherited HeaderInfo fields; a null parent makes
     * getRoot return this header.
     */
    protected Header(DBFIndex dbfIndex, int slotIndex,
                     int position, Header parent, byte[] BTagName, int tagOrder) {
        this.dbfIndex = dbfIndex;
        this.slotIndex = slotIndex;
        this.position = position;
        this.parent = parent;
        this.indexName = BTagName;
        this.ordinalPosition = tagOrder;
    }

    /**
     * Returns the parsed expression object; if all four attempts fail it rethrows the first parser
     * exception, so the error describes the untouched input rather than a rewritten form.
     */
    protected static Object parseExpression(final char[] ca,
        final String driverName) throws SQLException {
        Object exprObj = null;

        try { // default parse way
            exprObj = Parser.getExpression(ca, driverName);
        }
        catch (SQLException sqlex) { // advanced parse way:

            /*
             make default sql
             */

            CharBuilder cb = new CharBuilder(ca.length);

            // xBase dotted operators and logical literals; element 0 of each entry is the leading
            // dot already matched by ca[i], so matching starts at index 1 and includes the
            // trailing dot.
            final char[][] ex = {
                {'.', 'A', 'N', 'D', '.'},
                {'.', 'O', 'R', '.'},
                {'.', 'N', 'O', 'T', '.'},
                {'.', 'T', '.'},
                {'.', 'F', '.'}
            };

            for (int i = 0; i < ca.length; i++) {
                // Only a dot with at least two characters after it can start a keyword, since the
                // shortest entry, .T., needs two; a dot nearer the end goes to the else branch and
                // is copied as is.
                if (ca[i] == '.' && i < ca.length - 2) {
                    int k;
                    // match key words
                    for (k = 0; k < ex.length; k++) {
                        // Skips an entry that would run past the end: .AND. at i fits only if i <
                        // ca.length - 4.
                        if (i >= ca.length + 1 - ex[k].length)
                            continue; // match
                        int j;
                        for (j = 1; j < ex[k].length; j++) {
                            // Matching is case-insensitive: lower-case letters are shifted by 32
                            // to upper case before the comparison, so .and. also matches.
                            char ch = ca[i + j];

                            // upper case converts
                            if (ch >= 'a' && ch <= 'z')
                                ch -= 32;

                            if (ch != ex[k][j])
                                break; // next loop
                        }
                        // j reaches the entry length only when every character matched; if no
                        // entry matches, k ends at ex.length.
                        if (j == ex[k].length)
                            break;
                    }

                    // yes!
                    if (k < ex.length) {
                        // key words
                        if (ex[k].length == 3) {
                            // Three-character entries are the literals, so .T. becomes true and
                            // .F. becomes false.
                            if (ex[k][1] == 'T')
                                cb.appendString("true");
                            else
                                cb.appendString("false");
                        } else {
                            // Operators are written in upper case with a space on each side, so
                            // a.and.b becomes a AND b.
                            cb.appendChar(' ');
                            cb.appendCharRange(ex[k], 1, ex[k].length - 2);
                            cb.appendChar(' ');
                        }
                        // Moves i to the trailing dot; the loop increment then steps past it.
                        i += ex[k].length - 1;
                    }
                    else { // not special key word
                        cb.appendChar('.');
                    }
                }
                else { // no keyword signed.
                    cb.appendChar(ca[i]);
                }
            }

            char[] caNew = cb.toString().toCharArray();

            try {
                /*
                 try the rebuilt condition
                 */
                exprObj = Parser.getExpression(caNew, driverName);
            }
            catch (SQLException sqlex2) {

                /*
                 last way
                  replace not sign or # sign
                 */
                cb = new CharBuilder(caNew.length);
                // Third attempt: a ! that is not followed by = becomes NOT, while != and a final !
                // are copied unchanged; any # except a final one becomes !=.
                for (int i = 0; i < caNew.length; i++) {
                    if (caNew[i] == '!') {
                        if (i < caNew.length - 1 && caNew[i + 1] != '=') {
                            cb.appendString(" NOT ");
                            continue;
                        }
                    }
                    else if (caNew[i] == '#' && i < caNew.length - 1) {
                        cb.appendString(" != ");
                        continue;
                    }
                    cb.appendChar(caNew[i]);
                }
                caNew = cb.toString().toCharArray();

                // second
                try {
                    exprObj = Parser.getExpression(caNew, driverName);
                }
                catch (SQLException sqlex3) {
// xBASE query such as:
//         test$key
// will convert to:
//         LOCATE(key,test)>=0
                    caNew = rewriteSubstringSearch(caNew);
                    try {
                        exprObj = Parser.getExpression(caNew, driverName);
                    }
                    catch (SQLException sql4) {

                        // norm report with error.
                        throw sqlex;
                    }
                }
            }
        }

        return exprObj;
    }

    protected RandomAccessStore getBlock() {
        // slotIndex must be within the bounds of indexStores, or an ArrayIndexOutOfBoundsException
        // is thrown.
        return dbfIndex.indexStores[slotIndex];
    }

    protected abstract int allocateNode()
        throws SQLException;

    /**
     * Returns the direct parent without walking further up, or this when there is no parent.
     */
    protected Header getRoot() {

        /*
         return root(ntag) or always this (idx)
         */
        return parent == null ? this : parent;
    }

    protected Node getNode() {
        return node;
    }

    protected abstract int getKeyCode();

    /**
     * Rewrites the first left$right test into LOCATE(right,left,0)>=0 and keeps the text before
     * the left operand and after the right one. A malformed shape returns the input unchanged: no
     * '$', '$' first or last, an unterminated quote, or only spaces on either side.
     */
    private static char[] rewriteSubstringSearch(char[] ca) {
        int i, k = 0, startIndex, endIndex;
        // '$' must have at least one character before it and at least one after it.
        if ( (i = TextUtil.indexOfChars(ca, new char[]{'$'}, 0)) > 0 &&
            i + 1 != ca.length) { // test$key

            // start form i-1 (column name or constant)
            for (k = i - 1; k >= 0; k--)
                if (ca[k] != ' ') { // first none space char
                    // For a quoted left operand, the search moves back from the closing quote to
                    // the matching opening quote, which becomes startIndex.
                    if (ca[k] == '\'' || ca[k] == '\"') { // contant
                        int quote = ca[k] == '\'' ? '\'' : '\"';
                        if (k == 0)
                            return ca; // syntax error
                        for (startIndex = k - 1; startIndex >= 0; startIndex--)
                            if (ca[startIndex] == quote)
                                break;
                        if (startIndex < 0)
                            return ca; // syntax error
                    }
                    else { // field name
                        // An unquoted left operand extends back over letters, digits and
                        // underscores; the loop stops one position before its first character,
                        // hence the increment.
                        for (startIndex = k; startIndex >= 0; startIndex--)
                            if (ca[startIndex] != '_' &&
                                !Character.isLetterOrDigit(ca[startIndex])) {
                                break;
                            }
                        startIndex++;
                    }

                    // start from i+1 (constant or field name)
                    for (k = i + 1; k < ca.length; k++)
                        if (ca[k] != ' ') {
                            if (ca[k] == '\'' || ca[k] == '\"') { // contant
                                // An opening quote in the last position cannot have a closing
                                // partner.
                                if (k + 1 == ca.length)
                                    return ca; // syntax error
                                int quote = ca[k] == '\'' ? '\'' : '\"';
                                for (endIndex = k + 1; endIndex < ca.length;
                                     endIndex++) {
                                    if (ca[endIndex] == quote)
                                        break;
                                }
                                if (endIndex == ca.length)
                                    return ca; // syntax error
                            }
                            else { // field name
                                // Advances over letters, digits and underscores and stops at the
                                // end of the array, then steps back so endIndex is the operand's
                                // last character.
                                endIndex = k;
                                while (ca[endIndex] == '_' ||
                                    Character.isLetterOrDigit(ca[endIndex])) {
                                    endIndex++;
                                    if (endIndex == ca.length) // 1$a
                                        break;
                                }
                                endIndex--;
                            }

                            CharBuilder cb = new CharBuilder(ca.length + 7);
                            //LOCATE(gliese876,name,0)>=0
                            cb.appendCharRange(ca, 0, startIndex);

                            // optimized as subsection search
                            // "LOCATE(" { find }"," { search } ",0)>=0" { following}
                            cb.appendString("LOCATE(");
                            // Example: 'ab'$name gives startIndex 0, i 4, k 5 and endIndex 8,
                            // which produces LOCATE(name,'ab',0)>=0; any spaces between the left
                            // operand and '$' stay in the second argument.
                            cb.appendCharRange(ca, k, endIndex + 1 - k);
                            cb.appendString(",");
                            cb.appendCharRange(ca, startIndex, i - startIndex);
                            cb.appendString(",0)>=0");
                            cb.appendCharRange(ca, endIndex + 1,
                                ca.length - endIndex - 1);
                            return cb.toString().toCharArray();
                        } // (ca[k] != ' ')
                    // Reached only when everything after '$' is a space.
                    return ca; // nothing follows the '$'
                }
        }
        // Also reached when only spaces come before '$'.
        return ca; // remain same
    }

    /**
     *
     * @param driverName String
     * @param dbfField boolean if true the field name will remove head "FIELD->" text.
     * @throws SQLException
     */
    protected void compileExpressions(final String driverName, boolean dbfField) throws
        SQLException {
        try {
            if (rawKeyExpression != null) {
                // With dbfField set, FIELD-> qualifiers are stripped first, as the parameter doc
                // states, so column names reach the parser bare.
                if (dbfField) {
                    keyExpression = parseExpression(TextUtil.replaceAll(rawKeyExpression.toCharArray(),
                        "FIELD->".toCharArray(), null), driverName);
                } else {
                    keyExpression = parseExpression(rawKeyExpression.toCharArray(), driverName);
                }
            }
            if (rawForExpression != null) {
                if (dbfField) {
                    forExpression = parseExpression(TextUtil.replaceAll(rawForExpression.toCharArray(),
                        "FIELD->".toCharArray(), null), driverName);
                } else {
                    forExpression = parseExpression(rawForExpression.toCharArray(), driverName);
                }
            }
        }
        catch (Error e) {
            // Only Error is caught here: it is reported on standard output and the caller goes on,
            // and the expression being parsed, plus any not yet reached, keeps its previous value;
            // a SQLException from parseExpression still propagates.
            System.out.println("Key Expression: " + rawKeyExpression);
            if (rawForExpression != null)
                System.out.println("For Expression: " + rawForExpression);
            System.out.println("Warning: " + e.getMessage());
        }
    }

    protected abstract void setFreeNodePointer(int freeNodePointer)
        throws SQLException ;

    protected abstract boolean saveIfDirty() throws SQLException ;

}

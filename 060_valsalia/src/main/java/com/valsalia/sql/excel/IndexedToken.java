/*
 * A CellToken with an integer tokenIndex; CellToken.isReferenceOperand counts it as a reference
 * operand.
 */
package com.valsalia.sql.excel;

class IndexedToken extends CellToken
{
    protected int tokenIndex;

    protected IndexedToken(int column, int row, Object value, int tokenIndex)
    {
        super(column, row, value); this.tokenIndex = tokenIndex;
    }
}

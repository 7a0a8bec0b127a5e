/*
 * Base for Word document values, each set to cell type 6.
 */
package com.valsalia.sql.word;

public abstract class WordNode extends CellValue {

    protected WordNode() {

        setType(6);
    }

}

/*
 * Extends the shared table description with what text tables need: the column list, paging values,
 * flags for stuffed columns, quoted values and comments, and the CsvOptions in use. The string
 * constants name hidden columns such as _StuffedColumn, _CSV_Header and _CSV_Separator, which the
 * create table statements built by TextSchemaBuilder add. equals decides when two descriptions
 * match.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.BaseTableInfo;

class CsvTableInfo extends BaseTableInfo
{

    static final byte WILDCARD_BYTE = '*';

    static final String STUFFED_COLUMN = "_StuffedColumn";

    static final String CSV_SEPARATOR = "_CSV_Separator";

    static final String CSV_EOL = "_CSV_EOL";

    static final String CSV_QUOTER = "_CSV_Quoter";

    static final String CSV_COMMENT = "_CSV_Comment";

    static final String CSV_EMPTY_FILE_COLUMNS = "_CSV_ColumnCount4EmptyFile";
    static final String CSV_HEADER = "_CSV_Header";

    static final String TNX_MARKER = "tnx";

    static final String TNS_MARKER = "tns";

    com.valsalia.sql.text.ColumnInfo[] columns;

    int pageIndex;

    int blockSize;

    int offset;

    boolean stuffedColumns;

    boolean quotedValues;

    boolean commentsAllowed;

    CsvOptions options;

    /**
     * The options object is kept by reference, so later changes to it show through this
     * description.
     */
    CsvTableInfo(BaseTableInfo bti, CsvOptions options)
    {
        super(bti);
        this.options = options;
    }

    /**
     * Two descriptions are equal when the column counts, the three flags and the options match,
     * and then every column pair is equal in order. Options match when they are the same object,
     * or when both are present with equal quoter, separator and end-of-line strings, column count,
     * header flag and enabled flag; comment and the other option values are not compared. Both
     * columns arrays must be non-null.
     */
    public final boolean equals(Object o)
    {
        if (o instanceof CsvTableInfo)
        {
            CsvTableInfo cti = (CsvTableInfo) o;
            if ((this.columns.length == cti.columns.length)
                    && (this.stuffedColumns == cti.stuffedColumns)
                    && (this.quotedValues == cti.quotedValues)
                    && (this.commentsAllowed == cti.commentsAllowed)
                    && ((this.options == cti.options) || ((this.options != null)
                    && (cti.options != null)
                    && (ObjectUtil.equalValues(this.options.quoter, cti.options.quoter, false))
                    && (ObjectUtil.equalValues(this.options.separator, cti.options.separator, false))
                    && (ObjectUtil.equalValues(this.options.eolMarker, cti.options.eolMarker, false))
                    && (this.options.columnCount == cti.options.columnCount)
                    && (this.options.hasHeader == cti.options.hasHeader) && (this.options.enabled == cti.options.enabled))))
            {
                for (int i = 0; i < this.columns.length; i++)
                {
                    if (!this.columns[i].equals(cti.columns[i]))
                    {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }
}

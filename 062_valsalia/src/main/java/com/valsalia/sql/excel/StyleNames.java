package com.valsalia.sql.excel;

/**
 * The style values of SpreadsheetML as they are written in .xlsx parts, indexed like the codes of
 * the .xls records: border line styles by border code (BorderConstants), font vertical alignment
 * by escapement (0 baseline, 1 superscript, 2 subscript), underline by kind (0 none).
 */
class StyleNames {
    static final String[] STYLE_NAMES = {"none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
            "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot"};

    static final String[] verticalAligns = {"baseline", "superscript", "subscript"};

    static final String[] underlines = {"none", "single", "double", "singleAccounting", "doubleAccounting"};
}

/*
 * Wraps a table cell as a container node that can be read as text or JSON and written into from
 * several kinds of value. In mergeValue, another cell copies its borders, vertical alignment and
 * width onto this one where they are missing. A row, cell list or table becomes a single nested
 * child, a JSON object sets text and color, and any other value is set as text. write takes
 * horizontal and vertical alignment from the render context's paragraph settings and applies them
 * through applyCellAlignment, whose two normalize helpers reduce input to accepted values or null.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.Equality;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public class TableCellItem extends ContainerNode {
    XWPFTableCell cell;

    /**
     * Position of the cell, or -1 when built through the two-argument constructor.
     */
    transient int rowIndex;

    transient int colIndex;

    /**
     * Same fixed set of type codes as the header/footer node; other codes go to the ContainerNode
     * rule.
     */
    @Override
    protected boolean isSupportedType(int type) {
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 11:
        case 110:
            return true;
        default:
            return super.isSupportedType(type);
        }
    }

    @Override
    protected boolean isContainer() {
        return true;
    }

    @Override
    protected Object getWrapped() {
        return cell;
    }

    public TableCellItem(TableContext p, int row, int col, XWPFTableCell c) {
        super(p);
        setFlags(1);
        rowIndex = row;
        colIndex = col;
        cell = c;
    }

    public TableCellItem(TableContext p, XWPFTableCell c) {
        this(p, -1, -1, c);
    }

    @Override
    public String getText() {
        return cell.getText();
    }

    @Override
    public void forEachParagraph(AbstractObjectList collection) {
        List<XWPFParagraph> cellPs = cell.getParagraphs();
        for (XWPFParagraph p : cellPs) {
            // Each paragraph gets a fresh ParagraphItem that shares this node's context.
            collection.add(new ParagraphItem(context, p));
        }
    }

    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject objRet = new ListJsonObject();
        String strText = cell.getText();
        objRet.setValue("text", strText);
        // Color is added only when the cell has one.
        if (strText != null && cell.getColor() != null) {
            objRet.setValue("color", cell.getColor());
        }
        return objRet;
    }

    @Override
    public int write(RenderContext rc) throws SQLException {
        int modifiedCnt = 0;
        // Missing or unrecognized settings normalize to null, and applyCellAlignment then leaves
        // the cell untouched and returns 0.
        String strHorizontalAlign = normalizeHorizontalAlign(rc.paragraphSettings.getString("alignment"));
        String strVerticalAlign = normalizeVerticalAlign(rc.paragraphSettings.getString("verticalAlignment"));
        modifiedCnt += applyCellAlignment(cell, strVerticalAlign, strHorizontalAlign);
        return modifiedCnt;
    }

    /**
     * Valid values are listed in STVerticalJc.Enum.
     * 
     * @param strVerticalAlign
     *            Vertical alignment.
     * @return Normalized alignment.
     */
    protected static String normalizeVerticalAlign(String strVerticalAlign) {
        // Returns the input in its original case when it matches top, bottom, center or both,
        // ignoring case, and null otherwise; "Top" stays "Top" and "middle" becomes null.
        if (strVerticalAlign != null) {
            if (!"top".equalsIgnoreCase(strVerticalAlign) //
                    && !"bottom".equalsIgnoreCase(strVerticalAlign) //
                    && !"center".equalsIgnoreCase(strVerticalAlign) //
                    && !"both".equalsIgnoreCase(strVerticalAlign)) {
                strVerticalAlign = null;
            }
        }
        return strVerticalAlign;
    }

    /**
     * Valid values are listed in STJc.Enum.
     * 
     * @param strHorizontalAlign
     *            Horizontal alignment.
     * @return Normalized alignment.
     */
    protected static String normalizeHorizontalAlign(String strHorizontalAlign) {
        // Same rule, applied to the horizontal values center, left, right and both.
        if (strHorizontalAlign != null) {
            if (!"center".equalsIgnoreCase(strHorizontalAlign) //
                    && !"left".equalsIgnoreCase(strHorizontalAlign) //
                    && !"right".equalsIgnoreCase(strHorizontalAlign) //
                    && !"both".equalsIgnoreCase(strHorizontalAlign)) {
                strHorizontalAlign = null;
            }
        }
        return strHorizontalAlign;
    }

    /**
     * Apply vertical and horizontal alignment to cell.
     * 
     * @param cell
     *            Cell to alignment
     * @param strVerticalAlign
     *            Vertical alignment.
     * @param strHorizontalAlign
     *            Horizontal alignment.
     * @return Number of modification.
     */
    public static int applyCellAlignment(XWPFTableCell cell, String strVerticalAlign, String strHorizontalAlign) {
        // Normalizing again lets callers other than write pass raw strings.
        strVerticalAlign = normalizeVerticalAlign(strVerticalAlign);
        strHorizontalAlign = normalizeHorizontalAlign(strHorizontalAlign);

        if (strVerticalAlign != null || strHorizontalAlign != null) {
            List<CTP> cellPs = cell.getCTTc().getPList();
            // Alignment goes on the first paragraph only, so the cell must hold at least one
            // paragraph.
            CTP p = cellPs.get(0);
            CTPPr paragraphP = p.getPPr();
            if (paragraphP == null) {
                // Missing paragraph properties and justification elements are created so the
                // setters below have a target.
                paragraphP = p.addNewPPr();
            }
            CTJc cellJC = paragraphP.getJc();
            if (cellJC == null) {
                cellJC = paragraphP.addNewJc();
            }

            if (strHorizontalAlign != null) {
                // Justification parses lower case and the vertical enum upper case; "Right" and
                // "Top" set justification right and vertical TOP.
                cellJC.setVal(STJc.Enum.forString(strHorizontalAlign.toLowerCase(Locale.ROOT)));
            }
            if (strVerticalAlign != null) {
                cell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.valueOf(strVerticalAlign.toUpperCase(Locale.ROOT)));
            }
            // One is returned however many of the two alignments were set.
            return 1;
        }
        return 0;
    }

    @Override
    public int mergeValue(Object obj, RenderContext rc, String typeName) throws SQLException {
        // Rows, cell lists and tables return from their own branch; every other node value,
        // including paragraphs and cells after the copy below, goes on to super.mergeValue.
        if (obj instanceof NodeBase) {
            if (obj instanceof ParagraphItem //
                    || obj instanceof TableCellItem) {
                if (obj instanceof TableCellItem) {
                    // Copy border.
                    XWPFTableCell srcCell = ((TableCellItem) obj).cell;
                    // Copying needs a properties element on the source, and each property is
                    // copied only where this cell lacks it, so existing settings win.
                    if (srcCell != null && srcCell.getCTTc().getTcPr() != null) {
                        CTTcPr objSrcCellTcPr = srcCell.getCTTc().getTcPr();
                        CTTc objCellCtTc = this.cell.getCTTc();
                        CTTcPr objCellTcPr = objCellCtTc.getTcPr();
                        if (objCellTcPr == null) {
                            // A cell with no properties of its own takes the source's element,
                            // then re-reads it so the following steps work on the one attached to
                            // this cell.
                            objCellCtTc.setTcPr(objSrcCellTcPr);
                            objCellTcPr = objCellCtTc.getTcPr();
                        }
                        if (objCellTcPr.getTcBorders() == null && objSrcCellTcPr.getTcBorders() != null) {
                            objCellTcPr.setTcBorders(objSrcCellTcPr.getTcBorders());
                        }

                        {
                            // Copy vAlign.
                            if (objCellTcPr.getVAlign() == null && objSrcCellTcPr.getVAlign() != null) {
                                objCellTcPr.addNewVAlign();
                                objCellTcPr.setVAlign(objSrcCellTcPr.getVAlign());
                            }
                        }

                        {
                            // Copy width of cell
                            if (!objCellTcPr.isSetTcW() && objSrcCellTcPr.isSetTcW()) {
                                CTTblWidth width = objSrcCellTcPr.getTcW();
                                if (width.isSetW()) {
                                    objCellTcPr.addNewTcW();
                                    objCellTcPr.setTcW(width);
                                    // Width is copied only when the source width has a value, and
                                    // its type is then forced to DXA.
                                    objCellTcPr.getTcW().setType(STTblWidth.DXA);
                                }

                            }
                        }
                    }
                }
            } else if (obj instanceof RowNode //
                    || obj instanceof TableCellsNode //
                    || obj instanceof WordTable) {
                // Keeps the first child that is a ChildNode and deletes every other child; i is
                // decremented after each delete because the next child shifts into index i, so
                // [ChildNode A, B, ChildNode C] ends as [A].
                int targetChildIndex = -1;
                for (int i = 0; i < this.countChildren(); i++) {
                    if (childAt(i) instanceof ChildNode && targetChildIndex < 0) {
                        targetChildIndex = i;
                    } else {
                        this.deleteAt(i);
                        i--;
                    }
                }
                if (targetChildIndex < 0) {
                    // Add new table.
                    NodeBase child = createChildAt(this.countChildren(), obj, rc, typeName);
                    if (obj instanceof RowNode //
                            || obj instanceof TableCellsNode) {
                        WordTable.applyBorders(((WordTable) child).table);
                    }
                    return 1;
                } else {
                    // Set table value to child.
                    return childAt(targetChildIndex).mergeValue(obj, rc, typeName);
                }
            }
            return super.mergeValue(obj, rc, typeName);
        } 
        int modifiedCnt = 0;
        String objValue = null;
        // A JSON value supplies text and optionally a color, and a color change is counted apart
        // from the text change.
        if (obj instanceof AbstractJsonObject) {
            ListJsonObject objCellValue = (ListJsonObject) obj;
            objValue = objCellValue.getString("text");
            // Update cell color.
            modifiedCnt += applyCellColor(cell, objCellValue);
        } else {
            objValue = Equality.asText(obj, typeName);
        }

        // Text is set only when Equality.isEqual finds it different from the current cell text, so
        // an equal value adds no modification.
        if (!Equality.isEqual(objValue, cell.getText(), false)) {
            cell.setText(objValue);
            modifiedCnt++;
        }
        return modifiedCnt;
    }

    private static int applyCellColor(XWPFTableCell cell, AbstractJsonObject objCellValue) throws SQLException {
        int modifiedCnt = 0;
        // The comparison ignores case, so "abc123" on a cell colored "ABC123" is no change, and a
        // missing color key leaves the cell as it is.
        if (objCellValue.getString("color") != null && !objCellValue.getString("color").equalsIgnoreCase(cell.getColor())) {
            cell.setColor(objCellValue.getString("color"));
            modifiedCnt++;
        }
        return modifiedCnt;

    }

}

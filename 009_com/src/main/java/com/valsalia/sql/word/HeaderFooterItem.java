/*
 * Wraps a POI header or footer as a container node whose text, and whose JSON form with only a
 * "text" key, come straight from the header or footer. Rendering changes nothing and returns zero.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;

public abstract class HeaderFooterItem extends ContainerNode {
    XWPFHeaderFooter headerFooter;

    /**
     * Accepts a fixed set of type codes directly and leaves every other code to the ContainerNode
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

    public HeaderFooterItem(TableContext p, XWPFHeaderFooter f) {
        super(p);
        headerFooter = f;
    }

    @Override
    protected Object getWrapped() {
        return headerFooter;
    }

    @Override
    public String getText() {
        return headerFooter.getText();
    }

    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject objRet = new ListJsonObject();
        objRet.setValue("text", headerFooter.getText());
        return objRet;
    }

    @Override
    public int write(@SuppressWarnings("unused") RenderContext rc) throws SQLException {
        return 0;
    }
}

/*
 * Wraps a document style as a leaf node whose text is the style name and whose JSON holds its name
 * and styleId; writing reports zero changes.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFStyle;

public class StyleNode extends NodeBase {
    XWPFStyle style;
    @Override
    protected Object getWrapped() {
        return this.style;
    }
    public StyleNode(XWPFStyle style) {
        this.style = style;
    }
    @Override
    public String getText() {
        return this.style.getName();
    }
    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject json = new ListJsonObject();
        json.put("name", this.style.getName());
        json.put("styleId", this.style.getStyleId());
        return json;
    }
    @Override
    public int write(RenderContext context) throws SQLException {
        return 0;
    }
}

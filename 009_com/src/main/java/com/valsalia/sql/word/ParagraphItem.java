package com.valsalia.sql.word;

import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * Node over one paragraph: its text and JSON are the paragraph's text.
 */
public class ParagraphItem extends NodeBase {
    final TableContext owner;
    final XWPFParagraph paragraph;

    public ParagraphItem(TableContext owner, XWPFParagraph paragraph) {
        this.owner = owner;
        this.paragraph = paragraph;
    }

    @Override
    protected Object getWrapped() {
        return paragraph;
    }

    @Override
    public String getText() {
        return paragraph.getText();
    }

    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject json = new ListJsonObject();
        json.put("text", getText());
        return json;
    }

    @Override
    public int write(RenderContext context) {
        return 0;
    }
}

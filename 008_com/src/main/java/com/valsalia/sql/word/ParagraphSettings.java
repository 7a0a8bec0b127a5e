package com.valsalia.sql.word;

import com.dorlafen.json.page.ColumnMapper;
import com.dorlafen.json.page.FieldDescriptor;

import java.sql.Types;

/**
 * The paragraph settings a statement applies to the paragraphs it writes: alignment, first-line
 * indentation and word wrap, as CURRENT_Paragraph sets them.
 */
public class ParagraphSettings extends ColumnMapper {
    private static FieldDescriptor[] columnDefs = new FieldDescriptor[]{
            new FieldDescriptor("alignment", Types.VARCHAR),
            new FieldDescriptor("indentationFirstLine", Types.INTEGER),
            new FieldDescriptor("wordWrapped", Types.BOOLEAN),
    };

    public ParagraphSettings() {
        super(columnDefs);
    }

    /** The alignment's name (LEFT, RIGHT, CENTER, BOTH, ...); null when not set. */
    public String getAlignment() {
        return getString("alignment");
    }

    public boolean isWordWrapped() {
        return getBoolean("wordWrapped");
    }
}

/*
 * Paragraph options read during rendering: a two-column option set for alignment and wordwrap,
 * where wordwrap starts as true until an option overrides it.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.option.OptionDef;
import com.dorlafen.json.option.OptionSet;

public class ParagraphSettings extends OptionSet {
    private static OptionDef[] COLUMNS = {new OptionDef("alignment", 12), new OptionDef("wordwrap", 16)};
    public ParagraphSettings() {
        super(COLUMNS);
        this.put("wordwrap", Boolean.TRUE);
    }
    public String getAlignment() {
        return this.getString("alignment");
    }
    public boolean isWordWrap() {
        return this.getBoolean("wordwrap");
    }
}

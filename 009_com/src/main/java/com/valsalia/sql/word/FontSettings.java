package com.valsalia.sql.word;

import com.dorlafen.json.option.OptionDef;
import com.dorlafen.json.option.OptionSet;

/**
 * The font options of the text a node writes. No caller of this release names one, so it takes
 * none and every option goes on to the cell settings or the style map.
 */
public class FontSettings extends OptionSet {
    public FontSettings() {
        super(new OptionDef[0]);
    }
}

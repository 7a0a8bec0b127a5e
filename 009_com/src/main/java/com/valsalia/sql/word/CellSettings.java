package com.valsalia.sql.word;

import com.dorlafen.json.option.OptionDef;
import com.dorlafen.json.option.OptionSet;

import java.sql.Types;

/**
 * The options of a table cell a node writes: its color.
 */
public class CellSettings extends OptionSet {
    private static final OptionDef[] COLUMNS = { new OptionDef("color", Types.VARCHAR) };

    public CellSettings() {
        super(COLUMNS);
    }

    public String getColor() {
        return getString("color");
    }
}

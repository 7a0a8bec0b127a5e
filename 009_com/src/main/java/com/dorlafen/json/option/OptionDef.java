package com.dorlafen.json.option;

/**
 * An option an OptionSet takes: its name and the java.sql.Types code of its value.
 */
public class OptionDef {
    public final String name;
    public final int type;

    public OptionDef(String name, int type) {
        this.name = name;
        this.type = type;
    }
}

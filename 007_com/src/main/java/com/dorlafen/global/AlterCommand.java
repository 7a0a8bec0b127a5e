package com.dorlafen.global;

/** An ALTER TABLE as the DDL handler takes it: its parts keyed by kind (15: the altered columns). */
public class AlterCommand {
    private final IntObjectMap parts;

    public AlterCommand(IntObjectMap parts) {
        this.parts = parts;
    }

    public Object getArg(int kind) {
        return parts.get(kind);
    }
}

package com.dorlafen.global;

/** An ALTER TABLE as the DDL handler takes it: the AlterSpec of its parts keyed by kind (15: the altered columns). */
public class AlterCommand extends AlterSpec {
    public AlterCommand(IntObjectMap parts) {
        super(parts);
    }
}

package com.dorlafen.global;

/** The options of CREATE or ALTER SEQUENCE, by option code: a statement's OptionList. */
public class SequenceOptions extends OptionList {
}

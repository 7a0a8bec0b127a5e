/*
 * The kinds of form input; their names are the Jackson subtype ids used in BaseInput.
 */
package com.ellerel.medcad.definitions.modal;

public enum InputType { TEXT, NUMBER, SWITCH , FILE }

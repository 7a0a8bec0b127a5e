/*
 * Declares eleven int constants, KIND_0 through KIND_10, whose values equal their suffixes.
 */
package com.dorlafen.resultset;

public class ColumnType {

    public static final int KIND_0 = 0;
    
    public static final int KIND_1 = 1;
    
    public static final int KIND_2 = 2;
    
    public static final int KIND_3 = 3;
    
    public static final int KIND_4 = 4;
    
    public static final int KIND_5 = 5;
    
    public static final int KIND_6 = 6;
    
    public static final int KIND_7 = 7;
    
    public static final int KIND_8 = 8;
    
    public static final int KIND_9 = 9;
    
    public static final int KIND_10 = 10;
    
}

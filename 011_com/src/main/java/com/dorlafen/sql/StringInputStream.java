/*
 * Streams a string's characters one byte each, keeping the low 8 bits of every char; available
 * reports how many characters remain, and read returns -1 once none remain.
 */
package com.dorlafen.sql;

import java.io.IOException;
import java.io.InputStream;

public class StringInputStream extends InputStream{
    public StringInputStream(String text){
        this.text = text;
        this.remaining = text.length();
    }
    private String text;
    private int position =0;
    private int remaining ;
    public int read() throws IOException{
        if (remaining == 0) return -1;
        remaining--;
        char result = text.charAt(position++);
        return ((int)result) & 255;
    }

    public int available() throws IOException{
        return remaining;
    }

}

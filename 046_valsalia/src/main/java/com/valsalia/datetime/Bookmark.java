package com.valsalia.datetime;

/**
 * A place in a row set that a cursor can go back to: the row number it stood on.
 */
public class Bookmark {
  private final int row;

  public Bookmark(int row){
    this.row = row;
  }

  public int getRow(){
    return row;
  }
}

package com.valsalia.sql.text;

import com.valsalia.sql.ColumnDescriptor;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.RowAccessor;
import com.valsalia.sql.common.QualifiedName;

/**
 * A column descriptor whose length may be supplied by an IndexMapper.
 */
class TextIndexEntry extends ColumnDescriptor {
  /**
   * The column definition this entry was built from.
   */
  transient ColumnCodec definition;

  /**
   * The mapper that supplies the length, if any.
   */
  transient IndexMapper owner;

  /**
   * Constructs a column descriptor from the given column definition.
   */
  protected TextIndexEntry(com.valsalia.sql.text.IndexMapper owner, RowAccessor parent, QualifiedName location,
	com.valsalia.sql.text.ColumnCodec codec, int iField, String uniqueName) {
    super(parent, iField, location, codec.precision, codec.columnName,
		codec, uniqueName);
    definition = codec;
    this.owner = owner;
  }

  /**
   * Constructs a TextIndexEntry suitable for cloning.
   */
  private TextIndexEntry() {
    super();
  }

  /**
   * Returns a copy of this TextIndexEntry Object.
   */
  protected Object clone() {
    // The empty instance from the private constructor is filled by copyFrom.
    TextIndexEntry info = new TextIndexEntry();
    info.copyFrom(this);
    return info;
  }

  /**
   * Fill an empty TextIndexEntry Object with data from the given ColumnInfo,
   * so that this object becomes a copy of it.
   *@param info an Object to copy information from.
   */
  protected void copyFrom(ColumnInfo info) {
    super.copyFrom(info);
    // The source must be a TextIndexEntry; any other ColumnInfo fails the cast.
    definition = ((TextIndexEntry )info).definition;
    owner = ((TextIndexEntry )info).owner;
  }

  /**
   * Returns the length of this entry, by using the mapper, if it exists.
   */
  public int getLength() {
    // owner is copied by copyFrom, so a clone uses the same mapper as the original.
    if (owner != null)
      return owner.mapIndex(definition.precision);
    return super.getSize();
  }
}

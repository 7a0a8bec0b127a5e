package com.valsalia.sql.text;

import com.valsalia.sql.BaseColumn;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.Connection;
import com.valsalia.sql.common.ObjectId;

/**
 * Provides ResultSet feature of text file.
 */
final class TextRecordSet extends BaseRecord {
    /**
     * Table definition.
     */
    transient  TableDef  definition;

    /**
     * Constructs a text record set.
     * @param file text object name file.
     * @param def definition of the table.
     */
    protected TextRecordSet(Connection shared,
                            ObjectId file,
                            TableDef def,
                            int access ,
                            String charset) {
       // Column count and types come from the table definition.
       super(shared, access, file,
              def.columnCount, def.columnTypes, def,charset);
       this.definition = def;
     }

    /**
     * Used by clone, which fills the fields through copyFrom.
     */
    private TextRecordSet() {
      super();
    }

  //------------------------------- Utilities ---------------------------------

  /**
   * Overridden by lower class to create an specific sub instance of the class.
   */
  protected Object clone() {
    // The private constructor gives an empty instance that copyFrom then fills.
    TextRecordSet clone = new  TextRecordSet();
    clone.copyFrom(this);
    return clone;
  }

  /**
   * Copies the internal data associated with TextRecordSet.
   */
  protected void copyFrom(BaseColumn another) {
    super.copyFrom(another);
    // The clone shares the same TableDef object as the source; it is not duplicated.
    this.definition = ( (TextRecordSet) another).definition;
  }

} //End Class TextRecordSet

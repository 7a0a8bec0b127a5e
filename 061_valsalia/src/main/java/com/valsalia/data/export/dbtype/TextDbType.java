/*
 * Singleton text file type under the "Catalog" label. Three optional, hidden format properties
 * carry fixed value-name arrays, and one required, visible "TEXT(CSV)" property is the only one
 * DbMappingSet can pick as a source.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model.QuoteStyle;

class TextDbType extends CatalogDbType {
  /**
   * Built when the class loads; the instance arrays below are filled during that construction,
   * before the constructor body reads them.
   */
  private static DbType instance = new TextDbType();
  /**
   * Each spec array has 27 entries and differs from the others only in its 19th and 20th entries;
   * DbPropertyImpl.getValues requires the getter to return the same count.
   */
  private String[] csvSpec = new String[] {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "CSV",
                "",
                "",
                "true",
                "",
                "",
                "",
                "",
                ""
  };

  private String[] psvSpec = new String[] {
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "PSV",
      "|",
      "",
      "true",
      "",
      "",
      "",
      "",
      ""};
  private String[] tsvSpec = new String[] {
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "TSV",
      "\t",
      "",
      "true",
      "",
      "",
      "",
      "",
      ""};

  public static DbType getInstance() {
    return instance;
  }

  private TextDbType() {
    super(QuoteStyle.TEXT, "jdbc:text:/");
    addProperty("CSV(comma separated values)", this.typeSpec,
                this.csvSpec, false,
                true);
    addProperty("PSV(pipe separated values)", this.typeSpec,
                this.psvSpec, false,
                true);
    addProperty("TSV(tab separated values)", this.typeSpec,
                this.tsvSpec, false,
                true);
    // Passes no name array, so getValues skips the length check for this property.
    addProperty("TEXT(CSV)", this.typeSpec,
                 null, true,
                false);

    driverNames = new String[] {"com.valsalia.sql.text.TextDriver"};
  }
}

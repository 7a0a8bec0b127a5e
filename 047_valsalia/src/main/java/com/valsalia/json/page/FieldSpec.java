package com.valsalia.json.page;

/**
 * A field a JsonBinder accepts: its name, its java.sql.Types code (INTEGER, FLOAT, VARCHAR,
 * BOOLEAN) and whether checkValue must pass before it is stored.
 */
public class FieldSpec {
   public final String name;
   public final int type;
   public final boolean validated;

   public FieldSpec(String name, int type) {
      this(name, type, false);
   }

   public FieldSpec(String name, int type, boolean validated) {
      this.name = name;
      this.type = type;
      this.validated = validated;
   }
}

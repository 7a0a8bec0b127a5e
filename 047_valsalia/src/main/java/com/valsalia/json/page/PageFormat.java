/*
 * Page layout settings stored in a JsonBinder map whose seven fields are declared in
 * DEFAULT_COLUMNS. The constructor seeds size and rotate. The remaining getters return fixed
 * defaults until a value is set, either through the typed setters or through setField and
 * bindFrom.
 */
package com.valsalia.json.page;

public class PageFormat extends JsonBinder {
   /**
    * Type codes follow applyField: size converts to a string, rotate to an integer and every other
    * field to a float.
    */
   private static FieldSpec[] DEFAULT_COLUMNS = new FieldSpec[]{new FieldSpec("size", 12, true), new FieldSpec("rotate", 4), new FieldSpec("head", 6), new FieldSpec("foot", 6), new FieldSpec("leftMargin", 6), new FieldSpec("rightMargin", 6), new FieldSpec("lineHeight", 6)};

   public PageFormat() {
      super(DEFAULT_COLUMNS);
      // Seeding gives getSize and getRotate stored values even before any binding happens.
      this.setSize("");
      this.setRotate(0);
   }

   public void setSize(String size) {
      // A null size is ignored and the previous value kept; only setField or bindFrom with null
      // can remove it.
      if (size != null) {
         this.put("size", size);
      }

   }

   public String getSize() {
      return this.getString("size", "");
   }

   public void setRotate(int rotate) {
      this.put("rotate", new Integer(rotate));
   }

   public int getRotate() {
      return this.getInt("rotate");
   }

   public float getHead() {
      return this.getFloat("head", 25.4F);
   }

   public void setHead(float head) {
      this.put("head", new Float(head));
   }

   public float getFoot() {
      return this.getFloat("foot", 25.4F);
   }

   public void setFoot(float foot) {
      this.put("foot", new Float(foot));
   }

   public float getLeftMargin() {
      return this.getFloat("leftMargin", 31.7F);
   }

   public void setLeftMargin(float leftMargin) {
      this.put("leftMargin", new Float(leftMargin));
   }

   public float getRightMargin() {
      return this.getFloat("rightMargin", 31.7F);
   }

   public void setRightMargin(float rightMargin) {
      this.put("rightMargin", new Float(rightMargin));
   }

   public float getLineHeight() {
      return this.getFloat("lineHeight", 6.0F);
   }

   public void setLineHeight(float lineHeight) {
      this.put("lineHeight", new Float(lineHeight));
   }
}

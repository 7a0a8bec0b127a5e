/*
 * Page layout settings held as a SpecObject whose specs name the size, rotation, head, foot,
 * margins and line height. The constructor stores only size and rotate; the other getters fall
 * back to the defaults in the comment above (25.4, 31.7, 6) when a field is absent.
 */
package com.valsalia.json.page;

/*
 *      {
    "size": "A4",
    "rotate": 0,
    "head": 25.4,
    "foot": 25.4,
    "leftMargin": 31.7,
    "rightMargin": 31.7,
    "lineHeight": 6.0
  }
 */
public class PageSetup extends SpecObject {
  /**
   * The type numbers match the cases in SpecObject.applySpec: 12 text, 4 integer, 6 float.
   */
  static private PropertySpec[] defaultSpecs = {
    new PropertySpec("size", 12, true), // A4
    new PropertySpec("rotate", 4),
    new PropertySpec("head", 6),
    new PropertySpec("foot", 6),
    new PropertySpec("leftMargin", 6),
    new PropertySpec("rightMargin", 6),
    new PropertySpec("lineHeight", 6),};

  public PageSetup() {
    super(defaultSpecs);
    setSize("A4");
    setRotate(0);
  }

  public void setSize(String size) {
    // A null size is ignored, keeping the current value.
    if (size != null)
      set("size", size);
  }
  public String getSize() {
    return getStringOr("size", "A4");
  }
  public void setRotate(int rotate) {
    set("rotate", new Integer(rotate));
  }
  public int getRotate() {
    // Reads without a default, relying on the constructor having stored 0.
    return getInt("rotate");
  }
  public float getHead() {
    return getFloat("head", 25.4f);
  }
  public void setHead(float head) {
    set("head", new Float(head));
  }
  public float getFoot() {
    return getFloat("foot", 25.4f);
  }
  public void setFoot(float foot) {
    set("foot", new Float(foot));
  }
  public float getLeftMargin() {
    return getFloat("leftMargin", 31.7f);
  }
  public void setLeftMargin(float leftMargin) {
    set("leftMargin", new Float(leftMargin));
  }
  public float getRightMargin() {
    return getFloat("rightMargin", 31.7f);
  }
  public void setRightMargin(float rightMargin) {
    set("rightMargin", new Float(rightMargin));
  }
  public float getLineHeight() {
    return getFloat("lineHeight", 6f);
  }
  public void setLineHeight(float lineHeight) {
    set("lineHeight", new Float(lineHeight));
  }

}

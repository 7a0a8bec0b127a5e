/*
 * Describes a result column taken from an XPath location step, setting type, precision, scale and
 * display size from the step and then its name, nullability and ordinal. The step type -80298029
 * is stored as 2000 before the switch.
 */
package com.valsalia.sql;

import com.valsalia.xml.xpath.LocationStep;
import java.sql.SQLException;

class XPathColumn extends UnitResult
{
  private int displaySize;

  int getDisplaySize() {
    return displaySize;
  }

  void setDisplaySize(int displaySize) {
    this.displaySize = displaySize;
  }

  protected XPathColumn(LocationStep step, int ordinal, FormatSettings settings) throws SQLException {
    setType((step.type == -80298029) ? 2000 : step.type);
    // For cases 8, 2 and 3, a positive scale with room for one more character turns the column
    // into type 2: scale 2 and display size 10 give precision 10 and display size 9.
    switch (count()) {
      
      case 8:
        if (step.scale > 0 && step.displaySize > step.scale + 1) {
          setType(2);
          setDisplaySize(step.displaySize);
          setScale(step.scale);
          setPrecision(step.displaySize);
          if (getScale() > 0)
            setDisplaySize(getDisplaySize() - 1); 
          break;
        }
        // without a usable scale a double keeps the 8-byte width below
      case 4:
      case -5:
        // Precision is 4 only when count() returns 4; case -5, and case 8 falling through, get 8.
        setPrecision((count() == 4) ? 4 : 8);
        break;
      
      case 16:
      case -7:
        setPrecision(1);
        break;

      case 2000:
        setPrecision(4);
        break;

      case 2:
      case 3:
        if (step.scale > 0 && step.displaySize > step.scale + 1) {
          setType(2);
          setDisplaySize(step.displaySize);
          setScale(step.scale);
          setPrecision(step.displaySize);
          if (getScale() > 0)
            setDisplaySize(getDisplaySize() - 1); 
        } else {
          
          // Without a usable scale, the format settings decide the column layout.
          FormattedColumn.applyFormat(this, count(), null, settings);
        } 
        break;
      
      case 12:
        setPrecision(step.displaySize);
        break;
      
      case 91:
      case 92:
      case 93:
        FormattedColumn.applyFormat(this, count(), null, settings);
        break;
    } 

    
    setNullability(1);
    String str = step.getJoined();
    // A truthy step is named with a leading '@'.
    if (step.isTruthy())
      str = new StringBuffer().append('@').append(str).toString(); 
    setValue(str);
    // A positive step kind replaces the ordinal passed in before it is cached.
    if (step.getKind() > 0)
      ordinal = step.getKind(); 
    setCachedHash(ordinal);
    setDefault(step.isMarked());
  }
}

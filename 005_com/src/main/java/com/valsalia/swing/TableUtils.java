/*
 * Sizes JTable columns to their content. Each column gets the widest text of its first rows,
 * measured with the table's font plus a small margin, and that value is set as both its width and
 * its minimum width.
 */
package com.valsalia.swing;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableUtils {
  private TableUtils() {
  }
  // Widens a column to fit the text of its first rows.
  private static void fitColumn(JTable table, int col, int visibleRow){
     if (table == null)
       return;
       TableModel model = table.getModel();
       if (model == null)
         return;
       if (model.getColumnCount()<=col)
         return;
       int maxWidth = 0;

       // At most the model's row count is scanned. A request below 10 rows is raised to 10, or to
       // the row count if that is smaller. For example, visibleRow 3 with 50 rows scans 10 rows,
       // and visibleRow 3 with 5 rows scans 5.
       if (model.getRowCount()<=visibleRow)
         visibleRow = model.getRowCount();
       else{
         if(visibleRow<10){
           visibleRow = Math.min(10, model.getRowCount());
         }
       }
       for (int row = 0; row < visibleRow; row++) {

         Object value = model.getValueAt(row, col);

         if (value != null) {
           int width = textWidth(table.getFont(), value.toString());
           if (maxWidth <width)
             maxWidth = width;
         }
       }
       // Adds five pixels of padding, so a column with no non-null values in the scanned rows ends
       // up 5 wide.
       maxWidth+=5;
       table.getColumnModel().getColumn(col).setWidth(maxWidth);
       table.getColumnModel().getColumn(col).setMinWidth(maxWidth);
  }
  public static void autoFitTable(JTable table){
    TableModel model = table.getModel();
    if(model!=null)
      autoFitColumns(table, model.getRowCount());

  }
  public static void autoFitColumns(JTable table, int visibleRow) {
    for(int x = table.getColumnCount()-1;x>=0;x--){
      fitColumn(table, x, visibleRow);

    }
  }
  /**
   * Shared label used only for getFontMetrics; its text plays no part in the measurement.
   */
  public static JLabel measureLabel = new JLabel("aaaa");
  public static int textWidth(Font font,String s){
    return measureLabel.getFontMetrics(font).stringWidth(s);

  }

}

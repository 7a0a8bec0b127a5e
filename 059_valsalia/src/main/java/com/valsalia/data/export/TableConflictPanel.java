/*
 * Shows the target tables that the export registry marks as already existing and lets the user
 * choose how each is handled. refreshLists fills the left list with every TableRef from
 * exportRegistry that passes isPrimaryValid. Selecting entries there fills the right list with the
 * TableMappings that write into them, via getItemList. The drop, delete-records and do-nothing
 * buttons write status codes 0, 1 and 2 onto the selected TableRefs. After a yes/no confirmation,
 * the two remove buttons pass mappings to exportRegistry.removeItems, while onFilterChanged and
 * onFlagChanged keep both lists in step when mappings change elsewhere.
 */
package com.valsalia.data.export;

import com.valsalia.ui.PanelKind;
import com.valsalia.ui.util.ListUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;

public class TableConflictPanel extends BasePanel
{
   public TableConflictPanel()
   {
      initComponents();
   }

   protected void initialize(TableExporter tableExporter)
   {
      // The base setup runs before refreshLists, which reads exportRegistry to rebuild both lists.
      super.initialize(tableExporter);
      refreshLists();
   }

   private void refreshLists()
   {
      // The renderer is replaced on every refresh. Tables that pass isPrimaryValid are drawn in
      // red, including ones added later through onFilterChanged.
      exportedList.setCellRenderer(new DefaultListCellRenderer()
      {
         public Component getListCellRendererComponent(JList jList,
                                          Object object,
                                          int index,
                                          boolean isSelected,
                                          boolean cellHasFocus)
         {
            Component component = super.getListCellRendererComponent(jList, object, index, isSelected,
                cellHasFocus);
            // Every cell is cast to TableRef, so only TableRef values may be placed in
            // exportedList.
            TableRef tableref = (TableRef) object;
            if (tableref.isPrimaryValid())
               component.setForeground(TableExporter.RED_COLOR);
            return component;
         }
      });
      // Only tables passing isPrimaryValid are listed. For example, a registry holding three
      // tables of which one passes yields a one-row list.
      ListUtil.clear(exportedList);
      Iterator iterator = exportRegistry.iterateTables();
      while (iterator.hasNext())
      {
         TableRef tableref = (TableRef) iterator.next();
         if (tableref.isPrimaryValid())
            ListUtil.addElement(exportedList, tableref);
      }

      // The target list is emptied and every action button disabled, so no button stays enabled
      // while nothing is selected; the selection listeners enable them again.
      ListUtil.clear(targetList);
      removeTablesButton.setEnabled(false);
      removeSelectedButton.setEnabled(false);
      deleteRecordsButton.setEnabled(false);
      dropTableButton.setEnabled(false);
      doNothingButton.setEnabled(false);
   }

   private void initComponents()
   {
      descriptionLabel = new JLabel();
      exportedListScroll = new JScrollPane();
      exportedList = new JList(new DefaultListModel());
      targetListScroll = new JScrollPane();
      targetList = new JList(new DefaultListModel());
      removeTablesButton = new JButton();
      dropTableButton = new JButton();
      deleteRecordsButton = new JButton();
      existsTargetLabel = new JLabel();
      exportedExistsLabel = new JLabel();
      removeSelectedButton = new JButton();
      doNothingButton = new JButton();
      descriptionLabel.setForeground(new Color(0, 153, 153));
      descriptionLabel
          .setText("<html>In your export configs,there are some taget tables have exists,please assign how to handle the table.If you don't assign,it will exported the data to the target table directly.</html>");
      // Selection in the left list drives both the right list and the enabled state of four action
      // buttons. Selection in the right list only drives removeSelectedButton.
      exportedList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent listselectionevent)
         {
            onExportSelectionChanged(listselectionevent);
         }
      });
      exportedListScroll.setViewportView(exportedList);
      targetList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent listselectionevent)
         {
            onTargetSelectionChanged(listselectionevent);
         }
      });
      targetListScroll.setViewportView(targetList);
      removeTablesButton.setText("Remove tables which export to target");
      removeTablesButton.setPreferredSize(new Dimension(287, 25));
      removeTablesButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent actionevent)
         {
            removeExportedConfigs(actionevent);
         }
      });
      dropTableButton.setLabel("Drop arget table before export data");
      dropTableButton.setPreferredSize(new Dimension(287, 25));
      dropTableButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent actionevent)
         {
            onDropTableSelected(actionevent);
         }
      });
      deleteRecordsButton.setLabel("Delete target records fefore export");
      deleteRecordsButton.setPreferredSize(new Dimension(287, 25));
      deleteRecordsButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent actionevent)
         {
            onDeleteRecordsSelected(actionevent);
         }
      });
      existsTargetLabel.setText("Exists Target Table");
      exportedExistsLabel.setText("Table Exported Exists Table");
      removeSelectedButton.setText("Remove the selected export tables");
      removeSelectedButton.setPreferredSize(new Dimension(287, 25));
      removeSelectedButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent actionevent)
         {
            deleteSelectedTargets(actionevent);
         }
      });
      doNothingButton.setLabel("Do nothing for target just export(Default)");
      doNothingButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent actionevent)
         {
            onDoNothingSelected(actionevent);
         }
      });
      // Sizes are given as minimum, preferred and maximum, where -1 and -2 ask for the component's
      // default and preferred size and 32767 lets it stretch. The exported list sits on the left,
      // and the buttons and target list stack on the right.
      GroupLayout grouplayout = new GroupLayout(this);
      setLayout(grouplayout);
      grouplayout.setHorizontalGroup(grouplayout.createParallelGroup(1).add(grouplayout
          .createSequentialGroup().addContainerGap().add(grouplayout.createParallelGroup(1).add(
          descriptionLabel, -1, 553, 32767).add(grouplayout.createSequentialGroup().add(
          grouplayout.createParallelGroup(2).add(
          1,
          grouplayout.createSequentialGroup().add(exportedListScroll, -2, 250, -2)
              .addPreferredGap(0).add(
              grouplayout.createParallelGroup(1).add(deleteRecordsButton, -1, -1, 32767).add(
              dropTableButton, 0, 0, 32767).add(doNothingButton, -1, 287, 32767).add(
              2,
              removeTablesButton, 0, 0, 32767)
                  .add(removeSelectedButton, -1, -1, 32767).add(exportedExistsLabel).add(
              targetListScroll, -1, 287, 32767))).add(1,
          existsTargetLabel)).addContainerGap()))));
      grouplayout.setVerticalGroup(grouplayout.createParallelGroup(1).add(
          grouplayout.createSequentialGroup().add(descriptionLabel, -2, 47, -2).add(20, 20, 20)
              .add(
              grouplayout.createParallelGroup(3).add(existsTargetLabel).add(exportedExistsLabel))
              .addPreferredGap(0).add(
              grouplayout.createParallelGroup(1).add(
              grouplayout.createSequentialGroup().add(targetListScroll, -2, 150, -2)
                  .addPreferredGap(0).add(removeSelectedButton, -2, 30, -2).addPreferredGap(0)
                  .add(removeTablesButton, -2, 30, -2).add(22, 22, 22).add(
                  doNothingButton, -2, 0, -2).addPreferredGap(0).add(dropTableButton, -2, 0, -2)
                  .addPreferredGap(0, -1, 32767).add(deleteRecordsButton, -2, 0, -2)).add(
              exportedListScroll, -1, 346, 32767)).add(46, 46, 46)));
   }

   /**
    * Removes exactly the mappings selected in the right list, unlike removeExportedConfigs, which
    * removes every mapping of the selected tables.
    */
   private void deleteSelectedTargets(ActionEvent actionevent)
   {
      Object selectedValues[] = targetList.getSelectedValues();
      if (selectedValues.length == 0)
      {
         // Message type 0 shows an error dialog, and an empty selection returns without touching
         // the registry.
         JOptionPane.showMessageDialog(this, "You haven't select any element to operate", "Error",
             0);
         return;
      }
      int i = JOptionPane
          .showConfirmDialog(
          this,
          "<html>Do you really want to delete the configs which exported to the target tables you selected?</html>",
          "Confirm", 0);
      // 0 is the Yes answer of the yes/no dialog. Any other answer, including closing the dialog,
      // leaves the registry unchanged.
      if (i == 0)
         exportRegistry.removeItems(selectedValues);
   }

   private void onDoNothingSelected(ActionEvent actionevent)
   {
      applyAction(2);
   }

   private void onExportSelectionChanged(ListSelectionEvent listselectionevent)
   {
      Object selectedValues[] = exportedList.getSelectedValues();
      boolean hasSelection = selectedValues.length > 0;
      // Delete and drop need both a selection and their flag. For example, with two tables
      // selected and canDropTable false, drop stays disabled while do-nothing and remove-tables
      // are enabled.
      deleteRecordsButton.setEnabled(hasSelection && canDeleteRecords);
      dropTableButton.setEnabled(hasSelection && canDropTable);
      doNothingButton.setEnabled(hasSelection);
      removeTablesButton.setEnabled(hasSelection);
      // show the export configs that write into the selected target tables
      ListUtil.clear(targetList);
      // The right list holds each selected table's mappings appended in selection order;
      // deselecting everything leaves it empty.
      for (int i = 0; i < selectedValues.length; i++)
      {
         TableRef tableref = (TableRef) selectedValues[i];
         ListUtil.addElements(targetList, exportRegistry.getItemList(tableref));
      }

   }

   private void onTargetSelectionChanged(ListSelectionEvent listselectionevent)
   {
      // Only the remove-selected button depends on this list; the other actions follow the left
      // list.
      boolean hasSelection = targetList.getSelectedValues().length > 0;
      removeSelectedButton.setEnabled(hasSelection);
   }

   private void onDeleteRecordsSelected(ActionEvent actionevent)
   {
      applyAction(1);
   }

   private void onDropTableSelected(ActionEvent actionevent)
   {
      applyAction(0);
   }

   /**
    * Writes the code (0 drop, 1 delete records, 2 do nothing) to every selected table at once,
    * with no confirmation. An empty selection changes nothing.
    */
   private void applyAction(int i)
   {
      Object selectedValues[] = exportedList.getSelectedValues();
      for (int j = 0; j < selectedValues.length; j++)
      {
         TableRef tableref = (TableRef) selectedValues[j];
         tableref.setStatus(i);
      }

   }

   /**
    * Gathers all mappings of every selected table and removes them in a single removeItems call.
    * For example, two tables with two and three mappings remove five.
    */
   private void removeExportedConfigs(ActionEvent actionevent)
   {
      Object selectedValues[] = exportedList.getSelectedValues();
      if (selectedValues.length == 0)
      {
         JOptionPane.showMessageDialog(this, "You haven't select any element to operate", "Error",
             0);
         return;
      }
      int i = JOptionPane.showConfirmDialog(this,
          "Do you really want all configs which exported to your table", "Confirm", 0);
      if (i == 0)
      {
         List list = new ArrayList();
         for (int j = 0; j < selectedValues.length; j++)
         {
            TableRef tableref = (TableRef) selectedValues[j];
            list.addAll(exportRegistry.getItemList(tableref));
         }

         exportRegistry.removeItems(list.toArray(new TableMapping[0]));
      }
   }

   public PanelKind getPanelType()
   {
      return PanelKind.TABLE_CONFLICT;
   }

   public Object getValue()
       throws Exception
   {
      // The panel produces no value of its own; choices are stored on the TableRef objects through
      // setStatus.
      return null;
   }

   /**
    * A table not yet listed is appended to the left list. If it is listed and selected, the new
    * mapping appears on the right at once; an unselected listed table needs nothing, because its
    * mappings are loaded when it is next selected. Always returns false.
    */
   public boolean onFilterChanged(TableMapping tablemapping, TableRef tableref)
   {
      int i = ListUtil.indexOf(exportedList, tableref);
      if (i < 0)
         ListUtil.addElement(exportedList, tableref);
      else
      if (ListUtil.isSelectedIndex(exportedList, i))
         ListUtil.addElement(targetList, tablemapping);
      return false;
   }

   /**
    * The mapping leaves the right list, and when flag is true its filter table also leaves the
    * left list. The repaint makes the renderer re-evaluate isPrimaryValid for each remaining cell.
    * Always returns false.
    */
   public boolean onFlagChanged(TableMapping tablemapping, boolean flag)
   {
      ListUtil.removeElement(targetList, tablemapping);
      if (flag)
         ListUtil.removeElement(exportedList, tablemapping.getFilter());
      exportedList.repaint();
      return false;
   }

   /**
    * The delete and drop buttons are enabled only when their flag is true and a table is selected;
    * both flags start false.
    */
   private boolean canDeleteRecords = false;
   private boolean canDropTable = false;
   private JList exportedList;
   private JButton doNothingButton;
   private JLabel descriptionLabel;
   private JLabel existsTargetLabel;
   private JLabel exportedExistsLabel;
   private JScrollPane exportedListScroll;
   private JScrollPane targetListScroll;
   private JButton removeTablesButton;
   private JButton removeSelectedButton;
   private JButton deleteRecordsButton;
   private JButton dropTableButton;
   private JList targetList;
}

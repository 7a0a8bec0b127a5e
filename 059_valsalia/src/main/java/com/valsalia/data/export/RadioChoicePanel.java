/*
 * Shows a list of ExportOptions as a single-choice group of radio buttons and reports which one is
 * chosen. The constructor collects the items and then builds one button per item. It uses a
 * one-column layout for up to 12 items and a two-column layout above that. The buttons list stays
 * index-aligned with the items list, and getValue uses that alignment to map the selected button
 * back to its item. Reading the value also disables every button in the current group.
 */
package com.valsalia.data.export;

import com.valsalia.common.CheckResult;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

public class RadioChoicePanel extends BasePanel {
  /**
   * Each layout method replaces this group, so disableButtons only reaches the buttons of the most
   * recent build.
   */
  private ButtonGroup group;
  private JRadioButton optionButton1;
  private JRadioButton optionButton2;
  private JRadioButton optionButton3;
  private JRadioButton optionButton4;
  private JRadioButton optionButton5;
  private JRadioButton optionButton6;
  private JRadioButton optionButton7;
  /**
   * Parallel to items: button i shows items.get(i).toString(). The list is cleared and refilled
   * whenever the layout is rebuilt.
   */
  List buttons = new ArrayList();
  /**
   * Holds ExportOptions in insertion order, and that order decides the button order and which
   * button starts selected.
   */
  List items = new ArrayList();

  /**
   * Every element must be an ExportOptions, or the cast throws ClassCastException. An empty list
   * gives a panel with no buttons, for which getValue returns null.
   */
  public RadioChoicePanel(List itemList) {
    for (int counter = 0; counter < itemList.size(); counter++) {
      addItem((ExportOptions) itemList.get(counter));
    }
    rebuildButtons();
  }

  /**
   * Builds seven placeholder buttons in a fixed two-column grid, with odd-numbered buttons on the
   * left and even-numbered on the right. Only optionButton1 is added to the group.
   */
  private void initFixedButtons() {
    this.group = new ButtonGroup();
    this.optionButton1 = new JRadioButton();
    this.optionButton2 = new JRadioButton();
    this.optionButton3 = new JRadioButton();
    this.optionButton4 = new JRadioButton();
    this.optionButton5 = new JRadioButton();
    this.optionButton6 = new JRadioButton();
    this.optionButton7 = new JRadioButton();

    this.group.add(this.optionButton1);
    this.optionButton1.setText("jRadioButton1");
    this.optionButton1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton1.setMargin(new Insets(0, 0, 0, 0));

    this.optionButton2.setText("jRadioButton2");
    this.optionButton2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton2.setMargin(new Insets(0, 0, 0, 0));

    this.optionButton3.setText("jRadioButton3");
    this.optionButton3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton3.setMargin(new Insets(0, 0, 0, 0));

    this.optionButton4.setText("jRadioButton4");
    this.optionButton4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton4.setMargin(new Insets(0, 0, 0, 0));

    this.optionButton5.setText("jRadioButton5");
    this.optionButton5.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton5.setMargin(new Insets(0, 0, 0, 0));

    this.optionButton6.setText("jRadioButton6");
    this.optionButton6.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton6.setMargin(new Insets(0, 0, 0, 0));

    this.optionButton7.setText("jRadioButton7");
    this.optionButton7.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.optionButton7.setMargin(new Insets(0, 0, 0, 0));

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);

    // Horizontal: a 49px gap, then the left column (1, 3, 5, 7) trailing-aligned with button 1
    // preferring 147px, a 44px gap, the right column (2, 4, 6) with button 2 preferring 149px,
    // then a container gap of at least 69px. -1 means default size, and 32767 lets a component
    // stretch.
    layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(49, 49, 49).add(layout.createParallelGroup(2, false).add(1, this.optionButton5, -1, -1, 32767).add(1, this.optionButton3, -1, -1, 32767).add(1, this.optionButton1, -1, 147, 32767).add(1, this.optionButton7, -1, -1, 32767)).add(44, 44, 44).add(layout.createParallelGroup(1, false).add(this.optionButton6, -1, -1, 32767).add(this.optionButton4, -1, -1, 32767).add(this.optionButton2, -1, 149, 32767)).addContainerGap(69, 32767)));

    // Vertical: a 32px top gap, then rows 1/2, 3/4 and 5/6 aligned on baseline with 14, 16 and
    // 14px between them, and button 7 alone in the last row.
    layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(32, 32, 32).add(layout.createParallelGroup(3).add(this.optionButton1).add(this.optionButton2)).add(14, 14, 14).add(layout.createParallelGroup(3).add(this.optionButton3).add(this.optionButton4)).add(16, 16, 16).add(layout.createParallelGroup(3).add(this.optionButton5).add(this.optionButton6)).add(14, 14, 14).add(this.optionButton7).addContainerGap(130, 32767)));
  }

  /**
   * Only appends to the list. No button appears for the item until the buttons are rebuilt, which
   * the constructor does once.
   */
  public void addItem(ExportOptions item) {
    this.items.add(item);
  }

  // More than 12 items are laid out in two columns
  private void rebuildButtons() {
    this.buttons.clear();
    // Example: 12 items stay in one column, while 13 switch to two.
    boolean largeLayout = this.items.size() > 12;
    if (!largeLayout)
      layoutFewButtons();
    else
      layoutManyButtons();
  }

  /**
   * Example with 13 items: even indices 0, 2 … 12 (seven buttons) go to the left column and odd
   * indices 1 … 11 (six) to the right. That gives seven rows, and the last row holds only button
   * 12.
   */
  private void layoutManyButtons() {
    JRadioButton[] buttonArray = new JRadioButton[this.items.size()];
    // A fresh group for each build, so selection is exclusive among these new buttons only.
    this.group = new ButtonGroup();
    for (int counter = 0; counter < this.items.size(); counter++) {
      ExportOptions item = (ExportOptions) this.items.get(counter);
      JRadioButton currentButton = new JRadioButton();
      this.buttons.add(currentButton);
      // Index 0 starts selected, so getValue has a result before the user clicks anything.
      currentButton.setSelected(counter == 0);
      currentButton.setText(item.toString());
      currentButton.setMargin(new Insets(0, 0, 0, 0));
      currentButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.group.add(currentButton);
      buttonArray[counter] = currentButton;
    }
    //初始化所有子组件的位置值
    GroupLayout layout = new GroupLayout(this);
    GroupLayout.ParallelGroup leftParallelGroup = layout.createParallelGroup(2, false);
    GroupLayout.ParallelGroup rightParallelGroup = layout.createParallelGroup(1, false);

    for (int counter = 0; counter < buttonArray.length; counter++) {
      if (counter == 0) {
        // The first button in each column carries the preferred width (147px left, 149px right).
        // Later buttons use the default size, and all of them may stretch up to 32767.
        leftParallelGroup = leftParallelGroup.add(1, buttonArray[counter], -1, 147, 32767);
      } else if (counter == 1) {
        rightParallelGroup = rightParallelGroup.add(buttonArray[counter], -1, 149, 32767);
      } else if (counter % 2 == 0)
        leftParallelGroup = leftParallelGroup.add(1, buttonArray[counter], -1, -1, 32767);
      else
        rightParallelGroup = rightParallelGroup.add(buttonArray[counter], -1, -1, 32767);
    }
    GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup().add(32, 32, 32);

    for (int counter = 0; counter < buttonArray.length; counter += 2) {
      JRadioButton leftButton = null;
      JRadioButton rightButton = null;
      leftButton = buttonArray[counter];
      // With an odd count the final row has no right partner, so its left button is added alone.
      if (counter + 1 < buttonArray.length) {
        rightButton = buttonArray[(counter + 1)];
      }
      if ((leftButton != null) && (rightButton != null))
        verticalGroup = verticalGroup.add(layout.createParallelGroup(3).add(leftButton).add(rightButton));
      else
        verticalGroup = verticalGroup.add(leftButton);
      // A 16px gap follows every row, the last one included, before the bottom container gap of at
      // least 130px.
      verticalGroup = verticalGroup.add(16, 16, 16);
    }
    GroupLayout.SequentialGroup finalVerticalGroup = verticalGroup.addContainerGap(130, 32767);

    layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(52, 52, 52).add(leftParallelGroup).add(52, 52, 52).add(rightParallelGroup).addContainerGap(69, 32767)));

    layout.setVerticalGroup(layout.createParallelGroup(1).add(finalVerticalGroup));
    // The layout is installed only after both groups are complete, and validate then lays the
    // panel out again.
    setLayout(layout);
    validate();
  }

  /**
   * Lays out one column whose left edge is 22px from the panel, with a 25px vertical gap before
   * each button. Example with 3 items: 25, button 0, 25, button 1, 25, button 2, then a bottom gap
   * of at least 185px.
   */
  private void layoutFewButtons() {
    GroupLayout layout = new GroupLayout(this);
    this.group = new ButtonGroup();
    GroupLayout.ParallelGroup horizontalRoot = layout.createParallelGroup(1);
    GroupLayout.SequentialGroup horizontalSequence = layout.createSequentialGroup().add(22, 22, 22);
    GroupLayout.ParallelGroup buttonColumn = layout.createParallelGroup(2, false);
    GroupLayout.ParallelGroup verticalRoot = layout.createParallelGroup(1);
    GroupLayout.SequentialGroup verticalSequence = layout.createSequentialGroup();

    this.buttons.clear();
    for (int counter = 0; counter < this.items.size(); counter++) {
      ExportOptions item = (ExportOptions) this.items.get(counter);
      JRadioButton button = new JRadioButton();
      this.buttons.add(button);
      button.setSelected(counter == 0);
      button.setText(item.toString());
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.group.add(button);
      if (counter == 0) {
        // The first button keeps its default width, and the rest prefer 262px. All of them may
        // stretch up to 32767.
        buttonColumn = buttonColumn.add(1, button, -1, -1, 32767);
      } else {
        buttonColumn = buttonColumn.add(1, button, -1, 262, 32767);
      }

      verticalSequence = verticalSequence.add(25, 25, 25).add(button);
    }

    layout.setHorizontalGroup(horizontalRoot.add(horizontalSequence.add(buttonColumn).addContainerGap(31, 32767)));

    layout.setVerticalGroup(verticalRoot.add(verticalSequence.addContainerGap(185, 32767)));
    setLayout(layout);
    validate();
  }

  /**
   * Always reports OK, whatever the selection.
   */
  public CheckResult checkReady() {
    return CheckResult.OK;
  }

  /**
   * Disables every button before reading, so after the first call the choice can no longer change.
   * Returns the item at the index of the first selected button, or null when no button is
   * selected, for example when there are no items.
   */
  public Object getValue()
    throws Exception {
    disableButtons();
    for (int counter = 0; counter < this.buttons.size(); counter++) {
      if (((JRadioButton) this.buttons.get(counter)).isSelected()) {
        return this.items.get(counter);
      }

    }

    return null;
  }

  /**
   * Walks the current ButtonGroup rather than the buttons list; after a rebuild both hold the same
   * buttons.
   */
  private void disableButtons() {
    for (Enumeration elements = this.group.getElements(); elements.hasMoreElements(); ) {
      AbstractButton button = (AbstractButton) elements.nextElement();
      button.setEnabled(false);
    }
  }

  /**
   * Locks the buttons the same way getValue does, without reading the selection.
   */
  protected void lockSelection() {
    disableButtons();
  }

  /**
   * Ignores the notification and returns false. onFlagChanged below behaves the same way.
   */
  public boolean onFilterChanged(TableMapping mapping, TableRef tableRef) {
    return false;
  }

  public boolean onFlagChanged(TableMapping mapping, boolean flag) {
    return false;
  }
}

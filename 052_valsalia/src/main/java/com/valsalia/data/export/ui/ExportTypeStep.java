/*
 * Presents the available export types as one group of radio buttons and hands the chosen type to
 * the session status. The constructor collects the links of every registry it is given into
 * exportTypes. It then builds one button per link, in the same order, into typeButtons, so index i
 * of both lists refers to the same type; up to 12 types go in one column and more go in two. The
 * wizard calls getLabel, which records the selected link, and then getValue, which stores that
 * link in the status. reset reselects the stored config when the step is shown again, and both
 * getValue and reset disable the buttons once the target reports a source connection.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.exporter.ExportSettings2;
import com.valsalia.data.export.exporter.ExportTarget;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.schema.LinkRegistry;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

public class ExportTypeStep extends AbstractMappingPanel {
  /**
   * Export target taken from the session; lockButtons asks it whether a source connection exists
   * before disabling the type buttons.
   */
  ExportTarget selectionState = null;
  /**
   * Session status read once in the constructor; getValue writes the chosen link into it through
   * setConfig.
   */
  private ExportSettings2 exporter = null;
  /**
   * Radio buttons kept in the same order as exportTypes and rebuilt by each layout method;
   * findSelectedType and reset depend on that index match.
   */
  List typeButtons = new ArrayList ();
  /**
   * Links from all registries given to the constructor, in registry order and then link order;
   * duplicates are kept because addAll does not filter.
   */
  private List exportTypes = new ArrayList ();
  private Link selectedType = null;//表示选中的ExportType
  private ButtonGroup typeGroup;
  private JRadioButton typeButton1;
  private JRadioButton typeButton2;
  private JRadioButton typeButton3;
  private JRadioButton typeButton4;
  private JRadioButton typeButton5;
  private JRadioButton typeButton6;
  private JRadioButton typeButton7;

  public ExportTypeStep(ExportSession context, List types) {
    super(context);
    selectionState = context.getTarget();
    exporter = context.getStatus();

    // Each element must be a LinkRegistry or the cast throws ClassCastException; an empty list
    // produces no types and no buttons, so getLabel can never return null.
    for (int i = 0; i < types.size(); i++) {
      this.loadTypes((LinkRegistry) types.get(i));
    }
    this.rebuildLayout();
  }

  //固定七个按钮的静态布局
  private void buildFixedLayout() {
    typeGroup = new ButtonGroup();
    typeButton1 = new JRadioButton();
    typeButton2 = new JRadioButton();
    typeButton3 = new JRadioButton();
    typeButton4 = new JRadioButton();
    typeButton5 = new JRadioButton();
    typeButton6 = new JRadioButton();
    typeButton7 = new JRadioButton();

    typeGroup.add(typeButton1);
    typeButton1.setText("jRadioButton1");
    typeButton1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton1.setMargin(new Insets(0, 0, 0, 0));

    typeButton2.setText("jRadioButton2");
    typeButton2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton2.setMargin(new Insets(0, 0, 0, 0));

    typeButton3.setText("jRadioButton3");
    typeButton3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton3.setMargin(new Insets(0, 0, 0, 0));

    typeButton4.setText("jRadioButton4");
    typeButton4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton4.setMargin(new Insets(0, 0, 0, 0));

    typeButton5.setText("jRadioButton5");
    typeButton5.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton5.setMargin(new Insets(0, 0, 0, 0));

    typeButton6.setText("jRadioButton6");
    typeButton6.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton6.setMargin(new Insets(0, 0, 0, 0));

    typeButton7.setText("jRadioButton7");
    typeButton7.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    typeButton7.setMargin(new Insets(0, 0, 0, 0));
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(49, 49, 49)
        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
          .add(GroupLayout.LEADING, typeButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(GroupLayout.LEADING, typeButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(GroupLayout.LEADING, typeButton1, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
          .add(GroupLayout.LEADING, typeButton7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .add(44, 44, 44)
        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
          .add(typeButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(typeButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(typeButton2, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE))
        .addContainerGap(69, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(32, 32, 32)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(typeButton1)
          .add(typeButton2))
        .add(14, 14, 14)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(typeButton3)
          .add(typeButton4))
        .add(16, 16, 16)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(typeButton5)
          .add(typeButton6))
        .add(14, 14, 14)
        .add(typeButton7)
        .addContainerGap(130, Short.MAX_VALUE))
    );


  }

  /**
   * Appends this registry's links without clearing earlier ones; they only get buttons when
   * rebuildLayout runs, which happens in the constructor.
   */
  public void loadTypes(LinkRegistry reader) {
    exportTypes.addAll(reader.getLinks());
  }

  /**
   * 根据类型数量选择单列或双列布局.
   */
  private void rebuildLayout() {
    // Dropping the old buttons first keeps typeButtons index-aligned with exportTypes for the new
    // layout.
    typeButtons.clear();
    // Twelve or fewer types, including none, use the single column; 13 or more switch to two
    // columns.
    if (!(exportTypes.size() > 12)) {
      ////////用于类型较少时单列纵向布局////////      
      this.layoutFewTypes();
    }
    else {
      ////////用于多个类型文本框纵向双列的情况布局////////
      this.layoutManyTypes();
    }

  }

  private void layoutManyTypes() {
    // This branch runs only with at least 13 types, so the i == 0 and i == 1 cases below are both
    // reached.
    JRadioButton buttons[] = new JRadioButton[exportTypes.size()];
    // A fresh group makes the new buttons mutually exclusive, and lockButtons later disables the
    // members of this group.
    typeGroup = new ButtonGroup();
    for (int i = 0; i < exportTypes.size(); i++) {
      Link d = (Link) exportTypes.get(i);
      JRadioButton button = new JRadioButton();
      typeButtons.add(button);
      // Only the first button starts selected, so a selection exists from the start and getLabel
      // passes unless the user picks another type.
      button.setSelected(i == 0);
      button.setText(d.toString());
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      typeGroup.add(button);
      buttons[i] = button;
    }


    //水平方向分为两列, 偶数下标在左列, 奇数下标在右列
    GroupLayout layout = new GroupLayout(this);
    GroupLayout.ParallelGroup parallel1 = layout.createParallelGroup(GroupLayout.TRAILING, false);
    GroupLayout.ParallelGroup parallel2 = layout.createParallelGroup(GroupLayout.LEADING, false);
    // Even indexes fill the left column and odd ones the right; for example, 13 types put 7
    // buttons on the left (0, 2, ..., 12) and 6 on the right.
    for (int i = 0; i < buttons.length; i++) {
      // The first button of each column gets a preferred width (147 on the left, 149 on the
      // right); the rest use their default size.
      if (i == 0) {
        parallel1 = parallel1.add(
          GroupLayout.LEADING, buttons[i], GroupLayout.DEFAULT_SIZE,
          147, Short.MAX_VALUE);
      }
      else if (i == 1) {
        parallel2 = parallel2.add(
          buttons[i], GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE);
      }
      else if (i % 2 == 0) {
        parallel1 = parallel1.add(
          GroupLayout.LEADING, buttons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
      }
      else {
        parallel2 = parallel2.add(
          buttons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
      }
    }
    //垂直方向每行放两个按钮
    GroupLayout.SequentialGroup sg = layout.createSequentialGroup();
    sg.add(32, 32, 32);
    // Walks the buttons in pairs: the i++ at the end of the body, together with the loop's own
    // increment, moves i forward by two, so each row puts buttons i and i+1 on a shared baseline.
    for (int i = 0; i < buttons.length; i++) {
      JRadioButton button1 = null;
      JRadioButton button2 = null;
      button1 = buttons[i];
      if (i + 1 < buttons.length) {
        button2 = buttons[i + 1];
      }
      // With an odd count the last button has no partner and sits alone in the final row; for 13
      // types that is button 12, in row 7.
      if (button1 == null || button2 == null) {
        sg = sg.add(button1);
      }
      else {
        GroupLayout.ParallelGroup hp = layout.createParallelGroup(GroupLayout.BASELINE);
        hp = hp.add(button1);
        hp = hp.add(button2);
        sg = sg.add(hp);
      }
      sg = sg.add(16, 16, 16);
      i++;
    }
    sg = sg.addContainerGap(130, Short.MAX_VALUE);
    ////////////开始布局////////////
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(
        layout.createSequentialGroup()
        .add(52, 52, 52)
        .add(parallel1)
        .add(52, 52, 52)
        .add(parallel2)
        .addContainerGap(69, Short.MAX_VALUE)
      ));
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(sg));
    //////////////结束布局//////////////////////
    setLayout(layout);
    validate();
  }

  /**
   * Single-column layout: buttons are stacked in list order with 25 pixels above each one and a
   * 22-pixel left margin.
   */
  private void layoutFewTypes() {
    GroupLayout layout = new GroupLayout(this);
    typeGroup = new ButtonGroup();
    GroupLayout.ParallelGroup parallel = layout.createParallelGroup(GroupLayout.LEADING);
    GroupLayout.SequentialGroup sequential = layout.createSequentialGroup();
    sequential.add(22, 22, 22);
    GroupLayout.ParallelGroup parallel1 = layout.createParallelGroup(GroupLayout.TRAILING, false);
    GroupLayout.ParallelGroup parallel2 = layout.createParallelGroup(GroupLayout.LEADING);
    GroupLayout.SequentialGroup sequential2 = layout.createSequentialGroup();
    typeButtons.clear();
    for (int i = 0; i < exportTypes.size(); i++) {
      Link d = (Link) exportTypes.get(i);
      JRadioButton button = new JRadioButton();
      typeButtons.add(button);
      button.setSelected(i == 0);
      button.setText(d.toString());
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      typeGroup.add(button);
      // The first button keeps its default preferred width; later buttons prefer 262 pixels.
      if (i == 0) {
        parallel1 = parallel1.add(
          GroupLayout.LEADING, button, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
      }
      else {
        parallel1 = parallel1.add(
          GroupLayout.LEADING, button, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE);
      }
      // Each button adds a 25-pixel gap and then itself, so the rows go down in list order.
      sequential2 = sequential2.add(25, 25, 25).add(button);
    }
    layout.setHorizontalGroup(
      parallel.add(sequential.add(parallel1).addContainerGap(31, Short.MAX_VALUE)));
    layout.setVerticalGroup(
      parallel2.add(sequential2.addContainerGap(185, Short.MAX_VALUE)));
    setLayout(layout);
    validate();
  }

  /**
   * Returns the message the wizard shows when no type is selected, and null otherwise. As a side
   * effect it stores the selected link in selectedType, which getValue reads, so it has to run
   * before getValue.
   */
  public String getLabel() {
    if (!findSelectedType()) { //如果还没有选中
      return "Please select a export type";
    }
    return null;
  }

  /**
   *将选中的ExportType设置到exporter中.
   */
  public Object getValue() {
    // Locking happens before the choice is stored, so once the target has a source connection the
    // type can no longer be changed.
    lockButtons();
    // Stores whatever findSelectedType last recorded; if getLabel was not called first, this is
    // null or an earlier choice.
    exporter.setConfig(selectedType);
    return null;
  }

  /**
   *发现选中的ExportType
   */
  private boolean findSelectedType() {
    // Button i maps to link i because both lists are filled in the same order; the first selected
    // button wins, and the group lets at most one be selected.
    for (int i = 0; i < typeButtons.size(); i++) {
      if (((JRadioButton) typeButtons.get(i)).isSelected()) { //如果有按钮被选中
        selectedType = (Link) exportTypes.get(i); //找到当前选中的ExportType
        return true; //直接返回, 没必要再进行选择
      }
    }
    return false;
  }

  //满足条件时禁用所有类型按钮
  private void lockButtons() {
    // Without a source connection on the target, the buttons stay enabled.
    if (!selectionState.hasSourceConnection()) {
      return;
    }
    // Walks the current group, which holds the buttons created by the most recent layout.
    Enumeration buttonEnum = typeGroup.getElements();
    while (buttonEnum.hasMoreElements()) {
      ((AbstractButton) buttonEnum.nextElement()).setEnabled(false);
    }
  }

  protected void reset() {
    // Selects the button whose link is the same object (==, not equals) as the session's stored
    // config; if none matches, the current selection stays. Selecting one button in the group
    // clears the others.
    for (int i = 0; i < typeButtons.size(); i++) {
      JRadioButton btn = ((JRadioButton) typeButtons.get(i));
      if ((Link) exportTypes.get(i)
          == context.getStatus().getConfig()) {
        btn.setSelected(true);
      }
    }
    // Locking again here covers a return to this step after a source connection has been made.
    lockButtons();
  }
}

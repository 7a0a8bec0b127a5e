/*
 * Drives a six-step export wizard. A fixed left column lists the step names over an image, a
 * bottom bar holds Help, Prior and Next, and the center shows the current step panel. Step panels
 * are built lazily by index on first visit, cached in items, and reset on every display. Next asks
 * the current step for an error message through getLabel and shows it in a dialog if there is one;
 * otherwise it commits through getValue and advances only if that call does not throw. Prior moves
 * back without checks, and selectionChanged swaps the center child and updates which buttons are
 * enabled.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportConfig;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.panel.ImagePanel;
import com.valsalia.data.export.value.ResultSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

class WizardPanel extends LabelSelectPanel
{
  private JButton helpButton;
  private JLabel beginExportLabel;
  private JLabel selectTypeLabel;
  private JLabel assignSourceLabel;
  private JLabel assignTargetLabel;
  private JLabel selectTablesLabel;
  private JLabel doExportLabel;
  private JPanel buttonPanel;
  private JPanel imagePanel;
  private JPanel contentPanel;
  private JPanel stepsPanel;
  private JButton nextButton;
  private JButton priorButton;
  private JLabel stepsTitleLabel;

  public WizardPanel(ExportSession session, ExportConfig settings) {
    super(session, settings);
    initComponents();    
    // Labels are listed in step order, matching the indexes getCurrentStep uses to build the
    // panels, and all of them start in plainFont.
    labels = new JLabel[]{
      beginExportLabel, 
      selectTypeLabel, 
      assignSourceLabel, 
      assignTargetLabel, 
      selectTablesLabel,
      doExportLabel
    };
    for(int i = 0; i < labels.length; i++){
      labels[i].setFont(plainFont);
    }
    
    // Step panels are cached here by index as they are first created.
    items = new ArrayList<AbstractMappingPanel> ();
    selectItem(0);
  }

  void selectionChanged() {
    // Prior is disabled on the first step and Next on the last, using the bounds from the
    // inherited firstIndex and lastIndex.
    priorButton.setEnabled(selectedIndex != firstIndex());
    nextButton.setEnabled(selectedIndex != lastIndex());
    
    Component component = getCurrentStep();
    // The last child is the center component: the placeholder contentPanel at first, then the step
    // added by the previous change, because each swap adds the new step last.
    remove(getComponentCount() - 1); //移除当前步骤栏位
    add(component, BorderLayout.CENTER);//加入新步骤
    
    repaint();    
  }
  
  private Component getCurrentStep(){
    int firstIndex = 0;
    AbstractMappingPanel item = null;
    
    // A step visited before is reused, and its reset is called again before it is shown.
    if (items.size() > selectedIndex){
      item = (AbstractMappingPanel) items.get(selectedIndex);
      item.reset();
    }
    else{
      // The local firstIndex is 0, so each test compares selectedIndex directly with 0 through 5.
      if (selectedIndex == 0 - firstIndex){
        item = new ExportModePanel(context);
      }
      else if (selectedIndex == 1 - firstIndex){
        // The type step receives the registries returned by settings.getDrivers().
        item = new ExportTypeStep(context, settings.getDrivers());
      }
      else if (selectedIndex == 2 - firstIndex){
        // Steps 2 and 3 both use JdbcConfigPanel and differ only in the boolean flag, which is
        // true at step 2 and false at step 3.
        item = new JdbcConfigPanel(context, true);
      }
      else if (selectedIndex == 3 - firstIndex){
        item = new JdbcConfigPanel(context, false);
      }
      else if (selectedIndex == 4 - firstIndex){
        item = new TableMappingPanel(context);
      }
      else if (selectedIndex == 5 - firstIndex){
        item = new ExportPanel(context);
      }
      // A new panel is reset once before its first display, just like a reused one.
      item.reset();
      items.add(item);
    }
    return item;
  }
    
  /**
   * Builds the south button bar, the west image panel holding the step labels, and the center
   * placeholder, all within this panel's BorderLayout.
   */
  private void initComponents() {
    buttonPanel = new JPanel();
    helpButton = new JButton();
    priorButton = new JButton();
    nextButton = new JButton();
    // The background image is loaded from a classpath resource.
    imagePanel = new ImagePanel(
      new ImageIcon(getClass().getResource("/com/valsalia/data/export/left4.jpg"))
    );
    stepsTitleLabel = new JLabel();
    stepsPanel = new JPanel();
    selectTypeLabel = new JLabel();
    assignSourceLabel = new JLabel();
    assignTargetLabel = new JLabel();
    selectTablesLabel = new JLabel();
    doExportLabel = new JLabel();
    beginExportLabel = new JLabel();
    contentPanel = new JPanel();

    setLayout(new BorderLayout());

    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setPreferredSize(new Dimension(100, 55));
    helpButton.setText("Help");
    helpButton.setPreferredSize(new Dimension(80, 25));

    priorButton.setText("Prior");
    priorButton.setPreferredSize(new Dimension(80, 25));
    priorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onPriorClicked(evt);
      }
    });

    nextButton.setText("Next");
    nextButton.setPreferredSize(new Dimension(80, 25));
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onNextClicked(evt);
      }
    });

    // The three buttons keep their preferred 80 by 25 size and sit on the right, pushed there by a
    // flexible leading gap.
    GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanelLayout.setHorizontalGroup(
      buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(GroupLayout.TRAILING, buttonPanelLayout.createSequentialGroup()
        .addContainerGap(232, Short.MAX_VALUE)
        .add(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .add(88, 88, 88)
        .add(priorButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .add(18, 18, 18)
        .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .add(56, 56, 56))
    );
    buttonPanelLayout.setVerticalGroup(
      buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(buttonPanelLayout.createSequentialGroup()
        .addContainerGap(16, Short.MAX_VALUE)
        .add(buttonPanelLayout.createParallelGroup(GroupLayout.BASELINE)
          .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .add(priorButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .add(helpButton, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
    add(buttonPanel, BorderLayout.SOUTH);

    imagePanel.setPreferredSize(new Dimension(122, 100));
    // Style 1 is Font.BOLD, and the title is drawn at size 14.
    stepsTitleLabel.setFont(new Font("宋体", 1, 14));
    stepsTitleLabel.setForeground(new Color(153, 0, 153));
    stepsTitleLabel.setText("Steps");

    stepsPanel.setOpaque(false);

    selectTypeLabel.setText("Select Type");
    selectTypeLabel.setPreferredSize(new Dimension(48, 15));

    assignSourceLabel.setText("Assign Source");

    assignTargetLabel.setText("Assign Target");

    selectTablesLabel.setText("Select Tables");

    doExportLabel.setText("Do Export");

    beginExportLabel.setText("Begin Export");
    // Only the first step's label starts with a border.
    beginExportLabel.setBorder(BorderFactory.createLineBorder(new Color(204, 0, 204), 2));

    GroupLayout stepsPanelLayout = new GroupLayout(stepsPanel);
    stepsPanel.setLayout(stepsPanelLayout);
    stepsPanelLayout.setHorizontalGroup(
      stepsPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(stepsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .add(stepsPanelLayout.createParallelGroup(GroupLayout.LEADING)
          .add(beginExportLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
          .add(selectTypeLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
          .add(assignSourceLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
          .add(assignTargetLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
          .add(selectTablesLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
          .add(doExportLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
        .add(30, 30, 30))
    );
    stepsPanelLayout.setVerticalGroup(
      stepsPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(stepsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .add(beginExportLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(selectTypeLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(assignSourceLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(assignTargetLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(selectTablesLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(doExportLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
        .addContainerGap(223, Short.MAX_VALUE))
    );

    GroupLayout imagePanelLayout = new GroupLayout(imagePanel);
    imagePanel.setLayout(imagePanelLayout);
    imagePanelLayout.setHorizontalGroup(
      imagePanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(imagePanelLayout.createSequentialGroup()
        .add(imagePanelLayout.createParallelGroup(GroupLayout.LEADING)
          .add(stepsTitleLabel, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
          .add(stepsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    imagePanelLayout.setVerticalGroup(
      imagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        imagePanelLayout.createSequentialGroup()
        .add(62, 62, 62)
        .add(stepsTitleLabel)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(stepsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addContainerGap())
    );
    add(imagePanel, BorderLayout.WEST);

    GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
    contentPanel.setLayout(contentPanelLayout);
    // The placeholder prefers 516 by 509 pixels and can shrink to zero; it holds the center only
    // until the first step replaces it.
    contentPanelLayout.setHorizontalGroup(
      contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(0, 516, Short.MAX_VALUE)
    );
    contentPanelLayout.setVerticalGroup(
      contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(0, 509, Short.MAX_VALUE)
    );
    // This must stay the last add() call, because selectionChanged removes the last child to swap the
    // center panel.
    add(contentPanel, BorderLayout.CENTER);
  }

  private void onPriorClicked (ActionEvent event) {
    // Going back skips validation, so nothing on the current step is committed.
    selectItem(selectedIndex -1);
  }

  private void onNextClicked (ActionEvent event) {
    // The wizard advances only when the current step passes commitCurrentStep.
    if (commitCurrentStep()){
      selectItem(selectedIndex +1);
    }
  }

  private boolean commitCurrentStep() {
    // Every step panel must implement ResultSource for this cast to succeed; the panel at
    // selectedIndex is the one currently shown.
    ResultSource item = (ResultSource) items.get(selectedIndex);
    // A non-null label is an error message for the user; null means the step is complete.
    String s = item.getLabel();
    if (s != null) {
      JOptionPane.showMessageDialog(this, s, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else {
      try {
        // getValue is called only for its effect of committing the step into the session, and its
        // return value is ignored; for ExportTypeStep it stores the type that getLabel found just
        // above.
        item.getValue();
        return true  ;
      }
      catch (Exception e) {
        reportError(e);
        return false;
      }
    }    
  }
}

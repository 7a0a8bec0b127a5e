/*
 * A Swing wizard walks the user through a data export in nine steps, shown as a label list on the
 * left and one step panel in the center. Prior and Next move currentStep through goToStep, which
 * highlights that step's label and calls refreshStep to swap in the panel from createStepPanel.
 * Panels are built lazily, one per step, cached in stepPanels at the step's index and reused when
 * the user returns. Next first runs commitStep, which lets the current panel veto the move. It
 * also copies the chosen export type and the source and target connections into the shared
 * TableExporter context that every panel receives.
 */
package com.valsalia.data.export;

import com.valsalia.common.LimitException;
import com.valsalia.common.CheckResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 *
 * 类的说明：这个类就是导出页面，当然有其他页面也会来回的切换。
 *
 *
 */
public class ExportWizardPanel extends JPanel {

    //the export Task basic informations.
    TableExporter context = new TableExporter();

    /**
     * Supplies export types and driver filters to the first three steps. The no-argument
     * constructor leaves it null.
     */
    private DriverRegistry registry;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //the step constant and all components field here.
    private static int firstStep = 0;

    /**
     * Static, like firstStep, so all instances share both bounds. The constructor overwrites this
     * 7 with stepLabels.length - 1, which is 8.
     */
    private static int lastStep = 7;

    /**
     * -1 means no step has been shown yet, which makes goToStep skip resetting a previous label on
     * its first call.
     */
    private int currentStep = -1; //当前显示位于第几步

    /**
     * Indexed by step number in the order of the steps, not in the order the labels are created in
     * initComponents.
     */
    private JLabel[] stepLabels = null;

    /**
     * Plain and current step labels use the same family at size 12; only the weight differs.
     */
    private Font normalFont = new Font("宋体", Font.PLAIN, 12);

    private Font boldFont = new Font("宋体", Font.BOLD, 12);

    /**
     * Same color, thickness and rounded corners as the border initComponents puts on
     * selectTypeLabel, so the first step looks selected from the start.
     */
    private Border selectedBorder = new LineBorder(new Color(204, 0, 204),
            2,
            true);

    private Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

    /**
     * 储存之前步骤页面的容器
     */
    private List stepPanels = null;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //the export task configuration information

    int stepOffset = 1;

    //when the type Options value is changed, we must reMetadata the context.
    ExportOptions selectedType = null;

    //////////////////////////////////////////////////////////////////////////////////////
    //GUI Controls
    private JButton priorButton;
    private JLabel stepsTitle;
    private JLabel selectTypeLabel;
    private JLabel assignSourceLabel;
    private JLabel assignTargetLabel;
    private JLabel selectTablesLabel;
    private JLabel confirmAllLabel;
    private JLabel confirmTarget1Label;
    private JLabel confirmTarget2Label;
    private JLabel doExportLabel;
    private JLabel configTablesLabel;
    private JPanel buttonPanel;
    private JPanel sidePanel;
    private JPanel contentPanel;
    private JPanel stepListPanel;
    private JButton nextButton;
    private JButton helpButton;

    /**
     *
     * disconnect the cache conn which are cached before.
     */
    public void resetContext() {

        // The context closes the connections that were stored by the source and target steps.
        this.context.closeConnections();
    }

    public ExportWizardPanel() {

        // Passes a null registry.
        this(null);
    }

    public ExportWizardPanel(DriverRegistry aRegistry) {

        this.registry = aRegistry;

        // The registry reaches the context before any panel is built. With the no-argument
        // constructor this value is null.
        context.setTableResolver(this.registry);

        // Must run before stepLabels is filled, because the label fields are created there.
        initComponents();

        //////////////////////////////////////////////////////////
        //initialize the export task step controls
        stepLabels = new JLabel[] {
                        selectTypeLabel, assignSourceLabel, assignTargetLabel,
                        selectTablesLabel, confirmAllLabel, confirmTarget1Label,
                        confirmTarget2Label, configTablesLabel, doExportLabel
        };

        firstStep = 0;
        // With nine labels this sets lastStep to 8, so valid steps run from 0 to 8.
        lastStep = stepLabels.length - 1;

        // Every label starts in the plain font, and goToStep then bolds the current one.
        for (int i = 0; i < stepLabels.length; i++) {
            stepLabels[i].setFont(normalFont);
        }

        // The list must exist before goToStep(0), because createStepPanel reads it and appends to
        // it.
        this.stepPanels = new ArrayList();

        // Shows the first step, which builds the type selection panel.
        this.goToStep(0);
    }

    /**
     *
     * @param error Object
     */
    public void showError(Object error) {

        // Only Exception objects are shown; any other value is ignored. A LimitException shows
        // just its message in a plain dialog, and other exceptions go to the shared ErrorDialog.
        if (error instanceof Exception) {

            Exception lEx = ((Exception) error);

            if (lEx instanceof LimitException) {

                JOptionPane.showMessageDialog(this, lEx.getMessage(), "Error",
                                              JOptionPane.ERROR_MESSAGE);

            } else {
                com.valsalia.ui.dialog.ErrorDialog.getInstance().
                        showError(this, (Exception) error);
            }
        }
    }

    /**
     * 实现导出页面的步骤之间的切换，即怎么点击“Prior”或“Next”后，怎么由此步骤切换到另一个步骤。
     *
     * @param step int
     */
    private void goToStep(int step) {

        // the step is out of range.
        if ((step < firstStep) || (step > lastStep)) {
            // refreshStep disables Prior on the first step and Next on the last, so the buttons
            // alone keep the step inside the range.
            this.showError(new Exception(
                    "Unsupported Data Export Steps!"));
        }

        //change the display of current step label.
        if (currentStep >= 0) {
            // The previous label gets its plain look back before the new step is marked.
            stepLabels[currentStep].setFont(normalFont);
            stepLabels[currentStep].setBorder(null);
        }

        currentStep = step;

        // The new current step is marked with the bold font and the colored border.
        stepLabels[currentStep].setFont(boldFont);
        stepLabels[currentStep].setBorder(selectedBorder);

        //重新刷新页面
        refreshStep();
    }

    /**
     *
     * refresh the panel view.创建新的界面并切换到新的界面。
     */
    private void refreshStep() {

        //refresh the button states
        priorButton.setEnabled(currentStep != firstStep);
        // Prior is disabled on step 0 and Next on step 8.
        nextButton.setEnabled(currentStep != lastStep);

        //refresh the content panel
        Component comp = createStepPanel();
        // Removes the last child, which relies on the center component always being last.
        // initComponents adds contentPanel last, and each refresh puts the new step panel back at
        // the same end. Adding any other child to this panel afterwards would make this remove the
        // wrong component.
        this.remove(this.getComponentCount() - 1);
        this.add(comp, BorderLayout.CENTER);
        this.repaint();
    }

    /**
     *
     * 导出向导每个步骤所对应的界面
     * 已经创建过的步骤界面会被重新刷新并复用，否则创建新的界面。
     *
     * @return Component
     */
    private Component createStepPanel() {

        // The list is longer than the step index only when a panel already exists for this step;
        // that panel is refreshed and reused. For example, going back from step 3 to step 2 with
        // four panels cached finds index 2.
        if (this.stepPanels.size() > this.currentStep) {

            ( (BasePanel) this.stepPanels.get(this.currentStep)).refresh();
            return (Component) this.stepPanels.get(this.currentStep);
        }

        // Each branch compares the step with a 1-based number minus stepOffset, which is 1. So
        // step 0 matches 1 - 1, and step 8 matches 9 - 1.
        BasePanel panel = null;

        //panel of select convert type
        if (currentStep == 1 - stepOffset) {

            // Offers every ExportOptions the registry registered. commitStep reads the choice back
            // at step 0.
            panel = new RadioChoicePanel(registry.getExportTypes());
        }
        //panel of assign source.
        else if (currentStep == 2 - stepOffset) {

            /////////////////////////////////////////////////////////////////////
            //choose source driver
            //////////////////////////////////////////////////////////////////////////////
            Comparable filter = registry.getDriverFilter( this.selectedType, true);
            // The filter comes from the type chosen at step 0, on its source side. The last
            // argument, 1 here and 2 for the target panel, is the only other difference between
            // the two driver panels.
            panel = new DriverConfigPanel(2, filter,
                                          this.context,
                                          1);
        }
        //panel of assign target.
        else if (currentStep == 3 - stepOffset) {

            /////////////////////////////////////////////////////////////////////
            //choose target driver
            //////////////////////////////////////////////////////////////////////////////

            Comparable filter = registry.getDriverFilter( this.selectedType,false);

            // Built from the same type's target type. commitStep stores this panel's Connection as
            // the target connection.
            panel = new DriverConfigPanel(2, filter,
                                          this.context,
                                          2);
        }
        //4.选择要导出的表
        else if (currentStep == 4 - stepOffset) {

            panel = new SchemaExportPanel();
        }
        //5.confirm all export tables
        else if (currentStep == 5 - stepOffset) {

            panel = new ExportConfigPanel();
        }
        //6.confirm existing targets (1)
        else if (currentStep == 6 - stepOffset) {

            panel = new TableConflictPanel();
        }
        //7.confirm existing targets (2)
        else if (currentStep == 7 - stepOffset) {

            panel = new ExportMappingPanel();
        }
        //8.config new tables
        else if (currentStep == 8 - stepOffset) {

            panel = new TableStructurePanel();
        }
        //9.do the data export
        else if (currentStep == 9 - stepOffset) {

            ExportPanel exportPanel = new ExportPanel();
            // When the export panel invokes this callback, the Prior button is disabled. A later
            // refreshStep sets it again from the step number.
            exportPanel.setCallback (new com.valsalia.common.Callback (){

                public Object call() {

                    priorButton.setEnabled(false);
                    return null;
                }

            });
            panel = exportPanel;
        }

        ////////////////////////////////////////////////////////
        //initialize the panel value.
        panel.setContext( context );

        // Each new panel gets the shared context before it is cached. Appending places it at index
        // currentStep, because the cache check failed and steps are reached one at a time, so the
        // list length equals currentStep here.
        this.stepPanels.add(panel);

        return panel;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the fixed frame of the wizard. The buttons sit at the bottom, and the image side
        // panel with the step labels sits at the left. An empty placeholder goes in the center for
        // refreshStep to replace.
        buttonPanel = new JPanel();
        helpButton = new JButton();
        priorButton = new JButton();
        nextButton = new JButton();
        // The side panel paints the image from the class path resource left4.jpg behind the step
        // list.
        sidePanel = new com.valsalia.gui.panel.ImagePanel(new ImageIcon( getClass().getResource("/com/valsalia/data/export/left4.jpg")));
        stepsTitle = new JLabel();
        stepListPanel = new JPanel();
        selectTypeLabel = new JLabel();
        assignSourceLabel = new JLabel();
        doExportLabel = new JLabel();
        assignTargetLabel = new JLabel();
        selectTablesLabel = new JLabel();
        confirmAllLabel = new JLabel();
        confirmTarget2Label = new JLabel();
        confirmTarget1Label = new JLabel();
        configTablesLabel = new JLabel();
        contentPanel = new JPanel();

        setLayout(new BorderLayout());

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setPreferredSize(new Dimension(100, 55));
        helpButton.setText("Help");
        helpButton.setPreferredSize(new Dimension(80, 25));

        priorButton.setText("Prior");
        priorButton.setPreferredSize(new Dimension(80, 25));
        // Prior goes back without running commitStep.
        priorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPriorClicked(evt);
            }
        });

        nextButton.setText("Next");
        nextButton.setPreferredSize(new Dimension(80, 25));
        // Next calls onNextClicked, which commits the current step before moving.
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNextClicked(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Horizontally, the help button follows a flexible gap of at least 232 pixels. Then come
        // 88 pixels to Prior, 18 to Next and 56 to the right edge, so the buttons stay
        // right-aligned as the panel widens.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).
                add(GroupLayout.TRAILING,
                    buttonPanelLayout.createSequentialGroup().addContainerGap(
                            232, Short.MAX_VALUE).add(helpButton, GroupLayout.
                PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).add(88, 88, 88).add(priorButton,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(
                                nextButton, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).add(56, 56, 56)));
        // Vertically, a flexible top gap of at least 16 pixels pushes the three buttons, aligned
        // on their text baseline, toward the bottom.
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.
                                           createParallelGroup(GroupLayout.
                LEADING).add(buttonPanelLayout.createSequentialGroup().
                             addContainerGap(16,
                                             Short.MAX_VALUE).add(
                                     buttonPanelLayout.createParallelGroup(
                                             GroupLayout.BASELINE).add(
                                             nextButton, GroupLayout.PREFERRED_SIZE,
                                             GroupLayout.DEFAULT_SIZE,
                                             GroupLayout.PREFERRED_SIZE).add(
                                             priorButton,
                                             GroupLayout.PREFERRED_SIZE,
                                             GroupLayout.DEFAULT_SIZE,
                                             GroupLayout.PREFERRED_SIZE).add(
                                             helpButton,
                                             GroupLayout.PREFERRED_SIZE, 0,
                                             GroupLayout.PREFERRED_SIZE)).
                             addContainerGap()));

        // This is the first of the three children; the center child must stay last for
        // refreshStep.
        add(buttonPanel, BorderLayout.SOUTH);

        sidePanel.setPreferredSize(new Dimension(160, 100));
        stepsTitle.setFont(new Font("宋体", Font.BOLD, 14));
        stepsTitle.setForeground(new Color(153, 0, 153));
        stepsTitle.setText("Steps");

        // Transparent, so the side panel image shows through the label list.
        stepListPanel.setOpaque(false);
        selectTypeLabel.setText("Select Type");
        selectTypeLabel.setBorder(new LineBorder(new Color(204, 0, 204), 2,
                                                 true));
        // selectTypeLabel starts with the same highlight that selectedBorder gives the current
        // step.
        selectTypeLabel.setPreferredSize(new Dimension(48, 15));

        assignSourceLabel.setText("Assign Source");

        doExportLabel.setText("Do Export");

        assignTargetLabel.setText("Assign Target");

        selectTablesLabel.setText("Select Tables");

        confirmAllLabel.setText("Confirm all export tables");
        confirmAllLabel.setPreferredSize(new Dimension(120, 15));

        confirmTarget2Label.setText(
                "<html>Confirm exists target(2)</html>");
        confirmTarget2Label.setPreferredSize(new Dimension(150, 15));

        confirmTarget1Label.setText(
                "<html>Confirm exists target(1)</html>");
        confirmTarget1Label.setPreferredSize(new Dimension(246, 15));

        configTablesLabel.setText("<html>Config new tables</html>");
        configTablesLabel.setPreferredSize(new Dimension(180, 15));

        GroupLayout stepListPanelLayout = new GroupLayout(stepListPanel);
        stepListPanel.setLayout(stepListPanelLayout);
        // All step labels share one column with a preferred width of 150 pixels that can grow.
        stepListPanelLayout.setHorizontalGroup(
                stepListPanelLayout.createParallelGroup(GroupLayout.LEADING).
                add(stepListPanelLayout.createSequentialGroup().add(
                        stepListPanelLayout.createParallelGroup(GroupLayout.
                LEADING).add(confirmAllLabel, GroupLayout.DEFAULT_SIZE, 150,
                             Short.MAX_VALUE).add(GroupLayout.TRAILING,
                                                  selectTablesLabel,
                                                  GroupLayout.DEFAULT_SIZE, 150,
                                                  Short.MAX_VALUE).add(
                        GroupLayout.TRAILING, assignTargetLabel,
                        GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE).add(
                        selectTypeLabel,
                        GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE).add(
                        GroupLayout.TRAILING, confirmTarget2Label,
                        GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE).add(
                        GroupLayout.TRAILING, confirmTarget1Label,
                        GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE).add(
                        assignSourceLabel, GroupLayout.DEFAULT_SIZE, 150,
                        Short.MAX_VALUE).add(
                        configTablesLabel, GroupLayout.DEFAULT_SIZE, 150,
                        Short.MAX_VALUE).add(doExportLabel,
                                             GroupLayout.DEFAULT_SIZE, 150,
                                             Short.MAX_VALUE)).addContainerGap()));
        // Labels are stacked in step order. Each is 35 pixels high, except confirmTarget2Label at
        // 34, with related gaps between them.
        stepListPanelLayout.setVerticalGroup(stepListPanelLayout.
                                             createParallelGroup(GroupLayout.
                LEADING).add(stepListPanelLayout.createSequentialGroup().add(
                        selectTypeLabel, GroupLayout.PREFERRED_SIZE, 35,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.RELATED).add(assignSourceLabel,
                        GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(LayoutStyle.RELATED).add(
                        assignTargetLabel, GroupLayout.PREFERRED_SIZE, 35,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.RELATED).add(selectTablesLabel,
                                                 GroupLayout.PREFERRED_SIZE,
                                                 35, GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(LayoutStyle.RELATED).add(confirmAllLabel,
                        GroupLayout.PREFERRED_SIZE, 35,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.RELATED).add(confirmTarget1Label,
                                                 GroupLayout.PREFERRED_SIZE,
                                                 35, GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(LayoutStyle.RELATED).add(
                        confirmTarget2Label, GroupLayout.PREFERRED_SIZE, 34,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.RELATED).add(configTablesLabel,
                                                 GroupLayout.PREFERRED_SIZE,
                                                 35, GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(LayoutStyle.RELATED).add(doExportLabel,
                        GroupLayout.PREFERRED_SIZE, 35,
                        GroupLayout.PREFERRED_SIZE).addContainerGap(24,
                        Short.MAX_VALUE)));
        GroupLayout sidePanelLayout = new GroupLayout(sidePanel);
        sidePanel.setLayout(sidePanelLayout);

        sidePanelLayout.setHorizontalGroup(
                sidePanelLayout.createParallelGroup(GroupLayout.LEADING).
                add(sidePanelLayout.createSequentialGroup().add(stepsTitle,
                GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE).
                addContainerGap(38, Short.MAX_VALUE)).add(stepListPanel, GroupLayout.DEFAULT_SIZE,
                                     GroupLayout.DEFAULT_SIZE,
                                     Short.MAX_VALUE));
        // The title starts 62 pixels below the top of the side panel, and the label list sits
        // under it.
        sidePanelLayout.setVerticalGroup(
                sidePanelLayout.createParallelGroup(GroupLayout.LEADING).
                add(sidePanelLayout.createSequentialGroup().add(62, 62, 62).
                    add(stepsTitle).addPreferredGap(LayoutStyle.RELATED).add(
                stepListPanel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(20,
                        Short.MAX_VALUE)));

        add(sidePanel, BorderLayout.WEST);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The placeholder prefers 478 by 490 pixels, can shrink to zero and can grow without
        // bound. The goToStep(0) call in the constructor replaces it.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.LEADING).
                add(0, 478, Short.MAX_VALUE));
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.LEADING).
                add(0, 490, Short.MAX_VALUE));
        // Added last, so refreshStep's removal of the last component takes out this placeholder.
        add(contentPanel, BorderLayout.CENTER);
    }// </editor-fold>

    //GEN-END:initComponents

    private void onPriorClicked(ActionEvent evt) {

        // Going back keeps the current panel cached, so its entries are still there when the user
        // returns with Next.
        this.goToStep(this.currentStep - 1);
    }

    private void onNextClicked(ActionEvent evt) {

        // The step advances only when commitStep accepts the current panel's state; otherwise the
        // user stays on the current step.
        if (this.commitStep()) {
            this.goToStep(this.currentStep + 1);
        }
    }

    public void afterShow()
    {

    }

    /**
     *
     * 没一个步骤在开启下一个步骤之前，首先就是得看看目前这一个步骤是否可以进行下一个步骤了，如果不行需要去激活警告窗口或者正常状态返回。另外如果下一步可以的话，
     * 是要对当前步骤的设置的值做影响。
     *
     * @return boolean
     */
    private boolean commitStep() {

        /////////////////////////////////////////////
        //judge whether the panel is ready
        /////////////////////////////////////////////////
        com.valsalia.common.StepPage stepPanel = (com.valsalia.common.StepPage)this.stepPanels.get(this.currentStep);

        // The cached panel for the current step must also be a StepPage. Its checkReady result
        // decides whether the wizard may move on.
        CheckResult val = stepPanel.checkReady();

        if (!val.isValid()) {

            String msg = val.getMessage();
            // A failed check with a null message still blocks the move, but shows no dialog.
            if (msg != null) {

                JOptionPane.showMessageDialog(this, msg,
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }

            return false; //we can not transfer to the next page!
        }

        /////////////////////////////////////////////
        //update the context
        /////////////////////////////////////////////////////////////////////
        try {

            if (this.currentStep == 0) {

                // The type panel's value is taken as the chosen ExportOptions.
                ExportOptions lType = (ExportOptions)stepPanel.getValue();
                // Later panels were built for the previous type, so they are dropped and rebuilt.
                if (this.selectedType != null && !this.selectedType.equals(lType)) {
                    // subList is a view, so clearing it removes panel 1 and every later panel from
                    // stepPanels itself, keeping only the type panel. Each dropped panel is first
                    // detached from the context's listeners. On the first commit selectedType is
                    // null, so nothing is dropped, and choosing an equal type also keeps every
                    // panel.
                    List dropped = this.stepPanels.subList(1, this.stepPanels.size());
                    for (int i = 0; i < dropped.size(); i++) {
                        this.context.removeListener((BasePanel) dropped.get(i));
                    }
                    dropped.clear();
                }
                this.selectedType = lType;
                // The context receives the type each time step 0 commits, even when it equals the
                // previous type.
                this.context.setOptions(this.selectedType);
            }

            /////////////////////////////////////////////////////////////////
            //choose source driver
            /////////////////////////////////////////////////////
            else if (this.currentStep == 1) {

                // The source driver panel's value is cast to a Connection and kept by the context.
                this.context.setSourceConnection(
                        (Connection) stepPanel.getValue());
            }

            /////////////////////////////////////////////////////////////////
            //choose target driver
            /////////////////////////////////////////////////////
            else if (this.currentStep == 2) {
                this.context.setTargetConnection(
                        (Connection) stepPanel.getValue());
            }

            // Steps 3 to 8 change no context state here; they only need checkReady to pass.
            return true; //we can transfer to next page.
        } catch (Exception ex) {

            // Any failure while storing a value is shown, and the wizard stays on the current
            // step. This includes a ClassCastException from getValue or an exception thrown by the
            // context.
            this.showError(ex);

            return false;
        }
    }

}

/*
 * Lays out a panel with a title label along the top, a table list inside a scroll pane on the left
 * and an empty area filling the center. The superclass receives the export session, and
 * initComponents creates and places the components; the list starts with no items.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.exporter.ExportSession;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;

/**
 * The panel which shows the list of selected tables.
 */
class SelectedTablesPanel extends ExportStepPanel
{

    public SelectedTablesPanel(ExportSession exportSession)
    {
    	super(exportSession);
        Preconditions.check(false, "ERROR　Ｗｉｎｄｏｗ");initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Every component is created before any layout step refers to it.
        centerPanel = new JPanel();
        titleLabel = new JLabel();
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        selectedTableList = new JList();

        setLayout(new BorderLayout());

        listPanel.setLayout(new BorderLayout());

        // The scroll pane asks for 200 by 132 pixels, while the list inside asks for a width of
        // 150 and a height of zero.
        listScroll.setPreferredSize(new Dimension(200, 132));
        selectedTableList.setPreferredSize(new Dimension(150, 0));
        listScroll.setViewportView(selectedTableList);

        // listPanel sits in this panel's west slot and the scroll pane in listPanel's west slot,
        // so neither is stretched sideways.
        listPanel.add(listScroll, "West");

        add(listPanel, "West");

        // centerPanel holds no components. Its GroupLayout only defines a gap with a preferred
        // size of 312 by 422 that may grow to Short.MAX_VALUE, so it takes up the remaining space.
        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 312, Short.MAX_VALUE)
        );
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 422, Short.MAX_VALUE)
        );
        add(centerPanel, "Center");

        titleLabel.setText("Selected table list");
        titleLabel.setPreferredSize(new Dimension(42, 18));
        add(titleLabel, "North");

    }

    private JLabel titleLabel;
    private JList selectedTableList;
    private JPanel centerPanel;
    private JPanel listPanel;
    private JScrollPane listScroll;

}

/*
 * Builds a wizard step with a settings panel at the top and, below it, a JDBC URL field and a
 * table of extra properties backed by a PropertyTableModel. The constructor first lets
 * initComponents lay out the form with a placeholder bottomPanel in the north slot. It then
 * installs the property model and puts a ConnectionSettingsPanel in that slot. The step reports
 * NORMAL mode, yields a null result and answers false to both accept methods.
 */
package com.valsalia.data.export;

import com.valsalia.wizard.StepType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ConnectionPanel extends BasePanel
{

	com.valsalia.gui.swing.table.PropertyTableModel tableModel = new com.valsalia.gui.swing.table.PropertyTableModel();

	ConnectionSettingsPanel topPanel = null;

	/** Creates new form ConnectionPanel */
	public ConnectionPanel()
	{
		super();
		initComponents();

		// This must follow initComponents, which creates propertyTable and gives it an empty
		// DefaultTableModel; the placeholder is replaced here by tableModel.
		propertyTable.setModel(tableModel);

		topPanel = new ConnectionSettingsPanel();
		// In BorderLayout the NORTH child keeps its preferred height but is stretched to full
		// width, so the 100 has no effect; in a 600-pixel-tall panel topPanel takes 340 pixels and
		// urlPanel in CENTER gets the remaining 260.
		topPanel.setPreferredSize(new Dimension(100, 340));
		// BorderLayout lays out one component per region, so bottomPanel is taken out of the
		// container before topPanel claims NORTH; otherwise it would remain a child of this panel.
		remove(bottomPanel);
		add(topPanel, BorderLayout.NORTH);
		validate();
	}

	public StepType getMode()
	{
		return StepType.NORMAL;
	}

	public Object getResult()
	{
		return null;
	}

	private void initComponents()
	{
		urlPanel = new JPanel();
		urlLabel = new JLabel();
		urlField = new JTextField();

		propertyLabel = new JLabel();
		tableScroll = new JScrollPane();
		propertyTable = new JTable();

		bottomPanel = new JPanel();

		setLayout(new java.awt.BorderLayout());

		urlPanel.setPreferredSize(new Dimension(100, 120));
		// 4 is SwingConstants.RIGHT, so the label text sits right-aligned next to the URL field.
		urlLabel.setHorizontalAlignment(4);
		urlLabel.setText("JDBC URL:");

		propertyLabel.setText("Other Property:");

		propertyTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		tableScroll.setViewportView(propertyTable);

		// Horizontally there are two rows: urlLabel (fixed 98 wide) with urlField, and
		// propertyLabel with tableScroll. Both fields stretch and share a 34-pixel right margin.
		// Vertically the URL row comes first, aligned on baseline.
		GroupLayout urlPanelLayout = new GroupLayout(urlPanel);
		urlPanel.setLayout(urlPanelLayout);
		urlPanelLayout.setHorizontalGroup(

		urlPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				urlPanelLayout.createSequentialGroup().add(
						urlPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(
								GroupLayout.LEADING,
								urlPanelLayout.createSequentialGroup().addContainerGap().add(propertyLabel).addPreferredGap(
										LayoutStyle.RELATED).add(tableScroll, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)).add(
								urlPanelLayout.createSequentialGroup().add(urlLabel, GroupLayout.PREFERRED_SIZE, 98,
										GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(urlField,
										GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))).add(34, 34, 34)));
		urlPanelLayout.setVerticalGroup(

		urlPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				urlPanelLayout.createSequentialGroup().add(
						urlPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(urlField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(urlLabel, GroupLayout.DEFAULT_SIZE, 18,
								Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(
						urlPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
								urlPanelLayout.createSequentialGroup().add(propertyLabel, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
										.add(60, 60, 60)).add(
								urlPanelLayout.createSequentialGroup().add(tableScroll, GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
										.addContainerGap()))));
		add(urlPanel, BorderLayout.CENTER);

		bottomPanel.setLayout(new java.awt.BorderLayout());

		bottomPanel.setPreferredSize(new Dimension(100, 370));
		// This is a placeholder; the constructor removes it and puts topPanel in its place.
		add(bottomPanel, BorderLayout.NORTH);

	}

	// Variables declaration

	private javax.swing.
	JLabel urlLabel;

	private javax.swing.
	JLabel propertyLabel;

	private javax.swing.
	JPanel urlPanel;

	private javax.swing.
	JPanel bottomPanel;

	private javax.swing.
	JScrollPane tableScroll;

	private javax.swing.
	JTable propertyTable;

	private javax.swing.
	JTextField urlField;

	// End of variables declaration

	public boolean acceptRecord(TableInfo table, SourceColumn column)
	{
		// Returns false without reading the arguments or changing any state.
		return false;
	}

	public boolean acceptFlag(TableInfo table, boolean flag)
	{
		return false;
	}
}

/*
 * Runs the data export as a wizard step. The user picks error-handling options and, when some
 * mapped column is an Oracle BFILE, a writable directory for BFILE data, then confirms. onExecute
 * closes an active session, passes the options to exporter and calls exporter.export on a new
 * thread, sending each log line back to the event dispatch thread for logArea. The BFILE
 * checkbox's enabled state is recomputed whenever bindData, acceptRecord or acceptFlag runs. A
 * change listener keeps the Set button enabled only while that box is both enabled and selected.
 */
package com.valsalia.data.export;

import com.valsalia.wizard.Session;
import com.valsalia.wizard.StepType;
import com.valsalia.sql.types.OracleTypeSet;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ExportPanel extends BasePanel
{

	private JButton executeButton;

	private JScrollPane logScroll;

	private JTextArea logArea;

	private JCheckBox continueOnErrorBox;

	private JCheckBox continueRecordsBox;

	/**
	 * Holds the result of the latest refreshBfileCheckBox scan; it is true once some mapped column
	 * has the BFILE type.
	 */
	private boolean bfileFound = false;

	private JCheckBox bfileCheckBox;

	private JTextField filePathField;

	private JButton setButton;

	/**
	 * Set through setSession; while it is null, onExecute skips closing a session.
	 */
	private Session session = null;

	// Enables the BFILE option once any mapped column has the Oracle BFILE type.
	private void refreshBfileCheckBox()
	{
		// Reset first so a BFILE found by an earlier scan does not keep the option enabled after
		// the mappings stop containing one.
		this.bfileFound = false;
		Iterator iterator = exporter.sourceIterator();

		SourceColumn column;
		List tables;
		List columns;
		// Walks each source column, then each table it maps to, then each column mapping in that
		// table; the first BFILE match ends the scan early.
		for (; iterator.hasNext();)
		{
			column = (SourceColumn) iterator.next();
			tables = column.getTables();

			for (int i = 0; i < tables.size(); i++)
			{
				columns = ((TableInfo) tables.get(i)).getColumns();

				for (int j = 0; j < columns.size(); j++)
				{
					if (((ColumnMapping) columns.get(j)).getColumnType().getType() == OracleTypeSet.bfileType)
					{
						this.bfileFound = true;
						this.bfileCheckBox.setEnabled(bfileFound);
						return;
					}
				}
			}
		}

		// Reached only when this scan found no BFILE column; bfileFound stays false and the
		// option is disabled.
		this.bfileCheckBox.setEnabled(bfileFound);
	}

	public void bindData(StatusColors statusColors)
	{
		super.bindData(statusColors);
		// Rescans only after super.bindData returns, so the BFILE option reflects the newly bound
		// mappings.
		refreshBfileCheckBox();

	}

	public ExportPanel()
	{
		super();
		initComponents();
	}

	public void setSession(Session session)
	{
		this.session = session;
	}

	boolean finished = true;

	private void initComponents()
	{
		executeButton = new JButton();
		logScroll = new JScrollPane();
		logArea = new JTextArea();
		continueOnErrorBox = new JCheckBox();
		continueRecordsBox = new JCheckBox();
		bfileCheckBox = new JCheckBox();
		filePathField = new JTextField();
		setButton = new JButton();

		executeButton.setText("Execute Export");
		executeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onExecute(evt);
			}
		});

		logArea.setColumns(20);
		logArea.setRows(5);
		logScroll.setViewportView(logArea);

		continueOnErrorBox.setText("Continue export other tables when error happens");
		continueOnErrorBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		continueOnErrorBox.setMargin(new Insets(0, 0, 0, 0));
		continueOnErrorBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onContinueToggled(evt);
			}
		});

		continueRecordsBox.setText("Continue export the rest records when export a record failure");
		continueRecordsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Starts disabled because it only applies while continueOnErrorBox is selected;
		// onContinueToggled keeps the two boxes in step.
		continueRecordsBox.setEnabled(false);
		continueRecordsBox.setMargin(new Insets(0, 0, 0, 0));

		bfileCheckBox.setText("ORACLE BFILE type save to local disk");
		bfileCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		bfileCheckBox.setMargin(new Insets(0, 0, 0, 0));
		bfileCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateSetButton(e);
			}
		});

		// Buttons with the default model also fire this listener when refreshBfileCheckBox enables
		// or disables the box, so the Set button follows that change even without a click.
		bfileCheckBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateSetButton(e);
			}
		});
		// Read-only, so a path can only arrive through chooseBfileDirectory, which first checks
		// that the directory is writable.
		filePathField.setEditable(false);

		setButton.setText("Set");
		setButton.setEnabled(false);
		setButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				chooseBfileDirectory(evt);
			}
		});
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(
						layout
								.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, logScroll, GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE)
								.add(
										layout.createSequentialGroup().add(executeButton, GroupLayout.PREFERRED_SIZE, 153,
												GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
												layout.createParallelGroup(GroupLayout.LEADING).add(continueRecordsBox,
														GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
														continueOnErrorBox, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)))
								.add(
										GroupLayout.LEADING,
										layout.createSequentialGroup().add(bfileCheckBox, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
												.add(filePathField, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE).add(4, 4,
														4).add(setButton, GroupLayout.PREFERRED_SIZE, 69,
														GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup().addContainerGap().add(
								layout.createParallelGroup(GroupLayout.BASELINE).add(executeButton).add(continueOnErrorBox))
								.addPreferredGap(LayoutStyle.RELATED).add(continueRecordsBox).addPreferredGap(LayoutStyle.RELATED).add(
										layout.createParallelGroup(GroupLayout.BASELINE).add(bfileCheckBox).add(filePathField,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
												setButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
										LayoutStyle.RELATED).add(logScroll, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
								.addContainerGap()));
	}

	private void chooseBfileDirectory(ActionEvent event)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		// Cancelling the dialog leaves the current path untouched. A chosen directory that
		// File.canWrite reports as not writable shows an error dialog and also keeps the old path.
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File ltargetFile = fileChooser.getSelectedFile();
			if (!ltargetFile.canWrite())
			{
				JOptionPane.showMessageDialog(this, "This directory cannot create file to save the BFILE data!", "ERROR",
						JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				this.filePathField.setText(ltargetFile.getAbsolutePath());
			}
		}

	}

	/**
	 * Both overloads apply the same rule; they exist because action listeners and change listeners
	 * deliver different event types.
	 */
	private void updateSetButton(ActionEvent e)
	{
		setButton.setEnabled(bfileCheckBox.isEnabled() && bfileCheckBox.isSelected());
	}

	private void updateSetButton(ChangeEvent e)
	{
		setButton.setEnabled(bfileCheckBox.isEnabled() && bfileCheckBox.isSelected());
	}

	private void onContinueToggled(ActionEvent evt)
	{
		if (continueOnErrorBox.isSelected())
		{
			continueRecordsBox.setEnabled(true);
		}
		else
		{
			continueRecordsBox.setEnabled(false);
		}
	}

	private void onExecute(ActionEvent evt)
	{
		int option = JOptionPane.showConfirmDialog(this, "Are you sure you want execute this operation", "Confirm",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (option == JOptionPane.YES_OPTION)
		{
			// An active session is closed before the export starts; a failure to close is only
			// printed, and the export still goes ahead.
			if (this.session != null && this.session.getState().isActive())
			{
				try
				{
					this.session.close();
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
			}
			// Disabled before the worker thread starts; nothing in this class enables it again, so
			// each panel launches at most one export.
			executeButton.setEnabled(false);
			// An empty path means no directory was chosen. In that case the exporter's BFILE
			// directory is not set, even when the box is selected.
			if (bfileCheckBox.isSelected() && filePathField.getText().length() > 0)
			{
				exporter.setBfileDirectory(filePathField.getText());
			}
			boolean cont = continueOnErrorBox.isSelected();
			// continueRecordsBox keeps its check mark while disabled, so it only counts together
			// with continueOnErrorBox. For example, with the error box off and the records box
			// checked, cont=false and contRecord=false.
			boolean contRecord = continueOnErrorBox.isSelected() && continueRecordsBox.isSelected();
			exporter.setContinueOptions(cont, contRecord);
			// The export runs off the event dispatch thread so the window keeps repainting and
			// logging while it works.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						exporter.export(new ExportLogger()
						{
							public void log(final String log)
							{
								// Each log line is appended on the event dispatch thread, because
								// Swing components should only be changed there; log is final so
								// the inner Runnable can capture it.
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										logArea.append(log);
									}
								});
							}
						});
					}
					catch (final SQLException exp)
					{
						// Only SQLException is caught here, and it is reported through showError
						// on the event dispatch thread.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								showError(exp);
							}
						});
					}
					if (finished)
					{
					}
				}
			}).start();
		}
	}

	public StepType getMode()
	{
		return StepType.NORMAL;
	}

	public Object getResult() throws Exception
	{
		return null;
	}

	public boolean acceptRecord(TableInfo table, SourceColumn column)
	{
		// Rescans the mapped columns for BFILE types on each call, then returns false.
		refreshBfileCheckBox();
		return false;
	}

	public boolean acceptFlag(TableInfo table, boolean flag)
	{
		refreshBfileCheckBox();
		return false;
	}

}

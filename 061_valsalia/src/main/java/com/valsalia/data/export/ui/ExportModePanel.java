/*
 * First wizard page, choosing between starting a fresh export config and loading one saved as a
 * properties file. Choosing load enables the Load Config button. Its handler reads the chosen file
 * into the shared ExportTask through task.create and records success in configLoaded; choosing new
 * cancels the task and clears that flag. validateInput reports an error in load mode until a load
 * has succeeded. getResult disables all three controls once the task's result reports flags, so
 * the mode cannot be changed afterwards.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.ui.dialog.FileChooser;
import com.valsalia.data.export.mapping.ExportTask;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

public class ExportModePanel extends BaseConfigPanel {
	/**
	 * Set after a successful load and cleared on a failed load or on return to new mode. validateInput refuses load mode
	 * until it is set.
	 */
	private boolean configLoaded = false;
	private ButtonGroup modeGroup;
	private JButton loadButton;
	private JLabel newDescriptionLabel;
	private JLabel loadDescriptionLabel;
	private JRadioButton newConfigRadio;
	private JRadioButton loadConfigRadio;

	public ExportModePanel(ExportTask task) {
		super(task);
		this.initComponents();
	}

	/**
	 * Both radios share modeGroup, so only one mode is active. New mode is selected and the Load
	 * button disabled at start, which matches configLoaded being false.
	 */
	private void initComponents() {
		this.modeGroup = new ButtonGroup();

		this.newConfigRadio = new JRadioButton();
		this.loadConfigRadio = new JRadioButton();
		this.loadButton = new JButton();
		this.newDescriptionLabel = new JLabel();
		this.loadDescriptionLabel = new JLabel();

		this.modeGroup.add(this.newConfigRadio);
		this.newConfigRadio.setSelected(true);
		this.newConfigRadio.setText("Build a new data export config");
		this.newConfigRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.newConfigRadio.setMargin(new Insets(0, 0, 0, 0));
		this.newConfigRadio.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				onNewConfigSelected(actionEvent);
			}
		});
		this.modeGroup.add(this.loadConfigRadio);
		this.loadConfigRadio.setText("Load from existed data export config");
		this.loadConfigRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.loadConfigRadio.setMargin(new Insets(0, 0, 0, 0));
		this.loadConfigRadio.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				ExportModePanel.this.onLoadConfigSelected(actionEvent);
			}
		});
		this.loadButton.setText("Load Config");
		this.loadButton.setEnabled(false);
		this.loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				ExportModePanel.this.onLoadConfig(actionEvent);
			}
		});
		// The descriptions are grey (153,153,153) and wrapped in html so their long text wraps
		// across lines.
		this.newDescriptionLabel.setForeground(new Color(153, 153, 153));
		this.newDescriptionLabel.setText(
				"<html>This will start a new data export wizard, here you should assign export type, build database connection ,and select the tables or views which will exported\n</html>");
		this.newDescriptionLabel.setToolTipText("");
		this.loadDescriptionLabel.setForeground(new Color(153, 153, 153));
		this.loadDescriptionLabel.setText(
				"<html>This will start a data export wizard accord a config file saved before, you  cann't change export type, build database connection ,but you can reselect the tables or views which you want to export.Any changes would don't change the config file content \n</html>");
		this.loadDescriptionLabel.setToolTipText("");
		// GroupLayout constants: 1 is LEADING, 2 TRAILING, -1 DEFAULT_SIZE, -2 PREFERRED_SIZE, and
		// addPreferredGap(0) adds a related gap. The controls stack top to bottom, with the load
		// description and the button under the load radio.
		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup()
				.add(layout.createParallelGroup(2)
						.add(1, layout.createSequentialGroup().add(58, 58, 58).add(this.loadDescriptionLabel, 0, 0,
								32767))
						.add(1, layout.createSequentialGroup().add(41, 41, 41)
								.add(layout.createParallelGroup(2).add(this.loadButton, -2, 109, -2)
										.add(layout.createParallelGroup(2, false)
												.add(this.newConfigRadio, -1, 283, 32767)
												.add(this.loadConfigRadio, -1, -1, 32767)
												.add(1, layout.createSequentialGroup().add(17, 17, 17)
														.add(this.newDescriptionLabel, -1, 354, 32767))))))
				.addContainerGap(45, 32767)));
		layout.setVerticalGroup(layout.createParallelGroup(1)
				.add(layout.createSequentialGroup().add(34, 34, 34).add(this.newConfigRadio).addPreferredGap(0)
						.add(this.newDescriptionLabel, -2, 55, -2).add(17, 17, 17).add(this.loadConfigRadio)
						.addPreferredGap(0).add(this.loadDescriptionLabel).addPreferredGap(0).add(this.loadButton)
						.add(95, 95, 95)));
	}

	/**
	 * A cancelled chooser or a missing file returns before the task is touched. The stream is
	 * closed before task.create runs. Any failure in reading or creating cancels the task and
	 * clears configLoaded, so a partly built task is not kept.
	 */
	private void onLoadConfig(final ActionEvent actionEvent) {
		final File[] files = new FileChooser(new String[] { ".properties" }, "Properties file", false).chooseFiles(this);
		if (files == null || files.length == 0) {
			return;
		}
		final File file = files[0];
		if (!file.exists()) {
			JOptionPane.showMessageDialog(this, "File not found", "Error", 0);
			return;
		}
		try {
			final Properties properties = new Properties();
			try (final FileInputStream fileInputStream = new FileInputStream(file)) {
				properties.load(fileInputStream);
			}
			this.task.create(properties);
			this.configLoaded = true;
		} catch (Exception ex) {
			this.configLoaded = false;
			this.task.cancel();
			this.showError(ex);
		}
	}

	/**
	 * Going back to new mode discards any loaded config by cancelling the task, and disables the
	 * Load button.
	 */
	private void onNewConfigSelected(final ActionEvent actionEvent) {
		this.configLoaded = false;
		this.task.cancel();
		this.loadButton.setEnabled(false);
	}

	/**
	 * Called only from the load radio, so the button is enabled. configLoaded is left as it is, so
	 * an earlier successful load still counts.
	 */
	private void onLoadConfigSelected(final ActionEvent actionEvent) {
		this.loadButton.setEnabled(this.loadConfigRadio.isSelected());
	}

	/**
	 * New mode always passes; load mode passes only after onLoadConfig has succeeded.
	 */
	public String validateInput() {
		if (this.loadConfigRadio.isSelected() && !this.configLoaded) {
			return "You haven't loaded the data export config saved before";
		}
		return null;
	}

	/**
	 * Returns no data; its only effect is the lock applied by disableIfReadOnly.
	 */
	public Object getResult() throws Exception {
		this.disableIfReadOnly();
		return null;
	}

	/**
	 * When task.getResult().hasFlags() is true, both radios and the Load button are disabled;
	 * nothing in this class enables them again.
	 */
	protected void disableIfReadOnly() {
		if (this.task.getResult().hasFlags()) {
			this.newConfigRadio.setEnabled(false);
			this.loadConfigRadio.setEnabled(false);
			this.loadButton.setEnabled(false);
		}
	}

}

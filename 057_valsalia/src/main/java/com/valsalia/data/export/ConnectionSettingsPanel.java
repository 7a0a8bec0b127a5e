package com.valsalia.data.export;

import com.valsalia.sql.driver.DriverConfig;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Driver part of the connection step: the stored JDBC driver configs to choose from, and the URL
 * form of the chosen one (its dialect's help).
 */
public class ConnectionSettingsPanel extends JPanel
{

	JComboBox driverCombo = new JComboBox(DriverConfig.listDefaultNames());

	JLabel urlHelpLabel = new JLabel();

	public ConnectionSettingsPanel()
	{
		super(new BorderLayout());
		JPanel driverPanel = new JPanel(new BorderLayout());
		driverPanel.add(new JLabel("JDBC Driver:"), BorderLayout.WEST);
		driverPanel.add(driverCombo, BorderLayout.CENTER);
		add(driverPanel, BorderLayout.NORTH);
		add(urlHelpLabel, BorderLayout.CENTER);
		driverCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showUrlHelp();
			}
		});
		showUrlHelp();
	}

	private void showUrlHelp()
	{
		DriverConfig config = driverCombo.getSelectedItem() == null ? null : DriverConfig.load((String) driverCombo
				.getSelectedItem());
		urlHelpLabel.setText(config == null ? "" : config.getUrlHelp());
	}

}

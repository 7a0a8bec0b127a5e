package com.valsalia.data.export;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A step of the export wizard. It works on the export's context, which it reads as the session of
 * source tables and their mappings and runs as the exporter.
 */
public abstract class BasePanel extends JPanel
{

	protected StatusColors session = null;

	protected StatusColors exporter = null;

	/** Hands the step its context and loads the step from it. */
	public void bindData(StatusColors statusColors)
	{
		loadTable(statusColors);
	}

	protected void loadTable(StatusColors schemas)
	{
		session = schemas;
		exporter = schemas;
	}

	protected void showError(Exception e)
	{
		JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

}

package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping2.ExportFactory;
import com.valsalia.data.export.mapping2.ExportJob;
import com.valsalia.data.export.ui.chooser.ExtensionFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The export window. It loads an export config saved by ExportPanel's save button (the same
 * property file the command line takes) and then shows ExportPanel for that job.
 */
public class ExportFrame extends JFrame {

	public ExportFrame() {
		super("Export");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JButton load = new JButton("Load export config from a property file");
		load.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				File file = new ExtensionFileChooser(new String[] {".properties"}, "Export config", true)
						.choose(ExportFrame.this);
				if (file != null) {
					load(file);
				}
			}
		});
		getContentPane().add(load);
		pack();
	}

	void load(File file) {
		try {
			Properties properties = new Properties();
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			ExportJob job = ExportFactory.create(properties);
			getContentPane().removeAll();
			getContentPane().add(new ExportPanel(job));
			pack();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
}

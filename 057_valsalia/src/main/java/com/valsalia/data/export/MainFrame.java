package com.valsalia.data.export;

import com.valsalia.swingutil.FrameUtil;
import com.valsalia.swingutil.InternalFrameUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The export tool's window: a desktop of export wizards, each in its own internal frame, opened
 * from the Start menu and listed in the Windows menu. A wizard begins at its connection step.
 */
public class MainFrame extends JFrame
{

	JDesktopPane desktop = new JDesktopPane();

	JMenu startMenu = new JMenu("Start");

	JMenu windowsMenu = new JMenu("Windows");

	int frameCounter = 0;

	public MainFrame()
	{
		setTitle("JDBC Data Export");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setContentPane(desktop);

		JMenuItem exportItem = new JMenuItem("JDBC Data Export");
		exportItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openExport();
			}
		});
		startMenu.add(exportItem);
		startMenu.addSeparator();
		JMenuItem exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		startMenu.add(exitItem);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(startMenu);
		menuBar.add(windowsMenu);
		setJMenuBar(menuBar);
		pack();
		FrameUtil.maximize(this);
	}

	JInternalFrame openExport()
	{
		frameCounter++;
		JInternalFrame frame = new JInternalFrame("JDBC Data Export -- " + frameCounter, true, true, true, true);
		frame.getContentPane().add(new ConnectionPanel(), BorderLayout.CENTER);
		frame.setSize(700, 550);
		frame.setLocation(30 * (frameCounter - 1), 22 * (frameCounter - 1));
		desktop.add(frame);
		InternalFrameUtil.addToWindowMenu(frame, windowsMenu);
		frame.setVisible(true);
		InternalFrameUtil.activate(frame);
		return frame;
	}

}

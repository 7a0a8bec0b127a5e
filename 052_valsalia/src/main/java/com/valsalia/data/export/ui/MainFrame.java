/*
 * A maximized desktop window whose Start menu opens internal frames for JDBC driver configuration
 * and data export. Frames are looked up in framesBySource, keyed by the menu item that fired the
 * event, so a second click on the export item is refused and the config item reuses its frame.
 * Every open export wizard is kept in panels as a Refreshable. closeAll refreshes these wizards
 * when the window closes, on Exit and in finalize.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportConfig;
import com.valsalia.data.export.exporter.ExportFactory;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.swing.WindowHelper;
import com.valsalia.data.export.swing.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class MainFrame extends JFrame {
	/**
	 * Wizards are added in onExport and removed when their internal frame is closed, so the list
	 * holds only wizards whose frames are still open.
	 */
	final List panels=new ArrayList();
    /**
     * frameCount numbers the export frame titles. cascadeIndex only grows, so each new frame of
     * either kind is placed further down and to the right.
     */
    int frameCount = 0, cascadeIndex = 0;

    HashMap framesBySource=new HashMap();

    private ExportConfig settings=ExportConfig.getInstance();
	private JDesktopPane desktop = null;
	private JMenuItem exitItem;
	private JMenu helpMenu;
	private JMenuItem aboutItem;
	private JSeparator separator;
	private JMenuItem exportItem;
	private JMenuItem driverConfigItem;
	private JMenuBar menuBar;
	private JMenu startMenu;
	private JMenu windowsMenu;
    public MainFrame() {
        // A failure to set the system look and feel is only printed, and the frame is still built
        // with the default look.
        try {
			UIManager.setLookAndFeel(
			    UIManager.getSystemLookAndFeelClassName());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
        desktop = new JDesktopPane();
        setContentPane(desktop);
        buildMenus();
        // This runs after buildMenus, so this title replaces the fixed one set there.
        this.setTitle(settings.getTitle());
        WindowUtil.maximize(this);
        // With EXIT_ON_CLOSE, this listener runs before the program exits, so the wizards are
        // refreshed first.
        addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent evt) {
				closeAll();
			}
        });
    }
    public void closeAll(){
    	Refreshable panel;
    	// The loop walks backward, so the most recently opened wizard is refreshed first.
    	for(int i=panels.size()-1;i>=0;i--){
    		panel=(Refreshable)panels.get(i);
    		panel.refresh();
    	}
    }
    public void finalize(){
    	closeAll();
    }
	private void buildMenus() {
		menuBar = new JMenuBar();
		startMenu = new JMenu();
		driverConfigItem = new JMenuItem();
		exportItem = new JMenuItem();
		separator = new JSeparator();
		exitItem = new JMenuItem();
		windowsMenu = new JMenu();
		helpMenu = new JMenu();
		aboutItem = new JMenuItem();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("HXTT Data Export 2006 for Oracle");
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent evt) {
				onComponentEvent(evt);
			}
		});

		// The width of 0 does not matter because the frame stretches the menu bar across its
		// width; only the height of 22 takes effect.
		menuBar.setPreferredSize(new Dimension(0, 22));
		menuBar.setRequestFocusEnabled(false);
		startMenu.setText("Start");
		startMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onStart(evt);
			}
		});

		driverConfigItem.setText("JDBC Driver Config");
		driverConfigItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onDriverConfig(evt);
			}
		});

		startMenu.add(driverConfigItem);

		exportItem.setText("JDBC Data Export");
		exportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onExport(evt);
			}
		});

		startMenu.add(exportItem);

		startMenu.add(separator);

		exitItem.setText("Exit");
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onExit(evt);
			}
		});

		startMenu.add(exitItem);

		menuBar.add(startMenu);

		windowsMenu.setText("Windows");

		menuBar.add(windowsMenu);

		helpMenu.setText("Help");
		helpMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onHelp(evt);
			}
		});

		aboutItem.setText("About");
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAbout(evt);
			}
		});

		helpMenu.add(aboutItem);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

		// The window is packed here and then maximized by the constructor once the menus exist.
		pack();
	}

	private void onAbout(ActionEvent evt) {
		new HelpDialog(this,true,settings.getTitle(),settings.getUrl());
	}

	private void onHelp(ActionEvent evt) {
	}

    private void showFrame(JInternalFrame frame){
    	desktop.add(frame);
    	// cascade each new frame below and to the right of the previous one
    	frame.setLocation(cascadeIndex*30,cascadeIndex*22);
    	frame.setVisible(true);
    	WindowHelper.select(frame);
    	cascadeIndex++;
    }
    private void onExport(ActionEvent evt) {
    	JInternalFrame frame;
    	ExportSession workingInfo;
		WizardPanel wizard;

    	// The key is the export menu item, so all export requests share one entry in the map.
    	Object frameKey=evt.getSource();
    	// The counter advances before the duplicate check, so a refused request still uses up a
    	// title number.
    	frameCount++;
    	frame=(JInternalFrame)framesBySource.get(frameKey);
    	if(frame!=null){
        	JOptionPane.showMessageDialog(this,"Sorry,evaluation product don't allow multi exported operation at the same time");
        	return;
    	}

		frame = new JInternalFrame("JDBC Data Expert -- "+frameCount, true, true, false, false);
		frame.getContentPane().setLayout(new BorderLayout());
		workingInfo=ExportFactory.create(false);
		wizard=new WizardPanel(workingInfo,settings);
		frame.getContentPane().add(wizard,BorderLayout.CENTER);
		frame.addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent evt) {
				// The wizard is refreshed and then removed, so a later closeAll never refreshes it
				// a second time.
				wizard.refresh();
				panels.remove(wizard);
			}
		});
		frame.setSize(700,550);
		// The wizard is listed before the frame is shown, so closeAll covers it as soon as it is
		// visible.
		panels.add(wizard);
		WindowHelper.addWindowMenuItem(frame,windowsMenu);
		WindowHelper.registerFrame(framesBySource,frameKey,frame,false);
		showFrame(frame);
    }

    private void onExit(ActionEvent evt) {
    	if(JOptionPane.showConfirmDialog(this,"Do you really exit this program?","Confirm",
    			JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.OK_OPTION){
    		// The wizards are refreshed before System.exit ends the program; choosing Cancel
    		// leaves everything open.
    		closeAll();
    		setVisible(false);
    		System.exit(0);
    	}
    }
    private void closeFrameFor(Object source){
    	// Despite the name, this only brings the existing frame forward and leaves it open.
    	JInternalFrame frame=(JInternalFrame)framesBySource.get(source);
    	if(frame!=null){
    		WindowHelper.select(frame);
    	}
    }
    private void registerFrame(Object source,JInternalFrame frame){
    	// This writes into the map directly, whereas the menu handlers register frames through
    	// WindowHelper.registerFrame.
    	framesBySource.put(source,frame);
    }
    private void onStart(ActionEvent evt) {
    }

    private void onDriverConfig(ActionEvent evt) {
		Object source;
		JInternalFrame frame;

		source = evt.getSource();
		frame=(JInternalFrame)framesBySource.get(source);
		// The icon is read before the lock is taken and is only passed on to the new config panel.
		Comparable icon=settings.getIcon();
		if (frame == null) {
			// The map is checked again while holding the menu item's lock, so two events that both
			// saw no frame cannot each build one.
			synchronized(source){
				if(framesBySource.get(source)==null){
					frame = new JInternalFrame("JDBC Driver Config",false, true, false, false);
					frame.getContentPane().setLayout(new BorderLayout());
					frame.getContentPane().add(
						new JdbcDriverConfigPanel(icon),BorderLayout.CENTER);
					WindowHelper.addWindowMenuItem(frame,windowsMenu);
					WindowHelper.registerFrame(framesBySource,source,frame,false);
					frame.setSize(500, 400);
					showFrame(frame);
				}
			}

		}

		// This selects whichever frame the lookup found or the block above created.
		WindowHelper.select(frame);
    }

    private void onComponentEvent(ComponentEvent evt) {
	}
	/**
	 * Create the main frame
	 */
	public static void launch(String[] args) {
		// The frame is built and shown on the event dispatch thread, so the Swing setup in the
		// constructor runs on that thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new MainFrame().setVisible(true);
			}
		});
	}
}

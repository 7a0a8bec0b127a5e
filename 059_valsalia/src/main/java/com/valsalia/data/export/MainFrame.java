/*
 * Builds the main desktop window of a JDBC export tool. It has a JDesktopPane holding internal
 * frames, a Start menu for driver configuration, export and exit, and a Windows menu listing the
 * open frames. Each export frame wraps a new ExportWizardPanel that shares one DriverRegistry. The
 * panels list tracks open wizards so closeAllPanels can reset them on window closing, exit or
 * finalization. frameBySource is keyed by the menu item that opened a frame; startExport refuses a
 * new export while a frame is held for the same item, and showFrame cascades each new frame.
 */
package com.valsalia.data.export;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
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
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class MainFrame extends JFrame {

  private JMenuItem exitItem;

  private JSeparator menuSeparator;

  private JMenuItem exportItem;

  private JDesktopPane desktop = null;

  private JMenuItem driverConfigItem;

  /**
   * Open wizards, added in startExport and removed when their internal frame closes.
   */
  final List panels = new ArrayList();

  /**
   * Numbers export frame titles; it increments on each attempt that passes the driver check,
   * including one then refused, so that attempt still uses a number.
   */
  int frameCounter = 0;

  /**
   * Only grows, so each frame shown lands further down and right, e.g. the third frame goes to
   * (60, 44).
   */
  int cascadeIndex = 0;

  HashMap frameBySource = new HashMap();

  DriverRegistry evaluator = new DriverRegistry();

  private JMenuBar menuBar;

  private JMenu startMenu;

  private JMenu windowsMenu;

  public MainFrame() {
    desktop = new JDesktopPane();
    this.setContentPane(desktop);
    initMenus();
    // Runs after initMenus, so this title replaces the one set there.
    this.setTitle("Acme Data Export 2006 -- Text2Oracle");
    com.valsalia.ui.util.FrameUtil.initFrame(this);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeAllPanels();
      }
    });
  }

  public void closeAllPanels() {
    // Resets each wizard, newest first.
    for (int i = panels.size() - 1; i >= 0; i--) {
      ExportWizardPanel panel = (ExportWizardPanel) panels.get(i);
      panel.resetContext();
    }
  }

  public void finalize() {
    this.closeAllPanels();
  }

  private void initMenus() {
    menuBar = new JMenuBar();
    startMenu = new JMenu();
    driverConfigItem = new JMenuItem();
    exportItem = new JMenuItem();
    menuSeparator = new JSeparator();
    exitItem = new JMenuItem();
    windowsMenu = new JMenu();

    // On closing, Swing runs the windowClosing listener, and with it closeAllPanels, before this
    // default operation exits the JVM.
    this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    this.setTitle("Acme Data Export 2006 for Oracle");
    this.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentHidden(ComponentEvent e) {
        onComponentHidden(e);
      }
    });
    menuBar.setPreferredSize(new Dimension(0, 22));
    menuBar.setRequestFocusEnabled(false);

    startMenu.setText("Start");
    startMenu.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onStartClicked(e);
      }
    });

    driverConfigItem.setText("JDBC Driver Config");
    driverConfigItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openDriverConfig(e);
      }
    });
    startMenu.add(driverConfigItem);

    exportItem.setText("JDBC Data Export");
    exportItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        startExport(e);
      }
    });
    startMenu.add(exportItem);
    startMenu.add(menuSeparator);

    exitItem.setText("Exit");
    exitItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        confirmExit(e);
      }
    });
    startMenu.add(exitItem);
    menuBar.add(startMenu);

    windowsMenu.setText("Windows");
    menuBar.add(windowsMenu);
    this.setJMenuBar(menuBar);
    this.pack();

  }

  private void showFrame(JInternalFrame frame) {
    desktop.add(frame);
    // cascade each new internal frame below the previous one
    frame.setLocation(30 * cascadeIndex, 22 * cascadeIndex);
    frame.setVisible(true);
    com.valsalia.ui.util.InternalFrameUtil.activate(frame);
    cascadeIndex++;
  }

  private void startExport(ActionEvent e) {
    // A non-null result is shown as an error and stops the export before any frame is counted or
    // built.
    String errorMessage = evaluator.findAvailableDriver();
    if (errorMessage != null) {
      javax.swing.JOptionPane.showMessageDialog(this, errorMessage, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      return;
    }
    Object src = e.getSource();
    this.frameCounter++;
    if (this.frameBySource.get(src) != null) {
      javax.swing.JOptionPane
          .showMessageDialog(this,
                             "Sorry,evaluation product don't allow multi exported operation at the same time");
      return;
    }
    // The frame is resizable and closable, but not maximizable or iconifiable.
    JInternalFrame frame = new JInternalFrame("JDBC Data Expert -- " + this.frameCounter, true, true, false,
        false);
    frame.getContentPane().setLayout(new BorderLayout());
    final ExportWizardPanel wizard = new ExportWizardPanel(this.evaluator);
    frame.getContentPane().add(wizard, BorderLayout.CENTER);
    // Closing the frame resets its wizard and drops it from panels, so closeAllPanels reaches only
    // wizards whose frames are still open.
    frame.addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosed(InternalFrameEvent e) {
        wizard.resetContext();
        panels.remove(wizard);
      }
    });
    frame.setSize(700, 550);
    this.panels.add(wizard);

    com.valsalia.ui.util.InternalFrameUtil.addToWindowMenu(frame, this.windowsMenu);
    com.valsalia.ui.util.InternalFrameUtil.register(frameBySource, src, frame, false);
    this.showFrame(frame);
  }

  private void confirmExit(ActionEvent e) {
    int ans = JOptionPane.showConfirmDialog(this, "Do you really exit this program?", "Confirm",
                                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    // With OK_CANCEL_OPTION the dialog returns OK_OPTION, which equals YES_OPTION (both 0), so OK
    // leads to exit.
    if (ans == JOptionPane.YES_OPTION) {
      // System.exit does not fire windowClosing, so the wizards are reset here first.
      this.closeAllPanels();

      setVisible(false);
      System.exit(0);
    }
  }

  /**
   * Brings the frame registered for src to the front; nothing is closed.
   */
  private void closeFrameFor(Object src) {
    Object frame = this.frameBySource.get(src);
    if (frame != null) {
      com.valsalia.ui.util.InternalFrameUtil.activate((JInternalFrame) frame);
    }
  }

  private void registerFrame(Object src, JInternalFrame frame) {
    this.frameBySource.put(src, frame);
  }

  private void onStartClicked(ActionEvent e) {
  }

  /**
   * Looks up frameBySource, then checks again inside a lock on the menu item, so a second request
   * for that item finds the registered frame instead of building another. The frame is activated
   * at the end in every path.
   */
  private void openDriverConfig(ActionEvent e) {
    Object src = e.getSource();
    JInternalFrame frame = (JInternalFrame) this.frameBySource.get(src);
    if (frame == null) {
      synchronized (src) {
        if (this.frameBySource.get(src) == null) {

          frame = new JInternalFrame("JDBC Driver Config", false, true, false, false);
          frame.getContentPane().setLayout(new BorderLayout());
          frame.getContentPane().add(new DriverConfigPanel(), BorderLayout.CENTER);
          com.valsalia.ui.util.InternalFrameUtil.addToWindowMenu(frame, this.windowsMenu);
          com.valsalia.ui.util.InternalFrameUtil.register(frameBySource, src, frame, false);
          frame.setSize(500, 400);
          this.showFrame(frame);
        }
      }
    }
    com.valsalia.ui.util.InternalFrameUtil.activate(frame);
  }

  private void onComponentHidden(ComponentEvent e) {
  }

  /**
   * Builds and shows the window on the event dispatch thread, as Swing requires.
   */
  public static void main(String[] args) {
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        MainFrame thisClass = new MainFrame();
        thisClass.setVisible(true);
      }
    });
  }
}

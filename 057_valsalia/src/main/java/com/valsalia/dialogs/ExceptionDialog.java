/*
 * Shows an exception in a small fixed-size dialog: a label with the exception's class name and
 * message, a Detail Info button that enlarges the window to reveal the stack trace, and a Close
 * button that hides it. getHandler lazily builds one shared ExceptionHandler. That handler walks
 * the owner's parent chain to a Frame and opens a modal dialog over it, or a non-modal ownerless
 * dialog when no Frame is found. Every constructor calls initComponents before setting any text,
 * because the component fields are null until then.
 */
package com.valsalia.dialogs;

import com.valsalia.common.ExceptionHandler;
import com.valsalia.common.util.StackTraces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Dialog, modal or non-modal, that displays an exception's class and message,
 * and a details button that shows its stack trace.
 */
public class ExceptionDialog
    extends JDialog
{

  private JLabel messageLabel;
  private JTextArea detailArea;
  private JButton detailButton;
  private JButton closeButton;
  private JLabel titleLabel;
  private JPanel topPanel;
  private JScrollPane scrollPane;

  /**
   * Monitor for the one-time creation of the shared handler in getHandler.
   */
  private static String lock = "SYNOBJ";
  private static ExceptionHandler handler = null;

  /**
   * Builds the handler at most once under the static lock; every later call returns that same
   * instance.
   */
  public static ExceptionHandler getHandler()
  {
    if (handler == null)
    {
      synchronized (lock)
      {
        if (handler == null)
        {
          handler = new ExceptionHandler()
          {

            public boolean handle(Object owner,
                                  Exception e)
            {
              // find the frame that contains the owner, if any
              Frame parent = null;
              // Climbs getParent() until it reaches a Frame or runs out of parents, so a button
              // nested deep in panels still finds its window; if the chain ends first, parent
              // stays null.
              if (owner instanceof Component)
              {
                Component c= (Component) owner;
                while(!(c instanceof Frame)){
                  c=c.getParent();
                  if(c==null){
                    break;
                  }
                }
                if(c!=null){
                parent=(Frame)c;
                }
              }
              Component component = (Component) owner;

              Window window = null;
              // Without a Frame the dialog is non-modal and has no owner; with one it is modal
              // over that frame and blocks input to it.
              if (parent == null)
              {
                window = new ExceptionDialog(e, false);
              }
              else
              {
                window = new ExceptionDialog(parent, true, e);
              }
              // For the modal dialog setVisible blocks until the dialog is dismissed, so false is
              // returned only after the user closes it.
              window.setVisible(true);
              return false;
            }

          };
        }
      }
    }
    return handler;
  }

  /** Creates a non-modal dialog for the given exception */
  public ExceptionDialog(Exception e)
  {
    this(e, false);
  }

  public ExceptionDialog(Exception e, boolean modal)
  {
    // Height 105 leaves room only for the top panel, so the stack trace stays out of view until
    // showDetails enlarges the window.
    this.setModal(modal);
    initComponents();
    this.setSize(405, 105);
    // Plain string concatenation with no separator; a null message is rendered as the text "null".
    messageLabel.setText(e.getClass().getName() + e.getMessage());
    detailArea.setText(StackTraces.getStackTraceText(e));
  }

  private ExceptionDialog(Dialog parent, boolean modal, Exception e)
  {
    super(parent, modal);
    initComponents();
    this.setSize(355, 105);
    messageLabel.setText(e.getClass().getName() + e.getMessage());
    detailArea.setText(StackTraces.getStackTraceText(e));
  }

  /**
   * Builds only the layout, leaving the placeholder message and an empty detail area; main uses it
   * as a preview.
   */
  private ExceptionDialog(Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
  }

  public ExceptionDialog(Frame parent, boolean modal, Exception e)
  {
    super(parent, modal);
    initComponents();
    this.setSize(355, 105);
    messageLabel.setText(e.getClass().getName() + e.getMessage());
    detailArea.setText(StackTraces.getStackTraceText(e));
  }

  /**
   * The top panel uses a null layout, so each child's setBounds call fixes its position and size.
   * The preferred height of 80 sets how tall the panel is in the NORTH region.
   */
  private void initComponents()
  {
    topPanel = new JPanel();
    titleLabel = new JLabel();
    messageLabel = new JLabel();
    detailButton = new JButton();
    closeButton = new JButton();
    scrollPane = new JScrollPane();
    detailArea = new JTextArea();

    // Closing from the title bar disposes the window, whereas the Close button only hides it.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Exception");
    setResizable(false);
    topPanel.setLayout(null);

    topPanel.setPreferredSize(new Dimension(10, 80));
    titleLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    titleLabel.setText("Exception Message:");
    topPanel.add(titleLabel);
    titleLabel.setBounds(8, 6, 118, 16);

    // Placeholder text that the constructors replace with the exception's description.
    messageLabel.setText("abc");
    topPanel.add(messageLabel);
    messageLabel.setBounds(28, 26, 336, 18);

    detailButton.setText(" Detail Info");
    detailButton.setMargin(new Insets(2, 5, 2, 5));
    detailButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        showDetails(evt);
      }
    });

    topPanel.add(detailButton);
    detailButton.setBounds(30, 48, 80, 20);

    closeButton.setText("Close");

    closeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        closeDialog(evt);
      }
    });

    topPanel.add(closeButton);
    closeButton.setBounds(238, 48, 80, 20);

    getContentPane().add(topPanel, BorderLayout.NORTH);

    // Grey background, so the read-out visually matches the panel rather than looking like an
    // input field.
    detailArea.setBackground(new Color(238, 238, 238));
    scrollPane.setViewportView(detailArea);

    getContentPane().add(scrollPane, BorderLayout.CENTER);

    // pack computes a first size, but the constructors that take an exception then override it
    // with setSize.
    pack();
  }

  private void closeDialog(ActionEvent evt)
  {
    this.setVisible(false);
  }

  /**
   * Allows resizing and grows the window to 500x350, which gives the CENTER scroll pane room to
   * show the trace; validate lays the children out again at the new size.
   */
  private void showDetails(ActionEvent evt)
  {
    this.setResizable(true);
    this.setSize(500, 350);
    this.validate();
  }

  /**
   * Opens an empty sample dialog on the event dispatch thread.
   */
  public static void main(String args[])
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        new ExceptionDialog(new javax.swing.JFrame(), true).setVisible(true);
      }
    }
    );
  }
}

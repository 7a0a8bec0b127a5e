/*
 * Shows an exception in a small dialog: the class name and message sit on top, and the full stack
 * trace from DateFormats.stackTraceOf sits in a scroll area below. That area comes into view when
 * Detail Info enlarges the dialog. getHandler lazily builds one shared ErrorHandler. For a
 * Component owner it finds the owning Frame through SwingUtil and opens a modal dialog on it;
 * otherwise it opens a non-modal dialog with no owner. Every constructor runs initComponents
 * before setting texts, because the labels are created there.
 */
package com.valsalia.data.export.ui2;

import com.valsalia.data.export.swing.SwingUtil;
import com.valsalia.data.export.util.DateFormats;
import com.valsalia.data.export.value.ErrorHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExceptionDialog extends JDialog {
	private JLabel messageLabel;
	private JTextArea detailArea;
	private JButton detailButton;
	private JButton closeButton;
	private JLabel titleLabel;
	private JPanel buttonPanel;
	private JScrollPane scrollPane;

	/**
	 * Monitor that guards the one-time creation of sharedHandler.
	 */
	private static String LOCK = "SYNOBJ";
	private static ErrorHandler sharedHandler = null;

	/**
	 * Double-checked creation. The second null test inside the lock stops two threads from both
	 * building a handler.
	 */
	public static ErrorHandler getHandler() {
		if (sharedHandler == null) {
			synchronized (LOCK) {
				if (sharedHandler == null) {
					sharedHandler = new ErrorHandler() {
						public boolean handle(Object owner, Exception ex) {
							Frame ownerFrame = null;
							if (owner instanceof Component) {
								ownerFrame = SwingUtil
										.getOwnerFrame((Component) owner);
							}
							JDialog dialog = null;
							if (ownerFrame == null) {
								dialog = new ExceptionDialog(ex, false);
							} else {
								dialog = new ExceptionDialog(ownerFrame, true,
										ex);
							}

							dialog.setVisible(true);
							// Returns false every time, once the dialog has been shown.
							return false;
						}
					};
				}
			}
		}
		return sharedHandler;
	}

	public ExceptionDialog(Exception ex) {
		this(ex, false);
	}

	public ExceptionDialog(Exception ex, boolean isModal) {
		setModal(isModal);
		initComponents();
		setSize(405, 105);
		// Class name and message are joined with no separator. A message "disk full" on
		// IOException shows as "java.io.IOExceptiondisk full", and a null message shows as "null".
		messageLabel.setText(ex.getClass().getName() + ex.getMessage());
		detailArea.setText(DateFormats.stackTraceOf(ex));
	}

	private ExceptionDialog(Dialog owner, boolean isModal, Exception ex) {
		super(owner, isModal);
		initComponents();
		setSize(355, 105);
		messageLabel.setText(ex.getClass().getName() + ex.getMessage());
		detailArea.setText(DateFormats.stackTraceOf(ex));
	}

	/**
	 * Builds the components only, so the labels keep their placeholder texts. main uses it
	 * directly, and the public Frame constructor uses it before filling the texts.
	 */
	private ExceptionDialog(Frame owner, boolean isModal) {
		super(owner, isModal);
		initComponents();
	}

	public ExceptionDialog(Frame owner, boolean isModal, Exception ex) {
		this(owner, isModal);
		setSize(355, 105);
		messageLabel.setText(ex.getClass().getName() + ex.getMessage());
		detailArea.setText(DateFormats.stackTraceOf(ex));
	}

	private void initComponents() {
		buttonPanel = new JPanel();
		titleLabel = new JLabel();
		messageLabel = new JLabel();
		detailButton = new JButton();
		closeButton = new JButton();
		scrollPane = new JScrollPane();
		detailArea = new JTextArea();

		setDefaultCloseOperation(2);
		setTitle("Exception");
		setResizable(false);

		// With a null layout every child is placed by the setBounds calls below. A child added
		// without bounds keeps zero size and does not show.
		buttonPanel.setLayout(null);

		buttonPanel.setPreferredSize(new Dimension(10, 80));
		titleLabel.setFont(new Font("Dialog", 0, 12));

		titleLabel.setText("Exception Message:");
		buttonPanel.add(titleLabel);
		titleLabel.setBounds(8, 6, 118, 16);

		messageLabel.setText("abc");
		buttonPanel.add(messageLabel);
		messageLabel.setBounds(28, 26, 336, 18);

		detailButton.setText(" Detail Info");
		detailButton.setMargin(new Insets(2, 5, 2, 5));
		detailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onDetail(evt);
			}
		});

		buttonPanel.add(detailButton);
		detailButton.setBounds(30, 48, 80, 20);

		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onClose(evt);
			}
		});

		buttonPanel.add(closeButton);
		closeButton.setBounds(238, 48, 80, 20);

		// The panel goes North and the scroll pane Center. After the Detail resize, the extra
		// height therefore goes to the stack trace.
		getContentPane().add(buttonPanel, "North");

		detailArea.setBackground(new Color(238, 238, 238));
		scrollPane.setViewportView(detailArea);

		getContentPane().add(scrollPane, "Center");
		// Each constructor calls setSize after this pack, and that size keeps the detail area
		// mostly out of view until Detail is pressed.
		pack();
	}

	private void onClose(ActionEvent evt) {
		// Only hides the dialog; it does not dispose it.
		setVisible(false);
	}

	private void onDetail(ActionEvent evt) {
		// Enlarges the dialog to 500x350 and allows resizing, which brings the Center stack-trace
		// area into view. validate lays the children out again for the new size.
		setResizable(true);
		setSize(500, 350);
		validate();
	}

	public static void main(String[] args) {
		// Opens a dialog with placeholder texts on the event thread, showing the layout without a
		// real exception.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new ExceptionDialog(new JFrame(), true).setVisible(true);
			}
		});
	}
}

/*
 * Displays an ImageIcon in a JPanel, drawing it unscaled at the top-left corner inside the border
 * insets. The preferred size is the icon size plus those insets, so layouts leave room for both.
 * Without an icon it paints and sizes like a plain panel.
 */
package com.valsalia.data.export.panel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * <P>ImagePanel</P>
 * <P>A panel that paints an icon at its inset origin.</P>
 */
public class ImagePanel extends JPanel {

	 /**
	  * Stays null after the no-argument constructor, so painting and sizing both check for null
	  * first.
	  */
	 ImageIcon icon;
	 
	 public ImagePanel() {
		super();
	 }
	 
	 public ImagePanel(String filename) {
		 this();
		 icon = new ImageIcon(filename);
		 
	 }
	 
	 public ImagePanel(ImageIcon image) {
		 this();
		 icon = image;
	 }
	 
	 public void paintComponent (Graphics g) {
		 super.paintComponent (g);
		 if (icon != null) {
			 Insets insets = getInsets();
			 icon.paintIcon (this, g, insets.left, insets.top);
		 }
	 }
	
	 public Dimension getPreferredSize () {
		 Insets insets = getInsets ();
		 if (icon != null) {
			 // Example: a 100x50 icon with insets of 5 on every side gives a preferred size of
			 // 110x60.
			 return new Dimension(icon.getIconWidth () + insets.left + insets.right,
					 icon.getIconHeight () + insets.top + insets.bottom);
		 } else {
			 return super.getPreferredSize ();
		 }
	 }	 
}

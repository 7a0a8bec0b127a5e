package com.valsalia.gui.panel;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel that paints an image scaled to its size.
 */
public class ImagePanel extends JPanel {

    private final ImageIcon image;

    public ImagePanel(ImageIcon image) {
        this.image = image;
        setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), this);
    }
}

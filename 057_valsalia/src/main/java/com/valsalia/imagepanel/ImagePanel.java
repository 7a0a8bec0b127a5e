package com.valsalia.imagepanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Simple component for displaying images.
 */
public class ImagePanel extends JPanel
{
    /**
     * While this is null, the panel paints and sizes like a plain JPanel.
     */
    ImageIcon icon;

    public ImagePanel()
    {
    }

    /**
     * Construct an ImagePanel with an image file
     */
    public ImagePanel(String fileName)
    {
        this();
        icon = new ImageIcon(fileName);
    }

    /**
     * Construct an ImagePanel with an icon
     */
    public ImagePanel(ImageIcon icon)
    {
        this();
        this.icon = icon;
    }

    /**
     * Paints the panel, then the image inside the insets.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (icon != null)
        {
            Insets insets = this.getInsets();
            // The image is drawn at its natural size at the top-left inside the border and is
            // never scaled.
            icon.paintIcon(this, g, insets.left, insets.top);
        }
    }

    /**
     * Size of the image plus insets if there is an image, else JPanel.getPreferredSize result
     */
    public Dimension getPreferredSize()
    {
        Insets insets = getInsets();
        if (icon != null)
        {
            // For example, a 100x50 icon with insets of 2 on every side gives 104x54.
            return new Dimension(icon.getIconWidth() + insets.left + insets.right,
                icon.getIconHeight() + insets.top + insets.bottom);
        }
        else
        {
            return super.getPreferredSize();
        }
    }
}

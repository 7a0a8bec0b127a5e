/*
 * Demo window showing one label at fixed bounds with a custom cursor from "detail.png", which also
 * prints two arctangent values to the console on startup.
 */
package untitled11;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Frame1 extends JFrame
{
    JLabel jLabel1 = new JLabel();
    public Frame1()
    {
        // Any exception thrown while building the window is printed, and the constructor still
        // returns normally.
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public static void main(String[] args)
    {
        Frame1 CurseurPetit = new Frame1();
    }
    private void jbInit() throws Exception
    {
        Double a = new Double(552);
        Double b = new Double(605);
        // Prints atan(552/605) in radians, then atan(1) converted to degrees, which is about 45.
        System.out.println(java.lang.Math.atan(a/b));
        System.out.println(180.0*java.lang.Math.atan(1) / java.lang.Math.PI);

        Font lafont1 = new Font("Courier",Font.PLAIN,15);
        jLabel1.setFont(lafont1);
        jLabel1.setText("Ne tanta domus pereat");
        jLabel1.setBounds(new Rectangle(13, 33, 539, 73));
        this.setLocale(Locale.getDefault());
        // With no layout manager, the label shows only because setBounds placed it explicitly.
        this.getContentPane().setLayout( null );
        this.getContentPane().add(jLabel1, null);

        this.setBounds(100,100,600,200);
        this.setVisible(true);
        try {
            setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                    new ImageIcon("detail.png").getImage(),
                    new Point(0, 0),
                    "Mon curseur"
            ));
        } catch (Exception e) {
            // En cas d'erreur, curseur par défaut
        }
    }
}

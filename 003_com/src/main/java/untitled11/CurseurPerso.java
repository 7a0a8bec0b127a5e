/*
 * Demo window with one button whose pointer is replaced by a cursor read from "my-cursor.png" in
 * the working directory. main builds it on the Swing event thread through invokeLater.
 */
package untitled11;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class CurseurPerso extends JFrame{
    public CurseurPerso(){
        showApp();
    }

    private void showApp(){
        setTitle("Curseur personnalisé");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new FlowLayout());
        add(new JButton("Cliquez ici !"));
        // On remplace le curseur
        try {
            // The hot spot (0,0) makes the image's top-left corner the click point, and if
            // creating the cursor throws, the default cursor stays.
            setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                    new ImageIcon("my-cursor.png").getImage(),
                    new Point(0, 0),
                    "Mon curseur"
            ));
        } catch (Exception e) {
            // En cas d'erreur, curseur par défaut
        }
        setSize(300,300);
        setVisible(true);
    }
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new CurseurPerso();
            }
        });
    }
}

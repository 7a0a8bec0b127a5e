/*
 * Opens a small read-only log window and mirrors progress messages to it and to standard output.
 * Init builds a JFrame and stores its text area in the static taskOutput, which Message appends
 * to.
 */
package svg;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Fenetre extends JFrame {

    private static JTextArea taskOutput;

    public Fenetre() {
        Init();
    }

    public static void Init() {
        JFrame fenetre = new JFrame();

        // Because the field is static and shared by every caller of Message, a second Init sends
        // later messages to the newest window.
        taskOutput = new JTextArea(10, 30);
        taskOutput.setMargin(new Insets(5, 5, 5, 5));
        taskOutput.setEditable(false);

        fenetre.add(new JScrollPane(taskOutput), BorderLayout.CENTER);

        fenetre.setTitle("Enregistrement des motifs...");
        fenetre.setSize(500, 200);
        fenetre.setLocationRelativeTo(null);

        Message("Initialisation ...");

        fenetre.setVisible(true);
    }

    /**
     * Writes to standard output and, once the window is built, appends to taskOutput.
     */
    public static void Message (String Msg) {
        System.out.println(Msg + "\n");
        if (taskOutput != null) {
            taskOutput.append(Msg + "\n");
        }
    }

    public static void main(String[] args) {
        Init();
    }
}

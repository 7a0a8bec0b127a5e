package util;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Static helpers that read a named column of the current ResultSet row. They turn SQL NULL into ""
 * or 0 and report SQL errors in a warning dialog instead of throwing.
 */
public class ClassJdbc  {
    // les fonctions pour lire les Recordset
    public static String RsString(ResultSet MonRs, String MonChamp) {
        String MonResultat = "";
        try {
            MonResultat = MonRs.getString(MonChamp);
            // wasNull reports on the last column read, so it must follow the getter directly.
            if (MonRs.wasNull()) {MonResultat = "";
                }
        } catch (SQLException e) {
            affiche(e,"erreur pour "+MonChamp);
        }
        return MonResultat;
    }

    public static int RsInt(ResultSet MonRs, String MonChamp) {
        int MonResultat = 0;
        try {
            MonResultat = MonRs.getInt(MonChamp);
            if (MonRs.wasNull()) {MonResultat = 0;
            }
        } catch (SQLException e) {
            affiche(e,"erreur pour "+MonChamp);
        }
        return MonResultat;
    }

    /**
     * Prints the message, then shows a modal dialog, so the calling thread waits until the user
     * closes it.
     */
    private static void affiche(Exception e, String message) {
        System.out.println(message);
        JOptionPane.showMessageDialog(null,"Error " + e.getMessage()+ " " + message , "Connexion",JOptionPane.WARNING_MESSAGE);
    }
    /**
     * Shows the same dialog, then ends the JVM with exit status 99.
     */
    private void arret(Exception e, String message) {
        JOptionPane.showMessageDialog(null,"Error " + e.getMessage()+ " " + message , "Connexion",JOptionPane.WARNING_MESSAGE);
        System.err.println(message);
        System.exit(99);
    }
}
